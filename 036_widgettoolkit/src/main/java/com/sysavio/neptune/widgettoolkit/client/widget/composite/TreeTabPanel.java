package com.sysavio.neptune.widgettoolkit.client.widget.composite;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.Command;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.MenuBar;
import com.google.gwt.user.client.ui.MenuItem;
import com.sysavio.neptune.widgettoolkit.client.application.WidgetFactory;
import com.sysavio.neptune.widgettoolkit.client.i18n.NeptuneWidgetConstants;
import com.sysavio.neptune.widgettoolkit.client.widget.INeptuneWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.MenuBarWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.SimpleContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

/**
 * A {@code TabPanel} that does not actually have any tabs but rather it has a 2-level
 * menu bar that gets populated with menu items.
 */
public class TreeTabPanel extends Composite implements INeptuneWidget
{
    /*
     * CSS style names
     */
    private static final String STYLE_NAME = "nwt-TreeTabPanel";
    private static final String STYLE_MENU = "nwt-TreeTabPanel-menu";
    private static final String STYLE_MENU_LEVEL1 = "nwt-TreeTabPanel-menu1";
    private static final String STYLE_MENU_LEVEL2 = "nwt-TreeTabPanel-menu2";
    private static final String STYLE_SEPARATOR = "nwt-TreeTabPanel-separator";
    private static final String STYLE_MENU_ITEM = "nwt-TreeTabPanel-menuItem";
    // main container
    private final VerticalContainer mainContainer;
    // one and only menu
    private final MenuBarWidget tabMenuBar;
    // container that holds other widgets, removes all current widgets when new widgets are added
    private final SimpleContainer centerContainer;
    // root node of the menu, the top menu nodes of the menu bar can be obtained from this node
    private final MenuNode rootNode;
    // factory of the widget currently shown, used to release that widget
    private WidgetFactory currentFactory;
    // all listeners
    private final List<Listener> listeners;
    // listener that wants to be notified when an anchor changes
    private final AnchorChangeListener frameworkListener;
    // i18n constants
    private NeptuneWidgetConstants constants = (NeptuneWidgetConstants)
            GWT.create(NeptuneWidgetConstants.class);

    /**
     * Constructor.
     * 
     * @param frameworkListener to be notified when a panel wants the URL anchor to be adjusted.
     */
    public TreeTabPanel(AnchorChangeListener frameworkListener)
    {
        this.frameworkListener = frameworkListener;
        listeners = new ArrayList<Listener>();
        rootNode = new MenuNode("", "");
        tabMenuBar = new MenuBarWidget();
        tabMenuBar.setStylePrimaryName(STYLE_MENU);
        tabMenuBar.setAutoOpen(true);
        mainContainer = new VerticalContainer();
        mainContainer.setStyleName(STYLE_NAME);
        // add menu bar at top
        MenuItem menuItem = new MenuItem(constants.loading(), new Command()
                {
                    public void execute()
                    { }
                });
        menuItem.setStylePrimaryName(STYLE_MENU_ITEM);
        tabMenuBar.addItem(menuItem);
        HorizontalContainer menuContainer = new HorizontalContainer();
        menuContainer.addStyleName(STYLE_MENU_LEVEL1);
        menuContainer.add(tabMenuBar);
        menuContainer.setCellHorizontalAlignment(tabMenuBar, HorizontalContainer.ALIGN_LEFT);
        mainContainer.add(menuContainer);
        // add container to eventually hold 2nd-level menu bar
        SimpleContainer secondaryMenuContainer = new SimpleContainer();
        secondaryMenuContainer.setStylePrimaryName(STYLE_MENU_LEVEL2);
        mainContainer.add(secondaryMenuContainer);
        // add separator
        SimpleContainer separatorContainer = new SimpleContainer();
        separatorContainer.setStylePrimaryName(STYLE_SEPARATOR);
        mainContainer.add(separatorContainer);
        // add container to hold tab panel, allow tab panel to be centered horizontally
        // if it's too small to fill up the width
        centerContainer = new SimpleContainer();
        centerContainer.setStyleName("nwt-TreeTabPanel-widgetContainer");
        mainContainer.add(centerContainer);
        mainContainer.setCellHorizontalAlignment(centerContainer, HorizontalContainer.ALIGN_CENTER);
        initWidget(mainContainer);
    }

