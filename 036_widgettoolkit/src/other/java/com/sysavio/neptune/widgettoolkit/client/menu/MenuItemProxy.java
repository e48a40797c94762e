/*
 * A serializable menu node that groups child menu items under a name and passes itself to a
 * Visitor. The no-argument form starts with an empty list, while the other form stores the given
 * list reference as it is.
 */
package com.sysavio.neptune.widgettoolkit.client.menu;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.ArrayList;
import java.util.List;

public class MenuItemProxy extends MenuItemBase implements IsSerializable {

	private List<MenuItemBase> items;
	
	public MenuItemProxy() {
		items = new ArrayList<MenuItemBase>();
	}
	
	public MenuItemProxy(String name, List<MenuItemBase> items) {
		super(name);
		this.items = items;
	}
	
	public List<MenuItemBase> getItems() {
		return items;
	}

	@Override
	public void accept(Visitor visitor) {
		visitor.visit(this);
	}

}
