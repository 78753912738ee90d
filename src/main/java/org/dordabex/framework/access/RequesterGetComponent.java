/*
 * Sends a GetComponent SOAP request to the URL named by the accessClient.ServiceURL property and
 * unpacks the reply into a ResultPackage. Response parameters are unpacked first, then
 * attachments, then the resultRows table. A FrameworkException passes through unlogged; any other
 * exception is logged and wrapped with code 903.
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

public class RequesterGetComponent 
	extends AccessRequester
{
   
    /**
     * Call the GetComponent service.
     * 
     * @param requestPackage	contains objectID, component name, etc.
	 * @return ResultPackage		contains resulting input stream
     */
    public ResultPackage
    	request (final RequestPackage requestPackage)
    		throws FrameworkException
    	{
    	Logger logger = m_framework.getLogger();
    	ResultPackage resultPackage = null;
    	
		try
		{
			String requestType = "GetComponent";
			setMessageDescriptor (requestType);
	
			SOAPMessage message = makeMessage();
			// The message returned by prepareMessage replaces the one from makeMessage.
			message = prepareMessage (message, requestPackage);
			
			SOAPMessage response = 
				send (message, getServiceURLFromProperty (m_framework, "accessClient.ServiceURL"));
			
			logger.
				logMessage ("RequesterGetComponent() " +
					"Reply message has the following attachments: " +
					SOAPUtil.getAttachmentReport (response),
					3);
			
			resultPackage = new ResultPackage();
	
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
				logger.logMessage ("RequesterGetComponent() Reply message has no rows", 3);
			}
			else {
				logger.logMessage ("RequesterGetComponent() Reply message has rows:" + rows.size(), 3);
			}
			
			resultPackage.setResultRows(rows);
		}
		catch (FrameworkException fe) {
			throw fe;
		}
		catch (Exception ex) {
			logger.
				logError ("RequesterGetComponent() Exception: " + 
					ex.getMessage(), 3);
			
			logger.logMessage ("RequesterGetComponent() stackTrace" + 
				StringUtil.stackTrace(ex),
				10);
			
			throw new FrameworkException 
				(903, "RequesterGetComponent() " + ex.getMessage());
		}
		
		// The flush runs only on success, since every exception path leaves before it.
		logger.flush();
		return resultPackage;
    }
}
