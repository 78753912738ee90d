/*
 * Creates a row in an admin-managed table. The caller must first pass the system-administrator
 * check. The query's table ID then selects an AdminManager, whose create method receives the
 * query's properties, and its result is returned unchanged.
 */
package org.dordabex.framework.admin;

import java.util.Properties;

import org.dordabex.framework.dataManagement.AdminManager;
import org.dordabex.framework.dataModel.AdminManResult;
import org.dordabex.framework.dataModel.AdminQuery;
import org.dordabex.framework.utility.FrameworkException;

public class HandlerCreateRow extends AdminHandler {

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
			// The check runs before any table lookup, so a caller who fails it gets status 161 and
			// no manager is ever reached.
			if(!securityManager.checkSysAdmin(p_query.getAdmin(),p_query.getAuthCode())) {
				throw new FrameworkException(161, "Unable to authenticate");
			}
			
			// Which object?
			String tableID = p_query.getTableID();
			//For debugging
			m_framework.getLogger().logMessage("HandlerCreateRow: Got Table: " + tableID, 0);
			// Get the admin manager object for this table
			adminManager = m_framework.getAdminManager(tableID);
			//For debugging
			m_framework.getLogger().logMessage("HandlerCreateRow: Got Admin Manager object: ", 0);
			
			return adminManager.create(adminProp);

		} catch (FrameworkException fe) {
			// A FrameworkException, including the 161 thrown above, is rethrown as is, so its own
			// status reaches AdminReceiver's reply.
			m_framework.getLogger().logError("HandlerCreateRow: Failed to get object: " , 0);
			throw fe;
		} catch (Exception e) {
			// Any other exception becomes status 1100, keeping only the original message.
			m_framework.getLogger().logError("HandlerCreateRow: Failed to get object:" , 0);
			throw new FrameworkException(1100, e.getMessage());
		}
	}
}
