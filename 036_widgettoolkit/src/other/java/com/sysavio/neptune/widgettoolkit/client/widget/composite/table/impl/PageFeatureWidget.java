/*
 * Builds a pager bar of first, previous, page-count label, next and last image buttons, and turns
 * their clicks, or Enter in the page number field, into PageNavigationEvents. Each event carries
 * the target page and the current input. Each handler works out the target from the input's page
 * number and getTotalPages and returns early at a boundary. The widget never changes the page
 * itself; it only fires events. updatePageNavigationPanel redraws the label and swaps enabled and
 * disabled images from the same state. A negative record count means the total is unknown:
 * getTotalPages returns -1, the count shows as "-", and the forward buttons stay enabled.
 */
package com.sysavio.neptune.widgettoolkit.client.widget.composite.table.impl;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.KeyCodes;
import com.google.gwt.event.dom.client.KeyPressEvent;
import com.google.gwt.resources.client.ImageResource;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ImageWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.event.PageNavigationEvent;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;

/**
 * A implementation of {@link PageWidget} that contains a next page,
 * previous page, first page and last page link, and displays the
 * total page count. You better be sure you know how many pages you
 * got before you go to the last page.
 */
public class PageFeatureWidget extends PageWidget {

    /**
     * These fields are set in buildPageNavigationPanel and updated in updatePageNavigationPanel,
     * so they are null until the panel has been built.
     */
    private LabelWidget pageCountWidget;
    private ImageWidget leftLeftWidget;
    private ImageWidget leftWidget;
    private ImageWidget rightWidget;
    private ImageWidget rightRightWidget;
    
    @Override
    protected HorizontalContainer buildPageNavigationPanel() {
        
        HorizontalContainer panel = new HorizontalContainer();
        panel.setVerticalAlignment(HasVerticalAlignment.ALIGN_MIDDLE);
        panel.setSpacing(5);
        
        leftLeftWidget = new ImageWidget();
        leftLeftWidget.setStyleName("table-nav-button");
        leftLeftWidget.addClickHandler(new ClickHandler() {
            public void onClick(ClickEvent event) {
                handleGoToFirstPageClick(event);
            }
        });
        // Each button starts with its disabled image; updatePageNavigationPanel swaps in the right
        // image once the input is known.
        leftLeftWidget.setResource(imageBundle.firstPageDisabled());
        panel.add(leftLeftWidget);

        leftWidget = new ImageWidget();
        leftWidget.setStyleName("table-nav-button");
        leftWidget.addClickHandler(new ClickHandler() {
            public void onClick(ClickEvent event) {
                handleGoToPreviousPageClick(event);
            }
        });
        leftWidget.setResource(imageBundle.previousPageDisabled());
        panel.add(leftWidget);
        
        pageCountWidget = new LabelWidget("");
        pageCountWidget.setStyleName("table-general-text");
        panel.add(pageCountWidget);
        
        rightWidget = new ImageWidget();
        rightWidget.setStyleName("table-nav-button");
        rightWidget.addClickHandler(new ClickHandler() {
            public void onClick(ClickEvent event) {
                handleGoToNextPageClick(event);
            }
        });
        rightWidget.setResource(imageBundle.nextPageDisabled());
        panel.add(rightWidget);
        
        rightRightWidget = new ImageWidget();
        rightRightWidget.setStyleName("table-nav-button");
        rightRightWidget.addClickHandler(new ClickHandler() {
            public void onClick(ClickEvent event) {
                handleGoToLastPageClick(event);
            }
            
        });
        rightRightWidget.setResource(imageBundle.lastPageDisabled());
        panel.add(rightRightWidget);
        
        return panel;
    }
    
    private void handleGoToFirstPageClick(ClickEvent event) {
        if (getInput() == null) {
            return;
        }
        if (getInput().getPageNumber() == DEFAULT_PAGE_NUMBER) {
            return; //we're on the first page already, nothing to do
        }
        int pageNumber = DEFAULT_PAGE_NUMBER;
        fireEvent(new PageNavigationEvent(pageNumber, getInput()));
    }

    private void handleGoToPreviousPageClick(ClickEvent event) {
        if (getInput() == null) {
            return;
        }
        if (getInput().getPageNumber() == DEFAULT_PAGE_NUMBER) {
            return;  //we're on the first page already, nothing to do
        }
        // The target is clamped into range. For example, page 5 with 3 total pages gives 4, which
        // is clamped to 3. When the total is unknown (-1), only the lower bound applies.
        int pageCount = getTotalPages();
        int pageNumber = getInput().getPageNumber() - 1;
        if (pageNumber <= 0) {
            pageNumber = DEFAULT_PAGE_NUMBER;
        } else if (pageCount > 0 && pageNumber > pageCount) {
            pageNumber = pageCount;
        }
        fireEvent(new PageNavigationEvent(pageNumber, getInput()));
    }
    
