// Stand-in for Java Advanced Imaging (javax.media.jai): decode, scale and encode handed on to java.awt.image and javax.imageio. Only the members this project calls.
package javax.media.jai;

import java.awt.image.ColorModel;
import java.awt.image.SampleModel;

/**
 * A destination layout, passed as the JAI.KEY_IMAGE_LAYOUT hint. The stand-in's operations
 * choose their own layout, so these values are only carried.
 */
public class ImageLayout {

    private final int minX, minY, width, height;
    private final SampleModel sampleModel;
    private final ColorModel colorModel;

    public ImageLayout(int minX, int minY, int width, int height,
                       SampleModel sampleModel, ColorModel colorModel) {
        this.minX = minX;
        this.minY = minY;
        this.width = width;
        this.height = height;
        this.sampleModel = sampleModel;
        this.colorModel = colorModel;
    }
}
