/*
 * Queues indexing work for an XTF text index and runs it on background threads. Public add and
 * update calls only validate and place requests on a main work queue. A processing thread started
 * by initialize takes requests from that queue, runs the index profile transforms, and places the
 * results on a batch queue. When the batch queue reaches MAXBATCHCNT, or the main queue runs dry,
 * or a flush request arrives, the batch is handed to a BatchThread that feeds one XMLTextProcessor
 * per index and closes it. Removal, optimize, search and existence checks bypass the queues and
 * work directly through the processors and query processor of the superclass.
 */
package org.dordabex.framework.dataManagement;

import java.io.CharArrayReader;
import java.io.File;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.dordabex.framework.dataModel.DIPackage;
import org.dordabex.framework.dataModel.IndexTransformData;
import org.dordabex.framework.dataModel.ObjectID;
import org.dordabex.framework.dataModel.RangeNormalize;
import org.dordabex.framework.dataModel.RepoExtractResult;
import org.dordabex.framework.dataModel.TextSearchResult;
import org.dordabex.framework.dataModel.TextSearchResult_XTF;
import org.dordabex.framework.dataModel.WorkQueue;
import org.dordabex.framework.textIndex.IndexTransform;
import org.dordabex.framework.utility.CountQueue;
import org.dordabex.framework.utility.DOMParser;
import org.dordabex.framework.utility.Framework;
import org.dordabex.framework.utility.FrameworkException;
import org.dordabex.framework.utility.FrameworkRuntimeException;
import org.dordabex.framework.utility.Logger;
import org.dordabex.framework.utility.StringUtil;
import org.dordabex.framework.utility.XMLUtil;
import org.dordabex.xtf.servletBase.StylesheetCache;
import org.dordabex.xtf.textEngine.QueryRequest;
import org.dordabex.xtf.textEngine.QueryRequestParser;
import org.dordabex.xtf.textEngine.QueryResult;
import org.dordabex.xtf.textIndexer.IndexSource;
import org.dordabex.xtf.textIndexer.XMLIndexSource;
import org.dordabex.xtf.textIndexer.XMLTextProcessor;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * TextIndexManager_XTFQueue - queued adding, updating, removing and searching
 * of objects in the XTF text index.
 *
 */
