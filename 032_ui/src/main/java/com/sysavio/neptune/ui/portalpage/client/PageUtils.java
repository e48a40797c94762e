package com.sysavio.neptune.ui.portalpage.client;

import com.google.gwt.user.client.ui.HasWidgets;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.ui.portalpage.client.portaluserpref.UiPortalUserPreference;
import com.sysavio.neptune.ui.portalpage.client.ui.ColumnPanel;
import com.sysavio.neptune.ui.portalpage.client.ui.ColumnSizingLayoutPanel;
import com.sysavio.neptune.ui.portalpage.client.ui.Gadget;
import com.sysavio.neptune.ui.portalpage.client.ui.HtmlGadget;

import java.util.Iterator;
import java.util.List;

/**
 * Finds the parts of the portal page in a widget tree: gadgets, columns, and the layout
 * preferences they make up.
 */
public final class PageUtils {

	/**
	 * Component of the column preferences, which belong to the page rather than to a portlet.
	 */
	private static final String COLUMN_COMPONENT = "PortalPage";

	private static final String COLUMN_KEY_PREFIX = "column";

	private PageUtils() {
	}

	/**
	 * Adds the gadgets under root that the list does not hold yet, and returns the first gadget
	 * showing the given URL (url not null) or having the given portlet id (id not null), if any.
	 */
	public static Gadget getGadgets(Widget root, List<Gadget> gadgets, String url, String id) {
		Gadget found = null;
		if (root instanceof Gadget) {
			Gadget gadget = (Gadget) root;
			if (gadgets != null && !gadgets.contains(gadget)) {
				gadgets.add(gadget);
			}
			if ((url != null && gadget instanceof HtmlGadget && ((HtmlGadget) gadget).matchesUrl(url))
					|| (id != null && id.equals(gadget.getPortletId()))) {
				found = gadget;
			}
		} else if (root instanceof HasWidgets) {
			for (Iterator<Widget> i = ((HasWidgets) root).iterator(); i.hasNext();) {
				Gadget next = getGadgets(i.next(), gadgets, url, id);
				if (found == null) {
					found = next;
				}
			}
		}
		return found;
	}

	/**
	 * Adds the visible columns under root to the list.
	 */
	public static void getUsableColumns(Widget root, List<ColumnPanel> columns) {
		if (root instanceof ColumnPanel) {
			if (root.isVisible()) {
				columns.add((ColumnPanel) root);
			}
		} else if (root instanceof HasWidgets) {
			for (Iterator<Widget> i = ((HasWidgets) root).iterator(); i.hasNext();) {
				getUsableColumns(i.next(), columns);
			}
		}
	}

	/**
	 * Adds the layout of the page under root to the list: a preference with the width of each
	 * column, and one with the column, row and height of each gadget.
	 */
	public static void getPortalUserPreferences(Widget root, List<UiPortalUserPreference> preferences) {
		if (root instanceof ColumnSizingLayoutPanel) {
			ColumnSizingLayoutPanel columns = (ColumnSizingLayoutPanel) root;
			for (int i = 0; i < columns.getColumnCount(); i++) {
				UiPortalUserPreference columnPreference = new UiPortalUserPreference();
				columnPreference.setComponent(COLUMN_COMPONENT);
				columnPreference.setKey(COLUMN_KEY_PREFIX + i);
				columnPreference.setColumnIndex(i);
				columnPreference.setRowIndex(UiPortalUserPreference.COLUMN_ROW_INDEX);
				columnPreference.setWidth(columns.getColumnWidth(i));
				preferences.add(columnPreference);

				ColumnPanel column = columns.getColumn(i);
				int row = 0;
				for (int j = 0; j < column.getWidgetCount(); j++) {
					if (column.getWidget(j) instanceof Gadget) {
						Gadget gadget = (Gadget) column.getWidget(j);
						UiPortalUserPreference preference = new UiPortalUserPreference();
						preference.setComponent(gadget.getComponent());
						preference.setKey(gadget.getPortletId());
						preference.setColumnIndex(i);
						preference.setRowIndex(row++);
						preference.setHeight(gadget.getHeight());
						preferences.add(preference);
					}
				}
			}
		} else if (root instanceof HasWidgets) {
			for (Iterator<Widget> i = ((HasWidgets) root).iterator(); i.hasNext();) {
				getPortalUserPreferences(i.next(), preferences);
			}
		}
	}
}
