package com.sysavio.neptune.widgettoolkit.client.widget.networkelements;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.Timer;
import com.sysavio.neptune.widgettoolkit.client.i18n.NeptuneWidgetMessages;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ButtonWidget;

/**
 * The RedundancyStatusButton class extends the ButtonWidget and will periodically refresh the cluster status.
 * 
 *
 */
public class RedundancyStatusButton extends ButtonWidget {

	/**
	 * Seconds between refreshes. onLoad multiplies it by 1000, so 60 gives a 60000 ms timer
	 * period.
	 */
	public static final int DEFAULT_SYNCHRONIZATION_RATE = 60;
	
    private final INetworkElementsUIServiceAsync service = (INetworkElementsUIServiceAsync) GWT.create(INetworkElementsUIService.class);

	private static final String ACTIVE_STYLE_NAME = "nfw-clusterIndicator-active";
	private static final String INACTIVE_STYLE_NAME = "nfw-clusterIndicator-inactive";
	private static final String FAILED_STYLE_NAME = "nfw-clusterIndicator-fail";

	private final Timer timer;
	private int synchronizationRate = DEFAULT_SYNCHRONIZATION_RATE;
	private final NeptuneWidgetMessages messages;
	private NetworkElementStatus redundancyStatus; 
	
	public RedundancyStatusButton() {	
		super();
		
		this.timer =  new Timer() {
			
			@Override
			public void run() {
				updateReduncancyStatus();
			}
		
		};
		
		// Stays hidden until a status arrives that is not disabled.
		this.setVisible(false);
		this.messages = (NeptuneWidgetMessages) GWT.create(NeptuneWidgetMessages.class);
	}
	
    /**
     * This method is contained to refresh the cluster status as soon that the 
     * widget is loaded.
     * 
     */	
	protected void onLoad()
	{
		super.onLoad();
		updateReduncancyStatus();
		// The rate is read only here, so a call to setSynchronizationRate takes effect on the next
		// load, not on a running timer.
		timer.scheduleRepeating(synchronizationRate * 1000);
	}

    /**
     * Stops refresh when the widget is not in view.
     * 
     */
	protected void onUnload()
	{
		// Cancel before detaching so no further RPC results try to update a widget that is out of
		// view.
		timer.cancel();
		super.onUnload();
	}

	/**
	 * Returns the time to wait between updates.
	 * 
	 * @return
	 */
	public int getSynchronizationRate() 
	{
		return synchronizationRate;
	}

    /**
     * This method will set rate that the system wait between updates.
     * 
     * @param seconds
     */
	public void setSynchronizationRate(int seconds) 
	{
		this.synchronizationRate = seconds;
	}
	
	
    /**
     * This method uses the RPC service to get remote method to set the redundancy status.
     *  
     */
	private void updateReduncancyStatus()
	{
		this.service.getRedundancyStatus(new NeptuneAsyncCallback<NetworkElementStatus>() {

			// A failed call keeps the last displayed status unchanged; the next timer tick tries
			// again.
			@Override
			public void onNeptuneFailure(Throwable caught) {
			}

			@Override
			public void onNeptuneSuccess(NetworkElementStatus result) {
				setRedundancyStatus(result);
			}}); 
	}
	
    /**
     * This method receives and sets the RedundancyStatus and then gets it updated.
     * 
     * @param redundancyStatus
     */
	private void setRedundancyStatus(NetworkElementStatus redundancyStatus) 
	{
		this.redundancyStatus = redundancyStatus;
		updateWidget();
	}
	
	public NetworkElementStatus getRedundancyStatus()
	{
		return redundancyStatus;
	}
		
	/**
	 * This method process and display de cluster redundancy status.
	 * 
	 */
	private void updateWidget() 
	{
		// When redundancy is disabled the button is hidden entirely rather than styled.
		if (redundancyStatus.isDisabled()) 
		{
			this.setVisible(false);
		} 
		else 
		{
			String text = null;
			String styleName = null;
			setVisible(true);
			
			// Clear all three state styles first so only the new state's style remains after a
			// change, for example from active to failed.
			setStyleDependentName(ACTIVE_STYLE_NAME, false);
			setStyleDependentName(INACTIVE_STYLE_NAME, false);
			setStyleDependentName(FAILED_STYLE_NAME, false);
	
			if (redundancyStatus.isActive()) 
			{
				styleName = ACTIVE_STYLE_NAME;
				text = messages.redundancyStatusActive();
			} 
			else if (redundancyStatus.isInactive()) 
			{
				styleName = INACTIVE_STYLE_NAME;
				text = messages.redundancyStatusInactive();
			} 
			else if (redundancyStatus.isFailed()) 
			{
				styleName = FAILED_STYLE_NAME;
				text = messages.redundancyStatusFailed();
			}
			setStyleDependentName(styleName, true);
			setText(text);
		}
	}
}
