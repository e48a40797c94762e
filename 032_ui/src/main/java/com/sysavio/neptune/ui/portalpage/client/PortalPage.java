package com.sysavio.neptune.ui.portalpage.client;

import com.google.gwt.user.client.History;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.RootPanel;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.ui.portalpage.client.portaluserpref.UiPortalUserPreference;
import com.sysavio.neptune.ui.portalpage.client.ui.ColumnSizingLayoutPanel;
import com.sysavio.neptune.ui.portalpage.client.ui.Gadget;
import com.sysavio.neptune.ui.portalpage.client.ui.GadgetCloseEvent;
import com.sysavio.neptune.ui.portalpage.client.ui.GadgetCloseHandler;
import com.sysavio.neptune.ui.portalpage.client.ui.HtmlGadget;
import com.sysavio.neptune.ui.portalpage.client.ui.NeptunePortletPage;
import com.sysavio.neptune.ui.portalpage.client.ui.WidgetAreaPanel;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.widget.container.SimpleContainer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.gwtportlets.portlet.client.WidgetFactory;
import org.gwtportlets.portlet.client.WidgetRefreshHook;
import org.gwtportlets.portlet.client.event.BroadcastManager;
import org.gwtportlets.portlet.client.event.PageChangeEvent;
import org.gwtportlets.portlet.client.layout.Container;
import org.gwtportlets.portlet.client.layout.RowLayout;

/**
 * Composite that builds the portal page from the available portlets or from stored preferences,
 * and deletes a gadget's stored preference when that gadget is closed.
 */
public class PortalPage extends Composite implements GadgetCloseHandler {
	private final String UPDATE_BY_ID = "PORTLET_ID=";
	private final SimpleContainer mainContainer;
	private WidgetAreaPanel widgetAreaPanel;
	private ArrangementEditor pageEditor;
	private ArrayList<Gadget> gadgetList = new ArrayList<Gadget>();
	private List<PortletConfig> availablePortlets;

	public PortalPage(List<PortletConfig> availablePortlets) {
		this.availablePortlets = availablePortlets;
		
		mainContainer = new SimpleContainer();
		widgetAreaPanel = new WidgetAreaPanel();
		pageEditor = new ArrangementEditor();
	
		initWidget(mainContainer);
	
		// Installed globally, so every portlet refresh is sent to the service with the current
		// History token as the page name.
		WidgetRefreshHook.App.set(new WidgetRefreshHook() {
			@Override
			public void refresh(Widget w, WidgetFactory wf, AsyncCallback<WidgetFactory> cb) {
				PortalPageService.App.get().refresh(History.getToken(), wf, cb);		
			}
			@Override
			public void onRefreshCallFailure(Widget w, Throwable caught) {
				// An IllegalArgumentException's own message is shown as-is; any other failure, or
				// an empty message, becomes "Refresh failed: " plus the exception.
				String msg = null;
				if (caught instanceof IllegalArgumentException) {
					msg = caught.getMessage();
				}
				if (msg == null || msg.length() == 0) {
					msg = "Refresh failed: " + caught;
				}
				Window.alert(msg);
			}
		});
		addEventListener(this);
		pageEditor.setPage(this);
	}
	
	/**
	 * <p>Listen for window.onhashchange events and forward UPDATE_BY_ID
	 * operations from the current location hash to the portlet subsystem.
	 * These operations contain parameters to modify a single gadget, and
	 * have the format:
	 * <code>#PORTLET_ID=1/0&h=500</code>
	 * <p>In this example, the portlet with ID "1/0" gets set to 500 pixels in height.
	 * Additional parameters of the form "&title=xxx" modify the portlet title.
	 * <p>In general this method supports browser back-button behaviour for portlet
	 * parameter modifications.  It requires a browser that generates "hashchange" events.
	 *    
	 * @param portalPage this
	 */
	private final native void addEventListener(PortalPage portalPage) /*-{
		$wnd.addEventListener("hashchange", function(event){
			var WindowLiteral = $wnd.location;
			if(WindowLiteral){
				var hash = WindowLiteral.hash;
				var len = hash.length;
				if(len>0 && hash.substring(1, len).search(portalPage.@com.sysavio.neptune.ui.portalpage.client.PortalPage::UPDATE_BY_ID) == 0){
					portalPage.@com.sysavio.neptune.ui.portalpage.client.PortalPage::changeParams(Ljava/lang/String;)(hash.substring(1, len));
				}
			}
		});
	}-*/;

