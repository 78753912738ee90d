/*
 * Stores archival packages (AIPackage) as rows in a MySQL schema, copies their component files
 * through the framework's StorageManager, and answers lookups on the stored objects. Each public
 * operation opens a connection with auto-commit off and calls a private overload of the same name
 * that does the SQL work on that connection. The wrapper then commits, rolls back on a
 * FrameworkException, and releases the connection in a finally block. Objects are keyed by an
 * object ID, or found by an alternate ID within an access group, and the current version is the
 * highest versionid in do_version. Storage writes are outside the database transaction, so
 * addVersion's failure path removes the files of the failed version separately. initialize must
 * run before any other call, because it sets the URL, user and password every connection uses.
 */
package org.dordabex.framework.dataManagement;

import java.io.File;
import java.net.URI;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.dordabex.framework.archivalStorage.StorageManager;
import org.dordabex.framework.dataModel.AIPackage;
import org.dordabex.framework.dataModel.ImageDerivative;
import org.dordabex.framework.dataModel.ObjectID;
import org.dordabex.framework.dataModel.RepoManResult;
import org.dordabex.framework.dataModel.StorageResult;
import org.dordabex.framework.utility.DOMParser;
import org.dordabex.framework.utility.Framework;
import org.dordabex.framework.utility.FrameworkException;
import org.dordabex.framework.utility.StringUtil;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
    RepoManager implementation for Mysql 
*/
public class RepoManager_MYSQL extends DataManagerJDBC implements RepoManager {
   
    //==============================
    //  Data Members
    //==============================
        
    private String m_url;
    private String m_user;
    /**
     * Obtained in initialize from the security manager rather than read as a plain property;
     * getConnection passes it with m_url and m_user on every call.
     */
    private String m_password;
    /**
     * Defaults to 10000 when the repoManager_MYSQL.byteBufferSize property is absent, so "20000"
     * gives 20000 and no property gives 10000. It stays 0 if initialize throws before reaching
     * this assignment.
     */
    private int m_byte_buffer_size;
    /**
     * Used only in initialize, to obtain the database password.
     */
    private org.dordabex.framework.security.SecurityManager m_security;
                
    //==============================
    //  Methods
    //==============================
            
    public static void main(String[] args){
        // Only prints a message; no repository work can be done from the command line.
        System.out.println("You can't get there from here");
    }

    
    /**
        Initialize this instance of RepoManager from the framework
        properties (database url, user, password and byte buffer size).
        @param fw is the framework that provides properties and security
    */
    public void  initialize(Framework fw){
        // The superclass is initialized before any property is read. All reads share one try, so
        // if a step throws, every field after it keeps its default (null or 0). An example is
        // parseInt on a non-numeric buffer size. The failure is only logged, not rethrown, so
        // later calls then fail when they try to connect.
        super.initialize(fw);
        try{
            m_security = fw.getSecurityManager();
            m_url = fw.getProperty("repoManager_MYSQL.url");
            m_user = fw.getProperty("repoManager_MYSQL.user");
            m_password = m_security.getDbExtractPassword(
                "repoManager_MYSQL.password");
            String buf_size_str 
                = fw.getProperty("repoManager_MYSQL.byteBufferSize");
            m_byte_buffer_size = buf_size_str != null ?
                Integer.parseInt(buf_size_str) : 10000;
        }catch(Exception e){
            m_framework.getLogger().logError(
                "RepoManager_MYSQL: Failed to get "+
                "MySQL logon properties. Exception: "+e,
                0);
        }
    }

    
    /**
        Add the object described by the AIP to the data store.
        <br><br>
        If the objectKey is not set on this AIP then IDManager() is called
        to provide the id of a new object.
        @param aip is the AIPackage that describes the object

    */
    public RepoManResult addObject(AIPackage aip)
        throws FrameworkException{            
        // Runs the private addObject as one transaction and commits it on success. On a
        // FrameworkException the work is rolled back and the original exception rethrown, unless
        // the rollback itself fails, in which case that SQLException is wrapped and thrown
        // instead. The connection is released on every path.
        Connection connection = getConnection();
        RepoManResult result = null;
        try{            
            result = addObject(connection,aip);
            connection.commit();
            m_framework.getLogger().logMessage(
                "RepoManager_MYSQL: Commit performed for "+
                "addObject.",30);
        }catch(SQLException se){
            m_framework.getLogger().logError(
                "RepoManager_MYSQL: Failed in commit "+
                "in addObject. AIP = "+aip+
                ". Exception: "+se,0);
            // A failed commit is not followed by a rollback here. If the same connection is handed
            // out again, getConnection's rollback discards any leftover work.
            throw new FrameworkException(se);
        }catch(FrameworkException fe){
            try{
                connection.rollback();
            }catch(SQLException se){
                m_framework.getLogger().logError(
                    "RepoManager_MYSQL: Failed to rollback addObject while "+
                    "handling Exception: "+fe+". Resulted in new "+
                    "SQLException: "+se,0);
                throw new FrameworkException(se);
            }            
            throw fe;
        }finally{
            releaseConnection(connection);
        }
        return result;
    }
    
        
    
