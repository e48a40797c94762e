/*
 * Wraps one parsed ELIM license and checks that it is genuine and bound to this machine.
 * validateLicense runs three checks in a fixed order: the signature over the whitespace-stripped
 * body, then the certificate chain for the license's type, then the fingerprint against the local
 * print file. On every shown failure path it throws InvalidLicenseException rather than returning
 * false. LicenseManager builds an instance from the license file, calls validateLicense, and only
 * then reads the feature and capacity keys exposed here.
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

public class LicenseUtil {

	public static final String ELIM_CMS_PRODUCT_TYPE = "CMS";
	/**
	 * Local machine print file read by validateFingerprint; when it is absent the local print
	 * stays DEV_UUID.
	 */
	private static final String ELIM_FINGER_PRINT_FILE = "/var/lib/nobody/.cmsconfig";
	/**
	 * Print values that getLicenseType maps to DEV and LAB; any other print in the license is
	 * treated as PRODUCTION.
	 */
	public static final String DEV_PRINT = "00000000000000000000000000000000";
	public static final String LAB_PRINT = "11111111111111111111111111111111";
	public static final UUID DEV_UUID = new UUID(0L, 0L);
	
	private static final Logger logger = Logger.getLogger(LicenseUtil.class);
	/**
	 * Set by either constructor; every instance method except the two-argument validateLicense
	 * reads it.
	 */
	private ELIMLicense elimLicXml = null;

	/**
	 * Any parse failure inside ELIMLicense propagates unchanged; LicenseManager wraps it into
	 * InvalidLicenseException.
	 */
	public LicenseUtil(File licenseFile) throws Exception {

		elimLicXml = new ELIMLicense(licenseFile);
	}
	
	
	public LicenseUtil(String licensePath) throws Exception {

		elimLicXml = new ELIMLicense(new File(licensePath));
	}
	
	/**
	 * Schema check only; validateLicense does not call it, so callers must invoke it separately if
	 * they want it.
	 */
	public void validateLicenseSchema(String xsdPath) throws Exception {
		
		elimLicXml.validate(xsdPath);
		
	}
	
	public List<CapacityKey> getCapacityKeys() {
		return elimLicXml.getCapacityKeys();
	}
	
	public List<FeatureKey> getFeatureKeys() {
		return elimLicXml.getFeatureKeys();
	}
	
	/**
	 * Allows 1 to 18 letters, digits or slashes, so "FAT1021117/2B" passes while "" or an ID
	 * containing '-' fails; a null id throws NullPointerException.
	 */
	public static boolean validateKeyId(String id) {
		boolean valid = false;
		valid = id.matches("[A-Za-z0-9/]{1,18}");
		return valid;
	}


	
	public boolean validateLicense() throws InvalidLicenseException {
		return validateLicense(elimLicXml);
	}

	/**
	 * The parameter shadows the field: the signature and chain checks use the argument, but
	 * getLicenseType and validateFingerprint read the field. Each step runs only after the
	 * previous one has succeeded.
	 */
	public boolean validateLicense(ELIMLicense elimLicXml) throws InvalidLicenseException {
		
		boolean valid = true;

        // Parse is successful - validate
		logger.debug("CMS product license found, validating license..");
		
		CertificateUtil certUtil = new CertificateUtil();
		
        String pkiSig = elimLicXml.getPKISignature();
        
        if (pkiSig != null) {
            try {
                logger.debug("Validating license signature...");
                // The production certificate is embedded in the license itself and verifies the
                // signature over the license body.
                valid = validateSignature(pkiSig,certUtil.buildCertificate(elimLicXml.getProdCert()),elimLicXml.getBody());
                if (valid) {
                    logger.debug("License signature is valid");
                    try {
                    	valid = certUtil.validateCertificateChain(getLicenseType(),elimLicXml);
                    } catch (InvalidLicenseException ile) {
                    	// DEV and LAB licenses whose type-specific chain check fails are retried
                    	// against the PRODUCTION chain.
                    	if ((LicenseType.DEV.equals(getLicenseType())) || (LicenseType.LAB.equals(getLicenseType()))) {
                    		valid = certUtil.validateCertificateChain(LicenseType.PRODUCTION,elimLicXml);
                    	}
                    }
                    
                    if (valid) {
                        logger.debug("License certificate chain is valid");
                        logger.debug("Validating license fingerprint...");
                        valid = validateFingerprint();
                        if (valid) {
                            logger.info("License is good!");
                        } else {
                            throw new InvalidLicenseException("License file not valid: Fingerprint validation failed");
                        }
    
                    } else {
                        throw new InvalidLicenseException("License file not valid: Certificate chain validation error");
                    }
                } else {
                    throw new InvalidLicenseException("License file not valid: Signature validation failed");
                }                    
            } catch (InvalidKeyException e) {
            	logger.error("Caught InvalidKeyException : " + e.getMessage(), e);
                e.printStackTrace();
                throw new InvalidLicenseException("License file not valid: " + e.getMessage(), e);
            } catch (NoSuchAlgorithmException e) {
            	logger.error("Caught NoSuchAlgorithmException : " + e.getMessage(), e);
                e.printStackTrace();
                throw new InvalidLicenseException("License file not valid: " + e.getMessage(), e);
            } catch (SignatureException e) {
            	logger.error("Caught SignatureException : " + e.getMessage(), e);
                e.printStackTrace();
                throw new InvalidLicenseException("License file not valid: " + e.getMessage(), e);
            } catch (CertificateException e) {
            	logger.error("Caught CertificateException : " + e.getMessage(), e);
            	e.printStackTrace();
                throw new InvalidLicenseException("License file not valid: " + e.getMessage(), e);
            } catch (InvalidLicenseException e) {
            	logger.error("Caught InvalidLicenseException : " + e.getMessage(), e);
            	e.printStackTrace();
                throw e;
			} catch (Exception e) {
				logger.error("Caught Exception : " + e.getMessage(), e);
				e.printStackTrace();
                throw new InvalidLicenseException("License file not valid: " + e.getMessage(), e);
			} 
        } else {
            throw new InvalidLicenseException("License file not valid: No signature");
        }

		return valid;
	}
	
    private boolean validateSignature(String pkiSig, X509Certificate prodCert, String body) throws NoSuchAlgorithmException, InvalidKeyException, SignatureException {
        boolean validSig = false;
        // The algorithm is taken from the certificate's own signature algorithm and reused for the
        // license signature. The signature text is Base64-decoded before verify.
        String algorithm = prodCert.getSigAlgName();
        Signature sig = Signature.getInstance(algorithm);
        sig.initVerify(prodCert.getPublicKey());
        byte [] xmlBodyArr = stripWhitespace(body);
        sig.update(xmlBodyArr);
        validSig = sig.verify(DatatypeConverter.parseBase64Binary(pkiSig));
        return validSig;
    }
	
	private boolean validateFingerprint() {
        boolean valid = false;
        FingerprintUtil fpUtil = new FingerprintUtil();
        UUID fingerprint = DEV_UUID;
        File fpFile = new File(ELIM_FINGER_PRINT_FILE);
        if (fpFile.exists()) {
            fingerprint = fpUtil.getPrint(fpFile);
        }
        
        String uuid = elimLicXml.getFingerprint().getPrint();
        
        String fpFromLicense = "";
        
        // Only a 32-character print is accepted. It is regrouped as 8-4-4-4-12 so UUID.fromString
        // can parse it, e.g. "0123456789abcdef0123456789abcdef" becomes
        // "01234567-89ab-cdef-0123-456789abcdef". A null or differently sized print leaves the
        // result false.
        if (uuid!= null && (uuid.length() == 32)) {
            fpFromLicense = uuid.substring(0,8) + "-" + uuid.substring(8,12) + "-" + uuid.substring(12,16) + "-" + uuid.substring(16,20) + "-" + uuid.substring(20,32);
            valid = (UUID.fromString(fpFromLicense).compareTo(fingerprint) == 0);
        }
        return valid;
    }
	

	
    /**
     * Keeps only bytes above the space character, so the signed data ignores spaces, tabs, line
     * breaks and other control bytes. Because Java bytes are signed, bytes of 0x80 and above
     * compare as negative and are dropped too. getBytes uses the platform default charset.
     */
    private byte[] stripWhitespace(String text) {
        
        ByteArrayOutputStream byteList = new ByteArrayOutputStream();
        
        // A null body yields an empty array, which is still passed to the verifier.
        if (text != null) {
            for (byte curByte : text.getBytes()) {
                if (curByte > ' ') {
                    byteList.write(curByte);
                }
            }
        }      
        return byteList.toByteArray();
    }
	
    public LicenseType getLicenseType() {
    	// Stays PRODUCTION when the license, its fingerprint or its print is null, or when the
    	// print matches neither constant.
    	LicenseType licenseType = LicenseType.PRODUCTION;
    	if (elimLicXml != null) {
	    	Fingerprint fingerprint = elimLicXml.getFingerprint();
	    	if (fingerprint != null) {
		    	String print = fingerprint.getPrint();
		    	if (DEV_PRINT.equals(print)) {
		    		licenseType = LicenseType.DEV;
		    	} else if (LAB_PRINT.equals(print)) {
		    		licenseType = LicenseType.LAB;
		    	}
	    	}	    
    	}
    	return licenseType;
    } 
	
}
