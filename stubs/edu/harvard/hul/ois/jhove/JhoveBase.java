// Stand-in for JHOVE (edu.harvard.hul.ois.jhove) with the API this project calls: reads a URL's
// bytes, identifies the format from its leading bytes, counts the size, computes the MD5 and returns
// a JHOVE-like report (jhove/repInfo with size, format, status, mimeType, checksums).
package edu.harvard.hul.ois.jhove;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilderFactory;

import org.dordabex.framework.dataModel.IPComponent;
import org.dordabex.framework.utility.Framework;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class JhoveBase
{
    /** Namespace of the report's elements. */
    public static final String NS = "http://hul.harvard.edu/ois/xml/ns/jhove";

    private static final Logger LOG = Logger.getLogger("edu.harvard.hul.ois.jhove");
    private static final int HEAD = 1024;

    private boolean checksumFlag = false;
    private int bufferSize = 8192;

    public JhoveBase()
    {
    }

    /** SEVERE, WARNING, INFO, ALL or any other java.util.logging level name. */
    public void setLogLevel(String level)
    {
        LOG.setLevel(Level.parse(level));
    }

    /**
     * Reads Jhove.BufferSize (bytes per read, default 8192) from the configuration. The module
     * class names are accepted as given: every format is identified here by its signature.
     */
    public void init(Properties cfg, Vector moduleNames, String configFile, Framework fw)
    {
        String size = cfg.getProperty("Jhove.BufferSize");
        if (size != null && size.trim().length() > 0) bufferSize = Integer.parseInt(size.trim());
    }

    public void setChecksumFlag(boolean flag)
    {
        checksumFlag = flag;
    }

    /**
     * Characterizes the file at the URL (which may come XML-escaped) and returns the report; if
     * a handler is given the report is also written to the stream.
     */
    public Document dispatch(App app, Module module, OutputHandler about, OutputHandler handler,
                             OutputStream out, String uri, IPComponent component)
        throws Exception
    {
        // module and about are never read: the format comes only from the signatures in identify,
        // where JHOVE parses the file with the module it is given.
        String url = uri.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                        .replace("&apos;", "'").replace("&#39;", "'").replace("&amp;", "&");
        LOG.info("Jhove: characterizing " + url);

        // Only MD5 is computed here, while JHOVE's checksums also include CRC32 and SHA-1.
        MessageDigest md5 = checksumFlag ? MessageDigest.getInstance("MD5") : null;
        byte[] head = new byte[HEAD];
        int headLen = 0;
        long size = 0;
        // Text check over the whole file: no control bytes but tab, LF, FF, CR; ascii if no byte
        // is 0x80 or more; utf8 if the high bytes form valid UTF-8 sequences.
        boolean text = true, ascii = true, utf8 = true;
        int pending = 0;

        try (InputStream in = new URL(url).openStream())
        {
            byte[] buf = new byte[bufferSize];
            int n;
            while ((n = in.read(buf)) != -1)
            {
                if (md5 != null) md5.update(buf, 0, n);
                int k = Math.min(n, HEAD - headLen);
                System.arraycopy(buf, 0, head, headLen, k);
                headLen += k;
                size += n;
                for (int i = 0; i < n && text; i++)
                {
                    int b = buf[i] & 0xFF;
                    if (pending > 0)
                    {
                        if ((b & 0xC0) != 0x80) utf8 = false;
                        pending--;
                    }
                    else if (b < 0x80)
                    {
                        if (b < 0x20 && b != 9 && b != 10 && b != 12 && b != 13) text = false;
                    }
                    else
                    {
                        ascii = false;
                        if (b >= 0xC2 && b <= 0xDF) pending = 1;
                        else if ((b & 0xF0) == 0xE0) pending = 2;
                        else if (b >= 0xF0 && b <= 0xF4) pending = 3;
                        else utf8 = false;
                    }
                }
            }
        }
        if (pending > 0) utf8 = false;

        String[] format = identify(head, headLen, size > 0 && text && ascii, size > 0 && text && utf8);
        LOG.info("Jhove: " + url + " is " + format[0] + ", " + size + " bytes");

        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        Element root = doc.createElementNS(NS, "jhove");
        root.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns", NS);
        if (app != null)
        {
            root.setAttribute("name", app.getName());
            root.setAttribute("release", app.getRelease());
            if (app.getDate() != null) root.setAttribute("date", app.getDate());
        }
        doc.appendChild(root);

        Element rep = add(root, "repInfo", null);
        rep.setAttribute("uri", url);
        add(rep, "size", Long.toString(size));
        add(rep, "format", format[0]);
        add(rep, "status", format[0].equals("bytestream") ? "Not identified" : "Identified");
        add(rep, "mimeType", format[1]);
        if (md5 != null)
        {
            StringBuilder hex = new StringBuilder();
            for (byte b : md5.digest()) hex.append(String.format("%02x", b & 0xFF));
            add(add(rep, "checksums", null), "checksum", hex.toString()).setAttribute("type", "MD5");
        }

        if (handler != null && out != null) handler.show(doc, out);
        return doc;
    }

    /** Format name and MIME type from the leading bytes and the text check. */
    private static String[] identify(byte[] h, int len, boolean ascii, boolean utf8)
    {
        if (starts(h, len, 0, 0xFF, 0xD8, 0xFF)) return new String[] { "JPEG", "image/jpeg" };
        if (starts(h, len, 0, "GIF87a") || starts(h, len, 0, "GIF89a")) return new String[] { "GIF", "image/gif" };
        if (starts(h, len, 0, 0x89, 'P', 'N', 'G', 0x0D, 0x0A, 0x1A, 0x0A)) return new String[] { "PNG", "image/png" };
        if (starts(h, len, 0, 'I', 'I', 42, 0) || starts(h, len, 0, 'M', 'M', 0, 42)) return new String[] { "TIFF", "image/tiff" };
        if (starts(h, len, 0, "%PDF-")) return new String[] { "PDF", "application/pdf" };
        if (starts(h, len, 0, "RIFF") && starts(h, len, 8, "WAVE")) return new String[] { "WAVE", "audio/x-wave" };
        if (starts(h, len, 0, "FORM") && (starts(h, len, 8, "AIFF") || starts(h, len, 8, "AIFC"))) return new String[] { "AIFF", "audio/x-aiff" };
        if (starts(h, len, 0, 0, 0, 0, 0x0C, 'j', 'P', ' ', ' ', 0x0D, 0x0A, 0x87, 0x0A)) return new String[] { "JPEG 2000", "image/jp2" };
        if (starts(h, len, 0, "ID3") || (len > 1 && (h[0] & 0xFF) == 0xFF && (h[1] & 0xE0) == 0xE0)) return new String[] { "MP3", "audio/mpeg" };

        // Markup: after an optional UTF-8 byte order mark and white space
        int i = starts(h, len, 0, 0xEF, 0xBB, 0xBF) ? 3 : 0;
        while (i < len && (h[i] == ' ' || h[i] == '\t' || h[i] == '\r' || h[i] == '\n')) i++;
        String lead = new String(h, i, Math.min(len - i, 14), StandardCharsets.ISO_8859_1).toLowerCase();
        if (lead.startsWith("<?xml")) return new String[] { "XML", "text/xml" };
        if (lead.startsWith("<!doctype html") || lead.startsWith("<html")) return new String[] { "HTML", "text/html" };

        if (ascii) return new String[] { "ASCII", "text/plain" };
        if (utf8) return new String[] { "UTF-8", "text/plain" };
        return new String[] { "bytestream", "application/octet-stream" };
    }

    private static boolean starts(byte[] h, int len, int at, int... sig)
    {
        if (at + sig.length > len) return false;
        for (int i = 0; i < sig.length; i++)
            if ((h[at + i] & 0xFF) != sig[i]) return false;
        return true;
    }

    private static boolean starts(byte[] h, int len, int at, String sig)
    {
        return starts(h, len, at, sig.chars().toArray());
    }

    private static Element add(Element parent, String name, String value)
    {
        Element e = parent.getOwnerDocument().createElementNS(NS, name);
        if (value != null) e.appendChild(parent.getOwnerDocument().createTextNode(value));
        parent.appendChild(e);
        return e;
    }
}
