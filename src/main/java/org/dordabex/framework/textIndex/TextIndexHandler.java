package org.dordabex.framework.textIndex;

import org.dordabex.framework.dataModel.TextIndexRequest;
import org.dordabex.framework.dataModel.TextIndexResult;
import org.dordabex.framework.utility.Framework;
import org.dordabex.framework.utility.FrameworkComponent;
import org.dordabex.framework.utility.FrameworkException;

/**
 * This class is responsible for sending data-indexing requests
 * (such as search, addObject, deleteObject) to the Search Engine.  
 * Handlers typically operate within a dispatcher, which determines 
 * the correct class to bring to bear on a request, 
 * much as a Web server fulfills requests on GET, POST, etc.
 *
 */
public abstract class TextIndexHandler implements FrameworkComponent
{

  
   /**
    * Set by initialize; subclasses rely on it being set before handle is called.
    */
   protected Framework m_framework = null;


   /**
    * Initialize the handler
    * @param framework manages resources at the highest level
    */
   public void initialize(Framework framework)
   {
      m_framework = framework;
   }


   /**
    * Handle the request.
    *
    * @param textIndexRequest text-index parameters
    * @return contains the result of the call
    * @throws FrameworkException various things can kill the request
    */
   public abstract TextIndexResult handle(
      TextIndexRequest textIndexRequest)
      throws FrameworkException;


   // ===============================
   /**
    * Authenticate the user and determine his/her role
    * @param textIndexRequest has user info
    * @throws FrameworkException on authentication error
    * @return true if successful
    */
   private boolean authenticateUser(TextIndexRequest textIndexRequest)
      throws FrameworkException 
   {
   	boolean checkUserResult;
   	boolean checkGroupRole = false;
   	
   	// The user check and the role check are both always run, and the result is true only when both
   	// pass.
   	try {
      	//authenticate user and role 
         org.dordabex.framework.security.SecurityManager securityManager =
            m_framework.getSecurityManager();
         checkUserResult = securityManager.checkUser(
            textIndexRequest.getUserID(), textIndexRequest.getAuthCode());
         checkGroupRole = false;
         String groupRoleString = securityManager.getGroupRole(
            textIndexRequest.getUserID(),
            textIndexRequest.getAccessGroupID());
         
         //the role must be one of the configured, comma-separated roles
         String validRoleString =
            m_framework.getProperty("textIndexHandler.validGroupRoles");
         // Roles are split on commas with no trimming, so "admin, user" yields " user", which
         // never matches a role without the space; matching ignores case.
         String[] validRoles = validRoleString.split(",");
         for (int i = 0; i < validRoles.length; i++) {
            // Once one role matches, the remaining entries are not compared.
            if (!checkGroupRole) {
               checkGroupRole = groupRoleString.equalsIgnoreCase(validRoles[i]);
            }
         }
   	}
      catch (FrameworkException fe) {
         m_framework.getLogger().logError(
            "TextIndexHandler: Error in attempting to authenticate user: " +
            textIndexRequest.getUserID(), 0);
         throw fe;
      }
      catch (Exception e) {
         m_framework.getLogger().logError(
            "TextIndexHandler: Error in attempting to authenticate user: " +
            textIndexRequest.getUserID(), 0);
         // Unexpected errors, such as a missing role property, are reported as code 1100.
         throw new FrameworkException(1100, e.getMessage());
      }
      return checkUserResult && checkGroupRole;
   }


   // ===============================
   /**
    * Fetch the index profile of the request, or the default one
    * @param textIndexRequest has the index property
    * @return index profile
    */
   protected String getIndexProfile(TextIndexRequest textIndexRequest)
   {
      String indexProfile = textIndexRequest.getIndexProperty();
      // The default profile is used only when the request gives none; an empty string is kept as
      // given.
      if (indexProfile == null) {
         indexProfile = m_framework.getProperty(
            "TextIndexHandler.defaultIndexProfile");
      }
      m_framework.getLogger().logMessage(
         "TextIndexHandler - defaultIndexProfile=" + indexProfile, 10);
      return indexProfile;
   }
}
