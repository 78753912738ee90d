/*
 * Handles one incoming ingest SOAP request and returns the SOAP reply. handle turns the message
 * into an SIPackage through prepareForHandler, passes it to the ingest handler chosen by its
 * request type through callHandler, and builds the reply with onMessage. Along the way it fills a
 * TxnPackage, and each outcome records it through logIngestTransaction. Outcomes map to status
 * codes: 1070 when no SIP could be built, 230 when the handler returns nothing, the exception's
 * own status for a FrameworkException, and 1100 for anything else. When no reply could be built,
 * sendErrorMessage supplies a generic ErrorResponse so a message is still returned.
 */
package org.dordabex.framework.ingest;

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
import org.dordabex.framework.dataModel.IngestResult;
import org.dordabex.framework.dataModel.LotID;
import org.dordabex.framework.dataModel.ObjectID;
import org.dordabex.framework.dataModel.SIPackage;
import org.dordabex.framework.dataModel.TransactionID;
import org.dordabex.framework.dataModel.TxnPackage;
import org.dordabex.framework.service.SOAPService;
import org.dordabex.framework.utility.ExceptionUtil;
import org.dordabex.framework.utility.FrameworkException;
import org.dordabex.framework.utility.Logger;
import org.dordabex.framework.utility.ParamUtil;
import org.dordabex.framework.utility.SOAPUtil;
import org.dordabex.framework.utility.StringUtil;
import org.dordabex.framework.utility.TimeUtil;
import org.dordabex.framework.utility.XMLUtil;

/**
 * Ingest receives an Ingest request and process the request
 *
 * @see  org.dordabex.framework.ingest
 */
public class IngestReceiver extends SOAPService
{

