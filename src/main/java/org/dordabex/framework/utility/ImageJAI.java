/*
 * Wraps Java Advanced Imaging to load one source image, make a scaled copy of it, and encode
 * either one to a stream. A load method decodes a file, byte array or AWT Image into the image
 * field and caches its height and width. The derive methods read those cached sizes, build a
 * scaling operation over image and store it in result. Call a load before any derive, and a derive
 * before writeResult. derive picks the scaling route from the awtImage flag that load(Image) sets.
 */
package org.dordabex.framework.utility;

import com.sun.media.jai.codec.ByteArraySeekableStream;
import com.sun.media.jai.codec.FileSeekableStream;

import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.image.renderable.ParameterBlock;
import java.io.IOException;
import java.io.OutputStream;

import javax.media.jai.Interpolation;
import javax.media.jai.JAI;
import javax.media.jai.RenderedOp;

public class ImageJAI {

    private static final String NAME = "ImageJAI";
    private static final String   Message = NAME + ": ";

    /**
     * Source operation set by the last load call; every derive method uses it as its input.
     */
    private RenderedOp      image = null;
    /**
     * Scaled output of the last derive method; each derive call replaces it, and it stays null
     * until the first one runs.
     */
    private RenderedOp      result = null;
    /**
     * Source size cached at load time; the derive methods divide edgeLength by the larger of
     * height and width.
     */
    private int             height = 0;
    private int             width = 0;
    private boolean         awtImage = false;


public ImageJAI( byte[] bytes )	 throws IOException
{
    load(bytes);
}

public ImageJAI( Image in )	 throws IOException
{
    load(in);
}

public int getSourceHeight()
{
    // Returns 0 rather than failing when nothing has been loaded yet.
    if ( image == null ) return 0;
    return image.getHeight();

}

public int getSourceWidth()
{
    if ( image == null ) return 0;
    return image.getWidth();

}

public int getResultHeight()
{
    // Zero before any derive; deriveStandardImage treats that zero as the sign that subsampling
    // produced no result.
    if ( result == null ) return 0;
    return result.getHeight();

}

public int getResultWidth()
{
    if ( result == null ) return 0;
    return result.getWidth();
}

public void load( String file )	 throws IOException
{
    FileSeekableStream fss = new FileSeekableStream( file );
    // The stream operation decodes the file's encoded contents into a rendered image.
    image  = JAI.create( "stream", fss );
    height = image.getHeight();
    width  = image.getWidth();
}

public void load( byte[] bytes )	 throws IOException
{
    ByteArraySeekableStream  bss = new ByteArraySeekableStream(bytes);
    image = JAI.create( "stream", bss );
    height = image.getHeight();
    width  = image.getWidth();
}

public void load( Image in )	 throws IOException
{
	// use awt to load image
	image = JAI.create( "AWTImage", in );
	height = image.getHeight();
    width  = image.getWidth();
	// Marks the source so that derive uses plain scaling instead of trying subsampling first.
	awtImage = true;
}

public boolean isAWTImage() {
	return awtImage;
}

public void writeImage(OutputStream os, String type) throws IOException
{
    // Encodes in the format named by type; the null argument leaves the encoder parameters at
    // their defaults.
    JAI.create( "encode", image, os, type, null );
}

public void writeResult(OutputStream os, String type) throws IOException
{
    // result must already have been set by a derive method, and it is encoded the same way as
    // writeImage.
    JAI.create( "encode", result, os, type, null );
}

public String derive(float edgeLength) throws Exception
{
	String type = "none";
	if (awtImage) {
		type = deriveAWT(edgeLength);
	} else {
		type = deriveStandardImage(edgeLength);
	}
	return type;
}
public String deriveAWT(float edgeLength) throws Exception {
	String type = deriveScale(edgeLength);
	return type;
}

public String deriveStandardImage(float edgeLength) throws Exception {

	// try the subsample average first; if it produced no image,
	// fall back to scale
	String type = "none";

	// Any exception from subsampling is discarded here, so the check below decides the outcome.
	try {
		type = deriveSubsampleAverage(edgeLength);
	} catch (Exception ex) {		
	}

	// A result that is still null or zero high means subsampling gave nothing, so plain scaling
	// replaces it and its name is returned instead.
	if ( getResultHeight() == 0 ) {
		type = deriveScale(edgeLength);
	}
	return type;
}

public String deriveBicubic(float edgeLength)
{
    // Scales so the longer side becomes edgeLength, keeping the aspect ratio: for an image 1200
    // wide and 800 high with edgeLength 300, tall is false, modifier is 300/1200 = 0.25, and the
    // result is 300 by 200. A square image uses its width.
    boolean tall = (height > width);
    float modifier = edgeLength / (tall?height:width);
    ParameterBlock params = new ParameterBlock();
    params.addSource(image);
    // Unlike deriveScale, this passes an explicit interpolation as the fifth scale parameter.
    Interpolation interp = Interpolation.getInstance(3);
    params.add(modifier);        // xScale
    params.add(modifier);        // yScale
    params.add(0.0F);            // xTrans
    params.add(0.0F);            // yTrans
    params.add(interp);
    result = JAI.create("scale", params);
	return "deriveBicubic";
}

public String deriveScale(float edgeLength) {
    boolean tall = (height > width);
    float modifier = edgeLength / (tall?height:width);
    ParameterBlock params = new ParameterBlock();
    params.addSource(image);
    params.add(modifier);        // xScale
    params.add(modifier);        // yScale
    params.add(0.0F);            // xTrans
    params.add(0.0F);            // yTrans
    // No interpolation is added, so the scale operation uses its default.
    result = JAI.create("scale", params);
	return "deriveScale";
}

public String deriveSubsampleAverage( float edgeLength )
{
    boolean tall = (height > width);
    float modifier = edgeLength / (tall?height:width);
        RenderingHints qualityHints_ = new RenderingHints(null);
        qualityHints_.add(new RenderingHints(RenderingHints.KEY_RENDERING,
                                             RenderingHints.VALUE_RENDER_QUALITY));
        // The same factor is used on both axes; the quality rendering hint asks the operator to
        // favour quality over speed.
        result = JAI.create("SubsampleAverage", image,
                            new Double(modifier),
                            new Double(modifier),
                            qualityHints_);

	return "deriveSubsampleAverage";
}

public String deriveSubsampleAverage2(float edgeLength) {

    boolean tall = (height > width);
    // The same factor as deriveSubsampleAverage, widened to double, but passed through a
    // ParameterBlock rather than the convenience overload.
    double modifier = edgeLength / ((tall)?height:width);

    RenderingHints qualityHints_ = new RenderingHints(null);
    qualityHints_.add(new RenderingHints(RenderingHints.KEY_RENDERING,
                                         RenderingHints.VALUE_RENDER_QUALITY));
    ParameterBlock scale_pb = new ParameterBlock();
    scale_pb.addSource(image).add(modifier).add(modifier);
    result = JAI.create("SubsampleAverage", scale_pb, qualityHints_);

	return "deriveSubsampleAverage2";
}


/**
 * test using the three scaling methods
 * @param outputStream
 * @param type
 * @param edgeLength
 * @param logger
 * @throws Exception
 */
public void createImageDerivativeTest(OutputStream outputStream, String type, float edgeLength,
        Logger logger)
        throws Exception {

    try {
        
        if (image == null) {
            return;
        }
        logger.logMessage(Message + "createImageDerivativeTest- type=" + type +
                " - edgeLength="  + edgeLength, 10);
        
        // Each derive call overwrites result, so after all three sizes are logged only the bicubic
        // output from the last step is written.
        deriveSubsampleAverage(edgeLength);
        logger.logMessage(Message + "deriveSubsampleAverage: height=" + getResultHeight() +
                " width=" + getResultWidth(), 1);
        deriveSubsampleAverage2(edgeLength);
        logger.logMessage(Message + "deriveSubsampleAverage2: height=" + getResultHeight() +
                " width=" + getResultWidth(), 1);
        deriveBicubic(edgeLength);
        logger.logMessage(Message + "deriveBicubic: height=" + getResultHeight() +
                " width=" + getResultWidth(), 1);
        writeResult(outputStream, type);

    } catch ( Exception ex ) {
        // Failures are logged rather than rethrown, so callers see no exception.
        logger.logError(Message + ex, 0);
        logger.logError(Message + "stackTrace:" + StringUtil.stackTrace(ex), 10);
    }
}

    public void createImageDerivative(OutputStream outputStream, String type, float edgeLength,
        Logger logger)
        throws Exception {

    try {

        // Nothing is written when no image has been loaded.
        if (image == null) {
            return;
        }
        // derive returns the name of the method that produced result, which is logged below.
        String procType = derive(edgeLength);
        writeResult(outputStream, type);
        logger.logMessage(Message + "createImageDerivative-type=" + type +
                " - edgeLength=" + edgeLength + " - processType=" + procType, 10);

    } catch ( Exception ex ) {
        logger.logError(Message + ex, 0);
        logger.logError(Message + "stackTrace:" + StringUtil.stackTrace(ex), 10);
    }
}


    public void createImageDerivativeOriginal(OutputStream outputStream, String type, float edgeLength,
        Logger logger)
        throws Exception {

    try {

        if (image == null) {
            return;
        }
        logger.logMessage(Message + "createImageDerivative- type=" + type +
                " - edgeLength=" + edgeLength, 10);
	    // Always takes the bicubic path; any exception is caught below and discarded without
	    // logging.
	    deriveBicubic(edgeLength);
		writeResult(outputStream, type);

    } catch ( Exception ex ) {

    }
}

}
