/*
 * Checks that a non-blank integer setting value lies within the setting's optional minimum and
 * maximum, both inclusive. The value is parsed as a BigInteger, so bounds of any size compare
 * exactly. A value below the minimum or above the maximum adds one localized failure message built
 * from the setting's display name and the violated bound. A null or blank value is not checked and
 * passes, and every message uses the locale bound to the current thread.
 */
package com.sysavio.neptune.configuration.settings.validator;

import com.ericsson.neptune.i18n.I18nLocaleUtil;
import com.ericsson.neptune.i18n.util.ServiceMessageBundleUtil;
import com.sysavio.neptune.configuration.settings.entity.IntegerSetting;
import com.sysavio.neptune.configuration.settings.entity.LocalizedString;
import com.sysavio.neptune.configuration.settings.entity.SettingDefinition;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

public class IntegerRangeValidator extends AbstractSettingValidator {

    /**
     * Fallback texts loaded once at class initialization and passed as the default text to each
     * localized message lookup.
     */
    private static ResourceBundle defaultMessageBundle = ResourceBundle.getBundle("com.sysavio.neptune.configuration.settings.validator.ValidatorMessages");

    @Override
    public ValidationResult validate(SettingDefinition definition, String value) {
        // The cast is unchecked, so the caller must pass an IntegerSetting definition or a
        // ClassCastException is thrown.
        IntegerSetting setting = (IntegerSetting) definition;
        ValidationResult result = new ValidationResult();
        if (value != null && !value.trim().isEmpty()) {
            // The untrimmed value is parsed, so surrounding spaces or non-integer text make the
            // BigInteger constructor throw NumberFormatException instead of producing a failed
            // result.
            BigInteger intValue = new BigInteger(value);
            String currentLocale = I18nLocaleUtil.getThreadScopeLocaleValue();
            // When the definition has no display names the setting path becomes the default name;
            // otherwise the first display name entry is used.
            String displayName = ServiceMessageBundleUtil.getSettingsLocaleDiplayName(setting.getPath(), setting.getDisplayName().isEmpty() ? setting.getPath() : setting.getDisplayName().get(0).getValue(), currentLocale);
            BigInteger min = setting.getMinimumValue();
            if (min != null) {
                // The minimum is inclusive: with minimum 5, the value 4 compares as -1 and fails,
                // while 5 compares as 0 and passes.
                if (intValue.compareTo(min) < 0) {
                    List<List<LocalizedString>> params = new ArrayList<List<LocalizedString>>(2);
                    params.add(ServiceMessageBundleUtil.createLocalizedParam(displayName));
                    List<LocalizedString> minParam = new ArrayList<LocalizedString>(1);
                    minParam.add(new LocalizedString(min.toString(), currentLocale));
                    params.add(minParam);
                    
                    String message = ServiceMessageBundleUtil.getAdminLocaleValueWithoutArguments("floatRangeLessError", defaultMessageBundle.getString("floatRangeLessError"), currentLocale);
                    // The template puts the display name at {0} and the bound at {1}, matching the
                    // order in which params was filled.
                    result.fail().addMessage("{0} " + message + " {1}", currentLocale, params);
                }
            }

            BigInteger max = setting.getMaximumValue();
            if (max != null) {
                // The maximum is inclusive: with maximum 10, the value 11 compares as 1 and fails,
                // while 10 passes.
                if (intValue.compareTo(max) > 0) {
                    List<List<LocalizedString>> params = new ArrayList<List<LocalizedString>>();
                    params.add(ServiceMessageBundleUtil.createLocalizedParam(displayName));
                    List<LocalizedString> minParam = new ArrayList<LocalizedString>(1);
                    minParam.add(new LocalizedString(max.toString(), currentLocale));
                    params.add(minParam);

                    String message = ServiceMessageBundleUtil.getAdminLocaleValueWithoutArguments("floatRangeGreateError", defaultMessageBundle.getString("floatRangeGreateError"), currentLocale);
                    result.fail().addMessage("{0} " + message + " {1}", currentLocale, params);
                }
            }
        }
        // Success is set only when no bound check failed, so one result carries both the status
        // and every message added above.
        if (!result.hasFailed()) {
            result.success();
        }
        return result;
    }
}
