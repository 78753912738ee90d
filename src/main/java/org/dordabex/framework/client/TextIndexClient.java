package org.dordabex.framework.client;

import org.dordabex.framework.dataModel.RequestPackage;
import org.dordabex.framework.dataModel.ResultPackage;
import org.dordabex.framework.textIndex.TextIndexRequester;
import org.dordabex.framework.utility.FrameworkException;
import org.dordabex.framework.utility.StringUtil;

public class TextIndexClient extends ClientBase implements Client 
{
    /**
     * Routes the call to the requester specified in the request package
     *
     * @param config containing the request information
     * @exception FrameworkException
     * @return ResultPackage
     */
    public ResultPackage request(RequestPackage config) throws FrameworkException
    {
        // The request type selects which text index requester handles the call; it is read before
        // the try so the error message can name it.
        String requestType = getRequestType(config);
        
        fw.getLogger().logMessage("TextIndexClient: Submitting request of type: " + requestType, 10);
        
        try
        {
            // An empty or missing type fails with code 910 before any requester lookup is
            // attempted.
            if (StringUtil.isEmpty(requestType))
            {
                throw new FrameworkException(910,"No requestType received");
            }

            // Get requester
            TextIndexRequester requester = fw.getTextIndexRequester( requestType);

            // Execute the requester
            ResultPackage result =requester.request(config);

            //Send result package back to the client
            return result;
        } // end try
        catch ( FrameworkException fe) 
        {
            // Framework errors pass through unchanged so their codes reach the caller; only other
            // exceptions are wrapped below.
            throw fe;
        }
        catch ( Exception ex) 
        {
            String logString = ex.toString();
            logger.logMessage("TextIndexClient: " + logString + ".", 2);
            
            // Any non-framework failure is logged at level 2 and reported as code 901 naming the
            // request type.
            throw new FrameworkException(901,"TextIndexClient: Failed to execute the requester for request: "+requestType);
        } // end catch
    }

    /**
     * Creates an empty request package.
     *
     * @return RequestPackage
     * @exception FrameworkException
     */
    private RequestPackage createRequestPackage() throws FrameworkException
    {

        return new RequestPackage();

    }
    
   /**
     * Returns the name of this client as it appears in the framework config file
     * @return client
     */
    public String getClientName()
    {
        // Must match the client name used in the framework config file.
        String m_clientName = "TextIndexClient"; 

        return m_clientName;
    }
    
    /**
     * Returns a list of the properties used for setting up this client's instance 
     * of the framework.
     * 
     * @return Array of property file names
     */
    public String[] getClientProperties()
    {
        // Both property files are returned in this order to set up this client's framework
        // instance.
        String[] args = { "resources/FrameworkTextIndex.properties", "resources/TextIndexClient.properties" };
        
        return args;
    }
}
