// Stand-in for the MetaLib X-Server: a small HTTP server on localhost that takes the POST
// "xml=<x_server_request>...</x_server_request>" MetasearchManager_METALIB sends and answers an
// <x_server_response>. It checks the login user and password against its settings and opens a
// session, checks a patron's id and password for an institute (bor_authentication), and lists the
// quick sets of an institute and the resources of a quick set. The settings, patrons, quick sets
// and resources are plain data in a properties file (stubs/metalib/XServer.properties).
// An unknown or expired session or unreadable XML answers a global_error, any other failure a
// local_error.
package metalib;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class XServer
{
    private final Properties settings = new Properties();
    /** session id -> time of its last use */
    private final Map<String, Long> sessions = new ConcurrentHashMap<String, Long>();

    /**
     * Usage: XServer [port] [settings file]
     */
    public static void main(String[] args) throws Exception
    {
        int port = (args.length > 0) ? Integer.parseInt(args[0]) : 8092;
        String file = (args.length > 1) ? args[1] : "stubs/metalib/XServer.properties";
        start(port, file);
        System.out.println("X-Server listening on localhost:" + port);
    }

    public static HttpServer start(int port, String settingsFile) throws Exception
    {
        final XServer xServer = new XServer();
        try (InputStream in = new FileInputStream(settingsFile)) {
            xServer.settings.load(in);
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", (HttpExchange exchange) -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            exchange.getRequestBody().transferTo(body);
            byte[] bytes = xServer.answer(body.toString("UTF-8")).getBytes("UTF-8");
            exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
            exchange.sendResponseHeaders(200, bytes.length);
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
            out.close();
        });
        server.start();
        return server;
    }

    /** The x_server_response to a posted "xml=<x_server_request>" body. */
    String answer(String body)
    {
        Element request;
        try {
            // the form value, URL-decoded as a server decodes a posted form
            String xml = URLDecoder.decode(body.startsWith("xml=") ? body.substring(4) : body, "UTF-8");
            request = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml))).getDocumentElement();
        } catch (Exception e) {
            return response(error("global_error", "2000", "Bad XML: " + e.getMessage()));
        }
        Element operation = firstChild(request, null);
        if (!request.getTagName().equals("x_server_request") || operation == null)
            return response(error("global_error", "2000", "Bad XML: no x_server_request"));
        String name = operation.getTagName();
        if (name.equals("login_request"))
            return response(login(operation));
        String session = text(operation, "session_id");
        if (!sessionAlive(session))
            return response(error("global_error", "2010", "Session " + session + " is not valid or has timed out"));
        if (name.equals("bor_authentication_request"))
            return response(borAuthentication(operation));
        if (name.equals("retrieve_quick_sets_request"))
            return response(quickSets(firstChild(operation, "quick_sets_association")));
        if (name.equals("retrieve_resources_by_quick_sets_request"))
            return response(resources(text(operation, "quick_sets_id")));
        return response(error("local_error", "2020", "Unknown request " + name));
    }

    private String login(Element request)
    {
        boolean ok = settings.getProperty("login.user", "").equals(text(request, "user_name"))
                && settings.getProperty("login.password", "").equals(text(request, "user_password"));
        StringBuilder sb = new StringBuilder("<login_response><auth>" + (ok ? "Y" : "N") + "</auth>");
        if (ok) {
            String session = UUID.randomUUID().toString().replace("-", "").toUpperCase();
            sessions.put(session, System.currentTimeMillis());
            element(sb, "session_id", session);
        }
        return sb.append("</login_response>").toString();
    }

    /** Patron id (source_id) and password (verification) of an institute. */
    private String borAuthentication(Element request)
    {
        String patron = text(request, "source_id");
        String institute = text(request, "institute");
        String password = settings.getProperty("patron." + institute + "." + patron);
        boolean ok = password != null && password.equals(text(request, "verification"));
        StringBuilder sb = new StringBuilder("<bor_authentication_response><auth>" + (ok ? "Y" : "N") + "</auth>");
        if (ok) element(sb, "bor_id", institute + "-" + patron);
        return sb.append("</bor_authentication_response>").toString();
    }

    /** The quick sets of the institute named in the association. */
    private String quickSets(Element association)
    {
        String institute = (association == null) ? null : text(association, "institute");
        StringBuilder sb = new StringBuilder("<retrieve_quick_sets_response>");
        for (String id : list("quickset." + institute)) {
            sb.append("<set_info>");
            element(sb, "quick_sets_id", id);
            element(sb, "quick_sets_name", settings.getProperty("quickset." + id + ".name", id));
            element(sb, "institute", institute);
            sb.append("</set_info>");
        }
        return sb.append("</retrieve_quick_sets_response>").toString();
    }

    private String resources(String quickSetsID)
    {
        StringBuilder sb = new StringBuilder("<retrieve_resource_by_quick_set_response>");
        for (String id : list("quickset." + quickSetsID + ".resources")) {
            sb.append("<source_info>");
            element(sb, "source_id", id);
            element(sb, "source_name", settings.getProperty("resource." + id + ".name", id));
            sb.append("</source_info>");
        }
        return sb.append("</retrieve_resource_by_quick_set_response>").toString();
    }

    private boolean sessionAlive(String session)
    {
        Long lastUse = (session == null) ? null : sessions.get(session);
        long timeout = 60000L * Long.parseLong(settings.getProperty("session.timeout", "30"));
        if (lastUse == null || System.currentTimeMillis() - lastUse > timeout) {
            if (session != null) sessions.remove(session);
            return false;
        }
        sessions.put(session, System.currentTimeMillis());
        return true;
    }

    private String[] list(String key)
    {
        String value = settings.getProperty(key, "").trim();
        return value.isEmpty() ? new String[0] : value.split("\\s*,\\s*");
    }

    private String response(String content)
    {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<x_server_response metalib_version=\""
            + escape(settings.getProperty("version", "")) + "\">" + content + "</x_server_response>\n";
    }

    private static String error(String kind, String code, String message)
    {
        StringBuilder sb = new StringBuilder("<" + kind + ">");
        element(sb, "error_code", code);
        element(sb, "error_text", message);
        return sb.append("</" + kind + ">").toString();
    }

    private static void element(StringBuilder sb, String name, String value)
    {
        sb.append('<').append(name).append('>').append(escape(value)).append("</").append(name).append('>');
    }

    private static Element firstChild(Element parent, String name)
    {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element && (name == null || n.getNodeName().equals(name)))
                return (Element) n;
        return null;
    }

    private static String text(Element parent, String name)
    {
        Element e = firstChild(parent, name);
        return (e == null) ? null : e.getTextContent();
    }

    private static String escape(String s)
    {
        if (s == null) return "";
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
