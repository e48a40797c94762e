package com.sysavio.neptune.ui.realm.client.settings.service;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.math.BigInteger;

/**
 * Base for string like settings (text, string, password). 
 * 
 */
abstract public class AbstractUiStringBaseSetting extends UiSettingDefinition implements IsSerializable {
    
    /**
     * Every field stays null until set, so a missing default, bound or pattern arrives as null,
     * not as zero or an empty string.
     */
    private String defaultValue;
    /**
     * Lengths are BigInteger, like the integer setting bounds, and are never compared here.
     * Nothing in this class checks that the minimum is at most the maximum.
     */
    private BigInteger minimumLength;   
    private BigInteger maximumLength;
    private String regex;
    
    /** The default string value.
     * 
     * @return the defaultValue
     */
    public String getDefaultValue() {
        return defaultValue;
    }
    
    /**
     * Set the default value
     * @param value
     */
    public void setDefaultValue(String value) {
        defaultValue = value;
    }
    
    /** The minimum length.
     * 
     * @return
     */
    public BigInteger getMinimumLength() {
        return minimumLength;
    }
    
    /** Set the minimum length.
     * 
     * @param value
     */
    public void setMinimumLength(BigInteger value) {
        minimumLength = value;
    }
    
    /** The maximum length.
     * 
     * @return
     */
    public BigInteger getMaximumLength() {
        return maximumLength;
    }
    
    /**
     * Set the maximum length
     * 
     * @param value
     */
    public void setMaximumLength(BigInteger value) {
        maximumLength = value;
    }
    
    /**
     * The regular expression
     * 
     * @return
     */
    public String getRegex() {
        return regex;
    }
    
    /** Set the regular expression.
     * 
     * @param value
     */
    public void setRegex(String value) {
        regex = value;
    }
    
}
