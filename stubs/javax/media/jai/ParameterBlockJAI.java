// Stand-in for Java Advanced Imaging (javax.media.jai): decode, scale and encode handed on to java.awt.image and javax.imageio. Only the members this project calls.
package javax.media.jai;

import java.awt.image.renderable.ParameterBlock;

/**
 * A ParameterBlock whose parameters can be set by name for one of the stand-in's operations.
 */
public class ParameterBlockJAI extends ParameterBlock {

    private final String[] names;

    public ParameterBlockJAI(String operationName) {
        // Parameters start unset; JAI instead fills in each operation's defaults.
        switch (operationName.toLowerCase()) {
        case "scale":
            names = new String[] {"xScale", "yScale", "xTrans", "yTrans", "interpolation"};
            break;
        case "subsampleaverage":
        case "subsamplebinarytogray":
            names = new String[] {"xScale", "yScale"};
            break;
        default:
            throw new IllegalArgumentException("Unknown operation: " + operationName);
        }
    }

    public ParameterBlockJAI setParameter(String name, float value) {
        for (int i = 0; i < names.length; i++) {
            if (names[i].equalsIgnoreCase(name)) {
                set(value, i);
                return this;
            }
        }
        throw new IllegalArgumentException("Unknown parameter: " + name);
    }
}
