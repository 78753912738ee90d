/*
 * Drives a fixed create, read, update and remove cycle against the admin managers a Framework
 * hands out, and logs every outcome instead of asserting on it. main builds the shared static
 * Framework and run calls testGen. testGen clears leftover rows, probes the absent rows, creates
 * rows in dependency order, exercises exists, get, getList and update, then removes everything
 * again. Every helper except testSecurity catches and logs its own exception, so one failing step
 * does not halt the sequence. Test rows come from the set… builders, whose fixed ids repeat across
 * entities so that foreign keys line up.
 */
package org.dordabex.framework.qa;

import java.util.Enumeration;
import java.util.Properties;

import org.dordabex.framework.dataManagement.AdminManager;
import org.dordabex.framework.dataManagement.AdminManagerAccessGroup_MYSQL;
import org.dordabex.framework.dataManagement.AdminManagerAccessGrpMember_MYSQL;
import org.dordabex.framework.dataManagement.AdminManagerAgreement_MYSQL;
import org.dordabex.framework.dataManagement.AdminManagerCollection_MYSQL;
import org.dordabex.framework.dataManagement.AdminManagerProducer_MYSQL;
import org.dordabex.framework.dataManagement.AdminManagerRole_MYSQL;
import org.dordabex.framework.dataManagement.AdminManagerService_MYSQL;
import org.dordabex.framework.dataManagement.AdminManagerUser_MYSQL;
import org.dordabex.framework.dataModel.AdminManResult;
import org.dordabex.framework.security.SecurityManager_MYSQL;
import org.dordabex.framework.utility.Framework;
import org.dordabex.framework.utility.FrameworkException;
import org.dordabex.framework.utility.StringUtil;

public class AdminTest extends QABase 
{
 
  // Framework is kept as static across all tests
  private static Framework fw = null;
 
  /**
   * fw must be assigned before run, because every helper and run's finally block read the static
   * field, and a null fw would throw at the first logger call.
   */
  public static void main(String[] args) throws FrameworkException 
  {
   

    // The inherited helper resolves the file names for the "admin" and "server" property sets, and
    // both go into a single Framework.
    String[] propertiesFiles = getPropertyFileNames("admin", "server");
    // Get the Framework
    fw = new Framework(propertiesFiles);
    
    // Create test object and run the tests
    AdminTest test = new AdminTest();
    test.run();
  
  }

  /**
    * Actually run the test.
    */
  public void run() 
  {
  
    try 
    {
       // Start and end markers use log level 10, the same level as every other progress message
       // here; errors go out at level 0 through logException.
       fw.getLogger().logMessage("AdminTest: Starting ----------------------------------------", 10);
      testGen();
       fw.getLogger().logMessage("AdminTest: Ending ------------------------------------------", 10);
    }
    catch(Exception e)
    {
      // No single manager is involved here, so null is passed and getClassName prints "----" in
      // the failure line.
      logException(null, e);
    }
    finally
    {
      // The logger is closed even when testGen throws, so nothing should log through fw after run
      // returns.
      fw.getLogger().close();
    }
  }
  
 

  /**
   * The same cycle as testGen, limited to the user manager, which has no foreign keys to set up
   * first.
   */
  public void testUser()
  {
   AdminManagerUser_MYSQL user = null;     
  
    try 
    {
    
      user = (AdminManagerUser_MYSQL) fw.getAdminManager("USER") ;
      
      // Removing first means the following exists and get calls observe an absent row, and the
      // create is not rejected as a duplicate from an earlier run.
      testRemove(user, setUserIds());
      testExist(user, setUserIds());
      testGet(user, setUserIds());
      testCreate(user, setUserCreate());
      testExist(user, setUserIds());
      testGet(user, setUserIds()); 
      testGetList(user);
      testUpdate(user, setUserUpdate());
      testGet(user, setUserIds());
      testRemove(user, setUserIds());
    }
    catch(Exception e)
    {
       logException(user, e);
    }
  
  }
  
