/*
 * Maps CMS_ROLE rows: a unique name, a description, a hidden flag, the permissions linked through
 * the CMS_ROLEPERMISSIONS join table and a user count computed in SQL. Inherited permissions are
 * held in memory only and are never written. Identity goes through a RoleKey built from the id on
 * every call, and hashCode, equals and toString all use that key. Both permission setters replace
 * null with an empty set, so neither set is null after construction.
 */
package com.sysavio.neptune.realm.persist;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Transient;
import javax.persistence.UniqueConstraint;

import org.hibernate.annotations.Formula;
import org.hibernate.annotations.Type;

/**
 * Entity which represents the Role data in the database.
 *
 */
@Entity
@Table(name = "CMS_ROLE", uniqueConstraints =
    {
        @UniqueConstraint(columnNames = "ROLE_NAME")
    })
@NamedQueries(
    {
        @NamedQuery(name = "Role.FindAll", query = "SELECT target FROM Role target"),
        @NamedQuery(name = "Role.FindByName", query = "SELECT role FROM Role role WHERE role.name = :roleName"),
        @NamedQuery(name = "Role.FindByPermissionId", query = "SELECT role FROM Role role, IN(role.permissions) permission WHERE permission.id = :permissionId")
    })
public class Role implements Serializable {

    private static final long serialVersionUID = -5280419703149451624L;
    private Long id;
    private String name;
    private String description;
    private boolean hidden;
    private Integer userCount;
    private Set<Permission> permissions;
    private Set<Permission> inheritedPermissions;

    // These public constants name the bean properties taken from the getters, so renaming a getter
    // means updating its constant.
    public static String ID_FIELD_NAME = "id";
    public static String NAME_FIELD_NAME = "name";
    public static String DESCRIPTION_FIELD_NAME = "description";

    public Role() {
        this(null, null, null);
    }

    public Role(String pName, String pDescription) {
        this(pName, pDescription, null);
    }

    // The constructor calls the setters instead of assigning fields, so their null-to-empty-set
    // rule applies and both permission sets start non-null.
    public Role(String pName, String pDescription, final Set<Permission> pPermissions) {
        setName(pName);
        setDescription(pDescription);
        setPermissions(pPermissions);
        setInheritedPermissions(null);
    }

    @Id
    @Column(name = "ROLEID")
    @SequenceGenerator(name = "RoleID Sequence Generator", sequenceName = "CMS_ROLE_SEQ", allocationSize = 1)
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "RoleID Sequence Generator")
    public Long getId() {
        return id;
    }

    public void setId(Long pId) {
        this.id = pId;
    }

    /**
     * @deprecated this key is always null.
     */
    @Deprecated
    @Transient
    public String getExternalKey() {
        return null;
    }

    /**
     * @deprecated this method does nothing.
     */
    @Deprecated
    public void setExternalKey(final String pExternalKey) {
    }

    @Transient
    public RoleKey getRoleKey() {
        // A new key is built from the current id on each call, so it reflects an id assigned after
        // construction.
        return new RoleKey(id);
    }

    @Column(name = "ROLE_NAME", unique = true, nullable = false)
    @Basic(optional = false)
    public String getName() {
        return name;
    }

    public void setName(String pName) {
        this.name = pName;
    }

    @Column(name = "DESCRIPTION")
    public String getDescription() {
        return description;
    }

    public void setDescription(String pDescription) {
        this.description = pDescription;
    }

    // NumericBooleanType stores the flag in HIDDEN as the number 0 or 1 rather than as a boolean
    // column.
    @Column(name = "HIDDEN", nullable = false)
    @Type(type = "org.hibernate.type.NumericBooleanType")
    @Basic(optional = false)
    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean pHidden) {
        this.hidden = pHidden;
    }

    // The formula runs as a subquery when the role is loaded and counts the CMS_USERROLES rows
    // that reference this role. Formula properties are read-only, so a value set through the
    // setter is never written back.
    @Formula("(SELECT COUNT(1) FROM CMS_USERROLES userRole WHERE userRole.ROLEID = ROLEID)")
    public Integer getUserCount() {
        return userCount;
    }

    public void setUserCount(Integer userCount) {
        this.userCount = userCount;
    }

    @ManyToMany
    @JoinTable(name = "CMS_ROLEPERMISSIONS",
    joinColumns = @JoinColumn(name = "ROLEID", nullable = false),
    inverseJoinColumns = @JoinColumn(name = "PERMISSIONID", nullable = false))
    public Set<Permission> getPermissions() {
        return permissions;
    }

    // Under property access the provider also calls this setter on load. A null argument is
    // replaced with a new empty HashSet, so the field is never left null.
    public void setPermissions(Set<Permission> pPermissions) {
        if (pPermissions == null) {
            pPermissions = new HashSet<Permission>();
        }
        this.permissions = pPermissions;
    }

    /**
     * @return inheritedPermissions
     */
    @Transient
    public Set<Permission> getInheritedPermissions() {
        return inheritedPermissions;
    }

    /**
     * @param pPermissions the inheritedPermissions to set
     */
    public void setInheritedPermissions(Set<Permission> pPermissions) {
        if (pPermissions == null) {
            pPermissions = new HashSet<Permission>();
        }
        this.inheritedPermissions = pPermissions;
    }

    /**
     * hashCode() uses the RoleKey, if it is assigned, otherwise
     * Object.hashCode() is used.
     */
    @Override
    public int hashCode() {
        RoleKey key = getRoleKey();
        // Unsaved roles fall back to the identity hash, so the value changes once an id is
        // assigned. For a key whose hash is 10, the result is 10 * 3 + 233 = 263.
        return key.isAssigned() ? key.hashCode() * 3 + 233 : super.hashCode();
    }

    /**
     * Equality checks that the pOther object is also a Role and that the
     * RoleKeys are equal.
     */
    @Override
    public boolean equals(final Object pOther) {
        if (this == pOther) {
            return true;
        }

        if (!(pOther instanceof Role)) {
            return false;
        }

        Role otherInstance = (Role) pOther;
        RoleKey key = getRoleKey();
        // The result depends on RoleKey.equals over keys built from both ids, so that method
        // decides whether two unsaved roles compare equal.
        return key != null && key.equals(otherInstance.getRoleKey());
    }

    /**
     * Provides debug object details.
     */
    @Override
    public String toString() {
        // Prints the key's text followed by the name in single quotes; a null name shows as
        // 'null'.
        return getRoleKey().toString() + " '" + getName() + "'";
    }
}
