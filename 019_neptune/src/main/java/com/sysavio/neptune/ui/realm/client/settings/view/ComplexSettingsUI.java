package com.sysavio.neptune.ui.realm.client.settings.view;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.ui.realm.client.i18n.RealmConstants;
import com.sysavio.neptune.ui.realm.client.settings.service.UiComplexSetting;
import com.sysavio.neptune.ui.realm.client.settings.service.UiSettingDefinition;
import com.sysavio.neptune.ui.realm.client.settings.service.UiSettingGroup;
import com.sysavio.neptune.widgettoolkit.client.application.ClientAuthorizationManager;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ButtonWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ImageWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.FormContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.RoundedDisclosureContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Class used to represent complex Setting UI on the Settings page for each complex
 * Setting Group. SettingUI is responsible for building and retrieving information for entire
 * complex setting group UI object.
 * It's responsibilities include returning widgets to the caller that are to be shown on the UI and their values.
 */
public class ComplexSettingsUI implements SettingsFormUI {
    private RealmConstants constants = GWT.create(RealmConstants.class);

    private static final String HELP_ICON = "realm/images/information_black_16px.svg";
    private static final String CLOSE_ICON = "realm/images/X_black_16px.svg";
    private static final String RESTART_ICON = "realm/images/restart.png";

    /**
     * Separates levels in a setting path such as root.a[1].b; an array occurrence carries its
     * index in brackets on its own segment.
     */
    private static final String PATH_SEPARATOR = ".";

    private UiSettingGroup settingGroup;
    private Map<String, String> settingsValues;
    private Map<String, String> originalValues;
    private List<SettingsInputWidgetWrapper> inputWidgets;
    /**
     * Keyed by full indexed path. createSection returns the cached panel for a path, and the add
     * and remove handlers look up parent panels here.
     */
    private Map<String, RoundedDisclosureContainer> panelMap = new HashMap<String, RoundedDisclosureContainer>(); // map where panel currently opened
    private UiComplexSetting rootSetting;
    private boolean restartRequired = false;
    private Map<String, Integer> arrayLength = new HashMap<String, Integer>();  // map that stores array length (in case of maxOcc > 1) for complex setting
    private SettingsLazyView view = null;


    public ComplexSettingsUI(SettingsLazyView view) {
        this.view = view;
    }

    /**
     * Method which retrieves array length for particular complex child setting.
     * The length is determined from parsing key values and it represents number of complex child setting occurrences
     * (number of times where same setting structure appear).
     * <p/>
     * Note that method sets array size to 0 if it cannot be found. It should not return null value.
     *
     * @param path full path of the complex setting for which array length is being determined.
     * @return array length for specified complex setting path.
     */
    public int getComplexSettingArrayLength(String path) {
        // Looking up an unknown path also stores 0 for it, so later increments and decrements
        // start from an existing entry.
        Integer length = this.arrayLength.get(path);
        if (length == null) {
            length = 0;
            this.arrayLength.put(path, length);
        }
        return this.arrayLength.get(path);
    }

    /**
     * Method which builds initial array length.
     * Number of occurrences is determined by traversing through values structure
     */
    public void buildComplexSettingArrayLength() {
        // Every bracket in a key adds an entry: root.a[2].b[0].c gives root.a as 3 and root.a[2].b
        // as 1. Lengths only grow here, and entries from earlier calls are kept.
        for (String key : this.settingsValues.keySet()) {
            for (int i = key.indexOf("[", 0); i != -1; i = key.indexOf("[", i + 1)) {
                String varPath = key.substring(0, i);
                Integer length = this.arrayLength.get(varPath);
                if (length == null) {
                    length = 0;
                    this.arrayLength.put(varPath, length);
                }

                // The text between brackets must be a decimal integer, and each '[' needs a later
                // ']'; otherwise parsing throws.
                String arrayIndexStr = key.substring(i + 1, key.indexOf("]", i));
                int arrayIndex = Integer.parseInt(arrayIndexStr);
                int arraySize = arrayIndex + 1;
                // need + 1 because we have 0 based index and complex setting array should start with 1
                if (arraySize > length) {
                    this.arrayLength.put(varPath, arraySize);
                }
            }
        }
    }

