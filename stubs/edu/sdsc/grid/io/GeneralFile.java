// Stand-in for the SRB client (edu.sdsc.grid.io): keeps files in a local directory. Only the members this project calls.
package edu.sdsc.grid.io;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Common supertype of SRB and local files; each one is a java.io.File underneath.
 */
public abstract class GeneralFile {

    protected final File file;

    protected GeneralFile(File file) {
        this.file = file;
    }

    public boolean exists() {
        return file.exists();
    }

    public boolean isDirectory() {
        return file.isDirectory();
    }

    public boolean canRead() {
        return file.canRead();
    }

    public long length() {
        return file.length();
    }

    public boolean mkdir() {
        return file.mkdir();
    }

    /**
     * False if the file already exists.
     */
    public boolean createNewFile() throws IOException {
        return file.createNewFile();
    }

    /**
     * Deletes a file or an empty collection.
     */
    public boolean delete() {
        return file.delete();
    }

    /**
     * Names of the children of a collection.
     */
    public String[] list() throws IOException {
        String[] names = file.list();
        if (names == null)
            throw new FileNotFoundException("Not a collection: " + this);
        return names;
    }

    /**
     * Replaces the target's content with the source's.
     */
    protected static void copy(GeneralFile source, GeneralFile target) throws IOException {
        Files.copy(source.file.toPath(), target.file.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    public String toString() {
        return file.getPath();
    }
}
