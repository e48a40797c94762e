/*
 * Base for license keys that holds a validity window: a start date, and either a stop date or a
 * noStop flag.
 */
package com.sysavio.neptune.licensing.elim;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class Key 
{
	private Date startDate;
	private boolean noStop;
	private Date stopDate;
	
	public Key()
	{ 
		this.noStop = false;
	}

	public void setStartDate(Date startDate)
	{
		this.startDate = startDate;
	}
	
	public void setStartDate(String start) throws ParseException
	{
		// Non-lenient parsing rejects out-of-range fields such as month 13 instead of rolling them
		// into the next year.
		SimpleDateFormat sdf = new SimpleDateFormat(XMLConstants.DATE_FORMAT_KEY);
		sdf.setLenient(false);	

		setStartDate(sdf.parse(start));
	}
	
	public Date getStartDate()
	{
		return this.startDate;
	}
	
	public void setNoStop(boolean noStop)
	{
		this.noStop = noStop;
	}
	
	public boolean getNoStop()
	{
		return this.noStop;
	}
    
	/**
	 * Setting a stop date always clears noStop, so call setNoStop(true) after this, not before, to
	 * mark an open end.
	 */
	public void setStopDate(Date stopDate)
	{
		this.stopDate = stopDate;
		this.noStop = false;
	}
	
	public void setStopDate(String stop) throws ParseException
	{
		SimpleDateFormat sdf = new SimpleDateFormat(XMLConstants.DATE_FORMAT_KEY);
		sdf.setLenient(false);	
		
		setStopDate (sdf.parse(stop));
	}
	
	public Date getStopDate()
	{
		return this.stopDate;
	}
}
