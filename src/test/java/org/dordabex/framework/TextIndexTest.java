package org.dordabex.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Properties;

import javax.imageio.ImageIO;

import org.dordabex.framework.client.AccessClient;
import org.dordabex.framework.client.IngestClient;
import org.dordabex.framework.client.TextIndexClient;
import org.dordabex.framework.dataModel.IPComponent;
import org.dordabex.framework.dataModel.RequestPackage;
import org.dordabex.framework.dataModel.ResultPackage;
import org.dordabex.framework.qa.TextIndexTest_XTF;
import org.dordabex.framework.textIndex.TextIndexer;
import org.dordabex.framework.textIndex.TextIndexerThread;
import org.dordabex.framework.textIndex.TextIndexerUpdate;
import org.dordabex.framework.textIndex.TextReindexer;
import org.dordabex.framework.utility.FrameworkException;
import org.dordabex.framework.utility.StringUtil;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The TextIndex service through TextIndexClient: AddObject, Search (CROSS, CQL, RANK), the
 * indexing of ingested objects, UpdateObject and ReindexObjects after the repository's Dublin Core
 * changed, Access QueryObjects XTFOBJECT, the indexing tools and qa/TextIndexTest_XTF. Adds and
 * updates are queued by the service, so searches are repeated until the index shows the change.
 */
public class TextIndexTest
{
    static final String INDEX = "framework-metadata";
    static final TextIndexClient client = new TextIndexClient();

    static final String RUN = Long.toString(System.currentTimeMillis(), 36);
    static final String GROUP = "tigroup-" + RUN, AGREEMENT = "tiagreement-" + RUN, USER = "tiuser-" + RUN;

    @BeforeClass
    public static void startServer() throws Exception
    {
        TestServer.start();
        // an access group with a curator (a role of the seed, loaded first as it refuses rows already there)
        SeedAdminDatabaseTest.seed();
        AdminServiceTest.admin("CreateRow", "producer", "producerid", "tiproducer-" + RUN, "name", "Producer");
        AdminServiceTest.admin("CreateRow", "agreement", "agreementid", AGREEMENT, "producerid", "tiproducer-" + RUN);
        AdminServiceTest.admin("CreateRow", "accessgroup", "accessgroupid", GROUP, "name", "Group", "agreementid", AGREEMENT);
        AdminServiceTest.admin("CreateRow", "user", "userid", USER, "name", "Indexer", "password", "secret");
        AdminServiceTest.admin("CreateRow", "accessgrpmember", "accessgroupid", GROUP, "userid", USER, "roleid", "curator");
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", new File(TestServer.WWW, "ti-page.jpg"));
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

        // RANK: words joined by the default boolean (and); -word excludes
        assertTrue(row(search("RANK", "harbour wilhelmina"), id) != null);
        assertNull(row(search("RANK", "harbour -wilhelmina"), id));

        // nothing matches: status 0, no rows
        result = search("CROSS", "<query><term>zyxwvut</term></query>");
        assertNull(result.getResultRows());
    }

    /** an object ingested (AddVersion of a METS SIP with a Dublin Core title) under the objectID given */
    static void ingest(String oid, String title) throws Exception
    {
        RequestPackage request = new RequestPackage();
        request.setRequestProp("requestType", "AddVersion");
        request.setRequestProp("userID", USER);
        request.setRequestProp("authCode", "secret");
        request.setRequestProp("service", "PRESERVE");
        request.setRequestProp("accessGroupID", GROUP);
        request.setRequestProp("agreementID", AGREEMENT);
        request.setRequestProp("metadataFormat", "METS");
        request.setRequestProp("objectID", oid);
        request.addMetadataAttachment(IngestTest.mets("", oid, title, "ti-page.jpg"));
        Properties result = new IngestClient().request(request).getResultProp();
        assertEquals(result.toString(), "0", result.getProperty("status"));
    }

    /** the title in the repository's Dublin Core changes */
    static void setTitle(String oid, String title) throws Exception
    {
        assertEquals(1, IngestTest.update("UPDATE do_dublincore SET value = ? WHERE objectid = ? AND name = 'title'", title, oid));
    }

