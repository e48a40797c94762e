/*
 * Connects a table's paging feature to a pagination widget and to the table's navigation anchor.
 * Each refresh copies the feature's record count into the table, then builds or reuses the widget.
 * The widget class depends on whether the feature shows a total count, and the widget is rebuilt
 * whenever that choice no longer matches. Navigation and resize events from the widget come back
 * through one inner handler, which writes the new page number and size into the feature and fires
 * a feature event. Anchor tokens save the page number and size while the list view shows, and
 * setAnchor restores them.
 */
package com.sysavio.neptune.widgettoolkit.client.widget.composite.table.impl;

import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.InternalTable;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Record;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.anchor.TableAnchor;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.PageFeature;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.event.PageNavigationEvent;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.event.PageNavigationHandler;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.event.PageResizeEvent;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.event.PageResizeHandler;

import java.util.Map;

/**
 * Handles the {@link PageFeature}.
 *
 * For contracts specific to {@link PageFeature}, see that interface.
 *
 */
public class PageFeatureHandler<K, R extends Record<K> > extends AbstractFeatureHandler<K, R, PageFeature> {

    /**
     * Stays null until the first refresh, so setPageNumberText does nothing before then.
     */
    private PageWidget pageWidget = null;

    private final static String PAGE_NUMBER_ANCHOR_TOKEN = "PageNo";
    private final static String PAGE_SIZE_ANCHOR_TOKEN = "PageSize";

    public PageFeatureHandler(final InternalTable<K, R> table, final PageFeature pageFeature) {
        super(table, pageFeature);
    }

    private void updatePageWidget() {
        // Handlers are added and the widget is placed in the pagination panel only when a new
        // widget is built; a reused widget is only refreshed.
        if (isNewPageWidgetRequired()) {
            if (!getFeature().showTotalCount()) {
                pageWidget = new SimplePageFeatureWidget();
            }
            else {
                pageWidget = new PageFeatureWidget();
            }
            pageWidget.setInput(getFeature());

            final EventHandler handler = new EventHandler();
            pageWidget.addPageNavigationHandler(handler);
            pageWidget.addPageResizeHandler(handler);

            getInternalTable().getPaginationPanel().setWidget(pageWidget);
        }

        pageWidget.refresh();
    }

    private boolean isNewPageWidgetRequired() {
        boolean newWidgetNeeded = false;
        if (pageWidget == null) {
            newWidgetNeeded = true;
        }
        else {
            final boolean showTotalRecordCount = getFeature().showTotalCount();
            // The check compares exact classes, so a subclass of either widget counts as a
            // mismatch and is rebuilt on every refresh.
            if (( showTotalRecordCount && pageWidget.getClass() != PageFeatureWidget.class ) ||
                    ( !showTotalRecordCount && pageWidget.getClass() != SimplePageFeatureWidget.class )) {
                newWidgetNeeded = true;
            }
        }
        return newWidgetNeeded;
    }

    @Override
    protected void resetView() {
        refresh();
    }

    @Override
    public void refresh() {
        // The table gets the record count before the widget is built or refreshed.
        getInternalTable().setTotalRecordCount(getFeature().getRecordCount());
        updatePageWidget();
    }

    // suppress the unchecked generic conversion warnings generated from the next method ...
    // no acceptable way to make use of TableAnchor without them, at least that the compiler recognizes
    @SuppressWarnings("unchecked")
    @Override
    public Map<String, String> getAnchorTokens() {
        Map<String, String> tokenMap = super.getAnchorTokens();
        // Outside the list view only the tokens from the superclass are returned, so page state is
        // not written to the anchor.
        if (getInternalTable().isShowingListView()) {
            tokenMap.put(PAGE_NUMBER_ANCHOR_TOKEN, Integer.toString(getFeature().getPageNumber()));
            tokenMap.put(PAGE_SIZE_ANCHOR_TOKEN, Integer.toString(getFeature().getPageSize()));
        }
        return tokenMap;
    }

    // suppress the unchecked generic conversion warnings generated from the next method ...
    // no acceptable way to make use of TableAnchor without them, at least that the compiler recognizes
    @SuppressWarnings("unchecked")
    @Override
    public void setAnchor(TableAnchor anchor) {
        // Blank, non-numeric, zero or negative values are dropped and leave the feature unchanged.
        // For example, "3" sets page 3, while "abc" throws inside the try and is swallowed. The
        // page number and the page size are read separately, so one can be applied without the
        // other.
        String pageNumberValue = (String) anchor.getTokens().get(PAGE_NUMBER_ANCHOR_TOKEN);
        if (!isBlank(pageNumberValue)) {
            try {
                int pageNumber = Integer.parseInt(pageNumberValue);
                if (pageNumber > 0) {
                    getFeature().setPageNumber(pageNumber);
                }
            }
            catch (Exception e) {}
        }
        String pageSizeValue = (String) anchor.getTokens().get(PAGE_SIZE_ANCHOR_TOKEN);
        if (!isBlank(pageSizeValue)) {
            try {
                int pageSize = Integer.parseInt(pageSizeValue);
                if (pageSize > 0) {
                    getFeature().setPageSize(pageSize);
                }
            }
            catch (Exception e) {}
        }
    }

    // Lets other parts of the table set the page number text shown on the page widget
    public void setPageNumberText(final Integer pageNumber) {
        if (pageWidget != null) {
            pageWidget.setPageNumberText(pageNumber);
        }
    }

    protected void updatePage(final int pageNumber, final int size) {
        // Both values are set before the event fires, so listeners see the new page number and
        // page size together.
        getFeature().setPageNumber(pageNumber);
        getFeature().setPageSize(size);
        fireFeatureEvent(new FeatureEvent());
    }


    /**
     * EventHandler This class is the Event Handler for both resize or page number change.
     *
     */
    private class EventHandler implements PageNavigationHandler, PageResizeHandler {
        public EventHandler() {
        }

        @Override
        public void onPageNavigation(final PageNavigationEvent event) {
            // Navigation keeps the page size currently held by the event's feature.
            updatePage(event.getNewPageNumber(), event.getPageFeature().getPageSize());
        }

        @Override
        public void onPageResize(final PageResizeEvent event) {
            // A resize always returns to page 1. For example, changing the size from 10 to 25
            // while on page 4 gives page 1 with size 25.
            updatePage(1, event.getNewPageSize());
        }
    }
}
