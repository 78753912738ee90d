package org.dordabex.framework.admin;

import javax.xml.soap.SOAPMessage;

import org.dordabex.framework.dataModel.RequestPackage;
import org.dordabex.framework.dataModel.ResultPackage;
import org.dordabex.framework.utility.FrameworkException;
import org.dordabex.framework.utility.Logger;
import org.dordabex.framework.utility.SOAPUtil;

/**
 * Client side of the CreateRow call: builds the request and sends it to the URL held in
 * adminClient.ServiceURL.
 */
public class RequestCreateRow extends AdminRequester {
/**
 * Gathers information into a CreateRow request.
 * 
 ** @param p_input RequestPackage
 ** @return ResultPackage
 ** @exception FrameworkException
 */
	public ResultPackage request(RequestPackage p_input) throws FrameworkException {
		Logger logger = m_framework.getLogger();
		try {
			// item zero.	
			String requestType = "CreateRow";
			
			// first item.  Set the meta-data about the Web service.
			setMessageDescriptor(requestType);
			
			// second item, create an initial message structure.
			SOAPMessage message = makeMessage();
      
			// third item.  Invoke the basic message-building code.
			message = prepareMessage(message, p_input);
			
			// fourth item.  Add the request type to the message.
			p_input.setRequestProp("requestType", requestType);
			// The request type must be stored in p_input first, because makeTextNode reads the
			// value for the node from the package.
			message = makeTextNode(message, p_input, "requestType");	
			
			// fifth item.  Support log message.
			String messageAsString = SOAPUtil.writeToLog(message, m_framework.getLogger());
			logger.logMessage("requestCreateRow() Populate message consists of the following: " + messageAsString,	3);
			
			// sixth item.  Send the message.
			SOAPMessage reply = send(message, getServiceURLFromProperty(m_framework, "adminClient.ServiceURL"));
		
			// next item.
			messageAsString = SOAPUtil.writeToLog(reply, m_framework.getLogger());
			logger.logMessage("RequestCreateRow() Reply message consists of the following: " + messageAsString, 3);
			
			// next item.
			ResultPackage output = new ResultPackage();
			// Only the response parameters are unpacked; any result table in the reply is ignored.
			output = SOAPUtil.unpackResponseParameters(output, reply, m_framework.getLogger());
      
			return output;
		
		} catch (FrameworkException fe) {
			// A FrameworkException passes through unchanged; any other failure is wrapped as 902.
			throw fe;
		} catch (Exception ex) {
			logger.logError("RequestCreateRow() Exception: " + ex.getMessage(), 3);
			throw new FrameworkException(902, "RequestCreateRow() " + ex.getMessage());
		}
	}
}
