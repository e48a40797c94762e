/*
 * Builds a vertical table view from four stacked parts: a record-count header, a column panel that
 * renders the rows, an action strip and a pagination area. refresh asks the DataProvider for
 * records asynchronously, hands the result to the column panel, writes the "(N)" count label and
 * then calls every registered listener. Most row, column, selection and checkbox queries are
 * passed straight to the TableColumnPanel. The count field is shared by refresh, clearRecords and
 * setTotalRecordCount, and each change to it rewrites the label.
 */
package com.sysavio.neptune.widgettoolkit.client.widget.composite.table;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.widgettoolkit.client.i18n.NeptuneWidgetConstants;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.util.MessageBundleUtil;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.ExpandingFeature;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.impl.CheckBox;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.SimpleContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;

import java.util.ArrayList;
import java.util.List;

/**
 * Table body with header, actions and paging, typed by key K and record R; initWidget runs during
 * construction, so every part exists once a constructor returns.
 */
class TableListViewPanel<K,R extends Record<K>> extends Composite {

    // /////////////////////////////////////////////////////////////////////////
    // LISTENER
    // /////////////////////////////////////////////////////////////////////////

    public interface Listener {
        /**
         * Invoked when panel has been refreshed.
         */
        void updated();
    }

    // /////////////////////////////////////////////////////////////////////////
    // CLASS MEMBERS
    // /////////////////////////////////////////////////////////////////////////

    private final DataProvider<K,R> dataProvider;

    private TableColumnPanel<K, R> columnPanel;
    private HorizontalContainer topPanel;
    private HorizontalContainer bottomPanel;

    private LabelWidget numRecordsLabel;
    private LabelWidget numRecordsLabelFront;

    private HorizontalContainer actionContainer;

    private SimpleContainer paginationPanel;

    /**
     * Null means no known count and shows an empty label; otherwise it holds a value of zero or
     * more.
     */
    private Integer totalRecordCount = null;

    /**
     * Kept in registration order; addListener keeps nulls and equal duplicates out.
     */
    private List<Listener> listeners;

    private VerticalContainer mainContainer;

    protected NeptuneWidgetConstants constants = GWT.create(NeptuneWidgetConstants.class);

    /** Defines if/how expanding rows should be used. */
    private ExpandingFeature<K,R> expandingFeature;

    // /////////////////////////////////////////////////////////////////////////
    // METHODS
    // /////////////////////////////////////////////////////////////////////////

    /**
     * Creates a new list view panel with expanding feature disabled (i.e. is non-expandable).
     * @param dataProvider The object to provide needed data for the panel.
     */
    public TableListViewPanel(DataProvider<K,R> dataProvider) {
        // Passing null gives the column panel no expanding feature.
        this(dataProvider, null);
    }

    /**
     * Creates a new list view panel with expanding feature support (i.e. is expandable).
     * @param dataProvider The object to provide needed data for the panel.
     * @param expandingFeature Defines if/how expanding rows should be used.
     */
    public TableListViewPanel(DataProvider<K,R> dataProvider, ExpandingFeature<K,R> expandingFeature) {
        this.dataProvider = dataProvider;
        this.expandingFeature = expandingFeature;
        // Both fields are assigned first because initializeWidget passes them on to the column
        // panel and the top panel.
        initializeWidget();
    }

    private void initializeWidget() {
        listeners = new ArrayList<Listener>();
        mainContainer = new VerticalContainer();

        // The top and bottom panels must be built before they are added below, or null would be
        // added to the container.
        initTopPanel();
        initBottomPanel();
        actionContainer = new HorizontalContainer();
        // The column panel gets the expanding feature only here; a later setExpandingFeature call
        // does not reach it.
        columnPanel = new TableColumnPanel<K,R>(dataProvider, expandingFeature);

        mainContainer.setStylePrimaryName("nwt-TableListViewPanel");
        mainContainer.setSpacing(3);
        actionContainer.setStylePrimaryName("nwt-TableListViewPanel-actions");

        // The order of adds sets the vertical layout: count header, rows, actions, then
        // pagination.
        mainContainer.add(topPanel);
        mainContainer.add(columnPanel);
        mainContainer.add(actionContainer);
        mainContainer.add(bottomPanel);

        initWidget(mainContainer);
    }

    private void initTopPanel() {
        // create "(X)" count label
        numRecordsLabel = new LabelWidget("");
        numRecordsLabel.setStyleName("nwt_HeaderSection_count");

        // create "records" label
        numRecordsLabelFront = new LabelWidget(MessageBundleUtil.getNeptuneLocaleLabel("recordsLabel", constants.recordsLabel()));
        numRecordsLabelFront.setStyleName("nwt_HeaderSection_label");

        // contain the two labels in here
        HorizontalContainer recordCountContainer = new HorizontalContainer();
        recordCountContainer.add(numRecordsLabelFront);
        recordCountContainer.add(numRecordsLabel);

        // add recordCountContainer to top panel
        topPanel = new HorizontalContainer();
        topPanel.add(recordCountContainer);
        topPanel.setStylePrimaryName("nwt-TableListViewPanel-recordCount");
        // Visibility is read once from the provider here; later changes to the provider do not
        // show or hide the header.
        topPanel.setVisible(dataProvider.isRecordCountEnabled()); // only visible if our dataprovider supports count
        topPanel.setWidth("100%");
    }