    /**
     * Increment array length for given complex setting path.
     *
     * @param path for which array length is being incremented.
     */
    public void incrementComplexSettingArrayLength(String path) {
        Integer length = this.getComplexSettingArrayLength(path);
        length = length + 1;
        this.arrayLength.put(path, length);
    }

    /**
     * Decrement array length for given complex setting path.
     *
     * @param path for which array length is being decremented.
     */
    public void decrementComplexSettingArrayLength(String path) {
        Integer length = this.getComplexSettingArrayLength(path);
        length = length - 1;
        this.arrayLength.put(path, length);
    }

    /**
     * Method which iterates through all elements of complex setting and stores their value in the map.
     * In case of complex child setting the method is opening new section of form container
     * and repeats iteration in that section. It displays form grouped per complex child groups.
     *
     * @param parent         setting tree
     * @param path           the full path from root to current parent setting
     * @param firstLevel     true if current setting form is the first level (root) form
     * @return the form UI
     */
    public RoundedDisclosureContainer createGrouppedForm(final UiComplexSetting parent, String path, boolean firstLevel) {
        // If this path was built before, the cached panel is returned and the fields below are
        // appended to it.
        final RoundedDisclosureContainer settingPanel = createSection(parent, path);
        final VerticalContainer settingPanelContainer = (VerticalContainer) settingPanel.getContent();

        FormContainer formContainer = new FormContainer(HasHorizontalAlignment.ALIGN_LEFT);
        List<UiComplexSetting> complexSettings = new ArrayList<UiComplexSetting>();

        // Simple settings go into one form first. Complex children are collected and rendered
        // afterwards as nested sections below that form.
        for (UiSettingDefinition entry : parent.getSettings()) {
            // skip the complex setting : should be handles later
            if (entry instanceof UiComplexSetting) {
                complexSettings.add((UiComplexSetting) entry);
                continue;
            }

            String settingName = path + PATH_SEPARATOR + entry.getName();
            boolean showFields = true;

            // Strips from the last '[' on, so root.a[1] becomes root.a, which is the key the
            // occurrence count is kept under.
            String pathNoIndex = path;
            int braceIndex = path.lastIndexOf("[");
            if (braceIndex >= 0) {
                pathNoIndex = path.substring(0, braceIndex);
            }

            // An optional array (no min) with no stored occurrence shows only its empty section.
            // One with a min counts as having one occurrence. Because length is 1 after the first
            // entry, the increment happens only once per call.
            int length = this.getComplexSettingArrayLength(pathNoIndex);
            if (length == 0) {
                if (parent.getMin() == null) {
                    showFields = false;
                } else {
                    this.incrementComplexSettingArrayLength(pathNoIndex);
                }
            }
            // The root form always shows its fields.
            if (parent == rootSetting) {
                showFields = true;
            }

            if (showFields == true) {
                HorizontalContainer fieldContainer = new HorizontalContainer();
                fieldContainer.addStyleName("border-none-forced");

                LabelWidget label = new LabelWidget(LocalizedSettingUtil.toLocalizedString(entry.getDisplayName()));
                final ImageWidget helpIcon = new ImageWidget(HELP_ICON);
                helpIcon.setTitle(LocalizedSettingUtil.toLocalizedString(entry.getHelpText()));
                helpIcon.addStyleName("SettingsUiHelpIcon");
                final LabelWidget helpWidget = new LabelWidget();
                helpWidget.setVisible(false);

                // if the above mouse icon is clicked helpWidget is made visible and shows help text
                helpIcon.addClickHandler(new ClickHandler() {
                    public void onClick(ClickEvent event) {
                        helpWidget.setVisible(!helpWidget.isVisible());
                        helpWidget.setText(LocalizedSettingUtil.toLocalizedString(entry.getHelpText()));
                        helpWidget.addStyleName("SettingsUiHelpText");
                    }

                });
                boolean isRequired = entry.getRequired();
                SettingsInputWidgetWrapper widgetWrapper = SettingsWidgetFactory.getWidgetFor(entry, this.settingsValues.get(settingName));

                fieldContainer.add(widgetWrapper.createInputWidget());
                if (entry.isRestartRequired()) {
                    final ImageWidget restartIcon = new ImageWidget(RESTART_ICON);
                    restartIcon.setTitle(constants.settingRequiresRestart());
                    restartIcon.addStyleName("SettingsUiHelpIcon");
                    fieldContainer.add(restartIcon);
                }
                // finally add the helpIcon and helpWidget which is initially invisible
                fieldContainer.add(helpIcon);
                fieldContainer.add(helpWidget);

                // This name is the key getWidgetsKeyValues returns the value under, and the remove
                // handler rewrites it when renumbering.
                widgetWrapper.setSettingName(settingName);

                formContainer.addRow(label, fieldContainer.asWidget(), isRequired);
                this.inputWidgets.add(widgetWrapper);
            }

        }

        // if there are elements in form add it to panel container
        if (formContainer.getFieldCount() > 0) {
            settingPanelContainer.add(formContainer);
        }

        for (UiComplexSetting complexSetting : complexSettings) {
            String childPath = path + PATH_SEPARATOR + complexSetting.getName();

            int sectionsToCreate = 1;

            // Array children (no max, or max above 1) get one section per stored occurrence, at
            // least one, and at least min. Stored 0 with min 3 gives root.x[0] to root.x[2]. Other
            // children get one section with an unindexed path.
            if (complexSetting.getMax() == null || complexSetting.getMax() > 1) {
                // create more than one section
                sectionsToCreate = this.getComplexSettingArrayLength(childPath);
                sectionsToCreate = Math.max(sectionsToCreate, 1);
                if (complexSetting.getMin() != null && complexSetting.getMin() > 1 && sectionsToCreate < complexSetting.getMin())
                    sectionsToCreate = complexSetting.getMin();
            }

            for (int i = 0; i < sectionsToCreate; i++) {
                String childIndexedPath = childPath;
                if (complexSetting.getMax() == null || complexSetting.getMax() > 1) {
                    childIndexedPath += "[" + i + "]";
                }

                RoundedDisclosureContainer subSection = createGrouppedForm(complexSetting, childIndexedPath, false);
                settingPanelContainer.add(subSection);
            }
        }

        // Save and Cancel appear once, at the bottom of the root panel.
        if (firstLevel) {
            // last element of the form is the buttons horizontal panel
            HorizontalContainer buttonsContainer = new HorizontalContainer();

            ButtonWidget btnSave = this.getSaveButton();
            buttonsContainer.add(btnSave);

            ButtonWidget btnCancel = this.getCancelButton();
            buttonsContainer.add(btnCancel);

            buttonsContainer.addStyleName("cms_button_container");
            settingPanelContainer.add(buttonsContainer);
        }

        return settingPanel;
    }

