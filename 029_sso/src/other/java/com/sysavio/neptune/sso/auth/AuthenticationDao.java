package com.sysavio.neptune.sso.auth;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

import javax.sql.DataSource;

/**
 * Dao class used for accessing authentication related data in Neptune database.
 * 
 */
public class AuthenticationDao {

	//Members
	private DataSource dataSource;
	
	/**
	 * Constructor.
	 * @param ds : Data source used to query neptune database.
	 */
	public AuthenticationDao(DataSource ds)
	{
		super();
		this.dataSource = ds;
	}
	
	/**
	 * Checks if the given CMS user is active user or not.
	 * @param userName : CMS user name.
	 * @return : true if the user is active.
	 * @throws exception on error.
	 */
	public boolean isValidUser(String userName) throws Exception
	{
		Connection con = null;
		PreparedStatement st = null;
		ResultSet rs = null;
		try
		{
			con = dataSource.getConnection();
			st = con.prepareStatement("select count(*) from cms_user where username = ? and active = '1'");
			st.setString(1, userName);
			rs = st.executeQuery();
			if(rs.next() == false)
			{
				return false;	//Should not get here.
			}
			int count = rs.getInt(1);
			if(count <= 0)
			{
				return false;
			}
			else
			{
				return true;
			}
		}
		finally
		{
			close(rs);
			close(st);
			close(con);
		}
	}
	
	/**
	 * Finds a CMS user by user name.
	 * @param userName : CMS user name.
	 * @return user info or null if not found.
	 * @throws exception on error.
	 */
	public UserInfo findUser(String userName) throws Exception
	{
		Connection con = null;
		PreparedStatement st = null;
		ResultSet rs = null;
		try
		{
			con = dataSource.getConnection();
			st = con.prepareStatement("select active, password, externalkey from cms_user where username = ?");
			st.setString(1, userName);
			rs = st.executeQuery();
			if(rs.next() == false)
			{
				return null;
			}
			UserInfo user = new UserInfo();
			user.userName = userName;
			user.isActive = "1".equals(rs.getString(1));
			user.password = rs.getString(2);
			user.externalKey = rs.getString(3);
			return user;
		}
		finally
		{
			close(rs);
			close(st);
			close(con);
		}
	}
	
	//Helper methods
	private void close(Connection obj)
	{
		if(obj != null)
		{
			try
			{
				obj.close();
			}
			catch(Exception ex) {}
		}
	}
	
	private void close(Statement obj)
	{
		if(obj != null)
		{
			try
			{
				obj.close();
			}
			catch(Exception ex) {}
		}
	}
	
	private void close(ResultSet obj)
	{
		if(obj != null)
		{
			try
			{
				obj.close();
			}
			catch(Exception ex) {}
		}
	}
}
