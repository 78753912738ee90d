/*
 * Turns an incoming enrichment SOAP message into a SOAP reply and a transaction-log record. handle
 * reads the message name, then prepareForHandler parses the parameters and the first attachment
 * into an EnrichmentRequest. callHandler passes that request to the framework's handler for its
 * request type, and onMessage packs the result with status 0. A FrameworkException is answered
 * with its own status and messages and any other failure with status 1100; if no reply can be
 * built, sendErrorMessage makes a fixed ErrorResponse. Each path fills one TxnPackage and records
 * it through logEnrichmentTransaction, which stamps the end time and API name before passing it to
 * the TransactionManager.
 */
package org.dordabex.framework.enrichment;

import java.io.InputStream;
import java.util.Properties;
import java.util.Vector;

import javax.xml.soap.Name;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPBodyElement;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPMessage;
import javax.xml.soap.SOAPPart;

import org.dordabex.framework.dataManagement.TransactionManager;
import org.dordabex.framework.dataModel.EnrichmentRequest;
import org.dordabex.framework.dataModel.EnrichmentResult;
import org.dordabex.framework.dataModel.IPComponent;
import org.dordabex.framework.dataModel.TransactionID;
import org.dordabex.framework.dataModel.TxnPackage;
import org.dordabex.framework.service.SOAPService;
import org.dordabex.framework.utility.ExceptionUtil;
import org.dordabex.framework.utility.FrameworkException;
import org.dordabex.framework.utility.Logger;
import org.dordabex.framework.utility.SOAPUtil;
import org.dordabex.framework.utility.StringUtil;
import org.dordabex.framework.utility.TimeUtil;

/**
 * Receives enrichment requests as SOAP messages and returns SOAP replies
 */
public class EnrichmentReceiver extends SOAPService
{
    
    /** service name for logging */
    private static final String NAME = "EnrichmentReceiver";
    
    /** message text for logging */
    private static final String message = NAME + " ";

