package org.dordabex.framework.client;

import org.dordabex.framework.access.AccessRequester;
import org.dordabex.framework.dataModel.RequestPackage;
import org.dordabex.framework.dataModel.ResultPackage;
import org.dordabex.framework.utility.FrameworkException;
import org.dordabex.framework.utility.StringUtil;

/**
 * Client that hands a RequestPackage to the AccessRequester chosen by its requestType.
 */
public class AccessClient extends ClientBase implements Client 
{

  /**
  * Submit RequestPackage to an AccessRequester
  * getAccessRequester sets the appropriate 
  * properties and allocates an AccessRequester
  * @param requestPackage that has the requestType and other parameters
  * @return the ResultPackage returned from the AccessRequester
  */
  public ResultPackage request(RequestPackage requestPackage)
  throws FrameworkException
  {
    try
    {
      // This also rewrites the package's "RequestType" property as "requestType" before the
      // requester sees it.
      String requestType = getRequestType(requestPackage);
      if (StringUtil.isEmpty(requestType))
        throw new FrameworkException(910, "No requestType received");
      AccessRequester accessRequester = fw.getAccessRequester( requestType);
      ResultPackage resultPackage = accessRequester.request(requestPackage);
      return resultPackage;
    } catch (FrameworkException fe) {
      throw fe;
    } catch (Exception ex) {
      String logString = ex.toString();
      logger.logMessage("AccessClient: " + logString + ".", 2);
      // The stack trace goes to the error log at level 3; only the short exception text goes to
      // the message log.
      logger.logError("AccessClient trace:" + StringUtil.stackTrace(ex), 3);
      throw new FrameworkException(1100, "");
    } //end catch
  } //end method
  
  
  
    /**
  * Return client name
  */
  public String getClientName()
  {
    String m_clientName = "AccessClient";
    return m_clientName;
  }

  /**
  * Provide the name of the non-default property files used by this
  * client in addition to client.properties and default.properties
  *
  */
  public String [] getClientProperties()
  {
    // These files are placed between the framework top and bottom lists by ClientBase, so their
    // order sets which values take precedence.
    String [] args = {"resources/FrameworkAccess.properties",
                      "resources/AccessClient.properties"};
    return args;
  }
  
  
} //end class
