package org.dordabex.framework.ingest;

import org.dordabex.framework.dataModel.AIPackage;
import org.dordabex.framework.dataModel.IngestResult;
import org.dordabex.framework.dataModel.SIPackage;
import org.dordabex.framework.utility.FrameworkException;
import org.dordabex.framework.utility.Logger;
import org.dordabex.framework.utility.StringUtil;

/**
 *  Handles replacing a set of metadata in a digital object. Calls the AIP service
 *  method replaceMetadata.
 */
public class HandlerReplaceMetadata extends IngestHandler {
	/**  Constructor for the HandlerReplaceMetadata object */
	public HandlerReplaceMetadata() {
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
		logger.logMessage("HandlerReplaceMetadata: handle().", 10);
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
			logger.logMessage("HandlerReplaceMetadata: Parse().", 10);
			AIPackage aip = Parse(query);

			logger.logMessage("HandlerReplaceMetadata: Validate().", 10);
			// Only metadata is being replaced, so validation skips the object file itself.
			aip.setObjectFileDontValidate(true);
			aip = Validate(aip);

			// Component check failure uses code 210, distinct from the generic 1100.
			if (!componentCheck(aip)) {
				logger.logError("HandlerReplaceMetadata: Component check failed.",3);
				throw new FrameworkException(210, "HandlerReplaceMetadata: Component check failed.");
			}

			//call the AIPService
			logger.logMessage("HandlerReplaceMetadata: Ingest().", 10);
			//set the datastream that holds the object itself to be considered content and not
			//archived.
			aip.setObjectFileDontPreserve(true);
			IngestResult ir = Ingest(aip);

			String siObjectID = (ir.getObjectID() == null ? "" : ir.getObjectID().getObjectID());
			// An empty object id leaves the target id as the service set it.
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
			logger.logError("HandlerReplaceMetadata: Failed to replace version: "
				+ query.getObjectID(),
				0);
			throw fe;
		} catch (Exception e) {
			// The message carries only the object id; the cause appears only in the rethrown
			// exception.
			logger.logError("HandlerReplaceMetadata: "
				+ query.getObjectID(),
				0);
			throw new FrameworkException(1100, e.getMessage());
		}
	}

	/**
	 *  Gets the AIPService from framework and calls replaceMetadata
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
				"HandlerReplaceMetadata: Obtained registered AIP Service: " + service + " Object: " + aipIngestor, 10);
			//replace the specified version of the metadata
			outIR = aipIngestor.replaceMetadata(aip);
			m_framework.getLogger().logMessage("HandlerReplaceMetadata: AIP Ingested: " +
				aip.getObjectID(),
				10);
			return outIR;
		} catch (FrameworkException fe)
		{
			m_framework.getLogger().logError("HandlerReplaceMetadata: Failed to Ingest AIP object: " + aip.getObjectID(),0);
			throw fe;
			
		} catch (Exception e)
		{
			m_framework.getLogger().logError("HandlerReplaceMetadata: Failed to Ingest AIP object: " + aip.getObjectID(),0);
			throw new FrameworkException(1100,e.getMessage());

		}
	}
}
