/*
 * Builds the edit form for one group of plain settings and tracks what the user has changed in it.
 * setSettingGroup and setSettingsValues come first; createUI then builds one row per visible
 * setting, keeps each row's input wrapper in inputWidgets and takes a snapshot of their values as
 * originalValues. The save and cancel buttons hand their work to the owning SettingsLazyView.
 * applyChanges, haveSettingsChanged and resetOriginalValues all read the current values through
 * getWidgetsKeyValues and compare them with that snapshot, so each depends on createUI having run.
 */
package com.sysavio.neptune.ui.realm.client.settings.view;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.ui.realm.client.i18n.RealmConstants;
import com.sysavio.neptune.ui.realm.client.settings.service.UiSettingDefinition;
import com.sysavio.neptune.ui.realm.client.settings.service.UiSettingGroup;
import com.sysavio.neptune.ui.realm.client.settings.service.UiSettingVisibility;
import com.sysavio.neptune.widgettoolkit.client.application.ClientAuthorizationManager;
import com.sysavio.neptune.widgettoolkit.client.util.MessageBundleUtil;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ButtonWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ImageWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.FormContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Form for a setting group made of simple settings: one row per visible setting, with its input
 * widget, a restart icon when a change needs a restart, and a help icon that shows the help text.
 * The values are keyed by setting name.
 */
public class BasicSettingsUI implements SettingsFormUI {
    /**
     * Label texts passed with each label key to MessageBundleUtil.getAdminLocaleLabel for the
     * restart tooltip and the button captions.
     */
    private RealmConstants constants = GWT.create(RealmConstants.class);

    private static final String HELP_ICON = "realm/images/information_black_16px.svg";
    private static final String RESTART_ICON = "realm/images/restart.png";

    private UiSettingGroup settingGroup;
    private Map<String, String> settingsValues;
    /**
     * The values shown when the form was built or last saved; changes are measured against them.
     */
    private Map<String, String> originalValues;
    /**
     * Wrappers of the rows currently on screen, in the group's setting order; every value read
     * back from the form comes from this list.
     */
    private List<SettingsInputWidgetWrapper> inputWidgets = new ArrayList<SettingsInputWidgetWrapper>();
    /**
     * Written only by applyChanges, so requiresRestart reports the outcome of the last
     * applyChanges call and is false before the first one.
     */
    private boolean restartRequired = false;
    /**
     * Owning view that carries out save and cancel and holds the settings tree.
     */
    private SettingsLazyView view = null;

    public BasicSettingsUI(SettingsLazyView view) {
        this.view = view;
    }

    @Override
    public void setSettingGroup(UiSettingGroup settingGroup) {
        this.settingGroup = settingGroup;
    }

    @Override
    public UiSettingGroup getSettingGroup() {
        return this.settingGroup;
    }

    @Override
    public void setSettingsValues(Map<String, String> settingsValues) {
        // Must come before createUI, which reads the values by setting name.
        this.settingsValues = settingsValues;
    }

    @Override
    public Widget createUI() {
        VerticalContainer panel = new VerticalContainer();
        FormContainer formContainer = new FormContainer(HasHorizontalAlignment.ALIGN_LEFT);
        // Without the clear, a second createUI would keep the old rows' wrappers, and their values
        // would be read back together with the new ones.
        inputWidgets.clear();

        for (final UiSettingDefinition setting : this.settingGroup.getSettings()) {
            // Hidden and advanced settings are not shown, and so are never sent back on save.
            if (setting.getVisibility() != null && !UiSettingVisibility.visible.equals(setting.getVisibility())) {
                continue;
            }

            // A setting whose visibility is null is not skipped above, so it is shown like a
            // visible one.
            HorizontalContainer fieldContainer = new HorizontalContainer();
            fieldContainer.addStyleName(STYLE_BORDER_NONE);

            String label = LocalizedSettingUtil.toLocalizedString(setting.getDisplayName());
            // The current value passed to the factory is null when no values map was set or the
            // map has no entry for this setting name.
            SettingsInputWidgetWrapper widgetWrapper = SettingsWidgetFactory.getWidgetFor(setting,
                    this.settingsValues != null ? this.settingsValues.get(setting.getName()) : null);
            // The name is kept on the wrapper because getWidgetsKeyValues and applyChanges key
            // every value by it.
            widgetWrapper.setSettingName(setting.getName());
            fieldContainer.add(widgetWrapper.createInputWidget());

            if (setting.isRestartRequired()) {
                ImageWidget restartIcon = new ImageWidget(RESTART_ICON);
                restartIcon.setTitle(MessageBundleUtil.getAdminLocaleLabel("settingRequiresRestart", constants.settingRequiresRestart()));
                restartIcon.addStyleName("SettingsUiHelpIcon");
                fieldContainer.add(restartIcon);
            }

            // The help text is shown below the field on a click of the help icon, and hidden on
            // the next click.
            final String helpText = LocalizedSettingUtil.toLocalizedString(setting.getHelpText());
            ImageWidget helpIcon = new ImageWidget(HELP_ICON);
            helpIcon.setTitle(helpText);
            helpIcon.addStyleName("SettingsUiHelpIcon");
            final LabelWidget helpWidget = new LabelWidget(helpText);
            helpWidget.addStyleName("SettingsUiHelpText");
            helpWidget.setVisible(false);
            helpIcon.addClickHandler(new ClickHandler() {
                public void onClick(ClickEvent event) {
                    helpWidget.setVisible(!helpWidget.isVisible());
                }
            });
            fieldContainer.add(helpIcon);
            fieldContainer.add(helpWidget);

            // The wrapper is added to inputWidgets only after its row is in the form, so the list
            // holds exactly the settings that are shown.
            formContainer.addRow(label, fieldContainer.asWidget(), setting.getRequired());
            this.inputWidgets.add(widgetWrapper);
        }
        panel.add(formContainer);

        HorizontalContainer buttonsContainer = new HorizontalContainer();
        buttonsContainer.add(createSaveButton());
        buttonsContainer.add(createCancelButton());
        buttonsContainer.addStyleName("cms_button_container");
        panel.add(buttonsContainer);

        // The snapshot is taken after every widget exists, so right after createUI
        // haveSettingsChanged returns false and applyChanges finds no restart-worthy change.
        this.originalValues = getWidgetsKeyValues();
        return panel;
    }

