// Stand-in for the JAI codec package (com.sun.media.jai.codec): image streams read by javax.imageio. Only the members this project calls.
package com.sun.media.jai.codec;

import java.io.FileInputStream;
import java.io.IOException;

/**
 * The bytes of an image file, for JAI.create("stream", ...), which reads them once from the start.
 */
public class FileSeekableStream extends FileInputStream {

    public FileSeekableStream(String file) throws IOException {
        super(file);
    }
}
