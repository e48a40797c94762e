package com.sysavio.neptune.ui.realm.client.settings.service;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.math.BigInteger;

/**
 * 
 * Class to represent a String setting.
 */
public class UiStringSetting extends UiSettingDefinition implements IsSerializable {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Nothing here assigns a default, so every property stays null until its setter runs. Every
	 * getter can return null.
	 */
	protected String defaultValue;
	/**
	 * The length bounds are BigInteger rather than int. A caller comparing them with a String
	 * length must check for null and convert first.
	 */
	protected BigInteger minimumLength;
	protected BigInteger maximumLength;
	/**
	 * The pattern is kept as a plain string. It is not compiled or checked here, so an invalid
	 * pattern only shows up where it is applied.
	 */
	protected String regex;

	/**
	 * Gets the value of the defaultValue property.
	 * 
	 * @return  possible object is {@link String }
	 */
	public String getDefaultValue() {
		return defaultValue;
	}

	/**
	 * Sets the value of the defaultValue property.
	 * 
	 * @param   value allowed object is {@link String }
	 */
	public void setDefaultValue(String value) {
		this.defaultValue = value;
	}

	/**
	 * Gets the value of the minimumLength property.
	 * 
	 * @return  possible object is {@link BigInteger }
	 */
	public BigInteger getMinimumLength() {
		return minimumLength;
	}

	/**
	 * Sets the value of the minimumLength property.
	 * 
	 * @param   value allowed object is {@link BigInteger }
	 */
	public void setMinimumLength(BigInteger value) {
		this.minimumLength = value;
	}

	/**
	 * Gets the value of the maximumLength property.
	 * 
	 * @return  possible object is {@link BigInteger }
	 */
	public BigInteger getMaximumLength() {
		return maximumLength;
	}

	/**
	 * Sets the value of the maximumLength property.
	 * 
	 * @param   value allowed object is {@link BigInteger }
	 */
	public void setMaximumLength(BigInteger value) {
		this.maximumLength = value;
	}

	/**
	 * Gets the value of the regex property.
	 * 
	 * @return  possible object is {@link String }
	 */
	public String getRegex() {
		return regex;
	}

	/**
	 * Sets the value of the regex property.
	 * 
	 * @param   value allowed object is {@link String }
	 */
	public void setRegex(String value) {
		this.regex = value;
	}
}