    /**
        Add the next version of the object as represented by the AIPackage
        to the data store.
        @param aip is the AIPackage that describes the object
    */
    public RepoManResult addVersion(AIPackage aip)
        throws FrameworkException{
        // Adds or merges the object, then writes the next version number on the same connection,
        // so the object row and the version rows commit or roll back together.
        ObjectID objectID=null;
        int versionID=0;            
        Connection connection = getConnection();
        RepoManResult result;
        try{
            RepoManResult addResult = addObject(connection,aip);
            objectID = addResult.getObjectID();        
            // The next version is one above the highest stored one. An object whose highest
            // version is 2 gets version 3; a newly inserted object has no do_version rows,
            // getCurrentVersionID returns 0, and its first version is 1.
            versionID = getCurrentVersionID(connection,addResult.getObjectID()) + 1;
            result = addVersion(connection,objectID,versionID,aip);
            connection.commit();
            m_framework.getLogger().logMessage(
                "RepoManager_MYSQL: Commit performed for "+
                "addVersion.",30);
        }catch(SQLException se){
            m_framework.getLogger().logError(
                "RepoManager_MYSQL: Failed to commit "+
                "in addVersion. AIP = "+aip+
                ". Exception: "+se,0);
            throw new FrameworkException(se);
        }catch(FrameworkException fe){
            // Rollback undoes the database rows but not the files StorageManager already wrote for
            // this version, so those are removed explicitly. If the failure came from addObject,
            // objectID is still null and versionID 0 at this point.
            try{                    
                connection.rollback();
                // removeSRBVersion logs and swallows its own failures, so the original exception
                // below is still the one rethrown.
                removeSRBVersion(objectID,versionID);
            }catch(SQLException se){
                m_framework.getLogger().logError(
                    "RepoManager_MYSQL: Failed to rollback "+
                    "in addVersion. AIP = "+aip+
                    ". Exception: "+se,0);
                throw new FrameworkException(se);
            }            
            throw fe;
        }finally{
            releaseConnection(connection);
        }     
        return result; 
    }
    
    
    /**
         Remove an object and all of its versions.
        @param aip is the AIPackage that describes the object
        
    */
    public RepoManResult  removeObject(AIPackage aip)
        throws FrameworkException{
        // Same transaction pattern as addObject but without logging; SQLExceptions from commit or
        // rollback are wrapped into FrameworkException.
        Connection connection = getConnection();        
        RepoManResult result;
        try{
            result = removeObject(connection,aip);
            connection.commit();
            m_framework.getLogger().logMessage(
                "RepoManager_MYSQL: Commit performed for "+
                "removeObject.",30);
        }catch(SQLException se){
            throw new FrameworkException(se);
        }catch(FrameworkException fe){
            try{
                connection.rollback();
            }catch(SQLException se){
                throw new FrameworkException(se);
            }            
            throw fe;
        }finally{
            releaseConnection(connection);
        }
        return result;
    }

    
    /**
         Remove an object version.
        @param aip is the AIPackage that describes the object
    */
    public RepoManResult  removeVersion(AIPackage aip)
        throws FrameworkException{
        // Deletes only the current, highest-numbered version of the object, inside one
        // transaction.
        Connection connection = getConnection();
        RepoManResult result;
        try{
            result = removeVersion(connection,aip);
            connection.commit();
            m_framework.getLogger().logMessage(
                "RepoManager_MYSQL: Commit performed for "+
                "removeVersion.",30);
        }catch(SQLException se){
            throw new FrameworkException(se);
        }catch(FrameworkException fe){
            try{
                connection.rollback();
            }catch(SQLException se){
                throw new FrameworkException(se);
            }            
            throw fe;
        }finally{
            releaseConnection(connection);
        }
        return result;
    }

    
    /**
        Replace the metadata of an object (sip and meta data)
       
        @param aip is the AIPackage
    */
    public RepoManResult replaceMetadata(AIPackage aip)
        throws FrameworkException{
        // Overwrites the SIP, metadata, datetime and profile of the current version and rebuilds
        // its Dublin Core, in one transaction. No new version number is created.
        ObjectID objectID=aip.getObjectID();            
        int versionID=0;            
        Connection connection = getConnection();
        RepoManResult result;
        try{
            result = replaceMetadata(connection,aip);
            connection.commit();
            m_framework.getLogger().logMessage(
                "RepoManager_MYSQL: Commit performed for "+
                "replaceMetadata.",30);
        }catch(SQLException se){
            m_framework.getLogger().logError(
                "RepoManager_MYSQL: Failed to commit "+
                "in replaceMetadata. AIP = "+aip+
                ". Exception: "+se,0);
            throw new FrameworkException(se);
        }catch(FrameworkException fe){
            try{                    
                connection.rollback();
            }catch(SQLException se){
                m_framework.getLogger().logError(
                    "RepoManager_MYSQL: Failed to rollback "+
                    "in replaceMetadata. AIP = "+aip+
                    ". Exception: "+se,0);
                throw new FrameworkException(se);
            }            
            throw fe;
        }finally{
            releaseConnection(connection);
        }     
        return result;
    }
    
    
    
    
    /**
        Replace the dublin Core of an object
        @param aip is the AIPackage
    */
    public RepoManResult replaceDublinCore(AIPackage aip)
        throws FrameworkException{

        ObjectID objectID=aip.getObjectID();            
        int versionID=0;            
        Connection connection = getConnection();
        RepoManResult result;
        try{
            // Replaces the Dublin Core rows of the current version only; the version row itself is
            // left unchanged. Commits on success and rolls back on a FrameworkException.
            result = replaceDublinCore(connection,aip);
            connection.commit();
            m_framework.getLogger().logMessage(
                "RepoManager_MYSQL: Commit performed for "+
                "replaceDublinCore.",30);
        }catch(SQLException se){
            m_framework.getLogger().logError(
                "RepoManager_MYSQL: Failed to commit "+
                "in replaceDublinCore. AIP = "+aip+
                ". Exception: "+se,0);
            throw new FrameworkException(se);
        }catch(FrameworkException fe){
            try{                    
                connection.rollback();
            }catch(SQLException se){
                m_framework.getLogger().logError(
                    "RepoManager_MYSQL: Failed to rollback "+
                    "in replaceDublinCore. AIP = "+aip+
                    ". Exception: "+se,0);
                throw new FrameworkException(se);
            }            
            throw fe;
        }finally{
            releaseConnection(connection);
        }     
        return result;
        
    }
    
        
    
    
    /**
         Add one or more image derivatives
        @param aip is the AIPackage that describes the object
    */
    public RepoManResult addImageDerivatives(AIPackage aip)
        throws FrameworkException{            
        // Unlike the other writers, this method resolves the object and checks for a version on
        // the public side before calling the private addImageDerivatives. The whole body sits in
        // try/finally, so the connection is released on every return and throw.
        Connection connection = getConnection();
        ObjectID objectID=aip.getObjectID();            
        try{
        // With no object ID, the object is looked up by alternate ID within the access group. The
        // found ID is stored back into the AIP because the private addImageDerivatives reads the
        // object ID from aip.getObjectID(), not from this local.
        if((objectID == null) || (StringUtil.isEmpty(objectID.getObjectID()))){
            objectID = getObjectID(connection,aip.getAccessGroupID(),aip.getAltObjectID());
            if(objectID != null) aip.setObjectID(objectID);
        }
                    
        // Return an error if object does not exist
        if(!((objectID == null) || (StringUtil.isEmpty(objectID.getObjectID())))){
            int versionID = getCurrentVersionID(connection,objectID);
            // A version ID of 0 means MAX(versionid) found no do_version rows, which is treated as
            // the object not existing (status 1100).
            if(versionID == 0){
                m_framework.getLogger().logError(
                    "RepoManager_MYSQL: addImageDerivatives "+
                    "called for non-existant object. AIP = "+
                    aip,0);
                throw new FrameworkException(1100,
                    "RepoManager_MySQL: addImageDerivatives called for "+
                    "non-existant object "+aip.getObjectID());
            }
            try{            
                // Derivatives attach to the current version, and each one replaces any earlier row
                // with the same image ID.
                addImageDerivatives(connection,aip,versionID);
                connection.commit();
                m_framework.getLogger().logMessage(
                    "RepoManager_MYSQL: Commit performed for "+
                    "replaceImageDerivatives.",30);
            }catch(SQLException se){
                m_framework.getLogger().logError(
                    "RepoManager_MYSQL: Failed to commit "+
                    "in replaceImageDerivatives. AIP = "+aip+
                    ". Exception: "+se,0);
                throw new FrameworkException(se);
            }catch(FrameworkException fe){
                try{
                    connection.rollback();
                }catch(SQLException se){
                    m_framework.getLogger().logError(
                        "RepoManager_MYSQL: Failed to rollback "+
                        "in replaceImageDerivatives. AIP = "+aip+
                        ". Exception: "+se,0);
                    throw new FrameworkException(se);
                }            
                throw fe;
            }
            RepoManResult result = new RepoManResult(objectID);
            result.setAltObjectID(aip.getAltObjectID());
            // Read after the commit, on the same connection.
            result.setVersionID(getCurrentVersionID(connection,objectID));
            return result;
        }
        // Reached when neither an object ID nor an alternate-ID match was found; the status is
        // 110.
        m_framework.getLogger().logError(
            "RepoManager_MySQL: Failed addImageDerivatives - no object "+
            "id, accessgroup "+aip.getAccessGroupID()+" altOjectID "+
            aip.getAltObjectID(),5);
        throw new FrameworkException(110,
            "RepoManager_MySQL: Failed addImageDerivatives - no object "+
            "id, accessgroup "+aip.getAccessGroupID()+" altOjectID "+
            aip.getAltObjectID());
        }finally{
            releaseConnection(connection);
        }
    }
    
    
    

    public RepoManResult verifyVersion(AIPackage aip)
        throws FrameworkException{
        // A read-only check, so there is no commit or rollback here; the connection is only
        // released.
        Connection connection = getConnection();
        RepoManResult result;
        try{            
            result = verifyVersion(connection,aip);
        }catch(FrameworkException fe){
            throw fe;
        }finally{
            releaseConnection(connection);
        }             
        return result;   
                    
    }

    /**
         Get an object ID
        @param accessGroupID is the access group ID that the alternate object ID belongs to
        @param altObjectID is the object id from the original object
    */
    public ObjectID getObjectID(String accessGroupID, String altObjectID)
        throws FrameworkException{
        // Returns null, not an exception, when no object has this alternate ID in this access
        // group.
        Connection connection = getConnection();
        try{            
            return getObjectID(connection,accessGroupID,altObjectID);
        }catch(FrameworkException fe){
            throw fe;
        }finally{
            releaseConnection(connection);
        }                
    }

    
    /**
         Check if an object exists.
        @param objectID is the object ID to look for
    */
    public boolean objectExists(ObjectID objectID)
        throws FrameworkException{
        Connection connection = getConnection();
        try{            
            return objectExists(connection,objectID);
        }catch(FrameworkException fe){
            throw fe;
        }finally{
            releaseConnection(connection);
        }                
    }

    
    /**
         return the current version ID given an objectID 
        @param objectID is the object ID to look for
    */
    public int getCurrentVersionID(ObjectID objectID)
        throws FrameworkException{
        // Returns 0 when the object has no versions.
        Connection connection = getConnection();
        int result=0;
        try{            
            result = getCurrentVersionID(connection,objectID);
        }catch(FrameworkException fe){
            throw fe;
        }finally{
            releaseConnection(connection);
        }
        return result;
    }

    /** 
        Turn this module to debug mode as per debugSwitch value
    */
    public void setDebugSwitch(int val)
    { 
        debugSwitch = val;
    }

    public int getDebugSwitch()
    { return debugSwitch; }

    public void resetDebugSwitch()
    { setDebugSwitch(DEBUG_OFF); }

    /**
     * Shared by every call on this instance. When it equals DEBUG_FORCE_THROWBACK, the private
     * replaceMetadata also throws status 1100 after its writes, and its public wrapper then rolls
     * back.
     */
    private int debugSwitch = 0;    
    public static final int DEBUG_OFF = 0; 

    /** This constant may be passed to this.debugSwitch to
        force a FrameworkException throwback at the end of addVersion.
    */
    public static final int DEBUG_FORCE_THROWBACK = 1;
    
    //==============================
    //  Implementation Methods
    //==============================
    
    private Connection getConnection()
        throws FrameworkException{
        try{
            Connection connection = provideConnection(
                m_url,
                m_user,
                m_password);
            // A connection that already has auto-commit off may carry uncommitted work from an
            // earlier use, so it is rolled back first. Auto-commit is then turned off, so every
            // statement up to the caller's commit or rollback forms one transaction.
            if(!connection.getAutoCommit()) connection.rollback();
            connection.setAutoCommit(false);
            return connection;
        }catch(Exception e){  
            m_framework.getLogger().logError(
                "RepoManager_MYSQL: Failed to get "+
                "new connection. Exception: "+e,
                0);
            // Any failure, including one inside provideConnection or on a null connection, is
            // logged and rethrown as a FrameworkException, so callers never receive a null
            // connection.
            throw new FrameworkException(e);
        }        
    }
    
    
    /**
     * Hands the connection back through the superclass overload keyed by URL and user, the same
     * pair getConnection used to obtain it.
     */
    private void releaseConnection(Connection connection)
        throws FrameworkException{
        releaseConnection(m_url,
            m_user,
            connection);        
        
    }
    
    
    
    
    /**
     * Query statements are scroll-insensitive because every caller tests for a row with
     * ResultSet.first(), which JDBC rejects on forward-only result sets. Statements that only
     * write use plain prepareStatement.
     */
    private PreparedStatement prepareQuery(Connection connection, String sqlString)
        throws SQLException{
        return connection.prepareStatement(sqlString,
            ResultSet.TYPE_SCROLL_INSENSITIVE,
            ResultSet.CONCUR_READ_ONLY);
    }

