// Stand-in for the text-index engine (org.dordabex.xtf): indexes and searches XML through Apache Lucene. Only the members this project calls.
package org.dordabex.xtf.textIndexer;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/** An XML text read from an InputSource. */
public class XMLIndexSource extends IndexSource
{
    private final InputSource input;
    private final String key;

    public XMLIndexSource(InputSource input, String key)
    {
        this.input = input;
        this.key = key;
    }

    public String key() { return key; }

    public Document document() throws Exception
    {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newDefaultInstance();
        dbf.setNamespaceAware(true);
        return dbf.newDocumentBuilder().parse(input);
    }
}
