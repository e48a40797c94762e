/*
 * Serves the settings screens by turning setting groups and definitions from the settings service
 * into client-side UI objects and passing reads, saves and validations back to that service.
 * Conversion runs from group to settings: each definition is dispatched by its concrete type, and
 * nested complex settings recurse. Display names, help texts and enumeration labels are resolved
 * through the message bundle using dotted keys built from the group path. The locale comes from
 * the HTTP session of the request the dispatcher is currently serving. Validation failures are
 * flattened into formatted message strings.
 */
package com.sysavio.neptune.ui.realm.server;

import com.ericsson.neptune.security.NeptunePrincipal;
import com.sysavio.neptune.configuration.settings.entity.BooleanSetting;
import com.sysavio.neptune.configuration.settings.entity.ComplexSetting;
import com.sysavio.neptune.configuration.settings.entity.EnumeratedValue;
import com.sysavio.neptune.configuration.settings.entity.EnumerationSetting;
import com.sysavio.neptune.configuration.settings.entity.FloatSetting;
import com.sysavio.neptune.configuration.settings.entity.IntegerSetting;
import com.sysavio.neptune.configuration.settings.entity.LocalizedString;
import com.sysavio.neptune.configuration.settings.entity.PasswordSetting;
import com.sysavio.neptune.configuration.settings.entity.SettingDefinition;
import com.sysavio.neptune.configuration.settings.entity.SettingGroup;
import com.sysavio.neptune.configuration.settings.entity.SettingVisibility;
import com.sysavio.neptune.configuration.settings.entity.StringBaseSettingType;
import com.sysavio.neptune.configuration.settings.entity.TextSetting;
import com.sysavio.neptune.configuration.settings.service.ISettingsService;
import com.sysavio.neptune.configuration.settings.validator.ValidationMessage;
import com.sysavio.neptune.configuration.settings.validator.ValidationResult;
import com.sysavio.neptune.i18n.common.MessageBundle;
import com.sysavio.neptune.i18n.service.I18nResourceService;
import com.sysavio.neptune.server.dispatcher.NeptuneRemoteServiceDispatcher;
import com.sysavio.neptune.ui.realm.client.settings.service.AbstractUiStringBaseSetting;
import com.sysavio.neptune.ui.realm.client.settings.service.ISettingsUIService;
import com.sysavio.neptune.ui.realm.client.settings.service.UiBooleanSetting;
import com.sysavio.neptune.ui.realm.client.settings.service.UiComplexSetting;
import com.sysavio.neptune.ui.realm.client.settings.service.UiEnumeratedValue;
import com.sysavio.neptune.ui.realm.client.settings.service.UiEnumerationSetting;
import com.sysavio.neptune.ui.realm.client.settings.service.UiFloatSetting;
import com.sysavio.neptune.ui.realm.client.settings.service.UiIntegerSetting;
import com.sysavio.neptune.ui.realm.client.settings.service.UiLocalizedString;
import com.sysavio.neptune.ui.realm.client.settings.service.UiPasswordSetting;
import com.sysavio.neptune.ui.realm.client.settings.service.UiSettingDefinition;
import com.sysavio.neptune.ui.realm.client.settings.service.UiSettingGroup;
import com.sysavio.neptune.ui.realm.client.settings.service.UiSettingVisibility;
import com.sysavio.neptune.ui.realm.client.settings.service.UiStringSetting;
import com.sysavio.neptune.ui.realm.client.settings.service.UiTextSetting;
import com.sysavio.neptune.ui.realm.client.settings.service.UiTokenAndSettings;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.neptune.validation.SettingValidationException;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;
import com.sysavio.neptune.widgettoolkit.client.application.ValidationException;
import com.sysavio.neptune.widgettoolkit.server.remote.NeptuneRemoteService;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang.LocaleUtils;
import org.apache.log4j.Logger;

public class SettingsUIServiceImpl implements NeptuneRemoteService, ISettingsUIService {
    private static final String DEFAULT_LOCALE = "en_US";
    private static final String DISPLAYNAME_SUFFIX = ".DisplayName";
    private static final String HELPTEXT_SUFFIX = ".HelpText";
    /**
     * Looked up by name through InjectionUtil when the instance is created; every read, save and
     * validation call goes through this service.
     */
    private ISettingsService configService = InjectionUtil.injectInstance(
            "cms/SettingsService/local", ISettingsService.class);
    /**
     * Must stay declared above messageBundle, because field initializers run in declaration order
     * and messageBundle is read from this service.
     */
    private I18nResourceService i18nResourceService = InjectionUtil.injectInstance(
            "cms/neptune/Neptune:service=com.sysavio.neptune.i18n.service.I18nResourceService",
            I18nResourceService.class);
    /**
     * Single bundle used to resolve every display name, help text and enumeration label key.
     */
    private MessageBundle messageBundle = i18nResourceService.getMessageBundleInstance();
    private static final Logger LOGGER = Logger.getLogger(SettingsUIServiceImpl.class);

