/*
 * Builds a menu-driven tab panel. doLayout renders a tree of menu, tab, action, URL and mapping
 * nodes into a GWT menu bar, and selecting a tab swaps the widget shown in a center container.
 * History anchors such as "admin.users.edit?id=3" are split by MenuLink and walked from the root
 * by NodeActivator, which activates the tab it reaches with the leftover tokens and parameters. A
 * tab shows its factory's widget or an iframe, whose URL comes from the anchor, from a fixed URL
 * or from regex mappings. The current factory and URL are panel-wide state shared by every tab,
 * and each menu click first fires a cancelable MenuItemSelectionEvent.
 */
package com.sysavio.neptune.ui.framework.client.application;

import com.google.gwt.core.client.GWT;
import com.google.gwt.http.client.URL;
import com.google.gwt.regexp.shared.MatchResult;
import com.google.gwt.regexp.shared.RegExp;
import com.google.gwt.safehtml.shared.UriUtils;
import com.google.gwt.user.client.Command;
import com.google.gwt.user.client.History;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.MenuBar;
import com.google.gwt.user.client.ui.MenuItem;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.widgettoolkit.client.application.WidgetFactory;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.MenuBarWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.IFrameView;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.LazyViewWidgetFactory;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.SimpleContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

public class TreeTabPanel extends Composite {

    private static final String STYLE_NAME = "nfw-TreeTabPanel";
    private static final String STYLE_MENU = "nfw-TreeTabPanel-menu";
    private static final String STYLE_MENU_SECTION = "nfw-TreeTabPanel-menuItem-section";
    private static final String STYLE_MENU_LEVEL1 = "nfw-TreeTabPanel-menu1";
    private static final String STYLE_MENU_LEVEL2 = "nfw-TreeTabPanel-menu2";
    private static final String STYLE_MENU_ITEM = "nfw-TreeTabPanel-menuItem";
    private static final String STYLE_WIDGET_CONTAINER = "nfw-TreeTabPanel-widgetContainer";

    private final VerticalContainer mainContainer;
    private final MenuBarWidget tabMenuBar;
    private final SimpleContainer centerContainer;
    /**
     * Top of the tree: its empty name adds nothing to tokens, it gets no menu item of its own, and
     * its children become the top-level menu bar entries.
     */
    private final MenuNode rootNode;
    /**
     * One iframe shared by every URL node, mapping node and URL= activation; the factory wrapping
     * it is what those paths store as currentFactory.
     */
    private final IFrameView iFrameView;
    private final LazyViewWidgetFactory iFrameViewFactory;
    /**
     * URL last put in the iframe, or empty after a plain widget tab is shown; returned by
     * getCurrentURL.
     */
    private String currentURL;
    /**
     * Factory that produced the widget now in centerContainer, kept so it can release that widget
     * before the next tab replaces it; null until the first activation.
     */
    private WidgetFactory currentFactory;
    private final List<Listener> listeners;
    /**
     * Receives full anchors built by each TabNode's reverse listener, that is, the tab token plus
     * the sub-anchor.
     */
    private final AnchorChangeListener frameworkListener;

    /**
     * GWT.create supplies the localized texts used for the loading placeholder and the invalid URL
     * alert.
     */
    private ApplicationMessages constants = GWT.create(ApplicationMessages.class);

    /**
     * A node in the menu tree.
     * 
     */
    public abstract class Node {

        /**
         * Key used in anchors and map lookups; displayName is only the menu label.
         */
        protected final String name;
        protected final String displayName;
        /**
         * Set only by MenuNode.addNode, so it stays null for the root, which is where token
         * building and updateTabIndicator stop.
         */
        protected MenuNode parentNode;
        protected MenuItem menuItem;

        protected Node(String name) {
            this.name = name;
            this.displayName = name;
        }

        protected Node(String name, String displayName) {
            this.name = name;
            this.displayName = displayName;
        }

        protected abstract MenuItem createMenuItem();

        public abstract void accept(NodeVisitor visitor);

        public String getDisplayName() {
            return displayName;
        }

        /**
         * Builds the item lazily on the first call, because each subclass stores its own item in
         * menuItem. A MenuNode without visible children leaves it null, so this can return null.
         */
        public MenuItem getMenuItem() {
            if (menuItem == null) {
                createMenuItem();
            }

            return menuItem;
        }

    }

