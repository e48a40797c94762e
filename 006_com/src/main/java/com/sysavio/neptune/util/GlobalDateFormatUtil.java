package com.sysavio.neptune.util;

import com.sysavio.neptune.configuration.service.IConfigurationService;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.Locale;

/**
 * 
 * The utils for global date and time format.
 * <p>
 * It provides methods that parse and format {@link java.time.LocalDateTime LocalDateTime}, {@link java.time.LocalDate
 * LocalDate}, {@link java.time.LocalTime LocalTime} and {@link java.util.Date Date} to {@link java.lang.String String}
 * and vice versa, either according to the global date and time format stored in <code>configuration</code> or
 * according to a given pattern.
 * </p>
 */
public class GlobalDateFormatUtil
{
    /**
     * Configuration path and keys that hold the global date and time patterns. The values must be
     * DateTimeFormatter patterns.
     */
    public static final String DATE_TIME_PATH = "com.ericsson.cms.neptune.datetime";
    public static final String DATE_FORMAT_KEY = "global_date_format";
    public static final String TIME_FORMAT_KEY = "global_time_format";

    /**
     * Captured once when the class loads, so later changes to the JVM default zone are not seen.
     * Every Date conversion in this class uses this zone.
     */
    public static final ZoneId DEFAULT_ZONE = ZoneId.systemDefault();
    public static final String COMMON_DATE_TIME_FORMART = "yyyy-MM-dd HH:mm:ss";
    public static final String COMMON_DATE_FORMAT = "yyyy-MM-dd";
    public static final String COMMON_TIME_FORMAT = "HH:mm:ss";
    /**
     * 'hh' is the 12-hour clock, 01 to 12, and needs 'a' to be unambiguous. The AM/PM text comes
     * from the default locale.
     */
    public static final String TIME_FORMAT_WITH_AMPM = "hh:mm:ss a";
    public static final String HOUR_MIUTE_FORMAT = "HH:mm";
    public static final String HOUR_MIUTE_FORMAT_WITH_AMPM = "hh:mm a";
    public static final String ES_DATE_TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS";
    public static final String DATE_TIME_FORMAT_WITH_T_DELIMITER = "yyyy-MM-dd'T'HH:mm:ss";
    /**
     * Uses ':' before the milliseconds. This is the same delimiter enhanceMilliSecondPattern
     * inserts.
     */
    public static final String WORK_ORDER_DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss:SSS";
    /**
     * Six 'S' letters give microsecond precision.
     */
    public static final String DB_DATE_TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSSSS";
    public static final String SCHEDULE_DATE_TIME_FORMAT = "EEE, MMM d, yyyy h:mm a";
    public static final String AMPM_FORMAT = "a";
    public static final String MILISECOND_FORMAT = "SSS";
    public static final String MILISECOND_WITH_DELIMITER_FORMAT = ":" + MILISECOND_FORMAT;
    public static final String SECONDS_FORMAT = "ss";
    public static final String DATE_TIME_DELIMITER = " ";
    
    /**
     * Resolved lazily on first use. Because it is protected and static, a value can be assigned
     * beforehand, and that value is then used instead of injection.
     */
    protected static IConfigurationService configurationService;

    private GlobalDateFormatUtil()
    {

    }

    /**
     * Format the java.util.Date to String with the global date-time format.
     * 
     * @param date
     */
    public static String formatDateTime( Date date )
    {
        // The wall-clock time is taken in DEFAULT_ZONE. A null date throws NullPointerException.
        LocalDateTime localDateTime = LocalDateTime.ofInstant( date.toInstant(), DEFAULT_ZONE );
        return formatDateTime( localDateTime );
    }

    /**
     * Format the date to String by pattern.
     * 
     * @param date
     * @param pattern
     */
    public static String formatDateTime( Date date, String pattern )
    {
        LocalDateTime localDateTime = LocalDateTime.ofInstant( date.toInstant(), DEFAULT_ZONE );
        return formatDateTime( localDateTime, pattern );
    }

