/*
 * Runs the configured enrichment transforms over a batch of objects using one shared work queue
 * and several worker threads. enrichObject returns at once and hands the batch to a ProcessThread,
 * which calls enrichObjectThread. enrichObjectThread queues one ENRICH request per object, adds
 * one stop marker per worker, starts m_threadCnt workers running run/processQueue, joins them and
 * then logs the statistics. Each worker takes requests off the queue, fetches the full DIP through
 * the RepoExtractManager and passes it through the transforms for the enrichment ID, counting the
 * results. initialize must run first, because it creates the queue and reads the thread count, the
 * dump frequency and the extract manager.
 */
package org.dordabex.framework.dataManagement;

import org.dordabex.framework.dataModel.AIPackage;
import org.dordabex.framework.dataModel.DIPackage;
import org.dordabex.framework.dataModel.EnrichmentTransformData;
import org.dordabex.framework.dataModel.ObjectID;
import org.dordabex.framework.dataModel.RepoExtractResult;
import org.dordabex.framework.dataModel.WorkQueue;
import org.dordabex.framework.enrichment.EnrichmentTransform;
import org.dordabex.framework.utility.CountQueue;
import org.dordabex.framework.utility.Framework;
import org.dordabex.framework.utility.FrameworkException;

/**
 * <p>
 * EnrichmentManager implementation that queues enrichment requests and runs
 * the configured enrichment transforms on a pool of worker threads.
 * </p>
 */
public class EnrichmentManager_MYSQL extends EnrichmentManager implements Runnable
{
    private static final String NAME = "EnrichmentManager_MYSQL";
    private static final String message = NAME + ":";
    private static final String DUMPSTATS = "dumpstats";
    private static final String ENRICH = "enrich";
    /**
     * Default progress-logging interval in objects, used unless EnrichmentManager.dumpFreq is set.
     */
    private static final int DUMPFREQ_DEFAULT = 200;

    /**
     * Used by the workers to fetch the DIP for each queued object; obtained in initialize.
     */
    protected RepoExtractManager m_repoExtractManager = null;    
    /**
     * Shared by the producer and all workers: it holds ENRICH requests followed by stop markers.
     */
    protected WorkQueue m_queue = null;
    /**
     * Sets both how many workers start and how many stop markers are added, so the two stay equal.
     */
    protected int m_threadCnt = 0;
    protected Thread[] threadsProcess = null;
    /**
     * Both modulo checks divide by this value, so it must be positive.
     */
    protected int dumpFreq = DUMPFREQ_DEFAULT;

    public EnrichmentManager_MYSQL()
    {
    }


    /**
     * Concrete implementation of initialize method of FrameworkComponent.
     *
     * @param fw - Framework instance
     */
    public void initialize(Framework fw)
    {
        super.initialize(fw);
        m_queue = new WorkQueue();
        m_threadCnt = 0;
        // When the property is absent one worker is used; a non-numeric value makes parseInt throw
        // out of initialize.
        String cntS = m_framework.getProperty("EnrichmentManager.threadCnt");
        
        if (cntS == null)
        {
            m_threadCnt = 1;
        }
        else
        {
            // A value of 0 starts no workers and adds no stop markers, so queued requests are
            // never taken.
            m_threadCnt = Integer.parseInt(cntS);
        }
        String exMsg = null;
        // A failure getting the extract manager is recorded in exMsg, logged and thrown out of
        // initialize.
        try
        {
            m_repoExtractManager = fw.getRepoExtractManager();
        }
        catch(Exception ex)
        {
            exMsg=ex.toString();
            m_framework.getLogger().logError(message + " Unable to get RepoExtractManager: " + exMsg, 0);
            throw new IllegalStateException(message + " Unable to get RepoExtractManager: " + exMsg, ex);
        }

        String dumpFreqS = m_framework.getProperty("EnrichmentManager.dumpFreq");
        // Reset to the default on every initialize, so an earlier property value does not carry
        // over.
        dumpFreq = DUMPFREQ_DEFAULT;
        if (dumpFreqS != null)
        {
            dumpFreq = Integer.parseInt(dumpFreqS);
        }
    }

    /**
     * Starts enrichment of the given objects on a separate background thread.
     */
    public synchronized void enrichObject(String enrichmentID,ObjectID[] objectIDs) throws FrameworkException
    {
        // A null or empty batch is rejected with code 1002 before any thread is created.
        if ((objectIDs == null) || (objectIDs.length == 0))
        {
            m_framework.getLogger().logError(message + " Object ID for indexing is missing", 0);
            throw new FrameworkException(1002,"Object ID for indexing is missing");
        }
        m_framework.getLogger().logMessage(message + " Objects passed for processing:" + objectIDs.length, 3);

        int queuedCnt = 0;
        clearCnt();
        // The batch runs on a new thread, so the caller returns at once; exceptions from
        // enrichObjectThread are only logged by ProcessThread.
        ProcessThread pthread = new ProcessThread(this,enrichmentID,objectIDs);
        Thread thread = new Thread(pthread);
        thread.start();
    }

