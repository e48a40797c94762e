/*
 * Builds the model for the login page and makes two reset-password calls to the portal on this
 * same server. fillCommonParameterOfLoginPage gathers localized messages from OAuthI18nService and
 * browser-support text. It then reads JSON settings through INeptuneSettingsService to pick the
 * legal disclaimer, decide whether email is configured, and find the environment name. It also
 * adds the locale map and the product version. The reset-password methods send GET requests to a
 * local URL and return the response body as a string.
 */
package com.sysavio.neptune.sso.service;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.ImmutableMap;
import com.mirovio.neptune.common.http.AuthorizationMethod;
import com.mirovio.neptune.common.http.CommonHttpClient;
import com.mirovio.neptune.common.http.ResponseEntity;

import com.mirovio.neptune.common.http.util.HttpMethod;
import com.sysavio.neptune.ProductProperties;
import com.sysavio.neptune.configuration.settings.service.INeptuneSettingsService;
import com.sysavio.neptune.sso.client.BrowserSupportVersion;
import com.sysavio.neptune.sso.client.VersionData;
import com.sysavio.neptune.util.EnvironmentUtil;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.web.servlet.ModelAndView;

@Service
public class LoginPageService
{
    private static final Logger LOGGER = Logger.getLogger(LoginPageService.class);
    
    private static final String SETTING_PATH_LEGAL = "com.ericsson.cms.neptune.legal";
    private static final String SETTING_EMAIL_GROUP = "com.ericsson.cms.email";
    private static final String SETTING_EMAIL_SMTP_HOST = "mail_smtp_host";
    private static final String SETTING_EMAIL_SMTP_PORT = "mail_smtp_port";
    private static final String SETTING_EMAIL_FROM = "mail_from";

    private static final String KEY_DEFAULT_LEGAL_DISCLAIMER_TEXT = "defaultLegalDisclaimerText";
    private static final String KEY_LEGAL_DISCLAIMER_LANGUAGE = "legalDisclaimerLanguage";
    private static final String KEY_LEGAL_DISCLAIMER_TEXT = "legalDisclaimerText";
    private static final String KEY_SHOW_LEGAL_DISCLAIMERS = "showLegalDisclaimers";
    private static final String KEY_LEGAL_SETTING = "legalSetting";
    private static final String KEY_LEGAL_DISCLAIMERS = "legalDisclaimers";

    private static final String KEY_USERNAME_PLACEHOLDER = "login.usernamePlaceholder";
    private static final String KEY_PASS_PLACEHOLDER = "login.passwordPlaceholder";
    private static final String KEY_TRADEMARK = "login.trademark";
    private static final String KEY_COPYRIGHT = "login.copyright";
    
    private static final int ENVIRONMENT_NAME_MAX_DISPLAY = 100; 

    @Autowired
    private ProductProperties productPropeties;

    @Autowired
    private INeptuneSettingsService neptuneSettingsService;

    @Autowired
    private OAuthI18nService oauthI18nService;

    /**
     * Built with no authorization; setClient can replace it.
     */
    private CommonHttpClient client = new CommonHttpClient.CommonHttpClientBuilder()
        .authorizationMethod(AuthorizationMethod.NO_AUTHORIZATION)
            .build();

    private ObjectMapper objectMapper = new ObjectMapper();

