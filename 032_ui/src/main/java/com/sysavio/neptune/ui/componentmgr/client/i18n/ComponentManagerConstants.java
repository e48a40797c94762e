package com.sysavio.neptune.ui.componentmgr.client.i18n;

import com.google.gwt.i18n.client.Constants;

/**
 * Each method name is the key looked up in the locale's properties file. Renaming a method means
 * renaming its key in every locale.
 */
public interface ComponentManagerConstants extends Constants {
    // Main Menu
    String componentDisplayName();

    // Menu item
    String componentMenuItem();

    // Edit form labels
    String componentName();
    String componentLocation();

    // Headings
    String componentListViewHeading();
    String componentCreateHeading();

    // Buttons and icons
    String componentDeleteConfirmation();
    String saveButton();
    String cancelButton();
    String createButton();
    String deleteButton();

    // component list View column headers
    String componentNameColumn();
    String componentLocationColumn();
    String componentStatusColumn();
    String componentLastSuccessfulSynchTimestampColumn();

    // Error Messages
    String viewComponentInvalidAnchorError();
    String unauthorizedAccessError();
    String noComponentCheckBoxSelected(); 
}
