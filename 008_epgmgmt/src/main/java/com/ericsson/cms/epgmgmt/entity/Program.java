package com.ericsson.cms.epgmgmt.entity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.IdClass;
import javax.persistence.Table;

/**
 * The persistent class for the PROGRAM database table, keyed by provider and program id. Its key has
 * the shape of ProgramGenericPK, whose columns reference it.
 */
@Entity
@Table(name = "PROGRAM")
@IdClass(ProgramGenericPK.class)
public class Program extends BaseEntity {
    private static final long serialVersionUID = 1L;

    @Id
    @Column(name = "PROVIDER_ID", nullable = false)
    private Long providerId;
    @Id
    @Column(name = "PROGRAM_ID", nullable = false)
    private Long programId;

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
    public String toString() {
        return "Program [providerId=" + providerId + ", programId=" + programId + "]";
    }
}
