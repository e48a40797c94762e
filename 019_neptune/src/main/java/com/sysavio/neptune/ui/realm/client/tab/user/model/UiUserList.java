package com.sysavio.neptune.ui.realm.client.tab.user.model;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.List;

/**
 * Class representing a list of users with a total count.
 *
 * @see UiUser
 * 
 */
public class UiUserList implements IsSerializable {

    /**
     * Stays null when built with the no-argument constructor, which GWT RPC needs in order to
     * deserialize this class.
     */
    private List<UiUser> users;

    /**
     * Kept separate from the size of users so that one page can report the overall count. Nothing
     * here checks that the two agree.
     */
    private int total;

    /**
     * Construct an empty UI user list.
     */
    public UiUserList() {

    }

    /**
     * Construct a UI user list from the provided list of user and total count.
     * 
     * @param users
     *            the list of users
     * @param total
     *            the total count of users in the system
     */
    public UiUserList(List<UiUser> users, int total) {
        this.users = users;
        this.total = total;
    }

    /**
     * Set the list of UI users.
     * 
     * @param users
     *            the list of users
     */
    public void setUsers(List<UiUser> users) {
        this.users = users;
    }

    /**
     * Set the total count of users in the system.
     * 
     * @param total
     *            the total count of users in the system
     */
    public void setTotal(int total) {
        this.total = total;
    }

    /**
     * Return the list of users.
     * 
     * @return the list of users
     */
    public List<UiUser> getUsers() {
        return users;
    }

    /**
     * Return the total count of users in the system.
     * 
     * @return the total count of users in the system
     */
    public int getTotal() {
        return total;
    }

}
