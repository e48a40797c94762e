package com.sysavio.neptune.widgettoolkit.client.menu;

/**
 * A menu item that runs an action when chosen instead of showing a widget. It lives on the client
 * only.
 */
public class ActionMenuItem extends MenuItemBase {

	private transient Runnable runnable;

	public ActionMenuItem(String name, Runnable runnable) {
		super(name);
		this.runnable = runnable;
	}

	public ActionMenuItem(String name, String displayName, Runnable runnable) {
		super(name, displayName);
		this.runnable = runnable;
	}

	public Runnable getRunnable() {
		return runnable;
	}

	@Override
	public void accept(Visitor visitor) {
		visitor.visit(this);
	}
}
