package org.dordabex.framework.textIndex;

import java.io.InputStream;
import java.net.URI;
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
import org.dordabex.framework.dataModel.IPComponent;
import org.dordabex.framework.dataModel.TextHit;
import org.dordabex.framework.dataModel.TextIndexRequest;
import org.dordabex.framework.dataModel.TextIndexResult;
import org.dordabex.framework.dataModel.TextSearchResult;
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
 * SOAP receiver for the "TextIndex" API
 */
public class TextIndexReceiver extends SOAPService
{
    /**
     * Receive and process a SOAP Message.
     * @param soapMessage SOAPMessage received.
     * @param transactionID the transaction ID for this request.
     * @return a SOAPMessage to be sent back to the client.
     */
    protected SOAPMessage handle(SOAPMessage soapMessage,
        TransactionID transactionID)
    {
        // Starts null so the check after the try blocks can detect that no reply was built on any
        // path and fall back to sendErrorMessage.
        SOAPMessage soapMessageReply = null;
        // Starts empty rather than null so the error paths can still pass it to onMessage and
        // TxnPackage when getMessageName threw first.
        String requestType = "";
        TxnPackage tx = new TxnPackage();

        //Unpack and log message
        try
        {
            // get the message name
            requestType = SOAPUtil.getMessageName(soapMessage,
                m_framework.getLogger());
            tx.setRequestType(requestType);
            tx.setTransactionID("" + transactionID);
            tx.setStarTime(TimeUtil.getCurrentTime());
            m_framework.getLogger().logMessage(SOAPUtil.getAttachmentReport(
                soapMessage), 10);

             //Unpack message and call handler
            TextIndexRequest textIndexRequest =
               prepareForHandler(soapMessage);

            // prepareForHandler returns null when unpacking fails, so this call raises a plain
            // exception and the request is answered with status 1100, not a handler status.
            textIndexRequest.setTransactionID(transactionID);
            tx.setUserID(textIndexRequest.getUserID());

            // A request without an object ID is logged with an empty target, which
            // logTextIndexTransaction then replaces with a placeholder.
            String targetID = (textIndexRequest.getObjectID() == null) ? ""
                : textIndexRequest.getObjectID().getObjectID();
            tx.setTargetID(targetID);
            tx.setService(textIndexRequest.getService());
            // log version id (only if not default)
            if (textIndexRequest.getVersionID() > 0)
            {
                tx.setVersionID(textIndexRequest.getVersionID());
            }

            // Only FrameworkException leaves callHandler; any other failure comes out of it as
            // status 1100.
            TextIndexResult textIndexResult = callHandler(textIndexRequest);

            //We got a good result back.
            soapMessageReply = onMessage(soapMessage, textIndexResult,
                requestType, transactionID, "0", "Success", null, null);
            // A reply that could not be built is answered and logged with 1100 by the catch below.
            if (soapMessageReply == null)
                throw new IllegalStateException("TextIndex Receiver was unable to build the reply.");
            // Status 0 with "Success" matches the status and message just written into the reply.
            tx.setStatus(0);
            tx.setStatusMessage("Success");
            logTextIndexTransaction(tx, transactionID);
            m_framework.getLogger().flush();

        }
        catch (FrameworkException fe)
        {
            // readException logs the error as well as formatting it, so the failure is logged once
            // before the reply is built.
            String statusMessage = readException(fe);
            String detailMessage =  fe.getDetail();
            String extendedMessage = ExceptionUtil.getExtendedMessageString(fe,
                m_framework.getLogger());
            // Passing a null result keeps objectID, version, the attachment and the result rows
            // out of an error reply.
            soapMessageReply = onMessage(soapMessage, null,
                requestType, transactionID, ""+fe.getStatus(),
                statusMessage, detailMessage, extendedMessage);
            // tx is still the empty package from its declaration here if getMessageName threw
            // before the package was built.
            tx.setStatus(fe.getStatus());
            tx.setStatusMessage(fe.getMessage());
            // Backfills the request type when the package was built but never received one.
            if (StringUtil.isEmpty(tx.getRequestType()))
            {
                tx.setRequestType(requestType);
            }
            logTextIndexTransaction(tx, transactionID);
            m_framework.getLogger().flush();
        }
        catch (Exception e)
        {
            // Building the error reply can fail too; the inner catch makes sure a minimal
            // ErrorResponse is still tried.
            try
            {
                soapMessageReply = onMessage(soapMessage,
                         null, requestType, transactionID,
                     "1100",
                         "TextIndex Receiver was unable to handle the " +
                   "request: " + e.toString(), null, null);
            }
            catch (Exception c)
            {
                // Level 0 marks this as an error that should always be recorded.
                m_framework.getLogger().logError("TextIndexReceiver: " +
                    "can't make message: " + c.toString(),
                    0);
                soapMessageReply = sendErrorMessage(soapMessageReply,
                    transactionID);
            }
            // Same as the FrameworkException path: tx is the empty package if the failure came
            // before the package was built.
            tx.setStatus(1100);
            tx.setStatusMessage("TextIndex Receiver error: " + e.toString());
            // The ID is set before logging because logTextIndexTransaction reports an empty ID as
            // an error.
            if (StringUtil.isEmpty(tx.getTransactionID()))
            {
                try
                {
                    tx.setTransactionID("" + transactionID);
                    logTextIndexTransaction(tx, transactionID);
                }
                catch(Exception c)
                {
                    m_framework.getLogger().logError("TextIndexReceiver: " +
                        "unable log transaction: " +
                        c.toString(), 0);
                }
            } else
            {
                logTextIndexTransaction(tx, transactionID);
            }
            m_framework.getLogger().flush();
        }
        // onMessage catches its own exceptions and returns null when building fails, so a null
        // reply is the only sign that nothing usable was made.
        if (soapMessageReply == null)
        {
            soapMessageReply = sendErrorMessage(soapMessageReply,
                transactionID);
            // By this point tx has already been logged once, so this second log records the
            // fallback as another transaction with status 1100.
            tx.setStatus(1100);
            tx.setStatusMessage("TextIndex Receiver error");
            if (StringUtil.isEmpty(tx.getTransactionID()))
            {
                try
                {
                    tx.setTransactionID("" + transactionID);
                    logTextIndexTransaction(tx, transactionID);
                }
                catch(Exception c)
                {
                    m_framework.getLogger().logError("TextIndexReceiver: " +
                        "unable log transaction: " +
                        c.toString(), 0);
                }
            }
            else
            {
                logTextIndexTransaction(tx, transactionID);
            }
        }
        return soapMessageReply;
    }

