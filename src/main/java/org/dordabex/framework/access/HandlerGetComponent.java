package org.dordabex.framework.access;

import org.dordabex.framework.dataModel.AccessResult;
import org.dordabex.framework.dataModel.DIPRetrievalResult;
import org.dordabex.framework.dataModel.DIPackage;
import org.dordabex.framework.dataModel.IPComponent;
import org.dordabex.framework.dataModel.Query;
import org.dordabex.framework.utility.FrameworkException;

/**
 *  Client request handler for retrieving selected components.
 */
public class HandlerGetComponent extends AccessHandler
{
    /**
     *  Handle the client HTTP request.
     *
     * @param  query                  Query object
     * @return                        Result object
     * @exception  FrameworkException  Represents an error condition
     */
    public AccessResult handle(Query query) throws FrameworkException
    {
        try
        {
            // Get and initialize the security manager
            org.dordabex.framework.security.SecurityManager securityManager = m_framework.getSecurityManager();
            // A missing security manager is reported with code 130 before anything is
            // authenticated or retrieved.
            if (securityManager == null)
            {
                throw new FrameworkException(130, "Unable to locate Security Manager");
            }

            // Authentication comes before the retriever is created, so unauthenticated requests
            // never reach the repository.
            securityManager.authenticateUser(query.getConsumerID(), query.getAuthCode());

            AccessResult accessResult = new AccessResult();                      // Create empty multi-status result object

            // Get and initialize a retriever object
            DIPRetriever dipRetriever = m_framework.getDIPRetriever(query.getService());
            dipRetriever.initialize(m_framework);

            // Retrieve the object
            DIPRetrievalResult dipRetrievalResult = dipRetriever.getComponent(query);

            DIPackage[] diPackage = dipRetrievalResult.getDips();                // Transfer components from data retrieval to access output
            IPComponent component = null;
            for (int i = 0; i < diPackage.length; i++)
            {
                DIPackage dip = diPackage[i];
                // Components are read by index until getComponent returns null, so the first null
                // index ends the scan for that package, and any components after it are not
                // returned.
                for (int j = 0; ; j++)
                {
                    component = dip.getComponent(j);
                    if (component == null)
                    {
                        break;
                    }
                    accessResult.addComponent(component);
                }
            }
            m_framework.getLogger().logMessage("HandlerGetComponent: Got object.", 10);
            return accessResult;
        }
        catch (FrameworkException fe)
        {
            m_framework.getLogger().logError("HandlerGetComponent: Failed to get object: " + query.getObjectID(), 0);
            throw fe;                                                    // Return the error
        }
        catch (Exception e)
        {
            m_framework.getLogger().logError("HandlerGetComponent: Failed to get object:" + query.getObjectID(), 0);
            // Other exceptions, such as a null service lookup, become code 1100 with the original
            // message only.
            throw new FrameworkException(1100, e.getMessage());          // Return the error
        }
    }
}
