/*
 * Extracts one repository object as a DIPackage, logs its identifiers, metadata, archive
 * properties and components, then runs the "XML" formatter on it four times with the DIP type set
 * to 1, 2, 3 and 4, logging each formatted stream as text. main builds the property file list and
 * hands it to run, which creates the Framework kept in the static fw field. logDisp reads that
 * field, so it only works after run has assigned it. Object ID and version come from the
 * DIPXMLTest.objectID and DIPXMLTest.versionid properties, with the class defaults used when a
 * property is absent.
 */
package org.dordabex.framework.qa;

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
 * This class directly tests the formatting of the DIP with the
 * "XML" formatter, once for each DIP type 1 through 4.
 */

public class DIPXMLTest extends QABase
{

  private static Framework fw = null;
  private static final int NOLOG = -1;

  /**
   * Used only when the DIPXMLTest.objectID property is not set.
   */
  private static String objectidDefault = "13030-kt0p30013f";
  private static String objectid = null;

  /**
   * Static, so a value parsed from DIPXMLTest.versionid stays in place for any later call to run
   * in the same JVM when the property is then absent.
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

    // The returned names are passed to run, which gives them to the Framework constructor.
    String[] propertiesFiles = getPropertyFileNames( "access", "server" );

    DIPXMLTest test = new DIPXMLTest();
    test.run( propertiesFiles );

  } // end main

  public void run( String[] args )
  {
    fw = new Framework( args );

    RepoExtractResult result = null;
    DIPackage         dip    = null;

    objectid = fw.getProperty( "DIPXMLTest.objectID" );
    if ( objectid == null )
      objectid = objectidDefault;

    ObjectID objectID = new ObjectID( objectid );

    // Parsed outside the try, so a non-numeric value ends run with a NumberFormatException before
    // any of the handlers or the logger close below take effect.
    String versionidS = fw.getProperty( "DIPXMLTest.versionid" );
    if ( versionidS != null )
      versionid = Integer.parseInt( versionidS );


    try {
      int dipType;

      dipType = 1;
      fw.getLogger().logMessage( "DIPXMLTest: STARTING -------------- type=" + dipType +
                                 " objectID=" + objectid +
                                 " --------------------------", 3 );

      // Checked before extraction, so a missing formatter ends the run without touching the
      // repository; the return still passes through finally, which closes the logger.
      DIPFormatter formatter = fw.getDIPFormatter( "XML" );
      if ( formatter == null ) {
        fw.getLogger().logMessage( "DIPXMLTest: formatter not found", 3 );
        return;
      }

      RepoExtractManager extract = fw.getRepoExtractManager();
      extract.initialize( fw );
      // Extraction is done once, with DIP type 1; the loop below changes the type on the resulting
      // DIPackage instead of extracting again.
      result = extract.getObject( objectID, dipType, versionid );

      dip = result.getDip();

      fw.getLogger().logMessage( "DIPXMLTest: " + dip.dumpDigitalId(), 3 );

      fw.getLogger().logMessage( "DIPXMLTest: " + dip.dumpVersion(), 3 );

      fw.getLogger().logMessage( "DIPXMLTest: " + dip.dumpDublinCore(), 3 );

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

      ArchiveProperties archiveProperties = dip.getObjectArchiveProperties();
      if ( archiveProperties != null )
        fw.getLogger().logMessage( "DIPXMLTest: ArchiveProperties:" + archiveProperties.dumpGlobal(), 3 );

      fw.getLogger().logMessage( "DIPXMLTest: Dump Components *****************", 3 );
      fw.getLogger().logMessage( "DIPXMLTest: " + dip.dumpComponents( false ), 3 );

      fw.getLogger().logMessage( "DIPXMLTest: Begin Formatter *****************", 3 );

      // The same DIPackage is reused for each pass, so after the loop its DIP type is left at 4.
      for ( int i=1; i <=  4; ++i ) {
        dip.setDIPType(i);
        DIPFormatResult formResult = formatter.format( dip );
        InputStream xml = formResult.getInputStream();
        fw.getLogger().logMessage( "DIPXMLTest: after xml format", 3 );
        // Reads the whole formatted stream as UTF-8 text; this dump is logged at level 10 while
        // the surrounding messages use level 3.
        fw.getLogger().logMessage( "DIPXMLTest: for " + i + " dump" + StringUtil.streamToString( xml, "utf-8" ), 10 );

      }

      fw.getLogger().logMessage( "DIPXMLTest: Ending ------------------------------------------", 3 );

    }
    catch ( FrameworkException fe ) {
      // FrameworkExceptions log a stack trace first and then go through logException; any other
      // exception is wrapped in a FrameworkException so it gets the same two logging steps.
      String stack = StringUtil.stackTrace( fe );
      fw.getLogger().logMessage( "DIPXMLTest: Trace:" + stack, 3 );
      fe.logException( fw, 10 );
      return;
    }
    catch ( Exception ex ) {
      FrameworkException fe = new FrameworkException( ex );
      fe.logException( fw, 10 );
      String stack = StringUtil.stackTrace( ex );
      fw.getLogger().logMessage( "DIPXMLTest: Trace:" + stack, 3 );
      return;
    }
    finally {
      // Runs on every exit from the try, including the early return when no formatter is found.
      fw.getLogger().close();
    }

  }

  /**
   * Logs one name="value" line and writes (none) for a null value, so an empty field still
   * appears; logDisp("getService", null) logs DIPXMLTest: getService="(none)".
   */
  private void logDisp( String name, String value )
  {
    if ( value == null )
      value = "(none)";
    fw.getLogger().logMessage( "DIPXMLTest: "+name+"=\""+value+"\"", 3 );
  }



} // end class
