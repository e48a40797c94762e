package com.sysavio.neptune.ui.home.client;

import com.google.gwt.event.shared.GwtEvent;
import com.google.gwt.user.client.ui.Widget;
import com.gwtext.client.core.EventObject;
import com.gwtext.client.dd.DragData;
import com.gwtext.client.dd.DragSource;
import com.gwtext.client.widgets.Component;
import com.gwtext.client.widgets.layout.ColumnLayoutData;
import com.gwtext.client.widgets.portal.Portal;
import com.gwtext.client.widgets.portal.PortalColumn;
import com.gwtext.client.widgets.portal.PortalDropZone;
import com.sysavio.neptune.widgettoolkit.client.widget.container.Portlet;
import com.sysavio.neptune.widgettoolkit.client.widget.event.DocumentAttachEvent;
import com.sysavio.neptune.widgettoolkit.client.widget.event.DocumentDetachEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Portal implementation that imposes a simple two column layout.
 */
class HomeTabPortal extends Portal
{
    private static final String STYLE_PORTAL = "home-HomeTabPanel-portal";
    private static final String STYLE_PORTAL_COLUMN = "home-HomeTabPanel-portalColumn";
    
    private final HomeTabPanel parentPanel;
    private PortalColumn[] columns;
    
    public HomeTabPortal(HomeTabPanel parentPanel)
    {
        this.parentPanel = parentPanel;
        
        setBorder(true);
        addClass(STYLE_PORTAL);
        
        // set up columns to evenly divide horizontal space
        columns = new PortalColumn[2];
        for (int i = 0; i < columns.length; i++)
        {
            columns[i] = createPortalColumn();
            // Each column takes half the width. This fraction must change if the column count
            // does.
            add(columns[i], new ColumnLayoutData(0.50));
        }
    }
    
    private PortalColumn createPortalColumn()
    {
        PortalColumn column = new PortalColumn();
        column.addClass(STYLE_PORTAL_COLUMN);
        // With auto-destroy off, a portlet removed from the column is not destroyed, so
        // removePortlet can keep it alive for showing again.
        column.setAutoDestroy(false);
        return column;
    }
    
    @Override
    protected void onAttach()
    {
        // The layout runs before the superclass attach handling.
        doLayout();
        super.onAttach();
    }
    
    @Override
    protected void onLoad()
    {
        super.onLoad();
        
        // broadcast attach event to all portlets
        List<Portlet> portlets = new ArrayList<Portlet>();
        for (PortalColumn column : columns)
        {
            findAllPortlets(column, portlets);
        }
        for (Portlet portlet : portlets)
        {
            portlet.fireEvent(new DocumentAttachEvent());
        }
    }
    
    @Override
    protected void onUnload()
    {
        // broadcast detach event to all portlets
        List<Portlet> portlets = new ArrayList<Portlet>();
        for (PortalColumn column : columns)
        {
            findAllPortlets(column, portlets);
        }
        for (Portlet portlet : portlets)
        {
            portlet.fireEvent(new DocumentDetachEvent());
        }
        
        // Portlets receive the detach event before the superclass unload runs. onLoad does the
        // reverse and broadcasts only after super.onLoad.
        super.onUnload();
    }

    @Override
    public Iterator<Widget> iterator()
    {
        return super.iterator();
    }

    //
    // Custom methods
    // 
    
    private void findAllPortlets(PortalColumn column, List<Portlet> portlets)
    {
        Component[] components = column.getComponents();
        // A column may report null instead of an empty array. It is then treated as holding no
        // portlets.
        if (components != null)
        {
            for (Component component : components)
            {
                if (component instanceof Portlet)
                {
                    portlets.add((Portlet)component);
                }
            }
        }
    }
    
    /**
     * Causes specified portlet to be shown on the portal in an appropriate column depending on 
     * the distribution of portlets between columns.
     * 
     * @param portlet portlet to show in portal
     */
    public void showPortlet(Portlet portlet)
    {
        showPortlet(portlet, getColumn());
    }
    
    /**
     * Causes specified portlet to be shown on portal in specified column.
     * 
     * @param portlet portlet to show in portal
     * @param displayIndex index specifying column to display portlet
     */
    public void showPortlet(Portlet portlet, int displayIndex)
    {
        showPortlet(portlet, getColumn(displayIndex));
    }
    
    private void showPortlet(Portlet portlet, PortalColumn column)
    {
        column.add(portlet);
        // While detached, no event fires here, because onLoad broadcasts DocumentAttachEvent to
        // every portlet later. That keeps each portlet to a single attach event.
        if (isAttached())
        {
            // fire event to notify portlet we've been displayed
            portlet.fireEvent(new DocumentAttachEvent());
            
            // have the portal layout the portlets again with the new addition
            doLayout();
        }
    }
    
