package com.ericsson.cms.epgmgmt.service;

import java.sql.SQLException;

/**
 * The in-memory H2 store that holds a task's EPG data while it is handled, and the replicator
 * that writes it on.
 */
public interface EpgDbStore {
    /**
     * Drops all objects of the in-memory H2 database.
     */
    public void cleanupAllH2Objects() throws SQLException;

    /**
     * Stops the replicator and its writer threads.
     */
    public void shutdownReplicator();
}
