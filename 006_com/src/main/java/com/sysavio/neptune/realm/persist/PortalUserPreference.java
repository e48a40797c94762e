/*
 * Stores where one portlet sits on a user's portal page and how large it is, as a JPA entity
 * mapped to CMS_PORTALUSERPREFERENCE. The id mapping is on getId, so the provider uses property
 * access and reads and writes every column through the getters and setters. Each of the four named
 * queries filters on userName, so a lookup or delete only reaches that user's rows. The AndKey
 * pair addresses one portlet, while DeleteByComponent clears all of a user's entries for one
 * component.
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
 * The stored place and size of one portlet (or one column) of a user's portal page. A portlet
 * entry is identified by the user, the component providing the portlet and the portlet key.
 */
@Entity
@Table(name = "CMS_PORTALUSERPREFERENCE")
@NamedQueries({
        // FindByUser has no ORDER BY, so rows come back in whatever order the database returns
        // them; arranging them by column and row is left to the caller.
        @NamedQuery(name = "PortalUserPref.FindByUser", query = "SELECT pref FROM PortalUserPreference pref WHERE pref.userName = :userName"),
        @NamedQuery(name = "PortalUserPref.FindByComponentAndKey", query = "SELECT pref FROM PortalUserPreference pref WHERE pref.userName = :userName AND pref.component = :component AND pref.key = :key"),
        @NamedQuery(name = "PortalUserPref.DeleteByComponent", query = "DELETE FROM PortalUserPreference pref WHERE pref.userName = :userName AND pref.component = :component"),
        @NamedQuery(name = "PortalUserPref.DeleteByComponentAndKey", query = "DELETE FROM PortalUserPreference pref WHERE pref.userName = :userName AND pref.component = :component AND pref.key = :key")
})
public class PortalUserPreference implements Serializable {
    private static final long serialVersionUID = -1385018437569270493L;

    // Null until the first insert, which takes the next CMS_PORTALUSERPREFERENCE_SEQ value.
    private Long id;
    private String userName;
    // Component and key map to nullable columns, but the queries compare them with =. In SQL a
    // comparison with NULL is never true, so a row stored with a null component or key is neither
    // found nor deleted by the component queries.
    private String component;
    private String key;
    // The four int columns are NOT NULL and Java primitives start at 0. An entry whose position
    // and size were never set is therefore saved as column 0, row 0, width 0, height 0.
    private int columnIndex;
    private int rowIndex;
    private int width;
    private int height;

    @Id
    @Column(name = "PREFERENCEID")
    @SequenceGenerator(name = "PortalUserPreferenceID Sequence Generator", sequenceName = "CMS_PORTALUSERPREFERENCE_SEQ", allocationSize = 1)
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "PortalUserPreferenceID Sequence Generator")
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

    @Column(name = "PREFKEY")
    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    @Column(name = "COLUMNINDEX", nullable = false)
    public int getColumnIndex() {
        return columnIndex;
    }

    public void setColumnIndex(int columnIndex) {
        this.columnIndex = columnIndex;
    }

    @Column(name = "ROWINDEX", nullable = false)
    public int getRowIndex() {
        return rowIndex;
    }

    public void setRowIndex(int rowIndex) {
        this.rowIndex = rowIndex;
    }

    @Column(name = "WIDTH", nullable = false)
    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    @Column(name = "HEIGHT", nullable = false)
    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
