/*
 * Holds the element names, attribute names, date patterns and body delimiters that ELIMLicense
 * uses to find data in a license file. XPath and getElementsByTagName both match names
 * case-sensitively, so each value must match the file's spelling exactly, for example PKIsignature
 * with a lower-case s.
 */
package com.sysavio.neptune.licensing.elim;

public class XMLConstants 
{
	// Common License File Attributes
	public static final String ATTR_CUSTOMERID		= "customerId"; 
	/**
	 * Read through '//@' searches, so the first element carrying this attribute anywhere in the
	 * file supplies the value.
	 */
	public static final String ATTR_FORMATVERSION	= "formatVersion";
	public static final String ATTR_ID				= "id";
	public static final String ATTR_ISSUER			= "issuer";
	public static final String ATTR_METHOD			= "method";
	public static final String ATTR_PRINT			= "print";
	public static final String ATTR_PRODUCTTYPE		= "productType";
	public static final String ATTR_SERIALNUMBER	= "serialNumber";
	public static final String ATTR_SIGNATURETYPE	= "signatureType";
	public static final String ATTR_SWLTID			= "swltId";
	public static final String ATTR_XSI				= "xmlns:xsi";
	
	// Common License File Elements
	public static final String TAG_BODY					= "body";
	public static final String TAG_LICFILE				= "licFile";
	public static final String TAG_SEQUENCENUMBER		= "sequenceNumber";
	/**
	 * Written in capitals, and it sits between body and fingerprint in every key path.
	 */
	public static final String TAG_SWLT					= "SWLT";
	
	// Common License Fragments
	public static final String TAG_GENERALINFO			= "generalInfo";
	public static final String TAG_GENERATED			= "generated";
	public static final String TAG_ISSUER				= "issuer";
	public static final String TAG_FINGERPRINT			= "fingerprint";
	public static final String TAG_MULTIPLEFINGERPRINT	= "multipleFingerprint";
	public static final String TAG_FEATUREKEY			= "featureKey";
	public static final String TAG_CAPACITYKEY			= "capacityKey";
	public static final String TAG_DESCRIPTION			= "description";
	public static final String TAG_NOSTART				= "noStart";
	public static final String TAG_NOSTOP				= "noStop";
	public static final String TAG_START				= "start";
	public static final String TAG_STOP					= "stop";
	public static final String TAG_CAPACITY				= "capacity";
	public static final String TAG_NOCAPACITYLIMIT		= "noCapacityLimit";
	public static final String TAG_HARDLIMIT			= "hardLimit";
	public static final String TAG_NOHARDLIMIT			= "noHardLimit";
	
	// Signature tags
	public static final String TAG_PKISIGNATURE			= "PKIsignature";
	public static final String TAG_CERTIFICATECHAIN		= "certificatechain";
	public static final String TAG_CACERT				= "cacert";
	public static final String TAG_PRODCERT				= "prodcert";

	// Begin/End tag delineation
	public static final String LIC_BODY_START	= "<"+XMLConstants.TAG_BODY;
	/**
	 * Closed with '>' so the body substring ends right after the closing tag.
	 */
	public static final String LIC_BODY_END		= "</"+XMLConstants.TAG_BODY+">";
	
	// Common date formats
	public static final String DATE_FORMAT_KEY	= "yyyy-MM-dd";
	/**
	 * The quoted T is a literal separator between the date and the time of day.
	 */
	public static final String DATE_FORMAT_GEN	= "yyyy-MM-dd'T'HH:mm:ss";
	
	public static final String URI_XSI = "http://www.w3.org/2001/XMLSchema-instance";
}
