package com.sysavio.neptune.realm.persist;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.Basic;
import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.UniqueConstraint;

import org.hibernate.annotations.OrderBy;

/**
 * A module groups the permissions of one functional area. Internal modules (provided by this
 * server) have no component id; modules of a registered component carry that component's id.
 * <p>
 * The permissions are changed only through {@link #addPermission(Permission)},
 * {@link #removePermission(Permission)} and {@link #removeAllPermissions()};
 * {@link #getPermissions()} returns a copy, so callers may remove permissions while iterating
 * over it. A permission taken out of its module is deleted with it.
 */
@Entity
@Table(name = "CMS_MODULE", uniqueConstraints = @UniqueConstraint(columnNames = "MODULENAME"))
@NamedQueries({
        @NamedQuery(name = "Module.FindAll", query = "SELECT module FROM Module module"),
        @NamedQuery(name = "Module.FindByName", query = "SELECT module FROM Module module WHERE module.name = :name"),
        @NamedQuery(name = "Module.FindAllInternal", query = "SELECT module FROM Module module WHERE module.componentId IS NULL"),
        @NamedQuery(name = "Module.FindAllByComponentId", query = "SELECT module FROM Module module WHERE module.componentId = :componentId"),
        @NamedQuery(name = "Module.FindAllOrderByDisplayName", query = "SELECT module FROM Module module ORDER BY module.displayName")
})
public class Module implements Serializable {
    private static final long serialVersionUID = 3593153021416498207L;

    @Id
    @Column(name = "MODULEID")
    @SequenceGenerator(name = "ModuleID Sequence Generator", sequenceName = "CMS_MODULE_SEQ", allocationSize = 1)
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "ModuleID Sequence Generator")
    private Long id;

    @Column(name = "MODULENAME", nullable = false)
    @Basic(optional = false)
    private String name;

    @Column(name = "DISPLAYNAME", nullable = false)
    @Basic(optional = false)
    private String displayName;

    @Column(name = "COMPONENTID")
    private Long componentId;

    @OneToMany(mappedBy = "module", fetch = FetchType.EAGER, cascade = CascadeType.ALL, orphanRemoval = true)
    @OrderBy(clause = "ORDERNUMBER")
    private List<Permission> permissions = new ArrayList<Permission>();

    public Module() {
    }

    public Module(String name, String displayName) {
        this.name = name;
        this.displayName = displayName;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /**
     * Name of the module, the first part of the role names its permissions grant.
     */
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    /**
     * The id of the component providing this module, or null for an internal module.
     */
    public Long getComponentId() {
        return componentId;
    }

    public void setComponentId(Long componentId) {
        this.componentId = componentId;
    }

    /**
     * @return a copy of the permissions of this module, in their order
     */
    public List<Permission> getPermissions() {
        return new ArrayList<Permission>(permissions);
    }

    /**
     * Adds the permission as the last one of this module.
     */
    public void addPermission(Permission permission) {
        permission.setModule(this);
        permission.setOrder(permissions.size());
        permissions.add(permission);
    }

    /**
     * Takes the permission out of this module; the permissions after it move up one place.
     */
    public void removePermission(Permission permission) {
        if (permissions.remove(permission)) {
            for (int i = 0; i < permissions.size(); i++) {
                permissions.get(i).setOrder(i);
            }
        }
    }

    public void removeAllPermissions() {
        permissions.clear();
    }

    @Override
    public int hashCode() {
        return (this.id == null) ? super.hashCode() : this.id.hashCode() * 7 + 31;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Module)) return false;
        Module other = (Module) obj;
        if (this.id == null && other.id == null) return super.equals(obj);
        else return this.id != null && this.id.equals(other.id);
    }

    @Override
    public String toString() {
        return "Module[id=" + id + ", name=" + name + "]";
    }
}
