package org.dordabex.framework.client;

import org.dordabex.framework.dataModel.RequestPackage;
import org.dordabex.framework.dataModel.ResultPackage;
import org.dordabex.framework.metasearch.MetasearchRequester;
import org.dordabex.framework.utility.FrameworkException;
import org.dordabex.framework.utility.StringUtil;

/**
 * Client that hands a RequestPackage to the MetasearchRequester chosen by its requestType.
 */
public class MetasearchClient extends ClientBase implements Client 
{

  /**
  * Submit RequestPackage to an MetasearchRequester
  * getMetasearchRequester sets the appropriate 
  * properties and allocates an MetasearchRequester
  * @param requestPackage that has the requestType and other parameters
  * @return the ResultPackage returned from the MetasearchRequester
  */
  public ResultPackage request(RequestPackage requestPackage)
  throws FrameworkException
  {
    try
    {
      // This also normalizes "RequestType" to "requestType" in the package.
      String requestType = getRequestType(requestPackage);
      if (StringUtil.isEmpty(requestType))
        throw new FrameworkException(910, "No requestType received");
      MetasearchRequester metasearchRequester = fw.getMetasearchRequester( requestType);
      ResultPackage resultPackage = metasearchRequester.request(requestPackage);
      return resultPackage;
    } catch (FrameworkException fe) {
      throw fe;
    } catch (Exception ex) {
      String logString = ex.toString();
      logger.logMessage("MetasearchClient: " + logString + ".", 2);
      // The stack trace is logged at level 3 before the exception is replaced by code 1100.
      logger.logError("MetasearchClient trace:" + StringUtil.stackTrace(ex), 3);
      throw new FrameworkException(1100, "");
    } //end catch
  } //end method
  
  
  
    /**
  * Return client name
  */
  public String getClientName()
  {
    String m_clientName = "MetasearchClient";
    return m_clientName;
  }

  /**
  * Provide the name of the non-default property files used by this
  * client in addition to client.properties and default.properties
  *
  */
  public String [] getClientProperties()
  {
    // These are merged between the framework top and bottom lists in ClientBase.
    String [] args = {"resources/FrameworkMetasearch.properties",
                      "resources/MetasearchClient.properties"};
    return args;
  }
  
  
} //end class