    public final class MenuNode extends Node {

        /**
         * Children are kept twice: the list fixes menu order and the map serves anchor lookups.
         * Two children with the same name both stay in the list, but the map keeps only the later
         * one, so the menu shows both while anchors reach the second.
         */
        private final List<Node> subNodes = new ArrayList<Node>();
        private final Map<String, Node> nameToSubNode = new HashMap<String, Node>();

        private MenuNode(String name, String displayName) {
            super(name, displayName);
        }

        /**
         * Linear scan of the list, so with duplicate names the first MenuNode wins, unlike lookups
         * through nameToSubNode; tab or action children with the name are skipped.
         */
        public MenuNode getMenuNode(String name) {
            for (Node node : subNodes) {
                if (node instanceof MenuNode && node.name.equals(name)) {
                    return (MenuNode) node;
                }
            }

            return null;
        }

        /**
         * Builds a fresh submenu on every call and calls the children's createMenuItem rather than
         * getMenuItem, so each doLayout reflects the current tree. Children that return null are
         * dropped, and if none remain this node returns null too; for example, a menu whose only
         * child is an empty menu also disappears from its parent.
         */
        protected MenuItem createMenuItem() {
            MenuBar subMenu = new MenuBarWidget(true);
            subMenu.setStylePrimaryName(STYLE_MENU);
            subMenu.setAutoOpen(true);
            int childItemCount = 0;

            for (Node node : subNodes) {
                MenuItem menuItem = node.createMenuItem();
                if (menuItem != null) {
                    subMenu.addItem(menuItem);
                    childItemCount++;
                }
            }
            MenuItem item = null;
            if (childItemCount > 0) {
                item = new MenuItem(displayName, subMenu);
                item.setStylePrimaryName(STYLE_MENU_ITEM);
            }

            this.menuItem = item;
            return item;

        }

        public MenuNode addMenuNode(String name, String displayName) {
            MenuNode subMenuNode = new MenuNode(name, displayName);
            addNode(subMenuNode);
            return subMenuNode;
        }

        public TabNode addTabNode(String name, String displayName, WidgetFactory widgetFactory,
                AnchorChangeListener tabListener) {
            TabNode panelTabNode = new TabNode(name, displayName, widgetFactory, tabListener);
            addNode(panelTabNode);
            return panelTabNode;
        }

        /**
         * Convenience overload: the name doubles as the label and no anchor listener is set, so
         * sub-anchors given to this tab go nowhere.
         */
        public TabNode addTabNode(String name, WidgetFactory widgetFactory) {
            return addTabNode(name, name, widgetFactory, null);
        }

        public ActionNode addActionNode(String name, String displayName, Runnable runnable) {
            ActionNode actionNode = new ActionNode(name, displayName, runnable);
            addNode(actionNode);
            return actionNode;
        }

        public URLNode addURLNode(String name, String displayName, String url) {
            URLNode urlNode = new URLNode(name, displayName, url);
            addNode(urlNode);
            return urlNode;
        }

        public URLNode addURLNode(String name, String url) {
            return addURLNode(name, name, url);
        }

        /**
         * pathMapping is the regex-to-template map that MappingNode.route consults; defaultMapping
         * is appended to baseUrl when no pattern matches.
         */
        public void addMappingNode(String name, String displayName, String baseUrl, String defaultMapping,
                Map<String, String> pathMapping) {
            addNode(new MappingNode(name, displayName, baseUrl, defaultMapping, pathMapping));

        }

        /**
         * The only place parentNode is set, which token building and the section indicator depend
         * on.
         */
        private void addNode(Node node) {
            subNodes.add(node);
            node.parentNode = this;
            nameToSubNode.put(node.name, node);
        }

        @Override
        public void accept(NodeVisitor visitor) {
            visitor.visit(this);

        }

    }

    public static interface NodeVisitor {

        void visit(MenuNode menuNode);

        void visit(TabNode tabNode);

        void visit(ActionNode actionNode);
    }

    /**
     * Menu leaf that runs a Runnable when clicked; anchors never activate it and it has no token.
     */
    public final class ActionNode extends Node {

        private final Runnable runnable;

        public ActionNode(String name, String displayName, Runnable runnable) {
            super(name, displayName);
            this.runnable = runnable;
        }

