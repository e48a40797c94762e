/*
 * Maps one row of CMS_PERMISSION: a name and a display name that are each unique within the owning
 * module, a required module reference and an ordering number. The annotations sit on the getters,
 * so the provider uses property access. Equality and hashing use only the sequence-generated id.
 */
package com.sysavio.neptune.realm.persist;

import java.io.Serializable;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.UniqueConstraint;

/**
 * Entity which represents the Permission data in the
 * database.
 *
 */
@Entity
@Table(name="CMS_PERMISSION", uniqueConstraints = 
    {
        @UniqueConstraint(columnNames = {"MODULEID", "PERMISSIONNAME"}),
        @UniqueConstraint(columnNames = {"MODULEID", "DISPLAYNAME"})
    })
@NamedQueries(
{
    @NamedQuery(name = "Permission.FindAll", query = "SELECT permission FROM Permission permission")
})
public class Permission implements Serializable {

    private static final long serialVersionUID = -8478891288123760588L;

    private Long id;
    private String name;
    private String displayName;
    private Module module;
    // The order starts at -1 until it is set. Because setOrder is protected, only this class, its
    // subclasses and code in the same package can change it.
    private int order = -1;

    // This is the no-argument constructor JPA needs. The display name and module must be set
    // before saving, since their columns are NOT NULL.
    public Permission() {
        this(null, null);
    }

    public Permission(String pName, String pDisplayName) {
        setName(pName);
        setDisplayName(pDisplayName);
    }

    @Id
    @Column(name = "PERMISSIONID")
    @SequenceGenerator(name = "PermissionID Sequence Generator", sequenceName = "CMS_PERMISSION_SEQ", allocationSize = 1)
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "PermissionID Sequence Generator")
    public Long getId() {
        return id;
    }

    public void setId(Long pId) {
        this.id = pId;
    }

    @Column(name = "PERMISSIONNAME", nullable = true)
    @Basic(optional = false)
    public String getName() {
        return name;
    }

    public void setName(String pName) {
        this.name = pName;
    }

    @Column(name = "DISPLAYNAME", nullable = false)
    @Basic(optional = false)
    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String pDisplayName) {
        this.displayName = pDisplayName;
    }

    @Basic(optional = false)
    @Column(nullable = false, name = "ORDERNUMBER")
    public int getOrder() {
        return order;
    }

    protected void setOrder(int pOrder) {
        this.order = pOrder;
    }

    // With optional false, every persisted permission needs a module. The MODULEID join column is
    // also part of both unique constraints, so names are unique per module, not globally.
    @ManyToOne(optional = false)
    @JoinColumn(name = "MODULEID", referencedColumnName = "MODULEID", nullable = false)
    public Module getModule() {
        return module;
    }

    public void setModule(Module pModule) {
        this.module = pModule;
    }

    /**
     * hashCode() uses the database id if it has been assigned.
     */
    @Override
    public int hashCode() {
        // For id 3 the result is 3 * 5 + 29 = 44. Without an id the identity hash is used, so the
        // value changes when the permission is first saved.
        return getId() != null ? getId().hashCode() * 5 + 29 : super.hashCode();
    }

    /**
     * Equality checks that the pOther object is also a Permission and that the
     * database ids are present on both and are equal. If neither has a
     * database id, then object identity is used.
     */
    @Override
    public boolean equals(Object pOther) {
        if (this == pOther) {
            return true;
        }

        if (!(pOther instanceof Permission)) {
            return false;
        }

        Permission otherInstance = (Permission) pOther;
        return getId() != null && getId().equals(otherInstance.getId());
    }
}
