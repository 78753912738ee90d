package org.dordabex.framework.textIndex;

import java.util.Properties;
import java.util.Vector;

import org.dordabex.framework.client.AccessClient;
import org.dordabex.framework.client.TextIndexClient;
import org.dordabex.framework.dataModel.RequestPackage;
import org.dordabex.framework.dataModel.ResultPackage;
import org.dordabex.framework.dataModel.WorkQueue;
import org.dordabex.framework.utility.Framework;
import org.dordabex.framework.utility.FrameworkException;
import org.dordabex.framework.utility.Logger;


/**
 * Top level class called from 'main'.
 * Queries objects page by page and sends update requests for them
 * to the text indexer.
 */
public class TextIndexerUpdate
{
    private Framework m_framework;
    private AccessClient m_accessClient;
    private String m_userID;
    private String m_authCode;
    private String m_sqlQuery;
    private String m_indexID;
    private String m_stylesheet;
    private int m_blockSize;


  static private final int MAXOUT = 10000000;  // default maximum number of objects processed
  private int m_maxProcessCnt = MAXOUT;
  private WorkQueue m_queue = null;
  /**
   * This is filled by initialize but not read anywhere in this class.
   */
  private Vector m_resultPackages = null;

//=========================================================================
/** 
 * Constructor
 * @param Vector resultPackages  Vector containing results
 * @param WorkQueue queue  Work queue
 */
  public TextIndexerUpdate(Vector resultPackages, WorkQueue queue) 
  {
    m_resultPackages  = resultPackages;
    m_queue = queue;
  }
  public TextIndexerUpdate() 
  {
  } 

  /**
 * Test routine entry
 */
public static void main(String args[]) {
    Framework framework = null;
    try {
        String[] propertyList = new String[] {
                    "resources/FrameworkDefault.properties",
                    "resources/FrameworkLocal.properties",
            };

        framework = new Framework(propertyList, "TextIndexer");

        String[] targs = new String[] {"consumer01", "authCode01",
                "do.accessgroupid = 'accessgroup01'", "framework-metadata",
                "200", "2"};
        for (int i = 0; i < args.length; i++) {
            // the second argument is the auth code and is not shown
            System.out.println("arg " + i + " " + (i == 1 ? "****" : args[i]));
        }
        TextIndexerUpdate indexer = new TextIndexerUpdate();
        indexer.initialize(framework, args);
        indexer.process(args, indexer);

    } catch (Exception fe) {
        if (framework != null)
            framework.getLogger().logError("Main: Encountered exception:" + fe, 0);
        else
            System.err.println("Main: Encountered exception:" + fe);
    }
  } 


