package org.dordabex.framework.access;

import java.util.Properties;

import org.dordabex.framework.dataModel.AccessResult;
import org.dordabex.framework.dataModel.DIPFormatResult;
import org.dordabex.framework.dataModel.DIPRetrievalResult;
import org.dordabex.framework.dataModel.DIPackage;
import org.dordabex.framework.dataModel.ObjectID;
import org.dordabex.framework.dataModel.Query;
import org.dordabex.framework.utility.FrameworkException;

/**
* 
* Handle the request for the "GetObject" action
* 
*/
public class HandlerGetObject
	extends AccessHandler
{

	/**
	* Handles the the request for the "GetObject" action
	* 
	* @param query Query object holding parameters from user
	* @return AccessResult object used to build response
	*/
    @Override
	public AccessResult
		handle (final Query query)
			throws FrameworkException
	{
		try
		{	
			// authenticate the user
		    org.dordabex.framework.security.SecurityManager securityManager = m_framework.getSecurityManager();
		    if (securityManager == null) {
		        throw new FrameworkException(130, "Unable to locate Security Manager");
		    }
		    // all access requires some kind of authentication
		    securityManager.authenticateUser(query.getConsumerID(), query.getAuthCode());
		    
		    // get the object
		    AccessResult accessResult = new AccessResult();
			DIPRetriever dipRetriever = m_framework.getDIPRetriever (query.getService());
			dipRetriever.initialize (m_framework);
			// Authentication has already been done, so retrieval is never reached by a caller who
			// fails it.
			DIPRetrievalResult dipRetrievalResult = dipRetriever.getObject (query);
			DIPackage[] diPackage = dipRetrievalResult.getDips();
			
			// prepare for the delivery format
			// assume "default" unless explicitly specified
			String dlvryFormat = query.getDeliveryFormat();
            // A missing delivery format falls back to the DEFAULT formatter.
            if (dlvryFormat == null) {
                dlvryFormat = "DEFAULT";
            }	
            // and then get that formatter for that delivery format
			DIPFormatter dipFormatter = m_framework.getDIPFormatter(dlvryFormat);
			// An unknown format fails the whole request before any package is formatted.
			if (dipFormatter == null)
			{
				throw new FrameworkException (1002,
					"GetObject requested but no formatter found:" + dlvryFormat);
			}
			dipFormatter.initialize (m_framework);
			DIPFormatResult dipFormatResult = new DIPFormatResult();
			for (int i = 0; i < diPackage.length; i++) {
			   DIPackage dip = diPackage[i];
	            // Transformers are chosen per package by its profile name.
	            DIPTransformer[] dipTransformers = m_framework.getDIPTransformers(diPackage[i].getProfileName());
	            for (int j = 0; j < dipTransformers.length; j++) {
	                // Each transformer receives the package the one before it returned.
	                dip = dipTransformers[j].transform(dip).getDIPackage();
	            }
	            dipFormatResult = dipFormatter.format(dip);
	            accessResult.addInputStream (dipFormatResult.getName(),
	                    dipFormatResult.getInputStream(),
	                    dipFormatResult.getContentType());
	            // The token is written into the formatter's properties object; this relies on
	            // getArchiveProperties returning the same object that is added below.
	            Properties prop = dipFormatResult.getArchiveProperties();
	            ObjectID objectID = dip.getObjectID();
			    
			    // build the access token
		        String authCode = query.getAuthCode();
		        String userID = query.getConsumerID();
		        // Defaults to an empty string so the key is always present, even without
		        // credentials.
		        String accessToken = "";
		        if (userID != null && authCode != null) {
		            accessToken = securityManager
		            .buildAccessToken(userID, authCode, objectID);
		        }
		        prop.setProperty("accessToken", accessToken);
	            
	            accessResult.addProperties(dipFormatResult.getArchiveProperties()); 
			} 
			m_framework.getLogger().logMessage("HandlerGetObject: Got object.", 10);
			return accessResult;
		}
		catch (FrameworkException fe)
		{
			m_framework.getLogger().logError (
				"HandlerGetObject: Failed to get object: " + query.getObjectID(),
				0);

		throw fe;
		}
        catch (Exception e) {
            m_framework.getLogger().logError(
                    "HandlerGetObject: Failed to get object:" + query.getObjectID(), 0);
            // Unexpected exceptions are reported as framework code 1100 with the original message.
            throw new FrameworkException(1100, e.getMessage());
        }
    }
}
