/*
 * Authenticates users and system administrators against database records and decides whether a
 * user may reach a given part of a digital object. Every database lookup goes through an
 * AdminManager fetched by name ("USER", "SYSTEMADMIN", "ACCESSGRPMEMBER") via setAdmin, and
 * passwords are compared as SecurityUtil.encrypt digests rather than as plain text. Two Hashtables
 * shared by the methods cache stored password digests per user and role ids per user and access
 * group, and setUserPassword keeps the password cache in step with the database. authenticateUser
 * and authorizeConsumer wrap the boolean checks and turn a refusal into a FrameworkException with
 * a code. initialize must run first, because every method reaches the database and logger through
 * m_fw.
 */
package org.dordabex.framework.security;

import java.util.Hashtable;
import java.util.Properties;

import org.dordabex.framework.dataManagement.AdminManager;
import org.dordabex.framework.dataModel.AdminManResult;
import org.dordabex.framework.dataModel.ObjectID;
import org.dordabex.framework.utility.Framework;
import org.dordabex.framework.utility.FrameworkException;
import org.dordabex.framework.utility.StringUtil;

public class SecurityManager_MYSQL extends SecurityManager
{
    /**
     * Set only by initialize; until then every other method would dereference null, so initialize
     * must be called first.
     */
    protected Framework m_fw = null;

    // caches: userid -> encrypted password, "userid/accessgroupid" -> role
    private Hashtable m_users = new Hashtable(50, (float) 10.0);
    /**
     * Keys are built as userID + "/" + accessGroupID, for example "u1/g7". The empty string is
     * cached for users with no membership, so a miss is also served from the cache.
     */
    private Hashtable m_userRoles = new Hashtable(100, (float) 20.0);
    
    @Override
    public void initialize(Framework fw)
    {
        // Assigned before the super call so the logger used in the catch below is reachable even
        // when that call fails.
        m_fw = fw;

        // only let the super-class open/deal with mysql database
        try
        {
            // A failure here is only logged, not rethrown, so later database calls are where it
            // will surface.
            super.initialize(fw);
        }
        catch (Exception ex)
        {
            // initialization failed; record the error
            m_fw.getLogger().logError ("SecurityManager.initialize exception:" + ex.toString(), 0);
        }
    }


    public void authenticateUser (String userID,
            String authCode)
            throws FrameworkException
    {
        try
        {
            // Checks run in order: a missing userID is reported before a missing authCode (both
            // code 1002), and only then is the password checked, giving 161 on mismatch.
            if (userID == null || userID.length() == 0)
            {
                throw new FrameworkException (1002, "userID not provided in Query");
            }

            if (authCode == null || authCode.length() == 0)
            {
                throw new FrameworkException (1002, "AuthCode not provided in Query");
            }

            if (!checkUser (userID, authCode))
            {
                throw new FrameworkException (161, "User " + userID + " not authenticated");
            }

        }

        catch (FrameworkException fe)
        {
            // Codes raised above pass through unchanged after logging; any other exception is
            // wrapped with code 1100 below.
            m_fw.getLogger().logError ("authenticateConsumer FrameworkException:" + fe.toString(), 0);
            throw fe;
        }
        catch (Exception ex)
        {
            m_fw.getLogger().logError ("authenticateConsumer Exception:" + ex.toString(), 0);
            throw new FrameworkException (1100, ex.getMessage());
        }
    }


