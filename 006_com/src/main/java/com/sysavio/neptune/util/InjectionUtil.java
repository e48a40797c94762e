package com.sysavio.neptune.util;

import java.util.HashMap;
import java.util.Map;

import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.apache.log4j.Logger;

/**
 * Looks up the local EJBs by the JNDI names the code uses ("cms/&lt;Bean&gt;/local").
 * <p>
 * The container binds every bean as cms/&lt;Bean&gt;/local. The i18n service is looked up by its JBoss service
 * name, which the container's JNDI cannot parse, so that name is mapped here.
 * </p>
 */
public final class InjectionUtil
{
    private static final Logger LOGGER = Logger.getLogger( InjectionUtil.class );

    private static final Map<String, String> BOUND_NAMES = new HashMap<String, String>();

    static
    {
        BOUND_NAMES.put( "cms/neptune/Neptune:service=com.sysavio.neptune.i18n.service.I18nResourceService",
                "cms/I18nResourceService/local" );
    }

    private InjectionUtil()
    {
    }

    /**
     * Looks up the bean bound under the given name.
     * 
     * @param jndiName the name the caller knows the bean by
     * @return the bean's local business proxy
     */
    public static Object injectInstance( String jndiName )
    {
        String boundName = BOUND_NAMES.containsKey( jndiName ) ? BOUND_NAMES.get( jndiName ) : jndiName;
        try
        {
            return new InitialContext().lookup( boundName );
        }
        catch ( NamingException e )
        {
            LOGGER.error( "Cannot look up " + jndiName + " (bound as " + boundName + ")", e );
            throw new IllegalStateException( "Cannot look up " + jndiName, e );
        }
    }

    /**
     * Looks up the bean bound under the given name as the given type.
     * 
     * @param jndiName the name the caller knows the bean by
     * @param type the business interface
     * @return the bean's local business proxy
     */
    public static <T> T injectInstance( String jndiName, Class<T> type )
    {
        return type.cast( injectInstance( jndiName ) );
    }
}
