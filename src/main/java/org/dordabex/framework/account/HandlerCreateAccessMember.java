package org.dordabex.framework.account;

import java.util.Properties;

import org.dordabex.framework.dataManagement.AdminManager;
import org.dordabex.framework.dataModel.AccountQuery;
import org.dordabex.framework.dataModel.AdminManResult;
import org.dordabex.framework.security.SecurityManager;
import org.dordabex.framework.utility.FrameworkException;

/**
 * <dl>
 *    <dt>Purpose: Account Framework Create Access Group Member Handler</dt>
 *    <dt>Responsibilities:</dt>
 *    <dd>Maintain groups of users for access control</dd>
 *    <dt>Style of use:</dt>
 *    <dd>Called from framework</dd>
 *    <dt>Comments:</dt>
 *    <dd>None</dd>
 * </dl>
 */

public class HandlerCreateAccessMember extends AccountHandler
{
    /**
     * Default constructor
     */
    public HandlerCreateAccessMember()
    {
      super();
    } // HandlerCreateAccessMember()

    /**
     * Handle an incoming client request
     *
     * @param    theAccountQuery       Specific parameters of this request
     * @returns  AdminManResult result object
     * @exception FrameworkException Error in the processing of request.
     */
    public AdminManResult handle(AccountQuery theAccountQuery)
                                                 throws FrameworkException
    {
      AdminManager theManager = null;
      AdminManResult theResult = new AdminManResult();
      Properties theProp = theAccountQuery.getAccountQuery();
      boolean theAuthentication = false;

       try
       {
          // Authorization runs before any key in theProp is rewritten, so a rejected caller leaves
          // the query properties as they arrived.
          theAuthentication = authenticateUser(theAccountQuery);
          if(!theAuthentication)
          {
            m_framework.getLogger().logError(
                "HandlerCreateAccessMember: " +
                "User does not have role access " +
                theAccountQuery.getUserID() +
                "in access group: ", 0);
            // Code 160 means the password check passed but the caller's group role is not listed;
            // a failed password check surfaces instead as 161 from authenticateUser.
            throw new FrameworkException(
                         160,
                         "HandlerCreateAccessMember: " +
                                  "User does not have role access");
          }//if

          //Add the accessgroupid to the query info
          theProp.setProperty("accessgroupid",theAccountQuery.getAccessGroupID());

          //Map from addUserID to userid
          theProp.setProperty("userid",theProp.getProperty("addUserID"));

          //Map from addRoleID to roleid
          theProp.setProperty("roleid",theProp.getProperty("addRoleID"));

          // Remove old keys
          theProp.remove("userID");
          // By here addUserID and addRoleID have been copied to userid and roleid. If either key
          // was absent, Properties.setProperty threw NullPointerException, which the general catch
          // reports as 1100.
          theProp.remove("addUserID");
          theProp.remove("addRoleID");

          theManager = m_framework.getAdminManager("ACCESSGRPMEMBER");
          theResult = theManager.create(theProp);
       }//try
       catch (FrameworkException fe)
       {
         // FrameworkException from authenticateUser or the manager (160, 161, 1100) passes through
         // with its code unchanged.
         throw fe;
       }//catch
       catch (Exception ex)
       {
          ex.printStackTrace();
          m_framework.getLogger().logError(
              "HandlerCreateAccessMember: Failed to add row: ", 0);
          // Any other exception, including the NullPointerException from a missing key, becomes
          // code 1100 wrapping the cause.
          throw new FrameworkException(1100,ex);
       }//catch

        return theResult;

    }//handle()

    /**
     * As a security check, we re-authenticate the user
     *
     * @param theAccountQuery Query
     * @returns True if authenticated and user's role is proper
     * @throws FrameworkException for any error
     */
    private boolean authenticateUser(AccountQuery theAccountQuery)
                                               throws FrameworkException
    {
      //Check the user
      SecurityManager theSecurity = null;
      String theGroupRole = null;

      try
      {
        theSecurity = m_framework.getSecurityManager();
        // A null security manager throws NullPointerException here, which is reported as 1100, not
        // 130.
        if(!theSecurity.checkUser( theAccountQuery.getUserID(),
                                                 theAccountQuery.getAuthCode()))
        {
            throw new FrameworkException(161,
                                         "Unable to authenticate");
        }//if

        boolean isRole = false;
        //Check the role of the account holder to see if they have auth to join and leave people
        theGroupRole = theSecurity.getGroupRole(theAccountQuery.getUserID(),
                                                    theAccountQuery.getAccessGroupID());
        String theValidRole = m_framework.getProperty(
                                  "AccountHandlerCreateAccessMember.validGroupRoles");
        // Entries are not trimmed, so "admin, owner" yields " owner", which never matches a role
        // of "owner". An unset property makes split throw, giving 1100.
        String[] theValidRoles = theValidRole.split(",");

        for(int i =0; i < theValidRoles.length; i++)
        {
          if(!isRole)
          {
            // Matching is whole-value and ignores case, so "ADMIN" matches "admin". A null role
            // from getGroupRole throws here, giving 1100.
            if(theGroupRole.equalsIgnoreCase(theValidRoles[i]))
              isRole = true;
          }//if
        }//for

        // false means authenticated but without a listed role; handle() turns that into 160.
        return isRole;
      }//try
      catch (FrameworkException fe)
      {
        m_framework.getLogger().logError(
            "HandlerCreateAccessMember: Error in attempting to authenticate" +
            " group administrator: " +theAccountQuery.getUserID() + " with role: " + theGroupRole
            , 0);
        throw fe;
      }//catch
      catch (Exception e)
      {
        m_framework.getLogger().logError(
            "HandlerCreateAccessMember: Error in attempting to authenticate" +
            " group administrator: " +theAccountQuery.getUserID() + " with role: " + theGroupRole
            , 0);
        throw new FrameworkException(1100,e.getMessage());
      }//catch
     }//authenticateUser()

}//HandlerCreateAccessMember
