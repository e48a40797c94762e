package com.sysavio.neptune.ui.realm.client.tab.role;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ImageResource;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.ui.realm.client.i18n.RealmConstants;
import com.sysavio.neptune.widgettoolkit.client.util.MessageBundleUtil;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.CheckBoxWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Table of the modules and their permissions in the role detail view. Each permission has a check
 * box; the checked ones are the permissions the role grants.
 * <p/>
 * The View, Create, Modify and Delete permissions of a module have their own columns; any other
 * permission of the module (e.g. Fix) is listed in the last column with its display name.
 */
public class ModuleTable extends Composite
{
	private static final String STYLE_NAME = "realm-ModuleTable";
	private static final String STYLE_HEADER = STYLE_NAME + "-header";
	private static final String STYLE_MODULE = STYLE_NAME + "-module";
	private static final String STYLE_CELL = STYLE_NAME + "-cell";
	
	/** Permission names that have their own column, in column order after the module column. */
	private static final String[] COLUMN_PERMISSIONS = { "View", "Create", "Modify", "Delete" };
	private static final int OTHERS_COLUMN = COLUMN_PERMISSIONS.length + 1;
	
	private final RealmConstants constants = GWT.create(RealmConstants.class);
	private final RoleDetailsImages images = GWT.create(RoleDetailsImages.class);
	
	private final FlexTable table = new FlexTable();
	
	/**
	 * The check box of every permission shown, by permission id, in the order the rows were built.
	 */
	private final Map<Long, CheckBoxWidget> checkBoxes = new LinkedHashMap<Long, CheckBoxWidget>();
	
	/**
	 * Builds the table for the given modules. A null list gives a table with the headings only.
	 * 
	 * @param modules
	 *            the modules with their permissions
	 */
	public ModuleTable(List<UiModule> modules)
	{
		table.addStyleName(STYLE_NAME);
		
		// Row 0: module heading and permissions heading over all permission columns
		table.setWidget(0, 0, createHeading(null, MessageBundleUtil.getAdminLocaleLabel("permissionsTableModuleHeading", constants.permissionsTableModuleHeading())));
		table.setWidget(0, 1, createHeading(null, MessageBundleUtil.getAdminLocaleLabel("permissionsTablePermissionsHeading", constants.permissionsTablePermissionsHeading())));
		table.getFlexCellFormatter().setColSpan(0, 1, OTHERS_COLUMN);
		table.getRowFormatter().addStyleName(0, STYLE_HEADER);
		
		// Row 1: one heading per column, with the operation icon
		table.setWidget(1, 0, createHeading(null, MessageBundleUtil.getAdminLocaleLabel("moduleName", constants.moduleName())));
		table.setWidget(1, 1, createHeading(images.view(), MessageBundleUtil.getAdminLocaleLabel("view", constants.view())));
		table.setWidget(1, 2, createHeading(images.create(), MessageBundleUtil.getAdminLocaleLabel("create", constants.create())));
		table.setWidget(1, 3, createHeading(images.edit(), MessageBundleUtil.getAdminLocaleLabel("modify", constants.modify())));
		table.setWidget(1, 4, createHeading(images.delete(), MessageBundleUtil.getAdminLocaleLabel("delete", constants.delete())));
		table.setWidget(1, OTHERS_COLUMN, createHeading(images.other(), MessageBundleUtil.getAdminLocaleLabel("otherPermissions", constants.otherPermissions())));
		table.getRowFormatter().addStyleName(1, STYLE_HEADER);
		
		if (modules != null)
		{
			int row = 2;
			for (UiModule module : modules)
			{
				addModuleRow(row++, module);
			}
		}
		
		initWidget(table);
	}
	
	/**
	 * Returns the ids of the checked permissions.
	 */
	public Collection<Long> getData()
	{
		Collection<Long> permissionIds = new ArrayList<Long>();
		for (Map.Entry<Long, CheckBoxWidget> entry : checkBoxes.entrySet())
		{
			if (entry.getValue().getValue())
			{
				permissionIds.add(entry.getKey());
			}
		}
		return permissionIds;
	}
	
	/**
	 * Checks exactly the permissions with the given ids. Ids of permissions not shown are ignored,
	 * and null clears every check box.
	 */
	public void setData(Collection<Long> permissionIds)
	{
		for (Map.Entry<Long, CheckBoxWidget> entry : checkBoxes.entrySet())
		{
			entry.getValue().setValue(permissionIds != null && permissionIds.contains(entry.getKey()));
		}
	}
	
	private Widget createHeading(ImageResource icon, String text)
	{
		HorizontalPanel heading = new HorizontalPanel();
		if (icon != null)
		{
			heading.add(new Image(icon));
		}
		heading.add(new LabelWidget(text));
		return heading;
	}
	
	private void addModuleRow(int row, UiModule module)
	{
		LabelWidget moduleLabel = new LabelWidget(MessageBundleUtil.getModuleLocaleLabel(module.getName(), module.getDisplayName()));
		moduleLabel.addStyleName(STYLE_MODULE);
		table.setWidget(row, 0, moduleLabel);
		for (int column = 1; column <= OTHERS_COLUMN; column++)
		{
			table.getCellFormatter().addStyleName(row, column, STYLE_CELL);
		}
		
		List<UiPermission> permissions = new ArrayList<UiPermission>();
		if (module.getPermissions() != null)
		{
			permissions.addAll(module.getPermissions());
		}
		// Other permissions are listed by their order within the module.
		Collections.sort(permissions, new Comparator<UiPermission>()
		{
			public int compare(UiPermission p1, UiPermission p2)
			{
				return p1.getOrder() - p2.getOrder();
			}
		});
		
		VerticalPanel others = new VerticalPanel();
		for (UiPermission permission : permissions)
		{
			String displayName = MessageBundleUtil.getPermissionLocaleLabel(module.getName(), permission.getName(), permission.getDisplayName());
			int column = getPermissionColumn(permission.getName());
			if (column < OTHERS_COLUMN)
			{
				CheckBoxWidget checkBox = new CheckBoxWidget();
				checkBox.setTitle(displayName);
				table.setWidget(row, column, checkBox);
				checkBoxes.put(permission.getId(), checkBox);
			}
			else
			{
				CheckBoxWidget checkBox = new CheckBoxWidget(displayName);
				others.add(checkBox);
				checkBoxes.put(permission.getId(), checkBox);
			}
		}
		table.setWidget(row, OTHERS_COLUMN, others);
	}
	
	/**
	 * Returns the column of a permission name, or the other permissions column for any name
	 * without its own column.
	 */
	private int getPermissionColumn(String permissionName)
	{
		for (int i = 0; i < COLUMN_PERMISSIONS.length; i++)
		{
			if (COLUMN_PERMISSIONS[i].equals(permissionName))
			{
				return i + 1;
			}
		}
		return OTHERS_COLUMN;
	}
}
