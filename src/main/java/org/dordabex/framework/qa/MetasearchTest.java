/*
 * Runs two checks against the metasearch service from the command line: a Ping request and then a
 * Connection request, logging each reply. main loads the QA properties, builds one RequestPackage
 * with service and client fields, calls pingTest, adds the user credentials, and passes that same
 * package to connectionTest. Each test creates its own MetasearchClient and points the shared
 * static logger at that client's logger, so printDecodedTestProperties writes wherever the latest
 * client logs. Exceptions from each test's request and result handling are caught and logged
 * inside that test, so a failed ping does not stop the connection test.
 */
package org.dordabex.framework.qa;

import java.util.Arrays;
import java.util.Enumeration;
import java.util.Properties;

import org.dordabex.framework.client.MetasearchClient;
import org.dordabex.framework.dataModel.RequestPackage;
import org.dordabex.framework.dataModel.ResultPackage;
import org.dordabex.framework.utility.FileLogger;
import org.dordabex.framework.utility.FrameworkException;
import org.dordabex.framework.utility.Logger;
import org.dordabex.framework.utility.PropertiesUtil;
import org.dordabex.framework.utility.StringUtil;

/**
 * runs ping and connection tests against the metasearch service
 */
public class MetasearchTest extends QABase {

    /**
     * Passed as the second argument of every logMessage call in this file: the start line, reply
     * summaries, row headings and property lines.
     */
    public static final short metasearchResultsPrint      =  3 ;
    public static final short successMessage              =  5 ;
    public static final short informationOnly             = 10 ;

    /**
     * severeThrowException is passed to logError by main when the run as a whole fails;
     * severePingFailed is what both test methods pass when their own request fails.
     */
    public static final short severeThrowException        = 0 ;
    public static final short severePingFailed            = 1 ;

    /**
     * Static so that main and the static printDecodedTestProperties share it. It starts as a
     * FileLogger and is reassigned to each new client's logger, so output follows the client
     * created most recently.
     */
    private static Logger logger;

    /**
     * Hold the reply and its decoded rows from the latest test; connectionTest overwrites what
     * pingTest left here.
     */
    private ResultPackage resultPackage;
    private Properties[] resultProperties;
    
    public static void main(String[] args) throws FrameworkException
    {
        // Created and initialised outside the try, so a failure here leaves main directly. Until a
        // client's logger replaces it, this FileLogger is what the catch blocks below write to.
        logger = new FileLogger();
        logger.initialize("ping");

            // instantiate my test driver instance
            MetasearchTest test = new MetasearchTest();

            // run ping and connection tests
        try
        {
            // get a Metasearch client for this driver's use
            MetasearchClient client = new MetasearchClient();

            // From here on main logs through the client's logger; an exception thrown before this
            // point is logged to the FileLogger instead.
            logger = client.getLogger();

            // The inner braces confine the one-element file-name array to the loading step.
            Properties qaProperties;
            {
                String[] qaPropertyFileName =
                {
                    QABase.getQAPropertyFileName()
                };
                qaProperties = PropertiesUtil.loadProperties (
                    logger, qaPropertyFileName);
            }

            // The service URL comes from the client's own properties, not from the QA properties
            // loaded above.
            logger.logMessage ("MetasearchTest start:" +
                               " - MetasearchReceiver: " +
                               client.getProperty(
                               "metasearchClient.ServiceURL"),
                               metasearchResultsPrint);

            // prepare the basic request entity
            RequestPackage requestPackage = new RequestPackage();
            // These values come from metasearchClient.* keys in the QA properties. pingTest builds
            // its own request and ignores them, so only the connection request carries them.
            requestPackage.setRequestProp("service",
                qaProperties.getProperty("metasearchClient.service"));
            requestPackage.setRequestProp("clientIPAddr",
                qaProperties.getProperty("metasearchClient.clientIPAddr"));
            requestPackage.setRequestProp("clientCampus",
                qaProperties.getProperty("metasearchClient.clientCampus"));
            requestPackage.setRequestProp("siteID",
                qaProperties.getProperty("metasearchClient.siteID"));
            requestPackage.setRequestProp("objectParts",
                qaProperties.getProperty("metasearchClient.objectParts"));

            // first, let's run "ping" to see that if we're able to talk
            // to the service at all
            test.pingTest(qaProperties, requestPackage);

            // then complete the request and test a connection
            requestPackage.setRequestProp("userID",
                qaProperties.getProperty("metasearchClient.userID"));
            // Credentials are added only after the ping, so they travel in the connection request
            // together with the fields set above.
            requestPackage.setRequestProp("authCode",
                qaProperties.getProperty("metasearchClient.authCode"));

            // connectionTest sets requestType on this same object, so the package main built is
            // changed by the call.
            test.connectionTest(qaProperties, requestPackage);

            // flush my logger
            logger.flush();

         } // end try
         catch (FrameworkException fe)
         {
            // Both catches log at severeThrowException and flush, so main returns normally instead
            // of rethrowing.
            logger.logError ("MetasearchTest: Problem with client. Exception: " + fe, severeThrowException);
            // flush my logger
            logger.flush();
         }
         catch (Exception e)
         {
            // Catches anything else thrown in the try, including unchecked exceptions from the
            // steps above.
            logger.logError ("MetasearchTest: Unable to perform requested method. Exception: " + e, severeThrowException);
            // flush my logger
            logger.flush();
         }

    } // end of main method

