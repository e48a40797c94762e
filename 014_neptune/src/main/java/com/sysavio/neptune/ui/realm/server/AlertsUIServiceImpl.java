/*
 * Serves the alerts panel of the UI as a remote service. It reads alert totals and alert lists
 * from the aggregation service and turns each Alert and its recovery options into UI items. In the
 * other direction, it turns recovery items chosen in the UI back into RecoveryOption objects for
 * the recovery service, then blocks on the returned futures for their results. Listing alerts
 * needs the View permission and running recoveries needs Fix on the ActionItemsManagement module,
 * checked before any work. The user task count comes from an HTTP client that is built on first
 * use and kept in a field for later calls.
 */
package com.sysavio.neptune.ui.realm.server;

import com.ericsson.neptune.alerts.entity.Alert;
import com.ericsson.neptune.alerts.entity.AlertsSummary;
import com.ericsson.neptune.alerts.entity.RecoveryOption;
import com.ericsson.neptune.alerts.entity.RecoveryOptionType;
import com.ericsson.neptune.i18n.I18nLocaleUtil;
import com.mirovio.neptune.common.http.CommonHttpClient;
import com.mirovio.neptune.common.http.ResponseEntity;
import com.mirovio.neptune.common.http.SSLMode;
import com.mirovio.neptune.common.http.retry.SimpleRetryPolicy;
import com.mirovio.neptune.common.http.util.HttpMethod;
import com.mirovio.neptune.common.util.URLCodec;
import com.sysavio.neptune.alerts.service.IAlertsAggregationService;
import com.sysavio.neptune.alerts.service.IAlertsRecoveryService;
import com.sysavio.neptune.authorization.service.IAuthorizationService;
import com.sysavio.neptune.ui.realm.client.alerts.service.IAlertsUIService;
import com.sysavio.neptune.ui.realm.client.alerts.service.UiAlertCounts;
import com.sysavio.neptune.ui.realm.client.alerts.service.UiAlertItem;
import com.sysavio.neptune.ui.realm.client.alerts.service.UiRecoveryItem;
import com.sysavio.neptune.ui.realm.client.alerts.service.UiRecoveryItemType;
import com.sysavio.neptune.util.GlobalDateFormatUtil;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;
import com.sysavio.neptune.widgettoolkit.server.remote.NeptuneRemoteService;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

public class AlertsUIServiceImpl implements NeptuneRemoteService, IAlertsUIService {

	public static final String ACTION_ITEMS_MODULE_NAME = "ActionItemsManagement";
	public static final String VIEW_PERMISSION = "View";
	public static final String FIX_PERMISSION = "Fix";
	public static final String AUTHORIZATION_FAILURE_MESSAGE = "You are not authorized to perform this operation.";
	
	private static final Logger logger = Logger.getLogger(AlertsUIServiceImpl.class);
	
	/**
	 * The aggregation and recovery services are looked up by name through InjectionUtil each time
	 * an instance of this class is constructed.
	 */
	IAlertsAggregationService alertsAggService = (IAlertsAggregationService) InjectionUtil.injectInstance(
			"cms/AlertsAggregationService/local",
			IAlertsAggregationService.class);
	
	IAlertsRecoveryService alertsRecoveryService = (IAlertsRecoveryService) InjectionUtil.injectInstance(
			"cms/AlertsRecoveryService/local",
			IAlertsRecoveryService.class);
	
	private IAuthorizationService authService = (IAuthorizationService) InjectionUtil.injectInstance(
			"cms/AuthorizationService/local",
			IAuthorizationService.class);
	
	/**
	 * Stays null until the first getHttpClient call builds and stores it.
	 */
	private CommonHttpClient httpClient;
	
	@Override
	public UiAlertCounts getAlertCounts() throws NeptuneException {
		// Copies the three severity totals from the summary; unlike the list methods, no
		// permission check is made here.
		UiAlertCounts aggCount = new UiAlertCounts();
		AlertsSummary res = alertsAggService.getSummary();
		aggCount.setErrors(res.getTotalErrors());
		aggCount.setWarnings(res.getTotalWarnings());
		aggCount.setInformationals(res.getTotalInformationals());
		return aggCount;
	}

