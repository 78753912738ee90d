package org.dordabex.framework.admin;

import java.util.Properties;

import org.dordabex.framework.dataManagement.AdminManager;
import org.dordabex.framework.dataModel.AdminManResult;
import org.dordabex.framework.dataModel.AdminQuery;
import org.dordabex.framework.utility.FrameworkException;

/**
 * Updates a row in the table named by tableID. Only a system administrator may do this.
 */
public class HandlerUpdateRow extends AdminHandler {

	/**
	 *
	 * @param p_query AdminQuery
	 * @return AdminManResult
	 * @throws FrameworkException
	 */
	public AdminManResult handle(AdminQuery p_query) throws FrameworkException {

		AdminManResult persistObject = new AdminManResult();
		
		
		// check that the requester is a system administrator
		org.dordabex.framework.security.SecurityManager securityManager = m_framework.getSecurityManager();
		// A failed sysadmin check throws 161 before the table manager is fetched.
		if(!securityManager.checkSysAdmin(p_query.getAdmin(),p_query.getAuthCode())) {
			throw new FrameworkException(161, "Unable to authenticate");
		}
		
		// Which object?
		String tableID = p_query.getTableID();
		//For debugging
		m_framework.getLogger().logMessage("HandlerUpdateRow: Got Table: " + tableID, 0);
		// Get the admin manager object for this table
		AdminManager adminManager = m_framework.getAdminManager(tableID);
		
	  Properties adminProp = p_query.getAdminQuery();
		
		//For debugging
		m_framework.getLogger().logMessage("HandlerUpdateRow: Got Admin Manager object: ", 0);
    
		// The remaining query properties carry both the row key and the new values, as the manager
		// reads them.
		return adminManager.update(adminProp);
	}
}
