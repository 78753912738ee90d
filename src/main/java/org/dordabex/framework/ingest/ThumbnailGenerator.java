/*
 * Picks one source image from an AIP's components and turns it into a thumbnail derivative.
 * initialize must run first, because both other methods read settings and the logger from the
 * stored Framework. selectImage walks the component table and fills in a missing mimetype from the
 * URI's extension. It loads each GIF, JPEG or PNG and keeps the largest by a size and area
 * comparison, using a PDF or HTML rendering only while nothing has been chosen. The caller passes
 * the chosen Image to createDerivative, which encodes it and wraps the bytes with their size, type
 * and configured ID.
 */
package org.dordabex.framework.ingest;

import java.awt.Image;
import java.util.Hashtable;
import java.util.Iterator;

import org.dordabex.framework.dataModel.AIPackage;
import org.dordabex.framework.dataModel.IPComponent;
import org.dordabex.framework.dataModel.ImageDerivative;
import org.dordabex.framework.utility.Framework;
import org.dordabex.framework.utility.FrameworkException;
import org.dordabex.framework.utility.HTTPUtil;
import org.dordabex.framework.utility.ImageDerivativeTools;
import org.dordabex.framework.utility.Logger;
import org.dordabex.framework.utility.StringUtil;

/**
 * Generates thumbnails.
 *
 */
public class ThumbnailGenerator {

    private static String NAME = "ThumbnailGenerator";
    private static String message = NAME + ": ";
    private Framework m_framework;
    /**
     * Cached from the framework in initialize; used for image loading and for error reporting in
     * selectImage.
     */
    private Logger logger;
    
    
    // initialize the ThumbnailGenerator object
    public void initialize(Framework fw) {
        m_framework = fw;
        logger = m_framework.getLogger();
    }
    
