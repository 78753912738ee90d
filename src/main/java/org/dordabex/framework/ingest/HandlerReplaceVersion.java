package org.dordabex.framework.ingest;

import org.dordabex.framework.dataModel.AIPackage;
import org.dordabex.framework.dataModel.IngestResult;
import org.dordabex.framework.dataModel.SIPackage;
import org.dordabex.framework.utility.FrameworkException;
import org.dordabex.framework.utility.Logger;
import org.dordabex.framework.utility.StringUtil;

/**
 *  Handles replacing the object in a digital object. Calls the AIP service
 *  method replaceVersion.
 */
public class HandlerReplaceVersion extends IngestHandler {

	/**  Constructor for the HandlerReplaceVersion object */
	public HandlerReplaceVersion() {
	}

	/**
	 *  Parses, validates and calls framework ingestor
	 *
	@param  query          SIPackage
	@return                IngestResult
	@exception  FrameworkException
	 */
	public IngestResult handle(SIPackage query) throws FrameworkException {
		Logger logger = m_framework.getLogger();

		//log the start of the operation
		logger.logMessage("HandlerReplaceVersion: handle().", 10);
		// Declared outside the try so the finally block can clean up whatever Parse produced.
		AIPackage aip = null;
		try {
			// Authenticate the user
			if (!authenticateUser(query)) {
				m_framework.getLogger().logError("IngestHandler: Could not authenticate user: "
					+ query.getSubmitterID(),
					0);
				throw new FrameworkException(1100,
					"IngestHandler: Could not authenticate user: "
					+ query.getSubmitterID());
			}

			//parse the SIP version and metadata datastream to create the
			//expected AIP
			logger.logMessage("HandlerReplaceVersion: Parse().", 10);
			// If Parse throws, aip stays null and the finally block skips cleanup.
			aip = Parse(query);

			logger.logMessage("HandlerReplaceVersion: Validate().", 10);
			aip = Validate(aip);

			//call the AIPService
			logger.logMessage("HandlerReplaceVersion: Ingest().", 10);
			IngestResult ir = Ingest(aip);

			String siObjectID = (ir.getObjectID() == null ? "" : ir.getObjectID().getObjectID());
			if (StringUtil.isNotEmpty(siObjectID)) {
				ir.setTargetID(siObjectID);
			}

			//reset producerID and altObjectID from SIP
			ir.setProducerID(aip.getProducerID());
			ir.setAltObjectID(aip.getAltObjectID());

			// remove the temp objects from this transaction
			removeTempFiles(aip);

			// return the new result to the client
			return (ir);
		} catch (FrameworkException fe) {
			logger.logError("HandlerReplaceVersion: Failed to replace version: "
				+ query.getObjectID(),
				0);
			throw fe;
		} catch (Exception e) {
			//Return SERIOUS error if exception gets thrown
			logger.logError("HandlerReplaceVersion: Failed to replace version: "
				+ query.getObjectID(),
				0);

			// The wrapped message is prefixed with the class name; the original exception type is
			// lost.
			throw new FrameworkException(1100,
				"HandlerReplaceVersion: " + e.getMessage());
		} finally {
			// remove the temp objects from this transaction
			if ( aip != null )
				removeTempFiles(aip);
		}
	}

	/**
	 *  Gets the AIPService from framework and calls replaceVersion
	 *
	@param  aip          AIPackage
	@return              IngestResult
	@exception  FrameworkException
	 */
	public IngestResult Ingest(AIPackage aip) throws FrameworkException {
		try {
			IngestResult outIR = null;
			String service = aip.getService();
			// The ingestor is selected by the AIP's service name.
			AIPIngestor aipIngestor = m_framework.getAIPIngestor(service);
			m_framework.getLogger().logMessage(
				"HandlerReplaceVersion: Obtained registered AIP Service: " + service + " Object: " + aipIngestor, 10);
			//replace the specified version
			outIR = aipIngestor.replaceVersion(aip);
			m_framework.getLogger().logMessage("HandlerReplaceVersion: AIP Ingested: " +
				aip.getObjectID(),
				10);
			return outIR;
		} catch (FrameworkException fe)
		{
			m_framework.getLogger().logError("HandlerReplaceVersion: Failed to Ingest AIP object: " + aip.getObjectID(),0);
			throw fe;
			
		} catch (Exception e)
		{
			m_framework.getLogger().logError("HandlerReplaceVersion: Failed to Ingest AIP object: " + aip.getObjectID(),0);
			throw new FrameworkException(1100,e.getMessage());

		}
	}
}
