package com.sysavio.neptune.ui.framework.client.application;

import com.google.gwt.i18n.client.Messages;

/**
 * Defines the message constants to be translated into different natural languages.
 *
 */
public interface ApplicationMessages extends Messages {

    /**
     * The text displayed as the title of the {@link LoginForm}.
     * <p>
     * This value will take a parameter for the name of the application.
     * </p>
     *
     * @param appName
     *            the name of the application.
     * @return the title of the login form
     */
    @DefaultMessage("{0}")
    String loginFormTitleLabel(final String appName);

    /**
     * The text displayed as the version information of the application on the {@link LoginForm}.
     * <p>
     * This value will create the version string given the version of the application.
     * </p>
     *
     * @param version
     *            the product version.
     * @return the version information of the application
     */
    String loginFormVersionLabel(final String version);

    /**
     * The text displayed as the copyright information on the {@link LoginForm}.
     * <p>
     * Note that the HTML tags can be used in this message.
     * </p>
     *
     * @return the copyright message.
     */
    String loginFormCopyrightLabel();

    /**
     * The text displayed as the label of the user name textbox on the {@link LoginForm}.
     *
     * @return the text displayed as the label of the user name textbox.
     */
    String loginFormUserNameLabel();

    /**
     * The text displayed as the label of the place where the user has to enter the password on the {@link LoginForm}.
     *
     * @return the text displayed as the label of the password entry area.
     */
    String loginFormPasswordLabel();

    /**
     * The text displayed on the login button.
     *
     * @return the text displayed on the login button.
     */
    String loginFormLoginButtonLabel();

    /**
     * Localized license expired message.
     *
     * @return license expired message.
     */
    String licenseExpired();

    /**
     * The title displayed in the title place with the {@link HeaderWidget}.
     * <p>
     * Note that the HTML tags can be used in this message, except the &lt;div&gt; tag.
     * </p>
     *
     * @param productName
     *            the name of the product.
     * @return the title of the current product.
     */
    @DefaultMessage("{0}")
    String headerWidgetTitleLabel(final String productName);

    /**
     * The subtitle displayed in the subtitle place with the {@link HeaderWidget}.
     * <p>
     * Note that the HTML tags can be used in this message, except the &lt;div&gt; tag.
     * </p>
     *
     * @param runningNodeName
     *            the name of the node displayed on the {@link HeaderWidget}. This is the name or IP address of the host
     *            node or the name of a single product. This message can be empty string, but will affect to
     *            the layout of the {@link HeaderWidget}.
     * @return this message can be empty string, but will affect to the layout of the {@link HeaderWidget}.
     */
    @DefaultMessage("{0}")
    String headerWidgetSubtitleLabel(final String runningNodeName);

    /**
     * The separator characters displayed between the copyright, version, and end time information.
     * <p>
     * Note that the HTML tags can be used in this message, except the &lt;div&gt; tag.
     * </p>
     *
     * @return the separator characters displayed between the copyright, version, and end time information.
     */
    @DefaultMessage("|")
    String headerWidgetDetailSeparator();

    /**
     * The text displayed as the user label.
     * <p>
     * Note that the HTML tags can be used in this message, except the &lt;div&gt; tag.
     * </p>
     *
     * @param userName
     *            the name of the current logged in user.
     * @return the current logged in user.
     */
    String headerWidgetCurrentUserLabel(final String userName);

    /**
     * The text displayed on the About button.
     *
     * @return the about button's name.
     */
    String headerWidgetAboutButton();

    String headerWidgetGuideButton();

    /**
     * The text displayed on the Logout button.
     *
     * @return the text displayed on the Logout button.
     */
    String headerWidgetLogoutButton();

    /**
     * The message displayed on the content section whenever the 'Invalid URL' message will be displayed.
     *
     * @return the message displayed on the content section.
     */
    String invalidURL();

    String loading();

    String notAuthorizedErrorMessage();

}