    /**
     * Sends a Ping request and logs the reply's summary properties and each decoded row. The
     * passed package is replaced by a fresh one, so the request holds only requestType and, when
     * ping.userId and ping.authCode are both present, those two values; empty strings still count
     * as present here.
     */
    public void pingTest(Properties qaProperties,
        RequestPackage requestPackage)
    {
        String textMessage = null;

        String pingUserId = qaProperties.getProperty("ping.userId");
        String pingAuthCode = qaProperties.getProperty("ping.authCode");

        // A new client per test; its logger replaces the shared static one, so
        // printDecodedTestProperties writes there too.
        MetasearchClient metasearchClient = new MetasearchClient();

        logger = metasearchClient.getLogger();
        // prepare a Metasearch request for pinging
        requestPackage = new RequestPackage();

        if (pingUserId != null && pingAuthCode != null) {
            requestPackage.setRequestProp("userID", pingUserId);
            requestPackage.setRequestProp("authCode", pingAuthCode);
        }

        requestPackage.setRequestProp("requestType", "Ping");

        // Any exception from the request, from reading a null result, or from decoding a row ends
        // the whole test in the catch below, and rows after the failing one are not logged.
        try
        {
            // ping uses the requestType "Ping"
            // get the reply from metasearch
            resultPackage = metasearchClient.request(requestPackage);

            textMessage =
                "Ping:  ping metasearch result properties:  " +
                resultPackage.getResultProp().toString();
            logger.logMessage(textMessage,
                metasearchResultsPrint);

            // get the resulting rows from metasearch
            resultProperties = resultPackage.getResultRows();

            // any rows to return?
            if (resultProperties == null || resultProperties.length == 0)
            {
                textMessage =
                    "Ping:  ping metasearch produced no results rows";
                logger.logMessage(textMessage, metasearchResultsPrint);
            }
            else // result rows exist - process each one
            {
                // Each row is replaced in place by its decoded form, so the resultProperties field
                // ends up holding decoded rows. Headings count from 1: a reply with three rows
                // logs row numbers 1, 2 and 3.
                for (int i = 0; i < resultProperties.length; i++)
                {
                   // decode this row into a properties list
                   resultProperties[i] =
                       PropertiesUtil.decodeProperties(resultProperties[i]);

                   textMessage =
                       "Ping:  ping metasearch result row number " +
                       (i+1) +
                       ":";
                   logger.logMessage(textMessage, metasearchResultsPrint);
                   printDecodedTestProperties(resultProperties[i], "Ping");

                }
            }
        }
        catch (Exception e)
        {
            // handle this exception
            textMessage =
                "Ping:  an exception occurred during the attempt to " +
                "ping metasearch.  " +
                "exception = \"" +
                e.getMessage() +
                "\", stack trace = \"" +
                StringUtil.stackTrace(e) +
                "\"";
            // Logged and not rethrown, so main goes on to the connection test.
            logger.logError(textMessage, severePingFailed);
        }
    }

