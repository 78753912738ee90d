package org.dordabex.framework.metasearch;

import org.dordabex.framework.dataModel.MetasearchQuery;
import org.dordabex.framework.dataModel.MetasearchResult;
import org.dordabex.framework.utility.FrameworkException;

/**
 ** Authenticate the user and return a metasearch result for an object.
 **/
public class HandlerGetObject extends MetasearchHandler
{ 
  /** 
   ** Authenticate the user and create the result for an object.
   * 
   * @param query  A valid metasearch query.
   
   * @return A metasearch result.
   */
  public MetasearchResult handle(MetasearchQuery query)
    throws FrameworkException
  {
    try
    {
      org.dordabex.framework.security.SecurityManager securityManager = 
         m_framework.getSecurityManager();
      if(securityManager == null) 
      {
        // The user is authenticated before the result is built; a failed authentication throws and
        // is logged with the object ID.
        throw new FrameworkException(130, "Unable " +
                                     "to locate Security Manager");
      }
     
      // Check security
      String userID = query.getUserID();
      String authCode = query.getAuthCode();
      securityManager.authenticateUser(userID, authCode);
            
      // Create the return object.
      MetasearchResult metasearchResult = new MetasearchResult();  

      // TODO: Fill the return object.
      m_framework.getLogger().logMessage("HandlerGetObject: Got object.", 
        10);
      
      // The returned result is empty; no object data is added to it.
      return metasearchResult;
    }
    catch(FrameworkException fe)
    { 
      m_framework.getLogger().logError("HandlerGetObject: Failed to get object: "
       + query.getObjectID(), 0);
      
      throw fe;
    }
    catch(Exception e)
    {
      m_framework.getLogger().logError("HandlerGetObject: Failed to get object:"
        + query.getObjectID(), 0);
      throw new FrameworkException(1100, e.getMessage());    
    }
  }
}