    /**
     * Closes any open sub-menus of the menu bar.
     */
    public void hideMenu()
    {
        // Passing false closes the sub-menus without moving focus to the menu bar.
        tabMenuBar.closeAllChildren(false);
    }

    /**
     * Add a listener to be notified when the active tab changes.
     * 
     * @param listener to add
     */
    public void addListener(Listener listener)
    {
        listeners.add(listener);
    }

    /**
     * Get the root menu node that provides all of the `real' top-level menu items.
     * This node will be invisible (since it is a placeholder).
     * 
     * @return the root menu node
     */
    public MenuNode getRootMenu()
    {
        return rootNode;
    }

    /**
     * Arranges the menu to contain the options that have been added to
     * {@link #getRootMenu()}.
     */
    public void doLayout()
    {
        // Also removes the "loading" placeholder. Menu items are built from the tree at this
        // moment, so later changes to the tree show up only after another call.
        tabMenuBar.clearItems();
        for(Node node : rootNode.subNodes)
        {
            tabMenuBar.addItem(node.createMenuItem());
        }
    }

    /**
     * A generic node in the menu tree.
     */
    public abstract class Node
    {
        protected final String name; // string key used in the URL anchor to indicate the node
        protected final String displayName; // name to display on the menu
        protected MenuNode parentNode;

        /**
         * The display name falls back to the URL key.
         */
        protected Node(String name)
        {
            this.name = name;
            this.displayName = name;
        }

        protected Node(String name, String displayName)
        {
            this.name = name;
            this.displayName = displayName;
        }

        protected abstract MenuItem createMenuItem();

        public abstract void accept(NodeVisitor visitor);

        public String getDisplayName()
        {
            return displayName;
        }
    }

    /**
     * A menu item that can have more sub-menu items or terminate at a panel.
     */
    public final class MenuNode extends Node
    {
        private final List<Node> subNodes = new ArrayList<Node>();
        private final Map<String, Node> nameToSubNode = new HashMap<String, Node>();

        private MenuNode(String name, String displayName)
        {
            super(name, displayName);
        }

        /**
         * Get a sub-menu by it's name.
         * 
         * @param name of the menu to find
         * @return the menu node if found, {@code null} otherwise
         */
        public MenuNode getMenuNode(String name)
        {
            for(final Node node : subNodes)
            {
                // Only menu nodes match. A tab or action node with the same name is skipped. This
                // is a linear scan that returns the first match.
                if(node instanceof MenuNode && node.name.equals(name))
                {
                    return (MenuNode) node;
                }
            }
            return null;
        }

        @Override
        protected MenuItem createMenuItem()
        {
            // add all of our items as sub-menu items
            MenuBar subMenu = new MenuBarWidget(true);
            subMenu.setStylePrimaryName(STYLE_MENU);
            subMenu.setAutoOpen(true);
            for(final Node node : subNodes)
            {
                subMenu.addItem(node.createMenuItem());
            }
            // create and return a menu item to the sub menu
            MenuItem item = new MenuItem(displayName, subMenu);
            item.setStylePrimaryName(STYLE_MENU_ITEM);
            return item;
        }

        /**
         * Add a menu child to this menu node.
         * 
         * @param name
         *          the key to use in the URL.
         * @param displayName
         *          the name to display on the menu.
         * @return the new menu node that is a child of this node.
         */
        public MenuNode addMenuNode(String name, String displayName)
        {
            MenuNode subMenuNode = new MenuNode(name, displayName);
            addNode(subMenuNode);
            return subMenuNode;
        }

