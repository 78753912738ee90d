// Stand-in for the text-index engine (org.dordabex.xtf): indexes and searches XML through Apache Lucene. Only the members this project calls.
package org.dordabex.xtf.textIndexer;

import java.io.IOException;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.LowerCaseFilter;
import org.apache.lucene.analysis.Tokenizer;
import org.apache.lucene.analysis.standard.StandardTokenizer;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.SortedDocValuesField;
import org.apache.lucene.document.StoredField;
import org.apache.lucene.document.StringField;
import org.apache.lucene.document.TextField;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.FSDirectory;
import org.apache.lucene.util.BytesRef;
import org.dordabex.xtf.util.Trace;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Indexes XML texts into the Lucene index at IndexInfo.indexPath, one index entry per key.
 * Each element's text goes into a field named after the element (local name, lower case), all
 * text also into the field "text"; the root's content is stored as the entry's metadata.
 * Texts queued with the same key before processQueuedTexts make one entry, which replaces any
 * entry with that key. Every change opens, commits and closes its own IndexWriter, so a closed
 * processor can be used again.
 */
public class XMLTextProcessor
{
    public static final String KEY_FIELD = "#key";
    public static final String META_FIELD = "#meta";
    public static final String TEXT_FIELD = "text";

    /** Standard tokens, lower-cased; values of one field are kept 100 positions apart. */
    public static final Analyzer ANALYZER = new Analyzer() {
        protected TokenStreamComponents createComponents(String field) {
            Tokenizer source = new StandardTokenizer();
            return new TokenStreamComponents(source, new LowerCaseFilter(source));
        }
        public int getPositionIncrementGap(String field) { return 100; }
    };

    private static final Map<String, Object> LOCKS = new HashMap<String, Object>();

    private IndexInfo info = null;
    private final List<IndexSource> queue = new ArrayList<IndexSource>();

    private interface Change { Object run(IndexWriter w) throws IOException; }

    public void open(String homeDir, IndexInfo info, boolean clean) throws IOException
    {
        if (info == null || info.indexPath == null || info.indexPath.length() == 0)
            throw new IOException("XMLTextProcessor: no index path for index "
                                  + (info == null ? null : info.indexName));
        this.info = info;
        Files.createDirectories(Paths.get(info.indexPath));
        if (clean)
            change(w -> { w.deleteAll(); return null; });
    }

    public synchronized void queueText(IndexSource source)
    {
        queue.add(source);
    }

    public void processQueuedTexts() throws IOException
    {
        List<IndexSource> texts;
        synchronized (this) {
            texts = new ArrayList<IndexSource>(queue);
            queue.clear();
        }
        if (texts.isEmpty()) return;
        Map<String, Document> docs = new LinkedHashMap<String, Document>();
        Map<String, Set<String>> sortFields = new HashMap<String, Set<String>>();
        List<String> failed = new ArrayList<String>();
        for (IndexSource source : texts) {
            String key = source.key();
            try {
                if (key == null) throw new IllegalArgumentException("no key");
                Element root = source.document().getDocumentElement();
                Document doc = docs.get(key);
                if (doc == null) {
                    doc = new Document();
                    doc.add(new StringField(KEY_FIELD, key, Field.Store.YES));
                    sortFields.put(key, new HashSet<String>());
                }
                doc.add(new StoredField(META_FIELD, contentXML(root)));
                addElement(doc, root, sortFields.get(key));
                docs.put(key, doc);
            } catch (Exception e) {
                failed.add(key + ": " + e);
            }
        }
        change(w -> {
            for (Map.Entry<String, Document> e : docs.entrySet())
                w.updateDocument(new Term(KEY_FIELD, e.getKey()), e.getValue());
            return null;
        });
        Trace.info("XMLTextProcessor: indexed " + docs.keySet() + " in " + info.indexPath);
        if (!failed.isEmpty())
            throw new IOException("XMLTextProcessor: texts not indexed: " + failed);
    }

