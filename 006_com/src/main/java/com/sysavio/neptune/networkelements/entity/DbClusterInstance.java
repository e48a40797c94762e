/*
 * Maps each row of the DB_CLUSTER_INSTANCES table to a JPA entity holding an instance name, host,
 * role, IP address and integer status. The named query DbClusterInstance.FindAll loads every row.
 * The rest of the class is getters and setters with no checks.
 */
package com.sysavio.neptune.networkelements.entity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

//Clustered database instances

@Entity
@Table(name = "DB_CLUSTER_INSTANCES")
@NamedQueries( {
        // JPQL refers to the entity class name rather than the table, so renaming the class means
        // editing this query string too.
        @NamedQuery(name = "DbClusterInstance.FindAll", query = "SELECT target FROM DbClusterInstance target")
})
public class DbClusterInstance 
{
    // INST_ID is the primary key, and no generation strategy is declared, so the id must be set
    // before the entity is persisted.
    @Id
    @Column(name = "INST_ID")
    private Long id;
    @Column(name = "DB_INSTANCE_NAME")
    private String dbInstanceName;
    @Column(name = "HOST_NAME")
    private String hostName;
    @Column(name = "DATABASE_ROLE")
    private String databaseRole;
    @Column(name = "IP_ADDRESS")
    private String ipAddress;
    // This is a primitive int, so it defaults to 0 on a new instance and cannot hold null.
    @Column(name = "DB_INST_STATUS")
    private int dbStatus;

    
    public Long getId() {
        return id;
    }

    
    public void setId(Long id) {
        this.id = id;
    }

    
    public String getDbInstanceName() {
        return dbInstanceName;
    }

    
    public void setDbInstanceName(String dbInstanceName) {
        this.dbInstanceName = dbInstanceName;
    }

    
    public String getHostName() {
        return hostName;
    }

    
    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    
    public String getDatabaseRole() {
        return databaseRole;
    }

    
    public void setDatabaseRole(String databaseRole) {
        this.databaseRole = databaseRole;
    }

    
    public String getIpAddress() {
        return ipAddress;
    }

    
    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }


    public int getDbStatus() 
    {
        return dbStatus;
    }


    public void setDbStatus(int dbStatus) 
    {
        this.dbStatus = dbStatus;
    }

}