    public void fillCommonParameterOfLoginPage(ModelAndView mv, Locale locale, String requiredLocale)
    {
    	// key: locale message key, value: attribute key to put in model and view
        Map<String, String> keyAttributeMap = ImmutableMap.<String, String> builder()
                .put(KEY_USERNAME_PLACEHOLDER, "usernamePlaceholder")
                .put(KEY_PASS_PLACEHOLDER, "passwordPlaceholder").put(KEY_TRADEMARK, "trademark")
                .put(KEY_COPYRIGHT, "copyright")
                .put("unsupported_browser_message", "unsupported_browser_message")
                .put("loginFailed", "loginFailedMessage").put("loginLockout", "lockoutMessage")
                .put("sessionTimeout", "sessionTimeoutMessage")
                .put("emailServerUnavailableError", "emailServerUnavailableError")
                .put("forgotPasswordLinkTip", "forgotPasswordLinkTip")
                .build();
        // The result is keyed by the model attribute names, each holding the message localized for
        // the locale.
        Map<String, String> localizedMessagesMap = oauthI18nService.getLocalizedMessages(keyAttributeMap, locale);

        if (localizedMessagesMap != null) {
            // The unsupported-browser message is a MessageFormat pattern, and its placeholder is
            // filled with the version info text.
            final VersionData versionData = new BrowserSupportVersion().loadSupportVersionData(locale);
            localizedMessagesMap.put("supportedBrowser", versionData.getVersionFieldText());
            String browserMessage = localizedMessagesMap.get("unsupported_browser_message");
            localizedMessagesMap.put("unsupported_browser_message",
                    MessageFormat.format(browserMessage, versionData.getVersionInfoText()));
        }
        mv.addAllObjects(localizedMessagesMap);

        // The disclaimer is chosen by this locale string, so a request without one gets the en_US
        // disclaimer.
        requiredLocale = StringUtils.isEmpty(requiredLocale) ? "en_US" : requiredLocale;
        mv.addObject("cmsVersion", productPropeties.getProductInfo().get("product.version"));
        mv.addObject("disclaimer", getDisclaimer(requiredLocale,
                neptuneSettingsService.getSettingString(SETTING_PATH_LEGAL)));
        mv.addObject("emailServerConfigured", isEmailServerConfigured());

        mv.addObject("localeMap", getLocaleMap());
        
        addEnvironmentName(mv);
    }

    /**
     * Expects JSON such as
     * {"legalSetting":{"showLegalDisclaimers":"true","legalDisclaimers":[{"legalDisclaimerLanguage":"fr_FR","legalDisclaimerText":"..."}],"defaultLegalDisclaimerText":"..."}}.
     * For locale fr_FR it returns the matching entry's text, and for de_DE it falls back to the
     * default text. Blank input, a missing legalSetting, or a show flag that is not "true"
     * (case-insensitive) gives "".
     */
    private String getDisclaimer(String locale, String json)
    {
        if (StringUtils.isBlank(json)) return "";
        try
        {
            Map<String, Object> values = objectMapper.readValue(json, Map.class);
            if (values == null || values.isEmpty()) return "";
            Map<String, Object> settings = (Map<String, Object>) values.get(KEY_LEGAL_SETTING);
            if (settings == null || settings.isEmpty()) return "";
            // The flag is read as a string, and Boolean.parseBoolean treats anything other than
            // "true" as false.
            String isShowDisclaimer = (String) settings.get(KEY_SHOW_LEGAL_DISCLAIMERS);
            if (!Boolean.parseBoolean(isShowDisclaimer)) return "";
            
            List<Map<String, String>> arr = (List<Map<String, String>>) settings.get(KEY_LEGAL_DISCLAIMERS);
            if (arr != null && !arr.isEmpty())
            {
                // The first entry whose language equals the locale exactly wins, so fr_FR does not
                // match fr.
                for (Map<String, String> m : arr)
                {
                    if (StringUtils.equals(locale, m.get(KEY_LEGAL_DISCLAIMER_LANGUAGE)))
                    {
                        return m.get(KEY_LEGAL_DISCLAIMER_TEXT);
                    }
                }
            }
            String defaultDisclaimer = (String) settings.get(KEY_DEFAULT_LEGAL_DISCLAIMER_TEXT);
            return defaultDisclaimer == null ? "" : defaultDisclaimer;
        }
        catch (IOException e)
        {
            LOGGER.error("error when fetching legal disclaimer", e);
        }
        return "";        
    }
    
