// Stand-in for the text-index engine (org.dordabex.xtf): indexes and searches XML through Apache Lucene. Only the members this project calls.
package org.dordabex.xtf.textEngine;

import java.util.LinkedHashSet;
import java.util.Set;

import org.apache.lucene.search.Query;

/** A parsed query (see QueryRequestParser). */
public class QueryRequest
{
    public String indexPath;
    public Query query;
    public int startDoc = 1;                 // 1-based
    public int maxDocs = 10;
    public int maxSnippets = 3;
    public String sortField = null;          // null: by score
    public boolean sortReverse = false;
    public Set<String> fields = new LinkedHashSet<String>();            // searched fields, for snippets
    public Set<String> facets = new LinkedHashSet<String>();            // fields to count values of
}
