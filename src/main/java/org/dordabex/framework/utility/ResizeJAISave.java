package org.dordabex.framework.utility;

import com.sun.media.jai.codec.ByteArraySeekableStream;
import com.sun.media.jai.codec.FileSeekableStream;

import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.image.ColorModel;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.SampleModel;
import java.awt.image.renderable.ParameterBlock;
import java.io.IOException;
import java.io.OutputStream;

import javax.media.jai.ImageLayout;
import javax.media.jai.Interpolation;
import javax.media.jai.JAI;
import javax.media.jai.ParameterBlockJAI;
import javax.media.jai.RenderedOp;

/**
 * Wraps one JAI source image and the latest scaled result; every thumbnail method replaces result
 * and reads the source size cached by load.
 */
public class ResizeJAISave
{
  private static final String NAME = "ResizeJAI";
  private static final String message = NAME + ": ";

  /*
   contain image source originally entered for b/w image
  */
  private RenderedOp image = null;

  /*
   contains result of scale(thumbnailing)
  */
  private RenderedOp result = null;

  /*
   height of source image
  */
  private int height = 0;

  /*
   width of source image
  */
  private int width = 0;

  public ResizeJAISave(byte[] byteArray)
    throws IOException
  {
    // Loading happens in the constructor, so image, height and width are set before any thumbnail
    // call.
    load(byteArray);
  }

  public ResizeJAISave(Image image)
    throws IOException
  {
    load(image);
  }


  public int getSourceHeight(){
    // Returns 0 before any load instead of failing on a null image.
    if(image==null) return 0;
    else return image.getHeight();
  }

  public int getSourceWidth(){
    if(image==null) return 0;
    else return image.getWidth();
  }

  public int getResultHeight(){
    // Result stays null until a thumbnail method runs, so 0 means no thumbnail yet.
    if(result==null) return 0;
    else return result.getHeight();
  }

  public int getResultWidth(){
    if(result==null) return 0;
    else return result.getWidth();
  }

  /**
   * create an image from a file.
   */
  public void load(String filePath)
    throws IOException
  {
    FileSeekableStream seekableStream = new FileSeekableStream(filePath);

    // Create the original image as a RenderedOp source image for further operations.
    image = JAI.create("stream", seekableStream);
    // The size is cached here because every thumbnail method derives its scale factor from these
    // two fields.
    height = image.getHeight();
    width  = image.getWidth();
  }

  /**
   * create an image from a byte array.
   */
  public void load(byte[] byteArray)
    throws IOException
  {
    ByteArraySeekableStream seekableStream = new ByteArraySeekableStream(byteArray);

    // Create the original image as a RenderedOp source image for further operations.
    image  = JAI.create("stream", seekableStream);
    height = image.getHeight();
    width  = image.getWidth();
  }

  /**
   * create an image from an AWT image.
   */
  public void load(Image bufferedImage)
    throws IOException
  {
    // The AWT image becomes a RenderedOp so it goes through the same JAI pipeline as decoded
    // streams.
    image  = JAI.create("AWTImage", bufferedImage);
    height = image.getHeight();
    width  = image.getWidth();
  }



  /**
    write out image
  */
  public void writeImage(OutputStream out, String imageType)
    throws IOException
  {
      JAI.create("encode", image, out, imageType, null);
  }

  /**
    write out image
  */
  public void writeResult(OutputStream out, String imageType)
    throws IOException
  {
      // Call a thumbnail method first; result is null until one has run.
      JAI.create("encode", result, out, imageType, null);
  }

  /**
    make a thumbnail
  */
  public void thumbnailOriginal(float size)
  {
    // The longer side is scaled to size and the other keeps the aspect ratio. For example,
    // 2000x1000 with size 200 gives factor 0.1 and 200x100.
    boolean isVertical = height > width;
    // If both height and width are 0, the factor is a float division by zero and gives infinity or
    // NaN instead of throwing.
    float factor = size / (isVertical ? height : width);

    ParameterBlock pb = new ParameterBlock();
    pb.addSource(image);

    Interpolation interp = Interpolation.getInstance(
      Interpolation.INTERP_BICUBIC_2);

    // The scale operation reads its parameters by position: x scale, y scale, x translation, y
    // translation, then interpolation.
    pb.add(factor);
    pb.add(factor);
    pb.add(0.0F);
    pb.add(0.0F);
    pb.add(interp);

    result = JAI.create("scale", pb);
  }

