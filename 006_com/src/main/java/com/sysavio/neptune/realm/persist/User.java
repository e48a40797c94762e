/*
 * Maps a user to CMS_USER with property access and links it to its roles through the CMS_USERROLES
 * join table. Both constructors end in an active user with an empty role set, because the
 * no-argument one delegates to the two-argument one and setRoles swaps null for a new HashSet.
 * Identity rests on UserKey: hashCode, equals and toString each build a fresh key from the id.
 * Before an id is assigned, a user equals only itself, and its hash is the identity hash.
 */
package com.sysavio.neptune.realm.persist;

import java.io.Serializable;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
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
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;
import javax.persistence.UniqueConstraint;

import org.hibernate.annotations.Type;

/**
 * A user of the system. Local users keep a password digest; external users keep the key of their
 * entry in the external directory and no password. ACTIVE, HIDDEN and EXTERNALLYAUTHENTICATED are
 * stored as '1'/'0', which the login module's SQL relies on.
 */
@Entity
@Table(name = "CMS_USER", uniqueConstraints = @UniqueConstraint(columnNames = "USERNAME"))
@NamedQueries({
        // FindByUserName matches the name exactly. FindByEmail lowercases both sides, so an
        // address is found whatever its case. FindAllExternal returns every user with a non-null
        // external key.
        @NamedQuery(name = "User.FindByUserName", query = "SELECT user FROM User user WHERE user.userName = :userName"),
        @NamedQuery(name = "User.FindByExternalKey", query = "SELECT user FROM User user WHERE user.externalKey = :externalKey"),
        @NamedQuery(name = "User.FindByEmail", query = "SELECT user FROM User user WHERE LOWER(user.email) = LOWER(:email)"),
        @NamedQuery(name = "User.FindAllExternal", query = "SELECT user FROM User user WHERE user.externalKey IS NOT NULL")
})
public class User implements Serializable
{
    private static final long serialVersionUID = 4806731929245215640L;

    // Null until the first insert takes the next CMS_USER_SEQ value. At that moment hashCode
    // switches from the identity hash to one derived from the id, so a new user kept in a HashSet
    // across the insert stays filed under its old hash.
    private Long id;
    private String userName;
    private String password;
    private Date passwordModifiedDate;
    private Date syncDate;
    private String externalKey;
    private boolean externallyAuthenticated;
    private String firstName;
    private String lastName;
    private String email;
    private String phone;
    private String extension;
    private String employeeId;
    private String department;
    private String location;
    private boolean active;
    private boolean hidden;
    // Never null once a constructor has run, since every path through setRoles replaces null with
    // an empty set.
    private Set<Role> roles;
    // These public static constants hold property names that equal the fields id, userName,
    // firstName and lastName.
    public static String ID_FIELD_NAME = "id";
    public static String USERNAME_FIELD_NAME = "userName";
    public static String FIRSTNAME_FIELD_NAME = "firstName";
    public static String LASTNAME_FIELD_NAME = "lastName";

    public User()
    {
        // Delegating keeps the defaults (active, empty roles) in one place; user name and password
        // start as null.
        this( null, null );
    }

    public User( String userName, String password )
    {
        // Going through the setters matters: setRoles(null) is what creates the empty HashSet.
        this.setUserName( userName );
        this.setPassword( password );
        this.setActive( true );
        this.setRoles( null );
    }

