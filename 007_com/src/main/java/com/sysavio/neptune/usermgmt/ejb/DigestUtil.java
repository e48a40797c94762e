package com.sysavio.neptune.usermgmt.ejb;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Builds the digest that is stored as a local user's password: the message digest of the
 * password's bytes (platform charset) as lower-case hexadecimal, the same text the login module
 * computes with the "HEX" encoding before comparing.
 */
class DigestUtil {

    private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

    private DigestUtil() {
    }

    /**
     * @param text the text to digest
     * @param algorithm the message digest algorithm, e.g. "SHA"
     * @return the digest as lower-case hexadecimal
     */
    static String Digest(String text, String algorithm) {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance(algorithm);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalArgumentException("Unknown digest algorithm: " + algorithm, e);
        }
        byte[] hash = digest.digest(text.getBytes());
        StringBuilder result = new StringBuilder(hash.length * 2);
        for (byte b : hash) {
            result.append(HEX_DIGITS[(b >> 4) & 0x0f]).append(HEX_DIGITS[b & 0x0f]);
        }
        return result.toString();
    }
}
