/*
 * Builds a Hazelcast Config from a Properties object. When an XML config path is given, that file
 * alone defines the result. Otherwise a fresh Config is filled in by separate steps for the port,
 * discovery mode, bound interfaces, group name and password, and initial wait. Each step reads
 * only its own keys and falls back to a default or keeps the Hazelcast default when a key is
 * absent. The steps touch separate settings, so their order does not change the result. create
 * also sets a JVM-wide system property that makes Hazelcast log through log4j.
 */
package com.ericsson.neptune.clustermgmt;

import com.hazelcast.config.Config;
import com.hazelcast.config.FileSystemXmlConfig;
import com.hazelcast.config.TcpIpConfig;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

/**
 * Creates a Hazelcast <code>Config</code> from application parameters.
 *
 */
public class HazelcastConfig {

    // configuration keys read from the provided properties
    private static final String HAZELCAST_XML_CONFIG_PATH = "xml.config.path";
    /**
     * Values are read as strings and parsed only where a number is needed, so a non-numeric port
     * throws NumberFormatException out of create.
     */
    private static final String HAZELCAST_DISCOVERY_TYPE = "discovery.type";
    private static final String HAZELCAST_MULTICAST_GROUP = "multicast.ip";
    private static final String HAZELCAST_MULTICAST_PORT = "multicast.port";
    private static final String HAZELCAST_TCPIP_HOSTS = "tcpip.hosts";
    private static final String HAZELCAST_HOST_IP = "host.ip";
    private static final String HAZELCAST_PORT = "hazelcast.port";
    private static final String HAZELCAST_HOST_INTERFACE = "host.interface";
    private static final String HAZELCAST_CLUSTER_NAME = "cluster.name";
    private static final String HAZELCAST_CLUSTER_PASSWORD = "cluster.password";
    private static final String HAZELCAST_INITIAL_WAIT = "initial.wait";

    private static final Logger log = Logger.getLogger(HazelcastConfig.class);

    /**
     * Private because the class is used only through the static create method.
     */
    private HazelcastConfig() {
    }

    /**
     * Creates a <code>Config</code> using the provided properties.
     */
    public static Config create(Properties properties) throws IOException {
        // make Hazelcast log through log4j
        System.setProperty("hazelcast.logging.type", "log4j");
        // try to create config using the hazelcast.xml file
        String xmlPath = properties.getProperty(HAZELCAST_XML_CONFIG_PATH);
        // Once a path is present, the discovery, host, port, name and wait keys are not applied at
        // all.
        if (xmlPath != null) {
            Config cfg = new FileSystemXmlConfig(xmlPath);
            return cfg;
        }

        Config config = new Config();

        // Each helper writes into the same Config instance.
        configurePort(config, properties);
        configureClusterDiscovery(config, properties);
        configureClusterHost(config, properties);
        configureClusterName(config, properties);
        configureInitialWait(config, properties);

        return config;
    }

    private static void configurePort(Config config, Properties properties) {
        String port = properties.getProperty(HAZELCAST_PORT);
        // A blank or whitespace-only value counts as missing, and the port then falls back to
        // 5950.
        if(port == null || "".equals(port.trim())) {
            log.warn("Hazelcast port is not provided so system will use default port[5950], please check value for key[hazelcast.port] in file /opt/sysavio/cms/conf/neptune/cluster.properties");
            port = "5950";
        }
        log.debug("using hazelcast port["+port+"]");
        config.setPort(Integer.parseInt(port));
        // With auto-increment off, the member uses exactly this port and does not try following
        // ones such as 5951.
        config.setPortAutoIncrement(false);
    }

    private static void configureInitialWait(Config config, Properties properties) throws IOException {
        // configure initial timeout (used to wait for cluster members to join) in seconds
        String wait = properties.getProperty(HAZELCAST_INITIAL_WAIT);
        // The value is passed through as a string without checks, and Hazelcast reads it as
        // seconds.
        if (wait != null) {
            config.setProperty("hazelcast.initial.wait.seconds", wait);
        }
    }

    private static void configureClusterName(Config config, Properties properties) throws IOException {
        // configure the name of our cluster
        String name = properties.getProperty(HAZELCAST_CLUSTER_NAME);
        // Name and password are set independently, and a missing key leaves Hazelcast's default
        // for that field.
        if (name != null) {
            log.debug("Cluster name " + name);
            config.getGroupConfig().setName(name);
        }

        String password = properties.getProperty(HAZELCAST_CLUSTER_PASSWORD);
        if (password != null) {
            config.getGroupConfig().setPassword(password);
        }
    }

    private static void configureClusterHost(Config config, Properties properties) throws IOException {
        // configure a specific host interface
        // (typically used to support hosts that have more than 1 network interface)
        config.getNetworkConfig().getInterfaces().clear();
        String host = properties.getProperty(HAZELCAST_HOST_IP);

        // Precedence is host.ip, then host.interface, then auto-detection. For example, with only
        // host.interface=eth1, the first non-loopback IPv4 address of eth1 is used.
        if (host == null || "".equals(host.trim())) {
            log.warn("Host IP address not provided");
            String netInterface = properties.getProperty(HAZELCAST_HOST_INTERFACE);
            String hostip = "";

            if (netInterface == null || "".equals(netInterface.trim())) {
                hostip = getAddress().getHostAddress();
                log.warn("Setting default host");
            } else {
                hostip = getAddressByInterface(netInterface).getHostAddress();
            }
            config.getNetworkConfig().getInterfaces().addInterface(hostip);
            log.debug("Cluster host " + hostip);
        } else {
            StringTokenizer stringTokenizer = new StringTokenizer(host, ",;");
            while (stringTokenizer.hasMoreElements()) {
                String token = stringTokenizer.nextElement().toString();
                token = token.replaceAll("^\\s+|\\s+$", "");
                if (token.length() > 0) {
                    config.getNetworkConfig().getInterfaces().addInterface(token);
                }
            }
            log.debug("Cluster host " + host);
        }
        // Enabling the interface list restricts the member to the addresses added above.
        config.getNetworkConfig().getInterfaces().setEnabled(true);
    }