    /**
     * check to see if user has access to the object part.
     *
     * The valid group roles for each object part are read from the
     * framework property "validGroupRoles." followed by the object part,
     * as a comma separated list.
     *
     * @param userid id of user to check access for
     * @param objectID object id to check
     * @param objectPart component of object that is to be accessed.
     */
    public boolean checkAccess (String userid,
            ObjectID objectID,
            String objectPart)
    {
        // Clears the inherited m_exception so each check starts without a leftover error.
        m_exception = null;

        if (userid == null || objectID == null)
        {
            return false;
        }

        String objectid = objectID.toString();
        if (userid.length() == 0 || objectid.length() == 0)
        {
            return false;
        }

        String accessgroupid = null;

        String selects = "select accessgroupid from do_digital_object where";
        String selectq;

        // First get the access group id
        selectq = " do_digital_object.objectid='" + escapeSql(objectid) + "'";

        try
        {
            AdminManager am = setAdmin("USER");
            // The query is fixed text plus the escaped id, e.g. id abc gives "select accessgroupid
            // from do_digital_object where do_digital_object.objectid='abc'"; only the first row
            // is read.
            AdminManResult adminResult = am.cmd (selects + selectq);
            Properties row = adminResult.getRow();
            // An unknown object means no access group, so access is denied.
            if (row == null)
            {
                m_fw.getLogger().logMessage ("SecurityManager.checkAccess null row", 10);
                return false;
            }
            accessgroupid = row.getProperty("accessgroupid");

            // discover if the userid has permission to access the objectPart (e.g. online or "view")

            // check for group role, or empty if none
            boolean checkGroupRole =false;

            String groupRoleString = getGroupRole(userid, accessgroupid);

            // An empty role means the user belongs to no role in this group, so access is denied
            // without reading the role list.
            if (StringUtil.isEmpty(groupRoleString))
            {
                checkGroupRole=false;
            }
            else
            { // ok - roles within group. Do any valid roles match the groups role?
                // The list is read from the property "validGroupRoles." + objectPart, e.g.
                // "validGroupRoles.view". An unset property ends in the catch below, so access is
                // denied.
                String validRoleString = m_fw.getProperty("validGroupRoles."+objectPart);
                String [] validRoles = validRoleString.split(",");
                // Entries are compared untrimmed and without regard to case: with list
                // "owner,reader" and role "Reader" the second entry matches, and after a match
                // later entries are skipped.
                for (int i=0; i<validRoles.length; i++)
                {
                    if (!checkGroupRole){
                    checkGroupRole = groupRoleString.equalsIgnoreCase(validRoles[i]);
                    }
                }

            }

            if (!checkGroupRole)
            {
                m_fw.getLogger().logMessage ("SecurityManager.checkAccess user not authorized to see "
                        + objectPart
                        + " for object: "
                        + objectid, 10);

            	}
            return checkGroupRole;

        }

        catch (Exception ex)
        {
            // Any failure, including a database error, denies access.
            m_fw.getLogger().logError ("SecurityManager.checkAccess exception:" + ex.toString(), 3);
            m_fw.getLogger().logMessage ("SecurityManager.checkAccess traceStack:" + StringUtil.stackTrace (ex), 3);
            return false;
        }

    }


    public boolean checkUser(String userID, String password)
    {
        // Goes through the password cache, so a repeated correct password needs no database read.
        return checkPassword (userID, password);
    }


    public boolean checkSysAdmin(String adminid, String password)
    {
        try
        {
            m_exception = null;
            // Admins are not cached; each call reads the SYSTEMADMIN record keyed by adminid.
            AdminManager am = setAdmin("SYSTEMADMIN");
            Properties prop = new Properties();
            prop.setProperty("adminid", adminid);

            // get the admin info from the database.
            AdminManResult result = am.get(prop);

            Properties row = result.getRow();
            if (row == null)
            {
                return false;
            }

            String dbPassword = row.getProperty("password");
            if (dbPassword == null)
            {
                return false;
            }

            // Uses the same MD5 digest as user passwords; a null password makes encrypt throw,
            // which the catch turns into false.
            String encrypt = SecurityUtil.encrypt(password);
            if (!encrypt.equals(dbPassword))
            {
                return false;
            }
            
            m_fw.getLogger().logMessage("SecurityManager.checkSysAdmin sucessful", 10);

            return true;
        }
        catch (Exception ex)
        {
            return false;
        }
    }