        @Override
        public void accept(NodeVisitor visitor) {
            visitor.visit(this);

        }

        protected MenuItem createMenuItem() {

            MenuItem item = new MenuItem(displayName, new Command() {

                public void execute() {

                    // Handlers of the MenuItemSelectionEvent fired here can veto the click before
                    // the runnable runs.
                    if (cancelMenuAction()) {
                        return;
                    }

                    runnable.run();
                }
            });
            item.setStylePrimaryName(STYLE_MENU_ITEM);
            this.menuItem = item;
            return item;
        }
    }

    /**
     * Menu leaf bound to a WidgetFactory; activating it puts the factory's widget in the center
     * container, or an iframe when the anchor carries URL=.
     */
    public class TabNode extends Node {

        private final WidgetFactory widgetFactory;
        /**
         * Protected and non-final so that MappingNode can install its own listener after the super
         * constructor has run.
         */
        protected AnchorChangeListener tabAnchorListener;
        private final AnchorChangeListener reverseAnchorListener;

        private TabNode(String name, String displayName, WidgetFactory widgetFactory,
                AnchorChangeListener tabListener) {
            super(name, displayName);
            this.widgetFactory = widgetFactory;
            this.tabAnchorListener = tabListener;

            // Turns a tab-relative anchor back into a full one for frameworkListener. With token
            // "admin.users", "edit" becomes "admin.users.edit", while "?id=3" becomes
            // "admin.users?id=3", because parameters attach without a dot.
            this.reverseAnchorListener = new AnchorChangeListener() {

                @Override
                public void anchorChanged(String anchor) {
                    StringBuilder realAnchor = new StringBuilder();
                    realAnchor.append(getToken());

                    //append . to before anchor
                    if (!anchor.startsWith("?")) {
                        realAnchor.append('.');
                    }
                    realAnchor.append(anchor);

                    frameworkListener.anchorChanged(realAnchor.toString());
                }
            };
        }

        private TabNode(String name, WidgetFactory widgetFactory) {
            this(name, name, widgetFactory, null);
        }

        /**
         * Dot-joined names from the top-level menu down to this tab, used as its history token.
         */
        public String getToken() {
            StringBuilder token = new StringBuilder();
            constructToken(this, token);
            return token.toString();
        }

        public AnchorChangeListener getReverseAnchorChangeListener() {
            return reverseAnchorListener;
        }

        public String getName() {
            return name;
        }

        public WidgetFactory getWidgetFactory() {
            return widgetFactory;
        }

        /**
         * Recurses up to the root first, so names come out top-down. The root's empty name is
         * appended while the builder is still empty, so no leading dot appears: root, admin, users
         * gives "admin.users".
         */
        private void constructToken(Node node, StringBuilder builder) {
            if (node == null) {
                return;
            }
            constructToken(node.parentNode, builder);
            if (builder.length() > 0) {
                builder.append('.');
            }
            builder.append(node.name);
        }

        protected MenuItem createMenuItem() {
            MenuItem item = new MenuItem(displayName, new Command() {

                public void execute() {

                    if (cancelMenuAction()) {
                        return;
                    }

                    // Menu clicks notify the tab listeners, unlike anchor-driven activation
                    // through NodeActivator.
                    activatePanel(true);
                }
            });

            item.setStylePrimaryName(STYLE_MENU_ITEM);
            this.menuItem = item;
            return item;
        }

        /**
         * The order matters: the outgoing widget is released through the factory that made it
         * before currentFactory is overwritten and the container cleared. An iframe view gets a
         * blank URL so old content does not show, and subclasses set the real URL after calling
         * this.
         */
        protected void displayWidget() {
            if (currentFactory != null && centerContainer.getWidget() != null) {
                currentFactory.release(centerContainer.getWidget());
            }

            currentFactory = widgetFactory;
            centerContainer.clear();
            Widget w = widgetFactory.getInstance();
            if (w instanceof IFrameView && ((IFrameView) w).getWidget() != null) {
                ((IFrameView) w).getWidget().setUrl("");
            }

            centerContainer.add(w);
            currentURL = "";
        }

