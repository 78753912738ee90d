package org.dordabex.framework;

import java.net.InetSocketAddress;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * Starts, once per test run, the web application from src/main/webapp in an
 * embedded Jetty on localhost:18080, with the stand-in servers it calls
 * (ports as in src/test/resources/resources/FrameworkLocal.properties).
 */
public class TestServer
{
    public static final String URL = "http://localhost:18080";

    private static Server server = null;

    public static synchronized void start() throws Exception
    {
        if (server != null) return;
        noid.NoidMinter.start(18091, "13030");
        metalib.XServer.start(18092, "stubs/metalib/XServer.properties");
        server = new Server(new InetSocketAddress("localhost", 18080));
        WebAppContext context = new WebAppContext("src/main/webapp", "/");
        context.setParentLoaderPriority(true);
        server.setHandler(context);
        server.start();
    }
}
