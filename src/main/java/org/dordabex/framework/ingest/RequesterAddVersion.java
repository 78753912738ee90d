/*
 * Sends an AddVersion SOAP request built from a RequestPackage to the URL in property
 * IngestClient.ServiceURL, logs the outgoing and reply messages, and unpacks the reply's
 * parameters into a ResultPackage. FrameworkExceptions pass through unchanged; any other failure
 * is logged and rethrown as FrameworkException status 915.
 */
package org.dordabex.framework.ingest;

import javax.xml.soap.SOAPMessage;

import org.dordabex.framework.dataModel.RequestPackage;
import org.dordabex.framework.dataModel.ResultPackage;
import org.dordabex.framework.utility.FrameworkException;
import org.dordabex.framework.utility.Logger;
import org.dordabex.framework.utility.SOAPUtil;

public class RequesterAddVersion extends IngestRequester
{
    public ResultPackage request(RequestPackage requestPackage)
      throws FrameworkException
    {
        Logger logger = m_framework.getLogger();
        try {
            // Build the SOAP message
            String requestType = "AddVersion";
            setMessageDescriptor(requestType);
            SOAPMessage message = makeMessage();
            // prepareMessage and addAttachments each return the message to use next, and the
            // returned value replaces message, so any new message they build is the one sent.
            message = prepareMessage(message,requestPackage);
            message = addAttachments(message,requestPackage);

            logger.logMessage(
              "requesterAddVersion() Populated message consists of the following: ",
              3);
            String messageAsString = SOAPUtil.writeToLog(message,logger);
            SOAPMessage response = send(message,getServiceURLFromProperty(m_framework, "IngestClient.ServiceURL"));
            logger.logMessage(
              "requesterAddVersion() Reply message consists of the following : ",3);
            messageAsString = SOAPUtil.writeToLog(response,logger);

           // Unpack the results
           ResultPackage resultPackage = new ResultPackage();
           resultPackage = SOAPUtil.unpackResponseParameters(resultPackage, response, logger);
           return resultPackage;
        }
        catch (FrameworkException fe) {
            throw fe;
        }
        catch (Exception ex) {
            m_framework.getLogger().logError(
              "requesterAddVersion() Exception: " + ex.getMessage(),3);
            throw new FrameworkException(915,
              "requesterAddVersion() " + ex.getMessage());
        }
    }
 }