     /**
     * Take the FrameworkException thrown by a handler, and convert it to
     * a simple string (prety make it readabl).
     * @param fe the exception object.
     * @return a String describing the exception.
     */
    public String readException(FrameworkException fe)
    {
        // Logged at level 2, while the reply text gets an "Error: " prefix in front of the same
        // message.
        m_framework.getLogger().logError("TextIndexReceiver: Handler threw " +
                "exception: " + fe.getMessage(), 2);
        return "Error: " + fe.getMessage();
    }

    /**
     * Return the namespace name for this service.
     * @return String namespace for this service.
     */
    public String getServiceName()
    {
        // This value is used as the service's namespace name and must agree with what clients
        // address.
        String m_serviceName = "TextIndexService";
        return m_serviceName;
    }
    /**
     * Return the API name for this service.
     */
    public String getApiName()
    {
        String m_clientName = "textIndex";
        return m_clientName;
    }

    /**
     * Build the TextIndexRequest in order to pass it on to the
     * handler selected.
     * @param message rquest a SOAPMessage that is mapped to a TextIndexRequest.
     * @return TextIndexRequest a request ready for a handler, or null.
     */

    private TextIndexRequest prepareForHandler(SOAPMessage message)
    {
        // Any failure here is logged and null is returned rather than thrown, so the caller sees
        // the failure as a null request.
        Logger logger = m_framework.getLogger();
        logger.logMessage("TextIndexReceiver: prepareForController method " +
                "called.", 10);

        TextIndexRequest textIndexRequest = null;
        try
        {
            // The result is discarded; handle has already read the name from this message.
            SOAPUtil.getMessageName(message,
                m_framework.getLogger());
            Properties properties = SOAPUtil.unpackParameters(
                message, logger);
            textIndexRequest = new TextIndexRequest(properties);

            Vector attachments = SOAPUtil.unpackAttachments(message,
                m_framework.getLogger());
            // Only the first attachment is read as the request's input stream; any others are
            // ignored.
            if (attachments != null)
            {
                InputStream inputStream =
                    ((IPComponent)attachments.get(0)).getInputStream();

                textIndexRequest.setInputStream(inputStream);
            }
            logger.logMessage("TextIndexReceiver: TextIndexRequest Object"+
                " was created", 10);
        }
        catch (Exception ex)
        {
            // logString is a shared field, so concurrent requests can overwrite each other's
            // value.
            logString = ex.toString();
            logger.logError("TextIndexReceiver: Unable to create " +
                "TextIndexRequest: ," + logString + ".", 0);
        }
        return textIndexRequest;

    }