    /**
     * Binds null as an empty string, so these parameters never send SQL NULL. A null ID therefore
     * matches only rows whose column holds the empty string.
     */
    private static String orEmpty(String value){
        return value == null ? "" : value;
    }

    /**
     * Resolves the object in three steps. First, an object ID already in do_digital_object is
     * checked for consistency and reused. Otherwise an alternate ID found in the same access group
     * is checked and reused. Otherwise a new row is inserted, with an ID from the IDManager when
     * the AIP has none. In the first two cases nothing is inserted and the AIP ends up holding the
     * stored ID.
     */
    private RepoManResult addObject(Connection connection,AIPackage aip)
        throws FrameworkException{
            
        // If there is an object ID, check if they exist in the database
        ObjectID objectID = aip.getObjectID();
        if( 
            objectID != null &&             
            StringUtil.isNotEmpty(objectID.getObjectID()) &&            
            objectExists(connection,objectID)){
            
            // Both IDs are the same here, so only the service, access group, collection and
            // alternate-ID checks can fail. With updateDBObjects true, an empty stored alternate
            // ID is filled from the AIP.
            checkIfObjectIsConsistantWithAIP(connection,objectID,objectID,true,aip);
            
            m_framework.getLogger().logMessage(
                "RepoManager_MYSQL: Object "+objectID+
                " merged with "+"AIP "+aip,5);
            RepoManResult rp = new RepoManResult(objectID);                
            rp.setAltObjectID(aip.getAltObjectID());
            // This uses the public overload, which reads through a separately obtained connection
            // rather than the one carrying this transaction.
            rp.setVersionID(getCurrentVersionID(objectID));
            return rp;
        }

        // Try to find object based on altObjectID
        if(StringUtil.isNotEmpty(aip.getAltObjectID())){
            ObjectID dbObjectID=getObjectID(connection,aip.getAccessGroupID(),aip.getAltObjectID());
            if(dbObjectID != null){
                m_framework.getLogger().logMessage(
                    "RepoManager_MySQL: getObjectID found existing object "+dbObjectID,5);
                                   
                // objectID may differ from dbObjectID here. If the AIP carried a non-empty ID
                // other than the one stored for this alternate ID, the check throws because the
                // alternate ID belongs to another object.
                checkIfObjectIsConsistantWithAIP(connection,objectID,dbObjectID,true,aip);
                
                if( 
                    (objectID != null) &&
                    (StringUtil.isNotEmpty(objectID.getObjectID()))
                ){
                    aip.setObjectID(dbObjectID);
                }
                
                m_framework.getLogger().logMessage(
                    "RepoManager_MySQL: addObject found existing object "+dbObjectID,5);
                aip.setObjectID(dbObjectID);   
                
                RepoManResult rp = new RepoManResult(dbObjectID);                
                rp.setAltObjectID(aip.getAltObjectID());
                rp.setVersionID(getCurrentVersionID(dbObjectID));
                return rp;
            }
        }
                    
        //If no objectID
        if( (objectID == null) || StringUtil.isEmpty(objectID.getObjectID())){
            // A new ID is drawn only after both lookups failed, so an existing object never
            // consumes a fresh ID. The ID is requested per service.
            objectID = (ObjectID)m_framework.getIDManager().provideID(
                aip.getService());
        }    
                
        // Fills the AIP's agreement and producer IDs from its access group. Lookup failures are
        // logged inside accessGroupLookup and do not stop the insert.
        aip = accessGroupLookup(connection,aip);         
        String collectionValue = aip.getCollectionID();
        
        // First add the object
        String sqlString =
            "INSERT into do_digital_object (objectid, "+
            "altobjectid, collectionid, serviceid, accessgroupid) values "+
            "(?, ?, ?, ?, ?)";
        m_framework.getLogger().logMessage(
            "RepoManager_MySQL: sql to insert "+
            "new object ="+sqlString,30);    
        
        try (PreparedStatement pstmt = connection.prepareStatement(sqlString)) {
            pstmt.setString(1, orEmpty(objectID.getObjectID()));
            pstmt.setString(2, orEmpty(aip.getAltObjectID()));
            // An empty or null collection is stored as SQL NULL, unlike the other columns, which
            // orEmpty turns into empty strings.
            if(StringUtil.isEmpty(collectionValue))
                pstmt.setNull(3, Types.VARCHAR);
            else pstmt.setString(3, collectionValue);
            pstmt.setString(4, orEmpty(aip.getService()));
            pstmt.setString(5, orEmpty(aip.getAccessGroupID()));
            pstmt.executeUpdate();
        }catch(Exception e){
            m_framework.getLogger().logError(
                "RepoManager_MySQL: Failed to create new object for "+
                objectID+" Exception: "+e, 5);
            m_framework.getLogger().logError(
                "RepoManager_MySQL: Exception SQL="+sqlString, 10);            
            throw new FrameworkException(
                120,
                "Failed to create new object for "+objectID+" Exception: "+e);
        }
        // The AIP keeps the new or given ID, so later steps that read aip.getObjectID(), such as
        // addDublinCore and addImageDerivatives, use the same one.
        aip.setObjectID(objectID);                
        RepoManResult rp = new RepoManResult(objectID);                
        rp.setAltObjectID(aip.getAltObjectID());
        // For a row just inserted, this reads 0 unless do_version already holds rows under that
        // ID.
        rp.setVersionID(getCurrentVersionID(connection,objectID));
        return rp;
    }
    
    

    /**
     * Writes version versionID in order: the do_version row, then each component to storage and to
     * do_file, then Dublin Core and image derivatives. All of it runs on the caller's connection,
     * so the database part commits or rolls back as a unit.
     */
    private RepoManResult addVersion(Connection connection, ObjectID objectID,int versionID,
        AIPackage aip)
        throws FrameworkException{        
        StorageManager storageManager = m_framework.getStorageManager();

        // A null SIP or metadata document is stored as an empty string. A metadata document that
        // cannot be serialized aborts the version before any row is written.
        String strSip = aip.getSip();
        if(strSip == null) strSip="";
        Document doc = aip.getMetaData();
        String strDoc="";
        if(doc != null){
            try{
                strDoc=DOMParser.documentToString(doc);
            }catch(Exception e){
                m_framework.getLogger().logError(
                    "RepoManager_MySQL: Failed to create new version "+
                    "for object "+objectID+", version "+versionID+    
                    ". Exception: "+e, 5);
                throw new FrameworkException(e);
            }
        }

        // Insert the version record
        String sqlString =
            "INSERT into do_version (objectid, versionid, versiondatetime, "+
            "profilename, sip_metadata, aip_metadata) values (?, ?, ?, ?, ?, ?)";

        m_framework.getLogger().logMessage(
            "RepoManager_MySQL: sql to inset "+
            "version: "+sqlString+" for object "+objectID.getObjectID()+
            ", version "+versionID,30);
        m_framework.getLogger().logMessage(
            "RepoManager_MySQL: sql to inset "+
            "version (SIP and MetaData): "+strSip+", "+strDoc,40);

        try (PreparedStatement pstmt = connection.prepareStatement(sqlString)) {
            pstmt.setString(1, orEmpty(objectID.getObjectID()));
            pstmt.setInt(2, versionID);
            // The datetime and profile are stored as the AIP's strings, with null stored as empty.
            pstmt.setString(3, orEmpty(aip.getDatetime()));
            pstmt.setString(4, orEmpty(aip.getProfile()));
            pstmt.setString(5, strSip);
            pstmt.setString(6, strDoc);
            pstmt.executeUpdate();
        }catch(Exception e){
            m_framework.getLogger().logError(
                "RepoManager_MySQL: Failed to create new version "+
                "for object "+objectID+", version "+versionID+    
                ". Exception: "+e, 5);
            throw new FrameworkException(
                120,
                "Failed to create new version "+
                "for object "+objectID+", version "+versionID+
                " Exception: "+e);
        }

        // Add the components
        String[] list = aip.getComponentNames();
        m_framework.getLogger().logMessage(
            "RepoManager_MySQL: There are "+list.length+
            " components for object "+objectID.getObjectID()+"."+versionID,
            5);
        // Components get seq numbers 1 to n in the order getComponentNames returns them.
        for(int i=0;i<list.length;i++){
	    String extension = aip.getComponentExtension(list[i]);
	    String name = list[i];
	    // The extension is appended with exactly one dot. Name "page1" with extension "tif" or
	    // ".tif" becomes "page1.tif", and an empty extension leaves "page1".
	    if(StringUtil.isNotEmpty(extension))
	    {
	        if(extension.startsWith("."))
	        {
	            name += extension;
	        }
	        else
	        {
	            name = name + "." + extension;
	        }
	    }
            // The storage key joins the ObjectID's string form, the version and the file name with
            // slashes; version 3 of page1.tif ends in "/3/page1.tif".
            String storageID = objectID+"/"+versionID+"/"+name;
            // -1 stands for "no size from storage" and stays -1 for remote resources.
            long srbLength = -1;
            String usageType = aip.getComponentUsageType(list[i]);

            // Remote resources are recorded in do_file with an empty storage ID and are not
            // copied. versionInStorage later uses this usage type to decide whether a version has
            // stored files.
            if(StringUtil.isNotEmpty(usageType) &&
               usageType.equalsIgnoreCase("remote-resource") ){
               storageID = "";
               m_framework.getLogger().logMessage(
                   "RepoManager_MySQL: skipped adding URI ("+
                   list[i]+") to"+    
                   " Storage for object "+objectID.getObjectID()+"."+versionID,
                       5);                     
            }else{    
                StorageResult sResult;
                File componentLocalFile = aip.getComponentLocalFile(list[i]);
                // A local file is uploaded when the AIP has one; otherwise storage is given the
                // component URI.
                if(componentLocalFile != null)            
                    sResult = storageManager.addComponent(objectID,versionID,
                            name,componentLocalFile,"");                
                else sResult = storageManager.addComponent(objectID,versionID,
                        name,aip.getComponentURI(list[i]),"");

                srbLength = sResult.getSize();
                long componentLength = aip.getComponentLength(list[i]);
                m_framework.getLogger().logMessage(
                    "RepoManager_MySQL: added URI ("+
                    list[i]+") to"+    
                    " Storage for object "+objectID.getObjectID()+"."+versionID,
                   5);
                   
                // A size mismatch is only logged and the version is still written. A size of 0 or
                // less on either side skips the comparison.
                if(
                   (srbLength > 0) &&
                   (componentLength > 0) &&
                    (srbLength != componentLength)){
                
                    m_framework.getLogger().logError(
                        "RepoManager_MySQL: while adding URI ("+list[i]+
                        ") for object "+objectID.getObjectID()+
                        " SRB size of "+srbLength+ " does not = "+ 
                        "AIP component size of "+componentLength,
                       5);
                }
            }
            // A do_file row is written for every component, stored or remote, with storage's
            // reported size rather than the AIP's.
            addFileComponent(
                connection,          
                objectID, 
                versionID,
                i+1,
                name,
                storageID,
                aip.getComponentMimeType(list[i]),
                aip.getComponentURI(list[i]),
                aip.getComponentTechinfo(list[i]),
                srbLength,                
                aip.getComponentChecksum(list[i]),
                aip.getComponentChecksumType(list[i]),
                aip.getComponentUsageType(list[i]));
        }
        // Both calls read the object ID from the AIP, which addObject has already set on every
        // path.
        addDublinCore(connection,aip,versionID);
    	addImageDerivatives(connection,aip,versionID);

        // Thrown after all writes, which makes the public addVersion roll back and remove the
        // stored files.
        if(debugSwitch == DEBUG_FORCE_THROWBACK){
            m_framework.getLogger().logMessage(
                "RepoManager_MySQL: debugSwitch forced "+
                "throwback at end of addVersion",5);
            throw new FrameworkException(
                1100,
                "Exception forced due to debugSwitch");
        }
        
        RepoManResult rp = new RepoManResult(objectID);        
        rp.setAltObjectID(aip.getAltObjectID());
        rp.setVersionID(getCurrentVersionID(connection,objectID));
        return rp;
    }


