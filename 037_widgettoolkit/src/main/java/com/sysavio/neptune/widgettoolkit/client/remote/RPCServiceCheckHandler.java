package com.sysavio.neptune.widgettoolkit.client.remote;

import com.google.gwt.core.client.GWT;
import com.google.gwt.http.client.Request;
import com.google.gwt.http.client.RequestBuilder;
import com.google.gwt.http.client.RequestCallback;
import com.google.gwt.http.client.RequestException;
import com.google.gwt.http.client.Response;
import com.google.gwt.user.client.Cookies;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.Window;
import com.sysavio.neptune.widgettoolkit.client.util.MessageBundleUtil;
import com.sysavio.neptune.widgettoolkit.client.util.StringUtils;
import com.sysavio.neptune.widgettoolkit.client.widget.WidgetConstants;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.BusyIndicator;

import java.util.logging.Logger;

/**
 * This handler is triggered when RPC service calls fail; it starts the service check timer
 * and a busy indicator to notify the user that the service is unavailable.
 */

public class RPCServiceCheckHandler {
    
    /**
     * 1,800,000 ms. With 5 s ticks and totalRetryTime starting at 5,000, the 360th tick reaches
     * 1,805,000 and reloads the page, about 30 minutes in.
     */
    private static final int MAX_RETRY_TIME = 30*60*1000;//30 minutes
    //Session timeout flag in Cookie, to identify the session is expired .
    public static final String SESSION_TIMEOUT_FLAG = "_ste=0";

    /*
    *
    * If multiple RPC services are called in page load stage and all of them fail, each would
    * start the service check alarm. To avoid starting the timer again and again,
    * a counter limits how many times the service check is started.
    *
     */
    private static int serviceUnhandleRPCCounter = 0;
    private Logger logger = Logger.getLogger("RPCServiceCheckHandler");
    //wait for initial 5 seconds until to check again if the service is available.
    private int serviceCheckSleepTime = 5 * 1000;
    private long totalRetryTime = serviceCheckSleepTime;
    private Timer serviceCheckTimer;
    private BusyIndicator busyIndicator;
    private String serviceUrl;
    private WidgetConstants constants = GWT.create(WidgetConstants.class);

    public static int getServiceUnhandleRPCCounter(){
        return serviceUnhandleRPCCounter;
    }

    /**
     * Returns the value before incrementing.
     */
    public static int inCrementRPCCounter(){
        return serviceUnhandleRPCCounter++;
    }

    public void handleUnavailableService(String url) {
        serviceUrl = url;
        handleUnavailableService();
    }

    public void handleUnavailableService() {
        // The counter is static and only ever incremented, so at most two checks start per page
        // load across all instances.
        if(serviceUnhandleRPCCounter < 2) {
            inCrementRPCCounter();
            retryingCheckUnavailableService();
        }
    }

    /**
     * Periodically checks whether the service can be reached again.
     */
    private void retryingCheckUnavailableService() {
        // Cancels any earlier timer first, so one instance never runs two timers at once.
        closeAlertWidget();
        serviceCheckTimer = new Timer() {
            @Override
            public void run() {
                totalRetryTime+=serviceCheckSleepTime;
                if(totalRetryTime > MAX_RETRY_TIME){
                    logger.info("Beyond the max try time: totalRetryTime>"+totalRetryTime + ":MAX_RETRY_TIME");
                    closeAlertWidget();
                    //service still not available after the max retry time, reload the page
                    Window.Location.reload();
                    return;
                }
                // The "rsk" timestamp makes each URL unique, so a cached response can't answer the
                // check.
                String checkUrl = getServiceURL() + getConcatSymbol(getServiceURL()) + "rsk=" + System.currentTimeMillis();
                logger.info("checkUrl:" + checkUrl);
                RequestBuilder rb = new RequestBuilder(RequestBuilder.GET,
                        checkUrl);
                try {
                    //callback when response comes
                    rb.sendRequest(null, addResponseCallback());
                } catch (RequestException e) {
                    // A failed send is only logged; the timer keeps polling.
                    logger.info("RequestException : " + e.getMessage());
                }
            }
        };
        showServiceUnavailableAlert();
        // The first check runs after one period, 5 s.
        serviceCheckTimer.scheduleRepeating(serviceCheckSleepTime);
    }

    protected String getServiceURL() {
        // Without a given URL, the current page itself is polled.
        return serviceUrl == null ? Window.Location.getHref() : serviceUrl;
    }

    /**
     * Sets cookie "_ste" to "0" for path "/" with no expiry, so it lasts the browser session, then
     * reloads.
     */
    public void reloadBrowser() {
        //To mark the session is restored.
        Cookies.setCookie(RPCServiceCheckHandler.SESSION_TIMEOUT_FLAG.split("=")[0], RPCServiceCheckHandler.SESSION_TIMEOUT_FLAG.split("=")[1], null, null, "/", false);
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
            @Override
            public void onResponseReceived(Request request, Response response) {
                logger.info("Get service check response:" + response.getStatusCode());
                // Only 200 counts as recovered; any other status keeps the timer running and the
                // alert shown.
                if (response.getStatusCode() == 200) {
                    closeAlertWidget();

                    reloadBrowser();

                } else {
                    showServiceUnavailableAlert();
                }
            }

            @Override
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
        String msg = MessageBundleUtil.getNeptuneLocaleLabel("serviceIsNotAvailable", constants.serviceIsNotAvailable());

        //If there is one busy indicator running, just reset its message and ignore current request.
        if (BusyIndicator.resetAlertMsgForFirstLiveIndicator(msg)) return;
        if (busyIndicator == null) {

            logger.warning("Create new BusyIndicator...");
            busyIndicator = new BusyIndicator();
            busyIndicator.setAlertMessage(msg).center();
        } else {
            busyIndicator.show();
        }

    }
}
