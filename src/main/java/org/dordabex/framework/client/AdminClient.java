package org.dordabex.framework.client;

import org.dordabex.framework.admin.AdminRequester;
import org.dordabex.framework.dataModel.RequestPackage;
import org.dordabex.framework.dataModel.ResultPackage;
import org.dordabex.framework.utility.FrameworkException;
import org.dordabex.framework.utility.StringUtil;

/**
 * Client that hands a RequestPackage to the AdminRequester chosen by its requestType.
 */
public class AdminClient extends ClientBase implements Client 
{

  /**
  * Submit RequestPackage to an AdminRequester
  * getAdminRequester sets the appropriate 
  * properties and allocates an AdminRequester
  * @param requestPackage that has the requestType and other parameters
  * @return the ResultPackage returned from the AdminRequester
  */
  public ResultPackage request(RequestPackage requestPackage)
  throws FrameworkException
  {
    try
    {
      // This also normalizes "RequestType" to "requestType" in the package properties.
      String requestType = getRequestType(requestPackage);
      if (StringUtil.isEmpty(requestType))
        throw new FrameworkException(910, "No requestType received");
      AdminRequester adminRequester = fw.getAdminRequester( requestType);
      ResultPackage resultPackage = adminRequester.request(requestPackage);
      return resultPackage;
    } catch (FrameworkException fe) {
      throw fe;
    } catch (Exception ex) {
      String logString = ex.toString();
      logger.logMessage("AdminClient: " + logString + ".", 2);
      throw new FrameworkException(1100, "");
    } //end catch
  } //end method
  
  
  
    /**
  * Return client name
  */
  public String getClientName()
  {
    String m_clientName = "AdminClient";
    return m_clientName;
  }

  /**
  * Provide the name of the non-default property files used by this
  * client in addition to client.properties and default.properties
  *
  */
  public String [] getClientProperties()
  {
    // These are merged after FrameworkDefault and FrameworkClient and before FrameworkUserApp and
    // FrameworkLocal.
    String [] args = {"resources/FrameworkAdmin.properties",
                      "resources/AdminClient.properties"};
    return args;
  }
  
  
} //end class
