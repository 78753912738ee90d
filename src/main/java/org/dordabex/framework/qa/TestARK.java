/*
 * Exercises the framework's registered RepoManager by adding one test package and then removing
 * it. main builds a Framework from the "ingest" and "server" property files and calls runtests,
 * which fetches the RepoManager and runs testReproManager, and then closes the logger.
 * testReproManager assembles two components from URL properties and passes them to createTestAIP.
 * createTestAIP builds an AIPackage, stores it as a new version and records the returned ObjectID
 * in a shared Vector. testReproManager then removes every recorded ObjectID again. Exceptions are
 * caught and logged at each level rather than thrown to main.
 */
package org.dordabex.framework.qa;

import java.net.URI;
import java.util.Vector;

import org.dordabex.framework.archivalStorage.StorageManager;
import org.dordabex.framework.dataManagement.RepoManager;
import org.dordabex.framework.dataModel.AIPackage;
import org.dordabex.framework.dataModel.ObjectID;
import org.dordabex.framework.dataModel.RepoManResult;
import org.dordabex.framework.ingest.SIPParser;
import org.dordabex.framework.utility.Framework;
import org.dordabex.framework.utility.FrameworkException;
import org.dordabex.framework.utility.StringUtil;
import org.w3c.dom.Document;

/**  The "TestARK" class tests adding and removing objects through the
 *   framework's registered "RepoManager".
 */
