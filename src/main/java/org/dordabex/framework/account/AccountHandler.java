package org.dordabex.framework.account;

import org.dordabex.framework.dataModel.AccountQuery;
import org.dordabex.framework.dataModel.AdminManResult;
import org.dordabex.framework.utility.Framework;
import org.dordabex.framework.utility.FrameworkComponent;
import org.dordabex.framework.utility.FrameworkException;

/**********************************************************************
  Base class for handlers of account API requests.
**********************************************************************/
public abstract class
  AccountHandler
  implements FrameworkComponent
{

  /**
   * Null until initialize runs. handle must not be called before that.
   */
  protected Framework m_framework;

  /**
   * The framework calls this with itself before any handle call.
   */
  public void initialize(Framework fw) {
    m_framework = fw;
  }

/** Handle the given account query and return its result.
 ***********************************************************************/
  abstract public AdminManResult handle(AccountQuery query)
    throws FrameworkException;

}
