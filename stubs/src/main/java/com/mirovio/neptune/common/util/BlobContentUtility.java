package com.mirovio.neptune.common.util;

import java.util.regex.Pattern;

/**
 * Stand-in for the maker's utility library (not served by any registry): tells a blob storage
 * location, given as a URL such as "s3://bucket/assets" or
 * "https://account.blob.core.windows.net/assets", from a file system path.
 */
public final class BlobContentUtility {

    /**
     * A URL scheme of two or more characters followed by "://"; a single letter would be a drive.
     */
    private static final Pattern BLOB_URL = Pattern.compile("^[A-Za-z][A-Za-z0-9+.-]+://.+");

    private BlobContentUtility() {
    }

    /**
     * @return true when the value is a URL other than a file URL
     */
    public static boolean isBlob(String value) {
        return value != null && BLOB_URL.matcher(value.trim()).matches()
                && !value.trim().toLowerCase().startsWith("file:");
    }
}
