/*
 * Builds outgoing SOAP requests for the textIndex API, leaving the request round trip to
 * subclasses. prepareMessage adds a Content-ID header and a body element, both from
 * messageDescriptor. It then has makeTextNodes fill the message from the request package and saves
 * the changes. Any failure is logged and raised as a FrameworkException.
 */
package org.dordabex.framework.textIndex;

import javax.xml.soap.Name;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPFactory;
import javax.xml.soap.SOAPHeader;
import javax.xml.soap.SOAPHeaderElement;
import javax.xml.soap.SOAPMessage;
import javax.xml.soap.SOAPPart;

import org.dordabex.framework.client.SOAPClient;
import org.dordabex.framework.dataModel.RequestPackage;
import org.dordabex.framework.dataModel.ResultPackage;
import org.dordabex.framework.utility.FrameworkException;

/**
 * TextIndexRequester manifests the SOAP client used for making SOAP
 * requests to the "TextIndex" SOAP service.
 */
public abstract class TextIndexRequester extends SOAPClient
{

    /**
     * Each subclass supplies the whole round trip for one kind of request.
     */
    public abstract ResultPackage request(RequestPackage request)
        throws FrameworkException;

    public SOAPMessage prepareMessage(SOAPMessage message,
                                      RequestPackage packageData)
        throws FrameworkException
    {
        try
        {
            SOAPFactory soapFactory =
                SOAPFactory.newInstance();
            SOAPPart soapPart = message.getSOAPPart();
            SOAPEnvelope envelope = soapPart.getEnvelope();
            SOAPHeader header = envelope.getHeader();
            SOAPBody body = envelope.getBody();
            // The header element uses an empty prefix in the textIndex-api namespace, and its text
            // is the same messageDescriptor that names the body element.
            Name contentName = soapFactory.createName( "Content-ID", "",
                "http://schemas.dordabex.org/textIndex-api");
            SOAPHeaderElement contentID = header.addHeaderElement( contentName);
            contentID.addTextNode(messageDescriptor);
            Name bodyName = envelope.createName(messageDescriptor, "cdl",
                "http://neednamespace.dordabex.org");
            body.addBodyElement(bodyName);
            // This runs after the body element exists, and its return value replaces message, so
            // the save below writes out what makeTextNodes added.
            message = makeTextNodes(message,packageData);
            message.saveChanges();
        }
        catch(Exception ex)
        {
            // A failure is logged and then passed on to the caller as an exception.
            logger.logError("TextIndexRequester: Unable to prepare the " +
                            "message.  Exception: " + ex.getMessage(),
                            1);
            // A FrameworkException keeps its own status; any other exception becomes status 901
            // carrying the exception's text.
            if (ex instanceof FrameworkException) throw (FrameworkException) ex;
            throw new FrameworkException(901, ex.toString());
        }
        return message;
    }

   public String getClientName()
   {
       return "TextIndexRequester";
   }

  /**
   * Return the API name for this client.
   */
   public String getApiName()
   {
       // This matches the API name that TextIndexReceiver reports.
       return "textIndex";
   }



}
