package org.dordabex.framework.ingest;

import org.dordabex.framework.dataModel.AIPackage;
import org.dordabex.framework.dataModel.IngestResult;
import org.dordabex.framework.dataModel.SIPackage;
import org.dordabex.framework.utility.FrameworkException;
import org.dordabex.framework.utility.Logger;
import org.dordabex.framework.utility.StringUtil;

/**
 *  Handles a metadata validate request.  Calls the AIPService validateObject
 *  method when an access group is given; otherwise only a "light" validation
 *  is done.
 */
public class HandlerValidateMetadata extends IngestHandler
{

  /**  Constructor for the HandlerValidateMetadata object */
  public HandlerValidateMetadata()
  {
  }


  /**
   *  Parses the sip package, validates the AIP and, if an access group is given,
   *  checks the components and validates the AIP against the repository,
   *  and returns an IngestResult to the caller.
   *
   * @param  sip            The siPackage recieved from the SIParser
   * @return                IngestResult object containing the id of the object
   * @exception  FrameworkException
   */
  public IngestResult handle(
  SIPackage sip)
  throws FrameworkException
  {
    // local data
    Logger logger = m_framework.getLogger();

    //log the start of the operation
    logger.logMessage("HandlerValidateMetadata: handle().", 10);
    try
    {
      // Authenticate the user by password through the security manager
      org.dordabex.framework.security.SecurityManager secMgr =
      m_framework.getSecurityManager();
      // Unlike the other handlers, this checks the password directly and uses codes 130 and 161
      // rather than 1100.
      if (secMgr == null)
          throw new FrameworkException(130, "Unable to locate Security Manager");
      if (!secMgr.checkUser(sip.getSubmitterID(), sip.getAuthCode()))
      {
        throw new FrameworkException(
            161,
          "User " + sip.getSubmitterID() + " not authenticated");
      }

      //parse the SIP version and metadata datastream to create the
      //expected AIP
      logger.logMessage("HandlerValidateMetadata: Parse().", 10);
      AIPackage aip = Parse(sip);

      // Object-file validation is skipped because only metadata is being checked.
      aip.setObjectFileDontValidate(true);
      logger.logMessage("HandlerValidateMetadata: Validate().", 10);
      aip = Validate(aip);

      //check that the components, except the object itself, are accessible
      //(only when an access group is given)
      if(!StringUtil.isEmpty(sip.getAccessGroupID()))
      {
        if(!componentCheck(aip))
        {
          logger.logError("HandlerValidateMetadata: Component check failed.",3);
          throw new FrameworkException(210, "HandlerValidateMetadata: Component check failed.");
        }
      }else
      {
        logger.logMessage("HandlerValidateMetadata: Validate \"light\": Bypassing component check.", 10);
      }
      // This default result is replaced by the service result when a full validation runs.
      IngestResult outIR = new IngestResult(aip.getObjectID());
      if(!StringUtil.isEmpty(sip.getAccessGroupID()))
      {
        // The object datastream must not be preserved, since validation should not archive
        // anything.
        aip.setObjectFileDontPreserve(true);
        logger.logMessage("HandlerValidateMetadata: Validating metadata against the repository. Object ID: "
         + aip.getObjectID() + " Access Group: "+sip.getAccessGroupID(), 10);
        outIR = Ingest(aip);
        logger.logMessage("HandlerValidateMetadata: altObjectID: "
                                   + outIR.getAltObjectID(), 10);
        // This placeholder is overwritten below whenever the returned result carries a non-empty
        // object id.
        outIR.setTargetID("Uningested validation target");
      }else
      {
		logger.logMessage("HandlerValidateObject: No accessGroupID found, skipping full validation", 10);
		// Re-sets the id already given to the constructor, but only when its string form is
		// non-empty.
		if(aip.getObjectID() != null && !StringUtil.isEmpty(aip.getObjectID().toString()))
			outIR.setObjectID(aip.getObjectID());
	    if(!StringUtil.isEmpty(aip.getAltObjectID()))
	    	outIR.setAltObjectID(aip.getAltObjectID());
      }

      String siObjectID = (outIR.getObjectID() == null ? "" : outIR.getObjectID().getObjectID());

      if (StringUtil.isNotEmpty(siObjectID))
      {
        outIR.setTargetID(siObjectID);
      }

      //reset producerID and altObjectID from SIP
      outIR.setProducerID(aip.getProducerID());
      // The alt object id from the AIP overrides the one set by the service or by the light branch
      // above.
      outIR.setAltObjectID(aip.getAltObjectID());

      // remove the temp objects from this transaction
      removeTempFiles(aip);

      // return the new result to the client
      return(outIR);
    }//end of try
    catch (FrameworkException fe)
    {
      logger.logError("HandlerValidateMetadata: Failed to validate version: "
                      + sip.getObjectID(),
                      0);
      throw fe;
    }
    catch (Exception e)
    {
      //Return SERIOUS error if exception gets thrown
      logger.logError("HandlerValidateMetadata: "
                      + sip.getObjectID(),
                      0);

      throw new FrameworkException(1100,
                                   e.getMessage());
    }//end of catch
  }//end of handle method


  /**
   *  Gets the AIPService from framework and calls validateObject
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
      // The ingestor is selected by the AIP's service name.
      AIPIngestor aipIngestor = m_framework.getAIPIngestor(service);
      m_framework.getLogger().logMessage(
      "HandlerValidateMetadata: Obtained registered AIP Service: " + service + " Object: " + aipIngestor, 10);
      //validate the object in the AIP
      outIR = aipIngestor.validateObject(aip);

      m_framework.getLogger().logMessage("HandlerValidateMetadata: AIP Ingested: " +
                                                 aip.getObjectID(),
                                                 10);

      return outIR;
    }catch (FrameworkException fe)
    {
      m_framework.getLogger().logError("HandlerValidateMetadata: Failed to Ingest AIP object: " + aip.getObjectID(),0);
      throw fe;
    }catch (Exception e)
    {
      m_framework.getLogger().logError("HandlerValidateMetadata: Failed to Ingest AIP object: " + aip.getObjectID(),0);

      throw new FrameworkException(1100,e.getMessage());
    }
  }//end of ingest method
}
