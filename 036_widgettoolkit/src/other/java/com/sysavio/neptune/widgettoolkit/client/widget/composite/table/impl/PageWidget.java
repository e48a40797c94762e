package com.sysavio.neptune.widgettoolkit.client.widget.composite.table.impl;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.KeyPressEvent;
import com.google.gwt.event.dom.client.KeyPressHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.ListBox;
import com.sysavio.neptune.widgettoolkit.client.i18n.NeptuneWidgetConstants;
import com.sysavio.neptune.widgettoolkit.client.i18n.NeptuneWidgetMessages;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.TextBoxWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.PageFeature;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.event.HasPageNavigationHandler;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.event.HasPageResizeHandler;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.event.PageNavigationEvent;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.event.PageNavigationHandler;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.event.PageResizeEvent;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.event.PageResizeHandler;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.impl.images.PageFeatureImages;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;

/**
 * <p>Composite that provides user interface capabilities which are centric to the
 * {@link PageFeature}. </p>
 */
public abstract class PageWidget extends Composite implements HasPageResizeHandler, HasPageNavigationHandler {

    /**
     * The {@link PageFeature} that will be displayed by this composite.
     */
    protected PageFeature input;

    /**
     * The container for this widget.
     */
    protected final HorizontalContainer container;

    /**
     * Created in the constructor before initialize runs, so buildPageNavigationPanel can already
     * use it.
     */
    protected final PageFeatureImages imageBundle;

    /**
     * The default navigation panel.
     */
    protected HorizontalContainer pageNavigationPanel;

    /**
     * The default size panel.
     */
    protected HorizontalContainer pageSizePanel;

    /**
     * Listbox of page size choices.
     */
    protected ListBox pageSizeListBox;

    /**
     * The style name for this widget.
     */
    protected static final String STYLE_NAME = "nwt-PageFeatureWidget";

    /**
     * The default page number to use (1-based indexing).
     */
    protected final static int DEFAULT_PAGE_NUMBER = 1;

    /**
     * <p>The panel which offers a label and text box, that allows a user to "goto" a
     * specific page (instead of navigating with the navigation buttons).</p>
     */
    protected HorizontalContainer gotoPagePanel;

    /**
     * <p>Page number text field.</p>
     */
    protected TextBoxWidget pageNumberWidget;

    /**
     * <p>Instance of {@link NeptuneWidgetConstants}</p>
     */
    protected NeptuneWidgetConstants constants = GWT.create(NeptuneWidgetConstants.class);

    /**
     * <p>Instance of {@link NeptuneWidgetMessages}</p>
     */
    protected NeptuneWidgetMessages messages = GWT.create(NeptuneWidgetMessages.class);

    /**
     * Constructs a new PageWidget instance.
     */
    public PageWidget() {

        this.container = new HorizontalContainer();
        this.container.setStylePrimaryName(STYLE_NAME);
        // Must be assigned before initialize, which calls the abstract panel builders.
        this.imageBundle = GWT.create(PageFeatureImages.class);

        // Called from the constructor, so overrides and the abstract builders run before any
        // subclass field initializers have executed.
        this.initialize();

        this.initWidget(this.container);

    }

    /**
     * Returns the input to the widget - the input for a widget directly relates
     * to the {@link PageFeature} instance that implements the feature.
     * 
     * @return The {@link PageFeature} instance that this widget should display 'as-is'.
     * 
     */
    public PageFeature getInput() {
        return this.input;
    }

    /**
     * Sets the {@link PageFeature} for this widget to display.
     * 
     * @param input The {@link PageFeature} for this widget to display.
     */
    public void setInput(final PageFeature input) {
        this.input = input;
    }

    /** {@inheritDoc} */
    @Override
    public HandlerRegistration addPageNavigationHandler(final PageNavigationHandler handler) {
        return this.addHandler(handler, PageNavigationEvent.getType());
    }