    /**
     * Removes the object's files from storage first, then deletes its do_digital_object row. The
     * object ID is taken from the AIP as given, with no alternate-ID lookup.
     */
    private RepoManResult  removeObject(Connection connection,AIPackage aip)
        throws FrameworkException{        
        ObjectID objectID = aip.getObjectID();        
        
        StorageManager storageManager = m_framework.getStorageManager();
        
        // Storage failures are logged and ignored
        try
        {            
            StorageResult sres = storageManager.removeObject(objectID,"");
            m_framework.getLogger().logMessage(
                 "RepoManager_MySQL: StorageResult.removeObject = "+sres,
                 30);
        }catch(FrameworkException fe){
             m_framework.getLogger().logMessage(
                 "RepoManager_MySQL: SRB threw exception while "+
                 "deleting object. Error ignored "+fe+" status = "+
                 fe.getStatus(),
                 10);            
        }        
   
        try{    
            String sqlString =
                "DELETE FROM "+
                "do_digital_object "+
                "WHERE objectid = ?";
            m_framework.getLogger().logMessage(
                "RepoManager_MySQL: sql = "+ sqlString,30);
               
            // Only the do_digital_object row is deleted by this statement; no other table is named
            // here.
            PreparedStatement pstmt = connection.prepareStatement(sqlString);
            pstmt.setString(1, orEmpty(objectID.getObjectID()));
            pstmt.executeUpdate();
            pstmt.close();
                                        
        }catch(Exception e){
            m_framework.getLogger().logError(
                "RepoManager_MySQL: Failed to delete object. "+
                "Object: "+objectID.getObjectID()+
                " Exception: "+e,10);
            throw new FrameworkException(
                120,
                "RepoManager_MySQL: Failed to delete "+
                "object. Object: "+objectID.getObjectID()+
                " Exception: "+e);
        }
        RepoManResult rp = new RepoManResult(objectID);        
        rp.setAltObjectID(aip.getAltObjectID());
        // Reports whatever do_version still holds for this ID after the delete.
        rp.setVersionID(getCurrentVersionID(connection,objectID));
        return rp;
    }


    
    /**
     * Resolves the object by ID or alternate ID, deletes the do_version row of its current
     * version, and removes that version from storage if it had stored files. For example, with
     * versions 1 to 3, version 3 is deleted and the result reports 2.
     */
    private RepoManResult  removeVersion(Connection connection,AIPackage aip)
        throws FrameworkException{        
        ObjectID objectID = aip.getObjectID();                
        // Fills agreement and producer IDs before the alternate-ID lookup; its failures are only
        // logged.
        aip = accessGroupLookup(connection,aip); 
        
        if((objectID == null) || StringUtil.isEmpty(objectID.getObjectID())){
            objectID = getObjectID(connection,aip.getAccessGroupID(),aip.getAltObjectID());
            if(objectID != null) aip.setObjectID(objectID);
        }            
        // Return an error if object does not exist
        if(!((objectID == null) || (StringUtil.isEmpty(objectID.getObjectID())))){
            // Unlike replaceMetadata, there is no check for 0 here; with no versions the DELETE
            // matches no row and versionInStorage returns false.
            int versionID = getCurrentVersionID(connection,objectID);
            
            // Asked before the DELETE, so the answer reflects the version's do_file rows as they
            // stood beforehand.
            boolean needsRemovalFromStorage = versionInStorage(connection, objectID, versionID);
        
            String sqlString =
                    "DELETE FROM "+
                    "do_version "+
                    "WHERE objectid = ?"+
                    " AND versionid = ?";
            m_framework.getLogger().logMessage(
                    "RepoManager_MySQL: sql = "+ sqlString,30);
                   
            try (PreparedStatement pstmt = connection.prepareStatement(sqlString)) {
                pstmt.setString(1, orEmpty(objectID.getObjectID()));
                pstmt.setInt(2, versionID);
                pstmt.executeUpdate();
            }catch(Exception e){
                m_framework.getLogger().logError(
                    "RepoManager_MySQL: Failed to delete object "+
                    aip.getObjectID().getObjectID()+", version "+versionID+    
                    " Exception: "+e,5);
                throw new FrameworkException(
                    120,
                    "RepoManager_MySQL: Failed to delete object "+
                    aip.getObjectID().getObjectID()+", version "+versionID+    
                    " Exception: "+e);
            }
            
            
            
            if(needsRemovalFromStorage)
            {
                // A storage failure is logged inside removeSRBVersion and does not undo the
                // database delete.
                removeSRBVersion(objectID,versionID);
            }
            
            RepoManResult rp = new RepoManResult(objectID);        
            rp.setAltObjectID(aip.getAltObjectID());
            rp.setVersionID(getCurrentVersionID(connection,objectID));
            return rp;
        }
        m_framework.getLogger().logError(
            "RepoManager_MySQL: Failed to delete object with no object "+
            "id, accessgroup "+aip.getAccessGroupID()+" altOjectID "+
            aip.getAltObjectID(),5);
        throw new FrameworkException(110,
            "RepoManager_MySQL: Failed to delete object with no object "+
            "id, accessgroup "+aip.getAccessGroupID()+" altOjectID "+
            aip.getAltObjectID());
    }
    
    
    
