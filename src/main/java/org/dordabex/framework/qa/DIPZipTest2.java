/*
 * Extracts an existing object from the repository as a DIPackage, logs its identifiers, metadata,
 * archive properties and components, and writes the output of the "CP" formatter to the file named
 * by DIPZipTest2.zipName. It adds and removes no components, so the object and version it asks for
 * must already be in the repository. run creates the Framework held in the static fw field that
 * logDisp uses. Properties are read first, then the output file is deleted, and the object is
 * extracted, formatted and copied to disk, with a finally block closing the logger on every exit
 * from the try.
 */
package org.dordabex.framework.qa;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.dordabex.framework.access.DIPFormatter;
import org.dordabex.framework.dataManagement.RepoExtractManager;
import org.dordabex.framework.dataModel.ArchiveProperties;
import org.dordabex.framework.dataModel.DIPFormatResult;
import org.dordabex.framework.dataModel.DIPackage;
import org.dordabex.framework.dataModel.ObjectID;
import org.dordabex.framework.dataModel.RepoExtractResult;
import org.dordabex.framework.utility.Framework;
import org.dordabex.framework.utility.FrameworkException;
import org.dordabex.framework.utility.StringUtil;

/**************************************************************
 * Just like DIPZipTest, but without the storage manager
 *
 * This test extracts an object and builds the zip file from it
 *
 * - field=value pairs are in the form "DIPZipTest2.field=value"

 [REQUIRED]
 - zipName=<filename for resulting zip file>

 [ OPTIONAL - default if not given ]
 - objectID=<objectID to extract from repository> - default "13030-kt0p30013f"
 - versionid=<version to extract> - default 1
 - dipType=<DIP type used for the extract> - default 1

 */

public class DIPZipTest2 extends QABase
{

  private static Framework fw = null;
  private static final int NOLOG = -1;

  private static String objectidDefault = "13030-kt0p30013f";
  private static String objectid        = null;
  /**
   * Static and overwritten only when DIPZipTest2.versionid is set, so an earlier parsed value
   * stays for later calls to run.
   */
  private static int    versionid       = 1;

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