    public String getGroupRole(String userID, String accessGroupID)
            throws FrameworkException
    {
        // check for cache
        String role = (String) m_userRoles.get (userID + "/" + accessGroupID);
        if (role != null)
        {
            return role;
        }

        // not found, open database and check
        AdminManager am = setAdmin("ACCESSGRPMEMBER");
        // setAdmin is called before this try, so a missing admin manager reaches the caller as an
        // exception instead of returning "".
        try
        {
            Properties prop = new Properties();
            prop.setProperty("userid", userID);
            prop.setProperty("accessgroupid", accessGroupID);

            // get the group membership from the database.
            AdminManResult result = am.get(prop);

            // No membership row gives "", which is cached like a real role.
            Properties row = result.getRow();
            if (row == null)
            {
                role = "";
            }
            else
            {
                role = row.getProperty ("roleid");
                if (role == null)
                {
                    role = "";
                }
            }

            // save to hashtable for caching
            if (role != null)
            {
                // role is never null at this point, so every lookup that reaches here is cached.
                m_userRoles.put (userID + "/" + accessGroupID, role);
            }
            return role;
        }
        catch (Exception ex)
        {
            m_fw.getLogger().logError ("SecurityManager.checkAccess exception:" + ex.toString(), 3);
            m_fw.getLogger().logMessage ("SecurityManager.checkAccess traceStack:" + StringUtil.stackTrace (ex), 3);
            // Errors return "" without caching, so the next call queries again.
            return "";
        }
    }


    public void setUserPassword(String userid, String password) throws FrameworkException
    {
        setPassword(userid, password);
    }


    /**
     * check to see if consumer has access to an object and then to a part
     *
     * @param consumerID consumer
     * @param objectID object to check
     * @throws FrameworkException
     */
    public void authorizeConsumer (String consumerID,
            ObjectID objectID,
            String objectPart)
            throws FrameworkException
    {
        try
        {
            if (consumerID == null || consumerID.length() == 0)
            {
                throw new FrameworkException (1002, "ConsumerID not provided in Query");
            }

            if (objectID == null || objectID.toString().length() == 0)
            {
                throw new FrameworkException (1002, "ObjectID not provided in Query");
            }

            // objectExists is consulted only after a refusal, to choose between code 110 (no such
            // object) and 160 (object exists but user not allowed).
            if (!checkAccess (consumerID, objectID, objectPart))
            {
                if (! objectExists (objectID))
                {
                    throw new FrameworkException (110, "Object does not exist:" + objectID);
                }
                else
                {
                    throw new FrameworkException (160, "User " + consumerID + " not authorized to retrieve object:" + objectID);
                }
            }
        }

        catch (FrameworkException fe)
        {
            m_fw.getLogger().logError ("authorizeConsumer: FrameworkException:" + fe.toString(), 0);
            throw fe;
        }
        catch (Exception ex)
        {
            m_fw.getLogger().logError ("authorizeConsumer Exception:" + ex.toString(), 0);
            throw new FrameworkException (1100, ex.getMessage());
        }
    }


    /**
     * check to see if object exists
     *
     * @param objectID object to check
     */
    public boolean objectExists (ObjectID objectID)
    {
        m_exception = null;

        if (objectID == null)
        {
            return false;
        }

        String objectid = objectID.toString();
        if (objectid.length() == 0)
        {
            return false;
        }

        String selects = "select objectid from do_digital_object where";
        String selectq;

        selectq = " objectid='" + escapeSql(objectid) + "'";

        try
        {
            AdminManager am = setAdmin("USER");
            // Only whether a first row exists matters; its contents are ignored.
            AdminManResult adminResult = am.cmd (selects + selectq);
            Properties row = adminResult.getRow();
            if (row != null)
            {
                return true;
            }
        }
        catch (Exception ex)
        {
            m_fw.getLogger().logError ("SecurityManager.objectExists exception:" + ex.toString(), 3);
            return false;
        }
        return false;
    }


