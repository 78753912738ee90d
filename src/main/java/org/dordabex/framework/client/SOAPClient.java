package org.dordabex.framework.client;

import java.net.URL;
import java.util.Enumeration;
import java.util.Properties;

import javax.xml.soap.MessageFactory;
import javax.xml.soap.Name;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPConnection;
import javax.xml.soap.SOAPConnectionFactory;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPFactory;
import javax.xml.soap.SOAPHeader;
import javax.xml.soap.SOAPHeaderElement;
import javax.xml.soap.SOAPMessage;
import javax.xml.soap.SOAPPart;

import org.dordabex.framework.dataModel.RequestPackage;
import org.dordabex.framework.dataModel.ResultPackage;
import org.dordabex.framework.utility.Framework;
import org.dordabex.framework.utility.FrameworkComponent;
import org.dordabex.framework.utility.FrameworkException;
import org.dordabex.framework.utility.Logger;
import org.dordabex.framework.utility.ParamUtil;
import org.dordabex.framework.utility.SOAPConnectionTimeout;
import org.dordabex.framework.utility.SOAPUtil;
import org.dordabex.framework.utility.StringUtil;

/**
 * Base for clients that build a SOAP message from a RequestPackage and send it with a timeout.
 * initialize(Framework) must run first, because most methods use m_framework and logger.
 */
