package org.dordabex.framework.client;

import org.dordabex.framework.dataModel.RequestPackage;
import org.dordabex.framework.dataModel.ResultPackage;
import org.dordabex.framework.utility.Framework;
import org.dordabex.framework.utility.FrameworkComponent;
import org.dordabex.framework.utility.FrameworkException;
import org.dordabex.framework.utility.Logger;

/**
 * Common face of every framework client: one request entry point plus access to its logger,
 * properties and Framework.
 */
public interface Client extends FrameworkComponent
{
  /**
   * Implementations should raise FrameworkException rather than return null when no requestType is
   * present.
   */
  public ResultPackage request(RequestPackage requestPackage)
    throws FrameworkException;

  public String getClientName();
  
  /**
  * Provide the name of the non-default property files used by this
  * client in addition to client.properties and default.properties
  * This method must be overridden.
  *
  */
  public String []   getClientProperties();
  
  public Logger      getLogger();
  
  
  public String      getProperty(String propertyName);
  
  public Framework   getFramework();
} //end interface