  public void testGen()
  {
    AdminManagerAccessGroup_MYSQL accessGroup = null;
    AdminManagerAccessGrpMember_MYSQL accessGrpMember = null;
    AdminManagerAgreement_MYSQL agreement = null;
    AdminManagerCollection_MYSQL collection = null;
    AdminManagerProducer_MYSQL producer = null;
    AdminManagerRole_MYSQL role = null;
    AdminManagerService_MYSQL service = null;
    AdminManagerUser_MYSQL user = null;  
       
    try 
    {
       // Each cast needs getAdminManager to return that exact MySQL class; a mismatch throws
       // ClassCastException before any test runs, and the catch at the end of this method logs it.
       accessGroup = (AdminManagerAccessGroup_MYSQL) fw.getAdminManager("ACCESSGROUP") ;
       accessGrpMember = (AdminManagerAccessGrpMember_MYSQL) fw.getAdminManager("ACCESSGRPMEMBER") ;
       agreement = (AdminManagerAgreement_MYSQL) fw.getAdminManager("AGREEMENT") ;
       collection = (AdminManagerCollection_MYSQL) fw.getAdminManager("COLLECTION") ;
       producer = (AdminManagerProducer_MYSQL) fw.getAdminManager("PRODUCER") ;      
       role = (AdminManagerRole_MYSQL) fw.getAdminManager("ROLE") ;      
       service = (AdminManagerService_MYSQL) fw.getAdminManager("SERVICE") ;
       user = (AdminManagerUser_MYSQL) fw.getAdminManager("USER") ;
       
      // Cleanup removes dependents before what they reference. Collection and member go before
      // access group, access group before agreement, member before user and role, and agreement
      // before producer. A row left by an aborted earlier run is therefore deleted without
      // breaking a reference.
      testRemove(service, setServiceIds()); 
      testRemove(collection, setCollectionIds());      
      testRemove(accessGrpMember, setAccessGrpMemberIds());
      testRemove(accessGroup, setAccessGroupIds());
      testRemove(agreement, setAgreementIds());
      testRemove(user, setUserIds());
      testRemove(producer, setProducerIds());
      testRemove(role, setRoleIds()); 
      
      testExist(service, setServiceIds());
      // Exercises the single-String overload of exists. getPropValue turns
      // {serviceid=adt-service-01} into "adt-service-01"; it throws outside any helper's try, so a
      // bad argument ends testGen at its catch.
      testExist(service, getPropValue(setServiceIds()));
      testExist(collection, setCollectionIds());
      testExist(accessGrpMember,setAccessGrpMemberIds()); 
      testExist(user, setUserIds());
      testExist(user, getPropValue(setUserIds()));
      testExist(agreement, setAgreementIds());
      testExist(accessGroup, setAccessGroupIds());    
      testExist(producer, setProducerIds());
      testExist(role, setRoleIds());
 
     
      // These get calls run while the rows are absent, so the log records what each manager
      // returns for a missing key.
      testGet(user, setUserIds());
      testGet(agreement, setAgreementIds());
      testGet(accessGroup, setAccessGroupIds());
      testGet(accessGrpMember, setAccessGrpMemberIds());
      testGet(service, setServiceIds());
      testGet(producer, setProducerIds());
      testGet(role, setRoleIds()); 
   
      // Creation runs in dependency order: producer before agreement (producerid), agreement
      // before access group (agreementid), access group before collection (accessgroupid), and
      // user, access group and role before access group member, which names all three.
      testCreate(service, setServiceCreate());  
      // Both exists overloads are repeated after the create, so the log shows them flipping for
      // the new row.
      testExist(service, getPropValue(setServiceIds()));
      testExist(service, setServiceIds());
      testGet(service, setServiceIds());
      testGetList(service);
      testUpdate(service, setServiceUpdate());
      testGet(service, setServiceIds());
  
      testCreate(producer, setProducerCreate());
      testExist(producer, setProducerIds());
      testGet(producer, setProducerIds()); 
      testGetList(producer);
      testUpdate(producer, setProducerUpdate());
      testGet(producer, setProducerIds());
  
      testCreate(user, setUserCreate());
      testExist(user, setUserIds());
      testExist(user, getPropValue(setUserIds()));
      testGet(user, setUserIds()); 
      testGetList(user);
      // The password check runs right after the user is created with "ThisIsAPassword", the
      // literal testSecurity checks against.
      testSecurity();
     
      testUpdate(user, setUserUpdate());
      // setUserUpdate has just changed the password to "ThisIsAnotherPassword", so this repeat of
      // the same check logs whether the update reached the stored credentials.
      testSecurity();
            
      testGet(user, setUserIds()); 
            
      testCreate(agreement, setAgreementCreate());
      testExist(agreement,setAgreementIds()); 
      testGet(agreement, setAgreementIds()); 
      testGetList(agreement);
      testUpdate(agreement, setAgreementUpdate());
      testGet(agreement, setAgreementIds());
  
      testCreate(accessGroup, setAccessGroupCreate());
      testExist(accessGroup,setAccessGroupIds()); 
      testGet(accessGroup, setAccessGroupIds()); 
      testGetList(accessGroup);
      testUpdate(accessGroup, setAccessGroupUpdate());
      testGet(accessGroup, setAccessGroupIds());
  
      testCreate(role, setRoleCreate());
      testExist(role,setRoleIds()); 
      testGet(role, setRoleIds()); 
      testGetList(role);
      testUpdate(role, setRoleUpdate());
      testGet(role, setRoleIds());
  
      // The member row names adt-ag-01, adt-user-01 and adt-role-01, all created above, and this
      // block runs no update for it.
      testCreate(accessGrpMember, setAccessGrpMemberCreate());
      testExist(accessGrpMember,setAccessGrpMemberIds()); 
      testGet(accessGrpMember, setAccessGrpMemberIds()); 
      testGetList(accessGrpMember);
      
      testCreate(collection, setCollectionCreate());
      testExist(collection,setCollectionIds()); 
      testGet(collection, setCollectionIds()); 
      testGetList(collection);
      testUpdate(collection, setCollectionUpdate());
      testGet(collection, setCollectionIds());
  
      
      // Final cleanup uses the same order as the opening removal. If anything threw earlier, this
      // is skipped, and the leftover rows are removed at the start of the next run.
      testRemove(service, setServiceIds());
      testRemove(collection, setCollectionIds());     
      testRemove(accessGrpMember, setAccessGrpMemberIds());
      testRemove(accessGroup, setAccessGroupIds());
      testRemove(agreement, setAgreementIds());
      testRemove(user, setUserIds());
      testRemove(producer, setProducerIds());
      testRemove(role, setRoleIds());
  
     }
    catch(Exception e)
    {
       logException(null, e);
    }
  
  }  
 
  
  
