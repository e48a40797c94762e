/*
 * A serializable menu entry that holds a link target beside the name kept by MenuItemBase. It
 * hands itself to a Visitor through its own visit overload, and the no-argument form starts the
 * URL empty.
 */
package com.sysavio.neptune.widgettoolkit.client.menu;

import com.google.gwt.user.client.rpc.IsSerializable;

public class URLMenuItem extends MenuItemBase implements IsSerializable {

	private String url;
	
	public URLMenuItem() {
		url = "";
	}
	
	public URLMenuItem(String name, String url) {
		super(name);
		this.url = url;
	}

	public URLMenuItem(String name, String displayName, String url) {
		super(name, displayName);
		this.url = url;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	@Override
	public void accept(Visitor visitor) {
		visitor.visit(this);
	}
	
}
