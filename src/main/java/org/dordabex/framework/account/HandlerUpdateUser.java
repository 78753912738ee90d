package org.dordabex.framework.account;

import java.util.Properties;

import org.dordabex.framework.dataManagement.AdminManager;
import org.dordabex.framework.dataModel.AccountQuery;
import org.dordabex.framework.dataModel.AdminManResult;
import org.dordabex.framework.security.SecurityManager;
import org.dordabex.framework.utility.FrameworkException;

/**
 * <dl>
 *    <dt>Purpose: Account Framework User Update Handler</dt>
 *    <dt>Responsibilities:</dt>
 *    <dd>Update the user profile data for a registered user</dd>
 *    <dt>Style of use:</dt>
 *    <dd>Called from framework</dd>
 *    <dt>Comments:</dt>
 *    <dd>none</dd>
 * </dl>
 */

public class HandlerUpdateUser extends AccountHandler
{
    /**
     * Default constructor
     */
    public HandlerUpdateUser()
    {
      super();
    } // HandlerUpdateUser()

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

          // The query properties go to the USER manager as sent, with no key renaming, unlike the
          // access-member handlers.
          theManager = m_framework.getAdminManager("USER");
          theResult = theManager.update(theProp);
       }//try
       catch (FrameworkException fe)
       {
         // FrameworkException (130, 161 or one from the manager) is rethrown without logging.
         throw fe;
       }//catch
       catch (Exception ex)
       {
          ex.printStackTrace();
          m_framework.getLogger().logError(
              "HandlerCreateAccessMember: Failed to add row: ", 0);
          // Other exceptions are printed, logged and wrapped as 1100 with the cause kept.
          throw new FrameworkException(1100,ex);
       }//catch

        return theResult;

    }//handle()
}//HandlerUpdateUser
