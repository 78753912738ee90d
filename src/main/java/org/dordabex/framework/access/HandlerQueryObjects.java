/*
 * Authenticates the caller, runs the service's object query through the DIP retriever, and adds
 * one Properties row per returned package. Each row merges the package's object and version
 * archive properties and carries an access token built for that package's ObjectID. The
 * retrieval-level properties go onto the result separately through setResults. A
 * FrameworkException is logged and rethrown; any other exception is logged with its trace and
 * wrapped with code 1100.
 */
package org.dordabex.framework.access;

import java.util.Properties;

import org.dordabex.framework.dataModel.AccessResult;
import org.dordabex.framework.dataModel.ArchiveProperties;
import org.dordabex.framework.dataModel.DIPRetrievalResult;
import org.dordabex.framework.dataModel.DIPackage;
import org.dordabex.framework.dataModel.ObjectID;
import org.dordabex.framework.dataModel.Query;
import org.dordabex.framework.utility.FrameworkException;
import org.dordabex.framework.utility.PropertiesUtil;
import org.dordabex.framework.utility.StringUtil;

/**
* 
* Handle the request for the "QueryObjects" action
* 
*/
public class HandlerQueryObjects
	extends AccessHandler
{
	
	/**
	* Handles the the request for the "QueryObjects" action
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
		    
		    // query the object
		    AccessResult accessResult = new AccessResult();
			DIPRetriever dipRetriever = 
				m_framework.getDIPRetriever (query.getService());
			dipRetriever.initialize (m_framework);
	
			// Call the DIP Retriever
			DIPRetrievalResult dipRetrievalResult = dipRetriever.getQueryObjects(query);
			
			DIPackage[] diPackage = dipRetrievalResult.getDips();
			// Each package gives exactly one row, even when it has no archive properties.
			for (int i = 0; i < diPackage.length; i++) {
			    DIPackage dip = diPackage[i];
			    // getArchives returns null when the package has no archive properties, so an
			    // empty set is used for that row instead.
			    Properties prop = this.getArchives(dip);
			    if (prop == null) {
			        prop = new Properties();
			    }
			    
			    ObjectID objectID = dip.getObjectID();
			    
			    // build the access token
		        String authCode = query.getAuthCode();
		        String userID = query.getConsumerID();
		        // Starts as an empty string, so the accessToken key is still set, as "", when
		        // either credential is null.
		        String accessToken = "";
		        if (userID != null && authCode != null) {
		            accessToken = securityManager
		            .buildAccessToken(userID, authCode, objectID);
		        }
		        prop.setProperty("accessToken", accessToken);
			    accessResult.addProperties (prop);
			}
			// The logged count is the number of packages, which equals the number of rows added.
			m_framework.getLogger().logMessage("HandlerQueryObjects: Got objects:"+diPackage.length, 10);
			
			// These are the properties of the retrieval result as a whole, kept apart from the
			// per-package rows.
			accessResult.setResults(dipRetrievalResult.getProperties());
			return accessResult;
		}
		catch (FrameworkException fe)
		{
			m_framework.getLogger().logError (
				"HandlerGetObject: FrameworkException:" + fe.toString(), 0);
			throw fe;
		}
        catch (Exception e) {
            m_framework.getLogger().logError(
                    "HandlerQueryObjects: Exception:" + e.toString(), 0);
            // The stack trace is logged at level 3 before the exception is wrapped with only its
            // message.
            String stack = StringUtil.stackTrace(e);
            m_framework.getLogger().logMessage(
                    "HandlerQueryObjects: Trace:" + stack, 3);
            throw new FrameworkException(1100, e.getMessage());
        }
    }
    
    
    /**
     * Merges the object archive properties and then the version archive properties into one set,
     * and returns null when that set ends up empty, whether because both archives are absent or
     * because they hold no entries.
     */
    private Properties getArchives(DIPackage dip) {
        Properties retProp = new Properties();
        Properties objectProp = null;
        Properties versionProp = null;
        
        ArchiveProperties objectArchive = dip.getObjectArchiveProperties();
        if (objectArchive != null) {
            objectProp = objectArchive.getProperties();
            retProp = PropertiesUtil.copyProperties(objectProp, "", retProp);
        }
        
        // The version archive is copied after the object archive, into the same set.
        ArchiveProperties versionArchive = dip.getVersionArchiveProperties();
        if (versionArchive != null) {
            versionProp = versionArchive.getProperties();
            retProp = PropertiesUtil.copyProperties(versionProp, "", retProp);
        }
        
        if (retProp.size() == 0) {
            return null;
        }
        // PropertiesUtil.rename is applied to the merged set for dc to version_dc and for
        // profilename to version_profilename.
        PropertiesUtil.rename(retProp, "dc", "version_dc");
        PropertiesUtil.rename(retProp, "profilename", "version_profilename");
        return retProp;
    }

}
