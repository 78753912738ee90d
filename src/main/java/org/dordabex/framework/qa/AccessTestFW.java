/*
 * Fetches the FULL parts of one object through an AccessClient that is initialized with a
 * Framework built here, then writes each attachment to a directory. Credentials, service and the
 * download directory all come from the same "access"/"client" property files. Unlike the other
 * access tests, a failure is logged and then rethrown as a FrameworkException with code 903.
 */
package org.dordabex.framework.qa;

import java.util.Vector;

import org.dordabex.framework.client.AccessClient;
import org.dordabex.framework.dataModel.IPComponent;
import org.dordabex.framework.dataModel.RequestPackage;
import org.dordabex.framework.dataModel.ResultPackage;
import org.dordabex.framework.utility.Framework;
import org.dordabex.framework.utility.FrameworkException;
import org.dordabex.framework.utility.StringUtil;

public class AccessTestFW extends QABase
{

	public static void main(String[] args) throws FrameworkException
	{
      String[] propertiesFiles = getPropertyFileNames("access", "client");
      // Built outside the try, so a failure here reaches the caller of main directly, without the
      // logging below.
      Framework fw = new Framework(propertiesFiles);

		RequestPackage requestPackage = new RequestPackage();
		requestPackage.setRequestProp("userID",fw.getProperty("accessClient.userID"));
      requestPackage.setRequestProp("authCode",fw.getProperty("accessClient.authCode"));
		requestPackage.setRequestProp("service",fw.getProperty("accessClient.service"));
		requestPackage.setRequestProp("accessGroupID","cdlqaA2I1");
		requestPackage.setRequestProp("objectID","13030-fq2n58czd");


      requestPackage.setRequestProp("objectParts", "FULL");
		requestPackage.setRequestProp("deliveryFormat", "CP");


		try
		{
			AccessClient client = new AccessClient();
			// The client gets the same Framework that supplied the credentials above, so both read
			// one set of properties.
			client.initialize(fw);

         // The request type is set last, after the client exists; all other request properties
         // were set before the try.
         requestPackage.setRequestProp("requestType","GetObject");

         ResultPackage resultPackage = client.request(requestPackage);

         fw.getLogger().logMessage("AccessTestFW: result properties: " + resultPackage.toString(), 3);

         // Now go after any attachments:
         Vector attachments = resultPackage.getAttachments();
         String userHome = fw.getProperty("InfrastructureTest.userHome");

         // Each attachment is cast to IPComponent and written under InfrastructureTest.userHome; a
         // failed cast or write goes to the catch below.
         for(int i=0 ; i < attachments.size(); i++)
         {
            IPComponent ipComponent = (IPComponent) attachments.get(i);
            ipComponent.writeAttachmentToFile(userHome);
         }

         fw.getLogger().logMessage("AccessTestFW-getting vector of IP attachments: " + (resultPackage.getAttachments()).toString(), 3);

         fw.getLogger().flush();
      }
		catch (Exception e)
		{
         // The message carries the exception text and its stack trace; it is logged, and the same
         // text becomes the 903 exception thrown out of main.
         String textMessage = "AccessTestFW:  Unable to getObject.  Exception:  " +
            "\"" + e.getMessage() + "\".  " +
            "Stack trace = " + "\"" + StringUtil.stackTrace(e) + "\"";

         fw.getLogger().logError(textMessage, 0);
         fw.getLogger().flush();
         throw new FrameworkException(903, textMessage);
		}

	}

	public String getClientName()
	{
		String m_clientName = "AccessTestFW";
		return m_clientName;
	}

}