        /**
         * Add a tab child to this menu node.
         * 
         * @param name
         *          the key to use in the URL.
         * @param displayName
         *          the name to display on the menu.
         * @param widgetFactory
         *          the factory that should be used to create the widget when the tab becomes active.
         * @param listener
         *          the anchor change listener that should be notified when the anchor portion
         *          that represents this node is changed.
         * @return the new tab node
         */
        public TabNode addTabNode(String name, String displayName, WidgetFactory widgetFactory,
                AnchorChangeListener listener)
        {
            TabNode panelTabNode = new TabNode(name, displayName, widgetFactory, listener);
            addNode(panelTabNode);
            return panelTabNode;
        }

        /**
         * Add a tab node where the menu display name also serves
         * as the identifier in the token.
         * 
         * @param name
         *          the name to display on the menu and the key to use in the URL.
         * @param widgetFactory
         *          the factory that should be used to create the widget when the tab becomes active.
         * @return the new tab node
         */
        public TabNode addTabNode(String name, WidgetFactory widgetFactory)
        {
            // The display name doubles as the URL key. No anchor listener is set, so the tab
            // receives no sub-anchor.
            return addTabNode(name, name, widgetFactory, null);
        }

        /**
         * Add a menu node that represent an action when clicked upon.
         * 
         * @param name
         *          the key of the node.
         * @param displayName
         *          the name to display on the menu.
         * @param runnable
         *          the code to run when the menu item is clicked
         * @return the new action node
         */
        public ActionNode addActionNode(String name, String displayName, Runnable runnable)
        {
            ActionNode actionNode = new ActionNode(name, displayName, runnable);
            addNode(actionNode);
            return actionNode;
        }

        /**
         * Every child must come through here so that its parent link is set. Token building
         * depends on that link. The map holds one entry per name and the list keeps every node.
         */
        private void addNode(Node node)
        {
            subNodes.add(node);
            node.parentNode = this;
            nameToSubNode.put(node.name, node);
        }

        @Override
        public void accept(NodeVisitor visitor)
        {
            visitor.visit(this);
        }
    }

    /**
     * A node in the menu that executes a action.
     */
    public final class ActionNode extends Node
    {
        private final Runnable runnable;

        public ActionNode(String name, String displayName, Runnable runnable)
        {
            super(name, displayName);
            this.runnable = runnable;
        }

        @Override
        public void accept(NodeVisitor visitor)
        {
            visitor.visit(this);
        }

        @Override
        protected MenuItem createMenuItem()
        {
            MenuItem item = new MenuItem(displayName, new Command()
            {
                public void execute()
                {
                    runnable.run();
                }
            });
            item.setStylePrimaryName(STYLE_MENU_ITEM);
            return item;
        }
    }

    /**
     * A menu item that terminates at a panel.
     */
    public final class TabNode extends Node
    {
        // reference to the factory that will create the tab when requested
        private final WidgetFactory widgetFactory;
        // the listener to notify when the tab becomes active
        private final AnchorChangeListener tabAnchorListener;
        // the listener that will be notified when this tab itself needs to change the anchor
        private final AnchorChangeListener reverseAnchorListener;

        /**
         * Constructor
         * 
         * @param name
         *          of this tab
         * @param displayName
         *          of this tab
         * @param widgetFactory
         *          the factory to create tabs on request
         * @param tabListener
         *          the listener to notify when this tab becomes active
         */
        private TabNode(String name, String displayName, WidgetFactory widgetFactory,
                AnchorChangeListener tabListener)
        {
            super(name, displayName);
            this.widgetFactory = widgetFactory;
            this.tabAnchorListener = tabListener;
            reverseAnchorListener = new AnchorChangeListener()
                {
                    @Override
                    public void anchorChanged(String anchor)
                    {
                        // Turns a tab-relative anchor into a full one by prefixing this tab's
                        // token. A '?' anchor is appended directly, with no dot. For example,
                        // token "a.b" with "edit" gives "a.b.edit", and with "?id=3" gives
                        // "a.b?id=3".
                        StringBuilder realAnchor = new StringBuilder();
                        realAnchor.append(getToken());
                        if(!anchor.startsWith("?"))
                        {
                            realAnchor.append('.');
                        }
                        realAnchor.append(anchor);
                        // The framework listener comes from the enclosing panel, so every tab's
                        // anchor changes go to the same place.
                        frameworkListener.anchorChanged(realAnchor.toString());
                    }
               };
        }

