/*
 * Base for settings upgrades that replace individual values in one setting group. needsUpgrade
 * reads the group's current properties and records each key whose value still matches
 * beforeUpgradeMap. upgrade then returns the group's properties with those keys set from
 * afterUpgradeMap. Subclasses fill settingGroup and both maps, and upgrade only changes keys found
 * by an earlier needsUpgrade call on the same instance.
 */
package com.sysavio.neptune.configuration.settings.upgrade;

import com.sysavio.neptune.configuration.service.INeptuneUpgradeSettings;
import com.sysavio.neptune.configuration.settings.service.ISettingsService;
import com.sysavio.neptune.util.InjectionUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class NeptuneSettingUpgrade implements INeptuneUpgradeSettings
{
	private ISettingsService settingsService;

	protected Map<String, String> beforeUpgradeMap = new HashMap<String, String>();
	protected Map<String, String> afterUpgradeMap = new HashMap<String, String>();
	protected String settingGroup;
	/**
	 * Filled by needsUpgrade and read by upgrade; it stays empty until needsUpgrade runs.
	 */
	private List<String> upgradeKeys = new ArrayList<String>();

	@Override
	public Map<String, String> upgrade()
	{
		Map<String, String> neptuneMap = getSettings(settingGroup);
		for (String upgradeKey : upgradeKeys)
		{
			// A key absent from afterUpgradeMap is written as null.
			neptuneMap.put(upgradeKey, afterUpgradeMap.get(upgradeKey));
		}
		return neptuneMap;
	}

	@Override
	public void setFileName(String fileName)
	{
		
	}

	@Override
	public void setCMSBaseConfFolder(String confFolder)
	{
		
	}

	@Override
	public void upgradeApplied()
	{

	}

	@Override
	public boolean needsUpgrade()
	{
		Map<String, String> neptuneMap = getSettings(settingGroup);
		// collect the keys whose current value still equals the pre-upgrade value
		for (Map.Entry<String, String> entry : beforeUpgradeMap.entrySet())
		{
			// Values in beforeUpgradeMap must be non-null because equals is called on them; a key
			// missing from the group compares against null and is not collected.
			if(entry.getValue().equals(neptuneMap.get(entry.getKey())))
			{
				upgradeKeys.add(entry.getKey());
			}
		}

		return !upgradeKeys.isEmpty();
	}

	protected Map<String, String> getSettings(String settingGroup)
	{

		return getSettingsService().getProperties(settingGroup);
	}

	private ISettingsService getSettingsService()
	{
		if (this.settingsService == null)
		{
			this.settingsService = InjectionUtil.injectInstance("cms/SettingsService/local", ISettingsService.class);
		}
		return settingsService;
	}

}
