package com.sysavio.neptune.ui.framework.client.application;

import com.google.gwt.core.client.GWT;
import com.google.gwt.http.client.URL;
import com.google.gwt.regexp.shared.MatchResult;
import com.google.gwt.regexp.shared.RegExp;
import com.google.gwt.user.client.Command;
import com.google.gwt.user.client.History;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.MenuBar;
import com.google.gwt.user.client.ui.MenuItem;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.widgettoolkit.client.application.WidgetFactory;
import com.sysavio.neptune.widgettoolkit.client.util.MessageBundleUtil;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.MenuBarWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.IFrameView;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.LazyViewWidgetFactory;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.SimpleContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

public class TreeTabPanel extends Composite {

    /**
     * 
     * Visitor that visits all nodes in a MenuTree.
     * 
     */
    public interface NodeVisitor {
        void visit(MenuNode node);

        void visit(TabNode panelNode);

        void visit(ActionNode node);
    }

    /**
     * 
     * A node in a MenuTree.
     * 
     */
    public abstract class Node {
        protected final String name;
        protected final String displayName;
        protected MenuNode parentNode;
        protected MenuItem menuItem;

        protected Node(final String name) {
            this.name = name;
            this.displayName = name;
        }

        protected Node(final String name, final String displayName) {
            this.name = name;
            this.displayName = displayName;
        }

        /**
         * Create a Menu Item display for this node.
         * 
         * @return MenuItem.
         */
        protected abstract MenuItem createMenuItem();

        /**
         * Visit this node.
         * 
         * @param visitor
         *            The NodeVisitor to visit this node.
         */
        public abstract void accept(NodeVisitor visitor);

        /**
         * Get display name.
         * 
         * @return String.
         */
        public String getDisplayName() {
            return displayName;
        }

        public MenuItem getMenuItem() {
            if (menuItem == null) {
                createMenuItem();
            }
            return menuItem;
        }
    }

    /**
     * A Node that is rendered as a Menu in the tree panel.
     * 
     */
    public final class MenuNode extends Node {
        private final List<Node> subNodes = new ArrayList<Node>();
        private final Map<String, Node> nameToSubNode = new HashMap<String, Node>();

        private MenuNode(final String name, final String displayName) {
            super(name, displayName);
        }

        public MenuNode getMenuNode(String name) {
            for (Node node : subNodes) {
                if (node instanceof MenuNode && node.name.equals(name)) {
                    return (MenuNode) node;
                }
            }
            return null;
        }

        @Override
        public void accept(final NodeVisitor visitor) {
            visitor.visit(this);
        }

        @Override
        protected MenuItem createMenuItem() {
            MenuBar subMenu = new MenuBarWidget(true);
            subMenu.setStylePrimaryName(STYLE_MENU);
            subMenu.setAutoOpen(true);
            int childItemCount = 0;
            // Loop to generate MenuItem
            for (final Node node : subNodes) {
                final MenuItem menuItem = node.createMenuItem();
                if (menuItem != null) {
                    subMenu.addItem(menuItem);
                    ++childItemCount;
                }
            }
            MenuItem item = null;
            if (childItemCount > 0) {
                item = new MenuItem(displayName, subMenu);
                item.setStylePrimaryName(STYLE_MENU_ITEM);
            }
            menuItem = item;
            return item;
        }

        /**
         * Add a sub menu node to this Menu.
         * 
         * @param name
         *            String, name.
         * @param displayName
         *            String, name used for display.
         * @return TreeTabPanel.MenuNode.
         */
        public MenuNode addMenuNode(final String name, final String displayName) {
            final MenuNode subMenuNode = new MenuNode(name, displayName);
            addNode(subMenuNode);
            return subMenuNode;
        }

        /**
         * Add a panel node to TreeTabPanel.
         * 
         * @param name
         *            The node name.
         * @param displayName
         *            The name to display (typically the same as name).
         * @param widgetFactory
         *            Factory class which is used to create the main displayed
         *            Widget.
         * @param tabListener
         *            Optional listener which is called with the remaining
         *            anchor when this TabNode is activated.
         * @return PanelTabNode.
         */
        public TabNode addTabNode(final String name, final String displayName,
                final WidgetFactory widgetFactory, AnchorChangeListener tabListener) {
            final TabNode panelTabNode = new TabNode(name, displayName, widgetFactory, tabListener);
            addNode(panelTabNode);
            return panelTabNode;
        }