    /**
     * Updates the current version's do_version row in place and rebuilds its Dublin Core. A
     * missing object (no ID and no alternate-ID match) gives status 110, and an object with no
     * versions gives status 1100.
     */
    private RepoManResult replaceMetadata(Connection connection, AIPackage aip)
        throws FrameworkException{    
        StorageManager storageManager = m_framework.getStorageManager();
        ObjectID objectID=aip.getObjectID();
        
        // Look up the object by alternate object ID if no object ID was given
        if((objectID == null) || StringUtil.isEmpty(objectID.getObjectID())){
            objectID = getObjectID(
                connection,
                aip.getAccessGroupID(),
                aip.getAltObjectID());
            if(objectID != null) aip.setObjectID(objectID);
        }
                    
        // Return an error if object does not exist
        if(!((objectID == null) || (StringUtil.isEmpty(objectID.getObjectID())))){
            int versionID = getCurrentVersionID(connection,objectID);
            if(versionID == 0){
                m_framework.getLogger().logError(
                    "RepoManager_MYSQL: replaceMetadata called for "+
                    "non-existant object. AIP = "+aip,0);
                throw new FrameworkException(1100,
                    "RepoManager_MySQL: replaceMetadata called for non-existant object "+aip.getObjectID());
            }
            
            String strSip = aip.getSip();
            if(strSip == null) strSip="";
            Document doc = aip.getMetaData();
            String strDoc="";
            if(doc != null){
                try{
                    strDoc=DOMParser.documentToString(doc);
                }catch(Exception e){
            	    m_framework.getLogger().logError(
                        "RepoManager_MySQL: Failed to create new version "+
                        "for object "+objectID+", version "+versionID+    
                        ". Exception: "+e, 5);
                    throw new FrameworkException(e);            	    
                }
            }
            
            
            
            // The UPDATE is kept in three parts that are logged separately and concatenated for
            // execution. Parameters 1 to 2 belong to the first part, 3 to 4 to the second and 5 to
            // 6 to the WHERE clause.
            String sqlStringPart1 =
            "UPDATE do_version "+
            " SET  versiondatetime=?,"+
            " profilename=?,";
            
            String sqlStringPart2 =
            " sip_metadata=?,"+
            " aip_metadata=?";
            
            String sqlStringPart3 =                
                " WHERE  (objectid = ?"+
                " AND "+
                " versionid = ?)";
        
            m_framework.getLogger().logMessage(
                "RepoManager_MySQL: sql to update metadata: "+
                sqlStringPart1+" sip_metadata='<SIP>, aip_metadata=<METADATA>",30);
                
            m_framework.getLogger().logMessage(
                "RepoManager_MySQL: sql to update metadata (SIP and MetaData): "+
                sqlStringPart2+" "+strSip+", "+strDoc,40);
            m_framework.getLogger().logMessage(
                "RepoManager_MySQL: sql to update metadata (where clause): "+
                sqlStringPart3,30);

            try (PreparedStatement pstmt = connection.prepareStatement(
                    sqlStringPart1+sqlStringPart2+sqlStringPart3)) {
                pstmt.setString(1, orEmpty(aip.getDatetime()));
                pstmt.setString(2, orEmpty(aip.getProfile()));
                pstmt.setString(3, strSip);
                pstmt.setString(4, strDoc);
                pstmt.setString(5, orEmpty(objectID.getObjectID()));
                pstmt.setInt(6, versionID);
                pstmt.executeUpdate();
            }catch(Exception e){
                m_framework.getLogger().logError(
                    "RepoManager_MySQL: Failed to update metadata "+
                    "for object "+objectID+", version "+versionID+    
                    ". Exception: "+e, 5);
                throw new FrameworkException(
                    120,
                    "Failed to update metadata "+
                    "for object "+objectID+", version "+versionID+
                    " Exception: "+e);
            }     
            
                    
            // Delete-then-add replaces every Dublin Core row of this version. An AIP with no
            // Dublin Core leaves the version with none.
            removeDublinCore(connection,aip,versionID);            
            addDublinCore(connection,aip,versionID);
	
            // Same debug switch as addVersion, thrown after the update so the public method rolls
            // it back.
            if(debugSwitch == DEBUG_FORCE_THROWBACK){
                m_framework.getLogger().logMessage(
                    "RepoManager_MySQL: debugSwitch forced "+
                    "throwback at end of addVersion",5);
                throw new FrameworkException(
                    1100,
                    "Exception forced due to debugSwitch");
            }         
            RepoManResult rp = new RepoManResult(objectID);        
            rp.setAltObjectID(aip.getAltObjectID());
            rp.setVersionID(getCurrentVersionID(connection,objectID));
            return rp;
        }
        m_framework.getLogger().logError(
            "RepoManager_MySQL: Failed to replace metadata "+
            "with no object id, accessgroup "+aip.getAccessGroupID()+" altOjectID "+
            aip.getAltObjectID(),5);
        throw new FrameworkException(110,
            "RepoManager_MySQL: Failed to replace metadata "+
            "with no object id, accessgroup "+aip.getAccessGroupID()+" altOjectID "+
            aip.getAltObjectID());
    }
    
    
    
    /**
     * Checks an AIP against the database without writing to it; updateDBObjects is false in both
     * consistency checks. If no stored object matches, it instead verifies that the submitter,
     * service, access group and any given collection exist, and returns a result whose object ID
     * is null.
     */
    private RepoManResult verifyVersion(Connection connection,AIPackage aip)
        throws FrameworkException{
        ObjectID objectID = aip.getObjectID();
        
        // If there is an object ID, check if it exists in the database and is consistant with AIP
        
        if( (objectID != null) 
            && 
            StringUtil.isNotEmpty(objectID.getObjectID())
            &&  
            objectExists(connection,objectID)){
            
            // With updateDBObjects false, an empty stored alternate ID stays empty; only the AIP
            // can be changed by this check.
            checkIfObjectIsConsistantWithAIP(connection,objectID,objectID,false,aip);
            
            m_framework.getLogger().logMessage(
                "RepoManager_MYSQL: verifyVersion "+
                "matched database "+objectID+" AIP = "+aip,5);
            RepoManResult rp = new RepoManResult(objectID);                
            rp.setAltObjectID(aip.getAltObjectID());
            rp.setVersionID(getCurrentVersionID(connection,objectID));
            return rp;
        }
        
        // Try to find object based on altObjectID
        if(StringUtil.isNotEmpty(aip.getAltObjectID())){
            ObjectID dbObjectID=getObjectID(connection,aip.getAccessGroupID(),aip.getAltObjectID());
            if(dbObjectID != null){
                m_framework.getLogger().logMessage(
                    "RepoManager_MySQL: getObjectID found existing object "+dbObjectID,5);
                                
                checkIfObjectIsConsistantWithAIP(connection,objectID,dbObjectID,false,aip);
                
                if( 
                    (objectID != null) &&
                    (StringUtil.isNotEmpty(objectID.getObjectID()))
                ){
                    aip.setObjectID(dbObjectID);
                }
                
                m_framework.getLogger().logMessage(
                    "RepoManager_MySQL: verifyVersion found existing object "+dbObjectID,5);

                RepoManResult rp = new RepoManResult(dbObjectID);                
                rp.setAltObjectID(aip.getAltObjectID());
                rp.setVersionID(getCurrentVersionID(connection,dbObjectID));
                return rp;
            }
        }
        
       
        // If no objectID or it can't be found...at least now check if we have the rest of the data.
        
        checkDbTable(connection,"ad_user","userid",aip.getSubmitterID(),
            105);
        
        // The submitter has already been checked against ad_user. The collection is optional and
        // is checked only when the AIP names one.
        if( 
            (StringUtil.isNotEmpty(aip.getCollectionID())) &&
            (!StringUtil.isEmpty(aip.getCollectionID()))
        ){
            checkDbTable(connection,"ad_collection","collectionid",aip.getCollectionID(),
                102);
        }
            
        // Each check throws if its value is missing from the lookup table, so the first missing
        // value ends the verification.
        checkDbTable(connection,"ad_service","serviceid",aip.getService(),
            103);

        checkDbTable(connection,"ad_access_group","accessgroupid",aip.getAccessGroupID(),
            104);
        
        // A null object ID in the result means no stored object matched, although the reference
        // data did.
        RepoManResult rp = new RepoManResult(null);                         
        rp.setAltObjectID(aip.getAltObjectID());
        return rp;
    }
    
    
    /**
     * If several rows share the alternate ID and access group, the first row returned is used; no
     * ORDER BY decides which one that is.
     */
    private ObjectID getObjectID(Connection connection,String accessGroupID, String altObjectID)
        throws FrameworkException{    
        String sqlString =
            "SELECT objectid "+
            "FROM do_digital_object "+
            "WHERE altObjectid = ?"+
            " AND accessgroupid = ?";
        m_framework.getLogger().logMessage(
            "RepoManager_MySQL: sql = "+ sqlString,30);
        try (PreparedStatement pstmt = prepareQuery(connection, sqlString)) {
            pstmt.setString(1, orEmpty(altObjectID));
            pstmt.setString(2, orEmpty(accessGroupID));
            ResultSet resultSet = pstmt.executeQuery();
            if(!resultSet.first()){
                return null;
            }
            return new ObjectID(resultSet.getString(1));                                
        }catch(Exception e){
            m_framework.getLogger().logError(
                "RepoManager_MySQL: Failed in search for "+
                "accessGroupID: "+accessGroupID+" with alternate object "+
                "ID: "+altObjectID+" Exception: "+e,10);
            throw new FrameworkException(
                120,
                "RepoManager_MySQL: Failed in search for "+
                "accessGroupID: "+accessGroupID+" with alternate object "+
                "ID: "+altObjectID+" Exception: "+e);
        }        
    }
    
    
    /**
     * A null ObjectID gives false without a query. A non-null one with a null ID string is looked
     * up as the empty string.
     */
    private boolean objectExists(Connection connection,ObjectID objectID)
        throws FrameworkException{    
        if(objectID == null) return false;
        String sqlString =
            "SELECT objectid "+
            "FROM do_digital_object "+
            "WHERE objectid = ?";
        m_framework.getLogger().logMessage(
            "RepoManager_MySQL: sql = "+ sqlString,30);
        try (PreparedStatement pstmt = prepareQuery(connection, sqlString)) {
            pstmt.setString(1, orEmpty(objectID.getObjectID()));
            ResultSet resultSet = pstmt.executeQuery();
            
            return resultSet.first();                                
        }catch(Exception e){
            m_framework.getLogger().logError(
                "RepoManager_MySQL: Failed when "+
                "checking if object exists. Object: "+
                objectID.getObjectID()+" Exception: "+e,10);
            throw new FrameworkException(
                120,
                "RepoManager_MySQL: Failed when "+
                "checking if object exists. Object: "+
                objectID.getObjectID()+" Exception: "+e);
        }        
    }
    
    
    /**
     * True when the version has at least one do_file row whose usage type is not remote-resource.
     * addFileComponent stores a missing usage type as an empty string, which this comparison
     * counts as stored.
     */
    private boolean versionInStorage(Connection connection,ObjectID objectID, int versionId)
        throws FrameworkException{    
        if(objectID == null) return false;
        String sqlString =
            "SELECT objectid "+
            "FROM do_file "+
            "WHERE objectid = ?"+
            " AND versionid = ? AND usagetype != 'remote-resource'";
        m_framework.getLogger().logMessage(
            "RepoManager_MySQL: sql = "+ sqlString,30);
        try (PreparedStatement pstmt = prepareQuery(connection, sqlString)) {
            pstmt.setString(1, orEmpty(objectID.getObjectID()));
            pstmt.setInt(2, versionId);
            ResultSet resultSet = pstmt.executeQuery();
            
            return resultSet.first();                                
        }catch(Exception e){
            m_framework.getLogger().logError(
                 "RepoManager_MySQL: Failed when "+
                "checking if versionInStorage. Object: "+
                objectID.getObjectID()+" Version: "+versionId+" Exception: "+e,
                10);
            throw new FrameworkException(
                120,
                "RepoManager_MySQL: Failed when "+
                "checking if versionInStorage. Object: "+
                objectID.getObjectID()+" Version: "+versionId+" Exception: "+e);
        }        
    }
    
