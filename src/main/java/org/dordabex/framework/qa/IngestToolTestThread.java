/*
 * Queues ingest requests built from harvested XML files for a pool of ingest worker threads to
 * process. main orders the property files and hands them to run, which builds the Framework and
 * starts the workers on a shared WorkQueue and result vector. It then walks the configured
 * directory tree for matching files. Each file is read as XML into "name=value" entries, and its
 * identifier values are taken as external files. Each file becomes an IngestToolRequest carrying
 * one fixed set of request properties. After at most MAXRECORDS files, or on an empty list or an
 * exception, run queues one stop request per worker and returns without waiting for the workers.
 */
package org.dordabex.framework.qa;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;
import java.util.Vector;

import org.dordabex.framework.dataModel.IngestToolRequest;
import org.dordabex.framework.dataModel.WorkQueue;
import org.dordabex.framework.ingest.IngestTool;
import org.dordabex.framework.ingest.IngestToolThread;
import org.dordabex.framework.utility.DOMParser;
import org.dordabex.framework.utility.Framework;
import org.dordabex.framework.utility.FrameworkException;
import org.dordabex.framework.utility.StringUtil;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Test runner that queues ingest requests built from harvested files for ingest tool threads.
 */

public class IngestToolTestThread extends QABase
{
    /**
     * Shared by run and every helper; run assigns it first, so the helpers may only be called
     * after that assignment.
     */
    private static Framework fw = null;
    private static IngestTool tool = null;
    /**
     * Sets both how many workers are started and how many stop requests are queued, so the two
     * counts stay equal.
     */
    private static final int NUMTHREADS = 3;
    /**
     * Caps how many files are passed to addRecord per run; it counts attempts, not successful
     * queueings.
     */
    private static final int MAXRECORDS = 20;
    /**
     * Passed to the IngestToolRequest constructor to build a stop request instead of a work
     * request.
     */
    private static final boolean STOP = true;

