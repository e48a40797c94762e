package com.sysavio.neptune.widgettoolkit.client.widget.composite;

import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.widgettoolkit.client.widget.event.HasRefreshHandlers;
import com.sysavio.neptune.widgettoolkit.client.widget.event.RefreshEvent;
import com.sysavio.neptune.widgettoolkit.client.widget.event.RefreshHandler;

/**
 * Wrapper over widgets allowing automatic or on-demand refresh.
 */
public class RefreshWidget<W extends Widget> extends Composite implements HasRefreshHandlers {

	/**
	 * 30 second default refresh interval. 
	 */
	public static final int DEFAULT_REFRESH_PERIOD = 30000;
	
	/**
	 * Scheduled only while the widget is attached. Unload cancels it.
	 */
	private final Timer refreshTimer;
	
	private int refreshPeriod = DEFAULT_REFRESH_PERIOD;
	private boolean refreshOnLoad = true;
	private boolean refreshPeriodically = true;
	
	public RefreshWidget(W widget) {
		initWidget(widget);
		
		refreshTimer = new Timer() {

			@Override
			public void run() {
				refresh();
			}
		};
	}
	
	@Override
	public W getWidget() {
		return (W)super.getWidget();
	}
	
	/**
	 * Getter of the refresh-period.
	 * 
	 * @return  refresh-period
	 */
	public int getRefreshPeriod() {
		return refreshPeriod;
	}
	
	/**
	 * Setter of the refresh-period.
	 * 
	 * @param refreshPeriod  refresh-period
	 */
	public void setRefreshPeriod(int refreshPeriod) {
		// Zero and negative periods are rejected before any state changes, so the previous period
		// and schedule stay in place.
		if(refreshPeriod <= 0) {
			throw new IllegalArgumentException("The refresh period must be greater than 0.");
		}
		this.refreshPeriod = refreshPeriod;
		// If attached, this restarts the countdown with the new period. Otherwise it only stores
		// the value.
		updateTimer();
	}
	
	/**
	 * Flag for refreshing on widget load.
	 * 
	 * @return  <code>true</code> to refresh on load; <code>false</code> otherwise
	 */
	public boolean isRefreshOnLoad() {
		return refreshOnLoad;
	}
	
	/**
	 * Manipulator of the refresh on load flag.
	 * 
	 * @param refreshOnLoad  flag indicating refreshing behavior on load
	 */
	public void setRefreshOnLoad(boolean refreshOnLoad) {
		// Does not touch the timer. It takes effect at the next onLoad.
		this.refreshOnLoad = refreshOnLoad;
	}
	
	/**
	 * Flag for periodic refreshing.
	 * 
	 * @return  <code>true</code> to refresh at fixed interval; <code>false</code> for no autorefresh
	 */
	public boolean isRefreshPeriodically() {
		return refreshPeriodically;
	}
	
	/**
	 * Manipulator of the periodic-refresh flag.
	 * 
	 * @param refreshPeriodically  flag indicating fixed interval refreshing behavior
	 */
	public void setRefreshPeriodically(boolean refreshPeriodically) {
		this.refreshPeriodically = refreshPeriodically;
		updateTimer();
	}
	
	@Override
	public HandlerRegistration addRefreshHandler(RefreshHandler handler) {
		return addHandler(handler, RefreshEvent.getType());
	}

	@Override
	protected void onLoad() {
		super.onLoad();
		
		// The timer is started before the load refresh. With the default period, the next refresh
		// follows 30000 ms after load.
		updateTimer();
		
		if(isRefreshOnLoad()) {
			refresh();
		}
	}

	@Override
	protected void onUnload() {
		// Cancelled before super.onUnload so no refresh fires after detach.
		refreshTimer.cancel();
		
		super.onUnload();
	}

	private void updateTimer() {
		// always start afresh
		refreshTimer.cancel();
		
		// When not attached, the timer stays cancelled and onLoad schedules it later.
		if(isAttached() && isRefreshPeriodically()) {
			refreshTimer.scheduleRepeating(refreshPeriod);
		}
	}

	private void refresh() {
		// Only handlers from addRefreshHandler react. The wrapped widget itself is not reloaded
		// here.
		fireEvent(new RefreshEvent());
	}
}
