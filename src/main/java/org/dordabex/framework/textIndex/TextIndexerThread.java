package org.dordabex.framework.textIndex;

import java.util.Properties;
import java.util.Vector;

import org.dordabex.framework.client.AccessClient;
import org.dordabex.framework.client.TextIndexClient;
import org.dordabex.framework.dataModel.RangeNormalize;
import org.dordabex.framework.dataModel.RequestPackage;
import org.dordabex.framework.dataModel.ResultPackage;
import org.dordabex.framework.dataModel.WorkQueue;
import org.dordabex.framework.utility.DOMParser;
import org.dordabex.framework.utility.DateUtil;
import org.dordabex.framework.utility.Framework;
import org.dordabex.framework.utility.FrameworkException;
import org.dordabex.framework.utility.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * Indexes metadata for all objects selected by a SQL query, using several
 * worker threads.
 */
public class TextIndexerThread
implements Runnable
{
	// The framework creates the tool environment.
	private Framework m_framework;

	// The client to the AccessWebApp.
	private AccessClient m_accessClient;

	// The user's identifier.
	private String m_userID;

	// The user's authorization code.
	private String m_authCode;

	// The sql query used to get objects.
	private String m_sqlQuery;

	// The identifier of the text index to use.
	private String m_indexID;
	
	// The XSL stylesheet used to transform metadata prior to indexing.
	private String m_stylesheet;

	// The number of objects to return per block.
	private int m_blockSize;

  // The work queue shared by the indexing threads.
	private WorkQueue m_queue = null;
	
  // The result packages from the indexing.
  private Vector m_resultPackages = null;
  
  /**
   * Defaults to NUMTHREADS, but initialize() always replaces it with args[5]; a value of 0 or less
   * starts no worker threads.
   */
  private int m_threadCnt = NUMTHREADS;
  /**
   * Used only as the default for m_threadCnt.
   */
  private static final int NUMTHREADS = 3;
  /**
   * Static and incremented from several worker threads with no synchronisation, so the final count
   * logged by process() is not guaranteed to be exact.
   */
  private static int queueCnt = 0;
  
	/**
	 * Creates an indexer using the given result packages and work queue.
	 */
	public TextIndexerThread(Vector resultPackages, WorkQueue queue)
	{
	  // The caller must supply the same queue that process() fills, because run() takes work only
	  // from m_queue.
	  m_resultPackages = resultPackages;
    m_queue = queue;
	}
  /**
   * Creates an indexer that is set up by initialize().
   */
  public TextIndexerThread()
  {
    // Empty default constructor
  }

	
	/**
	 * Main callable routine to index the metadata of the selected objects.
	 * 
	 * @param args
	 */
	static public void main( String [] args )
	{
		// Stays null until the Framework constructor succeeds; earlier failures go to standard error.
		Framework framework = null;

		try 
		{
			// Property files are handed to the Framework in this order: default, then local.
			String[] propertyList = { "resources/FrameworkDefault.properties",
									  "resources/FrameworkLocal.properties" };
			
			// Create the Framework environment.
			framework = new Framework(propertyList, "TextIndexer");

        // These sample values are never passed on; initialize() and process() both receive the
        // real args.
        String[] testArgs = new String[6];
        testArgs[0] = "consumer01";
        testArgs[1] = "authCode01";
        testArgs[2] = "do.accessgroupid = 'accessgroup01'";
        testArgs[3] = "framework-metadata";
        testArgs[4] = "200";   // blocksize
        testArgs[5] = "2";    // threadCnt

        // Echoes the actual command-line arguments to standard output before initialization.
        for (int i = 0; i < args.length; i++)
        {
          System.out.println("arg " + i + " "+ args[i]);
        }
        
			// Create an instance of the TextIndexer.
			TextIndexerThread textIndexer = new TextIndexerThread();
      // Perform initialization.
      textIndexer.initialize(framework, args);

			// Perform the indexing.
			textIndexer.process(args, textIndexer);

		}
		catch ( Exception e )
		{
			// If we have a logger...
			if ( framework != null )
			{
				// Log the exception and exit.
				framework.getLogger().logError("Main: Encountered" +
											   " exception:" + e, 0);
			}
			else
				System.err.println("Main: Encountered exception:" + e);
		}

	} // end: main()


	/**
	 * Indexes metadata for objects.
	 *
	 * @param (String[]) args Arguments.
	 * @param (TextIndexerThread) textIndexer The indexer to use.
	 * @return void
	 */
	public void process(String[] args, TextIndexerThread textIndexer) 
	  throws FrameworkException
	{
	  // A new set of worker threads is created for each page and joined before the next page is
	  // fetched.
	  Thread[] threads;
	  // Loop over the page groups...
		// NOTE: This operates as a safety-valve.
		for ( int currentPage = 1; currentPage < 1000000; ++currentPage )
		{
			// Get the next block...
			Properties[] object = textIndexer.getObjects(currentPage, m_blockSize);

			// If the request returned null...
			if ( object == null )
			{
				// Break out of the outer loop.
				break;
			}
			
		  // For each object...
			for ( int i = 0; i < object.length; ++i )
			{
				// Report the object's properties.
				m_framework.getLogger().logMessage("Main: group:" + 
				    currentPage + " Object " + i + ": " +
					  object[i], 10);
				// Get the object id.
				String objectID = object[i].getProperty("objectid");
				
				// Create a DOM from dc metadata prop
				Document metadata;
				// Rows with no parseable "version_dc" still get queued; the worker skips them when
				// the metadata is null.
				metadata = DOMParser.stringToDOM(object[i].getProperty("version_dc"), m_framework.getLogger());

				// Queue the metadata for indexing.
				TextIndexerRequest indexerRequest = new TextIndexerRequest(objectID, metadata);
					// All work for a page is queued before any thread starts, so the workers find
					// a complete batch followed by stop markers.
					m_queue.addWork(indexerRequest);
				}

				// Tell each thread where the queued work ends.
				addStopThreadMarkers();

				// start threads
				m_framework.getLogger().logMessage("-------Start threading", 3);
				// Stop markers must be queued before the threads start; a worker that runs out of
				// work without finding a marker would wait in getWork() and the join below would
				// not return.
				threads = startThreads();

				// Wait for the threads to finish.
				waitThreadingDone(threads);

				// Stop when fewer objects than the
				// block size were returned.
				if (object.length < m_blockSize)
				{
					// Break out of the outer loop.
					break;
				}

		} // end: for ( int currentPage = 1; currentPage < 1000000; ++currentPage )
		// queueCnt counts only index requests that returned without an exception.
		m_framework.getLogger().logMessage("-------Run complete - queueCnt=" + queueCnt, 3);
    // Flushed so the summary is written before main returns.
    m_framework.getLogger().flush();
		
	} // end: process


	/**
	 * Run routine (indexes metadata)
	 */

  public void run()
  {

    // Each thread keeps its own request variable; only the queue and the logger are shared.
    TextIndexerRequest request = null;
    // Nothing in this loop assigns a result, so status is always reported as "not found".
    ResultPackage resultPackage = null;
    String status = null;
    String message;

    // One logger is shared by all workers, so lines from different threads can interleave.
    Logger logger = m_framework.getLogger();
    // Each worker has its own client, which is reused for every object it indexes.
    TextIndexClient textIndexClient = new TextIndexClient();

    // The outer catch ends this worker; any markers left in the queue are then not consumed by
    // this thread.
    try {
      while (true)
      {

        // get next info
        request = (TextIndexerRequest)m_queue.getWork();
        // This is logged before the stop check, so stop markers appear with a null objectID.
        logger.logMessage("Start Thread(" + Thread.currentThread().getName() +
            ") objectID=" + request.objectID, 10);
        // Flushing after each message keeps the log in step with the threads at the cost of an I/O
        // call per object.
        logger.flush();
        
        // If no more work to do...
        if ( request.stop )
        {
          // If done, return
          return;
        } // end: if ( request.stop )
  
        // Index the metadata
        String objectid = "none";
        // A failure on one object is logged and the loop goes on to the next item in the queue.
        try
        {
          // Uses only the queued fields, so the outcome does not depend on which thread takes the
          // item.
          indexMetadata(textIndexClient, request.objectID, request.metadata);
        }
        catch (Exception ex)
        {
          // Already null here, so the status below does not change.
          resultPackage = null;
          logger.logError("Exception Thread(" + Thread.currentThread().getName() 
              + ")" + ex, 0);
          logger.flush();
        }

        // save stats
        if (resultPackage == null)
        {
          // Also reported after a successful index, because resultPackage is never assigned.
          status = "not found";
        }
        else
        {
          // This branch is never reached, because resultPackage stays null.
          Properties resultProps = resultPackage.getResultProp();
          status = resultProps.getProperty("status");
          objectid = resultPackage.getResultProperty("objectID");
        }
  
        // Marks the end of one item, not the end of the thread.
        logger.logMessage("End Thread(" + Thread.currentThread().getName() +
            ")", 10);
        logger.flush();
      }
    }
    catch ( Exception e )
    {
      // Log exception and return.
      message = "Unable to perform requested method. Exception: " +
               e.getMessage();
      logger.logError("IngestMulti: " + message, 0);
      logger.flush();
    }

  } // end: run

  /**
   * Every thread runs this same instance, so all workers share the instance fields and the queue.
   */
  private Thread[] startThreads() throws FrameworkException
  {
    
    // Wraps any failure to create or start threads in a FrameworkException.
    try
    {
      // Create and start the threads
      Thread[] threads = new Thread[m_threadCnt];  
      for (int i=0; i < threads.length; i++)
      {
        // Each worker stops when it takes a stop marker, so m_threadCnt markers are needed for
        // m_threadCnt threads.
        threads[i] = new Thread(this);
        threads[i].start();
      }
      m_framework.getLogger().logMessage("TextIndexer: threads started:" + 
          threads.length, 3);
      return threads;
    }
    catch (Exception ex)
    {
      throw new FrameworkException(ex);
    }
  }
  /**
   * Queues one marker per thread; one fewer leaves a thread blocked, one more leaves a spare
   * marker that ends a worker early on the next page.
   */
  private void addStopThreadMarkers()
  {
    // Add stop threads (to tell threads work is done)
    for (int i = 0; i < m_threadCnt; i++)
    {
      // The single-argument constructor leaves objectID and metadata null.
      TextIndexerRequest stopIndexer = new TextIndexerRequest(true);
      m_queue.addWork(stopIndexer);
    }
  }
  /**
   * wait for threads to finish 
   */
  private void waitThreadingDone(Thread[] threads)
  { 
    // Joins the threads in order; the method returns only after every worker has ended or its join
    // has failed.
    for (int i = 0; i < threads.length; i++)
    {
      try
      {
        // If a join is interrupted, the thread may still be running when the next page is queued.
        threads[i].join();
      }
      catch (Exception ex)
      {
        // A failed join is logged and the remaining threads are still joined.
        m_framework.getLogger().logError("Thread " + i + " fails on join", 3);
      }
    }

    // Returns even when a join failed.
    return;
  }
	/**
	 * Initializes the text index generator.
	 *
	 * @param (Framework) The framework environment.
	 * @return (void)
	 * @throws (FrameworkException) If for whatever reason the text index
	 *         generator could not be initialized (wrapper exception for the
	 *         caught exception).
	 */
	public void initialize(Framework framework, String[] args) 
		throws FrameworkException
	{
	  // Make the workQueue and result package vector
    m_queue = new WorkQueue();

    // Keep a list of result packages from the indexing
    m_resultPackages = new Vector(10000);

		// The queue and result vector are created before the try, so they exist even if validation
		// throws.
		try
		{
			// Hang onto the framework environment.
			m_framework = framework;

		    // Hang onto the stylesheet to use while indexing.
		    m_stylesheet = m_framework.getProperty("TextIndexer.stylesheet");
		    // The stylesheet name is read from the framework properties, not from args, and is
		    // otherwise not used in this class's indexing path.
		    if (m_stylesheet == null)
		    {
		    	// Thrown before the argument count is checked, so a missing property is reported
		    	// even when the args are valid.
		    	throw new FrameworkException(1003, "TextIndexer: property TextIndexer.stylesheet" +
		    							" is missing.");
		    }
		    
			// If we do not have the correct number of parameters...
			if ( args.length < 6 )
			{
				// Throw a framework exception indicating invalid argument.
				throw new FrameworkException(1002, "TextIndexer: Requires" +
											 " the following arguments:" +
											 " <userID> <authCode> <sqlQuery>" +
											 " <indexName> <blockSize> <threadCnt>");
			}

			// Create the Access Web Application client.
			m_accessClient = new AccessClient();

			// Hang onto user identifier.
			m_userID = args[0];

			// Hang onto the user's authorization code.
			m_authCode = args[1];

			// Hang onto the sql statement to use when selecting objects.
			m_sqlQuery = args[2];

			// Hang onto the index name.
			m_indexID = args[3];

			// Hang onto the block size.
			m_blockSize = Integer.parseInt(args[4]);
			// Hang onto the number of threads.
			m_threadCnt = Integer.parseInt(args[5]);

			// If the block size is less than 10...
			if ( m_blockSize < 10 )
			{
				// Throw a framework exception.
				throw new FrameworkException(1001, "TextIndexer: Argument" +
											 " 'blockSize' must be 10 or" +
											 " greater.");
			}

			// Done.
			return;

		} // end: try

		// Pass framework exceptions forward.
		catch ( FrameworkException fe )
		{
			// Rethrown unchanged to keep the codes 1001, 1002 and 1003 instead of the generic
			// 1100.
			throw fe;
		}

		// Else if the exception was any other kind...
		catch ( Exception e )
		{
			// Throw the framework wrapper exception.
			throw new FrameworkException(1100, "TextIndexer: Failed to" +
										 " initialize." + " Exception: " + e);
		}
		
	} // end: initialize()

	
	/**
	 * Retrieves a page of preserved objects selected by the SQL query.
	 * 
	 * @param (int)currentPage - The number of the page to return.
	 * @param (int)pageSize - The number of objects to return in the block.
	 * 
	 * @return (Properties[]) The metadata for each of the objects in the
	 *         block returned from the access service.
	 *         
	 * @throws (FrameworkException) 
	 *         
	 */
	private Properties[] getObjects(int currentPage, int pageSize)
	throws FrameworkException
	{
		// Initialize standard error message.
		String message = "Failed to retrieve objects.";

		// Try to...
		try
		{
			// Create the access service request package.
			RequestPackage request = new RequestPackage();

			// Set the request properties.
			request.setRequestProp("requestType", "QueryObjects");
			// The access query is paged by page number and page size, not by an object offset.
			request.setRequestProp("userID", m_userID);
			request.setRequestProp("authCode", m_authCode);
			request.setRequestProp("service", "PRESERVE");
			// Pages are counted from 1, as process() starts at page 1.
			request.setRequestProp("currentPage", "" + currentPage);
			request.setRequestProp("pageSize", "" + pageSize);
			request.setRequestProp("indexID", m_indexID);
			request.setRequestProp("querytype", "SQLOBJECT");
			// The query string from args[2] is sent exactly as given.
			request.setRequestProp("query", m_sqlQuery);
			
			// Make the request.
			ResultPackage result = m_accessClient.request(request);

			// Get the result properties.
			Properties resultProps = result.getResultProp();

			// Get the status code.
			String status = resultProps.getProperty("status");

			// If the status code does not indicate success...
			if ( !"0".equals(status) )
			{
				// Pass the status code and summary forward as a new
				// framework exception.
				throw new FrameworkException(Integer.parseInt(status),
											 resultProps.getProperty("statusSummary"));
												 
			} // end: if ( !"0".equals(status) )
			
			// Return object property list.
			Properties[] resultRows = result.getResultRows();
			// A null result ends process(); a short array ends it after that page is indexed.
			return(resultRows);

		} // end: try

		// Pass framework exceptions forward.
		catch ( FrameworkException fe )
		{
			// Propagates service errors, such as a non-zero status, without logging them.
			throw fe;
		}

		// Else if the exception was any other type...
		catch ( Exception e )
		{
			// Log the exception.
			m_framework.getLogger().logError("TextIndexer: " +
											 message +
											 " Exception: " + e, 3);
												 
			// Report the exception to the caller.
			throw new FrameworkException(801, message +
										 " Exception: " + e);
												 
		} // end: catch ( Exception e )
		
	} // end: getObjects()

	
	/**
	 * Indexes metadata for an object.
	 * 
   * @param (TextIndexClient) Pass in so the client doesn't have to be created
   *         for each request inside this method
	 * @param (String)objectID - the object identifier.
	 * @param (Document)metadata - an xml metadata document
	 * 
	 * @return (void)
	 *         
	 * @throws (FrameworkException) 
	 *         
	 */
	private void indexMetadata(TextIndexClient textIndexClient, String objectID, Document metadata)
	throws FrameworkException
	{
		// Initialize standard error message.
		String message = "Failed to index metadata.";

		// Try to...
		try
		{
			// If the object id is null...
			if ( objectID == null )
			{
				// Log the fact and ignore the object.
				m_framework.getLogger().logError
					("TextIndexer: Object ID is null...skipping", 10);
				
				// Done.
				return;
			}

			// Else, if the metadata for the object is null...
			else if ( metadata == null )
			{
				// Log the fact and ignore the object.
				m_framework.getLogger().logError
					("TextIndexer: No metadata supplied" +
					 " for object: " + objectID + "...skipping", 10);

				// Done.
				return;
			}

			// Log property settings.
			m_framework.getLogger().logMessage("TextIndexer:" +
					" Setting properties" +
					" for the" +
					" TextIndexClient", 10);

			// Create the text index request package.
			RequestPackage request = new RequestPackage();

			// Set the request properties.
			request.setRequestProp("requestType", "AddObject");
			// No accessGroupID is sent here, unlike TextIndexer.
			request.setRequestProp("userID", m_userID);
			request.setRequestProp("authCode", m_authCode);
			request.setRequestProp("objectID", objectID);
			request.setRequestProp("version", "0");
			request.setRequestProp("indexID", m_indexID);

			// Index the metadata submitted.
			request.setRequestProp("text",
					DOMParser.documentToString(metadata));

			// Make the request.
			String status = null;
			// The objectID echoed in the result is logged below alongside the status.
			String objectid = null;
			// The metadata is sent as given, with no stylesheet transform.
			ResultPackage result = textIndexClient.request(request);

			// save stats
			queueCnt++;
			// A null result is recorded as "not found" rather than treated as an error.
			if (result == null)
			{
				status = "not found";
			}
			else
			{
				Properties resultProps = result.getResultProp();
				status = resultProps.getProperty("status");
				objectid = result.getResultProperty("objectID");
			}

			// Each thread names itself in the log, which is how output from different threads can
			// be told apart.
			m_framework.getLogger().logMessage("End Index 1(" + Thread.currentThread().getName() +
					") objectID=" + objectid + " status=" + status, 10);
			
			// Returns normally for skipped objects as well as for indexed ones.
			return;

		} // end: try

		// Pass framework exceptions forward.
		catch ( FrameworkException fe )
		{
			// Passed on to run(), which logs it and moves to the next item.
			throw fe;
		}

		// Else if the exception was any other type...
		catch ( Exception e )
		{
			// Log the exception.
			m_framework.getLogger().logError("TextIndexer: " +
											 message + " Exception: " + e,
											 3);
												 
			// Report the exception to the caller.
			throw new FrameworkException(801, message +
										 " Exception: " + e);
												 
		} // end: catch ( Exception e )
		
	} // end: indexMetadata()

	
	/**
	 * Use each normalized date to add a date.tokens field.
	 * 
	 * @param (Document)metadata to modify
	 *         
	 */
	private void setDateOriginal( Document metadata)
	{
		// A null document is left as it is.
		if (metadata == null)
		{
			return;
		}
		try
		{
			// Get the root element.
			Element dcNode = metadata.getDocumentElement();

			// The root is already typed as Element, so this cast cannot fail.
			Element qdc = dcNode;        

			// Get a list of all date.normalize element nodes
			NodeList nl = qdc.getElementsByTagName("date.normalize");

			// The NodeList is live, but only "date.tokens" elements are appended, so its length
			// does not change during the loop.
			for (int n=0;n<nl.getLength();n++)
			{
				Element e = (Element)nl.item(n);
				
				// get the normalized date and its year tokens
				String normDate = DOMParser.getSimpleElementText(e);
				// A null token result adds no element, and the log line below still records the
				// input.
				String tokenDate = DateUtil.getTokenDate(normDate, m_framework.getLogger());
				if (tokenDate != null)
				{
					// Each token element is appended to the root, not next to its source element.
					Element tokenEle = 
						metadata.createElement("date.tokens");
					Text dateText =
						metadata.createTextNode(tokenDate);
					tokenEle.appendChild(dateText);
	
					// add the entry if we have something
					qdc.appendChild(tokenEle);
				}
				m_framework.getLogger().logMessage("setDate start=" + normDate
						+ " token=" + tokenDate, 10);
			}
		}
		catch (Exception ex)
		{
			// Any failure is logged and the document keeps whatever elements were added before it.
			m_framework.getLogger().logError("SetDate Exception:" + ex, 3);
		}
	}
	/**
	 * Use the normalized date to fill in two fields:
	 *    date.decade and date.tokens
	 * 
	 * @param (Document)metadata to modify
	 *         
	 */
	private void setDate( Document metadata)
	{
		// A null document is left unchanged.
		if (metadata == null)
		{
			return;
		}
		try
		{
			// Get the root element.
			Element dcNode = metadata.getDocumentElement();

			// The root is already typed as Element, so this cast cannot fail.
			Element qdc = dcNode;        

			// Get a list of all date.normalize element nodes
			NodeList nl = qdc.getElementsByTagName("date.normalize");

			// Create a vector of normalize dates
      Vector dateArray = new Vector(100);
			// Collects all normalized dates first, so the decade and tokens are derived from every
			// value together.
			for (int n=0;n<nl.getLength();n++)
			{
				Element e = (Element)nl.item(n);
				
				// get the normalized date
				String normDate = DOMParser.getSimpleElementText(e);
				// A null text value is added to the vector as it is.
				dateArray.add(normDate);
			}
				
			// Make sure we found something...
			if (dateArray.size() > 0)
			{
	      // Only the collected date strings are passed in; the document itself is not handed over.
	      RangeNormalize rn = new RangeNormalize();
	      // Allocated but never used.
	      Vector decades = new Vector(10);
	      // A zero-length array makes toArray create a String[] of the right size.
	      String[] dummy = new String[0];
	      // toArray preserves the order of the date.normalize elements in the document.
	      String[] dates = (String[])dateArray.toArray(dummy);
	      rn.setMetadata(dates);
	      String decadeDate = rn.getNormalizeDecade();
	      String tokenDate = rn.getNormalizeYearTokens();
	      // Both values are added directly under the root element.
	      DOMParser.addKeyValuePair(metadata, qdc, "date.decade", decadeDate, m_framework.getLogger());
	      DOMParser.addKeyValuePair(metadata, qdc, "date.tokens", tokenDate, m_framework.getLogger());
        // Log the results
				m_framework.getLogger().logMessage("setDate decade=" + decadeDate
						+ " token=" + tokenDate, 10);
			}
	      
		}
		catch (Exception ex)
		{
			// Failures are logged at level 3 and the document may be left partly modified.
			m_framework.getLogger().logError("SetDate Exception:" + ex, 3);
		}
	}
  /**
   * A queue item is either real work (objectID and metadata set) or a stop marker with both null.
   */
  private class TextIndexerRequest
  {
    /**
     * Initialize with the identifier and metadata of a single object.
     *
     * @param objectID the object identifier
     * @param metadata the object's metadata document
     */
    TextIndexerRequest(String objectID,
                Document metadata)
    {
      // The stop flag stays false, so workers process this item.
      this.objectID = objectID;
      this.metadata = metadata;    
    }
    /**
     * Set up a stop thread marker
     *
     * @param stop true to mark the end of the work
     */
    TextIndexerRequest(boolean stop)
    {
      // Only this constructor sets stop; workers end on the first item where it is true.
      this.stop   = stop;
    }
    // objectid
    public String objectID = null;
    /**
     * May be null when the "version_dc" text could not be parsed; indexMetadata then skips the
     * object.
     */
    public Document metadata = null;

    // stop thread marker
    public boolean stop = false;
  }

} // end: class TextIndexerThread