    @Id
    @Column(name = "USERID")
    @SequenceGenerator(name = "UserID Sequence Generator", sequenceName = "CMS_USER_SEQ", allocationSize = 1)
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "UserID Sequence Generator")
    public Long getId()
    {
        return this.id;
    }

    public void setId( Long id )
    {
        this.id = id;
    }

    /**
     * A new key is built from the current id on every call. Before the user is persisted it wraps
     * a null id.
     */
    @Transient
    public UserKey getUserKey()
    {
        // Only the id goes into the key, and its external key stays null even when this user has
        // one. Equality and hashing of users therefore depend on the id alone.
        return new UserKey( this.id );
    }

    @Column(name = "USERNAME", unique = true, nullable = false)
    @Basic(optional = false)
    public String getUserName()
    {
        return this.userName;
    }

    public void setUserName( String userName )
    {
        this.userName = userName;
    }

    /**
     * The password; once stored, the digest of the password. Null for external users.
     */
    @Column(name = "PASSWORD")
    public String getPassword()
    {
        return this.password;
    }

    public void setPassword( String password )
    {
        this.password = password;
    }

    @Column(name = "PASSWORDMODIFIEDDATE")
    @Temporal(TemporalType.TIMESTAMP)
    public Date getPasswordModifiedDate()
    {
        return this.passwordModifiedDate;
    }

    public void setPasswordModifiedDate( Date passwordModifiedDate )
    {
        this.passwordModifiedDate = passwordModifiedDate;
    }

    /**
     * The time of the last synchronization with the external directory, null if never.
     */
    @Column(name = "SYNCDATE")
    @Temporal(TemporalType.TIMESTAMP)
    public Date getSyncDate()
    {
        return this.syncDate;
    }

    public void setSyncDate( Date syncDate )
    {
        this.syncDate = syncDate;
    }

    /**
     * The key of the user in the external directory, null for local users.
     */
    @Column(name = "EXTERNALKEY")
    public String getExternalKey()
    {
        return this.externalKey;
    }

    public void setExternalKey( String externalKey )
    {
        this.externalKey = externalKey;
    }

    // Primitive booleans start false, so a newly built user is neither externally authenticated
    // nor hidden until a setter says so.
    @Column(name = "EXTERNALLYAUTHENTICATED", nullable = false)
    @Type(type = "com.sysavio.neptune.realm.persist.CharBooleanType")
    @Basic(optional = false)
    public boolean isExternallyAuthenticated()
    {
        return this.externallyAuthenticated;
    }

    public void setExternallyAuthenticated( boolean externallyAuthenticated )
    {
        this.externallyAuthenticated = externallyAuthenticated;
    }

    @Column(name = "FIRSTNAME")
    public String getFirstName()
    {
        return this.firstName;
    }

    public void setFirstName( String firstName )
    {
        this.firstName = firstName;
    }

    @Column(name = "LASTNAME")
    public String getLastName()
    {
        return this.lastName;
    }

    public void setLastName( String lastName )
    {
        this.lastName = lastName;
    }

    @Column(name = "EMAIL")
    public String getEmail()
    {
        return this.email;
    }

    public void setEmail( String email )
    {
        this.email = email;
    }

    @Column(name = "PHONE")
    public String getPhone()
    {
        return this.phone;
    }

    public void setPhone( String phone )
    {
        this.phone = phone;
    }

    @Column(name = "EXTENSION")
    public String getExtension()
    {
        return this.extension;
    }

    public void setExtension( String extension )
    {
        this.extension = extension;
    }

    @Column(name = "EMPLOYEEID")
    public String getEmployeeId()
    {
        return this.employeeId;
    }

    public void setEmployeeId( String employeeId )
    {
        this.employeeId = employeeId;
    }

    @Column(name = "DEPARTMENT")
    public String getDepartment()
    {
        return this.department;
    }

    public void setDepartment( String department )
    {
        this.department = department;
    }

    @Column(name = "LOCATION")
    public String getLocation()
    {
        return this.location;
    }

    public void setLocation( String location )
    {
        this.location = location;
    }

    @Column(name = "ACTIVE", nullable = false)
    @Type(type = "com.sysavio.neptune.realm.persist.CharBooleanType")
    @Basic(optional = false)
    public boolean isActive()
    {
        return this.active;
    }

    public void setActive( boolean active )
    {
        this.active = active;
    }

    /**
     * Hidden users (such as service accounts) are left out of user listings.
     */
    @Column(name = "HIDDEN", nullable = false)
    @Type(type = "com.sysavio.neptune.realm.persist.CharBooleanType")
    @Basic(optional = false)
    public boolean isHidden()
    {
        return this.hidden;
    }

    public void setHidden( boolean hidden )
    {
        this.hidden = hidden;
    }

    /**
     * The roles are loaded with the user, as callers read them after the user has left the
     * persistence context.
     */
    @ManyToMany(fetch = FetchType.EAGER)
    @JoinTable(
            name = "CMS_USERROLES",
            joinColumns = @JoinColumn(name = "USERID", nullable = false),
            inverseJoinColumns = @JoinColumn(name = "ROLEID", nullable = false))
    public Set<Role> getRoles()
    {
        return this.roles;
    }

    public void setRoles( Set<Role> roles )
    {
        // Null becomes a new empty HashSet, so getRoles never returns null. A non-null set is kept
        // as given, not copied, so later changes to the caller's set show up in this user.
        if ( roles == null )
        {
            roles = new HashSet<Role>();
        }
        this.roles = roles;
    }

    @Override
    public int hashCode()
    {
        final UserKey key = this.getUserKey();
        // With an assigned key the hash is the key's hash times 3 plus 241. For id 5, UserKey
        // gives 5 + 71 = 76, so the user hashes to 76 * 3 + 241 = 469.
        return key.isAssigned() ? ( key.hashCode() * 3 + 241 ) : super.hashCode();
    }

    @Override
    public boolean equals( Object obj )
    {
        if ( this == obj )
        {
            return true;
        }
        if ( !( obj instanceof User ) )
        {
            return false;
        }

        final User other = (User) obj;

        // Only this side's key must be assigned; the other user's key is judged by UserKey.equals.
        // Two users without ids are unequal unless they are the same instance, which the identity
        // check above already caught.
        final UserKey key = this.getUserKey();

        // Users compare by key alone, like roles.
        return key.isAssigned() && key.equals( other.getUserKey() );
    }

    @Override
    public String toString()
    {
        // For id 5 and user name admin this gives UserKey[id=5, externalKey=null] 'admin'.
        return this.getUserKey().toString() + " '" + this.getUserName() + "'";
    }
}
