package org.dordabex.framework.ingest;

import java.util.Vector;

import org.dordabex.framework.dataModel.IngestToolRequest;
import org.dordabex.framework.dataModel.ResultPackage;
import org.dordabex.framework.dataModel.WorkQueue;
import org.dordabex.framework.utility.Logger;

/**
 * IngestToolThread - takes ingest tool requests from a work queue and
 * processes them, so that several requests can be handled simultaneously
 *
 * @see  org.dordabex.framework.ingest
 */
public class  IngestToolThread  implements Runnable
{
    private  Logger logger = null;
    private WorkQueue m_queue = null;
    /**
     * Shared with the other worker threads; Vector's synchronized addElement lets several threads
     * append results.
     */
    private Vector m_resultPackages = null;
    private IngestTool m_ingestTool = null;
    /**
     * method IngestToolThread description
     * @param resultPackages Vector
     * @param queue WorkQueue
     * @param ingestTool IngestTool
     * @param inLogger logger
     * <pre>
     *
     * Method IngestToolThread
     * </pre>
     */
    public IngestToolThread(
        Vector resultPackages,
        WorkQueue queue,
        IngestTool ingestTool,
        Logger inLogger
    )
    {
        m_resultPackages = resultPackages;
        m_queue = queue;
        m_ingestTool = ingestTool;
        logger = inLogger;
    }

    // processes queued requests until a stop request is taken from the queue
    public void run()
    {
        IngestToolRequest item = null;
        ResultPackage retval = null;
        String status = null;
        try
        {
            while (true)
            {
            // getWork blocks until an item is available; only an item whose stop() is true ends
            // the loop.
            item = (IngestToolRequest)m_queue.getWork();
            if (item.stop())
                return;
            try
            {
            retval = m_ingestTool.processRecord(item.getProp(),
                item.getDc(),
                item.getFiles());
            String objectid = "none";
            // A null result is logged as "not found" and left out of the result list.
            if (retval == null)
            {
                status = "not found";
            }
            else
            {
                status = retval.getResultProperty("mets");
                m_resultPackages.addElement(retval);
                objectid = retval.getResultProperty("ObjectID");
            }
            logger.logMessage("IngestToolThread: METS(" +
                              objectid +
                              "):" +
                              status,
                              3);
            }
            catch (Exception e)
            {
                logger.logError("IngestToolThread: Unable to process request. Exception: "
                    + e.getMessage(),0);
                logger.flush();
            }
    	}}
        catch (Exception e)
        {
            logger.logError("IngestMulti: Unable to perform requested method. Exception: "
                + e.getMessage(),0);
            logger.flush();
        }
    }
} // end IngestToolThread