    private ButtonWidget getSaveButton() {
        ButtonWidget btnSave = new ButtonWidget(constants.saveButton());
        btnSave.removeStyleName("gwt-Button");
        btnSave.addStyleName("ebBtn");
        btnSave.addStyleName("ebBtn_color_green");
        btnSave.addStyleName("save_button_icon");

        // install click handlers only if user has rights to save and update
        if (ClientAuthorizationManager.isAuthorized(new String[]{"SettingsManagement_Modify"})) {
            btnSave.addClickHandler(new ClickHandler() {
                public void onClick(ClickEvent event) {
                    view.clearErrors();
                    view.saveSettings();
                }
            });
        }
        btnSave.setVisible(ClientAuthorizationManager.isAuthorized(new String[]{"SettingsManagement_Modify"}));
        return btnSave;
    }

    private ButtonWidget getCancelButton() {
        ButtonWidget btnCancel = new ButtonWidget(constants.cancelButton());
        btnCancel.removeStyleName("gwt-Button");
        btnCancel.addStyleName("ebBtn");
        btnCancel.addClickHandler(new ClickHandler() {
            public void onClick(ClickEvent event) {
                // This deselects the tree node - user will have to click on it again
                // Also clears the form - i.e. deletes its contents.
                view.clearErrors();
                view.settingsTree.setSelectedItem(null);
                view.clearEditorForm();
                // Clearing the baseline lets the next setSettingsValues take a fresh snapshot.
                // Until then, haveSettingsChanged reports false.
                originalValues = null;
            }
        });

        // Hidden for users without the modify right, like Save.
        btnCancel.setVisible(ClientAuthorizationManager.isAuthorized(new String[]{"SettingsManagement_Modify"}));
        return btnCancel;
    }

