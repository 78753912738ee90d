/*
 * Exercises the framework's registered RepoManager with a fixed script of object additions, some
 * expected to succeed and others expected to fail, and then removes the objects it added. main
 * builds a Framework from the ingest and server property files, runtests fetches the RepoManager
 * and calls doTest, and closeUpShop closes the logger last. Each createTestAIP call first runs
 * verifyTestAIP on a package built from the same arguments, then adds an object or version. Any
 * ObjectID that comes back is appended to the shared oids list, which drives the final removal
 * loop. Exceptions inside each verify and add are logged; a failed add returns null.
 */
package org.dordabex.framework.qa;

import java.util.Vector;

import org.dordabex.framework.archivalStorage.StorageManager;
import org.dordabex.framework.dataManagement.IDManager_ARK;
import org.dordabex.framework.dataManagement.RepoManager;
import org.dordabex.framework.dataModel.AIPackage;
import org.dordabex.framework.dataModel.IPComponent;
import org.dordabex.framework.dataModel.ObjectID;
import org.dordabex.framework.dataModel.RepoManResult;
import org.dordabex.framework.ingest.SIPParser;
import org.dordabex.framework.utility.Framework;
import org.dordabex.framework.utility.FrameworkException;
import org.dordabex.framework.utility.StringUtil;
import org.w3c.dom.Document;

/**
 * This test class runs a series of verify and add-object calls against the
 * registered RepoManager and removes the added objects afterwards.
 *
 */
public class TestRepoManager  extends QABase
{
  //QA dependencies
  Framework            fw;



  /**
   * Set from the InfrastructureTest.userHome property when the test is constructed.
   */
  String userHome;

  StorageManager storageManager;

  SIPParser        sipParser;

  /**
   * Assigned in runtests; doTest and both helpers call through this field, so runtests must set it
   * before doTest runs.
   */
  RepoManager      repoManager;

  /**
   * Every later property lookup, logger call and manager lookup goes through the Framework created
   * here.
   */
  public TestRepoManager(String[] args) throws FrameworkException
  {
    // The base class resolves the actual file names from these two names.
    String [] propertiesFiles = getPropertyFileNames( "ingest", "server" );
    fw = new Framework(propertiesFiles);
    userHome = fw.getProperty("InfrastructureTest.userHome");

  }

  /**
   * The order is fixed: construct, run the script, then close the logger, because runtests and
   * doTest keep logging through it.
   */
  public static void main(String[] args) throws FrameworkException
  {
    TestRepoManager infra = new TestRepoManager(args);
    infra.runtests();

    //shutDown
    infra.closeUpShop();
  }

  public void runtests()
  {
    try
    {

      fw.getLogger().logMessage("TestRepoManager: Starting ----------------------------------------",10);


      //obtain the registered repo manager from the framework
      repoManager = fw.getRepoManager();
      fw.getLogger().logMessage("TestReproManager: Obtained registered RepoManager. "
                     + "Object: " + repoManager,10);


      // Runs only after repoManager has been assigned on the line above.
      doTest();


      fw.getLogger().logMessage("TestRepoManager: Ending ------------------------------------------",10);


    }
    catch (Exception e)
    {
      // Exceptions from doTest rarely reach here, because doTest catches and logs its own.
      fw.getLogger().logError("TestReproManager: Exception: \n" +
                                 StringUtil.stackTrace(e),0);
    }

  }

  /**
   * Called by main once runtests returns; nothing in this class logs after it.
   */
  void closeUpShop()
  {
    fw.getLogger().close();

  }


  //-----------------------------

