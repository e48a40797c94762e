package org.gwtportlets.portlet.client.edit;

import com.google.gwt.dom.client.Element;
import com.google.gwt.dom.client.EventTarget;
import com.google.gwt.dom.client.NativeEvent;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.KeyCodes;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.Command;
import com.google.gwt.user.client.Event;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HasWidgets;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.MenuBar;
import com.google.gwt.user.client.ui.PopupPanel;
import com.google.gwt.user.client.ui.Widget;

import org.gwtportlets.portlet.client.layout.Container;
import org.gwtportlets.portlet.client.layout.LDOM;
import org.gwtportlets.portlet.client.layout.LayoutConstraints;
import org.gwtportlets.portlet.client.layout.RowLayout;
import org.gwtportlets.portlet.client.edit.row.RowLayoutEditor;
import org.gwtportlets.portlet.client.ui.CssButton;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Stand-in for the gwt-portlets class of the same name (the library is not served by any
 * registry); only what this project calls.
 * <p>
 * Edits the arrangement of a page. The containers at the edit depth (the root is depth 0, the
 * containers inside it depth 1, ...) get a {@link LayoutEditor} each. A widget picked up (or added
 * with {@link #addWidget}) is held by the pointer until the next click drops it into the container
 * under the pointer; dropped outside every edited container it goes back where it came from. Esc
 * ends the editing, the context menu offers the same.
 */
public class PageEditor {

    private String pageName;
    private Container root;
    private int editDepth;
    private final List<LayoutEditor> editors = new ArrayList<LayoutEditor>();

    /** The editor's own control, shown at the top right of the page while editing. */
    private final PopupPanel control = new PopupPanel(false);
    private final Label controlLabel = new Label();
    /** The context menu. */
    private final PopupPanel menu = new PopupPanel(true);
    /** Carries the held widget next to the pointer. */
    private final PopupPanel holder = new PopupPanel(false);

    private Widget held;
    /** Where the held widget came from, to put it back; null for an added widget. */
    private Container undoContainer;
    private int undoIndex;
    private Object undoConstraints;

    /** Lays out the page again once the pick-up has left its gap. */
    private final Timer pendingUpdate = new Timer() {
        @Override
        public void run() {
            if (root != null) {
                root.layout();
            }
        }
    };

    private HandlerRegistration previewRegistration;
    private int mouseX;
    private int mouseY;

    public PageEditor() {
        FlowPanel controlPanel = new FlowPanel();
        controlPanel.add(controlLabel);
        CssButton done = new CssButton("Done");
        done.addClickHandler(new ClickHandler() {
            public void onClick(ClickEvent event) {
                stopEditing();
            }
        });
        controlPanel.add(done);
        control.setWidget(controlPanel);
        control.setStyleName("portlet-PageEditor-control");
        holder.setStyleName("portlet-PageEditor-holder");
    }

    /**
     * Starts editing a page.
     */
    public void startEditing(String pageName, Container root) {
        this.pageName = pageName;
        this.root = root;
        previewRegistration = Event.addNativePreviewHandler(new Event.NativePreviewHandler() {
            public void onPreviewNativeEvent(Event.NativePreviewEvent event) {
                handlePreview(event);
            }
        });
        setEditDepth(editDepth);
    }

    /**
     * Ends editing; a widget still held goes back where it came from.
     */
    public void stopEditing() {
        if (root == null) {
            return;
        }
        if (held != null) {
            cancelHold();
        }
        stopEditors();
        pendingUpdate.cancel();
        if (previewRegistration != null) {
            previewRegistration.removeHandler();
            previewRegistration = null;
        }
        control.hide();
        hideMenu();
        root = null;
    }

    public Container getRoot() {
        return root;
    }

    public int getEditDepth() {
        return editDepth;
    }

    /**
     * Edits the containers at the given depth from now on.
     */
    public void setEditDepth(int editDepth) {
        this.editDepth = editDepth;
        stopEditors();
        if (root == null) {
            return;
        }
        List<Container> containers = new ArrayList<Container>();
        collectContainers((Widget) root, 0, editDepth, containers);
        for (Container container : containers) {
            LayoutEditor editor = createEditorFor(container);
            if (editor != null) {
                editor.startEditing(this, container);
                editors.add(editor);
            }
        }
        controlLabel.setText(pageName);
        Widget page = (Widget) root;
        control.show();
        control.setPopupPosition(Math.max(page.getAbsoluteLeft(), page.getAbsoluteLeft() + page.getOffsetWidth()
            - control.getOffsetWidth()), page.getAbsoluteTop());
    }

    public PopupPanel getControl() {
        return control;
    }

    /**
     * Adds a widget to the page: held by the pointer until dropped, or else appended to the root.
     */
    public void addWidget(Widget widget, boolean hold, LayoutConstraints constraints) {
        if (constraints != null) {
            widget.setLayoutData(constraints);
        }
        if (hold) {
            undoContainer = null;
            hold(widget);
        } else {
            root.insert(widget, root.getWidgetCount(),
                constraints != null ? constraints : new RowLayout.Constraints());
            root.layout();
        }
    }

    /**
     * Takes a child out of its container to be held by the pointer.
     */
    public void pickUpWidget(Widget widget) {
        Container container = (Container) widget.getParent();
        undoContainer = container;
        undoIndex = container.getWidgetIndex(widget);
        undoConstraints = widget.getLayoutData();
        widget.removeFromParent();
        hold(widget);
        pendingUpdate.schedule(1);
    }

    /**
     * Drops the held widget at a point in page coordinates: into the edited container there, or
     * back where it came from. A widget a subclass has already placed is only let go.
     */
    public void dropWidget(int clientX, int clientY) {
        if (held == null) {
            return;
        }
        Widget widget = held;
        held = null;
        if (widget.getParent() == holder) {
            widget.removeFromParent();
            Container container = getEditedContainerAt(clientX, clientY);
            if (container != null) {
                container.insert(widget, getDropIndex(container, clientX, clientY), getConstraints(widget.getLayoutData()));
            } else if (undoContainer != null) {
                undoContainer.insert(widget, Math.min(undoIndex, undoContainer.getWidgetCount()),
                    getConstraints(undoConstraints));
            }
        }
        holder.hide();
        undoContainer = null;
        if (root != null) {
            root.layout();
        }
    }

    /**
     * Forgets where the held widget came from: dropped nowhere, it is then discarded.
     */
    public void discardUndo() {
        undoContainer = null;
    }

    /**
     * Cancels the layout pending since the last pick-up.
     */
    public void cancelPendingUpdate() {
        pendingUpdate.cancel();
    }

    public void hideMenu() {
        menu.hide();
    }

    /**
     * Shows the editor menu at a point in page coordinates.
     */
    protected void displayMenu(MenuBar bar, int clientX, int clientY) {
        menu.setWidget(bar);
        menu.setPopupPosition(clientX, clientY);
        menu.show();
    }

    /**
     * Esc was pressed: a held widget goes back, otherwise the editing ends.
     */
    protected void onEscPressed() {
        if (held != null) {
            cancelHold();
        } else {
            stopEditing();
        }
    }

    /**
     * Returns the editor of a container, or null when it cannot be edited.
     */
    protected LayoutEditor createEditorFor(Container container) {
        if (container.getLayout() instanceof RowLayout) {
            return new RowLayoutEditor();
        }
        return null;
    }

    private void hold(Widget widget) {
        held = widget;
        holder.setWidget(widget);
        holder.setPopupPosition(mouseX + 8, mouseY + 8);
        holder.show();
    }

    private void cancelHold() {
        Widget widget = held;
        held = null;
        widget.removeFromParent();
        if (undoContainer != null) {
            undoContainer.insert(widget, Math.min(undoIndex, undoContainer.getWidgetCount()),
                getConstraints(undoConstraints));
            undoContainer.layout();
        }
        undoContainer = null;
        holder.hide();
    }

    private void stopEditors() {
        for (LayoutEditor editor : editors) {
            editor.stopEditing();
        }
        editors.clear();
    }

    private void collectContainers(Widget widget, int depth, int wanted, List<Container> result) {
        if (widget instanceof Container) {
            if (depth == wanted) {
                result.add((Container) widget);
                return;
            }
            depth++;
        }
        if (widget instanceof HasWidgets) {
            for (Iterator<Widget> i = ((HasWidgets) widget).iterator(); i.hasNext();) {
                collectContainers(i.next(), depth, wanted, result);
            }
        }
    }

    private Container getEditedContainerAt(int x, int y) {
        for (LayoutEditor editor : editors) {
            Container container = editor.getContainer();
            if (container != null && LDOM.contains(((Widget) container).getElement(), x, y)) {
                return container;
            }
        }
        return null;
    }

    private int getDropIndex(Container container, int x, int y) {
        boolean column = !(container.getLayout() instanceof RowLayout)
            || ((RowLayout) container.getLayout()).isColumn();
        for (int i = 0; i < container.getWidgetCount(); i++) {
            Widget w = container.getWidget(i);
            if (column ? y < w.getAbsoluteTop() + w.getOffsetHeight() / 2
                : x < w.getAbsoluteLeft() + w.getOffsetWidth() / 2) {
                return i;
            }
        }
        return container.getWidgetCount();
    }

    private static LayoutConstraints getConstraints(Object layoutData) {
        return (layoutData instanceof LayoutConstraints) ? (LayoutConstraints) layoutData
            : new RowLayout.Constraints();
    }

    private void handlePreview(Event.NativePreviewEvent event) {
        NativeEvent nativeEvent = event.getNativeEvent();
        int type = event.getTypeInt();
        if (type == Event.ONKEYDOWN) {
            if (nativeEvent.getKeyCode() == KeyCodes.KEY_ESCAPE) {
                onEscPressed();
            }
            return;
        }
        if ((type & Event.MOUSEEVENTS) == 0 && type != Event.ONCONTEXTMENU) {
            return;
        }
        int x = nativeEvent.getClientX() + Window.getScrollLeft();
        int y = nativeEvent.getClientY() + Window.getScrollTop();
        if (type == Event.ONMOUSEMOVE) {
            mouseX = x;
            mouseY = y;
            if (held != null) {
                holder.setPopupPosition(x + 8, y + 8);
                return;
            }
        }
        if (held != null) {
            if (type == Event.ONMOUSEDOWN && nativeEvent.getButton() == NativeEvent.BUTTON_LEFT) {
                event.cancel();
                dropWidget(x, y);
            }
            return;
        }
        // Only events within the page are editing gestures; the editor's dialogs work as usual.
        if (root == null || !isInPage(nativeEvent.getEventTarget())) {
            return;
        }
        if (type == Event.ONCONTEXTMENU) {
            event.cancel();
            displayMenu(createMenu(), x, y);
            return;
        }
        for (LayoutEditor editor : new ArrayList<LayoutEditor>(editors)) {
            if (type == Event.ONMOUSEDOWN) {
                if (nativeEvent.getButton() == NativeEvent.BUTTON_LEFT && editor.onMouseDown(x, y)) {
                    event.cancel();
                    return;
                }
            } else if (type == Event.ONMOUSEMOVE) {
                editor.onMouseMove(x, y);
            } else if (type == Event.ONMOUSEUP) {
                editor.onMouseUp(x, y);
            }
        }
    }

    private boolean isInPage(EventTarget target) {
        return Element.is(target) && ((Widget) root).getElement().isOrHasChild(Element.as(target));
    }

    private MenuBar createMenu() {
        MenuBar bar = new MenuBar(true);
        bar.addItem("Done", new Command() {
            public void execute() {
                hideMenu();
                stopEditing();
            }
        });
        return bar;
    }
}