    /**
     * Call the selected TextIndex handler.
     * @param textIndexRequest the TextIndexRequest containing the client request.
     * @return TextIndexResult the handler returned.
     */
    private TextIndexResult callHandler(TextIndexRequest textIndexRequest)
        throws FrameworkException
    {
        Logger logger = m_framework.getLogger();
        logger.logMessage("TextIndexReceiver: callHandler "+
           "method called.", 10);

        try
        {
            String requestType =  textIndexRequest.getRequestType();
            // The handler is chosen by the request type carried in the request properties, not by
            // the SOAP message name.
            TextIndexHandler textIndexHandler =
                m_framework.getTextIndexHandler(requestType);

            TextIndexResult textIndexResult =
                textIndexHandler.handle(textIndexRequest);

            return textIndexResult;
        }
        catch (FrameworkException fe)
        {
            // Rethrown unchanged so the handler's own status code reaches the client.
            throw fe;
        }
        catch (Exception ex)
        {
            logString = ex.toString();
            logger.logError("TextIndexReceiver Exception:" +
                logString + ".",2);
            logger.logMessage("TextIndexReceiver trace:" +
                StringUtil.stackTrace(ex),
                10);

            // Every other failure is folded into status 1100, and its stack trace is logged only
            // at level 10.
            throw new FrameworkException(1100, ex);
        }

    }