    private static void configureClusterDiscovery(Config config, Properties properties) {
        // check what type of discovery: MULTICAST or TCPIP (multicast is the fallback)
        String discoveryType = properties.getProperty(HAZELCAST_DISCOVERY_TYPE);
        log.info("Hazelcast discovery type: " + discoveryType);
        // The match ignores case, so "TCPIP" and "TcpIp" both select TCP/IP. A null or unknown
        // value falls back to multicast with a warning.
        if ("tcpip".equalsIgnoreCase(discoveryType)) {
            configureTcpIpDiscovery(config, properties);
        } else if ("multicast".equalsIgnoreCase(discoveryType)) {
            configureMulticastDiscovery(config, properties);
        } else {
            log.warn("Invalid cluster discovery type: " + discoveryType
                    + ". Supported values are MULTICAST and TCPIP.");
            log.warn("Will use multicast discovery.");
            configureMulticastDiscovery(config, properties);
        }
    }

    private static void configureMulticastDiscovery(Config config, Properties properties) {
        log.info("Configuring multicast cluster discovery.");
        // The two join methods are set as mutually exclusive, here and in the TCP/IP branch.
        config.getNetworkConfig().getJoin().getMulticastConfig().setEnabled(true);
        config.getNetworkConfig().getJoin().getTcpIpConfig().setEnabled(false);

        String ip = properties.getProperty(HAZELCAST_MULTICAST_GROUP);
        if (ip != null) {
            config.getNetworkConfig().getJoin().getMulticastConfig().setMulticastGroup(ip);
            log.info("Cluster multicast group: " + ip);
        }

        String port = properties.getProperty(HAZELCAST_MULTICAST_PORT);
        if (port != null) {
            // A non-numeric port throws NumberFormatException, which propagates out of create.
            config.getNetworkConfig().getJoin().getMulticastConfig().setMulticastPort(Integer.parseInt(port));
            log.info("Cluster multicast port: " + port);
        }
    }

    private static void configureTcpIpDiscovery(Config config, Properties properties) {
        log.info("Configuring TCP/IP cluster discovery.");
        // disable multicast join and enable TCP/IP join
        config.getNetworkConfig().getJoin().getMulticastConfig().setEnabled(false);
        config.getNetworkConfig().getJoin().getTcpIpConfig().setEnabled(true);

        TcpIpConfig tcpip = config.getNetworkConfig().getJoin().getTcpIpConfig();
        String hosts = properties.getProperty(HAZELCAST_TCPIP_HOSTS);
        if (hosts != null) {
            // Unlike the host list, a space is also a separator here, so "a, b c" yields the three
            // members a, b and c.
            StringTokenizer tkz = new StringTokenizer(hosts, ",; ");
            while (tkz.hasMoreTokens()) {
                String host = tkz.nextToken().toString();
                host = host.replaceAll("^\\s+|\\s+$", "");
                try {
                    log.info("Adding host: " + host);
                    // A host that addMember rejects is logged and skipped, so one bad entry does
                    // not stop the rest from being added.
                    tcpip.addMember(host);
                } catch (Exception ex) {
                    log.error("Could not add host: " + host, ex);
                }
            }
        }
    }

    /**
     *
     * Try to figure out the most appropriate host address.
     *
     * @return the first non-loopback IPv4 address, otherwise the local host address
     * @throws IOException
     */
    private static InetAddress getAddress() throws IOException {
        // The first match in the operating system's enumeration order wins. IPv6 and loopback
        // addresses are skipped, and if none qualify, the local host address is returned, which
        // can itself be a loopback address.
        Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
        while (interfaces.hasMoreElements()) {
            NetworkInterface ni = interfaces.nextElement();
            Enumeration<InetAddress> addresses = ni.getInetAddresses();
            while (addresses.hasMoreElements()) {
                InetAddress address = addresses.nextElement();
                if ((address instanceof Inet4Address) && !address.isLoopbackAddress()) {
                    return address;
                }
            }
        }

        return InetAddress.getLocalHost();
    }

    /**
     *
     * Try to get the InetAddress for the specific interface.
     *
     * @return the first non-loopback IPv4 address of the interface, otherwise the local host address
     * @throws IOException
     */
    private static InetAddress getAddressByInterface(String iname) throws IOException {
        // An unknown interface name falls back to the local host address, as does an interface
        // that has no non-loopback IPv4 address.
        NetworkInterface netInterface = NetworkInterface.getByName(iname);
        if (netInterface == null) {
            log.warn("Network interface " + iname + " not found, using local host address");
            return InetAddress.getLocalHost();
        }
        Enumeration<InetAddress> addresses = netInterface.getInetAddresses();

        while (addresses.hasMoreElements()) {
            InetAddress address = addresses.nextElement();
            if ((address instanceof Inet4Address) && !address.isLoopbackAddress()) {
                log.info("getAddressByInterface(" + iname + ") " + address);
                return address;
            }
        }

        return InetAddress.getLocalHost();
    }

}