    /** {@inheritDoc} */
    @Override
    public HandlerRegistration addPageResizeHandler(final PageResizeHandler handler) {
        return this.addHandler(handler, PageResizeEvent.getType());
    }

    /**
     * Refreshes the page size panel, the navigation panel and the page number text of this widget.
     */
    public void refresh() {

        // Every step reads getInput and tolerates a null input.
        this.updatePageSizePanel();
        this.updatePageNavigationPanel();
        this.updatePageNumberText();

    }

    public void setPageNumberText(final Integer pageNumber) {

        // A null page number clears the text box.
        final String text = pageNumber == null ? "" : pageNumber.toString();
        this.pageNumberWidget.setText(text);

    }

    /**
     * Helper method that will set the text widget in the "goto" panel
     * to the proper page number (either the default, or what is currently
     * being viewed).
     */
    private void updatePageNumberText() {

        // With no input, the box shows page 1.
        final int pageNumber = this.getInput() != null ? this.getInput().getPageNumber() : DEFAULT_PAGE_NUMBER;

        this.setPageNumberText(pageNumber);
    }

    private void updatePageSizePanel() {

        // Get the count of the available page sizes as well as the selected page size from the input (if available)
        // Note that the combo box needs to be updated only when the available page sizes change
        final int[] pageSizes = this.getInput() != null ? this.getInput().getPageSizes() : new int[0];
        // A null array of sizes is treated as an empty one.
        final int pageSizesCount = pageSizes != null ? pageSizes.length : 0;
        // With no input the size is 0, so indexOf finds nothing unless 0 is one of the listed
        // sizes.
        final int size = this.getInput() != null ? this.getInput().getPageSize() : 0;

        // The number of items and each item's label are compared against the available sizes.
        if (this.itemsDiffer(pageSizes, pageSizesCount)) {

            this.pageSizeListBox.clear();
            for (int i = 0; i < pageSizesCount; i++) {
                this.pageSizeListBox.addItem(String.valueOf(pageSizes[i]));
            }

        }

        // Update to the new selected page size
        final int selectedIndex = this.indexOf(pageSizes, size);
        // If the size is not among the choices, the previous selection is left in place.
        if (selectedIndex != -1) {
            this.pageSizeListBox.setSelectedIndex(selectedIndex);
        }

    }