    public Image selectImage( AIPackage aip) throws FrameworkException {
        // Select the image from the Hashtable of AIP components
        // This uses the property aipValidator_Thumbnail.longestLeg
        //----------------------------------------------------------------------
        
        int x=0,y=0,bestX=0,bestY=0;
        try {
            
            Image bestCandidate= null;
            Image image = null;
            
            // Choose by mimetype of component:
            // gif, jpeg and png images are compared by size,
            // a pdf or html component is used only if no candidate has been found yet,
            // tiff is skipped and any other type is an error.
            
            IPComponent ipComponent = null;
            
            // Hashtable values come back in no defined order. So which of two equally sized images
            // wins, and whether an unsupported type is hit before a candidate exists, both depend
            // on that order.
            Hashtable components = aip.getComponents();
            Iterator iterator = components.values().iterator();
            while (iterator.hasNext()) {
                ipComponent = (IPComponent)iterator.next();
                
                String extension;
                
                String mimetype = ipComponent.getMimeType();
                
                // If the component has no mimetype, then get a default mimetype for the extension of its URI.
                
                if (StringUtil.isEmpty(mimetype)) {
                    
                    // An extension is taken only from the last path segment and only when there is
                    // no query string, so ".../pft?q=x.png" yields none.
                    extension = "";
                    
                    String url = ipComponent.getURI().toURL().toString();           
                    if (url.lastIndexOf('?') < 0) {
                        // no query string
                        
                        int lastSlashLoc = url.lastIndexOf('/');
                        if (lastSlashLoc < 0) {
                            lastSlashLoc = 0;
                        }
                        
                        // there's a '.' after the last slash
                        // that's in the last 5 characters.
                        int dotLoc = url.lastIndexOf('.');
                        // Accepts an extension of one to four characters. For a 20-character URL
                        // ending in "page.jpeg", the dot is at 15, which equals length minus 5 and
                        // passes. A trailing dot fails the second test.
                        if (dotLoc > lastSlashLoc && dotLoc < url.length() - 1  && dotLoc >= url.length() - 5) {
                            extension = url.substring(dotLoc+1);
                        }
                        
                    } 
                    
                    if (StringUtil.isEmpty(extension) && StringUtil.isEmpty(mimetype)) {
                        // Reached when no usable extension was found: the whole selection fails
                        // with code 210 rather than skipping this component.
                        throw new FrameworkException(210, NAME + ".selectImage: " + url + " does not have a mimetype or recognizable extension");
                    } else {
                        extension = extension.toLowerCase();
                        mimetype = HTTPUtil.extensionToDefaultContentType( extension );
                        // The derived default type is written back onto the component, so the AIP
                        // keeps it after this call.
                        ipComponent.setMimeType( mimetype );
                    }
                    
                } 
                
                // make sure mimetype is clean
                String mtParts[] = mimetype.split("\\s*;\\s*"); 
                // Drops parameters, so "image/jpeg; charset=x" compares as "image/jpeg".
                mimetype = mtParts[0];
                
                if (mimetype.equalsIgnoreCase("image/gif") ||
                    mimetype.equalsIgnoreCase("image/jpeg") ||
                    mimetype.equalsIgnoreCase("image/png") ) {

                    image = ImageDerivativeTools.urlToImage(ipComponent.getURI().toURL(), mimetype, logger);
                    x     = image.getWidth(null);
                    y     = image.getHeight(null);
                    
                    // The property is read and parsed for every raster component. A missing or
                    // non-numeric value ends in the generic catch below as code 210.
                    int longLeg = Integer.parseInt( m_framework.getProperty("aipValidator_Thumbnail.longestLeg") );
                    // if there is no candidate yet and either x or y exceeds the longest leg
                    if (bestCandidate == null && (x>longLeg || y>longLeg)) {
                        // Because bestX and bestY start at 0, a first image with positive width
                        // and height that is smaller than longLeg still becomes the candidate
                        // through the next branch.
                        bestX= x;
                        bestY= y;
                        bestCandidate= image;
                    }
                    // If the image is larger than the best candidate in both x and y
                    else if (x > bestX && y > bestY) {
                        bestX= x;
                        bestY= y;
                        bestCandidate= image;
                    }
                    // If it is larger in x or y than the best candidate
                    // and the image also has a larger area
                    else if ((x > bestX || y > bestY) && x * y > bestX * bestY) {
                        // Example: the best is 200x100. A later 180x120 wins here because it is
                        // taller and 21600 > 20000. A 300x60 image is wider but loses, because
                        // 18000 < 20000.
                        bestX= x;
                        bestY= y;
                        bestCandidate= image;
                    }
                } else {
                    // PDF and HTML renderings are used only while no image has been chosen; a
                    // later raster image may still replace them.
                    if (mimetype.equalsIgnoreCase("application/pdf") &&
                        bestCandidate == null ) {
                        image = ImageDerivativeTools.urlToImage(ipComponent.getURI().toURL(), mimetype, logger);
                        // x and y still hold the values from the last raster component, or 0, so a
                        // later raster image must beat those to replace this rendering.
                        bestX=x;
                        bestY=y;
                        bestCandidate= image;
                    }else if (mimetype.equalsIgnoreCase("text/html") &&
                              bestCandidate == null ) {
                        image = ImageDerivativeTools.urlToImage(ipComponent.getURI().toURL(), mimetype, logger);
                        bestX=x;
                        bestY=y;
                        bestCandidate= image;
                    }else if (mimetype.equalsIgnoreCase("image/tiff")) {
                        // TIFF components are passed over without failing. Clearing image keeps
                        // the log line below from reporting a stale image.
                        m_framework.getLogger().logMessage("selectImage: TIFF images not yet supported. Skipping.", 5);
                        image = null;
                    } else {
                        String best = "null";
                        if (bestCandidate != null) {
                            best = "found";
                        }
                        // Any other type aborts the whole selection even if a candidate was
                        // already found; best only records that state in the message.
                        throw new FrameworkException(210, 
                                                     NAME + ".selectImage: " +
                                                     aip.getObjectID().toString() + 
                                                     " does not contain an IPComponent for which a derivative can be generated. mimetype=" + mimetype +
                                                     "<++ best=" + best);
                        
                    } 
                    
                    
                } 
                // These are the current component's dimensions, not the best candidate's.
                m_framework.getLogger().logMessage(message+"selectImage- mimetype="+mimetype+" - bestX="+x+" - bestY="+y, 11);
                if (image != null)
                    m_framework.getLogger().logMessage(message+"selectImage- image" + mimetype + " - W=" + image.getWidth(null) + " - H=" + image.getHeight(null), 11);
                
            }
            
            // May be null, for example when every component was a TIFF or the table was empty.
            return bestCandidate;
        } catch (FrameworkException fe) {
            // FrameworkExceptions raised above pass on unchanged; anything else is logged with its
            // stack trace and wrapped as code 210.
            throw fe;
        }
        catch (Exception e) {
            logger.logError(NAME + ": Select thumbnail error:" + e.toString(), 3);
            logger.logError(NAME + ": Select thumbnail error - stack trace:" + StringUtil.stackTrace(e), 10);
            throw new FrameworkException( 210, NAME + ": Select thumbnail error: " + e.toString() );
        }
    }
    /**
     * x and y are the requested output size and are stored as the derivative's axes as given. Any
     * failure in encoding or in the property lookup is wrapped as code 210, so a partly filled
     * derivative is never returned.
     */
    public ImageDerivative createDerivative(Image image, int x, int y, String comment, String outputMimeType) throws FrameworkException {
        ImageDerivative imageDerivative= new ImageDerivative();
        try {
            byte byteArray[] =ImageDerivativeTools.createImageDerivative(  image,
                                                                          x,
                                                                          y,
                                                                          comment,
                                                                          outputMimeType
                                                                       );
            imageDerivative.setByteArray(byteArray);
            imageDerivative.setXAxis(x);
            imageDerivative.setYAxis(y);
            imageDerivative.setMimeType(outputMimeType);
            // The ID is the same configured value for every derivative made here.
            imageDerivative.setID(m_framework.getProperty("aipValidator_Thumbnail.id"));
        } catch (Exception e) {
            m_framework.getLogger().logError(NAME + ": Create thumbnail error: " + e.toString() , 3);
            throw new FrameworkException( 210, NAME + ": Error creating thumbnail: " + e );
        }
        return imageDerivative;
    }
}
