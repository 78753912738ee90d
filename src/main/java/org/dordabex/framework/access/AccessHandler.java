package org.dordabex.framework.access;

import org.dordabex.framework.dataModel.AccessResult;
import org.dordabex.framework.dataModel.Query;
import org.dordabex.framework.utility.Framework;
import org.dordabex.framework.utility.FrameworkComponent;
import org.dordabex.framework.utility.FrameworkException;

/**
 * Abstract AccessHandler class
 * This defines default behavior for all AccessHandler components
 */
public abstract class AccessHandler implements FrameworkComponent
{
  /**
   * Set only through initialize; a handler used before initialize finds this null.
   */
  protected Framework m_framework;

  /**
   * Initialize the AccessHandler
   */
  public void initialize(Framework fw)
  {
    // Must run before handle, since subclasses reach the logger and other services through this
    // reference.
    m_framework = fw;
  }

  /**
   * Handler for the  request
   * @param req the DataModel Query for this request, containing all the
   * property values for the request.
   * @return an AccessResult containing the results (if any) from this
   * access action.
   */
  abstract public AccessResult handle(Query req)
    throws FrameworkException;

}
