/*
 * Composite key value of a provider id and a schedule id, mapped to the PROVIDER_ID and
 * SCHEDULE_ID columns and named by Schedule as its IdClass. equals and hashCode both read only
 * these two fields, so keys with the same ids find each other in maps, sets and the persistence
 * context.
 */
package com.ericsson.cms.epgmgmt.entity;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Embeddable;

/**
 * Composite key embedded in ScheduleGeneric: the provider and the schedule the value belongs to. The
 * same columns join ScheduleGeneric to its Schedule.
 */
@Embeddable
public class ScheduleGenericPK implements Serializable {
    private static final long serialVersionUID = 1L;

    @Column(name = "PROVIDER_ID", nullable = false)
    private Long providerId;
    @Column(name = "SCHEDULE_ID", nullable = false)
    private Long scheduleId;

    /**
     * The no-argument constructor lets JPA create the key; both ids stay null until the setters
     * run.
     */
    public ScheduleGenericPK() {
    }

    public ScheduleGenericPK(Long providerId, Long scheduleId) {
        this.providerId = providerId;
        this.scheduleId = scheduleId;
    }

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
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ScheduleGenericPK)) {
            return false;
        }
        ScheduleGenericPK other = (ScheduleGenericPK) obj;
        // Objects.equals counts two nulls as equal, so two keys with both ids unset are equal to
        // each other.
        return Objects.equals(providerId, other.providerId) && Objects.equals(scheduleId, other.scheduleId);
    }

    @Override
    public int hashCode() {
        // The hash uses the same fields as equals, so equal keys hash alike. If a key changes
        // after it is put into a hash set or map, lookups can no longer find it.
        return Objects.hash(providerId, scheduleId);
    }

    @Override
    public String toString() {
        return "ScheduleGenericPK [providerId=" + providerId + ", scheduleId=" + scheduleId + "]";
    }
}
