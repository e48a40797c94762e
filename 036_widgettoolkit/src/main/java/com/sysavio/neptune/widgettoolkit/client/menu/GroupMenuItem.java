package com.sysavio.neptune.widgettoolkit.client.menu;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.ArrayList;
import java.util.List;

/**
 * A named group of menu items, shown as a sub menu.
 */
public class GroupMenuItem extends MenuItemBase implements IsSerializable {

	private List<MenuItemBase> subPanels;

	/**
	 * Used by RPC serialization; the group starts empty.
	 */
	public GroupMenuItem() {
		subPanels = new ArrayList<MenuItemBase>();
	}

	public GroupMenuItem(String name, List<MenuItemBase> subPanels) {
		super(name);
		this.subPanels = subPanels;
	}

	public GroupMenuItem(String name, String displayName, List<MenuItemBase> subPanels) {
		super(name, displayName);
		this.subPanels = subPanels;
	}

	/**
	 * The items of the group, in menu order. The list is the one given, not a copy.
	 */
	public List<MenuItemBase> getSubPanels() {
		return subPanels;
	}

	@Override
	public void accept(Visitor visitor) {
		visitor.visit(this);
	}
}
