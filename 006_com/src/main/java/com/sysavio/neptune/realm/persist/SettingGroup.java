package com.sysavio.neptune.realm.persist;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.UniqueConstraint;

/**
 * Entity which represents a setting group in the database. The definition of the group (display
 * names, settings) comes from the settings XML; the database keeps only its path, so that stored
 * settings can refer to it.
 */
@Entity
@Table(name = "CMS_SETTING_GROUP", uniqueConstraints = @UniqueConstraint(columnNames = "PATH"))
@NamedQueries({
        // Callers must bind the parameter by exactly this name, path.
        @NamedQuery(name = "SettingGroup.FindByPath", query = "SELECT g FROM SettingGroup g WHERE g.path = :path")
})
public class SettingGroup implements Serializable
{
    private static final long serialVersionUID = 1L;

    // With allocationSize 1, each insert takes its id straight from the next CMS_SETTING_GROUP_SEQ
    // value.
    @Id
    @Column(name = "SETTINGGROUPID")
    @SequenceGenerator(name = "SettingGroupID Sequence Generator", sequenceName = "CMS_SETTING_GROUP_SEQ", allocationSize = 1)
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "SettingGroupID Sequence Generator")
    private Long id;

    @Column(name = "PATH", nullable = false, unique = true)
    private String path;

    // Null for a root group.
    @Column(name = "PARENTPATH", nullable = true)
    private String parentPath;

    public Long getId()
    {
        return id;
    }

    public void setId( Long id )
    {
        this.id = id;
    }

    public String getPath()
    {
        return path;
    }

    public void setPath( String path )
    {
        this.path = path;
    }

    public String getParentPath()
    {
        return parentPath;
    }

    public void setParentPath( String parentPath )
    {
        this.parentPath = parentPath;
    }
}
