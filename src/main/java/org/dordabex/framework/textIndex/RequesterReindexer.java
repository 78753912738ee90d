package org.dordabex.framework.textIndex;

import java.util.Properties;

import javax.xml.soap.SOAPMessage;

import org.dordabex.framework.dataModel.RequestPackage;
import org.dordabex.framework.dataModel.ResultPackage;
import org.dordabex.framework.utility.FrameworkException;
import org.dordabex.framework.utility.Logger;
import org.dordabex.framework.utility.SOAPUtil;

/**
 * Requests that all Objects be reindexed in the engine
 */
public class RequesterReindexer 
   extends TextIndexRequester
{

   // ================================
   public RequesterReindexer()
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
         // Reindexing sends no attachment; the request type alone tells the server to reindex all
         // objects.
         String requestType = "ReindexObjects";
      
         //set subclass name to pick correct properties
         setMessageDescriptor(requestType);
         
         //fetch request properties
         requestPackage.getRequestProp();
         
         //build the message head
         SOAPMessage message = makeMessage();
         // All request properties go into the message as they are, since nothing is taken out
         // first.
         message = prepareMessage(message, requestPackage);
         
         //send method parameter
         requestPackage.setRequestProp("requestType", requestType);
         message = makeTextNode(message, requestPackage, "requestType");
         
         String messageAsString = 
            SOAPUtil.writeToLog(message, m_framework.getLogger());
         
         //print request message out
         logger.logMessage(
            "RequesterReindexer: Populated message consists of the " +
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
            "RequesterReindexer: Reply message consists of the " + 
            "following: " + messageAsString, 
            3);
         
         //strip off packet
         ResultPackage resultPackage = new ResultPackage();
         resultPackage = 
            SOAPUtil.unpackResponseParameters(resultPackage, result, m_framework.getLogger());
         
         //check status
         Properties resultProp = resultPackage.getResultProp();
         String status = resultProp.getProperty("status");
         // Only "0" means success; a null status fails the check, and parseInt then throws, which
         // the catch below turns into 902.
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
          "RequesterReindexer: Exception: " + ex.getMessage() , 
          3);
       // Any non-framework exception, such as a send failure, is wrapped as code 902.
       throw new FrameworkException(902,
          "RequesterReindexer: " +
          ex.getMessage());
      }
   } //method
} //class
