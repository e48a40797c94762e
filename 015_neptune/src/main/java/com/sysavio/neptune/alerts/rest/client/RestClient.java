/*
 * Fetches alerts over HTTP GET as a JSON string, using a CommonHttpClient that is either injected
 * beforehand or built on first use from the configured timeouts with certificate SSL mode. The
 * deprecated getJsonAlerts only delegates to getAlerts.
 */
package com.sysavio.neptune.alerts.rest.client;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.Maps;
import com.mirovio.neptune.common.http.CommonHttpClient;
import com.mirovio.neptune.common.http.ResponseEntity;
import com.mirovio.neptune.common.http.SSLMode;
import com.mirovio.neptune.common.http.util.HttpMethod;

import java.util.Map;

public class RestClient {
	/**
	 * Both defaults are always replaced by the constructor's arguments.
	 */
	int connTimeout = 2000;
	int readTimeout = 4000;
	private CommonHttpClient httpClient;

	/**
	 * The read timeout comes first and the connection timeout second, the reverse of the field
	 * order.
	 */
	public RestClient(int readTimeout, int connTimeout) {
		this.readTimeout = readTimeout;
		this.connTimeout = connTimeout;
	}

	/**
	 * @deprecated use {@link #getAlerts(String)}
	 */
	@Deprecated
	public String getJsonAlerts(String url) {
		return getAlerts(url);
	}

	public String getAlerts(String url) {
		Map<String, String> headers = Maps.newHashMap();
		headers.put("Accept", "application/json");
		ResponseEntity response = getHttpClient().sendHttpRequest(url, null, HttpMethod.GET, headers);
		// The field is non-null here because getHttpClient() on the line above assigned it if it
		// was unset.
		httpClient.validateResponse(response);
		return response.getBody();
	}

	/**
	 * The timeouts are read only when the client is first built, so changing them afterwards has
	 * no effect on it.
	 */
	public CommonHttpClient getHttpClient() {
		if (httpClient == null) {
			httpClient = new CommonHttpClient.CommonHttpClientBuilder().connectionTimeOut(connTimeout)
					.socketTimeOut(readTimeout).sslMode(SSLMode.CERT).build();
		}
		return httpClient;
	}

	@VisibleForTesting
	public void setHttpClient(CommonHttpClient httpClient) {
		this.httpClient = httpClient;
	}
}
