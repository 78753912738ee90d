// Stand-in for the text-index engine (org.dordabex.xtf): indexes and searches XML through Apache Lucene. Only the members this project calls.
package org.dordabex.xtf.util;

import java.io.File;

/** File path helpers. */
public class Path
{
    /** Deletes a directory and everything under it; a missing directory is left as it is. */
    public static void deleteDir(File dir)
    {
        File[] children = dir.listFiles();
        if (children != null)
            for (File child : children)
                deleteDir(child);
        dir.delete();
    }
}
