package com.sysavio.neptune.widgettoolkit.server.servertime;

import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;
import com.sysavio.neptune.widgettoolkit.client.widget.servertime.internal.IServerTimeService;
import com.sysavio.neptune.widgettoolkit.client.widget.servertime.internal.ServerTime;
import com.sysavio.neptune.widgettoolkit.server.remote.NeptuneRemoteService;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Server side service telling the client the current time of the server.
 */
public class ServerTimeService implements NeptuneRemoteService, IServerTimeService {

	@Override
	public String getRelativePath() {
		// Must equal the @RemoteServiceRelativePath on IServerTimeService, or client requests will
		// not map to this service.
		return "service/neptune/IServerTimeService";
	}

	@Override
	public Class<?> getServiceImplementation() {
		return this.getClass();
	}

	/**
	 * Returns the current time with the offset of the server's time zone at this moment (daylight
	 * saving included) and the time as text in that zone.
	 */
	@Override
	public ServerTime getCurrentTime() throws NeptuneException {
		Date now = new Date();
		TimeZone timeZone = TimeZone.getDefault();
		// GWT counts the offset in minutes west of UTC, the opposite sign of Java's.
		int timeZoneOffset = -timeZone.getOffset(now.getTime()) / (60 * 1000);
		SimpleDateFormat format = new SimpleDateFormat(ServerTime.INTERNAL_DATETIME_PATTERN);
		format.setTimeZone(timeZone);
		return new ServerTime(timeZoneOffset, now, format.format(now));
	}
}
