/*
 * Builds a settings administration screen: a header above a resizable split whose left side holds
 * a searchable, expandable tree of setting groups and whose right side shows an editor form for
 * the selected group. When the widget is created it asks the async settings service for all group
 * definitions, prunes groups without visible settings and builds the tree, while a separate call
 * may post an info message about inconsistent groups. Selecting a tree item loads that group's
 * values and validation messages from the service and renders a complex or basic form; pressing
 * Enter in the search box re-queries the service with the filter text and rebuilds the tree fully
 * expanded. The shared settingsForm field holds the open form, so selection changes, filtering and
 * saving can check it for unsaved edits, and all messages go to the container's message area.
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
import com.google.gwt.safehtml.shared.SafeHtml;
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
import com.sysavio.neptune.widgettoolkit.client.util.MessageBundleUtil;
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
 * The tree, form panel and container fields are assigned only in createWidget, so the message,
 * save and filter methods that use them must not run before it; settingsForm and previousItem are
 * then rewritten by event handlers and async callbacks.
 */
public class SettingsLazyView extends LazyView {
	
    private static final String WARNING_ICON = "realm/images/warning.png";
    /**
     * Supplies the default texts passed with each key to MessageBundleUtil.getAdminLocaleLabel.
     */
    private RealmConstants constants = GWT.create(RealmConstants.class);
    /**
     * GWT.create on the service interface returns its async proxy; every server call below goes
     * through it and reports back in a callback.
     */
    private final ISettingsUIServiceAsync service = GWT.create(ISettingsUIService.class);
    private static final String CONTAINER_PANEL_STYLE_LIST = "headerAndTableListPanel";
    private static final String STYLE_HEADER_IMAGE = "nwt-HeaderPanel-image";
    private static final String USER_IMAGE_URL = "neptune_framework/images/ico_admin.png";
    private VerticalPanel verticalPanel;
    private HeaderPanel headerPanel;
    
    protected TreeWidget settingsTree;
    private BusyIndicator busyIndicator;
    public static final String TAB_ANCHOR_KEY = "Tab";
    
    private ResizableContainer resizableTabContainer;
    private SimpleContainer settingsFormPanel;
    private SettingsFormUI settingsForm;
    private TextBoxWidget treeSearchWidget;
    
    private ImageWidget dropDownImgCollapse;
    private ImageWidget dropDownImgExpand;
    private static final String EXPAND_ICON = "realm/images/child-expandAll.png";
    private static final String COLLAPSE_ICON = "realm/images/child-collapseAll.png";
    /**
     * The item to reselect when the user refuses to leave unsaved changes; it is null until the
     * first selection and after each filter.
     */
    TreeItem previousItem = null;
    
    /**
     * Holds the pruned result of the initial full load only; filter results rebuild the tree
     * without replacing it.
     */
    protected List<UiSettingGroup> allSettings;
    
    public void showBusyIndicator() {
        busyIndicator.center();
    }
    
    public void hideBusyIndicator() {
        busyIndicator.hide();
    }

    /**
     * The token map is empty, so the anchor carries no view state; fireViewAnchorChange fires it
     * to return to this same view.
     */
    public String getAnchor() {
        AnchorTokenizer tokenizer = new AnchorTokenizer();
        Map<String, String> anchorTokens = new LinkedHashMap<String, String>();
        return tokenizer.buildAnchor(anchorTokens);
    }

    /**
     * Incoming anchors are ignored because the view keeps no state in them.
     */
    protected void setWidgetAnchor(String anchor) {
    }

