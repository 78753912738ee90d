/*
 * Sends a GetObject request to the access service and turns the SOAP reply into a ResultPackage.
 * The request method relies on inherited AccessRequester steps in a fixed order: set the message
 * descriptor, build the message, copy the request package into it, add the requestType text node,
 * then send to the address held in the accessClient.ServiceURL property. The reply is unpacked in
 * two passes, body parameters and attachments first and then the resultRows table, which is stored
 * on the package even when it is null or empty.
 */
package org.dordabex.framework.access;

import java.util.Vector;

import javax.xml.soap.SOAPMessage;

import org.dordabex.framework.dataModel.RequestPackage;
import org.dordabex.framework.dataModel.ResultPackage;
import org.dordabex.framework.utility.FrameworkException;
import org.dordabex.framework.utility.Logger;
import org.dordabex.framework.utility.SOAPUtil;
import org.dordabex.framework.utility.StringUtil;

/** RequesterGetObject object retrieves objects from the server.
 */
public class RequesterGetObject extends AccessRequester { 

  public ResultPackage request (RequestPackage thisPackage) throws FrameworkException 
  {
    Logger logger = m_framework.getLogger();
    try
    {
      // The same name serves as the message descriptor and as the value of the requestType node,
      // so the server receives it both ways.
      String method="GetObject";
      setMessageDescriptor(method);
      SOAPMessage msg = makeMessage();
      msg = prepareMessage(msg, thisPackage);
      // makeTextNode is given the package and the requestType key to build the node from, so the
      // property has to be set before that call.
      thisPackage.setRequestProp("requestType", method);
      msg = makeTextNode(msg, thisPackage, "requestType");
      logger.logMessage("RequesterGetObject: Populated message consists of the following: ",10);
      SOAPUtil.writeToLog(msg,logger);

      SOAPMessage reply_msg = send( msg, getServiceURLFromProperty(m_framework, "accessClient.ServiceURL"));
  
      logger.logMessage("RequesterGetObject() Reply message has the following attachments: "
        + SOAPUtil.getAttachmentReport(reply_msg),3);
  
      // -----------------------------------------------------
      //   Unpack SOAP message
      // -----------------------------------------------------
    
      // First let's deal with the response parameters in the body, then the attachments
      ResultPackage resultPackage = new ResultPackage();
  
      resultPackage = SOAPUtil.unpackResponseParameters(resultPackage, reply_msg);
      resultPackage = receiveAttachments(reply_msg, resultPackage);
  
      // next deal with the table data
      Vector resultRows = 
          SOAPUtil.unpackDecodeTable(reply_msg, "resultRows","resultRow", m_framework.getLogger());
          
      if (resultRows==null || resultRows.size()==0)
          logger.logMessage("RequesterGetObject() Reply message has no rows",3);
      else
          logger.logMessage("RequesterGetObject() Reply message has rows:" + resultRows.size(),3);      
        
      resultPackage.setResultRows(resultRows);
        
      return resultPackage;
    }
    catch  (FrameworkException fe) {
      // A FrameworkException is rethrown unchanged so its own status code survives; only other
      // exceptions are logged with their stack trace and wrapped as status 903.
      throw fe;
    }
    catch (Exception ex)
    {
        logger.logError("RequesterGetObject() Exception: "+ex.getMessage(),3);
        logger.logError("RequesterGetObject trace:"+ StringUtil.stackTrace(ex),3);
        throw new FrameworkException(903, "RequesterGetObject() " +ex.getMessage());
    }
  }
    
}
