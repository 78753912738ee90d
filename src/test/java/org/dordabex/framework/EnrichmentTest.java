package org.dordabex.framework;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Properties;

import org.dordabex.framework.client.EnrichmentClient;
import org.dordabex.framework.dataModel.RequestPackage;
import org.dordabex.framework.enrichment.Enricher;
import org.dordabex.framework.utility.FrameworkException;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The enrichment service through EnrichmentClient (and the Enricher tool, which sends its request
 * through it) on objects ingested as IngestTest does; the transforms run in the background, so
 * the tests wait for their rows in the repository.
 */
public class EnrichmentTest
{
    /**
     * the run suffix IngestTest gives its names, so the objects added here are new in each run too
     */
    static final String RUN = IngestTest.RUN;

    @BeforeClass
    public static void setUp() throws Exception
    {
        // made once per test run, so this class can also run on its own
        IngestTest.setUp();
    }

    /**
     * objectQuery is left out when null; refusals expects status 1001 for that
     */
    static Properties enrich(String enrichmentID, String objectQuery) throws Exception
    {
        RequestPackage request = new RequestPackage();
        request.setRequestProp("requestType", "Enrichment");
        request.setRequestProp("userID", IngestTest.USER);
        request.setRequestProp("authCode", IngestTest.PASSWORD);
        request.setRequestProp("enrichmentID", enrichmentID);
        if (objectQuery != null) request.setRequestProp("objectQuery", objectQuery);
        return new EnrichmentClient().request(request).getResultProp();
    }

    /** the rows of the query once there are any (at most a minute) */
    static List<String[]> await(String sql, String... values) throws Exception
    {
        // polls every 200 ms for at most 60000 ms; on time out the list is empty, so a caller's
        // get(0) fails rather than an assertion
        long end = System.currentTimeMillis() + 60000;
        List<String[]> rows;
        while ((rows = IngestTest.rows(sql, values)).isEmpty() && System.currentTimeMillis() < end) Thread.sleep(200);
        return rows;
    }

    static final String THUMBNAIL = "SELECT imageid, mimetype, x_axis, y_axis FROM do_image_derivative WHERE objectid = ?";

    @Test
    public void enricherAddsThumbnails() throws Exception
    {
        // two objects without a thumbnail: Enricher's settings select the objects that have none
        String[] oids = { IngestTest.add("thumb-a-" + RUN, "A", "page.jpg", "notes.txt"), IngestTest.add("thumb-b-" + RUN, "B", "page.jpg") };
        // drops the thumbnail the ingest made, so Enricher's "objects with none" selection takes
        // these two
        for (String oid : oids) IngestTest.update("DELETE FROM do_image_derivative WHERE objectid = ?", oid);
        String log = ToolsTest.run(() -> Enricher.main(new String[0]));
        assertTrue(log, log.contains("Run complete") && !log.contains("Unable to perform"));
        // page.jpg is 400 x 300; at width 150 the 4:3 ratio gives 300 * 150 / 400 = 112.5, stored
        // as 113
        for (String oid : oids)
            assertArrayEquals(new String[] { "thumbnail", "image/jpeg", "150", "113" }, await(THUMBNAIL, oid).get(0));
    }

    @Test
    public void linkerUpdatesTheDublinCore() throws Exception
    {
        // of the two components only page.jpg still answers: it becomes the object's cdl.accessURL
        // (the one the ingest noted is removed first)
        File gone = new File(TestServer.WWW, "gone" + RUN + ".txt");
        Files.write(gone.toPath(), "gone".getBytes("UTF-8"));
        String oid = IngestTest.add("linker-" + RUN, "Linked", "page.jpg", gone.getName());
        // removed after the ingest, so the linker finds this component no longer answering
        gone.delete();
        String accessURL = "SELECT value FROM do_dublincore WHERE objectid = ? AND name = 'cdl' AND qualifier = 'accessURL'";
        // the same condition as a DELETE: "SELECT value FROM" becomes "DELETE FROM"
        IngestTest.update(accessURL.replace("SELECT value", "DELETE"), oid);
        Properties result = enrich("linker", "do.altobjectid = 'linker-" + RUN + "'");
        assertEquals("0", result.getProperty("status"));
        List<String[]> url = await(accessURL, oid);
        assertEquals(1, url.size());
        assertEquals(TestServer.FILES + "page.jpg", url.get(0)[0]);
        assertEquals("Linked", IngestTest.title(oid));
    }

    @Test
    public void refusals() throws Exception
    {
        // no objectQuery gives 1001; a query no object matches gives 110
        String[][] cases = { { null, "1001" }, { "do.altobjectid = 'none-" + RUN + "'", "110" } };
        for (String[] c : cases) {
            try {
                enrich("thumbnail", c[0]);
                fail(c[0]);
            } catch (FrameworkException fe) {
                // "" + makes the int status comparable with the expected string
                assertEquals(c[0], c[1], "" + fe.getStatus());
            }
        }
    }
}
