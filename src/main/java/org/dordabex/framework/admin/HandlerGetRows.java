/*
 * Lists rows of an admin-managed table. It works like the single-row read, but hands the query's
 * properties to the manager's getList, so any filtering or paging lies with that manager.
 * Authorization as system administrator comes first.
 */
package org.dordabex.framework.admin;

import java.util.Properties;

import org.dordabex.framework.dataManagement.AdminManager;
import org.dordabex.framework.dataModel.AdminManResult;
import org.dordabex.framework.dataModel.AdminQuery;
import org.dordabex.framework.utility.FrameworkException;

public class HandlerGetRows extends AdminHandler {

	/**
	 *
	 * @param p_query AdminQuery
	 * @return AdminManResult
	 * @throws FrameworkException
	 */
	public AdminManResult handle(AdminQuery p_query) throws FrameworkException {

		try {
			AdminManResult persistObject = new AdminManResult();
			AdminManager adminManager;
			
      Properties adminProp = p_query.getAdminQuery();
			
			// check that the requester is a system administrator
			org.dordabex.framework.security.SecurityManager securityManager = m_framework.getSecurityManager();
			// The admin ID and auth code from the query are checked before the table is resolved,
			// so a bad login yields 161 and no lookup.
			if(!securityManager.checkSysAdmin(p_query.getAdmin(),p_query.getAuthCode())) {
				throw new FrameworkException(161, "Unable to authenticate");
			}
		
			// Which object?
			String tableID = p_query.getTableID();
			//For debugging
			m_framework.getLogger().logMessage("HandlerGetRows: Got Table: " + tableID, 0);
			// Get the admin manager object for this table
			adminManager = m_framework.getAdminManager(tableID);
      
			return adminManager.getList(adminProp);

		} catch (FrameworkException fe) {
			// Rethrowing keeps the original status, so a 161 from the check is not turned into
			// 1100.
			m_framework.getLogger().logError("HandlerGetRows: Failed to get object: " , 0);
			throw fe;
		} catch (Exception e) {
			// Only non-framework exceptions are wrapped as 1100 here.
			m_framework.getLogger().logError("HandlerGetRows: Failed to get object:" , 0);
			throw new FrameworkException(1100, e.getMessage());
		}
	}
}
