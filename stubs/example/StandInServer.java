/*
 * Stand-in for the app's web servers (versions.example for the version check, splash-server.example
 * for the splash pictures): a plain HTTP file server on this machine. The JVM reaches it as its
 * HTTP proxy (the settings http.proxyHost and http.proxyPort), so the app's URLs stay as they are.
 * A request for http://<host>/<path> is answered with the file <root>/<host>/<path>, or 404.
 */
package example;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;

public final class StandInServer {
    private final HttpServer server;
    private final File root;

    private StandInServer(File root, int port) throws IOException {
        this.root = root.getCanonicalFile();
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", this::answer);
        server.start();
    }

    public static StandInServer start(File root, int port) throws IOException {
        return new StandInServer(root, port);
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String host = uri.getHost() != null ? uri.getHost()
                : exchange.getRequestHeaders().getFirst("Host").replaceAll(":.*", "");
        File file = new File(root, host + uri.getPath()).getCanonicalFile();
        if (file.isFile() && file.getPath().startsWith(root.getPath() + File.separator)) {
            byte[] body = Files.readAllBytes(file.toPath());
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        } else {
            exchange.sendResponseHeaders(404, -1);
        }
        exchange.close();
    }
}
