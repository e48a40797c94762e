package com.sysavio.neptune.ui.realm.client.tab.role;

import com.google.gwt.user.client.Window;
import com.sysavio.neptune.widgettoolkit.client.menu.WidgetMenuItem;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;

/**
 * Passes the anchors of the Role menu item to the role table once it is initialized.
 */
class RoleMenuAnchorChangeListener implements WidgetMenuItem.AnchorChangeListener
{
	private final RoleTableProvider tableProvider;
	
	public RoleMenuAnchorChangeListener(RoleTableProvider tableProvider)
	{
		this.tableProvider = tableProvider;
	}
	
	@Override
	public void anchorChanged(final String anchor)
	{
		// The table loads its modules on the first initialization; the anchor is applied only
		// after that succeeds. On failure it is dropped and an alert is shown.
		tableProvider.getTable().initialize(new NeptuneAsyncCallback<Void>()
		{
			public void onNeptuneFailure(Throwable caught)
			{
				Window.alert(caught.getLocalizedMessage());
			}
			
			@Override
			public void onNeptuneSuccess(Void result)
			{
				tableProvider.getTable().setAnchor(anchor);
			}
		});
	}
}
