/*
 * Exercises a Framework built from the ingest/server property files plus the QA file. runtests
 * first looks up the registered METS SIPParser, the BASIC AIPValidators, the StorageManager, the
 * RepoManager and the IDManager, logging each, and draws four new IDs for the PRESERVE service. It
 * then calls testReproManager, which fetches an XML document from a configured URL. That document
 * becomes the metadata of an AIPackage with two web components, which is validated against the
 * profile's validators, added as a version, and removed again. Back in runtests, the
 * StorageManager is driven directly: it removes an object, adds components from a file and a URL,
 * reads them back to files and as a stream, and stores a stream as a new component. The manager
 * fields are set only by runtests, and closeUpShop closes the logger, so it must come last.
 */
package org.dordabex.framework.qa;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.Date;
import java.util.Vector;

import org.dordabex.framework.archivalStorage.StorageManager;
import org.dordabex.framework.dataManagement.IDManager;
import org.dordabex.framework.dataManagement.RepoManager;
import org.dordabex.framework.dataModel.AIPackage;
import org.dordabex.framework.dataModel.ObjectID;
import org.dordabex.framework.dataModel.RepoManResult;
import org.dordabex.framework.dataModel.StorageResult;
import org.dordabex.framework.ingest.AIPValidator;
import org.dordabex.framework.ingest.SIPParser;
import org.dordabex.framework.utility.DOMParser;
import org.dordabex.framework.utility.Framework;
import org.dordabex.framework.utility.FrameworkException;
import org.dordabex.framework.utility.StringUtil;
import org.w3c.dom.Document;

public class InfrastructureTest extends QABase
{
    /**
     * Built once in the constructor; every test reads its properties and its logger from it.
     */
    Framework fw;
    /**
     * Source and destination file URIs in runtests are built under the CDL/framework subtree of
     * this directory.
     */
    String    userHome;

    /**
     * These three stay null until runtests fills them; repoManager is also read by
     * testReproManager and createTestAIP, which therefore depend on runtests having assigned it
     * first.
     */
    StorageManager storageManager;
    SIPParser sipParser;
    RepoManager repoManager;



    /**
     * The property files are passed through in the order given; the Framework must supply
     * InfrastructureTest.userHome, since java.io.File rejects a null path with a
     * NullPointerException.
     */
    public InfrastructureTest (String[] args)
        {
            fw=new Framework(args);
            // userHome is prefixed directly to relative paths, so it must end with a path
            // separator; made absolute for the file: URIs built from it.
            userHome = new java.io.File(fw.getProperty("InfrastructureTest.userHome")).getAbsolutePath() + "/";
        }


    /**
     * The Framework gets the files returned for ingest/server, followed by the QA file. For
     * example, two ingest files give a three-element array with the QA file at index 2.
     */
    public static void main(String[] args) throws FrameworkException
        {

            String[] propf1 = getPropertyFileNames("ingest","server");
           
            String[] propf2 = new String[propf1.length+1];

            //append the QA property file to list of property file names.

            for(int i=0;i<propf1.length;i++)
                propf2[i]=propf1[i];

            // Index propf1.length is the single slot left free after the copy loop.
            propf2[propf1.length]=getQAPropertyFileName();

            // Create an InfrastructureTest, and do the tests.

            InfrastructureTest infra=new InfrastructureTest(propf2);

            // runtests catches and logs every Exception itself, so closeUpShop is still reached
            // after a failed test.
            infra.runtests();
            infra.closeUpShop();
        }


