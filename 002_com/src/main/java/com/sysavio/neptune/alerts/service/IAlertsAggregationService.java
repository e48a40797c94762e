package com.sysavio.neptune.alerts.service;

import com.ericsson.neptune.alerts.entity.Alert;
import com.ericsson.neptune.alerts.entity.AlertsSummary;

import java.util.List;

import org.jboss.ejb3.annotation.Management;

/**
 *  
 * This is the Alerts Aggregation Interface used to fetch or set
 * the status alerts.
 *
 */
@Management
public interface IAlertsAggregationService {

    /**
     * Registration name of this managed service. It is a literal string, so anything that looks
     * the service up must use exactly this text.
     */
    public static final String OBJECT_NAME = "Neptune:service=com.sysavio.neptune.alerts.service.IAlertAggregationService";    
    
    /**
     * Start the service
     * @throws Exception
     */
    void start() throws Exception;
    
    /**
     * 
     * @return the alerts summary
     */
    AlertsSummary getSummary();
    
    /**
     * 
     * @return alerts list
     */
    List<Alert> getAlerts();
    
    /**
     * Replaces the alert list as a whole. There is no method to add or remove a single alert.
     */
    void setAlerts(List<Alert> updatedList);
    
}