    /**
     * Format the date to String by pattern and locale.
     * 
     * @param date
     * @param pattern
     * @param locale
     */
    public static String formatDateTime( Date date, String pattern, Locale locale )
    {
        LocalDateTime localDateTime = LocalDateTime.ofInstant( date.toInstant(), DEFAULT_ZONE );
        return formatDateTime( localDateTime, pattern, locale );
    }

    /**
     * Format the java.time.LocalDateTime to String.
     * 
     * @param date
     */
    public static String formatDateTime( LocalDateTime date )
    {
        // The global pattern is read from configuration and a new formatter is built on every
        // call, so configuration changes apply at once.
        return date.format( getDateTimeFormatter() );
    }

    /**
     * Format the java.time.LocalDateTime to String by format.
     * 
     * @param date
     * @param format
     * @return
     */
    public static String formatDateTime( LocalDateTime date, String format )
    {
        return date.format( DateTimeFormatter.ofPattern( format ) );
    }

    /**
     * Format the java.time.LocalDateTime to String by format and local.
     * 
     * @param date
     * @param format
     * @param local
     * @return
     */
    public static String formatDateTime( LocalDateTime date, String format, Locale local )
    {
        return date.format( DateTimeFormatter.ofPattern( format, local ) );
    }

    /**
     * format date-time to String contains milli-seconds.
     * 
     * @param date
     * @param inputPattern
     * @return
     */
    public static String formatDateTimeWithMilliSeconds( Date date, String inputPattern )
    {
        final String pattern = enhanceMilliSecondPattern( inputPattern );
        return formatDateTime( date, pattern );
    }

    /**
     * Format java.util.Date to String with global format of date.
     * 
     * @param date
     * @return
     */
    public static String formatDate( Date date )
    {
        // The calendar day is taken in DEFAULT_ZONE, so the same instant can format as different
        // days on hosts in different zones.
        LocalDate localDate = LocalDateTime.ofInstant( date.toInstant(), DEFAULT_ZONE ).toLocalDate();
        return formatDate( localDate );
    }

    /**
     * 
     * format java.util.Date to String with format.
     * 
     * @param date
     * @param format
     * @return
     */
    public static String formatDate( Date date, String format )
    {
        LocalDate localDate = LocalDateTime.ofInstant( date.toInstant(), DEFAULT_ZONE ).toLocalDate();
        return formatDate( localDate, format );
    }

    /**
     * Format java.time.LocalDate to String with global format.
     * 
     * @param date
     * @return
     */
    public static String formatDate( LocalDate date )
    {
        return date.format( getDateFormatter() );
    }

    /**
     * Format java.time.LocalDate to String with format.
     * 
     * @param date
     * @param format
     * @return
     */
    public static String formatDate( LocalDate date, String format )
    {
        return date.format( DateTimeFormatter.ofPattern( format ) );
    }

    /**
     * format time value in Date to String.
     * 
     * @param date
     * @return
     */
    public static String formatTime( Date date )
    {
        LocalTime localTime = LocalDateTime.ofInstant( date.toInstant(), DEFAULT_ZONE ).toLocalTime();
        return formatTime( localTime );
    }

    /**
     * Format the time value in Date to String by the pattern.
     * 
     * @param date
     * @param pattern
     * @return
     */
    public static String formatTime( Date date, String pattern )
    {
        LocalTime localTime = LocalDateTime.ofInstant( date.toInstant(), DEFAULT_ZONE ).toLocalTime();
        return formatTime( localTime, pattern );
    }

    /**
     * format the time to String by the pattern with milli-seconds even though the pattern without milli-seconds.
     * <p>
     * When the pattern without milli-seconds, this utils will internally add the milli-seconds. For example, if the
     * input pattern is "HH:mm:ss a", internally it will be converted to "HH:mm:ss:SSS a". If the input pattern is
     * "HH:mm:ss", internally it will be converted to "HH:mm:ss:SSS".
     * </p>
     * 
     * @param date
     * @param inputPattern
     * @return
     */
    public static String formatTimeWithMilliSecond( Date date, String inputPattern )
    {
        final String pattern = enhanceMilliSecondPattern( inputPattern );
        return formatTime( date, pattern );
    }

    /**
     * Format LocalTime to String with global format.
     * 
     * @param time
     * @return
     */
    public static String formatTime( LocalTime time )
    {
    	return time.format( getTimeFormatter() );
    }

