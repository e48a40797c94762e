/*
 * Holds one license fingerprint: an integer method and a print string, plus optional lists of
 * nested fingerprints, feature keys and capacity keys. Each list starts null and is created by the
 * first add call, so a getter returns null, not an empty list, until an add or set has run.
 */
package com.sysavio.neptune.licensing.elim;

import java.util.ArrayList;
import java.util.List;

public class Fingerprint 
{
	private int method;
	private String print;
	/**
	 * Stays null until addMultipleFingerprint or setMultipleFingerprintList is called.
	 */
	private List<Fingerprint> multipleList;
	private List<FeatureKey> featureKeyList;
	private List<CapacityKey> capacityKeyList;

	public Fingerprint(int method, String print)
	{
		setMethod(method);
		setPrint(print);
	}
	
	public void setMethod(int method)
	{
		this.method = method;
	}
	
	public int getMethod()
	{
		return this.method;
	}
	
	public void setPrint (String print)
	{
		this.print = print;
	}
	
	public String getPrint()
	{
		return print;
	}
	
	public void addMultipleFingerprint (Fingerprint fingerprint)
	{
		if ( this.multipleList == null )
			this.multipleList = new ArrayList<Fingerprint>();
		
		this.multipleList.add(fingerprint);
	}
	
	/**
	 * Stores the caller's list reference itself, so later add calls put items into the caller's
	 * list.
	 */
	public void setMultipleFingerprintList(List<Fingerprint> fingerprintList)
	{
		this.multipleList = fingerprintList;
	}
	
	public List<Fingerprint> getMultipleFingerprintList()
	{
		return this.multipleList;
	}
	
	public void addFeatureKey(FeatureKey featureKey)
	{
		if ( this.featureKeyList == null )
			this.featureKeyList = new ArrayList<FeatureKey>();
		
		this.featureKeyList.add(featureKey);
	}
	
	/**
	 * Replaces any list built by earlier addFeatureKey calls.
	 */
	public void setFeatureKeyList(List<FeatureKey> featureKeyList)
	{
		this.featureKeyList = featureKeyList;
	}
	
	public List<FeatureKey> getFeatureKeyList()
	{
		return this.featureKeyList;
	}
		
	public void addCapacityKey(CapacityKey capacityKey)
	{
		if ( this.capacityKeyList == null )
			this.capacityKeyList = new ArrayList<CapacityKey>();
		
		this.capacityKeyList.add(capacityKey);
	}
	
	public void setCapacityKeyList(List<CapacityKey> capacityKeyList)
	{
		this.capacityKeyList = capacityKeyList;
	}
	
	public List<CapacityKey> getCapacityKeyList()
	{
		
		return this.capacityKeyList;
	}
}