    @Override
    public List<UiSettingGroup> findSettingDefinitions(String filter) throws NeptuneException {
        // A null or blank filter, for example "  ", returns the full tree instead of a filtered
        // one.
        if (filter == null || filter.trim().isEmpty()) {
            return converSettingDefinitionsList(configService.getAllSettingDefinitions(), getLocale());
        } else {
            return converSettingDefinitionsList(configService.findSettingDefinitions(filter), getLocale());
        }
    }

    @Override
    public List<UiSettingGroup> getAllSettingDefinitions() throws NeptuneException {
        List<SettingGroup> settings = configService.getAllSettingDefinitions();
        return converSettingDefinitionsList(settings, getLocale());
    }

    @Override
    public Boolean hasInconsistentGroups() {
        return !configService.getInconsistentSettingGroupList().isEmpty();
    }

    /**
     * Builds a forest from a flat list: each group is converted and flagged when its path is in
     * the service's inconsistent set, then indexed by path, then attached under its parent.
     * Example: groups "a", "a.b" (parent "a") and "x.y" (parent "x", not in the list) give roots
     * ["a", "x"], where "x" is a placeholder holding "x.y". Real roots keep input order,
     * placeholders follow in the order they are first needed, and children keep input order.
     */
    private List<UiSettingGroup> converSettingDefinitionsList(List<SettingGroup> settings, Locale locale) {
        List<UiSettingGroup> uiSettings = new ArrayList<UiSettingGroup>(settings.size());
        List<UiSettingGroup> rootNodes = new ArrayList<UiSettingGroup>();
        // Fetched once per conversion, so each group's error flag reflects a single snapshot of
        // the set.
        final Set<String> inconsistentGroups = configService.getInconsistentSettingGroupList();
        for (SettingGroup sg : settings) {
            UiSettingGroup group = createUiSettingGroup(sg, locale);
            boolean hasErrors = inconsistentGroups.contains(group.getPath());
            group.markHasErrors(hasErrors);
            uiSettings.add(group);
        }

        // Must be filled with every group before the attach pass, or a child listed ahead of its
        // parent would get a placeholder.
        Map<String, UiSettingGroup> groupsMap = new HashMap<String, UiSettingGroup>(uiSettings.size());
        for (UiSettingGroup sg : uiSettings) {
            groupsMap.put(sg.getPath(), sg);
            // A null parent path and a blank one are both treated as top level.
            if (sg.getParentPath() == null || sg.getParentPath().trim().isEmpty()) {
                rootNodes.add(sg);
            }
        }

        for (UiSettingGroup sg : uiSettings) {
            if (sg.getParentPath() == null || sg.getParentPath().trim().isEmpty()) {
                continue;
            }
            UiSettingGroup parent = groupsMap.get(sg.getParentPath());

            // placeholder root for an unknown parent, displayed by its path
            if (parent == null) {
                parent = new UiSettingGroup();
                parent.setPath(sg.getParentPath());
                List<UiLocalizedString> tempDisplayName = new ArrayList<UiLocalizedString>(1);
                UiLocalizedString ls = new UiLocalizedString();
                ls.setLang(locale.getLanguage());
                ls.setValue(sg.getParentPath());
                tempDisplayName.add(ls);
                parent.setDisplayName(tempDisplayName);
                // Stored in the map so later children with the same missing parent reuse this
                // placeholder instead of creating duplicates. The placeholder has no parent path
                // and is not flagged for errors.
                groupsMap.put(parent.getPath(), parent);
                rootNodes.add(parent);
            }

            parent.getChildren().add(sg);
        }
        return rootNodes;
    }

    @Override
    public Map<String, String> getSettingsValues(String settingsPath) throws NeptuneException {
        return configService.getProperties(settingsPath);
    }

    @Override
    public UiTokenAndSettings getTokenAndSettings(String settingsPath) throws NeptuneException {
        // The token and the current property values of the path are read together so the client
        // receives both in a single reply.
        UiTokenAndSettings tokenAndSettings = new UiTokenAndSettings(getAccessToken(), configService.getProperties(settingsPath));
        return tokenAndSettings;
    }

