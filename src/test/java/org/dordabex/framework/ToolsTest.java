package org.dordabex.framework;

import static org.dordabex.framework.AdminServiceTest.admin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Properties;

import org.dordabex.framework.qa.GetSecurityValues;
import org.dordabex.framework.qa.ListAttribUpdate;
import org.junit.Test;

/**
 * The command-line tools, through their main.
 */
public class ToolsTest
{
    /** runs a main and returns what it printed (the FileLogger writes to standard output) */
    static String run(Runnable main)
    {
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buffer, true));
        try {
            main.run();
        } finally {
            System.setOut(out);
        }
        return buffer.toString();
    }

    @Test
    public void getSecurityValues() throws Exception
    {
        String log = run(() -> GetSecurityValues.main(new String[0]));
        Properties local = new Properties();
        local.load(getClass().getResourceAsStream("/resources/FrameworkLocal.properties"));
        // the encrypted value is the one the settings hold for the database password "repository"
        assertTrue(log, log.contains("for=\"repository\" property=\""
            + local.getProperty("adminManager_MYSQL.password") + "\""));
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
}
