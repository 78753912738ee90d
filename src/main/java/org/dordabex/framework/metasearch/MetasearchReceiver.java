package org.dordabex.framework.metasearch;

import java.io.ByteArrayOutputStream;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Properties;

import javax.xml.soap.Name;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPBodyElement;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPMessage;
import javax.xml.soap.SOAPPart;

import org.dordabex.framework.dataManagement.RepoManager;
import org.dordabex.framework.dataManagement.TransactionManager;
import org.dordabex.framework.dataModel.MetasearchQuery;
import org.dordabex.framework.dataModel.MetasearchResult;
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
 * Server side of the metasearch API. handle() turns each incoming SOAP request into a
 * MetasearchQuery, runs the handler chosen by its request type, and returns a SOAP reply. Every
 * outcome is recorded as a transaction.
 */
public class MetasearchReceiver extends SOAPService
{
    /** The status of the metasearch. */    
    String metasearchStatus;

    /** The parameter/values that were sent. */    
    String sentValues;

    /** Used to indent values in the message body. */    
    String indent = "\n  ";

    /**
     *  Main method to handle metasearch messages.
     */
    protected SOAPMessage handle(
        SOAPMessage message,
        TransactionID transactionID)
    {
        // Set up the Response message.
        SOAPMessage reply = null;
        // Starts as "" so the error paths can still build a reply when reading the message name
        // fails. The response element is then named just "Response".
        String requestType = "";

        // Create a new transaction for this message
        TxnPackage tp = new TxnPackage();
        try 
        {
            // Get the message name.
            requestType = SOAPUtil.getMessageName(message, m_framework.getLogger());
            // Build the query object from the message.
            MetasearchQuery query = prepareForHandler(message);
    
            // Add the transaction record
            query.setTransactionID(transactionID);
    
            //Log the transaction
            tp.setStarTime(TimeUtil.getCurrentTime());
            
            // objectID wins when present. altObjectID is recorded only when no objectID was set or
            // resolved.
            if(query.getObjectID()!= null)
              tp.setTargetID(query.getObjectID().toString());
            else
              tp.setAltTargetID(query.getAltObjectID());
    
            // A null transactionID leaves the transaction record without one.
            if(transactionID != null)
              tp.setTransactionID(transactionID.toString());
    
            tp.setAccessGroupID(query.getAccessGroupID());
            tp.setVersionID(query.getVersion());
            tp.setUserID(query.getUserID());
            tp.setService(query.getService());
            tp.setRequestType(query.getRequestType());
            tp.setAPI("metasearch");
            
            // Only FrameworkException leaves callHandler, so the status code carried by the
            // exception reaches the reply.
            MetasearchResult metasearchResult = callHandler(query);
    
            // Unpack parameters again; the result is not used.
            SOAPUtil.unpackParameters(message, null);
    
            // If this point is reached, then the request was processed successfully, so set status to 0 (success).
            tp.setStatus(0);
            tp.setStatusMessage("success");
            
            // Send back a success message.
            reply =
                onMessage(
                    message,
                    metasearchResult,
                    requestType,
                    transactionID,
                    "0",
                    "Success");
            m_framework.getLogger().flush();
        } 

        // If a FrameworkException was thrown while handling the request
        catch (FrameworkException fe) 
        {
            // Log the exception.
            readException(fe);
            // When callHandler wrapped a non-framework error, the message is empty and this ends
            // with ": ".
            String errMsg = 
                fe.getDescription() + ": " + fe.getMessage();
                    
            // The exception's numeric status is sent as text in the status element.
            reply = onMessage(
                 message,
                 null,
                 requestType,
                 transactionID,
                "" + fe.getStatus(),
                errMsg);
                
            //Log status message and number
            tp.setStatusMessage(errMsg);
            tp.setStatus(fe.getStatus());
            String detailMessage = fe.getDetail();
            // Error detail is recorded only when it is non-empty.
            if (StringUtil.isNotEmpty(detailMessage)) 
              tp.setErrorDetail(detailMessage);
        } 
        catch (Exception e) 
        {
              m_framework.getLogger().logMessage("MetasearchReceiver: trace: "+StringUtil.stackTrace(e), Logger.LL_DEBUG);
              String errMsg = "Metasearch Receiver was unable to handle the request. Exception: " + e;
              
              // The reply carries the literal status "1100", while the transaction record uses
              // FrameworkException.UNKNOWN.
              reply =
                onMessage(
                    message,
                    null,
                    requestType,
                    transactionID,
                    "1100",
                    errMsg);

                //Log status message and number
                tp.setStatusMessage(errMsg);
                tp.setStatus(FrameworkException.UNKNOWN);
          }

        //Log the transaction endtime and save the transaction
        try {       
            // This has its own try so a logging failure never replaces the reply already built. It
            // is only written to the error log.
            tp.setEndTime(TimeUtil.getCurrentTime());
            // Get the transaction object, if available
            TransactionManager m_transaction = m_framework.getTransactionManager();
            m_transaction.logTransaction(tp);
        } catch (Exception ex) {
            m_framework.getLogger().logError("Exception in transaction handling:"+ex, Logger.LL_MIN_ERROR);
        }
        m_framework.getLogger().flush();
        // Null only when onMessage could not create the reply message.
        return reply;
    }    

