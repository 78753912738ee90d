/*
 * Builds one enrichment request from the framework's Enricher.* properties, sends it through an
 * EnrichmentClient and logs the status it gets back. initialize must run before process or run,
 * because both read the framework held in m_framework and the constructors never set it. process
 * calls run and then logs completion; run catches every exception from sendUpdate, so a failed
 * update is logged rather than thrown. sendUpdate is the only step that talks to the client, and
 * it turns any non-framework exception into a FrameworkException.
 */
package org.dordabex.framework.enrichment;

import java.util.Properties;
import java.util.Vector;

import org.dordabex.framework.client.EnrichmentClient;
import org.dordabex.framework.dataModel.RequestPackage;
import org.dordabex.framework.dataModel.ResultPackage;
import org.dordabex.framework.dataModel.WorkQueue;
import org.dordabex.framework.utility.Framework;
import org.dordabex.framework.utility.FrameworkException;
import org.dordabex.framework.utility.Logger;
import org.dordabex.framework.utility.StringUtil;

/**
    * The enricher triggers an update of enrichment data
    * through the enrichment client.
    */
    public class Enricher
    {
    private final static String NAME    = "Enricher";
    private final static String message = "Enricher: ";

    /**
     * Set only by initialize; supplies the request properties and the logger used throughout.
     */
    private Framework           m_framework;

    private int       m_blockSize;

    private final static int MAXOUT = 10000000;
    /**
     * The processing count limit starts at MAXOUT.
     */
    private int  m_maxProcessCnt = MAXOUT;

    private WorkQueue m_queue           = null;

    private Vector    m_resultPackages  = null;

    /**
        * full constructor
        */
    public Enricher(Vector resultPackages, WorkQueue queue)
    {
        // This constructor does not set m_framework, and a later initialize call replaces the
        // supplied vector and queue with fresh empty ones.
        m_resultPackages = resultPackages;
        m_queue          = queue;
    }//end constructor
    
    
    
    /**
        * bean constructor
        */
    public Enricher()
    {
    }//end constructor

    /**
        * Initialize this enricher
        */
    public void initialize(Framework framework)
    throws FrameworkException
    {
         m_queue          = new WorkQueue();
         // Initial capacity only; the vector can still grow past 10000 entries.
         m_resultPackages = new Vector(10000);
        m_framework = framework;
    }//end initialize



    /**
        * Run enricher from command line
        */
    public static void main(String args[])
    {
        Framework f = null;
        try
        {
            String[] propertyList = {"resources/FrameworkDefault.properties",
                                    "resources/FrameworkLocal.properties",};

             f = new Framework(propertyList, "TextIndexer");

            String[] argAry = {"consumer01", "authCode01", "do.accessgroupid = 'accessgroup01'",
                               "framework-metadata",
                               "200",
                               "2"};           

            // Command-line arguments are only echoed; the request itself is built from framework
            // properties.
            for (int i=0; i<args.length; i++)
            {
                System.out.println("arg " + i + " " + args[i]);
            }

            Enricher        enricher = new Enricher();

            // initialize must come first, since process and run dereference m_framework.
            enricher.initialize(f);
            enricher.process();
        }catch(Exception e)
        {
            // If building the Framework itself fails there is no logger, so the error goes to
            // standard error.
            if (f!=null) f.getLogger().logError("Main: Encountered exception:" + e, 0);
            else System.err.println("Main: Encountered exception:" + e);
        }
     }//end main

    /**
        * process method: runs the update and logs completion
        */
    public void process()
    throws FrameworkException
     {
         int objectIDCnt = 0;
     
         // Because run swallows exceptions, the completion message below is logged even when the
         // update failed.
         run();            
        m_framework.getLogger().logMessage(message + "-------Run complete", 3);
        m_framework.getLogger().flush();
    }//end process

   /**
    * Send the enrichment update, logging any failure
    */
    public void run()
    {
       ResultPackage    resultPackage = null;
       String           status        = null;
       Logger           logger        = m_framework.getLogger();
       // A new client is created for each run, so no client state carries over between runs.
       EnrichmentClient eclient       = new EnrichmentClient();

       try
       {
            // sendUpdate throws on failure; the catch below logs it and stops it reaching process.
            sendUpdate(eclient);
            logger.logMessage("End Thread(" + Thread.currentThread().getName() + ")",10);
             logger.flush();
       }catch(Exception e)
       {
            logger.logError(message + "Unable to perform requested method. Exception: " + e, 0);
             logger.flush();
       }

    }//end run



    /**
        * sendUpdate to the enrichment service with this request
        */
    private void sendUpdate(EnrichmentClient eclient)
    throws FrameworkException
    {
        try
        {
            m_framework.getLogger().logMessage("TextIndexer: Setting properties for the TextIndexClient", 10);

            RequestPackage rinfo        = new RequestPackage();
            rinfo.setRequestProp("requestType", "Enrichment");
            // Each credential and the query come from Enricher.* framework properties, so changing
            // the request means changing configuration, not code.
            rinfo.setRequestProp("userID",          m_framework.getProperty("Enricher.userID"));
            rinfo.setRequestProp("authCode",        m_framework.getProperty("Enricher.authCode"));
            rinfo.setRequestProp("enrichmentID",    m_framework.getProperty("Enricher.enrichmentID"));
            rinfo.setRequestProp("objectQuery",     m_framework.getProperty("Enricher.objectQuery"));
            
            String        status = null;
            ResultPackage rinfo2 = eclient.request(rinfo);

            // A null reply is logged as status "not found"; otherwise the status comes from the
            // reply's result properties and is logged as "null" if that key is absent, since
            // Properties.getProperty returns null for a missing key.
            if (rinfo2==null) 
                 status = "not found";
            else
            {
                Properties result = rinfo2.getResultProp();
                
                status = result.getProperty("status");
            }


            m_framework.getLogger().logMessage("Enricher - status=" + status, 10);

        }catch(FrameworkException fe)
        {
            // Framework exceptions are rethrown unchanged after their stack is logged; anything
            // else is wrapped below with code 801, so callers see only FrameworkException.
            m_framework.getLogger().logError("Enricher: stack:" + StringUtil.stackTrace(fe), 10);
            throw fe;

        }catch(Exception e)
        {
            m_framework.getLogger().logError("Enricher: Failed to index metadata. Exception: " + e, 3);
            m_framework.getLogger().logError("TextIndexer: stack:" + StringUtil.stackTrace(e), 10);
            throw new FrameworkException(801, "Enricher: Failed to index metadata. Exception: " + e);
        }
    }//end sendUpdate

}//end class Enricher
