/*
 * Restricts the portlet page editor to arranging portlets at column and row depth and adds an Add
 * Portlet button to its status dialog. The button collects the page's available portlets that no
 * gadget on the page shows and passes them to the add dialog. addGadgets then either spreads
 * several gadgets over the usable columns or holds a single one for placement. While a single
 * gadget is held, addInProgress routes the next dropWidget to the column under the pointer and
 * afterwards restores the saved edit depth. beginEditing and endEditing bracket a session through
 * cRoot, saving the page and refreshing its gadget list at the end.
 */
package com.sysavio.neptune.ui.portalpage.client;

import com.google.gwt.core.shared.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.MenuBar;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.ui.portalpage.client.ui.AddGadgetDialog;
import com.sysavio.neptune.ui.portalpage.client.ui.ArrangementEditorControlDialog;
import com.sysavio.neptune.ui.portalpage.client.ui.ColumnContainerEditor;
import com.sysavio.neptune.ui.portalpage.client.ui.ColumnPanel;
import com.sysavio.neptune.ui.portalpage.client.ui.ColumnSizingLayoutPanel;
import com.sysavio.neptune.ui.portalpage.client.ui.Gadget;
import com.sysavio.neptune.ui.portalpage.client.ui.HtmlGadget;

import java.util.ArrayList;
import java.util.List;

import org.gwtportlets.portlet.client.WidgetFactory;
import org.gwtportlets.portlet.client.edit.LayoutEditor;
import org.gwtportlets.portlet.client.edit.PageEditor;
import org.gwtportlets.portlet.client.edit.row.RowLayoutEditor;
import org.gwtportlets.portlet.client.layout.Container;
import org.gwtportlets.portlet.client.layout.LDOM;
import org.gwtportlets.portlet.client.layout.Layout;
import org.gwtportlets.portlet.client.layout.LayoutConstraints;
import org.gwtportlets.portlet.client.layout.RowLayout;
import org.gwtportlets.portlet.client.ui.CssButton;
import org.gwtportlets.portlet.client.ui.LayoutPanel;

/**
 * Page editor for arranging portlets on the portal page. Editing is restricted to the
 * column and row levels, and portlets that are not yet displayed can be added to the page.
 * A single added portlet is held and dropped into the column under the pointer.
 *
 */
public class ArrangementEditor extends PageEditor {

    public static final int COL_LEVEL = 0;
    public static final int ROW_LEVEL = 1;

    /**
     * Non-null only while a session is active; endEditing uses it as its guard, so calling
     * endEditing with no session does nothing.
     */
    private Container cRoot;

    private Button btnAddGadget = new CssButton("Add Portlet");
    /**
     * True from a single-gadget add until the next dropWidget; it diverts that drop and keeps the
     * Add button disabled.
     */
    private boolean addInProgress = false;
    /**
     * Set by any add during a session and cleared by beginEditing; endEditing then asks the page
     * to refresh its gadget list.
     */
    private boolean gadgetsChanged = false;
    /**
     * Edit depth in force before a single add switched to ROW_LEVEL; dropWidget restores it.
     */
    private int savedEditLevel;
    private Widget heldWidget = null;

    private PortalPage page;

    private final ArrangementEditorControlDialog status = new ArrangementEditorControlDialog(this);
    private AddGadgetDialog addDialog = new AddGadgetDialog(this);

    public ArrangementEditor() {
        cRoot = null;
        page = null;
        status.getLeftPanel().add(btnAddGadget);
        btnAddGadget.addClickHandler(new ClickHandler() {

            public void onClick(ClickEvent event) {
                List<PortletConfig> availableGadgets = getNotDisplayedGadgets();
                showAddGadgetDialog(availableGadgets);
            }
        });
    }

    /**
     * Must be set before the Add button is used or a depth change happens: getNotDisplayedGadgets
     * and updateAddGadgetButton dereference page without a null check.
     */
    public void setPage(PortalPage page) {
        this.page = page;
    }

    protected void showAddGadgetDialog(List<PortletConfig> list) {
        addDialog.update(list);
    }

    /**
     * Null or empty lists change nothing. Several configs are dealt round-robin over the usable
     * columns, each at its default height: with 3 columns and 5 configs they go to columns 0, 1,
     * 2, 0, 1. With no usable column nothing is added.
     */
    public void addGadgets(List<PortletConfig> list) {
        if (list == null || list.size() == 0) {
            return;
        }

        gadgetsChanged = true;

        if (list.size() != 1) {
            ArrayList<ColumnPanel> columnList = new ArrayList<ColumnPanel>();
            PageUtils.getUsableColumns((Widget) getRoot(), columnList);
            if (columnList.size() <= 0)
                return;

            int nextColumnIndex = 0;
            for (int i = 0; i < list.size(); i++) {
                PortletConfig config = list.get(i);

                Gadget gadget = Gadget.createGadget(config);
                LayoutPanel column = columnList.get(nextColumnIndex);
                column.add(gadget, gadget.getDefaultHeight());
                column.layout();
                nextColumnIndex = (nextColumnIndex + 1) % columnList.size();
            }
            updateAddGadgetButton();
            return;
        }

        // only 1
        PortletConfig config = list.get(0);
        // A single config is not placed directly: it becomes the held widget, editing drops to
        // ROW_LEVEL, and addWidget hands it to the base editor, so the next dropWidget places it.
        Gadget gadget = Gadget.createGadget(config);

        addInProgress = true;
        heldWidget = gadget;
        savedEditLevel = getEditDepth();
        setEditDepth(ROW_LEVEL);
        addWidget(gadget, true, null);
    }

