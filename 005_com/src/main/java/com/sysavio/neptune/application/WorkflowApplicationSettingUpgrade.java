/*
 * Fills the inherited upgrade fields for one setting group, pairing the old empty value of the
 * rate-limiter bypass setting with its new value.
 */
package com.sysavio.neptune.application;

import com.sysavio.neptune.configuration.settings.upgrade.NeptuneSettingUpgrade;

public class WorkflowApplicationSettingUpgrade extends NeptuneSettingUpgrade {

	public WorkflowApplicationSettingUpgrade() {
		settingGroup = "com.sysavio.workflow.application";
		beforeUpgradeMap.put("ratelimiter.byPass.components", "");
		afterUpgradeMap.put("ratelimiter.byPass.components", "RESOURCE_01VF14");
	}
}
