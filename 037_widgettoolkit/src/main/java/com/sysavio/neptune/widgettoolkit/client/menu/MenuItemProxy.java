/*
 * A serializable menu node that holds a list of child items on top of MenuItemBase and hands
 * itself to a Visitor.
 */
package com.sysavio.neptune.widgettoolkit.client.menu;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.ArrayList;
import java.util.List;

public class MenuItemProxy extends MenuItemBase implements IsSerializable
{
    private List<MenuItemBase> items;

    public MenuItemProxy( )
    {
        // GWT RPC needs this no-argument constructor; it starts with an empty list, while the
        // other constructors keep the caller's list reference as given.
        items = new ArrayList<MenuItemBase>();
    }

    public MenuItemProxy( String name, List<MenuItemBase> items )
    {
        super( name );
        this.items = items;
    }

    public MenuItemProxy( String name, String displayName, List<MenuItemBase> items )
    {
        super( name, displayName );
        this.items = items;
    }

    public List<MenuItemBase> getItems()
    {
        return items;
    }

    @Override
    public void accept( Visitor visitor )
    {
        visitor.visit( this );
    }

}