   /**
    * Returns the reply built on whichever path ran. Each path also records the transaction once
    * its outcome is known, and any failure to record it is only logged, so recording never
    * replaces the reply.
    */
   protected SOAPMessage handle(SOAPMessage m, TransactionID transactionID)
   {
    SOAPMessage errorMessage = null;  // This is the container for the reply in SOAP
    String requestType = ""; // the type of request specified in the request
    TxnPackage tx = null;
    try {
        // The TxnPackage is built before anything else so the catch blocks can record the failure,
        // including a failure in getMessageName.
        tx = new TxnPackage();
        // The message name is kept in requestType before the SIP is built. It names the reply
        // element and the logged request type, even when later steps fail.
        requestType = SOAPUtil.getMessageName(m, m_framework.getLogger());
        tx.setRequestType(requestType);
        tx.setTransactionID(transactionID + "");
        // The start time set here is kept. logIngestTransaction only supplies one when it is
        // missing.
        tx.setStarTime(TimeUtil.getCurrentTime());
        SIPackage sip  = prepareForHandler(m, transactionID);
        // prepareForHandler returns null when it cannot build a complete SIPackage from the
        // request, and this branch sends the error reply.
        if (sip == null)
        {
            int errorStatus = 1070;
            String errorStatusMessage = "Ingest Receiver failed to create Sip from SOAP message";
            errorMessage = onMessage(m, null, requestType,transactionID, Integer.toString(errorStatus),
                errorStatusMessage, null, null, null);
            tx.setStatus(errorStatus);
            tx.setStatusMessage(errorStatusMessage);
            logIngestTransaction(tx, transactionID);
            return errorMessage;
        }

        // Sets the receiver's transaction ID on the SIP once more. The SIP handed to the handler
        // then carries it no matter what prepareForHandler did.
        sip.setTransactionID(transactionID);
        tx.setUserID(sip.getSubmitterID());
        // A SIP without an object ID is logged with an empty target here. logIngestTransaction
        // later swaps that empty value for its placeholder text.
        String targetID = (sip.getObjectID() == null)?"":sip.getObjectID().getObjectID();
        tx.setTargetID(targetID);
        tx.setAltTargetID(sip.getAltObjectID());
        tx.setService(sip.getService());
        tx.setAccessGroupID(sip.getAccessGroupID());
        String notein = "";
        if (sip.getLotID() != null)
        {
            // The lot ID is stored in its string form. It also goes into the reply through
            // onMessage.
            tx.setLotID(sip.getLotID() + "");
        }

        // A handler failure comes out of callHandler as a FrameworkException and is handled by the
        // first catch block. A null result is treated as a separate 230 error.
        IngestResult ir = callHandler(sip);
        if (ir == null)
        {
            int errorStatus = 230;
            String errorStatusMessage = "Ingest Handler" + requestType + " returned no result";
            errorMessage = onMessage(m, null, requestType,transactionID, Integer.toString(errorStatus),
                errorStatusMessage, null, null, sip.getLotID());
            tx.setStatus(errorStatus);
            tx.setStatusMessage(errorStatusMessage);
            logIngestTransaction(tx, transactionID);
            return errorMessage;
        }
        // Success reply with status "0". Passing the IngestResult makes onMessage add the object,
        // alternate object and version elements.
        errorMessage = onMessage(m, ir, requestType,transactionID, "0", "Success", null, null, sip.getLotID());
        // A reply that could not be built is answered and logged with 1100 by the catch below.
        if (errorMessage == null)
            throw new IllegalStateException("Ingest Receiver was unable to build the reply.");
        // The handler's object ID replaces the target taken from the SIP only when it is
        // non-empty. Otherwise the SIP's target stays.
        String newTargetID = (ir.getObjectID() == null)?"":ir.getObjectID().getObjectID();
        if (StringUtil.isNotEmpty(newTargetID))
            tx.setTargetID(newTargetID);
         // it is ok if this is null
        if (StringUtil.isNotEmpty(ir.getAltObjectID()))  // if is is null don't send
            tx.setAltTargetID(ir.getAltObjectID());
        // Only positive version numbers are copied. A version of 0 leaves the TxnPackage's version
        // untouched.
        if (ir.getVersionID() > 0)
            tx.setVersionID(ir.getVersionID());
        // some fields that are not in the TxnPackage
        String note_in = "agreement=" + sip.getAgreementID() + ",";
        note_in += "collection=" + sip.getCollectionID() + ",";
        tx.setNote(tx.getNote() + note_in);
        tx.setStatus(0);
        tx.setStatusMessage("Success");
        // If the transaction ID is empty at this point, it is set again before logging. A failure
        // there is only written to the log, so the success reply built above is still returned.
        if (StringUtil.isEmpty(tx.getTransactionID()))
        {
           try
            {
                tx.setTransactionID(transactionID + "");
                logIngestTransaction(tx,transactionID);
            } catch (Exception c)
                 {
                     m_framework.getLogger().logError("IngestReceiver: unable log transaction: " + c.toString(), 0);
                 }
        } else
            logIngestTransaction(tx,transactionID);
        // Flushes buffered log output before the reply is returned.
        m_framework.getLogger().flush();
    }
    catch (FrameworkException fe)
    {
        // readException logs the failure and prefixes the message with "Error: ". That prefixed
        // text becomes the reply's status message.
        String statusMessage = readException(fe);
        String detailMessage = fe.getDetail();
        String extendedMessage = ExceptionUtil.getExtendedMessageString(fe,m_framework.getLogger());
        LotID lid = null;
        // The lot ID is read again from the raw message, because the SIP may never have been
        // built. Any failure leaves lid null and the reply simply has no lotID element.
        try{lid = new LotID(SOAPUtil.getLotIDFromMessage(m, m_framework.getLogger()));
        }catch (Exception le) {}
        // The exception's numeric status is sent as text. Its detail and extended text become the
        // userMessage and userExtendedMessage elements.
        errorMessage = onMessage(m, null,requestType,transactionID, fe.getStatus() + "",
            statusMessage, detailMessage, extendedMessage, lid);
        tx.setStatus(fe.getStatus());
        tx.setStatusMessage(fe.getMessage());
        if (StringUtil.isNotEmpty(fe.getDetail()))
            tx.setErrorDetail(fe.getDetail());
        if (StringUtil.isNotEmpty(extendedMessage))
            tx.setExtendedUserMsg(XMLUtil.decodeXML(extendedMessage,m_framework.getLogger()));
        // If getMessageName itself failed, requestType still holds its initial empty value here.
        if (StringUtil.isEmpty(tx.getRequestType()))
             tx.setRequestType(requestType);
        logIngestTransaction(tx,transactionID);

        m_framework.getLogger().flush();
    }
    catch (Exception e)
    {
        // When onMessage throws instead of returning null, the catch below falls back to the
        // generic reply from sendErrorMessage.
        try {  // there was a problem reading the SOAP message! Build one and send back the lot number anyway
                LotID lid = null;
                try{lid = new LotID(SOAPUtil.getLotIDFromMessage(m, m_framework.getLogger()));
                }catch (Exception le) {}
                // Status 1100, with the exception's text inside the status message shown to the
                // caller.
                errorMessage = onMessage(m, null,requestType, transactionID, "1100",
        "Ingest Receiver was unable to handle the request: " + e.toString(),null,null, lid);
        } catch (Exception c)
          {
             m_framework.getLogger().logError("IngestReceiver: can't make message: " + c.toString(), 0);
             errorMessage = sendErrorMessage(errorMessage,  transactionID);
          }

        // The TxnPackage records 1100 and the exception text, matching the reply.
        tx.setStatus(1100);
        tx.setStatusMessage("Ingest Receiver error: " + e.toString());
        if (StringUtil.isEmpty(tx.getTransactionID()))
        {
            try
            {
                tx.setTransactionID(transactionID + "");
                logIngestTransaction(tx,transactionID);
            } catch (Exception c)
                {
                     m_framework.getLogger().logError("IngestReceiver: unable log transaction: " + c.toString(), 0);
                }
        } else
             logIngestTransaction(tx,transactionID);
        m_framework.getLogger().flush();
    }
    // Reached with null when onMessage returned null in one of the catch blocks. The generic 1100
    // ErrorResponse is then used as the reply.
    if (errorMessage == null) // something has gone wrong!
    {
        errorMessage = sendErrorMessage(errorMessage,  transactionID);
        tx.setStatus(1100);
        tx.setStatusMessage("Ingest Receiver error");
        if (StringUtil.isEmpty(tx.getTransactionID()))
        {
            try
            {
                tx.setTransactionID(transactionID + "");
                logIngestTransaction(tx,transactionID);
            } catch (Exception c)
                {
                     m_framework.getLogger().logError("IngestReceiver: unable log transaction: " + c.toString(), 0);
                }
        } else
             logIngestTransaction(tx,transactionID);
    }

    return errorMessage;
 }
 /**
 *
 * @param fe FrameworkException
 *
 * Method readException
 *
 */
   public String readException(FrameworkException fe)
   {
        // Logged at level 2. The returned text is the message with a prefix: a message "bad lot"
        // becomes "Error: bad lot".
        m_framework.getLogger().logError("IngestReceiver: Handler threw exception: " + fe.getMessage(), 2);
        return "Error: " + fe.getMessage();

   }
/**
* Gets the service name
* @return String
*
* Method getServiceName
*
*/
    public String getServiceName()
    {
        // Fixed service name "IngestService".
        final String m_serviceName = "IngestService";
        return m_serviceName;
    }
/**
 * prepares SOAP message for handler
 * @return SIPackage
 * @param message SOAPMessage
 * @param transactionID TransactionID
 *
 * Method prepareForHandler
 *
 */
    private SIPackage prepareForHandler (SOAPMessage message, TransactionID transactionID) throws FrameworkException
    {
        // Any failure in this method is logged and turned into a null return. Exceptions thrown
        // inside the try block never reach handle.
        Logger logger = m_framework.getLogger();
        logger.logMessage("IngestReceiver: prepareForHandler method called.",10);
        // Placeholder values are filled from the request parameters below; on any failure null
        // is returned instead of the partly filled SIP.
        SIPackage sip = new SIPackage("", "", "", "", new java.util.Date(),null);
        try
        {
            // The whole SOAP message is serialised into a buffer so it can be written to the log
            // at level 10. The text is also left in the logString field.
            ByteArrayOutputStream ba=new ByteArrayOutputStream();
            message.writeTo(ba);
            logString = ba.toString();
            logger.logMessage("IngestReceiver: Message follows: " + logString,10);
            // The request parameters come from the message body as Properties. Keys that are
            // absent make getProperty return null, so the optional fields below may be null.
            Properties p = SOAPUtil.unpackParameters(message, m_framework.getLogger());
            // Missing required ingest parameters throw here and are caught below, so the caller
            // gets null and sends an error reply.
            ParamUtil.checkRequiredParams(p,"ingest", m_framework);
            // The submitter, service, collection, access group, agreement, authorisation code,
            // metadata format and alternate object ID are copied from the parameters unchanged.
            sip.setSubmitterID(p.getProperty("userID"));
            sip.setService(p.getProperty("service"));
            sip.setCollectionID(p.getProperty("collectionID"));
            sip.setAccessGroupID(p.getProperty("accessGroupID"));
            sip.setAgreementID(p.getProperty("agreementID"));
            sip.setAuthCode(p.getProperty("authCode"));
            sip.setMetadataFormat(p.getProperty("metadataFormat"));
            sip.setAltObjectID(p.getProperty("altObjectID"));


            String objectID = p.getProperty("objectID");
            // An ObjectID is built only for a non-empty value. Otherwise the SIP keeps the one
            // from its constructor and a note is logged.
            if (StringUtil.isNotEmpty(objectID))
                sip.setObjectID(new ObjectID(objectID));
            else
                logger.logMessage("IngestReceiver: no object ID found",10);
            // The metadata URL is set only when it is non-empty.
            if (StringUtil.isNotEmpty(p.getProperty("metadataURL")))
                sip.setMetadataURL(p.getProperty("metadataURL"));
            sip.setTransactionID(transactionID);
            String lotID = p.getProperty("lotID");
            // An empty or missing lotID leaves the SIP without a lot, so later replies omit the
            // lotID element.
            if (StringUtil.isNotEmpty(lotID))
                sip.setLotID(new LotID(lotID));
            // This parameter-derived request type decides which handler callHandler picks. It can
            // differ from the SOAP message name used for the reply.
            sip.setRequestType(ParamUtil.getRequestType(p));
            // Attachments are unpacked last. A failure here still discards the whole SIP.
            sip.setAttachments(SOAPUtil.unpackAttachments(message, m_framework.getLogger()));
            logger.logMessage("IngestReceiver: Attachments: " + sip.getAttachments(),10);
        }
        catch (Exception ex)
        {
            // The exception text goes into logString and the error log, and the stack trace is
            // logged at level 10.
            logString = ex.toString();
            logger.logError("IngestReceiver: Unable to create SIP: " + logString + ".",0);
            logger.logMessage("trace:" + StringUtil.stackTrace(ex), 10);
            return null;
        }
         return sip;
    }
/**
 *
 * @param sip SIPackage
 * @return IngestResult
 * <pre>
 * call handler
 *
 * Method callHandler
 * </pre>
 *
 */
    private IngestResult callHandler (SIPackage sip) throws FrameworkException
    {
       Logger logger = m_framework.getLogger();
       logger.logMessage("IngestReceiver: callHandler method called.",10);
       try
       {
            String requestType = sip.getRequestType();
            // The handler is looked up by the SIP's request type, and the SIP is passed to it
            // unchanged.
            IngestHandler ingestHandler = m_framework.getIngestHandler(requestType);
            IngestResult ir = ingestHandler.handle(sip);
            return ir;
       }
       catch (FrameworkException fe)
       {
            // A FrameworkException is rethrown untouched, so its status and detail reach the
            // reply.
            throw fe;
       }
       catch (Exception ex)
       {
            logString = ex.toString();
            logger.logMessage("IngestReceiver: " + logString + ".", 2);
            // Any other exception, including one from the handler, becomes status 1100 with an
            // empty detail. Its text is only logged at level 2.
            throw new FrameworkException(1100, "");
       }

    }
/**
 * The onmessage method
 * @return SOAPMessage
 * @param message SOAPMessage
 * @param ir IngestResult
 * @param requestType String
 * @param transactionID TransactionID
 * @param status String
 * @param statusMessage String
 * @param detailMessage String
 * @param extendedMessage String
 * @param lotID LotID

 * <pre>
 *
 * Method onMessage
 * </pre>
 *
 */
    private SOAPMessage onMessage(SOAPMessage message, IngestResult ir,String  requestType, TransactionID transactionID,
    String status, String statusMessage, String detailMessage, String extendedMessage, LotID lotID)
    {
       Logger logger = m_framework.getLogger();
       logger.logMessage("IngestReceiver: OnMessage method called.",10);
       SOAPMessage reply = null;

         try
         {
            // A new message is built each time, and the incoming message is not reused.
            reply = fac.createMessage();
            SOAPPart sp = reply.getSOAPPart();
            SOAPEnvelope env = sp.getEnvelope();
            SOAPBody sb = env.getBody();

           // make response from the Handler
            Name new_body_name = env.createName(requestType + "Response", "cdl", "http://schemas.dordabex.org/ingest-api");
            // The body element is named after the request type plus "Response" in the ingest-api
            // namespace. For example, request type "addObject" gives "addObjectResponse", and an
            // empty request type gives just "Response".
            SOAPBodyElement respond = sb.addBodyElement(new_body_name);

           //set status
            Name sname = env.createName("status");
            SOAPElement sol = respond.addChildElement(sname);
            // status and statusMessage are always present. userMessage and userExtendedMessage are
            // added only when their text is non-empty.
            sol.addTextNode(status);

            //set status message
            Name smessagename = env.createName("statusMessage");
            SOAPElement smessageol = respond.addChildElement(smessagename);
            smessageol.addTextNode(statusMessage);
            //set userMessage
            if (StringUtil.isNotEmpty(detailMessage))
            {
                Name dmessagename = env.createName("userMessage");
                SOAPElement dmessageol = respond.addChildElement(dmessagename);
                dmessageol.addTextNode(detailMessage);
            }
            if (StringUtil.isNotEmpty(extendedMessage))
            {
                Name emessagename = env.createName("userExtendedMessage");
                SOAPElement emessageol = respond.addChildElement(emessagename);
                emessageol.addTextNode(extendedMessage);
            }

            Name tIDName = env.createName("transactionID");
            SOAPElement tID = respond.addChildElement(tIDName);
            // The transaction ID is always sent, in string form.
            tID.addTextNode(transactionID + "");
            // A lotID element is added only for a non-null lot whose string form is non-empty.
            if (lotID != null && StringUtil.isNotEmpty(lotID.toString()))
            {
               // set lotID
                Name lotname = env.createName("lotID");
                SOAPElement sLotol = respond.addChildElement(lotname);
                sLotol.addTextNode(lotID + "");
            }

            // Without an IngestResult, the error replies end after the transaction and lot
            // elements.
            if (ir != null) //if the handler is success full create the rest
            {
               // set object id
                Name idname = env.createName("ObjectID");
                SOAPElement idol = respond.addChildElement(idname);
                // A missing object ID still yields an ObjectID element, with empty text.
                String m_objID = (ir.getObjectID() == null)?"":ir.getObjectID().getObjectID();
                idol.addTextNode(m_objID);

               //set alt object id
                Name altidname = env.createName("altObjectID");
                SOAPElement altidol = respond.addChildElement(altidname);
                // The altObjectID element is always added. It stays empty when the result has
                // none.
                if (StringUtil.isNotEmpty(ir.getAltObjectID()))
                   altidol.addTextNode(ir.getAltObjectID());

                //set version id
                Name vidname = env.createName("VersionID");
                SOAPElement vidol = respond.addChildElement(vidname);
                // Versions below 1 are reported as text: 0 gives "None exists", and 3 gives "3".
                String m_versID = (ir.getVersionID() < 1)?"None exists":Integer.toString(ir.getVersionID());
                vidol.addTextNode(m_versID);

              Properties[] properties = ir.getProperties();
              if (properties != null) { // this callout may have multiple rows
                    // packTable's return value replaces reply. Each Properties entry becomes a
                    // resultRow under resultRows, and saveChanges then runs on that returned
                    // message.
                    reply = SOAPUtil.packTable(properties, reply, "resultRows","resultRow", logger);
              }

         } //end of (ir != null)

           // Any exception above is logged and null is returned rather than a partly built reply.
           reply.saveChanges();
         }
         catch (Exception ex)
         {
            m_framework.getLogger().logMessage("Ingest Receiver: error in onmessage",10);
            logString = ex.toString();
            m_framework.getLogger().logError("IngestReceiver: " + logString + ".",0);
            m_framework.getLogger().logMessage("trace:" + StringUtil.stackTrace(ex), 10);
            m_framework.getLogger().flush();
            // Returning null instead of the partly built reply signals the failure to handle,
            // which then falls back to sendErrorMessage.
            reply = null;
         }
         return reply;
    }

