package org.dordabex.framework.ingest;

import javax.xml.soap.SOAPMessage;

import org.dordabex.framework.dataModel.RequestPackage;
import org.dordabex.framework.dataModel.ResultPackage;
import org.dordabex.framework.utility.FrameworkException;
import org.dordabex.framework.utility.Logger;
import org.dordabex.framework.utility.SOAPUtil;

/**
  * <p>Description: Sends request to Ingest for "CreateObject" service.</p>
  **/

public class RequesterCreateObject extends IngestRequester
{

  /**
    * Sends request to Ingest for "CreateObject" service.
    *
    * @param   rpkg RequestPackage
    * @return  ResultPackage
    * @exception   FrameworkException    if there is a general Framework error.
    */

  public ResultPackage request(RequestPackage rpkg)
        throws FrameworkException
  {
    Logger logger;

    logger = m_framework.getLogger();

    try {
      String requestType = "CreateObject";

      // The descriptor is set first, because makeMessage and prepareMessage build on it, and
      // changing this string changes which Ingest service the request reaches.
      setMessageDescriptor(requestType);

      SOAPMessage msg = makeMessage();

      msg = prepareMessage(msg, rpkg);

      logger.logMessage("requesterCreateObject() Populated message consists of the following: ", 3);

      // The returned content is not used; the call only writes the outgoing message to the log
      // before it is sent.
      String content = SOAPUtil.writeToLog(msg, logger);

      // Send message to Ingest service
      msg = send(msg, getServiceURLFromProperty(m_framework,"IngestClient.ServiceURL"));

      logger.logMessage("requesterCreateObject() Reply message consists of the following : ", 3);

      content = SOAPUtil.writeToLog(msg, logger);

      // This fresh package is only the target that unpackResponseParameters fills in, and its
      // return value replaces it.
      ResultPackage resultPackage = new ResultPackage();

      // Unpack response parameters
      resultPackage = SOAPUtil.unpackResponseParameters(resultPackage,msg,logger);

      return(resultPackage);

    } catch(FrameworkException fe){
      // FrameworkException is rethrown as it is so its own code survives, and any other failure
      // becomes code 902 with the cause's message.
      throw fe;
    } catch(Exception ex){
      m_framework.getLogger().logError("requesterCreateObject() Exception: "+ex.getMessage(),3);
      throw new FrameworkException(902,"requesterCreateObject() "+ex.getMessage()); 
    }

  }
}
