/*
 * Tests the metasearch service end to end: a test server is started before any test runs, then
 * most tests build a RequestPackage for service PRESERVE and campus UCB, send it through
 * MetasearchClient, and check the properties or rows of the returned ResultPackage. One test skips
 * the client and posts a raw SOAP envelope over HTTP, checking a refusal that the client would
 * never send.
 */
package org.dordabex.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

import org.dordabex.framework.client.MetasearchClient;
import org.dordabex.framework.dataModel.RequestPackage;
import org.dordabex.framework.dataModel.ResultPackage;
import org.dordabex.framework.utility.PropertiesUtil;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Connection and Ping of the metasearch service through MetasearchClient, against the X-Server
 * stand-in (patrons and quick sets of stubs/metalib/XServer.properties).
 */
public class MetasearchServiceTest
{
    /**
     * JUnit runs this once for the whole class, so every test talks to the same running server.
     */
    @BeforeClass
    public static void startServer() throws Exception
    {
        TestServer.start();
    }

    /**
     * Null arguments are passed straight on as request properties. The helper fails the calling
     * test unless the reply status is "0", so the callers only check the payload.
     */
    private ResultPackage request(String requestType, String userID, String authCode, String objectParts)
        throws Exception
    {
        RequestPackage request = new RequestPackage();
        request.setRequestProp("requestType", requestType);
        request.setRequestProp("service", "PRESERVE");
        request.setRequestProp("userID", userID);
        request.setRequestProp("authCode", authCode);
        request.setRequestProp("clientCampus", "UCB");
        request.setRequestProp("objectParts", objectParts);
        ResultPackage result = new MetasearchClient().request(request);
        // The whole result property set is the failure message, so a non-zero status shows the
        // full reply.
        assertEquals(result.getResultProp().toString(), "0", result.getResultProp().getProperty("status"));
        return result;
    }

    @Test
    public void connectionAuthorisesThePatron() throws Exception
    {
        Properties good = request("Connection", "ucb0001", "ucbpass1", null).getResultProp();
        assertEquals("Metalib:4.00", good.getProperty("metasearchManager.version"));
        assertEquals("Y", good.getProperty("metasearchManager.authorized"));
        assertNotNull(good.getProperty("metasearchManager.transactionID"));

        // the same manager, so a wrong password must turn the earlier "Y" into "N"
        Properties wrong = request("Connection", "ucb0001", "wrong", null).getResultProp();
        assertEquals("N", wrong.getProperty("metasearchManager.authorized"));

        // a password with a plus sign and an ampersand reaches the X-Server as typed
        Properties typed = request("Connection", "ucb0002", "ucb+pass&2", null).getResultProp();
        assertEquals("Y", typed.getProperty("metasearchManager.authorized"));
    }

    @Test
    public void connectionWithoutAuthCodeIsRefusedAsIncomplete() throws Exception
    {
        // posted as is: MetasearchClient would refuse it before sending
        HttpURLConnection post = TestServer.get("/metasearch");
        // Without doOutput the connection has no request body to write, and writing that body
        // makes the request a POST.
        post.setDoOutput(true);
        post.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
        try (OutputStream out = post.getOutputStream()) {
            out.write(("<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                + "<Connection><requestType>Connection</requestType><userID>ucb0001</userID><service>PRESERVE</service></Connection>"
                + "</soap:Body></soap:Envelope>").getBytes("UTF-8"));
        }
        // getInputStream throws on an HTTP error code, so this refusal has to arrive with a
        // success code and carry its status in the body.
        String reply = new String(post.getInputStream().readAllBytes(), "UTF-8");
        // String.matches must cover the whole reply, and (?s) lets the dot span line breaks in the
        // XML.
        assertTrue(reply, reply.matches("(?s).*<status>1002</status>.*"));
    }

    @Test
    public void connectionListsTheQuickSets() throws Exception
    {
        // "LISTSETS" as objectParts makes the reply carry one row per quick set.
        Properties[] rows = request("Connection", "ucb0001", "ucbpass1", "LISTSETS").getResultRows();
        Set<String> sets = new HashSet<String>();
        // Collecting the ids into a set makes the check ignore row order and duplicate rows. Each
        // row is decoded before its id is read.
        for (int i = 0; i < rows.length; i++)
            sets.add(PropertiesUtil.decodeProperties(rows[i]).getProperty("quick_sets_id"));
        assertEquals(Set.of("QS-GENERAL", "QS-UCB-SCIENCE"), sets);
    }

    @Test
    public void pingAnswersTheXServerStatus() throws Exception
    {
        Properties[] rows = request("Ping", null, null, null).getResultRows();
        // This check ensures that rows[0] exists before it is read.
        assertTrue(rows.length > 0);
        Properties row = PropertiesUtil.decodeProperties(rows[0]);
        assertEquals("Y", row.getProperty("metasearchManager.connected"));
        assertEquals("Metalib:4.00", row.getProperty("metasearchManager.version"));
    }
}
