package com.sysavio.neptune.usermgmt.internal;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Keeps one database connection per data source for the current thread, so the steps of a login
 * share a connection until it is closed. All managers of the same data source on a thread share
 * the current connection.
 */
public class ConnectionManager {

    /** The logger. */
    private static final Logger logger = Logger.getLogger(ConnectionManager.class);

    /** The current connections of each thread, by JNDI name. */
    private static final ThreadLocal<Map<String, Connection>> currentConnections = new ThreadLocal<Map<String, Connection>>() {
        @Override
        protected Map<String, Connection> initialValue() {
            return new HashMap<String, Connection>();
        }
    };

    /** The JNDI name of the data source. */
    private final String dataSourceName;

    /**
     * Instantiates a new connection manager.
     *
     * @param dataSourceName
     *            the JNDI name of the data source
     */
    public ConnectionManager(String dataSourceName) {
        this.dataSourceName = dataSourceName;
    }

    /**
     * Gets the current connection, opening one if there is none.
     *
     * @return the connection
     * @throws SQLException
     *             if no connection can be opened
     */
    public Connection getCurrentConnection() throws SQLException {
        Connection connection = currentConnections.get().get(dataSourceName);
        if (connection == null || connection.isClosed()) {
            connection = DataSourceProvider.getDataSource(dataSourceName).getConnection();
            currentConnections.get().put(dataSourceName, connection);
        }
        return connection;
    }

    /**
     * Tells whether there is an open current connection.
     *
     * @return true if there is one
     */
    public boolean isCurrentConnectionActive() {
        Connection connection = currentConnections.get().get(dataSourceName);
        try {
            return connection != null && !connection.isClosed();
        } catch (SQLException e) {
            return false;
        }
    }

    /**
     * Closes the current connection, if there is one.
     */
    public void closeCurrentConnection() {
        Connection connection = currentConnections.get().remove(dataSourceName);
        if (connection != null) {
            try {
                connection.close();
            } catch (SQLException e) {
                logger.warn("Failed to close connection of data source " + dataSourceName, e);
            }
        }
    }

    /**
     * Closes the statement; null is ignored.
     *
     * @param statement
     *            the statement
     */
    public void closeSQLStatement(Statement statement) {
        if (statement != null) {
            try {
                statement.close();
            } catch (SQLException e) {
                logger.warn("Failed to close SQL statement.", e);
            }
        }
    }
}
