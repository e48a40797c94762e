/*
 * Runs read-only lookups on the cms_user table by username through the supplied DataSource. Each
 * method opens and closes its own connection, statement and result set, and SQL errors reach the
 * caller as SQLException.
 */
package com.sysavio.neptune.sso.auth.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;

import javax.sql.DataSource;

public class AuthenticationDao {

  private DataSource dataSource;

  public AuthenticationDao(DataSource ds) {
    dataSource = ds;
  }

  public boolean isValidUser(String userName) throws SQLException {
    try (Connection con = dataSource.getConnection(); PreparedStatement st = con
        .prepareStatement("select count(*) from cms_user where username = ? and active = '1'");) {
      st.setString(1, userName);
      try (ResultSet rs = st.executeQuery();) {
        if (rs.next()) {
          int count = rs.getInt(1);
          // count(*) returns a single row, so this is true when at least one active row has the
          // username, for example a count of 2 still gives true.
          return count > 0;
        }
        return false;
      }
    }
  }

  public UserInfo findUser(String userName) throws SQLException {
    try (Connection con = dataSource.getConnection(); PreparedStatement st = con
        .prepareStatement("select active, password, externalkey from cms_user where username = ?");) {
      st.setString(1, userName);
      try (ResultSet rs = st.executeQuery();) {
        // Inactive users are returned too; when several rows share the username only the first is
        // used, and no row gives null.
        if (rs.next()) {
          UserInfo user = new UserInfo();
          user.userName = userName;
          // Only the exact string "1" counts as active; a null or any other value gives false.
          user.isActive = "1".equals(rs.getString(1));
          user.password = rs.getString(2);
          user.externalKey = rs.getString(3);
          return user;
        }
        return null;
      }
    }
  }

  public Date getPasswordModifiedDate(String userName) throws SQLException {
    Date result = null;
    try (Connection con = dataSource.getConnection(); PreparedStatement st = con
        .prepareStatement("select passwordmodifieddate from cms_user where username = ? and active = '1'");)
    {
      st.setString(1, userName);
      try (ResultSet rs = st.executeQuery();) {
        Timestamp timestamp = null;
        if (rs.next()) {
          timestamp = rs.getTimestamp(1);
        }
        // Null when no active row matches or the stored date is null; otherwise the timestamp's
        // millisecond time becomes a java.util.Date.
        result = timestamp != null ? new Date(timestamp.getTime()) : null;
      }
    }
    return result;
  }

}
