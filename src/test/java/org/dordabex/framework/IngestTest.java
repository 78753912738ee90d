/*
 * Exercises the ingest service end to end and supplies the helpers that the other test classes
 * reuse. setUp runs once per JVM: it seeds the admin database, adds a chain of admin rows
 * (producer, agreement, access group, collection, two users and one membership) and writes two
 * component files for the test server to serve. mets builds a SIP string, request and send wrap it
 * in a RequestPackage sent through IngestClient, and rows and update open their own JDBC
 * connection to check or adjust what the service stored. Every altObjectID and admin id carries
 * RUN, so repeated runs against one database do not collide.
 */
package org.dordabex.framework;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Properties;

import javax.imageio.ImageIO;

import org.dordabex.framework.client.IngestClient;
import org.dordabex.framework.dataModel.IPComponent;
import org.dordabex.framework.dataModel.RequestPackage;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The ingest service through IngestClient: METS SIPs the test writes, components served by the
 * test Jetty (TestServer.FILES), and the admin rows an ingest needs made through the Admin
 * service; the stored rows are read back through JDBC.
 */
public class IngestTest
{
    /**
     * Written into each SIP's PROFILE attribute; refusals replaces it in the SIP text to get a
     * profile the service does not know.
     */
    static final String PROFILE = "http://ark.profiles.example/ark:/13030/kt4g5012g0";
    /**
     * The current time in milliseconds, written in base 36, forms a short suffix that differs from
     * one run to the next.
     */
    static final String RUN = Long.toString(System.currentTimeMillis(), 36);
    static final String GROUP = "group-" + RUN, AGREEMENT = "agreement-" + RUN, COLLECTION = "collection-" + RUN;
    /**
     * USER becomes a curator member of GROUP in setUp, while OUTSIDER gets no membership and so
     * triggers the 1100 refusal; request sends PASSWORD as the authCode for both.
     */
    static final String USER = "ingester-" + RUN, OUTSIDER = "outsider-" + RUN, PASSWORD = "secret";
    /** the test settings (src/test/resources/resources/FrameworkLocal.properties) */
    static final Properties local = new Properties();
    static {
        // A static initializer cannot throw checked exceptions, so a failure to read the settings
        // is rethrown unchecked and fails class loading.
        try {
            local.load(IngestTest.class.getResourceAsStream("/resources/FrameworkLocal.properties"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
    private static boolean made = false;

    /**
     * Synchronized so that two classes starting at once cannot both build the rows. made is set
     * before the work, so a setUp that throws is not run again in the same JVM.
     */
    @BeforeClass
    public static synchronized void setUp() throws Exception
    {
        if (made) return; // made once per test run (other test classes ingest through these helpers too)
        made = true;
        TestServer.start();
        // the seed file makes the role too: seed first, so that it loads whichever test runs first
        SeedAdminDatabaseTest.seed();
        // the role may be there already (IngestHandler.validGroupRoles names it)
        AdminServiceTest.request("sysadmin", "sysadmin", "CreateRow", "role", "roleid", "curator", "description", "Curator");
        // Order matters: each row names one made just before it. The agreement names the producer,
        // the access group names the agreement, the collection names the group, and the membership
        // names the group, USER and the curator role.
        AdminServiceTest.admin("CreateRow", "producer", "producerid", "producer-" + RUN, "name", "Producer");
        AdminServiceTest.admin("CreateRow", "agreement", "agreementid", AGREEMENT, "producerid", "producer-" + RUN);
        AdminServiceTest.admin("CreateRow", "accessgroup", "accessgroupid", GROUP, "name", "Group", "agreementid", AGREEMENT);
        AdminServiceTest.admin("CreateRow", "collection", "collectionid", COLLECTION, "accessgroupid", GROUP);
        AdminServiceTest.admin("CreateRow", "user", "userid", USER, "name", "Ingester", "password", PASSWORD);
        AdminServiceTest.admin("CreateRow", "user", "userid", OUTSIDER, "name", "Outsider", "password", PASSWORD);
        AdminServiceTest.admin("CreateRow", "accessgrpmember", "accessgroupid", GROUP, "userid", USER, "roleid", "curator");

        // The image is 400 by 300, so a thumbnail 150 wide keeps the ratio at 300 × 150 / 400 =
        // 112.5, rounded to the 113 that the thumbnail assertions expect.
        BufferedImage image = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.ORANGE);
        g.fillOval(50, 50, 300, 200);
        g.dispose();
        // Files in TestServer.WWW are served under TestServer.FILES, the URL prefix that mets puts
        // into each FLocat href.
        ImageIO.write(image, "jpg", new File(TestServer.WWW, "page.jpg"));
        Files.write(new File(TestServer.WWW, "notes.txt").toPath(), "Notes on the page.\n".getBytes("UTF-8"));
    }

    static Connection db() throws Exception
    {
        // The URL comes from the test settings and the credentials are fixed; every call opens a
        // new connection, which the callers close.
        return DriverManager.getConnection(local.getProperty("repoManager_MYSQL.url"), "repository", "repository");
    }

    /** the rows a query selects, each as its column values */
    static List<String[]> rows(String sql, String... values) throws Exception
    {
        List<String[]> rows = new ArrayList<>();
        try (Connection c = db(); PreparedStatement ps = c.prepareStatement(sql)) {
            // JDBC parameters are 1-based, so values[0] fills the first "?". Every value is bound
            // as a string.
            for (int i = 0; i < values.length; i++) ps.setString(i + 1, values[i]);
            ResultSet rs = ps.executeQuery();
            // Every column is read with getString, so numbers come back as text (for example
            // "150"), which is why the assertions compare them with string arrays.
            int n = rs.getMetaData().getColumnCount();
            while (rs.next()) {
                String[] row = new String[n];
                for (int i = 0; i < n; i++) row[i] = rs.getString(i + 1);
                rows.add(row);
            }
        }
        // Empty when nothing matches; callers that use get(0) then fail with
        // IndexOutOfBoundsException instead of an assertion message.
        return rows;
    }

    /** runs an UPDATE or a DELETE with the values given; the number of rows it changed */
    static int update(String sql, String... values) throws Exception
    {
        try (Connection c = db(); PreparedStatement ps = c.prepareStatement(sql)) {
            for (int i = 0; i < values.length; i++) ps.setString(i + 1, values[i]);
            // executeUpdate returns the count of rows changed; callers here ignore it.
            return ps.executeUpdate();
        }
    }

    /** a METS SIP of profile KT4G5012G0 with a Dublin Core title and the given components */
    static String mets(String prefix, String objid, String title, String... files)
    {
        // An empty prefix gives unprefixed METS elements under a default namespace. The prefix
        // "mets" gives elements such as mets:file and declares xmlns:mets.
        String p = prefix.isEmpty() ? "" : prefix + ":";
        String ns = prefix.isEmpty() ? "xmlns" : "xmlns:" + prefix;
        StringBuilder fileSec = new StringBuilder(), fptrs = new StringBuilder();
        for (String file : files) {
            // The component ID is the name up to its first dot, so "page.jpg" becomes "page". A
            // name without a dot makes indexOf return -1, and substring then throws.
            String id = file.substring(0, file.indexOf('.'));
            // Each component gets a file entry in the single master fileGrp, whose href is
            // TestServer.FILES plus the name, and a matching fptr in the one structMap div.
            fileSec.append("<" + p + "file ID=\"" + id + "\"><" + p + "FLocat LOCTYPE=\"URL\" xlink:href=\""
                + TestServer.FILES + file + "\"/></" + p + "file>");
            fptrs.append("<" + p + "fptr FILEID=\"" + id + "\"/>");
        }
        // The title goes into the text unescaped, inside a Dublin Core dmdSec that also holds a
        // fixed created value; addVersion later checks that this value is stored as date/created.
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
            + "<" + p + "mets " + ns + "=\"http://www.loc.gov/METS/\" xmlns:xlink=\"http://www.w3.org/1999/xlink\""
            + " OBJID=\"" + objid + "\" PROFILE=\"" + PROFILE + "\">"
            + "<" + p + "metsHdr LASTMODDATE=\"2024-05-01T10:00:00\"/>"
            + "<" + p + "dmdSec ID=\"dc\"><" + p + "mdWrap MDTYPE=\"DC\"><" + p + "xmlData>"
            + "<dc:title xmlns:dc=\"http://purl.org/dc/elements/1.1/\">" + title + "</dc:title>"
            + "<dcterms:created xmlns:dcterms=\"http://purl.org/dc/terms/\">1985/1988</dcterms:created>"
            + "</" + p + "xmlData></" + p + "mdWrap></" + p + "dmdSec>"
            + "<" + p + "fileSec><" + p + "fileGrp USE=\"master\">" + fileSec + "</" + p + "fileGrp></" + p + "fileSec>"
            + "<" + p + "structMap><" + p + "div>" + fptrs + "</" + p + "div></" + p + "structMap>"
            + "</" + p + "mets>";
    }

    /**
     * Every request from this helper shares one service, access group, agreement, collection and
     * metadata format. Only the user and the request type vary; altObjectID is left out when it is
     * null.
     */
    static RequestPackage request(String requestType, String user, String altObjectID)
    {
        RequestPackage request = new RequestPackage();
        request.setRequestProp("requestType", requestType);
        request.setRequestProp("userID", user);
        request.setRequestProp("authCode", PASSWORD);
        request.setRequestProp("service", "PRESERVE");
        request.setRequestProp("accessGroupID", GROUP);
        request.setRequestProp("agreementID", AGREEMENT);
        request.setRequestProp("collectionID", COLLECTION);
        request.setRequestProp("metadataFormat", "METS");
        if (altObjectID != null) request.setRequestProp("altObjectID", altObjectID);
        return request;
    }

    static Properties send(RequestPackage request) throws Exception
    {
        return new IngestClient().request(request).getResultProp();
    }

    /** sends a request with a METS SIP attached as "metadata" and checks its status */
    static Properties send(String requestType, String altObjectID, String mets, String status) throws Exception
    {
        // These requests always go as USER; a test needing another user builds its request with
        // request itself.
        RequestPackage request = request(requestType, USER, altObjectID);
        request.addMetadataAttachment(mets);
        Properties result = send(request);
        // The whole result is the failure message, so a wrong status shows every property the
        // service returned.
        assertEquals(result.toString(), status, result.getProperty("status"));
        return result;
    }

    /**
     * Requires a fresh object whose first version is 1, and returns its ObjectID for the table
     * queries.
     */
    static String add(String alt, String title, String... files) throws Exception
    {
        Properties result = send("AddVersion", alt, mets("", alt, title, files), "0");
        assertEquals("1", result.getProperty("VersionID"));
        return result.getProperty("ObjectID");
    }

    static String md5(byte[] bytes) throws Exception
    {
        StringBuilder hex = new StringBuilder();
        // "& 0xFF" makes each signed byte 0 to 255 before formatting, so -1 becomes "ff" and 10
        // becomes "0a". This gives the 32 lowercase hex digits that the checksum column is
        // compared with.
        for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) hex.append(String.format("%02x", b & 0xFF));
        return hex.toString();
    }

    static String title(String oid) throws Exception
    {
        // Reads the first title row; an object with no title makes get(0) throw.
        return rows("SELECT value FROM do_dublincore WHERE objectid = ? AND name = 'title'", oid).get(0)[0];
    }

    @Test
    public void addVersion() throws Exception
    {
        // prefixed METS: LASTMODDATE and the fileGrp USE are read all the same
        Properties result = send("AddVersion", null, mets("mets", "page-" + RUN, "A page", "page.jpg", "notes.txt"), "0");
        String oid = result.getProperty("ObjectID");
        assertTrue(oid, oid.matches("13030-\\w+"));
        assertEquals("1", result.getProperty("VersionID"));
        assertEquals("page-" + RUN, result.getProperty("altObjectID"));

        List<String[]> version = rows("SELECT versiondatetime, profilename FROM do_version WHERE objectid = ?", oid);
        // The version row must carry the metsHdr LASTMODDATE as written, together with the profile
        // name.
        assertArrayEquals(new String[] { "2024-05-01T10:00:00", "KT4G5012G0" }, version.get(0));
        List<String[]> files = rows("SELECT fileid, mimetype, filesize, checksum, checksumtype, usagetype, storageid"
            + " FROM do_file WHERE objectid = ? AND versionid = 1 ORDER BY seq", oid);
        assertEquals(2, files.size());
        for (String[] file : files) {
            byte[] bytes = Files.readAllBytes(new File(TestServer.WWW, file[0]).toPath());
            String mime = file[0].endsWith(".jpg") ? "image/jpeg" : "text/plain";
            // Each stored file must carry its name, a MIME type chosen from its extension, its
            // size and MD5, "master" from the fileGrp USE, and the storage id objectid/1/name.
            assertArrayEquals(new String[] { file[0], mime, "" + bytes.length, md5(bytes), "MD5", "master", oid + "/1/" + file[0] }, file);
            // The stored copy sits under the storage home directory at that same relative path and
            // must match the served bytes exactly.
            File stored = new File(local.getProperty("storageManager_SRB.homeDirectory"), oid + "/1/" + file[0]);
            assertArrayEquals(bytes, Files.readAllBytes(stored.toPath()));
        }
        assertEquals("A page", title(oid));
        assertEquals("1985/1988", rows("SELECT value FROM do_dublincore WHERE objectid = ? AND name = 'date' AND qualifier = 'created'", oid).get(0)[0]);
        assertEquals(1, rows("SELECT * FROM do_dublincore WHERE objectid = ? AND name = 'date' AND qualifier = 'normalize'", oid).size());

        // The thumbnail is generated during ingest: 400 by 300 scaled to width 150 gives height
        // 113.
        List<String[]> thumbnail = rows("SELECT imageid, mimetype, x_axis, y_axis FROM do_image_derivative WHERE objectid = ? AND versionid = 1", oid);
        assertArrayEquals(new String[] { "thumbnail", "image/jpeg", "150", "113" }, thumbnail.get(0));
        // MySQL's TO_BASE64 breaks its output into lines, so the whitespace is stripped before
        // decoding the stored JPEG and reading its width.
        byte[] jpeg = rows("SELECT TO_BASE64(image_base64) FROM do_image_derivative WHERE objectid = ?", oid).get(0)[0].replaceAll("\\s", "").getBytes();
        BufferedImage read = ImageIO.read(new ByteArrayInputStream(Base64.getDecoder().decode(jpeg)));
        assertEquals(150, read.getWidth());
    }

    @Test
    public void replaceVersion() throws Exception
    {
        String alt = "replace-" + RUN;
        String oid = add(alt, "First", "page.jpg", "notes.txt");
        // found by its altObjectID in the access group: the version is replaced, not added to
        Properties result = send("ReplaceVersion", alt, mets("", alt, "Second", "page.jpg"), "0");
        // Replacing keeps the ObjectID and version number 1, with one version row and only the one
        // component now listed.
        assertEquals(oid, result.getProperty("ObjectID"));
        assertEquals("1", result.getProperty("VersionID"));
        assertEquals(1, rows("SELECT * FROM do_version WHERE objectid = ?", oid).size());
        assertEquals(1, rows("SELECT * FROM do_file WHERE objectid = ?", oid).size());
        assertEquals("Second", title(oid));
    }

    @Test
    public void replaceMetadata() throws Exception
    {
        String alt = "metadata-" + RUN;
        String oid = add(alt, "First", "page.jpg", "notes.txt");
        List<String[]> files = rows("SELECT * FROM do_file WHERE objectid = ? ORDER BY seq", oid);
        // The same two components with a new title: only the Dublin Core changes, and the file
        // rows must match the earlier rows column by column.
        Properties result = send("ReplaceMetadata", alt, mets("", alt, "Better title", "page.jpg", "notes.txt"), "0");
        assertEquals(oid, result.getProperty("ObjectID"));
        assertEquals("1", result.getProperty("VersionID"));
        assertEquals("Better title", title(oid));
        assertEquals(1, rows("SELECT * FROM do_version WHERE objectid = ?", oid).size());
        List<String[]> after = rows("SELECT * FROM do_file WHERE objectid = ? ORDER BY seq", oid);
        for (int i = 0; i < files.size(); i++) assertArrayEquals(files.get(i), after.get(i));

        // the components must stay the same
        send("ReplaceMetadata", alt, mets("", alt, "Other", "page.jpg"), "210");
        // The refused request (status 210) leaves the title as the previous call set it.
        assertEquals("Better title", title(oid));
    }

    @Test
    public void removeVersion() throws Exception
    {
        String alt = "remove-" + RUN;
        String oid = add(alt, "Gone", "page.jpg", "notes.txt");
        Properties result = send(request("RemoveVersion", USER, alt));
        assertEquals(result.toString(), "0", result.getProperty("status"));
        assertEquals(oid, result.getProperty("ObjectID"));
        // After removal the object row stays but it has no version, so VersionID reads "None
        // exists" and the stored component file is gone.
        assertEquals("None exists", result.getProperty("VersionID"));
        assertEquals(0, rows("SELECT * FROM do_version WHERE objectid = ?", oid).size());
        assertEquals(1, rows("SELECT * FROM do_digital_object WHERE objectid = ?", oid).size());
        assertTrue(!new File(local.getProperty("storageManager_SRB.homeDirectory"), oid + "/1/page.jpg").exists());
    }

    @Test
    public void createObject() throws Exception
    {
        // CreateObject carries no SIP; the new object row takes its collection, service and access
        // group from the request properties.
        Properties result = send(request("CreateObject", USER, "create-" + RUN));
        assertEquals(result.toString(), "0", result.getProperty("status"));
        String oid = result.getProperty("ObjectID");
        assertEquals("None exists", result.getProperty("VersionID"));
        assertArrayEquals(new String[] { "create-" + RUN, COLLECTION, "PRESERVE", GROUP },
            rows("SELECT altobjectid, collectionid, serviceid, accessgroupid FROM do_digital_object WHERE objectid = ?", oid).get(0));
        assertEquals(0, rows("SELECT * FROM do_version WHERE objectid = ?", oid).size());

        // an ARK given as altObjectID names the object: its first version
        result = send("AddVersion", oid, mets("", "other-" + RUN, "Created first", "page.jpg"), "0");
        // The ObjectID was passed as altObjectID while the SIP's OBJID differs, and the version
        // lands on the created object.
        assertEquals(oid, result.getProperty("ObjectID"));
        assertEquals("1", result.getProperty("VersionID"));
    }

    @Test
    public void validate() throws Exception
    {
        // A single row of five counts, one per table; the before and after rows must be equal, so
        // neither validation writes to any of these tables.
        String count = "SELECT (SELECT COUNT(*) FROM do_digital_object), (SELECT COUNT(*) FROM do_version),"
            + " (SELECT COUNT(*) FROM do_file), (SELECT COUNT(*) FROM do_dublincore), (SELECT COUNT(*) FROM do_image_derivative)";
        String alt = "validate-" + RUN;
        String oid = add(alt, "Kept", "page.jpg", "notes.txt");
        String[] before = rows(count).get(0);

        // Validating a new object answers with its altObjectID. Validating metadata for an
        // existing object answers with its ObjectID and version, yet its title stays "Kept".
        Properties result = send("ValidateObject", "new-" + RUN, mets("", "new-" + RUN, "New", "page.jpg", "notes.txt"), "0");
        assertEquals("new-" + RUN, result.getProperty("altObjectID"));
        result = send("ValidateMetadata", alt, mets("", alt, "Changed", "page.jpg", "notes.txt"), "0");
        assertEquals(oid, result.getProperty("ObjectID"));
        assertEquals("1", result.getProperty("VersionID"));

        assertArrayEquals(before, rows(count).get(0));
        assertEquals("Kept", title(oid));
    }

    /**
     * SIP problems and a missing "metadata" attachment give 200, a user outside the access group
     * gives 1100 and an unknown agreement gives 210. The final check confirms that none of these
     * cases created an object.
     */
    @Test
    public void refusals() throws Exception
    {
        // unknown METS profile
        send("AddVersion", null, mets("", "x-" + RUN, "X", "page.jpg").replace(PROFILE, "http://profiles.example/none"), "200");
        // METS that fails the METS schema (FLocat without LOCTYPE)
        send("AddVersion", null, mets("", "x-" + RUN, "X", "page.jpg").replace(" LOCTYPE=\"URL\"", ""), "200");
        // no attachment named metadata
        RequestPackage request = request("AddVersion", USER, null);
        // The same SIP is attached under another name, so the attachment named "metadata" is
        // missing and not the SIP itself.
        request.addAttachment(new IPComponent("other", "text/xml", null,
            new ByteArrayInputStream(mets("", "x-" + RUN, "X", "page.jpg").getBytes("UTF-8"))));
        assertEquals("200", send(request).getProperty("status"));
        // a user who is not a member of the access group
        request = request("AddVersion", OUTSIDER, null);
        request.addMetadataAttachment(mets("", "x-" + RUN, "X", "page.jpg"));
        assertEquals("1100", send(request).getProperty("status"));
        // an agreement that does not exist
        request = request("AddVersion", USER, null);
        request.setRequestProp("agreementID", "no-such-agreement");
        request.addMetadataAttachment(mets("", "x-" + RUN, "X", "page.jpg"));
        assertEquals("210", send(request).getProperty("status"));
        assertEquals(0, rows("SELECT * FROM do_digital_object WHERE altobjectid = ?", "x-" + RUN).size());
    }
}