        /**
         * Add a panel node to TreeTabPanel.
         * 
         * @param name
         *            The node name, and display name.
         * @param widgetFactory
         *            Factory class which is used to create the main displayed
         *            Widget.
         * @return PanelTabNode.
         */
        public TabNode addTabNode(final String name, final WidgetFactory widgetFactory) {
            return this.addTabNode(name, name, widgetFactory, null);
        }

        /**
         * Add an action node to this Menu. An ActionNode is one without any
         * sub-menu or main displayed panel, upon activation, it simply runs the
         * attached Runnable class.
         * 
         * @param name
         *            String.
         * @param displayName
         *            String.
         * @param runnable
         *            The action to execute upon activation.
         * @return TreeTabPanel.ActionNode.
         */
        public ActionNode addActionNode(final String name, final String displayName,
                final Runnable runnable) {
            final ActionNode actionNode = new ActionNode(name, displayName, runnable);
            addNode(actionNode);

            return actionNode;
        }

        /**
         * add URL node to this Menu.
         * 
         * @param name
         *            The node name.
         * @param displayName
         *            The name to display (typically the same as name).
         * @param url
         *            The internal link URL to display within the iFrame.
         * @return TreeTabPanel.URLNode.
         */
        public URLNode addURLNode(final String name, final String displayName, final String url) {
            final URLNode urlNode = new URLNode(name, displayName, url);
            addNode(urlNode);
            return urlNode;
        }

        /**
         * add URL node to this Menu.
         * 
         * @param name
         *            The node name, and display name.
         * @param url
         *            The internal link URL to display within the iFrame.
         * @return TreeTabPanel.URLNode.
         */
        public URLNode addURLNode(final String name, final String url) {
            return this.addURLNode(name, name, url);
        }

        /**
         * add MappingNode node to this Menu.
         * 
         * @param name
         *            The node name.
         * @param displayName
         *            The name to display (typically the same as name).
         * @param baseUrl
         *            The base URL that mapped paths are appended to.
         * @param defaultMapping
         *            The path used when no mapping matches the anchor.
         * @param mappings
         *            Regular expressions on the anchor mapped to URL paths.
         */
        public void addMappingNode(final String name, final String displayName, final String baseUrl,
                final String defaultMapping, final Map<String, String> mappings) {
            final MappingNode mappingNode = new MappingNode(name, displayName, baseUrl,
                    defaultMapping, mappings);
            addNode(mappingNode);
        }

        private void addNode(final Node node) {
            subNodes.add(node);
            node.parentNode = this;
            nameToSubNode.put(node.name, node);
        }

    }

    /**
     * 
     * A Node in a Menu which simply runs action when activated.
     * 
     */
    public final class ActionNode extends Node {

        private final Runnable runnable;

        public ActionNode(final String name, final String displayName, final Runnable runnable) {
            super(name, displayName);
            this.runnable = runnable;
        }

        @Override
        public void accept(final NodeVisitor visitor) {
            visitor.visit(this);
        }

        @Override
        protected MenuItem createMenuItem() {
            final MenuItem item = new MenuItem(displayName, new Command() {
                @Override
                public void execute() {
                    if (cancelMenuAction()) {
                        return;
                    }
                    runnable.run();
                }
            });
            item.setStylePrimaryName(STYLE_MENU_ITEM);
            menuItem = item;
            return item;
        }
    }

    /**
     * A node in a Menu that is linked to a Widget.
     * 
     * 
     */
    public class TabNode extends Node {
        private final WidgetFactory widgetFactory;
        protected AnchorChangeListener tabAnchorListener;
        private final AnchorChangeListener reverseAnchorListener;

        private TabNode(final String name, final String displayName,
                final WidgetFactory widgetFactory, AnchorChangeListener tabListener) {
            super(name, displayName);
            this.widgetFactory = widgetFactory;
            this.tabAnchorListener = tabListener;
            reverseAnchorListener = new AnchorChangeListener() {
                @Override
                public void anchorChanged(final String anchor) {
                    StringBuilder realAnchor = new StringBuilder();
                    realAnchor.append(getToken());
                    if (!anchor.startsWith("?")) {
                        realAnchor.append('.');
                    }
                    realAnchor.append(anchor);
                    frameworkListener.anchorChanged(realAnchor.toString());
                }
            };
        }