	/**
	 * Fetch the configuration information for the root-page and add it to the widgetAreaPanel.
	 */
	private void fetchRootPage() {
		PortalPageService.App.get().getRootPage(History.getToken(), new NeptuneAsyncCallback<PageConfig>() {
			@Override
			public void onNeptuneFailure(Throwable caught) {
				Window.alert("Oops " + caught);
			}

			@Override
			public void onNeptuneSuccess(PageConfig p) {
				// Clear, add and lay out the page widget before onPageChange broadcasts the
				// PageChangeEvent.
				widgetAreaPanel.clear();
				widgetAreaPanel.add(new NeptunePortletPage.Factory().createWidget(), new RowLayout.Constraints("css"));
				widgetAreaPanel.layout();
				onPageChange(p);

			}
		});
	}

	private void onPageChange(PageConfig p) {
		// A null preference list and an empty one both mean first use, so every available portlet
		// is shown.
		boolean notFound = p.preferences == null || p.preferences.size() == 0;		// preferences were not found in the db
		
		if(notFound) {
			addAllPortlets(p);
		}
		else {
			loadPreferences(p);
		}
	}
		
	/**
	 * Initialize page with all of the gadgets. To be used when
	 * there are no gadgets in the database.
	 *
	 * @param p
	 */
	private void addAllPortlets(PageConfig p) {
		ColumnSizingLayoutPanel columns = new ColumnSizingLayoutPanel();
		
		Gadget gadget;
		PortletConfig next;
		int numGadgets = 0, columnIndex;
		
		for (Iterator<PortletConfig> iter = availablePortlets.iterator(); iter.hasNext();) {
			next = iter.next();
			gadget = Gadget.createGadget(next);
			
			// Gadgets alternate between two columns: gadget 0 goes to column 0, gadget 1 to column
			// 1, gadget 2 to column 0.
			columnIndex = numGadgets % 2;
			
			// Add the gadget to the column layout
			columns.addWidgetToColumn(columnIndex, gadget, gadget.getDefaultHeight());
			
			numGadgets++;
		}
		
		// Flush gadgets from the column layout to the factory object
		p.widgetFactory = new ColumnSizingLayoutPanel.Factory(columns);

		PageChangeEvent pce;
		
		pce = new PageChangeEvent(this) {
			private static final long serialVersionUID = 1L;

			@Override
			public void editPage(Container container) {
				pageEditor.beginEditing(getPageName(), container);
			}
		};
		pce.setPageName(p.pageName);
		pce.setEditable(p.canEditPage);
		pce.setWidgetFactory(p.widgetFactory);
		BroadcastManager.get().broadcast(pce);
		
		// Only this default path saves, so the next load finds stored preferences and takes the
		// loadPreferences path. It runs after the broadcast because saveConfig reads the
		// arrangement from the RootPanel.
		saveConfig();
		updateGadgetList();
		
	}
	/**
	 * Load existing gadgets from the database. Used when
	 * stored preferences exist (otherwise addAllPortlets is used).
	 * 
	 * @param p
	 */
	private void loadPreferences(PageConfig p) {
		ColumnSizingLayoutPanel columns = new ColumnSizingLayoutPanel();

		Gadget gadget;
		PortletConfig next2;
		
		// Parse out the stored gadget preferences, in order to
		// be able to match them with their corresponding portlets.
		for (UiPortalUserPreference next : p.preferences) {
			// Column entries only set a width. Gadget entries with no matching portlet are
			// skipped.
			if(next.isColumnPreference()) {
				columns.setColumnWidth(next.getColumnIndex(), next.getWidth());
			}
			else {
				
				// A portlet matches only when both portlet id and component are equal; the first
				// match wins.
				for (Iterator<PortletConfig> iter2 = availablePortlets.iterator(); iter2.hasNext();) {
					next2 = iter2.next();
					
					// Once we have matched a portlet with its stored preference,
					// add it to the desired column.
					if(next2.getPortletId().equals(next.getKey()) &&
						next2.getComponent().equals(next.getComponent())) {
						gadget = Gadget.createGadget(next2);
						
						// A negative column index creates the gadget but never places it on the
						// page.
						if(next.getColumnIndex() >= 0)
							columns.addWidgetToColumn(next.getColumnIndex(), gadget, next.getHeight());
						
						break ;
					}
				}
			}
		}
		
		p.widgetFactory = new ColumnSizingLayoutPanel.Factory(columns);
		PageChangeEvent pce = new PageChangeEvent(this) {
			private static final long serialVersionUID = 1L;
			@Override
			public void editPage(Container container) {
				pageEditor.beginEditing(getPageName(), container);
			}
		};
		
		pce.setPageName(p.pageName);
		pce.setEditable(p.canEditPage);
		pce.setWidgetFactory(p.widgetFactory);
		BroadcastManager.get().broadcast(pce);
		
		// No save here, because this arrangement came from the stored preferences.
		updateGadgetList();
	}
	