  /**
   * Works with any AdminManager despite the parameter name; the log line is labelled with the
   * manager's shortened class name.
   */
  public void testCreate(AdminManager user, Properties tabValues)
  {
   
    try 
    {
       fw.getLogger().logMessage("AdminTest: Create " + getClassName(user) , 10);
       AdminManResult amr;     
      // The returned AdminManResult is not inspected here; logRun only writes its dump to the log.
      amr = user.create(tabValues);
      
      logRun(user, amr);
    }
    catch(Exception e)
    {
       logException(user, e);
    } 
  
  }
  
   /**
    * Tests the Properties overload of exists and logs the boolean as "exist=true" or
    * "exist=false", without the manager's class name.
    */
   public void testExist(AdminManager user, Properties ids)
  {
         
    try 
    {
        fw.getLogger().logMessage("AdminTest: Exists-Prop " + getClassName(user), 10);
       
      if (user.exists(ids))
       logRun(user, "exist=true");
      else
       logRun(user, "exist=false");
    }
    catch(Exception e)
    {
      logException(user, e);
    }
  }
  
   /**
    * Tests the single-key String overload, fed by getPropValue from testGen.
    */
   public void testExist(AdminManager user, String id)
  {
         
    try 
    {
        fw.getLogger().logMessage("AdminTest: Exists-String " + getClassName(user), 10);
       
      if (user.exists(id))
       logRun(user, "exist=true");
      else
       logRun(user, "exist=false");
    }
    catch(Exception e)
    {
      logException(user, e);
    }
  }
  
  
  public void testGet(AdminManager user, Properties ids)
  {
    String dump;
    
    try 
    {
      // The requested ids are logged before the call, so the log shows what was asked even when
      // get throws.
      fw.getLogger().logMessage("AdminTest: Get " + getClassName(user) + " " + dumpGetResult("IDs", ids), 10);
      
      AdminManResult amr = user.get(ids);
      // A null row is fine here, because dumpGetResult prints "(empty)" for null.
      Properties row = amr.getRow();
      dump = dumpGetResult("GET", row);
   
      logRun(user, amr,  dump);
    
    }
    catch(Exception e)
    {
      logException(user, e);
    }
  
  }
  
