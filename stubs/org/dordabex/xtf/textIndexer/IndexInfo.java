// Stand-in for the text-index engine (org.dordabex.xtf): indexes and searches XML through Apache Lucene. Only the members this project calls.
package org.dordabex.xtf.textIndexer;

/** Names an index and the directory that holds it. */
public class IndexInfo
{
    public String indexName;
    public String indexPath;

    public IndexInfo(String indexName, String indexPath)
    {
        this.indexName = indexName;
        this.indexPath = indexPath;
    }
}
