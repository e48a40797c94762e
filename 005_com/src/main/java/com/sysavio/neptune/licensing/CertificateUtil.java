/*
 * Checks that a license's certificate chain leads back to a root certificate built into the class,
 * choosing the development or production root by license type. validateCertificateChain parses the
 * root with buildRootCertificate and the license's CA and product certificates with
 * buildCertificate, then verifies each signature with the public key of the certificate above it.
 * Any parsing or verification failure it catches is logged and rethrown as
 * InvalidLicenseException, so callers see either true or that exception. The class keeps no
 * per-instance state.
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
     * PEM text of the root used for LAB and DEV licenses; it is parsed again on every call and
     * never cached.
     */
    private static final String DEV_ROOT_CERT_STR = "-----BEGIN CERTIFICATE-----\nMIICRzCCAbCgAwIBAgIIbuviEeCeY14wDQYJKoZIhvcNAQEFBQAwZjELMAkGA1UEBhMCU0UxFDASBgNVBAoTC0VyaWNzc29uIEFCMQ0wCwYDVQQLEwRCVVNTMTIwMAYDVQQDEylFcmljc3NvbiBEZXZlbG9wbWVudCBMaWNlbnNlIFRvb2wgUm9vdCBDQTAeFw0xNDA0MTcyMTI2NTZaFw0yNDA0MTQyMTI2NTZaMGYxCzAJBgNVBAYTAlNFMRQwEgYDVQQKEwtFcmljc3NvbiBBQjENMAsGA1UECxMEQlVTUzEyMDAGA1UEAxMpRXJpY3Nzb24gRGV2ZWxvcG1lbnQgTGljZW5zZSBUb29sIFJvb3QgQ0EwgZ8wDQYJKoZIhvcNAQEBBQADgY0AMIGJAoGBAKJoa2WgWmfSYRbHDko4kEA/hGmdnv1upuYF14b6cUKy1PdWWlHmiVUE1jI9LTt39deYSr6oQ9YeQO5qF8vx0Jihu4BEN+H3pMc7yvp9iW2a8tjn+FjtFRYKH7yZAnno72Ex/DDMGrgGrgulDyITipa6LLY2irmuMPewfig0WIujAgMBAAEwDQYJKoZIhvcNAQEFBQADgYEAmKYlwiVovr/TGDpkoM01PsbupO8Qgo3ojQyPq16DaZDY1i1w3ZGuCKZWZvXcmSU2oIP3EmbW9pQYN5IdsmX2CWfBHEVFUpdUET8k3jZfigWvdhn22eyDf4Pv5RcLkVHBziH2HjtaRLwPK8Gwc7N5QXh2chkDHNTG0c/15UQj4Ho=\n-----END CERTIFICATE-----";

    /**
     * PEM text of the root used for every other license type, including a null type.
     */
    private static final String PROD_ROOT_CERT_STR = "-----BEGIN CERTIFICATE-----\nMIIDqzCCApOgAwIBAgIBATANBgkqhkiG9w0BAQUFADB1MQswCQYDVQQGEwJTRTEUMBIGA1UEChMLRXJpY3Nzb24gQUIxFzAVBgNVBAsTDkxpY2Vuc2UgQ2VudGVyMTcwNQYDVQQDEy5Sb290IGZvciBzaWduaW5nIGxpY2Vuc2UgZmlsZXMgQ0FYIDEwNiAwMDg0LzU3MCIYDzIwMTQwNTI3MDAwMDAwWhgPMjAzODAxMTgwMDAwMDBaMHUxCzAJBgNVBAYTAlNFMRQwEgYDVQQKEwtFcmljc3NvbiBBQjEXMBUGA1UECxMOTGljZW5zZSBDZW50ZXIxNzA1BgNVBAMTLlJvb3QgZm9yIHNpZ25pbmcgbGljZW5zZSBmaWxlcyBDQVggMTA2IDAwODQvNTcwggEiMA0GCSqGSIb3DQEBAQUAA4IBDwAwggEKAoIBAQDACdyiBUGt3bMwe0wjTjVoq4UnITlXF3fIbX5yaEQ/3/wjcoRAqmWOJKyi/jX8h0iNnndKjZiA0H3lf8Wqw9x+JlyUaA7jmsoZ2+JP3QeGluCnrZIjxeHnS76Ne4by5EP39wWmQon031oWTroCXbR36xFboKWj1S8EfD1ScilUCYi5SJTVjbHkD15dTtpDTXkSIqylglj+PEda/YYFz2HZVYuRZon3kT4HbQtwu5B5J2AUP9NKiVMTWM3Y7wimOzC4LtU6lLMcABgMbRMQ5aHmVNkSeBaTXlmCbNtTwYLsjM0/uPqWiegQbhKhsbsqZGbgh2+yVlQmQ6oMFbzy9WBjAgMBAAGjQjBAMB0GA1UdDgQWBBSkHwuHmaNP+RuwmLYGFqiPleyKDDASBgNVHRMBAf8ECDAGAQH/AgEBMAsGA1UdDwQEAwIBBjANBgkqhkiG9w0BAQUFAAOCAQEAo9pHX2IPT+Ei7ZTWEPa0WCZ3+nOGZN51kGRJ06rqLQE08BQQ0zoc3oPNkMN+WitFhGu6d8oT1+x8q/C5f2NiBplIcLywwFKZkXgcOnzBOrpcGG5tc/7+noCVdR/bUw143fiQ+3gr/f9lbj29RJ8lyzZwUKe+VAevBIgNVSyy0C2i0i+jZnfYexG93CPbfFaZ6edfSQmDil2YKAQwyNauwWYP/5Wr156aaU0XCaAvae8fcVjc+QRJRdG4IGUeEuaE3wqGEAOBdK2QIRmrF9JPJSAzx1B7a7S2I4r7hDenyMo22fZ+eM6jvrHi4RLUeqR5WQ/Ddiau0zr71AjyJ/f2LQ==\n-----END CERTIFICATE-----";

    public static final String X509_CERT_TYPE = "X.509";

    private static final Logger logger = Logger.getLogger(CertificateUtil.class);

    /**
     * The order of checks matters: the root must be proven self-consistent before its key is
     * trusted for the CA, and the CA before its key is trusted for the product certificate.
     */
    public boolean validateCertificateChain(final LicenseType licType, final ELIMLicense elimLicXml) throws InvalidLicenseException{

        boolean validCerts = false;
        logger.debug("Validating cert chain for license type " + licType);
        X509Certificate rootCert = null;
        X509Certificate caCert = null;
        X509Certificate prodCert = null;
        try{
            rootCert = buildRootCertificate(licType);
            caCert = buildCertificate(elimLicXml.getCACert());
            prodCert = buildCertificate(elimLicXml.getProdCert());
            // The root is self-signed, so it is checked against its own public key; a root whose
            // signature does not match fails here with SignatureException before any license
            // certificate is checked.
            rootCert.verify(rootCert.getPublicKey());
            caCert.verify(rootCert.getPublicKey());
            // The product certificate is checked against the CA key, not the root key, so a
            // product certificate signed directly by the root fails here.
            prodCert.verify(caCert.getPublicKey());
            // Set only after all three verify calls return; any failure throws instead, so a
            // normal return always yields true.
            validCerts = true;
        } catch (CertificateException e){
            logger.error("Caught CertificateException : " + e.getMessage(), e);
            throw new InvalidLicenseException("License file not valid: " + e.getMessage(), e);
        } catch (InvalidKeyException e) {
            logger.error("Caught InvalidKeyException : " + e.getMessage(), e);
            throw new InvalidLicenseException("License file not valid: " + e.getMessage(), e);
        } catch (NoSuchAlgorithmException e) {
            logger.error("Caught NoSuchAlgorithmException : " + e.getMessage(), e);
            throw new InvalidLicenseException("License file not valid: " + e.getMessage(), e);
        } catch (NoSuchProviderException e) {
            logger.error("Caught NoSuchProviderException : " + e.getMessage(), e);
            throw new InvalidLicenseException("License file not valid: " + e.getMessage(), e);
        } catch (SignatureException e) {
            logger.error("Caught SignatureException : " + e.getMessage(), e);
            throw new InvalidLicenseException("License file not valid: " + e.getMessage(), e);
        }
        return validCerts;
    }

    /**
     * Parses PEM or DER X.509 text from the string's bytes; the cast holds because an X.509
     * factory yields X509Certificate. Malformed text throws CertificateException, while a null
     * string throws NullPointerException, which validateCertificateChain does not catch.
     */
    public X509Certificate buildCertificate(String certStr) throws CertificateException{
        CertificateFactory cf = CertificateFactory.getInstance(X509_CERT_TYPE);
        return  (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(certStr.getBytes()));
    }

    /**
     * LAB and DEV get the development root; any other value, null included, falls to the
     * production root, so an unrecognised type is checked against the production chain.
     */
    public X509Certificate buildRootCertificate(LicenseType licType) throws CertificateException{
        String rootCertStr = DEV_ROOT_CERT_STR;
        if(licType == LicenseType.LAB || licType == LicenseType.DEV) {
            rootCertStr = DEV_ROOT_CERT_STR;
        } else{
            rootCertStr = PROD_ROOT_CERT_STR;
        }
        return buildCertificate(rootCertStr);
    }
}