        private TabNode(String name, WidgetFactory widgetFactory)
        {
            this(name, name, widgetFactory, null);
        }

        public String getToken()
        {
            StringBuilder token = new StringBuilder();
            constructToken(this, token);
            return token.toString();
        }

        public AnchorChangeListener getReverseAnchorChangeListener()
        {
            return reverseAnchorListener;
        }

        public String getName()
        {
            return name;
        }

        public WidgetFactory getWidgetFactory()
        {
            return widgetFactory;
        }

        /**
         * Recurses up to the root before appending anything, so names come out root-first, joined
         * by '.'. A dot is added only once the builder already holds text. For example, a tab
         * named "b" under a menu named "a" yields "...a.b". The null parent of the root ends the
         * recursion.
         */
        private void constructToken(Node node, StringBuilder builder)
        {
            if(node == null)
            {
                return;
            }
            constructToken(node.parentNode, builder);
            if(builder.length() > 0)
            {
                builder.append('.');
            }
            builder.append(node.name);
        }

        @Override
        protected MenuItem createMenuItem()
        {
            // A click activates the tab with an empty sub-anchor and notifies listeners.
            MenuItem item = new MenuItem(displayName, new Command()
            {
                public void execute()
                {
                    activatePanel(true);
                }
            });
            item.setStylePrimaryName(STYLE_MENU_ITEM);
            return item;
        }

        public void activatePanel(Queue<String> queue, String params, boolean notifyListener)
        {
            // Rebuilds the sub-anchor from the remaining segments. For example, the segments
            // "edit" and "7" with params "?x=1" give "edit.7?x=1". An empty queue with null params
            // gives an empty anchor.
            StringBuilder anchor = new StringBuilder();
            for(String bit : queue)
            {
                anchor.append(bit).append('.');
            }
            if(anchor.length() > 0)
            {
                // we must have put an extra period on the end - get rid of that
                anchor.setLength(anchor.length() - 1);
            }
            if(params != null)
            {
                anchor.append(params);
            }
            // release last panel
            if(currentFactory != null && centerContainer.getWidget() != null)
            {
                currentFactory.release(centerContainer.getWidget());
            }
            // create new panel
            currentFactory = widgetFactory;
            centerContainer.clear();
            centerContainer.add(widgetFactory.getInstance());
            // This is notified only after the new widget is in place, so the widget can react to
            // the anchor. Tabs added without a listener never see their sub-anchor.
            if(tabAnchorListener != null)
            {
                tabAnchorListener.anchorChanged(anchor.toString());
            }
            // Menu clicks pass true and URL activation passes false. Only user-driven changes
            // reach the listeners.
            if(notifyListener)
            {
                for(final Listener listener : listeners)
                {
                    listener.tabChanged(this);
                }
            }
        }

        public void activatePanel(boolean notifyListener)
        {
            activatePanel(new LinkedList<String>(), null, notifyListener);
        }

        @Override
        public void accept(NodeVisitor visitor)
        {
            visitor.visit(this);
        }
    }