  void doTest()
  {
    // Collects the ObjectID returned by each add that yields one; the cleanup loop at the end
    // removes exactly these IDs, in insertion order.
    Vector           oids           = new Vector();
    // Blank package reused by the cleanup loop, where only its ObjectID changes between removals.
    AIPackage        dummyAIP       = new AIPackage("", "", "", "", null);
    Vector           testIPs        = null;
    IPComponent      ips            = null;
    
    try
    {

      //now go through a bunch of (potential) valid tests ..


     fw.getLogger().logMessage("\n-------------- TestReproManager: Start of create-object tests PART I --------------",0);
     // producer, agreement, collection, service, access
     RepoManResult res= createTestAIP("1 Add a reference object, code to mint a new Object ID", 
                			""  // ObjectID
      									,""  // ALTiD
      									,1,1,1,1,1    
      									,null  // metadata
      									,null, ""
                        ,"",oids ,true);
     // Case 1 must succeed. A null result here throws, the outer catch ends doTest, and nothing is
     // removed. Cases 5 to 10, 19 and 20 reuse this ID.
     ObjectID ob1=res.getObjectID();
			   //obtain objectID
      res=createTestAIP("2 Add a reference object with an ALTOID", 
      							""  // ObjectID
      							,"ALTOID"  // ALTiD
      							,1,1,1,1,1
      							,null  // metadata
      							,null, ""
                        ,"",oids ,true);
 				// Cases 12 to 18 reuse this ID, mostly together with the matching ALTOID, so each
 				// of those cases varies only one field.
 				ObjectID ob2=res.getObjectID();
 				
 				// The result of case 3 is not kept, but any ID it returns is still appended to
 				// oids. oids can therefore hold the same ID more than once, and the cleanup loop
 				// then removes that ID again.
 				res=createTestAIP("3 Adding an object with ALTOID should return the OID from the DB", 
 									""  // ObjectID
      							,"ALTOID"  // ALTiD
      							,1,1,1,1,1
      							,null  // metadata
      							,null, ""
                        ,"",oids ,true);
 				// This OID is a fixed string, so case 11 can refer to the same object by passing
 				// the same literal.
 				res=createTestAIP("4 Add a reference object with an externally assigned OID",
 								"ExternallyAssignedOID"
 								,""
      							,1,1,1,1,1
      							,null  // metadata
      							,null, ""
                        ,"",oids ,true);

        // Expected error when adding to existing object
        res=createTestAIP("5 ERROR to add an existing object with different producer id",
        							ob1.getObjectID()
        							,""
      							,2,1,1,1,1
      							,null  // metadata
      							,null, ""
                        ,"",oids ,true);
        // The five integers select, in order, producer, agreement, collection, service and access
        // group. createTestAIP turns the last four into entry n-1 of its tables, so the 2 here
        // picks cdlqaA2 instead of cdlqaA1.
        res=createTestAIP("6 ERROR to add an existing object with different agreement id",
        							ob1.getObjectID()
        							,""
      							,1,2,1,1,1
      							,null  // metadata
      							,null, ""
                        ,"",oids ,true);
        res=createTestAIP("7 ERROR to add an existing object with different collection id",
        							ob1.getObjectID()
        							,""
      							,1,1,2,1,1
      							,null  // metadata
      							,null, ""
                        ,"",oids ,true);
         // A collection selector of 4 picks the fourth table entry, the empty string.
         res=createTestAIP("8 ERROR to add an existing object with empty collection id",
        							ob1.getObjectID()
        							,""
      							,1,1,4,1,1
      							,null  // metadata
      							,null, ""
                        ,"",oids ,true);
        res=createTestAIP("9 ERROR to add an existing object with different service id",
        							ob1.getObjectID()
        							,""
      							,1,1,1,2,1
      							,null  // metadata
      							,null, ""
                        ,"",oids ,true);  
        res=createTestAIP("10 ERROR to add an existing object with different accesss group id",
        							ob1.getObjectID()
        							,""
      							,1,1,1,1,2
      							,null  // metadata
      							,null, ""
                        ,"",oids ,true); 
                        
        // Adding to reference object ...
        res=createTestAIP("11Add ALTOID to reference externalliy assigned OID",
        							"ExternallyAssignedOID"
        							,"ALTOID"
      							,1,1,1,1,1
      							,null  // metadata
      							,null, ""
                        ,"",oids ,true);
        
        // Expected error
        res=createTestAIP("12 ERROR to add to existing object with different ALTOID",
        							ob2.getObjectID()
        							,"BADALTOID"
      							,1,1,1,1,1
      							,null  // metadata
      							,null, ""
                        ,"",oids ,true);
        // Keeps ob2's ID and its ALTOID, so only the producer selector differs from the object as
        // it was added.
        res=createTestAIP("13 ERROR to add an existing object with different producer id",
        							ob2.getObjectID()
        							,"ALTOID"
      							,2,1,1,1,1
      							,null  // metadata
      							,null, ""
                        ,"",oids ,true);        
        res=createTestAIP("14 ERROR to add an existing object with different agreement id",
        							ob2.getObjectID()
        							,"ALTOID"
      							,1,2,1,1,1
      							,null  // metadata
      							,null, ""
                        ,"",oids ,true);
        res=createTestAIP("15 ERROR to add an existing object with different collection id",
        							ob2.getObjectID()
        							,"ALTOID"
      							,1,1,2,1,1
      							,null  // metadata
      							,null, ""
                        ,"",oids ,true);
         res=createTestAIP("16 ERROR to add an existing object with different service id",
        							ob2.getObjectID()
        							,"ALTOID"
      							,1,1,1,2,1
      							,null  // metadata
      							,null, ""
                        ,"",oids ,true);
        res=createTestAIP("17 ERROR to add an existing object with different access goup id",
        							ob2.getObjectID()
        							,"ALTOID"
      							,1,1,1,1,2
      							,null  // metadata
      							,null, ""
                        ,"",oids ,true);
      	// add to reference object ...
      	res=createTestAIP("18 Adding to reference object results in updating the AIP ALTID",
      								ob2.getObjectID()
											,""
											,1,1,1,1,1                        
      							,null  // metadata
      							,null, ""
                        ,"",oids ,true);
        // add to existing  reference object ...
      	res=createTestAIP("19 Adding ALTID to existing reference object",ob1.getObjectID(),"CERTS",
                 1,1,1,1,1,null, null, "", "",oids ,true);
        // add to reference object ...
      	res=createTestAIP("20 Add to object to see the ALTOID=CERTS updated in the AIP",ob1.getObjectID(),"",
                 1,1,1,1,1,null, null, "", "",oids ,true);          
         // Expected errors
         res=createTestAIP("21 ERROR to add object with illegal producer id","",""
                 , 3,1,1,1,1,null, null, "", "",oids ,true);
         // A selector of 3 picks the "bad" entry in each table.
         res=createTestAIP("22 ERROR to add object with illegal agreement id","",""
                 , 1,3,1,1,1,null, null, "", "",oids ,true);
         res=createTestAIP("23 ERROR to add object with illegal collection id","",""
                 , 1,1,3,1,1,null, null, "", "",oids ,true);
         // empty is okay
         res=createTestAIP("24 OK to add new object with empty collection id","",""
                 , 1,1,4,1,1,null, null, "", "",oids ,true);
         // Uses the ID returned by case 24. If case 24 returned null, this throws, the outer catch
         // ends doTest, and the cleanup loop is skipped.
         res=createTestAIP("25 ERROR to then add object with a non-empty collection id",res.getObjectID().getObjectID(),""
                 , 1,1,1,1,1,null, null, "", "",oids ,true);
        // Expected errors
         res=createTestAIP("26 ERROR to add object with illegal service id","",""
                 , 1,1,1,3,1,null, null, "", "",oids ,true);
        // Selector 3 in the access group position picks "bad".
        res=createTestAIP("27 ERROR to add object with illegal access group id","",""
                 , 1,1,1,1,3,null, null, "", "",oids ,true);
         // add object with objectID
        res=createTestAIP("28 Add an object with a locally minted OID",((ObjectID)((IDManager_ARK)fw.getIDManager()).provideID("")).getObjectID(),""
                 , 1,1,1,1,1,null, null, "", "",oids ,true);
        // Case 30 mints another ID the same way but repeats NEWALTID from this case.
        res=createTestAIP("29 Adding an object with a locally minted OID and ALTOID",((ObjectID)((IDManager_ARK)fw.getIDManager()).provideID("")).getObjectID(),"NEWALTID"
                 , 1,1,1,1,1,null, null, "", "",oids ,true); 
         // Expected error
        res=createTestAIP("30 ERROR to add an object with a locally minted OID and non-unique ALTOID",((ObjectID)((IDManager_ARK)fw.getIDManager()).provideID("")).getObjectID(),"NEWALTID"
                 , 1,1,1,1,1,null, null, "", "",oids ,true);  
        // now test deleting previous object using an altObjectID and AccessGroup
        try
         {
             // The delete finds the object by access group and alternate ID alone; no ObjectID is
             // set on the package.
             fw.getLogger().logMessage("\nTestReproManager: deleting latest version using the AccessGroupID and altObjID",0);
             // Constructor arguments are service, agreement, collection, access group and
             // metadata, matching the order used in the helpers. Here only the access group is
             // filled, with a literal that is not one of the helpers' table entries.
             AIPackage deleteAIP =new AIPackage("", "", "", "accessgroup01"
                    , null);
              // This is the same alternate ID that cases 29 and 30 used.
              deleteAIP.setAltObjectID("NEWALTID");
             // Wrapped in its own try, so a failed delete, or a result with no ObjectID, is logged
             // and the cleanup below still runs.
             RepoManResult rep =repoManager.removeVersion(deleteAIP);
             fw.getLogger().logMessage("TestReproManager: deleted latest version "
                                               +rep.getObjectID().getObjectID()+" using the AccessGroupID and altObjID",0);

         }
         catch (Exception e)
         {
               // Logged at level 10 as a message, not through logError.
               fw.getLogger().logMessage("testReproManager: Error when deleting version: " + e,
                                             10);
         }
        
        
      //finished with part1
      fw.getLogger().logMessage("\n-------------- TestReproManager: start of create-object tests PART I"
      +"--------------",0);

      //part II tests --------------------------------

      fw.getLogger().logMessage("\n------------------- TestReproManager: create-object tests PART II - SKIPPED "
                + "-------------------",0);


      //part III tests --------------------------------

      fw.getLogger().logMessage("\n------------------- TestReproManager: Test with metadata PART III - SKIPPED "
                + "-------------------",0);


      //----------------------------------------------------------------------
      //now go thru and delete all the objects that we added


      fw.getLogger().logMessage("\n------------------- TestReproManager: Removing object added during the test "
      +"-------------------",0);

      
      // An exception from any removal leaves this loop through the outer catch, and the remaining
      // IDs are not removed.
      for (int i=0; i<oids.size(); i++)
      {
        // Reuses one package for every removal; only the ObjectID is replaced each time.
        dummyAIP.setObjectID((ObjectID)oids.get(i));

        fw.getLogger().logMessage("TestReproManager: removing object " + dummyAIP.getObjectID(),
                                   10);

        repoManager.removeObject(dummyAIP);

      }
  } //end of try
      catch (Exception e)
      {
        // Catches failures from any case as well as from the cleanup loop, so the first such
        // failure ends the rest of doTest.
        fw.getLogger().logError("TestReproManager: Exception: \n" + StringUtil.stackTrace(e),0);
      }

  }

/**
 * This only verifies the test AIP...
 * @param comment
 * @param OID
 * @param altOID
 * @param producer
 * @param agreement
 * @param collection
 * @param service
 * @param accessgroup
 * @param components
 * @param metadata
 * @param dublinCore
 * @param datetime (optional)
 * @param profile
 * @throws java.lang.Exception
 */  
  private void verifyTestAIP(
          String comment
         ,String OID, String altOID
         ,int producer, int agreement, int collection
         ,int service, int accessgroup
         ,Vector components
         ,Document metadata, Document dublinCore
				,String datetime
				,String profile
      )
      throws Exception
  {

    // Only the first submitter, taken from adminClient.userID, is used below.
    String[] submitters    = { fw.getProperty("adminClient.userID"), fw.getProperty("ingestClient.userID"), "bad" };
    String[] producers    = {"cdlqa", "qasandbox", "bad"};
    String[] agreements   = {"cdlqaA1", "cdlqaA2", "bad"};
    String[] collections  = {"qacollection1", "qacollection2", "bad", ""};
    String[] services     = {"PRESERVE", "PRESERVE", "bad"};
    String[] accessgroups = { "cdlqaA1I1", "cdlqaA1I2", "bad"};

    //verify the version

    fw.getLogger().logMessage("\nVERIFY: " + comment,0);

    // Each selector n picks element n-1. For example, collection 4 gives collections[3], the empty
    // string, and agreement 3 gives "bad". A selector outside 1 to the table length throws here,
    // before the try, so the exception reaches the caller uncaught.
    AIPackage aip = new AIPackage(services[service-1], agreements[agreement-1],
        collections[collection-1],      accessgroups[accessgroup-1],  metadata);
    // Only the verification package gets a submitter ID; the package built in createTestAIP does
    // not set one.
    aip.setSubmitterID(submitters[0]);
    
    
    aip.setDublinCore(dublinCore);
  	aip.setProfile(profile);
  	aip.setDatetime(datetime);
        
    // A null or empty vector adds no components; the elements are cast to IPComponent and added in
    // vector order.
    if (components!=null && components.size()>0)
    {
      for (int i=0; i<components.size(); i++)
      {
        IPComponent ipc = (IPComponent)components.elementAt(i);
        
        fw.getLogger().logMessage("Adding component " +ipc.getName(),0);
        
        aip.addComponent(ipc);
      }
    }

    // Only the optional IDs and the verify call are guarded, so a verification failure is logged
    // and the caller still goes on to the add.
    try
    {
      //supply the objectID (optional)
      if (StringUtil.isNotEmpty(OID))
      {
        // A null or empty OID leaves the object ID unset on the package; the same holds for altOID
        // below.
        aip.setObjectID(new ObjectID(OID));
      }

      //supply the altObjectID (optional)
			if (StringUtil.isNotEmpty(altOID))
			{
			  aip.setAltObjectID(altOID);
			}
      

      fw.getLogger().logMessage("\n\nTestReproManager: ReproManager: Verify before AIP -> " + aip,0);

      //our test of the verifyVersion call ..
      repoManager.verifyVersion(aip);

      fw.getLogger().logMessage("TestReproManager: ReproManager: verified version SUCCESSFUL",0);
      // Logged after the call so that any values verifyVersion set on the package appear in the
      // log.
      fw.getLogger().logMessage("TestReproManager: ReproManager: after Verify AIP -> "
                               + "objectID=" + aip.getObjectID() + ","
                               + "producer=" + aip.getProducerID() + ","
                               + "altObjectID=" + aip.getAltObjectID() + "\n",0);

    }
    catch (Exception e)
    {
      fw.getLogger().logError("TestReproManager: Exception in Verify Version: \n" + e,0);
    }
    finally
    {
      // Written whether verification succeeded or failed, so each VERIFY block in the log is
      // closed.
      fw.getLogger().logMessage("END VERIFY: " + comment + "\n",0);
    }

  }  
  
  
  /**
   * This both creates and adds an AIP, without components
   * @param comment
   * @param OID
   * @param altOID
   * @param producer
   * @param agreement
   * @param collection
   * @param service
   * @param accessgroup
   * @param metadata
   * @param dublinCore
   * @param datetime (optional)
   * @param profile
   * @param oids
   * @param createObjectOnly
   * @throws java.lang.Exception
   */  
  private RepoManResult createTestAIP(
          String comment
         ,String OID, String altOID
         ,int producer, int agreement, int collection
         ,int service, int accessgroup
         ,Document metadata, Document dublinCore
				,String datetime
				,String profile
				,Vector oids, boolean createObjectOnly)
          throws Exception
  {
    // Passes null for components, so the packages built for this overload never contain
    // components.
    return createTestAIP(comment, OID, altOID, producer, agreement, collection,
    				 service, accessgroup, null, metadata, dublinCore, datetime,profile, oids, createObjectOnly);
    }
  