  /**
    make a thumbnail
  */
  public void thumbnail(float size)
  {
    // The default thumbnail uses the binary-to-gray subsampler, so it is meant for bilevel (black
    // and white) source images.
    thumbnailGrayScale(size);
  }

  /**
    make a thumbnail
  */
  public void thumbnailSubsampleAverage(float size)
  {
    boolean isVertical = height > width;
    float factor = size / (isVertical ? height : width);

    RenderingHints freeHints = new RenderingHints(null);
    freeHints.add(new RenderingHints(RenderingHints.KEY_RENDERING,
         RenderingHints.VALUE_RENDER_QUALITY));

    ParameterBlock pb = new ParameterBlock();
    pb.addSource(image);

    Interpolation interp = Interpolation.getInstance(
      Interpolation.INTERP_BILINEAR);

    pb.add(factor);
    pb.add(factor);

    // The factor is passed as Double, which is the parameter type SubsampleAverage takes.
    result = JAI.create("SubsampleAverage",
                                    image,
                                    new Double(factor),
                                    new Double(factor),
                                    freeHints);
  }

  /**
    make a thumbnail
  */
  public void thumbnailSubsampleAverage2(float size)
  {
    boolean isVertical = height > width;
    double factor = size / (isVertical ? height : width);

    RenderingHints freeHints = new RenderingHints(null);
    freeHints.add(new RenderingHints(RenderingHints.KEY_RENDERING,
         RenderingHints.VALUE_RENDER_QUALITY));

    ParameterBlock scaleParams = new ParameterBlock();
    // set the source image
    scaleParams.addSource(image);
    // set the x scaling factor
    scaleParams.add(factor);
    // set the y scaling factor
    scaleParams.add(factor);

    // create the scaled image
    result = JAI.create("SubsampleAverage", scaleParams, freeHints);
  }

  /**
    make a thumbnail
  */
  public void thumbnailGrayScale(float size)
  {
    boolean isVertical = height > width;
    float factor = size / (isVertical ? height : width);

    // The output size is truncated toward zero, so a side smaller than one pixel becomes 0.
    int dw = (int)(width * factor);
    int dh = (int)(height * factor);

    ParameterBlockJAI pb = new ParameterBlockJAI("SubsampleBinaryToGray");
    pb.setSource(image, 0);
    pb.setParameter("xScale", factor);
    pb.setParameter("yScale", factor);

    // The output is forced to 8-bit opaque gray, so the bilevel source is written as gray levels
    // and not as a 1-bit image.
    ColorModel cm = new ComponentColorModel(
                    ColorSpace.getInstance(ColorSpace.CS_GRAY), new int[]{8},
                    false, false, Transparency.OPAQUE, DataBuffer.TYPE_BYTE);

    SampleModel sampleModel = cm.createCompatibleSampleModel(dw, dh);
    // This layout, given as a hint, sets the tiles and color model of the destination to the gray
    // model built above.
    ImageLayout il = new ImageLayout(0, 0, dw, dh, sampleModel, cm);
    RenderingHints hints = new RenderingHints(JAI.KEY_IMAGE_LAYOUT, il);

    result = JAI.create("SubsampleBinaryToGray", pb, hints);
  }

  /**
    make a thumbnail
  */
  public void thumbnailGrayScale2(float size)
  {
    boolean isVertical = height > width;
    float factor = size / (isVertical ? height : width);

    RenderingHints freeHints = new RenderingHints(null);
    freeHints.add(new RenderingHints(RenderingHints.KEY_RENDERING,
         RenderingHints.VALUE_RENDER_QUALITY));


    ParameterBlock pb = new ParameterBlock();
    pb.addSource(image);
    pb.add(factor);
    pb.add(factor);

    result = JAI.create("SubsampleBinaryToGray", pb, freeHints);
  }