	@Override
	public String getRelativePath() {
		return "service/realm/IAlertsUIService";
	}

	@Override
	public Class<?> getServiceImplementation() {
		return this.getClass();
	}

	@Override
	public List<UiAlertItem> getAlertItems() throws NeptuneException {
		checkForAuthorization(VIEW_PERMISSION);
		List<UiAlertItem> alertItems = new ArrayList<UiAlertItem>();
		List<Alert> alerts = alertsAggService.getAlerts();
		
		// Returns an empty, modifiable list rather than null when there are no alerts.
		if (alerts == null || alerts.isEmpty()) { return alertItems; }
		
		for (Alert alert : alerts) {
			alertItems.add(transformAlertToUiAlertItem(alert));
		}
		
		return alertItems;
	}

	/**
	 * Returns null when formatting throws, so an alert item's display date can be null; the
	 * exception is only printed.
	 */
	public static String getTimeString(Date startTime) {
		String timeString = null;
		
		try {	
			timeString = GlobalDateFormatUtil.formatDateTime(startTime);	
		} catch (Exception e) {
			e.printStackTrace();
		} 		
		return timeString;
	}

	@Override
	public List<UiAlertItem> getAlertItems(int startIndex, int pageSize) throws NeptuneException {
		checkForAuthorization(VIEW_PERMISSION);
		List<UiAlertItem> alertItems = new ArrayList<UiAlertItem>();
		List<Alert> alerts = alertsAggService.getAlerts();
		
		if (alerts == null) { return alertItems; }
		
		// Each call fetches the full list and slices it. For example, startIndex 10 and pageSize 5
		// with 12 alerts gives indexes 10 and 11 only, because the size test stops the loop first.
		// A startIndex at or past the size yields an empty list; startIndex is expected to be zero
		// or more.
		for (int index = startIndex; (index - startIndex) < pageSize && index < alerts.size(); index++) {
			alertItems.add(transformAlertToUiAlertItem(alerts.get(index)));
		}
		
		return alertItems;
	}

	@Override
	public String recover(UiRecoveryItem recoveryItem) throws NeptuneException {
		checkForAuthorization(FIX_PERMISSION);
		// A null item becomes a null option, which is still passed to the recovery service.
		RecoveryOption option = transformUiRecoveryItemToRecoveryOption(recoveryItem);
		try {
			Future<String> fixFuture = alertsRecoveryService.recover(option);
			// Waits for the recovery to finish; any failure, including interruption, is logged and
			// the method returns an empty string instead of throwing.
			return fixFuture.get();
		} catch (Exception e) {
			logger.error("Error occurred while attempting recovery option fix. Error: " + e);
		}
		return "";
	}
	
	@Override
	public List<String> recoverAll(List<UiRecoveryItem> recoveryItems) throws NeptuneException {
		checkForAuthorization(FIX_PERMISSION);
		List<String> futures = new ArrayList<String>();
		
		if (recoveryItems == null || recoveryItems.isEmpty()) { return futures; }
		
		List<RecoveryOption> recoveryOptions = new ArrayList<RecoveryOption>();
	
		for (UiRecoveryItem recoveryItem : recoveryItems) {
			// Only Command items are sent, and other types are dropped silently, so the result can
			// be shorter than the input list.
			if (recoveryItem.getType() == UiRecoveryItemType.Command) {
				recoveryOptions.add(transformUiRecoveryItemToRecoveryOption(recoveryItem));
			}
		}
		
		if (recoveryOptions.isEmpty()) { return futures; }
		try {
			List<Future<String>> fixFutures = alertsRecoveryService.recoverAll(recoveryOptions);

			// Results follow the order of the returned futures; if one get fails, the results
			// gathered so far are returned and the rest are lost.
			for (Future<String> future : fixFutures) {
				futures.add(future.get());
			}
			return futures;
		} catch (Exception e) {
			logger.error("Error occurred while attempting bulk recovery option fix. Error: " + e);
		}
		
		return futures;
	}
	
