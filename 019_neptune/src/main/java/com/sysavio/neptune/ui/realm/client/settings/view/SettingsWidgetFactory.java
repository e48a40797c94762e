package com.sysavio.neptune.ui.realm.client.settings.view;

import com.google.gwt.user.client.ui.TextArea;
import com.google.gwt.user.client.ui.TextBoxBase;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.ui.realm.client.settings.service.AbstractUiStringBaseSetting;
import com.sysavio.neptune.ui.realm.client.settings.service.UiBooleanSetting;
import com.sysavio.neptune.ui.realm.client.settings.service.UiEnumeratedValue;
import com.sysavio.neptune.ui.realm.client.settings.service.UiEnumerationSetting;
import com.sysavio.neptune.ui.realm.client.settings.service.UiFloatSetting;
import com.sysavio.neptune.ui.realm.client.settings.service.UiIntegerSetting;
import com.sysavio.neptune.ui.realm.client.settings.service.UiPasswordSetting;
import com.sysavio.neptune.ui.realm.client.settings.service.UiSettingDefinition;
import com.sysavio.neptune.ui.realm.client.settings.service.UiTextSetting;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.CheckBoxWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.PasswordTextBoxWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.SimpleListBoxWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.TextBoxWidget;

/**
 * Creates the input widget wrapper that fits the type of a setting definition: a check box for a
 * boolean, a list box for an enumeration, a password box for a password, a text area for a text and
 * a text box for a string, integer or float setting.
 */
public final class SettingsWidgetFactory {

    private static final String STYLE_INPUT = "realm-SettingsInput";

    private static final SettingsInputWidgetWrapper BOOLEAN_INPUT = new BooleanInputWrapper();
    private static final SettingsInputWidgetWrapper ENUMERATION_INPUT = new EnumerationInputWrapper();
    private static final SettingsInputWidgetWrapper PASSWORD_INPUT = new PasswordInputWrapper();
    private static final SettingsInputWidgetWrapper TEXT_INPUT = new TextInputWrapper();
    private static final SettingsInputWidgetWrapper STRING_INPUT = new StringInputWrapper();

    private SettingsWidgetFactory() {
    }

    /**
     * Returns a new wrapper for the given setting with the given initial value. A setting without
     * a stored value starts with the default value of its definition.
     *
     * @param setting the setting definition
     * @param value the stored value of the setting, or null
     * @return the wrapper; its input widget is built by createInputWidget
     */
    public static SettingsInputWidgetWrapper getWidgetFor(UiSettingDefinition setting, String value) {
        SettingsInputWidgetWrapper wrapper;
        if (setting instanceof UiBooleanSetting) {
            wrapper = BOOLEAN_INPUT.newInstance();
        } else if (setting instanceof UiEnumerationSetting) {
            wrapper = ENUMERATION_INPUT.newInstance();
        } else if (setting instanceof UiPasswordSetting) {
            wrapper = PASSWORD_INPUT.newInstance();
        } else if (setting instanceof UiTextSetting) {
            wrapper = TEXT_INPUT.newInstance();
        } else {
            wrapper = STRING_INPUT.newInstance();
        }
        wrapper.setSettingDefinition(setting);
        wrapper.setInitialValue(value != null ? value : getDefaultValue(setting));
        return wrapper;
    }

    /**
     * Returns the default value of a setting definition as a string, or null if it has none.
     */
    private static String getDefaultValue(UiSettingDefinition setting) {
        Object defaultValue = null;
        if (setting instanceof UiBooleanSetting) {
            defaultValue = ((UiBooleanSetting) setting).isDefaultValue();
        } else if (setting instanceof UiEnumerationSetting) {
            defaultValue = ((UiEnumerationSetting) setting).getDefaultValue();
        } else if (setting instanceof UiIntegerSetting) {
            defaultValue = ((UiIntegerSetting) setting).getDefaultValue();
        } else if (setting instanceof UiFloatSetting) {
            defaultValue = ((UiFloatSetting) setting).getDefaultValue();
        } else if (setting instanceof AbstractUiStringBaseSetting) {
            defaultValue = ((AbstractUiStringBaseSetting) setting).getDefaultValue();
        }
        return defaultValue != null ? defaultValue.toString() : null;
    }