    /**
     * Returns the token of the principal stored in the session, or an empty string when there is
     * no current request, no session or no such principal.
     */
    protected String getAccessToken() {
        String accessToken = "";
        HttpServletRequest request = getRequest();
        if (request == null) {
            return accessToken;
        }
        HttpSession session = request.getSession();
        if (session == null) {
            return accessToken;
        }
        NeptunePrincipal nsp = (NeptunePrincipal) session.getAttribute("neptune_sso_oauth2_principal");
        if (nsp != null) {
            return nsp.getToken();
        }
        return accessToken;
    }

    /**
     * Uses the session attribute "locale", for example "fr_FR", and falls back to en_US when it is
     * null or empty, or when there is no request or session. LocaleUtils.toLocale throws
     * IllegalArgumentException for a malformed value.
     */
    private Locale getLocale() {
        Locale defaultLocale = LocaleUtils.toLocale(DEFAULT_LOCALE);
        HttpServletRequest request = getRequest();
        if (null != request && null != request.getSession()) {
            String localeValue = (String) request.getSession().getAttribute("locale");
            if (localeValue != null && !"".equals(localeValue)) {
                LOGGER.debug(new StringBuilder().append("Got locale from session: ").append(localeValue).toString());
                return LocaleUtils.toLocale(localeValue);
            }
            LOGGER.warn(new StringBuilder().append("Get locale from session failed, the default locale [")
                    .append(DEFAULT_LOCALE).append("] will be used.").toString());
            return defaultLocale;
        }
        LOGGER.warn("Get request/request session from threadlocal error.");
        return defaultLocale;
    }

    /**
     * Reads the request the dispatcher holds for the current thread, so it returns a request only
     * while a remote call is being served.
     */
    protected HttpServletRequest getRequest() {
        return NeptuneRemoteServiceDispatcher.getRequest();
    }

    /**
     * Validation failures are turned into a ValidationException carrying one formatted string per
     * result. Results that have no message are dropped, and any other exception passes through
     * unchanged.
     */
    @Override
    public void saveSettings(UiSettingGroup group, Map<String, String> values) throws NeptuneException {
        try {
            configService.saveSettings(group.getPath(), values);
        } catch (SettingValidationException e) {
            ValidationException ve = new ValidationException();
            List<String> validationMessages = new ArrayList<String>();
            for (ValidationResult error : e.getValidationErrors()) {
                String msg = formatErrorMessage(error);
                if (msg != null) {
                    validationMessages.add(msg);
                }
            }
            ve.setValidationMessages(validationMessages);
            throw ve;
        }
    }

    /**
     * Returns an empty list when the group validates. Each result becomes at most one string, and
     * results with no message are skipped.
     */
    @Override
    public List<String> validateSettingGroup(String group) throws NeptuneException {
        List<String> validationMessages = new ArrayList<String>();

        for (ValidationResult error : configService.validateSettingGroup(group)) {
            final String msg = formatErrorMessage(error);
            if (msg != null) {
                validationMessages.add(msg);
            }
        }
        return validationMessages;
    }

    /**
     * Always formats in en_US, not in the session locale. The message in "en_US" is chosen,
     * otherwise the first one, and null is returned when there are none. Each parameter is picked
     * the same way. Example: the pattern "Value {0} exceeds {1}" with params ["70", "64"] gives
     * "Value 70 exceeds 64". An empty parameter list adds no value, so the later values shift down
     * one index.
     */
    private String formatErrorMessage(ValidationResult error) {
        List<ValidationMessage> vms = error.getMessages();
        ValidationMessage m = null;
        for (ValidationMessage defaultMsg : vms) {
            if (DEFAULT_LOCALE.equals(defaultMsg.getLang())) {
                m = defaultMsg;
                break;
            }
        }
        if (m == null && !vms.isEmpty()) {
            m = vms.get(0);
        }
        String formattedMessage = null;
        if (m != null) {
            List<String> params = new ArrayList<String>();
            for (List<LocalizedString> localizedParam : m.getParams()) {
                LocalizedString param = null;
                for (LocalizedString localizedParamString : localizedParam) {
                    if (DEFAULT_LOCALE.equals(localizedParamString.getLang())) {
                        param = localizedParamString;
                        break;
                    }
                }
                if (param == null && !localizedParam.isEmpty()) {
                    param = localizedParam.get(0);
                }
                if (param != null) {
                    params.add(param.getValue());
                }
            }
            formattedMessage = MessageFormat.format(m.getMessage(), params.toArray());
        }
        return formattedMessage;
    }

