// Stand-in for the SRB client (edu.sdsc.grid.io): keeps files in a local directory. Only the members this project calls.
package edu.sdsc.grid.io;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Random access to a file's bytes; made by FileFactory.newRandomAccessFile.
 */
public class GeneralRandomAccessFile {

    private final RandomAccessFile raf;

    GeneralRandomAccessFile(File file, String mode) throws IOException {
        raf = new RandomAccessFile(file, mode);
    }

    public int read() throws IOException {
        return raf.read();
    }

    public int read(byte[] b) throws IOException {
        return raf.read(b);
    }

    public int read(byte[] b, int off, int len) throws IOException {
        return raf.read(b, off, len);
    }

    public void write(byte[] b, int off, int len) throws IOException {
        raf.write(b, off, len);
    }

    public void close() throws IOException {
        raf.close();
    }
}
