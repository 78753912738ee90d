package org.dordabex.framework;

import static org.dordabex.framework.AdminServiceTest.admin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.List;
import java.util.Properties;
import java.util.function.Predicate;

import org.dordabex.framework.qa.GetSecurityValues;
import org.dordabex.framework.qa.ListAttribUpdate;
import org.dordabex.framework.utility.DublinCoreGeoLocUpdate;
import org.dordabex.framework.utility.DublinCoreTopicUpdate;
import org.junit.Test;

/**
 * The command-line tools, through their main.
 */
public class ToolsTest
{
    /** runs a main and returns what it printed (the FileLogger writes to standard output) */
    static String run(Runnable main)
    {
        return run(main, printed -> true);
    }

    /** the same, and what the threads main started print until it is done (at most a minute) */
    static String run(Runnable main, Predicate<String> done)
    {
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buffer, true));
        try {
            main.run();
            for (int wait = 0; !done.test(buffer.toString()) && wait < 300; wait++) Thread.sleep(200);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        } finally {
            System.setOut(out);
        }
        return buffer.toString();
    }

    @Test
    public void getSecurityValues() throws Exception
    {
        String log = run(() -> GetSecurityValues.main(new String[0]));
        assertFalse(log, log.contains("Failed to load Logger"));
        // the encrypted value is the one the settings hold for the database password "repository"
        assertTrue(log, log.contains("for=\"repository\" property=\""
            + IngestTest.local.getProperty("adminManager_MYSQL.password") + "\""));
        String hash = Base64.getEncoder().encodeToString(
            MessageDigest.getInstance("MD5").digest("sysadmin".getBytes("UTF-8")));
        assertTrue(log, log.contains("for=\"sysadmin\" password=\"" + hash + "\""));
    }

    /** the sample load and harvest files (QA.properties ListAttribUpdate.*) on the seeded access groups */
    @Test
    public void listAttribUpdateCreatesAnAttributeRowPerHarvestedURL() throws Exception
    {
        SeedAdminDatabaseTest.seed();
        ListAttribUpdate.main(new String[0]);
        Properties row = admin("GetRow", "accessgrpattrib", "accessgroupid", "calcountsA1I1", "seq", "1")
            .getResultRows()[0];
        assertEquals("rightsURL", row.getProperty("name"));
        assertEquals("http://localhost:8093/calcounts/rights.html", row.getProperty("value"));
        assertEquals("publicURL", admin("GetRow", "accessgrpattrib", "accessgroupid", "calcountsA1I1", "seq", "0")
            .getResultRows()[0].getProperty("name"));
        // a harvest line without a public URL numbers its rights URL 0
        assertEquals("rightsURL", admin("GetRow", "accessgrpattrib", "accessgroupid", "cdlqaA1I2", "seq", "0")
            .getResultRows()[0].getProperty("name"));
        // a harvest line with two NULLs, and a load line with no harvest line, give no rows
        assertNull(admin("GetRows", "accessgrpattrib", "accessgroupid", "cdlqaA2I1").getResultRows());
        assertNull(admin("GetRows", "accessgrpattrib", "accessgroupid", "accessgroup01").getResultRows());
    }

    interface Main { void main(String[] args) throws Exception; }

    /** runs a main that may throw, without arguments */
    static String run(Main main)
    {
        return run(() -> {
            try { main.main(new String[0]); } catch (Exception e) { throw new RuntimeException(e); }
        });
    }

    /** writes an input file of the Dublin Core updaters under their userHome (test FrameworkLocal) */
    static void input(String name, String... lines) throws Exception
    {
        File home = new File("target/test-var/qa");
        home.mkdirs();
        Files.write(new File(home, name).toPath(), (String.join("\n", lines) + "\n").getBytes("UTF-8"));
    }

    /** the Dublin Core rows of an object with the given name, as qualifier=value */
    static List<String> dc(String oid, String name) throws Exception
    {
        List<String> values = new java.util.ArrayList<>();
        for (String[] row : IngestTest.rows("SELECT qualifier, value FROM do_dublincore WHERE objectid = ? AND name = ? ORDER BY seq", oid, name))
            values.add(row[0] + "=" + row[1]);
        return values;
    }

    @Test
    public void dublinCoreGeoLocUpdate() throws Exception
    {
        IngestTest.setUp();
        String oid = IngestTest.add("geo-" + IngestTest.RUN, "A place", "page.jpg");
        String other = IngestTest.add("geo2-" + IngestTest.RUN, "Other place", "page.jpg");
        input("dcGeoLocNames.txt", "7001 California", "7002 San Francisco Bay Area", "7003 Marin County");
        // a blank line is not counted; a non-numeric code and a wrong keyword leave the object as it was
        input("dcGeoLocUpdate.txt", oid + " Coverage tgnadmin 7001 7002", "", other + " Coverage tgnadmin 7003 x",
            other + " Subject normal 7003");
        String log = run(DublinCoreGeoLocUpdate::main);
        assertTrue(log, log.contains("Total read = 3, Total updated = 1"));
        assertEquals(List.of("tgnadmin=California", "number=7001", "tgnadmin=San Francisco Bay Area", "number=7002"), dc(oid, "coverage"));
        assertEquals("A place", IngestTest.title(oid));
        assertEquals(List.of(), dc(other, "coverage"));
    }

    @Test
    public void dublinCoreTopicUpdate() throws Exception
    {
        IngestTest.setUp();
        String oid = IngestTest.add("topic-" + IngestTest.RUN, "Hills", "page.jpg");
        input("dcCategoryNames.txt", "1 Places", "2 Nature");
        input("dcTopicNames.txt", "10 Bays and harbors", "11 Hills");
        input("dcCategoryTopics.txt", "1 10", "2 10 11");
        // topic 12 has no category: skipped, the others are written; a second run replaces the first one's rows
        input("dcTopicUpdate.txt", oid + " Subject normal 10");
        run(DublinCoreTopicUpdate::main);
        // a topic in two categories gives a row for each
        assertEquals(List.of("normal=Places::Bays and harbors", "number=1::10", "normal=Nature::Bays and harbors", "number=2::10"),
            dc(oid, "subject"));
        input("dcTopicUpdate.txt", oid + " Subject normal 11 12");
        String log = run(DublinCoreTopicUpdate::main);
        assertTrue(log, log.contains("Total read = 1, Total updated = 1"));
        assertEquals(List.of("normal=Nature::Hills", "number=2::11"), dc(oid, "subject"));
        assertEquals(List.of("accessURL=" + TestServer.FILES + "page.jpg", "view=amwest"), dc(oid, "cdl"));
        assertEquals("Hills", IngestTest.title(oid));
    }
}
