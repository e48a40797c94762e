package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the catalog of a Consul agent, which the portal asks for the data center of its own
 * service ({@code GET /v1/catalog/service/cms} at http://app:8501). It answers
 * {@code GET /v1/catalog/service/<service>} with the instances registered to it, as Consul does (a
 * compact JSON array with Node, Address, Datacenter, ServiceName, ServiceAddress and ServicePort of
 * each instance; an empty array for an unknown service), and 404 for any other path.
 * <p>
 * From the command line: {@code java standin.ConsulServer <port> <service>=<node>@<datacenter> ...}.
 */
public class ConsulServer {

    private final HttpServer server;
    private final Map<String, List<String>> services = new ConcurrentHashMap<String, List<String>>();
    private final List<String> received = new CopyOnWriteArrayList<String>();

    private ConsulServer(HttpServer server) {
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
    public static ConsulServer start(int port) throws IOException {
        return new ConsulServer(HttpServer.create(new InetSocketAddress(port), 0));
    }

    /**
     * Registers an instance of a service on a node of a data center.
     */
    public void register(String service, String node, String address, int servicePort, String datacenter) {
        services.computeIfAbsent(service, name -> new CopyOnWriteArrayList<String>()).add("{\"ID\":\""
                + escape(node + "-" + service) + "\",\"Node\":\"" + escape(node) + "\",\"Address\":\"" + escape(address)
                + "\",\"Datacenter\":\"" + escape(datacenter) + "\",\"ServiceID\":\"" + escape(service)
                + "\",\"ServiceName\":\"" + escape(service) + "\",\"ServiceAddress\":\"" + escape(address)
                + "\",\"ServicePort\":" + servicePort + "}");
    }

    /**
     * Removes every instance of every service.
     */
    public void clear() {
        services.clear();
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
        String prefix = "/v1/catalog/service/";
        String body = null;
        if ("GET".equals(exchange.getRequestMethod()) && path.startsWith(prefix) && path.length() > prefix.length()) {
            List<String> instances = services.get(path.substring(prefix.length()));
            body = "[" + (instances == null ? "" : String.join(",", instances)) + "]";
        }
        byte[] bytes = (body == null ? "" : body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String escape(String text) {
        return text.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    public static void main(String[] args) throws IOException {
        ConsulServer server = start(Integer.parseInt(args[0]));
        for (int i = 1; i < args.length; i++) {
            String[] service = args[i].split("[=@]", 3);
            server.register(service[0], service[1], "127.0.0.1", 8080, service[2]);
        }
    }
}
