/*
 * Adds two components, test.xml and test.jpg, to a fixed object from the URIs in the
 * DIPZipTest.xmlURI and DIPZipTest.imgURI properties, extracts the object as a DIPackage, logs its
 * fields, and writes the output of the "CP" formatter to the file named by DIPZipTest.zipName. The
 * steps run in a set order inside one try: property checks, deletion of any earlier output file,
 * removal of leftover components, adding the components, extraction, formatting, copying the
 * stream to disk and removing the components again. run stores the Framework in the static fw
 * field that logDisp reads. A finally block closes the logger on every exit.
 */
package org.dordabex.framework.qa;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URI;

import org.dordabex.framework.access.DIPFormatter;
import org.dordabex.framework.archivalStorage.StorageManager;
import org.dordabex.framework.dataManagement.RepoExtractManager;
import org.dordabex.framework.dataModel.DIPFormatResult;
import org.dordabex.framework.dataModel.DIPackage;
import org.dordabex.framework.dataModel.ObjectID;
import org.dordabex.framework.dataModel.RepoExtractResult;
import org.dordabex.framework.dataModel.StorageResult;
import org.dordabex.framework.utility.Framework;
import org.dordabex.framework.utility.FrameworkException;

/*
 This routine loads the jpg and xml test objects into the repository, then retrieves them
 into a DIPackage. Formats them with the "CP" formatter and writes the result to the file
 named by DIPZipTest.zipName, then removes the test components again.

 */

public class DIPZipTest extends QABase
{

  private static Framework fw = null;
  private static final int NOLOG = -1;

  /**
   * Fixed object; unlike the other tests, no property overrides it.
   */
  private static String objectid = "sampleobj01";

  /**
   * Never reassigned here, so components are always added and removed at version 1.
   */
  private static int versionid = 1;

  /*****************************************************
   main
   */

  /**
   * obligatory main method which fires up the test process.
   *
   * @param args command line args, if any (ignored here)
   */


  public static void main( String[] args )
    throws FrameworkException
  {

    String[] propertiesFiles = getPropertyFileNames( "access", "server" );

    DIPZipTest test = new DIPZipTest();
    test.run( propertiesFiles );

  } // end main

