/*
 * Authenticates the caller, asks the service's DIP retriever for an object preview, and copies
 * every component of every returned package onto the AccessResult as is. Unlike the metadata
 * handlers, it builds no properties and no access tokens.
 */
package org.dordabex.framework.access;

import org.dordabex.framework.dataModel.AccessResult;
import org.dordabex.framework.dataModel.DIPRetrievalResult;
import org.dordabex.framework.dataModel.DIPackage;
import org.dordabex.framework.dataModel.IPComponent;
import org.dordabex.framework.dataModel.Query;
import org.dordabex.framework.utility.FrameworkException;

/**
 * Handle the request for the "GetObjectPreview" action
 */
public class HandlerGetObjectPreview
extends AccessHandler
{

    /**
     * Handles the the request for the "GetObjectPreview" action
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

            // retrieve the object
            AccessResult accessResult = new AccessResult();
            DIPRetriever dipRetriever = m_framework.getDIPRetriever (query.getService());
            // The retriever is initialized with the framework before getObjectPreview is called on
            // it.
            dipRetriever.initialize (m_framework);

            DIPRetrievalResult dipRetrievalResult = dipRetriever.getObjectPreview (query);
            DIPackage[] diPackage = dipRetrievalResult.getDips();
            for (int i = 0; i < diPackage.length; i++) {
                DIPackage dip = diPackage[i];
                IPComponent component = null;
                // Components are read from index 0 upward until getComponent returns null, so the
                // first null ends that package.
                for (int j = 0; ; j++) {
                    component = dip.getComponent(j);
                    if (component == null) {
                        break;
                    }
                    accessResult.addComponent(component);
                }
            }
            // The log names the preview ID from the query rather than an object ID.
            m_framework.getLogger().logMessage("HandlerGetObjectPreview: Got object preview " + 
                    query.getObjectPreviewID(), 10);
            return accessResult;
        }
        catch (FrameworkException fe)
        {
            // Only FrameworkException is caught here; any other exception leaves the method
            // without this log entry.
            m_framework.getLogger().logError (
                    "HandlerGetObjectPreview: Failed to get object preview: " + query.getObjectPreviewID(),
                    0);
            throw fe;
        }
    }
}
