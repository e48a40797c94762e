/*
 * Localized text for the portal page, declared as a GWT Constants interface whose generated
 * implementation returns, for each method, the string keyed by that method's name for the current
 * locale.
 */
package com.sysavio.neptune.ui.portalpage.client.i18n;

import com.google.gwt.i18n.client.Constants;

public interface PortalPageConstants extends Constants {

    String Dashboard();

    String OkButton();

    String cancelButton();

    String cancelOperation();

    String selectAll();

    String ActiveWorkOrders();

    String editPortletLayout();

    String addPortlet();

    String layoutEditor();

    String arrangePortlets();

    String resizeColumns();

    String portletsMessage();

    String portletsTooltip();

    String MasterTitlesProcessed();

    String ServiceStatus();

    String WorkOrderCreationQueue();

}
