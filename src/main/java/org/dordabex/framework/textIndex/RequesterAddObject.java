package org.dordabex.framework.textIndex;

import java.util.Properties;

import javax.xml.soap.SOAPMessage;

import org.dordabex.framework.dataModel.RequestPackage;
import org.dordabex.framework.dataModel.ResultPackage;
import org.dordabex.framework.utility.FrameworkException;
import org.dordabex.framework.utility.Logger;
import org.dordabex.framework.utility.SOAPUtil;

/**
 * Requests that an Object be added to the engine
 */
public class RequesterAddObject 
   extends TextIndexRequester
{

   // ================================
   public RequesterAddObject()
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
         // The request type both selects the message properties and is sent to the server as the
         // "requestType" node.
         String requestType = "AddObject";
      
         //set subclass name to pick correct properties
         setMessageDescriptor(requestType);
         
         //extract the attachment
         Properties props = requestPackage.getRequestProp();
         // The text to index goes as a SOAP attachment rather than a property, so it is taken out
         // of the request properties before they are written into the message.
         String text = props.getProperty("text");
      
         //remove attachment from requeset prop, so it 
         //does not go again at end
         props.remove("text");
         
         //build the message head
         SOAPMessage message = makeMessage();
         // prepareMessage writes the remaining request properties, which is why "text" has to be
         // removed before this call.
         message = prepareMessage(message, requestPackage);
         
         //send method parameter
         requestPackage.setRequestProp("requestType", requestType);
         message = makeTextNode(message, requestPackage, "requestType");
         
         //send attachment
         SOAPUtil.attachString(message, text, "text");
         
         String messageAsString = 
            SOAPUtil.writeToLog(message, m_framework.getLogger());
         
         //print request message out
         logger.logMessage(
            "RequesterAddObject: Populated message consists of the " +
            "following: " + messageAsString,
            5);
         // The attachment is logged only at level 10 since it holds the full text being indexed.
         logger.logMessage(
            "RequesterAddObject: Attachment (text to index) consists of the " +
            "following: " + text,
            10);
       
         //fetch URL
         SOAPMessage result;
         // Every requester posts to the same service address, read from
         // "textIndexClient.ServiceURL".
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
         // Any status other than "0", including a missing one, is an error; the server status
         // becomes the exception code, and a missing or non-numeric status fails in parseInt and
         // ends as code 902.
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
       // Exceptions that are not framework errors, including transport failures, are reported as
       // code 902.
       throw new FrameworkException(902,
          "RequesterAddObject: " +
          ex.getMessage());
      }
   } //method
} //class
