package com.sysavio.neptune.configuration.settings.entity;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * This object contains factory methods for each 
 * Java content interface and Java element interface 
 * generated in the com.sysavio.neptune.configuration.settings.entity package.
 * <p>An ObjectFactory allows you to programatically 
 * construct new instances of the Java representation 
 * for XML content. The Java representation of XML 
 * content can consist of schema derived interfaces 
 * and classes representing the binding of schema 
 * type definitions, element declarations and model 
 * groups.  Factory methods for each of these are 
 * provided in this class.
 * 
 */
@XmlRegistry
public class ObjectFactory {

    /**
     * The namespace URI is empty, so the Settings root element is unqualified in the XML.
     */
    private final static QName _Settings_QNAME = new QName("", "Settings");

    /**
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package: com.sysavio.neptune.configuration.settings.entity
     * 
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link Settings }
     * 
     */
    public Settings createSettingsType() {
        // JAXB calls these factory methods through the XmlRegistry to build each mapped type.
        return new Settings();
    }

    /**
     * Create an instance of {@link BooleanSetting }
     * 
     */
    public BooleanSetting createBooleanSettingType() {
        return new BooleanSetting();
    }

    /**
     * Create an instance of {@link EnumeratedValue }
     * 
     */
    public EnumeratedValue createEnumeratedValueType() {
        return new EnumeratedValue();
    }

    /**
     * Create an instance of {@link LocalizedString }
     * 
     */
    public LocalizedString createLocalizedString() {
        return new LocalizedString();
    }

    /**
     * Create an instance of {@link FloatSetting }
     * 
     */
    public FloatSetting createFloatSettingType() {
        return new FloatSetting();
    }

    /**
     * Create an instance of {@link StringSetting }
     * 
     */
    public StringSetting createStringSettingType() {
        return new StringSetting();
    }

    /**
     * Create an instance of {@link TextSetting }
     * 
     */
    public TextSetting createTextSettingType() {
        return new TextSetting();
    }

    /**
     * Create an instance of {@link PasswordSetting }
     * 
     */
    public PasswordSetting createPasswordSettingType() {
        return new PasswordSetting();
    }

    /**
     * Create an instance of {@link SettingGroup }
     * 
     */
    public SettingGroup createSettingGroupType() {
        return new SettingGroup();
    }

    /**
     * Create an instance of {@link EnumerationSetting }
     * 
     */
    public EnumerationSetting createEnumerationSettingType() {
        return new EnumerationSetting();
    }

    /**
     * Create an instance of {@link IntegerSetting }
     * 
     */
    public IntegerSetting createIntegerSettingType() {
        return new IntegerSetting();
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Settings }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "", name = "Settings")
    public JAXBElement<Settings> createSettings(Settings value) {
        // Wraps a Settings object as the global Settings element, so it can be marshalled as a
        // document root. The null scope marks the element as global.
        return new JAXBElement<Settings>(_Settings_QNAME, Settings.class, null, value);
    }

}
