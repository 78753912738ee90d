/*
 * Handles a request to add a version to an existing object. handle authenticates the submitter,
 * parses the SIP into an AIP, validates it, and hands it to the AIPIngestor registered for the
 * AIP's service, using authenticateUser, Parse and Validate inherited from IngestHandler. It then
 * copies the target ID, alternate object ID and producer ID onto the IngestResult. Once parsing
 * has produced an AIP, its temporary files are removed whether or not the later steps succeed.
 */
package org.dordabex.framework.ingest;

import org.dordabex.framework.dataModel.AIPackage;
import org.dordabex.framework.dataModel.IngestResult;
import org.dordabex.framework.dataModel.SIPackage;
import org.dordabex.framework.utility.FrameworkException;
import org.dordabex.framework.utility.Logger;
import org.dordabex.framework.utility.StringUtil;

/** 
 * Class that implements the behavior for IngestHandler interface to add a 
 * new version to a previously ingested object.
 */
public class HandlerAddVersion extends IngestHandler
{
    public IngestResult handle (SIPackage siPackage)
        throws FrameworkException
    {

        // Handles an AddVersion request: authenticates the user, then
        // Parses, Validates and Ingests the Submission Information Package.

        Logger logger = m_framework.getLogger();
        logger.logMessage("HandlerAddVersion: handle().", 10);
        // Declared outside the try so the finally block can see whether parsing produced an AIP.
        AIPackage aiPackage = null;

        try
        {
            // Authenticate User
            if (!authenticateUser(siPackage))
            {
                m_framework.getLogger().logError("IngestHandler: Could not authenticate user: " +
                    siPackage.getSubmitterID(), 0);
                throw new FrameworkException(1100, "IngestHandler: Could not authenticate user: " + siPackage.getSubmitterID());
            }
            
            // Parse
            logger.logMessage("HandlerAddVersion: Parse().", 10);
            aiPackage = Parse(siPackage);

            // Validate
            logger.logMessage("HandlerAddVersion: Validate().", 10);
            aiPackage = Validate(aiPackage);  

            // Ingest
            logger.logMessage("HandlerAddVersion: Ingest().", 10);
            IngestResult ingestResult = Ingest(aiPackage);
            // grab the objectID if there is one ...
            String targetID = (ingestResult.getObjectID() == null) ? "" : ingestResult.getObjectID().getObjectID() ;
            // The target ID is set only when the result has a non-null, non-empty object ID;
            // otherwise setTargetID is not called.
            if (StringUtil.isNotEmpty(targetID)) ingestResult.setTargetID(targetID);
            ingestResult.setAltObjectID(aiPackage.getAltObjectID());
            ingestResult.setProducerID(aiPackage.getProducerID());
            // Temp files are removed here and again by the finally block, so on success
            // removeTempFiles runs twice for the same AIP.
            removeTempFiles(aiPackage); 
            return ingestResult;
        }
        catch(FrameworkException fe)
        {
            logger.logError("HandlerAddVersion: Failed to add version: "
                            + siPackage.getObjectID(), 0);
            throw fe;
        } 
        catch(Exception e)
        {
            logger.logError("HandlerAddVersion: Failed to add version: "
                            + siPackage.getObjectID(), 0);
            // Non-Framework exceptions are wrapped as code 1100 with only the cause's message; a
            // FrameworkException from any step is logged and rethrown unchanged.
            throw new FrameworkException(1100, "HandlerAddVersion: " + e.getMessage());
        }
        finally
        {
            // Null when authentication or parsing failed, so cleanup runs only once an AIP exists.
            if (aiPackage != null)
                removeTempFiles(aiPackage);
            
        }
    }

    /**
     * Looks up the ingestor by the AIP's service name and calls addVersion. Any other exception
     * from the lookup or the call becomes code 1100 with the cause's message, after the AIP's
     * object ID is logged.
     */
    public IngestResult Ingest (AIPackage aiPackage)
        throws FrameworkException
    {
        // Passes the AIP to the AIPIngestor registered for its service, which
        // adds the new version and returns the IngestResult.

        try
        {
            IngestResult ingestResult = null;
            String service = aiPackage.getService();

            AIPIngestor aipIngestor = m_framework.getAIPIngestor(service);    
            m_framework.getLogger().logMessage("HandlerAddVersion: Obtained registered AIP Service: " + service + " Object: " + aipIngestor, 10);
            ingestResult = aipIngestor.addVersion(aiPackage);
            m_framework.getLogger().logMessage("HandlerAddVersion: AIP Ingested: " + aiPackage.getObjectID(), 10);
            return ingestResult;
        }

        catch(FrameworkException fe)
        {
            m_framework.getLogger().logError("HandlerAddVersion: Failed to Ingest AIP object: "
                + aiPackage.getObjectID(), 0);
            throw fe;
        }
        catch(Exception e)
        {
            m_framework.getLogger().logError("HandlerAddVersion: Failed to Ingest AIP object: "
                + aiPackage.getObjectID(), 0);
            throw new FrameworkException(1100, e.getMessage());
        }
    }

}