        private TabNode(final String name, final WidgetFactory widgetFactory) {
            this(name, name, widgetFactory, null);
        }

        /**
         * A complete token that represents this node, obtained by traversing up
         * through its parent nodes and assembling their names along with its
         * own.
         * 
         * @return String.
         */
        public String getToken() {
            final StringBuilder token = new StringBuilder();
            constructToken(this, token);
            return token.toString();
        }

        /**
         * @return an AnchorChangeListener that when an anchor is change causes
         *         a change the global address bar that combines this menu's
         *         token with the new anchor.
         */
        public AnchorChangeListener getReverseAnchorChangeListener() {
            return reverseAnchorListener;
        }

        /**
         * A partial token that represents this node.
         * 
         * @return String.
         */
        public String getName() {
            return name;
        }

        /**
         * Get the Widget Factory associated with this node.
         * 
         * @return WidgetFactory.
         */
        public WidgetFactory getWidgetFactory() {
            return widgetFactory;
        }

        private void constructToken(final Node node, final StringBuilder builder) {
            if (node == null) {
                return;
            }
            constructToken(node.parentNode, builder);
            if (builder.length() > 0) {
                builder.append('.');
            }
            builder.append(node.name);
        }

        @Override
        public void accept(final NodeVisitor visitor) {
            visitor.visit(this);
        }

        @Override
        protected MenuItem createMenuItem() {
            MenuItem item = new MenuItem(displayName, new Command() {
                @Override
                public void execute() {
                    if (cancelMenuAction()) {
                        return;
                    }
                    activatePanel(true);
                }
            });
            item.setStylePrimaryName(STYLE_MENU_ITEM);
            menuItem = item;
            return item;
        }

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

        protected void displayURL(final String url) {
            if (currentFactory != null && centerContainer.getWidget() != null) {
                currentFactory.release(centerContainer.getWidget());
            }
            currentFactory = iFrameViewFactory;
            centerContainer.clear();
            centerContainer.add(iFrameViewFactory.getInstance());
            final String frameUrl = toFrameUrl(url);
            iFrameView.setUrl(frameUrl);
            currentURL = frameUrl;
        }

        /**
         * Activate this panel.
         * 
         * @param queue
         *            The remaining anchors on the queue once this TabPanel has
         *            been reached.
         * @param notifyListener
         *            Indicate if listener should be notified.
         * @param params
         *            Optional add params to token link if not null.
         */
        public void activatePanel(final Queue<String> queue, final String params,
                final boolean notifyListener) {
            updateTabIndicator(this);

            final StringBuilder anchor = new StringBuilder();
            for (final String bit : queue) {
                anchor.append(bit).append('.');
            }
            if (anchor.length() > 0) {
                anchor.setLength(anchor.length() - 1);
            }
            if (params != null) {
                anchor.append(params);
            }
            final String urlParam = "URL=";
            final int urlIndex = anchor.indexOf(urlParam);
            if (urlIndex >= 0) {
                displayURL(anchor.substring(urlIndex + urlParam.length()));

                iFrameViewFactory.getAnchorChangeListener().anchorChanged(anchor.toString());
            } else {
                displayWidget();
                if (tabAnchorListener != null) {
                    tabAnchorListener.anchorChanged(anchor.toString());
                }
            }

            if (notifyListener) {
                for (final Listener listener : listeners) {
                    listener.tabChanged(this);
                }
            }
        }

        /**
         * Activate this Tab with no remaining anchor.
         * 
         * @param notifyListener
         *            Indicate if listeners should be notified.
         */
        public void activatePanel(final boolean notifyListener) {
            activatePanel(new LinkedList<String>(), null, notifyListener);
        }
    }

    /**
     * 
     * A TabNode that embeds a frame in atlas-neptune showing a separate web page.
     * 
     */
    public final class URLNode extends TabNode {

        private String url;

