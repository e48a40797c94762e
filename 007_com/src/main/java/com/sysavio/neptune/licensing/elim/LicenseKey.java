/*
 * Adds an id and a description to the dated key and renders id, description, start and stop as a
 * tab-indented text block.
 */
package com.sysavio.neptune.licensing.elim;

public abstract class LicenseKey extends Key
{
	/**
	 * When ELIMLicense fills it, the value comes from the key element's id attribute and is empty
	 * rather than null if that attribute is absent.
	 */
	private String id;
	private String desc;
	
	public LicenseKey ()
	{
	}
	
	public void setId (String id)
	{
		this.id = id;
	}
	
	public String getId()
	{
		return this.id;
	}
	
	public void setDesc (String desc)
	{
		this.desc = desc;
	}
	
	public String getDesc()
	{
		return this.desc;
	}
	
	@Override
	public String toString()
	{
		StringBuffer strBuf = new StringBuffer();
		// A null id, description or date prints as the text null.
		strBuf.append (this.getId()).append(" (").append( this.getDesc()).append(")\n");
		strBuf.append("\t");
		strBuf.append("Start: ").append(this.getStartDate());
		strBuf.append("\n\t");
		if ( this.getNoStop() )
			strBuf.append ("No Stop");
		else
			strBuf.append ("Stop: ").append(this.getStopDate());
		
		System.out.println("\n");
		return strBuf.toString();
	}
}