  public void run( String[] args )
  {
    fw = new Framework( args );

    RepoExtractResult result = null;
    DIPackage         dip    = null;


    ObjectID objectID = new ObjectID( objectid );


    try {
      //  if they've set the dipType, use it, else default

      int dipType = 1;

      // Optional; a non-numeric value throws NumberFormatException, which the generic handler
      // below wraps and logs.
      String dipTypeS = fw.getProperty( "DIPZipTest.dipType" );
      if ( dipTypeS != null )
        dipType = Integer.parseInt( dipTypeS );

      fw.getLogger().logMessage( "DIPZipTest: STARTING -------------- type=" + dipType +
                                 " --------------------------", 3 );

      StorageManager sm;

      sm = fw.getStorageManager();


      // The three required properties are checked in turn, and the first missing one logs its name
      // and ends the run, still passing through finally.
      String xmlURI = fw.getProperty( "DIPZipTest.xmlURI" );
      if ( xmlURI == null ) {
        fw.getLogger().logMessage( "DIPZipTest: DIPZipTest.xmlURI not found", 3 );
        return;
      }

      String imgURI = fw.getProperty( "DIPZipTest.imgURI" );
      if ( imgURI == null ) {
        fw.getLogger().logMessage( "DIPZipTest: DIPZipTest.imgURI not found", 3 );
        return;
      }

      String zipName = fw.getProperty( "DIPZipTest.zipName" );
      if ( zipName == null ) {
        fw.getLogger().logMessage( "DIPZipTest: DIPZipTest.zipName not found", 3 );
        return;
      }

      DIPFormatter formatter = fw.getDIPFormatter( "CP" );
      if ( formatter == null ) {
        fw.getLogger().logMessage( "DIPZipTest: formatter not found", 3 );
        return;
      }

      // File.delete returns false both when the file does not exist and when it cannot be removed,
      // so the NOT found message covers both cases.
      File zipDelete = new File( zipName );
      if ( zipDelete.delete() )
        fw.getLogger().logMessage( "DIPZipTest: file " + zipName + " deleted" , 3);
      else
        fw.getLogger().logMessage( "DIPZipTest: file " + zipName + " NOT found", 3 );


      StorageResult smResult = null;


      // Removes any test.xml and test.jpg already on the object before adding them, so the add
      // calls start from a known state; each StorageResult is overwritten and not inspected.
      smResult =
              sm.removeComponent( objectID, versionid, "test.xml", "" );
      smResult =
              sm.removeComponent( objectID, versionid, "test.jpg", "" );


      // new URI throws URISyntaxException for a malformed property value, which reaches the
      // generic Exception handler.
      smResult = sm.addComponent( objectID, versionid, "test.xml", new URI( xmlURI ), "" );
      smResult = sm.addComponent( objectID, versionid, "test.jpg", new URI( imgURI ), "" );

      fw.getLogger().logMessage( "DIPZipTest: Components added", 3);

      fw.getLogger().logMessage( "DIPZipTest: DIPZipTest.dipType used:" + dipType, 3 );

      RepoExtractManager extract = fw.getRepoExtractManager();
      extract.initialize( fw );
      // Version is passed as the literal 1, which equals versionid here, so the extract sees the
      // components just added.
      result = extract.getObject( objectID, dipType, 1 );

      dip = result.getDip();

      fw.getLogger().logMessage( "DIPZipTest: " + dip.dumpDigitalId(), 3 );

      fw.getLogger().logMessage( "DIPZipTest: " + dip.dumpVersion(), 3 );

      fw.getLogger().logMessage( "DIPZipTest: " + dip.dumpDublinCore(), 3 );

      logDisp( "getAgreementID", dip.getAgreementID() );
      logDisp( "getService", dip.getService() );
      logDisp( "getCollectionID", dip.getCollectionID() );
      logDisp( "getAccessGroupID", dip.getAccessGroupID() );
      logDisp( "getAipMetadata", dip.getAipMetadata() );
      logDisp( "getAlternativeObjectID", dip.getAlternativeObjectID() );
      logDisp( "getDIPType", "" + dip.getDIPType() );
      logDisp( "getProducerID", dip.getProducerID() );
      logDisp( "getProfileName", dip.getProfileName() );
      logDisp( "getSipMetadata", dip.getSipMetadata() );

      fw.getLogger().logMessage( "DIPZipTest: Dump Components *****************", 3 );
      fw.getLogger().logMessage( "DIPZipTest: " + dip.dumpComponents( false ), 3 );

      fw.getLogger().logMessage( "DIPZipTest: Begin Formatter *****************", 3 );


      DIPFormatResult formResult = formatter.format( dip );
      InputStream zip = formResult.getInputStream();
      fw.getLogger().logMessage( "DIPZipTest: after zip format", 3);

      FileOutputStream os = new FileOutputStream( zipName );

      byte[] buff     = new byte[1024];
      int    readSize = 0;
      int    zipSize  = 0;
      // read may return fewer bytes than the buffer holds, so each write uses readSize, and -1
      // marks the end. For a 2500-byte result the reads return 1024, 1024 and 452, and zipSize
      // ends at 2500.
      while ( ( readSize = zip.read( buff, 0, buff.length ) ) != -1 ) {
        os.write( buff, 0, readSize );
        zipSize += readSize;
      }
      fw.getLogger().logMessage( "DIPZipTest: bytes written:" + zipSize, 3);

      // Reached only when every step above succeeded; after an exception the components stay
      // stored until the next run's initial removal.
      smResult =
              sm.removeComponent( objectID, versionid, "test.xml", "" );
      smResult =
              sm.removeComponent( objectID, versionid, "test.jpg", "" );

      fw.getLogger().logMessage( "DIPZipTest: Components removed", 3);
      fw.getLogger().logMessage( "DIPZipTest: Ending ------------------------------------------", 3 );

    }
    catch ( FrameworkException fe ) {
      fe.logException( fw, 10 );
      return;
    }
    catch ( Exception ex ) {
      // Non-framework exceptions, such as an IOException from the file copy, are wrapped so they
      // are logged through the same logException call.
      FrameworkException fe = new FrameworkException( ex );
      fe.logException( fw, 10 );
      return;
    }
    finally {
      fw.getLogger().close();
    }

  }

  /**
   * Substitutes (none) for null just as the other QA tests do, but with a DIPZipTest prefix; it
   * depends on fw having been set by run.
   */
  private void logDisp( String name, String value )
  {
    if ( value == null )
      value = "(none)";
    fw.getLogger().logMessage( "DIPZipTest: " + name + "=\"" + value + "\"", 3 );
  }

}
