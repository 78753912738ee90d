/*
 * Wraps a JAI image so it can be shrunk into a thumbnail and encoded. A load overload reads the
 * source from bytes, a file path or an AWT Image into image and caches its height and width. The
 * thumbnail methods derive one scale factor from the longer edge and store the scaled operation in
 * result. writeResult then encodes that result, so a load and a thumbnail call must come before
 * it. createImageDerivative chains these steps and picks bicubic scaling for AWT sources and
 * subsample averaging for the rest.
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

public class ResizeJAI {
  private static final String NAME = "ResizeJAI";
  private static final String message = NAME + ": ";

  /**
   * Source operation; replaced by each load call and read by every thumbnail method and
   * writeImage.
   */
  private RenderedOp image = null;
  /**
   * Output of the most recent thumbnail call; each call overwrites it.
   */
  private RenderedOp result = null;
  /**
   * Cached at load time; used as the denominators of the scale factor in the thumbnail methods.
   */
  private int height = 0;
  private int width = 0;
  /**
   * Only load(Image) sets this, and no method clears it; createImageDerivative uses it to choose
   * the resize path.
   */
  private boolean awtImage = false;

  /**
   * Construct.
   */
  public ResizeJAI(byte[] bytes) throws IOException {
    load(bytes);
  }

  public ResizeJAI(Image image) throws IOException {
    load(image);
  }

  /**
   * Get the height.
   */
  public int getSourceHeight() {
    // Returns 0 until a load has succeeded.
    if(image == null) { return 0; }
    return image.getHeight();
  }

  /**
   * Get the Width.
   */
  public int getSourceWidth() {
    if(image == null) { return 0; }
    return image.getWidth();
  }

  public int getResultHeight() {
    // Returns 0 until a thumbnail method has produced a result.
    if(result == null) { return 0; }
    return result.getHeight();
  }

  public int getResultWidth() {
    if(result == null) { return 0; }
    return result.getWidth();
  }

  /**
   * Load a image.
   * @param file File containing image.
   */
  public void load(String file) throws IOException {
    FileSeekableStream fss = new FileSeekableStream(file);
    image = JAI.create("stream", fss);
    height = image.getHeight();
    width = image.getWidth();
  }

  /**
   * Load a image.
   * @param bytes Byte array containing image.
   */
  public void load(byte[] bytes) throws IOException {
    ByteArraySeekableStream bss = new ByteArraySeekableStream(bytes);
    image = JAI.create("stream", bss);
    height = image.getHeight();
    width = image.getWidth();
  }

  /**
   * Load a image.
   * @param in AWT image.
   */
  public void load(Image in) throws IOException {
    // The "AWTImage" operation turns the AWT image into a rendered operation so later JAI calls
    // can treat it like a decoded stream.
    image = JAI.create("AWTImage", in);
    height = image.getHeight();
    width = image.getWidth();
    awtImage = true;
  }

  /**
   * Return true if loaded image is of type AWT image.
   */
  public boolean isAWTImage() { return awtImage; }

  /**
   * Write the original image.
   * @param os Where the write to.
   * @param type One of PNG, JPEG, GIF, BMP, etc.
   */
  public void writeImage(OutputStream os, String type)
      throws IOException {
    // Encodes the untouched source, not the thumbnail.
    JAI.create("encode", image, os, type, null);
  }

  /**
   * Write the thumbnail or cropping.
   * @param os Where the write to.
   * @param type One of PNG, JPEG, GIF, BMP, etc.
   */
  public void writeResult(OutputStream os, String type)
      throws IOException {
    JAI.create("encode", result, os, type, null);
  }

  /**
   * Scale the image so that its longer edge is edgeLength.
   */
  public void thumbnailOriginal(float edgeLength) {
    // A square image counts as wide, so its width is used; both edges are equal, so the factor is
    // the same either way.
    boolean tall = (height > width);
    // edgeLength is a float, so this is float division. For an 800 tall by 600 wide image and
    // edgeLength 200, the factor is 200/800 = 0.25, giving about 200 by 150.
    float modifier = tall ? (edgeLength / height) : (edgeLength / width);
    ParameterBlock params = new ParameterBlock();
    params.addSource(image);
    Interpolation interp = Interpolation.getInstance(Interpolation.INTERP_BICUBIC_2);
    // The JAI "scale" operation takes x scale, y scale, x translation, y translation and
    // interpolation in this order. Equal factors keep the aspect ratio, and zero translation keeps
    // the origin.
    params.add(modifier);
    params.add(modifier);
    params.add(0F);
    params.add(0F);
    params.add(interp);
    result = JAI.create("scale", params);
  }

  public void thumbnail(float edgeLength) {
    thumbnailSubsampleAverage(edgeLength);
  }
  
  /**
   * Subsample the image so that its longer edge is edgeLength.
   */
  public void thumbnailSubsampleAverage(float edgeLength)  {
    boolean tall = (height > width);
    float modifier = tall ? (edgeLength / height) : (edgeLength / width);
    RenderingHints qualityHints = new RenderingHints(null);
    qualityHints.add(new RenderingHints(
        RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY));
    // bilinear
    ParameterBlock params = new ParameterBlock();
    params.addSource(image);
    Interpolation interp = Interpolation.getInstance(Interpolation.INTERP_BILINEAR);
    params.add(modifier);
    params.add(modifier);
    // Passes the source and the same factor for both axes as Doubles, with a hint that asks for
    // quality rendering.
    result = JAI.create("SubsampleAverage", image, new Double(modifier), new Double(modifier), qualityHints);
  }

  public void thumbnailSubsampleAverage2(float edgeLength)
    {
    boolean tall = (height > width);
    // The factor is computed in float and then widened to double for the parameter block.
    double modifier = tall ? (edgeLength / height) : (edgeLength / width);
    RenderingHints qualityHints= new RenderingHints(null);
    qualityHints.add(new RenderingHints(
        RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY));
    ParameterBlock scale_pb = new ParameterBlock();
    scale_pb.addSource(image).add(modifier).add(modifier);
    result = JAI.create("SubsampleAverage", scale_pb, qualityHints);
    }

  public void createImageDerivativeTest(OutputStream outputStream,
                                        String type,
                                        float edgeLength,
                                        Logger logger) throws Exception
  {
  try
    {
    // With nothing loaded, it returns without writing or logging.
    if(image == null) { return; }
    
    logger.logMessage(
        message + "createImageDerivativeTest-"
        + " type=" + type
        + " - edgeLength=" + edgeLength, 10);
    
    //SubsampleAverage
    thumbnailSubsampleAverage(edgeLength);
    logger.logMessage( message + "thumbnailSubsampleAverage: height=" + this.getResultHeight()
      + " width=" + this.getResultWidth(), 1);

    //SubsampleAverage2
    thumbnailSubsampleAverage2(edgeLength);
    logger.logMessage( message + "thumbnailSubsampleAverage2: height=" + this.getResultHeight()
      + " width=" + this.getResultWidth(), 1);


    //scale (original)
    thumbnailOriginal(edgeLength);
    logger.logMessage( message + "thumbnailOriginal: height=" + this.getResultHeight()
      + " width=" + this.getResultWidth(), 1);

    // Each of the three calls above replaced result, so only the thumbnailOriginal output is
    // encoded; the first two serve only for their logged dimensions.
    writeResult(outputStream, type);
    }
  catch (Exception ex)
    {
    // Exceptions here are logged and not rethrown, unlike in createImageDerivative.
    logger.logError( message + ex, 0);
    logger.logError( message + "stackTrace:" + StringUtil.stackTrace(ex) , 10);
    }

  }

  public void createImageDerivative(OutputStream outputStream,
      String type, float edgeLength,  Logger logger) throws Exception {
        try {
          if(image == null) { return; }
          logger.logMessage(
              message + "createImageDerivative- type=" + type
              + " - edgeLength=" + edgeLength, 10);

          // AWT-loaded sources go through bicubic scaling, and stream or byte sources through
          // subsample averaging.
          if (this.awtImage)
              //AWT original
              thumbnailOriginal(edgeLength);
          else
              thumbnailSubsampleAverage(edgeLength);

          writeResult(outputStream, type);
        }
        catch (Exception ex)
          {
          throw ex;
          }
    }

  public void createImageDerivativeOriginal(OutputStream outputStream,
    String type, float edgeLength,  Logger logger) throws Exception {
      try {
        if(image == null) { return; }
        logger.logMessage(
            message + "createImageDerivative- type=" + type
            + " - edgeLength=" + edgeLength, 10);
        // Uses bicubic scaling whatever the source type.
        thumbnailOriginal(edgeLength);
        writeResult(outputStream, type);
      }
      catch (Exception ex)
        {
        throw ex;
        }
      }


}
