// Stand-in for the SRB client (edu.sdsc.grid.io): keeps files in a local directory. Only the members this project calls.
package edu.sdsc.grid.io.srb;

/**
 * Connection settings. The stand-in uses only the home directory, which is the local
 * directory holding all files; host and port only name the connection.
 */
public class SRBAccount {

    final String host;
    final int port;
    final String homeDir;

    public SRBAccount(String host, int port, String userName, String password,
                      String homeDir, String mdasDomainName, String defaultStorageResource) {
        this.host = host;
        this.port = port;
        this.homeDir = homeDir;
    }
}