  /**
   * Fetches every row a manager lists and logs them all as one message.
   */
  public void testGetList(AdminManager user)
  {
    String dump = null;
    Properties row = null;
    StringBuffer buf = new StringBuffer(200);
    
    try 
    {
    
      fw.getLogger().logMessage("AdminTest: GetList " + getClassName(user), 10);
      
      // null is passed as getList's argument, and the row count is logged before the rows are
      // walked.
      AdminManResult amr = user.getList(null);
       fw.getLogger().logMessage("AdminTest: GetList cnt=" + amr.getRowCnt(), 10);
      
      Properties[] rows = amr.getRows();
      
      // A null array from getRows throws NullPointerException here, which the catch below logs.
      // Two rows produce "(ROW:0) GETLIST:[…](ROW:1) GETLIST:[…]" with no separator between the
      // rows.
      for (int i = 0; i < rows.length; i++)
      {
	      row = rows[i];
	      dump = dumpGetResult("GETLIST", row);
         buf.append("(ROW:" + i + ") " + dump);
      }
      
      logRun(user, amr,  buf.toString());
    
    }
    catch(Exception e)
    {
      logException(user, e);
    }
  
  }
   
   
  public void testRemove(AdminManager user, Properties ids)
  {
    
    try 
    {
      // The ids are logged first, as in testGet, so a failing remove still shows its key.
      fw.getLogger().logMessage("AdminTest: testRemove " + getClassName(user) + " " + dumpGetResult("IDs", ids), 10);
      
      AdminManResult amr = user.remove(ids);
  
      logRun(user, amr);
    
    }
    catch(Exception e)
    {
      logException(user, e);
    }
  
  }
  
    /**
     * Creates and initializes a new security manager on every call, then checks the fixed user id
     * and password. It has no try block, so an exception ends testGen at its catch and skips the
     * final cleanup.
     */
    public void testSecurity()
  {
      org.dordabex.framework.security.SecurityManager sm = new SecurityManager_MYSQL();
      sm.initialize(fw);
      
      String match = "no";
      // match stays "no" unless checkUser returns true; a false result is logged, not raised.
      if (sm.checkUser("adt-user-01", "ThisIsAPassword"))
        match = "yes";
      
    fw.getLogger().logMessage("AdminTest Transaction: ************Secure: " + " match=" + match, 10);
  }
  
    public void testUpdate(AdminManager user, Properties update)
  {
    
    try 
    {
      // The full target values are logged with the label "TO VALUES:", followed by the extra colon
      // that dumpGetResult appends.
      fw.getLogger().logMessage("AdminTest: Update " + getClassName(user) + " " + dumpGetResult("TO VALUES:", update), 10);
      
      AdminManResult amr = user.update(update);
       
      logRun(user, amr);
    
    }
    catch(Exception e)
    {
      logException(user, e);
    }
  
  }
 
  
 
