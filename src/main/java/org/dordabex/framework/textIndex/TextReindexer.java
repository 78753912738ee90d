/*
 * Builds a single ReindexObjects request from TextReindexer properties and sends it to the text
 * indexer through a TextIndexClient, logging the returned status. The main method loads two
 * property files into a Framework, initialize stores it, and process calls run, which calls
 * sendUpdate. Errors from sendUpdate are logged in run rather than thrown, so process still writes
 * its completion messages after a failed request. initialize must be called before process,
 * because run reads the logger from m_framework.
 */
package org.dordabex.framework.textIndex;

import java.util.Properties;
import java.util.Vector;

import org.dordabex.framework.client.TextIndexClient;
import org.dordabex.framework.dataModel.RequestPackage;
import org.dordabex.framework.dataModel.ResultPackage;
import org.dordabex.framework.dataModel.WorkQueue;
import org.dordabex.framework.utility.Framework;
import org.dordabex.framework.utility.FrameworkException;
import org.dordabex.framework.utility.Logger;
import org.dordabex.framework.utility.StringUtil;

/**
 * Top level class called from 'main'.
 * Sends a reindex request, configured by the TextReindexer properties,
 * to the text indexer.
 */
public class TextReindexer
{
  private Framework m_framework;
  private int m_blockSize;


  static private final int MAXOUT = 10000000;  // default maximum number of objects processed
  private int m_maxProcessCnt = MAXOUT;
  private WorkQueue m_queue = null;
  private Vector m_resultPackages = null;


//=========================================================================
/** 
 * Constructor
 * @param Vector resultPackages  Vector containing results
 * @param WorkQueue queue  Work queue
 */
 public TextReindexer(Vector resultPackages, WorkQueue queue)
  {
    m_resultPackages  = resultPackages;
    m_queue = queue;
  }
  public TextReindexer()
  {
  }
  /**
   * Replaces any queue and result vector passed to the two-argument constructor, and sets
   * m_framework, which run and sendUpdate need.
   */
  public void initialize(Framework framework) throws FrameworkException {
        m_queue = new WorkQueue();
        m_resultPackages = new Vector(10000);
        m_framework = framework;
    }
  /**
 * Test routine entry
 */
public static void main(String args[])
  {

   Framework framework = null;
    try{
        String[] propertyList = new String[]{
            "resources/FrameworkDefault.properties",
            "resources/FrameworkLocal.properties",
        };

      // The two resource paths are passed in the order listed, under the name TextIndexer.
      framework = new Framework(propertyList, "TextIndexer");

        String[] targs = new String[]{"consumer01", "authCode01", "do.accessgroupid = 'accessgroup01'", "framework-metadata", "200", "2"};
        for(int i = 0; i < args.length; i++){
            // Arguments are only echoed. Neither initialize nor process receives them, so all
            // request settings come from the properties.
            System.out.println("arg "+ i+ " "+ args[i]);
        }
        TextReindexer indexer = new TextReindexer();
        indexer.initialize(framework);
        indexer.process();

    }
    catch( Exception fe )
    {
       // If the Framework constructor itself throws, framework is still null and the message goes
       // to standard error instead.
       if(framework != null ) framework.getLogger().logError("Main: Encountered exception:" + fe, 0);
       else System.err.println("Main: Encountered exception:" + fe);
    }
  }


  /**
 * Main entry point. Sends the reindex request and logs completion.
 * @throws FrameworkException
 */
 public void process()
    throws FrameworkException
  {
        int objectIDCnt = 0;
        // run catches every Exception from sendUpdate. Because of that, the log lines below are
        // written whether or not the request succeeded.
        run();
        m_framework.getLogger().logMessage("-------Update objectIDs processed:"+ objectIDCnt, 3);
        m_framework.getLogger().logMessage("-------Run complete", 3);
        m_framework.getLogger().flush();
  }



//=================================================================
/**
 * Sends the reindex request. Errors are logged, not thrown.
 */
public void run()
{
    TextIndexerRequest request = null;
    ResultPackage resultPackage = null;
    String status = null;
    // The logger is fetched before the try block, so a missing framework fails here and is not
    // caught by run.
    Logger logger = m_framework.getLogger();
    // A new client is created for each run call, and no client state is kept between calls.
    TextIndexClient textIndexClient = new TextIndexClient();

    try {
        sendUpdate(textIndexClient);

        logger.logMessage("End Thread(" + Thread.currentThread().getName() + ")", 10);
        logger.flush();
    } catch( Exception e ) {
        logger.logError("TextReindexer: Unable to perform requested method." +
                        " Exception: " + e, 0);
        logger.flush();
  }
} // end run






  //=========================================================================
/**
 * Request reindexing of the objects selected by the configured query
 * @param TextIndexClient textIndexClient  client used for the request
 * @throws FrameworkException
 */
private void sendUpdate(TextIndexClient textIndexClient)
  throws FrameworkException
  {
    String message = "Failed to index metadata.";

    try {

        // PREPARE CLIENT FOR CALL
        m_framework.getLogger().logMessage("TextIndexer: Setting properties for the TextIndexClient", 10);

        // PREPARE AND MAKE REQUEST
        RequestPackage request = new RequestPackage();
        // No object IDs are sent. The set of objects is described only by the objectQuery property
        // value, which is passed on unchanged.
        request.setRequestProp("requestType",   "ReindexObjects");
        request.setRequestProp("userID",        m_framework.getProperty("TextReindexer.userID") );
        request.setRequestProp("authCode",      m_framework.getProperty("TextReindexer.authCode") );
        request.setRequestProp("objectQuery",   m_framework.getProperty("TextReindexer.objectQuery"));
        request.setRequestProp("version",       "0");
        request.setRequestProp("indexID",       m_framework.getProperty("TextReindexer.indexID"));

        String status = null;

        //Sending the Reindex Request to TextIndexer
        ResultPackage result = textIndexClient.request(request);
        // A null result is recorded as the status "not found". Any status, including a failure
        // code, is only logged at level 10 and never causes an exception.
        if (result == null) {
            status = "not found";
        } else {
            Properties resultProps = result.getResultProp();
            status = resultProps.getProperty("status");
        }
        // CHECK STATUS
        m_framework.getLogger().logMessage("TextReindexer - status=" + status , 10);
    }
    catch (FrameworkException fe) {
      // Pass along errors from subsystems.
            m_framework.getLogger().logError("TextIndexer: stack:" + StringUtil.stackTrace(fe), 10);
      // The stack trace is logged at level 10, then the original FrameworkException is rethrown
      // unchanged to run.
      throw fe;
    }
    catch (Exception e) {
      m_framework.getLogger().logError("TextIndexer: " + message +
                                      " Exception: " + e,
                                      3);
      m_framework.getLogger().logError("TextIndexer: stack:" + StringUtil.stackTrace(e), 10);
      // Any other exception is wrapped as code 801 with its text appended, after being logged
      // twice: the summary at level 3 and the stack trace at level 10.
      throw new FrameworkException(801, message + " Exception: " + e);
    }
} // end sendUpdate



    private class TextIndexerRequest
    {
        public String objectID = null;
        public boolean stop    = false;
        TextIndexerRequest(String objectID) {
            this.objectID = objectID;
        }
        TextIndexerRequest(boolean stop){
            this.stop = stop;
        }
    }

}
