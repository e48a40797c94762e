package com.sysavio.neptune.ui.framework.client.application;

import com.google.gwt.core.client.GWT;
import com.google.gwt.http.client.URL;
import com.google.gwt.user.client.Command;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.MenuBar;
import com.google.gwt.user.client.ui.MenuItem;
import com.sysavio.neptune.widgettoolkit.client.application.WidgetFactory;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.MenuBarWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.InvalidPagePanel;
import com.sysavio.neptune.widgettoolkit.client.widget.container.SimpleContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

/**
 * Handles keeping track of the Nth level menu tree and the tabs that appear in the main body of the application.
 *
 */
public class ComponentPanel extends Composite {

    /**
     * The style name.
     */
    private static final String STYLE_NAME = "nfw-TreeTabPanel";

    /**
     * The menu style name.
     */
    private static final String STYLE_MENU = "nfw-TreeTabPanel-menu";

    /**
     * The menu item style name.
     */
    private static final String STYLE_MENU_ITEM = "nfw-TreeTabPanel-menuItem";

    /**
     * The name of the style that formats the height and width (100% relative to its parent) of the widget container.
     */
    private static final String STYLE_WIDGET_CONTAINER = "nfw-TreeTabPanel-widgetContainer";

    /**
     * Defines the main container.
     */
    private final VerticalContainer mainContainer;

    /**
     * Defines the center container.
     */
    private final SimpleContainer centerContainer;

    /**
     * The current location/anchor listener of the TreeTabPanel.
     */
    private final AnchorChangeListener frameworkListener;

    /**
     * An ordered list of listener that will be notified when the active tab changes.
     */
    private final List<Listener> listeners;

    /**
     * Defines the '<code>menu</code>' item that is the root of the menu structure.
     */
    private final MenuNode rootNode;

    /**
     * The particular widget factory that is currently being hosted by this form.
     */
    private WidgetFactory currentFactory;

    /**
     * Defines the location to get the localized text from.
     */
    private ApplicationMessages constants = GWT.create(ApplicationMessages.class);

    /**
     * Constructs this <code>ComponentPanel</code>, parent anchor / location manager.
     *
     * @param listener
     *            the parent location manager / anchor listener.
     */
    public ComponentPanel(final AnchorChangeListener listener) {
        // Kept for the reverse anchor listeners of every TabNode, which report their full anchor
        // to it.
        frameworkListener = listener;
        listeners = new ArrayList<Listener>();
        // The root has an empty name so tab tokens carry no leading dot. constructToken appends ""
        // for the root and then skips the separator while the builder is still empty, so a tab "b"
        // under menu "a" gives "a.b".
        rootNode = new MenuNode("", "");
        mainContainer = new VerticalContainer();
        mainContainer.setStyleName(STYLE_NAME);
        centerContainer = new SimpleContainer();
        centerContainer.setStyleName(STYLE_WIDGET_CONTAINER);
        mainContainer.add(centerContainer);
        mainContainer.setCellHorizontalAlignment(centerContainer, HasHorizontalAlignment.ALIGN_CENTER);
        // initWidget runs last, once the container tree is fully built and styled.
        initWidget(mainContainer);
    }

    /**
     * Adds the listener to the active collection of listeners.
     *
     * @param listener
     *            the listener to add.
     */
    public void addListener(final Listener listener) {
        // Listeners are notified in the order they are added. The same listener added twice is
        // called twice.
        listeners.add(listener);
    }

    /**
     * Returns the root menu node. Must be called after {@link #createMenuSpecification()} is called.
     *
     * @return the root menu node.
     */
    public MenuNode getRootMenu() {
        return rootNode;
    }

    // Builds the menu tree. This is a template method, use this to override the nodes of the sub class.
    public void createMenuSpecification() {
    }

    /**
     * Base node of the navigation tree, both collection and tab nodes can be children to a root node.
     *
     */
    public abstract class Node {

        /**
         * the name of the token.
         */
        protected final String name;

        /**
         * the display name of the token, this name will always displayed to the user.
         */
        protected final String displayName;

        /**
         * Defines the parent node.
         */
        protected MenuNode parentNode;

        /**
         * Base node constructor. This will use the name as the display name.
         *
         * @param name
         *            the name of the token.
         */
        protected Node(final String name) {
            this.name = name;
            this.displayName = name;
        }

