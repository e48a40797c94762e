package com.sysavio.neptune.ui.realm.client.settings.view;

import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.ui.realm.client.settings.service.UiSettingDefinition;

/**
 * Interface which wraps an input widget and stores information about corresponding settingKey and settingValue.
 */
public interface SettingsInputWidgetWrapper {

	/**
	 * Get setting name
	 * @return setting name
	 */
	public abstract String getSettingName();

	/**
	 * Sets setting name
	 * @param settingName settingName
	 */
	public abstract void setSettingName(String settingName);

	/**
	 * Get the value of the widget
	 * @return widget value
	 */
	public abstract String getValue();

	/**
	 * Creates input widget
	 * @return input widget for the setting
	 */
	public Widget createInputWidget();


	/**
	 * @return new instance of the widget
	 */
	public SettingsInputWidgetWrapper newInstance();

	/**
	 * sets initial value of the settings. This method is needed for sub-classes so that they can set 
	 * value after creating widget.
	 * @param initialValue initial value
	 */
	public abstract void setInitialValue(String initialValue);

	/**
	 * Setting definition associated with the widget
	 * @param setting UiSettingDefinition
	 */
	public void setSettingDefinition(UiSettingDefinition setting);

	/**
	 * Setting definition associated with the widget
	 * @return UiSettingDefinition
	 */
	public UiSettingDefinition getSettingDefinition();

}
