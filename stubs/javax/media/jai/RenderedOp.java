// Stand-in for Java Advanced Imaging (javax.media.jai): decode, scale and encode handed on to java.awt.image and javax.imageio. Only the members this project calls.
package javax.media.jai;

import java.awt.image.BufferedImage;

/**
 * The result of a JAI operation; the stand-in computes it at once.
 */
public class RenderedOp {

    final BufferedImage image;

    RenderedOp(BufferedImage image) {
        this.image = image;
    }

    public int getWidth() {
        return image.getWidth();
    }

    public int getHeight() {
        return image.getHeight();
    }
}
