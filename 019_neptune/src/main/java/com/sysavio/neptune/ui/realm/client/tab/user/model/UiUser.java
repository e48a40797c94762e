package com.sysavio.neptune.ui.realm.client.tab.user.model;

import com.google.gwt.user.client.rpc.IsSerializable;
import com.sysavio.neptune.ui.realm.client.tab.role.UiRole;

import java.util.ArrayList;
import java.util.List;

/**
 * Client side model of a user, sent between the user screens and the user service.
 *
 * @see UiUserKey
 */
public class UiUser implements IsSerializable {

    /**
     * Null until the user is stored, so a new user has a key without an assigned value.
     */
    private Long id;

    /**
     * Key of the user in the external realm, null for a local user.
     */
    private String externalKey;

    private boolean externallyAuthenticated;

    /**
     * Set for a user without a stored password when the realm is LDAP hybrid with external roles.
     */
    private boolean externalLdapUser;

    private String userName;

    /**
     * Only sent towards the service, together with changePassword for an existing user.
     */
    private String password;

    private boolean changePassword;

    /**
     * A new user is active, and a user built from a form without this field keeps its account
     * active.
     */
    private boolean active = true;

    private String firstName;

    private String lastName;

    private String email;

    private String phone;

    private String extension;

    private String employeeId;

    private String department;

    private String location;

    private boolean adminUser;

    /**
     * Never null, so roles can be added to a new user right away.
     */
    private List<UiRole> roles = new ArrayList<UiRole>();

    /**
     * Construct an empty user.
     */
    public UiUser() {
    }

    /**
     * Return the key of this user, built from the id. The key has a value only once the user is
     * stored.
     *
     * @return the user key
     */
    public UiUserKey getKey() {
        return new UiUserKey(id, null);
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getExternalKey() {
        return externalKey;
    }

    public void setExternalKey(String externalKey) {
        this.externalKey = externalKey;
    }

    public boolean isExternallyAuthenticated() {
        return externallyAuthenticated;
    }

    public void setExternallyAuthenticated(boolean externallyAuthenticated) {
        this.externallyAuthenticated = externallyAuthenticated;
    }

    public boolean isExternalLdapUser() {
        return externalLdapUser;
    }

    public void setExternalLdapUser(boolean externalLdapUser) {
        this.externalLdapUser = externalLdapUser;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public boolean isChangePassword() {
        return changePassword;
    }

    public void setChangePassword(boolean changePassword) {
        this.changePassword = changePassword;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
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

    public boolean isAdminUser() {
        return adminUser;
    }

    public void setAdminUser(boolean adminUser) {
        this.adminUser = adminUser;
    }

    public List<UiRole> getRoles() {
        return roles;
    }

    public void setRoles(List<UiRole> roles) {
        this.roles = roles;
    }

}
