/*
 * A singleton that reads display settings from JSON strings and, when needed, asks an HTTP
 * endpoint for a datacenter name. In loadEnvironmentName, readEnvironmentNameFromSetting parses
 * the JSON and sets the shared display flag. Only when display is on but no text is given does
 * getEnvironmentNameFromDataCenters send a GET through sendHttpMethod and pull the name out with
 * the Datacenter pattern. loadProductFeildValue reads one string field without touching the flag.
 */
package com.sysavio.neptune.util;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Strings;

import java.io.IOException;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethodBase;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.log4j.Logger;

/**
 * A utility class to manage environment information.
 * <p>
 * The class is singleton.
 * </p>
 */
public class EnvironmentUtil
{
    private static final Logger LOGGER = Logger.getLogger( EnvironmentUtil.class );

    /**
     * Endpoint for the datacenter lookup; its reply is scanned with the Datacenter pattern rather
     * than parsed as JSON.
     */
    private static final String ENVIRONMENT_NAME_DATA_CENTERS_URL = "http://app:8501/v1/catalog/service/cms";
    private static final String ENVIRONMENT_NAME_SETTING_PATH = "com.ericsson.cms.neptune.environment.settings";
    /**
     * Keys read from the settings JSON: one holds the text to show, the other the flag that
     * switches display on.
     */
    private static final String ENVIRONMENT_NAME_DISPALY_TEXT = "environmentNameDispalyText";
    private static final String ENVIRONMENT_NAME_DISPALY = "dispalyEnvironmentName";
    /**
     * Group 1 captures the quoted value after the key, lazily up to the next quote; in
     * ..."Datacenter":"dc1",... it captures dc1, and a space after the colon prevents a match.
     */
    private static final String ENVIRONMENT_NAME_DATACENTER = "\"Datacenter\":\"(.*?)\"";
    private static final String ENVIRONMENT_NAME_EMPTY = "";

    private static final String PREPACK_SETTING_PATH = "com.ericsson.cms.neptune.prepack";
    private static final String PRODUCT_NAME = "productName";
    private static final String PRODUCT_VERSION = "productVersion";
    
    /**
     * This is instance state on the singleton, shared by every caller. loadEnvironmentName resets
     * it, lets readEnvironmentNameFromSetting set it, and checks it right after; it runs for one
     * caller at a time, which also keeps the HTTP client to one request at a time.
     */
    private boolean dispalyEnvironmentName = false;
    private final HttpClient httpClient = new HttpClient();
    /**
     * Used by both JSON readers; loadProductFeildValue is not synchronized, and Jackson allows
     * concurrent readValue calls on a mapper that is not reconfigured.
     */
    private final ObjectMapper objectMapper = new ObjectMapper();
    
    private EnvironmentUtil()
    {
    }

    /**
     * The JVM initialises this class, and so creates the single instance, on the first call to
     * getEnvironmentUtil, once even under concurrent calls.
     */
    private static class EnvironmentUtilHolder
    {
        private static EnvironmentUtil environmentUtil = new EnvironmentUtil();
    }
    
    public static String getEnvironmentNameSettingPath()
    {
        return ENVIRONMENT_NAME_SETTING_PATH;
    }
    
    public static String getPrepackSettingPath()
    {
        return PREPACK_SETTING_PATH;
    }
    
    public static String getProductName()
    {
        return PRODUCT_NAME;
    }
    
    public static String getProductVersion()
    {
        return PRODUCT_VERSION;
    }
    
    public static EnvironmentUtil getEnvironmentUtil()
    {
        return EnvironmentUtilHolder.environmentUtil;
    }
    
    public static String getProductFeildValue( String json, String productFeild )
    {
        return EnvironmentUtil.getEnvironmentUtil().loadProductFeildValue( json, productFeild );
    }
    
    public String loadProductFeildValue( String json, String productFeild )
    {
        String productFeildValue = "";
        if ( Strings.isNullOrEmpty( json ) )
        {
            return productFeildValue;
        }
        try
        {
            @SuppressWarnings( "unchecked" )
            Map<String, Object> settings = objectMapper.readValue( json, Map.class );
            // Reached for the JSON literal null, which readValue turns into null, and for an empty
            // object.
            if ( settings == null || settings.isEmpty() )
            {
                LOGGER.debug( productFeild + " read setting fail." );
                return productFeildValue;
            }
            // A missing key returns null rather than the empty string, and a non-string value such
            // as a number makes this cast throw ClassCastException, which the IOException handler
            // does not catch.
            return  ( (String) settings.get( productFeild ) );
        }
        catch ( IOException e )
        {
            // Malformed JSON, or a top-level array that cannot map to a Map, arrives here as an
            // IOException.
            LOGGER.error( "error when fetching " + productFeild + "", e );
        }
        return productFeildValue;
    }

