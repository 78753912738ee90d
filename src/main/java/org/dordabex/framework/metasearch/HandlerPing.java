package org.dordabex.framework.metasearch;

import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;

import org.dordabex.framework.dataManagement.MetasearchManager;
import org.dordabex.framework.dataModel.MetasearchQuery;
import org.dordabex.framework.dataModel.MetasearchResult;
import org.dordabex.framework.utility.Framework;
import org.dordabex.framework.utility.FrameworkException;
import org.dordabex.framework.utility.Logger;
import org.dordabex.framework.utility.PropertiesUtil;
import org.dordabex.framework.utility.StringUtil;

/**
 **  Respond to session ping request and return the version numbers
 **  and status. Sysadmin (pingo) access also returns property/values (PVPs)
 **  from the framework.
 **
 **  This method does authorize the user and test the operation of the
 **  metasearch manager and remote connection. 
 **  This method does not test the attached
 **  search engines that are configured in the framework.
 **
 **/
public class HandlerPing extends MetasearchHandler
{
	/**
	 * Logging levels passed to the Logger: 0 is used for errors that are rethrown, 5 for success
	 * and 10 for information.
	 */
	public static final short successMessage = 5;
	public static final short informationOnly = 10;
	public static final short severeThrowException = 0;
	public static final short severeReturnNull = 1;
        private MetasearchManager m_metasearchManager; 

  /** 
   * Initialize the handler object.
   */
  public void initialize(Framework fw)
  {
    super.initialize(fw);
    try
    {
    	// If getting the manager fails, the error is only logged, so later pings fail at
    	// systemStatus() and are reported as status 1100.
    	m_metasearchManager = fw.getMetasearchManager("ping"); 
    }
    catch (Exception e)
    {
	      fw.getLogger().logError(
        	"HandlerPing: Failed to initialize. Exception: " +e, 0);
    }
  }

    /**
     ** Handle an request.
     * @param   query:    a valid metasearch query
     * @return  results:  a metasearch result that includes an explanation or the sysadmin property/values
     *
     * NOTE:   this handler returns framework properties only for the special "pingo" user
     */          
    public MetasearchResult handle (MetasearchQuery query) throws FrameworkException
    {
    	// Only a "pingo" user who passes authentication gets framework properties in the reply;
    	// everyone else gets just the timestamp, versions and connection status.
    	boolean isSysadmin = false;
      	Logger logger = m_framework.getLogger();
    
      	try
      {
    	// get userID and authCode as specified in query
    	  	String userID = query.getUserID();
          	String authCode = query.getAuthCode();
          	
    	// if the user is the special "pingo" user, then authenticate via normal authentication method (i.e., SecurityManager)
          	if ( (userID != null) && userID.equals("pingo") &&
	  		     (authCode != null) && (authCode.length() != 0) )
	  		{   			
      			// A missing Security Manager is a hard failure, even though a failed
      			// authentication below is not.
      			org.dordabex.framework.security.SecurityManager securityManager = m_framework.getSecurityManager();
      			if (securityManager == null)
      			{
        			// Log the message
        			String msg = "metasearch/HandlerPing:  Unable to locate Security Manager";
        			logger.logError(msg, severeThrowException);
       
        			throw new FrameworkException(130, msg);
        		}
 
				// wrap in try/catch so if authentication fails, an exception won't be reported in logfile
				try
				{

        			// Check username and password 
        			securityManager.authenticateUser(userID, authCode);
				
        			// now can distinguish between successful and unsuccessful authentication processes
        			isSysadmin = true;
				}
				catch (Exception e) {}	// do nothing; user gets access via anonymous access later 
			}  
       
      		// Create and fill the return object with the property values
      		MetasearchResult metasearchResult = new MetasearchResult();
            
      		// create property/value pair (PVP) object (NOTE: will be encoded and added
      		// as a row to the metasearchResult object at the end of this method)
      		Properties pingProperties = new Properties();      	
            
      		// Obtain the timestamp
      		pingProperties.setProperty("ping.Timestamp", 
        		(new Date()).toString());

    		// Obtain the framework version
      		pingProperties.setProperty("framework.Version", 
        		m_framework.getProperty("framework.Version", "[EMPTY]"));
            
    		// Obtain Metasearch manager status
        	m_metasearchManager.systemStatus();
      		pingProperties.setProperty("metasearchManager.version", 
        		m_metasearchManager.getMetasearchServiceVersion());
        		
           	pingProperties.setProperty("metasearchManager.connected", 
           		m_metasearchManager.getConnectedStatus());
        	     	
    		// if specified in the configuration, exclude one or more properties from the ping output on the basis of
    		// whether the prop name contains a particular substring;
    		// this should generally be used to avoid including sensitive information in same PVP "row"
    		String excludeList = m_framework.getProperty("ping.excludePropertyNamesContaining");
    		
    		// retrieve all of the framework properties in a single step
    		Properties frameworkProperties = m_framework.getAllProperties();
    		
    		// include the framework properties as PVPs, with some excluded if specified in the configuration
    		if (isSysadmin && (excludeList != null) && (frameworkProperties != null) ) 
    		{    		
    			// Matching ignores case and looks for substrings; for example, with "pass,key", a
    			// property named "db.Password" is left out. Entries are not trimmed, so a space
    			// after a comma becomes part of the pattern.
    			String[] exclusionList = excludeList.split(",");
    			Enumeration propertyNames = frameworkProperties.keys();
    			while (propertyNames.hasMoreElements()) 
    			{
    				String nextKey = (String)propertyNames.nextElement();
    				
    				// don't add "framework.Version", since its already been included above
    				if ( nextKey.equals("framework.Version") ) continue;
    				
    				boolean excludeMe = false;
    				for (int i = 0; i < exclusionList.length; i++)
    					if (nextKey.toLowerCase().indexOf(exclusionList[i].toLowerCase()) >= 0)
    					{
    						excludeMe = true;
    						break;			
    					}

    				// Keys already in pingProperties can be overwritten by framework properties of
    				// the same name, except framework.Version, which is skipped above.
    				if (! excludeMe) pingProperties.setProperty(nextKey, frameworkProperties.getProperty(nextKey));
    			}  // end of while
    		}  // end of if isSysadmin && (excludeList != null)
    		
    		// Add the encoded PVP object to the MetasearchResult object 
    		pingProperties = PropertiesUtil.encodeProperties(pingProperties);
    		metasearchResult.addResultRow(pingProperties);
    		
    		// log success message    		
    		String msg;
    		if (isSysadmin) 
    			msg = "metasearch/HandlerPing:  responded successfully to \"ping\" from user \"pingo\"";
    		else
    			msg = "metasearch/HandlerPing:  responded successfully to \"ping\" from a non-\"pingo\" user";
    		logger.logMessage(msg, successMessage);   	
      
    		return metasearchResult;
  		}
  	
  		// must not just catch FrameworkException because then there's no auditing of non-FrameworkExceptions
  		catch (FrameworkException fe)
  		{
  			String msg = "metasearch/HandlerPing:  FrameworkException caught:  \"" + fe.getMessage() + "\", stack trace = \"" + StringUtil.stackTrace(fe) + "\"";
  			logger.logError(msg, severeThrowException);
  			throw fe;
  		}
  		catch (Exception e)
    	{
  			String msg = "metasearch/HandlerPing:  Exception caught:  \"" + e.getMessage() + "\", stack trace = \"" + StringUtil.stackTrace(e) + "\"";
  			logger.logError(msg, severeThrowException);
  			throw new FrameworkException(1100, msg);
    	}
  }
}
