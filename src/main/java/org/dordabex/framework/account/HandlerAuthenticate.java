/*
 * Handles the account API's authentication request: it checks the user ID and auth code with the
 * framework's security manager and, if they pass, returns the user's access groups, group names,
 * roles and user name from an admin query. Failures are reported as FrameworkExceptions with
 * status 130 for a missing security manager, 161 for rejected credentials and 1100 for a failed
 * query.
 */
package org.dordabex.framework.account;

import java.util.Properties;

import org.dordabex.framework.dataManagement.AdminManager;
import org.dordabex.framework.dataModel.AccountQuery;
import org.dordabex.framework.dataModel.AdminManResult;
import org.dordabex.framework.utility.FrameworkException;

public class
  HandlerAuthenticate
  extends AccountHandler
{

   /** called by the framework to handle user's request
   ***********************************************************************/

  public AdminManResult handle(AccountQuery accountQuery)
      throws FrameworkException
  {
    AdminManager adminManager = null;
    AdminManResult adminManResult = new AdminManResult();
    Properties row = null;

    //Get UserAuth extension
    org.dordabex.framework.security.SecurityManager securityManager =
 m_framework.getSecurityManager();
    if (securityManager == null){
      throw new FrameworkException(130,
"Unable to locate Security Manager");
    }

    // Credentials are checked before any SQL is built, so a rejected user never reaches the
    // database query.
    if (securityManager.checkUser(accountQuery.getUserID(), accountQuery.getAuthCode()) == false) {
      throw new FrameworkException(161, "");
    }

    // build SQL command listing the user's access groups and roles
    java.lang.String select_part =
        "select ad_access_group.accessgroupid accessGroupID, "
      + "ad_access_group.name accessGroupName, "
      + "ad_role.description role, "
      + "ad_user.name userName";

    java.lang.String from_part =
        " from ad_access_grp_member, ad_access_group, ad_role, ad_user";

    java.lang.String where_part_start = " where ad_access_grp_member.userid='";

    // quotes are doubled so the user ID stays inside the SQL string literal
    java.lang.String where_part_user_id =
        String.valueOf(accountQuery.getUserID()).replace("'", "''") + "'";

    java.lang.String where_part_group =
        " and ad_access_grp_member.accessgroupid = ad_access_group.accessgroupid";

    java.lang.String where_part_name =
        " and ad_access_grp_member.userid=ad_user.userid ";

    java.lang.String where_part_role =
        " and ad_role.roleid = ad_access_grp_member.roleid";

    java.lang.String sqlCmd =
        select_part
      + from_part
      + where_part_start
      + where_part_user_id
      + where_part_group + where_part_name + where_part_role;

    // Get result

    try {
      if (adminManager == null) {
        // The admin manager is fetched from the framework under the key USER on each call.
        adminManager = m_framework.getAdminManager("USER");
      }
      m_framework.getLogger().logMessage("TestSQLCmd: sqlCmd:" + sqlCmd, 3);
      adminManResult = adminManager.cmd(sqlCmd);
      row = adminManResult.getRow(); //There should only be one
    } catch (Exception ex) {
      m_framework.getLogger().logError("HandlerAuthenticate: Failed to get object: ", 0);
      throw new FrameworkException(1100, ex.getMessage());
    }

    // The whole query result is returned, one row for each matching membership of the user.
    return adminManResult;
  }
}
