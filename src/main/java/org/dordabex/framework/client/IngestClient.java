package org.dordabex.framework.client;

import org.dordabex.framework.dataModel.RequestPackage;
import org.dordabex.framework.dataModel.ResultPackage;
import org.dordabex.framework.ingest.IngestRequester;
import org.dordabex.framework.utility.FrameworkException;
import org.dordabex.framework.utility.StringUtil;

/**
 * Client that hands a RequestPackage to the IngestRequester chosen by its requestType.
 */
public class IngestClient extends ClientBase implements Client 
{

  /**
  * Submit RequestPackage to an IngestRequester
  * getIngestRequester sets the appropriate 
  * properties and allocates an IngestRequester
  * @param requestPackage that has the requestType and other parameters
  * @return the ResultPackage returned from the IngestRequester
  */
  public ResultPackage request(RequestPackage requestPackage)
  throws FrameworkException
  {
    try
    {
      // This also rewrites "RequestType" as "requestType" in the package properties.
      String requestType = getRequestType(requestPackage);
      if (StringUtil.isEmpty(requestType))
        throw new FrameworkException(910, "No requestType received");
      IngestRequester ingestRequester = fw.getIngestRequester( requestType);
      ResultPackage resultPackage = ingestRequester.request(requestPackage);
      return resultPackage;
    } catch (FrameworkException fe) {
      throw fe;
    } catch (Exception ex) {
      String logString = ex.toString();
      logger.logMessage("IngestClient: " + logString + ".", 2);
      // Here non-framework failures map to code 901 with an empty message.
      throw new FrameworkException(901, "");
    } //end catch
  } //end method

  /**
  * Create RequestPackage
  */
  private RequestPackage createRequestPackage()
  throws FrameworkException
  {
    return new RequestPackage();
  } //end createRequestPackage
  
    /**
  * Return client name
  */
  public String getClientName()
  {
    String m_clientName = "IngestClient";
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
    String [] args = {"resources/FrameworkIngest.properties",
                      "resources/IngestClient.properties"};
    return args;
  }
} //end class
