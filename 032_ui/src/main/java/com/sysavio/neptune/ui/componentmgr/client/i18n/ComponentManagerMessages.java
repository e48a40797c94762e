/*
 * GWT-generated localized messages that take arguments for the edit heading and for failure texts.
 */
package com.sysavio.neptune.ui.componentmgr.client.i18n;

import com.google.gwt.i18n.client.Messages;

public interface ComponentManagerMessages extends Messages {

    String componentEditHeading(String componentName);

    String getComponentFailure(@Optional String componentName, String nestedMessage);

    String deleteComponentsFailure(String nestedMessage);
}