    /**
     * Puts the full name in environmentNameTitle and a display name cut to 100 characters plus
     * "..." in environmentName. For example, a 130-character name is shown as its first 100
     * characters followed by "...". Any failure is logged and the page is filled without these
     * attributes.
     */
    private void addEnvironmentName(ModelAndView mv)
    {
        try
        {
            String json = neptuneSettingsService.getSettingString(EnvironmentUtil.getEnvironmentNameSettingPath());
            String environmentNameTitle = EnvironmentUtil.getEnvironmentName(json);
            if(StringUtils.isNotBlank(environmentNameTitle))
            {
              mv.addObject("environmentNameTitle", environmentNameTitle);
              String environmentName = environmentNameTitle;
              if (environmentName.length() > ENVIRONMENT_NAME_MAX_DISPLAY) {
            	  environmentName = environmentName.substring(0, ENVIRONMENT_NAME_MAX_DISPLAY) + "...";
              }
              mv.addObject("environmentName", environmentName);              
            }
        }
        catch (Exception e)
        {
          LOGGER.error("get neptune setting fail", e);         
        }    
    }

    /**
     * Reports true only when the email settings JSON has non-empty values for the SMTP host, the
     * SMTP port and the from address. Empty settings or any parse error give false.
     */
    private boolean isEmailServerConfigured()
    {
        try
        {
            String emailSetting = neptuneSettingsService.getSettingString(SETTING_EMAIL_GROUP);
            if (StringUtils.isEmpty(emailSetting)) return false;
            Map<String, String> map = objectMapper.readValue(emailSetting, Map.class);
            return StringUtils.isNotEmpty(map.get(SETTING_EMAIL_SMTP_HOST)) &&
                    StringUtils.isNotEmpty(map.get(SETTING_EMAIL_SMTP_PORT)) &&
                    StringUtils.isNotEmpty(map.get(SETTING_EMAIL_FROM));
        }
        catch (Exception e)
        {
            LOGGER.error("Error when check the email server configuration." + e.getMessage());
        }
        return false;
    }
    /**
     * @return available locale list
     */
    private Map<String, String> getLocaleMap()
    {
        Map<String, String> localeMap = new HashMap<String, String>();
        Map<String, String> availableLocales = oauthI18nService.getAvailableLanguageMap();
        if (availableLocales != null)
        {
            // The service's map is used as is, and the en_US entry below is added to it.
            localeMap = availableLocales;
        }
        // Ensures English is always offered even if the service lists nothing.
        if (!localeMap.containsKey("en_US"))
        {
            localeMap.put("en_US", "English - United States");
        }
        LOGGER.debug("Available locale: " + localeMap.toString());
        return localeMap;
    }

    public String getUserNameByToken(String token, HttpServletRequest request)
    {
        // The token travels in the query string of a call to this same server.
        final String getUserNameURL = localURL(request, "/portal/resetPassword?method=getUserName"
                + "&token=" + token);
        // the token is a secret, so it is kept out of the log
        LOGGER.debug("getUserNameURL" + StringUtils.substringBefore(getUserNameURL, "&token="));
        // The body of the validated response is returned as the user name.
        ResponseEntity response = client.sendHttpRequest(
                    getUserNameURL, null, HttpMethod.GET,
                     null);
        client.validateResponse(response);
        return (String) response.getBody();
    }

	public String resetTokenForExpiredPassword(String account, HttpServletRequest request) {
		// The account goes into the query string of a GET to this same server, and the validated
		// response body is returned.
		final String getUserNameURL = localURL(request,
				"/portal/resetPassword?method=resetTokenForExpiredPassword&account="+account);

		ResponseEntity response = client.sendHttpRequest(
				getUserNameURL, null, HttpMethod.GET,
				null);
		client.validateResponse(response);
		return (String) response.getBody();
	}

    /**
     * @return the URL of the file in this server, which also runs the portal: the address the request
     *         came in on, not the host that the request names
     */
    private static String localURL(HttpServletRequest request, String file)
    {
        try
        {
            return new URL(request.getScheme(), request.getLocalName(), request.getLocalPort(), file).toString();
        }
        catch (MalformedURLException e)
        {
            // Rethrown unchecked so callers need not handle the checked exception.
            throw new IllegalArgumentException(e);
        }
    }

    public void setClient(CommonHttpClient client)
    {
        this.client = client;
    }
}
