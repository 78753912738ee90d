/*
 * Checks that the access, account, admin, enrichment and ingest services each answer a Ping
 * request, sent through each service's own client with service PRESERVE. One shared helper sends
 * the request and checks the reply: status 0, a transaction row that the Admin service records as
 * a Ping, and a first result row that, once decoded, holds ping.Timestamp. One test first seeds
 * the admin database and pings as user pingo, expecting the framework properties to be listed but
 * not the database password.
 */
package org.dordabex.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Properties;

import org.dordabex.framework.client.AccessClient;
import org.dordabex.framework.client.AccountClient;
import org.dordabex.framework.client.AdminClient;
import org.dordabex.framework.client.Client;
import org.dordabex.framework.client.EnrichmentClient;
import org.dordabex.framework.client.IngestClient;
import org.dordabex.framework.dataModel.RequestPackage;
import org.dordabex.framework.dataModel.ResultPackage;
import org.dordabex.framework.utility.PropertiesUtil;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Ping of the access, account, admin, enrichment and ingest services through their
 * clients, as qa/Ping sends it.
 */
public class PingTest
{
    @BeforeClass
    public static void startServer() throws Exception
    {
        TestServer.start();
    }

    private Properties ping(Client client, String service) throws Exception
    {
        // An empty RequestPackage means the request carries no userID or authCode, only the two
        // properties set below.
        return ping(client, service, new RequestPackage());
    }

    private Properties ping(Client client, String service, RequestPackage request) throws Exception
    {
        // These are set after the caller's properties, so they override any service or requestType
        // the caller put in.
        request.setRequestProp("service", service);
        request.setRequestProp("requestType", "Ping");
        ResultPackage result = client.request(request);
        // Any status other than "0" fails here, before the transaction or the rows are read.
        assertEquals("0", result.getResultProp().getProperty("status"));
        // the request is logged in ad_transaction
        String transactionID = result.getResultProp().getProperty("transactionID");
        // Indexing [0] assumes the transaction row exists, so a Ping that was not logged makes the
        // test fail.
        assertEquals("Ping", AdminServiceTest.admin("GetRow", "transaction", "transactionid", transactionID)
            .getResultRows()[0].getProperty("requesttype"));
        Properties[] rows = result.getResultRows();
        assertTrue(rows.length > 0);
        // The rows come back encoded, and decodeProperties gives back readable keys such as
        // ping.Timestamp.
        Properties row = PropertiesUtil.decodeProperties(rows[0]);
        assertNotNull(row.getProperty("ping.Timestamp"));
        return row;
    }

    @Test
    public void pingAccess() throws Exception
    {
        ping(new AccessClient(), "PRESERVE");
    }

    @Test
    public void pingAccount() throws Exception
    {
        ping(new AccountClient(), "PRESERVE");
    }

    @Test
    public void pingAdmin() throws Exception
    {
        ping(new AdminClient(), "PRESERVE");
    }

    @Test
    public void pingAsPingoListsTheFrameworkProperties() throws Exception
    {
        // User pingo comes from the seed file, so the seed must be loaded before the request can
        // be authorized.
        SeedAdminDatabaseTest.seed();
        RequestPackage request = new RequestPackage();
        request.setRequestProp("userID", "pingo");
        request.setRequestProp("authCode", "pingo");
        Properties row = ping(new AdminClient(), "PRESERVE", request);
        assertEquals("org.dordabex.framework.admin.HandlerPing", row.getProperty("class.AdminHandler.Ping"));
        // The listing leaves out the password setting.
        assertEquals(null, row.getProperty("adminManager_MYSQL.password"));
    }

    @Test
    public void pingEnrichment() throws Exception
    {
        ping(new EnrichmentClient(), "PRESERVE");
    }

    @Test
    public void pingIngest() throws Exception
    {
        ping(new IngestClient(), "PRESERVE");
    }
}