        private URLNode(final String name, final String displayName, final String url) {
            super(name, displayName, iFrameViewFactory, new AnchorChangeListener() {

                @Override
                public void anchorChanged(String anchor) {
                    iFrameViewFactory.getAnchorChangeListener().anchorChanged(anchor);
                }

            });
            this.url = url;
        }

        private URLNode(final String name, final String url) {
            this(name, name, url);
        }

        @Override
        protected void displayWidget() {
            super.displayWidget();
            iFrameView.setUrl(url, false);
            currentURL = url;
        }
    }

    /**
     * 
     * A TabNode that embeds a frame showing a web page whose URL is chosen by
     * matching the anchor against a set of mappings.
     * 
     */
    public final class MappingNode extends TabNode {

        private String baseUrl;
        private String defaultMapping;
        private Map<String, String> mappings = new HashMap<String, String>();
        private String actualUrl = "";
        private boolean isDefaultMapping = false;

        private MappingNode(final String name, final String displayName, final String baseUrl,
                final String defaultMapping, final Map<String, String> mappings) {
            super(name, displayName, iFrameViewFactory, null);
            this.tabAnchorListener = new MappingNodeAnchorChangeListener(iFrameViewFactory, this);
            this.baseUrl = baseUrl + ((baseUrl == null || baseUrl.endsWith("/")) ? "" : "/");
            this.defaultMapping = defaultMapping;
            this.mappings.clear();
            this.mappings.putAll(mappings);
        }

        public String route(String anchor) {
            String defaultUrl = baseUrl + defaultMapping;
            if (anchor == null || "".equals(anchor.trim())) {
                isDefaultMapping = true;
                return defaultUrl;
            }
            for (Map.Entry<String, String> entry : mappings.entrySet()) {
                RegExp pattern = RegExp.compile(entry.getKey());
                MatchResult mr = pattern.exec(anchor);
                if (mr != null) {
                    // match the control group.
                    String urlResult = entry.getValue();
                    for (int i = 1; i < mr.getGroupCount(); ++i) {
                        final String group = mr.getGroup(i);
                        urlResult = urlResult.replace("{" + i + "}", group == null ? "" : group);
                    }
                    isDefaultMapping = false;
                    return baseUrl + urlResult;
                }
            }
            // if all regex is not match, the default url will be chose.
            isDefaultMapping = true;
            return defaultUrl;
        }

        @Override
        public void activatePanel(final Queue<String> queue, final String params,
                final boolean notifyListener) {
            updateTabIndicator(this);

            final StringBuilder anchor = new StringBuilder();
            for (final String bit : queue) {
                anchor.append(bit).append('.');
            }
            if (anchor.length() > 0) {
                anchor.setLength(anchor.length() - 1);
            }
            if (params != null) {
                anchor.append(params);
            }
            final String urlParam = "URL=";
            final int urlIndex = anchor.indexOf(urlParam);
            if (urlIndex >= 0) {
                displayURL(anchor.substring(urlIndex + urlParam.length()));

                iFrameViewFactory.getAnchorChangeListener().anchorChanged(anchor.toString());
            } else {
                actualUrl = route(anchor.toString());
                displayWidget();
                if (tabAnchorListener != null) {
                    tabAnchorListener.anchorChanged(anchor.toString());
                }
            }

            if (notifyListener) {
                for (final Listener listener : listeners) {
                    listener.tabChanged(this);
                }
            }
        }

        @Override
        protected void displayWidget() {
            super.displayWidget();
            iFrameView.bindServiceCheck();
            iFrameView.setUrl(actualUrl, false);
            currentURL = actualUrl;
        }

        public boolean isDefaultMapping() {
            return isDefaultMapping;
        }
    }

    private static class MappingNodeAnchorChangeListener implements AnchorChangeListener {

        private LazyViewWidgetFactory iFrameViewFactory;
        private MappingNode node;

        public MappingNodeAnchorChangeListener(LazyViewWidgetFactory factory, MappingNode node) {
            this.iFrameViewFactory = factory;
            this.node = node;

        }

        @Override
        public void anchorChanged(final String anchor) {
            iFrameViewFactory.getAnchorChangeListener().anchorChanged(
                    node.isDefaultMapping() ? anchor : "");
        }

    }

    public interface AnchorChangeListener {
        void anchorChanged(String anchor);
    }

    public interface Listener {

