package org.dordabex.framework.account;

import org.dordabex.framework.client.SOAPClient;
import org.dordabex.framework.dataModel.RequestPackage;
import org.dordabex.framework.dataModel.ResultPackage;
import org.dordabex.framework.utility.FrameworkException;

/**
 * Base class for account API clients. Subclasses supply request; the client and API names are
 * fixed here.
 */
public abstract class
  AccountRequester
  extends SOAPClient 
{

   /** do the desired query action.
   ***********************************************************************/
                   
   abstract public ResultPackage request(RequestPackage thisPackage )
       throws FrameworkException;
      
  
  /**  Get the name of this client.
   **********************************************************************/
    public String getClientName() 
    {
      String m_clientName = "AccountRequester";
      return m_clientName; 
    }
    
    /** Get the name of the API this client uses.
   **********************************************************************/
    public String getApiName() 
    {
      // Matches AccountReceiver.getApiName, so both sides use the "account" API name.
      String m_clientName = "account";
      return m_clientName; 
    }
}
