package com.sysavio.neptune.ui.home.client;

import com.google.gwt.i18n.client.Constants;

/**
 * This interface defines and provides GUI messages and error strings for the home Neptune UI component
 *
 */
public interface HomeComponentConstants extends Constants {

    String addPortletsLink();
    String addPortletsHeading();
    String addPortletsAddButton();
    String addPortletsBackButton();
    
    /**
     * These are error text keys for the home component, and each one must exist in its properties
     * files.
     */
    String couldNotLoadData();
    String errorAddPortlets();
    String errorSavingState();
    String errorLoadingState();

    String portletSelectionRequired();
}