	public CommonHttpClient getHttpClient() {
		if (httpClient == null) {
			// Uses 6000 ms connect and socket timeouts and a SimpleRetryPolicy given 3 and five
			// seconds in milliseconds, applied to any Exception. The SSL mode is CERT.
			httpClient = new CommonHttpClient.CommonHttpClientBuilder().connectionTimeOut(6000).socketTimeOut(6000).
					retryPolicy(new SimpleRetryPolicy(3, TimeUnit.SECONDS.toMillis(5), new Class<?>[]{ Exception.class })).sslMode(SSLMode.CERT).build();
		}
		return httpClient;
	}
	
	@Override
	public int getUserTaskCounts(String username) {
		try {
			// The username is URL-encoded into the request path, and the GET request is sent
			// without a body.
			ResponseEntity response = getHttpClient().sendHttpRequest("/v1/workflow/tasks/" + URLCodec.encode(username) + "/count", null, HttpMethod.GET, null);
			String count = response.getBody();
			// A body that is not all digits counts as zero; this covers null, empty or negative
			// text, since StringUtils.isNumeric rejects these. A digit string too large for an int
			// makes parseInt throw, which the catch also turns into zero.
			if (!StringUtils.isNumeric(count)) { return 0; }
			return Integer.parseInt(count);
		} catch (Exception e) {
			logger.error("Error occurred while retrieving user task counts. Error: " + e);
		}
		return 0;
	}
	
	private void checkForAuthorization(String permission) throws NeptuneException {
		// Throws a fixed message when the current user lacks the permission on the module, so no
		// data or recovery work happens before the check.
		if (!authService.isAuthorized(ACTION_ITEMS_MODULE_NAME, permission)) {
			throw new NeptuneException(AUTHORIZATION_FAILURE_MESSAGE);
		}
	}
	
	private UiAlertItem transformAlertToUiAlertItem(Alert alert) {
		// The locale is read once per alert and reused for the message and for every recovery
		// option name.
		String locale = I18nLocaleUtil.getThreadScopeLocaleValue();
		
	    UiAlertItem alertItem = new UiAlertItem();
	    alertItem.setTimeStamp(alert.getTime());
	    alertItem.setDisplayDate(getTimeString(alert.getTime()));
	    alertItem.setItemName(alert.getObjectId());
	    alertItem.setMessage(alert.getLocalizedMessages(locale));
	    alertItem.setItemType(alert.getType());
	    alertItem.setSeverity(alert.getSeverity().name());
	    alertItem.setDetailedMessage(alert.getDetailedMessage());
	    alertItem.setRecoveryOptions(createUiRecoveryItemList(alert.getRecoveryOptions(), locale));
	    return alertItem;
	}

	private List<UiRecoveryItem> createUiRecoveryItemList(List<RecoveryOption> recoveryOptions, String locale) {
		List<UiRecoveryItem> actionableItems = new ArrayList<UiRecoveryItem>();
		if (recoveryOptions == null) { return actionableItems; }
		
		for (RecoveryOption option : recoveryOptions) {
			UiRecoveryItem actionableItem = new UiRecoveryItem();
			actionableItem.setName(option.getLocalizedMessages(locale));
			// Maps between the two enums by constant name, so both enums must share names; valueOf
			// throws IllegalArgumentException for a name that UiRecoveryItemType lacks.
			actionableItem.setType(UiRecoveryItemType.valueOf(option.getType().toString()));
			actionableItem.setUrl(option.getUrl());
			actionableItem.setParameters(option.getParameters());				
			actionableItems.add(actionableItem);
		}
		
		return actionableItems;
	}
	
	private RecoveryOption transformUiRecoveryItemToRecoveryOption(UiRecoveryItem recoveryItem) {
		RecoveryOption option = null;
		if (recoveryItem != null) {
			option = new RecoveryOption();
			option.setName(recoveryItem.getName());
			// Uses the same name-based enum mapping in reverse, so a UI type with no matching
			// RecoveryOptionType constant throws here.
			option.setType(RecoveryOptionType.valueOf(recoveryItem.getType().toString()));
			option.setUrl(recoveryItem.getUrl());
			option.setParameters(recoveryItem.getParameters());
		}
	
		return option;
	}
	
}
