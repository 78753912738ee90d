// Stand-in for JHOVE (edu.harvard.hul.ois.jhove) with the API this project calls: writes the report
// document built by JhoveBase.dispatch to an output stream in the set encoding.
package edu.harvard.hul.ois.jhove;

import java.io.OutputStream;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

/**
 * In JHOVE, OutputHandler is an interface; here it is a class.
 */
public class OutputHandler
{
    private String encoding = "UTF-8";

    public OutputHandler()
    {
    }

    /** The report names the App passed to JhoveBase.dispatch, so nothing is kept here. */
    public void setApp(App app)
    {
    }

    public void setEncoding(String encoding)
    {
        if (encoding != null && encoding.trim().length() > 0) this.encoding = encoding.trim();
    }

    /** Writes the document as XML to the stream. */
    public void show(Document doc, OutputStream out) throws Exception
    {
        Transformer t = TransformerFactory.newInstance().newTransformer();
        t.setOutputProperty(OutputKeys.ENCODING, encoding);
        t.transform(new DOMSource(doc), new StreamResult(out));
        out.flush();
    }
}
