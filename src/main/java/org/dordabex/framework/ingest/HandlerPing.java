package org.dordabex.framework.ingest;

import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;

import org.dordabex.framework.dataModel.AIPackage;
import org.dordabex.framework.dataModel.IngestResult;
import org.dordabex.framework.dataModel.SIPackage;
import org.dordabex.framework.utility.FrameworkException;
import org.dordabex.framework.utility.Logger;
import org.dordabex.framework.utility.PropertiesUtil;
import org.dordabex.framework.utility.StringUtil;

/**
 *  Handles a ping request.  It does not pass information on to the AIP level.
 */
public class HandlerPing extends IngestHandler
{
	/* internal class constants */

	/** Severity levels for logged error messages. */
	public final static short successMessage = 5;
	/**
	 * Only successMessage and severeThrowException are passed to the logger in this class; the
	 * other two levels are declared alongside them.
	 */
	public static final short informationOnly = 10;
	public final static short severeThrowException = 0;
	public final static short severeReturnNull = 1;


	/**  Constructor for the HandlerPing object. */
	public HandlerPing()
	{
	}


	/**
	 *  This method determines whether or not the user is using the "pingo"
	 *  account.  If so, in addition to the timestamp, ping returns the
	 *  framework properties whose names are not excluded.  If the
	 *  user is not using the "pingo" account, it only returns the timestamp
	 *  and the framework version.
	 *
	 *@param  query          The siPackage recieved from the SIParser
	 *@return                IngestResult object containing the response
	 *      The timestamp
	 *      AND (if this is the "pingo" user)
	 *      Selected framework properties
	 *@exception  FrameworkException
	 */
	public IngestResult handle(
		SIPackage query)
		throws FrameworkException
	{
		// local data
		boolean isPinger = false;
		Logger logger = m_framework.getLogger();

		try
		{
			// Authenticate the user.  Only "pingo" gets detailed information
			String usr_id = query.getSubmitterID();
			String password = query.getAuthCode();

			// Detailed output needs the exact id "pingo" and a non-empty password; anyone else
			// still gets the timestamp and version, so a failed check is not an error here.
			if (usr_id != null && usr_id.equals("pingo") && password != null &&
				password.length() != 0)
			{
				org.dordabex.framework.security.SecurityManager secMgr =
					m_framework.getSecurityManager();
				// A missing security manager is only fatal for the "pingo" path; other callers
				// never reach this lookup.
				if (secMgr == null)
				{
					String text = "ingest/HandlerPing:  "
						+ "Unable to locate Security Manager";
					logger.logError(text, severeThrowException);
					throw new FrameworkException(130, text);
				}

				// A wrong password leaves isPinger false and the response silently drops to the
				// basic form.
				if (secMgr.checkUser(usr_id, password))
				{
					isPinger = true;
				}
			}

			// Create the IngestResult object
			IngestResult result = new IngestResult();
			Properties props = new Properties();


			// Add the timestamp to the properties
			props.setProperty("ping.Timestamp", (new Date()).toString());


			// Get the version number of the framework
			String version = m_framework.getProperty("framework.Version");
			// A missing version is reported as "[EMPTY]" so the key is always present in the
			// reply.
			if (version == null)
			{
				props.setProperty("framework.Version", "[EMPTY]");
			}
			else
			{
				props.setProperty("framework.Version", version);
			}


			// Add all the current framework properties (if this is a valid response)
			String excludeNames = m_framework.getProperty(
				"ping.excludePropertyNamesContaining");
			Properties frameworkProps = m_framework.getAllProperties();

			// With no exclusion setting, no properties are returned at all, even to "pingo", so
			// the setting acts as an opt-in.
			if (isPinger && excludeNames != null && frameworkProps != null)
			{
				// Parse the excludeNames string to determine the names to exclude
				String[] excludeList = excludeNames.split(",");
				boolean excludeMe;

				// Parse the framework properties and add them to the props object
				for (Enumeration en = frameworkProps.keys();
					en.hasMoreElements(); )
				{
					// Get the property name
					String pname = (String)en.nextElement();

					// Don't output the version number (it is added separately above)
					if (pname.equals("framework.Version"))
						continue;

					// Exclude any properties containing any one of the names in the list
					excludeMe = false;
					// Matching is a case-insensitive substring test: an entry "pass" removes both
					// "db.Password" and "ping.passThrough". A trailing comma yields an empty
					// entry, and an empty entry matches every name.
					for (int i = 0; i < excludeList.length; i++)
					{
						if (pname.toLowerCase().indexOf(excludeList[i].
								toLowerCase()) >= 0)
						{
							excludeMe = true;
							break;
						}
					}

					// If its not excluded, copy it to the fin list
					if (!excludeMe)
					{
						String pval = frameworkProps.getProperty(pname);
						props.setProperty(pname, pval);
					}
				}
			}


			// Create an encoded properties object
			props = PropertiesUtil.encodeProperties(props);

			// Add the properties to the result object
			result.addProperties(props);


			// Log the ping
			String text = "ingest/HandlerPing:  ";
			// The log line records only whether the caller was "pingo", never the properties that
			// were returned.
			if (isPinger)
			{
				text += "responded successfully to \"ping\" from user \"pingo\"";
			}
			else
			{
				text += "responded successfully to \"ping\" from a non-\"pingo\" user";
			}

			logger.logMessage(text, successMessage);

			return result;
		}
		catch (FrameworkException fe)
		{
			String text = "ingest/HandlerPing:  FrameworkException caught:  "
				+ "\"" + fe.getMessage() + "\", stack trace = "
				+ "\"" + StringUtil.stackTrace(fe) + "\"";

			logger.logError(text, severeThrowException);
			// Framework errors are rethrown unchanged so their codes reach the caller; anything
			// else is wrapped as code 1100.
			throw fe;
		}
		catch ( Exception e )
		{
			String text = "ingest/HandlerPing:  Exception caught:  "
				+ "\"" + e.getMessage() + "\", stack trace = "
				+ "\"" + StringUtil.stackTrace(e) + "\"";

			logger.logError(text, severeThrowException);
			throw new FrameworkException(1100, text);
		}
	}


	/**
	 *  No implementation necessary -- will not be called, since IngestHandler.Parse() is not
	 *  called by this class.
	 *
	 *@param  aip          An AIPacakge created in the Parse method
	 *@return              IngestResult the result of the ingest
	 */
	public IngestResult Ingest(
		AIPackage aip)
	{
		// Returns null because handle() builds its reply directly and never calls this.
		return null;
	}
}
