/*
 * Checks the admin service through AdminClient as the bootstrap administrator. request() sends any
 * request as any caller, and admin() sends it as sysadmin and asserts status 0. The other service
 * tests use admin() and status() to set up and check their rows. TABLES drives one create, get,
 * update, find, remove and get cycle per table. Every key value gets the ".test." prefix and the
 * RUN suffix, so AdminClientTestCleanUp can find leftover rows and reruns do not collide.
 */
package org.dordabex.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.dordabex.framework.client.AdminClient;
import org.dordabex.framework.dataModel.RequestPackage;
import org.dordabex.framework.dataModel.ResultPackage;
import org.dordabex.framework.security.SecurityUtil;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * CreateRow, GetRow, GetRows, UpdateRow and RemoveRow on the admin tables through AdminClient,
 * as the bootstrap system administrator sysadmin/sysadmin.
 */
public class AdminServiceTest
{
    /** Makes the keys of this run's rows unique, so the class may run again on the same database. */
    static final String RUN = Long.toString(System.currentTimeMillis(), 36);

    @BeforeClass
    public static void startServer() throws Exception
    {
        // Each test class starts the server in its own @BeforeClass; no test here runs without it.
        TestServer.start();
    }

    /** Sends an admin request; pairs are column names and values. */
    static ResultPackage request(String admin, String authCode, String requestType, String tableID,
            String... pairs) throws Exception
    {
        RequestPackage request = new RequestPackage();
        request.setRequestProp("userID", admin);
        request.setRequestProp("authCode", authCode);
        request.setRequestProp("service", "PRESERVE");
        request.setRequestProp("requestType", requestType);
        request.setRequestProp("tableID", tableID);
        for (int i = 0; i < pairs.length; i += 2)
            request.setRequestProp(pairs[i], pairs[i + 1]);
        return new AdminClient().request(request);
    }

    /** Sends an admin request as sysadmin and checks that it succeeds. */
    static ResultPackage admin(String requestType, String tableID, String... pairs) throws Exception
    {
        ResultPackage result = request("sysadmin", "sysadmin", requestType, tableID, pairs);
        // statusMessage is the assertion message, so a failing request shows why it failed.
        assertEquals(result.getResultProp().getProperty("statusMessage"), "0",
                result.getResultProp().getProperty("status"));
        return result;
    }

    static String status(ResultPackage result)
    {
        return result.getResultProp().getProperty("status");
    }

    /** For each table: its key columns, the columns of a row, and a column to change. */
    private static final String[][] TABLES = {
        { "producer", "producerid", "producerid=p", "name=Producer", "name" },
        { "role", "roleid", "roleid=r", "description=Role", "description" },
        { "agreement", "agreementid", "agreementid=a", "producerid=p", "description" },
        { "accessgroup", "accessgroupid", "accessgroupid=g", "name=Group", "agreementid=a", "name" },
        { "accessgrpattrib", "accessgroupid,seq", "accessgroupid=g", "seq=1", "name=n", "value=v", "value" },
        { "accessgrpmember", "accessgroupid,userid", "accessgroupid=g", "userid=u", "roleid=r", "roleid" },
        { "collection", "collectionid", "collectionid=c", "accessgroupid=g", "name" },
        { "project", "projectid", "projectid=j", "description=Project", "description" },
        { "service", "serviceid", "serviceid=s", "description=Service", "description" },
        { "user", "userid", "userid=u", "name=User", "password=pw", "name" },
        { "systemadmin", "adminid", "adminid=d", "roleid=sysadmin", "name=Admin", "password=pw", "name" },
        { "transaction", "transactionid", "transactionid=t", "versionid=1", "fileid=f", "status=0",
                "serviceid=PRESERVE", "api=admin", "requesttype=CreateRow", "userid=u", "statusmessage" },
    };

    @Test
    public void eachRequestTypeOnEveryTable() throws Exception
    {
        for (String[] table : TABLES)
        {
            String tableID = table[0];
            List<String> keyNames = Arrays.asList(table[1].split(","));
            List<String> row = new ArrayList<String>();
            List<String> keys = new ArrayList<String>();
            // Skips the table name and key list at the start and the column to change at the end.
            for (int i = 2; i < table.length - 1; i++)
            {
                // "seq=1" gives ["seq", "1"], and "userid=u" gives ["userid", "u"].
                String[] kv = table[i].split("=");
                boolean key = keyNames.contains(kv[0]);
                row.add(kv[0]);
                // Key values become, for example, ".test.u" plus RUN; seq keeps "1" because
                // accessgroupid already makes the row unique. Non-key values stay as written.
                row.add(key && !kv[0].equals("seq") ? ".test." + kv[1] + RUN : kv[1]);
                // keys keeps the key columns in table order; for accessgrpattrib that is
                // accessgroupid, ".test.g"+RUN, seq, "1".
                if (key) { keys.add(kv[0]); keys.add(row.get(row.size() - 1)); }
            }
            String[] keyPairs = keys.toArray(new String[0]);
            String column = table[table.length - 1];
            // Unique per run, so GetRows by this value must find exactly the row just updated.
            String value = "changed" + RUN;

            admin("CreateRow", tableID, row.toArray(new String[0]));
            Properties[] rows = admin("GetRow", tableID, keyPairs).getResultRows();
            assertEquals(tableID, 1, rows.length);
            // Only the first key column is compared.
            assertEquals(tableID, keyPairs[1], rows[0].getProperty(keyPairs[0]));

            // keyPairs was copied before this, so it still holds only the key pairs.
            keys.add(column);
            keys.add(value);
            admin("UpdateRow", tableID, keys.toArray(new String[0]));
            rows = admin("GetRows", tableID, column, value).getResultRows();
            assertEquals(tableID, 1, rows.length);
            assertEquals(tableID, keyPairs[1], rows[0].getProperty(keyPairs[0]));

            admin("RemoveRow", tableID, keyPairs);
            // A removed row answers null rows, not an empty array.
            assertNull(tableID, admin("GetRow", tableID, keyPairs).getResultRows());
        }
    }