    /**
     * handle request
     * @param ir        incoming request
     * @return      resulting message
     */
    protected SOAPMessage handle(SOAPMessage ir, TransactionID transactionID)
    {
        // Stays null until onMessage or sendErrorMessage builds a reply; the check after the
        // try/catch relies on that.
        SOAPMessage soapMessageReply = null;
        // Declared outside the try so the catch blocks can name the response element even when the
        // failure comes after the name was read; if getMessageName itself throws, it stays "".
        String requestType = "";
        // Starts as an empty package, so the catch blocks can record a failure that comes before
        // the package is filled.
        TxnPackage tx = new TxnPackage();
        
        try {
            // The message name is both the request type stored in the transaction record and the
            // prefix of the response element name in onMessage.
            requestType = SOAPUtil.getMessageName(ir, m_framework.getLogger());
            tx.setRequestType(requestType);
            // The transaction ID is stored as its string form; the catch blocks test this field to
            // tell whether the failure came before this point.
            tx.setTransactionID(transactionID+"");
            tx.setStarTime(TimeUtil.getCurrentTime());

            // The attachment report is only a diagnostic, logged at level 10.
            m_framework.getLogger().logMessage(SOAPUtil.getAttachmentReport(ir), 10);
            
            // parse incoming request
            EnrichmentRequest enrichmentRequest = prepareForHandler(ir);
            
            // Set the key for this transaction
            enrichmentRequest.setTransactionID(transactionID);
            // A failure in prepareForHandler returns null rather than throwing, so the call just
            // above fails with a NullPointerException and the request ends in the generic catch
            // with status 1100.
            tx.setUserID(enrichmentRequest.getUserID());
            // A request with no object ID is recorded with an empty target, which
            // logEnrichmentTransaction later replaces with a placeholder text.
            String targetID = enrichmentRequest.getObjectID() == null 
                            ? "" 
                            : enrichmentRequest.getObjectID().getObjectID();
            tx.setTargetID(targetID);
            tx.setService(enrichmentRequest.getService());

            // make request to Handler
            EnrichmentResult enrichmentResult = callHandler(enrichmentRequest);
            
            // return result message
            soapMessageReply = onMessage(ir, enrichmentResult, requestType, transactionID,
                                         "0", "Success", null, null); 
            // A reply that could not be built is answered and logged with 1100 by the catch below.
            if (soapMessageReply == null)
                throw new IllegalStateException("Enrichment Receiver was unable to build the reply.");
            
            // Success
            tx.setStatus(0);
            // The status is set only after a reply exists, so a logged status 0 always comes with
            // a built reply.
            tx.setStatusMessage("Success");
            
            // The record is logged before the method returns, so the logged end time does not
            // include sending the reply.
            logEnrichmentTransaction(tx, transactionID);
            m_framework.getLogger().flush();
        }
        catch (FrameworkException fe)
        {
            // readException logs the error at level 2 and returns the message prefixed with
            // "Error: ", which becomes the reply's statusMessage.
            String statusMessage = readException(fe);
            // The detail and extended messages are optional; onMessage adds the userMessage and
            // userExtendedMessage elements only when they are non-empty.
            String detailMessage = fe.getDetail();
            String extendedMessage = ExceptionUtil.getExtendedMessageString(fe, m_framework.getLogger());

            // With a null result, the reply carries only the status elements and the transaction
            // ID, with no objectID, version or result table; the status is the exception's own
            // code.
            soapMessageReply = onMessage(ir, null, requestType, transactionID,
                                         fe.getStatus()+"", statusMessage, detailMessage, extendedMessage);

            // Exception found log it
            tx.setStatus(fe.getStatus());
            // The record keeps the raw exception message, while the reply gets the "Error: "
            // prefixed form.
            tx.setStatusMessage(fe.getMessage());
            // Fills the request type from the local value only if the failure came before the
            // package was given one.
            if (StringUtil.isEmpty(tx.getRequestType()))
            {
                tx.setRequestType(requestType);
            }

            // If onMessage returned null here, the check after the catch blocks also runs, so this
            // transaction is logged a second time with status 1100.
            logEnrichmentTransaction(tx, transactionID);
            m_framework.getLogger().flush();
        }
        catch (Exception e)
        {
            
            // Try sending normal status message output first
            try
            {
                // onMessage catches its own build errors and returns null rather than throwing; a
                // null reply from here is handled by the null check after the catch blocks.
                soapMessageReply = onMessage(ir, null, requestType, transactionID,
                                             "1100", 
                                             "TextIndex Receiver was unable to handle the request: " + e.toString(), 
                                             null, null); 
            }
            catch (Exception c)
            {
                m_framework.getLogger().logError("EnrichmentReceiver can't make message: " + c.toString(), 0);
                
                // Something failed with the SOAP message or transform, send an Error Message back
                soapMessageReply = sendErrorMessage(soapMessageReply, transactionID);
            }
            
            // Make sure the transaction log has a record of this
            tx.setStatus(1100);
            // The record keeps the exception text, so the transaction log shows the cause even
            // though the reply only gives status 1100.
            tx.setStatusMessage("EnrichmentReceiver error: " + e.toString());
            // An empty transaction ID means the failure came before the ID was copied into the
            // package, as when reading the message name throws.
            if (StringUtil.isEmpty(tx.getTransactionID()))
            {
                // Logging sits in its own try here so that a failure while recording does not
                // replace the reply that was already built.
                try
                {
                    tx.setTransactionID(transactionID+"");
                    logEnrichmentTransaction(tx, transactionID);
                }
                catch (Exception c)
                {
                    m_framework.getLogger().logError("EnrichmentReceiver unable log transaction: " + c.toString(), 0);
                }
            }
            else
            {
                logEnrichmentTransaction(tx, transactionID);
            }
            
            m_framework.getLogger().flush();
            
        }
        
        // Any path can reach this point without a reply: onMessage returns null when building
        // fails, and sendErrorMessage may also fail.
        if (soapMessageReply == null)
        {
            // The incoming null is replaced by a fixed ErrorResponse with status 1100 and a
            // generic message, whatever the request type was.
            soapMessageReply = sendErrorMessage(soapMessageReply, transactionID);
            
            // These values overwrite the status already stored by the catch blocks, so the second
            // log record always shows 1100.
            tx.setStatus(1100);
            tx.setStatusMessage("TextIndex Receiver error");
            if (StringUtil.isEmpty(tx.getTransactionID()))
            {
                try
                {
                    tx.setTransactionID(transactionID+"");
                    logEnrichmentTransaction(tx, transactionID);
                }
                catch (Exception c)
                {
                    m_framework.getLogger().logError("EnrichmentReceiver unable log transaction: " + c.toString(), 0);
                }
            }
            else
            {
                logEnrichmentTransaction(tx, transactionID);
            }
        }
        
        // This can still be null, but only if sendErrorMessage could not create a message at all.
        return soapMessageReply;
    }
    
