package org.dordabex.framework.textIndex;

import java.io.InputStream;
import java.util.Properties;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamSource;

import org.dordabex.framework.client.AccessClient;
import org.dordabex.framework.client.TextIndexClient;
import org.dordabex.framework.dataModel.RequestPackage;
import org.dordabex.framework.dataModel.ResultPackage;
import org.dordabex.framework.utility.DOMParser;
import org.dordabex.framework.utility.Framework;
import org.dordabex.framework.utility.FrameworkException;
import org.w3c.dom.Document;

/**
 * Indexes metadata for all objects belonging to the requested access group.
 */
public class TextIndexer
{
	// The framework creates the tool environment.
	private Framework m_framework;

	// The client to the TextIndexWebApp.
	private TextIndexClient m_textIndexClient;

	// The client to the AccessWebApp.
	private AccessClient m_accessClient;

	// The user's identifier.
	private String m_userID;

	// The user's authorization code.
	private String m_authCode;

	// The access group ID used to select objects.
	private String m_accessGroupID;

	// The identifier of the text index to use.
	private String m_indexID;
	
	// The XSL stylesheet used to transform metadata prior to indexing.
	private String m_stylesheet;

	// The number of objects to return per block.
	private int m_blockSize;

	/**
	 * Main callable routine to index the metadata of the selected objects.
	 * 
	 * @param args
	 */
	public static void main( String [] args )
	{
		// Stays null until the Framework constructor returns; earlier failures go to standard error.
		Framework framework = null;

		try 
		{
			// Both files are passed to the Framework in this order, default first, then local.
			String[] propertyList = { "resources/FrameworkDefault.properties",
									  "resources/FrameworkLocal.properties" };
			
			// Create the Framework environment.
			framework = new Framework(propertyList, "TextIndexer");

			// Create an instance of the TextIndexer.
			TextIndexer textIndexer = new TextIndexer();

			// Perform initialization.
			textIndexer.initialize(framework, args);

			// Perform the indexing.
			textIndexer.process(textIndexer);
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
	 * @param (TextIndexer) textIndexer 
	 * @return void
	 */
	public void process(TextIndexer textIndexer) throws FrameworkException
	{
		// Create a variable for the outer loop...
		// NOTE: This operates as a safety-valve.
		for ( int j = 0; j < 1000000; ++j )
		{
			// Get the next block...
			Properties[] object = textIndexer.getObjects(j * m_blockSize, m_blockSize);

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
				m_framework.getLogger().logMessage("Main: Object " + i + ": " +
												   object[i], 10);
				// Get the object id.
				String objectID = object[i].getProperty("objectid");
				
				// Create a DOM from dc metadata prop
				Document metadata;
				// The "version_dc" property of each row is parsed into a DOM here; indexMetadata
				// skips the object when the resulting document is null.
				metadata = DOMParser.stringToDOM(object[i].getProperty("version_dc"), m_framework.getLogger());

				// Index the metadata.
				textIndexer.indexMetadata(objectID, metadata);
			}

			// If the number of objects returned was less than the indicated
			// block size then we are done.
			if ( object.length < m_blockSize )
			{
				// Break out of the outerloop.
				break;
			}

		} // end: for ( int j = 0; j < 1000000; ++j )
		
	} // end: process()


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
		// Framework is stored before the argument checks so later calls can reach the logger even
		// if validation fails.
		try
		{
			// Hang onto the framework environment.
			m_framework = framework;

			// If we do not have the correct number of parameters...
			if ( args.length < 6 )
			{
				// Throw a framework exception indicating invalid argument.
				throw new FrameworkException(1002, "TextIndexer: Requires" +
											 " the following arguments:" +
											 " <userID> <authCode>" +
											 " <accessGroupID>" +
											 " <indexName> <stylesheetName> <blockSize>");
			}

			// Create the TextIndex Web Application client.
			m_textIndexClient = new TextIndexClient();

			// Create the Access Web Application client.
			m_accessClient = new AccessClient();

			// Hang onto user identifier.
			m_userID = args[0];

			// Hang onto the user's authorization code.
			m_authCode = args[1];

			// Hang onto the access group ID to use when selecting the
			// objects to index.
			m_accessGroupID = args[2];

			// Hang onto the index name.
			m_indexID = args[3];

			// Hang onto the stylesheet to use while indexing.
			m_stylesheet = args[4];

			// Hang onto the block size.
			m_blockSize = Integer.parseInt(args[5]);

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
			// Rethrown as is so that the specific codes 1001 and 1002 are not replaced by the
			// generic 1100 wrapper below.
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
	 * Retrieves a block of preserved objects belonging to the configured
	 * access group.
	 * 
	 * @param (int)startObject- The number of the first object in the block.
	 * @param (int)maxObjects - The number of objects to return in the block.
	 * 
	 * @return (Properties[]) The metadata for each of the objects in the
	 *         block returned from the access service.
	 *         
	 * @throws (FrameworkException) 
	 *         
	 */
	private Properties[] getObjects(int startObject, int maxObjects)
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
			// The same credentials given on the command line are sent with every block request.
			request.setRequestProp("userID", m_userID);
			request.setRequestProp("authCode", m_authCode);
			request.setRequestProp("service", "PRESERVE");
			// The block is asked for as a page of access's paging, e.g. with blockSize 50, loop
			// pass 2 asks for objects 100 to 149, page 3.
			request.setRequestProp("currentPage", "" + (startObject / maxObjects + 1));
			request.setRequestProp("pageSize", "" + maxObjects);
			request.setRequestProp("indexID", m_indexID);
			request.setRequestProp("querytype", "SQLOBJECT");
			// The access group ID is spliced into the query text between single quotes with no
			// escaping, so the query depends on the literal value passed in args[2].
			request.setRequestProp("query", "do.accessgroupid = '" + m_accessGroupID + "'");
			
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
			// A null result ends the caller's loop; an empty array ends it too, since its length
			// is below the block size.
			return(resultRows);

		} // end: try

		// Pass framework exceptions forward.
		catch ( FrameworkException fe )
		{
			// Framework exceptions, including one built from a non-zero service status, reach the
			// caller unchanged and are not logged here.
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
	 * @param (String)objectID - the object identifier.
	 * @param (Document)metadata - an xml metadata document
	 * 
	 * @return (void)
	 *         
	 * @throws (FrameworkException) 
	 *         
	 */
	private void indexMetadata(String objectID, Document metadata)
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

			// Create the standard transformer factory.
			TransformerFactory transformerFactory =
				TransformerFactory.newInstance();

			// Use the transformer factory and the stylesheet to create
			// a transformer.
			m_framework.getLogger().logMessage("TextIndexer: Applying" +
				" stylesheet: " + m_stylesheet, 10);
			// The stylesheet is loaded and compiled again for every object; each call opens a new
			// resource stream.
			InputStream converterIn =
				m_framework.getResource(m_stylesheet);
			StreamSource stylesheet =
				new StreamSource(converterIn);
			Transformer transformer =
				transformerFactory.newTransformer(stylesheet);

			// Create a DOM result for a new metadata document.
			DOMResult domResult = new DOMResult();
			
			// Transform the metadata with the stylesheet.
			DOMSource source = new DOMSource(metadata);
			// The source document is only read, so the untransformed metadata can still be sent in
			// the second request.
			transformer.transform(source, domResult);
			
			// Hang onto the transformed document.
			Document convertedDc = (Document)domResult.getNode();

			// Log property settings.
			m_framework.getLogger().logMessage("TextIndexer:" +
											   " Setting properties" +
											   " for the" +
											   " TextIndexClient", 10);

			// Create the text index request package.
			RequestPackage request = new RequestPackage();

			// Set the request properties.
			request.setRequestProp("requestType", "AddObject");
			// The same request package is used for both index calls; only "text" and "append"
			// change between them.
			request.setRequestProp("userID", m_userID);
			request.setRequestProp("authCode", m_authCode);
			// Unlike the multi-threaded indexer, this request also carries the access group ID.
			request.setRequestProp("accessGroupID", m_accessGroupID);
			request.setRequestProp("objectID", objectID);
			// The version is always "0".
			request.setRequestProp("version", "0");
			// m_indexID, taken from args[3], is sent both in the access query and in this index
			// request.
			request.setRequestProp("indexID", m_indexID);

			// Put the transformed dc in as the first item in the index.
			request.setRequestProp("text",
								   DOMParser.documentToString(convertedDc));
			
			// Make the request.
			ResultPackage result = m_textIndexClient.request(request);

			// Put the original metadata in as the next item in the index.
			request.setRequestProp("text",
								   DOMParser.documentToString(metadata));

			// Append the metadata to the index.
			request.setRequestProp("append", "true");
			
			// Make the request.
			result = m_textIndexClient.request(request);
					
			// The results of both index requests are not examined; only exceptions thrown by the
			// client signal failure.
			return;

		} // end: try

		// Pass framework exceptions forward.
		catch ( FrameworkException fe )
		{
			// A failure in the first index request throws here, so the second, appended request is
			// never sent for that object.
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

	
} // end: class TextIndexer
