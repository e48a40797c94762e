/*
 * Holds one string value a user has stored for a component, as a JPA entity mapped to
 * CMS_USERPREFERENCE with property access through the annotated getters. Each named query is
 * scoped by userName and narrows further by component, then type, then key. DeleteById also
 * requires the user name, so the id of another user's preference deletes nothing. No unique
 * constraint covers user, component, type and key, so the most specific find can still return
 * several rows.
 */
package com.sysavio.neptune.realm.persist;

import java.io.Serializable;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

/**
 * A value a user has stored for a component, identified by the user, the component, a type and
 * a key.
 */
@Entity
@Table(name = "CMS_USERPREFERENCE")
@NamedQueries({
        // Parameters are compared with =, and in SQL a comparison with NULL is never true. A
        // preference saved with a null component, type or key is therefore not matched by any
        // query that filters on that column.
        @NamedQuery(name = "UserPref.FindByComponent", query = "SELECT pref FROM UserPreference pref WHERE pref.userName = :userName AND pref.component = :component"),
        @NamedQuery(name = "UserPref.FindByComponentAndType", query = "SELECT pref FROM UserPreference pref WHERE pref.userName = :userName AND pref.component = :component AND pref.type = :type"),
        @NamedQuery(name = "UserPref.FindByComponentAndTypeAndKey", query = "SELECT pref FROM UserPreference pref WHERE pref.userName = :userName AND pref.component = :component AND pref.type = :type AND pref.key = :key"),
        @NamedQuery(name = "UserPref.DeleteById", query = "DELETE FROM UserPreference pref WHERE pref.userName = :userName AND pref.id = :id"),
        @NamedQuery(name = "UserPref.DeleteByComponent", query = "DELETE FROM UserPreference pref WHERE pref.userName = :userName AND pref.component = :component"),
        @NamedQuery(name = "UserPref.DeleteByComponentAndType", query = "DELETE FROM UserPreference pref WHERE pref.userName = :userName AND pref.component = :component AND pref.type = :type"),
        @NamedQuery(name = "UserPref.DeleteByComponentAndTypeAndKey", query = "DELETE FROM UserPreference pref WHERE pref.userName = :userName AND pref.component = :component AND pref.type = :type AND pref.key = :key")
})
public class UserPreference implements Serializable {
    private static final long serialVersionUID = 8350727218840392641L;

    // Null until the first insert takes the next CMS_USERPREFERENCE_SEQ value.
    private Long id;
    private String userName;
    private String component;
    private String type;
    private String key;
    // Stored in PREFVALUE with no length given, so the provider's default string column length
    // applies, unlike Setting, which asks for 4000.
    private String value;

    @Id
    @Column(name = "PREFERENCEID")
    @SequenceGenerator(name = "UserPreferenceID Sequence Generator", sequenceName = "CMS_USERPREFERENCE_SEQ", allocationSize = 1)
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "UserPreferenceID Sequence Generator")
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    @Column(name = "USERNAME", nullable = false)
    @Basic(optional = false)
    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    @Column(name = "COMPONENT")
    public String getComponent() {
        return component;
    }

    public void setComponent(String component) {
        this.component = component;
    }

    @Column(name = "PREFTYPE")
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Column(name = "PREFKEY")
    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    @Column(name = "PREFVALUE")
    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
