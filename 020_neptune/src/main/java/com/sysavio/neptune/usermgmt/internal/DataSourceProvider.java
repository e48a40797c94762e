package com.sysavio.neptune.usermgmt.internal;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

/**
 * Looks up data sources by JNDI name, once per name.
 */
public class DataSourceProvider {

    /** The data sources looked up so far, by JNDI name. */
    private static final Map<String, DataSource> dataSources = new ConcurrentHashMap<String, DataSource>();

    private DataSourceProvider() {
    }

    /**
     * Gets the data source bound to the JNDI name.
     *
     * @param jndiName
     *            the JNDI name, e.g. "java:/neptune/datasource"
     * @return the data source
     * @throws RuntimeException
     *             if nothing is bound to the name
     */
    public static DataSource getDataSource(String jndiName) {
        DataSource dataSource = dataSources.get(jndiName);
        if (dataSource == null) {
            try {
                InitialContext context = new InitialContext();
                try {
                    dataSource = (DataSource) context.lookup(jndiName);
                } finally {
                    context.close();
                }
            } catch (NamingException e) {
                throw new RuntimeException("Failed to look up data source: " + jndiName + ", error: " + e.getLocalizedMessage(), e);
            }
            dataSources.put(jndiName, dataSource);
        }
        return dataSource;
    }
}