    /**
     * Log the framework exception and return a normal error message
     * @param fe            caught exception
     * @return              error message
     */
    public String readException (FrameworkException fe)
    {
        // Logged at level 2, the same level callHandler uses for wrapped exceptions.
        m_framework.getLogger().logError(NAME + " Handler threw exception: " + fe.getMessage(), 2);
        
        return "Error: " + fe.getMessage();
    }
    
    /** 
     * Get service name
     * @return service name
     *
     */
    public String getServiceName()
    {
       // The service name differs from the API name "enrichment" returned below, which is also the
       // value stamped on every transaction record.
       String m_serviceName = "EnrichmentService";
       return m_serviceName;
    }

    /**
     * Gets API Name
     * @return API name
     ***/
    public String getApiName()
    {
        String m_clientName = "enrichment";
        return m_clientName;
    }
    
    
    /** 
     * prepare request object 
     * @param ir    saop message received
     * @return      the request object
     */
    private EnrichmentRequest prepareForHandler(SOAPMessage ir)
    {
        // Any failure is logged and null is returned instead of a thrown exception; handle relies
        // on the following call to fail.
        Logger logger = m_framework.getLogger();
        logger.logMessage(ir + "prepareForController method called.", 10);
        EnrichmentRequest enrichmentRequest = null;
        
        try
        {
            // make the request object
            SOAPUtil.getMessageName(ir, m_framework.getLogger());
            // Every SOAP parameter becomes a Properties entry, and the EnrichmentRequest
            // constructor reads its fields from those entries.
            Properties properties = SOAPUtil.unpackParameters(ir, logger);
            enrichmentRequest = new EnrichmentRequest(properties);
            
            // populate optional argument
            Vector attachments = SOAPUtil.unpackAttachments(ir, m_framework.getLogger());
            // Only the first attachment is used, as the input stream; an empty but non-null vector
            // makes get(0) throw, which ends in the catch and a null request.
            if (attachments != null)
            {
                InputStream inputStream = ((IPComponent)attachments.get(0)).getInputStream();
                enrichmentRequest.setInputStream(inputStream);
            }

            logger.logMessage(ir + "EnrichmentRequest Object was created", 10);
        }
        catch (Exception ex)
        {
            // The text goes into the inherited logString field before being logged at level 0.
            logString = ex.toString();
            logger.logError(ir + "Unable to create TextIndexRequest: " + "," + logString +".", 0);
        }
        
        return enrichmentRequest;
    }
    
    /** 
     * receive a message and transform into a Result object 
     * @param enrichmentRequest        request object
     * @return          resulting object
     * @throws          FrameworkException
     */
    private EnrichmentResult callHandler(EnrichmentRequest enrichmentRequest)
        throws FrameworkException
    {
        Logger logger = m_framework.getLogger();
        logger.logMessage("EnrichmentReceiver callHandler method called.", 10);
        
        try
        {
            // make request to Handler
            EnrichmentHandler enrichmentHandler = m_framework.getEnrichmentHandler(enrichmentRequest.getRequestType());
            EnrichmentResult enrichmentResult = enrichmentHandler.handle(enrichmentRequest);

            return enrichmentResult;
        }
        catch (FrameworkException fe)
        {
            // FrameworkExceptions pass through unchanged so that their own status code and detail
            // reach the reply built in handle.
            throw fe;
        }
        catch (Exception ex)
        {
            logString = ex.toString();
            logger.logError("EnrichmentReceiver Exception:" + logString + ".", 2);
            logger.logMessage("EnrichmentReceiver trace:" + StringUtil.stackTrace(ex), 10);
            
            // Any other failure becomes status 1100, the same code handle uses for its generic
            // failures.
            throw new FrameworkException(1100, ex);
        }
    }     

