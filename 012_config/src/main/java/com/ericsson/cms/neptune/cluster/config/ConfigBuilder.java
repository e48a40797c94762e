/*
 * Builds a Hazelcast member configuration. build() loads properties from a file, then from a
 * classpath resource, then from defaults for five known paths. create() either returns an external
 * XML configuration untouched, or starts from a bundled XML template and layers discovery, port,
 * interfaces, group credentials and the initial wait on top of it. The discovery type property
 * chooses multicast or TCP/IP joining, and host names are resolved through DNS into member
 * addresses. Unlike the client builder, a missing cluster name or password is tolerated, and the
 * template's values remain.
 */
package com.ericsson.cms.neptune.cluster.config;

import com.ericsson.cms.neptune.cluster.util.AdvancedProperties;
import com.hazelcast.config.ClasspathXmlConfig;
import com.hazelcast.config.Config;
import com.hazelcast.config.FileSystemXmlConfig;
import com.hazelcast.config.TcpIpConfig;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Properties;
import java.util.StringTokenizer;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class ConfigBuilder extends AbstractConfigBuilder<Config> {

    private static final Logger LOGGER = Logger
            .getLogger(ConfigBuilder.class);

    private static final String CLUSTER_NEPTUNE = "/opt/sysavio/cms/conf/neptune/cluster.properties";
    private static final String CLUSTER_NEPTUNE_OAUTH = "/opt/sysavio/cms/conf/neptune/oauthCluster.properties";
    private static final String CLUSTER_WORKFLOW = "/opt/sysavio/cms/conf/workflow/cluster.properties";
    private static final String CLUSTER_WATCHFOLDER = "/opt/sysavio/cms/conf/watchfolder/cluster.properties";
    private static final String CLUSTER_EPG = "/opt/sysavio/cms/conf/epgmgmt/hazelcast-epg.properties";

    /**
     * Property naming an external XML file. When present it overrides every other key in this
     * builder.
     */
    private String xmlConfigPathKey = "xml.config.path";

    public ConfigBuilder(String configFile) {
        super(configFile);
    }

    /**
     * Returns ConfigBuilder, so it chains into the inherited setters but not out of them.
     */
    public ConfigBuilder xmlConfigPathKey(String xmlConfigPathKey) {
        this.xmlConfigPathKey = xmlConfigPathKey;
        return this;
    }

    private Config create(AdvancedProperties properties) throws IOException {
        String xmlPath = properties.getProperty(xmlConfigPathKey);
        // With an external XML path none of the other properties are applied, not even the port or
        // cluster name.
        if (xmlPath != null) {
            Config cfg = new FileSystemXmlConfig(xmlPath);
            return cfg;
        } else {
            Config config = null;
            try {
                // The bundled template supplies data-structure settings. On any failure to read
                // it, a plain default Config is used instead, so the build still succeeds but
                // without those settings.
                config = new ClasspathXmlConfig(ConfigBuilder.class.getClassLoader(), "com/ericsson/cms/neptune/cluster/config/hazelcast-datastructure.xml");
            }
            catch (Exception e) {
                LOGGER.warn("cannot read internal data structure configuration, use default, error: " + e);
                config = new Config();
            }
            // Discovery runs first and adds to the template's join members. Interface setup clears
            // the template's interface list, so the properties alone decide which interfaces are
            // used.
            configureClusterDiscovery(config, properties);
            configurePort(properties, config);
            configureInterfaces(config, properties);
            configureClusterName(config, properties);
            configureInitialWait(config, properties);
            return config;
        }
    }

    private void configurePort(AdvancedProperties properties, Config config) {
        int port = properties.getInt(portKey, defaultPort);
        // A port of -1 or lower, such as the unset defaultPort of -1, leaves the port from the
        // template or Config defaults in place.
        if (port > -1) {
            config.getNetworkConfig().setPort(port);
        }
        String autoIncrementStr = properties.getProperty(autoIncrementKey);
        if (StringUtils.isNotBlank(autoIncrementStr)) {
            // The parsed value is stored in the inherited field, so it also applies to later
            // build() calls on this builder. Any text other than true, ignoring case, yields
            // false.
            isPortAutoIncrement = Boolean.parseBoolean(autoIncrementStr);
        }
        config.getNetworkConfig().setPortAutoIncrement(isPortAutoIncrement);
    }

    private void configureInitialWait(Config config, Properties properties)
            throws IOException {
        String wait = properties.getProperty(initialWaitKey);
        if (StringUtils.isNotBlank(wait)) {
            config.setProperty(PROP_INITIAL_WAIT_SECONDS, wait);
        }
    }

    private void configureClusterName(Config config, Properties properties)
            throws IOException {
        String name = properties.getProperty(clusterNameKey);
        // Name and password are optional here; when absent, the group values from the template or
        // Config defaults stay.
        if (name != null) {
            LOGGER.debug("Cluster name " + name);
            config.getGroupConfig().setName(name);
        }
        
        String password = properties.getProperty(clusterPasswordKey);
        if (password != null) {
            config.getGroupConfig().setPassword(password);
        }
    }

    private void configureInterfaces(Config config, Properties properties)
            throws IOException {
        // Clearing first drops interfaces from the template, so only those derived below remain.
        // When neither key is set the list stays empty, and the enabled flag keeps its template
        // value.
        config.getNetworkConfig().getInterfaces().clear();
        String host = properties.getProperty(hostKey);
        String netInterface = properties.getProperty(interfaceKey);
        // The host key wins over the interface key. For example, a host value of two entries
        // separated by a semicolon adds both trimmed entries and ignores the interface key
        // entirely.
        if (!StringUtils.isBlank(host)) {
            StringTokenizer stringTokenizer = new StringTokenizer(host, ",;");
            while (stringTokenizer.hasMoreTokens()) {
                String token = stringTokenizer.nextToken().trim();
                if (StringUtils.isNotBlank(token)) {
                    config.getNetworkConfig().getInterfaces()
                            .addInterface(token);
                    LOGGER.debug("Added interface " + token);
                }
            }
            config.getNetworkConfig().getInterfaces().setEnabled(true);
        } else if (!StringUtils.isBlank(netInterface)) {
            // Throws RuntimeException if the interface does not exist or has no IPv4 address,
            // which fails the build.
            String ip = getIPv4AddressByInterface(netInterface).getHostAddress();
            config.getNetworkConfig().getInterfaces().addInterface(ip);
            LOGGER.debug("Added interface " + ip);
            config.getNetworkConfig().getInterfaces().setEnabled(true);
        }
    }

    private void configureClusterDiscovery(Config config, Properties properties) {
        String discoveryType = properties.getProperty(discoveryTypeKey);
        LOGGER.debug("Hazelcast discovery type: " + discoveryType);
        // Only MULTICAST, compared ignoring case, selects multicast. Any other value, including a
        // missing one, selects TCP/IP.
        if ("MULTICAST".equalsIgnoreCase(discoveryType)) {
            configureMulticastDiscovery(config, properties);
        } else {
            configureTcpIpDiscovery(config, properties);
        }
    }

    private void configureMulticastDiscovery(Config config,
            Properties properties) {
        LOGGER.debug("Configuring multicast cluster discovery.");
        // Exactly one join method is left enabled: multicast on, TCP/IP off.
        config.getNetworkConfig().getJoin().getMulticastConfig()
                .setEnabled(true);
        config.getNetworkConfig().getJoin().getTcpIpConfig().setEnabled(false);
        String ip = properties.getProperty(multicastIpKey);
        if (ip != null) {
            config.getNetworkConfig().getJoin().getMulticastConfig()
                    .setMulticastGroup(ip);
            LOGGER.debug("Cluster multicast group: " + ip);
        }
        String port = properties.getProperty(multicastPortKey);
        if (port != null) {
            config.getNetworkConfig().getJoin().getMulticastConfig()
                    .setMulticastPort(Integer.parseInt(port));
            LOGGER.debug("Cluster multicast port: " + port);
        }
    }

    private void configureTcpIpDiscovery(Config config, Properties properties) {
        LOGGER.debug("Configuring TCP/IP cluster discovery.");
        config.getNetworkConfig().getJoin().getMulticastConfig()
                .setEnabled(false);
        config.getNetworkConfig().getJoin().getTcpIpConfig().setEnabled(true);
        TcpIpConfig tcpip = config.getNetworkConfig().getJoin().getTcpIpConfig();

        String hosts = properties.getProperty(unicastHostsKey);
        if (hosts != null) {
            // Hosts split on commas, semicolons and spaces. Each name is resolved through DNS and
            // every returned address becomes a member; unlike the client builder, no port is
            // appended.
            StringTokenizer tkz = new StringTokenizer(hosts, ",; ");
            while (tkz.hasMoreTokens()) {
                String host = tkz.nextToken();
                try {
                    if (StringUtils.isNotBlank(host)) {
                        LOGGER.debug("Adding host: " + host);
                        InetAddress[] ias = InetAddress.getAllByName(host);
                        for (InetAddress iaddr : ias) {
                            String addr = iaddr.getHostAddress();
                            LOGGER.debug("Adding " + host + " address: " + addr);
                            // Members are added to whatever list the template already holds.
                            tcpip.addMember(addr);
                        }
                    }
                } catch (UnknownHostException ex) {
                    // One unresolvable name aborts the whole build rather than being skipped, so
                    // with the default DNS name the service must resolve at startup.
                    throw new RuntimeException("Unknown host: " + host);
                }
            }
        }
    }

    @Override
    public Config build() throws IOException {
        AdvancedProperties props = new AdvancedProperties();
        // Defaults are applied only when both the file and the classpath resource fail to load. A
        // loaded file missing some keys is used as it is.
        if (!props.loadFromFile(configFile)) {
            LOGGER.info("Could not load settings from file '" + configFile
                    + "'. Will try loading from classpath.");
            if (!props.loadFromClassPath(configFile)) {
                LOGGER.info("Could not load settings from class path '"
                        + configFile + "'. Will use default settings.");
                setDefaultProperties(configFile, props);
            }
        }
        return create(props);
    }

    /**
     * Defaults are keyed by exact path. Each one forces TCP/IP discovery through the default DNS
     * name, a fixed port per cluster and auto-increment off, so each cluster listens on a single
     * known port. An unknown path throws.
     */
    void setDefaultProperties(String path, Properties props) {
        switch (path) {
        case CLUSTER_NEPTUNE:
            props.put(discoveryTypeKey, "tcpip");
            props.put(unicastHostsKey, DEFAULT_DNS_NAME);
            props.put(clusterNameKey, "neptune");
            props.put(clusterPasswordKey, "<neptune-cluster-password>");
            props.put(portKey, "5950");
            props.put(autoIncrementKey, "false");
            break;
        case CLUSTER_NEPTUNE_OAUTH:
            props.put(discoveryTypeKey, "tcpip");
            props.put(unicastHostsKey, DEFAULT_DNS_NAME);
            props.put(clusterNameKey, "oauth_neptune");
            props.put(clusterPasswordKey, "<neptune-cluster-password>");
            props.put(portKey, "5951");
            props.put(autoIncrementKey, "false");
            break;
        case CLUSTER_WORKFLOW:
            props.put(discoveryTypeKey, "tcpip");
            props.put(unicastHostsKey, DEFAULT_DNS_NAME);
            props.put(clusterNameKey, "workflow");
            props.put(clusterPasswordKey, "<workflow-cluster-password>");
            props.put(portKey, "5712");
            props.put(autoIncrementKey, "false");
            break;
        case CLUSTER_WATCHFOLDER:
            props.put(discoveryTypeKey, "tcpip");
            props.put(unicastHostsKey, DEFAULT_DNS_NAME);
            props.put(clusterNameKey, "watchfolder");
            props.put(clusterPasswordKey, "<watchfolder-cluster-password>");
            props.put(portKey, "5952");
            props.put(autoIncrementKey, "false");
            break;
        case CLUSTER_EPG:
            props.put(discoveryTypeKey, "tcpip");
            props.put(unicastHostsKey, DEFAULT_DNS_NAME);
            props.put(clusterNameKey, "epg");
            props.put(clusterPasswordKey, "<epg-cluster-password>");
            props.put(portKey, "6709");
            props.put(autoIncrementKey, "false");
            break;
        default:
            throw new RuntimeException("There are no default properties for " + path);
        }
    }
}