	/**
	 * Refresh the list of gadgets to keep track of, registering
	 * the close handler on newly found gadgets.
	 */
	public void updateGadgetList() {
		// Close handlers are registered only on gadgets not seen in the previous list, so a gadget
		// kept across updates is not registered twice.
		ArrayList<Gadget> updatedList = new ArrayList<Gadget>();
		
		PageUtils.getGadgets(RootPanel.get(), updatedList, null, null);
		
		for (int i = 0; i < updatedList.size(); i++) {
			final Gadget next = updatedList.get(i);
			
			if(!gadgetList.contains(next)) {
				// Add the new gadget to our handler
				next.addGadgetCloseHandler(this);
			}
		}
		
		gadgetList = updatedList;
	}
	
	/**
	 * Function to be used when viewing gadget by 
	 * hash fragment url.
	 */
	private HtmlGadget getGadget(String url) {
		// Compare them to what is currently on the page (more efficient)
		HtmlGadget htmlGadget = null;
		int numGadgets = gadgetList.size();
		
		for(int index = 0; index < numGadgets; index++) {
			final Gadget gadget = gadgetList.get(index);
			
			// If the item is no longer on the root panel, don't bother with it.
			if(gadget.getParent() == null) {
				// Index and count are both decremented after the removal, so the element shifted
				// into this slot is still checked.
				gadgetList.remove(index);
				index--;
				numGadgets--;
			}
			else {
				if (gadget instanceof HtmlGadget) {
					htmlGadget = (HtmlGadget) gadget;

					if(htmlGadget.matchesUrl(url)) {
						return htmlGadget;
					}
				}
			}
		}

		// Otherwise, check the whole page
		htmlGadget = (HtmlGadget) PageUtils.getGadgets(RootPanel.get(), gadgetList, url, null);
		
		// Add the new gadget to our handler
		if (htmlGadget != null) {
			// A gadget found only by the full-page search gets the close handler here.
			htmlGadget.addGadgetCloseHandler(this);
		}
		
		return htmlGadget;
	}
	
	/**
	 * Function to be used when viewing gadget by
	 * hash fragment ID.
	 */
	private Gadget getGadgetById(String id) {
		Gadget gadget;
		int numGadgets = gadgetList.size();
		
		for(int index = 0; index < numGadgets; index++) {
			gadget = gadgetList.get(index);
			
			if(gadget.getParent() == null) {
				gadgetList.remove(index);
				index--;
				numGadgets--;
			}
			else {
				if(gadget.getPortletId().equals(id)) {
					return gadget;
				}	
			}
		}
		
		// Otherwise, check the whole page
		gadget = PageUtils.getGadgets(RootPanel.get(), gadgetList, null ,id);
		
		// Add the new gadget to our handler
		if (gadget != null) {
			gadget.addGadgetCloseHandler(this);
		}
		
		return gadget;
	}
	

