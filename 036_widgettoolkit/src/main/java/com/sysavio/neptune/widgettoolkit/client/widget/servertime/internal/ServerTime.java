package com.sysavio.neptune.widgettoolkit.client.widget.servertime.internal;

import com.google.gwt.core.shared.GWT;
import com.google.gwt.i18n.client.DateTimeFormat;
import com.google.gwt.i18n.client.TimeZone;
import com.google.gwt.user.client.rpc.IsSerializable;

import java.io.Serializable;
import java.util.Date;

/**
 * Data object to package information about the time on the server.
 */

public class ServerTime implements Serializable, IsSerializable {
    private static final long serialVersionUID = 3188342335151863797L;

    private int timeZoneOffset;
    private long time;
    private String dateString;
    
    public static final String INTERNAL_DATETIME_PATTERN = "dd-MM-yyyy HH:mm:ss";
    
    /** Empty constructor for serialization. */
    protected ServerTime() {
    }
    
    public ServerTime(int timeZoneOffset, Date currentTime, String dateString) {
        
        // Only the server may build one, because GWT.isClient() is true in browser code.
        if (GWT.isClient()) {
            throw new RuntimeException("Cannot construct this object on the client.");
        }

        // currentTime must not be null; only its millisecond value is kept.
        this.time = currentTime.getTime();
        this.timeZoneOffset = timeZoneOffset;
        this.dateString = dateString;
    }

    /** Copy constructor. */
    public ServerTime(ServerTime other) {
        
        this.timeZoneOffset = other.timeZoneOffset;
        this.time = other.time;
        this.dateString = other.dateString;
    }
    
    
    public long getTime() {
        return time;
    }

    /** 
     * Returns the server timezone, built from the stored offset.
     */
    public TimeZone getTimeZone() {
        // GWT reads this int as an offset in minutes.
        return TimeZone.createTimeZone(timeZoneOffset);
    }
    
    /**
     * Returns the formated string version of the server time. This is provided as convenience in 
     * case a Date with the local browser timezone is not desired.
     */
    public String getDateString() {
        return dateString;
    }
    
    public Date getDate() {
        DateTimeFormat fmt = DateTimeFormat.getFormat(INTERNAL_DATETIME_PATTERN);
        
        // parseStrict throws if dateString does not match INTERNAL_DATETIME_PATTERN exactly. The
        // wall-clock text is read in the browser's timezone, so the Date can differ from
        // getTime().
        return fmt.parseStrict(dateString);
    }
}
