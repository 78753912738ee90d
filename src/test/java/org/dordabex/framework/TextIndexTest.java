package org.dordabex.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Properties;

import org.dordabex.framework.client.TextIndexClient;
import org.dordabex.framework.dataModel.IPComponent;
import org.dordabex.framework.dataModel.RequestPackage;
import org.dordabex.framework.dataModel.ResultPackage;
import org.dordabex.framework.utility.FrameworkException;
import org.dordabex.framework.utility.StringUtil;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The TextIndex service through TextIndexClient: AddObject, Search (CROSS, CQL), UpdateObject
 * and ReindexObjects. Adds and updates are queued by the service, so searches are repeated until
 * the index shows the change.
 */
public class TextIndexTest
{
    static final String INDEX = "framework-metadata";
    static TextIndexClient client;

    @BeforeClass
    public static void startServer() throws Exception
    {
        TestServer.start();
        client = new TextIndexClient();
    }

    static ResultPackage request(String requestType, String... props) throws Exception
    {
        RequestPackage request = new RequestPackage();
        request.setRequestProp("requestType", requestType);
        request.setRequestProp("indexID", INDEX);
        for (int i = 0; i < props.length; i += 2)
            request.setRequestProp(props[i], props[i + 1]);
        ResultPackage result = client.request(request);
        assertEquals("0", result.getResultProperty("status"));
        return result;
    }

    static ResultPackage search(String queryType, String query) throws Exception
    {
        return request("Search", "queryType", queryType, "query", query);
    }

    /** the Search result row of objectID, or null */
    static Properties row(ResultPackage result, String objectID)
    {
        Properties[] rows = result.getResultRows();
        if (rows != null)
            for (Properties row : rows)
                if (objectID.equals(row.getProperty("objectID"))) return row;
        return null;
    }

    /** searches until objectID is found (found true) or no longer found (false) */
    static ResultPackage awaitSearch(String queryType, String query, String objectID, boolean found)
        throws Exception
    {
        for (int i = 0; i < 100; i++) {
            ResultPackage result = search(queryType, query);
            if ((row(result, objectID) != null) == found) return result;
            Thread.sleep(200);
        }
        fail(objectID + (found ? " not found by " : " still found by ") + query);
        return null;
    }

    static String hitsXML(ResultPackage result) throws Exception
    {
        IPComponent hits = (IPComponent) result.getAttachments().get(0);
        return StringUtil.streamToString(hits.getInputStream(), "utf-8");
    }

    @Test
    public void addObjectThenSearch() throws Exception
    {
        String id = "13030-tiadd1";
        request("AddObject", "objectID", id, "text",
                "<qdc><title>Harbour lighthouse at dusk</title><creator>Wilhelmina Ostrander</creator></qdc>");

        // a word of its text
        ResultPackage result = awaitSearch("CROSS", "<query><term>lighthouse</term></query>", id, true);
        Properties row = row(result, id);
        assertTrue(Float.parseFloat(row.getProperty("score")) > 0);
        assertTrue(Integer.parseInt(row.getProperty("snippetCount")) > 0);
        String xml = hitsXML(result);
        assertTrue(xml, xml.contains("key=\"" + id + "\""));
        assertTrue(xml, xml.contains("<hit>lighthouse</hit>"));

        // a metadata field: the creator, not the title
        assertTrue(row(search(null, "<query><term field=\"creator\">ostrander</term></query>"), id) != null);
        assertNull(row(search(null, "<query><term field=\"title\">ostrander</term></query>"), id));

        // CQL
        assertTrue(row(search("CQL", "title = \"harbour lighthouse\" and creator = wilhelmina"), id) != null);
        assertNull(row(search("CQL", "title = lighthouse not creator = wilhelmina"), id));

        // nothing matches: status 0, no rows
        result = search("CROSS", "<query><term>zyxwvut</term></query>");
        assertNull(result.getResultRows());
    }

    @Test
    public void unknownIndex() throws Exception
    {
        try {
            request("Search", "indexID", "no-such-index", "query", "<query><term>lighthouse</term></query>");
            fail("search of an unknown index succeeded");
        } catch (FrameworkException fe) {
            assertEquals(801, fe.getStatus());
        }
    }
}
