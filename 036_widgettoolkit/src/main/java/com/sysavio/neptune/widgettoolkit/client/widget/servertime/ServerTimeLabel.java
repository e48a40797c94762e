package com.sysavio.neptune.widgettoolkit.client.widget.servertime;

import com.google.gwt.core.client.GWT;
import com.google.gwt.i18n.client.DateTimeFormat;
import com.google.gwt.user.client.Timer;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.servertime.internal.IServerTimeService;
import com.sysavio.neptune.widgettoolkit.client.widget.servertime.internal.IServerTimeServiceAsync;
import com.sysavio.neptune.widgettoolkit.client.widget.servertime.internal.ServerTime;

import java.util.Date;

/**
 * A label showing the current time of the server, in the server's time zone. The server time is
 * fetched when the label is shown and every few minutes after; in between the label counts on
 * from the difference between the server clock and the browser clock, once a second.
 */
public class ServerTimeLabel extends LabelWidget {

    /** Milliseconds between two updates of the text. */
    private static final int DISPLAY_PERIOD = 1000;

    /** Milliseconds between two fetches of the server time. */
    private static final int SYNCHRONIZATION_PERIOD = 5 * 60 * 1000;

    private final IServerTimeServiceAsync service = (IServerTimeServiceAsync) GWT.create(IServerTimeService.class);

    private DateTimeFormat displayFormat = DateTimeFormat.getFormat(ServerTime.INTERNAL_DATETIME_PATTERN);

    /** The last server time fetched; null until the first answer. */
    private ServerTime serverTime = null;

    /** Server clock minus browser clock, in milliseconds. */
    private long clockOffset = 0;

    private final Timer displayTimer = new Timer() {
        @Override
        public void run() {
            updateText();
        }
    };

    private final Timer synchronizationTimer = new Timer() {
        @Override
        public void run() {
            synchronize();
        }
    };

    public ServerTimeLabel() {
        super();
    }

    /**
     * Sets the pattern the time is shown with, as used by {@link DateTimeFormat}. A null or empty
     * pattern keeps the current one.
     *
     * @param pattern the date pattern to use for display
     */
    public void setDisplayPattern(String pattern) {
        if (pattern == null || pattern.trim().isEmpty()) {
            return;
        }
        displayFormat = DateTimeFormat.getFormat(pattern);
        updateText();
    }

    @Override
    protected void onLoad() {
        super.onLoad();
        synchronize();
        displayTimer.scheduleRepeating(DISPLAY_PERIOD);
        synchronizationTimer.scheduleRepeating(SYNCHRONIZATION_PERIOD);
    }

    @Override
    protected void onUnload() {
        displayTimer.cancel();
        synchronizationTimer.cancel();
        super.onUnload();
    }

    private void synchronize() {
        service.getCurrentTime(new NeptuneAsyncCallback<ServerTime>() {
            @Override
            public void onNeptuneFailure(Throwable caught) {
                // The label keeps counting from the last server time it had.
            }

            @Override
            public void onNeptuneSuccess(ServerTime result) {
                serverTime = result;
                clockOffset = result.getTime() - System.currentTimeMillis();
                updateText();
            }
        });
    }

    private void updateText() {
        if (serverTime == null) {
            return;
        }
        Date now = new Date(System.currentTimeMillis() + clockOffset);
        setText(displayFormat.format(now, serverTime.getTimeZone()));
    }
}
