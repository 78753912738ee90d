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
 *  Generic "query" requester concrete type.
 */
public class RequesterQueryObjects extends MetasearchRequester
{

	/** Method to submit a QueryObjects request
	 */
	 public ResultPackage request(RequestPackage metasearchRequest) 
			throws FrameworkException 
	{
		Logger logger = m_framework.getLogger();
		ResultPackage mResult;
		try 
		{
			// Specify the Request Type: a string that designates the type of SOAP reply
			// that will be returned.
			String requestType = "QueryObjects";
	
			// Set the message attributes (i.e. URI and ShortName) based on the requestType.
			setMessageDescriptor(requestType);
	
			// Make the SOAP message.	
			SOAPMessage message = makeMessage();
			// Prepare the message.	
			message = prepareMessage(message, metasearchRequest);
	
			// Invoke the client for sending the attachments and receiving the response.
			// Response is in SOAP format.
			SOAPMessage response =
			send(
				message, 
				getServiceURLFromProperty(m_framework, "metasearchClient.ServiceURL"));
	
			// Report if the returned message contains attachments.
			logger.logMessage("RequesterQueryObjects() Reply message has the following attachments: " +
				  SOAPUtil.getAttachmentReport(response),  Logger.LL_INFO);
			 // Get the meta search result parameters that were sent.
			mResult = new ResultPackage();
			// Reassigned from the return value, like receiveAttachments below.
			mResult = SOAPUtil.unpackResponseParameters(mResult, response);
			mResult = this.receiveAttachments(response, mResult);
	
	
			// Get the meta search result rows that were sent.
			 Vector rows = SOAPUtil.unpackDecodeTable(response, "resultRows", "resultRow",m_framework.getLogger());
			 if (rows == null || rows.size() == 0)
			 		logger.logMessage("RequesterQueryObjects() Reply message has no rows", Logger.LL_INFO);
			 else
			 		logger.logMessage("RequesterQueryObjects() Reply message has rows:"
			 			+rows.size(), Logger.LL_INFO);
			 // Null or empty rows are stored as they are.
			 mResult.setResultRows(rows);
		}
		catch(FrameworkException fe)
		{
			throw(fe);
		} 
		catch (Exception ex) 
		{
			logger.logError("RequesterQueryObjects() Exception: "+ ex.getMessage(), Logger.LL_INFO); 
			logger.logMessage("RequesterQueryObjects() stackTrace"+StringUtil.stackTrace(ex), Logger.LL_DEBUG);
			// Non-framework failures become status 903 rather than UNKNOWN. The stack trace goes
			// only to the debug log.
			throw new FrameworkException(903,
				"RequesterQueryObjects() "+ex.getMessage());		
		}
		// Reached only on success. The exception paths return without this flush.
		m_framework.getLogger().flush();
		return mResult;
	}// end of request
}