    private void handleGoToNextPageClick(ClickEvent event) {
        if (getInput() == null) {
            return;
        }
        int pageCount = getTotalPages();
        // When the total is unknown, the last-page guard and the clamp are both skipped, and next
        // simply adds one.
        if (pageCount > 0 && getInput().getPageNumber() == pageCount) {
            return;  //we're on the last page already, nothing to do
        }
        int pageNumber = getInput().getPageNumber() + 1;
        if (pageCount > 0 && pageNumber > pageCount) {
            pageNumber = pageCount;   
        }
        fireEvent(new PageNavigationEvent(pageNumber, getInput()));
    }

    private void handleGoToLastPageClick(ClickEvent event) {
        if (getInput() == null) {
            return;
        }
        int pageCount = getTotalPages();
        if (pageCount > 0 && getInput().getPageNumber() == pageCount) {
            return;  //we're on the last page already, nothing to do
        }
        // When the total is unknown, last goes to page 1; with 45 records and page size 10 it goes
        // to page 5.
        int pageNumber = pageCount > 0 ? pageCount : 1;
        fireEvent(new PageNavigationEvent(pageNumber, getInput()));
    }

    
    @Override
    protected void handlePageNumberKeyPress(KeyPressEvent event) {
        if (getInput() == null) {
            return;
        }
        if (event.getNativeEvent().getKeyCode() == KeyCodes.KEY_ENTER) {
            // Text that is not a number, or a number below 1, shows an alert and fires no event.
            int pageNumber = 0;
            try {
                pageNumber = Integer.parseInt(pageNumberWidget.getText());
            } catch (NumberFormatException e) {
                Window.alert(constants.validPageNumberMessage());
                return;
            }
            if (pageNumber <= 0) {
                Window.alert(constants.validPageNumberMessage());
                return;
            }
            int totalPages = getTotalPages();
            // A page past the known total is clamped, and the field is rewritten to match. For
            // example, typing 9 with 5 pages fires page 5 and shows 5.
            if ( totalPages > 0 && pageNumber > totalPages) {
                pageNumber = totalPages;
                setPageNumberText(pageNumber);
            }
            fireEvent(new PageNavigationEvent(pageNumber, getInput()));
        }
    }
    
    @Override
    protected void updatePageNavigationPanel() {
        int totalPages = getTotalPages();
        int currentPage = getInput() != null ? getInput().getPageNumber() : DEFAULT_PAGE_NUMBER;
        // pageOfTotal receives "-" instead of a number when the total is unknown.
        String pageCount = totalPages <= 0 ? "-" : Integer.toString(totalPages); //$NON-NLS-1$
        pageCountWidget.setText(messages.pageOfTotal(currentPage, pageCount));
                
        ImageResource image = null;
        // First and previous are enabled on any page after DEFAULT_PAGE_NUMBER.
        boolean isLeftEnabled = currentPage > DEFAULT_PAGE_NUMBER;
        image = isLeftEnabled ? imageBundle.firstPageEnabled() : imageBundle.firstPageDisabled();
        leftLeftWidget.setResource(image);
        image = isLeftEnabled ? imageBundle.previousPageEnabled() : imageBundle.previousPageDisabled();
        leftWidget.setResource(image);
                
        // Next and last are enabled when the total is unknown or the current page is before the
        // last page.
        boolean isRightEnabled = totalPages <= 0 || currentPage < totalPages;
        image = isRightEnabled ? imageBundle.lastPageEnabled() : imageBundle.lastPageDisabled();
        rightRightWidget.setResource(image);
        image = isRightEnabled ? imageBundle.nextPageEnabled() : imageBundle.nextPageDisabled();
        rightWidget.setResource(image);
    }
    
    private int getTotalPages() {
        if (getInput() == null) {
            return -1;
        }
        int recordCount = getInput().getRecordCount();
        // A negative record count marks the total as unknown, so the method returns -1.
        if (recordCount < 0) {
            return -1;
        }
        int recordsPerPage = getInput().getPageSize();
        // This is ceiling division: 45 records at 10 per page gives 4 with remainder 5, so 5
        // pages. Zero records gives 0, which is raised to 1 so an empty table still has one page.
        int totalPages = recordCount / recordsPerPage;
        if (recordCount % recordsPerPage > 0) {
            totalPages++;
        }
        if (totalPages <= 0) {
            totalPages = 1;
        }
        return totalPages;
    }
}
