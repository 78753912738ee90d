package org.dordabex.framework.textIndex;

import java.util.Properties;

import javax.xml.soap.SOAPMessage;

import org.dordabex.framework.dataModel.RequestPackage;
import org.dordabex.framework.dataModel.ResultPackage;
import org.dordabex.framework.utility.FrameworkException;
import org.dordabex.framework.utility.Logger;
import org.dordabex.framework.utility.SOAPUtil;

/**
 * Requests that an Object be updated in the engine
 */
public class RequesterUpdateObject 
   extends TextIndexRequester
{

   // ================================
   public RequesterUpdateObject()
   {
   }


   // ================================
   /**
    * Send the request
    * @param requestPackage the request parameters. 
    * @return the results
    * @throws FrameworkException on error
    */
   public ResultPackage request(RequestPackage requestPackage)
      throws FrameworkException
   {
      //get useful objects
      Logger logger = m_framework.getLogger();
      
      try { 
         String requestType = "UpdateObject";
      
         //set subclass name to pick correct properties
         setMessageDescriptor(requestType);
         
         //extract parameters
         requestPackage.getRequestProp();
         
         //build the message head
         SOAPMessage message = makeMessage();
         // All caller properties describing the update are sent as text nodes, with no attachment.
         message = prepareMessage(message, requestPackage);
         
         //send method parameter
         requestPackage.setRequestProp("requestType", requestType);
         message = makeTextNode(message, requestPackage, "requestType");
         
         String messageAsString = 
            SOAPUtil.writeToLog(message, m_framework.getLogger());
         
         //print request message out
         logger.logMessage(
            "RequesterAddObject: Populated message consists of the " +
            "following: " + messageAsString,
            5);
         
         //fetch URL
         SOAPMessage result;
         result = send(message, getServiceURLFromProperty(
            m_framework, "textIndexClient.ServiceURL"));
         
         //show user what got back 
         messageAsString = 
            SOAPUtil.writeToLog(result, m_framework.getLogger());
         logger.logMessage(
            "RequesterAddObject: Reply message consists of the " + 
            "following: " + messageAsString, 
            3);
         
         //strip off packet
         ResultPackage resultPackage = new ResultPackage();
         resultPackage = 
            SOAPUtil.unpackResponseParameters(resultPackage, result, m_framework.getLogger());
         
         //check status
         Properties resultProp = resultPackage.getResultProp();
         String status = resultProp.getProperty("status");
         // Anything but status "0" throws; the status string is parsed as the error code.
         if (!"0".equals(status))
         {
            throw new FrameworkException(
               Integer.parseInt(status),
               resultProp.getProperty("statusMessage"));
         }
         
         //finish up and return
         return(resultPackage);
      }
      catch (FrameworkException fe)
      {
         throw fe;
      }
      catch (Exception ex)
      {
       logger.logError(
          "RequesterAddObject: Exception: " + ex.getMessage() , 
          3);
       // Other exceptions become code 902.
       throw new FrameworkException(902,
          "RequesterAddObject: " +
          ex.getMessage());
      }
   } //method
} //class
