package org.dordabex.framework.utility;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Iterator;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;

/**
 * Static helpers that turn a component URL into an AWT image (PDF first page, HTML page, or any
 * image type javax.imageio reads) and encode a scaled derivative of an image.
 */
public class ImageDerivativeTools {

    private static final String NAME = "ImageDerivativeTools";

/**
 * Reads the resource at url as an image, chosen by mime: application/pdf renders the first page
 * with PDFBox at 72 dpi, text/html is drawn 800 by 800 by JframeTool (this needs a display, e.g.
 * Xvfb, and takes about 5 seconds), and anything else is read by javax.imageio.
 *
 * @param url location of the resource
 * @param mime mimetype of the resource, without parameters
 * @param logger logger for errors, may be null
 * @return the image, always a BufferedImage
 * @throws FrameworkException (210) if the resource cannot be read or rendered
 */
public static Image urlToImage( URL url, String mime, Logger logger ) throws FrameworkException
{
    try {
        if ( "application/pdf".equalsIgnoreCase(mime) ) {
            // The stream is closed in the outer finally, after the document is closed in the inner
            // one, even when loading or rendering fails.
            InputStream in = url.openStream();
            try {
                PDDocument document = PDDocument.load(in);
                try {
                    // Page index 0 is the first page.
                    return new PDFRenderer(document).renderImage(0);
                } finally {
                    document.close();
                }
            } finally {
                in.close();
            }
        }
        if ( "text/html".equalsIgnoreCase(mime) ) {
            return new JframeTool().renderWebPage(url, logger);
        }
        // ImageIO.read returns null when no reader knows the format.
        BufferedImage image = ImageIO.read(url);
        if ( image == null ) {
            throw new FrameworkException(210, NAME + ".urlToImage: no image reader for " + mime + " at " + url);
        }
        return image;
    } catch ( FrameworkException fe ) {
        if ( logger != null ) logger.logError(fe.getMessage(), 3);
        throw fe;
    } catch ( Exception e ) {
        if ( logger != null ) logger.logError(NAME + ".urlToImage: cannot render " + mime + " at " + url + ": " + e, 3);
        throw new FrameworkException(210, NAME + ".urlToImage: cannot render " + mime + " at " + url + ": " + e);
    }
}

/**
 * Scales image to exactly x by y (no aspect ratio is kept) and encodes it in outMime.
 * The comment is stored as a text entry of the image metadata (a COM segment in a JPEG) when the
 * writer supports it.
 *
 * @param image source image, fully loaded
 * @param x width of the derivative
 * @param y height of the derivative
 * @param comment text stored in the derivative, may be null
 * @param outMime mimetype of the derivative, e.g. image/jpeg
 * @return the encoded derivative
 * @throws FrameworkException (210) if no writer exists for outMime or encoding fails
 */
public static byte[] createImageDerivative( Image image, int x, int y, String comment, String outMime )
        throws FrameworkException
{
    try {
        // Only the first writer found for the mimetype is used.
        Iterator<ImageWriter> writers = ImageIO.getImageWritersByMIMEType(outMime);
        if ( ! writers.hasNext() ) {
            throw new FrameworkException(210, NAME + ".createImageDerivative: no image writer for " + outMime);
        }
        ImageWriter writer = writers.next();

        // RGB without alpha, so that JPEG can encode it.
        BufferedImage scaled = new BufferedImage(x, y, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics2D = scaled.createGraphics();
        graphics2D.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
        // The image is stretched to x by y, and the null observer means nothing waits for loading.
        // A width or height below 1 makes the BufferedImage constructor throw, which is reported
        // as 210.
        graphics2D.drawImage(image, 0, 0, x, y, null);
        graphics2D.dispose();

        // Metadata may be null for writers without metadata support. The image is then written
        // with null metadata and the comment is not stored.
        IIOMetadata metadata = writer.getDefaultImageMetadata(new ImageTypeSpecifier(scaled), null);
        // The tree is merged in the standard "javax_imageio_1.0" format, so that format must be
        // supported. Read-only metadata would reject the merge.
        if ( comment != null && comment.length() > 0 && metadata != null
             && metadata.isStandardMetadataFormatSupported() && ! metadata.isReadOnly() ) {
            IIOMetadataNode entry = new IIOMetadataNode("TextEntry");
            entry.setAttribute("keyword", "comment");
            entry.setAttribute("value", comment);
            IIOMetadataNode text = new IIOMetadataNode("Text");
            text.appendChild(entry);
            IIOMetadataNode root = new IIOMetadataNode("javax_imageio_1.0");
            root.appendChild(text);
            // mergeTree adds the text entry to the default tree rather than replacing it.
            metadata.mergeTree("javax_imageio_1.0", root);
        }

        ByteArrayOutputStream os = new ByteArrayOutputStream();
        ImageOutputStream ios = ImageIO.createImageOutputStream(os);
        try {
            writer.setOutput(ios);
            writer.write(new IIOImage(scaled, null, metadata));
        } finally {
            // The writer is disposed and the stream closed even when writing fails. Closing the
            // stream flushes its cache into os, so toByteArray must come after this block.
            writer.dispose();
            ios.close();
        }
        return os.toByteArray();
    } catch ( FrameworkException fe ) {
        throw fe;
    } catch ( Exception e ) {
        throw new FrameworkException(210, NAME + ".createImageDerivative: " + e);
    }
}

}