    private void logIngestTransaction(TxnPackage tx, TransactionID transactionID)
   {
       try
       {
            TransactionManager m_transaction = m_framework.getTransactionManager();
            // A null TxnPackage is replaced by a minimal one, carrying only the transaction ID and
            // the request type "Ingest unknown request".
            if (tx == null) //  this should never happen
            {
                 m_framework.getLogger().logMessage("Ingest Receiver: result null",10);

                 tx = new TxnPackage();
                 try {
                    tx.setTransactionID(transactionID + "");
                 } catch (Exception p) {
                     m_framework.getLogger().logError("Ingest Receiver: unable log transaction",0);
                    return;
                 }
                 tx.setRequestType("Ingest unknown request");
            }
            // The end time is stamped here, at logging time, for every outcome.
            tx.setEndTime(TimeUtil.getCurrentTime());
            // A missing start time is set to now and the fact is appended to the note. The logged
            // duration is then about zero.
            if (tx.getStarTime() == null)
            {
                Date now = TimeUtil.getCurrentTime();
                tx.setStarTime(now);
                String newNote =  "No start time was set, added start time " + now.toString() + ";";
                tx.setNote(tx.getNote() + newNote);
            }
            // An empty transaction ID is logged as an error and filled from the receiver's ID. If
            // that fails, nothing is recorded.
            if (StringUtil.isEmpty(tx.getTransactionID()))
            {
                m_framework.getLogger().logError("Ingest Receiver: transaction ID null in result",0);
                try {
                    tx.setTransactionID(transactionID + "");
                } catch (Exception p) {
                    m_framework.getLogger().logError("Ingest Receiver: unable log transaction, no transaction ID",0);
                    return;
                }
            }
            // An empty target is replaced with placeholder text, so every logged transaction has a
            // target value.
            if (StringUtil.isEmpty(tx.getTargetID()))
                tx.setTargetID("Ingest object with no identifier");
            // Every transaction recorded here is tagged with the API "Ingest".
            tx.setAPI("Ingest");
            m_transaction.logTransaction(tx);
       }
       catch (Exception e)
       {
           // All errors are swallowed after being logged, so a logging failure never changes the
           // reply handle returns.
           m_framework.getLogger().logError("IngestReceiver: error logging transaction: " + e.toString(),0);
       }
   }

