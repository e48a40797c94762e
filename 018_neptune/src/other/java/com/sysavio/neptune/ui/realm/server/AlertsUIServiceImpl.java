/*
 * Serves the alerts screen as a remote UI service. It pulls alerts and summary counts from an
 * injected aggregation service, converts each alert and its recovery options into client-side
 * items, and passes recovery requests back to an injected recovery service. Listing alerts
 * requires the View permission and recovery requires Fix, both checked against one module name
 * before any work is done, while the counts call checks nothing. Recovery calls block on the
 * returned futures, so they return only after results arrive or the failure is logged. Recovery
 * types are converted in both directions by matching enum constant names.
 */
package com.sysavio.neptune.ui.realm.server;

import com.ericsson.neptune.alerts.entity.Alert;
import com.ericsson.neptune.alerts.entity.AlertsSummary;
import com.ericsson.neptune.alerts.entity.RecoveryOption;
import com.ericsson.neptune.alerts.entity.RecoveryOptionType;
import com.ericsson.neptune.i18n.I18nLocaleUtil;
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

import org.apache.log4j.Logger;

public class AlertsUIServiceImpl implements NeptuneRemoteService, IAlertsUIService {

	public static final String ACTION_ITEMS_MODULE_NAME = "ActionItemsManagement";
	public static final String VIEW_PERMISSION = "View";
	public static final String FIX_PERMISSION = "Fix";
	public static final String AUTHORIZATION_FAILURE_MESSAGE = "You are not authorized to perform this operation.";

	private static final Logger logger = Logger.getLogger (AlertsUIServiceImpl.class);

	/**
	 * The service fields are resolved once per instance, when it is constructed, using the lookup
	 * name given.
	 */
	IAlertsAggregationService alertsAggService = (IAlertsAggregationService) InjectionUtil.injectInstance (
			"cms/AlertsAggregationService/local", IAlertsAggregationService.class);

	IAlertsRecoveryService alertsRecoveryService = (IAlertsRecoveryService) InjectionUtil.injectInstance (
			"cms/AlertsRecoveryService/local", IAlertsRecoveryService.class);

	private IAuthorizationService authService = (IAuthorizationService) InjectionUtil.injectInstance (
			"cms/AuthorizationService/local", IAuthorizationService.class);

	@Override
	public UiAlertCounts getAlertCounts () throws NeptuneException {
		UiAlertCounts aggCount = new UiAlertCounts ();
		AlertsSummary res = alertsAggService.getSummary ();
		aggCount.setErrors (res.getTotalErrors ());
		aggCount.setWarnings (res.getTotalWarnings ());
		aggCount.setInformationals (res.getTotalInformationals ());
		return aggCount;
	}

	@Override
	public String getRelativePath () {
		return "service/realm/IAlertsUIService";
	}

	@Override
	public Class<?> getServiceImplementation () {
		return this.getClass ();
	}

	@Override
	public List<UiAlertItem> getAlertItems () throws NeptuneException {
		checkForAuthorization (AlertsUIServiceImpl.VIEW_PERMISSION);

		List<UiAlertItem> alertItems = new ArrayList<UiAlertItem> ();
		List<Alert> alerts = alertsAggService.getAlerts ();

		// A null or empty alert list produces an empty result, never null.
		if (alerts != null && !alerts.isEmpty ()) {
			for (Alert alert : alerts) {
				alertItems.add (transformAlertToUiAlertItem (alert));
			}
			return alertItems;
		}

		return alertItems;
	}

	/**
	 * Convert the date to a string
	 * 
	 * @param startTime - Date value to be formatted to string
	 * @return String - formatted date/time, or null if formatting fails
	 */
	public static String getTimeString (Date startTime) {
		// Any formatting exception is printed and swallowed, so callers get null instead of an
		// error.
		String timeString = null;
		try {
			timeString = GlobalDateFormatUtil.formatDateTime (startTime);
		}
		catch (Exception e) {
			e.printStackTrace ();
		}
		return timeString;
	}

	@Override
	public List<UiAlertItem> getAlertItems (int startIndex, int pageSize) throws NeptuneException {
		checkForAuthorization (AlertsUIServiceImpl.VIEW_PERMISSION);

		List<UiAlertItem> alertItems = new ArrayList<UiAlertItem> ();
		// The full alert list is fetched on every call and then sliced, so each page costs a
		// complete fetch.
		List<Alert> alerts = alertsAggService.getAlerts ();

		// The loop stops at whichever limit comes first. For example, with startIndex 10, pageSize
		// 5 and 12 alerts, only indices 10 and 11 are copied and the page holds 2 items. A start
		// index at or past the end returns an empty list.
		for (int index = startIndex; ((index - startIndex) < pageSize) && (index < alerts.size ()); index++) {
			alertItems.add (transformAlertToUiAlertItem (alerts.get (index)));
		}

		return alertItems;
	}