    /**
      *  This method can be used to override the servicename. 
      */
    public String getServiceName()
    {
        // Fixed service name. Subclasses can override it.
        String m_serviceName = "MetasearchService";
        return m_serviceName;
    }
    
    /**
      * display Framework exception message
      */
    public String readException(FrameworkException fe) 
    {
        // handle() ignores the returned text and relies only on this log entry.
        m_framework.getLogger().logError("MetasearchReceiver: Handler threw exception" + fe.getMessage(), Logger.LL_MAX_ERROR);
        return "There was a problem with your request. Error:" + fe.toString();
    }    
        
    ////////////////////////////////
    // Private methods    
    ////////////////////////////////
    
    /**
     *    Preprocesses the incoming message, i.e. input validation, 
     *    creating the query object, and checking for the access token.
     */
    private MetasearchQuery prepareForHandler(SOAPMessage message) throws FrameworkException {
     
    // Every failure in this method is caught and logged here. A FrameworkException (a missing
    // parameter or security manager) is thrown on with its status; after any other failure the
    // caller receives null.
    Logger logger = m_framework.getLogger();
    logger.logMessage("MetasearchReceiver: prepareForController method called.", Logger.LL_DEBUG);
    MetasearchQuery query = null;
    
    // Try to make sure we have no problem getting the Query Ojbect from the SOAPMessage header 
    try{

      // Write the Soap message to a String
      ByteArrayOutputStream ba = new ByteArrayOutputStream();
      // The whole message is serialized for the debug log on every call, whatever the log level.
      // ba.toString() uses the platform default charset.
      message.writeTo(ba);
      logString = ba.toString();
      
      // Print to log, black box
      logger.logMessage("MetasearchReceiver: Message follows: " + logString, Logger.LL_DEBUG);

      // Get method parameters from the SOAPMessage
      // Get the message name.
      SOAPUtil.getMessageName(message, m_framework.getLogger());
      
      // Request parameters come from the body. The access token and the required-parameter check
      // below both work on this Properties object.
      Properties properties = SOAPUtil.unpackParameters(message, logger);
      // Extracts access token and fills in access group ID if needed
      extractAccessToken(properties); 
      // Check for required properties
      ParamUtil.checkRequiredParams(properties, "metasearch", m_framework);
      
      // Create MetasearchQuery object
      query = new MetasearchQuery(properties);

      // The object ID is looked up only when objectID is empty and both altObjectID and
      // metasearchGroupID are given.
      if( (StringUtil.isEmpty(properties.getProperty("objectID")) ) && 
          (!StringUtil.isEmpty(properties.getProperty("altObjectID")) ) &&
          (!StringUtil.isEmpty(properties.getProperty("metasearchGroupID")) ) 
        )
      {
        // A lookup failure does not abort the query. It goes on without an objectID, and handle()
        // then records altObjectID as the target.
        try
        {
          // Try to set ObjectID using AccessGroupID and altObjectID
          RepoManager repoManager = m_framework.getRepoManager();
          String altObjectID = query.getAltObjectID();
          logger.logMessage("MetasearchReceiver: altObjectID value: " + altObjectID, Logger.LL_DEBUG);

          String accessGroupID = query.getAccessGroupID();
          logger.logMessage("MetasearchReceiver: metasearchGroupID value: " + accessGroupID, Logger.LL_DEBUG);
          // getObjectID runs twice with the same arguments: once for the existence check, once for
          // the value stored.
          if ( repoManager.objectExists( 
                  repoManager.getObjectID( query.getAccessGroupID(), query.getAltObjectID() ) ) 
                  ) 
          {
            query.setObjectID(  repoManager.getObjectID( query.getAccessGroupID(), query.getAltObjectID() ) ) ;
            logger.logMessage("MetasearchReceiver:  Yep, got that object ID from: " + altObjectID 
                        + " and " + accessGroupID, Logger.LL_DEBUG);
          }
        } catch ( Exception ex ) {
            logger.logError("MetasearchReceiver: failed to get ObjectID from repoManger: ," + logString + ".", Logger.LL_MIN_ERROR);
        }
      }

      logger.logMessage("MetasearchReceiver: Query Object was created", Logger.LL_DEBUG);
    } catch (Exception ex) {
      logString = ex.toString();
      // logString is overwritten with the exception text. query stays null unless it was already
      // assigned.
      logger.logError("MetasearchReceiver: Unable to create Query: ," + logString + ".", Logger.LL_MIN_ERROR);
      if (ex instanceof FrameworkException) throw (FrameworkException) ex;
    }

    // Null when building the query failed.
    return query;      
    }
     
