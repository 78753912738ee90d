package org.dordabex.framework.ingest;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;
import java.util.Vector;

import org.dordabex.framework.dataModel.LotID;
import org.dordabex.framework.dataModel.ResultPackage;

/**
 * IngestMultiWrapper is a batch operations library for calling the ingest client.
 * The method processes a configuration file and manifest file to batch ingest data.
 */
public class IngestMultiWrapper
{
    public IngestMultiWrapper()
    {
        
    }

    /**
     * Main method. IngestMultiWrapper processes parameters in/args<index> and calls the
     * ingest client for the processing data in /args<index1>. The request results are printed to standard output.
     * @param args the configuration file and batch data file
     */
    public static void main (String[] args)
        throws Exception
    {
        try
        {
            String configFile = null;
            String manifestFile = null;

            // Exactly two arguments are required: the configuration file first, then the manifest
            // file.
            if(args.length != 2)
            {
                System.out.println("[USAGE] IngestMultiWrapper <configuration file> <manifest file>");

                // Bail immediately
                System.exit(1);
            }else
            {
                // Parse command line options
                System.out.println("IngestMultiWrapper: processing config file: " + args[0]);
                System.out.println("IngestMultiWrapper: processing batch file: " + args[1]);
                configFile = args[0];
                manifestFile = args[1];
                

            }
            String result = "";
            FileInputStream configStream = new FileInputStream(new File(configFile));
            FileInputStream manifestStream = new FileInputStream(new File(manifestFile));

            // The ingest runs on its own thread; this thread only waits on it and reports.
            IngestMulti ingestMulti = new IngestMulti(configStream, manifestStream);
            Thread ingestMultiThread = new Thread(ingestMulti);
            ingestMultiThread.start();
            // Returns null if the ingest failed before a lot was started; the failure then
            // surfaces from getResults.
            LotID lid = IngestMulti.getLotID(ingestMulti);

            System.out.println("LotID: " + lid);
            // Throws if the ingest thread recorded an error, which sends control to the handler
            // below.
            Vector results = IngestMulti.getResults(ingestMulti);
            Properties resultProps = null;
            ResultPackage rp = null;
            // The index i counts results, not manifest lines, because lines that failed with a
            // non-framework exception produce no result.
            for (int i = 0; i < results.size(); i++) {
                int loglevel = 0;
                rp = (ResultPackage) results.get(i);
                // Validate the result
                resultProps = rp.getResultProp();
                String status = resultProps.getProperty("status");
                // Status "0" means success. Any other value is reported together with the full
                // result package.
                if(status.equals("0"))
                {
                    // No error
                    result = "IngestMultiWrapper: [INFO] " + i + ": Success in processing";
                    loglevel = 10;
                }else
                {
                    result = "IngestMultiWrapper: [ERROR] " + i + ": Error in processing:" + status.toString();
                }

                result += "\n" + "\t Report:" + rp.toString();
                
                System.out.println(result);
            }
        } catch (Exception e)
        {
            System.out.println("IngestMultiWrapper: Error processing data: " + args[1]);
        
            // The original exception is kept only in its string form.
            throw new Exception("IngestMultiWrapper: " + e);

        }
    }
}
