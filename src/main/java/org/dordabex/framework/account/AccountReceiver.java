/*
 * Serves the account API over SOAP: it turns an incoming request into an AccountQuery, passes it
 * to the handler the framework registers for its request type, and builds the reply. handle drives
 * the sequence prepareForHandler, callHandler, onMessage, and records the outcome in a TxnPackage
 * that is logged through the framework's TransactionManager whether the request succeeded or not.
 * Failures become replies: a FrameworkException gives a reply carrying its own status, any other
 * exception a reply with status 1100, and neither carries result rows.
 */
package org.dordabex.framework.account;

import java.io.ByteArrayOutputStream;
import java.util.Date;
import java.util.Properties;

import javax.xml.soap.Name;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPBodyElement;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPMessage;
import javax.xml.soap.SOAPPart;

import org.dordabex.framework.dataManagement.TransactionManager;
import org.dordabex.framework.dataModel.AccountQuery;
import org.dordabex.framework.dataModel.AdminManResult;
import org.dordabex.framework.dataModel.TransactionID;
import org.dordabex.framework.dataModel.TxnPackage;
import org.dordabex.framework.service.SOAPService;
import org.dordabex.framework.utility.FrameworkException;
import org.dordabex.framework.utility.Logger;
import org.dordabex.framework.utility.ParamUtil;
import org.dordabex.framework.utility.SOAPUtil;
import org.dordabex.framework.utility.StringUtil;
import org.dordabex.framework.utility.TimeUtil;

/**
*   AccountReceiver class is used to deal with messages recieved
*   by the server.  Once a message is recieved, it sends the message
*   to designated Account handler.
*/

