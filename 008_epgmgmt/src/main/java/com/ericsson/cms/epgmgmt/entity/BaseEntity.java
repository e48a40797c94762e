package com.ericsson.cms.epgmgmt.entity;

import java.io.Serializable;

import javax.persistence.MappedSuperclass;

/**
 * Common base of the EPG entities of the epgmanagerjpaunit persistence unit.
 */
@MappedSuperclass
public abstract class BaseEntity implements Serializable {
    private static final long serialVersionUID = 1L;
}
