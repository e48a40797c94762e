package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the servers of remote components (separate products that register with the portal).
 * For each component it is given (name, display name, menu items and portlets, each with an
 * optional required permission) it serves, below any base path, the registration document that the
 * portal's component synchronizer fetches at {@code <base path>/<name>/component}, with the
 * component's own address ({@code http://<host><base path>/<name>/}) as default location, and a
 * small HTML page at {@code <base path>/<name>/<path>} for each menu item and portlet path. Any
 * other path answers 404.
 * <p>
 * From the command line: {@code java standin.RemoteComponentServer <port> <component file> ...}, a
 * component file being a properties file with {@code name}, {@code displayName},
 * {@code menuItem.<n>=<group>|<name>|<display name>|<path>[|<module>|<permission>]} (empty group
 * for a top-level item) and {@code portlet.<n>=<name>|<display name>|<path>[|<module>|<permission>[|<height>]]}.
 */
public class RemoteComponentServer {

    private final HttpServer server;
    private final Map<String, Component> components = new ConcurrentHashMap<String, Component>();
    private final List<String> received = new CopyOnWriteArrayList<String>();

    private RemoteComponentServer(HttpServer server) {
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
    public static RemoteComponentServer start(int port) throws IOException {
        return new RemoteComponentServer(HttpServer.create(new InetSocketAddress(port), 0));
    }

    /**
     * Adds a component (or replaces the one of that name).
     *
     * @return the component, to give it menu items and portlets
     */
    public Component component(String name, String displayName) {
        Component component = new Component(name, displayName);
        components.put(name, component);
        return component;
    }

    /**
     * Removes a component: its paths answer 404 from now on.
     */
    public void remove(String name) {
        components.remove(name);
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
        // <base path>/<component name>/<resource>
        String[] parts = path.split("/");
        Component component = parts.length >= 3 ? components.get(parts[parts.length - 2]) : null;
        String resource = parts.length >= 3 ? parts[parts.length - 1] : null;
        String body = null;
        String type = "text/html";
        if (component != null && "component".equals(resource)) {
            body = component.toXml("http://" + exchange.getRequestHeaders().getFirst("Host")
                    + path.substring(0, path.length() - resource.length()));
            type = "application/xml";
        } else if (component != null && component.titles.containsKey(resource)) {
            body = "<html><head><title>" + escape(component.titles.get(resource)) + "</title></head><body><h1>"
                    + escape(component.titles.get(resource)) + "</h1><p>" + escape(component.displayName)
                    + "</p></body></html>";
        }
        byte[] bytes = (body == null ? "" : body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String authorization(String module, String permission) {
        if (module == null || permission == null) {
            return "";
        }
        return "<authorization><permission moduleName=\"" + escape(module) + "\" permissionName=\""
                + escape(permission) + "\"/></authorization>";
    }

    /**
     * A remote component: its menu items (top-level or in groups, in the order given) and portlets.
     */
    public static final class Component {
        private final String name;
        private final String displayName;
        private final Map<String, StringBuilder> groups = new HashMap<String, StringBuilder>();
        private final List<String> groupOrder = new ArrayList<String>();
        private final StringBuilder portlets = new StringBuilder();
        private final Map<String, String> titles = new ConcurrentHashMap<String, String>();

        private Component(String name, String displayName) {
            this.name = name;
            this.displayName = displayName;
        }

        /**
         * Adds a menu item opening the page at {@code path}.
         *
         * @param group the group it is in, null or empty for a top-level item
         * @param module the module of the permission it requires, null for none
         * @return this component
         */
        public synchronized Component menuItem(String group, String itemName, String itemDisplayName, String path,
                String module, String permission) {
            String key = group == null ? "" : group;
            if (!groups.containsKey(key)) {
                groups.put(key, new StringBuilder());
                groupOrder.add(key);
            }
            groups.get(key).append("<menuItem name=\"").append(escape(itemName)).append("\" displayName=\"")
                    .append(escape(itemDisplayName)).append("\">").append(authorization(module, permission))
                    .append("<url path=\"").append(escape(path)).append("\"/></menuItem>");
            titles.put(path, itemDisplayName);
            return this;
        }

        /**
         * Adds an HTML portlet showing the page at {@code path}.
         *
         * @param module the module of the permission it requires, null for none
         * @return this component
         */
        public Component portlet(String portletName, String portletDisplayName, String path,
                String module, String permission) {
            return portlet(portletName, portletDisplayName, path, module, permission, null);
        }

        /**
         * Adds an HTML portlet showing the page at {@code path}, with the height it asks for.
         *
         * @param module the module of the permission it requires, null for none
         * @param height its height style, null for none
         * @return this component
         */
        public synchronized Component portlet(String portletName, String portletDisplayName, String path,
                String module, String permission, String height) {
            portlets.append("<portlet name=\"").append(escape(portletName)).append("\" displayName=\"")
                    .append(escape(portletDisplayName)).append("\">").append(authorization(module, permission))
                    .append("<url path=\"").append(escape(path)).append("\"/>");
            if (height != null) {
                portlets.append("<styles><style name=\"height\" value=\"").append(escape(height))
                        .append("\"/></styles>");
            }
            portlets.append("</portlet>");
            titles.put(path, portletDisplayName);
            return this;
        }

        private synchronized String toXml(String location) {
            StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
            xml.append("<component name=\"").append(escape(name)).append("\" displayName=\"")
                    .append(escape(displayName)).append("\"><locations><defaultLocation>").append(escape(location))
                    .append("</defaultLocation></locations><menuItems>");
            for (String group : groupOrder) {
                if (group.isEmpty()) {
                    xml.append(groups.get(group));
                } else {
                    xml.append("<menuGroup name=\"").append(escape(group)).append("\" displayName=\"")
                            .append(escape(group)).append("\"><children>").append(groups.get(group))
                            .append("</children></menuGroup>");
                }
            }
            xml.append("</menuItems><portlets>").append(portlets).append("</portlets></component>");
            return xml.toString();
        }
    }

    public static void main(String[] args) throws IOException {
        RemoteComponentServer server = start(Integer.parseInt(args[0]));
        for (int i = 1; i < args.length; i++) {
            Properties properties = new Properties();
            try (InputStream in = new FileInputStream(args[i])) {
                properties.load(new InputStreamReader(in, StandardCharsets.UTF_8));
            }
            Component component = server.component(properties.getProperty("name"),
                    properties.getProperty("displayName", properties.getProperty("name")));
            for (String key : new TreeSet<String>(properties.stringPropertyNames())) {
                String[] value = (properties.getProperty(key) + "|||").split("\\|", -1);
                if (key.startsWith("menuItem.")) {
                    component.menuItem(value[0], value[1], value[2], value[3], empty(value[4]), empty(value[5]));
                } else if (key.startsWith("portlet.")) {
                    component.portlet(value[0], value[1], value[2], empty(value[3]), empty(value[4]), empty(value[5]));
                }
            }
        }
    }

    private static String empty(String value) {
        return value.isEmpty() ? null : value;
    }
}
