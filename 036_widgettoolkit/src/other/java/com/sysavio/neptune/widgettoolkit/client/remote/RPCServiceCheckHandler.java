/*
 * Shows a busy alert when a server call finds the service down, then probes the service URL every
 * five seconds. A 200 reply sets a cookie and reloads the page, and after about thirty minutes of
 * failed probes the page reloads anyway. The timer, the alert and the retry total belong to one
 * instance, but the count of started checks is static.
 */
package com.sysavio.neptune.widgettoolkit.client.remote;

import com.google.gwt.http.client.Request;
import com.google.gwt.http.client.RequestBuilder;
import com.google.gwt.http.client.RequestCallback;
import com.google.gwt.http.client.RequestException;
import com.google.gwt.http.client.Response;
import com.google.gwt.user.client.Cookies;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.Window;
import com.sysavio.neptune.widgettoolkit.client.util.StringUtils;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.BusyIndicator;

import java.util.logging.Logger;

/**
 * RPCService error handler to handle service un-available event
 * 
 */
public class RPCServiceCheckHandler {

	private Logger logger = Logger.getLogger("RPCServiceCheckHandler");

	private int serviceCheckSleepTime = 5000;// 5 seconds
	public static final String SESSION_TIMEOUT_FLAG = "_ste=0";
	/**
	 * Starts at one interval and grows by one interval per tick, so it passes MAX_RETRY_TIME on
	 * the 360th tick: 5000 + 360 × 5000 = 1,805,000 ms.
	 */
	private long totalRetryTime = serviceCheckSleepTime;// 5 seconds
	private final static int MAX_RETRY_TIME = 1000 * 60 * 30;// 30 mins

	private Timer serviceCheckTimer;

	/**
	 * Shared by all instances and never lowered here, so at most two checks start per page load.
	 */
	private static int serviceUnhandleRPCCounter = 0;

	private BusyIndicator busyIndicator;

	private String serviceUrl;

	public static int getServiceUnhandleRPCCounter() {
		return serviceUnhandleRPCCounter;
	}

	public static int inCrementRPCCounter() {
		return serviceUnhandleRPCCounter++;
	}

	/**
	 * handleUnavailableService with give service url
	 * 
	 * @param url
	 */
	public void handleUnavailableService(String url) {
		this.serviceUrl = url;
		handleUnavailableService();
	}

	/**
	 * handleUnavailableService; for NO parameters.
	 */
	public void handleUnavailableService() {
		if (serviceUnhandleRPCCounter < 2) {
			inCrementRPCCounter();
			retryingCheckUnavailableService();
		}
	}

	private void retryingCheckUnavailableService() {
		// clear the alertive widget
		closeAlertWidget();

		// closeAlertWidget above has already cancelled this instance's earlier timer, so only the
		// new timer keeps running.
		serviceCheckTimer = new Timer() {
			public void run() {
				totalRetryTime += serviceCheckSleepTime;
				if (totalRetryTime > MAX_RETRY_TIME) {
					logger.info("Beyond the max try time: totalRetryTime>"
							+ totalRetryTime + ":MAX_RETRY_TIME");
					closeAlertWidget();
					Window.Location.reload();
				} else {
					// Appends a changing rsk parameter, so "/app" becomes "/app?rsk=<millis>" and
					// "/app?a=1" becomes "/app?a=1&rsk=<millis>".
					String checkUrl = getServiceURL()
							+ getConcatSymbol(getServiceURL())
							+ "rsk=" + System.currentTimeMillis();
					logger.info("checkUrl:" + checkUrl);

					// retry using a different URL each time to make sure we
					// don't
					// get the same cached data.
					RequestBuilder rb = new RequestBuilder(
							RequestBuilder.GET, checkUrl);
					try {
						rb.sendRequest(null, addResponseCallback());
					} catch (RequestException e) {
						logger.info("RequestException : " + e.getMessage());
					}
				}
			}
		};

		showServiceUnavailableAlert();
		// The alert appears at once, but the first probe runs only after one full interval.
		serviceCheckTimer.scheduleRepeating(serviceCheckSleepTime);
	}

	protected String getServiceURL() {
		return this.serviceUrl == null ? Window.Location.getHref() : this.serviceUrl;
	}

	/**
	 * Refresh the browser for checked service is available
	 */
	public void reloadBrowser() {
		// Sets _ste=0 for path "/" with no expiry date, matching SESSION_TIMEOUT_FLAG, before the
		// page reloads.
		Cookies.setCookie("_ste", "0", null,
				null, "/", false);
		Window.Location.reload();
	}

	private void closeAlertWidget() {
		if (serviceCheckTimer != null) {
			serviceCheckTimer.cancel();
		}

		if (busyIndicator != null) {
			busyIndicator.hide();
		}
	}

	private RequestCallback addResponseCallback() {
		return new RequestCallback() {
			public void onResponseReceived(Request request, Response response) {
				logger.info("Get service check response:"
						+ response.getStatusCode());
				// Only status 200 stops the timer and reloads. Any other status or a transport
				// error shows the alert again while the timer keeps probing.
				if (response.getStatusCode() == Response.SC_OK) {
					closeAlertWidget();
					reloadBrowser();
				} else {
					showServiceUnavailableAlert();
				}
			}

			public void onError(Request request, Throwable exception) {
				logger.severe("rbq erro:" + exception.getMessage());
				showServiceUnavailableAlert();
			}
		};
	}

	private String getConcatSymbol(String href) {
		return StringUtils.trimToEmpty(href).contains("?") ? "&" : "?";
	}

	private void showServiceUnavailableAlert() {
		String msg = "Service is not available. Please wait...";
		// When this static call returns true, this instance neither creates nor shows its own
		// indicator.
		if (BusyIndicator.resetAlertMsgForFirstLiveIndicator(msg)) {
			return;
		}
		
		if (busyIndicator == null) {
			logger.warning("Create new BusyIndicator...");
			busyIndicator = new BusyIndicator();
			busyIndicator.setAlertMessage(msg).center();
		} else {
			busyIndicator.show();
		}
	}


}