    public static void main( String[] args)
        throws FrameworkException
    {
        System.out.println("Start processing IngestToolTestThread");

        // get the input properties files for setting the Framework
        Vector propertyFiles = new Vector( 10 );
        // Order matters: QA file first, then the framework service file, every ingest server file,
        // and the framework local file last; run hands the array to the Framework constructor in
        // this order.
        propertyFiles.addElement( getQAPropertyFileName());

        propertyFiles.addElement( getFrameworkServicePropertyFileName() );
        String [] ingestServer = getPropertyFileNames( "ingest", "server" );
        for (int i=0; i < ingestServer.length; i++) {
            propertyFiles.addElement( ingestServer[i] );
        }

        propertyFiles.addElement( getFrameworkLocalPropertyFileName() );
        String [] dummyS = new String [0];
        // The zero-length array only supplies the element type; toArray allocates a String array
        // of the right size.
        String [] propertyFileNames = (String [])propertyFiles.toArray( dummyS );

        // call the qa test class
        IngestToolTestThread test = new IngestToolTestThread();
        test.run( propertyFileNames );
    }
    /**
     * Workers start before the directory scan, so they are already attached to the queue while
     * records are added; every exit from the try block queues the stop requests.
     */
    public void run(String [] args) 
    {
        String fileName = null;
        String fileNames = null;
        Vector resultPackages = new Vector( 1000 );
        WorkQueue workQueue = new WorkQueue();

        fw = new Framework( args);
        try
        {
            // log the test start
            fw.getLogger().logMessage( "IngestToolTest: Starting ----------------------------------------", 3 );

            // get the ingest tool and start the threads for loading
            fw.getIngestTool( "METS");
            startThreads( resultPackages, workQueue );

            // get the file list for processing
            String start = fw.getProperty( "IngestToolTest.directory" );
            File startFile = new File( start );
            Vector fileList = new Vector( 1000 );

            fw.getLogger().logMessage( "IngestToolTest: start file=" + start, 3 );

            // A path is kept when ".z" occurs after its first character anywhere in its canonical
            // form, so a directory name containing it also qualifies its files.
            processHarvestDirectory( ".z", fileList, startFile );

            fw.getLogger().logMessage( "IngestToolTest: filelist.size=" + fileList.size(), 3 );

            //normal processing flow
            if ( fileList.size() == 0) {
                fw.getLogger().logError( "IngestToolTest: No fileList found", 3 );
                addStopThreadMarkers( workQueue );
                return;
            }

            // One Properties object is built once and handed to every request.
            Properties prop = setToolProperties();

            // loop for each record in the list
            String record = null;
            int outcnt = 0;
            for (int i=0; i < fileList.size(); i++) {
                String file = (String)fileList.elementAt( i );
                System.out.println( "thread:" + file );

                addRecord( workQueue, prop, file );

                // if enough records are found quit processing
                outcnt++;
                // The counter rises even when addRecord returns false, so with 50 matching files
                // only the first 20 are tried, whatever their outcome.
                if ( outcnt >= MAXRECORDS) break;
            }
            addStopThreadMarkers( workQueue );


            // all records queued - quit
            fw.getLogger().logMessage( "IngestToolTest: Queueing complete", 3 );
            fw.getLogger().flush();
            fw.getLogger().logMessage( "IngestToolTest: Ending ------------------------------------------", 3 );
            fw.getLogger().flush();

            return;
        }
        catch( Exception ex)
        {
            fw.getLogger().logError( "Exception in run" + ex , 3);
            addStopThreadMarkers( workQueue );
        }
    }
    /**
     * Each worker gets an IngestToolThread sharing the same result vector, work queue, ingest tool
     * and logger; the Thread array is local, so nothing keeps the threads for a later join.
     */
    private void startThreads( Vector resultPackages, WorkQueue workQueue) 
        throws Exception
    {
    
        try
        {
            IngestTool ingestTool = fw.getIngestTool( "METS");
    
            //start the threads create the tools threads
	        Thread [] threads = new Thread[NUMTHREADS];
    
	        for (int i=0; i<threads.length; i++) {
    	        threads[ i ] = new Thread( new IngestToolThread( resultPackages, workQueue, ingestTool, fw.getLogger()));
                threads[ i ].start();
	        }
            fw.getLogger().logMessage( "IngestToolTest: threads started:" + threads.length , 3);
    
            return;
        }
        catch( Exception ex)
        {
            throw ex;
        }
    }
    private void addStopThreadMarkers( WorkQueue workQueue) 
    {
        for (int i=0; i < NUMTHREADS; i++) {
            // One stop request is queued per worker started.
            IngestToolRequest toolRequest = new IngestToolRequest( STOP );
            workQueue.addWork( toolRequest );
        }
    }
    /**
     * A request is queued only when the file yields at least one DC entry and at least one
     * identifier; a lack of either, or any exception, is logged and returns false.
     */
    private boolean addRecord( WorkQueue workQueue, Properties prop, String extractFileName ) 
    {
        String retMets = null;

        try
        {
            fw.getLogger().logMessage( "IngestToolTest: getRecord:" + extractFileName, 3 );

            File extractFile = new File( extractFileName );

            // build the DC record from the DC entries in the file
            String [] dcList = buildDC( extractFileName );
            if ( dcList == null || dcList.length == 0) {
                fw.getLogger().logError( "IngestToolTest: No dcList found for:" + extractFileName , 3);
                return false;
            }
            String [] externalFiles = getExternalFiles( dcList );
            if ( externalFiles == null || externalFiles.length == 0) {
                fw.getLogger().logError( "IngestToolTest: No dcList found for:" + extractFileName , 3);
                return false;
            }

            //add object to the workQueue
            IngestToolRequest toolRequest = new IngestToolRequest( prop, dcList, externalFiles);
            workQueue.addWork( toolRequest );
            fw.getLogger().logMessage( "Record saved to queue", 3 );

            return true;

        }
        catch( Exception ex)
        {
            fw.getLogger().logError( "Exception in run" , 3);
            return false;
        }
    }
    private Properties setToolProperties() 
    {
        Properties prop = new Properties();

        prop.setProperty( "userID", "struts" );
        prop.setProperty( "authCode", "authCode01" );
        prop.setProperty( "producerID", "producer01" );
        prop.setProperty( "accessGroupID", "accessgroup01" );
        prop.setProperty( "agreementID", "agreement01" );
        prop.setProperty( "collectionID", "collection01" );
        prop.setProperty( "metadataFormat", "METS" );
        prop.setProperty( "RequestType", "AddVersion" );
        prop.setProperty( "service", "PRESERVE" );
        prop.setProperty( "metadataURL", "http://DUMMY.example" );
        prop.setProperty( "profile", "http://ark.dordabex.org/ark:/13030/kt796nc95n" );
        prop.setProperty( "altObjectType", "local oai" );

        // Prints the framework property whose key is "profile." followed by the profile value set
        // above; the result is only printed and not put into prop.
        System.out.println( "find:" + fw.getProperty( "profile.http://ark.dordabex.org/ark:/13030/kt796nc95n") );

        return prop;
    }
    /**
     * Reads the whole file into memory in 1024-byte chunks, decodes it as UTF-8 and passes the
     * text to extractDC; an empty file or any read or parse failure yields null.
     */
    private String [] buildDC( String extractFileName)
    {
        try
        {
            FileInputStream extractFile = new FileInputStream( new File( extractFileName)); 
            ByteArrayOutputStream os = new ByteArrayOutputStream();

            byte [] buff = new byte[1024];
            int readSize = 0;
            int zipSize = 0;
            while ((readSize = extractFile.read( buff, 0, buff.length)) != -1) {
                os.write( buff, 0, readSize);
            }
            if ( os.size() == 0) {
                fw.getLogger().logError( "IngestToolTest:buildDC: No data found:" + extractFileName, 3 );
                return null;
            }
            String dc = os.toString( "utf-8" );
            return extractDC( dc );
        }
        catch( Exception ex)
        {
            fw.getLogger().logError( "IngestToolTest:buildDC: exception:" + ex, 3 );
            fw.getLogger().logMessage( "stack:" + StringUtil.stackTrace( ex), 3 );
            return null;
        }
    }
    private String [] extractDC( String dc ) 
    {
        Vector dcArray = new Vector( 100 );
        try
        {

            // prepend the xml declaration to the extracted string
            dc = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>" + dc;

            // parse the DC xml
            Document dcDoc = DOMParser.stringToDOM( dc, fw.getLogger(), "utf-8", false, false, false );

            // convert the returned dc entries into a string array
            Element dcNode = dcDoc.getDocumentElement();
            NodeList dcChildren = dcNode.getChildNodes(); 
            // Only direct children of the root element become entries, in document order; each
            // child's text comes from getSimpleElementText.
            for (int i=0; i < dcChildren.getLength(); i++) {
                Node n = dcChildren.item(i);
                String key = n.getNodeName();

                // ignore the #text node
                if ( key.charAt(0) == '#' ) continue;

                String value = DOMParser.getSimpleElementText( n, fw.getLogger());

                // Example: a root holding title A and identifier u yields "title=A" and
                // "identifier=u"; getNodeName keeps any namespace prefix, so a prefixed child
                // yields "dc:identifier=u".
                String save = key + "=" + value;
                dcArray.addElement( save );
            }

            String [] dummy = new String[ 0 ];
            return (String [])dcArray.toArray( dummy );
        }
        catch( Exception ex)
        {
            fw.getLogger().logError( "IngestToolTest:extractDC: exception:" + ex, 3 );
            fw.getLogger().logMessage( "stack:" + StringUtil.stackTrace( ex), 3 );
            return null;
        }
    }
    /**
     * Returns null for null or empty input, and an empty array when no entry starts with the
     * identifier prefix.
     */
    private String []  getExternalFiles( String [] dcList ) 
    {
        String id = "identifier=";
        Vector idArray = new Vector( 10 );

        if ( dcList == null || dcList.length == 0) return null;

        for (int i=0; i < dcList.length; i++) {
            String dcEntry = dcList[ i ];

            // save the value of each identifier entry to the returned list
            if ( dcEntry.charAt( 0) == 'i' && dcEntry.indexOf( id ) == 0) {
               idArray.addElement( dcEntry.substring( id.length()));
            }
        }

        String [] dummy = new String[0];
        return (String []) idArray.toArray( dummy );
    }
    //process each directory containing harvested data
    private void processHarvestDirectory( String suffix, Vector list, File srcDir )
        throws IOException
    {
        // Depth-first recursion expands directories and tests every other path; sibling order
        // follows File.list, which guarantees no order.
        if ( srcDir.isDirectory() ) {
            String[] children = srcDir.list();
            for ( int i = 0; i < children.length; i++) {
                fw.getLogger().logMessage( "file:" + children[i], 3 );
                processHarvestDirectory( suffix, list, new File( srcDir, children[i] ) );
            }
        }
        else {
            // The canonical path is both the tested string and the stored list entry.
            String fileName = srcDir.getCanonicalPath(); 
            fw.getLogger().logMessage( "match:" + suffix + " file2:" + fileName, 3 );
          
            if ( fileName.indexOf( suffix ) > 0) {
                list.addElement( fileName );
            }
        }

        return;
    }
}