    private PortalColumn getColumn(int displayIndex)
    {
        int columnCount = columns.length;
        // Java's % keeps the dividend's sign. For example, -1 % 2 = -1, which the correction below
        // turns into 1, the last column.
        int index = displayIndex % columnCount;
        if (index < 0)
        {
            // support negative index offset from last column
            index += columnCount;
        }
        return columns[index];
    }
    
    private PortalColumn getColumn()
    {
        // find the column with the least amount of portlets
        PortalColumn column = columns[0];
        // Uses a strict less-than, so ties go to the lowest-index column. With both columns empty,
        // column 0 is chosen.
        int minimumSize = getColumnSize(column);
        for (int i = 1; i < columns.length; i++)
        {
            int size = getColumnSize(columns[i]);
            if (size < minimumSize)
            {
                minimumSize = size;
                column = columns[i];
            }
        }
        
        return column;
    }
    
    private int getColumnSize(PortalColumn column)
    {
        Component[] components = column.getComponents();
        return (components != null) ? components.length : 0;
    }
    
    /**
     * Determines if specified portlet is currently being shown in portal.
     * 
     * @param portlet portlet to check
     * @return true if the portlet is being shown in the portal
     */
    public boolean isPortletShowing(Portlet portlet)
    {
        // search for portlet in all columns
        for (PortalColumn column : columns)
        {
            if (isPortletShowing(portlet, column))
            {
                return true;
            }
        }
        
        // not found in any of the columns, not showing in portal
        return false;
    }
    
    private boolean isPortletShowing(Portlet portlet, PortalColumn column)
    {
        Component[] components = column.getComponents();
        if (components != null)
        {
            for (Component component : components)
            {
                if (portlet.equals(component))
                {
                    return true;
                }
            }
        }
        return false;
    }
    
    /**
     * Removes specified portlet from showing in the portal. Portlet will not be destroyed.
     * 
     * @param portlet portlet to remove from portal
     * @return false if the portlet is not being shown in the portal
     */
    public boolean removePortlet(Portlet portlet)
    {
        // search through each column to see if the portlet is being displayed
        PortalColumn matchedColumn = null;
        // Only the first column holding the portlet is used. A portlet is expected to appear in at
        // most one column.
        for (PortalColumn column : columns)
        {
            if (isPortletShowing(portlet, column))
            {
                matchedColumn = column;
                break;
            }
        }
        
        if (matchedColumn == null)
        {
            // portlet not found
            return false;
        }
        
        // remove portlet from column, without having the column destroy the portlet
        matchedColumn.remove(portlet, false);
        // The element is also detached from the DOM, because the column remove was told not to
        // destroy the portlet.
        portlet.getElement().removeFromParent();
        
        if (isAttached())
        {
            // The detach event and relayout happen only while attached, mirroring showPortlet.
            portlet.fireEvent(new DocumentDetachEvent());
            doLayout();
        }
        return true;
    }
    
    /**
     * Gets a map containing a numeric index of the portlet based on its display column that can be
     * used to reconstruct its relative position.
     * 
     * @return map of index to portlet
     */
    public Map<Integer, Portlet> getPortletIndexMap()
    {
        Map<Integer, Portlet> portletMap = new HashMap<Integer, Portlet>();
        
        List<Portlet> portletList = new ArrayList<Portlet>();
        for (int columnIndex = 0; columnIndex < columns.length; columnIndex++)
        {
            findAllPortlets(columns[columnIndex], portletList);
            
            int index = 0;
            for (Portlet portlet : portletList)
            {
                // Indices interleave across columns. With two columns, the second portlet of
                // column 0 gets 1*2+0 = 2 and the first of column 1 gets 1. So index %
                // columns.length gives back the same column in getColumn(int).
                int displayIndex = (index * columns.length) + columnIndex;
                portletMap.put(displayIndex, portlet);
                index++;
            }
            
            // Clearing the reused list keeps earlier columns' portlets from being renumbered and
            // put again under the next column's indices.
            portletList.clear();
        }
        
        return portletMap;
    }
    
    //
    // Custom drop zone
    //
    
    private void handlePortletDragDrop()
    {
        parentPanel.updatePortletOrder();
    }
    
    protected void afterRender()
    {
        // register custom drop zone for this portal
        new HomeTabPortalDropZone(this);
    }
    
    private static final class HomeTabPortalDropZone extends PortalDropZone
    {
        private HomeTabPortal portal;
        
        public HomeTabPortalDropZone(HomeTabPortal portal)
        {
            super(portal, null);
            this.portal = portal;
        }
        
        @Override
        public boolean notifyDrop(DragSource source, EventObject e, DragData data)
        {
            // allow standard portal drop behavior to first complete move
            boolean dropped = super.notifyDrop(source, e, data);
            if (dropped)
            {
                // update internal order to match how the portlets are displayed
                portal.handlePortletDragDrop();
            }
            return dropped;
        }
    }
}
