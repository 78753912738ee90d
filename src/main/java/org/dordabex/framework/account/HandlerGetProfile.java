package org.dordabex.framework.account;

import java.util.Properties;

import org.dordabex.framework.dataManagement.AdminManager;
import org.dordabex.framework.dataModel.AccountQuery;
import org.dordabex.framework.dataModel.AdminManResult;
import org.dordabex.framework.security.SecurityManager;
import org.dordabex.framework.utility.FrameworkException;

/**
 * <dl>
 *    <dt>Purpose: Account Framework Get User Profile Handler</dt>
 *    <dt>Responsibilities:</dt>
 *    <dd>Get the user profile data for a registered user</dd>
 *    <dt>Style of use:</dt>
 *    <dd>Called from framework</dd>
 *    <dt>Comments:</dt>
 *    <dd>none</dd>
 * </dl>
 */

public class HandlerGetProfile  extends AccountHandler
{
    /**
     * Default constructor
     */
    public HandlerGetProfile()
    {
      super();
    } // HandlerGetProfile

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
      AdminManResult theResult = null;
      Properties theProp = null;

       try
       {
          //Authenticate the user's security password key, throw exception if timed out.
          SecurityManager theSecurity = m_framework.getSecurityManager();
          // A missing security manager fails with 130 before any credential check is made.
          if(theSecurity == null)
          {
             throw new FrameworkException(130,
                                          "Unable to locate Security Manager");
          }//if
          if(!theSecurity.checkUser(theAccountQuery.getUserID(),
                                    theAccountQuery.getAuthCode()))
          {
            // Failed credentials give 161 with an empty message text.
            throw new FrameworkException(161,"");
          }//if

          theResult = new AdminManResult();
          //Populate the query info
          theProp = theAccountQuery.getAccountQuery();

          //Set table to "user";
          theAccountQuery.setTableID("user");
          // The table ID is forced to "user" whatever the client sent, so the manager below always
          // serves user rows. The log line records that override.
          m_framework.getLogger().logMessage(
                "HandlerGetProfile: Got Table: " +theAccountQuery.getTableID(),
                0);

          theManager = m_framework.getAdminManager(theAccountQuery.getTableID());
          theResult = theManager.get(theProp);
       }//try
       catch (FrameworkException fe)
       {
          m_framework.getLogger().logError("HandlerGetProfile: Failed to get object: ",
         0);
          // FrameworkException keeps its code. Both paths log before throwing, unlike the update
          // handler.
          throw fe;
       }//catch
       catch (Exception e)
       {
          m_framework.getLogger().logError("HandlerGetProflie: Failed to get object:",
            0);
          // Other exceptions become 1100 carrying only the message text, so the original stack
          // trace is not kept.
          throw new FrameworkException(1100,e.getMessage());
       }//catch

        return theResult;
    }//handle()
}//HandlerGetProfile
