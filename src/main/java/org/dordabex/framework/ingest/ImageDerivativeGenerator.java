package org.dordabex.framework.ingest;

import java.awt.Image;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Hashtable;
import java.util.Iterator;

import org.dordabex.framework.dataModel.AIPackage;
import org.dordabex.framework.dataModel.IPComponent;
import org.dordabex.framework.dataModel.ImageDerivative;
import org.dordabex.framework.utility.Framework;
import org.dordabex.framework.utility.FrameworkException;
import org.dordabex.framework.utility.HTTPUtil;
import org.dordabex.framework.utility.ImageDerivativeTools;
import org.dordabex.framework.utility.ImageJAI;
import org.dordabex.framework.utility.Logger;
import org.dordabex.framework.utility.StringUtil;

/**
 * This class generates image derivatives.
 */

public class ImageDerivativeGenerator {

  private static String NAME = "ImageDerivativeGenerator";
  private static String message = NAME + ": ";
  private Framework m_framework;
  private Logger logger;

  public ImageDerivativeGenerator() {
  }

  /**
   * This must run before selectImage or createDerivative, which use the framework and the cached
   * logger.
   */
  public void initialize(Framework fw) {
    m_framework = fw;
    logger = m_framework.getLogger();
  }

  /**
   * This method retrieves all the images of an object and picks the best
   * one with high resolution to generate thumbnails.
   * @param aip AIPackage
   * @throws FrameworkException
   * @return ImageJAI
   */
  public ImageJAI selectImage(AIPackage aip) throws FrameworkException
  {
	  // x and y keep the size of the last decoded raster image across iterations. A PDF or HTML
	  // candidate therefore records the previous raster's size, or 0x0, as bestX and bestY.
	  int x = 0;
	  int y = 0;
	  int bestX = 0;
	  int bestY = 0;

	try
	{
		ImageJAI bestCandidate = null;
		IPComponent ipComponent = null;
        // Hashtable values come back in no defined order, so which component counts as first is
        // not fixed.
        Hashtable t = aip.getComponents();
        Iterator iter = t.values().iterator();

        while(iter.hasNext()) {
          ipComponent = (IPComponent)iter.next();
          String mimetype = ipComponent.getMimeType();

          // compute mimetype from the extension if necessary
          if ( StringUtil.isEmpty( mimetype ) )
          {
        	String extension = "";
        	String url = ipComponent.getURI().toURL().toString();

			//don't know how to handle params right now... treat like we don't know it
			if ( url.lastIndexOf('?') < 0 )
			{
				//this URI does not have params... look for extension
				int lastSlashLoc = url.lastIndexOf('/');
				if ( lastSlashLoc < 0 ) lastSlashLoc = 0;
				// An extension is taken only when the dot follows the last slash, is not the final
				// character, and has at most four characters after it. For example, "a/b.jpeg"
				// gives "jpeg", and "a/b.abcde" gives none.
				int dotLoc = url.lastIndexOf('.');

				//now set extension if one was found
				if (( dotLoc > lastSlashLoc ) &&
					( dotLoc < url.length() - 1 ) &&
					( dotLoc >= url.length() - 5 ) )
				{
					//looks like we found an extension! - set it real quick.
					extension = url.substring( dotLoc + 1 );
				}
			}

			//if no mimetype and no mimetype found by ext, then we are hosed!!
			if ( StringUtil.isEmpty(extension) && StringUtil.isEmpty(mimetype) )
			{
				throw new FrameworkException( 210,
					 			 "ThumbnailGenerator.selectImage: " + url +
					 			 " does not have a mimetype or recognizable extension");
			}

			//put it all together!
			extension = extension.toLowerCase();
			//TODO-load in properties
			mimetype = HTTPUtil.extensionToDefaultContentType(extension);
			// The derived type is written back to the component, so later readers see it too.
			ipComponent.setMimeType( mimetype );
  		 }

          // Parameters after ';' are dropped, so "image/jpeg; q=1" becomes "image/jpeg".
          String[] types = mimetype.split("\\s*;\\s*");
          mimetype = types[0];

          URL uri = null;
          // The source URL takes precedence over the component URI.
          uri = ipComponent.getSourceURL();
          if(uri == null) uri = ipComponent.getURI().toURL();
          m_framework.getLogger().logMessage("ThumbnailGenerator URL:" + uri, 10);

		ImageJAI image;
          if(!mimetype.equalsIgnoreCase("image/gif") &&
             !mimetype.equalsIgnoreCase("image/jpeg") &&
             !mimetype.equalsIgnoreCase("image/png")
            ) {
			    // PDF and HTML are rendered only while there is no candidate yet. Once any
			    // candidate exists, they are skipped.
			    if( mimetype.equalsIgnoreCase( "application/pdf" ) &&
			            (bestCandidate == null) ) {
			  		Image awtImage = ImageDerivativeTools.urlToImage( uri, mimetype, this.logger );
			  		image = new ImageJAI(awtImage);
			  		bestCandidate = image;
			  		bestX = x;
			  		bestY = y;
			    } else if ( mimetype.equalsIgnoreCase( "text/html" ) &&
		          (bestCandidate == null) ) {
			  		Image awtImage = ImageDerivativeTools.urlToImage( uri, mimetype, this.logger );
			  		image = new ImageJAI(awtImage);
			  		bestCandidate = image;
			  		bestX = x;
			  		bestY = y;
				} else if(!mimetype.equalsIgnoreCase("image/tiff")){
					// no derivative is made from this component (another PDF or HTML once a
					// candidate exists, or any other type such as XML or text)
					m_framework.getLogger().logMessage("selectImage: no derivative from " + mimetype + ". Skipping.", 5);
					image = null;
				} else {
					// TIFF images are skipped for now
					m_framework.getLogger().logMessage("selectImage: TIFF images not yet supported. Skipping.", 5);
					image = null;
				}
          } else {

        	// The whole component is read into memory before it is decoded.
        	URLConnection uriConnection = HTTPUtil.getTimeoutConnection(uri, 2, m_framework);
            InputStream istream = uriConnection.getInputStream();
          	byte[] imageBytes = StringUtil.streamToByteArray( istream );

			image = new ImageJAI(imageBytes);
			x = image.getSourceWidth();
			y = image.getSourceHeight();

			//if both x and y are greater than the default thumbnail then obviously they are
			//a better choice; if we already have a thumbnail however, then we will obviously
			//pick the first one

			int longLeg = Integer.parseInt(m_framework.getProperty("aipValidator_Thumbnail.longestLeg"));

			// While bestCandidate is null, bestX and bestY are 0, so the first raster image with
			// nonzero sides is taken even if it is under longLeg. A later image replaces the best
			// if both sides are larger, or if one side and the area are larger. Against 800x600,
			// 1000x500 (area 500000) wins, but 1000x400 (area 400000) does not. A missing or
			// non-numeric longestLeg property fails with 210.
			if((bestCandidate == null) && (x > longLeg || y > longLeg)) {
				bestCandidate = image;
				bestX = x;
				bestY = y;
			} else if((x > bestX) && (y > bestY)) {
				bestCandidate = image;
				bestX = x;
				bestY = y;
			} else if ( ( (x > bestX) || (y > bestY)) && ((x * y) > (bestX*bestY))) {
				// go with the bigger two dimensional image
				bestCandidate = image;
				bestX = x;
				bestY = y;
			}
		 }
		 m_framework.getLogger().logMessage(message + "selectImage- mimetype=" + mimetype +
											" - bestX=" + x + " - bestY=" + y,
											11);
		 if (image != null)
		 {
			 m_framework.getLogger().logMessage(message + "selectImage- image" + mimetype +
										" - W=" + image.getSourceWidth() + " - H=" + image.getSourceHeight(),
										11);
		 }
		}

        // The result is null when no component yields a candidate, for example with no components
        // or only TIFF and other skipped types.
        return bestCandidate;
	}
	catch (FrameworkException fe)
	{
		throw fe;
	}
	catch(Exception e)
	{
		logger.logError(message + "Select thumbnail error:" + e.toString(),3);
        logger.logError(message + "Select thumbnail error - stack trace:" + StringUtil.stackTrace(e),10);
		// Non-framework errors, such as I/O failures while fetching, become code 210.
		throw new FrameworkException(210,
									 message + "Select thumbnail error: " + e.toString());
  	}
  }