    /**
     * Queues the given objects for enrichment, runs the worker threads and
     * waits for them to finish.
     */
    public synchronized void enrichObjectThread(String enrichmentID,ObjectID[] objectIDs) throws FrameworkException
    {
        if ((objectIDs == null) || (objectIDs.length == 0))
        {
            m_framework.getLogger().logError(message + " Object ID for indexing is missing", 0);
            throw new FrameworkException(1002,"Object ID for indexing is missing");
        }
        m_framework.getLogger().logMessage(message + " Objects passed for processing:" + objectIDs.length, 3);
        // Objects before this index are not queued; for example skip=2 with 5 IDs queues indexes 2
        // to 4, three requests, and a skip at or past the length queues none.
        String skipCntS = m_framework.getProperty("EnrichmentManager_MYSQL.skip");
        int skipCnt = 0;
        if ((skipCntS != null) && (skipCntS.length() > 0))
        {
            skipCnt = Integer.parseInt(skipCntS);
            m_framework.getLogger().logMessage(NAME +" SKIP=" + skipCnt, 0);
        }
        int queuedCnt = 0;
        clearCnt();
        for (int i=skipCnt; i < objectIDs.length;i++)
        {
            ObjectID objectID = objectIDs[i];
            EnrichmentRequest enrichmentRequest = new EnrichmentRequest(ENRICH,enrichmentID,objectID);
            m_queue.addWork(enrichmentRequest);
            m_framework.getLogger().logMessage(NAME + "-updateObject queue objectID=" + objectID, 10);
            queuedCnt++;
            // Logs progress every dumpFreq queued objects; with 200 it logs at 200, 400 and so on.
            if ((i > 0) && ((queuedCnt % dumpFreq) == 0))
            {
                m_framework.getLogger().logMessage(message + " Objects queued for processing:" + queuedCnt, 3);
            }
            bumpCnt("queued");
        }
        // Markers go in after every object, one per worker, so each worker can end on its own
        // marker once the objects ahead of it are taken.
        addStopThreadMarkers();
        m_framework.getLogger().logMessage("-------Start threading=" + getThreadCnt(), 3);
        // Workers start only after the queue is fully loaded.
        Thread[] threads = startThreads();            
        // The join runs while this synchronized method holds the object lock, so stop,
        // enrichObject and a second batch wait until this batch ends.
        waitThreadingDone(threads);
        m_framework.getLogger().logMessage("---------------------------------------------------------",1);
        m_framework.getLogger().logMessage(message + " STATISTICS:" + dumpCnt(),0);
        m_framework.getLogger().flush();
        m_framework.getLogger().logMessage(message + " Total Objects queued for processing:" + queuedCnt, 0);

    }

    /**
     * Adds one stop marker per worker; any failure is passed to throwException with the method
     * name.
     */
    public synchronized void stop() throws FrameworkException
    {
        try
        {
            m_framework.getLogger().logMessage("TextIndexManager_XTF: flushQueue", 10);
            addStopThreadMarkers();
        }
        catch (Exception e)
        {
            throwException(e, "stop");
        }
    }