        /**
         * Notify the listener that a TabNode in this MenuTree was activated.
         * 
         * @param tab
         *            The TabNode that was activated.
         */
        void tabChanged(TabNode tab);

    }

    private static final String STYLE_NAME = "nfw-TreeTabPanel";
    private static final String STYLE_MENU = "nfw-TreeTabPanel-menu";
    private static final String STYLE_MENU_SECTION = "nfw-TreeTabPanel-menuItem-section";
    private static final String STYLE_MENU_LEVEL1 = "nfw-TreeTabPanel-menu1";
    private static final String STYLE_MENU_LEVEL2 = "nfw-TreeTabPanel-menu2";
    private static final String STYLE_MENU_ITEM = "nfw-TreeTabPanel-menuItem";
    private static final String STYLE_WIDGET_CONTAINER = "nfw-TreeTabPanel-widgetContainer";

    // the main container, menu bars,and body container
    private final VerticalContainer mainContainer;
    private final MenuBarWidget tabMenuBar;
    private final SimpleContainer centerContainer;

    private final MenuNode rootNode;
    private final IFrameView iFrameView;
    private final LazyViewWidgetFactory iFrameViewFactory;
    private String currentURL;

    private WidgetFactory currentFactory;
    private final List<Listener> listeners;
    private final AnchorChangeListener frameworkListener;

    // ------------------- implementation ------------------------
    /**
     * Constructor.
     * 
     * @param frameworkListener
     *            Listener notified with the full anchor when a tab changes it.
     */
    public TreeTabPanel(AnchorChangeListener frameworkListener) {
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

        MenuItem menuItem = new MenuItem(MessageBundleUtil.getNeptuneLocaleLabel("loading",
                constants.loading()), new Command() {

            @Override
            public void execute() {
            };

        });

        menuItem.setStylePrimaryName(STYLE_MENU_ITEM);
        tabMenuBar.addItem(menuItem);

        HorizontalContainer menuContainer = new HorizontalContainer();
        menuContainer.addStyleName(STYLE_MENU_LEVEL1);
        menuContainer.add(tabMenuBar);
        menuContainer.setCellHorizontalAlignment(tabMenuBar, HasHorizontalAlignment.ALIGN_LEFT);
        mainContainer.add(menuContainer);

        SimpleContainer secondaryMenuContainer = new SimpleContainer();
        secondaryMenuContainer.setStylePrimaryName(STYLE_MENU_LEVEL2);
        mainContainer.add(secondaryMenuContainer);

        centerContainer = new MainWidgetContainer(this);
        centerContainer.setStyleName(STYLE_WIDGET_CONTAINER);
        mainContainer.add(centerContainer);
        mainContainer.setCellHorizontalAlignment(centerContainer,
                HasHorizontalAlignment.ALIGN_CENTER);

        initWidget(mainContainer);

    }

    public SimpleContainer getCenterContainer() {
        return centerContainer;
    }

    public WidgetFactory getCurrentFactory() {
        return currentFactory;
    }

    public void setCurrentFactory(WidgetFactory currentFactory) {
        this.currentFactory = currentFactory;
    }