  /**
   * Every createTestAIP call in doTest reaches this overload through the one above.
   */
  private RepoManResult createTestAIP(
          String comment
         ,String OID, String altOID
         ,int producer, int agreement, int collection
         ,int service, int accessgroup
         ,Vector components
         ,Document metadata, Document dublinCore
				,String datetime
				,String profile
				,Vector oids, boolean createObjectOnly)
      throws Exception
  {

		// Verification runs first on its own package and never stops the add, because
		// verifyTestAIP logs its own exceptions. Only an out-of-range selector, thrown before its
		// try, propagates from there.
		verifyTestAIP(comment, OID, altOID, producer, agreement, collection,
  						 service, accessgroup, components, metadata, dublinCore, datetime, profile);

		fw.getLogger().logMessage("Add " + (createObjectOnly ? "Object " : "Version ") + ": "+ comment + "\n",0);

    String[] producers    = {"cdlqa", "qasandbox", "bad"};
    String[] agreements   = {"cdlqaA1", "cdlqaA2", "bad"};
    String[] collections  = {"qacollection1", "qacollection2", "bad", ""};
    String[] services     = {"PRESERVE", "PRESERVE", "bad"};
    String[] accessgroups = {"cdlqaA1I1", "cdlqaA1I2", "bad"};


    // Built fresh from the same tables and selectors as in verifyTestAIP, so the add sees a
    // package that verifyVersion has not touched.
    AIPackage aip = new AIPackage(services[service-1], agreements[agreement-1],
        collections[collection-1],      accessgroups[accessgroup-1],  metadata);
        
    aip.setDublinCore(dublinCore);
  	aip.setProfile(profile);
  	aip.setDatetime(datetime);
        
    if (components!=null && components.size()>0)
    {
      for (int i=0; i<components.size(); i++)
      {
      	IPComponent ipc = (IPComponent)components.elementAt(i);
        
        fw.getLogger().logMessage("Adding component " + ipc.getName(),0);
        
        aip.addComponent(ipc);
      }
    }
 
    RepoManResult res;
    
    try
    {
      //supply the objectID (optional)
      if (StringUtil.isNotEmpty(OID))
      {
      	aip.setObjectID(new ObjectID(OID));
      }

      //supply the altObjectID (optional)
			if (StringUtil.isNotEmpty(altOID))
			{
			  aip.setAltObjectID(altOID);
			}
      

      fw.getLogger().logMessage("\nTestReproManager: ReproManager: before AIP -> " + aip,0);

      // Every call in doTest passes true, so the script uses only addObject; addVersion is reached
      // only when false is passed.
      if (createObjectOnly)
        //our test of the wrapper addObject call ..
        res = repoManager.addObject(aip);
      else
        //our test of the wrapper addVersion call ..
        res = repoManager.addVersion(aip);

      fw.getLogger().logMessage("TestReproManager: ReproManager: added " + (createObjectOnly ? "object" : "version")  + " with result " + res, 0);
      fw.getLogger().logMessage("TestReproManager: ReproManager: after AIP -> "
                               + "objectID=" + aip.getObjectID() + ","
                               + "producer=" + aip.getProducerID() + ","
                               + "altObjectID=" + aip.getAltObjectID() + "\n",0);

      // Any returned ID is recorded for cleanup, including one from a case labelled as an expected
      // error.
      if (res.getObjectID()!=null)
         oids.add(res.getObjectID());

    }
    catch (Exception e)
    {
      fw.getLogger().logError("TestReproManager: Exception in createTestAIP: \n" + e,0);
      // Returning null here makes any caller that reads the result's ObjectID throw, as doTest
      // does after cases 1, 2 and 24.
      return null;
    }
    finally
    {
      fw.getLogger().logMessage("END Add : " + comment + "\n",0);
    }

    // Reached only when the add did not throw; the result then carries whatever the manager
    // returned.
    return res;
  }

}