    private void initBottomPanel() {
        paginationPanel = new SimpleContainer();
        paginationPanel.setStylePrimaryName("nwt-TableListViewPanel-paging");

        bottomPanel = new HorizontalContainer();
        bottomPanel.add(paginationPanel);
        bottomPanel.setWidth("100%");
    }

    public HorizontalPanel getHeaderColPanelForColumn(Column<?,R> column) {
        return columnPanel.getHeaderColumnPanel(column);
    }

    public Label getHeaderLabelForColumn(Column<?,R> column) {
        return columnPanel.getHeaderColumnLabel(column);
    }

    /**
     * Cause the widget to refresh all its data from the {@link DataProvider}.
     */
    public void refresh() {
        // retrieve data from data provider
        dataProvider.getRecords(new NeptuneAsyncCallback<List<R>>() {
            @Override
            public void onNeptuneFailure(Throwable caught) {
                // On failure the count is cleared and an empty list replaces the rows, so earlier
                // data is not left on screen; listeners are still notified.
                Window.alert(caught.getLocalizedMessage());
                resetTotalRecordCount();
                columnPanel.updateRecords(new ArrayList<R>());

                // inform all updated() listeners
                notifyAllListeners();
            }

            @Override
            public void onNeptuneSuccess(List<R> result) {
                // A null result counts as zero, so the label reads "(0)"; a list of 12 records
                // gives "(12)". The list itself, even if null, goes to the column panel.
                setTotalRecordCount(result != null ? result.size() : 0);
                columnPanel.updateRecords(result);

                // inform all updated() listeners
                notifyAllListeners();
            }
        });
    }

    /**
     * Unlike refresh, this clears the rows and count without notifying listeners.
     */
    public void clearRecords() {
        resetTotalRecordCount();
        columnPanel.clearRecords();
    }

    public Integer getTotalRecordCount() {
        return totalRecordCount;
    }

    public void setTotalRecordCount(Integer recordCount) {
        // Null or negative input clears the count: -1 leaves an empty label, while 0 is kept and
        // shows "(0)".
        if (recordCount == null || recordCount < 0) {
            resetTotalRecordCount();
        } else {
            totalRecordCount = recordCount;
            updateRecordCountLabel();
        }
    }

    private void resetTotalRecordCount() {
        totalRecordCount = null;
        updateRecordCountLabel();
    }

    private void updateRecordCountLabel() {
        if (totalRecordCount == null) {
            numRecordsLabel.setText("");

        } else {
            // A count of 7 is shown as "(7)" beside the records text.
            numRecordsLabel.setText("(" + totalRecordCount + ")");
        }
    }

    /**
     * Replaces only the "records" text in front; the "(N)" label is not changed.
     */
    public void updateRecordLabelText(String text){
        numRecordsLabelFront.setText(text);
    }

    public SimpleContainer getPaginationPanel() {
        return paginationPanel;
    }

    public List<Column<?, R>> listVisibleColumns() {
        return columnPanel.listVisibleColumns();
    }

    public List<Widget> listWidgetsForVisibleColumn(Column<?, R> visibleColumn) {
        return columnPanel.listWidgetsForVisibleColumn(visibleColumn);
    }

    public R getRecordForWidget(Widget widget) {
        return columnPanel.getRecordForWidget(widget);
    }

    public List<CheckBox<R>> getDataRowsCheckBoxes(){
        return columnPanel.getDataRowsCheckBoxes();
    }

    public CheckBox<R> getHeaderRowCheckBox(){
        return columnPanel.getHeaderRowCheckBox();
    }

    public HorizontalContainer getActionContainer() {
        return actionContainer;
    }

    public List<R> getRecords() {
        return columnPanel.getRecords();
    }

    public List<R> getSelectedRecords() {
        return columnPanel.listSelectedRecords();
    }

    public int getDataRowCount() {
        return columnPanel.getDataRowCount();
    }

    public void addListener(Listener listener) {
        // Equality is checked with contains, so a listener equal to one already registered is
        // skipped, and null is ignored.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(Listener listener) {
        // Removing a listener that was never added changes nothing.
        listeners.remove(listener);
    }

    private void notifyAllListeners() {
        // Listeners are called in the order they were added, once per refresh result.
        for (Listener listener : listeners) {
            listener.updated();
        }
    }

    /**
     * Sets an instance of an {@link ExpandingFeature}.
     */
    public void setExpandingFeature(ExpandingFeature<K,R> expandingFeature) {
        // Only this field is replaced; the column panel keeps the feature it was built with.
        this.expandingFeature = expandingFeature;
    }

    /**
     * Returns the instance set for the {@link ExpandingFeature}. May be <code>null</code>.
     */
    public ExpandingFeature<K,R> getExpandingFeature() {
        return expandingFeature;
    }

    public void addSelectionChangeHandler(SelectionChangeHandler<K,R> handler) {
        columnPanel.addSelectionChangeHandler(handler);
    }

    public void removeSelectionChangeHandler(SelectionChangeHandler<K,R> handler) {
        columnPanel.removeSelectionChangeHandler(handler);
    }

    /**
     * The getters below expose the internal containers so callers can restyle them or add widgets.
     */
    public TableColumnPanel<K,R> getTableColumnPanel() {
        return columnPanel;
    }

    public HorizontalContainer getTopPanel() {
        return topPanel;
    }

    public HorizontalContainer getBottomPanel() {
        return bottomPanel;
    }

    public LabelWidget getNumRecordsLabel() {
        return numRecordsLabel;
    }

    public VerticalContainer getMainContainer() {
        return mainContainer;
    }
}