   private SOAPMessage sendErrorMessage(SOAPMessage reply, TransactionID transactionID)
   {
        try
        {
             // The reply argument is replaced by a fresh message. Whatever the caller passed in is
             // not used unless createMessage itself throws.
             reply = fac.createMessage();
            SOAPPart sp = reply.getSOAPPart();
            SOAPEnvelope env = sp.getEnvelope();
            SOAPBody sb = env.getBody();

           // make a generic error response
            Name new_body_name = env.createName("ErrorResponse", "cdl", "http://schemas.dordabex.org/ingest-api");
            SOAPBodyElement respond = sb.addBodyElement(new_body_name);

           //set status
            Name sname = env.createName("status");
            SOAPElement sol = respond.addChildElement(sname);
            // Always status 1100 with a fixed message, plus the transaction ID, and no lot or
            // result data.
            sol.addTextNode(Integer.toString(1100));

            //set status message
            Name smessagename = env.createName("statusMessage");
            SOAPElement smessageol = respond.addChildElement(smessagename);
            smessageol.addTextNode("There was a problem with your request");

            Name tIDName = env.createName("transactionID");
            SOAPElement tID = respond.addChildElement(tIDName);
            tID.addTextNode(transactionID + "");

            reply.saveChanges();
        }
        catch (Exception ex)
        {
            // On failure the error is only logged, and reply is returned as it stands at that
            // point.
            logString = ex.toString();
            m_framework.getLogger().logError("IngestReceiver: unable send any message: " + logString + ".",0);
        }
        return reply;
    }

    public String getApiName()
    {
        // API name "ingest", in lowercase.
        final String m_clientName = "ingest";
        return m_clientName;
    }


}