  /**
    make a thumbnail
  */
  public void thumbnailGrayScale3(float size)
  {
    boolean isVertical = height > width;
    float factor = size / (isVertical ? height : width);

    ParameterBlock scaleParams = new ParameterBlock();
    // set the source image for the operator scale
    scaleParams.addSource(image);
    // set the x scaling factor
    scaleParams.add(factor);
    // set the y scaling factor
    scaleParams.add(factor);
    // set the x translate factor to 0.0
    scaleParams.add(0.0F);
    // set the y translate factor to 0.0
    scaleParams.add(0.0F);

    RenderingHints freeHints = new RenderingHints(null);
    result = JAI.create("scale", scaleParams, freeHints);
  }

  /**
    make a thumbnail
  */
  public void thumbnailGrayScale4(float size)
  {
    boolean isVertical = height > width;
    float factor = size / (isVertical ? height : width);

    ParameterBlock scaleParams = new ParameterBlock();
    // set the source image for the operator scale
    scaleParams.addSource(image);
    // set the x scaling factor
    scaleParams.add(factor);
    // set the y scaling factor
    scaleParams.add(factor);
    // set the x translate factor to 0.0
    scaleParams.add(0.0F);
    // set the y translate factor to 0.0
    scaleParams.add(0.0F);

    RenderingHints freeHints = new RenderingHints(null);
    // Only the first two parameters are x and y scale; the two extra translation values go beyond
    // what this operator's parameter list declares.
    result = JAI.create("SubsampleBinaryToGray",scaleParams, freeHints);
  }

  /**
    create a image derivative - black/white  - all incl are tested
  */
  public void createImageDerivativeTest(
    OutputStream out,
    String type,
    float size,
    Logger logger)
    throws Exception
  {
    try{
      if(image==null) return;
      logger.logMessage(message + "createImageDerivativeTest- type="+type +
        " - edgeLength="+size, 10);

      // Each step overwrites result; only the last one, thumbnailOriginal, is written to out.
      thumbnailSubsampleAverage(size);
      logger.logMessage(message + "thumbnailSubsampleAverage: " +
          "height=" + getResultHeight() +
          " width=" + getResultWidth(), 1);

      thumbnailSubsampleAverage2(size);
      logger.logMessage(message + "thumbnailSubsampleAverage2: " +
          "height=" + getResultHeight() +
          " width=" + getResultWidth(), 1);

      thumbnailGrayScale(size);
      logger.logMessage(message + "thumbnailGrayScale: " +
          "height=" + getResultHeight() +
          " width=" + getResultWidth(), 1);


      thumbnailOriginal(size);
      logger.logMessage(message + "thumbnailOriginal: " +
          "height=" + getResultHeight() +
          " width=" + getResultWidth(), 1);
      writeResult(out, type);
    }
    catch(Exception ex){
      // The exception is logged and not rethrown, so callers never see a failure even though the
      // method declares Exception.
      logger.logError(message + ex, 0);
      logger.logError(message + "stackTrace:" + StringUtil.stackTrace(ex),
          10);
    }
  }

  /**
    create a image derivative.
  */
  public void createImageDerivative(
    OutputStream out,
    String type,
    float size,
    Logger logger)
    throws Exception
  {
    try{
      // With no image loaded, nothing is written and the output stream stays empty.
      if(image==null) return;
      logger.logMessage(message +
          "createImageDerivative- type="+type+" - edgeLength="+size,
          10);
      // Any failure while scaling or encoding is logged and passed on to the caller.
      thumbnail(size);
      writeResult(out, type);
    }
    catch(Exception ex){
      logger.logError(message + ex, 0);
      throw ex;
    }
  }

  /**
    create a image derivative.
  */
  public void createImageDerivativeOriginal(
    OutputStream out,
    String type,
    float size,
    Logger logger)
    throws Exception
  {
    try{
      if(image==null) return;
      logger.logMessage(message +
          "createImageDerivative- type="+type+" - edgeLength="+size,
          10);
      // This uses bicubic scale, which works for any source and not only for bilevel images.
      thumbnailOriginal(size);
      writeResult(out, type);
    }
    catch(Exception ex){
      logger.logError(message + ex, 0);
      throw ex;
    }
  }
}