        /**
         * Display a URL
         * 
         * @param url The URL to display.
         */
        protected void displayURL(String url) {
            if (currentFactory != null && centerContainer.getWidget() != null) {
                currentFactory.release(centerContainer.getWidget());
            }
            currentFactory = iFrameViewFactory;
            centerContainer.clear();

            // A null URL, or one UriUtils.isSafeUri rejects, becomes an empty URL, and that empty
            // value is also what currentURL records.
            String frameUrl = (url != null && UriUtils.isSafeUri(url)) ? url : "";
            centerContainer.add(iFrameViewFactory.getInstance());
            iFrameView.setUrl(frameUrl);
            currentURL = frameUrl;
        }

        public void activatePanel(Queue<String> queue, String params, boolean notifyListener) {

            updateTabIndicator(this);
            StringBuilder anchor = new StringBuilder();
            for (String bit : queue) {
                anchor.append(bit).append('.');
            }
            if (anchor.length() > 0) {
                anchor.setLength(anchor.length() - 1);
            }

            if (params != null) {
                anchor.append(params);
            }

            String urlParam = "URL=";
            int urlIndex = anchor.indexOf(urlParam);
            // Everything after the first "URL=" is taken as the iframe address, wherever it occurs
            // in the anchor; otherwise the tab's own widget is shown and the sub-anchor goes to
            // its listener.
            if (urlIndex >= 0) {
                displayURL(anchor.substring(urlIndex + urlParam.length()));
                //If the anchor change listener of the widget is unbind it won't update the history.
                // Should do it explicitly here.
                iFrameViewFactory.getAnchorChangeListener().anchorChanged(anchor.toString());
            } else {
                displayWidget();
                if (tabAnchorListener != null) {
                    tabAnchorListener.anchorChanged(anchor.toString());
                }
            }

            if (notifyListener) {
                for (Listener listener : listeners) {
                    listener.tabChanged(this);
                }
            }
        }

        /**
         * Public API to activate this tab.
         * 
         * @param notifyListener Whether the registered listeners are told about the tab change.
         */
        public void activatePanel(boolean notifyListener) {
            activatePanel(new LinkedList<String>(), null, notifyListener);
        }

        @Override
        public void accept(NodeVisitor visitor) {
            visitor.visit(this);

        }

    }

    /**
     * Constructor.
     */
    public TreeTabPanel(AnchorChangeListener frameworkListener) {
        super();

        this.frameworkListener = frameworkListener;

        listeners = new ArrayList<Listener>();
        rootNode = new MenuNode("", "");
        tabMenuBar = new MenuBarWidget();
        tabMenuBar.setStylePrimaryName(STYLE_MENU);
        tabMenuBar.setAutoOpen(true);

        mainContainer = new VerticalContainer();
        mainContainer.setStyleName(STYLE_NAME);
        iFrameView = new IFrameView("");
        iFrameViewFactory = new LazyViewWidgetFactory(iFrameView);

        currentURL = "";

        // Placeholder entry shown until doLayout clears the bar and adds the real top-level items;
        // its command does nothing.
        MenuItem menuItem = new MenuItem(constants.loading(), new Command() {
            public void execute() {

            }
        });
        menuItem.setStylePrimaryName(STYLE_MENU_ITEM);
        tabMenuBar.addItem(menuItem);

        HorizontalContainer menuContainer = new HorizontalContainer();
        menuContainer.addStyleName(STYLE_MENU_LEVEL1);
        menuContainer.add(tabMenuBar);
        menuContainer.setCellHorizontalAlignment(tabMenuBar, HasHorizontalAlignment.ALIGN_LEFT);
        mainContainer.add(menuContainer);

        // This second menu row is added empty, and nothing in this class fills it.
        SimpleContainer secondaryMenuContainer = new SimpleContainer();
        secondaryMenuContainer.setStylePrimaryName(STYLE_MENU_LEVEL2);
        mainContainer.add(secondaryMenuContainer);

        centerContainer = new MainWidgetContainer(this);
        centerContainer.setStyleName(STYLE_WIDGET_CONTAINER);
        mainContainer.add(centerContainer);
        mainContainer.setCellHorizontalAlignment(centerContainer, HasHorizontalAlignment.ALIGN_CENTER);

        initWidget(mainContainer);

    }

    /**
     * @return The center container.
     */
    public SimpleContainer getCenterContainer() {
        return centerContainer;
    }

    /**
     * Returns the widget factory that was used to create the current widget in the tab.
     * 
     * @return The factory that was used to create the current widget. Null if the panel has not yet been activated.
     */
    public WidgetFactory getCurrentFactory() {
        return currentFactory;
    }