        /**
         * Base node constructor.
         *
         * @param name
         *            the name of the token.
         * @param displayName
         *            the display name of the token, this name will always displayed to the user.
         */
        protected Node(final String name, final String displayName) {
            this.name = name;
            this.displayName = displayName;
        }

        /**
         * Creates a MenuItem that represents this node in the menu structure.
         *
         * @return the menu item that represents this node, or null if this node has no menu.
         */
        protected abstract MenuItem createMenuItem();

        /**
         * Visitor pattern implementation.
         *
         * @param visitor
         *            Visitor pattern implementation.
         */
        public abstract void accept(final NodeVisitor visitor);

        /**
         * @return the displayName
         */
        public String getDisplayName() {
            return displayName;
        }
    }

    /**
     * <code>MenuNode</code> is a parent node that can group together other <code>Node</code>'s.
     *
     */
    public final class MenuNode extends Node {

        /**
         * An ordered list of sub-nodes.
         */
        private final List<Node> subNodes = new ArrayList<Node>();

        /**
         * A map of names to sub-nodes.
         */
        private final Map<String, Node> nameToSubNode = new HashMap<String, Node>();

        /**
         * Creates a collection node.
         *
         * @param name
         *            the name of the token.
         * @param displayName
         *            the display name of the token, this name will always displayed to the user.
         */
        private MenuNode(final String name, final String displayName) {
            super(name, displayName);
        }

        /**
         * Linear search in insertion order that matches only MenuNode children. Returns the first
         * match, or null when no menu child has this name.
         */
        public MenuNode getMenuNode(final String name) {
            for (final Node node : subNodes) {
                if (node instanceof MenuNode && node.name.equals(name)) {
                    return (MenuNode) node;
                }
            }
            return null;
        }

        /** {@inheritDoc} */
        @Override
        protected MenuItem createMenuItem() {
            // Children that return null, such as empty sub-menus, are skipped. A menu holding only
            // empty menus is therefore empty too.
            final MenuBar subMenu = new MenuBarWidget(true);
            subMenu.setStylePrimaryName(STYLE_MENU);
            subMenu.setAutoOpen(true);
            int childItemCount = 0;
            for (final Node node : subNodes) {
                final MenuItem menuItem = node.createMenuItem();
                if (menuItem != null) {
                    subMenu.addItem(menuItem);
                    childItemCount++;
                }
            }
            MenuItem item = null;
            // A menu with no visible children returns null, so it is left out of its parent menu
            // instead of showing as an empty entry.
            if (childItemCount > 0) {
                item = new MenuItem(displayName, subMenu);
                item.setStylePrimaryName(STYLE_MENU_ITEM);
            }
            return item;
        }

        /**
         * Add a new menu node child to the current menu node.
         *
         * @param name
         *            Name of the menu node.
         * @param displayName
         *            Text to display in the menu item.
         * @return Newly created menu node child.
         */
        public MenuNode addMenuNode(final String name, final String displayName) {
            final MenuNode subMenuNode = new MenuNode(name, displayName);
            addNode(subMenuNode);
            return subMenuNode;
        }

        /**
         * Add a new tab node child to the current menu node.
         *
         * @param name
         *            Name of the tab node.
         * @param displayName
         *            Text to display in the menu item.
         * @param widgetFactory
         *            Factory class that returns the widget to display in the center container.
         * @param tabAnchorListener
         *            Object that listens to token changes generated by child tabs.
         * @return Newly created tab node child.
         */
        public TabNode addTabNode(final String name, final String displayName, final WidgetFactory widgetFactory,
                final AnchorChangeListener tabAnchorListener) {
            final TabNode panelTabNode = new TabNode(name, displayName, widgetFactory, tabAnchorListener);
            addNode(panelTabNode);
            return panelTabNode;
        }

        /**
         * Add a new tab node child to the current menu node.
         *
         * @param name
         *            Name of the tab node.
         * @param widgetFactory
         *            Factory class that returns the widget to display in the center container.
         * @return Newly created tab node child.
         */
        public TabNode addTabNode(final String name, final WidgetFactory widgetFactory) {
            // The short form passes a null anchor listener, so activating this tab reports no
            // anchor to a listener.
            return addTabNode(name, name, widgetFactory, null);
        }