    /**
    * Packs the result or exception status into a reply SOAPMessage
    * @param soapMessageRequest    the request
    * @return               the reply message, or null if it could not be built
    */
    private SOAPMessage onMessage(SOAPMessage soapMessageRequest, 
                                  EnrichmentResult enrichmentResult, String requestType,
                                  TransactionID transactionID,
                                  String status, String statusMessage, String detailMessage, String extendedMessage)
    {
        // On any build failure this method returns null rather than a partly built reply, and
        // handle decides what to send instead.
        Logger logger = m_framework.getLogger();
        logger.logMessage(soapMessageRequest + "OnMessage method called.", 10);
        SOAPMessage reply = null;
        
        try
        {
            // A new reply message is created; the incoming request is used only in log lines.
            reply = fac.createMessage();
            SOAPPart sp = reply.getSOAPPart();
            SOAPEnvelope env = sp.getEnvelope();
            SOAPBody sb = env.getBody();
            // The response element is named after the request, so a request named "getStatus" is
            // answered with "getStatusResponse" in the cdl namespace.
            Name newBodyName = env.createName(requestType+"Response", "cdl", "http://schemas.dordabex.org/TextIndex-api");
            SOAPBodyElement respond = sb.addBodyElement(newBodyName);

            // Set the status code
            Name statusName = env.createName("status");
            SOAPElement statusElement = respond.addChildElement(statusName);
            // The status is passed as a string, "0" on success or the exception's code such as
            // "1100".
            statusElement.addTextNode(status);
            
            // Set the status message
            Name statusMessageName = env.createName("statusMessage");
            SOAPElement statusMessageElement = respond.addChildElement(statusMessageName);
            statusMessageElement.addTextNode(statusMessage);
            
            // Set the detailed message
            if (StringUtil.isNotEmpty(detailMessage))
            {
                Name detailMessageName = env.createName("userMessage");
                SOAPElement detailMessageElement = respond.addChildElement(detailMessageName);
                detailMessageElement.addTextNode(detailMessage);
            }
            
            // Set the extended message
            if (StringUtil.isNotEmpty(extendedMessage))
            {
                Name extendMessageName = env.createName("userExtendedMessage");
                SOAPElement extendMessageElement = respond.addChildElement(extendMessageName);
                extendMessageElement.addTextNode(extendedMessage);
            }
            
            // Set the transaction ID
            Name tIDName = env.createName("transactionID");
            SOAPElement tID = respond.addChildElement(tIDName);
            // The transaction ID is written in its string form, matching what is stored in the
            // TxnPackage.
            tID.addTextNode(transactionID+"");
            
            // Set the object ID and an empty version element
            if (enrichmentResult != null)
            {
                Name idName = env.createName("objectID");
                SOAPElement id = respond.addChildElement(idName);
                String m_objID = enrichmentResult.getObjectID() == null 
                                ? "" 
                                : enrichmentResult.getObjectID().getObjectID();
                id.addTextNode(m_objID);
                
                Name versionIdName = env.createName("version");
                respond.addChildElement(versionIdName);

                // the handler's rows (Ping's properties) go back as the result table
                Properties[] table = enrichmentResult.getProperties();
                // An empty row array adds no table; packEncodeTable may return a different message
                // object, so the reply variable is reassigned.
                if (table.length > 0)
                {
                    reply = SOAPUtil.packEncodeTable(table, reply, "resultRows", "resultRow", logger);
                }
            }
            
            // saveChanges comes after every element is added so that the message reflects all of
            // them when it is sent.
            reply.saveChanges();
            
        }
        catch (Exception ex)
        {
            // Any failure returns null rather than a partly built reply.
            m_framework.getLogger().logMessage(soapMessageRequest + "error in onmessage", 10);
            logString = ex.toString();    
            m_framework.getLogger().logError(soapMessageRequest + logString + ".", 0);
            m_framework.getLogger().logError("EnrichmentReceiver stack:" + StringUtil.stackTrace(ex), 10);
            m_framework.getLogger().flush();
            // Clearing the reply means a message that failed partway is never sent.
            reply = null;
        }
        
        return reply;
    }
    
