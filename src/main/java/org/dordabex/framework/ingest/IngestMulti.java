/*
 * Runs a batch of ingest requests on its own thread. run opens a lot through the ingest client and
 * builds one request package from the configuration (a stream or a Properties object) plus QA
 * defaults. It then sends that package once per manifest line, using the line as the metadata URL,
 * and collects each outcome in a shared vector. Other threads block in getLotID and getResults,
 * which wait on the instance monitor until run records the lot ID, completion or a failure.
 * Because run holds that monitor for its whole body, a blocked caller proceeds only after run
 * returns.
 */
package org.dordabex.framework.ingest;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;
import java.util.Vector;

import org.dordabex.framework.client.IngestClient;
import org.dordabex.framework.dataModel.LotID;
import org.dordabex.framework.dataModel.RequestPackage;
import org.dordabex.framework.dataModel.ResultPackage;
import org.dordabex.framework.qa.QABase;
import org.dordabex.framework.utility.FrameworkException;
import org.dordabex.framework.utility.Logger;
import org.dordabex.framework.utility.PropertiesUtil;
import org.dordabex.framework.utility.StringUtil;

/**
 *  IngestMulti is a batch library that takes in a batch file and calls the ingest client.
 *  The IngestMulti client will use the parameters in the batch file and the configuration file to
 *  build one request per batch file line.
 */

public class IngestMulti extends QABase implements Runnable
{
    private Logger logger = null;
    /**
     * Holds one result per manifest line that produced a result; lines dropped by the generic
     * catch leave no entry, so indexes can differ from manifest line positions.
     */
    private Vector resultPackages = new Vector();
    private Properties m_configProps = null;
    /**
     * When both configuration sources are set, run loads from this stream and ignores
     * m_configProps.
     */
    private InputStream m_configStream = null;
    private InputStream m_manifestStream = null;
    private LotID lid;
    /**
     * err, done and lotIDSet are read by the static accessors under the instance lock and act as
     * their wake-up conditions.
     */
    private Throwable err;
    private boolean done;
    private boolean lotIDSet;

    public IngestMulti(InputStream configStream, InputStream manifestStream) {
        m_configStream = configStream;
        m_manifestStream = manifestStream;        
    }

    public IngestMulti(Properties configProps, InputStream manifestStream) {
        m_configProps = configProps;
        m_manifestStream = manifestStream;
    }
    
    /**
     * Returns lid, which is null when run failed before startLot returned.
     */
    public static LotID getLotID(IngestMulti ingestMulti) throws Exception
    {
        synchronized(ingestMulti)
        {
            // stop waiting if the thread failed before a lot was started
            while (!ingestMulti.lotIDSet && ingestMulti.err == null)
            {
                ingestMulti.wait();
            }
        }
        return ingestMulti.lid;
    }
    
    /**
     * A failure inside run is rethrown here, wrapped in a new Exception, instead of returning a
     * partial vector.
     */
    public static Vector getResults(IngestMulti ingestMulti) throws Exception {
        synchronized(ingestMulti) {
            while (!ingestMulti.done && ingestMulti.err == null) {
                ingestMulti.wait();
            }
            if (ingestMulti.err != null) {
                throw new Exception(ingestMulti.err);
            }
        }
        return ingestMulti.resultPackages;
    }
    
    public synchronized void run()
    {


        try
        {
            //intialize client logger
            IngestClient ic = new IngestClient();
            logger = ic.getLogger();
            String msg = "IngestMulti: thread started.";
            logger.logMessage(msg, 3);

            lid = ic.startLot();
            // Set only after startLot succeeds, so a failing startLot leaves it false and err ends
            // the wait instead.
            lotIDSet = true;
            
            msg = "IngestMulti: lot ID is " + lid;
            logger.logMessage( msg, 10 );

            String[] qaPropertyFileName = new String[] { getQAPropertyFileName() };
            
            // These QA properties only supply fallback values for service and authCode.
            Properties qaProperties = org.dordabex.framework.utility.PropertiesUtil.loadProperties(logger,
                             qaPropertyFileName );
            
            Properties configProps = new Properties();
            RequestPackage requestPackage = new RequestPackage();
            if (m_configStream != null) {
                configProps.load(m_configStream);
            } else if (m_configProps != null) {
                configProps = m_configProps;
            }

            // The request is built from the copy that this call returns.
            configProps = org.dordabex.framework.utility.PropertiesUtil.copyNonnullProperties(configProps);
            //Put properties to request package
            requestPackage.setRequestProp(configProps);
            requestPackage.setRequestProp("lotID", lid+"");

            // service is filled when empty, but authCode is filled only when null, so an empty
            // authCode from the configuration is kept as is.
            if ( StringUtil.isEmpty(requestPackage.getRequestProp("service")) &&
                 StringUtil.isNotEmpty(qaProperties.getProperty("IngestClient.service")) ) {
               requestPackage.setRequestProp("service", qaProperties.getProperty("IngestClient.service"));
               }
            if ( (requestPackage.getRequestProp("authCode") == null) &&
                 !StringUtil.isEmpty(qaProperties.getProperty("IngestClient.authCode")) ) {
               requestPackage.setRequestProp("authCode", qaProperties.getProperty("IngestClient.authCode"));
               }

            String metadataFormat = "METS";
            //Get data from batch data file
            BufferedReader input = new BufferedReader(new InputStreamReader(m_manifestStream));
            String line = null;
            String metadataURL = line;
            while ((line = input.readLine()) != null) {
    
                //perform client request
                msg = "IngestMulti: Processing input file: " + line;
                logger.logMessage( msg, 10 );
                metadataURL = line;
                // The same request package is reused for every line; only these two properties
                // change, and all others carry over.
                requestPackage.setRequestProp( "metadataFormat", metadataFormat );
                requestPackage.setRequestProp( "metadataURL", metadataURL );
                ResultPackage rp = new ResultPackage();
                try
                {
                    rp = ic.request( requestPackage );
                } catch (FrameworkException fe) {
                    int status = fe.getStatus();
                    String statusSummary = fe.getDescription();
                    String statusMessage = "[ERROR] " + fe.getMessage();
                    // A framework failure is turned into a result carrying its status, summary and
                    // a message prefixed with "[ERROR]", so the line still appears in the results.
                    rp.setResultProp("status", String.valueOf(status));
                    rp.setResultProp("statusSummary", statusSummary);
                    rp.setResultProp("statusMessage", statusMessage);
                } catch (Exception e) {
                    logger.logError("IngestMulti: Error in processing record. Exception: " + e, 0);
                    logger.flush();
                    // Any other exception is only logged, and the line is skipped without a result
                    // entry.
                    continue;                        
                }
                // check process
                String status = rp.getResultProp().getProperty("status");
                // A status of "0" marks success, and any other value is logged as an error.
                if(status.equals("0"))
                {
                    logger.logMessage("[INFO] Success in processing.", 10);
                }else
                {
                    msg = "[ERROR] In processing:"+status.toString();
                    logger.logMessage(msg, 3);
    
                }
                resultPackages.add(rp);
                logger.flush();
            }
            input.close();
            done = true;
            // notify wakes a single waiter; either accessor then sees done or err set.
            this.notify();

        } catch (Exception e)
        {
            // A new logger is fetched because the failure may have happened before logger was
            // assigned.
            logger = new IngestClient().getLogger();
            logger.logError("IngestMulti: Unable to perform requested method. Exception: " + e, 0);
            err = e;
            logger.flush();
            this.notify();
        }
    }

}