  /**
   * Formats a Properties as msg:[ key="value" … ]. For example, "IDs" with {userid=adt-user-01}
   * gives IDs:[ userid="adt-user-01" ]. Keys follow propertyNames order, not the order they were
   * set.
   */
  private String dumpGetResult(String msg, Properties prop)
  {
    if (prop == null)
      return "(empty)";
      
    Enumeration e = prop.propertyNames();
    String key = null;
    String value = null;

    StringBuffer buf = new StringBuffer(200);
    buf.append(msg + ":[");

     while (e.hasMoreElements()) 
     {
        key = (String) e.nextElement();
		value = prop.getProperty(key);
        
        // getProperty returns null for an entry whose value is not a String, so such entries are
        // left out of the dump.
        if (value != null)
         buf.append(" " + key + "=\"" + value + "\" ");
     }
     
     buf.append("]");
     
     return buf.toString();
  }
  
  /**
   * Returns the value of a Properties that must hold exactly one entry. Both the count check and
   * the empty check throw RuntimeException, which the calling helper does not catch.
   */
  private String getPropValue(Properties prop)
  {
    if (prop == null)
      return "(empty)";
      
    Enumeration e = prop.propertyNames();
    String key = null;
    String value = null;
    int cnt = 0;

     while (e.hasMoreElements()) 
     {
       cnt++;
        key = (String) e.nextElement();
		value = prop.getProperty(key);
     }
     
     // An empty Properties also lands here, because cnt is 0, even though the message speaks of
     // more than one key.
     if (cnt != 1)
       throw new RuntimeException("getPropValue:  More than one key/value provided and only 1 allowed");
     
     if (value == null || value.length() == 0)
       throw new RuntimeException("getPropValue:  returned value empty");

     return value;
  }
  
  
  private void logException(AdminManager user, Exception ex) 
  {
    StringBuffer buf = new StringBuffer(200);
    
    // FrameworkExceptions are logged as status plus message; any other exception is logged with
    // its toString and full stack trace.
    if (ex instanceof FrameworkException)   
    {
      FrameworkException fe = (FrameworkException) ex;
      int status = fe.getStatus();
      String exMsg = fe.getMessage();
      
      buf.append(getClassName(user) + " FAILS - status:" + status + " msg:" + exMsg);
    }
    else      
      buf.append(getClassName(user) + " FAILS - " + ex.toString() +  "trace:" + StringUtil.stackTrace(ex));
         
    // Failures go out through logError at level 0, while every progress line uses logMessage at
    // level 10.
    fw.getLogger().logError(buf.toString(), 0);
    
  }
  
  private void logRun(AdminManager user, AdminManResult amr) 
  {
    logRun(user, amr, null);
  }
  
  /**
   * Logs the result's own dump, followed by "+++" and the extra text when there is any; the
   * manager's class name is not part of the line.
   */
  private void logRun(AdminManager user, AdminManResult amr, String append) 
  {
    StringBuffer buf = new StringBuffer(200);
    
    String cl = getClassName(user);
      buf.append(amr.dump());
      
      if (append != null)
        buf.append("+++" + append);
         
    fw.getLogger().logMessage(buf.toString(), 10);

  }
  
    /**
     * With a null append this logs an empty message.
     */
    private void logRun(AdminManager user, String append) 
  {
    StringBuffer buf = new StringBuffer(200);
    
      if (append != null)
        buf.append("+++" + append);
         
    fw.getLogger().logMessage(buf.toString(), 10);

  }
  /**
   * Shortens the class name for the log. For example
   * "org.dordabex.framework.dataManagement.AdminManagerUser_MYSQL" has "AdminManager" at some pos;
   * cutting from pos+12 to length-6 leaves "User".
   */
  private String getClassName(Object obj)
  {
    // null comes from run and testGen, which log failures that belong to no single manager.
    if (obj == null)
      return "----";
    
    Class cl = obj.getClass();
    String name = cl.getName();
    // lastIndexOf finds the last occurrence, so an earlier "AdminManager" in the package path does
    // not shift the cut. A name without the marker is returned whole.
    int pos = name.lastIndexOf("AdminManager");
    if (pos >= 0)
    {
      int last = name.length() - 6; // strip off "_MYSQL"
      name = name.substring(pos + 12,last);
    }
    
    return name;
  }
  
