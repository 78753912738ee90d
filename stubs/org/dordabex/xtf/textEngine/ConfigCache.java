// Stand-in for the text-index engine (org.dordabex.xtf): indexes and searches XML through Apache Lucene. Only the members this project calls.
package org.dordabex.xtf.textEngine;

/** A cache of engine configurations. The project only creates it; this engine has no configuration files. */
public class ConfigCache
{
    public ConfigCache() {}
}