    /**
     *    Calls the appropriate metasearch handler to process the respective request.
     */
    private MetasearchResult callHandler( MetasearchQuery query ) 
                throws FrameworkException 
    {

    // query must be non-null, because its request type selects the handler.
    Logger logger = m_framework.getLogger();
    logger.logMessage("MetasearchReceiver: callHandler method called:" + query.getRequestType(), Logger.LL_DEBUG);
    
    MetasearchResult metasearchResult = null;
    try{

        // The handler is chosen solely by the requestType parameter of the query.
        String requestType = query.getRequestType();
        MetasearchHandler metasearchHandler = m_framework.getMetasearchHandler(requestType);
        metasearchResult = metasearchHandler.handle(query);
        logger.flush();
      } 
    catch (FrameworkException fe) 
      {
        logger.flush();
        // Rethrown unchanged so its status and detail survive. Any other exception becomes UNKNOWN
        // with an empty message.
        throw fe;
      } 
    catch (Exception ex) 
      {
        logString = ex.toString();
        logger.logError("MetasearchReceiver: " + logString + ".", Logger.LL_MAX_ERROR);
        logger.flush();
        throw new FrameworkException(FrameworkException.UNKNOWN, "");
      }
    return metasearchResult;
    }

    /**
     *  Packs the metasearchResult object and other parameters to a
     *  SOAPMessage object (response), and returns this object.
     */
    private SOAPMessage onMessage(
        SOAPMessage message,
        MetasearchResult metasearchResult,
        String requestType,
        TransactionID transactionID,
        String status,
        String statusMessage) 
        {
        // Builds the reply body in this order: status, statusMessage, transactionID, result
        // properties, then the result table. Errors are logged, not thrown.
        Logger logger = m_framework.getLogger();
        logger.logMessage("MetasearchReceiver: OnMessage method called.", Logger.LL_DEBUG);
        
        SOAPMessage reply = null;
        try 
        {
            reply = fac.createMessage();
            SOAPPart sp = reply.getSOAPPart();
            SOAPEnvelope env = sp.getEnvelope();
            SOAPBody sb = env.getBody();

            // For requestType "Ping" the body element is "PingResponse".
            Name newBodyName =
                env.createName(requestType+"Response", "", "http://neednamespace.dordabex.org");
            SOAPBodyElement respond = sb.addBodyElement(newBodyName);
            
            // Add in a status element to the body
            Name statusName = env.createName("status");
            SOAPElement statusElement = respond.addChildElement(statusName);
            statusElement.addTextNode(status);
            
            // Add in a status message element to the body
            Name statusMessageName = env.createName("statusMessage");
            SOAPElement statusMessageElement = respond.addChildElement(statusMessageName);
            statusMessageElement.addTextNode(statusMessage);

            Name tIDName = env.createName("transactionID");
            SOAPElement tID = respond.addChildElement(tIDName);
            tID.addTextNode(transactionID == null ? "" : transactionID.toString());
    
            // Add the metasearch results to the Body as name/value pairs.
            copyPropertiesSoap(env, respond, metasearchResult.getResultProp());
    
            // Add in the data table
            Properties[]table = metasearchResult.getResultRows();

            // A null or empty table adds no resultRows element.
            if( (table == null) || (table.length <= 0) )
            {
                logger.logMessage("MetasearchReceiver: No rows", Logger.LL_DEBUG);
            }
            else 
            {
                logger.logMessage("MetasearchReceiver: Number of data rows: " + table.length, Logger.LL_INFO);
                System.out.println("MetasearchReceiver: Number of data rows: " + table.length);
                
                // The names "resultRows" and "resultRow" must match those the requesters pass to
                // unpackDecodeTable.
                reply = SOAPUtil.packEncodeTable(table, reply, "resultRows", "resultRow", logger);
            }
            // Called after all edits so the returned message reflects them.
            reply.saveChanges();
        } 
        catch (Exception ex) 
        {
            logString = ex.toString();
            logger.logError("MetasearchReceiver: " + logString + ".", Logger.LL_MAX_ERROR);
            if (metasearchResult != null)
                throw new IllegalStateException("Metasearch Receiver was unable to build the reply. Exception: " + ex, ex);
        }
        
        return reply;
    
    }
    
