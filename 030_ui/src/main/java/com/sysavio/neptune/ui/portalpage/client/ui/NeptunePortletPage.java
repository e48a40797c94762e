/*
 * Replaces its content with the widget of each broadcast PageChangeEvent it receives. If the event
 * allows editing and the widget is a Container, the shared edit button gets a handler that passes
 * that widget to editPage. Otherwise the button is taken off the screen.
 */
package com.sysavio.neptune.ui.portalpage.client.ui;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.RootPanel;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.ui.portalpage.client.i18n.PortalPageConstants;

import org.gwtportlets.portlet.client.WidgetFactory;
import org.gwtportlets.portlet.client.event.BroadcastListener;
import org.gwtportlets.portlet.client.event.PageChangeEvent;
import org.gwtportlets.portlet.client.layout.Container;
import org.gwtportlets.portlet.client.layout.RowLayout;
import org.gwtportlets.portlet.client.ui.CssButton;
import org.gwtportlets.portlet.client.ui.LayoutPanel;

/**
 * Shows the page of the last {@link PageChangeEvent} broadcast. When the page is editable, the
 * edit button (one for the whole application, placed by the style sheet under the style name
 * "portal-EditButton") starts editing it.
 */
public class NeptunePortletPage extends LayoutPanel implements BroadcastListener {

  private static final String STYLE_NAME = "portal-NeptunePortletPage";
  private static final String STYLE_EDIT_BUTTON = "portal-EditButton";

  /**
   * Static, so all pages share one button; the registration holds the current click handler so
   * that the next page shown can remove it.
   */
  private static CssButton editButton;
  private static HandlerRegistration editRegistration;

  public NeptunePortletPage() {
    super(new RowLayout(true));
    setStylePrimaryName(STYLE_NAME);
  }

  public void onBroadcast(Object event) {
    if (event instanceof PageChangeEvent) {
      showPage((PageChangeEvent) event);
    }
  }

  private void showPage(final PageChangeEvent event) {
    // The previous page is removed before the new widget is created and laid out, so the panel
    // holds only the new page.
    clear();
    final Widget page = event.getWidgetFactory().createWidget();
    add(page, new RowLayout.Constraints());
    layout();
    // editPage takes a Container, so a widget that is not one gets no edit button even when the
    // event is editable.
    if (event.isEditable() && page instanceof Container) {
      showEditButton(new ClickHandler() {
        public void onClick(ClickEvent clickEvent) {
          event.editPage((Container) page);
        }
      });
    } else {
      removeEditButton();
    }
  }

  private static void showEditButton(ClickHandler handler) {
    if (editButton == null) {
      PortalPageConstants constants = GWT.create(PortalPageConstants.class);
      editButton = new CssButton(constants.editPortletLayout());
      editButton.addStyleName(STYLE_EDIT_BUTTON);
    }
    // Without removing the old handler, a click would also start editing pages shown earlier.
    if (editRegistration != null) {
      editRegistration.removeHandler();
    }
    editRegistration = editButton.addClickHandler(handler);
    if (!editButton.isAttached()) {
      RootPanel.get().add(editButton);
    }
  }

  /**
   * Takes the edit button off the screen.
   */
  public static void removeEditButton() {
    // Null until the first editable page is shown; the button is kept for reuse, with its last
    // handler still registered.
    if (editButton != null) {
      editButton.removeFromParent();
    }
  }

  /**
   * Creates an empty page widget.
   */
  public static class Factory implements WidgetFactory<NeptunePortletPage> {

    private static final long serialVersionUID = 1L;

    public NeptunePortletPage createWidget() {
      return new NeptunePortletPage();
    }
  }
}