     /**
     * Create a SOAP response or error message to send to the client.
     * @param message recived SOAPMessage
     * @param textIndexResult TextIndexResult to be encoded
     *        into a SOAP message, or null
     * @return SOAPMessage the reply SOAPMessage to be sent to the client
     */
    private SOAPMessage onMessage(SOAPMessage message,
                    TextIndexResult textIndexResult,
                    String requestType,
                    TransactionID transactionID,
                    String status,
                    String statusMessage,
                    String detailMessage,
                    String extendedMessage)
    {
        Logger logger = m_framework.getLogger();
        logger.logMessage("TextIndexReceiver: OnMessage method called.",
                10);
        SOAPMessage reply = null;

        try
        {
            reply = fac.createMessage();
            SOAPPart sp = reply.getSOAPPart();
            SOAPEnvelope env = sp.getEnvelope();
            SOAPBody sb = env.getBody();
            // The reply element is the request name plus "Response", so "search" gives
            // "searchResponse" in the cdl namespace.
            Name newBodyName =
                env.createName(requestType + "Response", "cdl",
                               "http://schemas.dordabex.org/TextIndex-api");
            SOAPBodyElement respond = sb.addBodyElement(newBodyName);
            Name statusName = env.createName("status");
            SOAPElement statusElement = respond.addChildElement(statusName);
            statusElement.addTextNode(status);
            Name statusMessageName = env.createName("statusMessage");
            SOAPElement statusMessageElement =
                 respond.addChildElement(statusMessageName);
            statusMessageElement.addTextNode(statusMessage);
            // userMessage and userExtendedMessage are written only when they are non-empty, so
            // success replies omit both.
            if (StringUtil.isNotEmpty(detailMessage))
            {
              Name detailMessageName = env.createName("userMessage");
              SOAPElement detailMessageElement =
                respond.addChildElement(detailMessageName);
              detailMessageElement.addTextNode(detailMessage);
            }
            if (StringUtil.isNotEmpty(extendedMessage))
            {
              Name extendMessageName = env.createName("userExtendedMessage");
              SOAPElement extendMessageElement =
                 respond.addChildElement(extendMessageName);
              extendMessageElement.addTextNode(extendedMessage);
            }
            Name tIDName = env.createName("transactionID");
            SOAPElement tID = respond.addChildElement(tIDName);
            tID.addTextNode("" + transactionID);
            if (textIndexResult != null)
            {
                 Name idName = env.createName("objectID");
                 SOAPElement id = respond.addChildElement(idName);
                 String m_objID = (textIndexResult.getObjectID() == null) ? ""
                   : textIndexResult.getObjectID().getObjectID();
                id.addTextNode(m_objID);
                Name versionIdName = env.createName("version");
                SOAPElement versionid = respond.addChildElement(versionIdName);
                // A version below 1 is reported as "None exists" instead of a number, so 0 and
                // negative values look the same to the client.
                String m_versID = (textIndexResult.getVersionID() <1) ?
                        "None exists": Integer.toString(textIndexResult.
                          getVersionID());
                versionid.addTextNode(m_versID);
                // The hits XML goes as a text/xml attachment, separate from the encoded result
                // table.
                String attachment = getSearchXMLResult(textIndexResult);
                if(attachment != null)
                {
                    SOAPUtil.attachString(reply, attachment,
                 "text/xml",
                 "metadata", new URI("http://www.dordabex.org"), logger);
                }
            }
            // error replies carry no result, hence no result table
            Properties [] table = (textIndexResult == null) ? null
                 : getSearchResult(textIndexResult.getTextSearchResult());
            // A search with no hits produces no resultRows element at all, rather than an empty
            // one.
            if (table != null)
            {
                reply = SOAPUtil.packEncodeTable( table, reply,
                 "resultRows", "resultRow", logger);
            }
           // saveChanges must run after the last element or attachment is added, so that
           // everything is written into the message.
           reply.saveChanges();
         }
         catch (Exception ex)
         {
             m_framework.getLogger()
                .logMessage("TextIndex Receiver: error in onmessage",
                     10);
             logString = ex.toString();
             m_framework.getLogger().logError("TextIndexReceiver: " +
                   logString + ".", 0);
             m_framework.getLogger().logError("TextIndexReceiver stack:" +
                StringUtil.stackTrace(ex),
                               10);
             m_framework.getLogger().flush();
             reply = null;
         }
         // After an exception this is null rather than a partly built message; handle only
         // falls back when the value is null.
         return reply;
    }
    /**
     * Get XML for search.
     * @param textIndexResult object containing search results
     * @return an XML string.
     */
     private String getSearchXMLResult(
            TextIndexResult textIndexResult)
     {
        TextSearchResult textSearchResult =
                  textIndexResult.getTextSearchResult();
         if(textSearchResult == null)
         {
             return null;
         }
         String xml = textSearchResult.getXMLHits();
         return xml;
     }

    /**
     * Create the result table for a search.
     * @param textSearchResult containing the search results
     * @return a properties table, or null
     */
    private Properties [] getSearchResult(
            TextSearchResult textSearchResult)
        throws FrameworkException
    {
        try
        {
            if ((textSearchResult == null) ||
                    (textSearchResult.getHitCount() <= 0))
            {
                return null;
            }
            // The hit count is read again after the check; the table is sized to it and the loop
            // expects getHit to accept every index below it.
            int hitCount = textSearchResult.getHitCount();
            m_framework.getLogger().logMessage("TextIndexReceiver: Number of " +
                            "hits: " + hitCount, 3);

            Properties [] hitRows = new Properties[hitCount];
            for (int i = 0; i < hitCount; ++i)
            {
                // get the row
                Properties hitRow = new Properties();

                // fill in the row
                TextHit hit = textSearchResult.getHit(i);
                // A hit without an object ID throws here, and the whole table then fails with
                // status 1100.
                hitRow.setProperty("objectID", hit.getObjectID().toString());
                hitRow.setProperty("score", "" + hit.getScore());
                hitRow.setProperty("snippetCount", ""+hit.getSnippetCount());

                // fill in the table
                hitRows[i] = hitRow;
            }

            // return the table
            return hitRows;
        }
        catch(Exception e)
        {
            String message = "TextIndexReceiver: Failed to write search results";
            m_framework.getLogger().logMessage(message + " Exception: " +
                    e, 10);
            // The original exception is logged at level 10 only; the thrown exception carries just
            // the message.
            throw new FrameworkException(1100,
                  message);
        }
    }