    /**
     * MAX over no rows yields SQL NULL, which getInt returns as 0, so 0 means no versions. Rows
     * with versionid 1, 2 and 5 give 5, because the maximum is taken, not a count.
     */
    private int getCurrentVersionID(Connection connection,ObjectID objectID)
        throws FrameworkException{        
        try{
            String sqlString =
                "SELECT MAX(versionid) "+
                "FROM do_version "+
                "WHERE objectid = ?";
            m_framework.getLogger().logMessage(
                "RepoManager_MySQL: sql to find highest version id: "+
                sqlString,30);
            PreparedStatement pstmt = prepareQuery(connection, sqlString);
            pstmt.setString(1, orEmpty(objectID.getObjectID()));
            ResultSet resultSet = pstmt.executeQuery();
            int result=0;
            if(resultSet.first()) result = resultSet.getInt(1);
            pstmt.close();
            m_framework.getLogger().logMessage(
                 "RepoManager_MySQL: getCurrentVersionID("+
                objectID.getObjectID()+") = "+result,20);
            return result;                                
        }catch(Exception e){
            m_framework.getLogger().logError(
                "RepoManager_MySQL: Failed to return "+
                "current version id. Object: "+
                objectID.getObjectID()+" Exception: "+e,
                5);
            throw new FrameworkException(
                120,
                "RepoManager_MySQL: Failed to return current "+
                "version id. Object: "+
                objectID.getObjectID()+" Exception: "+e);
        }        
    }
 
    /**
     * Best effort only: any exception from storage is logged and swallowed. Callers can therefore
     * use it on failure paths without masking their own exception.
     */
    private void removeSRBVersion(ObjectID objectID,int versionID)
    {
        try
        {
            StorageManager storageManager = m_framework.getStorageManager();
            storageManager.removeVersion(objectID,versionID,"");
            m_framework.getLogger().logMessage(
                "RepoManager_MySQL: removeSRBVersion ("+
                objectID+","+versionID+")",30);
        }catch(Exception e){
            m_framework.getLogger().logMessage(
                "RepoManager_MySQL: removeSRBVersion ("+
                objectID+","+versionID+" failed with exception "+e,
                30);
        }
    }
    /**
     * Resolves the object the same way as replaceMetadata, then swaps the Dublin Core rows of the
     * current version. Status 110 means no object was found, and 1100 means it has no versions.
     */
    private RepoManResult replaceDublinCore(Connection connection, AIPackage aip)
        throws FrameworkException{    
        ObjectID objectID = aip.getObjectID();
        
        // Look up the object by alternate object ID if no object ID was given
        if((objectID == null) || StringUtil.isEmpty(objectID.getObjectID())){
            objectID = getObjectID(connection,aip.getAccessGroupID(),aip.getAltObjectID());
            if(objectID != null) aip.setObjectID(objectID);
        }
                    
        // Return an error if object does not exist
        if(!((objectID == null) || (StringUtil.isEmpty(objectID.getObjectID())))){
            int versionID = getCurrentVersionID(connection,objectID);
            if(versionID == 0){
                m_framework.getLogger().logError(
                    "RepoManager_MYSQL: replaceDublinCore "+
                    "called for non-existant object. AIP = "+
                    aip,0);
                throw new FrameworkException(1100,
                    "RepoManager_MySQL: replaceDublinCore called "+
                    "for non-existant object "+aip.getObjectID());
            }
            removeDublinCore(connection,aip,versionID);                      
            addDublinCore(connection,aip,versionID);
                
            m_framework.getLogger().logMessage("RepoManager: done with replace dublin core",10);
            RepoManResult rp = new RepoManResult(objectID);                                    
            rp.setAltObjectID(aip.getAltObjectID());
            rp.setVersionID(getCurrentVersionID(connection,objectID));
            return rp;
        }
        m_framework.getLogger().logError(
            "RepoManager_MySQL: Failed to replace DublinCore "+
            "with no object id, accessgroup "+aip.getAccessGroupID()+" altOjectID "+
            aip.getAltObjectID(),5);
        throw new FrameworkException(110,
            "RepoManager_MySQL: Failed to replace DublinCore "+
            "with no object id, accessgroup "+aip.getAccessGroupID()+" altOjectID "+
            aip.getAltObjectID());
    }

    /**
     * Reads the first qdc element of the AIP's Dublin Core and stores each child element as one
     * do_dublincore row. seq counts only stored rows, because empty values are skipped without
     * using a number. For example, children title "A", creator "" and subject "B" give title at
     * seq 0 and subject at seq 1.
     */
    private void addDublinCore(Connection connection,AIPackage aip,int versionID)
        throws FrameworkException{        
        DOMParser parser = new DOMParser();
        Document dublin = aip.getDublinCore();
        if(dublin == null){
            m_framework.getLogger().logMessage(
                "RepoManager_MYSQL: There are 0 dublin core "+
                "descriptors for object "+aip.getObjectID().getObjectID()+
                "."+versionID,5);   
        }else{                
            NodeList nl = dublin.getElementsByTagName("qdc");
            Node n = nl.item(0);    
            Element qdc = (Element) n;    
            Vector cList = DOMParser.getChildList(qdc, null);
            Element ele;
            String tag,value,qualifier;
            int seq = 0, pos;
            for (int i=0; i<cList.size(); i++)
            {
                ele = (Element) cList.elementAt(i);
                tag = ele.getTagName();
                value = DOMParser.getSimpleElementText(ele);
                qualifier = "";
                // A tag of the form "name.qualifier" is split at the last dot
                pos = tag.lastIndexOf('.');
                // pos > 0 leaves a tag whose only dot is its first character unsplit.
                // "title.alternative" gives name "title" and qualifier "alternative", and "a.b.c"
                // gives "a.b" and "c".
                if(pos > 0){
                    qualifier = tag.substring(pos+1);
                    tag = tag.substring(0,pos);
                }
                // The returned value is the seq to use for the next child.
                seq = addDublinCoreComponent(
                    connection,aip.getObjectID(),versionID,
                    seq,tag,qualifier,value);        
                        
            }
            m_framework.getLogger().logMessage("RepoManager: done with add dublin core",10);
        }
    }
    
    
    /**
     * Deletes every do_dublincore row of the version. The object is bound by the ObjectID's
     * toString form.
     */
    private void removeDublinCore(Connection connection, AIPackage aip,
        int versionID)
        throws FrameworkException{        
        String objectID = aip.getObjectID().toString();
        String sqlString =
            "DELETE FROM "+
            "do_dublincore "+
            "WHERE (objectid = ?"+
            " AND "+
            "versionid = ?)";
        m_framework.getLogger().logMessage(
            "RepoManager_MySQL: sql to remove dublin core = "+
            sqlString,30);    
        try (PreparedStatement pstmt = connection.prepareStatement(sqlString)) {
            pstmt.setString(1, orEmpty(objectID));
            pstmt.setInt(2, versionID);
            pstmt.executeUpdate();
        }catch(Exception e){
            m_framework.getLogger().logError(
                "RepoManager_MySQL: Failed to remove "+
                "dublin core for object"+objectID+
                " and version "+versionID+
                " Exception: "+e, 10);
            throw new FrameworkException(
                120,
                "RepoManager_MySQL: Failed to remove dublin "+
                "core for object"+objectID+" and version "+versionID+
                " Exception: "+e);
        }
    }
    