  /**
 * Main entry point. Retrieves the objects page by page and sends
 * the object IDs of each page as one update request.
 * @param String[] args
 * @param TextIndexerUpdate textIndexer
 * @throws FrameworkException
 */
 public void process(
                      String args[],
                      TextIndexerUpdate textIndexer
                      ) 
    throws FrameworkException
  { 
        int objectIDCnt = 0;
        // Pages are numbered from 1 and the loop ends on a null page, a short page or the object
        // cap. The upper bound only guards against a service that keeps returning full pages.
        for (int currentPage = 1; currentPage < 1000000; currentPage++){
            // A failed query throws out of process, so pages already sent stay sent and no
            // completion messages are logged.
            Properties[] object = textIndexer.getObjects( currentPage, m_blockSize );
            if (object == null) break;

            // The size guess of 20 characters per ID only presizes the buffer; longer IDs just
            // make it grow.
            StringBuffer objectIDBuf = new StringBuffer(object.length * 20);
            for (int i = 0; i < object.length; i++){
                m_framework.getLogger().logMessage("TextIndexerUpdate add page=" + currentPage + " Object " + i + ": " + object[i], 10);
                String objectID = object[i].getProperty("objectid");
                // IDs are joined with tabs and no leading or trailing separator, so a page of
                // three objects gives "a\tb\tc".
                if (i > 0) objectIDBuf.append('\t');
                objectIDBuf.append(objectID);
                objectIDCnt++;
                // This checks the cap per object, so the last page is cut short. With a cap of 2
                // and a block size of 200, only the first two IDs are sent.
                if (objectIDCnt >= m_maxProcessCnt) break;
            } /* endfor */
            // Each page is sent as its own update request. Failures are logged inside run and the
            // loop goes on to the next page, so one bad page does not stop the rest.
            run(objectIDBuf.toString());
            if (objectIDCnt >= m_maxProcessCnt) break;
            // A page shorter than the block size is the last one, which saves one extra query that
            // would only return null. If the total is an exact multiple of the block size, the
            // loop ends on the next null page instead.
            if (object.length < m_blockSize) break;
        } /* endfor */
        m_framework.getLogger().logMessage("-------Update objectIDs processed:"+ objectIDCnt, 3);
        m_framework.getLogger().logMessage("-------Run complete", 3);
        m_framework.getLogger().flush();
  }



//=================================================================
/**
 * Sends an update request for the given tab separated object IDs.
 * Errors are logged, not thrown.
 * @param String objectIDs
 */
public void run(String objectIDs)
{
    TextIndexerRequest request = null;
    ResultPackage resultPackage = null;
    String status = null;
    Logger logger = m_framework.getLogger();
    TextIndexClient textIndexClient = new TextIndexClient();

    try {
        sendUpdate(textIndexClient, objectIDs);

        logger.logMessage("End Thread(" + Thread.currentThread().getName() + ")", 10);
        logger.flush();
    } catch( Exception e ) {
        logger.logError("TextIndexerUpdate: Unable to perform requested method." +
                        " Exception: " + e, 0);
        logger.flush();
  }
} // end run



   public void initialize(Framework framework, String args[]) throws FrameworkException
   {
        // Any earlier queue and result vector are replaced here, so values given to the
        // two-argument constructor do not survive this call.
        m_queue = new WorkQueue();
        m_resultPackages = new Vector(10000);

        try {

            // INITIALIZE ALL MY VARIABLES
            m_framework = framework;

            // The stylesheet property is checked before the arguments, so a missing property is
            // reported even when the arguments are wrong too.
            m_stylesheet = m_framework.getProperty("TextIndexer.stylesheet");
            if (m_stylesheet == null) {
                throw new FrameworkException(1003,
                    "TextIndexer: property TextIndexer.stylesheet is missing.");
            }

            // Six arguments are required, but the sixth is read as the object cap; it is not a
            // thread count.
            if (args.length < 6) {
                throw new FrameworkException(1002,
                    "TextIndexer: Requires the following arguments:"
                    + " <userID> <authCode> <sqlQuery> <indexName> <blockSize> <threadCnt>");
            }
            
            /* initialization from command line */
            m_accessClient = new AccessClient();
            m_userID    = args[0];
            m_authCode  = args[1];
            m_sqlQuery  = args[2];
            m_indexID   = args[3];
            // A non-numeric block size or cap raises NumberFormatException, which is wrapped below
            // as error 1100.
            m_blockSize = Integer.parseInt(args[4]);
            if (args.length >= 6 && args[5] != null && args[5].length() > 0) {
                // An empty sixth argument keeps the default cap of 10,000,000. A zero or negative
                // cap still sends the first object, because the check comes after the count.
                m_maxProcessCnt = Integer.parseInt(args[5]);
            }

            // This is checked only after parsing, so a block size under 10 fails with 1001 rather
            // than 1100.
            if (m_blockSize < 10) {
                throw new FrameworkException(1001,
                    "TextIndexer: Argument 'blockSize' must be 10 or greater.");
            }

        }
        catch (FrameworkException fe) {
            // Pass along errors from subsystems.
            throw fe;
        }
        catch (Exception e)
        {
            throw new FrameworkException(1100, "TextIndexer: Failed to initialize. Exception: " + e);
        }

   }

  
 /**
 * Get the objects to process for one page.
 * @param int  currentPage
 * @param int  pageSize
 * @return Properties array of objectID
 */
private Properties[] getObjects(int currentPage, int pageSize) throws FrameworkException
  {
    String message = "Failed to retrieve objects.";

    try {
        // PREPARE AND MAKE REQUEST
        RequestPackage request = new RequestPackage();
        request.setRequestProp("requestType",  "QueryObjects");
        request.setRequestProp("userID",       m_userID);
        request.setRequestProp("authCode",     m_authCode);
        request.setRequestProp("service",      "PRESERVE");
        request.setRequestProp("currentPage",  currentPage + "");
        request.setRequestProp("pageSize",     pageSize + "");
        request.setRequestProp("indexID",      m_indexID);
        request.setRequestProp("querytype",    "SQLOBJECT");
        request.setRequestProp("query",        m_sqlQuery);

        ResultPackage result = m_accessClient.request(request);

        // CHECK STATUS
        Properties resultProps = result.getResultProp();
        String status = resultProps.getProperty("status");
        // Any status other than "0", including a missing one, is an error. A non-numeric status
        // makes parseInt throw, and that is reported as error 801.
        if (!"0".equals(status)) {
            throw new FrameworkException(
                                Integer.parseInt(status), 
                                resultProps.getProperty("statusSummary"));
        }

        // CHECK FOR RESULTS - RETURN RESULT
        Properties[] resultRows = result.getResultRows();
        // The rows are returned as given; a null return is what tells process that there are no
        // more pages.
        return resultRows;
     }
     catch (FrameworkException fe) {
        // Pass along errors from subsystems.
        throw fe;
     }
     catch (Exception e) {
        m_framework.getLogger().logError("TextIndexer: " + message +
                                            " Exception: " + e,
                                        3);
        throw new FrameworkException(801, message + " Exception: " + e);
    }
} // end getObjects



