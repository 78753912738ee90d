// Stand-in for the text-index engine (org.dordabex.xtf): indexes and searches XML through Apache Lucene. Only the members this project calls.
package org.dordabex.xtf.textEngine;

import java.util.List;

/** One matching index entry: its key, score, stored metadata and snippets (best first). */
public class DocHit
{
    public float score;
    final String key;
    final String meta;
    final List<Snippet> snippets;   // the first maxSnippets of them
    final int totalSnippets;

    DocHit(String key, float score, String meta, List<Snippet> snippets, int totalSnippets)
    {
        this.key = key;
        this.score = score;
        this.meta = meta;
        this.snippets = snippets;
        this.totalSnippets = totalSnippets;
    }

    /** The key the entry was indexed under. */
    public String filePath() { return key; }

    public int totalSnippets() { return totalSnippets; }

    public int nSnippets() { return snippets.size(); }

    /** Snippet number i; with markup false the <hit> marks are left out. */
    public Snippet snippet(int i, boolean markup)
    {
        Snippet s = snippets.get(i);
        return markup ? s : new Snippet(s.score, s.text.replaceAll("</?hit>", ""));
    }
}
