/*
 * Supplies the application's localized user-facing texts through GWT's Messages mechanism.
 * GWT.create generates an implementation that picks the pattern for the active locale and fills
 * each {n} placeholder with the matching argument.
 */
package com.sysavio.neptune.ui.framework.client.application;

import com.google.gwt.i18n.client.Messages;

public interface ApplicationMessages extends Messages
{
    /**
     * With this default of "{0}", the title passed in is returned unchanged unless a locale
     * pattern overrides it.
     */
    @DefaultMessage("{0}")
    public String loginFormTitleLabel(String title);
    public String loginFormVersionLabel(String version);
    public String loginFormCopyrightLabel();
    public String loginFormUserNameLabel();
    public String loginFormPasswordLabel();
    public String loginFormLoginButtonLabel();
    public String licenseExpired();
    public String invalidUserAndPass();
    public String logOffSuccess();
    public String logOffFailed(String reason);
    public String noPortletError(String portletName);
    /**
     * The component name fills {0} and the reason fills {1} of the localized pattern.
     */
    public String getRegistrationFailed1(String componentName, String reason);
    public String getRegistrationFailed2(String reason);

    @DefaultMessage("{0}")
    public String headerWidgetTitleLabel(String title);
    @DefaultMessage("{0}")
    public String headerWidgetSubtitleLabel(String subtitle);

    /**
     * The default is a literal pipe character, used when no locale text is given.
     */
    @DefaultMessage("|")
    public String headerWidgetDetailSeparator();

    public String headerWidgetCurrentUserLabel();
    public String headerWidgetAboutButton();
    public String headerWidgetGuideButton();
    public String headerWidgetProfile();
    public String headerWidgetLogOut();
    public String serverTimeTitle();
    public String ericssonContentManagementSystem();
    public String invalidURL();
    public String loading();
    public String notAuthorizedErrorMessage();
    public String logoutForError();
    public String quickSearchPlaceholder();
    public String actionItemMenuName();
    public String userTaskMenuName();
}