    /** Copies non-empty values from the Properties object into the SOAP envelope
     */
    private void copyPropertiesSoap(SOAPEnvelope env, 
                    SOAPBodyElement respond, Properties fromProp) throws Exception
    {
        // A null Properties object adds nothing. Each non-empty key/value becomes one child
        // element, in the order propertyNames() yields, with defaults included. Keys must be
        // usable as element names.
        if(fromProp == null) return;
    
        Enumeration e = fromProp.propertyNames();
    
        String key = null;
        String value = null;
    
        while(e.hasMoreElements()) {
            key = (String)e.nextElement();
            value = fromProp.getProperty(key);
            if( (value == null) || (value.length() <= 0) ) continue;
    
            Name name = env.createName(key);
            SOAPElement statusMessageElement = respond.addChildElement(name);
            statusMessageElement.addTextNode(value);
        }
    }        

    /**
     * 
     * Gets the contents of the SOAPBody.
     */
    public String getContents(Iterator iterator, String indent) {
            
        // Lists each element the iterator yields, with its text and attributes, each entry
        // prefixed by indent. Every item must be a SOAPElement, or the cast fails.
        String m_sentValues = "";
        
        while(iterator.hasNext()){
            // Get the next child element
            SOAPElement element = (SOAPElement) iterator.next();
            // Get the name of the child
            Name name = element.getElementName();
            // Add the name to the output line
            m_sentValues += indent+"Name is " + name.getQualifiedName();

            // Get the contents of the child
            String content = element.getValue();
            
            // Add the contents to the output line
            if (content != null)
                m_sentValues +=indent+"Content is " + content;

            Iterator attrs = element.getAllAttributes();
            while (attrs.hasNext()) {
                Name attrName = (Name) attrs.next();
                m_sentValues += indent+" Attribute name is " + attrName.getQualifiedName();
                m_sentValues += indent+" Attribute value is " + element.getAttributeValue(attrName);
            }
        
            element.getChildElements();
            
        }
        
        return m_sentValues;
    }
    
    /**  DISCUSSION:  Not using this method. 
     *  Returns the value of the parameter specified by key.
     */
    private String getSoapProperty(
        SOAPMessage message,
        String key)
        throws Exception 
        {
        // Returns only the first value for key, or null when there is none. Errors are logged and
        // rethrown.
        try {
                String[] desiredValues = SOAPUtil.parseBodyValues(key, message);
                if (desiredValues == null || desiredValues.length == 0)
                        return null;
                return desiredValues[0];
            } catch (Exception ex) {
                    m_framework.getLogger().logError("MetasearchReceiver: getSoapProperty fails:"+ex, Logger.LL_MIN_ERROR);
                throw ex;
            }
    }

    /** DISCUSSION:  Not using this method. 
     *  Returns the value of the parameter specified by key.
     */
    private int getSoapPropertyInt(
        SOAPMessage message,
        String key)
        throws Exception {
        // Returns 0 when the key is absent, so absent and "0" look alike. Non-numeric text throws
        // NumberFormatException, which is logged and rethrown.
        try {
                String[] desiredValues = SOAPUtil.parseBodyValues(key, message);
                if (desiredValues == null || desiredValues.length == 0) {
                        return 0;
                }
                return Integer.parseInt(desiredValues[0]);
            } catch (Exception ex) {
                    m_framework.getLogger().logError("MetasearchReceiver: getSoapProperty fails:"+ex, Logger.LL_MIN_ERROR);
                throw ex;
            }
    }

    /**
      *  This method can be used to override the clientname. 
      */
    public String getApiName()
    {
            // Same API name as MetasearchRequester and the "metasearch" recorded on each
            // transaction.
            String m_clientName = "metasearch";
        return m_clientName;
    }

  
  /**
   * Extracts the access token from the properties object
   * @param prop
   * @throws FrameworkException
   */
  private void extractAccessToken(Properties prop) 
        throws FrameworkException 
  {
    // Status 130 is thrown when no security manager is configured. prepareForHandler throws it on
    // to handle()'s FrameworkException branch.
    org.dordabex.framework.security.SecurityManager securityManager = m_framework.getSecurityManager();
    if (securityManager == null)
            throw new FrameworkException(
                            130,
                            "Unable to locate Security Manager");
    securityManager.extractAccessToken(prop);
  }

}
