/*
 * JPA entity for a permission stored in CMS_PERMISSION, owned by exactly one module and unique per
 * module by both name and display name. Its identity follows the database id once one is assigned,
 * and until then it falls back to object identity.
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

@Entity
@Table(name = "CMS_PERMISSION", uniqueConstraints = {
        @UniqueConstraint(columnNames = {"MODULEID", "PERMISSIONNAME"}),
        @UniqueConstraint(columnNames = {"MODULEID", "DISPLAYNAME"})
})
@NamedQueries({
        // FindByName returns only ids, matching the module name and permission name joined by an
        // underscore against the bound collection, so module "Reports" with permission "View"
        // matches the entry "Reports_View".
        @NamedQuery(name = "Permission.FindAll", query = "SELECT permission FROM Permission permission"),
        @NamedQuery(name = "Permission.FindByName", query = "SELECT permission.id FROM Permission permission WHERE CONCAT(permission.module.name, '_', permission.name) IN (:fullpermission)")
})
public class Permission implements Serializable {
	private static final long serialVersionUID = -8478891288123760588L;

	private Long id;
    private String name;
    private String displayName;
    private Module module;
    // Stays -1 until setOrder is called; the column is non-null, so this default is what gets
    // stored if nothing else sets it.
    private int order = -1;

    // No-arg constructor, as JPA requires; it leaves name and display name null, so both must be
    // set before the non-null display name column is written.
    public Permission() {
        this(null, null);
    }

    /**
     *
     * @param name permission name used to identify the action to be checked
     * @param displayName displayed name on the interface
     */
    public Permission(String name, String displayName) {
        setName(name);
        setDisplayName(displayName);
    }

    // Ids come from CMS_PERMISSION_SEQ with an allocation size of 20, so the provider may reserve
    // ids in blocks and persisted ids can have gaps.
    @Id
    @Column(name = "PERMISSIONID")
    @SequenceGenerator
            (
                    name = "PermissionID Sequence Generator",
                    sequenceName = "CMS_PERMISSION_SEQ",
                    allocationSize = 20
            )
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "PermissionID Sequence Generator")
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }    
    
    /**
     * Name of the permission used to check it programmatically
     *
     */
    @Column(name = "PERMISSIONNAME", nullable = true)
    @Basic(optional = false)
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Name of the permission used to display the permission on the interface
     *
     */
    @Column(name = "DISPLAYNAME", nullable = false)
    @Basic(optional = false)
    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    @Basic(optional = false)
    @Column(nullable = false, name = "ORDERNUMBER")
    public int getOrder() {
        return this.order;
    }

    protected void setOrder(int order) {
        this.order = order;
    }

    /**
     * The module that defines this permission. A permission belongs to a single module
     *
     */
    @ManyToOne(optional = false)
    @JoinColumn(name = "MODULEID", referencedColumnName = "MODULEID", nullable = false)
    public Module getModule() {
        return module;
    }

    public void setModule(Module module) {
        this.module = module;
    }
    
    @Override
    public int hashCode() {
    	int hashCode = 0;
    	// Without an id, the identity hash is used; with one, for example id 3, the result is 3 *
    	// 5 + 29 = 44. Because the hash changes when the id is assigned, an instance placed in a
    	// hash-based collection before it gets an id may not be found there afterwards.
    	if(this.id == null) hashCode = super.hashCode();
    	else hashCode = this.id.hashCode() * 5 + 29;

    	return hashCode;
    }

    @Override
    public boolean equals(Object obj) {
    	if(!(obj instanceof Permission)) return false;
    	Permission other = (Permission)obj;
    	// If both ids are null, only the same instance is equal. If just one id is null, the
    	// result is false; otherwise the ids are compared.
    	if(this.id == null && other.id == null) return super.equals(obj);
    	else return this.id != null && this.id.equals(other.id);
    }
}
