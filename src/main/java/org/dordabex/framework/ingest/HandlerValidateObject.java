/*
 * Validates a submitted package without storing it. It checks the submitter's credentials through
 * the framework's security manager, then turns the submission into an archival package with the
 * inherited Parse and runs the inherited Validate. When the submission names an access group, the
 * package also goes to the service-specific ingestor's validateObject. Otherwise the result only
 * carries the object ID and alternate ID read from the parsed package. Local component files are
 * released before a successful return, and exceptions other than FrameworkException are logged and
 * wrapped with code 1100.
 */
package org.dordabex.framework.ingest;

import org.dordabex.framework.dataModel.AIPackage;
import org.dordabex.framework.dataModel.IngestResult;
import org.dordabex.framework.dataModel.ObjectID;
import org.dordabex.framework.dataModel.SIPackage;
import org.dordabex.framework.utility.FrameworkException;
import org.dordabex.framework.utility.Logger;
import org.dordabex.framework.utility.StringUtil;

public class HandlerValidateObject extends IngestHandler {

    public HandlerValidateObject()
    {

    }

	public IngestResult handle(SIPackage sip)
		throws FrameworkException
	{
		Logger logger = m_framework.getLogger();
		logger.logMessage("HandlerValidateObject: handle().", 10);
		try {
			org.dordabex.framework.security.SecurityManager sec = m_framework.getSecurityManager();
			if ( sec == null )
				throw new FrameworkException(130,"Unable to locate Security Manager");

			// Only the user credentials are checked here; unlike the base class's
			// authenticateUser, no group role is required.
			if(! sec.checkUser(sip.getSubmitterID(), sip.getAuthCode()) )
				throw new FrameworkException(161,"User " + sip.getSubmitterID() + " not authenticated");

			logger.logMessage("HandlerValidateObject: Parse().", 10);
			AIPackage aip = Parse(sip);

			// The flag is set before Validate and Ingest, so every later step receives the package
			// with it on.
			aip.setObjectMetadataDontPreserve(true);

			logger.logMessage("HandlerValidateObject: Validate()", 10);
			// Validate returns the package held by the last validator's result, which need not be
			// the same instance, so the reference is reassigned.
			aip = Validate(aip);			// all core validation

		    IngestResult result = new IngestResult(aip.getObjectID());

			//If there is no accessgroupto add the object to,
			//then we cant actually validate the object against the header
			//so just validate the envelope.
			if(!StringUtil.isEmpty(sip.getAccessGroupID())) {
				logger.logMessage("HandlerValidateObject: Validating object against the repository. Object ID: "
								  + aip.getObjectID() + " Access Group: " + sip.getAccessGroupID(), 10);
        		// The ingestor's result replaces the one built above, so its object ID and
        		// alternate ID are whatever validateObject reports.
        		result = Ingest(aip);
			    logger.logMessage("HandlerValidateObject: altObjectID: " + result.getAltObjectID(), 10);
			    result.setTargetID("Uningested validation target");

			} else {
				logger.logMessage("HandlerValidateObject: No accessGroupID found, skipping full validation", 10);

				ObjectID oid =
					aip.getObjectID();
				// The object ID is copied only when it exists and its text is non-empty.
				if( ( oid != null ) && (! StringUtil.isEmpty(oid.toString()) ) )
					result.setObjectID( aip.getObjectID() );

				if( !StringUtil.isEmpty(aip.getAltObjectID()) )
			    	result.setAltObjectID( aip.getAltObjectID() );

			}

            // Reached only when nothing above threw, because the catch blocks rethrow without
            // releasing the files.
            removeTempFiles(aip);
			return result;
		}
		catch ( FrameworkException fe )
		{
			m_framework.getLogger().logError("HandlerValidateObject: Failed to validate object: "
                        + sip.getObjectID(), 0);
			// The original code, for example 130 or 161, reaches the caller unchanged.
			throw fe;
		}
		catch (Exception e)
		{
			m_framework.getLogger().logError("HandlerValidateObject: Failed to validate object: "
                        + sip.getObjectID(), 0);
    		throw new FrameworkException(1100, "HandlerValidateObject: " + e.getMessage());
		}
	}


    public IngestResult Ingest(AIPackage aip)
        throws FrameworkException
    {
        try
        {
            IngestResult result = null;

            String service = aip.getService();

            // The ingestor is chosen by the service name recorded in the package, and
            // validateObject is called on it below instead of a storing ingest.
            AIPIngestor ingestor = m_framework.getAIPIngestor(service);
            m_framework.getLogger().logMessage("HandlerValidateObject: Obtained registered AIP Service: "
                        + service + " Object: " + ingestor, 10);

            result = ingestor.validateObject(aip);
            m_framework.getLogger().logMessage("HandlerValidateObject: AIP Ingested: " + aip.getObjectID(),
                        10);

            return result;
        }
        catch ( FrameworkException fe )
        {
            m_framework.getLogger().logError("HandlerValidateObject: Failed to Ingest AIP object: "
                        + aip.getObjectID(), 0);
            throw fe;
        }
        catch (Exception e)
        {
            m_framework.getLogger().logError("HandlerValidateObject: Failed to Ingest AIP object: "
                        + aip.getObjectID(), 0);
            throw new FrameworkException(1100, e.getMessage());
        }
    }

}
