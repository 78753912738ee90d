/*
 * Implements each ingest operation by handing the package to the RepoManager registered with the
 * framework, then converting the returned RepoManResult into an IngestResult through
 * IngestUtility. initialize must run first, because every method reads the logger and the
 * RepoManager through the stored framework. All methods handle errors the same way. A
 * FrameworkException from below is logged and rethrown unchanged. Any other exception is logged
 * and wrapped in a FrameworkException with code 1100 and the original message. replaceVersion and
 * removeVersion first look the object up, by object ID or by access group plus alternate ID.
 */
package org.dordabex.framework.ingest;

import org.dordabex.framework.dataManagement.RepoManager;
import org.dordabex.framework.dataModel.AIPackage;
import org.dordabex.framework.dataModel.IngestResult;
import org.dordabex.framework.dataModel.RepoManResult;
import org.dordabex.framework.utility.Framework;
import org.dordabex.framework.utility.FrameworkException;
import org.dordabex.framework.utility.StringUtil;

public class AIPIngestor_PRESERVE
    implements AIPIngestor
{
	private RepoManResult repoManResult = new RepoManResult(null);
    /**
     * Set by initialize; every operation reads its logger and RepoManager through it.
     */
    private Framework m_framework;
    private RepoManager repoManager;

    public AIPIngestor_PRESERVE ()
    {
    }

    /**
     * Only stores the framework. The RepoManager is fetched again on every call, so a manager
     * registered after initialize is still the one used.
     */
    public void initialize(Framework fw)
    {
        m_framework = fw;
    }

    /**
     * Stores a new object through RepoManager.addObject, then logs the object ID the repository
     * reports before converting the result.
     */
    public IngestResult createObject(AIPackage aiPackage) 
        throws FrameworkException
    {

        try
        { 
			// obtain registered RepoManager
			RepoManager repoManager = m_framework.getRepoManager(); 
            m_framework.getLogger().logMessage("AIPIngestor_PRESERVE: Obtained registered RepoManager. Object: " + repoManager, 
                                                 10);
            RepoManResult repoManResult = repoManager.addObject(aiPackage);

			m_framework.getLogger().logMessage("AIPIngestor_PRESERVE: Added object: " + repoManResult.getObjectID(),10);
			IngestResult result = IngestUtility.RepoResult2IngestResult(repoManResult);
			return result;
		}
        catch (FrameworkException fe)
        {
            // Unlike the generic branch below, this path keeps the exception's own code and
            // message.
            m_framework.getLogger().logError("AIPIngestor_PRESERVE: Failed to add object: " 
                                             + aiPackage.getObjectID(), 0);
            throw fe;
        }
        catch (Exception e)
        {
            m_framework.getLogger().logError("AIPIngestor_PRESERVE: Failed to add object: " 
                                             + aiPackage.getObjectID(), 0);
            // Any failure not raised as a FrameworkException, such as a runtime exception from the
            // repository, is wrapped with code 1100; only its message text is carried over.
            throw new FrameworkException(1100, e.getMessage());
        }

    }

    /**
     * Appends a version to an existing object through RepoManager.addVersion. Its generic failure
     * log is the only one in this class that includes the stack trace.
     */
    public IngestResult addVersion(AIPackage aiPackage) 
        throws FrameworkException
    {

        try
        { 
			// obtain registered RepoManager
			RepoManager repoManager = m_framework.getRepoManager(); 
            m_framework.getLogger().logMessage("AIPIngestor_PRESERVE: Obtained registered RepoManager. Object: " + repoManager, 
                                                 10);
            RepoManResult repoManResult = repoManager.addVersion(aiPackage);

			m_framework.getLogger().logMessage("AIPIngestor_PRESERVE: Added version: " + repoManResult.getObjectID(),10);
			IngestResult result = IngestUtility.RepoResult2IngestResult(repoManResult);
			return result;
		}
        catch (FrameworkException fe)
        {
            m_framework.getLogger().logError("AIPIngestor_PRESERVE: Failed to add version: " 
                                             + aiPackage.getObjectID(), 0);
            throw fe;
        }
        catch (Exception e)
        {
            m_framework.getLogger().logError("AIPIngestor_PRESERVE: Failed to add version: " 
                                             + aiPackage.getObjectID() + ":" + StringUtil.stackTrace(e), 0);
            throw new FrameworkException(1100, e.getMessage());
        }
    }

    /**
     * Replaces a version by removing the current one when it is found and then adding the package
     * as a new version. When no current version is found, it only logs and still adds, so a
     * replace on a missing object does not fail here.
     */
    public IngestResult replaceVersion(AIPackage aiPackage) 
        throws FrameworkException
    {

        try
        { 
			// obtain registered RepoManager
			RepoManager repoManager = m_framework.getRepoManager(); 
            m_framework.getLogger().logMessage("AIPIngestor_PRESERVE: Obtained registered RepoManager. Object: " + repoManager, 
                                                 10);
            
            // The replaced version is found by object ID or, failing that, by access group plus
            // alternate ID; the alternate lookup is skipped when the alternate ID is empty.
            aiPackage.getObjectID();
            // The alternate lookup runs only when the object ID is unknown and the alternate ID is
            // not empty. Example: object ID unknown and alternate ID blank gives false, so nothing
            // is removed and the package is simply added.
            if (repoManager.objectExists(aiPackage.getObjectID()) 
                || (StringUtil.isNotEmpty(aiPackage.getAltObjectID()) 
                    && repoManager.objectExists(repoManager.getObjectID(aiPackage.getAccessGroupID(),aiPackage.getAltObjectID())) ) )
                    {
                        // Removal comes before addVersion. If removal throws, nothing is added and
                        // the error goes through the catch blocks below.
                        repoManager.removeVersion(aiPackage);
                    }
            else
                m_framework.getLogger().logMessage("AIPIngestor_PRESERVE: replaceVersion(): No current version exists " + aiPackage, 
                                                   3);

            // the replacement is stored as a newly added version
			RepoManResult repoManResult = repoManager.addVersion(aiPackage);
			m_framework.getLogger().logMessage("AIPIngestor_PRESERVE: Replaced version: " + repoManResult.getObjectID(),                                                10);
			IngestResult result = IngestUtility.RepoResult2IngestResult(repoManResult);
			return result;
		}
        catch (FrameworkException fe)
        {
            m_framework.getLogger().logError("AIPIngestor_PRESERVE: Failed to replace version: " 
                                             + aiPackage.getObjectID(), 0);
            throw fe;
        }
        catch (Exception e)
        {
            m_framework.getLogger().logError("AIPIngestor_PRESERVE: Failed to replace version: " 
                                             + aiPackage.getObjectID() , 0);
            throw new FrameworkException(1100, e.getMessage());
        }
    }

    /**
     * Passes the package straight to RepoManager.replaceMetadata with no existence check, so a
     * missing object is for the repository manager to handle.
     */
    public IngestResult replaceMetadata(AIPackage aiPackage) 
        throws FrameworkException
    {

        try
        { 
			// obtain registered RepoManager
			RepoManager repoManager = m_framework.getRepoManager(); 
            m_framework.getLogger().logMessage("AIPIngestor_PRESERVE: Obtained registered RepoManager. Object: " + repoManager, 
                                                 10);
            
            RepoManResult repoManResult = repoManager.replaceMetadata(aiPackage);

			IngestResult result = IngestUtility.RepoResult2IngestResult(repoManResult);
			return result;
		}
        catch (FrameworkException fe)
        {
            m_framework.getLogger().logError("AIPIngestor_PRESERVE: Failed to replace metadata: " 
                                             + aiPackage.getObjectID(), 0);
            throw fe;
        }
        catch (Exception e)
        {
			// Writes the stack trace to standard error as well as logging the message.
			e.printStackTrace();
            m_framework.getLogger().logError("AIPIngestor_PRESERVE: Failed to replace metadata: " 
                                             + aiPackage.getObjectID() , 0);
            throw new FrameworkException(1100, e.getMessage());
        }
    }

    /**
     * Refuses with code 230 when neither lookup finds the object, and otherwise delegates the
     * removal. That 230 exception is caught by the FrameworkException branch below, so it is
     * logged a second time and rethrown unchanged.
     */
    public IngestResult removeVersion(AIPackage aiPackage) 
        throws FrameworkException
    {

        try
        { 
			// obtain registered RepoManager
			RepoManager repoManager = m_framework.getRepoManager(); 
            m_framework.getLogger().logMessage("AIPIngestor_PRESERVE: Obtained registered RepoManager. Object: " + repoManager, 
                                                 10);
            
            // True when the object ID is unknown and the alternate ID is null, blank after
            // trimming, or does not resolve to an existing object.
            if (!repoManager.objectExists(aiPackage.getObjectID()) 
                && (aiPackage.getAltObjectID() == null || "".equals(aiPackage.getAltObjectID().trim()) 
                    || !repoManager.objectExists(repoManager.getObjectID(aiPackage.getAccessGroupID(),aiPackage.getAltObjectID()))))
            {
                String rvError = "AIPIngestor_PRESERVE: removeVersion(): No current version exists";
                m_framework.getLogger().logMessage( rvError + aiPackage, 3);
							throw new FrameworkException(230,
                                         rvError);
            }
                
            RepoManResult repoManResult = repoManager.removeVersion(aiPackage);

			m_framework.getLogger().logMessage("AIPIngestor_PRESERVE: Remove version: " + repoManResult.getObjectID(),                                                 10);

			IngestResult result = IngestUtility.RepoResult2IngestResult(repoManResult);
			return result;
		}
        catch (FrameworkException fe)
        {
            m_framework.getLogger().logError("AIPIngestor_PRESERVE: Failed to remove version: " 
                                             + aiPackage.getObjectID(), 0);
            throw fe;
        }
        catch (Exception e)
        {
            m_framework.getLogger().logError("AIPIngestor_PRESERVE: Failed to remove version: " 
                                             + aiPackage.getObjectID() , 0);
            throw new FrameworkException(1100, e.getMessage());
        }
    }

    /**
     * Asks RepoManager.verifyVersion to check the stored version. A null result is not treated as
     * an error; it yields a bare IngestResult holding only the package's object ID.
     */
    public IngestResult validateObject(AIPackage aiPackage) 
        throws FrameworkException
    {

        try
        { 
			RepoManager repoManager = m_framework.getRepoManager(); 
            m_framework.getLogger().logMessage("AIPIngestor_PRESERVE: Obtained registered RepoManager. Object: " + repoManager, 
                                                 10);
		        RepoManResult repoManResult = repoManager.verifyVersion(aiPackage);

			IngestResult result;
			if (repoManResult != null) {
				result = IngestUtility.RepoResult2IngestResult(repoManResult);
			} else {
			// return a new result carrying only the object ID
				result = new IngestResult(aiPackage.getObjectID());
			}
			// result is assigned on both branches above, so it is never null at this point.
			m_framework.getLogger().logMessage("AIPIngestor_PRESERVE: validated object: " + result.getObjectID(), 10);
			return result;
		}
        catch (FrameworkException fe)
        {
            m_framework.getLogger().logError("AIPIngestor_PRESERVE: Failed to validate object: " 
                                             + aiPackage.getObjectID(), 0);
            throw fe;
        }
        catch (Exception e)
        {
            m_framework.getLogger().logError("AIPIngestor_PRESERVE: Failed to validate object: " 
                                             + aiPackage.getObjectID() , 0);
            throw new FrameworkException(1100, e.getMessage());
        }
    }

}
