// Stand-in for the text-index engine (org.dordabex.xtf): indexes and searches XML through Apache Lucene. Only the members this project calls.
package org.dordabex.xtf.textIndexer;

import org.w3c.dom.Document;

/** A text to index, with the key it is indexed under. */
public abstract class IndexSource
{
    public abstract String key();

    /** Reads the text as an XML document. */
    public abstract Document document() throws Exception;
}
