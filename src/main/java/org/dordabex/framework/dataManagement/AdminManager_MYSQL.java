/*
 * Carries out raw commands and insert, select, update, delete and max operations on one table
 * through a DataManagerMYSQL, with each concrete subclass supplying the table name and the
 * required, selected, key and encrypted column lists. initialize must run first: it builds the
 * connection object, and every data operation calls testMysql, which throws an unchecked exception
 * while that object is null. create, update and both remove methods wrap their single write in
 * start transaction and commit commands sent through cmd. Lookups by a plain ID string go through
 * mapKV, so they work only for tables with exactly one key column.
 */
package org.dordabex.framework.dataManagement;

import java.util.Properties;
import java.util.Vector;

import org.dordabex.framework.dataModel.AdminManResult;
import org.dordabex.framework.dataModel.DataManResult;
import org.dordabex.framework.utility.Framework;
import org.dordabex.framework.utility.FrameworkException;

/**
 * <p>Generic implementation of the AdminMan component used to allow
 * access to the AdminMan database.  Descendant instances handle specific
 * table access tasks.
 * 
 *
 */
public abstract class AdminManager_MYSQL
{
    /**
     * Set by initialize; stays null if construction fails, which makes every later operation throw
     * from testMysql.
     */
    protected DataManagerMYSQL mysql = null;
    private Framework m_fw = null;
    
/********************************************************************************************************/
/**************************** FRAMEWORK METHODS *********************************************************/
/********************************************************************************************************/
    
    /**
     * connects to the database
     * 
     * @param fw Framework
     */
    public void initialize(Framework fw)
    {
        m_fw = fw;
       
        try {
            // Any exception here, checked or not, is swallowed and leaves the field null, so the
            // failure only shows up at the first operation.
            mysql=new DataManagerMYSQL(fw, "adminManager_MYSQL");
        }
        catch(FrameworkException fe) {
            mysql = null;
        }
        catch(Exception ex) {
            mysql = null;
        }
    }
    
/********************************************************************************************************/
/**************************** UPDATE/DELETE METHODS *****************************************************/
/********************************************************************************************************/
    
    /**
     *   executes a query
     */
    public AdminManResult cmd(String query) throws FrameworkException
    {
        try
        {
            // Checked before each call; an uninitialized manager throws RuntimeException rather
            // than FrameworkException.
            testMysql();
            
            // The raw command result from DataManagerMYSQL is wrapped in an AdminManResult.
            return new AdminManResult(mysql.cmd(query));
        }
        catch(FrameworkException ex)
        {
            throw ex;
        }
    }

    /**
     *   creates a record
     */
    public AdminManResult create(Properties dbValues) throws FrameworkException
    {
        try
        {
            testMysql();
            
            // Null for tables without secret columns; the system admin and user subclasses return
            // password here.
            Vector encryptNames = getEncryptNames();
            if(encryptNames != null) {
                mysql.encryptProperties(dbValues, encryptNames);
            }

            // The transaction commands go through cmd on the same DataManagerMYSQL; if the insert
            // throws, the exception leaves before commit is sent.
            AdminManResult temp = cmd("start transaction;");
            AdminManResult amr = new AdminManResult(mysql.insert(getTableName(), dbValues, getRequiredNames()));
            temp = cmd("commit;");
            
            return amr;
        }
        catch(FrameworkException ex)
        {
           throw ex;
        }
    }
    
    public boolean exists(String ID) throws FrameworkException
    {
        try
        {
            testMysql();
            
            // Builds a one-entry where clause from the single key column, e.g. userid=u7 for the
            // user table; a table with two key columns throws here.
            Properties whereProp = mapKV(getIDNames(), ID);
            // Only the key columns are selected, since just the row count matters.
            DataManResult dmr = mysql.select(getTableName(), whereProp, getIDNames());
            int cnt = dmr.getRowCnt();
            // Zero or a negative count both mean no match.
            if(cnt <= 0) return false;
            return true;
        }
        catch(FrameworkException ex)
        {
            throw ex;
        } 
    }
    
    public boolean exists(Properties ids) throws FrameworkException
    {
        try
        {
            testMysql();
            // The caller's Properties become the where clause directly, so a table with a
            // composite key can be checked here.
            DataManResult dmr = mysql.select(getTableName(), ids, getIDNames());
            int cnt = dmr.getRowCnt();
            if(cnt <= 0) return false;
            return true;
        }
        catch(FrameworkException ex)
        {
            throw ex;
        } 
    }
    
    /**
     *   reads records into vector of properties objects, one per record
     */
    public AdminManResult get(Properties whereProp) throws FrameworkException
    {
        try
        {     
            testMysql();
            
            // Selects every cell column of the matching rows; getList(Properties) takes the same
            // path.
            return new AdminManResult(mysql.select(getTableName(), whereProp, getCellNames()));
        }
        catch(FrameworkException ex)
        {
            throw ex;
        }
    }
    
    /**
     *   reads records into vector of properties objects, one per record
     */
    public AdminManResult get(String ID) throws FrameworkException
    {
        try
        {
            testMysql();
            
            Properties whereProp = mapKV(getIDNames(), ID);
            // Same as the Properties form once mapKV has built the key filter.
            return new AdminManResult(mysql.select(getTableName(), whereProp, getCellNames()));
        }
        catch(FrameworkException ex)
        {
            throw ex;
        }
    }
    
