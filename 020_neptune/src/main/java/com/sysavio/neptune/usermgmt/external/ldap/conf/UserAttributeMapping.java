/*
 * Maps each user field to the name of the directory attribute that holds it, and is read from the
 * userAttributes element of LdapConfiguration through JAXB field access. Only userName is marked
 * required, so any other field may be absent and its getter then returns null. The getters and
 * setters only read and write the fields, with no defaults or checks.
 */
package com.sysavio.neptune.usermgmt.external.ldap.conf;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The names of the directory attributes holding each user field; a field without an attribute
 * stays empty.
 */
@XmlType(name = "userAttributeMapping")
@XmlAccessorType(XmlAccessType.FIELD)
public class UserAttributeMapping {

    /**
     * This is the only mapping marked required in the generated schema, but a document
     * unmarshalled without schema validation can still leave it null.
     */
    @XmlElement(required = true)
    protected String userName;

    /**
     * This and each optional mapping below stay null when their element is missing, which is how a
     * user field ends up with no attribute.
     */
    @XmlElement
    protected String firstName;

    @XmlElement
    protected String lastName;

    @XmlElement
    protected String email;

    @XmlElement
    protected String phone;

    @XmlElement
    protected String extension;

    @XmlElement
    protected String employeeId;

    @XmlElement
    protected String department;

    @XmlElement
    protected String location;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String getEmployeeId() {
        return employeeId;
    }

    public void setEmployeeId(String employeeId) {
        this.employeeId = employeeId;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }
}
