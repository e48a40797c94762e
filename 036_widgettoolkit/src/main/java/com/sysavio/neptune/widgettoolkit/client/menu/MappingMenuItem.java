package com.sysavio.neptune.widgettoolkit.client.menu;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.HashMap;
import java.util.Map;

/**
 * A menu item showing a page of a remote component, whose path is chosen from the anchor by the
 * path mappings (pattern to path), with the default mapping used when no pattern matches.
 */
public class MappingMenuItem extends MenuItemBase implements IsSerializable {

	private String baseUrl;
	private String defaultMapping;
	private Map<String, String> pathMapping;

	/**
	 * Used by RPC serialization.
	 */
	public MappingMenuItem() {
		pathMapping = new HashMap<String, String>();
	}

	public MappingMenuItem(String name, String displayName, String baseUrl, String defaultMapping,
			Map<String, String> pathMapping) {
		super(name, displayName);
		this.baseUrl = baseUrl;
		this.defaultMapping = defaultMapping;
		this.pathMapping = pathMapping;
	}

	public String getBaseUrl() {
		return baseUrl;
	}

	public String getDefaultMapping() {
		return defaultMapping;
	}

	public Map<String, String> getPathMapping() {
		return pathMapping;
	}

	@Override
	public void accept(Visitor visitor) {
		visitor.visit(this);
	}
}
