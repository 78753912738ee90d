// Stand-in for the text-index engine (org.dordabex.xtf): indexes and searches XML through Apache Lucene. Only the members this project calls.
package org.dordabex.xtf.servletBase;

/** A cache of compiled stylesheets. The project only creates it; its stylesheets are cached elsewhere. */
public class StylesheetCache
{
    public final int maxEntries;
    public final int maxSeconds;
    public final boolean checkDependencies;

    public StylesheetCache(int maxEntries, int maxSeconds, boolean checkDependencies)
    {
        this.maxEntries = maxEntries;
        this.maxSeconds = maxSeconds;
        this.checkDependencies = checkDependencies;
    }
}