public class TextIndexManager_XTFQueue extends  TextIndexManagerXTF
	 implements TextIndexManager, Runnable
{
	private static final String NAME = "TextIndexManager_XTFQueue";
	private static final String message = NAME + ":";

	// number of batched documents that triggers a flush
	private int MAXBATCHCNT = 50;

   	public static StylesheetCache stylesheetCache = null;
	
	// XTF constants
    static {
    	// The static initializer runs once when the class loads, so every instance shares this one
    	// cache.
    	stylesheetCache = new StylesheetCache(10, 30, false);
    }
	
	protected RepoExtractManager m_repoExtractManager = null;
	/**
	 * Main queue: add, update, flush and stop requests, consumed in order by processQueue on the
	 * processing thread.
	 */
	protected WorkQueue m_queue = null;
	/**
	 * Holds add requests whose metadata is already transformed into a stream, waiting to be
	 * indexed by a BatchThread.
	 */
	protected WorkQueue m_batchQueue = null;
	protected String m_stylesheet = null;
	/**
	 * The most recently started batch thread; processFlushQueue joins it before starting the next,
	 * so at most one batch thread from this manager runs at a time.
	 */
	protected Thread batchThread = null;
	

   
	public void initialize(Framework fw)  
	{	
		// The superclass is initialized first because the code below reads m_framework and later
		// relies on the processors and the query processor it provides.
		super.initialize(fw);
		
   		// Both queues exist before the processing thread starts, because processQueue reads them
   		// from its first iteration.
   		m_queue = new WorkQueue();
   		m_batchQueue = new WorkQueue();
   		
		// override batch cnt with local 
		String exMsg = null;
		String stylesheetName = null;
		try
		{
			// load resources
			stylesheetName = m_framework.getProperty("textIndexManager_XTFQueue.stylesheet");	
			// This throw happens inside the try, so the catch below stores its text in exMsg;
			// m_stylesheet then stays null and the final check rethrows it as error 131.
			if(stylesheetName == null) 
				throw new FrameworkRuntimeException(1003, "TextIndexer: property TextIndexer.stylesheet is missing.");
			
			// The maxBatchCnt property is optional. A non-numeric value raises
			// NumberFormatException before the stylesheet is read, so m_stylesheet stays null and
			// initialize fails with 131.
			String maxBatchCntString = m_framework.getProperty("textIndexManager_XTFQueue.maxBatchCnt");
			if (maxBatchCntString != null) 
				MAXBATCHCNT = Integer.parseInt(maxBatchCntString);
			m_repoExtractManager = fw.getRepoExtractManager();
			
			if(stylesheetName != null)
			{
				InputStream converterIn = 
					m_framework.getResource(stylesheetName); 
				m_stylesheet = 
					StringUtil.streamToString(converterIn,"utf-8");
			}
			
			// The thread starts last, after the repository manager and stylesheet are set, because
			// processQueue and indexMetadata use them.
			startProcessThread();
		}
		catch (Exception ex) 
		{ 
			exMsg = ex.toString();
		}

		// fail if the stylesheet could not be loaded
		if(m_stylesheet == null)
			throw new FrameworkRuntimeException(131, NAME 
				+ " - initialize fails:" + exMsg);
	}
  
  
   	/**
   	 * The metadata is parsed to a DOM here, on the caller's thread, so malformed XML fails the
   	 * call instead of the background run. The add request is then queued, and processQueue later
   	 * passes it to indexTransform. Unlike updateObject, this does not bump the count queue.
   	 */
   	public synchronized void addObject(
		String indexID, 
		String indexProfile,
		ObjectID objectID,
		InputStream inStream) 
		throws FrameworkException 
	{ 
		// generic search config.. add now to the queue
		
		if(objectID == null)
		{
			m_framework.getLogger().logError(
				NAME + ": Object ID for indexing is missing", 0);
			throw new FrameworkException(1002,
				"Object ID for indexing is missing");
		}
		
		if(indexProfile == null)
		{
			m_framework.getLogger().logError(
				NAME + ": index profile for indexing is missing", 0);
			throw new FrameworkException(1002,
				"index profile for indexing is missing");
		}

		if(inStream == null)
		{
			m_framework.getLogger().logError(
				NAME + ": Text for indexing is missing", 0);
			throw new FrameworkException(802, "Text for indexing is missing");
		}
		try
		{
			
			TextIndexerRequest indexerRequest = 
				new TextIndexerRequest(
					"add", 
					indexID, 
					indexProfile, 
					objectID, 
					m_countQueue,
					null);
					
			indexerRequest.metadataDOM = DOMParser.doParse(inStream,m_framework.getLogger());
						
			m_queue.addWork(indexerRequest);
			m_framework.getLogger().logMessage(
				NAME + "-addObject queue objectID=" + objectID + " - indexID=" + indexID, 10);		
		}
		catch (Exception e) { throwException(e, "addObject"); }
	}
    
	/**
	 * Append-style adds are always rejected with error 1000.
	 */
	public synchronized void addObject(
		String indexID, 
		ObjectID objectID,
		InputStream inStream, 
		boolean append) 
		throws FrameworkException 
	{
		throw new FrameworkException(1000, 
			NAME + " does not support append addObject");
	}
	
	/**
	 * Only object IDs are queued here. Fetching each object and transforming it happen later on
	 * the processing thread, so a missing object is only logged there and never reported to this
	 * caller.
	 */
	public synchronized void updateObject(
		String indexID, 
		String indexProfile,
		ObjectID [] objectIDs) 
		throws FrameworkException 
	{
		
		if((objectIDs == null) || (objectIDs.length == 0))
		{
			m_framework.getLogger().logError(
				NAME + ": Object ID for indexing is missing", 0);
			throw new FrameworkException(1002,
				"Object ID for indexing is missing");
		}
		
		/* generic search config.. add now to the queue */
		m_framework.getLogger().logMessage(
			NAME + ": Objects passed for processing:" + objectIDs.length, 3);
	
	
		int queuedCnt = 0;
		for(int i = 0; i < objectIDs.length; i++)
		{
			ObjectID objectID = objectIDs[i];
			// The count is bumped once per ID before queueing, so the dumped counts show how many
			// updates were requested, not how many succeeded.
			m_countQueue.bump("updateObject");
			TextIndexerRequest indexerRequest = 
				new TextIndexerRequest(
					"update", 
					indexID, 
					indexProfile, 
					objectID, 
					m_countQueue, 
					null);

			m_queue.addWork(indexerRequest);
			m_framework.getLogger().logMessage(
				NAME + "-updateObject queue objectID=" + objectID + " - indexID=" + indexID, 
					6);		
			queuedCnt++;
			// Progress is logged every 200 queued IDs, for example after 200 and after 400.
			if((i > 0) && ((queuedCnt % 200) == 0))
				m_framework.getLogger().logMessage(
					NAME + ": Objects queued for processing:" + queuedCnt, 3);
		}
	
		m_framework.getLogger().logMessage(
			NAME + ": Total Objects queued for processing:" + queuedCnt, 3);

	}
		
 
   	/**
   	 * Called on the processing thread by indexTransform and indexMetadata. It wraps one
   	 * transformed stream as a batch add request.
   	 */
   	private synchronized void addObjectBatch(
		String indexID, 
		String indexProfile,
   		ObjectID objectID,
   		InputStream inStream,
   		boolean append) 
   		throws FrameworkException 
	{
		m_countQueue.bump("addObjectBatch");
   		TextIndexerRequest request 
			= new TextIndexerRequest("add", indexID, indexProfile, objectID, 
				m_countQueue, inStream, append);
			
		Thread batchThread = null; 

		if(request.objectID == null)
		{
		   	m_framework.getLogger().logError(
		   		NAME + ": Object ID for indexing is missing", 0);
		   	throw new FrameworkException(1002,
		   		"Object ID for indexing is missing");
		}

		if(request.metadata == null)
		{
		   	m_framework.getLogger().logError(
		   		NAME + ": Text for indexing is missing", 0);
		   	throw new FrameworkException(802, "Text for indexing is missing");
		}
		
		try
		{
			// With the default MAXBATCHCNT of 50, adding the 50th request triggers
			// processFlushQueue. That call hands the whole batch queue to a new BatchThread, and
			// the batch queue is empty again when it returns.
			m_batchQueue.addWork(request);
			m_framework.getLogger().logMessage(
				NAME + ": addObjectBatch:" + request.objectID.toString(), 10);		

			// If we have enough documents, flush the batch.
			if (m_batchQueue.size() >= MAXBATCHCNT)
				processFlushQueue();
		}
		catch (Exception e) { throwException(e, "addObject"); }
	}
	
	// Process the queue the next time we can continue
	public synchronized void flushQueue() 
		throws FrameworkException 
	{
		// Only a control request (flush true, stop false) is queued here. The flush runs later on
		// the processing thread, after every request queued before it, so the caller does not wait
		// for indexing.
		try
		{
			m_framework.getLogger().logMessage(
				"TextIndexManager_XTF: flushQueue", 10);		
			
			// add flush command to main queue
			TextIndexerRequest indexerRequest = 
				new TextIndexerRequest(true,false);
			//add to main task queue	
			m_queue.addWork(indexerRequest);
		}
		catch (Exception e) { throwException(e, "addObject"); }
	}
	
	// Process the queue the next time we can continue
	private synchronized void processFlushQueue()
		throws FrameworkException 
	{
		// Runs on the processing thread, either because the batch is full, the main queue ran dry,
		// or a flush or stop request arrived.
		try
		{
			m_framework.getLogger().logMessage(
				NAME + ": flushBatch:" + m_batchQueue.size(), 10);		
			// An empty batch starts no thread, so repeated flushes with nothing queued cost only a
			// log line.
			if (m_batchQueue.size() == 0) return;

			// If we have already a prior batch running, wait on it.
			if (batchThread != null) 
			{	
				m_framework.getLogger().logMessage(
					NAME + ": flushBatch before join" + m_batchQueue.size(), 10);		
				// The join runs while this object's lock is held, so other synchronized methods
				// such as addObject and removeObject wait until the previous batch has finished
				// indexing and closing its processors.
				batchThread.join();
			}
		
			
			// start the batch add processing
			m_framework.getLogger().logMessage(
					NAME + ": flushBatch after join", 10);	
					
			// startBatchAddObject drains m_batchQueue into the new BatchThread's processors before
			// the thread starts, which empties the queue for the next batch.
			batchThread = startBatchAddObject();
		}
		catch (Exception e) { throwException(e, "addObject"); }
	}
	
	/**
	 * Reached only from a stop request, after processQueue has already flushed the pending batch;
	 * closeProcessors comes from the superclass.
	 */
	private synchronized void processCloseQueue()
		throws FrameworkException 
	{
		try
		{
			m_framework.getLogger().logMessage(
				NAME + ": processCloseQueue", 10);		
					
			// do final flush and close	
			closeProcessors();
		}
		catch (Exception e) { throwException(e, "addObject"); }
	}
		
	/**
	 * The stop request also has flush set, so processQueue flushes the remaining batch before
	 * closing. Requests queued before it are processed first. After it the processing thread
	 * returns, and nothing in this class takes further requests from m_queue.
	 */
	public synchronized void closeManager() 
		throws FrameworkException 
	{
		try
		{
			m_framework.getLogger().logMessage(
				NAME + ": close", 10);		
			
			// add close command to main queue
			TextIndexerRequest indexerRequest = 
				new TextIndexerRequest(true,true);
			//add to main task queue	
			m_queue.addWork(indexerRequest);
		}
		catch (Exception e) { throwException(e, "addObject"); }
	}

	/**
	 * Main loop of the processing thread. It handles one request per pass until a stop request
	 * arrives or an exception escapes the per-request handlers.
	 */
	public void processQueue()
	{
		TextIndexerRequest request = null;
		String status = null; 
		
		Logger logger = m_framework.getLogger();
		logger.logMessage(
			NAME + ": Start Thread(" + Thread.currentThread().getName() + "): processQuery", 10);
		String dumpCnt = null;
		try 
		{
			int loopCnt = 0;
			while(true)
			{
				// if the queue is empty process count
				if(m_queue.size() == 0)	
				{
					// empty queue - time to dump the count
					String ctype = "NONE:";
					/* leaving queue cleared of everything */
					if (m_batchQueue.size() > 0) 
					{
						// Flushing whenever the main queue is empty means a partial batch, for
						// example 7 requests below MAXBATCHCNT, is still indexed without waiting
						// for more work.
						ctype = "COUNT:";
						processFlushQueue();
					}
					else if (m_batchQueue.size() == 0)
						ctype = "COUNT EMPTY:";
						
					
					// periodically dump stats
					m_framework.getLogger().logMessage(
					NAME + ":" + ctype + m_countQueue.dump(), 3);
					m_framework.getLogger().flush();
				}

				request = (TextIndexerRequest)m_queue.getWork();	
				// Flush and stop requests carry no objectID, so this logs null for them.
				logger.logMessage(NAME + ": processQueue:" + request.objectID, 10);	
				logger.flush();
				String objectid = "none";
				// The flush is checked before stop, so a close request flushes the last batch
				// before the processors are closed.
				if(request.flush) this.processFlushQueue();
				if(request.stop)
				{
					this.processCloseQueue();
					logger.logMessage(
					  	NAME + ": End Thread(" + Thread.currentThread().getName() + ")", 10);
			  		logger.flush();
					return;
				}
				// Control requests have a null type; testing flush first keeps type.equals from
				// being reached for them.
				if(!request.flush)
				{
					if(request.type.equals("update"))	
					{
						// loopCnt starts at 0, so counts are dumped on the first pass and then at
						// 500, 1000 and so on.
						if((loopCnt % 500) == 0)
							m_framework.getLogger().logMessage(
							NAME + ":COUNT:" + m_countQueue.dump(), 3);
						try
						{
						   // Update requests carry only an ID, so the summary package is fetched
						   // from the repository here and its DOM becomes the metadata to index.
						   RepoExtractResult repoExtractResult = m_repoExtractManager.getObject(request.objectID,DIPackage.DIP_SUMMARY);
							DIPackage dip = repoExtractResult.getDip();
						   if(dip == null)
						   {
							  m_framework.getLogger().logError(
								NAME + ": DIP is null...skipping", 10);
							  // The continue skips loopCnt++, so skipped objects do not advance
							  // the 500-request dump cycle.
							  continue;
						   }
						   
						   request.metadataDOM = dip.getDcDOM();
						   request.dip = dip;
						   
						   indexTransform(request);						 

						} 
						catch (Exception ex)
						{
							// A failure on one object is logged and the loop moves to the next
							// request, so a single bad object does not stop the thread.
							logger.logError(
							  	"Exception Thread(" + Thread.currentThread().getName() + ")" + ex, 0);
							logger.flush();
						}

					}
					else if(request.type.equals("add"))
					{
						try
						{
							// Add requests already hold the DOM parsed in addObject; their dip
							// stays null, so transforms receive no package.
							indexTransform(request);
						} 
						catch (Exception ex)
						{
							logger.logError(
							  	"Exception Thread(" + Thread.currentThread().getName() + ")" + ex, 0);
							logger.flush();
						}
					}
				}		
				loopCnt++;
			}
		}
	    catch (Exception e) {
			// Exceptions outside the per-request handlers, such as a failed flush, end the loop
			// and therefore the processing thread.
			logger.logError(
				NAME + ":: Unable to perform requested method. Exception: " + e.getMessage(), 0);		
			logger.flush();
		}
	}
 
	/**
	 * Runs directly on the caller's thread and does not pass through the queues, so it does not
	 * wait for adds or updates still queued for the same object.
	 */
	public synchronized boolean removeObject(
		String indexID,
		ObjectID objectID) 
		throws FrameworkException
	{
		try
		{
			XMLTextProcessor processor = provideProcessor(indexID);
			boolean retVal = processor.removeSingleDoc(null, objectID.getObjectID());

			// reset the query cache after removing docs
			m_queryProcessor.resetCache();
			// The query cache is reset before this, so searches after a removal do not return
			// cached hits for the removed document.
			logWriter.flush();

			return retVal;
		}
		catch (Exception e) { throwException(e, "removeObject"); }
		// Reached only if throwException returns without throwing.
		return false;
	}

	/**
	* Tell the index to optimize itself, usually after doing a big batch of 
 	* additions or deletions.
 	*/
	public synchronized void optimize(String indexID) 
		throws FrameworkException 
	{
		try
		{
			// Like removeObject, this acts on the processor immediately; queued batches that have
			// not been flushed are not part of the optimization.
			XMLTextProcessor processor = provideProcessor(indexID);
			processor.optimizeIndex();
			m_queryProcessor.resetCache();
			logWriter.flush();
		}
		catch (Exception e) { throwException(e, "optimize"); }
	}
 
	
	/**
 	* search using a query string
 	*/
	public TextSearchResult search(
		String indexID,
		String query) 
		throws FrameworkException
	{
		try
		{
			// The query string is parsed to a DOM and passed to the private master search.
			Document queryDoc = DOMParser.stringToDOM(query,m_framework.getLogger());
			return search(indexID,queryDoc);
		}
		catch (Exception e) 
		{ 
			throwException(e, "search"); return null;
		}
	}
	
	/**
	 * overloaded search - search using a supplied query
	 *
	 */ 
	 
	public TextSearchResult search(
		String indexID,
		InputStream query) 
		throws FrameworkException
	{
		try
		{
			// The stream is parsed to a DOM and passed to the private master search.
			Document queryDoc = DOMParser.doParse(query,m_framework.getLogger());
			return search(indexID,queryDoc);
		}
		catch (Exception e) 
		{ 
			throwException(e, "search"); 
			return null;
		}
	}  
		
	/**
 	* overloaded search - search using a supplied query - master method
 	*/
	private TextSearchResult search(
		String indexID,
		Document queryDoc) 
		throws FrameworkException
	{
		try
		{	
			// xtf lookup
			XMLUtil.setXMLProcessors(m_framework.getProperties());	
			
			// A per-index search path takes precedence over the index path. For example, with
			// indexID "main", textIndexManager_XTF.searchPath.main is used if set, otherwise
			// textIndexManager_XTF.indexPath.main.
			String indexPath = m_framework.getProperty("textIndexManager_XTF.searchPath." + indexID);
													  
			if(indexPath == null)
				indexPath = m_framework.getProperty("textIndexManager_XTF.indexPath." + indexID);
				
			// The first child of the document is handed to the request parser as the query root.
			Node queryNode = queryDoc.getFirstChild();
			DOMSource domSource = new DOMSource(queryNode);
				
			QueryRequestParser qrp = new QueryRequestParser();
			// hardcode empty style for now
			QueryRequest request 
				= qrp.parseRequest(domSource, (File)null, indexPath);
			// The result is wrapped in TextSearchResult_XTF, so callers see the framework result
			// type.
			QueryResult result = m_queryProcessor.processRequest(request);
			logWriter.flush();

			return new TextSearchResult_XTF(result);
		}
		catch (Exception e) 
		{ 
			throwException(e, "search"); return null;
		}
	}  
	
	
	public boolean objectIsIndexed(
		String indexID,
		ObjectID objectID) 
		throws FrameworkException
	{
		try
		{	
			// The check goes to the processor directly, without consulting either work queue.
			XMLTextProcessor processor = provideProcessor(indexID);
			boolean retVal = processor.docExists(objectID.getObjectID());
			logWriter.flush();
			return retVal;
		}
		catch (Exception e) 
		{ 
			throwException(e, "objectIsIndexed");
		}
		return false;
	}
	
	/*
	 * private methods
	 */
	private Thread startProcessThread() throws FrameworkException
	{
		Thread thread = null;
		try
		{
			// The thread runs this object's run method, which calls processQueue.
			thread = new Thread(this); 
			thread.start();
			m_framework.getLogger().logMessage(NAME + ": process thread started", 3); 
			return thread;	
		}
		catch (Exception ex)  { throw new FrameworkException(ex); }
	}
	
	// batch 
	private Thread startBatchAddObject() throws FrameworkException
	{
		try
		{
			// The BatchThread constructor drains m_batchQueue on the current thread, so the batch
			// contents are fixed before the new thread starts.
			BatchThread batch = new BatchThread(m_batchQueue);
			// Storing the thread in the field lets the next processFlushQueue join it.
			batchThread = new Thread(batch);
			batchThread.start();	
			m_framework.getLogger().logMessage(NAME + ": process thread started", 3); 
			return batchThread;	
		}
		catch (Exception ex)  { throw new FrameworkException(ex); }
	}

   /**
	* private methods
    */
	private void indexMetadata(TextIndexerRequest request) throws FrameworkException
	{

		// lookup
		Document metadata = request.metadataDOM;
		// Builds two batch requests per object: the stylesheet output and the untransformed
		// metadata.
		String objectID = request.objectID.toString();
		
		if(objectID == null)
		{
		   m_framework.getLogger().logError(
			 NAME + ": Object ID is null...skipping", 10);
		   return;
		}
		if(metadata == null)
		{
		   m_framework.getLogger().logError(
			 NAME + ": No metadata supplied for object: " + objectID + "...skipping", 10);
		   return;
		}
	
		String message = NAME + ":";
		
		// add a date range normalization pair
		setDate(metadata);

		try
		{

			// The metadata is serialized after setDate has run, so the generic copy also carries
			// the added date.decade and date.tokens elements.
			String metadataString = DOMParser.documentToString(metadata);
									
			/* apply the stylesheet */
			XMLUtil.setXMLProcessors(m_framework.getProperties());		

			// The stylesheet text in m_stylesheet is compiled afresh on every call.
			TransformerFactory transformerFactory = TransformerFactory.newInstance();  					   
			CharArrayReader readerStylesheet = new CharArrayReader(m_stylesheet.toCharArray());
						
			m_framework.getLogger().logMessage(
			   	NAME + ": Applying stylesheet: " + m_stylesheet, 10);
			StreamSource stylesheet = new StreamSource(readerStylesheet);
			Transformer transformer = transformerFactory.newTransformer(stylesheet);
			DOMSource source = new DOMSource(metadata);
			StringWriter sw =  new StringWriter();
			StreamResult result = new StreamResult(sw);
			transformer.transform(source,result);
		
			String convertMetadata = sw.toString();
			
			// queue the converted metadata
			InputStream convertMetadataStream 
				= StringUtil.stringToStream(convertMetadata,"utf-8"); 
			// The stylesheet output is queued with append false, and the original metadata below
			// with append true. Each call therefore adds two requests toward MAXBATCHCNT.
			this.addObjectBatch(
				request.indexID, 
				request.indexProfile, 
				request.objectID, 
				convertMetadataStream, 
				false); 
			m_framework.getLogger().logMessage(
			    "Batch tag metadata(" + Thread.currentThread().getName() + ") " 
			        + " indexID=" + request.indexID
			        + " objectID=" + request.objectID 
			        + " append=" +"true" , 10);		
			m_framework.getLogger().logMessage(
			    "Batch tag source objectID=" + request.objectID 
			        + " --- metadata=" + convertMetadata, 11);

			 
			// always process generic index
			InputStream metadataStream 
				= StringUtil.stringToStream(metadataString,"utf-8"); 
			this.addObjectBatch(
				request.indexID, 
				request.indexProfile, 
				request.objectID, 
				metadataStream, 
				true); 
			m_framework.getLogger().logMessage(
			    "Batch global metadata(" + Thread.currentThread().getName() + ") " 
			        + " indexID=" + request.indexID
			        + " objectID=" + request.objectID 
			        + " append=" +"true" , 10);		
			m_framework.getLogger().logMessage(
			    "Batch global source objectID=" + request.objectID 
			        + " --- metadata=" + metadataString, 11);
		}
		catch (FrameworkException fe) {
			// Framework exceptions from addObjectBatch pass through unchanged, so their error
			// codes reach the caller; any other exception becomes error 801.
			throw fe;
		}
		catch (Exception e)
		{
		   m_framework.getLogger().logError(
		  		message + " Exception: " +e,
		   		3);
		   	 
		   throw new FrameworkException
			 (801,message + " Exception: " +e);
		}
	}

	/**
	 * apply the index profile transforms and queue the result
	 * for batch indexing
	 */
	private void indexTransform(TextIndexerRequest request) throws FrameworkException
	{

		// lookup
		Document metadataDOM = request.metadataDOM;
		// Applies the profile's transform plugins in sequence and queues a single batch request
		// with the final document.
		String objectID = request.objectID.toString();
		String indexProfile = request.indexProfile;
		
		
		if(objectID == null)
		{
		   m_framework.getLogger().logError(
			 NAME + ": Object ID is null...skipping", 10);
		   return;
		}
		if(metadataDOM == null)
		{
		   m_framework.getLogger().logError(
			 NAME + ": No metadata supplied for object: " + objectID + "...skipping", 10);
		   return;
		}
		
		if(indexProfile == null)
		{
		   m_framework.getLogger().logError(
			 NAME + ": indexProfile is null...skipping", 10);
		   return;
		}
			
			/*
		 * get the transforms to apply
	     */
		IndexTransform transformer = null;
		// This lookup is outside the try, so an exception it raises is not converted to error 801.
		IndexTransform [] transforms = m_framework.getIndexTransforms(indexProfile);

		try
		{	
			// The plugins work on a serialized string, not the DOM. Each one reads and replaces
			// the document held in transformData.
			String metadataStart = DOMParser.documentToString(metadataDOM);
						
			/* apply the transform plugins */
			IndexTransformData transformData = new IndexTransformData();
			transformData.setDocument(metadataStart);
			transformData.setIndexProfile(indexProfile);
			transformData.setDip(request.dip);
		
		   	m_framework.getLogger().logMessage(
			 NAME + ": indexTransform=" + transforms.length, 3);
			// Transforms run in array order, each on the previous output. A null entry ends the
			// chain, so for [A, null, B] only A runs.
			for(int i=0; i < transforms.length; i++)
			{
				transformer = transforms[i];
				if(transformer == null)
				   break;
				transformer.transform(transformData);
				
				if(transformData != null)
					m_framework.getLogger().logMessage(
						 NAME + ":transform("+i+"):" + transformData.getDocument(), 11);
				else
					break;
			}	
			
			// With zero transforms, the untransformed serialized metadata is what gets queued.
			String convertMetadata = transformData.getDocument();
			InputStream convertMetadataStream 
				= StringUtil.stringToStream(convertMetadata,"utf-8"); 
			
			// Append is false, so this path queues one request per object, unlike indexMetadata
			// which queues two.
			this.addObjectBatch(
				request.indexID, 
				request.indexProfile, 
				request.objectID, 
				convertMetadataStream, 
				false); 
			m_framework.getLogger().logMessage(
			    "Batch tag metadata(" + Thread.currentThread().getName() + ") " 
			        + " indexID=" + request.indexID
			        + " objectID=" + request.objectID 
			        + " append=" +"true" , 10);		
			m_framework.getLogger().logMessage(
			    "Batch tag source objectID=" + request.objectID 
			        + " --- metadata=" + convertMetadata, 11);
		}
		catch (FrameworkException fe) {
			throw fe;
		}
		catch (Exception e)
		{
		   m_framework.getLogger().logError(
		   		NAME + ": Exception: " + e,
		   		3);
		   	 
		   // Non-framework failures, such as a transform plugin error, are logged and rethrown as
		   // error 801. processQueue catches that and moves on.
		   throw new FrameworkException
			 (801,NAME + ": Exception: " + e);
		}
	}

   
   /**
    * Entry point for the thread started in startProcessThread.
    */
   public void run()
   {
   	// only used as a thread
		processQueue();
   }
   
   /**
    * Adds derived date fields to the root element when the metadata contains date.normalize
    * values. Failures are only logged, so indexing goes on without the derived fields.
    */
   private void setDate(Document metadata)
   {
 	  if(metadata == null) return;
		try
		{			
			Element dcNode = metadata.getDocumentElement();
			
			Element qdc = dcNode;
			
			// getElementsByTagName matches descendants at any depth, so nested date.normalize
			// elements are collected too.
			NodeList nl = qdc.getElementsByTagName("date.normalize");

			/*
			 * collect the values of all date.normalize elements
			 */
			Vector dateArray = new Vector(100);
		
			for(int n=0; n < nl.getLength(); n++)
			{
				Element element = (Element)nl.item(n);
				String normDate = DOMParser.getSimpleElementText(element);
				dateArray.add(normDate);
			}
			/* if dates add and parse to qualifieddc structure */
			if(dateArray.size() > 0)
			{
				// All collected values go to RangeNormalize together, which yields one decade
				// value and one token string for the whole document.
				RangeNormalize rn = new RangeNormalize();
				Vector tokens = new Vector(10);
				String [] d = new String[0];
				String [] dates = (String []) dateArray.toArray(d);

				rn.setMetadata(dates);
				String decadeDate = rn.getNormalizeDecade();
				String tokenDate = rn.getNormalizeYearTokens();

				// now insert into metadata
				DOMParser.addKeyValuePair(metadata,qdc,"date.decade",decadeDate,m_framework.getLogger());
				// Both derived values are added as children of the root element, the same element
				// that was searched.
				DOMParser.addKeyValuePair(metadata,qdc,"date.tokens",tokenDate,m_framework.getLogger());
				m_framework.getLogger().logMessage(
						"setDate decade=" + decadeDate + " token=" + tokenDate, 10);
			}
		}
		catch (Exception ex)
		{ 
			m_framework.getLogger().logError(
				"SetDate Exception:" + ex, 3);
		}
	}

	
   /**
    * Request placed on the main and batch work queues.
    *
    */
    private class TextIndexerRequest
    {
    	// inner class
    	public String type = null;
    	public String indexID = null;
    	public String indexProfile = null;
    	public ObjectID objectID = null;
    	/**
    	 * Set only for batch requests; it is the transformed stream that BatchThread wraps as an
    	 * InputSource.
    	 */
    	public InputStream metadata = null;
		/**
		 * Set for main-queue requests, either parsed in addObject or taken from the package in
		 * processQueue.
		 */
		public Document metadataDOM = null;
		public DIPackage dip = null;
		public CountQueue countQueue = null;
		/**
		 * Passed in on batch requests; nothing in BatchThread reads it.
		 */
		public boolean append = false;
		/**
		 * stop and flush mark control requests built by the two-boolean constructor; all other
		 * fields stay null.
		 */
		public boolean stop = false;	
		public boolean flush = false;		
    	
		// copy in
    	TextIndexerRequest(TextIndexerRequest in)
		{
           // The copy constructor does not copy metadataDOM, flush or stop, so a copy of a control
           // request is no longer a control request.
           this.type = in.type;
           this.indexID = in.indexID;
           this.objectID = in.objectID;
           this.metadata = in.metadata;
		   this.append = in.append;
		   this.indexProfile = in.indexProfile;
		   this.countQueue = in.countQueue;
		   this.dip = in.dip;
	   }
	   
	   TextIndexerRequest(
		   	String type,
		   	String indexID,
			String indexProfile,
		   	ObjectID objectID,
			CountQueue countQueue,
		   	InputStream metadata)
		{
	    	this.type = type;
	    	this.indexID = indexID;
	    	this.indexProfile = indexProfile;
	    	this.objectID = objectID;
	    	this.metadata = metadata;
			this.countQueue = countQueue;
	    }

	    TextIndexerRequest(
	    	String type,
	    	String indexID,
			String indexProfile,
	    	ObjectID objectID,
			CountQueue countQueue,
	    	InputStream metadata,
	    	boolean append)
		{
	     this.type = type;
	     this.indexID = indexID;
	     this.indexProfile = indexProfile;
	     this.objectID = objectID;
	     this.metadata = metadata;
		 this.countQueue = countQueue;
	     this.append = append;
	    }
	    
	    TextIndexerRequest(
	    	boolean flush,
			boolean stop)
		{
	     // The type stays null, so the request is valid only where flush is tested before type.
	     this.flush = flush;
	     this.stop = stop;
	    }
		
    }
   
	/**
	 * Private worker class 
	 * Batch thread processes batched additions 
 	 *
 	 */
 	private class BatchThread implements Runnable
 	{
		/**
		 * Holds processors for this batch only. They are filled in the constructor and all closed
		 * in run, so each batch opens fresh processors.
		 */
		private Hashtable processors = new Hashtable();
		private WorkQueue workQueue = null;
 		 
 		/**
 		 * The constructor runs on the creating thread, which holds the manager's lock. It drains
 		 * the queue, giving each request to a processor through queueText; run then indexes on the
 		 * new thread.
 		 */
 		public BatchThread(WorkQueue workQueue)
 		{
 	 		this.workQueue = workQueue;

 	 		try
 	 		{
 		 		m_framework.getLogger().logMessage("TextIndexManager_XTF: Indexing stream...", 10);
 		 		
 		 		// the requests are queued on the calling thread; run() does the
 		 		// indexing (processQueuedTexts) and closing on the batch thread

 		 		while(workQueue.size() > 0)
 		 		{
					TextIndexerRequest request = (TextIndexerRequest)workQueue.getWork();
					// Each request is counted when it is handed to a processor, not when indexing
					// finishes.
					request.countQueue.bump("BatchThread");
 		 			m_framework.getLogger().logMessage(
 		 				"TextIndexManager_XTF: BatchThread ADD:" + request.objectID.toString(), 6);	
	 		 		// The processors table is passed in so that requests for the same index share
	 		 		// one processor within the batch.
	 		 		XMLTextProcessor processor = provideProcessor(request.indexID,processors);
 		   			IndexSource indexSource = new XMLIndexSource(new InputSource(request.metadata), request.objectID.getObjectID());
 		   			
 		   			processor.queueText(indexSource);
 		 		}
 			}
 			catch (Exception ex)
 			{
 				// An exception stops draining, so any requests after the failing one stay in the
 				// queue for the next batch.
 				m_framework.getLogger().logError(
 					NAME + " - BatchThread exception:" + ex, 3);	
 			}
 		}
 		 
 		// here work is done on the individual thread
 		public void run()
 		{
			// Does the heavy indexing off the processing thread. processFlushQueue joins this
			// thread before starting another batch.
			XMLTextProcessor processor = null;
 			m_framework.getLogger().logMessage(
				NAME + " - BatchThread start run(" + Thread.currentThread().getName(), 10);		

			// index the queued texts and close each processor
			try
			{
				// Processors are visited in Hashtable key order, which is not the order requests
				// were queued.
				Enumeration ids = processors.keys(); 
				String key = null;
				while(ids.hasMoreElements())
				{
					key = (String)ids.nextElement();
					processor = (XMLTextProcessor)processors.get(key);
 			 		m_framework.getLogger().logMessage(
						NAME + " - BatchThread start processor:" + key, 10);		

					// Each processor indexes its queued texts and is then closed. A failure on one
					// processor is logged, and the remaining processors in this batch are still
					// processed and closed.
					try
					{
						// queueText only collected the sources; the indexing happens here.
						processor.processQueuedTexts();
					}
					catch (Exception ex)
					{
						m_framework.getLogger().logError(
							NAME + " - BatchThread run exception:" + ex, 3);	
					}
					finally
					{
						try
						{
		 		 			// Closing in finally makes sure every processor is closed, even one
		 		 			// whose indexing failed.
		 		 			processor.close();
						}
						catch (Exception ex)
						{
							m_framework.getLogger().logError(
								NAME + " - BatchThread run exception:" + ex, 3);	
						}
					}
				}

 				m_framework.getLogger().logMessage(NAME + " - BatchThread End Thread(" + 
					Thread.currentThread().getName() + ")", 10);		
 				m_framework.getLogger().flush();
 			}
			catch (Exception ex)
			{
				m_framework.getLogger().logError(
					NAME + " - BatchThread run exception:" + ex, 3);	
			}
 		}
 	 }
 }
