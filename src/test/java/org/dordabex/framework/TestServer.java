package org.dordabex.framework;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URLEncoder;

import org.eclipse.jetty.server.Handler;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.handler.ContextHandler;
import org.eclipse.jetty.server.handler.ContextHandlerCollection;
import org.eclipse.jetty.server.handler.ResourceHandler;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * Starts, once per test run, the web application from src/main/webapp in an
 * embedded Jetty on localhost:18080, with the stand-in servers it calls
 * (ports as in src/test/resources/resources/FrameworkLocal.properties).
 * The same Jetty serves the files under {@link #WWW} at {@link #FILES}
 * (METS documents and components the tests ingest), and Apache httpd
 * (bin/httpd) serves them with WebDAV at {@link #DAV} (staged files).
 */
public class TestServer
{
    public static final String URL = "http://localhost:18080";
    public static final String FILES = URL + "/files/";
    public static final String WWW = "target/test-var/www";
    public static final String DAV = "http://localhost:18093/";

    private static Server server = null;

    public static synchronized void start() throws Exception
    {
        if (server != null) return;
        noid.NoidMinter.start(18091, "13030");
        metalib.XServer.start(18092, "stubs/metalib/XServer.properties");
        server = new Server(new InetSocketAddress("localhost", 18080));
        WebAppContext context = new WebAppContext("src/main/webapp", "/");
        context.setParentLoaderPriority(true);
        new File(WWW).mkdirs();
        ResourceHandler files = new ResourceHandler();
        files.setResourceBase(WWW);
        files.setDirectoriesListed(false);
        ContextHandler filesContext = new ContextHandler("/files");
        filesContext.setHandler(files);
        ContextHandlerCollection contexts = new ContextHandlerCollection();
        contexts.setHandlers(new Handler[] { filesContext, context });
        server.setHandler(contexts);
        server.start();
        httpd("start");
        Runtime.getRuntime().addShutdownHook(new Thread(() -> httpd("stop")));
    }

    /** a GET of a servlet of the web application; pairs are parameter names and values */
    static HttpURLConnection get(String path, String... pairs) throws Exception
    {
        StringBuilder query = new StringBuilder();
        for (int i = 0; i < pairs.length; i += 2)
            query.append(i == 0 ? "?" : "&").append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
        return (HttpURLConnection) new java.net.URL(URL + path + query).openConnection();
    }

    static void httpd(String action)
    {
        try {
            new ProcessBuilder("bin/httpd", action, "18093", WWW).inheritIO().start().waitFor();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
