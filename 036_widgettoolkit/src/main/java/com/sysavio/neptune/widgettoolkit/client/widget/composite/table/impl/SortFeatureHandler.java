/*
 * Adds click-to-sort behaviour to table column headers and keeps one arrow image beside the header
 * of the sorted column. initialize attaches a click handler to the header label of each sortable
 * column. A click sets the column and order on the feature and fires a FeatureEvent, and refresh
 * later moves the shared arrow to that column's header panel. The sort column and order are also
 * written to, and read back from, anchor tokens, so a TableAnchor can store and restore the sort.
 */
package com.sysavio.neptune.widgettoolkit.client.widget.composite.table.impl;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.resources.client.ImageResource;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Label;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ImageWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Column;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.InternalTable;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Record;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.SortOrder;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.anchor.TableAnchor;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.SortFeature;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.impl.images.SortFeatureImages;

import java.util.Map;

/**
 * A feature that provides the ability to sort a subset of
 * the columns based on their values, either ascending,
 * or descending. This handler will add a click event to
 * the headers of each sortable column, and draw a small
 * arrow next to the header label when this column is 
 * sorted.
 */
public class SortFeatureHandler<K, R extends Record<K>> extends AbstractFeatureHandler<K, R, SortFeature<K, R>> {
    
    private final SortFeatureImages bundle;
    /**
     * One arrow widget is shared by all columns; adding it to another header's panel moves it
     * there, and removing it from its parent clears the arrow from the table.
     */
    private final ImageWidget sortImage;
    /**
     * getAnchorTokens writes these keys and setAnchor reads the same keys back.
     */
    private static final String SORT_ORDER_ANCHOR_TOKEN = "SortOrder";
    private static final String SORT_COLUMN_ANCHOR_TOKEN = "SortColumn";
    
    public SortFeatureHandler(InternalTable<K, R> table, SortFeature<K, R> sortFeature) {
        super(table, sortFeature);
        
        bundle = GWT.create(SortFeatureImages.class);
        sortImage = new ImageWidget();
    }
    
    @Override
    public void initialize() {
        // Only sortable columns get the sortable style and a click handler; other header labels
        // are left as they are.
        for (final Column<?, R> column : getInternalTable().getColumns()) {
            if (getFeature().isColumnSortable(column)) {                
                Label headerLabel = getInternalTable().getHeaderWidgetLabelForColumn(column);
                headerLabel.setStyleName("table-header-sortable-text");
                headerLabel.addClickHandler(new ClickHandler()  {
                    public void onClick(ClickEvent event) {
                       handleColumnHeaderLabelClick(column, event);
                    }
                });
            }
        }
    }
    
    @Override
    protected void resetView() {
        sortImage.removeFromParent();
    }
    
    @Override
    public void refresh() {
        Column<?, R> column = getFeature().getSortColumn();
        SortOrder sortOrder = getFeature().getSortOrder();
        
        // The arrow is detached before anything else, so no arrow stays visible when the column or
        // order is null.
        sortImage.removeFromParent();
        
        // A null order counts as not ascending and selects the descending image, but the image is
        // attached only when both column and order are set.
        boolean ascending = sortOrder == SortOrder.ASCENDING ? true : false;
        ImageResource resource = ascending ? bundle.ascending() : bundle.descending();
        sortImage.setResource(resource);
        if (column != null && sortOrder != null) {
            HorizontalPanel panel = getInternalTable().getHeaderWidgetForColumn(column);
            if (panel != null) {
                panel.add(sortImage);
            }
        }
    }
    
    @Override
    public Map<String, String> getAnchorTokens() {
        Map<String, String> tokenMap = super.getAnchorTokens();
        //only set the anchor tokens when we're on the list view
        if (getInternalTable().isShowingListView()) {
            // Tokens are written only when both the order and the column are set; a half-set sort
            // writes neither.
            if (getFeature().getSortOrder() != null && getFeature().getSortColumn() != null) {
                // The enum constant name is stored so that SortOrder.valueOf in setAnchor can
                // parse it back.
                tokenMap.put(SORT_ORDER_ANCHOR_TOKEN, getFeature().getSortOrder().name());
                tokenMap.put(SORT_COLUMN_ANCHOR_TOKEN, getFeature().getSortColumn().getName());
            }
        }
        return tokenMap;
    }

    @Override
    public void setAnchor(TableAnchor anchor) {
        String order = anchor.getTokens().get(SORT_ORDER_ANCHOR_TOKEN);
        if (!isBlank(order)) {
            // An unknown name makes valueOf throw, and the exception is swallowed, so the current
            // order stays in place.
            try {
                getFeature().setSortOrder(SortOrder.valueOf(order));
            } catch (Exception e) {
                //invalid value, do nothing
            }
        }
        
        // Order and column are applied separately, so a valid order token is kept even when the
        // column token is blank or matches nothing.
        String columnName = anchor.getTokens().get(SORT_COLUMN_ANCHOR_TOKEN);
        Column<?, R> match = null;
        if (!isBlank(columnName)) {
            for (Column<?, R> currentColumn : getInternalTable().getColumns()) {
                // The name must match exactly and the column must be sortable, so a token naming a
                // non-sortable column is ignored; the first match wins.
                if (getFeature().isColumnSortable(currentColumn) && columnName.equals(currentColumn.getName())) {
                    match = currentColumn;
                    break;
                }
            }
        } else {
            return;  //invalid value, do nothing
        }
        
        if (match != null) {
            getFeature().setSortColumn(match);
        }
    }
    
    private void handleColumnHeaderLabelClick(Column<?, R> column, ClickEvent event) {
        // Clicking a new column starts it at the feature's default order, and clicking the current
        // sort column flips its order. For example, ASCENDING becomes DESCENDING, and a click on
        // the same column turns it back to ASCENDING; a null old order also becomes ASCENDING.
        SortOrder order = getFeature().getDefaultSortOrder();
        if (getFeature().getSortColumn() != null && getFeature().getSortColumn().equals(column)) {
            SortOrder oldOrder = getFeature().getSortOrder();
            order = oldOrder == SortOrder.ASCENDING ? SortOrder.DESCENDING : SortOrder.ASCENDING;
        }
        getFeature().setSortColumn(column);
        getFeature().setSortOrder(order);
        // The view is not redrawn here; listeners of the feature event act on the new column and
        // order.
        fireFeatureEvent(new FeatureEvent());
    }
}
