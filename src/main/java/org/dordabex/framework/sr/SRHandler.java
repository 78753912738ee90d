/*
 * Base for the SR request handlers. initialize keeps the framework and looks up the CLASS
 * stylesheet manager, and handle is left to each subclass. getFormatted is the shared XSLT step
 * that turns an XML string into formatted XML text. Subclasses call super.initialize first so both
 * fields are set before any getFormatted call, and every failure inside getFormatted is logged and
 * raised as FrameworkException 1100.
 */
package org.dordabex.framework.sr;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.Properties;

import javax.xml.transform.Source;
import javax.xml.transform.Templates;
import javax.xml.transform.Transformer;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.dordabex.framework.dataManagement.StyleSheetManager;
import org.dordabex.framework.dataModel.SRRequest;
import org.dordabex.framework.dataModel.SRResult;
import org.dordabex.framework.utility.Framework;
import org.dordabex.framework.utility.FrameworkComponent;
import org.dordabex.framework.utility.FrameworkException;
import org.dordabex.framework.utility.FrameworkRuntimeException;
import org.dordabex.framework.utility.Logger;
import org.dordabex.framework.utility.StringUtil;
import org.dordabex.framework.utility.XMLUtil;

public abstract class SRHandler implements FrameworkComponent
{
  private static final String NAME="SRHandler";
  private static final String message=NAME+": ";
  /**
   * Set by initialize and null until then; getFormatted reads its logger.
   */
  protected Framework m_framework;
  /**
   * Stays null if the lookup throws anything other than FrameworkRuntimeException, since that case
   * is only logged.
   */
  protected StyleSheetManager m_styleSheetManager=null;

  
  public void initialize(Framework fw)
  {
    m_framework=fw;
    try {
        m_styleSheetManager=fw.getStyleSheetManager("CLASS");
        if (m_styleSheetManager==null)
        {
          // A code 131 runtime exception, rethrown by the next catch so that it leaves initialize.
          throw new FrameworkRuntimeException(131,
               message+"stylesheet manager not found");
        }
    } catch (FrameworkRuntimeException fre){
        throw fre;
    } catch (Exception e) {
        fw.getLogger().logError
           ("HandlerSearch: Failed to initialize. Exception: "+e,0);
    }
  }

  /**
   *  Handles a request
   */
  public abstract  SRResult handle(SRRequest in)
  throws FrameworkException;
  
  /**
   * Transforms the source XML with the named
   * stylesheet. Returns the formatted result
   * in an XML string
   * @param formatProp - properties for formatting
   * @param sourceXML - XML to transform
   * @param templateName - name of the stylesheet
   */
  protected String getFormatted(
                       Properties formatProp, 
                       String sourceXML,String templateName)
  throws FrameworkException
  {
    Logger logger=m_framework.getLogger();
    try
    {
      // The stylesheet is looked up by name, for example srCombined or srResultFormatter, with the
      // second argument fixed to sr. A new Transformer is made per call because JAXP Transformers
      // are not thread-safe.
      Templates template=m_styleSheetManager.getStyleSheet(templateName,"sr");
      Transformer xformer = template.newTransformer();
      Class cls=xformer.getClass();
      logger.logMessage(
          message+"transformer class:"+cls.getName(),3);
      logger.logMessage(
          message+"TransformerFactory:"
             +System.getProperty("javax.xml.parsers.TransformerFactory"), 
          3);
      StringWriter writerString = new StringWriter();
      StreamResult resultXML = new StreamResult(writerString);
      StringReader readerXML = new StringReader(sourceXML);
      Source source = new StreamSource(readerXML);
      // A null formatProp skips parameters entirely; otherwise XMLUtil.setParms applies the
      // properties to the transformer.
      if (formatProp!=null)
      {
         XMLUtil.setParms(xformer, formatProp);
      } 
      xformer.transform(source, resultXML);
      String formattedXML = writerString.toString();
      // StringWriter.toString never returns null, so only empty output triggers this. It is caught
      // below and wrapped again, keeping code 1100.
      if (formattedXML==null||formattedXML.length()==0)
      { 
         throw new 
           FrameworkException(1100,
              message+"Exception: SR transformation failed"); 
      }
      logger.logMessage(
        message+" formatted XML:"+formattedXML, 10);
      logger.flush();
      return formattedXML;
    } catch (Exception ex){
      logger.logError(
            "Exception:"+ex, 3);
      logger.logError(
        "trace:"+StringUtil.stackTrace(ex), 10);
      logger.flush();
      throw new FrameworkException(1100,
                     "XSLT Conversion Exception:"+ex);
     }
  }
}