    private ButtonWidget createSaveButton() {
        ButtonWidget btnSave = new ButtonWidget(MessageBundleUtil.getAdminLocaleLabel("saveButton", constants.saveButton()));
        btnSave.removeStyleName("gwt-Button");
        btnSave.addStyleName("ebBtn");
        btnSave.addStyleName("ebBtn_color_green");
        btnSave.addStyleName("save_button_icon");

        // Saving is offered only to users with the right to modify settings.
        boolean canModify = ClientAuthorizationManager.isAuthorized(new String[]{"SettingsManagement_Modify"});
        // Without the modify right, no handler is attached and the button is hidden, so
        // saveSettings cannot be reached from this form.
        if (canModify) {
            btnSave.addClickHandler(new ClickHandler() {
                public void onClick(ClickEvent event) {
                    view.clearErrors();
                    view.saveSettings();
                }
            });
        }
        btnSave.setVisible(canModify);
        return btnSave;
    }

    private ButtonWidget createCancelButton() {
        ButtonWidget btnCancel = new ButtonWidget(MessageBundleUtil.getAdminLocaleLabel("cancelButton", constants.cancelButton()));
        btnCancel.removeStyleName("gwt-Button");
        btnCancel.addStyleName("ebBtn");
        btnCancel.addClickHandler(new ClickHandler() {
            public void onClick(ClickEvent event) {
                // Deselects the tree node and clears the form; the user picks the group again to
                // reload its stored values.
                view.clearErrors();
                // Setting the selected item to null goes through the view's settingsTree field
                // directly.
                view.settingsTree.setSelectedItem(null);
                view.clearEditorForm();
            }
        });
        // Cancel follows the same right as save, so a user who may only read sees neither button.
        btnCancel.setVisible(ClientAuthorizationManager.isAuthorized(new String[]{"SettingsManagement_Modify"}));
        return btnCancel;
    }

    @Override
    public Map<String, String> applyChanges() {
        // The map holds every shown setting, changed or not, keyed by setting name.
        Map<String, String> values = getWidgetsKeyValues();

        // A restart is needed when a setting that requires one has a changed value.
        this.restartRequired = false;
        for (SettingsInputWidgetWrapper input : this.inputWidgets) {
            // For example, a restart-requiring setting shown as "10" and edited to "20" sets the
            // flag; edited back to "10", the next call leaves it false because the flag is reset
            // first.
            if (input.getSettingDefinition().isRestartRequired() && !same(values.get(input.getSettingName()),
                    originalValues.get(input.getSettingName()))) {
                this.restartRequired = true;
            }
        }
        return values;
    }

    @Override
    public boolean requiresRestart() {
        return this.restartRequired;
    }

    @Override
    public boolean haveSettingsChanged() {
        // Before createUI there is no snapshot, so no change is reported.
        if (originalValues == null) {
            return false;
        }
        Map<String, String> inputs = getWidgetsKeyValues();
        // Only the names of the current widgets are checked; a widget value of null counts as
        // unchanged when the snapshot has no entry or a null for that name.
        for (Map.Entry<String, String> input : inputs.entrySet()) {
            if (!same(input.getValue(), originalValues.get(input.getKey()))) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void resetOriginalValues() {
        // The current widget values become the new baseline, so later calls to haveSettingsChanged
        // and applyChanges measure changes against them instead of against the values shown when
        // the form was built.
        originalValues = getWidgetsKeyValues();
    }

    private Map<String, String> getWidgetsKeyValues() {
        Map<String, String> values = new HashMap<String, String>();
        for (SettingsInputWidgetWrapper input : this.inputWidgets) {
            // If two wrappers share a setting name, the later one's value overwrites the earlier
            // one in the map.
            values.put(input.getSettingName(), input.getValue());
        }
        return values;
    }

    /**
     * Null-safe equality.
     */
    private boolean same(String s1, String s2) {
        // For example, same(null, null) is true, while same(null, "") and same("a", null) are
        // false.
        return s1 == null ? s2 == null : s1.equals(s2);
    }
}
