/*
 * Holds the shared state for builders that turn a properties file into a cluster configuration of
 * type C. Each protected key field names the property a subclass reads. The chainable setters let
 * a caller rename those keys or change the port defaults before calling build(). Subclasses read
 * these fields only while building, so setters must come first. The two address helpers pick a
 * local IPv4 address, either from any interface or from one named interface.
 */
package com.ericsson.cms.neptune.cluster.config;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

public abstract class AbstractConfigBuilder<C> {

    protected static final String PROP_INITIAL_WAIT_SECONDS = "hazelcast.initial.wait.seconds";
    protected static final String DEFAULT_DNS_NAME = "app-nodes.service";
    
    /**
     * Path handed to the subclass loaders. In the shown subclasses it is tried as a file, then as
     * a classpath resource, then matched against known paths for built-in defaults.
     */
    protected String configFile;
    
    protected String portKey = "host.port";
    protected String discoveryTypeKey = "discovery.type";
    protected String multicastIpKey = "multicast.ip";
    protected String multicastPortKey = "multicast.port";
    protected String unicastHostsKey = "tcpip.hosts";
    protected String hostKey = "host.ip";
    protected String interfaceKey = "host.interface";
    protected String clusterNameKey = "cluster.name";
    protected String clusterPasswordKey = "cluster.password";
    protected String initialWaitKey = "initial.wait";
    protected String autoIncrementKey = "port.auto.increment";
    
    /**
     * -1 means no default port. ConfigBuilder sets a port only when the resolved value is above
     * -1, so otherwise the port already in the loaded configuration stays in effect.
     */
    protected int defaultPort = -1;
    protected boolean isPortAutoIncrement = true;

    public AbstractConfigBuilder(String configFile) {
        this.configFile = configFile;
    }

    /**
     * Every setter returns the base type, so in a chain ConfigBuilder.xmlConfigPathKey must come
     * before these calls, or the result must be cast back.
     */
    public AbstractConfigBuilder<C> portKey(String portKey) {
        this.portKey = portKey;
        return this;
    }

    public AbstractConfigBuilder<C> discoveryTypeKey(String discoveryTypeKey) {
        this.discoveryTypeKey = discoveryTypeKey;
        return this;
    }

    public AbstractConfigBuilder<C> multicastIpKey(String multicastIpKey) {
        this.multicastIpKey = multicastIpKey;
        return this;
    }

    public AbstractConfigBuilder<C> multicastPortKey(String multicastPortKey) {
        this.multicastPortKey = multicastPortKey;
        return this;
    }

    public AbstractConfigBuilder<C> unicastHostsKey(String unicastHostsKey) {
        this.unicastHostsKey = unicastHostsKey;
        return this;
    }

    public AbstractConfigBuilder<C> hostKey(String hostKey) {
        this.hostKey = hostKey;
        return this;
    }

    public AbstractConfigBuilder<C> interfaceKey(String interfaceKey) {
        this.interfaceKey = interfaceKey;
        return this;
    }

    public AbstractConfigBuilder<C> clusterNameKey(String clusterNameKey) {
        this.clusterNameKey = clusterNameKey;
        return this;
    }

    public AbstractConfigBuilder<C> clusterPasswordKey(String clusterPasswordKey) {
        this.clusterPasswordKey = clusterPasswordKey;
        return this;
    }

    public AbstractConfigBuilder<C> initialWaitKey(String initialWaitKey) {
        this.initialWaitKey = initialWaitKey;
        return this;
    }

    public AbstractConfigBuilder<C> autoIncrementKey(String autoIncrementKey) {
        this.autoIncrementKey = autoIncrementKey;
        return this;
    }
    
    public AbstractConfigBuilder<C> defaultPort(int defaultPort) {
        this.defaultPort = defaultPort;
        return this;
    }
    
    public AbstractConfigBuilder<C> isPortAutoIncrement(boolean isPortAutoIncrement) {
        this.isPortAutoIncrement = isPortAutoIncrement;
        return this;
    }

    public abstract C build() throws IOException;

    /**
     * Scans interfaces and their addresses in the order the platform reports them, and returns the
     * first IPv4 address that is not loopback. Only when none exists does it fall back to the
     * local host address, which may itself be loopback or IPv6.
     */
    protected InetAddress getAddress() throws IOException {
        Enumeration<NetworkInterface> interfaces = NetworkInterface
                .getNetworkInterfaces();
        while (interfaces.hasMoreElements()) {
            NetworkInterface ni = interfaces.nextElement();

            Enumeration<InetAddress> addresses = ni.getInetAddresses();
            while (addresses.hasMoreElements()) {
                InetAddress address = addresses.nextElement();

                if (address instanceof Inet4Address
                        && !address.isLoopbackAddress()) {
                    return address;
                }
            }
        }

        return InetAddress.getLocalHost();
    }

    /**
     * Resolves a named interface to its first IPv4 address. Unlike getAddress it does not skip
     * loopback, so an interface holding only a loopback IPv4 address returns that address.
     */
    protected InetAddress getIPv4AddressByInterface(String iname) {
        NetworkInterface netInterface = null;

        // Any lookup failure is folded into the null case below, so a bad name and a lookup error
        // both end in the same RuntimeException.
        try {
            netInterface = NetworkInterface.getByName(iname);
        } catch (Exception ex) {
            // this exception will be handled as a check of null value in the
            // next step
        }
        if (netInterface == null) {
            throw new RuntimeException("Invalid network interface '" + iname + "'");
        }
        
        Enumeration<InetAddress> addresses = netInterface.getInetAddresses();
        while (addresses.hasMoreElements()) {
            InetAddress address = addresses.nextElement();

            if (address instanceof Inet4Address) {
                return address;
            }
        }

        // Reached when the interface exists but carries only non-IPv4 addresses, or none at all.
        throw new RuntimeException("Could not find IPv4 address for network interface " + iname);
    }

}
