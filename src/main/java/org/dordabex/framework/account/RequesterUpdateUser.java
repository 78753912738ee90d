package org.dordabex.framework.account;

import java.util.Vector;

import javax.xml.soap.SOAPMessage;

import org.dordabex.framework.dataModel.RequestPackage;
import org.dordabex.framework.dataModel.ResultPackage;
import org.dordabex.framework.utility.FrameworkException;
import org.dordabex.framework.utility.Logger;
import org.dordabex.framework.utility.SOAPUtil;

/**
 * Client side of the UpdateUser call: builds the SOAP request, sends it to the URL held in
 * accountClient.ServiceURL and unpacks the reply into a ResultPackage.
 */
public class RequesterUpdateUser extends AccountRequester {
/**
 * Gathers information into a UpdateUser request.
 * 
 ** @param p_input RequestPackage
 ** @return ResultPackage
 ** @exception FrameworkException
 */
	public ResultPackage request(RequestPackage p_input) throws FrameworkException {
		Logger logger = m_framework.getLogger();
		try {
			// item zero.	
			String requestType = "UpdateUser";
			
			// first item.  Set the meta-data about the Web service.
			setMessageDescriptor(requestType);
			
			// second item, create an initial message structure.
			SOAPMessage message = makeMessage();
		
			// third item.  Invoke the basic message-building code.
			message = prepareMessage(message, p_input);
			
			// fourth item.  Add the request type to the message.
			p_input.setRequestProp("requestType", requestType);
			// The request type must be stored in p_input first, because makeTextNode reads the
			// value for the "requestType" node from the package.
			message = makeTextNode(message, p_input, "requestType");	
			
			// fifth item.  Support log message.
			String messageAsString = SOAPUtil.writeToLog(message, m_framework.getLogger());
			logger.logMessage("requestUpdateUser() Populate message consists of the following: " + messageAsString,	3);
			
			// sixth item.  Send the message.
			SOAPMessage reply = send(message, getServiceURLFromProperty(m_framework, "accountClient.ServiceURL"));
		
			// next item.
			messageAsString = SOAPUtil.writeToLog(reply, m_framework.getLogger());
			logger.logMessage("RequestUpdateUser() Reply message consists of the following: " + messageAsString, 3);
			
			// next item.
			ResultPackage output = new ResultPackage();
			// Response parameters are unpacked before the table, so the result rows are set on the
			// same ResultPackage that already holds them.
			output = SOAPUtil.unpackResponseParameters(output, reply, m_framework.getLogger());
			// next item. Method returns vector, not xyz-result-table.
			Vector flatTable = SOAPUtil.unpackTable(reply, "resultRows", "resultRow", m_framework.getLogger());
			// The rows come back as a flat Vector from the resultRows/resultRow elements rather
			// than as a result table.
			output.setResultRows(flatTable);
			
			// next item
			return output;
		
		} catch (FrameworkException fe) {
			// A FrameworkException passes through as it is, so its status reaches the caller; any
			// other failure becomes status 902.
			throw fe;
		} catch (Exception ex) {
			logger.logError("RequestUpdateUser() Exception: " + ex.getMessage(), 3);
			throw new FrameworkException(902, "RequestUpdateUser() " + ex.getMessage());
		}
	}
}