	@Override
	public String recover (UiRecoveryItem recoveryItem) throws NeptuneException {
		checkForAuthorization (AlertsUIServiceImpl.FIX_PERMISSION);
		RecoveryOption option = transformUiRecoveryItemToRecoveryOption (recoveryItem);
		try {
			Future<String> fixFuture = alertsRecoveryService.recover (option);
			// get() blocks until the recovery finishes. Any failure, including interruption or an
			// error thrown by the fix, is logged and turned into an empty string, so callers
			// cannot tell it apart from an empty result.
			return fixFuture.get ();
		}
		catch (Exception e) {
			logger.error ("Error occurred while attempting recovery option fix. Error: " + e);
			return "";
		}
	}

	@Override
	public List<String> recoverAll (List<UiRecoveryItem> recoveryItems) throws NeptuneException {
		checkForAuthorization (AlertsUIServiceImpl.FIX_PERMISSION);

		List<String> futures = new ArrayList<String> ();

		if ((recoveryItems != null) && !recoveryItems.isEmpty ()) {
			List<RecoveryOption> recoveryOptions = new ArrayList<RecoveryOption> ();
			for (UiRecoveryItem recoveryItem : recoveryItems) {
				// Only Command items are forwarded. Items of any other type are dropped without
				// notice and get no result entry.
				if (recoveryItem.getType () == UiRecoveryItemType.Command) {
					recoveryOptions.add (transformUiRecoveryItemToRecoveryOption (recoveryItem));
				}
			}

			if (!recoveryOptions.isEmpty ()) {
				try {
					List<Future<String>> fixFutures = alertsRecoveryService.recoverAll (recoveryOptions);
					// Results are collected in the order of the returned futures. If one fails,
					// the exception ends the loop, and the results gathered before it are still
					// returned.
					for (Future<String> future : fixFutures) {
						futures.add (future.get ());
					}
				}
				catch (Exception e) {
					logger.error ("Error occurred while attempting bulk recovery option fix. Error: " + e);
				}
			}
		}

		return futures;
	}

	private void checkForAuthorization (String permission) throws NeptuneException {
		// The check runs before any data is fetched. A denied caller gets a NeptuneException with
		// the fixed message.
		if (!authService.isAuthorized (ACTION_ITEMS_MODULE_NAME, permission))
			throw new NeptuneException (AUTHORIZATION_FAILURE_MESSAGE);

	}

	private UiAlertItem transformAlertToUiAlertItem (Alert alert) {
		// The locale is read from the current thread, so messages follow the locale set for the
		// request being served.
		String locale = I18nLocaleUtil.getThreadScopeLocaleValue ();
		UiAlertItem alertItem = new UiAlertItem ();
		alertItem.setTimeStamp (alert.getTime ());
		alertItem.setDisplayDate (getTimeString (alert.getTime ()));
		alertItem.setItemName (alert.getObjectId ());
		alertItem.setMessage (alert.getLocalizedMessages (locale));
		alertItem.setItemType (alert.getType ());
		// Severity is sent to the client as its enum constant name.
		alertItem.setSeverity (alert.getSeverity ().name ());
		alertItem.setDetailedMessage (alert.getDetailedMessage ());
		alertItem.setRecoveryOptions (createUiRecoveryItemList (alert.getRecoveryOptions (), locale));
		return alertItem;
	}

	private List<UiRecoveryItem> createUiRecoveryItemList (List<RecoveryOption> recoveryOptions, String locale) {
		List<UiRecoveryItem> actionableItems = new ArrayList<UiRecoveryItem> ();
		// A null option list yields an empty list, so the client always receives a list.
		if (recoveryOptions != null) {
			for (RecoveryOption option : recoveryOptions) {
				UiRecoveryItem actionableItem = new UiRecoveryItem ();
				actionableItem.setName (option.getLocalizedMessages (locale));
				// The type is mapped by constant name. If the two enums ever differ, valueOf
				// throws IllegalArgumentException and the whole alert conversion fails.
				actionableItem.setType (UiRecoveryItemType.valueOf (option.getType ().toString ()));
				actionableItem.setUrl (option.getUrl ());
				actionableItem.setParameters (option.getParameters ());
				actionableItems.add (actionableItem);
			}
			return actionableItems;
		}

		return actionableItems;
	}

	private RecoveryOption transformUiRecoveryItemToRecoveryOption (UiRecoveryItem recoveryItem) {
		// A null item maps to null, which is then passed as is to the recovery service.
		if (recoveryItem != null) {
			RecoveryOption option = new RecoveryOption ();
			option.setName (recoveryItem.getName ());
			option.setType (RecoveryOptionType.valueOf (recoveryItem.getType ().toString ()));
			option.setUrl (recoveryItem.getUrl ());
			option.setParameters (recoveryItem.getParameters ());
			return option;
		}
		return null;
	}

}
