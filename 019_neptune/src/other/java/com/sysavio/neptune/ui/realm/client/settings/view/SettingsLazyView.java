/*
 * Builds the settings page: a header, then a searchable tree of setting groups on the left and an
 * editor form for the selected group on the right, inside a ResizableContainer that also shows
 * error and info messages. createWidget lays out the widgets and starts two remote calls: one
 * loads every group, which trimNodes prunes before buildSettingsTree fills the tree, and one
 * reports inconsistent groups. Selecting a tree item asks for confirmation if the open form has
 * unsaved changes, then either fetches values and renders a form through generateSettingEditorForm
 * and renderSettingsForm, or clears the form. The settingsForm, previousItem and allSettings
 * fields are shared across these asynchronous callbacks, and saveSettings expects settingsForm to
 * be set whenever a tree item is selected.
 */
package com.sysavio.neptune.ui.realm.client.settings.view;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.KeyCodes;
import com.google.gwt.event.dom.client.KeyPressEvent;
import com.google.gwt.event.dom.client.KeyPressHandler;
import com.google.gwt.event.logical.shared.SelectionEvent;
import com.google.gwt.event.logical.shared.SelectionHandler;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.TreeItem;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.ui.realm.client.i18n.RealmConstants;
import com.sysavio.neptune.ui.realm.client.settings.service.ISettingsUIService;
import com.sysavio.neptune.ui.realm.client.settings.service.ISettingsUIServiceAsync;
import com.sysavio.neptune.ui.realm.client.settings.service.UiComplexSetting;
import com.sysavio.neptune.ui.realm.client.settings.service.UiSettingDefinition;
import com.sysavio.neptune.ui.realm.client.settings.service.UiSettingGroup;
import com.sysavio.neptune.ui.realm.client.settings.service.UiSettingVisibility;
import com.sysavio.neptune.widgettoolkit.client.application.ValidationException;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ImageWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.TextBoxWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.TreeWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.BusyIndicator;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.HeaderPanel;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.LazyView;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.resizablecontainer.ResizableContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.impl.AnchorTokenizer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.SimpleContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.event.ViewAnchorChangeEvent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Settings view showing the settings tree and the editor form of the selected group.
 * 
 * Can publish anchor changes.
 * 
 */
public class SettingsLazyView extends LazyView {
    /**
     * Icon placed before a group's label by createTreeNode when the group reports errors.
     */
    private static final String WARNING_ICON = "realm/images/warning.png";
    private RealmConstants constants = GWT.create(RealmConstants.class);
    /**
     * Async proxy through which every remote call in this view is made.
     */
    private final ISettingsUIServiceAsync service = GWT.create(ISettingsUIService.class);
    private static final String CONTAINER_PANEL_STYLE_LIST = "headerAndTableListPanel";
    private static final String STYLE_HEADER_IMAGE = "nwt-HeaderPanel-image";
    private static final String USER_IMAGE_URL = "neptune_framework/images/ico_admin.png";
    private VerticalPanel verticalPanel;
    private HeaderPanel headerPanel;
    /**
     * Each item's user object is the UiSettingGroup it shows, and the selection handler casts it
     * back.
     */
    protected TreeWidget settingsTree;
    private BusyIndicator busyIndicator;
    public static final String TAB_ANCHOR_KEY = "Tab";
    private ResizableContainer resizableTabContainer;
    private SimpleContainer settingsFormPanel;
    /**
     * Form for the group currently shown; clearEditorForm sets it to null, and renderSettingsForm
     * replaces it once values arrive.
     */
    private SettingsFormUI settingsForm;
    private TextBoxWidget treeSearchWidget;
    private ImageWidget dropDownImgCollapse;
    private ImageWidget dropDownImgExpand;
    private static final String EXPAND_ICON = "realm/images/child-expandAll.png";
    private static final String COLLAPSE_ICON = "realm/images/child-collapseAll.png";
    /**
     * Last item whose form was requested; the selection handler re-selects it when the user
     * declines to discard unsaved changes.
     */
    TreeItem previousItem = null;
    /**
     * Pruned result of the initial load only; applyFilter rebuilds the tree without updating this
     * list.
     */
    protected List<UiSettingGroup> allSettings;

