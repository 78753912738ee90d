/*
 * Pings up to five services, access, account, admin, ingest and metasearch, with one Ping request
 * each and logs their replies. runPing loads properties from three files, uses whatToRun to turn
 * each ping.<service> setting into a flag, and logs which services this run will contact. It then
 * settles the credentials once: ping.userId and ping.authCode are sent only as a non-empty pair,
 * and otherwise the pings run without them. Each enabled service gets its own client, whose logger
 * replaces the instance logger, and each reply's rows are decoded and printed by
 * printDecodedPingProperties. Exceptions from a service's request and result handling are caught
 * inside that service's block.
 */
package org.dordabex.framework.qa;

import java.util.Arrays;
import java.util.Enumeration;
import java.util.Properties;

import org.dordabex.framework.client.AccessClient;
import org.dordabex.framework.client.AccountClient;
import org.dordabex.framework.client.AdminClient;
import org.dordabex.framework.client.IngestClient;
import org.dordabex.framework.client.MetasearchClient;
import org.dordabex.framework.dataModel.RequestPackage;
import org.dordabex.framework.dataModel.ResultPackage;
import org.dordabex.framework.utility.FileLogger;
import org.dordabex.framework.utility.FrameworkException;
import org.dordabex.framework.utility.Logger;
import org.dordabex.framework.utility.PropertiesUtil;
import org.dordabex.framework.utility.StringUtil;

/**
 * "pings" the access, account, admin, ingest and metasearch services
 * that are switched on in the QA properties, and logs their replies
 */
public class Ping extends QABase
{
    /**
     * Set by runPing from ping.admin, ping.account, ping.access, ping.ingest and ping.metasearch;
     * each flag gates one service block.
     */
    private boolean runAdminPing;
    private boolean runAccountPing;
    private boolean runAccessPing;
    private boolean runIngestPing;
    private boolean runMetasearchPing;

    /**
     * Starts as a FileLogger in runPing and is replaced by each enabled service's client logger,
     * so later messages and printDecodedPingProperties write to the most recent client's logger.
     */
    private Logger logger;

    /**
     * Loaded at the start of runPing; whatToRun reads it directly, so it must be set before any
     * flag is computed.
     */
    private Properties qaProperties;

    /**
     * pingResultsPrint is passed to logMessage for reply output and informationOnly for the run
     * plan and credential notices; severePingFailed is passed to logError when a service's ping
     * fails.
     */
    public static final short pingResultsPrint = 3;
    public static final short successMessage = 5;
    public static final short informationOnly = 10;

    public static final short severeThrowException = 0 ;
    public static final short severePingFailed    = 1 ;

    public static void main(String[] args) throws FrameworkException
    {
        // main only creates the driver; any FrameworkException from runPing leaves main uncaught.
        Ping ping = new Ping();

        ping.runPing(args);

    } // end of main method