  //=========================================================================
/**
 * Request an index update of the given objects
 * @param TextIndexClient textIndexClient  client used for the request
 * @param String objectIDs  tab separated object IDs
 * @throws FrameworkException
 */
private void sendUpdate(TextIndexClient textIndexClient, String objectIDs)
  throws FrameworkException
  {
    String message = "Failed to index metadata.";

    try {
        // process never passes null, because it always sends the buffer's string, which may be
        // empty.
        if (objectIDs == null) {
            m_framework.getLogger().logError("TextIndexer: Object IDs is null...skipping", 10);
            return;
        }
        // PREPARE CLIENT FOR CALL
        m_framework.getLogger().logMessage("TextIndexer: Setting properties for the TextIndexClient:"+objectIDs, 10);

        // PREPARE AND MAKE REQUEST
        RequestPackage request = new RequestPackage();
        request.setRequestProp("requestType",   "UpdateObject");
        request.setRequestProp("userID",        m_userID );
        request.setRequestProp("authCode",      m_authCode );
        request.setRequestProp("objectIDs",     objectIDs);
        request.setRequestProp("version",       "0");
        request.setRequestProp("indexID",       m_indexID);

        String status = null;

        //Sending the Update Request to TextIndexer
        ResultPackage result = textIndexClient.request(request);
        // A null result is logged as status "not found" and is not an error. A non-zero status is
        // also only logged, so a rejected update does not stop the run.
        if (result == null) {
            status = "not found";
        } else {
            Properties resultProps = result.getResultProp();
            status = resultProps.getProperty("status");
        }
        // CHECK STATUS
        m_framework.getLogger().logMessage("TextIndexerUpdate - status=" + status + " queueing:"+objectIDs, 10);
    }
    catch (FrameworkException fe) {
      // Pass along errors from subsystems.
      throw fe;
    }
    catch (Exception e) {
      m_framework.getLogger().logError("TextIndexer: " + message +
                                      " Exception: " + e,
                                      3);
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
