// Stand-in for the SRB client (edu.sdsc.grid.io): keeps files in a local directory. Only the members this project calls.
package edu.sdsc.grid.io.srb;

import java.io.File;
import java.io.IOException;

/**
 * A "connection" to the local home directory; it is made if missing.
 */
public class SRBFileSystem {

    private final SRBAccount account;
    private final File home;

    public SRBFileSystem(SRBAccount account) throws IOException {
        if (account.homeDir == null || account.homeDir.trim().length() == 0)
            throw new IOException("No SRB home directory given");
        this.account = account;
        home = new File(account.homeDir).getAbsoluteFile().toPath().normalize().toFile();
        home.mkdirs();
        if (!home.isDirectory())
            throw new IOException("SRB home directory is not a directory: " + home);
    }

    /**
     * Connected while the home directory is there.
     */
    public boolean isConnected() {
        return home.isDirectory();
    }

    /**
     * There is no metadata catalog, hence no zone.
     */
    public String getMcatZone() {
        return "local";
    }

    public String getVersion() {
        return "local directory stand-in";
    }

    /**
     * Maps an SRB path to a local file: relative paths are taken from the home directory, and so
     * are absolute ones unless they already lie inside it.
     */
    File localFile(String path) {
        File f = new File(path);
        if (f.isAbsolute() && f.toPath().normalize().startsWith(home.toPath()))
            return f;
        return new File(home, path);
    }

    public String toString() {
        return account.host + ":" + account.port + " (" + home + ")";
    }
}