    /**
     *   reads records into vector of properties objects, one per record
     */
    public AdminManResult getList(Properties whereProp) throws FrameworkException
    {
        try
        {
            testMysql();
            
            return new AdminManResult(mysql.select(getTableName(), whereProp, getCellNames()));
        }
        catch(FrameworkException ex)
        {
            throw ex;
        }
    }
    
    /**
     *   reads records into vector of properties objects, one per record
     */
    public AdminManResult getList(Properties whereProp, Vector orderList) throws FrameworkException
    {
        try
        {
            testMysql();
            
            // orderList is passed straight through to the ordered select overload.
            return new AdminManResult(mysql.select(getTableName(), whereProp, getCellNames(), orderList));
        }
        catch(FrameworkException ex)
        {
            throw ex;
        }
    }
    
    public int max(Properties whereProp, String col) throws FrameworkException
    {
        try
        {
            testMysql();
            
            // Delegates wholly to DataManagerMYSQL; col names the column whose maximum is
            // returned.
            return mysql.max(getTableName(), whereProp, col);
        }
        catch(FrameworkException ex)
        {
            throw ex;
        }
    }
   
    /**
     *   deletes a record
     */
    public AdminManResult remove(Properties whereProp) throws FrameworkException
    {
        try
        {
            testMysql();
            
            AdminManResult temp = cmd("start transaction;");
            // The key names go with the caller's where clause into the delete.
            AdminManResult amr = new AdminManResult(mysql.delete(getTableName(), whereProp, getIDNames()));
            temp = cmd("commit;");
            return amr;
        }
        catch(FrameworkException ex)
        {
            throw ex;
        }
    }
    
    /**
     *   deletes a record
     */
    public AdminManResult remove(String ID) throws FrameworkException
    {
        try
        {
            testMysql();
            
            // mapKV runs before the transaction starts, so a two-key table throws without any
            // transaction command being sent.
            Properties whereProp = mapKV(getIDNames(), ID);
            AdminManResult temp = cmd("start transaction;");
            AdminManResult amr = new AdminManResult(mysql.delete(getTableName(), whereProp, getIDNames()));
            temp = cmd("commit;");
            return amr;
        }
        catch(FrameworkException ex)
        {
            throw ex;
        }
    }
    
    /**
     *   updates a record, matched by its ID columns
     */
    public AdminManResult update(Properties dbValues) throws FrameworkException
    {
        try
        {
            testMysql();
            
            // Same encryption step as create, so an updated password is encrypted before it is
            // stored.
            Vector encryptNames = getEncryptNames();
            if(encryptNames != null) {
                mysql.encryptProperties(dbValues, encryptNames);
            }

            AdminManResult temp = cmd("start transaction;");
            // The key names go with dbValues to the update, which matches the row on those
            // columns.
            AdminManResult amr = new AdminManResult(mysql.update(getTableName(), dbValues, getIDNames()));
            temp = cmd("commit;");
            
            return amr;
        }
        catch(FrameworkException ex)
        {
            throw ex;
        }
    }

/*****************************************************************************************************/
/*********************** MYSQL METHODS **************************************************************/
/*****************************************************************************************************/
    
    /**
     * @return the internal DataManagerMYSQL
     */
    public DataManagerMYSQL getMysql(){ return mysql; }
    
    /**
     * 
     * test the status of the internal DataManagerMYSQL
     */
    private void testMysql() {
        // Unchecked, so callers' FrameworkException handlers do not catch it.
        if(mysql == null) {
            throw new RuntimeException("DataManagerMYSQL not initialized");
        }
    }
    
    /***
     * get the names of the required columns.  these values are listed
     * in a Vector object to make clients more flexible and robust
     * @return 
     */
    abstract public Vector getRequiredNames();
    
    /**
     * The default of null means create and update skip encryption; subclasses with secret columns
     * override it.
     */
    protected Vector getEncryptNames() {
        return null;
    }
    
    /***
     * get the names of all the columns.  these values are listed
     * in a Vector object
     * @return 
     */
    abstract public Vector getCellNames();
    
    abstract public String getTableName();
    
    /***
     * get the names of the ID columns.  these values are listed
     * in a Vector object
     * @return 
     */
    abstract public Vector getIDNames();
       
    /**
     * Turns a single ID string into a where clause, returning null if either argument is null and
     * throwing if the key list does not have exactly one name, e.g. the attribute table's
     * [accessgroupid, seq]; for the user table, keys [userid] and value u7 give {userid=u7}.
     */
    private Properties mapKV(Vector keys, String value) {
        if(keys==null || value==null) return null;
        if(keys.size() != 1)
            throw new RuntimeException("AdminManager_MYSQL: mapKV: Multiple key values are required to select this record - method(ID) will not work");
        // The cast assumes the subclass listed its key name as a String, as every subclass here
        // does.
        String key = (String) keys.elementAt(0);
        Properties prop = new Properties();
        prop.setProperty(key, value);
        return prop;
    }
   
    private Vector mapVector(String value) {
        if(value == null) return null;
        Vector arr = new Vector(2);
        arr.addElement(value);
        return arr;
    }
}
