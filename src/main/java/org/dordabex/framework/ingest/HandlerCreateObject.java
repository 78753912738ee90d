/*
 * Handles a request to create a new object. handle authenticates the submitter, builds an AIP from
 * the SIP with SIPParser.createAIP, validates it with the inherited Validate, and passes it to the
 * AIPIngestor registered for the AIP's service. It then copies the new object ID as the target ID
 * and the AIP's alternate ID onto the result, and removes the AIP's temporary files.
 */
package org.dordabex.framework.ingest;

import org.dordabex.framework.dataModel.AIPackage;
import org.dordabex.framework.dataModel.IngestResult;
import org.dordabex.framework.dataModel.SIPackage;
import org.dordabex.framework.utility.FrameworkException;
import org.dordabex.framework.utility.Logger;

/** 
 * Class that implements the behavior for IngestHandler interface to create
 * and ingest a new object.
 */
public class HandlerCreateObject extends IngestHandler
{
            
    public IngestResult handle (SIPackage siPackage) 
        throws FrameworkException  
    {
        
        // Handles a CreateObject request: authenticates the user, then
        // creates, validates and ingests the AIP.
        
       Logger logger = m_framework.getLogger();
       logger.logMessage("HandlerCreateObject: handle().", 10);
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
           AIPackage aiPackage = SIPParser.createAIP(siPackage, m_framework);
           logger.logMessage("HandlerCreateObject: createAIP()", 10);
           // Validate
           logger.logMessage("HandlerCreateObject: Validate()", 10);
           // The AIP validated here comes straight from SIPParser.createAIP, not from the
           // inherited Parse used for new versions.
           aiPackage = Validate(aiPackage);

           // Ingest
           logger.logMessage("HandlerCreateObject: Ingest()", 10);
           IngestResult ingestResult = Ingest(aiPackage);
           // The ingestor must return an object ID here; a null one raises NullPointerException,
           // which the generic catch turns into code 1100.
           ingestResult.setTargetID(ingestResult.getObjectID().getObjectID());
           ingestResult.setAltObjectID(aiPackage.getAltObjectID());
           // Cleanup happens only on this success path; when validation or ingest throws, the
           // AIP's temporary files are left in place.
           removeTempFiles(aiPackage); 
           return ingestResult;
       }  
       catch(FrameworkException fe)
       {
            logger.logError("HandlerCreateObject: Failed to add object: "
                            + siPackage.getObjectID(), 0);
            throw fe;
       }  
       catch(Exception e)
       {
            // Non-Framework exceptions become code 1100 carrying only the cause's message; a
            // FrameworkException from any step is logged and rethrown with its own code.
            logger.logError("HandlerCreateObject: Failed to create object:"
                            + siPackage.getObjectID(), 0);
            throw new FrameworkException(1100, "HandlerGetObject: " + e.getMessage());
       }   
    }
     
    /**
     * Looks up the ingestor for the AIP's service and calls createObject, which produces the
     * IngestResult and object ID that handle relies on. Failures are logged with the AIP's object
     * ID, then rethrown or wrapped as code 1100.
     */
    public IngestResult Ingest (AIPackage aiPackage) 
        throws FrameworkException 
    {
        // Passes the AIP to the AIPIngestor registered for its service, which
        // creates the object and returns the IngestResult.
        
        try
        {
            IngestResult ingestResult = null;
            String service = aiPackage.getService();
            
            AIPIngestor aipIngestor = m_framework.getAIPIngestor(service);
            m_framework.getLogger().logMessage("HandlerCreateObject: Obtained registered AIP Service: " + service + " Object: " + aipIngestor, 10);
            ingestResult = aipIngestor.createObject(aiPackage);
            m_framework.getLogger().logMessage("HandlerCreateObject: AIP Ingested: " + aiPackage.getObjectID(), 10);
            return ingestResult;
        }

        catch(FrameworkException fe)
        {
            m_framework.getLogger().logError("HandlerCreateObject: Failed to Ingest AIP object: "
                + aiPackage.getObjectID(), 0);
            throw fe;
        }
        catch(Exception e)
        {
            m_framework.getLogger().logError("HandlerCreateObject: Failed to Ingest AIP object: "
                + aiPackage.getObjectID(), 0);
            throw new FrameworkException(1100, e.getMessage());
        }
    }
}
