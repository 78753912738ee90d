package org.dordabex.framework.admin;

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
import org.dordabex.framework.dataModel.AdminManResult;
import org.dordabex.framework.dataModel.AdminQuery;
import org.dordabex.framework.dataModel.TransactionID;
import org.dordabex.framework.dataModel.TxnPackage;
import org.dordabex.framework.service.SOAPService;
import org.dordabex.framework.utility.FrameworkException;
import org.dordabex.framework.utility.Logger;
import org.dordabex.framework.utility.ParamUtil;
import org.dordabex.framework.utility.SOAPUtil;

/**
 * Server side of the admin SOAP service: turns a request into an AdminQuery, runs the handler for
 * its request type and always answers with a status reply.
 */
public class AdminReceiver extends SOAPService {
  String accessStatus;
  AdminQuery query = null;
  
  String sentValues;
  String indent = "\n  ";
  
  /******************************************************************************
   * handle() processes a synchronous SOAP request for service.  We extract the
   * parameters and pass them to the correct handler.  This method blocks until
   * the handler returns.
   * @param transactionID attached to the message                          
   ******************************************************************************/	
  protected SOAPMessage handle(SOAPMessage p_message, TransactionID transactionID) {
    // Stays null only if onMessage fails, since every branch below assigns the reply it builds.
    SOAPMessage replyMessage = null;
    AdminManResult adminResult;
    // Starts empty so that the reply element is still named "Response" when reading the message
    // name fails.
    String requestType = "";
    
    try { 
    	requestType = SOAPUtil.getMessageName(p_message, m_framework.getLogger());
      
    	// unpack the SOAP request into an Admin Query
      AdminQuery query = prepareForHandler(p_message);
      // This is the local query; the field of the same name stays null.
      query.setTransactionID(transactionID);
    	
    	// The parameters are unpacked a second time, because prepareForHandler removes tableID,
    	// service and userID from its own copy.
    	Properties soapProperties = SOAPUtil.unpackParameters(p_message, null);
    	
      TxnPackage tp = new TxnPackage(transactionID.toString(), 
                                     soapProperties.getProperty("tableID"), 
                                     0, 
                                     "", 
                                     "", 
                                     "", 
                                     0, 
                                     "Success", 
                                     soapProperties.getProperty("service"), 
                                     "Admin", 
                                     requestType, 
                                     soapProperties.getProperty("userID"), 
                                     new Date(), 
                                     new Date(), 
                                     0, 
                                     "", 
                                     ""); 
      // call the appropriate Admin Handler
     	adminResult = callHandler(query);
     	tp.setEndTime(new Date());
     	
      // Log the function
      TransactionManager m_transaction = m_framework.getTransactionManager();
     	// The transaction is logged only after the handler returns without an exception, and
     	// always with status "Success"; failed requests are not logged.
     	m_transaction.logTransaction(tp); 
     	
     	replyMessage = onMessage(p_message, adminResult, requestType, transactionID, "0", "Success");
     	
    } catch (FrameworkException fe) {
      readException(fe);
      // Return the status as returned by the handler, including the description.
      replyMessage = onMessage(p_message, null, requestType, transactionID, ""+fe.getStatus(), fe.getDescription() + ": " + fe.getMessage());
    } catch (Exception e) { 
      // unexpected exception
      replyMessage =  onMessage(p_message, null, requestType, transactionID, "1100", "Admin Receiver was unable to handle the request.");
    }  
    return replyMessage;
  }

  
  /******************************************************************************
   * Method called for all local variables and constants related to this Web
   * service, along with lookup values and other static data.
   */
  public String getServiceName() {
    String m_serviceName = "AdminService";
    return m_serviceName;
  }
  