    /**
     * Assembles header, tree panel and form panel, then starts the two initial service calls; the
     * returned panel is filled in later when the definitions arrive.
     */
    protected Widget createWidget() {
        busyIndicator = new BusyIndicator();

        verticalPanel = new VerticalPanel();
        verticalPanel.addStyleName(CONTAINER_PANEL_STYLE_LIST);
        headerPanel = new HeaderPanel(MessageBundleUtil.getAdminLocaleLabel("settingsPageHeading", constants.settingsPageHeading()));

        Image image = new Image(USER_IMAGE_URL);
        image.setStyleName(STYLE_HEADER_IMAGE);
        headerPanel.setImage(image);
        verticalPanel.add(headerPanel);


        final VerticalContainer treePanel = new VerticalContainer();
        TreeResource images = new TreeResource();
        settingsTree = new TreeWidget(images);
        // Cleared here so a rebuilt widget never reverts to an item from an earlier tree.
        previousItem = null;
        settingsTree.addSelectionHandler(new SelectionHandler<TreeItem>() {
            public void onSelection(SelectionEvent<TreeItem> event) {
                // On the first selection there is nothing to go back to, so the newly selected
                // item becomes the fallback.
                if (previousItem == null) {
                    previousItem = event.getSelectedItem();
                }
                boolean goAheadAnyway = true;
                // With unsaved edits the user must confirm; on cancel previousItem is reselected
                // with events off (the false argument), so this handler does not fire again and
                // the form stays open.
                if (settingsForm != null && settingsForm.haveSettingsChanged()) {
                    if (!Window.confirm(MessageBundleUtil.getAdminLocaleLabel("settingsUnsaved", constants
                            .settingsUnsaved()))) {
                        goAheadAnyway = false;
                        if (settingsTree.getSelectedItem() != previousItem) {
                            settingsTree.setSelectedItem(previousItem, false);
                        }
                    }

                }

                // Groups with no settings, or only hidden ones, clear the editor instead of
                // showing an empty form; previousItem only advances when a form is generated. The
                // cast holds because createTreeNode stores the group as each item's user object.
                if (goAheadAnyway && event.getSelectedItem() != null) {
                    UiSettingGroup group = (UiSettingGroup) event.getSelectedItem().getUserObject();
                    if (!group.getSettings().isEmpty() && hasVisibleSettings(group)) {
                        generateSettingEditorForm((UiSettingGroup) event.getSelectedItem().getUserObject());
                        previousItem = event.getSelectedItem();
                    } else {
                        clearEditorForm();
                    }
                }
            }
        });

        treeSearchWidget = new TextBoxWidget();
        treeSearchWidget.setPlaceHolder(MessageBundleUtil.getAdminLocaleLabel("typeFilterText", constants.typeFilterText()));

        treeSearchWidget.setWidth("97%");
        treeSearchWidget.addKeyPressHandler(new KeyPressHandler() {
            public void onKeyPress(KeyPressEvent event) {
                // Filtering runs only on Enter, not on every keystroke.
                if (event.getNativeEvent().getKeyCode() == KeyCodes.KEY_ENTER) {
                    // Same unsaved-changes guard as on selection; cancelling leaves the tree and
                    // form as they were.
                    if (settingsForm != null && settingsForm.haveSettingsChanged()
                            && !Window.confirm(MessageBundleUtil.getAdminLocaleLabel("settingsUnsaved", constants
                                    .settingsUnsaved()))) {
                        return;
                    }
                    // clear any errors from previous actions
                    clearErrors();
                    // The form and fallback item are dropped because buildSettingsTree discards
                    // every current tree item.
                    clearEditorForm();
                    previousItem = null;
                    applyFilter();
                }
            }
        });

        // This styles only the items present at this point; items added later by buildSettingsTree
        // get the same style in createTreeNode.
        Iterator<TreeItem> i = settingsTree.treeItemIterator();
        TreeItem item;
        while (i.hasNext()) {
            item = i.next();
            item.setStyleName("treeStyle");
        }

        // The collapse icon and its label share one action, setting every iterated item's state to
        // false; the expand pair below sets it to true.
        dropDownImgCollapse = new ImageWidget(COLLAPSE_ICON);
        dropDownImgCollapse.setStyleName("drop-arrow-collapse-all");
        dropDownImgCollapse.addClickHandler(new ClickHandler() {
            public void onClick(ClickEvent event) {
                Iterator<TreeItem> i = settingsTree.treeItemIterator();
                TreeItem item;
                while (i.hasNext()) {
                    item = i.next();
                    item.setState(false);
                }
            }
        });

        LabelWidget textLabelCollapse = new LabelWidget(
                MessageBundleUtil.getAdminLocaleLabel("collapseAll", constants.collapseAll()));
        textLabelCollapse.setStyleName("settings-view-expand-collapse-style");
        textLabelCollapse.addClickHandler(new ClickHandler() {

            public void onClick(ClickEvent event) {
                Iterator<TreeItem> i = settingsTree.treeItemIterator();
                TreeItem item;
                while (i.hasNext()) {
                    item = i.next();
                    item.setState(false);
                }

            }
        });

        dropDownImgExpand = new ImageWidget(EXPAND_ICON);
        dropDownImgExpand.setStyleName("drop-arrow-expand-all");
        dropDownImgExpand.addClickHandler(new ClickHandler() {
            public void onClick(ClickEvent event) {
                Iterator<TreeItem> i = settingsTree.treeItemIterator();
                TreeItem item;
                while (i.hasNext()) {
                    item = i.next();
                    item.setState(true);
                }
            }
        });

        LabelWidget textLabelExpand = new LabelWidget(
                MessageBundleUtil.getAdminLocaleLabel("expandAll", constants.expandAll()));
        textLabelExpand.setStyleName("settings-view-expand-collapse-style");
        textLabelExpand.addClickHandler(new ClickHandler() {

            public void onClick(ClickEvent event) {
                Iterator<TreeItem> i = settingsTree.treeItemIterator();
                TreeItem item;
                while (i.hasNext()) {
                    item = i.next();
                    item.setState(true);
                }
            }
        });
        // Row order is expand icon, expand label, collapse icon, collapse label.
        HorizontalPanel horizontalPanel = new HorizontalPanel();
        horizontalPanel.add(dropDownImgExpand);
        horizontalPanel.add(textLabelExpand);
        horizontalPanel.add(dropDownImgCollapse);
        horizontalPanel.add(textLabelCollapse);

        String displayName = MessageBundleUtil.getAdminLocaleLabel("settingsTabHeading", constants
                .settingsTabHeading());
        LabelWidget labelWidget = new LabelWidget(displayName);
        labelWidget.setStyleName("settingsHeader");

        treePanel.add(labelWidget);
        treePanel.add(treeSearchWidget);
        treePanel.add(horizontalPanel);

        treePanel.add(settingsTree);

        // The tree takes 97% of the panel height so the title, search box and expand row keep
        // their natural size.
        treePanel.setCellHeight(settingsTree, "97%");
        treePanel.setHeight("97%");
        treePanel.setWidth("97%");

        settingsFormPanel = new SimpleContainer();
        // The tree panel goes on the left and the form panel on the right, under a tab titled with
        // displayName.
        resizableTabContainer = new ResizableContainer(treePanel, settingsFormPanel, displayName, null);
        resizableTabContainer.addStyleName("SettingsTreePanel");
        // The left side gets 60% of the width for the tab keyed by displayName.
        resizableTabContainer.setLeftContentWidthPercentage(displayName, 60);
        // The single tab's text is cleared, no tab is selected and the tab bar is hidden, leaving
        // only the split content visible.
        resizableTabContainer.getTabContainer().getTabBar().setTabText(0, (String) null);
        resizableTabContainer.getTabContainer().getTabBar().selectTab(-1);
        resizableTabContainer.getTabContainer().getTabBar().setVisible(false);
        // The header is registered with the container as a height-offsetting widget.
        resizableTabContainer.addHeightOffsettingWidget(headerPanel);

        verticalPanel.add(resizableTabContainer);

        // Shown before both calls; only the definitions callback hides it, on success or failure.
        showBusyIndicator();
        // Replies arrive asynchronously; on success the groups are pruned, kept in allSettings and
        // drawn as the tree.
        service.getAllSettingDefinitions(new NeptuneAsyncCallback<List<UiSettingGroup>>() {

            public void onNeptuneFailure(Throwable caught) {
                hideBusyIndicator();
                setError(MessageBundleUtil.getAdminLocaleLabel("genericError", constants.genericError()));
            }

            @Override
            public void onNeptuneSuccess(List<UiSettingGroup> result) {
                // consistency check
                result = trimNodes(result);
                hideBusyIndicator();
                allSettings = result;
                buildSettingsTree(result);
            }
        });
        // Runs in parallel with the definitions load and may reply in either order; a failure
        // shows nothing.
        service.hasInconsistentGroups(new AsyncCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean hasErrors) {
                if (hasErrors) {
                    setInfoMessage(MessageBundleUtil.getAdminLocaleLabel("inconsistentSettings", constants
                            .inconsistentSettings()));
                }
            }

            @Override
            public void onFailure(Throwable caught) {
            }
        });

        return verticalPanel;
    }

    /**
     * Returns true at the first setting whose visibility is null or visible. Example: visibilities
     * [hidden, null] give true; an empty group or [hidden, hidden] gives false.
     */
    protected boolean hasVisibleSettings(UiSettingGroup group) {
        boolean hasVisibleSettings = false;
        for (UiSettingDefinition setting: group.getSettings()) {
            if (setting.getVisibility() == null || setting.getVisibility().equals(UiSettingVisibility.visible)) {
                hasVisibleSettings = true;
                break;
            }
        }
        return hasVisibleSettings;
    }

    /**
     * Sends the search box text to the server and rebuilds the tree from the pruned result; it
     * does not show the busy indicator, though both callbacks hide it.
     */
    protected void applyFilter() {
        service.findSettingDefinitions(treeSearchWidget.getText(), new NeptuneAsyncCallback<List<UiSettingGroup>>() {

            public void onNeptuneFailure(Throwable caught) {
                hideBusyIndicator();
                setError(MessageBundleUtil.getAdminLocaleLabel("genericError", constants.genericError()));
            }

            @Override
            public void onNeptuneSuccess(List<UiSettingGroup> result) {
                // consistency check
                result = trimNodes(result);
                hideBusyIndicator();
                buildSettingsTree(result);
                // Every item is expanded so matches nested under collapsed groups can be seen.
                Iterator<TreeItem> i = settingsTree.treeItemIterator();
                TreeItem item;
                while (i.hasNext()) {
                    item = i.next();
                    item.setState(true);
                }

            }
        });
    }

    /**
     * Nulling settingsForm makes later unsaved-changes checks skip the prompt and lets
     * saveSettings' form access depend on a selection; the panel gets an empty container.
     */
    protected void clearEditorForm() {
        clearErrors();
        settingsForm = null;
        settingsFormPanel.setWidget(new SimpleContainer());

    }

    /**
     * Runs only with a tree selection and then expects settingsForm to be set; applyChanges yields
     * the name-to-value map sent with the form's group.
     */
    protected void saveSettings() {
        if (settingsTree.getSelectedItem() != null) {
            Map<String, String> settings = settingsForm.applyChanges();
            clearErrors();            
            showBusyIndicator();
            service.saveSettings(settingsForm.getSettingGroup(), settings, new NeptuneAsyncCallback<Void>() {

                public void onNeptuneFailure(Throwable caught) {
                    hideBusyIndicator();
                    // Validation failures show each server message as a list entry; other failures
                    // show one generic error.
                    if (caught instanceof ValidationException) {
                        ValidationException error = (ValidationException) caught;
                        setErrorMessages(error.getValidationMessages());
                    } else {
                        setError(MessageBundleUtil.getAdminLocaleLabel("genericError", constants.genericError()));
                    }

                }

                @Override
                public void onNeptuneSuccess(Void result) {
                    UiSettingGroup group = settingsForm.getSettingGroup();
                    // After a successful save, a group that had errors loses its flag. Its tree
                    // item is redrawn as plain text, which drops the warning icon. Original values
                    // are reset in either case.
                    if (group.hasErrors()) {
                        settingsForm.getSettingGroup().markHasErrors(false);
                        settingsTree.getSelectedItem().setHTML(
                                LocalizedSettingUtil.toLocalizedString(group.getDisplayName()));
                    }
                    settingsForm.resetOriginalValues();
                    hideBusyIndicator();
                    setInfoMessage(MessageBundleUtil.getAdminLocaleLabel("settingsSaved", constants.settingsSaved()));
                    // The restart alert comes after the saved message, once the original values
                    // are reset.
                    if (settingsForm.requiresRestart()) {
                        Window.alert(MessageBundleUtil.getAdminLocaleLabel("restartRequired", constants
                                .restartRequired()));
                    }

                }
            });
        }
    }

    /**
     * Values and validation messages are fetched in parallel, so errors may show before or after
     * the form renders; clearErrors first removes messages from the previous group.
     */
    protected void generateSettingEditorForm(final UiSettingGroup group) {
        clearErrors();       
        showBusyIndicator();
        service.getSettingsValues(group.getPath(), new NeptuneAsyncCallback<Map<String, String>>() {

            public void onNeptuneFailure(Throwable caught) {
                hideBusyIndicator();
                setError(MessageBundleUtil.getAdminLocaleLabel("genericError", constants.genericError()));
            }

            @Override
            public void onNeptuneSuccess(Map<String, String> result) {
                hideBusyIndicator();

                renderSettingsForm(group, result);
            }
        });

        service.validateSettingGroup(group.getPath(), new NeptuneAsyncCallback<List<String>>() {

            // A failed validation call shows nothing, leaving the form usable.
            public void onNeptuneFailure(Throwable caught) {
            }

            @Override
            public void onNeptuneSuccess(java.util.List<String> result) {
                // show validation errors, if any
                if (!result.isEmpty()) {
                    setErrorMessages(result);
                }
            };
        });

    }

    /**
     * The form type follows the first setting only: a UiComplexSetting there selects
     * ComplexSettingsUI, and an empty group or any other first setting selects BasicSettingsUI.
     */
    protected void renderSettingsForm(UiSettingGroup group, Map<String, String> values) {

        if (!group.getSettings().isEmpty() && group.getSettings().get(0) instanceof UiComplexSetting) {
            settingsForm = new ComplexSettingsUI(this);
        } else {
            settingsForm = new BasicSettingsUI(this);
        }

        // Group and values are set before createUI builds the widget from them.
        this.settingsForm.setSettingGroup(group);
        this.settingsForm.setSettingsValues(values);

        Widget settingsFormWidget = this.settingsForm.createUI();
        settingsFormPanel.setWidget(settingsFormWidget);
        settingsFormPanel.setStyleName("settingsFormStyle");

    }

    /*
     * This method filters the nodes (setting groups) displayed in the left panel
     * tree. It does so by filtering the root nodes and their children at the same time.
     */
    private List<UiSettingGroup> trimNodes(List<UiSettingGroup> rootNodes) {
        // Remove any groups whose settings are all hidden
        removeChildlessParents(rootNodes);
        // Remove any root groups that have no children and no settings
        List<UiSettingGroup> toBeRemoved = new ArrayList<UiSettingGroup>();
        // A null list counts as empty. Example: a root with no children and a null settings list
        // is removed, while one with zero settings but one child stays.
        for (UiSettingGroup parentGroup: rootNodes) {
            if ((parentGroup.getChildren() == null || parentGroup.getChildren().size() == 0)
                    && (parentGroup.getSettings() == null || parentGroup.getSettings().size() == 0)) {
                toBeRemoved.add(parentGroup);
            }
        }
        // Removal is deferred to this point because removing from rootNodes inside the loop would
        // throw ConcurrentModificationException.
        rootNodes.removeAll(toBeRemoved);
        return rootNodes;
    }
    
    /*
     * This method filters the parent groups that have no visible settings, and removes
     * them from the overall list of nodes.
     */
    private void removeChildlessParents(List<UiSettingGroup> rootNodes) {
        // Works depth first on the same lists it is given, so children are pruned in place before
        // their parent is judged; a group with no settings joins neither list and is kept.
        List<UiSettingGroup> parentsToBeRemoved = new ArrayList<UiSettingGroup>();
        List<UiSettingGroup> parentsToBeKept = new ArrayList<UiSettingGroup>();

        for (UiSettingGroup parentGroup: rootNodes) {
            List<UiSettingGroup> children = parentGroup.getChildren();
            // A parent's own fate depends only on its own settings, not on whether any children
            // survive the recursive pass.
            if (children != null && children.size() > 0) {
                removeChildlessParents(children);
            }
            List<UiSettingDefinition> settings = parentGroup.getSettings();
            if (settings != null && settings.size() > 0) {
                boolean atleastVisible = false;
                for (UiSettingDefinition setting:settings) {
                    // The constant goes first so a null visibility counts as visible instead of
                    // throwing.
                    if (!UiSettingVisibility.hidden.equals(setting.getVisibility())) {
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
        // Remove the parents who have no visible settings
        parentsToBeRemoved.removeAll(parentsToBeKept);
        // Example: groups A with [hidden], B with [visible] and C with no settings leave only B
        // and C in rootNodes.
        rootNodes.removeAll(parentsToBeRemoved);        
    }

    /**
     * Clearing first means each call fully replaces the tree; every root in the list is drawn,
     * while children are filtered in appendChildrenNode.
     */
    protected void buildSettingsTree(List<UiSettingGroup> result) {
        this.settingsTree.clear();

        for (UiSettingGroup group : result) {
            TreeItem rootItem = createTreeNode(group);
            this.settingsTree.addItem(rootItem);
            appendChildrenNode(group, rootItem);
        }

    }

    /**
     * A group flagged with errors gets a widget item with a warning icon before its label;
     * otherwise the localized name becomes the item's HTML. Both carry the path as tooltip and the
     * group as user object for the selection handler.
     */
    protected TreeItem createTreeNode(UiSettingGroup group) {
        TreeItem rootItem = null;
        if (group.hasErrors()) {
            HorizontalContainer treeWidget = new HorizontalContainer();
            ImageWidget image = new ImageWidget(WARNING_ICON);
            image.setTitle(MessageBundleUtil.getAdminLocaleLabel("warningLabel", constants.warningLabel()));
            image.addStyleName("SettingsUiWarningIcon");
            treeWidget.add(image);
            LabelWidget label = new LabelWidget(LocalizedSettingUtil.toLocalizedString(group.getDisplayName()));
            treeWidget.add(label);
            rootItem = new TreeItem(treeWidget);
        } else {
            SafeHtml html = SafeHtmlUtils.fromSafeConstant(LocalizedSettingUtil.toLocalizedString(group
                    .getDisplayName()));
            rootItem = new TreeItem(html);
        }
        rootItem.setStyleName("treeStyle");
        rootItem.setTitle(group.getPath());
        rootItem.setUserObject(group);
        return rootItem;
    }

    /**
     * A child is drawn if it has children of its own or any visible setting, and its subtree is
     * then added recursively under its item.
     */
    private void appendChildrenNode(UiSettingGroup group, TreeItem parentItem) {
        for (UiSettingGroup child : group.getChildren()) {
            // A child with children is kept even if none of those children end up drawn.
            if (!child.getChildren().isEmpty() || hasVisibleSettings(child)) {
            TreeItem item = createTreeNode(child);
            parentItem.addItem(item);
            appendChildrenNode(child, item);
            }
        }

    }

    /**
     * Lets the surrounding navigation reload this view with its empty anchor.
     */
    protected void fireViewAnchorChange() {
        // Fire anchor event and call this to navigate back
        // to the same view.
        String anchor = getAnchor();
        fireEvent(new ViewAnchorChangeEvent(anchor));
    }

    /**
     * The container is resized after each message so the layout makes room for the message area.
     */
    public void setError(String message) {
        resizableTabContainer.getMessageArea().setErrorMessage(message);
        resizableTabContainer.updateSize();
    }

    /**
     * Each message is HTML-escaped into its own list entry, with null shown as the word null.
     * Example: ["a<b", null] gives <ul><li>a&lt;b</li><li>null</li></ul>.
     */
    public void setErrorMessages(List<String> errorMessages) {
        StringBuilder buf = new StringBuilder();
        buf.append("<ul>");
        for (String message : errorMessages) {
            buf.append("<li>");
            buf.append(SafeHtmlUtils.htmlEscape(message != null ? message : "null"));
            buf.append("</li>");
        }
        buf.append("</ul>");
        resizableTabContainer.setErrorHTML(buf.toString());
    }

    public void setInfoMessage(String info) {
        resizableTabContainer.getMessageArea().setInfoMessage(info);
        resizableTabContainer.updateSize();
    }

    /**
     * Passing null to both setters clears the error and info messages together; callers use it
     * before each new action.
     */
    public void clearErrors() {
        resizableTabContainer.setErrorMessage(null);
        resizableTabContainer.setInfoMessage(null);
    }
}