    /**
     * The group's display-name key is its path plus ".DisplayName", for example
     * "net.proxy.DisplayName".
     */
    private UiSettingGroup createUiSettingGroup(SettingGroup sg, Locale locale) {
        UiSettingGroup ug = new UiSettingGroup();
        ug.setDisplayName(createUiLocalizedString(sg.getDisplayName(), new StringBuilder().append(sg.getPath())
                .append(DISPLAYNAME_SUFFIX).toString(), locale));
        ug.setParentPath(sg.getParentPath());
        ug.setPath(sg.getPath());
        ug.setSettings(createUiSettings(sg, locale));
        return ug;
    }

    /**
     * Children are built with the complex setting's name appended to the path, so child "host" of
     * complex "servers" in group "net" gets the key "net.servers.host.DisplayName". Nesting
     * recurses through createApropriateSetting.
     */
    private UiSettingDefinition createSettingDefinition(ComplexSetting set, String sgPath, Locale locale) {
        UiComplexSetting ui = new UiComplexSetting();
        ui.setMax(set.getMax());
        ui.setMin(set.getMin());
        List<UiSettingDefinition> defs = new ArrayList<UiSettingDefinition>(set.getSettings().size());
        for (SettingDefinition def : set.getSettings()) {
            UiSettingDefinition uiItem = createApropriateSetting(def, new StringBuilder().append(sgPath).append(".").append(
                    set.getName()).toString(), locale);
            defs.add(uiItem);
        }
        ui.setSettings(defs);
        return ui;
    }

    /**
     * Check order decides the mapping when a definition matches more than one type: the first
     * matching branch wins. After a type-specific object is built, the common fields are filled
     * in, with keys such as "net.port.HelpText".
     */
    private UiSettingDefinition createApropriateSetting(SettingDefinition def, String sgPath, Locale locale) {
        UiSettingDefinition ui = null;
        if (def instanceof BooleanSetting) {
            ui = createSettingDefinition((BooleanSetting) def);
        } else if (def instanceof EnumerationSetting) {
            ui = createSettingDefinition((EnumerationSetting) def, sgPath, locale);
        } else if (def instanceof FloatSetting) {
            ui = createSettingDefinition((FloatSetting) def);
        } else if (def instanceof IntegerSetting) {
            ui = createSettingDefinition((IntegerSetting) def);
        } else if (def instanceof StringBaseSettingType) {
            ui = createSettingDefinition((StringBaseSettingType) def);
        } else if (def instanceof ComplexSetting) {
            ui = createSettingDefinition((ComplexSetting) def, sgPath, locale);
        } else {
            // An unknown type yields a bare definition with no name, display name or visibility
            // set.
            LOGGER.warn(new StringBuilder().append("Wrong setting definition.").append(def.getName()).toString());
            return new UiSettingDefinition();
        }
        ui.setDisplayName(createUiLocalizedString(def.getDisplayName(),
                getLocaleKey(sgPath, def.getName(), DISPLAYNAME_SUFFIX), locale));
        ui.setHelpText(createUiLocalizedString(def.getHelpText(),
                getLocaleKey(sgPath, def.getName(), HELPTEXT_SUFFIX), locale));
        ui.setName(def.getName());
        ui.setRequired(def.isRequired());
        ui.setRestartRequired(def.isRestartRequired());
        ui.setVisibility(createUiSettingVisibility(def.getVisibility()));
        return ui;
    }

    /**
     * Joins path, a dot, the name and the suffix: ("net", "port", ".DisplayName") gives
     * "net.port.DisplayName".
     */
    private String getLocaleKey(String path, String settingName, String displayType) {
        return new StringBuilder().append(path).append(".").append(settingName).append(displayType)
                .toString();
    }

    private List<UiSettingDefinition> createUiSettings(SettingGroup sg, Locale locale) {
        List<UiSettingDefinition> defs = new ArrayList<UiSettingDefinition>(sg.getSettings().size());
        for (SettingDefinition def : sg.getSettings()) {
            UiSettingDefinition ui = createApropriateSetting(def, sg.getPath(), locale);

            defs.add(ui);
        }
        return defs;
    }