        /**
         * Adds a new action node child to the current menu node.
         *
         * @param name
         *            Name of the action node.
         * @param displayName
         *            Text displayed in the menu node.
         * @param action
         *            Runnable class that will implement the actions to execute.
         * @return Action node.
         */
        public ActionNode addActionNode(final String name, final String displayName, final Runnable action) {
            final ActionNode actionNode = new ActionNode(name, displayName, action);
            addNode(actionNode);
            return actionNode;
        }

        /**
         * Adds the node to the current collection of nodes.
         *
         * @param node
         *            a valid node.
         */
        private void addNode(final Node node) {
            // Every added node stays in subNodes and appears in the menu. nameToSubNode keeps only
            // the last node added under a name, and setActiveTab resolves names through that map.
            subNodes.add(node);
            // The parent link is what constructToken walks upward to build a tab's dotted token.
            node.parentNode = this;
            nameToSubNode.put(node.name, node);
        }

        /**
         * Visitor pattern implementation.
         *
         * @param visitor
         *            Visitor pattern implementation.
         */
        public void accept(final NodeVisitor visitor) {
            visitor.visit(this);
        }
    }

    /**
     * <code>ActionNode</code> is a leaf node that when activated will execute the specified command. Typically this node
     * will not have any children.
     *
     */
    public final class ActionNode extends Node {

        /**
         * The runnable command to be executed.
         */
        private final Runnable runnable;

        /**
         * Constructor.
         *
         * @param name
         *            Name of the action node.
         * @param displayName
         *            Text displayed in the menu node.
         * @param action
         *            Runnable class that will implement the actions to execute.
         */
        public ActionNode(final String name, final String displayName, final Runnable action) {
            super(name, displayName);
            this.runnable = action;
        }

        /**
         * We invoke the menu action when an action node gets to execute the runnable command.
         */
        @Override
        protected MenuItem createMenuItem() {
            final MenuItem item = new MenuItem(displayName, new Command() {
                public void execute() {
                    runnable.run();
                }
            });
            item.setStylePrimaryName(STYLE_MENU_ITEM);
            return item;
        }

        /**
         * Visitor pattern implementation.
         *
         * @param visitor
         *            the visitor stat will visit this action node.
         */
        public void accept(final NodeVisitor visitor) {
            visitor.visit(this);
        }
    }

    /**
     * <code>TabNode</code> is a leaf <code>Node</code> that when activated will be displayed in the main body of the
     * application. Typically this node will not have any children.
     *
     */
    public final class TabNode extends Node {

        /**
         * Factory class for generating the widget that is displayed in the center container.
         */
        private final WidgetFactory widgetFactory;

        /**
         * The parent location / Anchor listener.
         */
        private final AnchorChangeListener tabAnchorListener;

        /**
         * A generated reverse anchor listener used when this tab needs to inform any parents of anchor changes.
         */
        private final AnchorChangeListener reverseAnchorListener;

        /**
         * Creates a <code>TabNode</code> with the specified display name and panel to show when this menu item is
         * selected.
         *
         * @param name
         *            the name of the token.
         * @param displayName
         *            the display name of the token, this name will always displayed to the user.
         * @param widgetFactory
         *            Factory class for generating the widget that is displayed in the center container.
         * @param tabAnchorListener
         *            The parent location / Anchor listener.
         */
        private TabNode(final String name, final String displayName, final WidgetFactory widgetFactory,
                final AnchorChangeListener tabAnchorListener) {
            super(name, displayName);
            this.widgetFactory = widgetFactory;
            this.tabAnchorListener = tabAnchorListener;
            reverseAnchorListener = new AnchorChangeListener() {
                // text must not be null. A parameter string starting with "?" is joined directly
                // and anything else after a dot. With token "a.b", "c" becomes "a.b.c" and "?x=1"
                // becomes "a.b?x=1".
                public void anchorChanged(final String text) {
                    final StringBuilder realAnchor = new StringBuilder();
                    realAnchor.append(getToken());
                    if (!text.startsWith("?")) {
                        realAnchor.append('.');
                    }
                    realAnchor.append(text);
                    frameworkListener.anchorChanged(realAnchor.toString());
                }
            };
        }

