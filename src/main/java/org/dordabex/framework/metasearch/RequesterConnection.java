package org.dordabex.framework.metasearch;

import java.util.Vector;

import javax.xml.soap.SOAPMessage;

import org.dordabex.framework.dataModel.RequestPackage;
import org.dordabex.framework.dataModel.ResultPackage;
import org.dordabex.framework.utility.FrameworkException;
import org.dordabex.framework.utility.Logger;
import org.dordabex.framework.utility.SOAPUtil;
import org.dordabex.framework.utility.StringUtil;

/** 
 *  Generic "Connection" requester concrete type.
 */
public class RequesterConnection extends MetasearchRequester
{


	/**
	 * These are log levels passed to the logger calls in request().
	 */
	public static final short successMessage    = 5;
	public static final short informationOnly   = 10;
	public static final short severeThrowException  = 0;
	public static final short severeReturnNull  = 1;


	/** Method to submit a Connection request.*/
	public ResultPackage request(RequestPackage request)
	throws FrameworkException 
	{
		Logger logger = m_framework.getLogger();
		try{
			// Specify the Request Type: a string that designates the type of SOAP reply
			// that will be returned.
			String requestType = "Connection";

			// Set the message attributes (i.e. URI and ShortName) based on the requestType.
			setMessageDescriptor(requestType);

			// Make the SOAP message.	
			SOAPMessage message = makeMessage();
			// Prepare the message.	
			message = prepareMessage(message, request);
			// Add requestType to the body as a text node.
			request.setRequestProp("requestType", requestType);
			// requestType is stored in the request first, so the value exists under that key when
			// makeTextNode is called with it.
			message = makeTextNode(message, request, "requestType");

			// Invoke the client for sending the attachments and receiving the response.
			// Response is in SOAP format.
			SOAPMessage response = send(message, getServiceURLFromProperty(m_framework, "metasearchClient.ServiceURL"));

			// Report if the returned message contains attachments.
			String textMessage = "metasearch/RequesterConnection:  Reply has the following attachments:  \"" + SOAPUtil.getAttachmentReport(response) + "\"";
			logger.logMessage(textMessage, informationOnly);

			// Get the result parameters that were sent.
			ResultPackage result = new ResultPackage();
			// Results come from the return values, so reassign result rather than relying on the
			// argument being filled in.
			result = SOAPUtil.unpackResponseParameters(result, response);
			result = this.receiveAttachments(response, result);

			 // Get the result rows that were sent.
			 Vector rows = SOAPUtil.unpackDecodeTable(response, "resultRows", "resultRow", logger);
			 // rows may be null. It is stored in the result as is.
			 if (rows == null || rows.size() == 0)
			 {
				 textMessage = "metasearch/RequesterConnection:  Reply has no rows";
			 }
			 else
			 {
				 textMessage = "metasearch/RequesterConnection:  Reply has " + rows.size() + " row(s)";
			 }
			 logger.logMessage(textMessage, successMessage);
			 // Row element names match those the receiver packs with packEncodeTable.
			 result.setResultRows(rows);
			 return result;
		}
		catch(FrameworkException fe)
		{
			// Rethrown unchanged to keep its status. Other exceptions become UNKNOWN, with the
			// stack trace in the message.
			throw(fe);
		}
		catch(Exception ex)
		{
		String textMessage = "metasearch/RequesterConnection:  Exception caught:  \"" + ex.getMessage() + "\", stack trace = \"" + StringUtil.stackTrace(ex) + "\"";
		logger.logError(textMessage, severeThrowException);
		throw new FrameworkException(FrameworkException.UNKNOWN, textMessage);
		}
	}// end request ()
}
