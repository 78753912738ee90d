// Stand-in for the SRB client (edu.sdsc.grid.io): keeps files in a local directory. Only the members this project calls.
package edu.sdsc.grid.io;

import java.io.IOException;

public class FileFactory {

    /**
     * Opens the file for reading ("r") or reading and writing ("rw").
     */
    public static GeneralRandomAccessFile newRandomAccessFile(GeneralFile file, String mode)
        throws IOException {
        return new GeneralRandomAccessFile(file.file, mode);
    }
}
