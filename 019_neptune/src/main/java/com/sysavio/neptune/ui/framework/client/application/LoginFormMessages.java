package com.sysavio.neptune.ui.framework.client.application;

import com.google.gwt.i18n.client.Messages;

/**
 * Defines external messages for the {@link LoginForm}
 */
public interface LoginFormMessages extends Messages
{
    /** Textual title for the login form */
    @DefaultMessage("{0}")
    String titleLabel(String title);
    
    /** Version number label */
    String versionLabel(String version);
    
    /** Copyright which is rendered as HTML */
    String copyrightHTMLLabel();
    
    /** Label for the user name field on the login form */
    String userNameLabel();

    /** Label for the password field on the login form */
    String passwordLabel();
    
    /** Label which is used to render the login button */
    String loginButtonLabel();
}
