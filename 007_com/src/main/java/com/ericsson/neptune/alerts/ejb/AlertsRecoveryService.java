/*
 * Runs alert recovery actions by sending HTTP POST requests on a shared pool of ten threads and
 * hands back futures that hold each request's outcome. Both recover and recoverAll turn options
 * into tasks through createFixRecoveryOptionTask, which accepts only non-null options of the
 * Command type. Each task resolves a relative URL against the local default base, posts the
 * parameters as JSON, and yields the HTTP status code as a string, or an empty string when no
 * response was obtained. stop shuts the pool down when the singleton is destroyed, and the
 * executor refuses any later submission.
 */
package com.ericsson.neptune.alerts.ejb;

import com.ericsson.neptune.alerts.entity.RecoveryOption;
import com.ericsson.neptune.alerts.entity.RecoveryOptionType;
import com.sysavio.neptune.alerts.service.IAlertsRecoveryService;

import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.annotation.PreDestroy;
import javax.ejb.ConcurrencyManagement;
import javax.ejb.ConcurrencyManagementType;
import javax.ejb.Local;
import javax.ejb.Singleton;
import javax.ejb.Startup;

import org.apache.log4j.Logger;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * Bean-managed concurrency means the container puts no locks around these methods, so concurrent
 * callers submit straight into the shared executor.
 */
@Startup
@Singleton(name = "Neptune:service=com.sysavio.neptune.alerts.service.IAlertsRecoveryService")
@ConcurrencyManagement(ConcurrencyManagementType.BEAN)
@Local(IAlertsRecoveryService.class)
public class AlertsRecoveryService implements IAlertsRecoveryService {

	private static final Logger logger = Logger.getLogger(AlertsRecoveryService.class);

	private static final String DEFAULT_BASE_URL = "https://localhost:8443";

	/**
	 * A fixed pool of ten threads is shared by every call, and tasks beyond ten wait in the pool's
	 * queue.
	 */
	private ExecutorService executorService = Executors.newFixedThreadPool(10);
	
	//Sets timeout to 30 sec for connection.
	private int connTimeout = 30000;
	
	//Sets timeout to 60 sec for read operation.	
	private int readTimeout = 60000;
	
	@Override
	public Future<String> recover(RecoveryOption recoveryOption) {
		FixRecoveryOptionTask task = createFixRecoveryOptionTask(recoveryOption);
		// An option that yields no task still gets a future, which completes with an empty string,
		// so callers handle skipped and failed recoveries the same way.
		if (task == null) {
			return executorService.submit(new Callable<String>() {
				public String call() {
					return "";
				}
			});
		}
		return executorService.submit(task);
	}

    @Override
    public List<Future<String>> recoverAll(List<RecoveryOption> recoveryOptions) throws InterruptedException {
        List<FixRecoveryOptionTask> tasks = new ArrayList<FixRecoveryOptionTask>();
        for (RecoveryOption option : recoveryOptions) {
            FixRecoveryOptionTask task = createFixRecoveryOptionTask(option);
            if (task != null) {
            	 tasks.add(createFixRecoveryOptionTask(option));
            }
        }
        // Options that produce no task are dropped, so the returned list can be shorter than the
        // input and its indexes need not match it. invokeAll blocks the caller until every task is
        // done.
        return executorService.invokeAll(tasks);
    }

    /**
     * Returns null instead of throwing for a null option, for a type other than Command, or for a
     * URL that URI cannot parse, which is logged.
     */
    private FixRecoveryOptionTask createFixRecoveryOptionTask(RecoveryOption option) {
		if (option != null && option.getType() == RecoveryOptionType.Command) {
			try {
				return new FixRecoveryOptionTask(option.getUrl(), option.getParameters());
			} catch (Exception e) {
				logger.error("An error occured while creating the FixRecoveryOptionTask for RecoveryOption: " + option + ", Error: " + e);
			}
		}

		return null;
	}

	@PreDestroy
	public void stop() {
		// shutdownNow interrupts running requests and discards queued ones.
		executorService.shutdownNow();
	}


	private final class FixRecoveryOptionTask implements Callable<String> {

		private String url;
		private Map<String, String> params;

		public FixRecoveryOptionTask(String url, Map<String, String> parameters) throws URISyntaxException {
			URI uri = new URI(url);
			if (uri.isAbsolute()) {
				this.url = url;
			} else {
				this.url = DEFAULT_BASE_URL + url;
			}

			this.params = parameters;
		}

		@Override
		public String call() throws Exception {
			return sendRecoveryRequest();
		}

		private String sendRecoveryRequest() {

			logger.info("Executing recovery request for Url: " + url + ", params: " + params);

			HttpURLConnection conn = null;
			try {
				URL url = new URL(this.url);
				conn = (HttpURLConnection) url.openConnection();
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/json");
				conn.setConnectTimeout(connTimeout);
				conn.setReadTimeout(readTimeout);
				
				final ObjectMapper mapper = new ObjectMapper();
				final String jsonString = mapper.writeValueAsString(params);

				OutputStreamWriter osw = new OutputStreamWriter(conn.getOutputStream());
				osw.write(jsonString);
				osw.close();

				// Only 202 is logged as success, but any code is returned, so callers must check
				// the value themselves.
				if (conn.getResponseCode() == 202) {
					logger.info("Alert recovery URL: " + this.url + ", returned successfully.");
				} else {
					logger.info("Alert recovery URL:" + this.url + " connection failed: HTTP error code : "
					        + conn.getResponseCode() + " response message:" + conn.getResponseMessage());
				}
				// Yields, for example, "202" or "500", whereas the catch blocks return "" when no
				// status could be read.
				return Integer.toString(conn.getResponseCode());

			} catch (SocketTimeoutException  e) {
				logger.error(this.url + " connection timed out:" + e.getMessage());
				return "";
			} catch (Exception e) {
				logger.error("Error occurred sending recover request to url: " + this.url + ", parameters: " + params
						+ ", Error: " + e);
				return "";
			} finally {
				// Runs on every path once a connection was opened, including after exceptions.
				if (conn != null) {
					conn.disconnect();
				}
			}
		}
	}
}