    private void runPing(String[] args) throws FrameworkException
    {
        // Only the messages logged before the first enabled service block reach this FileLogger;
        // each block swaps in its own client's logger.
        this.logger = new FileLogger();
        logger.initialize("ping");

        String textMessage = null;

        // initialized logger at the top so it is available to the utilities

        String[] qaPropertyFileName = {Ping.getQAPropertyFileName(), Ping.getFrameworkServicePropertyFileName(), Ping.getFrameworkLocalPropertyFileName()};
        // Loads from the QA, framework service and framework local files, named in that order;
        // every later lookup in this run reads this one object.
        qaProperties = PropertiesUtil.loadProperties (logger, qaPropertyFileName);

        // Flags are read only after qaProperties is loaded, because whatToRun dereferences it.
        runAdminPing = whatToRun("ping.admin");
        runAccountPing = whatToRun("ping.account");
        runAccessPing = whatToRun("ping.access");
        runIngestPing = whatToRun("ping.ingest");
        runMetasearchPing = whatToRun("ping.metasearch");

        // One informationOnly line per service states whether it will be pinged, in the order
        // access, account, admin, ingest, metasearch, which is also the order the pings run.
        if (runAccessPing)
        {
            textMessage = "Ping:  this run will \"Ping\" access";
        }
        else
        {
            textMessage = "Ping:  this run will not \"Ping\" access";
        }
        logger.logMessage(textMessage, informationOnly);

        if (runAccountPing)
        {
            textMessage = "Ping:  this run will \"Ping\" account";
        }
        else
        {
            textMessage = "Ping:  this run will not \"Ping\" account";
        }
        logger.logMessage(textMessage, informationOnly);

        if (runAdminPing)
        {
            textMessage = "Ping:  this run will \"Ping\" admin";
        }
        else
        {
            textMessage = "Ping:  this run will not \"Ping\" admin";
        }
        logger.logMessage(textMessage, informationOnly);

        if (runIngestPing)
        {
            textMessage = "Ping:  this run will \"Ping\" ingest";
        }
        else
        {
            textMessage = "Ping:  this run will not \"Ping\" ingest";
        }
        logger.logMessage(textMessage, informationOnly);

        if (runMetasearchPing)
        {
            textMessage = "Ping:  this run will \"Ping\" metasearch";
        }
        else
        {
            textMessage = "Ping:  this run will not \"Ping\" metasearch";
        }
        logger.logMessage(textMessage, informationOnly);

        String propertyName = "ping.userId";
        // if these are not defined, then we will ping as "anybody"
        String userid = qaProperties.getProperty(propertyName);
        // An empty user id is treated like a missing one, and both end as null.
        if (userid == null || userid.length() == 0)
        {
            textMessage =
                "Ping:  no value for the userid (property \"" +
                propertyName +
                "\") - \"Ping\" will run anonymously";
            logger.logMessage(textMessage, informationOnly);
            userid = null;
        }
        String authcode = null;
        // The auth code is looked up only when a user id survived; a missing or empty code clears
        // the user id too, so the two are either both set or both null. For example, userId "qa"
        // with an empty authCode runs without credentials.
        if (userid != null)
        {
            propertyName = "ping.authCode";
            authcode = qaProperties.getProperty(propertyName);
            if (authcode == null || authcode.length() == 0)
            {
                textMessage =
                    "Ping:  no value for the authorization code (property \"" +
                    propertyName +
                    "\") - \"Ping\" will " +
                    "run anonymously";
                logger.logMessage(textMessage, informationOnly);
                userid = null;
                authcode = null;
            }
        }

        // ping access daemon
        if (runAccessPing)
        {
            // Each service gets its own client, and that client's logger becomes this.logger for
            // the rest of the run.
            AccessClient accessClient = new AccessClient();
            logger = accessClient.getLogger();

            RequestPackage requestPackage = new RequestPackage();
            // Credentials are added only as a pair; otherwise the request has no userID or
            // authCode.
            if (userid != null && authcode != null) {

                requestPackage.setRequestProp("userID", userid);
                requestPackage.setRequestProp("authCode", authcode);
            }
            // The service name is read from accessClient.service in the merged properties.
            requestPackage.setRequestProp("service",
                qaProperties.getProperty("accessClient.service"));
            requestPackage.setRequestProp("requestType", "Ping");

            try
            {
                // A null reply or result property set throws when read below, and the catch logs
                // it as a failed ping.
                ResultPackage resultPackage = accessClient.request(requestPackage);

                // get the resulting properties
                textMessage =
                    "Ping:  ping access result properties:  " +
                    resultPackage.getResultProp().toString();
                logger.logMessage(textMessage, pingResultsPrint);

                // get the resulting rows
                Properties[] resultProperties = resultPackage.getResultRows();
                int i;
                // Rows are decoded in place before the empty check, so a null row array raises a
                // NullPointerException that the catch logs as a failed ping, while an empty array
                // skips both loops and logs the no-rows message. The account, admin and ingest
                // blocks follow the same order.
                for (i = 0; i < resultProperties.length; i++)
                {
                   // decode this row into a properties list
                   resultProperties[i] =
                       PropertiesUtil.decodeProperties(resultProperties[i]);
                }

                // any rows to return?
                if (resultProperties == null || resultProperties.length == 0)
                {
                    textMessage =
                        "Ping:  ping access produced no results rows";
                    logger.logMessage(textMessage, pingResultsPrint);
                }
                else // result rows exist - process each one
                {
                    // Row headings count from 1: the first row is logged as row number 1.
                    for (i = 0; i < resultProperties.length; i++)
                    {
                       textMessage = "Ping:  ping access result row number " +
                           (i+1) + ":";
                       logger.logMessage(textMessage, pingResultsPrint);
                       printDecodedPingProperties(resultProperties[i]);

                    }
                }
            }
            catch (Exception e)
            {
                // handle this exception
                textMessage =
                    "Ping:  an exception occurred during the attempt to " +
                    "ping access.  " +
                    "exception = \"" +
                    e.getMessage() +
                    "\", stack trace = \"" +
                    StringUtil.stackTrace(e) +
                    "\"";
                // Logged at severePingFailed and not rethrown, so the next enabled service is
                // still pinged.
                logger.logError(textMessage, severePingFailed);
            }
        }

        // ping account daemon
        if (runAccountPing)
        {
            // Same flow as access, with the service read from accountClient.service.
            AccountClient accountClient = new AccountClient();
            logger = accountClient.getLogger();

            RequestPackage requestPackage = new RequestPackage();
            requestPackage.setRequestProp("service",
                qaProperties.getProperty("accountClient.service"));
            requestPackage.setRequestProp("requestType", "Ping");
            if (userid != null && authcode != null) {

                requestPackage.setRequestProp("userID", userid);
                requestPackage.setRequestProp("authCode", authcode);
            }

            try
            {
                // Any failure here or while decoding rows is handled by this block's own catch,
                // independently of the access result.
                ResultPackage resultPackage = accountClient.request(requestPackage);

                // get the resulting properties
                textMessage =
                    "Ping:  ping account result properties:  " +
                    resultPackage.getResultProp().toString();
                logger.logMessage(textMessage, pingResultsPrint);

                // get the resulting rows
                Properties[] resultProperties = resultPackage.getResultRows();
                int i;
                for (i = 0; i < resultProperties.length; i++)
                {
                   // decode this row into a properties list
                   resultProperties[i] =
                       PropertiesUtil.decodeProperties(resultProperties[i]);
                }

                // any rows to return?
                if (resultProperties == null || resultProperties.length == 0)
                {
                    textMessage =
                        "Ping:  ping account produced no results rows";
                    logger.logMessage(textMessage, pingResultsPrint);
                }
                else // result rows exist - process each one
                {
                    for (i = 0; i < resultProperties.length; i++)
                    {
                       textMessage =
                           "Ping:  ping account result row number " +
                           (i+1) +
                           ":";
                       logger.logMessage(textMessage, pingResultsPrint);
                       printDecodedPingProperties(resultProperties[i]);

                    }
                }
            }
            catch (Exception e)
            {
                // handle this exception
                textMessage =
                    "Ping:  an exception occurred during the attempt to " +
                    "ping account.  " +
                    "exception = \"" +
                    e.getMessage() +
                    "\", stack trace = \"" +
                    StringUtil.stackTrace(e) +
                    "\"";
                logger.logError(textMessage, severePingFailed);
            }
        }

        // ping admin daemon
        if (runAdminPing)
        {
           // Same flow again, with the service read from adminClient.service.
           AdminClient adminClient = new AdminClient();
            logger = adminClient.getLogger();

            RequestPackage requestPackage = new RequestPackage();
            requestPackage.setRequestProp("service",
                qaProperties.getProperty("adminClient.service"));
            requestPackage.setRequestProp("requestType", "Ping");
            if (userid != null && authcode != null) {

                requestPackage.setRequestProp("userID", userid);
                requestPackage.setRequestProp("authCode", authcode);
            }

            try
            {
                ResultPackage resultPackage = adminClient.request(requestPackage);

                // get the resulting properties
                textMessage =
                    "Ping:  ping admin result properties:  " +
                    resultPackage.getResultProp().toString();
                logger.logMessage(textMessage, pingResultsPrint);

                // get the resulting rows
                Properties[] resultProperties = resultPackage.getResultRows();
                int i;
                for (i = 0; i < resultProperties.length; i++)
                {
                   // decode this row into a properties list
                   resultProperties[i] =
                       PropertiesUtil.decodeProperties(resultProperties[i]);
                }

                // any rows to return?
                if (resultProperties == null || resultProperties.length == 0)
                {
                    textMessage =
                        "Ping:  ping admin produced no results rows";
                    logger.logMessage(textMessage, pingResultsPrint);
                }
                else // result rows exist - process each one
                {
                    for (i = 0; i < resultProperties.length; i++)
                    {
                       textMessage =
                           "Ping:  ping admin result row number " +
                           (i+1);
                       logger.logMessage(textMessage, pingResultsPrint);
                       printDecodedPingProperties(resultProperties[i]);


                    }
                }
            }
            catch (Exception e)
            {
                // handle this exception
                textMessage =
                    "Ping:  an exception occurred during the attempt to " +
                    "ping admin.  " +
                    "exception = \"" +
                    e.getMessage() +
                    "\", stack trace = \"" +
                    StringUtil.stackTrace(e) +
                    "\"";
                // As in the other blocks, a failed admin ping is logged and the run moves on to
                // ingest.
                logger.logError(textMessage, severePingFailed);
            }
        }

        // ping ingest daemon
        if (runIngestPing)
        {
            IngestClient ingestClient = new IngestClient();
            logger = ingestClient.getLogger();

            RequestPackage requestPackage = new RequestPackage();
            // The key here is IngestClient.service, capitalised unlike the other services' keys.
            requestPackage.setRequestProp("service",
                qaProperties.getProperty("IngestClient.service"));
            requestPackage.setRequestProp("requestType", "Ping");
            // Ingest pings also carry accessGroupID, metadataFormat and collectionID, each set to
            // "any".
            requestPackage.setRequestProp("accessGroupID", "any");
            requestPackage.setRequestProp("metadataFormat", "any");
            requestPackage.setRequestProp("collectionID", "any");
            if (userid != null && authcode != null) {
                requestPackage.setRequestProp("userID", userid);
                requestPackage.setRequestProp("authCode", authcode);
            }
            else
            {
                // Without a credential pair, ingest sends "any" for both userID and authCode
                // rather than leaving them out as the other services do.
                requestPackage.setRequestProp("userID", "any");
                requestPackage.setRequestProp("authCode", "any");
            }

            try
            {
                ResultPackage resultPackage = ingestClient.request(requestPackage);

                // get the resulting properties
                textMessage =
                    "Ping:  ping ingest result properties:  " +
                    resultPackage.getResultProp().toString();
                logger.logMessage(textMessage, pingResultsPrint);

                // get the resulting rows
                Properties[] resultProperties = resultPackage.getResultRows();
                int i;
                for (i = 0; i < resultProperties.length; i++)
                {
                   // decode this row into a properties list
                   resultProperties[i] =
                       PropertiesUtil.decodeProperties(resultProperties[i]);
                }

                // any rows to return?
                if (resultProperties == null || resultProperties.length == 0)
                {
                    textMessage =
                        "Ping:  ping ingest produced no results rows";
                    logger.logMessage(textMessage, pingResultsPrint);
                }
                else // result rows exist - process each one
                {
                    for (i = 0; i < resultProperties.length; i++)
                    {
                       textMessage =
                           "Ping:  ping ingest result row number " +
                           (i+1) +
                           ":";
                       logger.logMessage(textMessage, pingResultsPrint);
                       printDecodedPingProperties(resultProperties[i]);

                    }
                }
            }
            catch (Exception e)
            {
                // handle this exception
                textMessage =
                    "Ping:  an exception occurred during the attempt to " +
                    "ping ingest.  " +
                    "exception = \"" +
                    e.getMessage() +
                    "\", stack trace = \"" +
                    StringUtil.stackTrace(e) +
                    "\"";
                logger.logError(textMessage, severePingFailed);
            }
        }

        // ping metasearch daemon
        if (runMetasearchPing)
        {
            // Metasearch is the last service, so from here on this client's logger stays in
            // this.logger.
            MetasearchClient metasearchClient = new MetasearchClient();
            logger = metasearchClient.getLogger();

            // Unlike the other blocks, metasearch checks for null or empty rows before decoding
            // and decodes each row inside the printing loop, so a null row array logs the no-rows
            // message instead of an exception.
            RequestPackage requestPackage = new RequestPackage();
            if (userid != null && authcode != null) {

                requestPackage.setRequestProp("userID", userid);
                requestPackage.setRequestProp("authCode", authcode);
            }
            requestPackage.setRequestProp("service",
                qaProperties.getProperty("metasearchClient.service"));
            requestPackage.setRequestProp("requestType", "Ping");

            try
            {
                // ping uses the requestType "Ping"
                // get the reply from metasearch
                ResultPackage resultPackage = metasearchClient.request(requestPackage);

                textMessage =
                    "Ping:  ping metasearch result properties:  " +
                    resultPackage.getResultProp().toString();
                logger.logMessage(textMessage, pingResultsPrint);

                // get the resulting rows
                Properties[] resultProperties = resultPackage.getResultRows();

                // any rows to return?
                if (resultProperties == null || resultProperties.length == 0)
                {
                    textMessage =
                        "Ping:  ping metasearch produced no results rows";
                    logger.logMessage(textMessage, pingResultsPrint);
                }
                else // result rows exist - process each one
                {
                    for (int i = 0; i < resultProperties.length; i++)
                    {
                       // decode this row into a properties list
                       resultProperties[i] =
                           PropertiesUtil.decodeProperties(resultProperties[i]);

                       textMessage =
                           "Ping:  ping metasearch result row number " +
                           (i+1) +
                           ":";
                       logger.logMessage(textMessage, pingResultsPrint);
                       printDecodedPingProperties(resultProperties[i]);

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
                // A failure here ends the run, since metasearch is the last block.
                logger.logError(textMessage, severePingFailed);
            }
        }

    } // end of runPing

    /**
     * Returns true only for true, yes, y, 1 or on, compared ignoring case; a missing property or
     * any other value gives false. For example "ON" and "Yes" enable a ping, while "no", "false"
     * and " true" with a leading space do not, because the value is not trimmed.
     */
    private boolean whatToRun(String propertyName)
    {
        String propertyValue = qaProperties.getProperty(propertyName);

        if (propertyValue == null)
            return(false);
        else if (propertyValue.equalsIgnoreCase("true"))
            return(true);
        else if (propertyValue.equalsIgnoreCase("yes"))
            return(true);
        else if (propertyValue.equalsIgnoreCase("y"))
            return(true);
        else if (propertyValue.equalsIgnoreCase("1"))
            return(true);
        else if (propertyValue.equalsIgnoreCase("on"))
            return(true);
        else
            return(false);

    } // end of whatToRun

	/**
	 * Logs one decoded row: ping.Timestamp first and framework.Version second, each with a "no
	 * value" line if absent, then every other key in sorted order, and finally flushes whichever
	 * logger is current.
	 */
	private void printDecodedPingProperties (Properties pingProperties)
	{
        // a number of values that need some special help
        String propertyName;
        String propertyValue;

        // first the special cases - timestamp, then framework wrapper version
        propertyName = "ping.Timestamp";
        propertyValue = pingProperties.getProperty(propertyName);

        String textMessage;
        if (propertyValue != null)
        {
            textMessage =
                "Ping:      property name = \"" +
                propertyName +
                "\", property value = \"" +
                propertyValue +
                "\"";
            logger.logMessage(textMessage, pingResultsPrint);
        }
        else
        {
            textMessage =
                "Ping:      no value for property name = \"" +
                propertyName +
                "\"";
            logger.logMessage(textMessage, pingResultsPrint);
        }

        // Unlike the metasearch-only printer in the QA package, the timestamp above is reported
        // for every service, and the version follows it.
        propertyName = "framework.Version";
        propertyValue = pingProperties.getProperty(propertyName);

        if (propertyValue != null)
        {
            textMessage =
                "Ping:      property name = \"" +
                propertyName +
                "\", property value = \"" +
                propertyValue +
                "\"";
            logger.logMessage(textMessage, pingResultsPrint);
        }
        else
        {
            textMessage =
                "Ping:      no value for property name = \"" +
                propertyName +
                "\"";
            logger.logMessage(textMessage, pingResultsPrint);
        }

        // now print all other properties, sorted by their property names
        Enumeration propertyKeys = pingProperties.keys();
        // The array is sized by size() and filled from keys(), which walk the same table, so j
        // stays in range; only keys held directly in this object are listed, not defaults.
        String[] sortedPropertyKeys = new String[pingProperties.size()];
        int j = 0;
        while (propertyKeys.hasMoreElements())
        {
           sortedPropertyKeys[j] = (String)propertyKeys.nextElement();
           j++;
        }
        // String order is case-sensitive, so keys b, A and a are logged as A, a, b.
        Arrays.sort(sortedPropertyKeys);


        for (int i = 0; i < sortedPropertyKeys.length; i++)
        {
            propertyName = sortedPropertyKeys[i];

            // The two keys already logged above are skipped so each appears only once.
            if (propertyName.equals("ping.Timestamp"))
                continue;
            if (propertyName.equals("framework.Version"))
                continue;

            propertyValue = pingProperties.getProperty(propertyName);

            textMessage =
                "Ping:      property name = \"" +
                propertyName +
                "\", property value = \"" +
                propertyValue +
                "\"";

            logger.logMessage(textMessage, pingResultsPrint);
        }

        // Flushed once per row, after all of its properties.
        logger.flush();

    } // end of printDecodedPingProperties

}