public class AccountReceiver
    extends SOAPService
{
    AccountQuery query = null;
    String sentValues;
    String indent = "\n  ";
   
    /** Account receiver for messages primary hook for receiving the SOAP message
    *  and acting on them.
    */
    protected SOAPMessage handle( SOAPMessage message,
                                  TransactionID transactionID)
    {
      SOAPMessage reply = null;
      String requestType = "";
      TxnPackage tp = new TxnPackage();

      try{
        // Read first so the catch blocks can still name the reply element; if this call itself
        // throws, requestType stays empty and the reply element is named just Response.
        requestType = SOAPUtil.getMessageName(message, m_framework.getLogger());
        AccountQuery query = prepareForHandler(message);
        query.setTransactionID(transactionID);
        tp.setStarTime(TimeUtil.getCurrentTime());
        // toString would fail on a missing user ID, so the target ID is filled only when one was
        // sent.
        if (query.getUserID() != null) {
          tp.setTargetID(query.getUserID().toString());
        }
        if (transactionID != null){
          tp.setTransactionID(transactionID.toString());
        }
        tp.setUserID(query.getUserID());
        tp.setService(query.getService());
        tp.setRequestType(query.getRequestType());
        tp.setAPI("account");

        // The handler's result reaches onMessage only on this success path, so only successful
        // replies can carry result rows.
        AdminManResult accountResult = callHandler(query);

        //This call is just to make sure valid parameteres are passed'
        SOAPUtil.unpackParameters(message, null);

        tp.setStatus(0);
        tp.setStatusMessage("success");
        reply = onMessage(message,accountResult,requestType,
                                              transactionID, "0", "Success");
      }catch(FrameworkException fe){
        // readException only logs here; the reply and the transaction record use the exception's
        // own status code and the text built as description, colon, message.
        readException(fe);
	String errMsg = "" + fe.getDescription() + ": " + fe.getMessage();
        reply = onMessage(message,null, requestType,transactionID,
                           "" + fe.getStatus(), errMsg);
        tp.setStatusMessage(errMsg);
        tp.setStatus(fe.getStatus());
	// Detail text is recorded only when non-empty, so a blank detail leaves the transaction's
	// error detail unset.
	String detailMessage = fe.getDetail();
	if (StringUtil.isNotEmpty(detailMessage)) {
	  tp.setErrorDetail(detailMessage);
	}
      }
      catch(Exception e){
        // Exceptions other than FrameworkException get the fixed status 1100; the stack trace goes
        // to the log at level 10 and the exception text into the reply.
        m_framework.getLogger().logMessage("AccountReceiver: trace: " + StringUtil.stackTrace(e), 10);
        String errMsg = "Account Receiver was unable to handle the request. Exception: " + e;
        reply = onMessage(message,null, requestType,transactionID,
                           "1100", errMsg);
        tp.setStatusMessage(errMsg);
        tp.setStatus(1100);
      }
      //   Log transaction information
      try{
        // Transaction logging has its own try so a failure here is only logged and the reply
        // already built is still returned.
        tp.setEndTime(TimeUtil.getCurrentTime());
        TransactionManager m_transaction = m_framework.getTransactionManager();
        m_transaction.logTransaction(tp);
      }catch (Exception ex){
        m_framework.getLogger().logError("Exception in transaction handling:" + ex, 0);
      }
      m_framework.getLogger().flush();
      return reply;
    }

    /** Name of this service.
    */

    public String getServiceName() {
      String m_serviceName = "AccountService";
      return m_serviceName;
    }

/**********************************************************************
   Log the exception thrown by a handler and build a user-facing
   error message from it.
**********************************************************************/
   public String readException(FrameworkException frameworkException)
   {
     String errorMessage;
     m_framework.getLogger().logError("AccountReceiver: Handler threw exception" + frameworkException.getMessage(), 2);
     errorMessage = "There was a problem with your request. Error:" + frameworkException.toString();
     return errorMessage;
   }

    /** Unpack the body of the message as AccountQuery payload.
    *
    *
    ************************************************************************/
   private AccountQuery prepareForHandler(SOAPMessage message)  throws FrameworkException
   {
       Logger logger = m_framework.getLogger();
       logger.logMessage("AccountReceiver: prepareForController method called.", 10);
       try{
         // The whole incoming message is serialised and logged at level 10 before parsing, so a
         // request that later fails to parse is still visible in the log.
         ByteArrayOutputStream ba = new ByteArrayOutputStream();
         message.writeTo(ba);
         logString = ba.toString();
         logger.logMessage( "AccountReceiver: Message follows: " + logString, 10);

         String requestType = SOAPUtil.getMessageName(message, m_framework.getLogger());
         Properties properties = SOAPUtil.unpackParameters(message, logger);
         
         // check for missing paramaters
         ParamUtil.checkRequiredParams(properties, getApiName(), m_framework);
    
         logger.logMessage( "AccountReceiver: Request Type: " + requestType +
           " Parameters: " + properties, 10);
         String authCode = properties.getProperty("authCode");
         String service = properties.getProperty("service");
         String userID = properties.getProperty("userID");
         String tableID = properties.getProperty("tableID");
         String accessGroupID = properties.getProperty("accessGroupID");
    
         // Remove the standard properties; the rest are passed on as extra parameters
    
         properties.remove("authCode");
         properties.remove("service");
         properties.remove("requestType");
         properties.remove("tableID");
         properties.remove("accessGroupID");
    
         AccountQuery query = new AccountQuery(authCode, accessGroupID, service,
                                              requestType, tableID, userID, properties, new Date());
         return query;
       }catch(Exception ex){
         logString = ex.toString();
         logger.logError("AccountReceiver: Unable to create AccountQuery: ," + logString + ".", 0);
         // Any failure while parsing is reported as status 1100 with the exception text, which
         // handle turns into an error reply.
         throw new FrameworkException(1100,  "Failed to parse the request.  Exception: " + ex);
       }
  }

    /** Pass the query to the account handler registered for its request type.
    */

   private AdminManResult callHandler(AccountQuery query)  throws FrameworkException
   {
       Logger logger = m_framework.getLogger();
       logger.logMessage("AccountReceiver: callHandler method called:" +  query.getRequestType(), 10);
       try{
             String requestType = query.getRequestType();
             // The framework maps the request type to an AccountHandler, and the query is handed
             // to it unchanged.
             AccountHandler accountHandler = m_framework.getAccountHandler(requestType);
             AdminManResult accountResult = accountHandler.handle(query);
             // The logger is flushed on every path out of this method, including both failure
             // paths.
             logger.flush();
             return accountResult;
       } catch (FrameworkException fe) {
          logger.flush();
          throw fe;
       }catch (Exception ex){
          logString = ex.toString();
          logger.logError("AccountReceiver: " + logString + ".", 2);
          logger.flush();
          // Non-framework exceptions become status 1100 with an empty message; their details
          // appear only in the level 2 log entry above.
          throw new FrameworkException(1100,  "");
       }
   }

    /** Build the reply message with status, status message, transaction ID
    *   and any result rows.
    */

   private SOAPMessage onMessage(
                                 SOAPMessage message,
                                 AdminManResult accountResult,
                                 String requestType,
                                 TransactionID transactionID,
                                 String status,
                                 String statusMessage)
   {
      Logger logger = m_framework.getLogger();
      logger.logMessage("AccountReceiver: OnMessage method called.", 10);
      SOAPMessage reply = null;

      try{
            reply = fac.createMessage();
            SOAPPart sp = reply.getSOAPPart();
            SOAPEnvelope env = sp.getEnvelope();
            SOAPBody sb = env.getBody();

            // The reply element is the request name plus Response, so Authenticate becomes
            // AuthenticateResponse, created in the fixed namespace below.
            String newRequestType = requestType + "Response";
            Name newBodyName = env.createName(newRequestType, "", 
		"http://neednamespace.dordabex.org");
            SOAPBodyElement respond = sb.addBodyElement(newBodyName);

            Name statusName = env.createName("status");
            SOAPElement statusElement = respond.addChildElement(statusName);
            statusElement.addTextNode(status);

            Name statusMessageName = env.createName("statusMessage");
            SOAPElement statusMessageElement = respond.addChildElement(statusMessageName);
            statusMessageElement.addTextNode(statusMessage);
            
            Name tIDName = env.createName("transactionID");
            SOAPElement tID = respond.addChildElement(tIDName);
            // The transactionID element is always added but stays empty when no transaction ID was
            // given.
            if (transactionID != null)
              tID.addTextNode(transactionID.toString());

     // error replies carry no result
     Properties[] table = accountResult != null ? accountResult.getRows() : null;

    // Rows are packed under resultRows and resultRow only when there is at least one, so an empty
    // result and an error reply both carry no table.
    if (table != null && table.length > 0) {
      logger.logMessage("AccountReceiver: Number of data rows: " + table.length, 3);
      System.out.println("Account Receiver: Number of data rows: " + table.length);
      reply = SOAPUtil.packTable(table, reply, "resultRows", "resultRow", logger);
    } else {
      logger.logMessage( "AccountReceiver: No rows", 10);
    }

    // saveChanges runs after all parts are added so the message headers reflect the final content.
    reply.saveChanges();

  }catch(Exception ex){
      logString = ex.toString();
      logger.logError("AccountReceiver: " + logString + ".", 2);
      // For an error reply a build failure is only logged and the partial or null reply is
      // returned; for a successful result it is thrown, and handle's general catch then turns it
      // into a 1100 error reply.
      if (accountResult != null)
        throw new IllegalStateException("Account Receiver was unable to build the reply. Exception: " + ex, ex);
  }

    return reply;
 }

 /** Get the name of the API this receiver serves.
 **********************************************************************/
   public String getApiName()
   {
     String m_clientName = "account";
     return m_clientName;
   }
}