    /**
     * Returns the available portlets whose portletId matches no gadget found under the root,
     * keeping the page's order; matching is by id only.
     */
    private List<PortletConfig> getNotDisplayedGadgets() {
        List<Gadget> displayedGadgets = new ArrayList<Gadget>();
        PageUtils.getGadgets((Widget) getRoot(), displayedGadgets, null, null);

        List<PortletConfig> notDisplayedGadgets = new ArrayList<PortletConfig>();
        for (PortletConfig nextPortlet : page.getAvailablePortlets()) {
            boolean displayed = false;
            for (Gadget nextGadget : displayedGadgets)
                if (nextGadget.getPortletId().equals(nextPortlet.getPortletId())) {
                    displayed = true;
                    break;
                }
            if (!displayed)
                notDisplayedGadgets.add(nextPortlet);
        }
        return notDisplayedGadgets;
    }

    /**
     * Returns the first usable column whose element contains the client point, or null when the
     * pointer is over none of them.
     */
    private Container getContainerFor(int clientX, int clientY) {
        ArrayList<ColumnPanel> columnList = new ArrayList<ColumnPanel>();
        PageUtils.getUsableColumns((Widget) getRoot(), columnList);
        for (int i = 0; i < columnList.size(); i++) {
            LayoutPanel lp = (LayoutPanel) columnList.get(i);
            if (LDOM.contains(((Widget) lp).getElement(), clientX, clientY))
                return lp;
        }
        return null;
    }

    /**
     * Scans from the last child backwards and returns the first child whose leading edge is at or
     * before the pointer, or the slot after it if the pointer is past its far edge; this is
     * vertical in a column layout and horizontal otherwise. Example: children at top 0 and 100,
     * each 100 high: y=150 gives 1, y=250 gives 2, y=-5 gives 0. The container's layout must be a
     * RowLayout.
     */
    public int getWidgetDropIndex(int clientX, int clientY, Container container) {
        int wc_ = container.getWidgetCount();

        if (((RowLayout) container.getLayout()).isColumn()) {
            for (int i = wc_ - 1; i >= 0; i--) {
                Widget w = container.getWidget(i);
                int top = w.getAbsoluteTop();
                if (clientY >= top) {
                    return (clientY > top + w.getOffsetHeight() ? i + 1 : i);
                }
            }
            return 0;
        } else {
            for (int i = wc_ - 1; i >= 0; i--) {
                Widget w = container.getWidget(i);
                int left = w.getAbsoluteLeft();
                if (clientX >= left) {
                    return (clientX > left + w.getOffsetWidth() ? i + 1 : i);
                }
            }
            return 0;
        }
    }

    /**
     * Returns false and leaves the widget in place when the drop would not move it: the same
     * index, or the end slot when the widget is already last.
     */
    public boolean dropWidgetOnContainer(Widget widget, LayoutConstraints constraints,
            String overflow, int clientX, int clientY, Container container) {
        int index = getWidgetDropIndex(clientX, clientY, container);

        if (widget.getParent() == container) {
            int/* -1 indicates not contained in container */ci = container.getWidgetIndex(widget);
            int wc = container.getWidgetCount();
            if (index == ci || (ci == wc - 1 && index == wc))
                return false;

            // Removing the widget first shifts later children down by one, so a target beyond its
            // old neighbour is reduced: a widget at index 1 with target 3 is inserted at 2.
            if (index > ci + 1)
                index--;
        }

        widget.removeFromParent();
        // Existing row constraints are kept; any other constraints are replaced by a fresh
        // RowLayout.Constraints(0, 1, overflow).
        container.insert(widget, index,
                constraints instanceof RowLayout.Constraints ? constraints
                        : new RowLayout.Constraints(0, 1, overflow));

        return true;
    }

