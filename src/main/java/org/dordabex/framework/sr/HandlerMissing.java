/*
 * Answers a request whose operation is missing by running the srCombined stylesheet through
 * SRHandler.getFormatted. The input is a fixed one-element XML document with the single parameter
 * operation set to missing. That input never depends on the request, so the first successful
 * output is kept in m_displayXML. getResult then returns it for every later request without
 * transforming again. Failures reach the caller as FrameworkException 1100.
 */
package org.dordabex.framework.sr;

import java.util.Properties;

import org.dordabex.framework.dataManagement.TextIndexManager;
import org.dordabex.framework.dataModel.SRRequest;
import org.dordabex.framework.dataModel.SRResult;
import org.dordabex.framework.dataModel.TransactionID;
import org.dordabex.framework.utility.Framework;
import org.dordabex.framework.utility.FrameworkException;
import org.dordabex.framework.utility.Logger;
import org.dordabex.framework.utility.StringUtil;

public class HandlerMissing extends SRHandler 
{
  private static final String NAME="HandlerExplain";
  private static final String message=NAME+": ";
  private TextIndexManager m_textIndexManager;
  private String m_indexID=null;
  private String m_displayXML=null;

  public void initialize(Framework fw)
  {
    super.initialize(fw);
  }
  
  /**
   * Handles a request with a missing operation
   * @param request info on the request
   * @return SRResult 
   *
   */

  public SRResult handle(SRRequest request)
  throws FrameworkException
  {
    Properties requestProp=request.getProperties();
    TransactionID transactionID= request.getTransactionID();
    SRResult srResult=new SRResult(transactionID);
    // This local hides the static message field, so the error log below prints this text.
    String message="Search of text index failed.";
    try 
    {
      m_displayXML=getResult(requestProp);
      srResult.setFormattedResult(m_displayXML);
      return srResult;
    } catch (Exception e) {
      m_framework.getLogger().logError
        ("HandlerExplain: "+message,0);
      // The prefix comes from NAME, and the cause text already begins with "XSLT Conversion
      // Exception:" from getResult.
      throw new FrameworkException(1100,
                     NAME+": "+ e.getMessage());
    }
  }
  
  /**
   * Gets the XML result; once built it is reused.
   * @param requestProp - request properties
   * @return formatted result
   */
  private String getResult(Properties requestProp)
  throws FrameworkException
  {
    if (m_displayXML!=null)
    {
      return m_displayXML;
    }
    String dummyXML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><aa></aa>";
    Logger logger=m_framework.getLogger();
    try
    {
      // A new Properties holds only operation=missing, so no framework configuration reaches this
      // transform.
      Properties formatProp= new Properties();
      formatProp.setProperty("operation","missing");
      String formattedXML=
          getFormatted(formatProp, dummyXML, 
                       "srCombined");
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