    /**
     * log TextIndex transaction.
     * @param tx TxnPackage containing all the transaction information.
     * @param transactionID the transaction ID for this transaction.
     */
   private void logTextIndexTransaction(TxnPackage tx,
        TransactionID transactionID)
   {
       try
       {
           // The end time is set when logging happens, so it includes the time spent building the
           // reply.
           tx.setEndTime(TimeUtil.getCurrentTime());
           TransactionManager m_transaction =
                  m_framework.getTransactionManager();
           // tx is dereferenced before the null check below, so a null package throws and ends up
           // in the outer catch, not in that branch.
           if (StringUtil.isEmpty(tx.getTransactionID()))
           {
               m_framework.getLogger().logError(
                "TextIndex Receiver: transaction ID null in result",
                        0);
               try
               {
                   tx.setTransactionID("" + transactionID);
               }
               catch (Exception p)
               {
                  m_framework.getLogger().logError("TextIndex Receiver: " +
                     "unable log transaction, no transaction ID",
                     0);
                  return;
               }
           }

           else
               if(tx == null)
               {
                   m_framework.getLogger().logMessage("TextIndex Receiver: result null",
               10);
                tx = new TxnPackage();
                try
                {
                       tx.setTransactionID("" + transactionID);
                }
                catch (Exception p)
                {
                    m_framework.getLogger().logError("TextIndex Receiver: " +
                       "unable log transaction, no transaction ID",
                       0);
                    return;
                 }
                 tx.setRequestType("TextIndex unknown request");
               }

           // A placeholder target keeps every logged transaction identifiable, even when the
           // request carried no object ID.
           if (StringUtil.isEmpty(tx.getTargetID()))
           {
                tx.setTargetID("TextIndex object with no identifier");
           }
           // The API is set here so every path is tagged the same way, whatever the caller filled
           // in.
           tx.setAPI("TextIndex");
           m_transaction.logTransaction(tx);
       }
       catch (Exception e)
       {
           m_framework.getLogger().logError("TextIndexReceiver: error " +
                   "logging transaction: " + e.toString(),
                   0);
       }
   }

   private SOAPMessage sendErrorMessage(SOAPMessage soapMessageReply,
       TransactionID transactionID)
   {
       /* This is an alternate onMessage function in case this receiver
       * cannot create the proper response for some reason.  It creates
       * a message that can be returned to the client so that no client
       * want hang waiting for a reply.
       */
       try
       {
               // The incoming reply is replaced with a new message; if creating it throws, the
               // caller's value is returned unchanged, possibly null.
               soapMessageReply = fac.createMessage();
               SOAPPart sp = soapMessageReply.getSOAPPart();
               SOAPEnvelope env = sp.getEnvelope();
               SOAPBody sb = env.getBody();
               Name newBodyName =
                   env.createName("ErrorResponse", "cdl",
                                  "http://schemas.dordabex.org/TextIndex-api");

               SOAPBodyElement respond = sb.addBodyElement(newBodyName);
               Name statusName = env.createName("status");
               SOAPElement statusElement = respond.addChildElement(statusName);
               // The fixed status 1100 matches the status used for receiver-side failures in
               // handle.
               statusElement.addTextNode(Integer.toString(1100));
               Name statusMessageName = env.createName("statusMessage");
               SOAPElement statusMessageElement =
                       respond.addChildElement(statusMessageName);
               statusMessageElement.addTextNode("There was a problem with " +
                       "your request");
               Name tIDName = env.createName("transactionID");
               SOAPElement tID = respond.addChildElement(tIDName);
               tID.addTextNode("" + transactionID);
               soapMessageReply.saveChanges();
       }
       catch(Exception ex)
       {
           logString = ex.toString();
           m_framework.getLogger().logError(
               "TextIndexReceiver: unable to send any message: " +
                logString + ".", 0);
       }
       return soapMessageReply;
   }
}