    DIPZipTest2 test = new DIPZipTest2();
    test.run( propertiesFiles );

  } // end main

  public void run( String[] args )
  {
    fw = new Framework( args );

    RepoExtractResult result = null;
    DIPackage         dip    = null;


    objectid = fw.getProperty( "DIPZipTest2.objectID" );
    if ( objectid == null )
      objectid = objectidDefault;


    ObjectID objectID = new ObjectID( objectid );


    // Parsed outside the try, so a non-numeric value ends run with a NumberFormatException that
    // the handlers below never see, and the logger close in finally is skipped.
    String versionidS = fw.getProperty( "DIPZipTest2.versionid" );
    if ( versionidS != null )
      versionid = Integer.parseInt( versionidS );


    try {

      //  if they've set the dipType, use it, else default

      int dipType = 1;

      // Parsed inside the try, so unlike versionid a bad value is wrapped and logged by the
      // generic handler.
      String dipTypeS = fw.getProperty( "DIPZipTest2.dipType" );
      if ( dipTypeS != null )
        dipType = Integer.parseInt( dipTypeS );

      fw.getLogger().logMessage( "DIPZipTest2: STARTING -------------- type=" + dipType +
                                 " objectID=" + objectid +
                                 " --------------------------", 3 );


      // The only required property; without it the run logs the missing name and returns, still
      // passing through finally.
      String zipName = fw.getProperty( "DIPZipTest2.zipName" );
      if ( zipName == null ) {
        fw.getLogger().logMessage( "DIPZipTest2: DIPZipTest2.zipName not found", 3 );
        return;
      }

      DIPFormatter formatter = fw.getDIPFormatter( "CP" );
      if ( formatter == null ) {
        fw.getLogger().logMessage( "DIPZipTest2: formatter not found", 3 );
        return;
      }

      File zipDelete = new File( zipName );
      // File.delete returns false both when the file is absent and when it cannot be removed, so
      // the NOT found message covers both cases.
      if ( zipDelete.delete() )
        fw.getLogger().logMessage( "DIPZipTest2: file " + zipName + " deleted", 3 );
      else
        fw.getLogger().logMessage( "DIPZipTest2: file " + zipName + " NOT found", 3 );



      fw.getLogger().logMessage( "DIPZipTest2: DIPZipTest2.dipType used:" + dipType, 3 );

      RepoExtractManager extract = fw.getRepoExtractManager();
      extract.initialize( fw );
      // Both the configured dipType and versionid are passed here, so the DIP is built for the
      // requested type, not changed afterwards as in DIPXMLTest.
      result = extract.getObject( objectID, dipType, versionid );

      dip = result.getDip();

      fw.getLogger().logMessage( "DIPZipTest2: " + dip.dumpDigitalId(), 3 );

      fw.getLogger().logMessage( "DIPZipTest2: " + dip.dumpVersion(), 3 );

      fw.getLogger().logMessage( "DIPZipTest2: " + dip.dumpDublinCore(), 3 );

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

      // Archive properties are dumped only when the DIPackage returns them; a null result skips
      // the line.
      ArchiveProperties archiveProperties = dip.getObjectArchiveProperties();
      if ( archiveProperties != null )
        fw.getLogger().logMessage( "DIPZipTest2: ArchiveProperties:" + archiveProperties.dumpGlobal(), 3 );

      fw.getLogger().logMessage( "DIPZipTest2: Dump Components *****************", 3 );
      fw.getLogger().logMessage( "DIPZipTest2: " + dip.dumpComponents( false ), 3 );

      fw.getLogger().logMessage( "DIPZipTest2: Begin Formatter *****************", 3 );


      DIPFormatResult formResult = formatter.format( dip );
      InputStream     zip        = formResult.getInputStream();
      fw.getLogger().logMessage( "DIPZipTest2: after zip format", 3 );

      FileOutputStream os = new FileOutputStream( zipName );

      byte[] buff     = new byte[1024];
      int    readSize = 0;
      int    zipSize  = 0;
      // Copies the formatted stream in 1024-byte reads until read returns -1. Writing readSize,
      // not the buffer length, keeps a short final read from adding stale bytes; a 3000-byte zip
      // gives reads of 1024, 1024 and 952, and zipSize totals 3000.
      while ( ( readSize = zip.read( buff, 0, buff.length ) ) != -1 ) {
        os.write( buff, 0, readSize );
        zipSize += readSize;
      }
      fw.getLogger().logMessage( "DIPZipTest2: bytes written:" + zipSize, 3 );


      fw.getLogger().logMessage( "DIPZipTest2: Ending ------------------------------------------", 3 );

    }
    catch ( FrameworkException fe ) {
      // Framework errors get a logged stack trace and then logException; other exceptions are
      // wrapped first and follow the same two logging steps in the reverse order.
      String stack = StringUtil.stackTrace( fe );
      fw.getLogger().logMessage( "DIPZipTest2: Trace:" + stack, 3 );
      fe.logException( fw, 10 );
      return;
    }
    catch ( Exception ex ) {
      FrameworkException fe = new FrameworkException( ex );
      fe.logException( fw, 10 );
      String stack = StringUtil.stackTrace( ex );
      fw.getLogger().logMessage( "DIPZipTest2: Trace:" + stack, 3 );
      return;
    }
    finally {
      fw.getLogger().close();
    }

  }

  /**
   * Writes (none) for a null value so every field appears in the log; it depends on fw having been
   * set by run.
   */
  private void logDisp( String name, String value )
  {
    if ( value == null )
      value = "(none)";
    fw.getLogger().logMessage( "DIPZipTest2: " + name + "=\"" + value + "\"", 3 );
  }

} // end class