    /**
     * All steps share one try block, so the first exception stops every later step and is logged
     * with its stack trace.
     */
    public void runtests()
    {
    try
        {

            fw.getLogger().logMessage("InfrastructureTest: " + "Starting ----------------------------------------", 10);

            // Get SIPParser

            sipParser=fw.getSIPParser("METS");
            fw.getLogger().logMessage("InfrastructureTest: " + "Obtained registered SIPParser for format METS. Object: "+sipParser, 10);
            // Each validator is logged with a 1-based sequence number that follows the order of
            // the returned array.
            AIPValidator[] aipValidators=fw.getAIPValidators("BASIC");
            for(int i=0;i<aipValidators.length;i++)
                fw.getLogger().logMessage("InfrastructureTest: " + "Obtained registered AIPValidator for format BASIC. Object: "+aipValidators[i] + " Sequence: " + (i+1), 10);

            // Get StorageManager
            storageManager=fw.getStorageManager();
            fw.getLogger().logMessage("InfrastructureTest: " + "Obtained registered StorageManager. Object: "+storageManager, 10);

            // Get RepoManager
            repoManager=fw.getRepoManager();
            fw.getLogger().logMessage("InfrastructureTest: " + "Obtained registered RepoManager. Object: "+repoManager, 10);

            // Use the IDManager to obtain new ObjectID's
            ObjectID[] objectIDs = new ObjectID[4];
            IDManager idManager = fw.getIDManager();
            for(int i=0;i<4;i++)
                {
                    // Each pass asks the IDManager for a fresh PRESERVE identifier, casts it to
                    // ObjectID and logs its string form.
                    objectIDs[i] = (ObjectID)idManager.provideID("PRESERVE");
                    fw.getLogger().logMessage("InfrastructureTest: " + "Obtained ObjectID: "+ objectIDs[i].getObjectID(), 10);
                }

            // Skip ahead to run part 2 of this test.
            testReproManager();

            // storage manager tests
            ObjectID[] objectID = {new ObjectID("object001"), new ObjectID("object002"),
                                   new ObjectID("object003"), new ObjectID("object004")};
            // Every storage call below works on version 1 of objectID[0].
            int version = 1;

            String componentID = "componentlog3";
            // With userHome /home/qa/, this gives
            // file:/home/qa/CDL/framework/ant/build.ant.properties.
            URI source = new URI("file:"+userHome+"CDL/framework/ant/build.ant.properties");

            String componentID2="componentidx.html";
            // The monitor URL property is joined directly to index.html, so it needs a trailing
            // slash; testReproManager also uses the same base URL as a component URI.
            URI source2 = new URI(fw.getProperty("InfrastructureTest.monitorURL") + "index.html");

            String componentID3="idxcopy.html";

            // Destination URIs below take the form testDataPath/objectID.version.componentID, for
            // example file:/home/qa/CDL/framework/object001.1.componentidx.html.
            String testDataPath = "file:"+userHome+"CDL/framework";

            // test objectExists(ObjectID)
            for (int i=0; i<objectID.length; ++i)
                {
                    // Existence is only logged; no later step depends on the answer.
                    fw.getLogger().logMessage("InfrastructureTest: " + 
                                              "Object " + objectID[i].getObjectID() + (repoManager.objectExists(objectID[i]) ? " exists." : " does not exist."), 10);
                }

            fw.getLogger().logMessage("InfrastructureTest: " + 
                                      "Object " + objectID[3].getObjectID() + " current version id = " + repoManager.getCurrentVersionID (objectID[3]), 10);

            String producerID = "producer01";
            String service = "PRESERVE";
            String agreementID = "agreement01";
            String collectionID = "collection01";
            String accessID = "accessgroup01";
            Date submitDate = new Date ();


            // storage test: first remove the object if it exists

            try { storageManager.removeObject (objectID[0], ""); }
            catch (FrameworkException fe) { if (fe.getStatus() != 110) throw fe; }

            // add a component to the object
            fw.getLogger().logMessage("InfrastructureTest: " + "Adding a component from source URI: " + source, 10);
            // Reached only if removeObject succeeded or failed with status 110, which the catch
            // above lets pass; any other status is rethrown and ends runtests through the outer
            // catch.
            storageManager.addComponent (objectID[0], version, componentID, source, "");
            // Writes the stored component back out as a local file, for example
            // object001.1.componentlog3 under testDataPath.
            storageManager.getComponent (objectID[0], version, componentID, new URI(testDataPath + "/" + objectID[0].getObjectID() + "." + version + "." + componentID), "");

            storageManager.addComponent (objectID[0], version, componentID2, source2, "");
            storageManager.getComponent (objectID[0], version, componentID2, new URI(testDataPath + "/" + objectID[0].getObjectID() + "." + version + "." + componentID2), "");

            StorageResult result3 = storageManager.getComponentAsInputStream (objectID[0], version, componentID2, new URI(testDataPath + "/" + objectID[0].getObjectID() + "." + version + "." + componentID2), "");
            InputStream componentStream = result3.getInputStream();
            String testString="";


            // Appends the next six bytes to testString, one char per byte, so the check below can
            // compare them with the six-character string <html>.
            for(int i=1;i<=6;i++) testString = testString + (char)componentStream.read();

            if(testString.equals("<html>"))
                fw.getLogger().logMessage("InfrastructureTest: " + "Successfully received a componentStream", 10);
            else
                fw.getLogger().logMessage("InfrastructureTest: " + "componentStream yields "+testString, 10);


            // Construct a second copy of the componentStream, and try to put it back into the SRB archive.

            StorageResult resultForCopy = storageManager.getComponentAsInputStream (objectID[0], version, componentID2, new URI(testDataPath + "/" + objectID[0].getObjectID() + "." + version + "." + componentID2), "");
            // A second stream is fetched because the first one has already been advanced by six
            // bytes.
            InputStream componentStream2 = resultForCopy.getInputStream();

            fw.getLogger().logMessage("InfrastructureTest: " + "Trying to add back the componentStream to SRB", 10);
            // The copy is stored under a third component ID, idxcopy.html, in the same object and
            // version.
            storageManager.addComponent (objectID[0], version, componentID3, componentStream2, "");


            testStyleSheetManager();


            fw.getLogger().logMessage("InfrastructureTest: " + "Ending ------------------------------------------", 10);
        }
         catch (Exception e)
         {
          // shouldn't be any exceptions; if there are, examine the output
          fw.getLogger().logError("InfrastructureTest: " + "Exception: \n" +  StringUtil.stackTrace (e), 0);
       }
    }

