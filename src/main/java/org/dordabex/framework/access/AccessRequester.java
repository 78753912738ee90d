package org.dordabex.framework.access;

import org.dordabex.framework.client.SOAPClient;
import org.dordabex.framework.dataModel.RequestPackage;
import org.dordabex.framework.dataModel.ResultPackage;
import org.dordabex.framework.utility.FrameworkException;

/**
 * Abstract Access Requester class.
 * Framework clients which wish to use the Access service must implement
 * this class
 */
public abstract class AccessRequester extends SOAPClient
{

    /**
     * Retrieve specified data elements from the database.
     * @param request containing all property values needed for the individual
     * service activity.
     * @return result containing ALL data elements retrieved in a query.
     * @exception FrameworkException
     */
    public abstract ResultPackage request( RequestPackage request)
        throws FrameworkException;

  /**
   * Fixed identifier for this client type; subclasses inherit it unless they override it.
   */
  public String getClientName()
  {
    String m_clientName = "AccessRequester";
    return m_clientName;
  }

  /**
   * Returns "access", the same API name AccessReceiver reports, so requester and receiver are
   * paired under one API.
   */
  public String getApiName()
  {
    String m_clientName = "access";
    return m_clientName;
  }

}