public abstract class SOAPClient 
implements FrameworkComponent
{

  protected Framework m_framework = null;
  protected Logger    logger = null;
  public String messageDescriptor;
  
  
  public void initialize()
  {
  }
  
  
  public void initialize(Framework fw)
  {
    m_framework = fw;
    logger = fw.getLogger();
  }
  
  /**
  * getServiceURLFromProperty
  * Retrieve the URL (as a URL) from the Framework property specified by
  * the URLproperty string.
  */
  
  public URL getServiceURLFromProperty(Framework fw, String URLproperty)
  {
    URL propertyEndPoint = null;
    
    try 
    {
      String URLString =  fw.getProperty(URLproperty);
      // A missing property or malformed URL is only logged, and null is returned, so callers must
      // check the result.
      propertyEndPoint = new URL(URLString);
    } catch (Exception e) {
      // This logs through m_framework, not the fw argument, so initialize must already have been
      // called.
      m_framework.getLogger().logError(getClientName() + ": URL problem. Exception: " + e.toString(), 6);
    } 
    return propertyEndPoint;
  } //end getServiceURLFromProperty

  
  
  public abstract String getClientName();

  
  
  /**
  * getApiName
  * Used to generate property values and Content ID
  */
  public abstract  String getApiName();  
  
  /**
  * getMessageDescriptor() returns the message descriptor that
  * each SOAPClient may set to describe its request.
  * This includes the SOAP api, the requestType and an RCL to help
  * identify the specific request
  */
  public String getMessageDescriptor()
  {
    return messageDescriptor;
  } //end getMessageDescriptor


  /**
  * Set the message descriptor
  */
  
  public void setMessageDescriptor(String sentMessageDescriptor)
  {
    messageDescriptor = sentMessageDescriptor;
  } //end setMessageDescriptor
  
  
    /**
  * returnLogger
  */
  public Logger getLogger()
  {
    return logger;
  } //end getLogger
 
  /**
  * makeMessage creates an initial SOAP Message but without parameters.
  */
  public SOAPMessage makeMessage()
  {
    SOAPMessage message = null;
    try 
    {
      MessageFactory messageFactory = MessageFactory.newInstance(); 
      // On failure this returns null after logging, rather than throwing.
      message = messageFactory.createMessage();       
    } catch (Exception ex) {
      m_framework.getLogger().logError(getClientName() + ": Unable to create SOAP message. Exception: " 
                  + ex.toString(), 1);
    } 
    return message;
  } //end makeMessage
   
  /**
  * Create the SOAP text node and add it to the message
  * This assumes that the key = Node name.
  *@param SOAPMessage
  *@param RequestPackage that has the value
  *@param Key - the name of the node and the name of the property that holds the value
  *@ return The SOAP Message
  */
  protected SOAPMessage makeTextNode ( SOAPMessage message, RequestPackage requestPackage, String key)
  throws FrameworkException
  {
    try 
    {
      SOAPPart soapPart = message.getSOAPPart();
      SOAPEnvelope envelope = soapPart.getEnvelope();
      SOAPBody body = envelope.getBody();
      String value = "";

      
      // The property is assigned and tested at once; a missing or empty value is logged and the
      // message is returned without a new node.
      if (StringUtil.isNotEmpty(value = requestPackage.getRequestProp().getProperty(key))) 
      {
        Name childName = envelope.createName(key);
        // The new node goes under the first body child, so a body element must already exist.
        SOAPElement child = (SOAPElement) body.getChildElements().next();
        SOAPElement element = child.addChildElement(childName);
        element.addTextNode(value);
      } else 
        m_framework.getLogger().logError(getClientName() + ": Value not found for key: " + key, 1);

      return message;
    } catch (Exception ex) 	{

      m_framework.getLogger().logError(getClientName() + ": Unable to add value to SOAP message: " + key 
        + "  Exception: "  + ex.toString(), 1);

      throw new FrameworkException(901, ex.toString());
    }
  } //end makeTextNode
  
  
  
  /**
  * Add all the name/value pairs of the input properties
  * object as text nodes to the input SOAP message
  * Assumes that the SOAP body already has a child element
  * @param SOAPMessage message - the message to receive the text nodes
  * @param RequestPackage requestPackage - has the nodeName/value pairs
  * @return SOAPMessage message - the message with the new text nodes
  */
  protected SOAPMessage makeTextNodes (SOAPMessage message, RequestPackage requestPackage)
  throws FrameworkException
  {
    // key holds the last key tried, so the error log names the property being added when it
    // failed.
    String key = "Unknown";
    
    try 
    {
      SOAPPart soapPart = message.getSOAPPart();
      SOAPEnvelope envelope = soapPart.getEnvelope();
      SOAPBody body = envelope.getBody();
      Properties props = requestPackage.getRequestProp();
      
      // Properties enumerate in hash order, so the order of child nodes is not fixed. Every
      // property is added, including requestType.
      Enumeration keys = props.keys();
      // This needs the body element that prepareMessage adds first; an empty body throws and
      // becomes code 901.
      SOAPElement child = (SOAPElement) body.getChildElements().next();
      while (keys.hasMoreElements())
      {
        key = (String) keys.nextElement();
        String value = props.getProperty(key);
        Name childName = envelope.createName(key);
        SOAPElement element = child.addChildElement(childName);
        element.addTextNode(value);      
      }
      return message;
    } catch (Exception ex) 	{

      m_framework.getLogger().logError(getClientName() + ": Unable to add value to SOAP message: " + key 
        + "  Exception: "  + ex.toString(), 1);

      throw new FrameworkException(901, ex.toString());
    }
  } //end makeTextNodes
   
  
  
  /**
  * send reads the connection timeout for this api from the properties
  * and sends the message to the given endpoint
  * @param SOAPMessage message
  * @return SOAPMessage response from server
  * @exception FrameworkException
  */

  public SOAPMessage send(SOAPMessage message, URL endpoint) 
  throws FrameworkException
  {  
    SOAPMessage soapMessage = null;
    try 
    {
      
      // The key is per API, for example "sOAPClient.connection.Timeout.search". A missing or
      // non-numeric value throws and becomes code 980.
      Integer timeout = Integer.valueOf(m_framework.getProperty("sOAPClient.connection.Timeout." + getApiName()));

      
      soapMessage = send(message, endpoint,timeout);
      return soapMessage;
      
    } catch (FrameworkException fe) {
      throw fe;
    } catch (Exception e) {
  
      m_framework.getLogger().logError("send(): Unable to send SOAP message. Exception: " 
                                       + e.toString(), 1);
      throw new FrameworkException(980, 
                                   "SOAPClient: Unable to send SOAP Message: " + e);
    } 
  } //end send
  
  /**
  * send sends a SOAP message to an endpoint synchronously 
  * @param SOAPMessage message
  * @param URL endpoint for the SOAP call
  * @param Integer timeout The timeout is in seconds - it is multiplied
  *  by 1000 to get milliseconds
  * @return SOAPMessage response from server
  * @exception FrameworkException
  */

  public SOAPMessage send(SOAPMessage message, URL endpoint,Integer timeout) 
  throws FrameworkException
  {

    SOAPConnection connection = null;
    SOAPMessage response = null;
    Thread soapThread = null;
    SOAPConnectionTimeout soapConnection = null;
    int SEC2MSEC = 1000;
    try 
    {        
      logger.logMessage("SOAPClient: Sending request to: " + endpoint.toString(), 10);
      //****could make a connection pool here
      
      SOAPConnectionFactory soapConnectionFactory = SOAPConnectionFactory.newInstance();
      connection = soapConnectionFactory.createConnection();
                  
      //Add a timer to the connection to timeout
      soapConnection = new SOAPConnectionTimeout(connection, message, endpoint, m_framework);
      // The call runs on its own thread so the caller can stop waiting after the timeout.
      soapThread = new Thread(soapConnection);
      soapThread.start();

      // The timeout is given in seconds: 30 waits at most 30000 ms. A timeout of 0 makes join wait
      // until the thread ends.
      soapThread.join(timeout.intValue() * SEC2MSEC);
      
    } catch (Exception ex) {
      m_framework.getLogger().logError(getClientName() + ": Unable to send SOAP message. Exception: " 
                                       + ex.toString(), 1);
      m_framework.getLogger().logError(getClientName() +"stack trace:"
                                       +StringUtil.stackTrace(ex), 10);
      throw new FrameworkException(980, 
                                   getClientName() + ": Unable to send SOAP message. Exception: "   + ex.toString());
    }
    // A thread still running after the wait means a timeout. It is interrupted and the error is
    // thrown before the connection is closed.
    if (soapThread.isAlive())
    {
       soapThread.interrupt();
        logger.logMessage(getClientName() + ": Timeout of SOAPConnection", 10);
       throw new FrameworkException(980, 
                                                 "SOAPClient: Timeout of SOAPConnection.");
    }
    response = soapConnection.getResponse();
    // A null response covers any failure inside the worker thread, which does not pass its
    // exception back here.
    if (response == null)
    {
       logger.logMessage(getClientName() + ": SOAP Connection problem", 10);
       throw new FrameworkException(980, 
                                                 getClientName() +": SOAPConnection problem.");
    }       

    try
    {
      // Closing happens only on success. A SOAPException here is treated as an already closed
      // connection and only logged.
      connection.close();
    } catch (SOAPException se) {
       logger.logMessage(getClientName() + ": SOAP Connection already closed." + se.toString(), 10);
       // This should be fine.  SOAPConnection was already closed.
    } catch (Exception ex) {
      logger.logError(getClientName() + ": SOAP Connection not closing properly: " + ex.toString(), 4);
    }
    
    return response;
  } //end send
  
  /**
  * receiveAttachments unpacks the attachments from the SOAPMessage and
  * stores them in the result package returned to the framework client.
  *
  * @param SOAPMessage reply
  * @return the ResultPackage holding the attachments
  */
  public ResultPackage receiveAttachments(SOAPMessage reply, 
  ResultPackage resultPackage)
  {
    try
    {
      // Attachment errors are logged, and the package is returned unchanged rather than failing
      // the request.
      resultPackage.setAttachments(SOAPUtil.unpackAttachments(reply));
    } catch (Exception ex) {
      m_framework.getLogger().logError(getClientName() + ": Could not get attachments. Exception: " + ex.toString() , 0); //TERSE
    }
    return resultPackage;
  } //end receiveAttachments

  /**
  * prepareMessage
  * Generic message preparation using ParamUtil
  */
  
  public SOAPMessage prepareMessage(SOAPMessage message, RequestPackage requestPackage)
  throws FrameworkException
  {

    try
    {
      // message already exists
      String apiName = getApiName();
      Properties p = requestPackage.getRequestProp();
      // Required parameters for this API are checked before any SOAP element is built.
      ParamUtil.checkRequiredParams(p, apiName, m_framework);
      SOAPFactory soapFactory = SOAPFactory.newInstance();
      SOAPPart soapPart = message.getSOAPPart();
      SOAPEnvelope envelope = soapPart.getEnvelope();
      SOAPHeader   header   = envelope.getHeader();
      SOAPBody     body     = envelope.getBody();


      // fill in required header and SOAP body elements
      Name contentName = soapFactory.createName("Content-ID", "", 
            "http://schemas.dordabex.org/"+ apiName + "-api");
      SOAPHeaderElement contentID = header.addHeaderElement(contentName);
      String requestType = ParamUtil.getRequestType(p);
      contentID.addTextNode(requestType);
      // The body element is named after the requestType, so that value must be a valid XML name.
      Name bodyName = envelope.createName(requestType, "cdl", "http://schemas.dordabex.org");
      body.addBodyElement(bodyName);
      // This must follow addBodyElement, because makeTextNodes adds under the first body child.
      message = makeTextNodes(message, requestPackage);
      // saveChanges is needed so the edits are written to the message before it is sent.
      message.saveChanges();
      return message;
    } catch (FrameworkException fe) {
       throw fe;
    } catch (Exception ex) {
      m_framework.getLogger().logError(getClientName() + 
      ": Unable to prepare the message. Exception: " + ex.toString(), 1);
      throw new FrameworkException(901, ex.toString());
    }
  } //end prepareMessage
    
}
