/*
 * Sends a "RemoveVersion" request to the Ingest service over SOAP and returns the reply's response
 * parameters as a ResultPackage. The message is built from the request package by inherited
 * IngestRequester steps, then logged and sent to the URL in the "IngestClient.ServiceURL"
 * framework property. The reply is logged before it is unpacked. Unlike the replace and validate
 * requesters, it adds no attachments.
 */
package org.dordabex.framework.ingest;

import javax.xml.soap.SOAPMessage;

import org.dordabex.framework.dataModel.RequestPackage;
import org.dordabex.framework.dataModel.ResultPackage;
import org.dordabex.framework.utility.FrameworkException;
import org.dordabex.framework.utility.Logger;
import org.dordabex.framework.utility.SOAPUtil;

public class RequesterRemoveVersion extends IngestRequester
{

  /**
    *
    * Sends request to Ingest for "RemoveVersion" service to DPR Ingest.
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
      String requestType = "RemoveVersion";

      setMessageDescriptor(requestType);

      msg = makeMessage();

      msg = prepareMessage(msg, rpkg);
     
      // Logged before sending, so the outgoing message is on record even when the send fails.
      logger.logMessage("requesterRemoveVersion() Populated message consists of the following: ", 3);
      String content = SOAPUtil.writeToLog(msg, logger);

      // Send message to Ingest service
      msg = send(msg, getServiceURLFromProperty(m_framework,"IngestClient.ServiceURL"));

      logger.logMessage("requesterRemoveVersion() : Reply message consists of the following : ",3);
      content = SOAPUtil.writeToLog(msg, logger);

      ResultPackage resultPackage = new ResultPackage();

      resultPackage = SOAPUtil.unpackResponseParameters(resultPackage,msg,logger);

      return(resultPackage);

    } catch(FrameworkException fe){
      // A FrameworkException passes through with its own code. Any other exception is logged and
      // rewrapped as code 915, carrying only its message text.
      throw fe;
    } catch(Exception ex){
      m_framework.getLogger().logError("requesterRemoveVersion() Exception: "+ex.getMessage(),3);
      throw new FrameworkException(915,"requesterRemoveVersion() "+ex.getMessage());
    }
  }
}
