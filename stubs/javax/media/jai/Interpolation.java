// Stand-in for Java Advanced Imaging (javax.media.jai): decode, scale and encode handed on to java.awt.image and javax.imageio. Only the members this project calls.
package javax.media.jai;

import java.awt.RenderingHints;

/**
 * An interpolation for the "scale" operation, carried out by Java 2D.
 */
public class Interpolation {

    public static final int INTERP_BILINEAR = 1;
    public static final int INTERP_BICUBIC_2 = 3;

    /** The RenderingHints.KEY_INTERPOLATION value. */
    final Object hint;

    private Interpolation(Object hint) {
        this.hint = hint;
    }

    /**
     * 0 nearest neighbour, 1 bilinear, 2 and 3 bicubic.
     */
    public static Interpolation getInstance(int type) {
        switch (type) {
        case 0:
            return new Interpolation(RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
        case INTERP_BILINEAR:
            return new Interpolation(RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        // Both map to Java 2D bicubic; JAI gives each its own kernel.
        case 2:
        case INTERP_BICUBIC_2:
            return new Interpolation(RenderingHints.VALUE_INTERPOLATION_BICUBIC);
        default:
            throw new IllegalArgumentException("Unknown interpolation type: " + type);
        }
    }
}