  // Test values:

  private Properties setAccessGrpMemberCreate()
  {
    // Every builder returns a new Properties, so one test cannot alter another's input. Shared
    // literal ids such as "adt-ag-01" link the entities together.
    Properties tabValues = new Properties();
    
    tabValues.setProperty("accessgroupid", "adt-ag-01");
    tabValues.setProperty("userid", "adt-user-01");
    tabValues.setProperty("roleid", "adt-role-01");    
       
    return tabValues;
  }
  /**
   * A member is keyed by access group and user together; roleid is data, not part of the key.
   */
  private Properties setAccessGrpMemberIds()
  {
    Properties tabValues = new Properties();
        
    tabValues.setProperty("accessgroupid", "adt-ag-01");
    tabValues.setProperty("userid", "adt-user-01");

    return tabValues;
  }
  
  private Properties setAccessGrpMemberUpdate()
  {
    Properties tabValues = new Properties();
    
    tabValues.setProperty("accessgroupid", "adt-ag-01");
    tabValues.setProperty("userid", "adt-user-01");
    tabValues.setProperty("roleid", "adt-role-02");  
    
       
    return tabValues;
  }
  
  

  private Properties setAccessGroupCreate()
  {
    Properties tabValues = new Properties();
    
    // agreementid must match setAgreementCreate, because the access group is created after the
    // agreement and refers to it.
    tabValues.setProperty("accessgroupid", "adt-ag-01");
    tabValues.setProperty("name", "adt-ag-01-name");
    tabValues.setProperty("agreementid", "adt-agreement-01");    
       
    return tabValues;
  }
  private Properties setAccessGroupIds()
  {
    Properties tabValues = new Properties();
    
    tabValues.setProperty("accessgroupid", "adt-ag-01");
       
    return tabValues;
  }
  
  private Properties setAccessGroupUpdate()
  {
    Properties tabValues = new Properties();
    
    tabValues.setProperty("accessgroupid", "adt-ag-01");
    tabValues.setProperty("name", "adt-ag-01-new-name");
    tabValues.setProperty("agreementid", "adt-agreement-01");    
       
    return tabValues;
  }

  

  private Properties setAgreementCreate()
  {
    Properties tabValues = new Properties();
    
    // producerid refers to the producer created earlier in testGen.
    tabValues.setProperty("producerid", "adt-producer-01");
    tabValues.setProperty("agreementid", "adt-agreement-01");
    tabValues.setProperty("description", "Agreement Test 1");
       
    return tabValues;
  }
  
  private Properties setAgreementIds()
  {
    Properties tabValues = new Properties();
    
    tabValues.setProperty("agreementid", "adt-agreement-01");   
        
    return tabValues;
  }
  
  private Properties setAgreementUpdate()
  {
    Properties tabValues = new Properties();
    // The update repeats both producerid and agreementid alongside the new contact fields.
    tabValues.setProperty("producerid", "adt-producer-01");
    tabValues.setProperty("agreementid", "adt-agreement-01");
    tabValues.setProperty("contactname", "update name-adt-agreement-01");
    tabValues.setProperty("contacttitle", "update title-adt-agreement-01");
    
    
    return tabValues;
  }
  
  
  private Properties setCollectionCreate()
  {
    Properties tabValues = new Properties();
    
    tabValues.setProperty("collectionid", "adt-collect-01");
    tabValues.setProperty("name", "adt-collect-01 - name");
    tabValues.setProperty("description", "adt-collect-01 - collection");
    // The collection refers to the access group, so it is created after adt-ag-01 and removed
    // before it.
    tabValues.setProperty("accessgroupid", "adt-ag-01"); 
       
    return tabValues;
  }
  
  private Properties setCollectionIds()
  {
    Properties tabValues = new Properties();
    
    tabValues.setProperty("collectionid", "adt-collect-01");    
       
    return tabValues;
  }
  
