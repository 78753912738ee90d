package org.dordabex.framework.client;

import org.dordabex.framework.dataModel.RequestPackage;
import org.dordabex.framework.dataModel.ResultPackage;
import org.dordabex.framework.enrichment.EnrichmentRequester;
import org.dordabex.framework.utility.FrameworkException;
import org.dordabex.framework.utility.StringUtil;

public class EnrichmentClient extends ClientBase implements Client 
{
	/**
	 * NAME and message prefix every log line and error text this client writes.
	 */
	private static final String NAME = "EnrichmentClient";
  private static final  String message = NAME + " ";
  /**
  * Submit RequestPackage to an EnrichmentRequester
  * getEnrichmentRequester sets the appropriate 
  * properties and allocates an EnrichmentRequester
  * @param requestPackage that has the requestType and other parameters
  * @return the ResultPackage returned from the EnrichmentRequester
  */
  public ResultPackage request(RequestPackage requestPackage)
  throws FrameworkException
  {
    // This is read outside the try so the type can be logged, and reused in the failure text, even
    // when the request fails.
    String requestType = getRequestType(requestPackage);
    fw.getLogger().logMessage(message + "Submitting request of type: " + requestType, 10); //NORMAL
    try
    {
      if (StringUtil.isEmpty(requestType))
        throw new FrameworkException(910, message + "No requestType received");
      EnrichmentRequester enrichmentRequester = fw.getEnrichmentRequester( requestType);
      ResultPackage resultPackage =enrichmentRequester.request(requestPackage); 
      return resultPackage;
    } catch (FrameworkException fe) {
      throw fe;
    } catch (Exception ex) {
      String logString = ex.toString();
      logger.logMessage(message + logString + ".", 2);
      // Unlike most clients, non-framework failures here become code 901 and name the requestType,
      // not code 1100 with an empty message.
      throw new FrameworkException(901, message + "Failed to execute the requester for request: " + requestType);
    } //end catch
  } //end method

  /**
  * Create RequestPackage
  */
  private RequestPackage createRequestPackage()
  throws FrameworkException
  {
    // This always returns an empty package; nothing in this class calls it.
    return new RequestPackage();
  } //end createRequestPackage
  
    /**
  * Return client name
  */
  public String getClientName()
  {
    String m_clientName = "EnrichmentClient";
    return m_clientName;
  }

  /**
  * Provide the name of the non-default property files used by this
  * client in addition to client.properties and default.properties
  *
  */
  public String [] getClientProperties()
  {
    String [] args = {"resources/FrameworkEnrichment.properties",
                      "resources/EnrichmentClient.properties"};
    return args;
  }

} //end class