    void closeUpShop()
        {
            fw.getLogger().close();
        }

        /**
         * Fetches XML from InfrastructureTest.sourceURL and uses it as the metadata of a test AIP
         * with monitor and google components. That AIP is added as a version under the configured
         * profile, and every object recorded in oids is then removed. Any failure is caught and
         * logged here, so runtests goes on to the storage tests.
         */
        void testReproManager()
        {
            // Receives the object IDs that createTestAIP adds, so that the cleanup loop below can
            // remove them.
            Vector oids = new Vector();
            // A placeholder package whose only job is to carry each object ID into
            // repoManager.removeObject.
            AIPackage dummyAIP = new AIPackage("","","","",null);

        Vector testNames = new Vector ();
        Vector testURIs = new Vector ();
              try
              {
                  fw.getLogger().logMessage("testReproManager: " + "Starting ------------------------------------------", 0);
                  fw.getLogger().logMessage("InfrastructureTest: " + "Skipping create-object tests", 0);

                      URL sourceUrl =new URL(fw.getProperty("InfrastructureTest.sourceURL"));
                      // The property key is used exactly as written; its value names the profile
                      // whose validators run in createTestAIP.
                      String profile = fw.getProperty("profile.http://ark.dordabex.org/ark:/13030/kt4g5012g0");

                      HttpURLConnection urlConnect = (HttpURLConnection)sourceUrl.openConnection();

                    // For error status codes, HttpURLConnection throws an IOException from
                    // getInputStream, which goes to the outer catch before the response code is
                    // checked.
                    InputStream in = urlConnect.getInputStream();
                    int responseCode;
                    responseCode = urlConnect.getResponseCode();



                      fw.getLogger().logMessage("InfrastructureTest: Getting xml from: " + sourceUrl.toString(), 3);


                      if(responseCode != HttpURLConnection.HTTP_OK)
                          {
                              // URL or path is bad. Log it.
                              fw.getLogger().logMessage("testReproManager: Attempt to read xml URl resulted in "+ responseCode, 10);
                          }

                 else //  read xml It was OK, so process the input stream

                        {
                          DOMParser parser = new DOMParser();
                          // The parsed document becomes the AIP metadata. The two vectors are
                          // filled in step, so the name at index i pairs with the URI at index i.
                          Document dom = parser.doParse(in);
                              testNames = new Vector ();
                              testURIs = new Vector ();
                              testNames.add ("monitor");
                              testURIs.add (new URI (fw.getProperty("InfrastructureTest.monitorURL")));
                              testNames.add ("google");
                              testURIs.add (new URI (fw.getProperty("InfrastructureTest.googleURL")));
                              // Each 1 picks the first entry of its table in createTestAIP
                              // (producer01, agreement01, collection01, service01, accessgroup01).
                              // The empty OID and altOID leave those IDs unset, and false selects
                              // addVersion rather than addObject.
                              RepoManResult res = createTestAIP ("", "", 1, 1, 1, 1, 1, testNames, testURIs, dom, null, profile, oids, false);
                          // A null result means createTestAIP caught and logged an exception.
                          if (res != null) {
                              fw.getLogger().logMessage("InfrastructureTest: Added object "+res.getObjectID()+" as version "+repoManager.getCurrentVersionID(res.getObjectID()), 10);

                          }
                      }

                      // clean up after testing
                      for (int i=0; i < oids.size(); ++i)
                          {
                              // Cleanup runs after success or after a non-OK response, but it is
                              // skipped when anything above throws.
                              dummyAIP.setObjectID((ObjectID)oids.get(i));
                              fw.getLogger().logMessage("InfrastructureTest: " + "removing object " + dummyAIP.getObjectID(), 10);
                              repoManager.removeObject (dummyAIP);
                          }
                  fw.getLogger().logMessage("testReproManager: " + "Ending ------------------------------------------", 0);
              }
              catch (Exception e)
              {
                  fw.getLogger().logError("InfrastructureTest: " + "Exception: \n" +  StringUtil.stackTrace (e), 0);
              }
          }