   private Properties setCollectionUpdate()
  {
    Properties tabValues = new Properties();
    
    tabValues.setProperty("collectionid", "adt-collect-01");
    tabValues.setProperty("name", "adt-collect-01 - name");
    tabValues.setProperty("description", "adt-collect-01 - new collection");
    tabValues.setProperty("accessgroupid", "adt-ag-01"); 
       
    return tabValues;
  }

  
  private Properties setProducerCreate()
  {
    Properties tabValues = new Properties();
    
    tabValues.setProperty("producerid", "adt-producer-01");
    tabValues.setProperty("name", "test1");
    tabValues.setProperty("city", "adt-producer-city-01");
       
    return tabValues;
  }
  
  private Properties setProducerIds()
  {
    Properties tabValues = new Properties();
    
    tabValues.setProperty("producerid", "adt-producer-01");    
       
    return tabValues;
  }
  
  private Properties setProducerUpdate()
  {
    Properties tabValues = new Properties();
    
    tabValues.setProperty("producerid", "adt-producer-01");
    // The contact name contains a comma, which reaches the manager unchanged inside the Properties
    // value.
    tabValues.setProperty("contactname", "update test1,contact");
    tabValues.setProperty("contacttitle", "update title-test1");
       
    return tabValues;
  }
  
  private Properties setRoleCreate()
  {
    Properties tabValues = new Properties();    
    tabValues.setProperty("roleid", "adt-role-01");
    tabValues.setProperty("description", "role adt-role-01");       
    
    return tabValues;
  }
  
   private Properties setRoleCreate2()
  {
    Properties tabValues = new Properties();    
    tabValues.setProperty("roleid", "adt-role-02");  
    tabValues.setProperty("description", "role adt-role-02");    
        
    return tabValues;
  }
  
   private Properties setRoleIds()
  {
    Properties tabValues = new Properties();    
    tabValues.setProperty("roleid", "adt-role-01");      
    return tabValues;
  }
  
  private Properties setRoleUpdate()
  {
    Properties tabValues = new Properties();    
    
    tabValues.setProperty("roleid", "adt-role-01");
    tabValues.setProperty("description", "new role adt-role-01");
       
    return tabValues;
  }
  
  private Properties setServiceCreate()
  {
    Properties tabValues = new Properties();
    
    tabValues.setProperty("serviceid", "adt-service-01");
    tabValues.setProperty("description", "service adt-service-01");
       
    return tabValues;
  }
  
  private Properties setServiceIds()
  {
    Properties tabValues = new Properties();    
    tabValues.setProperty("serviceid", "adt-service-01");
       
    return tabValues;
  }
  
  private Properties setServiceUpdate()
  {
    Properties tabValues = new Properties();    
    tabValues.setProperty("serviceid", "adt-service-01");    
    tabValues.setProperty("description", "new service adt-service-01");
       
    return tabValues;
  }
  
  private Properties setUserCreate()
  {
    Properties tabValues = new Properties();
    
    // The password must equal the literal in testSecurity for the first check to match.
    tabValues.setProperty("userid", "adt-user-01");
    tabValues.setProperty("name", "test1");
    tabValues.setProperty("password", "ThisIsAPassword");
       
    return tabValues;
  }
  
   private Properties setUserCreate2()
  {
    Properties tabValues = new Properties();    
    tabValues.setProperty("userid", "adt-user-02");
    tabValues.setProperty("name", "name adt-user-02");
    
    return tabValues;
  }
  
   private Properties setUserIds()
  {
    Properties tabValues = new Properties();    
    // Holds a single entry, so getPropValue accepts it and returns "adt-user-01".
    tabValues.setProperty("userid", "adt-user-01");
       
    return tabValues;
  }
  
  private Properties setUserUpdate()
  {
    Properties tabValues = new Properties();    
    tabValues.setProperty("userid", "adt-user-01");
    tabValues.setProperty("address1", "update test1 - address1");
    tabValues.setProperty("address2", "update title - address2");
    // A different password from the one set at create, which gives the second testSecurity call a
    // changed stored value to check against.
    tabValues.setProperty("password", "ThisIsAnotherPassword");
       
    return tabValues;
  }

  
}
