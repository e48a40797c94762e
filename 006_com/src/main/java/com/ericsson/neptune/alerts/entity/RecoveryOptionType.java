package com.ericsson.neptune.alerts.entity;

/**
 * The kind of a recovery option. The UI matches these constants by name.
 */
public enum RecoveryOptionType {
    // Run by the recovery service
    Command,

    // Shown to the user only
    Hyperlink,
    Instruction;
}
