/*
 * Builds a Hazelcast client configuration from a properties file. build() loads the file, falling
 * back to a classpath resource and then to built-in defaults for two known paths. create() then
 * applies member addresses, cluster credentials and the initial wait to a fresh ClientConfig.
 * Unlike the member-side builder, a cluster name and password are required, and each member
 * address carries the port.
 */
package com.ericsson.cms.neptune.cluster.config;

import com.ericsson.cms.neptune.cluster.util.AdvancedProperties;
import com.hazelcast.client.config.ClientConfig;
import com.hazelcast.client.config.ClientNetworkConfig;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Properties;
import java.util.StringTokenizer;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;
import org.apache.log4j.Logger;

public class ClientConfigBuilder extends AbstractConfigBuilder<ClientConfig> {
    private static final Logger LOGGER = Logger
            .getLogger(ClientConfigBuilder.class);

    private static final String CLUSTER_NEPTUNE = "/opt/sysavio/cms/conf/neptune/cluster.properties";
    private static final String CLUSTER_WORKFLOW = "/opt/sysavio/cms/conf/workflow/cluster.properties";

    public ClientConfigBuilder(String configFile) {
        super(configFile);
    }

    /**
     * Host resolution runs first, so an unresolvable host fails the build before the credential
     * checks are reached.
     */
    private ClientConfig create(AdvancedProperties properties) throws IOException {
        ClientConfig config = new ClientConfig();
        configureClusterHost(config, properties);
        configureClusterName(config, properties);
        configureInitialWait(config, properties);
        return config;
    }

    private void configureInitialWait(ClientConfig config, Properties properties) {
        String wait = properties.getProperty(initialWaitKey);
        // A missing or blank value leaves the property unset; any other text is passed through
        // without validation.
        if (StringUtils.isNotBlank(wait)) {
            config.setProperty(PROP_INITIAL_WAIT_SECONDS, wait);
        }
    }

    private void configureClusterName(ClientConfig config, Properties properties) {
        String name = properties.getProperty(clusterNameKey);
        // Validate.notEmpty throws IllegalArgumentException when the value is null or empty, so
        // build() fails rather than join an unnamed group.
        Validate.notEmpty(name, clusterNameKey + " cannot be empty");
        LOGGER.debug("Cluster name " + name);
        config.getGroupConfig().setName(name);
        
        String password = properties.getProperty(clusterPasswordKey);
        Validate.notEmpty(password, clusterPasswordKey + " cannot be empty");
        config.getGroupConfig().setPassword(password);
    }
    
    private void configureClusterHost(ClientConfig config, AdvancedProperties properties) throws IOException {
        // The port is read before the host list is checked, so it is looked up even when no hosts
        // are configured.
        int port = properties.getInt(portKey, "port number");
        String hosts = properties.getProperty(unicastHostsKey);
        if (hosts != null) {
            ClientNetworkConfig netConfig = config.getNetworkConfig();
            // Hosts may be separated by commas, semicolons or spaces. Each token is resolved
            // through DNS and every returned address is added. For example, with port 5950 and a
            // name resolving to two addresses, two entries of the form ip:5950 are registered.
            StringTokenizer tkz = new StringTokenizer(hosts, ",; ");
            while (tkz.hasMoreTokens()) {
                String host = tkz.nextToken();
                try {
                    if (StringUtils.isNotBlank(host)) {
                        LOGGER.debug("Adding host: " + host);
                        InetAddress[] ias = InetAddress.getAllByName(host);
                        for (InetAddress iaddr : ias) {
                            String addr = iaddr.getHostAddress() + ":" + port;
                            LOGGER.debug("Adding " + host + " address: " + addr);
                            netConfig.addAddress(addr);
                        }
                    }
                } catch (UnknownHostException ex) {
                    // One unresolvable name aborts the whole build instead of being skipped.
                    throw new RuntimeException("Unknown host: " + host);
                }
            }
        }
    }

    @Override
    public ClientConfig build() throws IOException {
        AdvancedProperties props = new AdvancedProperties();
        // Each fallback runs only when the previous source failed to load, so a file that exists
        // but lacks keys never receives defaults.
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
     * Defaults are chosen by exact path match. Any other path, including a relative or differently
     * spelled one, throws, so build() fails when neither the file nor the resource loads.
     */
    void setDefaultProperties(String path, Properties props) {
        switch (path) {
        case CLUSTER_NEPTUNE:
            props.put(unicastHostsKey, DEFAULT_DNS_NAME);
            props.put(clusterNameKey, "neptune");
            props.put(clusterPasswordKey, "<neptune-cluster-password>");
            props.put(portKey, "5950");
            break;
        case CLUSTER_WORKFLOW:
            props.put(unicastHostsKey, DEFAULT_DNS_NAME);
            props.put(clusterNameKey, "workflow");
            props.put(clusterPasswordKey, "<workflow-cluster-password>");
            props.put(portKey, "5712");
            break;
        default:
            throw new RuntimeException("There are no default properties for " + path);
        }
    }
}