    @Test
    public void ingestUpdateAndQuery() throws Exception
    {
        // ingest indexes the object (AIPValidator_TextIndex)
        String oid = "13030-ti" + RUN;
        ingest(oid, "Copper mine");
        awaitSearch(null, "<query><term field=\"title\">copper</term></query>", oid, true);

        // Access QueryObjects XTFOBJECT: the objects the Search finds, as a member of their group
        RequestPackage query = new RequestPackage();
        query.setRequestProp("requestType", "QueryObjects");
        query.setRequestProp("userID", USER);
        query.setRequestProp("authCode", "secret");
        query.setRequestProp("service", "PRESERVE");
        query.setRequestProp("querytype", "XTFOBJECT");
        query.setRequestProp("indexID", INDEX);
        query.setRequestProp("query", "<query><term field=\"title\">copper</term></query>");
        ResultPackage objects = new AccessClient().request(query);
        assertEquals("0", objects.getResultProperty("status"));
        assertEquals(oid, objects.getResultRows()[0].getProperty("objectid"));
        assertTrue(objects.getResultRows()[0].getProperty("version_dc").contains("<title>Copper mine</title>"));

        // UpdateObject indexes the repository's Dublin Core again
        setTitle(oid, "Silver mine");
        request("UpdateObject", "objectIDs", oid);
        awaitSearch(null, "<query><term>silver</term></query>", oid, true);
        assertNull(row(search(null, "<query><term>copper</term></query>"), oid));
    }

    /** runs a tool's main and checks it reported no failure */
    static void tool(Runnable main)
    {
        String log = ToolsTest.run(main);
        assertFalse(log, log.contains("Encountered exception") || log.contains("Unable to perform"));
    }

    @Test
    public void indexingTools() throws Exception
    {
        String oid = "13030-titools" + RUN;
        ingest(oid, "Copper mine");
        String where = "do.accessgroupid = '" + GROUP + "'";

        // AddObject of each object's Dublin Core, read through Access QueryObjects
        setTitle(oid, "Tin mine");
        tool(() -> TextIndexer.main(new String[] { USER, "secret", GROUP, INDEX, "stylesheet/textIndex.xsl", "10" }));
        awaitSearch(null, "<query><term>tin</term></query>", oid, true);

        setTitle(oid, "Zinc mine");
        tool(() -> TextIndexerThread.main(new String[] { USER, "secret", where, INDEX, "10", "2" }));
        awaitSearch(null, "<query><term>zinc</term></query>", oid, true);

        // UpdateObject of each page of objects
        setTitle(oid, "Lead mine");
        tool(() -> TextIndexerUpdate.main(new String[] { USER, "secret", where, INDEX, "10", "100" }));
        awaitSearch(null, "<query><term>lead</term></query>", oid, true);

        // ReindexObjects of the objects TextReindexer.objectQuery selects
        setTitle(oid, "Iron mine");
        tool(() -> TextReindexer.main(new String[0]));
        awaitSearch(null, "<query><term>iron</term></query>", oid, true);
        assertNull(row(search(null, "<query><term>lead</term></query>"), oid));
    }

    static void assertFails(int status, String requestType, String... props) throws Exception
    {
        try {
            request(requestType, props);
            fail(requestType + " succeeded");
        } catch (FrameworkException fe) {
            assertEquals(fe.toString(), status, fe.getStatus());
        }
    }

    @Test
    public void errors() throws Exception
    {
        // an index with no directory
        assertFails(801, "Search", "indexID", "no-such-index", "query", "<query><term>lighthouse</term></query>");
        // ReindexObjects: no query, a query that selects nothing
        assertFails(1001, "ReindexObjects");
        assertFails(110, "ReindexObjects", "objectQuery", "do.objectid = 'no-such-object'");
    }

    @Test
    public void qaTextIndexTest() throws Exception
    {
        String log = ToolsTest.run(() -> {
            try { TextIndexTest_XTF.main(new String[0]); } catch (Exception e) { throw new RuntimeException(e); }
        });
        assertTrue(log, log.contains("textIndexManager_XTF.indexPath=target/test-var/index/testIndex"));
        assertTrue(log, log.contains("TextIndexTest_XTF: Test completed successfully."));
    }
}