    /**
     * Loops until it takes a stop marker. Errors on one object are logged and the loop goes on;
     * any other exception ends this worker.
     */
    public void processQueue()
    {
        EnrichmentRequest request = null;
        String status = null;
        m_logger.logMessage(NAME + ": Start Thread(" + Thread.currentThread().getName() + "): processQuery",10);
        try
        {
            int procCnt = 0;
            while (true)
            {
                request = (EnrichmentRequest) m_queue.getWork();
                // Stop markers carry no objectID, so this logs null for them.
                m_logger.logMessage(NAME + ": processQueue:" + request.objectID, 10);
                m_logger.flush();
                String objectid = "none";
                if (request.stop == true)
                {
                    m_logger.logMessage(NAME + ": End Thread(" + Thread.currentThread().getName() + ")",10);
                    m_logger.flush();
                    return;
                }
                else
                {
                    // procCnt starts at 0, so each worker dumps the counts on its first request
                    // and then every dumpFreq requests, on its own.
                    if ((procCnt % dumpFreq) == 0)
                    {
                        m_framework.getLogger().logMessage(NAME + ":COUNT(" + procCnt + "):" + this.dumpCnt(), 2);
                        m_framework.getLogger().flush();
                    }
                    // Requests of any other type are taken and counted but do nothing.
                    if (request.type.equals(ENRICH))
                    {
                        try
                        {
                            // Requests the full DIP; a null DIP is logged and the object is
                            // skipped.
                            RepoExtractResult repoExtractResult
                                    = m_repoExtractManager.getObject(request.objectID,DIPackage.DIP_FULL);
                            DIPackage dip = repoExtractResult.getDip();
                            if (dip == null)
                            {
                                m_framework.getLogger().logError(NAME + ": DIP is null...skipping", 10);
                            }
                            else
                            {
                                request.dip = dip;
                                enrichmentTransform(request);
                            }
                        }
                        catch(Exception ex)
                        {
                            // Only this object fails; the worker goes on with the next request.
                            m_logger.logError("Exception Thread(" + Thread.currentThread().getName() + ")" + ex ,0);
                            m_logger.flush();
                        }
                    }
                }
                // Counted even when the ENRICH request failed or was skipped.
                procCnt++;
            }
        }
        catch (Exception e)
        {
            m_logger.logError(NAME + "[" + Thread.currentThread().getName()
                             +
                "] Unable to perform requested method. Exception: " + e.getMessage(),0);
            m_logger.flush();
            return;
        }

    }

    /**
     * Starts one worker running processQueue and wraps any start failure in a FrameworkException.
     */
    private Thread startProcessThread() throws FrameworkException
    {
        Thread thread = null;

        try
        {
            thread = new Thread(this);
            thread.start();
            m_framework.getLogger().logMessage(NAME + ": process thread started", 3);
        }
        catch (Exception ex)
        {
            throw new FrameworkException(ex);
        }
        return thread;
    }

    /**
     * Builds one EnrichmentTransformData with the enrichment ID, the DIP and its AIP, then runs
     * the transforms in array order. Each transform's status is counted under its simple class
     * name, and the chain ends early when the data reports stopProcess.
     */
    private void enrichmentTransform(EnrichmentRequest request) throws FrameworkException
    {
        String objectID = request.objectID.toString();
        String enrichmentID = request.enrichmentID;
        EnrichmentTransform[] transforms;
        if (objectID == null)
        {
            m_framework.getLogger().logError(NAME + ": Object ID is null...skipping", 10);
            return;
        }
        if (enrichmentID == null)
        {
            m_framework.getLogger().logError(NAME + ": enrichmentID is null...skipping", 10);
            return;
        }
        EnrichmentTransform transformer = null;
        // The transforms are looked up again from the framework for each request, by enrichment
        // ID.
        transforms = m_framework.getEnrichmentTransforms(enrichmentID);
        try
        {
            EnrichmentTransformData transformData = new EnrichmentTransformData();
            transformData.setEnrichmentID(request.enrichmentID);
            transformData.setDip(request.dip);
            if (request.dip != null)
            {
                AIPackage aip = request.dip.getAip();
                transformData.setAip(aip);
            }
            m_framework.getLogger().logMessage(NAME +": enrichmentTransform=" +transforms.length, 3);
            // Counts one for each request that reaches the transforms.
            bumpCnt("transform");
            for (int i = 0;i < transforms.length;i++)
            {
                transformer = transforms[i];
                Class cls = transformer.getClass();
                m_framework.getLogger().logMessage(NAME +":transform(" +i + "):" + cls.getName(), 3);
                if (transformer == null)
                {
                    break;
                }
                
                transformer.transform(transformData);
                // For example, class a.b.FooTransform with status name ok bumps the counter
                // FooTransform.ok.
                this.addCnt(cls.getName(), transformData.getStatName());
                // Lets a transform end the chain, so the later transforms are skipped for this
                // object.
                if (transformData.stopProcess())
                {
                    m_framework.getLogger().logMessage(NAME +":STOP:" + request.dip.getObjectIDString(), 3);
                    break;
                }
            }
            // Merges the counts the transforms recorded themselves into the manager's counts.
            addCnt(transformData);
            m_framework.getLogger().flush();
        }
        catch (FrameworkException fe)
        {
            // FrameworkExceptions pass through unchanged; other exceptions are wrapped with code
            // 801. Both reach the per-object catch in processQueue.
            throw fe;
        }
        catch (Exception e)
        {
            m_framework.getLogger().logError(NAME + ": Exception: " + e, 3);

            throw new FrameworkException(801,
                                         NAME + ": Exception: " + e);
        }
    }