    public Widget createRoot() {
        // The group's first setting must be a UiComplexSetting; it becomes the root. rootSetting
        // is assigned before building because createGrouppedForm and createSection compare against
        // it.
        UiComplexSetting setting = (UiComplexSetting) this.settingGroup.getSettings().get(0);
        this.rootSetting = setting;
        RoundedDisclosureContainer root = this.createGrouppedForm(setting, setting.getName(), true);
        return root;
    }

    /**
     * Creates roundedPanel with buttons and optional help icon
     *
     * @param setting   setting
     * @param path      full path of the section, also used as the panel title
     * @return RoundedDisclosureContainer with add and remove buttons
     */
    private RoundedDisclosureContainer createSection(final UiComplexSetting setting, final String path) {

        // One panel per path: a repeated call returns the existing panel without rebuilding its
        // header or buttons.
        if (this.panelMap.get(path) != null) {
            return this.panelMap.get(path);
        }

        // disclosure panel header
        HorizontalContainer header = new HorizontalContainer();
        header.setWidth("100%");
        HorizontalContainer headerLabels = new HorizontalContainer();
        LabelWidget label = new LabelWidget(LocalizedSettingUtil.toLocalizedString(setting.getDisplayName()));
        headerLabels.add(label);

        final ImageWidget helpIcon = new ImageWidget(HELP_ICON);
        helpIcon.setTitle(LocalizedSettingUtil.toLocalizedString(setting.getHelpText()));
        helpIcon.addStyleName("SettingsUiHelpIcon");

        final LabelWidget helpWidget = new LabelWidget();
        helpWidget.setVisible(false);
        if (setting.isRestartRequired()) {
            final ImageWidget restartIcon = new ImageWidget(RESTART_ICON);
            restartIcon.setTitle(constants.settingRequiresRestart());
            restartIcon.addStyleName("SettingsUiHelpIcon");
            headerLabels.add(restartIcon);
        }

        headerLabels.add(helpIcon);
        headerLabels.add(helpWidget);
        header.add(headerLabels);

        // disclosure panel button container
        HorizontalContainer headerButtons = new HorizontalContainer();
        header.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_RIGHT);
        header.add(headerButtons);

        final RoundedDisclosureContainer complexPanel = new RoundedDisclosureContainer(header);
        // Besides toggling the help text, the help icon toggles the section open or closed.
        helpIcon.addClickHandler(new ClickHandler() {
            public void onClick(ClickEvent event) {
                helpWidget.setVisible(!helpWidget.isVisible());
                helpWidget.setText(LocalizedSettingUtil.toLocalizedString(setting.getHelpText()));
                helpWidget.addStyleName("SettingsUiHelpText");

                // open and close panel section on help icon click
                if (!complexPanel.isOpen()) {
                    complexPanel.setOpen(true);
                } else if (complexPanel.isOpen()) {
                    complexPanel.setOpen(false);
                }

            }

        });

        // The title holds the current path. The add and remove handlers read it at click time
        // because removal renumbers titles after this panel is built.
        complexPanel.setTitle(path);

