/*
 * Adds a JPEG thumbnail to an AIP's image derivatives unless one is already stored under the
 * configured thumbnail ID. initialize builds an ImageDerivativeGenerator. validate asks that
 * generator to pick a source image from the AIP and create the derivative with a configured
 * comment, then stores the result back on the AIP under that ID.
 */
package org.dordabex.framework.ingest;

import java.util.Hashtable;

import org.dordabex.framework.dataModel.AIPValidatorResult;
import org.dordabex.framework.dataModel.AIPackage;
import org.dordabex.framework.dataModel.ImageDerivative;
import org.dordabex.framework.utility.Framework;
import org.dordabex.framework.utility.FrameworkException;
import org.dordabex.framework.utility.ImageJAI;
import org.dordabex.framework.utility.StringUtil;

/**
 * AIPValidator implementation that generates an image derivative (thumbnail).
 */
public class AIPValidator_Thumbnail implements AIPValidator {

    private Framework                    m_framework;
    /**
     * Shared by all validate calls; initialization errors are logged, not thrown.
     */
    private ImageDerivativeGenerator     thumbnailGenerator;

    public void initialize(Framework fw) {
        m_framework = fw;
        try {
            thumbnailGenerator = new ImageDerivativeGenerator();
            thumbnailGenerator.initialize(m_framework);
        } catch (Exception e) {
            m_framework.getLogger().logError("AIPValidator_ThumbnailGenerator: Failed to initialize: "+e.toString(),3);
        }
    }

    public AIPValidatorResult validate(AIPackage aip) throws FrameworkException {
        int x = 0, y = 0;
        float f = 0.0f;
        String message = "Failed to validate Thumbnail.";
        String extendedMessage = "";

        try{
            ImageJAI image = null;
            ImageDerivative imageDerivative = null;

            Hashtable imageDerivatives = aip.getImageDerivatives();
            imageDerivatives.values().iterator();
            // Returns early only when the map is non-empty and already holds the
            // aipValidator_Thumbnail.id key, so an AIP that already has a thumbnail keeps it. An
            // empty map, or one holding only other derivatives, gets a new thumbnail.
            if( ! ( imageDerivatives.isEmpty()
                    || (! imageDerivatives.containsKey(m_framework.getProperty("aipValidator_Thumbnail.id")))
                     )){
                return new AIPValidatorResult(aip);
            } 
            image = thumbnailGenerator.selectImage(aip);
            // Having no suitable image is a hard failure with code 210 naming the object ID, not a
            // skip.
            if(image == null){
                String errMsg = "AIPValidator_Thumbnail.validate: "
                                +aip.getObjectID().toString()
                                +" does not contain an image for which a derivative can be generated";
                m_framework.getLogger().logError(errMsg, 3);
                throw new FrameworkException(210, errMsg);
            }
            m_framework.getLogger().logMessage("AIPValidator_Thumbnail: Found candidate image"
                                                +" height="+image.getSourceHeight()
                                                +" - width="+image.getSourceWidth(), 10);
            
            // The MIME type is fixed to image/jpeg; only the comment comes from configuration.
            imageDerivative = thumbnailGenerator.createDerivative(image, m_framework.getProperty("aipValidator_Thumbnail.comment"), "image/jpeg");
            m_framework.getLogger().logMessage("AIPValidator_Thumbnail:derived"
                        +" height="+image.getResultHeight()
                        +" - width="+image.getResultWidth(), 10);
            m_framework.getLogger().logMessage("AIPValidator_Thumbnail:ImageDerivative"
                        +" XAxis="+imageDerivative.getXAxis()           
                        +" - YAxis="+imageDerivative.getYAxis()
                        +"- length="+imageDerivative.getByteArray().length, 10);
            // Stored under the same property key that the early-return check tests, so validating
            // this AIP again skips generation.
            imageDerivatives.put(m_framework.getProperty("aipValidator_Thumbnail.id"),imageDerivative);
            aip.setImageDerivatives(imageDerivatives);
            m_framework.getLogger().logMessage("AIPValidator_Thumbnail:"+imageDerivative.dump("DERIVATIVE"), 5);
            return new AIPValidatorResult(aip);
        } catch (FrameworkException fe) {
            // A FrameworkException keeps its own code; any other exception is logged with its
            // stack trace at a separate level and wrapped as code 210.
            throw fe;
        } catch (Exception e) {
            m_framework.getLogger().logError("AIPValidator_Thumbnail: " + message + " Exception: " + e, 3);
            m_framework.getLogger().logError("AIPValidator_Thumbnail: " + message + " stack trace:" + StringUtil.stackTrace(e), 10);
            throw new FrameworkException(210,  message + " Exception: " + e);
        }
    }

    public String getValidatorName() {
        return "AIPValidator_Thumbnail";
    }
}
