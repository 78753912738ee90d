// Stand-in for a NOID minter server: a small HTTP server on localhost that
// answers "?mint+N" with N lines "id: <naan>/<id>" of new, unique identifiers
// and "?validate+<id>" (or "?get+<id>") with the line "id: <id>".
package noid;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class NoidMinter
{
    private static long counter = System.currentTimeMillis();

    /**
     * Usage: NoidMinter [port] [naan]
     */
    public static void main(String[] args) throws Exception
    {
        int port = (args.length > 0) ? Integer.parseInt(args[0]) : 8091;
        String naan = (args.length > 1) ? args[1] : "13030";
        start(port, naan);
        System.out.println("NOID minter listening on localhost:" + port);
    }

    public static HttpServer start(int port, final String naan) throws Exception
    {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", (HttpExchange exchange) -> {
            String query = exchange.getRequestURI().getRawQuery();
            String[] words = (query == null) ? new String[0] : query.split("[+ ]|%20", 2);
            StringBuffer answer = new StringBuffer();
            int status = 200;
            if (words.length > 0 && words[0].equals("mint")) {
                int count = (words.length > 1) ? Integer.parseInt(words[1].trim()) : 1;
                for (int i = 0; i < count; i++) {
                    answer.append("id: " + naan + "/" + mint() + "\n");
                }
            } else if (words.length > 1 && (words[0].equals("validate") || words[0].equals("get"))) {
                answer.append("id: " + words[1] + "\n");
            } else {
                status = 400;
                answer.append("error: unknown command\n");
            }
            byte[] bytes = answer.toString().getBytes("UTF-8");
            exchange.getResponseHeaders().set("Content-Type", "text/plain");
            exchange.sendResponseHeaders(status, bytes.length);
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
            out.close();
        });
        server.start();
        return server;
    }

    /**
     * a new identifier: "fk" and a base 36 number that grows with the clock, so
     * it is not given twice, not even after a restart
     */
    private static synchronized String mint()
    {
        counter = Math.max(counter + 1, System.currentTimeMillis());
        return "fk" + Long.toString(counter, 36);
    }
}