        // root panel does not have add or remove buttons
        if (setting != this.rootSetting && (setting.getMax() == null || setting.getMax() > 1)) {
            // create plus button
            ButtonWidget add = new ButtonWidget();
            add.removeStyleName("gwt-Button");
            add.addStyleName("ebBtn");
            add.addStyleName("plus_button_icon");
            add.setText("+");

            headerButtons.add(add);



            add.addClickHandler(new ClickHandler() {

                public void onClick(ClickEvent event) {
                    // Keeps the click from also reaching the enclosing disclosure header.
                    event.stopPropagation();
                    // get panel container and add the sub-panel
                    String fullPath = complexPanel.getTitle();
                    String pathNoBrackets = fullPath.substring(0, fullPath.lastIndexOf("["));
                    int length = getComplexSettingArrayLength(pathNoBrackets);

                    // do not add more than max occurrences allowed
                    if (setting.getMax() == null || setting.getMax() >= (length + 1)) {
                        String indexedPath = pathNoBrackets + "[" + length + "]";

                        // Counted before building, so createGrouppedForm sees a non-zero length
                        // and shows the fields. The new index is the old length.
                        incrementComplexSettingArrayLength(pathNoBrackets);

                        // getParentPath cuts at the last '.', so root.a[1] gives root; that panel
                        // must already be in panelMap.
                        RoundedDisclosureContainer parentPanel = panelMap.get(getParentPath(fullPath));
                        VerticalContainer container = (VerticalContainer) parentPanel.getContent();

                        // If the path already has a panel, such as the empty section of an array
                        // with no occurrences, that panel is returned and filled.
                        RoundedDisclosureContainer newGroup = createGrouppedForm(setting, indexedPath, false);

                        //workaround because newGroup is added to the end of collection whilst we would like to insert it after the original panel
                        int panelPosition = -1;
                        // Finds the last section of this array among the parent's children;
                        // newGroup is not in the container yet.
                        for (int i = 0; i < container.getWidgetCount(); i++) {
                            if (container.getWidget(i) instanceof RoundedDisclosureContainer) {
                                RoundedDisclosureContainer section = (RoundedDisclosureContainer) container.getWidget(i);
                                // find the last panel of this array
                                if (section.getTitle().startsWith(pathNoBrackets)) {
                                    panelPosition = i;
                                }
                            }
                        }
                        if (panelPosition == -1) {
                            panelPosition = container.getWidgetCount();
                        }
                        panelPosition++;

                        if (panelPosition == container.getWidgetCount()) {
                            container.add(newGroup);
                        } else {
                            container.add(newGroup);
                            // The container is only appended to, so the widgets after the last
                            // section are rotated to the end. For example, [a0, a1, B, buttons]
                            // with position 2 becomes [a0, a1, B, buttons, n] after appending, and
                            // two moves give [a0, a1, n, B, buttons].
                            for (int i = panelPosition; i < container.getWidgetCount() - 1; i++) {
                                Widget w = container.getWidget(panelPosition);
                                container.remove(panelPosition);
                                container.add(w);
                            }
                        }
                    }
                }
            });

            // create minus button
            ButtonWidget remove = new ButtonWidget();

            remove.removeStyleName("gwt-Button");
            remove.addStyleName("ebBtn");
            remove.addStyleName("minus_button_icon");
            remove.setText("-");

            headerButtons.addStyleName("cms_button_container");
            headerButtons.add(remove);

            remove.addClickHandler(new ClickHandler() {

                public void onClick(ClickEvent event) {
                    event.stopPropagation();

                    // Without a min the array can go down to zero occurrences.
                    int min = 0;
                    if (setting.getMin() != null) {
                        min = setting.getMin();
                    }
                    String fullPath = complexPanel.getTitle();
                    String pathNoBrackets = fullPath.substring(0, fullPath.lastIndexOf("["));
                    int size = getComplexSettingArrayLength(pathNoBrackets);

                    if (size > min) // do remove only if we have elements bigger than min
                    {

                        // The last occurrence keeps its panel, emptied, so its + button stays
                        // reachable; its panelMap entry stays too.
                        if (size == 1) {
                            // simply remove all elements of complexPanel container
                            VerticalContainer container = (VerticalContainer) complexPanel.getContent();
                            while (container.getWidgetCount() > 0) {
                                container.remove(0);
                            }

                        } else {
                            RoundedDisclosureContainer parentPanel = panelMap.get(getParentPath(fullPath));
                            // clean the panelMap from all panels that are scheduled to get deleted
                            Iterator<String> i = panelMap.keySet().iterator();
                            while (i.hasNext()) {
                                String key = i.next();
                                if (key.startsWith(fullPath)) {
                                    i.remove();
                                }
                            }

                            VerticalContainer container = (VerticalContainer) parentPanel.getContent();
                            container.remove(complexPanel);
                        }

                        // first find all input widgets that are contained within the fullpath and remove them
                        // from the inputWidgets list, so that they are not returned in the key value pairs
                        Iterator<SettingsInputWidgetWrapper> i = inputWidgets.iterator();
                        while (i.hasNext()) {
                            SettingsInputWidgetWrapper widget = i.next();
                            if (widget.getSettingName().startsWith(fullPath)) {
                                i.remove();
                            }
                        }

                        // root.a[1] gives removed index 1.
                        String indexStr = fullPath.substring(fullPath.lastIndexOf("[") + 1, fullPath.length() - 1);
                        int removedIndex = Integer.parseInt(indexStr);
                        // Renamed panels go into a copy, so lookups by old name still find the
                        // original entries while other panels are being renamed.
                        Map<String, RoundedDisclosureContainer> newPanelMap = new HashMap<String, RoundedDisclosureContainer>(panelMap);
                        //fix group indexing
                        for (SettingsInputWidgetWrapper widget : inputWidgets) {
                            String widgetName = widget.getSettingName();
                            // The index is read right after pathNoBrackets, which assumes the name
                            // starts with it. With root.a[1] removed, root.a[2].x becomes
                            // root.a[1].x, and panel root.a[2] is retitled and re-keyed as
                            // root.a[1].
                            int braceStartIndex = widgetName.indexOf(pathNoBrackets);
                            if (braceStartIndex == 0 && widgetName.startsWith("[", pathNoBrackets.length())) {
                                int braceCloseIndex = widgetName.indexOf("]", pathNoBrackets.length());
                                String currentIndexStr = widgetName.substring(pathNoBrackets.length() + 1, braceCloseIndex);
                                int currentIndex = Integer.parseInt(currentIndexStr);
                                if (currentIndex > removedIndex) {
                                    String oldGroupName = pathNoBrackets + "[" + currentIndex + "]";
                                    currentIndex--;
                                    String newGroupName = pathNoBrackets + "[" + currentIndex + "]";
                                    String newSettingName = newGroupName + widgetName.substring(braceCloseIndex + 1);
                                    widget.setSettingName(newSettingName);
                                    RoundedDisclosureContainer panel = panelMap.get(oldGroupName);

                                    // check if panel was displayed and needs renaming
                                    if (panel != null) {
                                        panel.setTitle(newGroupName);
                                        newPanelMap.put(newGroupName, panel);
                                        for (Map.Entry<String, RoundedDisclosureContainer> nested : panelMap.entrySet()) {
                                            if (nested.getKey().startsWith(oldGroupName + PATH_SEPARATOR)) {
                                                String newNestedName = newGroupName + nested.getKey().substring(oldGroupName.length());
                                                nested.getValue().setTitle(newNestedName);
                                                newPanelMap.put(newNestedName, nested.getValue());
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        // drop keys whose panels were renamed to another path
                        Iterator<Map.Entry<String, RoundedDisclosureContainer>> staleIt = newPanelMap.entrySet().iterator();
                        while (staleIt.hasNext()) {
                            Map.Entry<String, RoundedDisclosureContainer> stale = staleIt.next();
                            if (!stale.getKey().equals(stale.getValue().getTitle())) {
                                staleIt.remove();
                            }
                        }

                        //removing the last group, we have to clean the reference to it
                        if (size != 1) {
                            // Uses the length before the decrement below: with 3 occurrences, the
                            // key root.a[2] is dropped.
                            String oldGroupName = pathNoBrackets + "[" + (getComplexSettingArrayLength(pathNoBrackets) - 1) + "]";
                            newPanelMap.remove(oldGroupName);
                        }

                        // make new map active
                        panelMap = newPanelMap;

                        // Done last, because the renumbering and key cleanup above depend on the
                        // old count.
                        decrementComplexSettingArrayLength(pathNoBrackets);
                    }
                }
            });

        }

        // disclosure panel contents
        VerticalContainer contents = new VerticalContainer();
        contents.setWidth("100%");
        complexPanel.add(contents);
        complexPanel.setOpen(true);
        // disclosure panel itself
        complexPanel.setWidth("100%");
        this.panelMap.put(path, complexPanel);
        return complexPanel;

    }

    /**
     * Cuts at the last '.', so root.a[0].b[1] gives root.a[0]. A path without '.' makes substring
     * throw.
     */
    protected String getParentPath(String settingPath) {
        return settingPath.substring(0, settingPath.lastIndexOf(PATH_SEPARATOR));
    }

    @Override
    public Widget createUI() {
        return createRoot();
    }

    @Override
    public void setSettingGroup(UiSettingGroup settingGroup) {
        this.settingGroup = settingGroup;
        // Starts a fresh widget list and must be called before createUI, which adds to it. The
        // capacity is only a sizing hint.
        this.inputWidgets = new ArrayList<SettingsInputWidgetWrapper>(settingGroup.getSettings().size());
    }


    @Override
    public UiSettingGroup getSettingGroup() {

        return this.settingGroup;
    }

    @Override
    public void setSettingsValues(Map<String, String> settingsValues) {
        // Must come before createUI, which reads values by path. Array lengths are merged into the
        // existing ones, not reset.
        this.settingsValues = settingsValues;
        this.buildComplexSettingArrayLength();
        // The baseline is taken only once, or again after Cancel clears it or resetOriginalValues
        // replaces it.
        if (null == originalValues) {
            originalValues = deepClone(this.settingsValues);
        }
    }


    @Override
    public Map<String, String> applyChanges() {
        Map<String, String> changedSettings;
        changedSettings = getWidgetsKeyValues();

        // The flag changes only when the root requires a restart. It is true when the edited map
        // differs in any key or value from the loaded one.
        if (this.rootSetting.isRestartRequired()) {
            this.restartRequired = !changedSettings.equals(this.settingsValues);
        }
        return changedSettings;
    }

    private Map<String, String> deepClone(Map<String, String> map) {
        Map<String, String> clone = new HashMap<String, String>();
        Iterator<String> it = map.keySet().iterator();
        while (it.hasNext()) {
            String key = it.next();
            String value = map.get(key);
            clone.put(key, value); //Strings are immutable so we can use it this way
        }
        return clone;
    }

    @Override
    public void resetOriginalValues() {
        // The current widget values become the baseline that haveSettingsChanged compares against.
        originalValues = deepClone(getWidgetsKeyValues());
    }

    @Override
    public boolean haveSettingsChanged() {
        Map<String, String> inputs = getWidgetsKeyValues();
        Iterator itr = inputs.entrySet().iterator();
        while (itr.hasNext()) { //iterate
            Map.Entry<String, String> e = (Map.Entry<String, String>) itr.next();
            // Null or empty inputs never count as changes, and neither does a key present only in
            // the baseline. A non-empty value under a new key does count.
            if (originalValues == null || e.getValue() == null || e.getValue().isEmpty()) {
                continue;
            }
            if (originalValues.get(e.getKey()) != null) {
                if (!originalValues.get(e.getKey()).equals(e.getValue())) {
                    return true;
                }
            } else {
                return true;
            }

        }
        return false;
    }

    private Map<String, String> getWidgetsKeyValues() {
        Map<String, String> changedSettings = new HashMap<String, String>();
        // for each widget in inputWidgets retrieve value and store it in changedSettings map
        for (SettingsInputWidgetWrapper input : this.inputWidgets) {
            // Two widgets with the same name would leave only the later value.
            changedSettings.put(input.getSettingName(), input.getValue());
        }
        return changedSettings;
    }

    @Override
    public boolean requiresRestart() {
        return this.restartRequired;
    }

}
