/*
 * Maps one row of CMS_COMPONENT to an object holding a unique name, a base URL, an optional status
 * id and the time of the last successful sync, keyed by a sequence-generated id. The mapping
 * annotations sit on the getters, so the persistence provider reads and writes state through the
 * getter and setter pairs, and each pair must stay in step with its field. Named queries look
 * components up or delete them by id or name. Equality and hashing rest only on the id once it
 * exists.
 */
package com.sysavio.neptune.realm.persist;

import java.io.Serializable;
import java.util.Date;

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
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.UniqueConstraint;

/**
 * Entity which represents the Component data in the
 * database.
 *
 */
@Entity
@Table(name="CMS_COMPONENT", uniqueConstraints = 
    {
        @UniqueConstraint(columnNames = "NAME")
    })
@NamedQueries(
{
    // Callers must bind the parameter names exactly as written here (componentid, name). The two
    // DELETE queries are JPQL bulk operations, which do not update entities already loaded in a
    // persistence context.
    @NamedQuery(name = "Component.FindById", query = "SELECT c FROM Component c WHERE c.id = :componentid"),
    @NamedQuery(name = "Component.FindByName", query = "SELECT c FROM Component c WHERE c.name = :name"),
    @NamedQuery(name = "Component.FindAll", query = "SELECT c FROM Component c"),
    @NamedQuery(name = "Component.FindAllOrderByName", query = "SELECT c FROM Component c ORDER BY c.name"),
    @NamedQuery(name = "Component.DeleteByName", query = "DELETE FROM Component c WHERE c.name = :name"),
    @NamedQuery(name = "Component.DeleteById", query = "DELETE FROM Component c WHERE c.id = :componentid")
})
public class Component implements  Serializable {

    private static final long serialVersionUID = 2055626545090372991L;
    // These constants spell the bean property names taken from the getters, so renaming a getter
    // means updating its constant.
    public static String ID_FIELD_NAME = "id";
    public static String NAME_FIELD_NAME = "name";
    public static String STATUS_FIELD_NAME = "statusId";

    private Long id;
    private String name;
    private String baseURL;
    private Long statusId;
    private Date lastSuccessfulSynchTimestamp;
    
    // This is the public no-argument constructor JPA needs. It leaves name and base URL null, but
    // both columns are NOT NULL, so both must be set before the row is written.
    public Component() {
        this(null, null);
    }
    
    public Component(String pName, String pBaseURL) {
        this.name = pName;
        this.baseURL = pBaseURL;
    }

    // With allocationSize 1, every insert draws one value from CMS_COMPONENT_SEQ rather than a
    // pre-fetched block.
    @Id
    @Column(name = "COMPONENTID")
    @SequenceGenerator(name="ComponentID Sequence Generator", sequenceName="CMS_COMPONENT_SEQ", allocationSize = 1)
    @GeneratedValue(strategy=GenerationType.SEQUENCE, generator="ComponentID Sequence Generator")
    public Long getId() {
        return id;
    }

    public void setId(Long pId) {
        this.id = pId;
    }

    @Column(name = "NAME", nullable = false, unique = true)
    @Basic(optional = false)
    public String getName() {
        return name;
    }

    public void setName(String pName) {
        this.name = pName;
    }

    @Column(name = "BASEURL", nullable = false, unique = false)
    public String getBaseURL() {
        return baseURL;
    }

    public void setBaseURL(String pBaseURL) {
        this.baseURL = pBaseURL;
    }

    @Column(name = "STATUSID", nullable = true, unique = false)
    public Long getStatusId() {
        return statusId;
    }

    public void setStatusId(Long pStatusId) {
        this.statusId = pStatusId;
    }

    /**
     * Time of the last registration data fetched from the component; null until one is fetched.
     */
    @Column(name = "LASTSUCCESSFULSYNCHTIMESTAMP", nullable = true, unique = false)
    @Temporal(TemporalType.TIMESTAMP)
    public Date getLastSuccessfulSynchTimestamp() {
        return lastSuccessfulSynchTimestamp;
    }

    public void setLastSuccessfulSynchTimestamp(Date pLastSuccessfulSynchTimestamp) {
        this.lastSuccessfulSynchTimestamp = pLastSuccessfulSynchTimestamp;
    }
    
    /**
     * hashCode() uses the database id if it has been assigned.
     */
    @Override
    public int hashCode() {
        // An unsaved component uses the identity hash, so the value changes on first save, and an
        // instance added to a hash set while unsaved will not be found after it gets an id. For id
        // 3 the result is 3 * 7 + 47 = 68.
        return getId() != null ? getId().hashCode() * 7 + 47 : super.hashCode();
    }
    
    @Override
    public boolean equals(Object pOther) {
        if (this == pOther) {
            return true;
        }

        if (!(pOther instanceof Component)) {
            return false;
        }

        Component otherInstance = (Component) pOther;
        // Two distinct unsaved instances are never equal, even with the same name, because a null
        // id makes this return false.
        return getId() != null && getId().equals(otherInstance.getId());
    }
    
}
