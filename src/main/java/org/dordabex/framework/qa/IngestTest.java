/*
 * Sends one AddVersion ingest request through an IngestClient. The request properties combine
 * fixed test IDs with the user, service and auth values and the METS metadata URL read from the QA
 * property file. The client's own properties supply the service URL that is logged, and the
 * client's logger records the parameters and the returned ResultPackage. Any exception is logged
 * and flushed instead of being rethrown.
 */
package org.dordabex.framework.qa;

import java.util.Properties;

import org.dordabex.framework.client.IngestClient;
import org.dordabex.framework.dataModel.RequestPackage;
import org.dordabex.framework.dataModel.ResultPackage;
import org.dordabex.framework.utility.FrameworkException;
import org.dordabex.framework.utility.Logger;
import org.dordabex.framework.utility.PropertiesUtil;

/**
 *  QA for IngestClient
 */

public class IngestTest extends QABase
{
    /** 
     * Tests the ingest Manager in base DI
     * 
     * @param args
     *            - string arguments
     */
    public static void main(String[] args) throws FrameworkException
    {
        Logger logger = null;
        try {            
            IngestClient client = new IngestClient();
            // The client's logger is used for all output, including the catch blocks below.
            logger = client.getLogger();
            // Read QA properties so that the server specific properties can be used for testing.
            String[] qaPropertyFileName = new String[1];
            qaPropertyFileName[0] = getQAPropertyFileName();
            // Only the QA file is loaded here, separately from whatever configuration the
            // IngestClient reads for itself.
            java.util.Properties qaProperties = 
                PropertiesUtil.loadProperties (logger, qaPropertyFileName);
            logger.logMessage("IngestTest start: - IngestReceiver: "+client.getProperty("IngestClient.ServiceURL"), 3);
            RequestPackage requestPackage = new RequestPackage();

            // Requested properties
            requestPackage.setRequestProp("userID", qaProperties.getProperty ("IngestClient.userID"));
            requestPackage.setRequestProp("accessGroupID", "accessgroup01");
            requestPackage.setRequestProp("agreementID", "agreement01");
            requestPackage.setRequestProp("collectionID", "collection01");
            // altObjectID is sent empty and no objectID is set, the case the request-type comment
            // below relies on.
            requestPackage.setRequestProp("altObjectID", "");
            requestPackage.setRequestProp("service", qaProperties.getProperty ("IngestClient.service"));                        
            requestPackage.setRequestProp("authCode", qaProperties.getProperty ("IngestClient.authCode"));
            // 1. AddVersion
            String metadataFormat = "METS";
            String metadataURL    = qaProperties.getProperty("IngestTest.metadataURL");
            requestPackage.setRequestProp("metadataFormat", metadataFormat);
            requestPackage.setRequestProp("metadataURL", metadataURL);
            requestPackage.setRequestProp("requestType", "AddVersion"); // add since objectID is not present.

            // The request is sent before the parameter log line, so if the request fails, that
            // line is skipped and control goes to a catch block.
            ResultPackage rp = client.request(requestPackage);
            logger.logMessage("IngestTest parms: authCode="+qaProperties.getProperty("IngestClient.authCode")+" service="+
            qaProperties.getProperty ("IngestClient.service"), 3);
            logger.logMessage("IngestTest.AddVersion: result properties: "+rp.toString(), 3);

            logger.flush();
            logger.flush();
        } catch (FrameworkException fe) {
           // Log Exception
            logger.logError("IngestTest: Problem with client. Exception: " + fe, 0);
            logger.flush();

        } catch (Exception e) {
            logger.logError("IngestTest: Unable to perform requested method. Exception: " + e, 0);
            logger.flush();
        }
    }

    /**
     * Returns the client name
     *
     * @return the client name
     */
    public String getClientName() {
        String m_clientName = "IngestTest";
        return m_clientName;
    }
}
