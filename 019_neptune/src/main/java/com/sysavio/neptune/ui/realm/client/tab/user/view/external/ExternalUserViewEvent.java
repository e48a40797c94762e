/*
 * A GWT event that tells listeners which of three states the external-user view's slot now shows,
 * and routes each state to its matching handler method.
 */
package com.sysavio.neptune.ui.realm.client.tab.user.view.external;

import com.google.gwt.event.shared.GwtEvent;

public class ExternalUserViewEvent extends GwtEvent<ExternalUserViewEventHandler>
{
  enum EventType
  {
    SHOW_BLANK,
    SHOW_TABLE,
    SHOW_EXTERNAL_USER
  };

  private final EventType eventType;
  /**
   * Created on the first getType call and shared by all instances.
   */
  private static Type<ExternalUserViewEventHandler> TYPE;

  public ExternalUserViewEvent(EventType eventType)
  {
    this.eventType = eventType;
  }

  public static Type<ExternalUserViewEventHandler> getType()
  {
    if (TYPE == null)
    {
      TYPE = new Type<ExternalUserViewEventHandler>();
    }
    return TYPE;
  }

  @Override
  public Type<ExternalUserViewEventHandler> getAssociatedType()
  {
    return getType();
  }

  @Override
  protected void dispatch(ExternalUserViewEventHandler handler)
  {
    // An event with a null type reaches no handler method.
    if (eventType == null)
      return;

    switch (eventType)
    {
      case SHOW_BLANK:
        handler.onShowBlankWidget(this);
        break;

      case SHOW_TABLE:
        handler.onShowTable(this);
        break;

      case SHOW_EXTERNAL_USER:
        handler.onShowExternalUser(this);
        break;

      default:
        break;
    }
  }
}
