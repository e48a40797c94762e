package com.ericsson.cms.epgmgmt.entity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.IdClass;
import javax.persistence.Table;

/**
 * The persistent class for the SCHEDULE database table, keyed by provider and schedule id. Its key has
 * the shape of ScheduleGenericPK, whose columns reference it.
 */
@Entity
@Table(name = "SCHEDULE")
@IdClass(ScheduleGenericPK.class)
public class Schedule extends BaseEntity {
    private static final long serialVersionUID = 1L;

    @Id
    @Column(name = "PROVIDER_ID", nullable = false)
    private Long providerId;
    @Id
    @Column(name = "SCHEDULE_ID", nullable = false)
    private Long scheduleId;

    public Long getProviderId() {
        return providerId;
    }

    public void setProviderId(Long providerId) {
        this.providerId = providerId;
    }

    public Long getScheduleId() {
        return scheduleId;
    }

    public void setScheduleId(Long scheduleId) {
        this.scheduleId = scheduleId;
    }

    @Override
    public String toString() {
        return "Schedule [providerId=" + providerId + ", scheduleId=" + scheduleId + "]";
    }
}