  /**
   * This method creates the thumbnail derivative from an image
   * @param image ImageJAI
   * @param comment String
   * @param mimetype String - The mimetype of the final derivative.
   * @throws FrameworkException
   * @return ImageDerivative
   */
  public ImageDerivative createDerivative( ImageJAI image, String comment, String mimetype) throws FrameworkException
  {
    ImageDerivative  imageDerivative = new ImageDerivative();

    try
    {
      int slashloc = mimetype.lastIndexOf('/');
      String[] types = null;
      String type = "";
      byte[] bytes = null;
      // "image/png" splits into "image" and "png", and the subtype is passed as the output format.
      // A type with no slash returns null instead of throwing.
      types = mimetype.split("\\s*/\\s*");
      if (types == null || types.length < 2) return null;
      type = types[1];

      int longLeg = Integer.parseInt(m_framework.getProperty("aipValidator_Thumbnail.longestLeg"));
      float longLegF = (float)longLeg;

      ByteArrayOutputStream os = new ByteArrayOutputStream();
      image.createImageDerivative( os, type, longLegF, m_framework.getLogger());
      bytes = os.toByteArray();

      os = new ByteArrayOutputStream();
      // If the first attempt wrote nothing, the image is re-encoded into a fresh stream. The
      // retry's bytes are used even if they are also empty.
      if ( bytes.length == 0 )
      {
        m_framework.getLogger().logMessage("ThumbnailGenerator - createImageDerivative fails( height=" +
                                           image.getResultHeight() + " width=" + image.getResultWidth() +
                                           ") - retry with createImageDerivativeOriginal", 10);
        image.createImageDerivativeOriginal( os, type, longLegF, m_framework.getLogger());
        bytes = os.toByteArray();
      } else {

       m_framework.getLogger().logMessage("ThumbnailGenerator - createImageDerivative OK", 10);
      }

      m_framework.getLogger().logMessage("ThumbnailGenerator - createImageDerivative height=" +
                                         image.getResultHeight() + " width=" +
                                         image.getResultWidth() + " length=" +
                                         bytes.length, 10);

      imageDerivative.setByteArray(bytes);
      // The dimensions are read after encoding, so they describe the derivative, not the source.
      imageDerivative.setXAxis(image.getResultWidth());
      imageDerivative.setYAxis(image.getResultHeight());
      imageDerivative.setMimeType(mimetype);
		imageDerivative.setID(m_framework.getProperty("aipValidator_Thumbnail.id"));

    }
    catch(Exception e)
    {
  		m_framework.getLogger().logError("ThumbnailGenerator: Create thumbnail error: " + e.toString(),3);
  		throw new FrameworkException(210,
  									 "ThumbnailGenerator: Error creating thumbnail: " + e);
    }

    return imageDerivative;
  }
  
}
