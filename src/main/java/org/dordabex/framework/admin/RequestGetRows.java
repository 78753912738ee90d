package org.dordabex.framework.admin;

import java.util.Vector;

import javax.xml.soap.SOAPMessage;

import org.dordabex.framework.dataModel.RequestPackage;
import org.dordabex.framework.dataModel.ResultPackage;
import org.dordabex.framework.utility.FrameworkException;
import org.dordabex.framework.utility.Logger;
import org.dordabex.framework.utility.SOAPUtil;

/**
 *  fw/adminClient/Get Rows Requester
 *
 *	      Makes a client "GetRows" request to the
 *        fw/adminClient web service. <p>
 */
public class RequestGetRows 
	extends AdminRequester
{
	/**
	 * This is the client's interface to get rows.
	 *
	 * not username or password check at this level!
	 *
	 * Returns the result parameters and the returned rows
	 *
	 * @param requestPackage data to send to the server 
	 * @exception FrameworkException the framework's general
	 * purpose exception
	 */
	public ResultPackage request(RequestPackage requestPackage)
		throws FrameworkException
	{
		// The logger is fetched before the try so the generic catch below can log through it.
		Logger logger = m_framework.getLogger();

		try 
		{
			// create client request message structure and 
			// service url needed by handler for this message's operation

			String requestType = "GetRows";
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

			// log this message if wanted
			String messageAsString = 
				SOAPUtil.writeToLog(message, m_framework.getLogger());
			logger.logMessage(
				"requestGetRows() Populate message consists of the "+
				"following: "+messageAsString, 3);

			// now call the local framework code that calls 
			// the  web service request processor for this 
			// message
			SOAPMessage response = send(message, 
				getServiceURLFromProperty(
					m_framework, 
					"adminClient.ServiceURL"));

			// log the reply message if wanted
			messageAsString = SOAPUtil.writeToLog(response, 
				m_framework.getLogger());
			logger.logMessage(
				"RequestGetRows() Reply message consists of the "+
				"following: "+messageAsString, 3);

			// get the return params from the returned message 
			// param or leave at default

			ResultPackage resultPackage = 
				new ResultPackage();
			// The returned package replaces the local one, so any defaults in the new
			// ResultPackage survive only if the unpacker keeps them.
			resultPackage = 
				SOAPUtil.unpackResponseParameters(
					resultPackage, response, m_framework.getLogger() );

			// and get the return table and populate our dataModel table
			Vector rows = SOAPUtil.unpackTable(
				response, 
				"resultRows", "resultRow", m_framework.getLogger() );
			// Rows are read from "resultRows"/"resultRow" elements of the reply and stored as
			// given, even if null or empty.
			resultPackage.setResultRows( rows );

			// and return resulting data structure
			return resultPackage;
		}
		catch ( FrameworkException fe )
		{
			// Framework exceptions pass through unchanged; only other exceptions are logged and
			// wrapped with code 902.
			throw fe;
		}
		catch ( Exception ex )
		{
			logger.logError(
				"RequestGetRows() Exception: "+
				ex.getMessage(), 3);
			throw new FrameworkException(
				902,
				"RequestGetRows() "+ex.getMessage() );
		}
	}

}
