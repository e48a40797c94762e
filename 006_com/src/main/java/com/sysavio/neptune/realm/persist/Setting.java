package com.sysavio.neptune.realm.persist;

import java.io.Serializable;
import java.util.Date;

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
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.UniqueConstraint;

/**
 * Entity which represents the stored value of one setting of a setting group. Settings of a complex
 * group are stored one row per leaf, named by their path, e.g. "legalSetting.legalDisclaimers[0].legalDisclaimerText".
 */
@Entity
@Table(name = "CMS_SETTING", uniqueConstraints = @UniqueConstraint(columnNames = { "SETTINGGROUPID", "NAME" }))
@NamedQueries({
        // Callers must bind the parameters by exactly these names, path and name.
        @NamedQuery(name = "Setting.FindAllByGroup", query = "SELECT s FROM Setting s WHERE s.settingGroup.path = :path"),
        @NamedQuery(name = "Setting.FindByName", query = "SELECT s FROM Setting s WHERE s.settingGroup.path = :path AND s.name = :name")
})
public class Setting implements Serializable
{
    private static final long serialVersionUID = 1L;

    // With allocationSize 1, each insert takes its id straight from the next CMS_SETTING_SEQ value.
    @Id
    @Column(name = "SETTINGID")
    @SequenceGenerator(name = "SettingID Sequence Generator", sequenceName = "CMS_SETTING_SEQ", allocationSize = 1)
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "SettingID Sequence Generator")
    private Long id;

    @Column(name = "NAME", nullable = false)
    private String name;

    // Null when the setting has no value.
    @Column(name = "VALUE", nullable = true, length = 4000)
    private String value;

    // The field is not named group, which is a reserved word in JPQL; the accessors keep the name.
    @ManyToOne(optional = false)
    @JoinColumn(name = "SETTINGGROUPID", nullable = false)
    private SettingGroup settingGroup;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "CREATEDATE")
    private Date createDate;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "UPDATEDATE")
    private Date updateDate;

    public Long getId()
    {
        return id;
    }

    public void setId( Long id )
    {
        this.id = id;
    }

    public String getName()
    {
        return name;
    }

    public void setName( String name )
    {
        this.name = name;
    }

    public String getValue()
    {
        return value;
    }

    public void setValue( String value )
    {
        this.value = value;
    }

    public SettingGroup getGroup()
    {
        return settingGroup;
    }

    public void setGroup( SettingGroup group )
    {
        this.settingGroup = group;
    }

    public Date getCreateDate()
    {
        return createDate;
    }

    public void setCreateDate( Date createDate )
    {
        this.createDate = createDate;
    }

    public Date getUpdateDate()
    {
        return updateDate;
    }

    public void setUpdateDate( Date updateDate )
    {
        this.updateDate = updateDate;
    }
}
