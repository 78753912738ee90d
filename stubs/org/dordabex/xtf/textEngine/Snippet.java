// Stand-in for the text-index engine (org.dordabex.xtf): indexes and searches XML through Apache Lucene. Only the members this project calls.
package org.dordabex.xtf.textEngine;

/** Matched text of a hit: XML-escaped text with the matched words marked as <hit>word</hit>. */
public class Snippet
{
    public float score;
    public String text;

    public Snippet(float score, String text)
    {
        this.score = score;
        this.text = text;
    }
}
