/*
 * A lazily built view whose single content slot shows nothing, a table of external users, or a
 * form for one external user. createWidget builds an error label, the slot and the table, and
 * wires the table's events. Clicking a table record fetches that user by key asynchronously and
 * then shows a form; committing the form blanks the view and re-fires the commit, while cancelling
 * returns to the table. Each change made through setWidgetInPanel fires an ExternalUserViewEvent
 * naming what is now shown. The URL anchor is derived from that content, and setWidgetAnchor
 * rebuilds the same state from an anchor.
 */
package com.sysavio.neptune.ui.realm.client.tab.user.view.external;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.ui.realm.client.i18n.RealmMessages;
import com.sysavio.neptune.ui.realm.client.tab.user.model.UiUser;
import com.sysavio.neptune.ui.realm.client.tab.user.model.UiUserConfiguration;
import com.sysavio.neptune.ui.realm.client.tab.user.service.UserUiService;
import com.sysavio.neptune.ui.realm.client.tab.user.service.UserUiServiceAsync;
import com.sysavio.neptune.ui.realm.client.tab.user.view.UserForm;
import com.sysavio.neptune.widgettoolkit.client.application.ClientAuthorizationManager;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.BusyIndicator;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.LazyView;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.resizablecontainer.ResizableContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.impl.AnchorTokenizer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.SimpleContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.event.HasViewCancelHandlers;
import com.sysavio.neptune.widgettoolkit.client.widget.event.HasViewCommitHandlers;
import com.sysavio.neptune.widgettoolkit.client.widget.event.RecordClickEvent;
import com.sysavio.neptune.widgettoolkit.client.widget.event.RecordClickHandler;
import com.sysavio.neptune.widgettoolkit.client.widget.event.ViewAnchorChangeEvent;
import com.sysavio.neptune.widgettoolkit.client.widget.event.ViewAnchorChangeHandler;
import com.sysavio.neptune.widgettoolkit.client.widget.event.ViewCancelEvent;
import com.sysavio.neptune.widgettoolkit.client.widget.event.ViewCancelHandler;
import com.sysavio.neptune.widgettoolkit.client.widget.event.ViewCommitEvent;
import com.sysavio.neptune.widgettoolkit.client.widget.event.ViewCommitHandler;

import java.util.HashMap;
import java.util.Map;

