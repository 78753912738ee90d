// Stand-in for the text-index engine (org.dordabex.xtf): indexes and searches XML through Apache Lucene. Only the members this project calls.
package org.dordabex.xtf.textEngine;

import java.util.LinkedHashMap;
import java.util.Map;

/** The hits of one query: the requested page, the total count and facet counts. */
public class QueryResult
{
    public int totalDocs = 0;
    public DocHit[] docHits = new DocHit[0];
    int startDoc = 1;
    final Map<String, Map<String, Integer>> facets = new LinkedHashMap<String, Map<String, Integer>>();

    /**
     * The hits as XML:
     * <pre>
     * &lt;crossQueryResult totalDocs="2" startDoc="1" endDoc="2"&gt;
     *   &lt;docHit rank="1" key="object1" score="0.42" totalSnippets="2"&gt;
     *     &lt;meta&gt;the indexed document's content&lt;/meta&gt;
     *     &lt;snippet rank="1" score="0.9"&gt;... &lt;hit&gt;word&lt;/hit&gt; ...&lt;/snippet&gt;
     *   &lt;/docHit&gt;
     *   &lt;facet field="f" totalGroups="1"&gt;&lt;group value="v" totalDocs="2"/&gt;&lt;/facet&gt;
     * &lt;/crossQueryResult&gt;
     * </pre>
     * extra, if given, is XML put in after the hits.
     */
    public String hitsToString(String rootName, String extra)
    {
        if (rootName == null) rootName = "crossQueryResult";
        StringBuilder x = new StringBuilder();
        x.append('<').append(rootName).append(" totalDocs=\"").append(totalDocs)
         .append("\" startDoc=\"").append(docHits.length > 0 ? startDoc : 0)
         .append("\" endDoc=\"").append(docHits.length > 0 ? startDoc + docHits.length - 1 : 0).append("\">\n");
        for (int i = 0; i < docHits.length; i++) {
            DocHit h = docHits[i];
            x.append("  <docHit rank=\"").append(startDoc + i).append("\" key=\"").append(escape(h.key))
             .append("\" score=\"").append(h.score).append("\" totalSnippets=\"").append(h.totalSnippets)
             .append("\">\n    <meta>").append(h.meta).append("</meta>\n");
            for (int j = 0; j < h.nSnippets(); j++) {
                Snippet s = h.snippets.get(j);
                x.append("    <snippet rank=\"").append(j + 1).append("\" score=\"").append(s.score)
                 .append("\">").append(s.text).append("</snippet>\n");
            }
            x.append("  </docHit>\n");
        }
        for (Map.Entry<String, Map<String, Integer>> f : facets.entrySet()) {
            x.append("  <facet field=\"").append(escape(f.getKey())).append("\" totalGroups=\"")
             .append(f.getValue().size()).append("\">\n");
            for (Map.Entry<String, Integer> g : f.getValue().entrySet())
                x.append("    <group value=\"").append(escape(g.getKey())).append("\" totalDocs=\"")
                 .append(g.getValue()).append("\"/>\n");
            x.append("  </facet>\n");
        }
        if (extra != null) x.append(extra);
        return x.append("</").append(rootName).append(">\n").toString();
    }

    /** Escapes text for XML content and attribute values. */
    static String escape(String s)
    {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