    /**
     * Deletes only the rows for one image ID, so the version's other derivatives are kept.
     */
    private void removeImageDerivative(Connection connection, ObjectID objectID,
        int versionID, String imageID)
        throws FrameworkException{        
        String sqlString =
            "DELETE FROM "+
            "do_image_derivative "+
            "WHERE (objectid = ?"+
            " AND "+
            "versionid = ?"+
            " AND "+
            "imageid = ?)";
        m_framework.getLogger().logMessage(
            "RepoManager_MySQL: sql to remove image "+
            "derivatives = "+sqlString,30);    
        try (PreparedStatement pstmt = connection.prepareStatement(sqlString)) {
            pstmt.setString(1, orEmpty(objectID.getObjectID()));
            pstmt.setInt(2, versionID);
            pstmt.setString(3, orEmpty(imageID));
            pstmt.executeUpdate();
        }catch(Exception e){
            m_framework.getLogger().logError(
                "RepoManager_MySQL: Failed to remove "+
                "image derivatives for object"+objectID+
                " and version "+versionID+
                " Exception: "+e, 10);
            throw new FrameworkException(
                120,
                "RepoManager_MySQL: Failed to remove image derivatives "+
                "for object"+objectID+" and version "+versionID+
                " Exception: "+e);
        }
    }

    /**
     * For each derivative in the AIP's table, any row with the same image ID is deleted before the
     * new one is inserted, so adding a derivative twice replaces it rather than duplicating it.
     * Hashtable enumeration order is unspecified, so insertion order is too. An absent or empty
     * table only logs and returns.
     */
    private void addImageDerivatives(Connection connection, AIPackage aip,int versionID)
        throws FrameworkException{    
        Hashtable imageDerivatives = aip.getImageDerivatives();
        if(
          (imageDerivatives==null) ||
          (imageDerivatives.isEmpty())
        ){
            m_framework.getLogger().logMessage(
                "RepoManager_MYSQL: There are 0 image "+
                "derivatives for object "+aip.getObjectID().getObjectID()+
                "."+versionID,5);    
            return;
        }
        Enumeration enumeration = imageDerivatives.elements();        
        while(enumeration.hasMoreElements()){
            ImageDerivative im = (ImageDerivative)enumeration.nextElement();
            
            removeImageDerivative(connection,aip.getObjectID(),versionID,
                im.getID());
            
            addOneImageDerivative(connection,aip.getObjectID(),versionID,
                im.getID(),
                im.getMimeType(),
                im.getXAxis(),
                im.getYAxis(),
                im.getByteArray()); 
        }
        m_framework.getLogger().logMessage("RepoManager: done with add dublin core",10);    
    }

    /**
        check if the aip datafields agreed with db
    */
    private void checkIfObjectIsConsistantWithAIP(Connection connection,ObjectID incomingObjectID,
        ObjectID databaseObjectID,boolean updateDBObjects,AIPackage aip)
        throws FrameworkException{
            
        // incomingObjectID is the AIP's own ID and databaseObjectID the one found in the database.
        // A non-empty incoming ID that is not equal to it means the alternate ID already belongs
        // to another object.
        if(
            (incomingObjectID != null) && 
            StringUtil.isNotEmpty(incomingObjectID.getObjectID()) &&            
            !incomingObjectID.equals(databaseObjectID)
        ){
        
            m_framework.getLogger().logError(
                "RepoManager_MySQL: AIPackage is inconsistant "+
                "with object: AltObjectID is already used for "+databaseObjectID,
                10);
            throw new FrameworkException(100,
                "AltObjectID is already used for "+databaseObjectID);
        }
        
        // The stored row must match service and access group, and also collection when the AIP
        // names one. An AIP without a collection matches any stored collection, including none.
        String collectionValue = aip.getCollectionID();
        String collectionPart = "";
        if(StringUtil.isNotEmpty(collectionValue))
             collectionPart=" AND collectionid = ?";
        
        String sqlString =
            "SELECT  altobjectid "+
            "FROM do_digital_object "+
            "WHERE objectid = ?"+
            collectionPart+
            " AND serviceid = ?"+
            " AND accessgroupid = ?";
            
        m_framework.getLogger().logMessage(
                "RepoManager_MySQL: sql for object search = "+sqlString,30);
            
        // Placeholders are numbered with a running index because the collection parameter is
        // present only when the AIP has a collection. That makes service 2 or 3 and access group 3
        // or 4.
        try (PreparedStatement pstmt = prepareQuery(connection, sqlString)) {
            int index = 1;
            pstmt.setString(index++, orEmpty(databaseObjectID.getObjectID()));
            if(StringUtil.isNotEmpty(collectionValue))
                pstmt.setString(index++, collectionValue);
            pstmt.setString(index++, orEmpty(aip.getService()));
            pstmt.setString(index++, orEmpty(aip.getAccessGroupID()));
            ResultSet resultSet = pstmt.executeQuery();
            // No row means the object is stored under a different service, access group or
            // collection than the AIP gives.
            if(!resultSet.first()){
                m_framework.getLogger().logError(
                    "RepoManager_MySQL: AIPackage is inconsistant with object "+
                    databaseObjectID,10);
                throw new FrameworkException(100,
                    "Object inconsistant with AIPackage");
            }

            // At this point, objectID is a match.
            // Get the altObjectID from db and check if it is consistant with incoming
        
            String altObj = resultSet.getString(1);
            // Only two differing non-empty alternate IDs conflict; if either side is empty there
            // is no conflict.
            if(
                StringUtil.isNotEmpty(altObj) && 
                StringUtil.isNotEmpty(aip.getAltObjectID()) && 
                !altObj.equals(aip.getAltObjectID())
            ){

                m_framework.getLogger().logError(
                    "RepoManager_MySQL: AIPackage is inconsistant with object "+
                    databaseObjectID,
                    0);
                throw new FrameworkException(100,
                    "ObjectID inconsistant with AIPackage");
            }
            
            // Put altobjId from DB into aip 
            if(StringUtil.isNotEmpty(altObj)) {                
                aip.setAltObjectID(altObj);                                 
                aip = accessGroupLookup(connection,aip); 
                m_framework.getLogger().logMessage(
                    "RepoManager_MySQL: AIPackage was updated with alt obj "+
                    altObj,10);
                return;
            }
            
            // Reached only when the stored alternate ID is empty. With updateDBObjects true, the
            // AIP's value is written to the row, so addObject can attach an alternate ID to an
            // object that lacked one.
            if(
                updateDBObjects &&  
                StringUtil.isNotEmpty(aip.getAltObjectID())
            ){
                addAltObjectId(connection,databaseObjectID,aip.getAltObjectID());
                m_framework.getLogger().logMessage(
                    "RepoManager_MySQL: Alt "+
                    "Obj in db was updated from AIP",10);
            }
            m_framework.getLogger().logMessage(
                "RepoManager_MySQL: AIPackage is consistant with object "+
                databaseObjectID,10);
         
            
        }catch(Exception e){
            m_framework.getLogger().logError(
                "RepoManager_MySQL: Failed in "+
                "alt object search for object"+databaseObjectID+
                " Exception: "+e,10);
            throw new FrameworkException(
                120,
                "RepoManager_MySQL: Failed in "+
                "alt object search for object"+databaseObjectID+
                " Exception: "+e);
        }
    }
    
    /**
     * The object is bound via String.valueOf, which uses its toString form, or "null" for a null
     * reference.
     */
    private void addAltObjectId(Connection connection, ObjectID objectID, String alternateID)
        throws FrameworkException{    
        String sqlString = 
            "UPDATE do_digital_object "+
            "SET altobjectID = ? "+
            "WHERE objectid = ?";
        m_framework.getLogger().logMessage(
            "RepoManager_MySQL: sql to insert alt object ID: "+sqlString,
            30);    
        try (PreparedStatement pstmt = connection.prepareStatement(sqlString)) {
            pstmt.setString(1, orEmpty(alternateID));
            pstmt.setString(2, String.valueOf(objectID));
            pstmt.executeUpdate();
        }catch(Exception e){
            m_framework.getLogger().logError(
                "RepoManager_MySQL: Failed to create add the alternate "+
                "object "+alternateID+" for object "+objectID+
                ". Exception: "+e, 10);
            
            throw new FrameworkException(120,
                "RepoManager_MySQL: Failed to create add the "+
                "alternate object "+alternateID+ 
                " for object "+objectID+". Exception: "+e);
        }
            
    }
    
