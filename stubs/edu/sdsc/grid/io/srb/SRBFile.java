// Stand-in for the SRB client (edu.sdsc.grid.io): keeps files in a local directory. Only the members this project calls.
package edu.sdsc.grid.io.srb;

import edu.sdsc.grid.io.GeneralFile;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * A file or collection under the file system's home directory.
 */
public class SRBFile extends GeneralFile {

    public SRBFile(SRBFileSystem fileSystem, String path) {
        super(fileSystem.localFile(path));
    }

    public SRBFile(SRBFileSystem fileSystem, String dir, String name) {
        super(new File(fileSystem.localFile(dir), name));
    }

    public SRBFile(SRBFile parent, String child) {
        super(new File(parent.file, child));
    }

    public void copyFrom(GeneralFile source) throws IOException {
        copy(source, this);
    }

    public void copyTo(GeneralFile target) throws IOException {
        copy(this, target);
    }

    /**
     * The content type guessed from the file, or "generic".
     */
    public String getDataType() throws IOException {
        String type = Files.probeContentType(file.toPath());
        return (type == null) ? "generic" : type;
    }
}
