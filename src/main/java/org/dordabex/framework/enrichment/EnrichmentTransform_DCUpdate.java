/*
 * Pushes an AIP's current Dublin Core document into the repository through the framework's
 * RepoManager. initialize looks the RepoManager up once and keeps it for every later transform
 * call. transform checks for a DIP and for an AIP with an object ID and Dublin Core, calls
 * replaceDublinCore, sets the stat name to success, and logs the object ID and the serialized
 * document. Non-framework exceptions are logged and rethrown as FrameworkException code 851.
 */
package org.dordabex.framework.enrichment;

import org.dordabex.framework.dataManagement.RepoManager;
import org.dordabex.framework.dataModel.AIPackage;
import org.dordabex.framework.dataModel.DIPackage;
import org.dordabex.framework.dataModel.EnrichmentTransformData;
import org.dordabex.framework.dataModel.EraNormalize;
import org.dordabex.framework.utility.DOMParser;
import org.dordabex.framework.utility.Framework;
import org.dordabex.framework.utility.FrameworkComponent;
import org.dordabex.framework.utility.FrameworkException;
import org.dordabex.framework.utility.FrameworkRuntimeException;
import org.dordabex.framework.utility.Logger;
import org.dordabex.framework.utility.StringUtil;
import org.w3c.dom.Document;

/**
 * This will replace the repository Dublin Core with the AIP's Dublin Core.
 * 
 */


public class EnrichmentTransform_DCUpdate 
extends   EnrichmentTransform 
implements FrameworkComponent 
{
    private static final String NAME = "EnrichmentTransform_DCUpdate";
    private static final String message = 
        NAME+":";
    
    //instance values
    private EraNormalize   m_eraNormalize = null;
    /**
     * Set in initialize, which throws if it cannot be obtained; transform relies on it being
     * non-null.
     */
    private RepoManager    m_rm = null;
    
    

    public void initialize(Framework fw) 
    {
        super.initialize(fw);
        
        //get instance data
        try {
            m_rm = m_framework.getRepoManager();
        
            //can't do it without this tool
            if (m_rm == null) {
                // This throw is inside the try, so the catch below catches it and throws a new
                // code 851 FrameworkRuntimeException whose message is built from it.
                throw new FrameworkRuntimeException (
                    851,
                    message+"RepoManager not found"
                );
            }
        }
        catch (Exception ex) {
            // The failure is unchecked and happens while initialize runs, so a missing repository
            // manager surfaces before any document is transformed.
            throw new FrameworkRuntimeException (
                851,
                message+"RepoManager Exception:"+ex
            );
        }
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
        if (dip == null) {
            throw new FrameworkRuntimeException (
                131,
                message+"no DIP provided"
            );
        }
        
        Document dublinCore = null;
        
        AIPackage aip = transformData.getAip();
        if ((aip == null ) 
            ||(aip.getObjectID() == null)
            || (aip.getDublinCore() == null)
        ) {
            throw new FrameworkRuntimeException (
                131,
                message+"no AIP provided"
            );
        }
        
        
        //do updates of metadata
        try {
            // The stat name is set only after this call returns, so a failed replacement never
            // records success.
            m_rm.replaceDublinCore(aip);

            //success
            transformData.setStatName("success");

            //log it
            String dublinCoreS = DOMParser.documentToString(
                aip.getDublinCore()
            );
            // The object ID is logged at level 3, while the full document text goes to the more
            // verbose level 10.
            logger.logMessage(
                message+"UPDATE dc:"+aip.getObjectID().toString(), 3
            );
            logger.logMessage(
                message+"add dc:"+dublinCoreS, 10
            );
        }
        
        //framework exception
        catch (FrameworkException fe) {
            // Framework errors keep their own code; only other exceptions are rewrapped as 851.
            throw fe;
        }
        
        //general exception
        catch (Exception ex) {
            m_framework.getLogger().logError(
                message+" Exception: "+ex, 3
            );
            m_framework.getLogger().logError(
                message+" StackTrace: "+StringUtil.stackTrace(ex), 10
            );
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
