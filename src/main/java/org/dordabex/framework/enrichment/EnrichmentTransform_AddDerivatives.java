/*
 * Sends the image derivatives of an archival package to the RepoManager as one enrichment step.
 * initialize takes the framework through the parent class and then the RepoManager, so it has to
 * run before transform. transform finds the AIP, taking it from the transform data or else from
 * its DIP, and requires at least one derivative. At high log levels it dumps each derivative, then
 * calls the RepoManager. On success it sets the stat name; on failure it sets the stop flag and
 * throws a FrameworkException.
 */
package org.dordabex.framework.enrichment;

import java.util.Enumeration;
import java.util.Hashtable;

import org.dordabex.framework.dataManagement.RepoManager;
import org.dordabex.framework.dataModel.AIPackage;
import org.dordabex.framework.dataModel.DIPackage;
import org.dordabex.framework.dataModel.EnrichmentTransformData;
import org.dordabex.framework.dataModel.EraNormalize;
import org.dordabex.framework.dataModel.ImageDerivative;
import org.dordabex.framework.dataModel.RepoManResult;
import org.dordabex.framework.utility.Framework;
import org.dordabex.framework.utility.FrameworkComponent;
import org.dordabex.framework.utility.FrameworkException;
import org.dordabex.framework.utility.FrameworkRuntimeException;
import org.dordabex.framework.utility.Logger;
import org.dordabex.framework.utility.StringUtil;

/**
* Enrichment Transform - adds the image derivatives of an AIP through the RepoManager
*/
public class EnrichmentTransform_AddDerivatives extends EnrichmentTransform
    implements FrameworkComponent
{
    private static final String NAME = "EnrichmentTransform_AddDerivatives";
    private static final String message = NAME + ":";
    
    /**
     * Set in initialize; transform uses it without checking it, so initialize must be called
     * first.
     */
    private RepoManager repoManager = null;
    private EraNormalize m_eraNormalize = null;
    
    /**
     * Initialization for this component.
     * @param fw        Framework
     */
    public void initialize (Framework fw)
    {
        // The parent sets m_framework and throws code 131 if it is null, so getRepoManager below
        // is never reached with a null framework.
        super.initialize(fw);
        
        try
        {
            repoManager = fw.getRepoManager();
        }
        catch (Exception ex)
        {
            // Any failure to get the RepoManager becomes a runtime exception with the same code
            // 131 the parent uses.
            throw new FrameworkRuntimeException (131, 
                NAME + ":Unable to get RepoManager");
        }
    }
    
    /**
     * Adds derivative to aip
     * @param   transformData               Transform Data
     * @throws FrameworkException 
     */
    public void transform (EnrichmentTransformData transformData)
        throws FrameworkException
    {
        transformData.init();
        Logger logger = m_framework.getLogger();
        logger.logMessage(NAME + ": entered", 4);
        
        // input data
        DIPackage dip = transformData.getDip();
        RepoManResult repManResult = null;
        
        if (dip == null && m_framework == null)
        {
            throw new FrameworkRuntimeException (131, 
                NAME + ":no Framework provided");
        }
        
        // check for aip, if not found, try to get from dip
        AIPackage aip = transformData.getAip();
        // The AIP from the transform data takes precedence; the DIP's own AIP is used only when
        // none was given.
        if (aip == null)
        {
            aip = dip.getAip();
            if (aip == null)
            {
                throw new FrameworkException (1001, "AIP not provided");
            }
        }
        
        try
        {
            m_framework.getLogger().logMessage(
                  NAME + ":objectid=" 
                + dip.getObjectIDString()
                + " enrichmentID:" 
                + transformData.getEnrichmentID(), 
                0);    
            
            // The derivatives are keyed by a String in a Hashtable, as the casts in the dump loop
            // show.
            Hashtable imageDerivatives = aip.getImageDerivatives();
            
            // derivatives are required
            if (imageDerivatives == null || imageDerivatives.size() == 0)
            {
                // An empty table is treated like a missing one: code 1001, and the catch below
                // also sets the stop flag.
                throw new FrameworkException (1001, "Derivative not returned");
            }

            int iterCnt = 0;
            String key = null;
            ImageDerivative imageDerivative = null;
            
            // The dump walks the whole table, so it runs only when the logger's maximum message
            // level is 10 or more.
            if (m_framework.getLogger().getMessageMaxLevel() >= 10)
            {
                // dump each derivative
                imageDerivative = null;
                Enumeration enumerator = imageDerivatives.keys();       
                key = null;
                iterCnt = 0;

                while (enumerator.hasMoreElements())
                {
                    key = (String) enumerator.nextElement();
                    imageDerivative = (ImageDerivative) imageDerivatives.get(key);
                    // Each entry is logged at level 5 with its position, so the third derivative
                    // gives "2): key=..."; Hashtable key order is not specified.
                    m_framework.getLogger().logMessage(NAME + ":" + iterCnt + "): key=" + key + imageDerivative.dump("DERIVATIVE"), 5);
                    iterCnt++;
                }
            }
            
            // add derivatives through the RepoManager
            repManResult = repoManager.addImageDerivatives(aip);
            // A null result from the RepoManager leaves the stat name unset but raises no error.
            if (repManResult != null)
            {
                transformData.setStatName("success");
            }
        }
        catch (FrameworkException fe)
        {
            // The stop flag is set before the exception is passed on unchanged, with its own code.
            transformData.setStop(true);
            throw fe;
        }
        catch (Exception ex)
        {
            transformData.setStop(true);
            m_framework.getLogger().logError(NAME + ": Exception: " + ex, 3);
            m_framework.getLogger().logError(NAME + ": StackTrace: " + StringUtil.stackTrace(ex), 10);
            
            // Any other exception is logged at level 3, with the stack trace at level 10, and
            // rethrown as code 851 with the exception text.
            throw new FrameworkException(851,
                NAME + ": Exception: " + ex);
        }
    }

    /** 
     * Get transform name
     * @return transformer name for logging
     *
     */
    public String getTransformName()
    {
        return "EnrichmentTransform_AddDerivatives";
    }
}
