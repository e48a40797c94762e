/*
 * Wraps one parsed license and decides whether it is genuine and meant for this machine.
 * validateLicense needs a PKI signature, which it checks over the body with the product
 * certificate's public key. It then checks the certificate chain for the license type and compares
 * the license fingerprint with one read from a local file. A failed check throws
 * InvalidLicenseException rather than returning false. The class also gives access to the key
 * lists and provides static helpers to check and shorten key ids.
 */
package com.sysavio.neptune.licensing;

import com.sysavio.neptune.licensing.elim.CapacityKey;
import com.sysavio.neptune.licensing.elim.ELIMLicense;
import com.sysavio.neptune.licensing.elim.FeatureKey;
import com.sysavio.neptune.licensing.elim.Fingerprint;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.UUID;

import javax.xml.bind.DatatypeConverter;

import org.apache.log4j.Logger;

/**
 * ELIM license verification utility class 
 *
 */
public class LicenseUtil 
{
	public static final String ELIM_CMS_PRODUCT_TYPE = "CMS";
	/**
	 * Local file that holds the machine fingerprint. When it is absent, DEV_UUID is used for the
	 * comparison instead.
	 */
	private static final String ELIM_FINGER_PRINT_FILE = "/var/lib/nobody/.cmsconfig";
	/**
	 * Fingerprint values that getLicenseType maps to the DEV and LAB license types.
	 */
	public static final String DEV_PRINT = "00000000000000000000000000000000";
	public static final String LAB_PRINT = "11111111111111111111111111111111";
	public static final UUID DEV_UUID = new UUID(0, 0);

	private final static Logger logger = Logger.getLogger(LicenseUtil.class);
	
	/**
	 * Stays null after the default constructor. Any method that reads the license needs one of the
	 * file constructors first.
	 */
	private ELIMLicense elimLicXml;
	
	/**
	 * Default constructor
	 */
	public LicenseUtil()
	{
		
	}
	
	/**
	 * Constructor to initialize XML
	 * @param licFile
	 * @throws Exception
	 */
	public LicenseUtil(File licFile) throws Exception
	{
		elimLicXml = new ELIMLicense(licFile);
	}
	
	/**
	 * Constructor to initialize XML
	 * @param licFilePath
	 * @throws Exception
	 */
	public LicenseUtil(String licFilePath) throws Exception
	{
		elimLicXml = new ELIMLicense(new File(licFilePath));
	}

	/**
	 * Validate XML to schema file
	 * @param schemaPath
	 * @throws Exception
	 */
	public void validateLicenseSchema(String schemaPath) throws Exception
	{
		elimLicXml.validate(schemaPath);
	}
	
	public List<CapacityKey> getCapacityKeys()
	{
		return elimLicXml.getCapacityKeys();		
	}
	
	public List<FeatureKey> getFeatureKeys()
	{
		return elimLicXml.getFeatureKeys();
	}
	
	
	public String getLicenseGenerateDateAsString()
	{
		return elimLicXml.getLicenseGenerateDateAsString();
	}
	
	/**
	 * Checks that the key id consists of 1 to 18 letters, digits or slashes
	 * @param keyId
	 * @return
	 */
	public static boolean validateKeyId(String keyId)
	{
		boolean matches = false;
		// For example, "ABC/12" matches, while "ABC-12" and any 19-character id do not. A null id
		// throws NullPointerException.
		matches = keyId.matches("[A-Za-z0-9/]{1,18}");
		return matches;
	}
	
	public static String normalizeKey(String key)
	{
		if(key==null)return null;
		int pos = key.indexOf('/');
		// For example, "CAP01/2" becomes "CAP01". An id with no slash is returned unchanged.
		return ((pos>-1) ? key.substring(0, pos) : key);
	}
	
	/**
	 * Validates the contained license, returns boolean value
	 * @return
	 * @throws InvalidLicenseException 
	 */
	public boolean validateLicense() throws InvalidLicenseException
	{
		return validateLicense(elimLicXml);
	}
	
