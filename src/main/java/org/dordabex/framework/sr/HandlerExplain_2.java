/*
 * Builds the explain response once, during initialize, and serves that same text to every request.
 * getExplain fetches the srExplain stylesheet from the CLASS stylesheet manager and transforms a
 * fixed one-element XML document with the sruExplain configuration subset as parameters. It
 * repeats the steps of SRHandler.getFormatted but names the stylesheet itself. handle never reads
 * request properties; it only copies m_explainXML into a new SRResult, so initialize must have
 * succeeded first.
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
import org.dordabex.framework.dataManagement.TextIndexManager;
import org.dordabex.framework.dataModel.SRRequest;
import org.dordabex.framework.dataModel.SRResult;
import org.dordabex.framework.dataModel.TransactionID;
import org.dordabex.framework.utility.Framework;
import org.dordabex.framework.utility.FrameworkException;
import org.dordabex.framework.utility.FrameworkRuntimeException;
import org.dordabex.framework.utility.Logger;
import org.dordabex.framework.utility.PropertiesUtil;
import org.dordabex.framework.utility.StringUtil;
import org.dordabex.framework.utility.XMLUtil;

public class HandlerExplain_2 extends SRHandler 
{
  private static final String NAME="HandlerExplain";
  private static final String message=NAME+": ";
  private TextIndexManager m_textIndexManager;
  private String m_indexID=null;
  private String m_explainXML=null;

  public void initialize(Framework fw)
  {
    super.initialize(fw);
    try 
    {
      // get explain properties
      Properties prop= 
        PropertiesUtil.getSubsetNameValue("sruExplain",
                m_framework.getProperties());
      // If this fails with a checked exception the error is only logged and m_explainXML stays
      // null, so each later request fails with an exception.
      m_explainXML=getExplain(prop);
    } catch (FrameworkRuntimeException fre){
      // Runtime exceptions thrown directly in this try leave initialize. getExplain, though, wraps
      // everything it catches, including its own code 131, as a checked FrameworkException that is
      // only logged.
      throw fre;
    } catch (Exception e) {
      fw.getLogger().logError
        ("HandlerSearch: Failed to initialize. Exception: "+e,0);
    }
  }
  
  /**
   * Handles an explain request with the explain XML built at initialization
   * @param request info on the request
   * @return SRResult 
   *
   */

  public SRResult handle(SRRequest request)
  throws FrameworkException
  {
    TransactionID transactionID= request.getTransactionID();
    SRResult srResult=new SRResult(transactionID);
    String message="Search of text index failed.";
    try 
    {
      // Null here means getExplain failed at initialize. The exception thrown is caught just below
      // and re-wrapped, keeping code 1100 and adding the "HandlerSearch: " prefix to its text.
      if (m_explainXML==null)
      {
        throw new FrameworkException(1100,
                     "explain XML not available");
      }
      srResult.setFormattedResult(m_explainXML);
      return srResult;
    } catch (Exception e) {
      // The log line uses the local message text declared above, not the class's name prefix.
      m_framework.getLogger().logError
        ("HandlerExplain: "+message,0);
      throw new FrameworkException(1100,
                     "HandlerSearch: "+ e.getMessage());
    }
  }
  
  /**
   * Gets the explain XML from a transform
   * @param formatProp - properties for the transform
   * @return SR response
   */
  private String getExplain(Properties formatProp)
  throws FrameworkException
  {
    String dummyXML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><aa></aa>";
    Logger logger=m_framework.getLogger();
    try
    {
      StyleSheetManager styleSheetManager=m_framework.getStyleSheetManager("CLASS");
      if (styleSheetManager==null)
      {
         throw new FrameworkRuntimeException(131,
           message+"stylesheet manager not found");
      }
      Templates template=styleSheetManager.getStyleSheet("srExplain","sr");
      // A fresh Transformer is made for the call, since JAXP Transformer objects are not
      // thread-safe while Templates can create any number of them.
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
      StringReader readerXML = new StringReader(dummyXML);
      Source source = new StreamSource(readerXML);
      // With no sruExplain subset the transform still runs, just without parameters.
      if (formatProp!=null)
      {
         XMLUtil.setParms(xformer, formatProp);
      } 
      xformer.transform(source, resultXML);
      String formattedXML = writerString.toString();
      // Empty output counts as failure. This exception is caught below and re-wrapped, so callers
      // see "XSLT Conversion Exception:" followed by it.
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
