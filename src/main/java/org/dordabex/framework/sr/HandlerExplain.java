/*
 * Answers an explain request by running the srCombined stylesheet through SRHandler.getFormatted.
 * The stylesheet's input is a fixed one-element XML document, and its parameters are the
 * sruExplain configuration subset plus the request's operation, hostName and hostPort. handle
 * stores what getResult returns in m_explainXML, and getResult returns that field as soon as it is
 * non-null. So the transform runs only until it first succeeds, and every later request gets the
 * same text whatever its own properties. Failures reach the caller as FrameworkException 1100.
 */
package org.dordabex.framework.sr;

import java.util.Properties;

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

public class HandlerExplain extends SRHandler 
{
  private static final String NAME="HandlerExplain";
  private static final String message=NAME+": ";
  private TextIndexManager m_textIndexManager;
  private String m_indexID=null;
  private String m_explainXML=null;

  public void initialize(Framework fw)
  {
    super.initialize(fw);
  }
  
  /**
   * Handles an explain request
   * @param request info on the request
   * @return SRResult 
   *
   */

  public SRResult handle(SRRequest request)
  throws FrameworkException
  {
    m_framework.getLogger().logMessage
     (message+"entered",10);
    Properties requestProp=request.getProperties();
    TransactionID transactionID= request.getTransactionID();
    SRResult srResult=new SRResult(transactionID);
    // This local hides the static message field, so the error log below carries this fixed text
    // rather than the handler-name prefix.
    String message="Search of text index failed.";
    try 
    {
      m_explainXML=getResult(requestProp);
      srResult.setFormattedResult(m_explainXML);
       return srResult;
    } catch (Exception e) {
      m_framework.getLogger().logError
        ("HandlerExplain: "+message,0);
      // The cause was already wrapped once by getResult, so the text reads "HandlerExplain: XSLT
      // Conversion Exception:" followed by the original exception.
      throw new FrameworkException(1100,
                     "HandlerExplain: "+ e.getMessage());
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
    // A cached text short-circuits the whole build, so operation, hostName or hostPort on later
    // requests has no effect.
    if (m_explainXML!=null)
    {
      return m_explainXML;
    }
    String dummyXML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><aa></aa>";
    Logger logger=m_framework.getLogger();
    try
    {
      Properties formatProp; 
      formatProp= 
        PropertiesUtil.getSubsetNameValue("sruExplain",
               m_framework.getProperties());
      // Thrown inside the try, so the catch below turns this code 131 runtime exception into
      // FrameworkException 1100.
      if (formatProp == null)
      {
        throw new FrameworkRuntimeException(131,
           message+"sruExplain not found");      
      }
      // Request values go into formatProp, which getFormatted hands to the transformer as
      // stylesheet parameters.
      PropertiesUtil.copyNonNull(requestProp, formatProp,"operation");
      PropertiesUtil.copyNonNull(requestProp, formatProp,"hostName");
      PropertiesUtil.copyNonNull(requestProp, formatProp,"hostPort");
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
