/*
 * Runs the thumbnail AIP validator over one AIP and marks the transform data to stop before
 * rethrowing on any failure inside processing. The AIP comes from the transform data or, failing
 * that, from the DIP. If the validator returns an AIP, it replaces the one on the transform data
 * and the stat name becomes success.
 */
package org.dordabex.framework.enrichment;

import org.dordabex.framework.dataModel.AIPValidatorResult;
import org.dordabex.framework.dataModel.AIPackage;
import org.dordabex.framework.dataModel.DIPackage;
import org.dordabex.framework.dataModel.EnrichmentTransformData;
import org.dordabex.framework.dataModel.EraNormalize;
import org.dordabex.framework.ingest.AIPValidator;
import org.dordabex.framework.ingest.AIPValidator_Thumbnail;
import org.dordabex.framework.utility.Framework;
import org.dordabex.framework.utility.FrameworkComponent;
import org.dordabex.framework.utility.FrameworkException;
import org.dordabex.framework.utility.FrameworkRuntimeException;
import org.dordabex.framework.utility.Logger;
import org.dordabex.framework.utility.StringUtil;

/**
 * This will run the thumbnail validator over an AIP
 * and stop the enrichment if it fails.
 *   
 */


public class EnrichmentTransform_Thumbnail 
extends   EnrichmentTransform 
implements FrameworkComponent 
{
    private static final String NAME = "EnrichmentTransform_Thumbnail";
    private static final String message = 
        NAME+":";
    
    //instance values
    private EraNormalize   m_eraNormalize = null;
    
    public void initialize(Framework fw) 
    {
        super.initialize(fw);
    }

    
    public void transform(EnrichmentTransformData transformData) 
    throws FrameworkException
    {
        //init
        transformData.init();
        
        //set up
        Logger logger = m_framework.getLogger();
        logger.logMessage(message+"entered",4);
        
        //get the info
        DIPackage dip = transformData.getDip();
        // Throws only when both the DIP and the framework are null; otherwise processing goes on.
        if (dip == null && m_framework == null) {
            throw new FrameworkRuntimeException (
                131,
                message+"no Framework provided"
            );
        }
        
        //get the AIP
        AIPackage aip = transformData.getAip();
        if (aip == null) {
            aip = dip.getAip();
            if (aip == null) {
                // This checked code 1001 error is thrown before the try block, so the stop flag is
                // not set for it.
                throw new FrameworkException(
                    1001,
                    "AIP not provided"
                );
            }
        }
        
        //now do the processing
        try {
        
            //log the ids
            m_framework.getLogger().logMessage(
                message+"objectid="+dip.getObjectIDString()
                +" enrichmentID:"+transformData.getEnrichmentID(), 0
            );
            
            //make the thumbnail AIPValidator
            AIPValidator validator = new AIPValidator_Thumbnail();
            // A fresh validator is built and initialized on every call.
            validator.initialize(m_framework);
            
            //now validate
            AIPValidatorResult result = validator.validate(aip);
            AIPackage newAIP = result.getAIP();
            // A null result AIP leaves the transform data's AIP and stat name as they were, with
            // no exception and no stop.
            if (newAIP != null) {
                transformData.setAip(newAIP);
                transformData.setStatName("success");
            }
        }
        
        //framework exception
        catch (FrameworkException fe) {
            //caution, stop!
            transformData.setStop(true);
            // The stop flag is set before rethrowing, so the caller sees the request to stop even
            // while it handles the exception.
            throw fe;
        }
        
        //general exception
        catch (Exception ex) {
            //caution, stop!
            transformData.setStop(true);
            
            m_framework.getLogger().logError(
                message+" Exception: "+ex, 3
            );
            m_framework.getLogger().logError(
                message+" StackTrace: "+StringUtil.stackTrace(ex), 10
            );
            // Other exceptions also set stop, are logged at levels 3 and 10, and are rethrown as
            // code 851.
            throw new FrameworkException(
                851,
                message+" Exception: "+ex
            );
        }
    }
    
    
    public String getTransformName() 
    {
        return NAME;
    }
}
