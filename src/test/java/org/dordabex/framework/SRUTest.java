/*
 * Sends HTTP GETs to the /sru servlet through TestServer.get and checks the XML replies of explain
 * and searchRetrieve, plus the diagnostic returned when no parameters are given. The
 * searchRetrieve test first adds three objects through the TextIndex service. It then waits until
 * the queued indexing makes them searchable, and checks counts, fields, paging, an empty result
 * and a malformed query. sru() returns the body of a 200 reply and null for a 204 reply.
 */
package org.dordabex.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.net.HttpURLConnection;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The SRU servlet (sr/SRUReceiver) over HTTP GET: explain, searchRetrieve of objects added to the
 * text index through the TextIndex service (TextIndexTest.request), and a request without
 * parameters.
 */
public class SRUTest
{
    /**
     * Adding TextIndexTest.RUN makes the word differ on each run, so queries for it match only the
     * three objects this run adds even if the index still holds older ones.
     */
    static final String WORD = "sru" + TextIndexTest.RUN;

    @BeforeClass
    public static void startServer() throws Exception
    {
        TestServer.start();
    }

    /** the body of a GET of /sru with the parameters given; null with status 204 */
    static String sru(String... pairs) throws Exception
    {
        HttpURLConnection c = TestServer.get("/sru", pairs);
        // The 204 check comes before the 200 assertion so that a no-content reply returns null
        // instead of failing.
        if (c.getResponseCode() == 204) return null;
        assertEquals(200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) { return new String(in.readAllBytes(), "UTF-8"); }
    }

    @Test
    public void explain() throws Exception
    {
        String xml = sru("operation", "explain", "version", "1.1");
        assertTrue(xml, xml.contains("<explainResponse xmlns=\"http://www.loc.gov/zing/srw/\">"));
        assertTrue(xml, xml.contains("<host>localhost</host>"));
        // The port is the one TestServer's Jetty listens on.
        assertTrue(xml, xml.contains("<port>18080</port>"));
        assertTrue(xml, xml.contains("<database>sru</database>"));
    }

    @Test
    public void searchRetrieve() throws Exception
    {
        // For i = 2 the title is "<WORD> map 2" and date.created is 1902, which the assertions
        // below look for.
        for (int i = 1; i <= 3; i++)
            TextIndexTest.request("AddObject", "objectID", "13030-sru" + i + TextIndexTest.RUN, "text",
                "<qdc><title>" + WORD + " map " + i + "</title><date.created>190" + i + "</date.created><sort-title>map</sort-title></qdc>");
        // Adds are queued, so this polls until the third object can be found by CQL before SRU is
        // queried.
        TextIndexTest.awaitSearch("CQL", "title = " + WORD, "13030-sru3" + TextIndexTest.RUN, true);

        String xml = sru("operation", "searchRetrieve", "version", "1.1", "query", "dc.title = " + WORD);
        assertTrue(xml, xml.contains("<numberOfRecords>3</numberOfRecords>"));
        // Three "<record>" tags split the body into four pieces, and subtracting one gives the
        // count of 3.
        assertEquals(xml, 3, xml.split("<record>").length - 1);
        assertTrue(xml, xml.contains("<recordSchema>info:srw/schema/1/dc-v1.1</recordSchema>"));
        assertTrue(xml, xml.contains("<dc:title>" + WORD + " map 2</dc:title>"));
        assertTrue(xml, xml.contains("<dc:date>1902</dc:date>"));
        // The sort-title element of the input must not show up in the records.
        assertFalse(xml, xml.contains("sort"));
        assertTrue(xml, xml.contains(">13030-sru1" + TextIndexTest.RUN + "</objectID>"));
        // All three records fit in the one reply, so no next page is given.
        assertFalse(xml, xml.contains("<nextRecordPosition>"));

        // a page: the second record only, and where the next page starts
        xml = sru("operation", "searchRetrieve", "query", WORD, "startRecord", "2", "maximumRecords", "1");
        assertTrue(xml, xml.contains("<numberOfRecords>3</numberOfRecords>"));
        assertEquals(xml, 1, xml.split("<record>").length - 1);
        assertTrue(xml, xml.contains("<recordPosition>2</recordPosition>"));
        assertTrue(xml, xml.contains("<nextRecordPosition>3</nextRecordPosition>"));
        // Asking to start at record 4 when there are only 3 matches returns a diagnostic instead
        // of records.
        xml = sru("operation", "searchRetrieve", "query", WORD, "startRecord", "4");
        assertTrue(xml, xml.contains("<uri>info:srw/diagnostic/1/61</uri>"));

        // nothing matches
        xml = sru("operation", "searchRetrieve", "query", WORD + " and zyxwvut");
        assertTrue(xml, xml.contains("<numberOfRecords>0</numberOfRecords>"));
        assertFalse(xml, xml.contains("<record>"));

        // a malformed CQL query: no content
        assertEquals(null, sru("operation", "searchRetrieve", "query", "title = (" + WORD));
    }

    @Test
    public void noParameters() throws Exception
    {
        // With no operation at all, the servlet returns a diagnostic that names the missing
        // parameter.
        String xml = sru();
        assertTrue(xml, xml.contains("<uri>info:srw/diagnostic/1/7</uri>"));
        assertTrue(xml, xml.contains("<details>operation</details>"));
    }
}
