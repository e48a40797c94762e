/*
 * Extends a license key with a capacity and a hard limit. ELIMLicense.getCapacityKeys fills both,
 * using -1 for unlimited; a value stays 0 when neither of its elements was present.
 */
package com.sysavio.neptune.licensing.elim;

public class CapacityKey extends LicenseKey
{
	private long capacity;
	private long hardLimit;
	
	public CapacityKey()
	{
		
	}
	
	public void setCapacity(long cap)
	{
		this.capacity = cap;
	}
	
	public long getCapacity()
	{
		return this.capacity;
	}
	
	public void setHardLimit(long limit)
	{
		this.hardLimit = limit;
	}
	
	public long getHardLimit()
	{
		return this.hardLimit;
	}
	
	@Override
	public String toString()
	{
		StringBuffer strBuf = new StringBuffer();
		strBuf.append (this.getId()).append(" (").append( this.getDesc()).append(")\n");
		strBuf.append("\t");
		strBuf.append("Start: ").append(this.getStartDate());
		strBuf.append("\n\t");
		// Prints either No Stop or the stop date, and the date prints as null when it was never
		// set.
		if ( this.getNoStop() )
			strBuf.append ("No Stop");
		else
			strBuf.append ("Stop: ").append(this.getStopDate());
		strBuf.append("\n\t");
		// Values print as raw longs, so an unlimited value shows as -1.
		strBuf.append("Capacity: ").append(this.capacity).append("\n\t");
		strBuf.append("Hard Limit: ").append(this.hardLimit).append("\n");
		
		return strBuf.toString();
	}
}