    /**
     * Format local time to String.
     * 
     * @param time
     * @param format
     * @return
     */
    public static String formatTime( LocalTime time, String format )
    {
        return time.format( DateTimeFormatter.ofPattern( format ) );
    }

    /**
     * parse the date-time string to local date-time with global format.
     * 
     * @param date
     * @return
     */
    public static LocalDateTime parseDateTime( String date )
    {
        // The configured date and time patterns together must yield every LocalDateTime field, or
        // parsing throws DateTimeParseException.
        return LocalDateTime.parse( date, getDateTimeFormatter() );
    }

    /**
     * Parse the date-time string by certain format.
     * 
     * @param date
     * @param format
     * @return
     */
    public static LocalDateTime parseDateTime( String date, String format )
    {
        return LocalDateTime.parse( date, DateTimeFormatter.ofPattern( format ) );
    }

    /**
     * parse the date-time string including milli-seconds to local date-time.
     * <p>
     * When the pattern without milli-seconds, this utils will internally add the milli-seconds. For example, if the
     * input pattern is "HH:mm:ss a", internally it will be converted to "HH:mm:ss:SSS a". If the input pattern is
     * "HH:mm:ss", internally it will be converted to "HH:mm:ss:SSS".
     * </p>
     * 
     * @param date
     * @return
     */
    public static LocalDateTime parseDateTimeWithMilliSecond( String date, String inputPattern )
    {
        // After enhancement the text must carry milliseconds too. With "HH:mm:ss", "10:15:30:123"
        // parses but "10:15:30" throws DateTimeParseException.
        final String format = enhanceMilliSecondPattern( inputPattern );
        return parseDateTime( date, format );
    }

    /**
     * Parse the date string to local date.
     * 
     * @param date
     * @return
     */
    public static LocalDate parseDate( String date )
    {
        return LocalDate.parse( date, getDateFormatter() );
    }

    /**
     * Parse the date string to local date by certain format.
     * 
     * @param date
     * @param format
     * @return
     */
    public static LocalDate parseDate( String date, String format )
    {
        return LocalDate.parse( date, DateTimeFormatter.ofPattern( format ) );
    }

    /**
     * Parse time string to local time.
     * 
     * @param time
     * @return
     */
    public static LocalTime parseTime( String time )
    {
        return LocalTime.parse( time, getTimeFormatter() );
    }

    /**
     * Parse the time string to local time by certain format.
     * 
     * @param time
     * @param format
     * @return
     */
    public static LocalTime parseTime( String time, String format )
    {
        return LocalTime.parse( time, DateTimeFormatter.ofPattern( format ) );
    }

    /**
     * parse the time string including milli-seconds to local time.
     * <p>
     * When the pattern without milli-seconds, this utils will internally add the milli-seconds. For example, if the
     * input pattern is "HH:mm:ss a", internally it will be converted to "HH:mm:ss:SSS a". If the input pattern is
     * "HH:mm:ss", internally it will be converted to "HH:mm:ss:SSS".
     * </p>
     * 
     * @param date
     * @return
     */
    public static LocalTime parseTimeWithMilliSecond( String date, String inputPattern )
    {
        final String format = enhanceMilliSecondPattern( inputPattern );
        return parseTime( date, format );
    }

    /**
     * Parse the date-time embedded in a string of DateTime pattern to a string of DateTime pattern.
     * 
     * @param date
     * @param format1
     * @param format2
     * @return
     */
    public static String changeDateTimeFormat( String date, String format1, String format2 )
    {
        return formatDateTime( parseDateTime( date, format1 ), format2 );
    }

    /**
     * Parse the date embedded in a string of date pattern (not date-time pattern) to a string of date pattern.
     * 
     * @param date
     * @param format1
     * @param format2
     * @return
     */
    public static String changeDateFormat( String date, String format1, String format2 )
    {
        return formatDate( parseDate( date, format1 ), format2 );
    }

    /**
     * Parse the time embedded in string to a time string of certain format.
     * 
     * @param date
     * @param format1
     * @param format2
     * @return
     */
    public static String changeTimeFormat( String date, String format1, String format2 )
    {
        // For example, ("13:05:00", "HH:mm:ss", "hh:mm a") gives "01:05 PM" under an English
        // default locale.
        return formatTime( parseTime( date, format1 ), format2 );
    }