    /**
     * Sends a Connection request on the caller's package, which main has filled with service,
     * client and credential fields, and logs the reply the same way pingTest does.
     */
    public void connectionTest(Properties qaProperties,
        RequestPackage requestPackage)
    {
        String textMessage = null;

        MetasearchClient metasearchClient = new MetasearchClient();

        logger = metasearchClient.getLogger();

        // Sets the type on the caller's package itself, overwriting any earlier requestType value
        // in it.
        requestPackage.setRequestProp("requestType", "Connection");

        try
        {
            // connection uses the requestType "Connection"
            // get the reply from metasearch
            resultPackage = metasearchClient.request(requestPackage);

            // get the resulting properties from metasearch
            textMessage =
                "Connection:  connection metasearch result properties:  " +
                resultPackage.getResultProp().toString();
            logger.logMessage(textMessage, metasearchResultsPrint);

            // get the resulting rows from metasearch
            resultProperties = resultPackage.getResultRows();

            // any rows to return?
            if (resultProperties == null || resultProperties.length == 0)
            {
                textMessage =
                    "Connection:  connection metasearch produced no results rows";
                logger.logMessage(textMessage, metasearchResultsPrint);
            }
            else // result rows exist - process each one
            {
                // Rows are decoded in place and printed; printDecodedTestProperties skips the
                // timestamp step for this test name.
                for (int i = 0; i < resultProperties.length; i++)
                {
                   // decode this row into a properties list
                   resultProperties[i] =
                       PropertiesUtil.decodeProperties(resultProperties[i]);

                   textMessage =
                       "Connection:  connection metasearch result row number " +
                       (i+1) +
                       ":";
                   logger.logMessage(textMessage, metasearchResultsPrint);
                   printDecodedTestProperties(resultProperties[i], "Connection");

                }
            }
        }
        catch (Exception e)
        {
            // handle this exception
            textMessage =
                "Connection:  an exception occurred during the attempt to " +
                "connect to metasearch.  " +
                "exception = \"" +
                e.getMessage() +
                "\", stack trace = \"" +
                StringUtil.stackTrace(e) +
                "\"";
            // Uses the same severity as a failed ping.
            logger.logError(textMessage, severePingFailed);
        }
    }

   /**
    * Returns the fixed literal "MetasearchTest" on every call.
    */
   public String getClientName()
   {
      String m_clientName = "MetasearchTest";
      return m_clientName;
   }

    // print the results of my ping & connection testing
	private static void printDecodedTestProperties
        (Properties testProperties, String testName)
	{

        // a number of values that need some special help
        String propertyName;
        // Logs one decoded row for the named test: for "Ping" the ping.Timestamp value first, then
        // framework.Version for either test, then every other key in sorted order, and finally
        // flushes the shared logger.
        String propertyValue;
        String textMessage;

        // first the special cases - timestamp, then framework wrapper version
        if (testName.equals("Ping"))
        {
            // Only the Ping test reports the timestamp, writing a "no value" line when it is
            // missing.
            propertyName = "ping.Timestamp";
            propertyValue = testProperties.getProperty(propertyName);

            if (propertyValue != null)
            {
                textMessage =
                    testName +
                    ":      property name = \"" +
                    propertyName +
                    "\", property value = \"" +
                    propertyValue +
                    "\"";
                logger.logMessage(textMessage, metasearchResultsPrint);
            }
            else
            {
                textMessage =
                    testName +
                    ":      no value for property name = \"" +
                    propertyName +
                    "\"";
                logger.logMessage(textMessage, metasearchResultsPrint);
            }
        }

        // framework.Version is reported for both tests, with a "no value" line if it is absent.
        propertyName = "framework.Version";
        propertyValue = testProperties.getProperty(propertyName);

        if (propertyValue != null)
        {
            textMessage =
                testName +
                ":      property name = \"" +
                propertyName +
                "\", property value = \"" +
                propertyValue +
                "\"";
            logger.logMessage(textMessage, metasearchResultsPrint);
        }
        else
        {
            textMessage =
                testName +
                ":      no value for property name = \"" +
                propertyName +
                "\"";
            logger.logMessage(textMessage, metasearchResultsPrint);
        }

        // now print all other properties, sorted by their property names
        Enumeration propertyKeys = testProperties.keys();
        // The array is sized by size() and filled from keys(), which walk the same table, so the
        // index stays in range; only keys stored directly in this object are listed, not any
        // defaults behind it.
        String[] sortedPropertyKeys = new String[testProperties.size()];
        int i = 0;
        while (propertyKeys.hasMoreElements())
        {
           sortedPropertyKeys[i] = (String)propertyKeys.nextElement();
           i++;
        }
        // String order is case-sensitive: keys b, A and a are logged as A, a, b.
        Arrays.sort(sortedPropertyKeys);

        for (i = 0; i < sortedPropertyKeys.length; i++)
        {
            propertyName = sortedPropertyKeys[i];

            // Both special keys are skipped whatever the test name, so a ping.Timestamp in a
            // Connection row is never logged.
            if (propertyName.equals("ping.Timestamp"))
                continue;
            if (propertyName.equals("framework.Version"))
                continue;

            propertyValue = testProperties.getProperty(propertyName);
            textMessage =
                testName +
                ":      property name = \"" +
                propertyName +
                "\", property value = \"" +
                propertyValue +
                "\"";

            logger.logMessage(textMessage, metasearchResultsPrint);
        }

        // Flushed once per row, after all of its properties.
        logger.flush ();

	} // end of printDecodedTestProperties    
}
