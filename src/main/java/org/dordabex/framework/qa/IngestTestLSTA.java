/*
 * Batch ingest driver that takes a configuration properties file and a text file listing one METS
 * location per line, and sends one ingest request per line through an IngestClient. A single
 * RequestPackage is filled once, with IDs and the request type from the configuration and the
 * service and auth code from the QA property file. For each line, only metadataFormat and
 * metadataURL are overwritten, plus objectID when extractOID is enabled. A failed request is
 * logged and the loop moves on to the next line; a returned status of "0" is logged as success and
 * any other status as an error. Errors outside the per-line request end the batch with one logged
 * message.
 */
package org.dordabex.framework.qa;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.util.Properties;

import org.dordabex.framework.client.IngestClient;
import org.dordabex.framework.dataModel.RequestPackage;
import org.dordabex.framework.dataModel.ResultPackage;
import org.dordabex.framework.utility.FrameworkException;
import org.dordabex.framework.utility.Logger;
import org.dordabex.framework.utility.PropertiesUtil;
import org.dordabex.framework.utility.StringUtil;

/**
 *  QA for IngestClient
 */

public class IngestTestLSTA extends QABase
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
            String batchFile = null;
            String configFile = null;

            // Exactly two arguments are required; any other count prints the usage line and exits
            // with status 1 before a client is created.
            if (args.length != 2) {
                System.out.println("[USAGE] IngestTestLSTA <configuration file> <mets batch file>");
                System.exit(1);
            } else {
                System.out.println("[INFO] processing config file: " + args[0]);
                System.out.println("[INFO] processing batch file: " + args[1]);
                configFile = args[0];
                batchFile = args[1];
            }

            IngestClient client = new IngestClient();
            logger = client.getLogger();
            logger.logMessage("IngestTestLSTA start: - IngestReceiver: "+client.getProperty("IngestClient.ServiceURL"), 3);

            // Read QA properties so that the server specific properties can be used for testing.
            String[] qaPropertyFileName = new String[1];
            qaPropertyFileName[0] = getQAPropertyFileName();
            java.util.Properties qaProperties =
                    PropertiesUtil.loadProperties (logger, qaPropertyFileName);

            // Read config propeties
            java.util.Properties config = new java.util.Properties();
            // This file supplies every request property read below, plus the extractOID flag.
            config.load(new BufferedInputStream( new FileInputStream(configFile)));

            RequestPackage requestPackage = new RequestPackage();


            // Requested properties
            requestPackage.setRequestProp("userID", config.getProperty("userID"));
            requestPackage.setRequestProp("collectionID", config.getProperty("collectionID"));
            requestPackage.setRequestProp("projectID", config.getProperty("projectID"));
            requestPackage.setRequestProp("accessGroupID", config.getProperty("accessGroupID"));
            requestPackage.setRequestProp("agreementID", config.getProperty("agreementID"));
            requestPackage.setRequestProp("producerID", config.getProperty("producerID"));
            requestPackage.setRequestProp("altObjectID", config.getProperty("altObjectID"));
            requestPackage.setRequestProp("requestType", config.getProperty("requestType"));
            requestPackage.setRequestProp("service", qaProperties.getProperty ("IngestClient.service"));
            requestPackage.setRequestProp("authCode", qaProperties.getProperty ("IngestClient.authCode"));

            boolean extractOID = false;
            // Matches true in any letter case, such as TRUE or True, and any other value leaves
            // extraction off; the property must be present because compareToIgnoreCase is called
            // on it.
            if(config.getProperty("extractOID").compareToIgnoreCase("true") == 0) {
               extractOID = true;
            }

            String metadataFormat = "METS";

            // process the batch

            // open the batch file
            File aFile = new File(batchFile);
            // Each line is taken whole as a metadata URL, so a blank line is sent as an empty URL.
            BufferedReader input =  new BufferedReader(new FileReader(aFile));
            String line = null;
            String metadataURL = null;

            ResultPackage rp;
            String status;

            while (( line = input.readLine()) != null){
                //Process each line of the input list
                System.out.println("[INFO] Processing METS file: " + line);
                metadataURL = line;

                // The same package is reused on every pass, so only the properties set in this
                // loop differ between requests.
                requestPackage.setRequestProp("metadataFormat", metadataFormat);
                requestPackage.setRequestProp("metadataURL", metadataURL);

                // see if OID needs to be extracted
                if(extractOID) {
                   String oid = extractOID(metadataURL);
                   logger.logMessage("[INFO] OID is extracted as: " + oid, 10);
                   requestPackage.setRequestProp("objectID", oid);
                }

                // Catching here lets one bad record be logged and skipped without ending the
                // batch.
                try {
                   rp = client.request(requestPackage);
                } catch(Exception e) {
                   logger.logError("IngestTestLSTA: Error in processing record. Exception: " + e.getMessage(), 0);
                   logger.flush();
                   continue;
                }

                 // status is compared as the string "0", not as a number.
                 status = rp.getResultProp().getProperty("status");
                 if(status.equals("0")) {
                    logger.logMessage("[INFO] Success in processing ", 10);
                 } else {
                    logger.logMessage("[ERROR] In processing:" + status.toString() , 3);
                 }
                logger.logMessage("IngestTestLSTA parms: authCode="+qaProperties.getProperty("IngestClient.authCode")+" service="+
                qaProperties.getProperty ("IngestClient.service"), 3);
                logger.logMessage("IngestTestLSTA.AddVersion: result properties: "+rp.toString(), 3);

                logger.flush();

              }
              // loop to process the entire file
        } catch (Exception e) {
            logger.logError("IngestTestLSTA: Unable to perform requested method. Exception: " + e.getMessage(), 0);
            logger.flush();
       }
    }

    /**
     * Returns the client name
     *
     * @return the client name
     */
    public String getClientName() {
        String m_clientName = "IngestTestLSTA";
        return m_clientName;
    }

   /**
    * Builds an object ID from the file name of a METS URL, without its ".mets.xml" suffix.
    */
   public static String extractOID(String url) {
      // Keeps the text after the last separator of the local platform, removes .mets.xml, and adds
      // the 13030- prefix. For example, with / as the separator, /data/abc123.mets.xml becomes
      // abc123.mets.xml, then abc123, and 13030-abc123 is returned. With no separator, lastIndexOf
      // gives -1, so the whole string is kept.
      String temp = url.substring(url.lastIndexOf(System.getProperty("file.separator")) + 1);
      temp = StringUtil.xchange(temp,".mets.xml", "");
      return "13030-" + temp;
   }

}
