package com.sysavio.neptune.ui.framework.client.application;

import com.google.gwt.i18n.client.Messages;

/**
 * Defines the textual labels used to render the content of the {@link HeaderWidget}
 */
public interface HeaderWidgetMessages extends Messages
{
    /** Renders the title */
    @DefaultMessage("{0}")
    String titleLabel(String title);

    /* Renders the subTitle */
    @DefaultMessage("{0}")
    String subTitleLabel(String subTitle);
    
    /** Renders a label which indicates the user who is currently logged in */
    String currentUserLabel(String userName);
    
    /** Renders the about button label */
    String aboutButton();
    
    /** Renders the guide button label */
    String guideButton();
    
    /** Renders the logout button label */
    String logoutButton();
}