    /**
     * log Enrichment Transaction
     * @param tx                transaction object
     */
    private void logEnrichmentTransaction(TxnPackage tx, TransactionID transactionID)
    {
        // Every failure is caught and logged here, so logging a transaction never stops handle
        // from returning a reply.
        try
        {
            // Set the tx end time
            tx.setEndTime(TimeUtil.getCurrentTime());
            
            // Set the tx ID from the given transaction ID if missing
            TransactionManager m_transaction = m_framework.getTransactionManager();
            // A missing ID is filled from the transaction ID that handle passed in, so the record
            // can still be stored.
            if (StringUtil.isEmpty(tx.getTransactionID()))
            {
                m_framework.getLogger().logError("EnrichmentReceiver transaction ID null in result", 0);
                try
                {
                    tx.setTransactionID(transactionID+"");
                }
                catch (Exception p)
                {
                    m_framework.getLogger().logError("EnrichmentReceiver unable log transaction, no transaction ID", 0);
                    return;
                }
            }
            
            // Check for a null tx created manually or by caller
            else if (tx == null)
            {
                m_framework.getLogger().logMessage("EnrichmentReceiver result null", 10);
                tx = new TxnPackage();
                try
                {
                    tx.setTransactionID(transactionID+"");
                }
                catch (Exception p)
                {
                    m_framework.getLogger().logError("EnrichmentReceiver unable log transaction, no transaction ID", 0);
                    return;
                }
                tx.setRequestType("EnrichmentReceiver unknown request");
            }
            
            // Object might not have been created
            if (StringUtil.isEmpty(tx.getTargetID()))
            {
                // A request that failed before its target was known is stored with this fixed
                // placeholder text as its target.
                tx.setTargetID("EnrichmentReceiver Enrichment object with no identifier");
            }
            
            // The API name is set here rather than in handle, so every path that logs a
            // transaction gets it.
            tx.setAPI("enrichment");
            m_transaction.logTransaction(tx);
        }
        catch(Exception e)
        {
            m_framework.getLogger().logError("EnrichmentReceiver error logging transaction: " + e.toString(), 0);
        }
    }
    
    /**
     * Call this when the onMessage call does not return a message
     * @param soapMessageReply
     * @param transactionID
     * 
     */
    private SOAPMessage sendErrorMessage(SOAPMessage soapMessageReply, TransactionID transactionID)
    {
        
        // The incoming reply is discarded and a new message is built; if creating it fails, the
        // value passed in, usually null, is returned.
        try
        {
            soapMessageReply = fac.createMessage();
            SOAPPart sp = soapMessageReply.getSOAPPart();
            SOAPEnvelope env = sp.getEnvelope();
            SOAPBody sb = env.getBody();
            // The element name is always ErrorResponse, whatever the request type was, with the
            // same namespace as normal replies.
            Name newBodyName = env.createName("ErrorResponse", "cdl", "http://schemas.dordabex.org/TextIndex-api");
            SOAPBodyElement respond = sb.addBodyElement(newBodyName);

            Name statusName = env.createName("status");
            SOAPElement statusElement = respond.addChildElement(statusName);
            // The status is always 1100 here, with a fixed message that does not include the
            // cause.
            statusElement.addTextNode(Integer.toString(1100));

            Name statusMessageName = env.createName("statusMessage");
            SOAPElement statusMessageElement = respond.addChildElement(statusMessageName);
            statusMessageElement.addTextNode("There was a problem with your request");
            
            Name tIDName = env.createName("transactionID");
            SOAPElement tID = respond.addChildElement(tIDName);
            tID.addTextNode(transactionID+"");
            
            // saveChanges is needed so that the added elements are part of the returned message.
            soapMessageReply.saveChanges();
        }
        
        // No message, so just log it
        catch (Exception ex)
        {
            logString = ex.toString();    
            // Only logged; the caller gets whatever message was built before the failure.
            m_framework.getLogger().logError("EnrichmentReceiver unable to send any message: " + logString + ".", 0);
        }
        
        return soapMessageReply;
    }
}