    /**
     * An empty input gives an empty list. Otherwise the first entry's value is passed to the
     * bundle lookup as the default for the key, and the result is a one-element list whose
     * language is not set.
     */
    private List<UiLocalizedString> createUiLocalizedString(List<LocalizedString> localizedStrings, String localeKey,
            Locale locale) {
        if (localizedStrings.isEmpty()) {
            LOGGER.warn("Got empty localized strings from parameters.");
            return new ArrayList<UiLocalizedString>();

        }
        final String defaultValue = localizedStrings.get(0).getValue();
        String displayName = this.messageBundle.getMessageValue(localeKey, "settings", defaultValue, locale);
        List<UiLocalizedString> list = new ArrayList<UiLocalizedString>();
        UiLocalizedString localizedString = new UiLocalizedString();
        localizedString.setValue(displayName);
        list.add(localizedString);
        return list;
    }

    /**
     * Null maps to visible. Otherwise the constant is matched by name, and valueOf throws
     * IllegalArgumentException if the UI enum has no constant of that name.
     */
    private UiSettingVisibility createUiSettingVisibility(SettingVisibility v) {
        return v == null ? UiSettingVisibility.visible : UiSettingVisibility.valueOf(v.name());
    }

    public UiBooleanSetting createSettingDefinition(BooleanSetting set) {
        UiBooleanSetting ui = new UiBooleanSetting();
        // A null default leaves the UI object's own default untouched.
        if (set.getDefaultValue() != null) {
            ui.setDefaultValue(set.getDefaultValue());
        }
        return ui;
    }

    /**
     * Each allowed value gets the key path + "." + setting name + "." + value + ".DisplayName",
     * for example "net.mode.fast.DisplayName".
     */
    public UiEnumerationSetting createSettingDefinition(EnumerationSetting set, String sgPath, Locale locale) {
        UiEnumerationSetting ui = new UiEnumerationSetting();
        ui.setAllowedValue(createdUiEnumaratedValue(set.getAllowedValue(), new StringBuilder().append(sgPath).append(".")
                .append(set.getName()).toString(), locale));
        ui.setDefaultValue(set.getDefaultValue());
        return ui;
    }

    private List<UiEnumeratedValue> createdUiEnumaratedValue(List<EnumeratedValue> allowedValue, String sgPath, Locale locale) {
        List<UiEnumeratedValue> uis = new ArrayList<UiEnumeratedValue>(allowedValue.size());
        for (EnumeratedValue ev : allowedValue) {
            UiEnumeratedValue ui = new UiEnumeratedValue();
            ui.setDisplayName(createUiLocalizedString(ev.getDisplayName(),
                    getLocaleKey(sgPath, ev.getValue(), DISPLAYNAME_SUFFIX), locale));
            ui.setValue(ev.getValue());
            uis.add(ui);
        }
        return uis;
    }

    public UiFloatSetting createSettingDefinition(FloatSetting set) {
        UiFloatSetting ui = new UiFloatSetting();
        ui.setDefaultValue(set.getDefaultValue());
        ui.setMaximumValue(set.getMaximumValue());
        ui.setMinimumValue(set.getMinimumValue());
        return ui;
    }

    public UiIntegerSetting createSettingDefinition(IntegerSetting set) {
        UiIntegerSetting ui = new UiIntegerSetting();
        ui.setDefaultValue(set.getDefaultValue());
        ui.setMaximumValue(set.getMaximumValue());
        ui.setMinimumValue(set.getMinimumValue());
        return ui;
    }

    public UiSettingDefinition createSettingDefinition(StringBaseSettingType set) {
        AbstractUiStringBaseSetting ui;
        // TextSetting is tested before PasswordSetting, and any other string-based type becomes a
        // plain string setting. The length limits and regex are copied the same way for all three.
        if (set instanceof TextSetting) {
            ui = new UiTextSetting();
        } else if (set instanceof PasswordSetting) {
            ui = new UiPasswordSetting();

        } else {
            ui = new UiStringSetting();
        }
        ui.setDefaultValue(set.getDefaultValue());
        ui.setMaximumLength(set.getMaximumLength());
        ui.setMinimumLength(set.getMinimumLength());
        ui.setRegex(set.getRegex());
        return ui;
    }

    /**
     * Relative path reported for this service through the remote-service contract.
     */
    @Override
    public String getRelativePath() {
        return "service/realm/ISettingsUIService";
    }

    @Override
    public Class<?> getServiceImplementation() {
        // Returns the runtime class, so a subclass reports itself and not this class.
        return SettingsUIServiceImpl.this.getClass();
    }
}