    /**
     * Holds the name, definition and initial value common to all wrappers.
     */
    private abstract static class InputWidgetWrapper implements SettingsInputWidgetWrapper {

        private String settingName;
        private UiSettingDefinition settingDefinition;
        protected String initialValue;

        @Override
        public String getSettingName() {
            return settingName;
        }

        @Override
        public void setSettingName(String settingName) {
            this.settingName = settingName;
        }

        @Override
        public void setInitialValue(String initialValue) {
            this.initialValue = initialValue;
        }

        @Override
        public void setSettingDefinition(UiSettingDefinition setting) {
            this.settingDefinition = setting;
        }

        @Override
        public UiSettingDefinition getSettingDefinition() {
            return settingDefinition;
        }
    }

    /**
     * Wraps a text box based widget; the value is its text.
     */
    private abstract static class TextBoxBaseInputWrapper extends InputWidgetWrapper {

        private TextBoxBase textBox;

        protected abstract TextBoxBase createTextBox();

        @Override
        public Widget createInputWidget() {
            textBox = createTextBox();
            textBox.addStyleName(STYLE_INPUT);
            textBox.setText(initialValue != null ? initialValue : "");
            return textBox;
        }

        @Override
        public String getValue() {
            return textBox.getText();
        }
    }

    private static final class StringInputWrapper extends TextBoxBaseInputWrapper {

        @Override
        protected TextBoxBase createTextBox() {
            return new TextBoxWidget();
        }

        @Override
        public SettingsInputWidgetWrapper newInstance() {
            return new StringInputWrapper();
        }
    }

    private static final class TextInputWrapper extends TextBoxBaseInputWrapper {

        @Override
        protected TextBoxBase createTextBox() {
            return new TextArea();
        }

        @Override
        public SettingsInputWidgetWrapper newInstance() {
            return new TextInputWrapper();
        }
    }

    private static final class PasswordInputWrapper extends TextBoxBaseInputWrapper {

        @Override
        protected TextBoxBase createTextBox() {
            return new PasswordTextBoxWidget();
        }

        @Override
        public SettingsInputWidgetWrapper newInstance() {
            return new PasswordInputWrapper();
        }
    }

    /**
     * A check box; the value is "true" or "false".
     */
    private static final class BooleanInputWrapper extends InputWidgetWrapper {

        private CheckBoxWidget checkBox;

        @Override
        public Widget createInputWidget() {
            checkBox = new CheckBoxWidget();
            checkBox.addStyleName(STYLE_INPUT);
            checkBox.setValue(Boolean.valueOf("true".equalsIgnoreCase(initialValue)));
            return checkBox;
        }

        @Override
        public String getValue() {
            return String.valueOf(checkBox.getValue());
        }

        @Override
        public SettingsInputWidgetWrapper newInstance() {
            return new BooleanInputWrapper();
        }
    }

    /**
     * A list box of the allowed values, shown by display name; the value is the selected allowed
     * value. A setting that is not required also offers an empty entry.
     */
    private static final class EnumerationInputWrapper extends InputWidgetWrapper {

        private SimpleListBoxWidget listBox;

        @Override
        public Widget createInputWidget() {
            listBox = new SimpleListBoxWidget(false);
            listBox.addStyleName(STYLE_INPUT);
            UiEnumerationSetting setting = (UiEnumerationSetting) getSettingDefinition();
            if (!setting.getRequired()) {
                listBox.addItem("", "");
            }
            if (setting.getAllowedValue() != null) {
                for (UiEnumeratedValue allowedValue : setting.getAllowedValue()) {
                    listBox.addItem(LocalizedSettingUtil.toLocalizedString(allowedValue.getDisplayName()), allowedValue.getValue());
                    if (allowedValue.getValue() != null && allowedValue.getValue().equals(initialValue)) {
                        listBox.setSelectedIndex(listBox.getItemCount() - 1);
                    }
                }
            }
            return listBox;
        }

        @Override
        public String getValue() {
            int index = listBox.getSelectedIndex();
            return index >= 0 ? listBox.getValue(index) : "";
        }

        @Override
        public SettingsInputWidgetWrapper newInstance() {
            return new EnumerationInputWrapper();
        }
    }
}