    @Test
    public void updateRowChangesOnlyTheAttributeRowNamedBySeq() throws Exception
    {
        String group = ".test.attr" + RUN;
        // Both rows share the group and differ only in seq, so the update must pick its row by
        // both keys.
        admin("CreateRow", "accessgrpattrib", "accessgroupid", group, "seq", "1", "name", "a", "value", "one");
        admin("CreateRow", "accessgrpattrib", "accessgroupid", group, "seq", "2", "name", "b", "value", "two");
        admin("UpdateRow", "accessgrpattrib", "accessgroupid", group, "seq", "2", "value", "changed");
        assertEquals("one", admin("GetRow", "accessgrpattrib", "accessgroupid", group, "seq", "1")
                .getResultRows()[0].getProperty("value"));
        assertEquals("changed", admin("GetRow", "accessgrpattrib", "accessgroupid", group, "seq", "2")
                .getResultRows()[0].getProperty("value"));
        admin("RemoveRow", "accessgrpattrib", "accessgroupid", group, "seq", "1");
        admin("RemoveRow", "accessgrpattrib", "accessgroupid", group, "seq", "2");
    }

    @Test
    public void passwordsAreStoredHashedAndANewSystemAdminMayUseTheService() throws Exception
    {
        String user = ".test.pwuser" + RUN;
        admin("CreateRow", "user", "userid", user, "name", "User", "password", "secret");
        // The stored password is SecurityUtil.encrypt of the plain text, both on create and on
        // update.
        assertEquals(SecurityUtil.encrypt("secret"),
                admin("GetRow", "user", "userid", user).getResultRows()[0].getProperty("password"));
        admin("UpdateRow", "user", "userid", user, "password", "other");
        assertEquals(SecurityUtil.encrypt("other"),
                admin("GetRow", "user", "userid", user).getResultRows()[0].getProperty("password"));

        String sysadmin = ".test.pwadmin" + RUN;
        admin("CreateRow", "systemadmin", "adminid", sysadmin, "roleid", "sysadmin", "name", "Admin",
                "password", "secret");
        assertEquals(SecurityUtil.encrypt("secret"), admin("GetRow", "systemadmin", "adminid", sysadmin)
                .getResultRows()[0].getProperty("password"));
        // The new administrator logs in with the plain text, which the service checks against the
        // stored form.
        assertEquals("0", status(request(sysadmin, "secret", "GetRow", "user", "userid", user)));

        admin("RemoveRow", "user", "userid", user);
        admin("RemoveRow", "systemadmin", "adminid", sysadmin);
    }

    @Test
    public void callerWhoIsNoSystemAdminOrGivesAWrongPasswordIsRefused() throws Exception
    {
        String user = ".test.nosysadmin" + RUN;
        admin("CreateRow", "user", "userid", user, "name", "User", "password", "secret");
        for (String requestType : new String[] { "CreateRow", "GetRow", "GetRows", "UpdateRow", "RemoveRow" })
        {
            // For every request type, a user who is no system administrator and sysadmin with a
            // wrong password both get 161.
            assertEquals(requestType, "161",
                    status(request(user, "secret", requestType, "role", "roleid", ".test.refused" + RUN)));
            assertEquals(requestType, "161",
                    status(request("sysadmin", "wrong", requestType, "role", "roleid", ".test.refused" + RUN)));
        }
        // No refused CreateRow made the role.
        assertNull(admin("GetRow", "role", "roleid", ".test.refused" + RUN).getResultRows());
        admin("RemoveRow", "user", "userid", user);
    }

    @Test
    public void rowWithoutARequiredColumnIsRefused() throws Exception
    {
        String user = ".test.noname" + RUN;
        ResultPackage result = request("sysadmin", "sysadmin", "CreateRow", "user", "userid", user,
                "password", "secret");
        // A user row without its name is refused with 1002 and is not created.
        assertEquals("1002", status(result));
        assertNull(admin("GetRow", "user", "userid", user).getResultRows());
    }
}
