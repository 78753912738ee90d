package org.dordabex.framework.admin;

import java.util.Vector;

import javax.xml.soap.SOAPMessage;

import org.dordabex.framework.dataModel.RequestPackage;
import org.dordabex.framework.dataModel.ResultPackage;
import org.dordabex.framework.utility.FrameworkException;
import org.dordabex.framework.utility.Logger;
import org.dordabex.framework.utility.SOAPUtil;
import org.dordabex.framework.utility.StringUtil;

/**
 *  fw/fwAdmin
 *
 * Client web service wrapper used to
 * send a "Ping" request to the admin service.
 */
public class RequestPing 
	extends AdminRequester
{
	/**
	 * Log levels passed to the logger by this class.
	 */
	public static final short successMessage 		= 5;
	public static final short informationOnly 		= 10;
	
	/**
	 * Severity values; the catch block below logs with severeThrowException and then throws.
	 */
	public static final short severeThrowException = 0;				// throw exception, null result
	public static final short severeReturnNull 	= 1;				// just return null
	
	/**
	 * Pings the admin service and returns its reply.
	 *
	 * not username or password check at this level!
	 *
	 * @param requestPackage data to send to the server
	 * @exception FrameworkException the framework's general
	 * purpose exception
	 */
	public ResultPackage request(RequestPackage requestPackage)
		throws FrameworkException
	{   
        Logger logger = m_framework.getLogger();

		try 
		{
			// create client request message structure and 
			// service url needed by handler for this message's operation

			String requestType = "Ping";
			// The descriptor must be set before makeMessage, which builds the message structure
			// for this operation.
			setMessageDescriptor(requestType);
			SOAPMessage message = makeMessage();

			// now populate that structure's parameters with user input
			message = prepareMessage(message, requestPackage);

			// add the "requestType" node to the text element
			requestPackage.setRequestProp( "requestType", requestType );
			// The requestType prop is set on the package first because makeTextNode reads the
			// value from it by that key.
			message = makeTextNode( message, requestPackage, "requestType" );
			
			// now call the local framework code that calls 
			// the  web service request processor for this 
			// message
			SOAPMessage response = send(message, 
				getServiceURLFromProperty(
					m_framework, 
					"adminClient.ServiceURL"));

			// log the reply
			String textMessage = "admin/RequesterPing:  Reply received";
			logger.logMessage(textMessage, informationOnly);
			
			// get the return params from the returned message 
			ResultPackage resultPackage = new ResultPackage();
			// This unpack call takes no logger, unlike the other requesters.
			resultPackage = 
				SOAPUtil.unpackResponseParameters(resultPackage, response);

			// and get the return table and populate our dataModel table
			Vector rows = SOAPUtil.unpackTable(
				response, "resultRows", "resultRow", logger );
			// A null row set and an empty one are both reported as "no rows"; the vector itself is
			// stored unchanged.
			if (rows == null || rows.size() == 0 )
				textMessage = "admin/RequesterPing:  Reply has no rows";
			else
				textMessage = "admin/RequesterPing:  Reply has "+rows.size()+" row(s)";
			logger.logMessage(textMessage, successMessage);
				
			resultPackage.setResultRows( rows );

			// and return resulting data structure
			return resultPackage;
		}
		catch ( FrameworkException fe )
		{
			// Framework exceptions pass through unchanged; others are wrapped with code 1100 and
			// the stack trace in the text.
			throw fe;
		}
		catch ( Exception ex )
		{
			String textMessage = "admin/RequesterPing:  Exception caught:  \""  
				+ ex.getMessage() + "\", stack trace = \"" + StringUtil.stackTrace(ex) + "\"" ;
			logger.logError(textMessage, severeThrowException);
			throw new FrameworkException(
				1100, textMessage );
		}
	}

}
