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

/**
 * Utility class to validate a certificate chain used in the verification of a signed ELIM license.
 */
public class CertificateUtil {
	
	/** The Development root product license certificate string. */
	private static final String DEV_ROOT_CERT_STR = 
		"-----BEGIN CERTIFICATE-----\nMIICRzCCAbCgAwIBAgIIbuviEeCeY14wDQYJKoZIhvcNAQEFBQAwZjELMAkGA1UEBhMCU0UxFDASBgNVBAoTC0VyaWNzc29uIEFCMQ0wCwYDVQQLEwRCVVNTMTIwMAYDVQQDEylFcmljc3NvbiBEZXZlbG9wbWVudCBMaWNlbnNlIFRvb2wgUm9vdCBDQTAeFw0xNDA0MTcyMTI2NTZaFw0yNDA0MTQyMTI2NTZaMGYxCzAJBgNVBAYTAlNFMRQwEgYDVQQKEwtFcmljc3NvbiBBQjENMAsGA1UECxMEQlVTUzEyMDAGA1UEAxMpRXJpY3Nzb24gRGV2ZWxvcG1lbnQgTGljZW5zZSBUb29sIFJvb3QgQ0EwgZ8wDQYJKoZIhvcNAQEBBQADgY0AMIGJAoGBAKJoa2WgWmfSYRbHDko4kEA/hGmdnv1upuYF14b6cUKy1PdWWlHmiVUE1jI9LTt39deYSr6oQ9YeQO5qF8vx0Jihu4BEN+H3pMc7yvp9iW2a8tjn+FjtFRYKH7yZAnno72Ex/DDMGrgGrgulDyITipa6LLY2irmuMPewfig0WIujAgMBAAEwDQYJKoZIhvcNAQEFBQADgYEAmKYlwiVovr/TGDpkoM01PsbupO8Qgo3ojQyPq16DaZDY1i1w3ZGuCKZWZvXcmSU2oIP3EmbW9pQYN5IdsmX2CWfBHEVFUpdUET8k3jZfigWvdhn22eyDf4Pv5RcLkVHBziH2HjtaRLwPK8Gwc7N5QXh2chkDHNTG0c/15UQj4Ho=\n-----END CERTIFICATE-----";
		
	/** The Production root product license certificate string. */
	private static final String PROD_ROOT_CERT_STR = 
		"-----BEGIN CERTIFICATE-----\nMIIDqzCCApOgAwIBAgIBATANBgkqhkiG9w0BAQUFADB1MQswCQYDVQQGEwJTRTEUMBIGA1UEChMLRXJpY3Nzb24gQUIxFzAVBgNVBAsTDkxpY2Vuc2UgQ2VudGVyMTcwNQYDVQQDEy5Sb290IGZvciBzaWduaW5nIGxpY2Vuc2UgZmlsZXMgQ0FYIDEwNiAwMDg0LzU3MCIYDzIwMTQwNTI3MDAwMDAwWhgPMjAzODAxMTgwMDAwMDBaMHUxCzAJBgNVBAYTAlNFMRQwEgYDVQQKEwtFcmljc3NvbiBBQjEXMBUGA1UECxMOTGljZW5zZSBDZW50ZXIxNzA1BgNVBAMTLlJvb3QgZm9yIHNpZ25pbmcgbGljZW5zZSBmaWxlcyBDQVggMTA2IDAwODQvNTcwggEiMA0GCSqGSIb3DQEBAQUAA4IBDwAwggEKAoIBAQDACdyiBUGt3bMwe0wjTjVoq4UnITlXF3fIbX5yaEQ/3/wjcoRAqmWOJKyi/jX8h0iNnndKjZiA0H3lf8Wqw9x+JlyUaA7jmsoZ2+JP3QeGluCnrZIjxeHnS76Ne4by5EP39wWmQon031oWTroCXbR36xFboKWj1S8EfD1ScilUCYi5SJTVjbHkD15dTtpDTXkSIqylglj+PEda/YYFz2HZVYuRZon3kT4HbQtwu5B5J2AUP9NKiVMTWM3Y7wimOzC4LtU6lLMcABgMbRMQ5aHmVNkSeBaTXlmCbNtTwYLsjM0/uPqWiegQbhKhsbsqZGbgh2+yVlQmQ6oMFbzy9WBjAgMBAAGjQjBAMB0GA1UdDgQWBBSkHwuHmaNP+RuwmLYGFqiPleyKDDASBgNVHRMBAf8ECDAGAQH/AgEBMAsGA1UdDwQEAwIBBjANBgkqhkiG9w0BAQUFAAOCAQEAo9pHX2IPT+Ei7ZTWEPa0WCZ3+nOGZN51kGRJ06rqLQE08BQQ0zoc3oPNkMN+WitFhGu6d8oT1+x8q/C5f2NiBplIcLywwFKZkXgcOnzBOrpcGG5tc/7+noCVdR/bUw143fiQ+3gr/f9lbj29RJ8lyzZwUKe+VAevBIgNVSyy0C2i0i+jZnfYexG93CPbfFaZ6edfSQmDil2YKAQwyNauwWYP/5Wr156aaU0XCaAvae8fcVjc+QRJRdG4IGUeEuaE3wqGEAOBdK2QIRmrF9JPJSAzx1B7a7S2I4r7hDenyMo22fZ+eM6jvrHi4RLUeqR5WQ/Ddiau0zr71AjyJ/f2LQ==\n-----END CERTIFICATE-----";
	
