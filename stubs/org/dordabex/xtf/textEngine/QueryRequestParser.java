// Stand-in for the text-index engine (org.dordabex.xtf): indexes and searches XML through Apache Lucene. Only the members this project calls.
package org.dordabex.xtf.textEngine;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

import javax.xml.transform.dom.DOMSource;

import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.tokenattributes.CharTermAttribute;
import org.apache.lucene.analysis.tokenattributes.PositionIncrementAttribute;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.BooleanClause.Occur;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.MatchAllDocsQuery;
import org.apache.lucene.search.MatchNoDocsQuery;
import org.apache.lucene.search.PhraseQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.search.TermRangeQuery;
import org.apache.lucene.search.WildcardQuery;
import org.dordabex.xtf.textIndexer.XMLTextProcessor;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Reads a query document into a QueryRequest:
 * <pre>
 * &lt;query [indexPath=""] [startDoc="1"] [maxDocs="10"] [maxSnippets="3"]
 *        [sortDocsBy="relevance|field|-field"]&gt;
 *   query elements, all required; &lt;facet field="f"/&gt; counts the values of f in all hits
 * &lt;/query&gt;
 * </pre>
 * Query elements: &lt;and&gt;, &lt;or&gt; (children), &lt;not&gt; (none of its children; inside
 * &lt;and&gt; it excludes them), &lt;term&gt; and &lt;phrase&gt; (words: one word, or the words in
 * a row; * and ? in a single word are wildcards), &lt;range lower="" upper=""
 * [includeLower="no"] [includeUpper="no"]/&gt;, &lt;all/&gt; (every entry). A field="f" (or
 * metaField="f") attribute sets the field for the element and everything in it; the default field
 * is "text", all text; &lt;text&gt; and &lt;meta&gt; group children like &lt;and&gt;.
 */
public class QueryRequestParser
{
    public QueryRequest parseRequest(DOMSource source, File baseDir, String indexPath)
    {
        Node node = source.getNode();
        if (node instanceof Document) node = ((Document) node).getDocumentElement();
        while (node != null && node.getNodeType() != Node.ELEMENT_NODE) node = node.getNextSibling();
        if (node == null || !name(node).equals("query"))
            throw new IllegalArgumentException("QueryRequestParser: no <query> element");
        Element root = (Element) node;

        QueryRequest req = new QueryRequest();
        req.indexPath = indexPath != null ? indexPath : attr(root, "indexPath");
        if (req.indexPath == null)
            throw new IllegalArgumentException("QueryRequestParser: no index path");
        req.startDoc = number(root, "startDoc", 1);
        req.maxDocs = number(root, "maxDocs", 10);
        req.maxSnippets = number(root, "maxSnippets", 3);
        String sort = attr(root, "sortDocsBy");
        if (sort != null && !sort.equals("relevance")) {
            req.sortReverse = sort.startsWith("-");
            req.sortField = sort.substring(req.sortReverse ? 1 : 0).toLowerCase(Locale.ROOT);
        }
        req.query = combine(root, Occur.MUST, field(root, XMLTextProcessor.TEXT_FIELD), req);
        return req;
    }

    private Query build(Element e, String field, QueryRequest req)
    {
        field = field(e, field);
        String name = name(e);
        switch (name) {
            case "and": case "text": case "meta":
                return combine(e, Occur.MUST, field, req);
            case "or":
                return combine(e, Occur.SHOULD, field, req);
            case "not":
                BooleanQuery.Builder b = new BooleanQuery.Builder();
                b.add(new MatchAllDocsQuery(), Occur.MUST);
                for (Element c : children(e)) b.add(build(c, field, req), Occur.MUST_NOT);
                return b.build();
            case "term": case "phrase":
                return words(field, e.getTextContent(), req);
            case "range":
                req.fields.add(field);
                return TermRangeQuery.newStringRange(field, lower(attr(e, "lower")), lower(attr(e, "upper")),
                        !"no".equals(attr(e, "includeLower")), !"no".equals(attr(e, "includeUpper")));
            case "all":
                return new MatchAllDocsQuery();
            default:
                throw new IllegalArgumentException("QueryRequestParser: unknown query element <" + name + ">");
        }
    }

    private Query combine(Element e, Occur occur, String field, QueryRequest req)
    {
        BooleanQuery.Builder b = new BooleanQuery.Builder();
        boolean positive = false, any = false;
        for (Element c : children(e)) {
            if (name(c).equals("facet")) {
                if (attr(c, "field") != null) req.facets.add(lower(attr(c, "field")));
                continue;
            }
            if (occur == Occur.MUST && name(c).equals("not")) {
                for (Element n : children(c)) b.add(build(n, field(c, field), req), Occur.MUST_NOT);
            } else {
                b.add(build(c, field, req), occur);
                positive = true;
            }
            any = true;
        }
        if (!any) throw new IllegalArgumentException("QueryRequestParser: <" + name(e) + "> holds no query");
        if (!positive) b.add(new MatchAllDocsQuery(), Occur.MUST);
        return b.build();
    }

    private Query words(String field, String text, QueryRequest req)
    {
        req.fields.add(field);
        text = text.trim();
        if (text.indexOf(' ') < 0 && (text.indexOf('*') >= 0 || text.indexOf('?') >= 0))
            return new WildcardQuery(new Term(field, text.toLowerCase(Locale.ROOT)));
        PhraseQuery.Builder phrase = new PhraseQuery.Builder();
        Term first = null;
        int count = 0, pos = -1;
        try (TokenStream ts = XMLTextProcessor.ANALYZER.tokenStream(field, text)) {
            CharTermAttribute term = ts.addAttribute(CharTermAttribute.class);
            PositionIncrementAttribute inc = ts.addAttribute(PositionIncrementAttribute.class);
            ts.reset();
            while (ts.incrementToken()) {
                pos += inc.getPositionIncrement();
                Term t = new Term(field, term.toString());
                if (first == null) first = t;
                phrase.add(t, pos);
                count++;
            }
            ts.end();
        } catch (IOException ex) {
            throw new IllegalStateException(ex);
        }
        if (count == 0) return new MatchNoDocsQuery();
        return count == 1 ? new TermQuery(first) : phrase.build();
    }

    private static String field(Element e, String inherited)
    {
        String f = attr(e, "field");
        if (f == null) f = attr(e, "metaField");
        if (f == null && name(e).equals("text")) f = XMLTextProcessor.TEXT_FIELD;
        return f == null ? inherited : f.toLowerCase(Locale.ROOT);
    }

    private static java.util.List<Element> children(Element e)
    {
        java.util.List<Element> list = new java.util.ArrayList<Element>();
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
            if (n.getNodeType() == Node.ELEMENT_NODE) list.add((Element) n);
        return list;
    }

    private static String name(Node n)
    {
        return n.getLocalName() != null ? n.getLocalName() : n.getNodeName();
    }

    private static String attr(Element e, String name)
    {
        String v = e.getAttribute(name);
        return v == null || v.length() == 0 ? null : v;
    }

    private static String lower(String s)
    {
        return s == null ? null : s.toLowerCase(Locale.ROOT);
    }

    private static int number(Element e, String name, int dflt)
    {
        String v = attr(e, name);
        return v == null ? dflt : Integer.parseInt(v.trim());
    }
}
