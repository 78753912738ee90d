// Stand-in for Java Advanced Imaging (javax.media.jai): decode, scale and encode handed on to java.awt.image and javax.imageio. Only the members this project calls.
package javax.media.jai;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.awt.image.renderable.ParameterBlock;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;

import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.swing.ImageIcon;

/**
 * Runs the operations the project uses, at once, on BufferedImages:
 * <ul>
 * <li>"stream": parameter an InputStream; decoded by ImageIO</li>
 * <li>"AWTImage": parameter a java.awt.Image</li>
 * <li>"scale": source; xScale, yScale, xTrans, yTrans, [Interpolation] (default nearest
 * neighbour); the translation only moves the image's origin, which nothing here keeps</li>
 * <li>"SubsampleAverage": source; xScale, yScale in (0, 1]; shrinks by averaging pixels</li>
 * <li>"SubsampleBinaryToGray": the same, giving an 8-bit gray image</li>
 * <li>"encode": source; OutputStream, format name ("jpeg", "png", ...); written by ImageIO</li>
 * </ul>
 * Operation names are case-insensitive; rendering hints are ignored. Failures are runtime
 * exceptions.
 */
public final class JAI {

    /** Hint key for an ImageLayout. */
    public static final RenderingHints.Key KEY_IMAGE_LAYOUT = new RenderingHints.Key(0) {
        public boolean isCompatibleValue(Object value) {
            return value instanceof ImageLayout;
        }
    };

    private JAI() {
    }

    /**
     * An operation with one parameter and no source ("stream", "AWTImage").
     */
    public static RenderedOp create(String operation, Object parameter) {
        return create(operation, new ParameterBlock().add(parameter), null);
    }

    public static RenderedOp create(String operation, ParameterBlock block) {
        return create(operation, block, null);
    }

    /**
     * An operation with one source and three parameters; for the subsample operations the last
     * is their rendering hints, for "encode" its encoding parameters (unused).
     */
    public static RenderedOp create(String operation, RenderedOp source,
                                    Object parameter0, Object parameter1, Object parameter2) {
        ParameterBlock block = new ParameterBlock().addSource(source);
        return create(operation, block.add(parameter0).add(parameter1).add(parameter2), null);
    }

    public static RenderedOp create(String operation, ParameterBlock block, RenderingHints hints) {
        switch (operation.toLowerCase()) {
        case "stream":
            return new RenderedOp(decode((InputStream) block.getObjectParameter(0)));
        case "awtimage":
            return new RenderedOp(awtImage((Image) block.getObjectParameter(0)));
        case "scale": {
            BufferedImage source = source(block);
            Object interpolation = (block.getNumParameters() > 4 && block.getObjectParameter(4) != null)
                ? ((Interpolation) block.getObjectParameter(4)).hint
                : RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR;
            return new RenderedOp(draw(source,
                                       size(source.getWidth(), number(block, 0, 1)),
                                       size(source.getHeight(), number(block, 1, 1)),
                                       source.getType(), interpolation));
        }
        case "subsampleaverage":
            return new RenderedOp(average(block, source(block).getType()));
        case "subsamplebinarytogray":
            // Any source is accepted here, while JAI's operation takes only a one-bit binary
            // source.
            return new RenderedOp(average(block, BufferedImage.TYPE_BYTE_GRAY));
        case "encode":
            encode(source(block), (OutputStream) block.getObjectParameter(0),
                   (String) block.getObjectParameter(1));
            return (RenderedOp) block.getSource(0);
        default:
            throw new IllegalArgumentException("JAI: unknown operation " + operation);
        }
    }

    private static BufferedImage source(ParameterBlock block) {
        return ((RenderedOp) block.getSource(0)).image;
    }

    private static double number(ParameterBlock block, int index, double missing) {
        Object value = (index < block.getNumParameters()) ? block.getObjectParameter(index) : null;
        return (value instanceof Number) ? ((Number) value).doubleValue() : missing;
    }

    private static int size(int length, double scale) {
        return Math.max(1, (int) Math.round(length * scale));
    }

    /**
     * Decodes and closes the stream; the image is made RGB, or ARGB if it has alpha.
     */
    private static BufferedImage decode(InputStream in) {
        try (InputStream stream = in) {
            BufferedImage image = ImageIO.read(stream);
            if (image == null)
                throw new IllegalArgumentException("JAI stream: no decoder for this image format");
            // JAI keeps the decoded sample and color model, but here every image is redrawn as
            // INT_RGB or INT_ARGB, so 16-bit or gray sources come out with 8 bits per channel.
            return standard(image);
        }
        catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static BufferedImage awtImage(Image image) {
        if (image instanceof BufferedImage)
            return standard((BufferedImage) image);
        // ImageIcon waits until a toolkit image is loaded
        Image loaded = new ImageIcon(image).getImage();
        return draw(loaded, loaded.getWidth(null), loaded.getHeight(null),
                    BufferedImage.TYPE_INT_ARGB, RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
    }

    private static BufferedImage standard(BufferedImage image) {
        int type = image.getColorModel().hasAlpha() ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB;
        return draw(image, image.getWidth(), image.getHeight(), type,
                    RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
    }

    /**
     * Shrinks by averaging: halves (each step averages 2x2 pixels) while the image is at least
     * twice the target size, then takes the last step bilinearly.
     */
    private static BufferedImage average(ParameterBlock block, int type) {
        double xScale = number(block, 0, 0);
        double yScale = number(block, 1, 0);
        if (!(xScale > 0 && xScale <= 1 && yScale > 0 && yScale <= 1))
            throw new IllegalArgumentException("JAI subsample: scale factors must be in (0, 1]");
        BufferedImage image = source(block);
        int width = size(image.getWidth(), xScale);
        int height = size(image.getHeight(), yScale);
        while (image.getWidth() >= 2 * width && image.getHeight() >= 2 * height) {
            image = draw(image, image.getWidth() / 2, image.getHeight() / 2, image.getType(),
                         RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        }
        // This only approximates JAI's average, which takes the exact mean over each block of
        // source pixels.
        return draw(image, width, height, type, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
    }

    private static BufferedImage draw(Image image, int width, int height, int type, Object interpolation) {
        BufferedImage result = new BufferedImage(width, height, type);
        Graphics2D g = result.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, interpolation);
        g.drawImage(image, 0, 0, width, height, null);
        g.dispose();
        return result;
    }

    /**
     * Writes the image; if no writer for the format takes alpha (JPEG), it is laid on white.
     */
    private static void encode(BufferedImage image, OutputStream out, String format) {
        try {
            if (image.getColorModel().hasAlpha()
                && !ImageIO.getImageWriters(ImageTypeSpecifier.createFromRenderedImage(image), format).hasNext()) {
                BufferedImage opaque = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
                Graphics2D g = opaque.createGraphics();
                g.drawImage(image, 0, 0, Color.WHITE, null);
                g.dispose();
                image = opaque;
            }
            if (!ImageIO.write(image, format, out))
                throw new IllegalArgumentException("JAI encode: no encoder for " + format);
        }
        catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