        /**
         * Creates a <code>TabNode</code> with the specified name panel to show when this menu item is activated.
         *
         * @param name
         *            the name of the tab.
         * @param widgetFactory
         *            Factory class for generating the widget that is displayed in the center container.
         */
        private TabNode(final String name, final WidgetFactory widgetFactory) {
            this(name, name, widgetFactory, null);
        }

        /**
         * @return Url token for this tab.
         */
        public String getToken() {
            final StringBuilder token = new StringBuilder();
            constructToken(TabNode.this, token);
            return token.toString();
        }

        /**
         * @return the reverse anchor listener created for this tab node
         */
        public AnchorChangeListener getReverseAnchorChangeListener() {
            return reverseAnchorListener;
        }

        /**
         * @return Name of the tab node.
         */
        public String getName() {
            return name;
        }

        /**
         * @return Factory class for generating the widget that is displayed in the center container.
         */
        public WidgetFactory getWidgetFactory() {
            return widgetFactory;
        }

        /**
         * Constructs the token.
         *
         * @param node
         *            Node used to construct the token.
         * @param builder
         *            The StringBuilder used in constructing the token.
         */
        private void constructToken(final Node node, final StringBuilder builder) {
            // The recursion ends past the root, whose parent is null. Names are then appended from
            // the root downward.
            if (node == null) {
                return;
            }
            constructToken(node.parentNode, builder);
            if (builder.length() > 0) {
                builder.append('.');
            }
            builder.append(node.name);
        }

        /**
         * Creates a menu item that will display this panel when selected.
         */
        @Override
        protected MenuItem createMenuItem() {
            final MenuItem item = new MenuItem(displayName, new Command() {
                public void execute() {
                    activatePanel(true);
                }
            });
            item.setStylePrimaryName(STYLE_MENU_ITEM);
            return item;
        }

        /**
         * Activates the panel for display in the center container.
         *
         * @param locator
         *            Queue used to locate widgets to send anchor information to.
         * @param paramString
         *            The parameter string to pass to the contained widget.
         * @param fireEvent
         *            Should fire an event to indicate that the current tab changed.
         */
        public void activatePanel(final Queue<String> locator, final String paramString, final boolean fireEvent) {
            // Elements left in the locator are joined with dots and the parameter string is
            // appended after them. Locator [c, d] with "?x=1" gives "c.d?x=1". An empty locator
            // with null parameters gives "".
            final StringBuilder anchor = new StringBuilder();
            for (final String bit : locator) {
                anchor.append(bit).append('.');
            }
            if (anchor.length() > 0) {
                anchor.setLength(anchor.length() - 1);
            }
            if (paramString != null) {
                anchor.append(paramString);
            }

            // The widget shown now is handed back to the factory that supplied it before the new
            // one replaces it. Nothing is released when nothing is shown or no factory was active
            // yet.
            if (currentFactory != null && centerContainer.getWidget() != null) {
                currentFactory.release(centerContainer.getWidget());
            }
            currentFactory = widgetFactory;
            centerContainer.clear();
            centerContainer.add(widgetFactory.getInstance());
            // Tabs created without an anchor listener skip anchor delivery.
            if (tabAnchorListener != null) {
                tabAnchorListener.anchorChanged(anchor.toString());
            }
            // Activation through setActiveTab passes false, so navigating by location never calls
            // tabChanged. Only menu clicks fire it.
            if (fireEvent) {
                for (final Listener listener : listeners) {
                    listener.tabChanged(this);
                }
            }
        }

        /**
         * Activates the panel for display in the center container. This version will send an empty locator and null
         * parameters.
         *
         * @param fireEvent
         *            Should fire an event to indicate that the current tab changed.
         */
        public void activatePanel(final boolean fireEvent) {
            // A menu click has no sub-location, so the tab's anchor listener receives an empty
            // string.
            activatePanel(new LinkedList<String>(), null, fireEvent);
        }

        /**
         * Visitor pattern implementation.
         * @param visitor
         *            Visitor pattern implementation.
         */
        public void accept(final NodeVisitor visitor) {
            visitor.visit(this);
        }
    }