    /**
     * check to see if the object has any files
     *
     * @param objectID object to check
     */
    public boolean componentsExist (ObjectID objectID)
    {
        m_exception = null;

        if (objectID == null)
        {
            return false;
        }

        String objectid = objectID.toString();
        if (objectid.length() == 0)
        {
            return false;
        }

        String selects = "select objectid from do_file where";
        String selectq;

        // First get the do_file
        selectq = " objectid='" + escapeSql(objectid) + "'";

        try
        {
            AdminManager am = setAdmin("USER");
            // True when at least one do_file row carries this object id.
            AdminManResult adminResult = am.cmd (selects + selectq);
            Properties row = adminResult.getRow();
            if (row != null)
            {
                return true;
            }
        }
        catch (Exception ex)
        {
            m_fw.getLogger().logError ("SecurityManager.componentsExist exception:" + ex.toString(), 3);
            return false;
        }
        return false;
    }


    private boolean checkPassword (String userid, String password)
    {
        try
        {
            // The digest is computed before the cache lookup; a null password throws here and the
            // catch returns false.
            String encrypt = SecurityUtil.encrypt (password);

            // check for cache
            String dbPassword = (String) m_users.get (userid);
            // A cached digest that matches skips the database. A mismatch drops the entry and
            // rereads the stored digest, so a password changed outside this object is picked up.
            if (dbPassword != null)
            {
                if (encrypt.equals (dbPassword))
                {
                    return true;
                }
                m_users.remove (userid); // in case password is changed?
                dbPassword = null;
            }

            // not found, open database and check
            AdminManager am = setAdmin("USER");
            Properties prop = new Properties();
            prop.setProperty("userid", userid);

            // get the user info from the database.
            AdminManResult result = am.get(prop);

            Properties row = result.getRow();
            if (row == null)
            {
                return false;
            }

            dbPassword = row.getProperty("password");
            if (dbPassword == null)
            {
                return false;
            }

            // save to hashtable for caching
            m_users.put(userid, dbPassword);

            // The stored digest is cached before the comparison, so a wrong password still leaves
            // the current digest in the cache.
            if (!encrypt.equals(dbPassword))
            {
                return false;
            }

            return true;
        }
        catch (Exception ex)
        {
            return false;
        }
    }


    private void setPassword(String userid, String password) throws FrameworkException
    {
        // Called outside the try, so its FrameworkException goes straight to the caller.
        AdminManager am = setAdmin("USER");
        try
        {
            // The cache is updated only after the database update returns, and it holds the
            // digest, not the plain password.
            String encrypt = SecurityUtil.encrypt (password);
            Properties prop = new Properties();
            prop.setProperty("userid", userid);
            prop.setProperty("password", encrypt);

            // update the password in the database.
            am.update (prop);

            // save to hashtable for caching
            m_users.put (userid, encrypt);
        }
        catch (FrameworkException fe)
        {
            throw fe;
        }
        catch (Exception ex)
        {
            throw new FrameworkException (ex);
        }
    }


    private AdminManager setAdmin (String name) throws FrameworkException
    {
        try
        {
            // A null manager becomes code 110; other exceptions are wrapped in FrameworkException.
            AdminManager admin = m_fw.getAdminManager (name);
            if (admin == null)
            {
                throw new FrameworkException (110, "No value returned fw.getAdminManager");
            }
            return admin;
        }
        catch (FrameworkException fe)
        {
            throw fe;
        }
        catch (Exception ex)
        {
            throw new FrameworkException (ex);
        }
    }


    // escape a value for use inside a single-quoted SQL string literal
    private static String escapeSql (String value)
    {
        // MySQL treats backslash as an escape in string literals by default, so backslashes are
        // doubled first, then quotes: O'Brien becomes O''Brien and a\b becomes a\\b.
        return value.replace("\\", "\\\\").replace("'", "''");
    }
}
