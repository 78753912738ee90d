/*
 * Abstract base for enrichment handlers: initialize stores the framework, and each subclass
 * supplies handle to turn an EnrichmentRequest into an EnrichmentResult. authenticateUser checks
 * the request's user ID and auth code through the framework's security manager. It also requires
 * the user's role in the request's access group to match one of the comma-separated roles in the
 * enrichmentHandler.validGroupRoles property.
 */
package org.dordabex.framework.enrichment;

import org.dordabex.framework.dataManagement.EnrichmentManager;
import org.dordabex.framework.dataModel.EnrichmentRequest;
import org.dordabex.framework.dataModel.EnrichmentResult;
import org.dordabex.framework.utility.Framework;
import org.dordabex.framework.utility.FrameworkComponent;
import org.dordabex.framework.utility.FrameworkException;

/**
 * Base class for enrichment service handlers
 */
public abstract class EnrichmentHandler 
    implements FrameworkComponent
{
    /**
     * Handler initialization
     */
    public void initialize(Framework framework)
    {
        // authenticateUser reads the security manager, properties and logger from this field, so
        // initialize must run before it.
        m_framework = framework;
    }//end initialize


    /**
     * Handle a request
     */
    abstract public EnrichmentResult handle(EnrichmentRequest request)
    throws FrameworkException;

    //====================================================================
    // private methods
    //====================================================================
    /**
     * Authenticate a user.
     * @throws FrameworkException
     */
    private boolean authenticateUser(EnrichmentRequest request)
        throws FrameworkException
    {
        try
        {
            org.dordabex.framework.security.SecurityManager sm = m_framework.getSecurityManager();

            // The credential result is combined only at the end, so the group-role lookup still
            // runs when the credentials fail.
            boolean userOK = sm.checkUser(    request.getUserID(), request.getAuthCode());

            boolean result = false;

            String groupRole = sm.getGroupRole(request.getUserID(), request.getAccessGroupID());

            String validRoles = m_framework.getProperty("enrichmentHandler.validGroupRoles");

            // Entries are not trimmed: a property value of "admin, editor" yields " editor", which
            // does not match a group role of "editor".
            String[] validRole = validRoles.split(",");

            for (int i=0; i<validRole.length; i++)
            {
                // Once one role matches, result stays true and later entries are skipped.
                if (!result) result = groupRole.equalsIgnoreCase(validRole[i]);
            }
                

            // Access needs both valid credentials and an allowed group role.
            return userOK && result;

        }catch(FrameworkException fe)
        {
            m_framework.getLogger().logError("TextIndexHandler: Error in attempting to authenticate user: " + request.getUserID(), 0);
            throw fe;
        }catch(Exception e)
        {
            m_framework.getLogger().logError("TextIndexHandler: Error in attempting to authenticate user: " + request.getUserID(), 0);
            // Any other failure is logged and rethrown as a FrameworkException with code 1100
            // carrying the original message.
            throw new FrameworkException(1100, e.getMessage());
        }
    }//end authenticateUser


    //===========================================================
    // Data members
    //===========================================================
    /** framework to get properties/services from and controlled logging*/
    protected Framework          m_framework;

	/** The manager for handling enrichment*/
	protected EnrichmentManager  m_manager;

}//end class EnrichmentHandler