    /**
     * Sets the active tab.
     * This is invoked directly by the application framework in response to a URL anchor change.
     * 
     * @param token
     *          the part of the URL anchor that indicates what tab should be activated.
     */
    public void setActiveTab(String token)
    {
        // Everything from the first '?' on is kept as params, including the '?'. For example,
        // "a.b?id=3" splits into the token "a.b" and the params "?id=3".
        int indexOfParams = token.indexOf('?');
        String params = null;
        if(indexOfParams != -1)
        {
            params = token.substring(indexOfParams);
            token = token.substring(0, indexOfParams);
        }
        Queue<String> queue = new LinkedList<String>();
        // The -1 limit keeps trailing empty segments, so "a.b." yields "a", "b" and an empty final
        // segment. That final segment reaches the tab as part of its sub-anchor.
        String[] tokenBits = token.split("\\.", -1);
        for(String tokenBit : tokenBits)
        {
            queue.add(tokenBit);
        }
        NodeActivator locator = new NodeActivator(queue, params);
        rootNode.accept(locator);
    }

    /**
     * Class that can locate and activate a Panel for a given anchor.
     * Used iteratively to find the panel associated with the anchor.
     */
    private final class NodeActivator implements NodeVisitor
    {
        // subset of anchor that hasn't been visited yet.
        private final Queue<String> queue;
        // url parameters
        private final String params;

        /**
         * @param queue
         *          sub-set of anchor that hasn't been visited yet.
         * @param params
         *          url parameters, or {@code null}
         */
        public NodeActivator(Queue<String> queue, String params)
        {
            this.queue = queue;
            this.params = params;
        }

        @Override
        public void visit(MenuNode menuNode)
        {
            // With no segments left, nothing happens. A token that ends at a menu leaves the
            // current panel in place.
            if(queue.peek() == null)
            {
                return;
            }
            String name = queue.remove();
            // The lookup goes through the map, so with duplicate names the node added last wins.
            // The menu still shows both nodes.
            Node node = menuNode.nameToSubNode.get(name);
            if(node != null)
            {
                // this sub-node also knows how to find the panel based on the trimmed queue
                NodeActivator subLocator = new NodeActivator(queue, params);
                node.accept(subLocator);
            }
            else
            {
                // we were not able to find a menu item with that token
                if(currentFactory != null && centerContainer.getWidget() != null)
                {
                    currentFactory.release(centerContainer.getWidget());
                }
                currentFactory = null;
                centerContainer.clear();
                centerContainer.add(new InvalidPagePanel(constants.invalidURL()));
            }
        }

        @Override
        public void visit(TabNode tabNode)
        {
            // Segments left in the queue become the tab's own sub-anchor. Listeners are not
            // notified for activation driven by the URL.
            tabNode.activatePanel(queue, params, false);
        }

        /**
         * Actions are run only from a menu click. An anchor that resolves to an action node does
         * nothing.
         */
        @Override
        public void visit(ActionNode actionNode)
        {
            // not much we can do
        }
    }

    /**
     * Listeners that want to be notified when the active tab changes.
     */
    public interface Listener
    {
        /**
         * Called whenever the active tab is changed (mostly when the user clicks on the menu).
         * 
         * @param node
         *          with information about the new tab that was activated.
         */
        void tabChanged(TabNode node);
    }

    /**
     * Listeners that are notified when the anchor portion in the URL that represents a tab changes.
     */
    public interface AnchorChangeListener
    {
        /**
         * Called by a child to update the part of the URL that refers to the active tab.
         * If the term starts with '?' then the key/value pairs of URL parameters will be updated.
         * 
         * @param anchor
         *          the anchor fragment that refers to the tab.
         */
        void anchorChanged(String anchor);
    }

    /**
     * Classes that want to visit all nodes need to implement this interface
     */
    public interface NodeVisitor
    {
        /**
         * Visit a menu node
         * @param menuNode the node to visit
         */
        void visit(MenuNode menuNode);
        
        /**
         * @see #visit(MenuNode)
         */
        void visit(TabNode tabNode);
        
        /**
         * @see #visit(MenuNode)
         */
        void visit(ActionNode actionNode);
    }
}