	/**
	 * Use the hash fragment parameters to modify the size or title of a single gadget.
	 * This is used when the browser back-button is used to undo parameter changes by 
	 * tracking the changes on the URL via window.onhashchange events.
	 * 
	 * @param params from the current window.location.hash
	 */
	private void changeParams(String params) {
	    final String TITLE_NAME = "title";
	    final String HEIGHT_NAME = "h";
	    int height = -1 ;
	    String title = null;
		String[] paramTokens = params.split("&");
		// Token 0 names the target gadget, and the remaining tokens are name=value pairs. With
		// fewer than two tokens there is nothing to change.
		if (paramTokens.length < 2) {
			return;
		}
		for(int i=1; i<paramTokens.length; i++) {
			// Limit 2 keeps any later '=' inside the value: "title=a=b" gives "title" and "a=b".
			// If a name repeats, the last value wins.
			String[] nameValue = paramTokens[i].split("=", 2);
			if (nameValue.length == 2) {
				if(nameValue[0].equals(HEIGHT_NAME)) {
					height = Integer.parseInt(nameValue[1]);
				}
				else if(nameValue[0].equals(TITLE_NAME)) {
					title = nameValue[1];
				}
			}	
		}
		Gadget gadget = null;
		// For the documented form, "PORTLET_ID=1/0" yields the id "1/0". Any other prefix is
		// treated as a gadget URL.
		if (paramTokens[0].startsWith(UPDATE_BY_ID)) {
			String id = paramTokens[0].substring(UPDATE_BY_ID.length());
			gadget = getGadgetById(id);
		}
		else {
			String url = paramTokens[0];
			gadget = getGadget(url);
		}
		// A height of -1 means no height was given. A title change needs update() to take effect.
		if (gadget != null) {
			if(title != null) {
				gadget.setTitleText(title);
				gadget.update();
			}
			if(height >= 0) {
				gadget.setHeight(height);
			}
		}
	}

	/**
	 * Listens for CloseEvents and notifies the backend
	 * to update the portlet preferences from the DB.
	 * (Remove preference entry for closed gadget).
	 */
	@Override
	public void onGadgetClosed(GadgetCloseEvent event) {
		// Close events whose source is not a Gadget are ignored.
		if(event.getSource() instanceof Gadget) {
			Gadget gadget = (Gadget)event.getSource();
			
			deleteGadgetFromPreferences(gadget);
		}
	}
	
	/**
	 * Saves the current arrangement of gadgets in the portal page,
	 * including size information, as the portlet preferences.
	 */
	public void saveConfig() {
		List<UiPortalUserPreference> preferences = new ArrayList<UiPortalUserPreference>();
		PageUtils.getPortalUserPreferences(RootPanel.get(), preferences);
		
		PortalPageService.App.get().savePortletConfig(preferences,
			new NeptuneAsyncCallback<Object>() {
				@Override
				public void onNeptuneFailure(Throwable caught) {
					Window.alert("Oops " + caught);
				}

				@Override
				public void onNeptuneSuccess(Object result) {
					// Nothing to do
				}
		});
	}
	
	public void deleteGadgetFromPreferences(Gadget gadget) {
		// The preference is keyed by component and portlet id, the same pair loadPreferences
		// matches on.
		PortalPageService.App.get().deletePreference(gadget.getComponent(), gadget.getPortletId(),
				new NeptuneAsyncCallback<Object>() {
					@Override
					public void onNeptuneFailure(Throwable caught) {
						Window.alert("Oops " + caught);
					}

					@Override
					public void onNeptuneSuccess(Object result) {
						// Nothing to do
					}
			});
	}
	
	/**
	 * @param availablePortlets the availablePortlets to set
	 */
	public void setAvailablePortlets(List<PortletConfig> availablePortlets) {
		this.availablePortlets = availablePortlets;
	}
	
	/**
	 * @return the availablePortlets
	 */
	public List<PortletConfig> getAvailablePortlets() {
		return availablePortlets;
	}
	
	public void showWidget() {
		// The panel is attached only once, but the page is refetched on every show.
		if(!widgetAreaPanel.isAttached()) {
			RootPanel.get().add(widgetAreaPanel);
		}
		
		fetchRootPage();
	}
	
	public void clearWidget() {
		widgetAreaPanel.clear();
		if(widgetAreaPanel.isAttached()) {
			RootPanel.get().remove(widgetAreaPanel);
		}
		
		// Any open arrangement edit is ended, with false passed to endEditing, when the page is
		// hidden.
		this.pageEditor.endEditing(false);
		NeptunePortletPage.removeEditButton();
	}
}
