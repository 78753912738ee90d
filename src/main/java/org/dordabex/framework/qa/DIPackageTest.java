/*
 * Extracts one object at DIP type 1 and version 1 and logs the resulting DIPackage: its digital
 * ID, version, Dublin Core, ten individual fields and its components. The object ID comes from the
 * DIPackageTest.objectID property, falling back to the class default. run creates the Framework in
 * the static fw field used by logDisp, initializes the extract manager before calling getObject,
 * and closes the logger in finally on every exit.
 */
package org.dordabex.framework.qa;

import org.dordabex.framework.dataManagement.RepoExtractManager;
import org.dordabex.framework.dataModel.DIPackage;
import org.dordabex.framework.dataModel.ObjectID;
import org.dordabex.framework.dataModel.RepoExtractResult;
import org.dordabex.framework.utility.Framework;
import org.dordabex.framework.utility.FrameworkException;

/*
 QA test program for dataModel.DIPackage usage
 */

public class DIPackageTest extends QABase
{

  private static Framework fw = null;
  private static final int NOLOG = -1;

  /**
   * Used when the DIPackageTest.objectID property is not set.
   */
  private static String objectidDefault = "13030-kt0p30013f";
  private static String objectid = null;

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

    DIPackageTest test = new DIPackageTest();
    test.run( propertiesFiles );

  } // end main

  public void run( String[] args )
  {
    fw = new Framework( args );

    RepoExtractResult result = null;
    DIPackage dip = null;
    try {
      RepoExtractManager extract = fw.getRepoExtractManager();

      fw.getLogger().logMessage( "DIPackageTest: Starting ----------------------------------------", 3 );

      // initialize is given the framework before getObject is called, the same order every test
      // here uses.
      extract.initialize( fw );
      objectid = fw.getProperty( "DIPackageTest.objectID" );
      if ( objectid == null )
        objectid = objectidDefault;

      fw.getLogger().logMessage( "DIPackageTest: objectid:" + objectid, 3 );

      ObjectID objectID = new ObjectID( objectid );
      // DIP type and version are both passed as the literal 1, so no property changes them.
      result = extract.getObject( objectID, 1, 1 );

      dip = result.getDip();

      fw.getLogger().logMessage( "DIPackageTest: " + dip.dumpDigitalId(), 3 );

      fw.getLogger().logMessage( "DIPackageTest: " + dip.dumpVersion(), 3 );

      fw.getLogger().logMessage( "DIPackageTest: " + dip.dumpDublinCore(), 3 );

      logDisp( "getAgreementID", dip.getAgreementID() );
      logDisp( "getService", dip.getService() );
      logDisp( "getCollectionID", dip.getCollectionID() );
      logDisp( "getAccessGroupID", dip.getAccessGroupID() );
      logDisp( "getAipMetadata", dip.getAipMetadata() );
      logDisp( "getAlternativeObjectID", dip.getAlternativeObjectID() );
      // Concatenating with an empty string turns the DIP type into the String that logDisp takes.
      logDisp( "getDIPType", "" + dip.getDIPType() );
      logDisp( "getProducerID", dip.getProducerID() );
      logDisp( "getProfileName", dip.getProfileName() );
      logDisp( "getSipMetadata", dip.getSipMetadata() );

      fw.getLogger().logMessage( "DIPackageTest: Dump Components *****************", 3 );
      fw.getLogger().logMessage( "DIPackageTest: " + dip.dumpComponents( false ), 3 );

      fw.getLogger().logMessage( "DIPackageTest: Ending ------------------------------------------", 3 );
    }
    catch ( FrameworkException fe ) {
      fe.logException( fw, 10 );
      return;
    }
    catch ( Exception e ) {
      // Non-framework exceptions log only this fixed message, without the exception or its stack
      // trace.
      fw.getLogger().logError( "Exception in run", 3 );
      return;
    }
    finally {
      fw.getLogger().close();
    }


  }

  /**
   * Writes (none) for a null value so each field still shows up; it depends on fw having been set
   * by run.
   */
  private void logDisp( String name, String value )
  {
    if ( value == null )
      value = "(none)";
    fw.getLogger().logMessage( "DIPackageTest: " + name + "=\"" + value + "\"", 3 );
  }

}