public class ExternalUserView extends LazyView implements
    HasViewCommitHandlers<ExternalUserRecord>,
    HasViewCancelHandlers
{
  private VerticalPanel mainPanel;
  private Label errorLabel;
  private SimplePanel widgetPanel;

  private ExternalUserTableView tableView;

  /**
   * Shared with the table view and centered while a single-user fetch is pending.
   */
  private BusyIndicator busyIndicator = new BusyIndicator(this);

  /**
   * Passed unchanged to the table view and to every form this view creates.
   */
  private final UiUserConfiguration configuration;
  private UserUiServiceAsync service;
  private RealmMessages messages;



  /**
   * The most recently created form, which stays set after the slot moves on, so later handlers may
   * touch a form that is no longer shown.
   */
  private UserForm form;

  private static final String STYLE_NAME             = "realm-ExternalUserView";
  private static final String STYLE_ERROR_LABEL      = STYLE_NAME + "-errorLabel";
  private static final String STYLE_WIDGET_PANEL     = STYLE_NAME + "-widgetPanel";
  
  /**
   * Anchor token whose presence means one user is shown: getAnchor writes it and setWidgetAnchor
   * looks for it.
   */
  private static final String RECORD_KEY_TOKEN = "key";
  
  /**
   * Handed to the table and to each form, and reset when a form is cancelled.
   */
  ResizableContainer container;
  
  

  public ExternalUserView(UiUserConfiguration configuration , ResizableContainer container)
  {
    this.configuration = configuration;
    this.container = container;
    addStyleName(STYLE_NAME);
  }
  
  public void reset()
  {
    // Guard for when no widget exists yet, since errorLabel and tableView are only assigned in
    // createWidget.
    if (getWidget() == null)
      return;

    hideErrorMessage();
    // Emptying the slot fires SHOW_BLANK, but only if something was shown before.
    setWidgetInPanel(null);
    tableView.reset();
  }

  public void showErrorMessage(String message)
  {
    // A null message is shown as empty text.
    if (message == null)
      message = "";  // $NON-NLS$

    errorLabel.setText(message);
    errorLabel.setVisible(true);
  }

  public void hideErrorMessage()
  {
    errorLabel.setText("");
    errorLabel.setVisible(false);
  }

  public boolean isShowingBlankWidget()
  {
    // Also true before createWidget, because getWidgetInPanel returns null while widgetPanel is
    // unset.
    Widget widget = getWidgetInPanel();
    if (widget == null)
      return true;
    return false;
  }

  public void showTable(boolean showFirstPage)
  {
    // The table view is used right after this call, so the lazy widget must be built first.
    ensureWidget();
    hideErrorMessage();
    setWidgetInPanel(tableView);
    tableView.refresh(showFirstPage);
  }

  public boolean isShowingTable()
  {
    Widget widget = getWidgetInPanel();
    if(widget != null && widget == tableView)
      return true;
    return false;
  }

  public void showExternalUser(ExternalUserRecord record)
  {
    ensureWidget();
    hideErrorMessage();

    UiUser externalUser = record.getExternalUser();
    // An assigned key marks a user that already exists. Such a user is read-only and shows the
    // externalUserCreated message, and so is any user when UserManagement_Create is not
    // authorized.
    boolean existingUser = externalUser.getKey().isValueAssigned();
    boolean readOnly = existingUser || !ClientAuthorizationManager.isAuthorized("UserManagement_Create");
    
    // Each call builds a new form and replaces the field, with fresh commit and cancel handlers.
    form = new UserForm(configuration, externalUser, readOnly , container);

    if(existingUser)
      form.showErrorMessage(getMessages().externalUserCreated(externalUser.getUserName()), false);

    FormEventHandler eventHandler = new FormEventHandler();
    form.addViewCancelHandler(eventHandler);
    form.addViewCommitHandler(eventHandler);

    setWidgetInPanel(form);
    // Hides the table's cancel button while the form is shown.
    updateButtonsForExternalView();

  }

  public boolean isShowingExternalUser()
  {
    Widget widget = getWidgetInPanel();
    if(widget != null && widget instanceof UserForm)
      return true;
    return false;
  }

  /**
   * Wraps the shown form's user in a new record, or returns null when no form is shown.
   */
  public ExternalUserRecord getSelectedExternalUser()
  {
    Widget widget = getWidgetInPanel();
    if(widget != null && widget instanceof UserForm){
      UiUser externalUser = ((UserForm)widget).getUser();
      return new ExternalUserRecord(externalUser);
    }
    return null;
  }

  public String getAnchor()
  {
    Widget widget = getWidgetInPanel();

    if (widget == null)
      return ""; // $NON-NLS$

    // lazily instantiated table view created: show anchor for table
    if (widget == tableView)
    {
      // Keeps only the part after the first '?'. For example, "x?page=2" gives "page=2", and an
      // anchor without '?' gives "".
      String anchor = tableView.getAnchor();
      int index = anchor.indexOf('?'); //$NON-NLS$
      anchor = (index < 0) ? "" : anchor.substring(index + 1); //$NON-NLS$
      return anchor;
    }

    // showing external user: show ExternalUser anchor
    if (widget instanceof UserForm)
    {
      Map<String, String> tokens = new HashMap<String, String>();

      // This also reassigns the form field to the form actually shown.
      form = (UserForm)widget;
      String key = form.getUser().getExternalKey();
      if (key == null)
        key = ""; // $NON-NLS$
      tokens.put(RECORD_KEY_TOKEN, key);

      // For external key "abc", the single-entry map {key=abc} is turned into the anchor, and a
      // null key is sent as "".
      return new AnchorTokenizer().buildAnchor(tokens);
    }

    return "";
  }

  @Override
  protected void setWidgetAnchor(String anchor)
  {
    // Clears any old error and content first, so the anchor fully determines the new state.
    reset();
    
    Map<String, String> anchorTokens = new AnchorTokenizer().parseAnchor(anchor);
    if(anchorTokens.containsKey(RECORD_KEY_TOKEN))
    {
      String key = anchorTokens.get(RECORD_KEY_TOKEN);
      if (key == null)
        key = ""; // $NON-NLS$
      // Passes false so that applying an incoming anchor does not fire an anchor change back.
      showExternalUser(key, false);
    }
    else
    {
      // Restores the '?' that getAnchor strips. For example, "page=2" becomes "?page=2".
      anchor = "?" + anchor; //$NON-NLS$
      
      setWidgetInPanel(tableView);
      tableView.setAnchor(anchor);
    } 
  }

  @Override
  protected Widget createWidget()
  {
    mainPanel = new VerticalPanel();

    // create error label
    errorLabel = new LabelWidget();
    errorLabel.addStyleName(STYLE_ERROR_LABEL);
    errorLabel.setVisible(false);
    mainPanel.add(errorLabel);

    // create widget panel
    widgetPanel = new SimpleContainer();
    widgetPanel.addStyleName(STYLE_WIDGET_PANEL);
    mainPanel.add(widgetPanel);

    // create external users table view
    tableView = new ExternalUserTableView(configuration, busyIndicator , container);
    TableEventHandler eventHandler = new TableEventHandler();
    
    tableView.addRecordClickHandler(eventHandler);
    tableView.addViewCancelHandler(eventHandler);
    tableView.addViewAnchorChangeHandler(eventHandler);

    // initialize external users tab's main view to be blank
    widgetPanel.setWidget(null);

    return mainPanel;
  }

  private void showBusyIndicator()
  {
    busyIndicator.center();
  }

  private void hideBusyIndicator()
  {
    busyIndicator.hide();
  }

  private UserUiServiceAsync getService()
  {
    if (service == null)
    {
      // Created on first use and cached for later calls.
      service =  (UserUiServiceAsync) GWT.create(UserUiService.class);
    }
    return service;
  }

  private RealmMessages getMessages()
  {
    if (messages == null)
    {
      messages = (RealmMessages) GWT.create(RealmMessages.class);
    }
    return messages;
  }

  /**
   * Keeps the busy indicator up until either callback runs. A failure shows an error built from
   * the key and the exception text, and a success shows the form and fires an anchor change when
   * asked.
   */
  private void showExternalUser(final String key, final boolean fireAnchorChangeEvent)
  {
    showBusyIndicator();
    getService().getExternalUser(key, new NeptuneAsyncCallback<UiUser>(){

      @Override
      public void onNeptuneFailure(Throwable caught)
      {
        hideBusyIndicator();
        String msg = caught.getLocalizedMessage();
        showErrorMessage(getMessages().getExternalUserFailure(key, msg));
      }

      @Override
      public void onNeptuneSuccess(UiUser result)
      {
        hideBusyIndicator();
        showExternalUser(new ExternalUserRecord(result));
        if (fireAnchorChangeEvent)
          fireViewAnchorChange();
      }
    });
  }

  private Widget getWidgetInPanel()
  {
    if (widgetPanel == null)
      return null;
    return widgetPanel.getWidget();
  }

  private void setWidgetInPanel(Widget widget)
  {
    // Compares by identity, so setting the widget already shown fires no event.
    if (widgetPanel.getWidget() != widget)
    {
      widgetPanel.setWidget(widget);
      if (widget == null)
      {
        fireEvent(new ExternalUserViewEvent(ExternalUserViewEvent.EventType.SHOW_BLANK));
      }
      else if (widget == tableView)
      { 
        // When returning to the table, hides the save button of the last form, if one was created.
        if (form!=null && form.getSaveButton() !=null){
           form.getSaveButton().setVisible(false);
        }
        fireEvent(new ExternalUserViewEvent(ExternalUserViewEvent.EventType.SHOW_TABLE));
       }
      else if (widget instanceof UserForm)
      {
        fireEvent(new ExternalUserViewEvent(ExternalUserViewEvent.EventType.SHOW_EXTERNAL_USER));
      }    
    }    
  }

  public HandlerRegistration addViewCommitHandler(ViewCommitHandler<ExternalUserRecord> handler)
  {
    // Commit events from this view carry an ExternalUserRecord that wraps the saved user.
    return addHandler(handler, ViewCommitEvent.getType());
  }

  public HandlerRegistration addViewCancelHandler(ViewCancelHandler handler)
  {
    return addHandler(handler, ViewCancelEvent.getType());
  }

  public HandlerRegistration addViewEventHandler(ExternalUserViewEventHandler handler)
  {
    return addHandler(handler, ExternalUserViewEvent.getType());
  }

  private void fireViewAnchorChange()
  {
    // The anchor is computed from the slot's current content.
    fireViewAnchorChangeEvent(getAnchor());
  }
  
  /**
   * Reacts to the table's record clicks, cancels and anchor changes.
   */
  private final class TableEventHandler implements RecordClickHandler<ExternalUserRecord>, 
                                                   ViewCancelHandler,
                                                   ViewAnchorChangeHandler
  {
    public void onCancel(ViewCancelEvent event)
    {
      hideErrorMessage();
      // Re-fires a new cancel event from this view so its own listeners hear it.
      fireEvent(new ViewCancelEvent());
    }

    public void onRecordClick(RecordClickEvent<ExternalUserRecord> event)
    {
      hideErrorMessage();
      // Clicks are ignored unless isAuthorized passes for both permission names.
      if (!ClientAuthorizationManager.isAuthorized("UserManagement_View", "UserManagement_Create"))
        return;

      ExternalUserRecord record = (ExternalUserRecord)event.getRecord();
      String userName = record.getExternalUser().getUserName();
      // Records whose user name is null or only whitespace are ignored.
      if(userName == null || userName.trim().isEmpty())
        return;
      // Passes true so the URL anchor updates once the user has loaded.
      showExternalUser(record.getKey(), true);
    }

    public void onAnchorChange(ViewAnchorChangeEvent event)
    {
      hideErrorMessage();

      // tableView is showing: updated anchor will show up in URL
      if (widgetPanel.getWidget() == tableView)
        fireViewAnchorChange();
    }

  }

  /**
   * Handles the shown form's commit and cancel.
   */
  private final class FormEventHandler implements ViewCommitHandler<UiUser>, ViewCancelHandler
  {
    public void onCommit(ViewCommitEvent<UiUser> event)
    {
      // Blanks the view, which fires SHOW_BLANK, before announcing the commit.
      ExternalUserView.this.reset();

      UiUser savedUser = event.getData();
      ExternalUserView.this.fireEvent(new ViewCommitEvent<>(new ExternalUserRecord(savedUser)));
      
      tableView.getCancelButton().setVisible(false);
      ExternalUserView.this.form.getCancelButton().setVisible(false);
    }

    public void onCancel(ViewCancelEvent event)
    {
      // Returns to the table without forcing the first page, then updates the anchor to the
      // table's.
      showTable(false);
      fireViewAnchorChange();
      
      tableView.getCancelButton().setVisible(true);
      ExternalUserView.this.form.getCancelButton().setVisible(false);
      // Also resets the shared container after a cancel.
      ExternalUserView.this.container.reset();
    }
    
    
    
  }
  
  private void updateButtonsForExternalView()
  {
    // Null checks cover calls before createWidget and tables that have no cancel button.
    if (tableView != null){
        if(tableView.getCancelButton() != null)
            tableView.getCancelButton().setVisible(false);
    } 
  }
  
  public UserForm getExternalUserForm()
  {
    // Returns the last form created, which may no longer be shown.
    return form;
  }

  public ExternalUserTableView getExternalTableView()
  {
    return tableView;
  }

  
}
