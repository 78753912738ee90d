/*
 * Sends a "ReplaceMetadata" request with attachments to the Ingest service over SOAP and returns
 * the reply's response parameters as a ResultPackage. The message is built in a fixed order:
 * descriptor, empty message, fields from the request package, then attachments from the same
 * package. It is then logged and sent to the URL in the "IngestClient.ServiceURL" property, and
 * the reply is logged and unpacked.
 */
package org.dordabex.framework.ingest;

import javax.xml.soap.SOAPMessage;

import org.dordabex.framework.dataModel.RequestPackage;
import org.dordabex.framework.dataModel.ResultPackage;
import org.dordabex.framework.utility.FrameworkException;
import org.dordabex.framework.utility.Logger;
import org.dordabex.framework.utility.SOAPUtil;

public class RequesterReplaceMetadata extends IngestRequester
{

  /**
    *
    * Sends request to Ingest for "ReplaceMetadata" service to DPR Ingest.
    *
    * @param   rpkg RequestPackage
    * @return  ResultPackage
    * @exception   FrameworkException    if there is a general Framework error.
    */

  public ResultPackage request(RequestPackage rpkg)
        throws FrameworkException
  {
    Logger logger;
    SOAPMessage msg;

    logger = m_framework.getLogger();

    try {
      String requestType = "ReplaceMetadata";

      setMessageDescriptor(requestType);

      msg = makeMessage();

      msg = prepareMessage(msg, rpkg);

      // Attachments are added last, to the message already filled from rpkg, and the returned
      // message replaces msg.
      msg = addAttachments(msg, rpkg);

      logger.logMessage("requesterReplaceMetadata() Populated message consists of the following: ", 3);

      String content = SOAPUtil.writeToLog(msg, logger);

      // Send message to Ingest service
      msg = send(msg, getServiceURLFromProperty(m_framework,"IngestClient.ServiceURL"));

      logger.logMessage("requesterReplaceMetadata() Reply message consists of the following : ", 3);

      content = SOAPUtil.writeToLog(msg, logger);

      ResultPackage resultPackage = new ResultPackage();

      resultPackage = SOAPUtil.unpackResponseParameters(resultPackage,msg,logger);

      return(resultPackage);

    } catch(FrameworkException fe){
      // FrameworkException keeps its code. Other exceptions are logged and wrapped as 915 with
      // only their message text.
      throw fe;
    } catch(Exception ex){
      m_framework.getLogger().logError("requesterReplaceMetadata() Exception: "+ex.getMessage(),3);
      throw new FrameworkException(915,"requesterReplaceMetadata() "+ex.getMessage());
    }
  }
}
