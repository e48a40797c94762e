/*
 * Holds two NetworkElementStatus values, one for the application server cluster and one for the
 * database cluster. It is a plain mutable bean with one getter and one setter per field.
 */
package com.sysavio.neptune.networkelements.entity;

import com.sysavio.neptune.widgettoolkit.client.widget.networkelements.NetworkElementStatus;

//Status of the app server cluster and database redundancy

public class CMSRedundancyStatus 
{

    /**
     * Starts as null until its setter is called, because no default status is assigned.
     */
    private NetworkElementStatus appServerClusterStatus;
    /**
     * Also null until setDatabaseClusterStatus is called.
     */
    private NetworkElementStatus databaseClusterStatus;


    public NetworkElementStatus getAppServerClusterStatus() {
        return appServerClusterStatus;
    }


    public void setAppServerClusterStatus(
            NetworkElementStatus appServerClusterStatus) 
    {
        this.appServerClusterStatus = appServerClusterStatus;
    }

    
    public NetworkElementStatus getDatabaseClusterStatus() 
    {
        return databaseClusterStatus;
    }


    public void setDatabaseClusterStatus(
            NetworkElementStatus databaseClusterStatus) 
    {
        this.databaseClusterStatus = databaseClusterStatus;
    }



}
