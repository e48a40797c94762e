package com.sysavio.neptune.ui.componentmgr.client.tab.component.model;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.Date;

/**
 * Client side view of a component registered with the server: its name, base URL, status and the
 * time of its last successful synchronization.
 */
public class UiComponent implements IsSerializable {
    private Long id;
    private String name;
    private String baseURL;
    private Long statusId;
    /** The status as a localized label. */
    private String status;
    private Date lastSuccessfulSynchTimestamp;

    public UiComponent() {
    }

    /**
     * The key of a component that was never saved has no id.
     */
    public UiComponentKey getKey() {
        return new UiComponentKey(id);
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBaseURL() {
        return baseURL;
    }

    public void setBaseURL(String baseURL) {
        this.baseURL = baseURL;
    }

    public Long getStatusId() {
        return statusId;
    }

    public void setStatusId(Long statusId) {
        this.statusId = statusId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Date getLastSuccessfulSynchTimestamp() {
        return lastSuccessfulSynchTimestamp;
    }

    public void setLastSuccessfulSynchTimestamp(Date lastSuccessfulSynchTimestamp) {
        this.lastSuccessfulSynchTimestamp = lastSuccessfulSynchTimestamp;
    }
}