    public boolean removeSingleDoc(String path, String key) throws IOException
    {
        synchronized (lock()) {
            if (!docExists(key)) return false;
            change(w -> { w.deleteDocuments(new Term(KEY_FIELD, key)); return null; });
            Trace.info("XMLTextProcessor: removed " + key + " from " + info.indexPath);
            return true;
        }
    }

    public boolean docExists(String key) throws IOException
    {
        checkOpen();
        if (key == null) return false;
        try (Directory dir = FSDirectory.open(Paths.get(info.indexPath))) {
            if (!DirectoryReader.indexExists(dir)) return false;
            try (DirectoryReader reader = DirectoryReader.open(dir)) {
                return new IndexSearcher(reader).count(new TermQuery(new Term(KEY_FIELD, key))) > 0;
            }
        }
    }

    public void optimizeIndex() throws IOException
    {
        change(w -> { w.forceMerge(1); return null; });
    }

    /** Indexes whatever is still queued. */
    public void close() throws IOException
    {
        if (info != null) processQueuedTexts();
    }

    private void checkOpen() throws IOException
    {
        if (info == null) throw new IOException("XMLTextProcessor: not open");
    }

    // one lock per index directory: Lucene allows one IndexWriter at a time
    private Object lock() throws IOException
    {
        checkOpen();
        String path = Paths.get(info.indexPath).toAbsolutePath().normalize().toString();
        synchronized (LOCKS) {
            return LOCKS.computeIfAbsent(path, p -> new Object());
        }
    }

    private Object change(Change c) throws IOException
    {
        synchronized (lock()) {
            try (Directory dir = FSDirectory.open(Paths.get(info.indexPath));
                 IndexWriter w = new IndexWriter(dir, new IndexWriterConfig(ANALYZER))) {
                Object result = c.run(w);
                w.commit();
                return result;
            }
        }
    }

    /** Indexes el and its descendants into doc; returns el's text. */
    private static String addElement(Document doc, Element el, Set<String> sortFields)
    {
        StringBuilder all = new StringBuilder();
        for (Node n = el.getFirstChild(); n != null; n = n.getNextSibling()) {
            String text = null;
            if (n.getNodeType() == Node.ELEMENT_NODE)
                text = addElement(doc, (Element) n, sortFields);
            else if (n.getNodeType() == Node.TEXT_NODE || n.getNodeType() == Node.CDATA_SECTION_NODE) {
                text = n.getNodeValue().trim();
                if (text.length() > 0) doc.add(new TextField(TEXT_FIELD, text, Field.Store.YES));
            }
            if (text != null && text.length() > 0)
                all.append(all.length() > 0 ? " " : "").append(text);
        }
        String text = all.toString();
        String field = fieldName(el);
        if (text.length() > 0) {
            doc.add(new TextField(field, text, Field.Store.YES));
            // the first value of a field is its sort key (sortDocsBy)
            if (!field.equals(TEXT_FIELD) && sortFields.add(field)) {
                String sortKey = text.toLowerCase(Locale.ROOT);
                if (sortKey.length() > 200) sortKey = sortKey.substring(0, 200);
                doc.add(new SortedDocValuesField(field, new BytesRef(sortKey)));
            }
        }
        return text;
    }

    /** The field an element is indexed in: its local name in lower case. */
    public static String fieldName(Element el)
    {
        String name = el.getLocalName() != null ? el.getLocalName() : el.getNodeName();
        return name.substring(name.indexOf(':') + 1).toLowerCase(Locale.ROOT);
    }

    /** The root's child nodes as XML, kept as the entry's metadata. */
    private static String contentXML(Element root) throws Exception
    {
        Transformer t = TransformerFactory.newDefaultInstance().newTransformer();
        t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
        StringWriter out = new StringWriter();
        for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling())
            t.transform(new DOMSource(n), new StreamResult(out));
        return out.toString();
    }
}
