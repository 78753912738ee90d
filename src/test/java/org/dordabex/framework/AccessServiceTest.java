/*
 * Runs the access service end to end on objects ingested for the purpose. setUp seeds the admin
 * database, sets up IngestTest's fixture and ingests one object with two components, and keeps its
 * ID in the static oid that every later request reads, so it must run before any test. access()
 * builds each request from the ingesting user's credentials and oid, and its pairs can override or
 * drop any of these. Tests compare the delivered attachments and result rows with the files
 * TestServer serves. Access tokens taken from result rows are sent back through AccessClient and
 * through the media servlet over HTTP GET. The last test ingests the example SIPs and runs the qa
 * programs on them.
 */
package org.dordabex.framework;

import static org.dordabex.framework.AdminServiceTest.status;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.imageio.ImageIO;

import org.dordabex.framework.client.AccessClient;
import org.dordabex.framework.client.IngestClient;
import org.dordabex.framework.dataModel.IPComponent;
import org.dordabex.framework.dataModel.RequestPackage;
import org.dordabex.framework.dataModel.ResultPackage;
import org.dordabex.framework.qa.AccessHandlerTest;
import org.dordabex.framework.qa.AccessTest;
import org.dordabex.framework.qa.AccessTestFW;
import org.dordabex.framework.qa.DIPXMLTest;
import org.dordabex.framework.qa.DIPZipTest;
import org.dordabex.framework.qa.DIPZipTest2;
import org.dordabex.framework.qa.DIPackageTest;
import org.dordabex.framework.qa.QueryObjectsTest;
import org.dordabex.framework.security.SecurityUtil;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The access service through AccessClient and the media servlet through HTTP GET, on objects
 * ingested through IngestClient (IngestTest's SIPs, admin rows and served files).
 */
public class AccessServiceTest
{
    /**
     * Prefix of the alternate IDs of this class's objects; queryObjectsPages selects its objects
     * with a like pattern on it, and IngestTest.RUN makes it differ from run to run.
     */
    static final String ALT = "access-" + IngestTest.RUN;
    /**
     * Set once in setUp and read by access() and by many assertions; it stays null if setUp did
     * not run.
     */
    static String oid;

    @BeforeClass
    public static void setUp() throws Exception
    {
        SeedAdminDatabaseTest.seed(); // before IngestTest's rows, which the seed file would find
        IngestTest.setUp();
        // Ingests ALT-0 with the title "A page" and two component files; later tests count on
        // exactly these two (GetComponents answers 2 rows, componentcnt is "2").
        oid = IngestTest.add(ALT + "-0", "A page", "page.jpg", "notes.txt");
    }

    static byte[] file(String name) throws Exception
    {
        // The bytes TestServer serves from its WWW directory, which the ingest fetched, so they
        // are the expected content of a delivered component.
        return Files.readAllBytes(new File(TestServer.WWW, name).toPath());
    }

    /** an access request of the ingesting user; pairs are parameter names and values */
    static ResultPackage access(String requestType, String... pairs) throws Exception
    {
        RequestPackage request = new RequestPackage();
        request.setRequestProp("userID", IngestTest.USER);
        request.setRequestProp("authCode", IngestTest.PASSWORD);
        request.setRequestProp("service", "PRESERVE");
        request.setRequestProp("objectID", oid);
        request.setRequestProp("requestType", requestType);
        // Pairs are read two at a time, so an odd count throws ArrayIndexOutOfBoundsException. A
        // null value removes the default set above ("objectID", null drops oid for queries and
        // token requests); any other value replaces it.
        for (int i = 0; i < pairs.length; i += 2)
            if (pairs[i + 1] == null) request.getRequestProp().remove(pairs[i]);
            else request.setRequestProp(pairs[i], pairs[i + 1]);
        return new AccessClient().request(request);
    }

    static byte[] attachment(ResultPackage result, int i) throws Exception
    {
        // The status is checked first so that a refused request fails with its result properties
        // in the message, not with an error on missing attachments; i counts from 0.
        assertEquals(result.getResultProp().toString(), "0", status(result));
        return ((IPComponent) result.getAttachments().get(i)).getIoStream().readAllBytes();
    }

    @Test
    public void getObjectAsContentPackage() throws Exception
    {
        // Delivery format CP of the FULL object answers one zip attachment.
        ResultPackage result = access("GetObject", "objectParts", "FULL", "deliveryFormat", "CP");
        IPComponent zip = (IPComponent) result.getAttachments().get(0);
        assertEquals("application/zip", zip.getMimeType());
        Map<String, byte[]> entries = new HashMap<>();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(attachment(result, 0)))) {
            // readAllBytes on a ZipInputStream reads only up to the end of the current entry, so
            // each name maps to that entry's own content.
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) entries.put(e.getName(), in.readAllBytes());
        }
        // Entries are laid out as oid/version/components/name; the version is 1 because the object
        // was ingested once.
        assertArrayEquals(file("page.jpg"), entries.get(oid + "/1/components/page.jpg"));
        assertArrayEquals(file("notes.txt"), entries.get(oid + "/1/components/notes.txt"));
        // dip.xml: the METS with its files pointing into the zip
        String dip = new String(entries.get(oid + "/1/metadata/dip.xml"), "UTF-8");
        assertTrue(dip, dip.contains("xlink:href=\"" + oid + "/1/components/page.jpg\"") && dip.contains("A page"));
        // the archive properties, with a token for the object
        Properties row = result.getResultRows()[0];
        assertEquals(oid, row.getProperty("objectid"));
        assertEquals("KT4G5012G0", row.getProperty("version_profilename"));
        // Only the token's length is checked, since its content includes the time it was made (see
        // token()).
        assertTrue(row.getProperty("accessToken").length() > 20);
    }

    @Test
    public void getObjectAsXmlAndArchiveProperties() throws Exception
    {
        // The FULL parts in XML answer the SIP as ingested, with ALT-0 as its OBJID; the SUMMARY
        // parts answer Dublin Core holding the title.
        String sip = new String(attachment(access("GetObject", "objectParts", "FULL", "deliveryFormat", "XML"), 0), "UTF-8");
        assertTrue(sip, sip.contains("OBJID=\"" + ALT + "-0\"") && sip.contains("A page"));
        String dc = new String(attachment(access("GetObject", "objectParts", "SUMMARY", "deliveryFormat", "XML"), 0), "UTF-8");
        assertTrue(dc, dc.contains("<title>A page</title>"));

        // The ARCHIVE parts carry no attachment: all they answer is in the first result row.
        ResultPackage result = access("GetObject", "objectParts", "ARCHIVE", "deliveryFormat", "DEFAULT");
        assertEquals("0", status(result));
        assertNull(result.getAttachments());
        Properties row = result.getResultRows()[0];
        assertEquals(ALT + "-0", row.getProperty("altobjectid"));
        assertEquals(IngestTest.GROUP, row.getProperty("accessgroupid"));
        // lastversion "1" and componentcnt "2" follow from the single ingest of two files in
        // setUp.
        assertEquals("1", row.getProperty("lastversion"));
        assertEquals("2", row.getProperty("componentcnt"));
        // a delivery format nobody registered
        assertEquals("130", status(access("GetObject", "objectParts", "FULL", "deliveryFormat", "PDF")));
    }

    @Test
    public void getComponentsAndComponent() throws Exception
    {
        // One row per component, in sequence order, which the request by "#2" below relies on.
        Properties[] rows = access("GetComponents").getResultRows();
        assertEquals(2, rows.length);
        for (Properties row : rows) {
            byte[] bytes = file(row.getProperty("name"));
            // The expected MIME type is chosen by extension: page.jpg expects image/jpeg,
            // notes.txt expects text/plain.
            assertEquals(row.getProperty("name").endsWith(".jpg") ? "image/jpeg" : "text/plain", row.getProperty("mimetype"));
            // The size comes back as a decimal string, so a 1234-byte file must answer "1234".
            assertEquals("" + bytes.length, row.getProperty("filesize"));
            assertEquals(IngestTest.md5(bytes), row.getProperty("checksum"));
            assertEquals("MD5", row.getProperty("checksumtype"));
            // The extension is everything after the first dot: "page.jpg" gives "jpg".
            assertEquals(row.getProperty("name").substring(row.getProperty("name").indexOf('.') + 1), row.getProperty("extension"));
            assertTrue(row.getProperty("techinfo"), row.getProperty("techinfo").contains("jhove"));
        }
        assertArrayEquals(file("page.jpg"), attachment(access("GetComponent", "componentID", "page.jpg"), 0));
        // by sequence number (the rows come in that order), and of a given version
        assertArrayEquals(file(rows[1].getProperty("name")), attachment(access("GetComponent", "componentID", "#2", "version", "1"), 0));
    }

    @Test
    public void getObjectPreview() throws Exception
    {
        // Each request for the thumbnail answers a JPEG, decoded below to check its width of 150
        // pixels.
        ResultPackage result = access("GetObjectPreview", "objectPreviewID", "thumbnail");
        assertEquals("image/jpeg", ((IPComponent) result.getAttachments().get(0)).getMimeType());
        assertEquals(150, ImageIO.read(new ByteArrayInputStream(attachment(result, 0))).getWidth());
        // of version 1 by number, and a preview the object does not have
        assertEquals("0", status(access("GetObjectPreview", "objectPreviewID", "thumbnail", "version", "1")));
        assertEquals("112", status(access("GetObjectPreview", "objectPreviewID", "large")));
    }

    @Test
    public void queryObjectsPages() throws Exception
    {
        // Two more objects with the same prefix. Together with setUp's object the query below
        // matches three, so pages of size 2 split them 2 and 1.
        String a = IngestTest.add(ALT + "-1", "One", "page.jpg");
        String b = IngestTest.add(ALT + "-2", "Two", "page.jpg");
        String query = "do.altobjectid like '" + ALT + "-%' and do.objectid in ('" + oid + "','" + a + "','" + b + "')";
        // objectID is removed because the query, not a single object, selects what is answered.
        ResultPackage first = access("QueryObjects", "objectID", null, "querytype", "SQLOBJECT", "query", query,
            "currentPage", "1", "pageSize", "2");
        assertEquals("0", status(first));
        // totalObjects counts every match (3), and nextPage is "2" because page 1 of size 2 leaves
        // one object over.
        assertEquals("3", first.getResultProp().getProperty("totalObjects"));
        assertEquals("2", first.getResultProp().getProperty("nextPage"));
        ResultPackage second = access("QueryObjects", "objectID", null, "querytype", "SQLOBJECT", "query", query,
            "currentPage", "2", "pageSize", "2");
        // The last page holds the remaining object and has no nextPage property at all.
        assertEquals(1, second.getResultRows().length);
        assertNull(second.getResultProp().getProperty("nextPage"));
        // IDs are compared as a set because the test does not fix the order of the rows.
        java.util.Set<String> ids = new java.util.HashSet<>();
        for (Properties row : first.getResultRows()) ids.add(row.getProperty("objectid"));
        Properties last = second.getResultRows()[0];
        ids.add(last.getProperty("objectid"));
        assertEquals(new java.util.HashSet<>(java.util.Arrays.asList(oid, a, b)), ids);
        // the version's values under their version_ names, and a token per object
        assertTrue(last.getProperty("version_dc").contains("<title>"));
        // The same profile name that GetObject answers in its ARCHIVE row.
        assertEquals("KT4G5012G0", last.getProperty("version_profilename"));
        assertTrue(last.getProperty("accessToken").length() > 20);
        // nothing selected
        assertEquals("110", status(access("QueryObjects", "objectID", null, "querytype", "SQLOBJECT",
            "query", "do.objectid = 'none'")));
    }

    @Test
    public void refusals() throws Exception
    {
        // a user outside the access group, a wrong password, an object that does not exist
        assertEquals("160", status(access("GetComponents", "userID", IngestTest.OUTSIDER)));
        assertEquals("161", status(access("GetComponents", "authCode", "wrong")));
        // RUN is appended so the ID matches no object from any run; both request types answer 110
        // for it.
        assertEquals("110", status(access("GetComponents", "objectID", "13030-nosuch" + IngestTest.RUN)));
        assertEquals("110", status(access("GetObject", "objectID", "13030-nosuch" + IngestTest.RUN, "objectParts", "FULL")));
        // the outsider's query finds the object but may not read it
        assertEquals("1100", status(access("QueryObjects", "userID", IngestTest.OUTSIDER, "objectID", null,
            "querytype", "SQLOBJECT", "query", "do.objectid = '" + oid + "'")));
        // a required parameter missing (checked by the client and by the service)
        try {
            // The client refuses the request itself and throws FrameworkException, so the
            // AssertionError below is reached only if it sent the request.
            access("GetObjectPreview");
            throw new AssertionError("sent without objectPreviewID");
        } catch (org.dordabex.framework.utility.FrameworkException fe) {
            assertEquals(1002, fe.getStatus());
        }
    }

    /** a token as SecurityManager builds one for the ingesting user, made with the key given at the given time */
    static String token(long time, String key) throws Exception
    {
        // Joins time, user, password and oid with "XyZ" between them, encrypts the string with the
        // key, and replaces +, = and / with _, . and -.
        return SecurityUtil.desEncrypt(time + "XyZ" + IngestTest.USER + "XyZ" + IngestTest.PASSWORD + "XyZ" + oid, key)
            .replace('+', '_').replace('=', '.').replace('/', '-');
    }

    @Test
    public void accessTokens() throws Exception
    {
        // A token taken from the ARCHIVE row. The request below sends it in place of user,
        // password and object.
        String token = access("GetObject", "objectParts", "ARCHIVE", "deliveryFormat", "DEFAULT")
            .getResultRows()[0].getProperty("accessToken");
        // the token stands for user, password and object
        ResultPackage result = access("GetComponent", "userID", null, "authCode", null, "objectID", null,
            "accessToken", token, "componentID", "page.jpg");
        assertArrayEquals(file("page.jpg"), attachment(result, 0));
        // expired (older than securityManager.accessTokenTimeout), and forged
        long old = System.currentTimeMillis() - 600000;
        // The key token() needs is SecurityUtil.encrypt applied to the text of the token.key
        // resource.
        String key = SecurityUtil.encrypt(new String(AccessServiceTest.class.getResourceAsStream(
            "/resources/security/token.key").readAllBytes(), "UTF-8"));
        // A properly built but expired token answers 1002.
        assertEquals("1002", status(access("GetComponent", "userID", null, "authCode", null, "objectID", null,
            "accessToken", token(old, key), "componentID", "page.jpg")));
        // Dropping the first 8 characters of a valid token leaves something that is not a valid
        // token; it answers 1100.
        ResultPackage forged = access("GetComponent", "userID", null, "authCode", null, "objectID", null,
            "accessToken", token.substring(8), "componentID", "page.jpg");
        assertEquals("1100", status(forged));
        // refused before the query is made, and logged all the same
        assertEquals("1100", IngestTest.rows("SELECT status FROM ad_transaction WHERE transactionid = ? AND api = 'access'",
            forged.getResultProp().getProperty("transactionID")).get(0)[0]);
        // a token made without the key's owner: it does not decrypt
        assertEquals("1100", status(access("GetComponent", "userID", null, "authCode", null, "objectID", null,
            "accessToken", token(System.currentTimeMillis(), "guessed"), "componentID", "page.jpg")));
    }

    @Test
    public void mediaServlet() throws Exception
    {
        // Parameters go in the query string; disposition "inline" comes back as an inline
        // Content-disposition that carries the component's name.
        HttpURLConnection c = TestServer.get("/media", "requestType", "GetComponent", "objectID", oid, "componentID", "page.jpg",
            "userID", IngestTest.USER, "authCode", IngestTest.PASSWORD, "disposition", "inline");
        assertEquals(200, c.getResponseCode());
        assertEquals("image/jpeg", c.getContentType());
        assertEquals("inline; filename=\"page.jpg\"", c.getHeaderField("Content-disposition"));
        try (InputStream in = c.getInputStream()) { assertArrayEquals(file("page.jpg"), in.readAllBytes()); }

        // The token from the first component row is reused for a second component, notes.txt, with
        // no user, password or objectID.
        String token = access("GetComponents").getResultRows()[0].getProperty("accessToken");
        c = TestServer.get("/media", "requestType", "GetComponent", "accessToken", token, "componentID", "notes.txt");
        assertEquals("text/plain", c.getContentType());
        try (InputStream in = c.getInputStream()) { assertArrayEquals(file("notes.txt"), in.readAllBytes()); }

        c = TestServer.get("/media", "requestType", "GetObjectPreview", "objectID", oid, "objectPreviewID", "thumbnail",
            "userID", IngestTest.USER, "authCode", IngestTest.PASSWORD);
        assertEquals("image/jpeg", c.getContentType());
        try (InputStream in = c.getInputStream()) { assertEquals(150, ImageIO.read(in).getWidth()); }

        // The zip of a CP delivery is sent as an attachment named after the object, oid.zip.
        c = TestServer.get("/media", "requestType", "GetObject", "objectID", oid, "objectParts", "FULL", "deliveryFormat", "CP",
            "userID", IngestTest.USER, "authCode", IngestTest.PASSWORD);
        assertEquals("application/zip", c.getContentType());
        assertEquals("attachment; filename=\"" + oid + ".zip\"", c.getHeaderField("Content-disposition"));

        // refused: no content, and the request is logged
        c = TestServer.get("/media", "requestType", "GetComponent", "objectID", oid, "componentID", "page.jpg",
            "userID", IngestTest.OUTSIDER, "authCode", IngestTest.PASSWORD);
        // A refused media request answers 204 with no body, and its transaction row carries the
        // refusal status 160.
        assertEquals(204, c.getResponseCode());
        assertEquals(1, IngestTest.rows("SELECT * FROM ad_transaction WHERE api = 'media' AND userid = ? AND status = 160",
            IngestTest.OUTSIDER).size());
    }

    /** runs a qa program's main and returns what it logged */
    static String qa(Class<?> program)
    {
        // Calls the program's static main reflectively; the (Object) cast passes args as one
        // String[] argument instead of spreading it over varargs.
        return ToolsTest.run(args -> program.getMethod("main", String[].class).invoke(null, (Object) args));
    }

    @Test
    public void qaProgramsRunOnTheExampleObjects() throws Exception
    {
        // the README's example ingest: the seeded curator adds the example SIPs (examples/access)
        File www = new File(TestServer.WWW, "access");
        // The example files are copied into the served directory and overwrite any copies left by
        // an earlier run, so the METS URLs can be fetched.
        www.mkdirs();
        for (File f : new File("examples/access").listFiles())
            Files.copy(f.toPath(), new File(www, f.getName()).toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        // The sample object's stored directory has no "13030-" prefix and it has its own
        // properties file; the other three share ingest.properties.
        for (String sip : new String[] { "kt309nc44h", "fq2n58czd", "tf729005cd", "sampleobj01" }) {
            // the objects have fixed IDs: files an earlier run stored go first
            File stored = new File(IngestTest.local.getProperty("storageManager_SRB.homeDirectory"),
                (sip.startsWith("sample") ? "" : "13030-") + sip);
            if (stored.exists())
                try (java.util.stream.Stream<java.nio.file.Path> paths = Files.walk(stored.toPath())) {
                    // Reverse order deletes files before their directories, since File.delete does
                    // not remove a non-empty directory.
                    paths.sorted(java.util.Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
                }
            RequestPackage request = new RequestPackage();
            Properties config = new Properties();
            config.load(new java.io.FileInputStream("examples/access/ingest" + (sip.startsWith("sample") ? "-" + sip : "") + ".properties"));
            // The properties file is applied first, so the authCode, service and metadataFormat
            // set next override it.
            request.setRequestProp(config);
            request.setRequestProp("authCode", "ingester");
            request.setRequestProp("service", "PRESERVE");
            request.setRequestProp("metadataFormat", "METS");
            // The METS files name a fixed host for their content; it is replaced with
            // TestServer.FILES so the ingest fetches from the test server.
            request.addMetadataAttachment(new String(Files.readAllBytes(new File(www, sip + ".mets.xml").toPath()), "UTF-8")
                .replace("http://localhost:8093/access/", TestServer.FILES + "access/"));
            assertEquals("0", new IngestClient().request(request).getResultProp().getProperty("status"));
        }

        // AccessTest must log status=0 and leave its zip under target/test-var.
        assertTrue(qa(AccessTest.class).contains("status=0"));
        assertTrue(new File("target/test-var/13030-kt309nc44h.zip.zip").exists());
        assertTrue(qa(AccessTestFW.class).contains("status=0"));
        // AccessTestFW's zip must hold two component entries.
        try (ZipInputStream in = new ZipInputStream(new java.io.FileInputStream("target/test-var/13030-fq2n58czd.zip.zip"))) {
            int components = 0;
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) if (e.getName().contains("/components/")) components++;
            assertEquals(2, components);
        }
        qa(QueryObjectsTest.class); // throws unless status 0
        // These programs are checked only by the closing line each one logs.
        for (Class<?> program : new Class<?>[] { AccessHandlerTest.class, DIPackageTest.class, DIPXMLTest.class,
                DIPZipTest.class, DIPZipTest2.class }) {
            String log = qa(program);
            assertTrue(log, log.contains(program.getSimpleName() + ": Ending"));
        }
        // The two DIPZip programs must leave non-empty zip files.
        assertTrue(new File("target/test-var/DIPZipTest.zip").length() > 0);
        assertTrue(new File("target/test-var/DIPZipTest2.zip").length() > 0);
    }
}
