/*
 * Sends one metadata search through AccessClient and logs the result package and each of its
 * result rows. Credentials and service come from the QA property file, while the collection, index
 * and query text are fixed here. The query is a small XML document built from queryType, metaField
 * and text. Errors are logged with a stack trace and flushed, but not rethrown.
 */
package org.dordabex.framework.qa;

import java.util.Properties;

import org.dordabex.framework.client.AccessClient;
import org.dordabex.framework.dataModel.RequestPackage;
import org.dordabex.framework.dataModel.ResultPackage;
import org.dordabex.framework.utility.FrameworkException;
import org.dordabex.framework.utility.Logger;
import org.dordabex.framework.utility.PropertiesUtil;
import org.dordabex.framework.utility.StringUtil;

public class AccessQueryTest_XTF extends QABase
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

			// Only the QA property file is loaded here; it supplies the user ID, auth code and
			// service sent with the request.
			Properties qaProperties = PropertiesUtil.loadProperties(logger, qaPropertyFileName);

			// Define a query.
			String queryType = "meta";
			String metaField = "Creator";
			String text = "Frasher";
			// With queryType "meta" the term gets a metaField attribute, giving <query>, <meta>,
			// <term metaField="Creator">, the text, then closing tags; any other type would write
			// a bare <term>.
			String query =	"<query>\n" +
				"  <" + queryType + ">\n" +
				"    <term " + (queryType.equals("meta")?"metaField=\"" + metaField + "\">":">") + text + "</term>\n" +
				"  </" + queryType + ">\n" +
				"</query>";

			RequestPackage requestPackage = new RequestPackage();
			requestPackage.setRequestProp("userID",qaProperties.getProperty("accessClient.userID"));
			requestPackage.setRequestProp("collectionID","LSTAOxnard");
        requestPackage.setRequestProp("authCode",qaProperties.getProperty("accessClient.authCode"));
			requestPackage.setRequestProp("service",qaProperties.getProperty("accessClient.service"));
			requestPackage.setRequestProp("querytype", "XTFOBJECT");
			requestPackage.setRequestProp("indexID", "framework-metadata");
			requestPackage.setRequestProp("query", query);
			requestPackage.setRequestProp("requestType","QueryObjects");


			// requestType "QueryObjects" together with querytype "XTFOBJECT" and indexID select
			// the kind of search asked of the service.
			ResultPackage resultPackage = client.request(requestPackage);
			logger.logMessage("AccessQueryTest_XTF: result properties: " + resultPackage.toString(), 3);

			// Now go after "result rows"
			Properties[] resultRows = resultPackage.getResultRows();

			// getResultRows can return null, for example when nothing matched, so the loop is
			// guarded; each row is a Properties logged through its toString.
			if(resultRows != null)
			{
				for(int i = 0; i < resultRows.length; i++)
				{
					logger.logMessage("AccessQueryTest_XTF: Result row: " + i + ":" + resultRows[i], 3);
				}
			}

			logger.flush();

		}
		catch (FrameworkException fe)
		{
		    // Both catch blocks log and flush only, so main returns normally after a failed
		    // request.
		    logger.logError("AccessQueryTest_XTF: Problem with client.  Exception: " + "\"" + fe + "\".  " +
			  "Stack Trace = " + "\"" + (StringUtil.stackTrace(fe)) + "\"",0);
			logger.flush();
		}
		catch (Exception e)
		{
			logger.logError("AccessQueryTest_XTF:  Unable to perform requested method.  Exception:  " + "\"" + e + "\".  " +
				"Stack Trace = " + "\"" + StringUtil.stackTrace(e) + "\"",0);
			logger.flush();
		}
	}

	public String getClientName()
	{
		String m_clientName = "AccessQueryTest_XTF";
		return m_clientName;
	}

}