    @Override
    public void dropWidget(int clientX, int clientY) {
        // Ordinary drags go straight to the base editor; only the drop that ends a single-gadget
        // add is handled here.
        if (!addInProgress) {
            super.dropWidget(clientX, clientY);
            return;
        }

        // Cleared before placement so that updateAddGadgetButton, reached through setEditDepth at
        // the end, can enable the button again.
        addInProgress = false;

        Container container = getContainerFor(clientX, clientY);
        if (container != null) {
            // The held gadget's size comes from getRowLayoutConstraint rather than from any
            // earlier parent.
            if (dropWidgetOnContainer(heldWidget, getRowLayoutConstraint(heldWidget), null, clientX, clientY, container)) {

                container.layout(); // force re-layout

                // The base drop then works from the gadget's new position instead of the raw
                // pointer position.
                clientX = heldWidget.getAbsoluteLeft();
                clientY = heldWidget.getAbsoluteTop();
            } else {
                discardUndo();
            }
        }

        // This cleanup also runs when the pointer is over no column; in that case the base drop
        // receives the original coordinates.
        cancelPendingUpdate();
        heldWidget = null;

        super.dropWidget(clientX, clientY);

        // Restored last, so the Add button state is recomputed after the gadget is in place.
        setEditDepth(savedEditLevel);
    }

    /**
     * An HtmlGadget's height style parsed as a float gives the preferred size; any other widget,
     * or an unparsable value such as "120px", falls back to 50. Example: "120" gives
     * Constraints(120, 0).
     */
    private RowLayout.Constraints getRowLayoutConstraint(Widget widget) {
        String height;

        if (widget != null && widget instanceof HtmlGadget) {
            height = (String) ((HtmlGadget) widget).getConfig().getStyles().get("height");
        }
        else
            return new RowLayout.Constraints(50f, 0.0f);

        try {
            return new RowLayout.Constraints(Float.parseFloat(height), 0.0f);
        } catch (NumberFormatException e) {
            GWT.log("error getting height", e);
        }

        return new RowLayout.Constraints(50f, 0.0f);
    }

    /**
     * Begins an edit session. Will stop any existing edit session first.
     * 
     * @param pageName
     *            The name of the page being edited.
     * 
     * @param root
     *            The root container of the page (may be null).
     */
    public void beginEditing(String pageName, Container root) {
        // Stop any other stray editing sessions.
        endEditing(false);

        // Set before startEditing so that a later endEditing sees an active session.
        cRoot = root;
        gadgetsChanged = false;

        super.startEditing(pageName, root);
        status.initPopupPosition();
    }

    /**
     * Will stop an active editing session only.
     * 
     * @param doSave
     *            If true, the page configuration is saved.
     */
    public void endEditing(boolean doSave) {
        // The page is saved while still in edit mode, then the status dialog is hidden and the
        // gadget list refreshed, and only then does stopEditing end the mode.
        if (cRoot != null) {
            if (doSave)
                page.saveConfig();

            if (getRoot() != null)
                status.hide();

            if (gadgetsChanged && page != null)
                page.updateGadgetList();

            // Breaks us out of edit mode.
            super.stopEditing();
            cRoot = null;
        }
    }

    /**
     * Empty override.
     */
    protected void onEscPressed() {
    }

    /**
     * Overrides to restrict editing to the column or row level.
     */
    @Override
    public void setEditDepth(int editDepth) {
        // Any depth other than COL_LEVEL or ROW_LEVEL is forced to COL_LEVEL; for example, 2
        // becomes 0.
        if (ROW_LEVEL != editDepth && editDepth != COL_LEVEL) {
            editDepth = COL_LEVEL;
        }
        super.setEditDepth(editDepth);
        // The base editor's own control is hidden on every depth change, and the status dialog is
        // refreshed instead.
        super.getControl().hide();
        status.update();
        updateAddGadgetButton();
    }

    /**
     * Hides the menu instead of displaying it; no edit menu is shown.
     * 
     * @param bar
     *            The MenuBar for the editor menu.
     */
    protected void displayMenu(MenuBar bar, int clientX, int clientY) {
        hideMenu();
    }

    private void updateAddGadgetButton() {
        List<Gadget> displayedGadgets = new ArrayList<Gadget>();
        PageUtils.getGadgets((Widget) getRoot(), displayedGadgets, null, null);

        // Compares counts only: the button is enabled when the number of displayed gadgets differs
        // from the number of available portlets and no single add is pending.
        if (page.getAvailablePortlets().size() != displayedGadgets.size() && !addInProgress)
            btnAddGadget.setEnabled(true);
        else
            btnAddGadget.setEnabled(false);
    }

    /**
     * Empty override.
     */
    protected void savePage(WidgetFactory wf, AsyncCallback callback) {

    }

    /**
     * @see PageEditor#createEditorFor(Container)
     */
    protected LayoutEditor createEditorFor(Container c) {
        // Only RowLayout containers get an editor: column-sizing panels get the column editor,
        // other row layouts get the stock row editor, and every other layout gets none.
        Layout layout = c.getLayout();
        if (layout instanceof RowLayout) {
            if (c instanceof ColumnSizingLayoutPanel)
                return new ColumnContainerEditor();
            else
                return new RowLayoutEditor();
        }

        return null;
    }
}
