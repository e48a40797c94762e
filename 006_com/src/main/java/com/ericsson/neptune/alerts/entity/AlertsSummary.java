/*
 * Serializable holder of three alert counts, one per severity: errors, warnings and
 * informationals. Each count starts at zero and is set by the caller; nothing here checks the
 * counts against each other or rejects negative values.
 */
package com.ericsson.neptune.alerts.entity;

import java.io.Serializable;

/**
 * Counts of the aggregated alerts by severity.
 */
public class AlertsSummary implements Serializable {

    /**
     * A fixed value keeps serialized summaries readable across recompiles, as long as the fields
     * stay compatible.
     */
    private static final long serialVersionUID = -5166402440343360474L;

    private int totalErrors;
    private int totalWarnings;
    private int totalInformationals;

    public int getTotalErrors() {
        return totalErrors;
    }

    public void setTotalErrors(int totalErrors) {
        this.totalErrors = totalErrors;
    }

    public int getTotalWarnings() {
        return totalWarnings;
    }

    public void setTotalWarnings(int totalWarnings) {
        this.totalWarnings = totalWarnings;
    }

    public int getTotalInformationals() {
        return totalInformationals;
    }

    public void setTotalInformationals(int totalInformationals) {
        this.totalInformationals = totalInformationals;
    }
}
