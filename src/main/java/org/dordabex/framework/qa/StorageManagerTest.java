/*
 * Runs one end-to-end check of the framework's StorageManager against a single test component
 * named by configuration properties. runTest first builds a Framework and takes its Logger and
 * StorageManager, then reads and validates five "storageManagerTest." properties. It then runs
 * four phases in a fixed order: a fetch that must fail, an add of a generated one-million-byte
 * component, a fetch that should now succeed, a removal, and a final fetch that must fail again.
 * Missing setup or an unexpected fetch outcome throws a FrameworkException. Size or stream
 * mismatches after the add or removal are only logged as warnings.
 */
package org.dordabex.framework.qa;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import org.dordabex.framework.archivalStorage.StorageManager;
import org.dordabex.framework.dataModel.ObjectID;
import org.dordabex.framework.dataModel.StorageResult;
import org.dordabex.framework.utility.Framework;
import org.dordabex.framework.utility.FrameworkException;
import org.dordabex.framework.utility.Logger;
import org.dordabex.framework.utility.StringUtil;

/**  The "StorageManagerTest" class tests the functionality of the "StorageManager" class.
 */
public class StorageManagerTest
  extends QABase {

  // Private class variables:

  private static final short successMessage = 3,
                             warningMessage =  6,
                             informationOnly = 9;

  // Public class variables:

  public  static final short severeThrowException = 0,
                             severeReturnNull =     1;

  /**
   * Set once at the start of runTest and used by every later step; the logger carries all
   * progress, warning and error messages.
   */
  private Framework  framework;
  private Logger     logger;

  /**
   * Entry point; the command-line arguments are handed unchanged to runTest, and any
   * FrameworkException, URISyntaxException or IOException it raises ends the program.
   */
  public static void main(String args[])
    throws
      FrameworkException,
      URISyntaxException,
      IOException {

    StorageManagerTest storageManagerTest = new StorageManagerTest( );

    storageManagerTest.runTest(args);
  }

  /**
   * Each phase depends on the one before it: the initial fetch proves the object is absent, so the
   * later fetch and removal test only what this run added. Because the component is removed before
   * the final fetch, that fetch should fail the same way as the first one.
   */
  private void runTest(String args[])
    throws
      FrameworkException,
      URISyntaxException,
      IOException {

    // The property file names come from the QABase helper called with "access" and "server", and
    // every test property below is read from this Framework.
    framework = new Framework(getPropertyFileNames("access", "server"));

    if (framework == null) {
      String
        textMessage = "qa.StorageManagerTest:  unable to instantiate a \"Framework\" object";

      throw
        new FrameworkException(130,
                               textMessage);
    }

    // From here on, each failure is logged before the exception is thrown, so the log records the
    // reason even if the caller discards the exception.
    logger = framework.getLogger( );

    if (logger == null) {
      String
        textMessage = "qa.StorageManagerTest:  unable to get the framework's \"Logger\"";

      throw
        new FrameworkException(130,
                               textMessage);
    }

    StorageManager
      storageManager = framework.getStorageManager( );

    if (storageManager == null) {
      String
        textMessage = "qa.StorageManagerTest:  unable to get the framework's \"StorageManager\"";

      logger.logError(textMessage, StorageManagerTest.severeThrowException);

      throw
        new FrameworkException(130,
                               textMessage);
    }

    // Each property name is the shared prefix plus a suffix, e.g. "storageManagerTest." +
    // "objectID". The same propertySuffix variable is reassigned before each lookup, so every
    // error message names the exact property that was missing.
    String
      propertyPrefix = "storageManagerTest.",
      propertySuffix = "objectID",
      objID = framework.getProperty(propertyPrefix + propertySuffix);

    if (objID == null
        ||
        objID.length( ) == 0) {
      String
        textMessage = "qa.StorageManagerTest:  there is no \"" + propertyPrefix + propertySuffix + "\" property";

      logger.logError(textMessage, StorageManagerTest.severeThrowException);

      throw
        new FrameworkException(1002,
                               textMessage);
    }

    ObjectID
      objectID = new ObjectID(objID);

    propertySuffix = "version";

    String
      version = framework.getProperty(propertyPrefix + propertySuffix);

    if (version == null
        ||
        version.length( ) == 0) {
      String
        textMessage = "qa.StorageManagerTest:  there is no \"" + propertyPrefix + propertySuffix + "\" property";

      logger.logError(textMessage, StorageManagerTest.severeThrowException);

      throw
        new FrameworkException(1002,
                               textMessage);
    }

    int
      versionNumber = 0;

    // The version must be a decimal integer. For example, "3" gives 3, while "v3" raises
    // NumberFormatException, which is logged and rethrown with status 1001.
    try {
      versionNumber = Integer.parseInt(version);
    }
    catch (NumberFormatException nfe) {
      String
        textMessage = "qa.StorageManagerTest:  value for property \"" + propertyPrefix + propertySuffix + "\" (\"" + version + "\")" +
                      " is not numeric";

      logger.logError(textMessage, StorageManagerTest.severeThrowException);

      throw
        new FrameworkException(1001,
                               textMessage);
    }

    propertySuffix = "componentID";

    String
      componentID = framework.getProperty(propertyPrefix + propertySuffix);

    if (componentID == null
        ||
        componentID.length( ) == 0) {
      String
        textMessage = "qa.StorageManagerTest:  there is no \"" + propertyPrefix + propertySuffix + "\" property";

      logger.logError(textMessage, StorageManagerTest.severeThrowException);

      throw
        new FrameworkException(1002,
                               textMessage);
    }

    propertySuffix = "storageOptions";

    String
      storageOptions = framework.getProperty(propertyPrefix + propertySuffix);

    // Unlike the other properties, storageOptions is rejected only when it is absent, so an empty
    // string is passed on as the options value.
    if (storageOptions == null) {
      String
        textMessage = "qa.StorageManagerTest:  there is no \"" + propertyPrefix + propertySuffix + "\" property";

      logger.logError(textMessage, StorageManagerTest.severeThrowException);

      throw
        new FrameworkException(1002,
                               textMessage);
    }

    propertySuffix = "URI";

    String
      uriLocation = framework.getProperty(propertyPrefix + propertySuffix);

    if (uriLocation == null
        ||
        uriLocation.length( ) == 0) {
      String
        textMessage = "qa.StorageManagerTest:  there is no \"" + propertyPrefix + propertySuffix + "\" property";

      logger.logError(textMessage, StorageManagerTest.severeThrowException);

      throw
        new FrameworkException(1002,
                               textMessage);
    }

    // Every value is echoed at informationOnly severity before any storage call, so a later
    // failure can be matched to the exact configuration used.
    String
      textMessage = "qa.StorageManagerTest:  the properties necessary for the test have been successfully fetched, and they are:";

    logger.logMessage(textMessage, StorageManagerTest.informationOnly);

    textMessage = "qa.StorageManagerTest:  objectID = \"" + objID + "\", version = " + versionNumber +
                  ", componentID = \"" + componentID + "\", storageOptions = \"" + storageOptions + "\"" +
                  ", URI = \"" + uriLocation + "\"";

    logger.logMessage(textMessage, StorageManagerTest.informationOnly);

    // A malformed URI property makes this constructor throw URISyntaxException, which leaves
    // runTest without any storage call having been made.
    URI
      uri = new URI(uriLocation);

    StorageResult
      storageResult = null;

    // Set in both the try and the catch below, so it is always assigned before the check that
    // follows.
    boolean
      gotStorageResult;

//    TEST FOR getComponentAsInputStream( )  BEFORE ADDING THE COMPONENT TO STORAGE:

    try {
      storageResult = storageManager.getComponentAsInputStream(objectID, versionNumber, componentID, uri, storageOptions);

      gotStorageResult = true;
    }
    catch (FrameworkException fe) {
      gotStorageResult = false;

      // A read error (status 142) is the expected outcome, since the object should not exist yet:
      if (fe.getStatus( ) != 142) {
        textMessage = "qa.StorageManagerTest:  got an framework exception other than STORAGEMANAGER_READ_ERROR on the initial" +
                      " \"getComponentAsInputStream( )\" call, exception = \"" + fe.toString( ) + "\", stack trace = \"" +
                      StringUtil.stackTrace(fe) + "\"";

        logger.logError(textMessage, StorageManagerTest.severeThrowException);

        // Any status other than 142 aborts the test, and the original status is kept on the new
        // exception.
        throw
          new FrameworkException(fe.getStatus( ),
                                 textMessage);
      }
    }

    if (gotStorageResult) {
      // Reaching this point means the fetch succeeded for an object that should not exist, so any
      // returned stream is closed before the test aborts.
      if (storageResult.getInputStream( ) != null)
        storageResult.getInputStream( ).close( );

      textMessage = "qa.StorageManagerTest:  the initial call to \"getComponentAsInputStream( )\" returned data, when it was expected" +
                    " that it would not";

      logger.logError(textMessage, StorageManagerTest.severeThrowException);

      throw
        new FrameworkException(1100,
                               textMessage);
    }

    textMessage = "qa.StorageManagerTest:  successfully verified that the test object does not already exist in storage";

    logger.logMessage(textMessage, StorageManagerTest.informationOnly);

//    TEST FOR addComponent( ):

    int
      testObjSize = 1000000;

    // One million bytes is the expected size that every later size check compares against.
    byte[]
      ba = new byte[testObjSize];

    // Each byte is (i + 1) truncated to 8 bits, so the values repeat every 256 bytes. For example,
    // i = 0 gives 1, i = 254 gives (byte) 255 = -1, and i = 255 gives (byte) 256 = 0.
    for (int i = 0; i < testObjSize; i++)
      ba[i] = (byte) (i + 1);

    ByteArrayInputStream
      bais = new ByteArrayInputStream(ba);

    // The add takes the data as a stream and is not given the URI; the URI is passed only to the
    // fetch calls.
    storageResult = storageManager.addComponent(objectID, versionNumber, componentID, bais, storageOptions);

    // A size mismatch here is logged as a warning and the test continues, so the later phases
    // still run.
    if (storageResult.getSize( ) != testObjSize) {
      textMessage = "qa.StorageManagerTest:  WARNING:  the size of the added object was " + storageResult.getSize( ) +
                    ", not " + testObjSize + " as expected";

      logger.logMessage(textMessage, StorageManagerTest.warningMessage);
    }
    else {
      textMessage = "qa.StorageManagerTest:  successfully added test object to storage";

      logger.logMessage(textMessage, StorageManagerTest.informationOnly);
    }

//    TEST FOR getComponentAsInputStream( )  AFTER ADDING THE COMPONENT TO STORAGE:

    storageResult = storageManager.getComponentAsInputStream(objectID, versionNumber, componentID, uri, storageOptions);

    // Collects warnings from both checks below, so the success message is logged only when neither
    // check fires.
    boolean
      noWarnings = true;

    if (storageResult.getInputStream( ) == null) {
      textMessage = "qa.StorageManagerTest:  WARNING:  \"getComponentAsInputStream( )\", when called after the object was added," +
                    " did not return an input stream";

      logger.logMessage(textMessage, StorageManagerTest.warningMessage);

      noWarnings = false;
    }
    else
      storageResult.getInputStream( ).close( );

    // This check compares the size reported by the fetch, not the number of bytes actually read,
    // since the stream is closed without being read.
    if (storageResult.getSize( ) != testObjSize) {
      textMessage = "qa.StorageManagerTest:  WARNING:  \"getComponentAsInputStream( )\", when called after the object, returned" +
                    " that the size of the added object was " + storageResult.getSize( ) + ", not " + testObjSize +
                    " as expected";

      logger.logMessage(textMessage, StorageManagerTest.warningMessage);

      noWarnings = false;
    }

    if (noWarnings) {
      textMessage = "qa.StorageManagerTest:  successfully fetched test object from storage";

      logger.logMessage(textMessage, StorageManagerTest.informationOnly);
    }

//    TEST FOR removeObject( ):

    storageResult = storageManager.removeObject(objectID, storageOptions);

    // Reset so that warnings from the fetch phase do not suppress the removal's success message.
    noWarnings = true;

    // After a removal the result is expected to report size 0 and carry no stream. Either
    // deviation is logged as a warning, not thrown.
    if (storageResult.getSize( ) != 0L) {
      textMessage = "qa.StorageManagerTest:  WARNING:  \"removeObject( )\" returned that the size of the object was " +
                    storageResult.getSize( ) + ", not 0 as expected";

      logger.logMessage(textMessage, StorageManagerTest.warningMessage);

      noWarnings = false;
    }

    // A returned stream is closed before the warning is logged, so it is released whether or not
    // the test goes on.
    if (storageResult.getInputStream( ) != null) {
      storageResult.getInputStream( ).close( );

      textMessage = "qa.StorageManagerTest:  WARNING:  \"removeObject( )\" returned an input stream, when it was expected" +
                    " that it would not";

      logger.logMessage(textMessage, StorageManagerTest.warningMessage);

      noWarnings = false;
    }

    if (noWarnings) {
      textMessage = "qa.StorageManagerTest:  successfully deleted test object from storage";

      logger.logMessage(textMessage, StorageManagerTest.informationOnly);
    }

//    TEST FOR getComponentAsInputStream( )  AFTER REMOVING THE OBJECT FROM STORAGE:

    try {
      // Same expectation as the initial fetch: only a status-142 exception counts as success here.
      storageResult = storageManager.getComponentAsInputStream(objectID, versionNumber, componentID, uri, storageOptions);

      gotStorageResult = true;
    }
    catch (FrameworkException fe) {
      gotStorageResult = false;

      if (fe.getStatus( ) != 142) {
        textMessage = "qa.StorageManagerTest:  got an framework exception other than STORAGEMANAGER_READ_ERROR on the final" +
                      " \"getComponentAsInputStream( )\" call, exception = \"" + fe.toString( ) + "\", stack trace = \"" +
                      StringUtil.stackTrace(fe) + "\"";

        logger.logError(textMessage, StorageManagerTest.severeThrowException);

        throw
          new FrameworkException(fe.getStatus( ),
                                 textMessage);
      }
    }

    // Data still coming back after removeObject is treated as fatal, unlike the warnings in the
    // earlier phases.
    if (gotStorageResult) {
      if (storageResult.getInputStream( ) != null)
        storageResult.getInputStream( ).close( );

      textMessage = "qa.StorageManagerTest:  the final call to \"getComponentAsInputStream( )\" returned data, when it was expected" +
                    " that it would not";

      logger.logError(textMessage, StorageManagerTest.severeThrowException);

      throw
        new FrameworkException(1100,
                               textMessage);
    }

    textMessage = "qa.StorageManagerTest:  successfully verified that the test object is no longer in storage";

    logger.logMessage(textMessage, StorageManagerTest.informationOnly);

    // This completion message is logged whenever no exception was thrown, even if warnings were
    // logged along the way.
    textMessage = "qa.StorageManagerTest:  successful completion of test";
    logger.logMessage(textMessage, StorageManagerTest.successMessage);
  }
}
