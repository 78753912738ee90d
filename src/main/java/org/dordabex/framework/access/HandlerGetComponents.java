/*
 * Authenticates the caller, fetches packages through the service's DIP retriever, and turns each
 * component of each package into one flat Properties row of metadata on the AccessResult. The
 * security manager checks the consumer ID and auth code before any retrieval, and is used again to
 * build a per-object access token that goes into each row. The setProperty helper keeps null and
 * empty values out of every row, and a copy of each row without the token is logged. A
 * FrameworkException is logged and rethrown as is; any other exception is wrapped with code 1100.
 */
package org.dordabex.framework.access;

import java.util.Properties;

import org.dordabex.framework.dataModel.AccessResult;
import org.dordabex.framework.dataModel.DIPRetrievalResult;
import org.dordabex.framework.dataModel.DIPackage;
import org.dordabex.framework.dataModel.IPComponent;
import org.dordabex.framework.dataModel.ObjectID;
import org.dordabex.framework.dataModel.Query;
import org.dordabex.framework.utility.DOMParser;
import org.dordabex.framework.utility.FrameworkException;
import org.dordabex.framework.utility.PropertiesUtil;
import org.dordabex.framework.utility.StringUtil;

/**
 * 
 * Handle the request for the "GetComponents" action
 * 
 */
public class HandlerGetComponents
	extends AccessHandler
{
	
	/**
	 * Handles the the request for the "GetComponents" action
	 * 
	 * @param query Query object holding parameters from user
	 * @return AccessResult object used to build response
	 */
    @Override
	public AccessResult
		handle (final Query query)
			throws FrameworkException
	{
		// Counts rows added across all packages; it is used only in the final log message.
		int compcnt = 0;
	    // Declared outside both loops, so a token built for one component carries into later rows;
	    // a package with no ObjectID gets the last token built, or no accessToken key at all if
	    // none was built yet, since setProperty drops null.
	    String accessToken = null;

		try
		{	
		    org.dordabex.framework.security.SecurityManager securityManager = m_framework.getSecurityManager();
		    if (securityManager == null) {
		        throw new FrameworkException(130, "Unable to locate Security Manager");
		    }
		    // all access requires some kind of authentication
		    securityManager.authenticateUser(query.getConsumerID(), query.getAuthCode());
		    
		    AccessResult accessResult = new AccessResult();
		    
			DIPRetriever dipRetriever = 
				m_framework.getDIPRetriever (query.getService());
			// The retriever is initialized with the framework before any retrieval call is made on
			// it.
			dipRetriever.initialize (m_framework);
	
			// Call the DIP Retriever
			DIPRetrievalResult dipRetrievalResult = dipRetriever.getComponents(query);
			
			DIPackage[] diPackage = dipRetrievalResult.getDips();
			for (int i = 0; i < diPackage.length; i++) {
			    DIPackage dip = diPackage[i];
			    IPComponent component = null;
			    // There is no upper bound: indices are tried from 0 until getComponent returns
			    // null, so a package with three components yields j = 0, 1, 2 and stops at j = 3.
			    for (int j = 0; ; j++) {
	                component = dip.getComponent(j);
	                if (component == null) {
	                    break;
	                }
	                Properties prop = new Properties();
	                // The token is rebuilt for every component, and only when the package has an
	                // ObjectID.
	                if (dip.getObjectID() != null) {
	                    ObjectID objectID = dip.getObjectID();
	                    this.setProperty(prop, "objectid", objectID.getObjectID());
	                    
	        			// build the access token
	        		    String authCode = query.getAuthCode();
	        		    String userID = query.getConsumerID();
	        		    // Both credentials are needed; if either is null the token keeps whatever
	        		    // value it had before.
	        		    if (userID != null && authCode != null) {
	        		        accessToken = securityManager
	        		        .buildAccessToken(userID, authCode, objectID);
	        		        // Only the token's length is logged, never the token itself.
	        		        m_framework.getLogger().logMessage("HandlerGetComponents: " + 
	        		                accessToken.length() + " userID=" + userID, 10);
	        		    }
	                }
	                this.setProperty(prop, "accessToken", accessToken);
	                this.setProperty(prop, "version", "" + dip.getVersionID());
	                this.setProperty(prop, "name", component.getName());
	                if (component.getTechinfo() != null) {
	                    this.setProperty(prop, "techinfo", DOMParser.documentToString(component.getTechinfo()));
	                }
	                if (component.getURI() != null) {
	                    this.setProperty(prop, "uri", component.getURI().toString());
                    }
	                this.setProperty(prop, "mimetype", component.getMimeType());
	                // Length and file size are written only when positive, so a value of 0 leaves
	                // the key out of the row.
	                if (component.length() > 0) {
	                    this.setProperty(prop, "length", "" + component.length());
	                }
	                if (component.size() > 0) {
	                    this.setProperty(prop, "filesize", "" + component.size());
	                }
	                this.setProperty(prop, "usagetype", component.getUsageType());
	                this.setProperty(prop, "checksum", component.getChecksum());
	                this.setProperty(prop, "checksumtype", component.getChecksumType());
	                this.setProperty(prop, "extension", component.getExtension());
	                accessResult.addProperties(prop);
	                // keep the access token out of the log
	                Properties logProp = (Properties) prop.clone();
	                logProp.remove("accessToken");
	                m_framework.getLogger().logMessage("HandlerGetComponents: dump prop:" + PropertiesUtil.dumpProperties("components", logProp), 10);
	                compcnt++;
			    }
			}
			m_framework.getLogger().logMessage("HandlerGetComponents: Got "+compcnt+" components.", 10);
			return accessResult;
		}
		catch (FrameworkException fe)
		{
			m_framework.getLogger().logError (
				"HandlerGetComponents: Failed to get object: " + query.getObjectID(),
				0);

			// The full stack trace goes to the log at level 10, and the log is flushed before the
			// exception leaves.
			m_framework.getLogger().logMessage("HandlerGetComponents: stack:"+StringUtil.stackTrace(fe), 10);
			m_framework.getLogger().flush();
			throw fe;
		}
		catch (Exception e) {
	        m_framework.getLogger()
	                .logError(
	                        "HandlerGetComponents: Failed to get object:" + query.getObjectID(),
	                        0);
	        m_framework.getLogger().logMessage("HandlerGetComponents: stack:"
	                + StringUtil.stackTrace(e), 10);
	        m_framework.getLogger().flush();
	        // Only the message of the original exception is kept in the wrapping
	        // FrameworkException.
	        throw new FrameworkException (1100, e.getMessage());
	    }
	}
    
    
    /**
     * Writes the key only when the properties, key and value are all non-null and the value is
     * non-empty, so a checksum of "" leaves no checksum key in the row.
     */
    private void setProperty(Properties prop, String key, String value) {
        if (prop == null || key == null || value == null) {
            return;
        }
        if (value.length() == 0) {
            return;
        }
        prop.setProperty(key, value);
    }

}
