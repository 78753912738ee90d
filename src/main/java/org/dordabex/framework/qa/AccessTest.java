/*
 * Fetches one object with a GetObject request through AccessClient, logs the result, and writes
 * each returned attachment to a local directory. Credentials come from the QA property file, while
 * the target directory comes from the client's own properties. Object, version, access group, the
 * SUMMARY parts and the CP delivery format are fixed. Errors are logged with a stack trace and
 * flushed, not rethrown.
 */
package org.dordabex.framework.qa;

import java.util.Properties;
import java.util.Vector;

import org.dordabex.framework.client.AccessClient;
import org.dordabex.framework.dataModel.IPComponent;
import org.dordabex.framework.dataModel.RequestPackage;
import org.dordabex.framework.dataModel.ResultPackage;
import org.dordabex.framework.utility.FrameworkException;
import org.dordabex.framework.utility.Logger;
import org.dordabex.framework.utility.PropertiesUtil;
import org.dordabex.framework.utility.StringUtil;

public class AccessTest extends QABase
{

	public static void main (String args[]) throws FrameworkException
	{
		Logger logger = null;
		try
		{
			AccessClient client = new AccessClient();
			logger = client.getLogger();

			String[] qaPropertyFileName = new String[1];
			qaPropertyFileName[0] = getQAPropertyFileName();

			// These QA properties supply only the credentials and service; the download directory
			// at the attachment loop is read from the client instead.
			Properties qaProperties = PropertiesUtil.loadProperties(logger, qaPropertyFileName);

			RequestPackage requestPackage = new RequestPackage();
			requestPackage.setRequestProp("userID",qaProperties.getProperty("accessClient.userID"));
			requestPackage.setRequestProp("collectionID","LSTAOxnard");
            requestPackage.setRequestProp("authCode",qaProperties.getProperty("accessClient.authCode"));
			requestPackage.setRequestProp("service",qaProperties.getProperty("accessClient.service"));
			requestPackage.setRequestProp("objectID","13030-kt309nc44h");
			requestPackage.setRequestProp("accessGroupID","accessgroup01");
			requestPackage.setRequestProp("version","1");
			requestPackage.setRequestProp("objectParts","SUMMARY");
			requestPackage.setRequestProp("deliveryFormat","CP");
			requestPackage.setRequestProp("requestType","GetObject");

			// The request goes out only after every property is set; the result's toString is
			// logged as a whole.
			ResultPackage resultPackage = client.request(requestPackage);
			logger.logMessage("AccessTest: result properties: " + resultPackage.toString(), 3);

			// Now go after any attachments:
			Vector attachments = resultPackage.getAttachments();
			String userHome = client.getProperty("InfrastructureTest.userHome");
			// The attachments Vector is used without a null check, and each element is cast to
			// IPComponent; a failed cast lands in the general catch below.
			for(int i=0 ; i < attachments.size(); i++)
			{
				IPComponent ipComponent = (IPComponent) attachments.get(i);
				// Each attachment is written under the userHome directory taken from the
				// InfrastructureTest.userHome property.
				ipComponent.writeAttachmentToFile(userHome);
			}

			logger.logMessage("AccessTest-getting vector of IP attachments: " + (resultPackage.getAttachments()).toString(), 3);

			logger.flush();

		}
		catch (FrameworkException fe)
		{
		    // Failures are logged and flushed only, so main finishes normally when the request
		    // fails.
		    logger.logError("AccessTest:  Problem with client.  Exception: "  + "\"" + fe + "\".  " +
			  "Stack trace = " + "\"" + (StringUtil.stackTrace(fe)) + "\"",0);
			logger.flush();
		}
		catch (Exception e)
		{
			logger.logError("AccessTest:  Unable to perform requested method.  Exception:  " + "\"" + e + "\".  " +
			  "Stack trace = " + "\"" + StringUtil.stackTrace(e) + "\"",0);
			logger.flush();
		}
	}

	public String getClientName()
	{
		String m_clientName = "AccessTest";
		return m_clientName;
	}

}
