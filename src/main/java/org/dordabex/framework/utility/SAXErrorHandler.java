package org.dordabex.framework.utility;

import java.util.Vector;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * SAX error handler for parsing and schema validation.
 *
 * With report on, the findings are collected and returned by getErrors,
 * sorted as fatal, error and warning; with report off, errors stop the parse.
 * A validation type (validation.threshold.&lt;name&gt;.off) and a leniency switch
 * findings off once the leniency reaches the type's threshold.
 */
public class SAXErrorHandler implements ErrorHandler
{
  private Framework m_framework = null;
  private Logger m_logger = null;
  private boolean m_report = false;
  private String m_type = null;
  private int m_leniency = 0;
  private Vector m_fatals = new Vector();
  private Vector m_errors = new Vector();
  private Vector m_warnings = new Vector();

  public SAXErrorHandler(Framework framework, boolean report)
  {
      m_framework = framework;
      m_report = report;
      if (framework != null) m_logger = framework.getLogger();
  }

  /**
   * Report is off and there is no framework here. Every finding is active, so errors and fatal
   * errors stop the parse.
   */
  public SAXErrorHandler(Logger logger)
  {
      m_logger = logger;
  }

  public void setType(String type)
  {
      m_type = type;
  }

  public String getType()
  {
      return m_type;
  }

  public void setLeniency(int leniency)
  {
      m_leniency = leniency;
  }

  /**
   * the findings, sorted as fatal, error and warning
   */
  public Vector getErrors()
  {
      // A new Vector on each call, holding fatal errors first, then errors, then warnings.
      Vector all = new Vector(m_fatals);
      all.addAll(m_errors);
      all.addAll(m_warnings);
      return all;
  }

  public void warning(SAXParseException e)
      throws SAXException
  {
      log("warning", e);
      // A warning never stops the parse. It is kept only when reporting is on and findings are
      // active.
      if (m_report && isActive()) m_warnings.add(message("Warning", e));
  }

  public void error(SAXParseException e)
      throws SAXException
  {
      log("error", e);
      // An inactive error is logged and otherwise ignored, even with report off.
      if (!isActive()) return;
      if (!m_report) throw e;
      m_errors.add(message("Error", e));
  }

  public void fatalError(SAXParseException e)
      throws SAXException
  {
      log("fatal error", e);
      if (m_report) m_fatals.add(message("Fatal error", e));
      // A fatal error is always thrown, whatever the report setting or leniency.
      throw e;
  }

  /**
   * findings count unless the leniency has reached the threshold of the type
   */
  private boolean isActive()
  {
      if ((m_type == null) || (m_framework == null)) return true;
      // 255 is used when the property is missing or not a number. A leniency of 0 - 254 then keeps
      // findings.
      int threshold = 255;
      try {
          // The type string itself is the property key, and it is read on every finding. For
          // example, a threshold of 3 with a leniency of 3 switches findings off.
          threshold = Integer.parseInt(m_framework.getProperty(m_type).trim());
      } catch (Exception ex) {}
      return m_leniency < threshold;
  }

  private String message(String kind, SAXParseException e)
  {
      return kind + " at line " + e.getLineNumber() + ", column " + e.getColumnNumber()
          + ": " + e.getMessage();
  }

  private void log(String kind, SAXParseException e)
  {
      if (m_logger != null) m_logger.logMessage("SAXErrorHandler: " + message(kind, e), 10);
  }
}
