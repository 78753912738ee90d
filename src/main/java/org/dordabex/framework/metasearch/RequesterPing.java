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
 *  Generic "Ping" requester concrete type.
 */
public class RequesterPing extends MetasearchRequester
{

	 /**
	  * These are log levels passed to the logger calls in request().
	  */
	 public static final short successMessage    = 5;
	 public static final short informationOnly   = 10;
	 public static final short severeThrowException  = 0;
	 public static final short severeReturnNull  = 1;


	/** Method to submit a Ping request
	 */
	 public ResultPackage request(RequestPackage request) 
			throws FrameworkException 
		{
		Logger logger = m_framework.getLogger();
		try 
		{
			// Specify the Request Type: a string that designates the type of SOAP reply
			// that will be returned.
			String requestType = "Ping";

			// Set the message attributes (i.e. URI and ShortName) based on the requestType.
			setMessageDescriptor(requestType);

			// Make the SOAP message.
			SOAPMessage message = makeMessage();
			// Prepare the message.
			message = prepareMessage(message, request);
			// Add requestType to the body as a text node.
			request.setRequestProp("requestType",requestType);
			// The requestType property is set just before, so makeTextNode is called with it
			// already in the request.
			message = makeTextNode(message, request, "requestType");

			// Invoke the client for sending the attachments and receiving the response.
			// Response is in SOAP format.
			SOAPMessage response =
			send(
				message, 
				getServiceURLFromProperty(m_framework, "metasearchClient.ServiceURL"));

			// Report if the returned message contains attachments.
			 String textMessage = "metasearch/RequesterPing:  Reply has the following attachments:  \"" +
			    SOAPUtil.getAttachmentReport(response) + "\"";
			 logger.logMessage(textMessage, informationOnly);

			 // Get the result parameters that were sent.
			 ResultPackage result = new ResultPackage();
			 // Keep the returned package. Each step's result replaces the previous one.
			 result = SOAPUtil.unpackResponseParameters(result, response);
			 result = this.receiveAttachments(response, result);

			 // Get the result rows that were sent.
			 Vector rows = SOAPUtil.unpackDecodeTable(response, "resultRows", "resultRow",logger);
			 // A null or empty row set is only logged. setResultRows receives it unchanged.
			 if (rows == null || rows.size() == 0)
			 {
			 	textMessage = "metasearch/RequesterPing:  Reply has no rows";
			 }
			 else
			 {
			 	textMessage = "metasearch/RequesterPing:  Reply has " + rows.size() + " row(s)";
			 }
			 logger.logMessage(textMessage, successMessage);
			 result.setResultRows(rows);
			 return result;

		}
		catch(FrameworkException fe)
		{
			// Passed through so the caller sees the original status. Anything else is wrapped as
			// UNKNOWN, including the message and stack trace.
			throw(fe);
		}
		catch (Exception ex) 
		{
			 String textMessage = "metasearch/RequesterPing:  Exception caught:  \"" +
			    ex.getMessage() + "\", stack trace = \"" +
			    StringUtil.stackTrace(ex) + "\"";
			 logger.logError(textMessage,severeThrowException);
			 throw new FrameworkException(FrameworkException.UNKNOWN, textMessage);
		}
    }// end request ()
}