    /**
     * Inserts one do_file row. A techinfo document that cannot be serialized is logged and stored
     * as an empty string without failing the version, and a null or empty URI is also stored as an
     * empty string.
     */
    private void addFileComponent(
        Connection connection,
        ObjectID objectID,
        int versionID,
        int seqNum, 
        String name,
        String storageId,
        String mimeType,
        URI uri,
        Document techInfoDoc,
        long size,
        String checksum,
        String checksumType,
        String usageType)
        throws FrameworkException{    
        String techInfo = "";
        if(techInfoDoc != null){
            try{
                techInfo = DOMParser.documentToString(techInfoDoc);
            }catch(Exception e){
                m_framework.getLogger().logError(
                    "RepoManager_MySQL: techInfo could "+
                    "not be parsed for Object "+objectID+
                    ", version = "+versionID,30);
                techInfo = "";
            }
        } 
        String uriString = "";
        if(
            (uri != null) &&
            StringUtil.isNotEmpty(uri.toString())
        ){
            uriString = uri.toString();
        }
        
        String sqlString =
            "INSERT into do_file (objectid, "+
            "versionid, seq, fileid, mimetype, uri, "+
            "techinfo,  storageid, filesize, checksum, "+  
            "checksumType, usageType ) values "+
            "(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
             
          
        m_framework.getLogger().logMessage(
            "RepoManager_MySQL: sql to insert file "+
            "component: "+ sqlString,30);
        try (PreparedStatement pstmt = connection.prepareStatement(sqlString)) {
            pstmt.setString(1, orEmpty(objectID.getObjectID()));
            pstmt.setInt(2, versionID);
            pstmt.setInt(3, seqNum);
            pstmt.setString(4, orEmpty(name));
            pstmt.setString(5, orEmpty(mimeType));
            pstmt.setString(6, uriString);
            pstmt.setString(7, techInfo);
            pstmt.setString(8, orEmpty(storageId));
            // The size is -1 for remote resources and whenever storage reported none.
            pstmt.setLong(9, size);
            pstmt.setString(10, orEmpty(checksum));
            pstmt.setString(11, orEmpty(checksumType));
            pstmt.setString(12, orEmpty(usageType));
            pstmt.executeUpdate();
        }catch(Exception e){
            m_framework.getLogger().logError(
                "RepoManager_MySQL: Failed to add "+
                "file component "+seqNum+
                " for object "+objectID+
                " with name "+name+
                ". Exception: "+e, 10);
            throw new FrameworkException(
                120,
                "RepoManager_MySQL: Failed to add the "+
                "file component "+seqNum+" for object "+objectID+" with name "+name+
                ". Exception: "+e);
        }
    }

    /**
     * Inserts one derivative row. The image bytes are bound directly with setBytes into the
     * image_base64 column, and the image ID and MIME type are bound as given, without the orEmpty
     * mapping used elsewhere.
     */
    private void addOneImageDerivative(Connection connection, 
        ObjectID objectID,
        int versionID, 
        String  imageID, 
        String  imageMimeType,
        int xAxis,
        int yAxis,
        byte[] byteArray)
            throws FrameworkException{    
      
        String  sqlString =
            "INSERT into do_image_derivative (objectid, "+
            "versionid, imageid, mimetype, x_axis, "+
            "y_axis,  image_base64 ) VALUES ( "+" ?, ?, ?, ?, ?, ?, ?);";
         try (PreparedStatement pstmt = connection.prepareStatement(sqlString)) {
             pstmt.setString
                 (1, StringUtil.sqlEsc(objectID.getObjectID()));        
             pstmt.setInt(2, versionID);
             pstmt.setString
                 (3, imageID);        
             pstmt.setString
                 (4, imageMimeType);        
             pstmt.setInt(5, xAxis);
             pstmt.setInt(6, yAxis);
             pstmt.setBytes(7, byteArray);
        
            m_framework.getLogger().logMessage(
                "RepoManager_MySQL: sql to insert "+
                "an image derivative: "+sqlString,30);
            pstmt.execute();
         } catch (Exception e) {
            m_framework.getLogger().logError(
                "RepoManager_MySQL: Failed to add "+
                "image derivative "+imageID+
                " for object "+objectID+
                " and version "+versionID+
                ". Exception: "+e,10);
            throw new FrameworkException(
                120,
                "RepoManager_MySQL: Failed to add "+
                "image derivative "+imageID+
                " for object "+objectID+
                " and version "+versionID+
                ". Exception: "+e);
        }
    }
    
    /**
     * Returns the next sequence number: seqNum+1 after an insert, or seqNum unchanged when the
     * value is empty and nothing is written, so skipped elements leave no gap.
     */
    private int addDublinCoreComponent(Connection connection,ObjectID objectID,int versionID,
        int seqNum, String name, String qualifier, String value)
        throws FrameworkException{    
        if (StringUtil.isEmpty(value))
        {
            m_framework.getLogger().logMessage(
                "RepoManager_MySQL: dublinCore component: "+name+
                " skipped because it was empty",30);            
            return seqNum;
        }
        String sqlString =
            "INSERT into do_dublincore (objectid, "+
            "versionid, seq, name, qualifier, value) "+
            "values (?, ?, ?, ?, ?, ?)";
        m_framework.getLogger().logMessage(
            "RepoManager_MySQL: sql to insert dublin"+
            "Core component: "+sqlString,30);    
        try (PreparedStatement pstmt = connection.prepareStatement(sqlString)) {
            pstmt.setString(1, orEmpty(objectID.getObjectID()));
            pstmt.setInt(2, versionID);
            pstmt.setInt(3, seqNum);
            pstmt.setString(4, orEmpty(name));
            pstmt.setString(5, orEmpty(qualifier));
            pstmt.setString(6, value);
            pstmt.executeUpdate();
        }catch(Exception e){
            m_framework.getLogger().logError(
                "RepoManager_MySQL: Failed to add "+
                "dublinCore component "+seqNum+" for object "+objectID+
                " with name "+name+". Exception: "+e,
                10);
            throw new FrameworkException(
                120,
                "RepoManager_MySQL: Failed to add the "+
                "dublinCore component "+seqNum+
                " for object "+objectID+" with name "+name+
                ". Exception: "+e);
        }
        return seqNum+1;
    }
    
        
    /**
     * Table and column names are concatenated into the SQL text, while only the value is bound as
     * a parameter. Callers must therefore pass fixed names, as verifyVersion does.
     */
    private void checkDbTable(Connection connection,String table, String column, String value, int errorCode)
        throws FrameworkException{    
        String sqlString =
            "SELECT "+column+" "+
            "FROM "+table+" "+
            "WHERE "+column+" = ?";
        m_framework.getLogger().logMessage(
            "RepoManager_MySQL: sql for checkDbTable = "+ sqlString,30);
        try (PreparedStatement pstmt = prepareQuery(connection, sqlString)) {
            pstmt.setString(1, orEmpty(value));
            ResultSet resultSet = pstmt.executeQuery();
                
            if(!resultSet.first()){
                m_framework.getLogger().logError(
                    "RepoManager_MySQL: Could not find value "+value+
                    " in column "+column+
                    " of table "+table, 30);
                throw new FrameworkException(errorCode,
                    "RepoManager_MySQL: Failed to find "+"value "+value+
                    " in column "+column+" of table "+table);
            }
        }catch(Exception e){
            m_framework.getLogger().logError(
                "RepoManager_MySQL: Failed when checking if value "+
                value+" was in column "+column+
                " of table "+table+
                " Exception: "+e,10);
            throw new FrameworkException(
                120,
                "RepoManager_MySQL: Failed when checking if value "+value+
                " was in column "+column+" of table "+table+
                " Exception: "+e);
        }        
    }
    
    /**
     * Follows the access group to its agreement and the agreement to its producer, writes both IDs
     * into the AIP and returns the same AIP. Errors, including a missing access group or
     * agreement, are logged and not thrown, so callers continue with whatever was set. A missing
     * agreement row leaves agreementID set and producerID unchanged.
     */
    private AIPackage accessGroupLookup(Connection connection, AIPackage aip)
        throws FrameworkException{    
        String agreementID = "";
        String producerID = "";
        String accessGroupID = aip.getAccessGroupID();
        try{
            String sqlString =
                "SELECT agreementid "+
                "FROM ad_access_group " +
                "WHERE accessgroupid = ?";
            m_framework.getLogger().logMessage(
                "RepoManager_MySQL: accessGroupLookup = "+ sqlString,10);
            PreparedStatement pstmt = prepareQuery(connection, sqlString);
            pstmt.setString(1, orEmpty(accessGroupID));
            ResultSet resultSet = pstmt.executeQuery();
                
            if(!resultSet.first()){
                throw new FrameworkException(104,
                    "RepoManager_MySQL: unable to retrieve agreementID for accessGroup "+
                    accessGroupID);
            }
            
            agreementID = resultSet.getString("agreementid");
            m_framework.getLogger().logMessage(
                "RepoManager_MySQL: agreementID is "+
                agreementID,10);
                
            // Set before the producer query, so the agreement ID is kept even if that query finds
            // no row.
            aip.setAgreementID(agreementID);                
            pstmt.close();
                
            sqlString =
                "SELECT producerid "+
                "FROM ad_agreement " +
                "WHERE agreementid = ?";
            m_framework.getLogger().logMessage(
                "RepoManager_MySQL: accessGroupLookup = "+ sqlString,10);
            pstmt = prepareQuery(connection, sqlString);
            pstmt.setString(1, orEmpty(agreementID));
            resultSet = pstmt.executeQuery();
                
            if(!resultSet.first()){
                throw new FrameworkException(101,
                    "RepoManager_MySQL: unable to retrieve producerID for agreement "+
                    agreementID);
            }
            
            producerID = resultSet.getString("producerid");
            m_framework.getLogger().logMessage(
                "RepoManager_MySQL: producerID is "+
                producerID,10);
                
            aip.setProducerID(producerID);                
            pstmt.close();
        }catch(Exception e){    
            m_framework.getLogger().logError(
                "RepoManager_MySQL: Failed looking up "+
                "accessgroup information. Exception: "+e, 10);
        }
        return aip;
    }
}
