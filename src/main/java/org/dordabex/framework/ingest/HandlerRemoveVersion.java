package org.dordabex.framework.ingest;

import org.dordabex.framework.dataModel.AIPackage;
import org.dordabex.framework.dataModel.IngestResult;
import org.dordabex.framework.dataModel.SIPackage;
import org.dordabex.framework.utility.FrameworkException;
import org.dordabex.framework.utility.Logger;
import org.dordabex.framework.utility.StringUtil;

/**
 *  Handles removing a version.  Calls the AIP service removeVersion method.
 */
public class HandlerRemoveVersion extends IngestHandler {

  /**  Constructor for the HandlerRemoveVersion object */
  public HandlerRemoveVersion() {
  }


  /**
   *  Parses, validates and calls framework ingestor
   *
   * @param  query          SIPackage
   * @return                IngestResult
   * @exception  FrameworkException
   */
  public IngestResult handle(SIPackage query) throws FrameworkException {
    Logger logger = m_framework.getLogger();

    //log the start of the operation
    logger.logMessage("HandlerRemoveVersion: handle().", 10);
    try {
      // Authenticate the user
      if (!authenticateUser(query)) {
        // Authentication failure reports code 1100, the same code used for unexpected errors
        // below.
        m_framework.getLogger().logError("IngestHandler: Could not authenticate user: "
                                         + query.getSubmitterID(),
                                         0);
        throw new FrameworkException(1100,
                                     "IngestHandler: Could not authenticate user: "
                                     + query.getSubmitterID());
      }

      //parse the SIP version and metadata datastream to create the
      //expected AIP
      AIPackage aip = SIPParser.createAIP(query, m_framework);

      logger.logMessage("HandlerRemoveVersion: createAIP()", 10);

      //validate the AIP.
      logger.logMessage("HandlerRemove: Validate()", 10);
      aip = Validate(aip);

      //call the AIPService
      logger.logMessage("HandlerRemove: Ingest()", 10);
      IngestResult ir = Ingest(aip);

      // A result with no object id leaves the target id unset instead of setting it to an empty
      // string.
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
      // The FrameworkException branch keeps its original code; other exceptions lose their type
      // and become code 1100.
      logger.logError("HandlerRemoveVersion: Failed to remove version: "
                      + query.getObjectID(),
                      0);
      throw fe;
    } catch (Exception e) {

      //Return SERIOUS error if exception gets thrown
      logger.logError("HandlerRemoveVersion: Failed to remove version: "
                      + query.getObjectID(),
                      0);

      throw new FrameworkException(1100,
                                   "HandlerRemoveVersion: " + e.getMessage());
    }
  }

  /**
   *  Gets the AIPService from framework and calls removeVersion
   *
   * @param  aip          AIPackage
   * @return              IngestResult
   * @exception  FrameworkException
   */
  public IngestResult Ingest(AIPackage aip) throws FrameworkException
  {
    try
    {
      //get the appropriate Ingest module from framework based on service
      IngestResult outIR = null;
      String service = aip.getService();
      // The ingestor is chosen by the AIP's service name; a null result would fail in the call
      // below and come out as code 1100.
      AIPIngestor aipIngestor = m_framework.getAIPIngestor(service);
      m_framework.getLogger().logMessage(
      "HandlerRemoveVersion: Obtained registered AIP Service: " + service + " Object: " + aipIngestor, 10);
      //remove the specified version
      outIR = aipIngestor.removeVersion(aip);

      m_framework.getLogger().logMessage("HandlerRemoveVersion: AIP Ingested: " +
                                                 aip.getObjectID(),
                                                 10);

      return outIR;
    } catch (FrameworkException fe)
    {
      m_framework.getLogger().logError("HandlerRemoveVersion: Failed to Ingest AIP object: " + aip.getObjectID(),0);
      throw fe;

    } catch (Exception e)
    {
      m_framework.getLogger().logError("HandlerRemoveVersion: Failed to Ingest AIP object: " + aip.getObjectID(),0);
      throw new FrameworkException(1100,e.getMessage());

    }
  }
}
