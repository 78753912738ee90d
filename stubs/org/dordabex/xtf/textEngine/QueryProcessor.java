// Stand-in for the text-index engine (org.dordabex.xtf): indexes and searches XML through Apache Lucene. Only the members this project calls.
package org.dordabex.xtf.textEngine;

import java.io.IOException;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.DocValuesType;
import org.apache.lucene.index.FieldInfo;
import org.apache.lucene.index.FieldInfos;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.Sort;
import org.apache.lucene.search.SortField;
import org.apache.lucene.search.highlight.Highlighter;
import org.apache.lucene.search.highlight.QueryScorer;
import org.apache.lucene.search.highlight.SimpleHTMLFormatter;
import org.apache.lucene.search.highlight.SimpleSpanFragmenter;
import org.apache.lucene.search.highlight.TextFragment;
import org.apache.lucene.store.FSDirectory;
import org.dordabex.xtf.textIndexer.XMLTextProcessor;

/** Runs QueryRequests against the Lucene index; keeps one open reader per index path. */
public class QueryProcessor
{
    private final Map<String, DirectoryReader> readers = new HashMap<String, DirectoryReader>();

    public synchronized QueryResult processRequest(QueryRequest req) throws IOException
    {
        QueryResult result = new QueryResult();
        result.startDoc = Math.max(req.startDoc, 1);
        IndexSearcher searcher = searcher(req.indexPath);
        if (searcher == null) return result;   // nothing indexed yet

        result.totalDocs = searcher.count(req.query);
        int n = result.startDoc - 1 + Math.max(req.maxDocs, 0);
        if (n > 0 && result.startDoc <= result.totalDocs) {
            ScoreDoc[] docs;
            FieldInfo sortInfo = req.sortField == null ? null
                : FieldInfos.getMergedFieldInfos(searcher.getIndexReader()).fieldInfo(req.sortField);
            if (sortInfo != null && sortInfo.getDocValuesType() == DocValuesType.SORTED) {
                SortField sf = new SortField(req.sortField, SortField.Type.STRING, req.sortReverse);
                sf.setMissingValue(SortField.STRING_LAST);
                docs = searcher.search(req.query, n, new Sort(sf, SortField.FIELD_SCORE), true).scoreDocs;
            } else {
                docs = searcher.search(req.query, n).scoreDocs;
            }
            List<DocHit> hits = new ArrayList<DocHit>();
            for (int i = result.startDoc - 1; i < docs.length; i++)
                hits.add(hit(searcher, docs[i], req));
            result.docHits = hits.toArray(new DocHit[0]);
        }
        for (String field : req.facets)
            result.facets.put(field, facet(searcher, req, field, result.totalDocs));
        return result;
    }

    /** Closes the cached readers; the next request opens the index again. */
    public synchronized void resetCache()
    {
        for (DirectoryReader r : readers.values()) {
            try { r.close(); r.directory().close(); } catch (IOException e) { /* already gone */ }
        }
        readers.clear();
    }

    private IndexSearcher searcher(String path) throws IOException
    {
        String key = Paths.get(path).toAbsolutePath().normalize().toString();
        DirectoryReader reader = readers.get(key);
        if (reader == null) {
            FSDirectory dir = FSDirectory.open(Paths.get(key));
            if (!DirectoryReader.indexExists(dir)) { dir.close(); return null; }
            reader = DirectoryReader.open(dir);
        } else {
            DirectoryReader newer = DirectoryReader.openIfChanged(reader);   // see what was indexed since
            if (newer != null) { reader.close(); reader = newer; }
        }
        readers.put(key, reader);
        return new IndexSearcher(reader);
    }

    private DocHit hit(IndexSearcher searcher, ScoreDoc sd, QueryRequest req) throws IOException
    {
        org.apache.lucene.document.Document doc = searcher.storedFields().document(sd.doc);
        StringBuilder meta = new StringBuilder();
        for (String m : doc.getValues(XMLTextProcessor.META_FIELD)) meta.append(m);

        // snippets: the best passages of every searched field's values
        List<Snippet> snippets = new ArrayList<Snippet>();
        for (String field : req.fields) {
            QueryScorer scorer = new QueryScorer(req.query, field);
            Highlighter hl = new Highlighter(new SimpleHTMLFormatter("<hit>", "</hit>"), QueryResult::escape, scorer);
            hl.setTextFragmenter(new SimpleSpanFragmenter(scorer, 100));
            for (String value : doc.getValues(field)) {
                try {
                    TextFragment[] frags = hl.getBestTextFragments(
                        XMLTextProcessor.ANALYZER.tokenStream(field, value), value, false, 5);
                    for (TextFragment f : frags)
                        if (f != null && f.getScore() > 0) snippets.add(new Snippet(f.getScore(), f.toString().trim()));
                } catch (Exception e) {
                    throw new IOException("QueryProcessor: snippet of " + field + " failed: " + e, e);
                }
            }
        }
        snippets.sort((a, b) -> Float.compare(b.score, a.score));
        int total = snippets.size();
        int keep = req.maxSnippets < 0 ? total : Math.min(total, req.maxSnippets);
        return new DocHit(doc.get(XMLTextProcessor.KEY_FIELD), sd.score, meta.toString(),
                          new ArrayList<Snippet>(snippets.subList(0, keep)), total);
    }

    /** How many hits have each value of the field, most first. */
    private Map<String, Integer> facet(IndexSearcher searcher, QueryRequest req, String field, int total)
        throws IOException
    {
        Map<String, Integer> counts = new TreeMap<String, Integer>();
        if (total > 0)
            for (ScoreDoc sd : searcher.search(req.query, total).scoreDocs)
                for (String v : searcher.storedFields().document(sd.doc).getValues(field))
                    counts.merge(v, 1, Integer::sum);
        Map<String, Integer> sorted = new LinkedHashMap<String, Integer>();
        counts.entrySet().stream().sorted((a, b) -> b.getValue() - a.getValue())
              .forEach(e -> sorted.put(e.getKey(), e.getValue()));
        return sorted;
    }
}
