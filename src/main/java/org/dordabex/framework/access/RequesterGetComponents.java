/*
 * Sends a GetComponents SOAP request to the URL named by the accessClient.ServiceURL property and
 * unpacks the reply into a ResultPackage of response parameters, attachments and resultRows.
 * Beyond what prepareMessage adds, the request carries an explicit requestType text node. A
 * FrameworkException passes through unlogged; any other exception is logged with its trace and
 * wrapped with code 113.
 */
package org.dordabex.framework.access;

import java.util.Vector;

import javax.xml.soap.SOAPMessage;

import org.dordabex.framework.dataModel.RequestPackage;
import org.dordabex.framework.dataModel.ResultPackage;
import org.dordabex.framework.utility.FrameworkException;
import org.dordabex.framework.utility.Logger;
import org.dordabex.framework.utility.SOAPUtil;
import org.dordabex.framework.utility.StringUtil;

/**
 * 
 * Submits a GetComponents request, which returns metadata for all components in 
 * the described object
 * 
 * 
 */
public class RequesterGetComponents
	extends AccessRequester
{
	
	/**
	 * Entry point for GetComponents request
	 * 
	 * @param requestPackage Parameters needed by request
	 * @return ResultPackage with returned, formatted data.
	 */
	public ResultPackage
		request (final RequestPackage requestPackage)
			throws FrameworkException
	{
		Logger logger = m_framework.getLogger();
		
		try
		{
			String requestType = "GetComponents";
			setMessageDescriptor (requestType);
	
			SOAPMessage message = makeMessage();
			message = prepareMessage (message, requestPackage);
			
			// The request type is stored on the request package first, because makeTextNode builds
			// the node from the requestType entry of that package.
			requestPackage.setRequestProp("requestType", requestType);
			message = makeTextNode (message, requestPackage, "requestType");
			
			SOAPMessage response = 
				send (message, getServiceURLFromProperty (m_framework, "accessClient.ServiceURL"));
			
			logger.logMessage ("RequesterGetComponents() " +
				"Reply message has the following attachments: " +
				SOAPUtil.getAttachmentReport (response),
				3);
			
			ResultPackage resultPackage = new ResultPackage();
	
			// Each unpack step returns the package to use next, so the reassignments keep the
			// returned object.
			resultPackage = SOAPUtil.unpackResponseParameters (resultPackage, response);
			resultPackage = receiveAttachments (response, resultPackage);
			
			Vector rows = 
				SOAPUtil.unpackDecodeTable
					(response, "resultRows", "resultRow", m_framework.getLogger());
			// A missing or empty table only changes the log line; the rows, possibly null, are
			// still stored.
			if (rows==null || rows.size()==0) {
				logger.logMessage ("RequesterGetComponents() Reply message has no rows", 3);
			}
			else {
				logger.logMessage ("RequesterGetComponents() Reply message has rows:" + rows.size(), 3);
			}
			
			resultPackage.setResultRows(rows);
			
			return resultPackage;
		}
		catch (FrameworkException fe) {
			throw fe;
		}	
		catch (Exception ex) {
			logger.
				logError ("RequesterGetComponents() Exception: " + 
					ex.getMessage(), 3);
			// Unlike the single-component requester, the trace is logged as an error at level 3
			// and the log is not flushed.
			logger.logError("RequesterGetComponents trace:"+StringUtil.stackTrace(ex), 3);
			
			throw new FrameworkException 
				(113, "RequesterGetComponents() " + ex.getMessage());
		}
	}
    
} //end class RequesterGetComponents
