package org.dordabex.framework.textIndex;

import java.util.Properties;
import java.util.Vector;

import javax.xml.soap.SOAPMessage;

import org.dordabex.framework.dataModel.RequestPackage;
import org.dordabex.framework.dataModel.ResultPackage;
import org.dordabex.framework.utility.FrameworkException;
import org.dordabex.framework.utility.Logger;
import org.dordabex.framework.utility.SOAPUtil;

/**
 * Perform a search on a text index
 */
public class RequesterSearch extends TextIndexRequester
{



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
         String requestType = "Search";
         
         //set request type to differentiate from other requests
         setMessageDescriptor(requestType);
         
         //extract the attachment
         Properties props = requestPackage.getRequestProp();
         // The query goes as an attachment, so it is taken out of the properties before
         // prepareMessage writes them.
         String query = props.getProperty("query");
         
         //remove attachment from requeset prop, so it 
         //does not go again at end
         props.remove("query");
         
         //build the message
         SOAPMessage message = makeMessage();
         // requestType is set as a property here, so the node built next carries the search
         // request type.
         message = prepareMessage(message, requestPackage);
         props.setProperty("requestType", requestType);
         
         //send query as attachment
         message = makeTextNode(message, requestPackage, "requestType");
         SOAPUtil.attachString(message, query, "query",
            m_framework.getLogger());
         
         String messageAsString = 
            SOAPUtil.writeToLog(message, m_framework.getLogger());
         
         //print request message out
         logger.logMessage(
            "RequesterSearch: Populated message consists of the " +
            "following: " + messageAsString,
            5);
         logger.logMessage(
            "RequesterSearch: Attachment (query) consists of the " +
            "following: " + query,
            10);
       
         //fetch URL and post the message
         SOAPMessage result;
         result = send(message, getServiceURLFromProperty(
            m_framework, "textIndexClient.ServiceURL"));
         
         //show user what got back 
         messageAsString = 
            SOAPUtil.writeToLog(result, m_framework.getLogger());
         logger.logMessage(
            "RequesterSearch: Reply message consists of the " + 
            "following: " + messageAsString, 
            3);
        
         //strip off packet
         ResultPackage resultPackage = new ResultPackage();
         resultPackage = 
            SOAPUtil.unpackResponseParameters(
              resultPackage, result, m_framework.getLogger());
         
         //check status
         Properties resultProp = resultPackage.getResultProp();
         String status = resultProp.getProperty("status");
         // Status is checked before rows are read, so a failed search never returns partial rows.
         if (!"0".equals(status))
         {
            throw new FrameworkException(
               Integer.parseInt(status),
               resultProp.getProperty("statusMessage"));
         }
         
         //attach rows if present
         Vector rows = 
            SOAPUtil.unpackDecodeTable(
               result, "resultRows", "resultRow", 
               m_framework.getLogger());
         // A null or empty row vector only changes the log line; it is stored in the result either
         // way.
         if ( (rows == null) || (rows.size() == 0) )
         {   
            logger.logMessage(
               "RequesterSearch: Reply message has no rows",
               3);
         }
         else
         {
            logger.logMessage(
               "RequesterSearch: Reply message has rows:" + rows.size(),
               3);
         }
         // Rows may be null here, and callers of getResultRows must allow for that.
         resultPackage.setResultRows(rows);
          
          //attach attachments if present.  
         resultPackage.setAttachments(SOAPUtil.unpackAttachments(result,
            m_framework.getLogger()));
         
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
          "RequesterSearch: Exception: " + ex.getMessage() , 
          3);
       // Non-framework exceptions are wrapped as code 902 with the original message.
       throw new FrameworkException(902,
          "RequesterSearch: " +
          ex.getMessage());
      }
   } //method
}