    /**
     * Convert local date-time to date.
     * 
     * @param localDateTime
     * @return
     */
    public static Date fromLocalDateTime( LocalDateTime localDateTime )
    {
        // In a DST gap the time is shifted forward by the gap length. In an overlap the earlier
        // offset is used.
        return Date.from( localDateTime.atZone( DEFAULT_ZONE ).toInstant() );
    }

    /**
     * Convert local date to date.
     * 
     * @param localDate
     * @return
     */
    public static Date fromLocalDate( LocalDate localDate )
    {
        // On a day where midnight does not exist in the zone, the start of the day is the first
        // valid time instead.
        return Date.from( localDate.atStartOfDay( DEFAULT_ZONE ).toInstant() );
    }

    /**
     * 
     * @return java.time.format.DateTimeFormatter of date and time
     */
    public static DateTimeFormatter getDateTimeFormatter()
    {
        return DateTimeFormatter.ofPattern( getDateTimeFormat() );
    }

    /**
     * 
     * @return java.time.format.DateTimeFormatter of date only
     */
    public static DateTimeFormatter getDateFormatter()
    {
        return DateTimeFormatter.ofPattern( getDateFormat() );
    }

    /**
     * 
     * @return java.time.format.DateTimeFormatter of time only
     */
    public static DateTimeFormatter getTimeFormatter()
    {
        return DateTimeFormatter.ofPattern( getTimeFormat() );
    }

    /**
     * Return the global date time format.
     * 
     * @return
     */
    public static String getDateTimeFormat()
    {
        // For example, "yyyy-MM-dd" and "HH:mm:ss" join to "yyyy-MM-dd HH:mm:ss". Both keys must
        // be configured.
        return getDateFormat() + GlobalDateFormatUtil.DATE_TIME_DELIMITER + getTimeFormat();
    }

    /**
     * Return the global date format.
     * 
     * @return
     */
    public static String getDateFormat()
    {
        // Returns null when the key is missing. DateTimeFormatter.ofPattern then throws
        // NullPointerException.
        return (String) getConfigurationService().getProperties( DATE_TIME_PATH ).get( DATE_FORMAT_KEY );
    }

    /**
     * return the global time format.
     * 
     * @return
     */
    public static String getTimeFormat()
    {
        return (String) getConfigurationService().getProperties( DATE_TIME_PATH ).get( TIME_FORMAT_KEY );
    }

    /**
     * enhance the pattern with second field only to be pattern with milli-second.
     * 
     * @param inputPattern
     * @return
     */
    private static String enhanceMilliSecondPattern( String inputPattern )
    {
        // "HH:mm:ss" becomes "HH:mm:ss:SSS". "hh:mm:ss a" loses its last character, is trimmed,
        // and becomes "hh:mm:ss:SSS a". Patterns without "ss", such as "HH:mm", or that already
        // contain "SSS" are returned unchanged. A null pattern throws NullPointerException.
        String pattern = inputPattern;

        // "ss" is case-sensitive, so "SSS" does not count as seconds here.
        if ( pattern.contains( SECONDS_FORMAT ) && !pattern.contains( MILISECOND_FORMAT ) )
        {
            // Don't contains milli-second format
            if ( !pattern.endsWith( AMPM_FORMAT ) )
            {
                // without AM/PM like HH:mm:ss
                pattern += MILISECOND_WITH_DELIMITER_FORMAT;
            }
            else
            {
                // with AM/PM like HH:mm:ss a
                pattern = pattern.substring( 0, pattern.length() - 1 ).trim() + MILISECOND_WITH_DELIMITER_FORMAT + " " +
                          AMPM_FORMAT;
            }
        }

        return pattern;
    }
    
    private static IConfigurationService getConfigurationService()
    {
    	// The lookup is made once and then kept. A value assigned earlier skips it.
    	if ( configurationService == null )
    	{
    		configurationService = InjectionUtil.injectInstance( 
    				"cms/ConfigurationService/local", IConfigurationService.class );
    	}
    	return configurationService;
    }
}