public class TestARK
  extends QABase {

  /**
   * Created in the constructor; it supplies the logger, the properties and the RepoManager used by
   * every test method.
   */
  Framework          fw;
  String             userHome;
  StorageManager     storageManager;
  SIPParser          sipParser;
  RepoManager        repoManager;

  /**  Constructs a new "TestARK" object.
   */
  public TestARK(String[] propertyFileNames)
  {
    this.fw = new Framework(propertyFileNames);
    // Read only so main can print it; none of the tests below uses it.
    this.userHome = fw.getProperty("InfrastructureTest.userHome");
  }

  public static void main(String [] args) throws FrameworkException
  {
    String[] propertyFileNames = getPropertyFileNames("ingest", "server");


    TestARK infra = new TestARK(propertyFileNames);
    System.out.println("ARKTest: userHome " + infra.userHome);

    // Because runtests catches every exception, closeUpShop is still reached after a failed test.
    infra.runtests();
    infra.closeUpShop();
  }


  /**  Tests the current features.
   */

  public void runtests()
  {
    try
    {
      // The start and end markers bracket the run, so a missing end marker in the log means an
      // exception cut the run short.
      fw.getLogger().logMessage("TestARK: Starting ----------------------------------------",10);

      // Get registered RepoManager.
      repoManager = fw.getRepoManager();
      fw.getLogger().logMessage("TestARK: Obtained registered RepoManager. Object: " + repoManager,10);

      // Test the ReproManager.
      testReproManager();

      fw.getLogger().logMessage("TestARK: Ending ------------------------------------------",10);

    }
    catch (Exception e)
    {
      fw.getLogger().logError("TestARK: Exception: \n"
      + StringUtil.stackTrace(e),0);

    }
  }


  /**  Closes the framework's logger.
   */
  void closeUpShop() {
    fw.getLogger().close();
  }


  // ### RepoManager 

  void testReproManager()
  {
    Vector oids = new Vector();
    // A placeholder package with empty fields and null metadata. It is reused for each removal,
    // with only its object ID changed between calls.
    AIPackage dummyAIP = new AIPackage("", "", "", "",null);

    Vector testNames = new Vector();
    Vector testURIs = new Vector();
    
    

    try
    {
      fw.getLogger().logMessage("InfrastructureTest: Skipping create-object tests",0);
  

      RepoManResult res;
      Document metsDom = null;
      testNames = new java.util.Vector();
      testURIs = new java.util.Vector();
      testNames.add("monitor");
      // Each name is paired by position with the URI added right after it. If a URL property is
      // missing, new URI(null) throws NullPointerException, which the catch below logs.
      testURIs.add(new URI(fw.getProperty("InfrastructureTest.monitorURL")));
            
      testNames.add("google");
      testURIs.add(new URI(fw.getProperty("InfrastructureTest.googleURL")));
            
      // Empty OID and altOID leave those IDs unset on the package. Every index value of 1 selects
      // the "...01" entry of each lookup table, and false makes createTestAIP call addVersion, not
      // addObject.
      res = createTestAIP("", "", 1, 1, 1, 1, 1, testNames, testURIs, metsDom, null, "2004/3/16 6:36", "pro-file", oids, false);
      // A null result means createTestAIP caught and logged a failure itself.
      if (res !=null)
      {
        res.getObjectID();

        fw.getLogger().logMessage("ARKTest: Added object " + res.getObjectID() + 
          " as version " + repoManager.getCurrentVersionID(res.getObjectID()),10);
      }

      // Try to delete the objects, too.
      for (int i = 0; i < oids.size(); i++)
      {
        // Removes every ObjectID recorded by createTestAIP, which appends one ID per successful
        // add, so the cleanup covers exactly what this run created.
        dummyAIP.setObjectID((ObjectID) oids.get(i));
        fw.getLogger().logMessage("ARKTest: removing object " + dummyAIP.getObjectID(),10);
        repoManager.removeObject(dummyAIP);
      }
    }
    catch (Exception e)
    {
      fw.getLogger().logError("InfrastructureTest: Exception: \n"
      + StringUtil.stackTrace(e),0);

    }
  }


  private RepoManResult createTestAIP(
    String OID, String altOID,
    int producer, int agreement,
    int collection, int service,
    int accessgroup,
    Vector componentNames,
    Vector componentURIs,
    Document metadata,
    Document dublinCore,
    String datetime, String profile,
    Vector oids, boolean createObjectOnly
  ) throws Exception
  {
    // These lookup tables are indexed with 1-based arguments. For example, producer = 1 gives
    // "producer01" and 3 gives "bad". A value of 0 or 4 throws ArrayIndexOutOfBoundsException
    // before the inner try, so the exception propagates to the caller.
    String[] producers = new String[] {
      "producer01",
      "producer02",
      "bad"
    };
    String[] agreements = new String[] {
      "agreement01",
      "agreement02",
      "bad"
    };
    String[] collections = new String[] {
      "collection01",
      "collection02",
      "bad"
    };
    String[] services = new String[] {
      "service01",
      "service02",
      "bad"
    };
    String[] accessgroups = new String[] {
      "accessgroup01",
      "accessgroup02",
      "bad"
    };

    AIPackage aip = new AIPackage(
     services[service-1], agreements[agreement-1],
    collections[collection-1], accessgroups[accessgroup-1],
    metadata);
    aip.setProducerID (producers[producer-1]);
    aip.setProfile(profile);
    aip.setDatetime(datetime);

    // Names and URIs are read by the same index, so componentURIs must hold at least as many
    // entries as componentNames.
    if (componentNames != null && componentNames.size() > 0)
    {
      for (int i = 0; i < componentNames.size(); i++)
      {
        fw.getLogger().logMessage("Adding component " + (String) componentNames.elementAt(i), 0);
        aip.addComponent(
        (String) componentNames.elementAt(i),
        (URI) componentURIs.elementAt(i));
      }
    }

    // Use externally-derived values, if provided:
    try
    {
      if (StringUtil.isNotEmpty(OID)) aip.setObjectID(new ObjectID(OID));
      if (StringUtil.isNotEmpty(altOID)) aip.setAltObjectID(altOID);

      fw.getLogger().logMessage("\nARKTest: ReproManager: before AIP -> " + aip.toString(),0);

      RepoManResult res = null;

      // createObjectOnly picks addObject; otherwise the package is submitted through addVersion.
      if (createObjectOnly)
      {
        res = repoManager.addObject(aip);
      }
      else
      {
        res = repoManager.addVersion(aip);
      }
      fw.getLogger().logMessage("ARKTest: ReproManager: added " + (createObjectOnly ? "object" : "version") +
        " with result " + res, 0);
      // If the add returns null, the log line above still prints "null", but this call throws
      // NullPointerException, which the catch turns into a null return.
      fw.getLogger().logMessage("ARKTest: new ObjectID " + res.getObjectID(),0);

      fw.getLogger().logMessage("ARKTest: ReproManager: after AIP -> objectID=" +
        aip.getObjectID() + ",producer=" + aip.getProducerID() + ",altObjectID=" +
        aip.getAltObjectID() + "\n",0);

      // Add the new ObjectID to our test vector, in case we want to clean up later.
      if (res.getObjectID() != null) oids.add(res.getObjectID());

      return res;
    }
    catch (Exception e)
    {
      // Failures from building IDs or adding the package are logged here and reported to the
      // caller only as a null result.
      fw.getLogger().logError("ARK: Exception in createTestAIP: \n" + 
      e, 0);
      return null;
    }
  }
}