    /**
     * Sets the active tab to be displayed to the passed in location.
     *
     * @param location
     *            the location to display, can also be used to pass to a tab for additional information.
     */
    public void setActiveTab(final String location) {
        String tabName = location;
        String paramString = null;
        // The split happens at the first '?', and paramString keeps the '?'. "a.b?x=1" gives tab
        // path "a.b" and parameters "?x=1".
        final int paramIndex = tabName.indexOf('?');
        if (paramIndex != -1) {
            paramString = tabName.substring(paramIndex);
            tabName = tabName.substring(0, paramIndex);
        }
        final Queue<String> locator = new LinkedList<String>();
        // The limit of -1 keeps trailing empty elements: "a.b." gives [a, b, ""]. An empty
        // location gives [""].
        for (final String bit : tabName.split("\\.", -1)) {
            locator.add(bit);
        }
        final NodeActivator activator = new NodeActivator(locator, paramString);
        rootNode.accept(activator);
    }

    /**
     * Implementation of the <code>NodeVisitor</code>, locates the correct <code>TabNode</code> given a queue of parts.
     *
     */
    private final class NodeActivator implements NodeVisitor {

        /**
         * Queue of path elements used to locate a tab.
         */
        private final Queue<String> queue;

        /**
         * The string containing parameters to pass to the contained widget.
         */
        private final String paramString;

        /**
         * Main constructor.
         *
         * @param queue
         *            queue of path elements used to locate a tab.
         * @param paramString
         *            the string containing parameters to pass to the contained widget.
         */
        public NodeActivator(final Queue<String> queue, final String paramString) {
            this.queue = queue;
            this.paramString = paramString;
        }

        /**
         * Trims off the first element in the queue if there is one and inspects the menu node looking to see if a sub
         * node matching the element exists. If it does, pass that node and the queue of elements into it and let it
         * continue processing.
         *
         * @param menuNode
         *            the menu node currently being inspected.
         */
        public void visit(final MenuNode menuNode) {
            // An exhausted queue at a menu node leaves the current content as it is. No invalid
            // page is shown.
            if (queue.peek() == null) {
                return;
            }
            // Each element is decoded only after splitting on dots, so an encoded character inside
            // a name never starts a new path level.
            final String name = URL.decode(queue.remove());
            final Node node = menuNode.nameToSubNode.get(name);
            if (node != null) {
                // The child activator shares this queue, so each menu level consumes exactly one
                // element. Whatever is left reaches the tab as its sub-location.
                final NodeActivator locator = new NodeActivator(queue, paramString);
                node.accept(locator);
            } else {
                // The token didn't exist - create a panel indicating that
                if (currentFactory != null && centerContainer.getWidget() != null) {
                    currentFactory.release(centerContainer.getWidget());
                }
                currentFactory = null;
                centerContainer.clear();
                // An unknown name replaces the center content, and no factory is active while the
                // invalid page is shown.
                centerContainer.add(new InvalidPagePanel(constants.invalidURL()));
            }
        }

        /**
         * Grabs the specified TabNode from the tree and activates the panel located at that Node. This will not fire
         * any events.
         *
         * @param tabNode
         *            the node to fire all of the needed events.
         */
        public void visit(final TabNode tabNode) {
            // The remaining queue elements and parameters become the tab's own anchor. Events are
            // not fired on this path.
            tabNode.activatePanel(queue, paramString, false);
        }

        /**
         * Nothing to do.
         *
         * @param actionNode
         *            Action node that will be skipped.
         */
        public void visit(final ActionNode actionNode) {
        }
    }

    /**
     * Defines methods that can receive notification when the anchor / current location is changed.
     *
     */
    public interface AnchorChangeListener {

        /**
         * Called when the anchor has changed.
         *
         * @param anchor
         *            the new anchor.
         */
        void anchorChanged(final String anchor);
    }

    /**
     * Simple Visitor pattern support.
     *
     */
    public interface NodeVisitor {

        /**
         * Visitor pattern implementation.
         *
         * @param menuNode
         *            the menu node being visited.
         */
        void visit(final MenuNode menuNode);

        /**
         * Visitor pattern implementation.
         *
         * @param tabNode
         *            the tab node being visited.
         */
        void visit(final TabNode tabNode);

        /**
         * Visitor pattern implementation.
         *
         * @param actionNode
         *            the action node being visited.
         */
        void visit(final ActionNode actionNode);
    }

    /**
     * Provides notification when the active tab is changed.
     *
     */
    public interface Listener {

        /**
         * Called when the active tab is changed.
         *
         * @param panel
         *            the newly activated tab.
         */
        void tabChanged(final TabNode panel);
    }
}
