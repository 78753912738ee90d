// Stand-in for the SRB client (edu.sdsc.grid.io): keeps files in a local directory. Only the members this project calls.
package edu.sdsc.grid.io.local;

import edu.sdsc.grid.io.GeneralFile;

import java.io.File;
import java.net.URI;

/**
 * A file on the local disk.
 */
public class LocalFile extends GeneralFile {

    public LocalFile(File file) {
        super(file);
    }

    /**
     * The URI must be a file: URI.
     */
    public LocalFile(URI uri) {
        super(new File(uri));
    }
}
