/*
 * Runs the linker AIP validator over one AIP and records counts about it in the transform data's
 * CountQueue. transform takes the AIP from the transform data or the DIP, counts its component
 * size, and validates it with a fresh AIPValidator_LINKER. When the validator returns an AIP, that
 * AIP replaces the one on the transform data. transform then calls buildStat, which reads the AIP
 * back from the transform data. Counter names are built from a fixed prefix plus a value, such as
 * COMPSIZE.3 or MIMETYPE.image/jpeg.
 */
package org.dordabex.framework.enrichment;

import java.net.URI;
import java.net.URL;
import java.util.Vector;

import org.dordabex.framework.dataModel.AIPValidatorResult;
import org.dordabex.framework.dataModel.AIPackage;
import org.dordabex.framework.dataModel.DIPackage;
import org.dordabex.framework.dataModel.EnrichmentTransformData;
import org.dordabex.framework.dataModel.EraNormalize;
import org.dordabex.framework.dataModel.IPComponent;
import org.dordabex.framework.ingest.AIPValidator;
import org.dordabex.framework.ingest.AIPValidator_LINKER;
import org.dordabex.framework.utility.CountQueue;
import org.dordabex.framework.utility.Framework;
import org.dordabex.framework.utility.FrameworkComponent;
import org.dordabex.framework.utility.FrameworkException;
import org.dordabex.framework.utility.FrameworkRuntimeException;
import org.dordabex.framework.utility.Logger;
import org.dordabex.framework.utility.StringUtil;

/**
 * This will run the linker validator over an AIP
 * and record statistics about its components.
 *   
 */


public class EnrichmentTransform_Linker 
extends   EnrichmentTransform 
implements FrameworkComponent 
{
    private static final String NAME = "EnrichmentTransform_Linker";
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
        if (dip == null && m_framework == null) {
            throw new FrameworkRuntimeException (
                131,
                message+"no Framework provided"
            );
        }
        
        AIPackage aip = transformData.getAip();
        if (aip == null) {
            // Falls back to the DIP's AIP when the transform data has none.
            aip = dip.getAip();
        }
        
        //now do the processing
        try {
        
            m_framework.getLogger().logMessage(
                message+"objectid="+dip.getObjectIDString()
                +" enrichmentID:"+transformData.getEnrichmentID(), 1
            );
            
            //make the linker AIPValidator
            AIPValidator validator = new AIPValidator_LINKER();
            // A new validator is created and initialized for each call, so no validator state
            // carries over between AIPs.
            validator.initialize(m_framework);
            
            //bump the component size counter
            int compSize = aip.getComponentsSize();
            // Counted before validation from the AIP as given: for an AIP reporting 3 components,
            // the counter COMPSIZE.3 goes up by one.
            bump(transformData, "COMPSIZE."+compSize);
            
            //now validate
            AIPValidatorResult result = validator.validate(aip);
            AIPackage newAIP = result.getAIP();
            // When the validator returns no AIP, the transform data keeps its previous AIP and no
            // success stat name is set, but statistics are still built.
            if (newAIP != null) {
                transformData.setAip(newAIP);
                transformData.setStatName("success");
            }
            
            //build the statistics
            
            buildStat(transformData);
        }
        
        //framework exception
        catch (FrameworkException fe) {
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
    
    
    //=======================================
    // The routine will bump statistics about
    // component count, mime types and URLs.
    //=======================================
    private void buildStat(
        EnrichmentTransformData transformData)
    {
        //get component table
        AIPackage aip = transformData.getAip();
        // Reads the AIP from the transform data, so after a successful validation the counts
        // describe the validator's output, not the AIP counted in COMPSIZE.
        Vector components = aip.getComponentTable();
        // Without a component table nothing is counted, not even PROCESSED.
        if (components == null) {
            return;
        }
        
        //local values
        IPComponent ip = null;
        String mimeType = null;
        
        CountQueue counts = transformData.getStat();
        
        //bump about the stat
        counts.bump("PROCESSED");
        // SIZE uses the component table's length, for example SIZE.2 for two entries.
        counts.bump("SIZE."+components.size());
        
        //test out mime types
        for (int i=0; i<components.size(); ++i) {
            ip = (IPComponent) components.get(i);
            mimeType = ip.getMimeType();
            if (mimeType != null) {
                // Parameters after the first semicolon are dropped, together with the whitespace
                // around that semicolon; whitespace before the type itself is kept.
                String types[] = mimeType.split("\\s*;\\s*");
                mimeType = types[0];
                // Lowercasing merges case variants: Image/JPEG; charset=x and image/jpeg both bump
                // MIMETYPE.image/jpeg. An empty mime type string yields MIMETYPE. with nothing
                // after the dot.
                mimeType = mimeType.toLowerCase();
                mimeType = "MIMETYPE."+mimeType;
                counts.bump(mimeType);
            }
            
            //URL and URI testing
            URL source = ip.getSourceURL();
            URI uri = ip.getURI();
            // A component with either reference missing counts as URL.noset; otherwise the two are
            // compared by their string forms, giving URL.match only for identical text.
            if ((source == null) || (uri == null)) {
                counts.bump("URL.noset");
            }
            else {
                String sourceS = source.toString();
                String uriS = uri.toString();
                if (sourceS.equals(uriS)) {
                    counts.bump("URL.match");
                }
                else {
                    counts.bump("URL.nomatch");
                }
            }
        }
    }
    
    
    //bump the name into the enrichmentData 
    private void bump(
        EnrichmentTransformData transformData,
        String                  name) 
    {
        // Looks the CountQueue up on each call, so it bumps whichever queue the transform data
        // holds at that moment.
        CountQueue counts = transformData.getStat();
        counts.bump(name);
    }        
}
