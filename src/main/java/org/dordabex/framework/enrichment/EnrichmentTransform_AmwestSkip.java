/*
 * Decides whether an AIP should go on through enrichment. If its Dublin Core has any cdl.accessURL
 * element, the transform data is marked to stop with the stat name skip; otherwise it is marked to
 * continue with the stat name process. transform validates the DIP and AIP, falling back to the
 * DIP's own AIP when the transform data carries none, and delegates the test to skip. Unexpected
 * exceptions are logged and rethrown as FrameworkException code 851.
 */
package org.dordabex.framework.enrichment;

import org.dordabex.framework.dataModel.AIPackage;
import org.dordabex.framework.dataModel.DIPackage;
import org.dordabex.framework.dataModel.EnrichmentTransformData;
import org.dordabex.framework.dataModel.EraNormalize;
import org.dordabex.framework.utility.Framework;
import org.dordabex.framework.utility.FrameworkComponent;
import org.dordabex.framework.utility.FrameworkException;
import org.dordabex.framework.utility.FrameworkRuntimeException;
import org.dordabex.framework.utility.Logger;
import org.dordabex.framework.utility.StringUtil;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * <pre>
 * If the document has a cdl.accessURL, skip (don't process), otherwise process and continue
 *   
 * </pre>
 * 
 */


public class EnrichmentTransform_AmwestSkip
extends   EnrichmentTransform 
implements FrameworkComponent 
{
    private static final String NAME = "EnrichmentTransform_AmwestSkip";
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
        if (dip == null) {
            throw new FrameworkRuntimeException (
                131,
                message+"no DIP provided"
            );
        }
        
        AIPackage aip = transformData.getAip();
        if (aip == null) {
            // The AIP on the transform data takes precedence; the DIP's AIP is used only when that
            // one is null.
            aip = dip.getAip();
        }
        // After the fallback, the AIP must still exist and have an object ID and a Dublin Core
        // document, or an unchecked code 131 error is thrown.
        if ((aip == null ) 
            ||(aip.getObjectID() == null)
            || (aip.getDublinCore() == null)
        ) {
            throw new FrameworkRuntimeException (
                131,
                message+"no AIP provided"
            );
        }
        
        //determine if the document is to be skipped
        try {
            Document document = aip.getDublinCore();
            boolean skipIt = skip(document);
            // Both branches set the stop flag explicitly, so the result reflects only this
            // document and not any earlier setting.
            if (skipIt == true) {
                transformData.setStop(true);
                transformData.setStatName("skip");
            }
            else {
                transformData.setStop(false);
                transformData.setStatName("process");
            }
        }
        
        //framework exception
        catch (FrameworkException fe) {
            // A FrameworkException from skip passes through unchanged; every other exception
            // becomes code 851 below.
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
    
   
    
    //=====================================
    //private methods
    //=====================================
    
    
    //true if access field present
    private boolean skip(Document document) 
    throws FrameworkException
    {
        boolean retbool = false;
        
        //local values
        NodeList    accessNodes = null;
        
        //try to get field value
        try {
            // getElementsByTagName searches the whole document, so an element at any depth counts.
            accessNodes = document.getElementsByTagName("cdl.accessURL");
            // Presence alone decides: even one empty cdl.accessURL element returns true, since its
            // text is never read.
            if ((accessNodes != null) 
            &&  (accessNodes.getLength() > 0)) {
                retbool = true;
            }
        }
        
        //general exception
        catch (Exception ex) {
            m_framework.getLogger().logError(
                message+" Exception: "+ex, 3
            );
            m_framework.getLogger().logError(
                message+" StackTrace: "+StringUtil.stackTrace(ex), 10
            );
            // On failure no boolean is returned; the catch in transform rethrows this
            // FrameworkException unchanged.
            throw new FrameworkException(
                851,
                message+" Exception: "+ex
            );
        }
        
        //normal termination
        return retbool;
    }
        
        
}
