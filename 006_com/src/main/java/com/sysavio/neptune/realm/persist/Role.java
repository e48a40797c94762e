/*
 * JPA entity for a role row in CMS_ROLE, mapped through its getters. It has a unique, required
 * name and a hidden flag stored as a '1' or '0' character. Its permissions are a many-to-many set
 * joined through CMS_ROLEPERMISSIONS, and its user count is computed by a subquery when the role
 * is loaded. A second, transient set holds inherited permissions and is never stored. Identity
 * runs through a RoleKey built from the id, which equals, hashCode and toString all obtain from
 * getRoleKey.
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

@Entity
@Table(name = "CMS_ROLE", uniqueConstraints = @UniqueConstraint(columnNames = "ROLE_NAME"))
@NamedQueries({
        // FindByPermissionId joins each role to its permissions and keeps the roles that hold the
        // given permission id; FindAllIdsByNames returns one name and id pair per matching role,
        // not Role entities.
        @NamedQuery(name = "Role.FindAll", query = "SELECT target FROM Role target"),
        @NamedQuery(name = "Role.FindByName", query = "SELECT role FROM Role role WHERE role.name = :roleName"),
        @NamedQuery(name = "Role.FindByPermissionId", query = "SELECT role FROM Role role, IN(role.permissions) permission WHERE permission.id = :permissionId"),
        @NamedQuery(name = "Role.FindAllIdsByNames", query = "SELECT role.name,role.id FROM Role role WHERE role.name in (:roleNames)")
})
public class Role implements Serializable
{
    private static final long serialVersionUID = -5280419703149451624L;

    private Long id;
    private String name;
    private String description;
    private boolean hidden;
    // Filled only from the formula on getUserCount when a role is loaded; values set here are not
    // written back to the database.
    private Integer userCount;
    private Set<Permission> permissions;
    // Never persisted; empty after construction.
    private Set<Permission> inheritedPermissions;
    // These match the property names derived from getId, getName and getDescription.
    public static String ID_FIELD_NAME = "id";
    public static String NAME_FIELD_NAME = "name";
    public static String DESCRIPTION_FIELD_NAME = "description";

    public Role()
    {
        // Passes nulls, so name and description stay null while both permission sets start empty;
        // hidden starts false.
        this( null, null, null );
    }

    public Role( String name, String description )
    {
        this( name, description, null );
    }

    public Role( String name, String description, Set<Permission> permissions )
    {
        this.setName( name );
        this.setDescription( description );
        this.setPermissions( permissions );
        this.setInheritedPermissions( null );
    }

    /**
     * @return the id
     */
    @Id
    @Column(name = "ROLEID")
    @SequenceGenerator(name = "RoleID Sequence Generator", sequenceName = "CMS_ROLE_SEQ", allocationSize = 1)
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "RoleID Sequence Generator")
    public Long getId()
    {
        return this.id;
    }

    /**
     * @param id
     *            the id to set
     */
    public void setId( Long id )
    {
        this.id = id;
    }

    /**
     * @deprecated External keys are not used for roles; always returns {@code null}.
     */
    @Deprecated
    @Transient
    public String getExternalKey()
    {
        return null;
    }

    /**
     * @deprecated External keys are not used for roles; the value is ignored.
     * @param externalKey
     */
    @Deprecated
    public void setExternalKey( String externalKey )
    {
    }

    @Transient
    public RoleKey getRoleKey()
    {
        // A new key is built on each call, so it follows any later setId; an unsaved role gets a
        // key with a null id.
        return new RoleKey( this.id );
    }

    /**
     * @return the name
     */
    @Column(name = "ROLE_NAME", unique = true, nullable = false)
    @Basic(optional = false)
    public String getName()
    {
        return this.name;
    }

    /**
     * @param name
     *            the name to set
     */
    public void setName( String name )
    {
        this.name = name;
    }

    /**
     * @return the description
     */
    @Column(name = "DESCRIPTION")
    public String getDescription()
    {
        return this.description;
    }

    /**
     * @param description
     *            the description to set
     */
    public void setDescription( String description )
    {
        this.description = description;
    }

    /**
     * @return the hidden
     */
    @Column(name = "HIDDEN", nullable = false)
    @Type(type = "com.sysavio.neptune.realm.persist.CharBooleanType")
    @Basic(optional = false)
    public boolean isHidden()
    {
        return this.hidden;
    }

    /**
     * @param hidden
     *            the hidden to set
     */
    public void setHidden( boolean hidden )
    {
        this.hidden = hidden;
    }

    /**
     * Gets the number of users assigned to this role.
     * 
     * @return the number of assigned users.
     */
    @Formula("(SELECT COUNT(1) FROM CMS_USERROLES userRole WHERE userRole.ROLEID = ROLEID)")
    public Integer getUserCount()
    {
        // Counts the CMS_USERROLES rows for this role's ROLEID, so three user assignments give 3;
        // the value is null until the role is loaded or the value is set.
        return userCount;
    }
    
    /**
     * Sets the number of users assigned to this role.
     * 
     * @param userCount
     *            The number of assigned users.
     */
    public void setUserCount( Integer userCount )
    {
        this.userCount = userCount;
    }

    /**
     * @return the permissions
     */
    @ManyToMany
    @JoinTable(
            name = "CMS_ROLEPERMISSIONS",
            joinColumns = @JoinColumn(name = "ROLEID", nullable = false),
            inverseJoinColumns = @JoinColumn(name = "PERMISSIONID", nullable = false))
    public Set<Permission> getPermissions()
    {
        return this.permissions;
    }

    /**
     * @param permissions
     *            the permissions to set
     */
    public void setPermissions( Set<Permission> permissions )
    {
        // The mapping annotations sit on the getters, so Hibernate also sets the loaded collection
        // through this setter; replacing null here means getPermissions never yields null.
        if ( permissions == null )
        {
            permissions = new HashSet<Permission>();
        }
        this.permissions = permissions;
    }

    @Transient
    public Set<Permission> getInheritedPermissions()
    {
        return this.inheritedPermissions;
    }

    public void setInheritedPermissions( Set<Permission> permissions )
    {
        // Same null rule as setPermissions, so callers can add to the result of
        // getInheritedPermissions without a null check.
        if ( permissions == null )
        {
            permissions = new HashSet<Permission>();
        }
        this.inheritedPermissions = permissions;
    }

    @Override
    public int hashCode()
    {
        // The hash switches once an id is assigned, so a role put in a hash-based set before it is
        // saved is filed under its identity hash and may not be found afterwards; a key hash of
        // 10, for example, gives 10 * 3 + 233 = 263.
        final RoleKey key = this.getRoleKey();
        // Derived from the key hash once an id is assigned, identity hash otherwise
        return key.isAssigned() ? ( key.hashCode() * 3 + 233 ) : super.hashCode();
    }

    @Override
    public boolean equals( Object obj )
    {
        if ( this == obj )
        {
            return true;
        }
        if ( !( obj instanceof Role ) )
        {
            return false;
        }

        final Role other = (Role) obj;

        final RoleKey key = this.getRoleKey();

        // The result rests wholly on RoleKey.equals; name, description and permissions play no
        // part.
        return key != null && key.equals( other.getRoleKey() );
    }

    @Override
    public String toString()
    {
        // The key's text is followed by the name in single quotes, so a role named Admin ends with
        // 'Admin'.
        return this.getRoleKey().toString() + " '" + this.getName() + "'";
    }
}