    private boolean itemsDiffer(final int[] pageSizes, final int count) {
        if (this.pageSizeListBox.getItemCount() != count) {
            return true;
        }
        for (int i = 0; i < count; i++) {
            if (!String.valueOf(pageSizes[i]).equals(this.pageSizeListBox.getItemText(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the first matching position, or -1 when the array is null or has no match.
     */
    private int indexOf(final int[] pageSizeArr, final int pageSize) {

        if (pageSizeArr == null) {
            return -1;
        }
        for (int i = 0; i < pageSizeArr.length; i++) {
            if (pageSizeArr[i] == pageSize) {
                return i;
            }
        }
        return -1;

    }

    private HorizontalContainer buildPageSizePanel() {

        HorizontalContainer panel = new HorizontalContainer();
        panel.setVerticalAlignment(HasVerticalAlignment.ALIGN_MIDDLE);
        LabelWidget suffixLabel = new LabelWidget(constants.rowsPerPage());
        suffixLabel.setStyleName("table-general-text");
        panel.add(suffixLabel);

        // Create the page size list box
        this.pageSizeListBox = new ListBox();
        this.pageSizeListBox.setStyleName("table-nav-pageSizeTable");

        // Add change handler for the page size list box (delegate to table feature)
        this.pageSizeListBox.addChangeHandler(new ChangeHandler() {

            public void onChange(final ChangeEvent event) {
                PageWidget.this.handlePageSizeGridClick(event);
            }

        });

        panel.add(this.pageSizeListBox);

        // Finally, set the container's spacing
        panel.setSpacing(3);
        return panel;

    }

    private void handlePageSizeGridClick(final ChangeEvent event) {

        if (this.getInput() == null) {
            return;
        }

        final int clickedCellIndex = this.pageSizeListBox.getSelectedIndex();
        // The list position is used directly as an index into getPageSizes(), which relies on the
        // items having been added in that array's order.
        final int size = this.getInput().getPageSizes()[clickedCellIndex];

        // If the same size has been selected, go ahead and return immediately
        if (size == this.getInput().getPageSize()) {
            // Re-selecting the current size fires no event.
            return;
        }

        // The input's page size is not changed here. Listeners on PageResizeEvent apply the new
        // size.
        this.fireEvent(new PageResizeEvent(size, this.getInput()));

    }

    /**
     * Panels are added left to right as navigation, page size and go-to page, with cell widths of
     * 50%, 40% and 10%.
     */
    protected void initialize() {

        // initialize the container

        this.container.setSpacing(15);
        this.container.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_CENTER);
        this.container.setVerticalAlignment(HasVerticalAlignment.ALIGN_MIDDLE);

        // This is a subclass hook, invoked while the constructor is still running.
        this.pageNavigationPanel = this.buildPageNavigationPanel();
        this.container.add(this.pageNavigationPanel);
        this.container.setCellHorizontalAlignment(this.pageNavigationPanel, HasHorizontalAlignment.ALIGN_RIGHT);
        this.container.setCellWidth(this.pageNavigationPanel, "50%");

        this.pageSizePanel = this.buildPageSizePanel();
        this.container.add(this.pageSizePanel);
        this.container.setCellHorizontalAlignment(this.pageSizePanel, HasHorizontalAlignment.ALIGN_RIGHT);
        this.container.setCellWidth(this.pageSizePanel, "40%");

        this.gotoPagePanel = this.buildGotoPagePanel();
        this.container.add(this.gotoPagePanel);
        this.container.setCellHorizontalAlignment(this.gotoPagePanel, HasHorizontalAlignment.ALIGN_RIGHT);
        this.container.setCellWidth(this.gotoPagePanel, "10%");

    }

    private HorizontalContainer buildGotoPagePanel() {
        HorizontalContainer panel = new HorizontalContainer();
        panel.setVerticalAlignment(HasVerticalAlignment.ALIGN_MIDDLE);
        LabelWidget gotoPageLabelWidget = new LabelWidget(constants.goToPage());
        gotoPageLabelWidget.setStyleName("table-general-text");
        panel.add(gotoPageLabelWidget);
        this.pageNumberWidget = new TextBoxWidget();
        // At most five characters can be typed, so the largest page number that fits is 99999. The
        // box is sized for two visible characters.
        this.pageNumberWidget.setMaxLength(5);
        this.pageNumberWidget.setVisibleLength(2);
        this.pageNumberWidget.setStyleName("table-general-textbox");

        // Parsing the entered number and navigating are left to the subclass's
        // handlePageNumberKeyPress.
        this.pageNumberWidget.addKeyPressHandler(new KeyPressHandler() {

            @Override
            public void onKeyPress(final KeyPressEvent event) {
                PageWidget.this.handlePageNumberKeyPress(event);
            }
        });
        panel.add(this.pageNumberWidget);

        return panel;
    }

    /**
     * <p>Should return a newly built HorizontalContainer, which will contain the
     * widgetry surrounding the specific page navigation actions that the widget
     * supports via this container.</p>
     * 
     * <p>An example of this would be "First Page", "Next Page", "Previous Page",
     * "Last Page".</p>
     * 
     * @return Newly built {@link HorizontalContainer} instance.
     */
    protected abstract HorizontalContainer buildPageNavigationPanel();

    /**
     * Handles the page number key press action.
     * 
     * @param event the action event
     */
    protected abstract void handlePageNumberKeyPress(KeyPressEvent event);

    /**
     * Updates the page navigation panel anytime a page navigation event occurs.
     */
    protected abstract void updatePageNavigationPanel();

}
