package org.dordabex.framework.client;

import org.dordabex.framework.account.AccountRequester;
import org.dordabex.framework.dataModel.RequestPackage;
import org.dordabex.framework.dataModel.ResultPackage;
import org.dordabex.framework.utility.FrameworkException;
import org.dordabex.framework.utility.StringUtil;

/**
 * Client that hands a RequestPackage to the AccountRequester chosen by its requestType.
 */
public class AccountClient extends ClientBase implements Client 
{

  /**
  * Submit RequestPackage to an AccountRequester
  * getAccountRequester sets the appropriate 
  * properties and allocates an AccountRequester
  * @param requestPackage that has the requestType and other parameters
  * @return the ResultPackage returned from the AccountRequester
  */
  public ResultPackage request(RequestPackage requestPackage)
  throws FrameworkException
  {
    try
    {
      // This also rewrites "RequestType" as "requestType" in the package, so the requester reads
      // one key.
      String requestType = getRequestType(requestPackage);
      if (StringUtil.isEmpty(requestType))
        throw new FrameworkException(910, "No requestType received");
      AccountRequester accountRequester = fw.getAccountRequester( requestType);
      ResultPackage resultPackage = accountRequester.request(requestPackage);
      return resultPackage;
    } catch (FrameworkException fe) {
      throw fe;
    } catch (Exception ex) {
      String logString = ex.toString();
      logger.logMessage("AccountClient: " + logString + ".", 2);
      throw new FrameworkException(1100, "");
    } //end catch
  } //end method
  
  
  
    /**
  * Return client name
  */
  public String getClientName()
  {
    String m_clientName = "AccountClient";
    return m_clientName;
  }

  /**
  * Provide the name of the non-default property files used by this
  * client in addition to client.properties and default.properties
  *
  */
  public String [] getClientProperties()
  {
    // These are spliced between the framework top and bottom property lists when ClientBase builds
    // the Framework.
    String [] args = {"resources/FrameworkAccount.properties",
                      "resources/AccountClient.properties"};
    return args;
  }
  
  
} //end class