	/**
	 * Validates the specified license, returns boolean value
	 * @param elimLicXml
	 * @return
	 */
	public boolean validateLicense(ELIMLicense elimLicXml) throws InvalidLicenseException
	{
		boolean valid = true;
		logger.debug("CMS product license found, validating license..");

		CertificateUtil certUtil = new CertificateUtil();		
		// Check for signature
		String sig = elimLicXml.getPKISignature();
		// A license without a signature is rejected at once, with no further checks.
		if(sig!=null)
		{
			try
			{
				logger.debug("Validating license signature...");
				// The certificate embedded in the license supplies both the public key and the
				// algorithm used to check the signature.
				valid = validateSignature(sig, certUtil.buildCertificate(elimLicXml.getProdCert()), elimLicXml.getBody());
				if(!valid)
				{
					throw new InvalidLicenseException("License file not valid: Signature validation failed");
				}
				else
				{
					logger.debug("License signature is valid");
				}
				
				// Certificate Chain and OID
				try 
				{
					// The chain is checked for the type given by the fingerprint. A DEV or LAB
					// license whose check throws gets a second try against the PRODUCTION chain.
					valid = certUtil.validateCertificateChain(getLicenseType(), elimLicXml);
				} catch (InvalidLicenseException ile)
				{
					if(LicenseType.DEV.equals(getLicenseType()) || LicenseType.LAB.equals(getLicenseType()))
					{
						valid = certUtil.validateCertificateChain(LicenseType.PRODUCTION, elimLicXml);
					}
				}
				if(!valid)
				{
					throw new InvalidLicenseException("License file not valid: Certificate chain validation error");
				}
				else
				{
					logger.debug("License certificate chain is valid");
					
					// Fingerprint
					logger.debug("Validating license fingerprint...");
					// Uses this instance's license, as getLicenseType does, not the license passed
					// in.
					valid = validateFingerprint();
					if(!valid)
					{
						throw new InvalidLicenseException("License file not valid: Fingerprint validation failed");
					}
						else
					{
							logger.info("License is good!");
					}
				}
			}
			catch (InvalidKeyException e)
			{
				logger.error("Caught InvalidKeyException : " + e.getMessage(), e);
				e.printStackTrace();
				throw new InvalidLicenseException("License file not valid: "+e.getMessage(), e);
			}
			catch (NoSuchAlgorithmException e)
			{
				logger.error("Caught NoSuchAlgorithmException : " + e.getMessage(), e);
				e.printStackTrace();
				throw new InvalidLicenseException("License file not valid: "+e.getMessage(), e);
			}
			catch (SignatureException e)
			{
				logger.error("Caught SignatureException : " + e.getMessage(), e);
				e.printStackTrace();
				throw new InvalidLicenseException("License file not valid: "+e.getMessage(), e);
			}
			catch (CertificateException e)
			{
				logger.error("Caught CertificateException : " + e.getMessage(), e);
				e.printStackTrace();
				throw new InvalidLicenseException("License file not valid: "+e.getMessage(), e);
			}
			catch (InvalidLicenseException e)
			{
				// Rethrown unchanged so the specific message from each failed step reaches the
				// caller.
				logger.error("Caught InvalidLicenseException : " + e.getMessage(), e);
				e.printStackTrace();
				throw e;
			}
			catch (Exception e)
			{
				logger.error("Caught Exception : " + e.getMessage(), e);
				e.printStackTrace();
				throw new InvalidLicenseException("License file not valid: "+e.getMessage(), e);
			}
		}
		else
		{
			throw new InvalidLicenseException("License file not valid: No signature");
		}
		// Every failing path throws before this point, so when it is reached the result is true.
		return valid;
	}

	/**
	 * Validate PKI signature
	 * @param pkiSig
	 * @param prodCert
	 * @param body
	 * @return
	 * @throws NoSuchAlgorithmException
	 * @throws InvalidKeyException
	 * @throws SignatureException
	 */
	private boolean validateSignature(String pkiSig, X509Certificate prodCert, String body) throws NoSuchAlgorithmException, InvalidKeyException, SignatureException
	{
		boolean validSig = false;
		
		// The algorithm name comes from the certificate itself, for example SHA256withRSA.
		String algName = prodCert.getSigAlgName();
		
		Signature sig = Signature.getInstance(algName);
		sig.initVerify(prodCert.getPublicKey());
		
		// Whitespace is removed before hashing, so a reformatted body still verifies.
		byte[] xmlBodyArr = stripWhitespace(body);		
		
		sig.update(xmlBodyArr);
		// The signature is stored as Base64 text.
		validSig = sig.verify(DatatypeConverter.parseBase64Binary(pkiSig));
		
		return validSig;
	}
		
	/**
	 * Validate XML print to fingerprint
	 * @return
	 */
	private boolean validateFingerprint()
	{
		boolean valid = false;
		
		FingerprintUtil fpUtil = new FingerprintUtil();
		UUID fileUUID = DEV_UUID;
		File file = new File(ELIM_FINGER_PRINT_FILE);
		if(file.exists())
		{
			fileUUID = fpUtil.getPrint(file);
		}
		String print = elimLicXml.getFingerprint().getPrint();
		String stringUUID = ""; 
		// A print that is not exactly 32 characters fails. A valid one is split 8-4-4-4-12 into
		// UUID form. Non-hex characters make UUID.fromString throw, and validateLicense wraps that
		// error.
		if (print != null && print.length()==32)
		{
			stringUUID = print.substring(0,8)+"-"+print.substring(8,12)+"-"+print.substring(12,16)+"-"+print.substring(16,20)+"-"+print.substring(20,32);
			valid = UUID.fromString(stringUUID).compareTo(fileUUID) == 0;
		}
		
		return valid;
	}
	
	/**
	 * Strip white spaces from body
	 * @param body
	 * @return
	 */
	private byte[] stripWhitespace(String body)
	{
		ByteArrayOutputStream baList = new ByteArrayOutputStream();
		
		if(body!=null)
		{
			for (byte b:body.getBytes())
			{
				// keep only bytes above the space character
				if(b > 32)
				{
					baList.write(b);
				}
			}
		}
		
		return baList.toByteArray();
	}
	
	public LicenseType getLicenseType()
	{
		// PRODUCTION is the result when there is no license, no fingerprint, or a print that
		// matches neither constant.
		LicenseType type = LicenseType.PRODUCTION;
		if(elimLicXml!=null)
		{
			Fingerprint print = elimLicXml.getFingerprint();
			if(print!=null)
			{
				String uuidStr = print.getPrint();
				if(LicenseUtil.DEV_PRINT.equals(uuidStr))
				{
					type = LicenseType.DEV;
				}
				else if(LicenseUtil.LAB_PRINT.equals(uuidStr))
				{
					type = LicenseType.LAB;
				}
			}
		}
		return type;
	}
}
