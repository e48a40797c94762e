package com.sysavio.neptune.realm.persist;

/**
 * How users are managed in the system: only in the local database (Internal), from an external
 * directory (External), or local users next to users authenticated by the directory (Hybrid).
 */
public enum UserConfigurationMode {
    Internal,
    External,
    Hybrid
}
