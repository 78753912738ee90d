/*
 * Loads the seed file into the admin database through qa/SeedAdminDatabase, only if user pingo is
 * not there yet. Other test classes call seed() before tests that need the seeded users, and it is
 * synchronized so concurrent callers cannot load the file twice. The tests check the loaded rows,
 * that a second load is refused with status 1100, and the membership changes made by
 * qa/AccountTestSimple.
 */
package org.dordabex.framework;

import static org.dordabex.framework.AdminServiceTest.admin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.Properties;

import org.dordabex.framework.qa.AccountTestSimple;
import org.dordabex.framework.qa.SeedAdminDatabase;
import org.dordabex.framework.security.SecurityUtil;
import org.dordabex.framework.utility.FrameworkException;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * qa/SeedAdminDatabase loads the seed file (resources/seedAdminDatabase.txt) through the Admin
 * service and refuses to load it a second time; qa/AccountTestSimple runs on the seeded rows.
 */
public class SeedAdminDatabaseTest
{
    /** Loads the seed file once into the test database (the users of QA.properties and their groups). */
    public static synchronized void seed() throws Exception
    {
        // Callers from other classes may reach this before their own server start, so seed()
        // starts the server itself.
        TestServer.start();
        // Null rows mean there is no pingo user, and that absence is taken as a sign that the seed
        // has not been loaded.
        if (admin("GetRow", "user", "userid", "pingo").getResultRows() == null)
            SeedAdminDatabase.main(new String[0]);
    }

    @BeforeClass
    public static void startServer() throws Exception
    {
        TestServer.start();
    }

    @Test
    public void seedLoadsItsRowsAndASecondRunFindsThemPresent() throws Exception
    {
        seed();
        Properties pingo = admin("GetRow", "user", "userid", "pingo").getResultRows()[0];
        // The password is stored encrypted, so the expected value is encrypted the same way.
        assertEquals(SecurityUtil.encrypt("pingo"), pingo.getProperty("password"));
        assertEquals(4, admin("GetRows", "accessgrpmember", "userid", "qaadmin", "roleid", "admin")
                .getResultRows().length);
        assertEquals(1, admin("GetRow", "transaction", "transactionid", "seed-0001").getResultRows().length);
        try
        {
            // The rows are already present from seed() above, so this run must throw instead of
            // loading them again.
            SeedAdminDatabase.main(new String[0]);
            fail("second run loaded the rows again");
        }
        catch (FrameworkException fe)
        {
            assertEquals(1100, fe.getStatus());
        }
    }

    @Test
    public void accountTestSimpleRunsToItsEnd() throws Exception
    {
        seed();
        AccountTestSimple.main(new String[0]);
        // After the run, cdlQAconsumer is a member of cdlqaA1I1 with role c and has no row at all
        // in calcountsA1I1.
        assertEquals(1, admin("GetRow", "accessgrpmember", "accessgroupid", "cdlqaA1I1",
                "userid", "cdlQAconsumer", "roleid", "c").getResultRows().length);
        assertEquals(null, admin("GetRow", "accessgrpmember", "accessgroupid", "calcountsA1I1",
                "userid", "cdlQAconsumer").getResultRows());
    }
}
