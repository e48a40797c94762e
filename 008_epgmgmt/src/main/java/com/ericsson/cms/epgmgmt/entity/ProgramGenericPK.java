/*
 * Composite key value of a provider id and a program id, mapped to the PROVIDER_ID and PROGRAM_ID
 * columns and named by Program as its IdClass. Equality and hash code are both built from the same
 * two fields, so keys with the same ids find each other in maps, sets and the persistence context.
 */
package com.ericsson.cms.epgmgmt.entity;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Embeddable;

/**
 * Composite key embedded in ProgramGeneric: the provider and the program the value belongs to. The
 * same columns join ProgramGeneric to its Program.
 */
@Embeddable
public class ProgramGenericPK implements Serializable {
    private static final long serialVersionUID = 1L;

    @Column(name = "PROVIDER_ID", nullable = false)
    private Long providerId;
    @Column(name = "PROGRAM_ID", nullable = false)
    private Long programId;

    /**
     * The no-argument constructor lets JPA create the key; both ids stay null until the setters
     * run.
     */
    public ProgramGenericPK() {
    }

    public ProgramGenericPK(Long providerId, Long programId) {
        this.providerId = providerId;
        this.programId = programId;
    }

    public Long getProviderId() {
        return providerId;
    }

    public void setProviderId(Long providerId) {
        this.providerId = providerId;
    }

    public Long getProgramId() {
        return programId;
    }

    public void setProgramId(Long programId) {
        this.programId = programId;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ProgramGenericPK)) {
            return false;
        }
        ProgramGenericPK other = (ProgramGenericPK) obj;
        // Objects.equals counts two nulls as equal, so two keys with both ids unset are equal to
        // each other.
        return Objects.equals(providerId, other.providerId) && Objects.equals(programId, other.programId);
    }

    @Override
    public int hashCode() {
        // The hash uses the same fields as equals, so equal keys hash alike. If a key changes
        // after it is put into a hash set or map, lookups can no longer find it.
        return Objects.hash(providerId, programId);
    }

    @Override
    public String toString() {
        return "ProgramGenericPK [providerId=" + providerId + ", programId=" + programId + "]";
    }
}
