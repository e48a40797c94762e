package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the web server of a remote component (a separate product server that registers
 * with the portal): it serves the documents it is given by path, such as the registration document
 * the portal's component synchronizer fetches at {@code /<component name>/component} and the pages
 * of the component's portlets, and answers 404 for any other path.
 * <p>
 * From the command line: {@code java standin.ComponentWebServer <port> <path>=<file> ...}.
 */
public class ComponentWebServer {

    private final HttpServer server;
    private final Map<String, String> documents = new ConcurrentHashMap<String, String>();
    private final List<String> received = new CopyOnWriteArrayList<String>();

    private ComponentWebServer(HttpServer server) {
        this.server = server;
        server.createContext("/", this::handle);
        server.start();
    }

    /**
     * Starts a server on all addresses of the host.
     *
     * @param port the port, 0 for any free one
     * @return the running server
     * @throws IOException when the port cannot be bound
     */
    public static ComponentWebServer start(int port) throws IOException {
        return new ComponentWebServer(HttpServer.create(new InetSocketAddress(port), 0));
    }

    /**
     * Serves a document at a path; a path ending in ".xml" or "/component" is served as XML,
     * others as HTML.
     */
    public void put(String path, String document) {
        documents.put(path, document);
    }

    /**
     * @return the paths requested so far, in order
     */
    public List<String> received() {
        return received;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        received.add(path);
        String document = documents.get(path);
        byte[] body = (document == null ? "" : document).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type",
                (path.endsWith(".xml") || path.endsWith("/component") ? "application/xml" : "text/html")
                        + "; charset=utf-8");
        exchange.sendResponseHeaders(document == null ? 404 : 200, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        ComponentWebServer server = start(Integer.parseInt(args[0]));
        for (int i = 1; i < args.length; i++) {
            int split = args[i].indexOf('=');
            server.put(args[i].substring(0, split),
                    new String(Files.readAllBytes(Paths.get(args[i].substring(split + 1))), StandardCharsets.UTF_8));
        }
    }
}