    /**
     * Update MenuBar Tab Indicator.
     * 
     * @param tabNode
     *            The panelNode that is being activated.
     */
    private void updateTabIndicator(final TabNode tabNode) {
        tabMenuBar.closeAllChildren(false);
        // Find the top-level section that contains the activated tab.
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

    /**
     * Hide all the MenuBar using for both primary and secondary menu.
     */
    public void hideMenu() {
        tabMenuBar.closeAllChildren(false);

    }

    /**
     * Add a Listener that will be notified when a panel is activated.
     * 
     * @param listener
     *            The listener.
     */
    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    /**
     * add MenuItemSelectionHandler to this Menu. A MenuItemSelectionHandler is
     * notified when a MenuItem is selected. If a handled event is canceled, the
     * MenuItem will not execute.
     * 
     * @param handler
     *            MenuItemSelectionHandler.
     */
    public void addMenuItemSelectionHandler(MenuItemSelectionHandler handler) {
        this.addHandler(handler, MenuItemSelectionEvent.getType());
    }

    /**
     * Gets the root menu.
     * 
     * @return The root menu.
     */
    public MenuNode getRootMenu() {
        return rootNode;
    }

    /**
     * clear menu sub node.
     */
    public void resetRootMenu() {
        rootNode.subNodes.clear();
        rootNode.nameToSubNode.clear();
    }

    /**
     * Layout method called once the menus have been set up.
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

    /**
     * 
     * @return the main content widget
     */
    public Widget getContentWidget() {
        return centerContainer.getWidget();
    }

    /**
     * Returns the given URL if it is relative or uses the http or https
     * scheme, otherwise an empty URL.
     */
    private static String toFrameUrl(final String url) {
        if (url == null) {
            return "";
        }
        final String normalized = url.replaceAll("[\\u0000-\\u0020]", "");
        final MatchResult schemeMatch = RegExp.compile("^([a-zA-Z][a-zA-Z0-9+.\\-]*):").exec(
                normalized);
        if (schemeMatch == null) {
            return url;
        }
        final String scheme = schemeMatch.getGroup(1).toLowerCase();
        return ("http".equals(scheme) || "https".equals(scheme)) ? url : "";
    }

    private boolean cancelMenuAction() {
        MenuItemSelectionEvent event = new MenuItemSelectionEvent();
        fireEvent(event);
        return event.isCanceled();
    }

    // A token split into its dot-separated bits and optional params.
    private class MenuLink {
        protected String params;
        protected String[] tokenBits;

        protected MenuLink(final String anchor) {
            String token = anchor;
            final int indexOfParams = token.indexOf('?');
            params = null;
            if (indexOfParams != -1) {
                params = token.substring(indexOfParams);
                token = token.substring(0, indexOfParams);
            }

            // Split token into its bits.
            tokenBits = token.split("\\.", -1);
        }
    }

    /**
     * Activate the Link whose token is passed as an argument.
     * 
     * @param token
     *            The token that locates the Link.
     */
    public void setActiveTab(final String token) {
        final MenuLink menuLink = new MenuLink(token);

        // Find the Menu that has a tab with the given token.
        final Queue<String> queue = new LinkedList<String>();
        for (final String tokenBit : menuLink.tokenBits) {
            queue.add(tokenBit);
        }
        final NodeActivator locator = new NodeActivator(queue, menuLink.params);
        rootNode.accept(locator);

    }

    public boolean hasMenuToken(final String token) {
        boolean result = true;

        final MenuLink menuLink = new MenuLink(token);

        // Find the Menu that has a tab with the given token.
        Node node = rootNode;
        for (final String tokenBit : menuLink.tokenBits) {
            if (!(node instanceof MenuNode)) {
                return true; // return true since the rest is uncheckable
            }

            // search for any name match
            node = ((MenuNode) node).nameToSubNode.get(URL.decode(tokenBit));
            if (node == null) {
                result = false;
                break;
            }
        }

        return result;
    }

    public String getCurrentURL() {
        return currentURL;
    }

    /**
     * Helper class that activates panels in a Menu, one node at a time in a top
     * down fashion.
     * 
     */
    private final class NodeActivator implements NodeVisitor {
        private final Queue<String> queue;
        private final String params;

        /**
         * Activates this method after the one identified by the token provided
         * in the queue.
         * 
         * @param queue
         *            String.
         * @param params
         *            Optional params to add to token link.
         */
        public NodeActivator(final Queue<String> queue, final String params) {
            this.queue = queue;
            this.params = params;
        }

        @Override
        public void visit(MenuNode menuNode) {
            if (queue.peek() == null) {
                return;
            } else {
                final String name = URL.decode(queue.remove());
                final Node node = menuNode.nameToSubNode.get(name);
                if (node != null) {
                    final NodeActivator subLocator = new NodeActivator(queue, params);
                    node.accept(subLocator);
                } else {
                    Window.alert(MessageBundleUtil.getNeptuneLocaleLabel("invalidURL",
                            constants.invalidURL()));
                    History.newItem("Home");
                }
            }
        }

        @Override
        public void visit(TabNode panelTabNode) {
            panelTabNode.activatePanel(queue, params, false);
        }

        @Override
        public void visit(ActionNode node) {
            // Do nothing.
        }
    }

    private ApplicationMessages constants = GWT.create(ApplicationMessages.class);

}
