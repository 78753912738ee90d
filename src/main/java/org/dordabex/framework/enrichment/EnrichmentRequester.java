package org.dordabex.framework.enrichment;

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
* EnrichmentRequester Interface
*/
abstract public class EnrichmentRequester extends SOAPClient
{
    /**
    * method to make request
    * @param    request     the request object
    * @return the result of the request
    */
    abstract public ResultPackage request(RequestPackage request)
        throws FrameworkException;

    /** 
    * prepares Message
    * @param message      SOAPMessage to prepare
    * @returns      the prepared message
    * @throws FrameworkException
    */
    public SOAPMessage prepareMessage (SOAPMessage message, RequestPackage request)
        throws FrameworkException
    {
         //Build Message
        try
        {
            // A new SOAPFactory is built for each message only so names can be created, since the
            // envelope is available as well.
            SOAPFactory soapFactory = SOAPFactory.newInstance();
            
            SOAPPart soapPart = message.getSOAPPart();
            
            SOAPEnvelope envelope = soapPart.getEnvelope();
            
            SOAPHeader header = envelope.getHeader();
            SOAPBody body = envelope.getBody();
            
            // Header Element        
            Name contentName = soapFactory.createName("Content-ID", "", "http://schemas.dordabex.org/textIndex-api");
            // messageDescriptor is set by the SOAPClient base class and is used both as the
            // Content-ID header text and as the body element name.
            SOAPHeaderElement contentID = header.addHeaderElement(contentName);
            contentID.addTextNode(messageDescriptor);

            //Body        
            Name bodyName = envelope.createName(messageDescriptor, "cdl", "http://neednamespace.dordabex.org");
            body.addBodyElement(bodyName);
            
            // makeTextNodes, which subclasses are expected to supply, adds the request parameters
            // under the body element created above.
            message = makeTextNodes(message, request);
  
            // saveChanges must follow makeTextNodes so the added nodes become part of the message.
            message.saveChanges();
        }
        catch (Exception ex)
        {
            // Failures are logged and then passed on to the caller as an exception.
            logger.logError("EnrichmentRequester: Unable to prepare the message." +
                            "  Exception: " + ex.getMessage(), 1);
            if (ex instanceof FrameworkException) throw (FrameworkException) ex;
            throw new FrameworkException(901, ex.toString());
        }

        return message;
    }

    /** 
    * Get client name
    * @return client name
    *
    */
    public String getClientName ()  
    {
       return "EnrichmentRequester";
    }
    
    /** 
    * Gets API Name
    * @return API name
    ***/
    public String getApiName()
    {
        return "enrichment";
    }
}
