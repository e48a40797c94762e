package com.sysavio.neptune.networkelements.entity;

import com.sysavio.neptune.widgettoolkit.client.widget.networkelements.NetworkElementStatus;

import java.io.Serializable;

/**
 * A node of the app server cluster or of the database cluster, with its status.
 */
public class NetworkElement implements Serializable {

    private static final long serialVersionUID = -1848186000593287271L;

    private String name;
    /**
     * The role of the node, such as the database role of a database instance.
     */
    private String mode;
    private String ip;
    private NetworkElementStatus status;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public NetworkElementStatus getStatus() {
        return status;
    }

    public void setStatus(NetworkElementStatus status) {
        this.status = status;
    }

    @Override
    public String toString() {
        return "NetworkElement[name=" + name + ", mode=" + mode + ", ip=" + ip + ", status=" + status + "]";
    }
}