    public static String getEnvironmentName( String json )
    {
        return EnvironmentUtil.getEnvironmentUtil().loadEnvironmentName( json );
    }

    public synchronized String loadEnvironmentName( String json )
    {
        String environmentNameText = ENVIRONMENT_NAME_EMPTY;
        // Without this reset, a true left by an earlier call would let a later call with display
        // off go on to return text or query the endpoint.
        dispalyEnvironmentName = false;
        environmentNameText = readEnvironmentNameFromSetting( json );
        if ( !dispalyEnvironmentName )
        {
            return ENVIRONMENT_NAME_EMPTY;
        }
        // Display on with no text, for example only the flag key set to true, falls back to the
        // datacenter lookup, whose result is returned as is, possibly empty.
        if ( Strings.isNullOrEmpty( environmentNameText ) )
        {
            environmentNameText = getEnvironmentNameFromDataCenters();
        }
        return environmentNameText;
    }

    private String readEnvironmentNameFromSetting( String json )
    {
        if ( Strings.isNullOrEmpty( json ) )
        {
            return ENVIRONMENT_NAME_EMPTY;
        }
        try
        {
            @SuppressWarnings( "unchecked" )
            Map<String, Object> settings = objectMapper.readValue( json, Map.class );
            if ( settings == null || settings.isEmpty() )
            {
                LOGGER.debug( "loadEnvironmentName read setting fail." );
                return ENVIRONMENT_NAME_EMPTY;
            }
            // Only the value true, as a string in any case or as a JSON boolean, turns display on.
            String isShowEnvironmentName = String.valueOf( settings.get( ENVIRONMENT_NAME_DISPALY ) );
            // A missing flag key gives String.valueOf(null), which is "null" and parses as false.
            if ( !Boolean.parseBoolean( isShowEnvironmentName ) )
            {
                return ENVIRONMENT_NAME_EMPTY;
            }
            // Set before the text is read, so the flag stays true even when the text key is
            // absent, which is what lets the caller fall back.
            dispalyEnvironmentName = true;
            return ( (String) settings.get( ENVIRONMENT_NAME_DISPALY_TEXT ) );
        }
        catch ( IOException e )
        {
            LOGGER.error( "error when fetching environment Name", e );
        }
        return ENVIRONMENT_NAME_EMPTY;
    }

    private String getEnvironmentNameFromDataCenters()
    {
        GetMethod get = new GetMethod( ENVIRONMENT_NAME_DATA_CENTERS_URL );
        String userResponse = sendHttpMethod( get );
        // Covers both a failed request and a 200 reply whose body is empty or null.
        if ( Strings.isNullOrEmpty( userResponse ) )
        {
            return ENVIRONMENT_NAME_EMPTY;
        }
        return getDataCenterFromString( userResponse );
    }

    private String getDataCenterFromString( String text )
    {
        // Compiled on every call; find takes only the first match, so with several entries the
        // first datacenter wins.
        Pattern pattern = Pattern.compile( ENVIRONMENT_NAME_DATACENTER );
        Matcher matcher = pattern.matcher( text );
        if ( matcher.find() )
        {
            return matcher.group( 1 );
        }
        return ENVIRONMENT_NAME_EMPTY;
    }

    private String sendHttpMethod( HttpMethodBase method )
    {
        try
        {
            int responseCode = httpClient.executeMethod( method );
            // Read before the status check so that the body of an error reply can be logged.
            String responseBody = method.getResponseBodyAsString();
            if ( responseCode == 200 )
            {
                return responseBody;
            }
            else
            {
                LOGGER.error( "HTTP request returned unexpected response. " +
                              "Response Code: " + responseCode + ", " +
                              "Message: " + responseBody );
            }
        }
        catch ( Exception e )
        {
            LOGGER.error( "An exception was thrown while sending the HTTP request", e );
        }
        finally
        {
            // Runs on success, error status and exception alike, releasing the shared client's
            // connection before the next request.
            method.releaseConnection();
        }
        return ENVIRONMENT_NAME_EMPTY;
    }
    
}