	/** X509 certificate type definition. */
	public static final String X509_CERT_TYPE = "X.509";
	
	/** Logger */
	private static final Logger logger = Logger.getLogger(CertificateUtil.class);
	
	/**
	 * Validates a certificate chain.
	 * @param licType  The LicenseType used to determine which root certificate to use.
	 * @param elimLicXml  The ElimLicXml object containing the certChain.
	 * @return  True if the certificate chain is valid; otherwise an exception is thrown.
	 * @throws InvalidLicenseException if the certificate chain cannot be built or verified.
	 */
	public boolean validateCertificateChain(LicenseType licType, ELIMLicense elimLicXml) throws InvalidLicenseException {
		// Never returned as false: it becomes true once all three checks pass, and every checked
		// failure throws instead.
		boolean validCerts = false;
		logger.debug("Validating cert chain for license type " + licType);
		X509Certificate rootCert = null;
	    X509Certificate caCert = null;
	    X509Certificate prodCert = null;

		try {
			// The root depends on licType, so a chain signed under the development root fails
			// against the production root, and the reverse.
			rootCert = buildRootCertificate(licType);
			caCert = buildCertificate(elimLicXml.getCACert());
			prodCert = buildCertificate(elimLicXml.getProdCert());

			// Root is self-signed, CA is signed by root, product is signed by CA
			rootCert.verify(rootCert.getPublicKey());
			// Order matters: each certificate is checked with the public key of the one above it.
			// The CA must be trusted from the root before its key is used to check the product
			// certificate.
			caCert.verify(rootCert.getPublicKey());
			prodCert.verify(caCert.getPublicKey());
			
			// All good!
			validCerts = true;
		} catch (CertificateException ce) {
			// Every checked failure is logged with its cause and rethrown as
			// InvalidLicenseException carrying the original exception, so callers handle a single
			// type.
			logger.error("Caught CertificateException : " + ce.getMessage(), ce);
			ce.printStackTrace();
			throw new InvalidLicenseException("License file not valid: " + ce.getMessage(), ce);
		} catch (InvalidKeyException e) {
			logger.error("Caught InvalidKeyException : " + e.getMessage(), e);
			e.printStackTrace();
			throw new InvalidLicenseException("License file not valid: " + e.getMessage(), e);
		} catch (NoSuchAlgorithmException e) {
			logger.error("Caught NoSuchAlgorithmException : " + e.getMessage(), e);
			e.printStackTrace();
			throw new InvalidLicenseException("License file not valid: " + e.getMessage(), e);
		} catch (NoSuchProviderException e) {
			logger.error("Caught NoSuchProviderException : " + e.getMessage(), e);
			e.printStackTrace();
			throw new InvalidLicenseException("License file not valid: " + e.getMessage(), e);
		} catch (SignatureException e) {
			logger.error("Caught SignatureException : " + e.getMessage(), e);
			e.printStackTrace();
			throw new InvalidLicenseException("License file not valid: " + e.getMessage(), e);
		} 

		return validCerts;
	}
	
	/**
	 * Builds a certificate (Intermediate or Product)
	 * @param certStr  The certificate string.
	 * @return The X509Certificate object representing the certificate string.
	 */
	public X509Certificate buildCertificate(String certStr) throws CertificateException {
		// CertificateFactory accepts PEM text with BEGIN/END lines, as in the root strings. A null
		// certStr throws NullPointerException, not CertificateException, so it is not turned into
		// InvalidLicenseException above.
		X509Certificate cert = null;
		cert = 
		   (X509Certificate) CertificateFactory.getInstance(X509_CERT_TYPE).
		      generateCertificate(new ByteArrayInputStream(certStr.getBytes()));

		return cert;
	}
	
	/**
	 * Builds the root certificate.
	 * @param licType  The LicenseType used to determine which root certicate
	 * to use.
	 * @return The root certificate object.
	 * @throws CertificateException
	 */
	public X509Certificate buildRootCertificate(LicenseType licType) throws CertificateException {
		// Only LAB and DEV select the development root; every other value, including null, selects
		// production.
		String rootCertStr = DEV_ROOT_CERT_STR;
		
		// LAB and DEV use the development root cert; every other type uses production.
		if (licType != LicenseType.LAB && licType != LicenseType.DEV) {
			rootCertStr = PROD_ROOT_CERT_STR;
		} else {
			rootCertStr = DEV_ROOT_CERT_STR;
		}
		
		return buildCertificate(rootCertStr);
	}

}