    /**
     * Used when switching panels. There are times when the widget from one tab can be used for other tabs.
     * 
     * @param currentFactory The current factory to set this tab panel to
     */
    public void setCurrentFactory(WidgetFactory currentFactory) {
        // Only changes which factory displayWidget or displayURL will ask to release the widget
        // currently in the center.
        this.currentFactory = currentFactory;
    }

    /**
     * Climbs parent links to the top-level ancestor just below rootNode, so the tab must hang
     * under rootNode. That ancestor's item gets the section style and every other top-level item
     * loses it; items not yet created are skipped.
     */
    private void updateTabIndicator(TabNode tabNode) {
        // Open submenus are closed first, as in hideMenu.
        tabMenuBar.closeAllChildren(false);
        Node sectionNode = tabNode;
        while (!sectionNode.parentNode.equals(rootNode)) {
            sectionNode = sectionNode.parentNode;
        }

        for (Node n : rootNode.subNodes) {
            if (n.menuItem != null) {
                if (n.equals(sectionNode)) {
                    n.getMenuItem().addStyleName(STYLE_MENU_SECTION);
                } else {
                    n.getMenuItem().removeStyleName(STYLE_MENU_SECTION);
                }
            }
        }
    }

    //closes any open submenus of the menu bar
    public void hideMenu() {
        tabMenuBar.closeAllChildren(false);
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    /**
     * Handlers registered here are the ones cancelMenuAction consults before each tab or action
     * click.
     */
    public void addMenuItemSelectionHandler(MenuItemSelectionHandler handler) {
        this.addHandler(handler, MenuItemSelectionEvent.getType());
    }

    public MenuNode getRootMenu() {
        return rootNode;
    }

    /**
     * Empties the tree but leaves the menu bar's items and the displayed widget in place; call
     * doLayout afterwards to rebuild the bar.
     */
    public void resetRootMenu() {
        rootNode.subNodes.clear();
        rootNode.nameToSubNode.clear();
    }

    /**
     * Replaces all bar items, including the loading placeholder, with freshly built top-level
     * items; top-level menus with no visible content return null and are left out.
     */
    public void doLayout() {
        tabMenuBar.clearItems();
        for (Node node : rootNode.subNodes) {
            MenuItem menuItem = node.createMenuItem();
            if (menuItem != null) {
                tabMenuBar.addItem(menuItem);
            }
        }
    }

    public Widget getContentWidget() {
        return centerContainer.getWidget();
    }

    //this method fires a MenuItemSelectionEvent, and allow the listener to cancel the action.
    //it returns whether the event is canceled
    private boolean cancelMenuAction() {
        // A new event for each click, so a cancel from an earlier click never carries over;
        // fireEvent dispatches synchronously, so the flag is settled when it is read.
        MenuItemSelectionEvent event = new MenuItemSelectionEvent();
        fireEvent(event);

        return event.isCanceled();
    }

    public static interface Listener {
        void tabChanged(TabNode tab);
    }

    /**
     * A tab node that shows a fixed URL in the iframe view.
     */
    public final class URLNode extends TabNode {

        /**
         * Fixed address applied after the base class has blanked the iframe.
         */
        private String url;

        private URLNode(String name, String displayName, String url) {
            // Uses the shared iframe factory and forwards sub-anchors straight to that factory's
            // listener.
            super(name, displayName, iFrameViewFactory, new AnchorChangeListener() {

                @Override
                public void anchorChanged(String anchor) {
                    iFrameViewFactory.getAnchorChangeListener().anchorChanged(anchor);
                }
            });
            this.url = url;
        }

        private URLNode(String name, String url) {
            this(name, name, url);
        }

        @Override
        protected void displayWidget() {
            super.displayWidget();
            // Must come after super.displayWidget, which resets currentURL to empty.
            iFrameView.setUrl(url, false);
            currentURL = url;
        }
    }

    /**
     * A MappingNode performs evaluation/rewriting of the URL to determine where to actually send the request for an
     * anchor change event. Since MappingNodes extend TabNodes, they behave much like URLNodes, but are capable of
     * responding to anchor events and determining whether those events have been matched by a URL from the mapping. If
     * a match is found, the matched groups of the anchor are rewritten into the mapped URL and that URL is requested,
     * otherwise the default URL is requested.
     */
    public final class MappingNode extends TabNode {

        /**
         * Normalized in the constructor to end with a slash, so mapped paths can be appended
         * directly.
         */
        private String baseUrl;
        private String defaultMapping;
        /**
         * Maps regex source to a URL template whose {1}, {2} and so on refer to capture groups.
         * HashMap iteration order is unspecified, so when several patterns match one anchor, which
         * one wins is not fixed.
         */
        private Map<String, String> mappings = new HashMap<String, String>();
        private String actualUrl = "";
        /**
         * Set by each route call and read by MappingNodeAnchorChangeListener to decide which
         * anchor to pass on.
         */
        private boolean isDefaultMapping = false;

        private MappingNode(String name, String displayName, String baseUrl, String defaultMapping,
                Map<String, String> mappings) {
            super(name, displayName, iFrameViewFactory, null);
            this.tabAnchorListener = new MappingNodeAnchorChangeListener(iFrameViewFactory, this);
            this.baseUrl = baseUrl + ((baseUrl == null || baseUrl.endsWith("/")) ? "" : "/");
            this.defaultMapping = defaultMapping;
            this.mappings.clear();
            this.mappings.putAll(mappings);
        }

        /**
         * Blank anchors, and anchors that no pattern matches, give baseUrl plus defaultMapping.
         * Patterns are compiled on each call, and exec finds a match anywhere in the anchor unless
         * the pattern anchors itself. Example: pattern "^user\.(\d+)$" with template
         * "users/{1}/view" and anchor "user.42" yields baseUrl plus "users/42/view".
         */
        public String route(String anchor) {
            String defaultUrl = baseUrl + defaultMapping;

            if (anchor == null || "".equals(anchor.trim())) {
                this.isDefaultMapping = true;
                return defaultUrl; //base address when anchor indicates the tab, is not specified
            }

            for (Map.Entry<String, String> entry : mappings.entrySet()) {
                RegExp pattern = RegExp.compile(entry.getKey());
                MatchResult mr = pattern.exec(anchor);
                if (mr != null) {
                    String urlResult = entry.getValue();
                    // getGroupCount counts the whole match as group 0, so this loop covers only
                    // the capture groups; an optional group that did not match fills its
                    // placeholder with an empty string.
                    for (int i = 1; i < mr.getGroupCount(); i++) {
                        String group = mr.getGroup(i);
                        urlResult = urlResult.replace("{" + i + "}", group == null ? "" : group);
                    }

                    this.isDefaultMapping = false;
                    return baseUrl + urlResult;
                }
            }

            this.isDefaultMapping = true;
            return defaultUrl;
        }

        @Override
        public void activatePanel(Queue<String> queue, String params, boolean notifyListener) {
            updateTabIndicator(this);

            StringBuilder anchor = new StringBuilder();
            for (String bit : queue) {
                anchor.append(bit).append('.');
            }
            if (anchor.length() > 0) {
                anchor.setLength(anchor.length() - 1);
            }

            if (params != null) {
                anchor.append(params);
            }

            String urlParam = "URL=";
            int urlIndex = anchor.indexOf(urlParam);
            if (urlIndex >= 0) {
                displayURL(anchor.substring(urlIndex + urlParam.length()));
                //If the anchor change listener of the widget is unbind it won't update the history.
                // Should do it explicitly here.
                iFrameViewFactory.getAnchorChangeListener().anchorChanged(anchor.toString());
            } else {
                // route must run before displayWidget, which loads actualUrl, and before the
                // listener call, which reads isDefaultMapping.
                this.actualUrl = route(anchor.toString());
                displayWidget();
                if (tabAnchorListener != null) {
                    tabAnchorListener.anchorChanged(anchor.toString());
                }
            }

            if (notifyListener) {
                for (Listener listener : listeners) {
                    listener.tabChanged(this);
                }
            }
        }

        @Override
        protected void displayWidget() {
            super.displayWidget();
            iFrameView.bindServiceCheck();
            iFrameView.setUrl(this.actualUrl, false);
            currentURL = this.actualUrl;
        }

        public boolean isDefaultMapping() {
            return isDefaultMapping;
        }
    }

    /**
     * Installed as each MappingNode's tab listener: it forwards the anchor to the iframe factory's
     * listener only when the last route fell back to the default URL, and passes an empty anchor
     * otherwise.
     */
    private static class MappingNodeAnchorChangeListener implements AnchorChangeListener {

        private LazyViewWidgetFactory iFrameViewFactory;
        private MappingNode node;

        public MappingNodeAnchorChangeListener(LazyViewWidgetFactory factory, MappingNode node) {
            iFrameViewFactory = factory;
            this.node = node;
        }

        @Override
        public void anchorChanged(String anchor) {
            iFrameViewFactory.getAnchorChangeListener().anchorChanged(node.isDefaultMapping ? anchor : "");
        }

    }

    /**
     * A NodeActivator walks the menu tree along the tokens of an anchor and activates the tab node it reaches. If a
     * token does not name a known node, the user is alerted and sent to the Home anchor.
     */
    private final class NodeActivator implements NodeVisitor {

        /**
         * Tokens still to consume, shared with nested activators, so each level removes the next
         * token from the same queue.
         */
        private final Queue<String> queue;
        private final String params;

        public NodeActivator(Queue<String> queue, String params) {
            this.queue = queue;
            this.params = params;
        }

        @Override
        public void visit(MenuNode menuNode) {
            // Running out of tokens at a menu activates nothing; for example, anchor "admin" stops
            // at the admin menu.
            if (queue.peek() == null) {
                return;
            }

            // Only the consumed token is URL-decoded; tokens left over for a tab reach it
            // undecoded.
            String name = URL.decode(queue.remove());

            Node node = menuNode.nameToSubNode.get(name);
            // An unknown name alerts the user and adds a "Home" history item instead of activating
            // anything.
            if (node == null) {
                //invalid url error
                Window.alert(constants.invalidURL());
                History.newItem("Home");
            } else {
                NodeActivator subLocator = new NodeActivator(queue, params);
                node.accept(subLocator);
            }

        }

        @Override
        public void visit(TabNode panelTabNode) {
            // The remaining tokens become the tab's sub-anchor, and listeners are not notified for
            // activation driven by an anchor.
            panelTabNode.activatePanel(queue, params, false);
        }

        @Override
        public void visit(ActionNode actionNode) {
            //action nodes are not activated by anchors
        }
    }

    public interface AnchorChangeListener {
        public void anchorChanged(String anchor);
    }

    /**
     * Entry point for history tokens: "admin.users.edit?id=3" walks from the root to admin to
     * users and activates users with the sub-anchor "edit?id=3".
     */
    public void setActiveTab(String token) {

        MenuLink menuLink = new MenuLink(token);
        Queue<String> queue = new LinkedList<String>();
        for (String tokenBit : menuLink.tokenBits) {
            queue.add(tokenBit);
        }

        NodeActivator locator = new NodeActivator(queue, menuLink.params);
        rootNode.accept(locator);
    }

    /**
     * Follows the same path as setActiveTab without activating anything. Once a tab or action node
     * is reached, later tokens count as its sub-anchor, so "admin.users.anything" is true when
     * users is a tab; a token missing from a menu's map gives false.
     */
    public boolean hasMenuToken(String token) {
        MenuLink menuLink = new MenuLink(token);
        Node node = rootNode;

        // Tokens are decoded as setActiveTab decodes them.
        for (String tokenBit : menuLink.tokenBits) {

            if (!(node instanceof MenuNode)) {
                return true;
            }

            node = ((MenuNode) node).nameToSubNode.get(URL.decode(tokenBit));

            if (node == null) {
                return false;
            }
        }
        return true;
    }

    /**
     * Get the current url in the iframe
     * 
     * @return The URL currently shown, or an empty string if none.
     */
    public String getCurrentURL() {
        return currentURL;
    }

    private class MenuLink {

        protected String params;
        protected String[] tokenBits;

        /**
         * Everything from the first '?' on, the question mark included, becomes params. The rest
         * is split on dots with limit -1 so empty pieces are kept: "a..b." gives four tokens,
         * namely a, an empty one, b and another empty one.
         */
        protected MenuLink(String anchor) {
            String token = anchor;
            int indexOfParams = token.indexOf('?');
            params = null;
            if (indexOfParams != -1) {
                params = token.substring(indexOfParams);
                token = token.substring(0, indexOfParams);
            }

            tokenBits = token.split("\\.", -1);
        }

    }
}