    /**
     * generateSettingEditorForm and saveSettings call this before their remote call and hide the
     * indicator in both callbacks.
     */
    public void showBusyIndicator() {
        this.busyIndicator.center();
    }

    public void hideBusyIndicator() {
        this.busyIndicator.hide();
    }

    @Override
    public String getAnchor() {
        // The token map is always empty, so the anchor carries no view state; setWidgetAnchor
        // likewise ignores incoming anchors.
        AnchorTokenizer tokenizer = new AnchorTokenizer();
        Map<String, String> anchorTokens = new LinkedHashMap<String, String>();
        return tokenizer.buildAnchor(anchorTokens);
    }

    @Override
    protected void setWidgetAnchor(String anchor) {
    }

    @Override
    protected Widget createWidget() {
        this.busyIndicator = new BusyIndicator();

        verticalPanel = new VerticalPanel();
        verticalPanel.addStyleName(CONTAINER_PANEL_STYLE_LIST);

        // Create Header
        headerPanel = new HeaderPanel(this.constants.settingsPageHeading());
        Image image = new Image(USER_IMAGE_URL);
        image.setStyleName(STYLE_HEADER_IMAGE);
        headerPanel.setImage(image);
        verticalPanel.add(headerPanel);

        VerticalContainer treePanel = new VerticalContainer();
        // Create tree
        TreeResource images = new TreeResource();
        settingsTree = new TreeWidget(images);

        // Starts with no remembered item, since the tree was just created.
        previousItem = null;
        settingsTree.addSelectionHandler(new SelectionHandler<TreeItem>() {
            public void onSelection(SelectionEvent<TreeItem> event) {
                // On the first selection the new item itself is remembered, so declining the first
                // switch leaves the selection where it is.
                if (previousItem == null) {
                    previousItem = event.getSelectedItem();
                }
                boolean goAheadAnyway = true;
                if (settingsForm != null) {
                    if (settingsForm.haveSettingsChanged()) {
                        // Declining re-selects the previous item with events suppressed (second
                        // argument false), so this handler is not re-entered.
                        if (!Window.confirm(constants.settingsUnsaved())) {
                            goAheadAnyway = false;
                            if (settingsTree.getSelectedItem() != previousItem) {
                                settingsTree.setSelectedItem(previousItem, false);
                            }
                        }
                    }
                }
                // A null selected item, or a declined switch, leaves the current form untouched.
                if (goAheadAnyway && event.getSelectedItem() != null) {
                    UiSettingGroup group = (UiSettingGroup) event.getSelectedItem().getUserObject();
                    // A group with no settings, or only hidden ones, clears the form; previousItem
                    // only advances when a form is actually requested.
                    if (!group.getSettings().isEmpty() && hasVisibleSettings(group)) {
                        generateSettingEditorForm((UiSettingGroup) event.getSelectedItem().getUserObject());
                        previousItem = event.getSelectedItem();
                    } else {
                        clearEditorForm();
                    }
                }
            }
        });
        // Create a text box for searching the element in tree
        this.treeSearchWidget = new TextBoxWidget();
        this.treeSearchWidget.setPlaceHolder("type filter text");
        this.treeSearchWidget.setWidth("97%");
        this.treeSearchWidget.addKeyPressHandler(new KeyPressHandler() {
            @Override
            public void onKeyPress(KeyPressEvent event) {
                // Filtering runs only on Enter; messages and the form are cleared first because
                // the tree is rebuilt and the old selection goes away.
                if (event.getNativeEvent().getKeyCode() == KeyCodes.KEY_ENTER) {
                    clearErrors();
                    clearEditorForm();
                    applyFilter();
                }

            }
        });

        // Expand/Collapse logic
        Iterator<TreeItem> i = settingsTree.treeItemIterator();
        // createTreeNode also sets treeStyle on every item it builds, so items added later get the
        // same style.
        while (i.hasNext()) {
            TreeItem item = (TreeItem) i.next();
            item.setStyleName("treeStyle");
        }

        this.dropDownImgCollapse = new ImageWidget(COLLAPSE_ICON);
        this.dropDownImgCollapse.setStyleName("drop-arrow-collapse-all");
        this.dropDownImgCollapse.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                // Collapses every item the iterator yields; the Collapse All label below does the
                // same, and both expand controls use setState(true).
                Iterator<TreeItem> i = settingsTree.treeItemIterator();
                while (i.hasNext()) {
                    TreeItem item = (TreeItem) i.next();
                    item.setState(false);
                }
            }
        });

        LabelWidget textLabelCollapse = new LabelWidget("Collapse All");
        textLabelCollapse.setStyleName("settings-view-expand-collapse-style");
        textLabelCollapse.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                Iterator<TreeItem> i = settingsTree.treeItemIterator();
                while (i.hasNext()) {
                    TreeItem item = (TreeItem) i.next();
                    item.setState(false);
                }
            }
        });

        this.dropDownImgExpand = new ImageWidget(EXPAND_ICON);
        this.dropDownImgExpand.setStyleName("drop-arrow-expand-all");
        this.dropDownImgExpand.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                Iterator<TreeItem> i = settingsTree.treeItemIterator();
                while (i.hasNext()) {
                    TreeItem item = (TreeItem) i.next();
                    item.setState(true);
                }
            }
        });

        LabelWidget textLabelExpand = new LabelWidget("Expand All");
        textLabelExpand.setStyleName("settings-view-expand-collapse-style");
        textLabelExpand.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                Iterator<TreeItem> i = settingsTree.treeItemIterator();
                while (i.hasNext()) {
                    TreeItem item = (TreeItem) i.next();
                    item.setState(true);
                }
            }
        });

        HorizontalPanel horizontalPanel = new HorizontalPanel();
        horizontalPanel.add(this.dropDownImgExpand);
        horizontalPanel.add(textLabelExpand);
        horizontalPanel.add(this.dropDownImgCollapse);
        horizontalPanel.add(textLabelCollapse);

        LabelWidget labelWidget = new LabelWidget(this.constants.settingsTabHeading());
        labelWidget.setStyleName("settingsHeader");

        treePanel.add(labelWidget);
        treePanel.add(treeSearchWidget);
        treePanel.add(horizontalPanel);
        treePanel.add(settingsTree);
        // The tree takes 97% of its cell's height so the search box and expand/collapse row stay
        // visible above it.
        treePanel.setCellHeight(settingsTree, "97%");
        treePanel.setHeight("97%");
        treePanel.setWidth("97%");
        settingsFormPanel = new SimpleContainer();
        // Tree panel on the left, form panel on the right, both under the tab heading.
        resizableTabContainer = new ResizableContainer(treePanel, settingsFormPanel, constants.settingsTabHeading(),
                null);
        resizableTabContainer.addStyleName("SettingsTreePanel");
        // The tree side starts at 60 percent of the width.
        resizableTabContainer.setLeftContentWidthPercentage(constants.settingsTabHeading(), 60);
        // The tab bar is hidden by blanking its text, selecting no tab (-1) and making it
        // invisible.
        resizableTabContainer.getTabContainer().getTabBar().setTabText(0, null); // Hack to hide tab bar
        resizableTabContainer.getTabContainer().getTabBar().selectTab(-1);
        resizableTabContainer.getTabContainer().getTabBar().setVisible(false);

        // The header sits above the container inside verticalPanel, so it is registered as a
        // height-offsetting widget.
        resizableTabContainer.addHeightOffsettingWidget(headerPanel);
        verticalPanel.add(resizableTabContainer);

        // Covers the initial load; a failure hides the indicator and shows the generic error.
        showBusyIndicator();
        service.getAllSettingDefinitions(new NeptuneAsyncCallback<List<UiSettingGroup>>() {

            @Override
            public void onNeptuneFailure(Throwable caught) {
                hideBusyIndicator();
                setError(constants.genericError());
            }

            @Override
            public void onNeptuneSuccess(List<UiSettingGroup> result) {
                // Create a tree with given set of data
                result = trimNodes(result);
                hideBusyIndicator();
                allSettings = result;
                buildSettingsTree(result);
            }
        });

        // Runs alongside the initial load; a failure is ignored, and true only adds an info
        // message.
        service.hasInconsistentGroups(new AsyncCallback<Boolean>() {

            @Override
            public void onFailure(Throwable caught) {
            }

            @Override
            public void onSuccess(Boolean hasErrors) {
                if (hasErrors) {
                    setInfoMessage(constants.inconsistentSettings());
                }
            }

        });

        return verticalPanel;
    }

    /**
     * Returns true at the first setting whose visibility is null or visible; an empty list gives
     * false. Example: settings with visibilities [hidden, null] yield true at the second entry.
     */
    protected boolean hasVisibleSettings(UiSettingGroup group) {
        boolean hasVisibleSettings = false;
        for (UiSettingDefinition setting : group.getSettings()) {
            if (setting.getVisibility() == null || setting.getVisibility().equals(UiSettingVisibility.visible)) {
                hasVisibleSettings = true;
                break;
            }
        }

        return hasVisibleSettings;
    }

    /**
     * Sends the search box text to findSettingDefinitions, prunes the result with trimNodes and
     * rebuilds the tree, then expands every item so matches below the roots are visible.
     */
    protected void applyFilter() {
        service.findSettingDefinitions(this.treeSearchWidget.getText(), new NeptuneAsyncCallback<List<UiSettingGroup>>() {

            @Override
            public void onNeptuneFailure(Throwable caught) {
                hideBusyIndicator();
                setError(constants.genericError());
            }

            @Override
            public void onNeptuneSuccess(List<UiSettingGroup> result) {
                // Create a tree with given set of data
                result = trimNodes(result);
                hideBusyIndicator();
                buildSettingsTree(result);
                Iterator<TreeItem> i = settingsTree.treeItemIterator();
                while (i.hasNext()) {
                    TreeItem item = (TreeItem) i.next();
                    item.setState(true);
                }
            }
        });

    }

    /**
     * Clears messages, drops the current form and puts an empty container in the form panel, so
     * haveSettingsChanged is no longer consulted on the next selection.
     */
    protected void clearEditorForm() {
        this.clearErrors();
        this.settingsForm = null;
        this.settingsFormPanel.setWidget(new SimpleContainer());
    }

    /**
     * Does nothing without a selected item; otherwise applyChanges returns the setting map sent
     * with the form's group.
     */
    protected void saveSettings() {
        if (settingsTree.getSelectedItem() != null) {
            Map<String, String> settings = this.settingsForm.applyChanges();
            clearErrors();
            showBusyIndicator();
            this.service.saveSettings(this.settingsForm.getSettingGroup(), settings, new NeptuneAsyncCallback<Void>() {
                @Override
                public void onNeptuneFailure(Throwable caught) {
                    hideBusyIndicator();
                    // A ValidationException shows its messages as a list; any other failure shows
                    // the generic error.
                    if (caught instanceof ValidationException) {
                        ValidationException error = (ValidationException) caught;
                        setErrorMessages(error.getValidationMessages());
                    } else {
                        setError(constants.genericError());
                    }
                }

                @Override
                public void onNeptuneSuccess(Void result) {
                    // If the group was flagged with errors, the flag is cleared and the item's
                    // content is replaced with the plain localized name, dropping the warning icon
                    // built by createTreeNode.
                    UiSettingGroup group = settingsForm.getSettingGroup();
                    if (group.hasErrors()) {
                        settingsForm.getSettingGroup().markHasErrors(false);
                        settingsForm.resetOriginalValues();

                        settingsTree.getSelectedItem()
                                .setHTML(LocalizedSettingUtil.toLocalizedString(group.getDisplayName()));

                    } else {
                        // Both branches call resetOriginalValues after a save.
                        settingsForm.resetOriginalValues();
                    }
                    hideBusyIndicator();
                    setInfoMessage(constants.settingsSaved());
                    // The restart alert follows the saved message.
                    if (settingsForm.requiresRestart()) {
                        Window.alert(constants.restartRequired());
                    }

                }
            });
        }
    }

    /**
     * Messages are cleared first, then two independent calls are made with the group path: one
     * fetches values and renders the form, the other validates the group. Their replies may arrive
     * in either order.
     */
    protected void generateSettingEditorForm(final UiSettingGroup group) {
        clearErrors();
        showBusyIndicator();
        service.getSettingsValues(group.getPath(), new NeptuneAsyncCallback<Map<String, String>>() {

            @Override
            public void onNeptuneFailure(Throwable caught) {
                hideBusyIndicator();
                setError(constants.genericError());
            }

            @Override
            public void onNeptuneSuccess(Map<String, String> result) {
                hideBusyIndicator();
                renderSettingsForm(group, result);
            }
        });
        // Validation failures are ignored; a non-empty result is shown as an error list.
        service.validateSettingGroup(group.getPath(), new NeptuneAsyncCallback<List<String>>() {

            @Override
            public void onNeptuneFailure(Throwable caught) {
            }

            @Override
            public void onNeptuneSuccess(List<String> result) {
                if (!result.isEmpty()) {
                    setErrorMessages(result);
                }
            }
        });
    }

    protected void renderSettingsForm(UiSettingGroup group, Map<String, String> values) {
        // The form type depends only on the first setting: a UiComplexSetting gives
        // ComplexSettingsUI, anything else or an empty list gives BasicSettingsUI.
        if (!group.getSettings().isEmpty() && group.getSettings().get(0) instanceof UiComplexSetting) {
            settingsForm = new ComplexSettingsUI(this);
        } else {
            settingsForm = new BasicSettingsUI(this);
        }
        // Group and values are set before createUI builds the widget.
        settingsForm.setSettingGroup(group);
        settingsForm.setSettingsValues(values);
        Widget settingsFormWidget = settingsForm.createUI();
        settingsFormPanel.setWidget(settingsFormWidget);
        settingsFormPanel.setStyleName("settingsFormStyle");
    }

    /**
     * Works in place and returns the same list. First removeChildlessParents removes, at every
     * depth, groups whose settings are all hidden; then root groups left with neither children nor
     * settings are dropped. Example: a root with settings [hidden] goes in the first step, and a
     * root with no children and no settings goes in the second. Deeper empty groups are not
     * removed here; appendChildrenNode skips them.
     */
    private List<UiSettingGroup> trimNodes(List<UiSettingGroup> rootNodes) {

        removeChildlessParents(rootNodes);

        List<UiSettingGroup> toBeRemoved = new ArrayList<UiSettingGroup>();
        for (UiSettingGroup parentGroup : rootNodes) {
            if ((parentGroup.getChildren() == null || parentGroup.getChildren().size() == 0)
                    && (parentGroup.getSettings() == null || parentGroup.getSettings().size() == 0)) {
                toBeRemoved.add(parentGroup);
            }
        }
        rootNodes.removeAll(toBeRemoved);
        return rootNodes;
    }

    /**
     * Recurses into children before judging the group itself. Only groups with at least one
     * setting are judged: a group is removed when none of its settings has a visibility other than
     * hidden, even if it has children, which removes its whole subtree. Groups with null or empty
     * settings stay.
     */
    private void removeChildlessParents(List<UiSettingGroup> rootNodes) {

        List<UiSettingGroup> parentsToBeRemoved = new ArrayList<UiSettingGroup>();
        List<UiSettingGroup> parentsToBeKept = new ArrayList<UiSettingGroup>();
        for (UiSettingGroup parentGroup : rootNodes) {
            List<UiSettingGroup> children = parentGroup.getChildren();
            if (children != null && children.size() > 0) {
                removeChildlessParents(children);
            }
            List<UiSettingDefinition> settings = parentGroup.getSettings();
            if (settings != null && settings.size() > 0) {
                boolean atleastVisible = false;
                for (UiSettingDefinition setting : settings) {
                    if (!setting.getVisibility().equals(UiSettingVisibility.hidden)) {
                        atleastVisible = true;
                        break;
                    }
                }
                if (!atleastVisible) {
                    parentsToBeRemoved.add(parentGroup);
                } else {
                    parentsToBeKept.add(parentGroup);
                }

            }
        }
        // A removal candidate that equals a kept group stays in the list.
        parentsToBeRemoved.removeAll(parentsToBeKept);
        rootNodes.removeAll(parentsToBeRemoved);
    }

    /**
     * Clears the tree, then adds each root as given and its children through appendChildrenNode;
     * roots are not checked with hasVisibleSettings here.
     */
    protected void buildSettingsTree(List<UiSettingGroup> result) {
        settingsTree.clear();
        for (UiSettingGroup group : result) {
            TreeItem rootItem = createTreeNode(group);
            settingsTree.addItem(rootItem);
            appendChildrenNode(group, rootItem);
        }
    }

    /**
     * A group with errors gets a warning icon plus label widget, others a plain text item. The
     * path becomes the item's title, and the group is stored as user object for the selection
     * handler.
     */
    protected TreeItem createTreeNode(UiSettingGroup group) {
        TreeItem rootItem = null;
        if (group.hasErrors()) {
            HorizontalContainer treeWidget = new HorizontalContainer();
            ImageWidget image = new ImageWidget(WARNING_ICON);
            image.setTitle("Warning");
            image.addStyleName("SettingsUiWarningIcon");
            treeWidget.add(image);

            LabelWidget label = new LabelWidget(LocalizedSettingUtil.toLocalizedString(group.getDisplayName()));
            treeWidget.add(label);

            rootItem = new TreeItem(treeWidget);
        } else {
            rootItem = new TreeItem(LocalizedSettingUtil.toLocalizedString(group.getDisplayName()));
        }
        rootItem.setStyleName("treeStyle");
        rootItem.setTitle(group.getPath());
        rootItem.setUserObject(group);
        return rootItem;
    }

    /**
     * A child is skipped only when it has no children and no visible settings; a child with
     * children but no visible settings still appears. getChildren must be non-null at every level.
     */
    private void appendChildrenNode(UiSettingGroup group, TreeItem parentItem) {
        for (UiSettingGroup child : group.getChildren()) {
            if (child.getChildren().isEmpty() && !hasVisibleSettings(child)) {
                continue;
            }
            TreeItem item = createTreeNode(child);
            parentItem.addItem(item);
            appendChildrenNode(child, item);
        }
    }

    /**
     * Publishes the current anchor, which getAnchor always builds from an empty token map.
     */
    protected void fireViewAnchorChange() {
        String anchor = getAnchor();
        ViewAnchorChangeEvent event = new ViewAnchorChangeEvent(anchor);
        fireEvent(event);
    }

    public void setError(String message) {
        // updateSize follows each message change so the container re-lays out around the message
        // area; setInfoMessage does the same.
        this.resizableTabContainer.getMessageArea().setErrorMessage(message);
        this.resizableTabContainer.updateSize();
    }

    /**
     * Each message is HTML-escaped and wrapped in a list item; a null message appends the text
     * "null". Example: ["a<b"] gives "<ul><li>a&lt;b</li></ul>".
     */
    public void setErrorMessages(List<String> errorMessages) {
        StringBuilder buf = new StringBuilder();
        buf.append("<ul>");
        for (String message : errorMessages) {
            buf.append("<li>");
            buf.append(message == null ? null : SafeHtmlUtils.htmlEscape(message));
            buf.append("</li>");
        }
        buf.append("</ul>");
        this.resizableTabContainer.setErrorHTML(buf.toString());
    }

    public void setInfoMessage(String info) {
        this.resizableTabContainer.getMessageArea().setInfoMessage(info);
        this.resizableTabContainer.updateSize();
    }

    /**
     * Clears both error and info text through the container's own setters, without the updateSize
     * call that setError makes.
     */
    public void clearErrors() {
        this.resizableTabContainer.setErrorMessage(null);
        this.resizableTabContainer.setInfoMessage(null);
    }
}