    /**
     * Builds an AIPackage from table choices and components, then either adds it as a new object
     * or, after running every validator registered for the profile, adds it as a version. Each int
     * selector is a 1-based index into a three-entry table: 1 gives the 01 value, 2 the 02 value
     * and 3 the bad value, while 0 or 4 throws ArrayIndexOutOfBoundsException to the caller before
     * the try block. componentURIs is read at the same index as componentNames, so it must be at
     * least as long. Exceptions inside the try are logged and turned into a null return.
     */
    private RepoManResult createTestAIP (String OID,
                                           String altOID,
                                           int producer, int agreement, int collection, int service, int accessgroup,
                                           Vector componentNames,
                                           Vector componentURIs,
                                           Document metadata,
                                           Document dublinCore,
                                           String profile,
                                           Vector oids,
                                           boolean createObjectOnly)
                                        throws Exception
        {
            String[] producers = {"producer01","producer02","bad"};
            String[] agreements = {"agreement01","agreement02","bad"};
            String[] collections = {"collection01","collection02","bad"};
            String[] services = {"service01","service02","bad"};
            String[] accessgroups = {"accessgroup01","accessgroup02","bad"};

            
            AIPackage aip = new AIPackage (services[service-1],
                                                 agreements[agreement-1],
                                                 collections[collection-1],
                                                 accessgroups[accessgroup-1],
                                                 metadata);
            aip.setProducerID (producers[producer-1]);
            aip.setDublinCore(dublinCore);

            // Need to test when component is missing. What should getComponent return?

              if (componentNames != null && componentNames.size() > 0)
                 for (int i=0; i < componentNames.size(); ++i)
                     {
                         fw.getLogger().logMessage("Adding component " + ((String)componentNames.elementAt(i)), 0);
                         aip.addComponent ((String)componentNames.elementAt(i),
                                           (URI)componentURIs.elementAt(i));
                     }
              try
              {
                  // A blank OID or altOID is skipped, so the package keeps no ID of that kind.
                  if (StringUtil.isNotEmpty (OID))
                      aip.setObjectID(new ObjectID (OID));
                  if (StringUtil.isNotEmpty (altOID))
                      aip.setAltObjectID(altOID);
                  fw.getLogger().logMessage("InfrastructureTest: " + "ReproManager: before AIP -> " + aip, 0);
                  RepoManResult res;
                  if (createObjectOnly)
                      {
                        res = repoManager.addObject (aip);
                      }
                  else
                      {
                          aip.setProfile(profile);
                          fw.getLogger().logMessage("InfrastructureTest: Adding version with profile: " + profile, 10);
                                AIPValidator[] validators ;
                                // Validators are looked up by the profile string; if any validator
                                // throws, the version is not added and the catch below returns
                                // null.
                                validators = fw.getAIPValidators (profile);
                          for (int i = 0; i < validators.length; i++) {
                              fw.getLogger().logMessage ("InfrastructureTest: Validating metadata for object with profile: " + profile, 10);
                              validators[i].validate (aip);
                           }

                          res = repoManager.addVersion (aip);                      
                      }
                  fw.getLogger().logMessage("InfrastructureTest: " + "ReproManager: added " + (createObjectOnly?"object":"version") + " with result " + res, 0);
                  fw.getLogger().logMessage("InfrastructureTest: " + "ReproManager: after AIP -> objectID=" + aip.getObjectID() + ",producer=" + aip.getProducerID() + ",altObjectID=" +  aip.getAltObjectID() + "\n", 0);
                  // Only results that carry an object ID are recorded for cleanup by the caller.
                  if (res.getObjectID() != null)
                      oids.add (res.getObjectID());
                  return res;
              }
              catch (Exception e)
              {
                  fw.getLogger().logError("InfrastructureTest: " + "Exception in createTestAIP: \"" + e + "\", stack trace = \"" + StringUtil.stackTrace (e) + "\"", 0);
                                   return null;
              }
      }


    /**
     * Only fetches the logger; no style sheet calls are made.
     */
    private void testStyleSheetManager() throws FrameworkException
        {
            fw.getLogger();
        }

}