    /**
     * Skips an empty stat, and clears the stat after merging so its counts are not merged twice.
     */
    private void addCnt(EnrichmentTransformData transformData)
    {
        CountQueue transformCnt = transformData.getStat();
        if (transformCnt.size() == 0) return;
        m_countQueue.bump(transformCnt);
        transformCnt.clear();
    }

    /**
     * Strips the package part, so the counter name is the simple class name followed by a dot and
     * the status.
     */
    private void addCnt(String className, String transformStatus)
    {
        String statName = className;
        int pos = className.lastIndexOf('.');
        if (pos >= 0)
        {
            statName = className.substring(pos + 1);
        }
        bumpCnt(statName + '.' + transformStatus);
    }
       
    /**
     * Each thread made by startThreads or startProcessThread runs one worker loop here.
     */
    public void run()
    {
        processQueue();
    }

    /**
     * Drops all pending requests, including earlier markers, then adds fresh markers, so each
     * worker ends after its current request. This method is not synchronized, so it can run while
     * a batch holds the lock.
     */
    public void stopProcessing()
    {
        m_queue.clear();
        addStopThreadMarkers();

    }

    /**
     * Every thread runs this object's run, so all of them share one queue; a count of 0 gives an
     * empty array.
     */
    private Thread[] startThreads() throws FrameworkException
    {
        try
        {
            Thread[] threads = new Thread[m_threadCnt] ;
            for (int i=0; i < threads.length;i++)
            {
                 threads[i] = new Thread(this);
                 threads[i].start();
            }
            m_framework.getLogger().logMessage("TextIndexer: threads started:" + threads.length,3);
            return threads;
        }
        catch(Exception ex)
        {
            throw new FrameworkException(ex);
        }
    }

    /**
     * Wait for the threads to complete processing
     * @param threads worker threads to join
     */
    protected void waitThreadingDone(Thread[] threads)
    {
       // Joins in order; if a join throws, the error is logged and the next thread is joined
       // without waiting further for that one.
       for (int i=0; i < threads.length;i++)
       {

           try
           {
               threads[i].join();
           }
           catch(Exception ex)
           {
               m_framework.getLogger().logError("Thread " +i + " fails on join",3);
           }
       }
    }

    public int getThreadCnt()
    {
        return m_threadCnt;
    }

    // Indicate that everything has been transmitted to queue
    private void addStopThreadMarkers()
    {
        for (int i=0; i < m_threadCnt;i++)
        {
            EnrichmentRequest stopIndexer = new EnrichmentRequest(true);
            m_queue.addWork(stopIndexer);
        }
    }
    /**
     * The queue item: either an ENRICH request with its enrichment and object IDs, whose dip the
     * worker fills in, or a stop marker.
     */
    private class EnrichmentRequest
    {
        public String type;
        public String enrichmentID = null;
        public ObjectID objectID = null;
        public DIPackage dip = null;        
        public boolean append = false;
        public boolean stop = false;
        public boolean flush = false;

        EnrichmentRequest(String type)
        {
            this.type = type;
        }

        /**
         * Copies everything except stop and flush.
         */
        EnrichmentRequest(EnrichmentRequest in)
        {
            type=in.type;
            objectID=in.objectID;
            append=in.append;
            enrichmentID=in.enrichmentID;
            dip = in.dip;           
        }

        EnrichmentRequest(String type,String enrichmentID,ObjectID objectID)
        {
            this.type=type;
            this.enrichmentID=enrichmentID;
            this.objectID = objectID;
        }
        /**
         * A stop marker leaves type null, so processQueue checks stop before it reads type.
         */
        EnrichmentRequest(boolean stop)
        {
            this.stop = stop;
        }
    }

    /**
     * Runs a batch off the caller's thread; it only logs failures, because no caller is left to
     * receive them.
     */
    private class ProcessThread implements Runnable
    {
        private String enrichmentID;
        private ObjectID[] objectIDs;
        private EnrichmentManager_MYSQL manager;

        public ProcessThread(EnrichmentManager_MYSQL manager,String enrichmentID,ObjectID[] objectIDs)
        {
            this.enrichmentID=enrichmentID;
            this.objectIDs=objectIDs;
            this.manager=manager;
        }

        public void run()
        {
            try
            {
                // enrichObjectThread is synchronized, so batches started this way run one at a
                // time.
                manager.enrichObjectThread(enrichmentID,objectIDs);
            }
            catch (Exception e)
            {
                m_logger.logError(NAME + "[" + Thread.currentThread().getName()
                                 +
                                    "] Unable to perform requested method. Exception: " + e.getMessage(),0);
                m_logger.flush();
            }
        }
    }

}
