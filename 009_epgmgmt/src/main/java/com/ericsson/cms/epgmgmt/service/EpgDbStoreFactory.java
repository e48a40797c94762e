package com.ericsson.cms.epgmgmt.service;

/**
 * Gives the EpgDbStore that processors work on.
 */
public interface EpgDbStoreFactory {
    public EpgDbStore create();
}
