/*
 * Carries one directory user's attributes as a plain serializable value that is not mapped to any
 * table. Every field is a nullable String with its own getter and setter, and nothing is checked
 * or defaulted. The class defines no equals or hashCode, so two instances holding the same key are
 * still unequal.
 */
package com.sysavio.neptune.realm.persist;

import java.io.Serializable;

/**
 * A user as read from an external directory. It is not persisted: its key is the user's
 * identifier in the directory (for LDAP, the distinguished name), which a local {@link User}
 * keeps as its external key.
 */
public class ExternalUser implements Serializable {
    private static final long serialVersionUID = 2187960339123617104L;

    /**
     * Each of these constants holds the name of a field below (key, userName, firstName,
     * lastName). Renaming one of those fields means changing its constant as well.
     */
    public static final String KEY_FIELD_NAME = "key";
    public static final String USERNAME_FIELD_NAME = "userName";
    public static final String FIRSTNAME_FIELD_NAME = "firstName";
    public static final String LASTNAME_FIELD_NAME = "lastName";

    private String key;
    private String userName;
    private String firstName;
    private String lastName;
    /**
     * User has fields with the same names and types for these six attributes, so values can be
     * moved between the two classes one field at a time.
     */
    private String email;
    private String phone;
    private String extension;
    private String employeeId;
    private String department;
    private String location;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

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

    @Override
    public String toString() {
        // Only key and userName are printed. The contact and organisation fields never appear in
        // this text.
        return "ExternalUser[key=" + key + ", userName=" + userName + "]";
    }
}
