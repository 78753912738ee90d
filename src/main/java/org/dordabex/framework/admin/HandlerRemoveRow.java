package org.dordabex.framework.admin;

import java.util.Properties;

import org.dordabex.framework.dataManagement.AdminManager;
import org.dordabex.framework.dataModel.AdminManResult;
import org.dordabex.framework.dataModel.AdminQuery;
import org.dordabex.framework.utility.FrameworkException;

/**
 * Removes a row from the table named by tableID. Only a system administrator may do this.
 */
public class HandlerRemoveRow extends AdminHandler {

	/**
	 *
	 * @param p_query AdminQuery
	 * @return AdminManResult
	 * @throws FrameworkException
	 */
	public AdminManResult handle(AdminQuery p_query) throws FrameworkException {

			AdminManResult persistObject = new AdminManResult();
			AdminManager adminManager;
			
      Properties adminProp = p_query.getAdminQuery();
			
			// check that the requester is a system administrator
			org.dordabex.framework.security.SecurityManager securityManager = m_framework.getSecurityManager();
			// A failed sysadmin check throws 161 before any removal is attempted.
			if(!securityManager.checkSysAdmin(p_query.getAdmin(),p_query.getAuthCode())) {
				throw new FrameworkException(161, "Unable to authenticate");
			}
		
			// Which object?
			String tableID = p_query.getTableID();
			//For debugging
			m_framework.getLogger().logMessage("HandlerRemoveRow: Got Table: " + tableID, 0);
			// Get the admin manager object for this table
			adminManager = m_framework.getAdminManager(tableID);
			//For debugging
			m_framework.getLogger().logMessage("HandlerRemoveRow: Got Admin Manager object: ", 0);
			
			// There is no catch here, so runtime exceptions are not converted to 1100;
			// AdminReceiver reports them with its own generic 1100.
			return adminManager.remove(adminProp);
	}
}