  /******************************************************************************
   * This public method logs exception information.
   * @return  String
   * @param fe FrameworkException
   */
  public String readException(FrameworkException fe) {
    m_framework.getLogger().logError("AdminReceiver: Handler threw exception" + (fe.getMessage()),
                                      2);
    return new String ("There was a problem with your request. Error:" + fe.toString());
  }
  
  
  /******************************************************************************
   * This private method processes the incoming SOAP message and converts the 
   * parameters to an AdminQuery.
   *
   * @param p_incoming SOAPMessage the incoming SOAP message 
   * @return AdminQuery the query built from the message
   */
  private AdminQuery prepareForHandler(SOAPMessage p_incoming) throws FrameworkException {
    // Builds the AdminQuery. The fields it takes out of the parameters are removed, so only the
    // table data is left in the query properties.
    Logger logger = m_framework.getLogger();
    // Log the private method.
    logger.logMessage("AdminReceiver: prepareForController method called.", 10);
    try {
      // The whole incoming message is written to the log at level 10.
      ByteArrayOutputStream b = new ByteArrayOutputStream();
      p_incoming.writeTo(b);
      logString = b.toString();
      logger.logMessage("AdminReceiver: Message follows: " + logString, 10);
			String requestType = SOAPUtil.getMessageName(p_incoming, m_framework.getLogger());
			Properties properties = SOAPUtil.unpackParameters(p_incoming, logger);
      
      // get required parameters
      ParamUtil.checkRequiredParams(properties, "admin", m_framework);
      
      logger.logMessage("AdminReceiver: Request Type: " + requestType + " Parameters: " + properties, 10);
                
      // take the query fields out of the parameters; the rest goes into the query properties
      String admin = properties.getProperty("userID");
      String authCode = properties.getProperty("authCode");
      String service = properties.getProperty("service");
      String tableID = properties.getProperty("tableID");
			properties.remove("userID");
			properties.remove("authCode");
			properties.remove("service");
			properties.remove("tableID");
			// requestType comes from the message name, not from the parameters, so a duplicate
			// parameter of that name is dropped.
			properties.remove("requestType");
                
      AdminQuery query = new AdminQuery(admin, authCode, service, requestType, tableID, properties, new Date());
      return query;
    } catch(Exception ex) {
      logString = ex.toString();
      logger.logError("AdminReceiver: Unable to create Query: ," + logString + ".", 0);      
      // Every failure while parsing, including failed required-parameter checks, is reported as
      // 1100.
      throw new FrameworkException(1100, "Failed to parse the request. Exception: " + ex);
    }
  }
  
  
  /******************************************************************************
   * This private method looks up the handler for the request type and passes
   * the query to it.
   *
   * @param   p_query AdminQuery the query
   * @return  AdminManResult the handler's result
   */
  private AdminManResult callHandler(AdminQuery p_query) throws FrameworkException {
    Logger logger = m_framework.getLogger();
    // Log the private method.
    logger.logMessage("AdminReceiver: callHandler method called.", 10);
    try {
      String requestType = p_query.getRequestType();
      // The handler is found by request type alone; a lookup that returns null causes an exception
      // that ends as status 1100.
      AdminHandler adminHandler = m_framework.getAdminHandler(requestType);
      
      AdminManResult output = adminHandler.handle(p_query);
      return output;
    }  catch(FrameworkException fe) {
      throw fe;
    } catch(Exception ex) {
      logString = ex.toString();
      logger.logError("AdminReceiver: " + logString + ".", 2);
      // The detail is logged but the message is left empty, so the caller sees only status 1100.
      throw new FrameworkException(1100, "");
    }
  }
    
  
  /******************************************************************************
   * Builds the SOAP reply carrying the status, status message, transaction ID
   * and any result rows.
   * 
   * @param p_message the incoming message
   * @param p_results the handler's result, or null
   * @param requestType the request type
   * @param p_transactionID the transaction ID
   * @param p_status the status code
   * @param p_description the status message
   * @return the reply message
   */
  private SOAPMessage onMessage(SOAPMessage p_message, AdminManResult p_results, String requestType, TransactionID p_transactionID, String p_status, String p_description) {
    Logger logger = m_framework.getLogger();
    
    // Log the private method.
    logger.logMessage("AdminReceiver: OnMessage method called.", 10);
    SOAPMessage reply = null;

    try {
      // If building the reply fails, the error is only logged and the method returns the reply
      // built so far, or null.
      reply = fac.createMessage();
  
      SOAPPart sp = reply.getSOAPPart();
      SOAPEnvelope env = sp.getEnvelope();
      
      SOAPBody sb = env.getBody();
  
      // The element is named after the request type, so "GetRow" gives "GetRowResponse".
      Name newBodyName = env.createName(requestType+"Response", "", "http://neednamespace.dordabex.org");
      SOAPBodyElement respond = sb.addBodyElement(newBodyName);

      Name statusName = env.createName("status");
      SOAPElement statusElement = respond.addChildElement(statusName);
      statusElement.addTextNode(p_status);

      Name statusMessageName = env.createName("statusMessage");
      SOAPElement statusMessageElement = respond.addChildElement(statusMessageName);
      statusMessageElement.addTextNode(p_description);
      
      Name tIDName = env.createName("transactionID");
      SOAPElement tID = respond.addChildElement(tIDName);
      // transactionID must not be null here, or the reply cannot be built.
      tID.addTextNode(p_transactionID.toString());
      
      // On an error there is no result, so no table is added.
      Properties[] table = p_results == null ? null : p_results.getRows();
      if(table != null) {
        logger.logMessage("AdminReceiver: Number of data rows: " + table.length, 10);
        // packTable returns the message, which replaces the reply.
        reply = SOAPUtil.packTable(table, reply, "resultRows", "resultRow", logger);
      } 
      // Must run after all elements, including the table, have been added.
      reply.saveChanges();
    
    } catch (Exception ex) { 
      logString = ex.toString();
      logger.logError("AdminReceiver: " + logString + ".", 2);
      if (p_results != null)
        throw new IllegalStateException("Admin Receiver was unable to build the reply. Exception: " + ex, ex);
    }
    return reply;
  }
  
	/******************************************************************************
	 * Method called for all local variables and constants related to this Web
	 * service, along with lookup values and other static data.
	 */
	public String getApiName() {
		String m_clientName = "admin";
		return m_clientName;
	}
  
}
