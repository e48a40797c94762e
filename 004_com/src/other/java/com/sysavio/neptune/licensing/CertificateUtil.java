/*
 * Checks that a license carries a valid certificate chain of product, CA and root certificates.
 * validateCertificateChain parses the CA and product certificates from the ELIMLicense and the
 * root from the embedded DEV_ROOT_CERT_STR, then verifies each signature against the key one level
 * up. Every checked crypto failure is logged and rethrown as InvalidLicenseException, so callers
 * deal with one exception type.
 */
package com.sysavio.neptune.licensing;

import com.sysavio.neptune.licensing.elim.ELIMLicense;

import java.io.ByteArrayInputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SignatureException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import org.apache.log4j.Logger;

public class CertificateUtil {
	
	/**
	 * PEM text of the root certificate that anchors the chain; buildRootCertificate parses it on
	 * every call.
	 */
	private static final String DEV_ROOT_CERT_STR =
		"-----BEGIN CERTIFICATE-----\nMIICRzCCAbCgAwIBAgIIbuviEeCeY14wDQYJKoZIhvcNAQEFBQAwZjELMAkGA1UEBhMCU0UxFDASBgNVBAoTC0VyaWNzc29uIEFCMQ0wCwYDVQQLEwRCVVNTMTIwMAYDVQQDEylFcmljc3NvbiBEZXZlbG9wbWVudCBMaWNlbnNlIFRvb2wgUm9vdCBDQTAeFw0xNDA0MTcyMTI2NTZaFw0yNDA0MTQyMTI2NTZaMGYxCzAJBgNVBAYTAlNFMRQwEgYDVQQKEwtFcmljc3NvbiBBQjENMAsGA1UECxMEQlVTUzEyMDAGA1UEAxMpRXJpY3Nzb24gRGV2ZWxvcG1lbnQgTGljZW5zZSBUb29sIFJvb3QgQ0EwgZ8wDQYJKoZIhvcNAQEBBQADgY0AMIGJAoGBAKJoa2WgWmfSYRbHDko4kEA/hGmdnv1upuYF14b6cUKy1PdWWlHmiVUE1jI9LTt39deYSr6oQ9YeQO5qF8vx0Jihu4BEN+H3pMc7yvp9iW2a8tjn+FjtFRYKH7yZAnno72Ex/DDMGrgGrgulDyITipa6LLY2irmuMPewfig0WIujAgMBAAEwDQYJKoZIhvcNAQEFBQADgYEAmKYlwiVovr/TGDpkoM01PsbupO8Qgo3ojQyPq16DaZDY1i1w3ZGuCKZWZvXcmSU2oIP3EmbW9pQYN5IdsmX2CWfBHEVFUpdUET8k3jZfigWvdhn22eyDf4Pv5RcLkVHBziH2HjtaRLwPK8Gwc7N5QXh2chkDHNTG0c/15UQj4Ho=\n-----END CERTIFICATE-----";
	
	public static final String X509_CERT_TYPE = "X.509";
	
	private static final Logger logger = Logger.getLogger(CertificateUtil.class);

	
	/**
	 * Returns true only when all three verifications pass; it never returns false, because every
	 * checked failure throws. A null CA or product certificate string fails with a
	 * NullPointerException in buildCertificate rather than InvalidLicenseException.
	 */
	public boolean validateCertificateChain(LicenseType licType, ELIMLicense elimLicXml) throws InvalidLicenseException {
		
		boolean validCerts = false;
		logger.debug("Validating cert chain for license type " + licType);
		
		X509Certificate rootCert = null;
		X509Certificate caCert = null;
		X509Certificate prodCert = null;
		
		//	validate cert chain prod -> ca -> root
		try {	
			rootCert= buildRootCertificate(licType);
			caCert = buildCertificate(elimLicXml.getCACert()); 
			prodCert = buildCertificate(elimLicXml.getProdCert());
			// The root is checked against its own public key first, so a root that is not
			// self-signed stops the chain before the CA is checked.
			rootCert.verify(rootCert.getPublicKey());		
			// The CA must be signed by the root key, and the product certificate by the CA key;
			// any break in that order throws SignatureException.
			caCert.verify(rootCert.getPublicKey());
			prodCert.verify(caCert.getPublicKey());	
			validCerts = true;
		} catch (CertificateException e) {
			logger.error("Caught CertificateException : " + e.getMessage(), e); e.printStackTrace();
			throw new InvalidLicenseException("License file not valid: " + e.getMessage(), e);			
		} catch (InvalidKeyException e) {
			logger.error("Caught InvalidKeyException : " + e.getMessage(), e); e.printStackTrace();
			throw new InvalidLicenseException("License file not valid: " + e.getMessage(), e);		
		} catch (NoSuchAlgorithmException e) {
			logger.error("Caught NoSuchAlgorithmException : " + e.getMessage(), e); e.printStackTrace();
			throw new InvalidLicenseException("License file not valid: " + e.getMessage(), e);		
		} catch (NoSuchProviderException e) {
			logger.error("Caught NoSuchProviderException : " + e.getMessage(), e); e.printStackTrace();
			throw new InvalidLicenseException("License file not valid: " + e.getMessage(), e);		
		} catch (SignatureException e) {
			logger.error("Caught SignatureException : " + e.getMessage(), e); e.printStackTrace();
			throw new InvalidLicenseException("License file not valid: " + e.getMessage(), e);			
		}
				
		return validCerts;
	}
	
	/**
	 * CertificateFactory reads PEM or DER input and throws CertificateException when the text
	 * cannot be parsed as an X.509 certificate.
	 */
	public X509Certificate buildCertificate(String certStr) throws CertificateException{
		X509Certificate cert = null;
		cert = (X509Certificate)CertificateFactory.getInstance("X.509")
				.generateCertificate(
						new ByteArrayInputStream(certStr.getBytes()));
		return cert;
	}
	
	/**
	 * Builds the root certificate for the license type from DEV_ROOT_CERT_STR.
	 */
	public X509Certificate buildRootCertificate(LicenseType licType) throws CertificateException {
		// Default development root cert
		String rootCertStr = DEV_ROOT_CERT_STR;
		// Lab and development licenses use the development root cert as well
		if (licType == LicenseType.LAB || licType == LicenseType.DEV) {
			rootCertStr = DEV_ROOT_CERT_STR;
		} 
		
		return buildCertificate(rootCertStr);
	}
}
