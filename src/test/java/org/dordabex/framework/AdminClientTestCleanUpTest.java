/*
 * Creates role, user and membership rows with and without the ".test." prefix, runs
 * AdminClientTestCleanUp's main and checks which rows are left.
 */
package org.dordabex.framework;

import static org.dordabex.framework.AdminServiceTest.admin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.dordabex.framework.qa.AdminClientTestCleanUp;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * qa/AdminClientTestCleanUp removes the rows whose key columns all start with ".test." and
 * leaves every other row.
 */
public class AdminClientTestCleanUpTest
{
    static final String RUN = AdminServiceTest.RUN;

    @BeforeClass
    public static void startServer() throws Exception
    {
        TestServer.start();
    }

    @Test
    public void removesTestRowsAndNothingElse() throws Exception
    {
        admin("CreateRow", "role", "roleid", ".test.role" + RUN);
        // Contains ".test." but does not start with it, so the row must stay.
        admin("CreateRow", "role", "roleid", "keep.test.role" + RUN);
        admin("CreateRow", "user", "userid", ".test.user" + RUN, "name", "Test", "password", "pw");
        admin("CreateRow", "accessgrpmember", "accessgroupid", ".test.g" + RUN, "userid", ".test.u" + RUN,
                "roleid", ".test.r" + RUN);
        // Differs from the removed membership only in its roleid, which lacks the prefix, and the
        // cleanup must keep it.
        admin("CreateRow", "accessgrpmember", "accessgroupid", ".test.g" + RUN, "userid", ".test.v" + RUN,
                "roleid", "member");

        AdminClientTestCleanUp.main(new String[0]);

        assertNull(admin("GetRow", "role", "roleid", ".test.role" + RUN).getResultRows());
        assertNull(admin("GetRow", "user", "userid", ".test.user" + RUN).getResultRows());
        assertNull(admin("GetRow", "accessgrpmember", "accessgroupid", ".test.g" + RUN, "userid", ".test.u" + RUN)
                .getResultRows());
        assertEquals(1, admin("GetRow", "accessgrpmember", "accessgroupid", ".test.g" + RUN,
                "userid", ".test.v" + RUN).getResultRows().length);
        assertEquals(1, admin("GetRow", "role", "roleid", "keep.test.role" + RUN).getResultRows().length);
        // The bootstrap administrator and the PRESERVE service, which the other test classes
        // depend on, must survive the cleanup.
        assertEquals(1, admin("GetRow", "systemadmin", "adminid", "sysadmin").getResultRows().length);
        assertEquals(1, admin("GetRow", "service", "serviceid", "PRESERVE").getResultRows().length);
    }
}
