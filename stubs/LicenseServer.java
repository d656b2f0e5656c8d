/*
 * Stand-in for the online licence activation server that InitCryptoSafely asks when no licence
 * is embedded in the library or lies beside it. The real server can't be had here. This one
 * listens on 127.0.0.1 only and refuses every request with HTTP 403: it never hands out a licence.
 *
 * Start: java stubs/LicenseServer.java PORT
 */
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

public class LicenseServer {

    public static void main(String[] args) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(403, -1);
            exchange.close();
        });
        server.start();
        System.out.println("Licence server stand-in refusing every request on 127.0.0.1:" + args[0]);
    }
}
