/*
 * Base for admin request handlers. initialize stores the framework, and each handler's handle
 * turns one AdminQuery into an AdminManResult, using that framework for security, logging and
 * table managers.
 */
package org.dordabex.framework.admin;

import org.dordabex.framework.dataModel.AdminManResult;
import org.dordabex.framework.dataModel.AdminQuery;
import org.dordabex.framework.utility.Framework;
import org.dordabex.framework.utility.FrameworkComponent;
import org.dordabex.framework.utility.FrameworkException;

/**
 * Handler is called to retrieve data in response to a query.
 */
abstract public class AdminHandler implements FrameworkComponent {
	protected Framework m_framework;
	
  	/**
  	 * Must run before handle, because handle reads m_framework.
  	 */
  	public void initialize (Framework p_framework)
	{ m_framework = p_framework;
	}
	
	abstract public AdminManResult handle(AdminQuery p_query) throws FrameworkException;
}
