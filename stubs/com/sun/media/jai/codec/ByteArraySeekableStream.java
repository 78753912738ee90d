// Stand-in for the JAI codec package (com.sun.media.jai.codec): image streams read by javax.imageio. Only the members this project calls.
package com.sun.media.jai.codec;

import java.io.ByteArrayInputStream;

/**
 * The bytes of an image, for JAI.create("stream", ...), which reads them once from the start.
 */
public class ByteArraySeekableStream extends ByteArrayInputStream {

    public ByteArraySeekableStream(byte[] bytes) {
        super(bytes);
    }
}
