/*
 * Sends one enrichment request as a SOAP message to the URL in enrichmentClient.ServiceURL and
 * returns the decoded reply. The message is created by makeMessage, filled from the request
 * package by prepareMessage, and then given a requestType text node with the value "Enrichment".
 * Both the outgoing message and the reply are logged. A reply whose status is not "0" becomes a
 * FrameworkException that uses that status as its code.
 */
package org.dordabex.framework.enrichment;

import java.util.Properties;

import javax.xml.soap.SOAPMessage;

import org.dordabex.framework.dataModel.RequestPackage;
import org.dordabex.framework.dataModel.ResultPackage;
import org.dordabex.framework.utility.FrameworkException;
import org.dordabex.framework.utility.Logger;
import org.dordabex.framework.utility.SOAPUtil;

/**
 * Sends a single Enrichment Request as a SOAP message and returns the result to the caller.
 * <p>
 * The service URL is taken from the configuration property
 * <code>enrichmentClient.ServiceURL</code>.  A reply whose <code>status</code> is not
 * <code>0</code> is turned into a {@link FrameworkException}.
 * </p>
 */
public class RequesterEnrichment 
  extends EnrichmentRequester
{
  public ResultPackage request(RequestPackage requestPackage)
    throws FrameworkException
  {
    Logger logger = m_framework.getLogger();
    try
    {
      String requestType = "Enrichment";
      setMessageDescriptor(requestType); 
      
      requestPackage.getRequestProp();
      SOAPMessage soapMessage = makeMessage();
      soapMessage = prepareMessage(soapMessage,requestPackage);
      // The requestType value is stored on the package before makeTextNode is given the package
      // and that key.
      requestPackage.setRequestProp("requestType",requestType);
      soapMessage = makeTextNode(soapMessage,requestPackage,"requestType");
      
      String messageAsString = SOAPUtil.writeToLog(soapMessage,m_framework.getLogger());
      logger.logMessage("RequesterEnrichment: Populated message consists of the following: "+messageAsString, 5);
      
      SOAPMessage response = send(soapMessage,getServiceURLFromProperty(m_framework,"enrichmentClient.ServiceURL"));
      
      messageAsString = SOAPUtil.writeToLog(response,m_framework.getLogger());
      logger.logMessage("RequesterEnrichment: Reply message consists of the following: "+messageAsString, 3);
      
      ResultPackage resultObj = new ResultPackage();
      resultObj = SOAPUtil.unpackResponseParameters(resultObj,response,m_framework.getLogger());
      
      Properties resultProps = resultObj.getResultProp();
      String status = resultProps.getProperty("status");
      // Putting the literal first keeps a missing status from failing the comparison. For example,
      // status "110" with statusMessage "no objects" throws code 110. A missing or non-numeric
      // status fails in parseInt instead and ends up in the general catch below.
      if (!"0".equals(status)) throw new FrameworkException(Integer.parseInt(status),resultProps.getProperty("statusMessage"));
      return resultObj;
    }
    catch (FrameworkException fe)
    { throw fe; }
    catch (Exception ex)
    {
      // Any exception that is not a FrameworkException is logged and rethrown with code 902,
      // including a status that parseInt rejects.
      logger.logError("RequesterEnrichment: Exception: "+ex.getMessage(),3);
      throw new FrameworkException(902,"RequesterAddObject: "+ex.getMessage());
    }
  }
   
}
