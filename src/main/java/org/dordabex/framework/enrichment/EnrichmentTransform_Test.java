/*
 * Logs the DIP's object ID and the enrichment ID at log level 0 and changes nothing else; any
 * exception while building that message is logged and rethrown as FrameworkException code 801.
 */
package org.dordabex.framework.enrichment;

import org.dordabex.framework.dataModel.DIPackage;
import org.dordabex.framework.dataModel.EnrichmentTransformData;
import org.dordabex.framework.dataModel.EraNormalize;
import org.dordabex.framework.utility.Framework;
import org.dordabex.framework.utility.FrameworkComponent;
import org.dordabex.framework.utility.FrameworkException;
import org.dordabex.framework.utility.FrameworkRuntimeException;
import org.dordabex.framework.utility.Logger;
import org.dordabex.framework.utility.StringUtil;

/**
 * Test transform: logs the object id and enrichment id of the DIP.
 *   
 */


public class EnrichmentTransform_Test 
extends   EnrichmentTransform 
implements FrameworkComponent 
{
    /**
     * Returned by getTransformName and used, with a colon, as the message prefix.
     */
    private static final String NAME = "EnrichmentTransform_Test";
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
        //set up
        Logger logger = m_framework.getLogger();
        logger.logMessage(message+"entered",4);
        
        //get the info
        DIPackage dip = transformData.getDip();
        // Throws only when both the DIP and the framework are missing; a null DIP alone reaches
        // the try block, where the resulting exception is wrapped as code 801.
        if (dip == null && m_framework == null) {
            throw new FrameworkRuntimeException (
                131,
                message+"no Framework provided"
            );
        }
        
        //now do the processing
        try {
        
            // Logged at level 0, the same level the thumbnail transform uses; the linker logs its
            // ids at level 1.
            m_framework.getLogger().logMessage(
                message+"objectid="+dip.getObjectIDString()
                +" enrichmentID:"+transformData.getEnrichmentID(), 0
            );
        }
        
        //general exception
        catch (Exception ex) {
            m_framework.getLogger().logError(
                message+" Exception: "+ex, 3
            );
            m_framework.getLogger().logError(
                message+" StackTrace: "+StringUtil.stackTrace(ex), 10
            );
            // Code 801, rather than the 851 used by the other transforms, marks failures from this
            // transform.
            throw new FrameworkException(
                801,
                message+" Exception: "+ex
            );
        }
    }
    
    
    public String getTransformName() 
    {
        return NAME;
    }
}
