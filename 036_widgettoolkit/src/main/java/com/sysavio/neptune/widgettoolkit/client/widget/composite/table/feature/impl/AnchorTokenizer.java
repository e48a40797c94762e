/*
 * Converts between a map of name/value strings and an anchor suffix of the form
 * name=value&name=value. buildAnchor escapes every name and value with escapeValue before joining
 * them. parseAnchor cuts tokens at each "&" that does not start an escape sequence, splits each
 * token at its first "=", and reverses the escaping with unescapeValue. Both directions share
 * isMatch, which compares a substring at a position, and parseAnchor uses isEscapeSequence to tell
 * an escaped "&" from a separator. The class keeps no state.
 */
package com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.impl;

import java.util.HashMap;
import java.util.Map;

/**
 * Tokenizes and escapes a token for anchor suffix
 */
public class AnchorTokenizer {

    public static final String ANCHOR_SEPARATOR = "&";
    public static final String TOKEN_SEPARATOR = "=";

    /**
     * Replacement text written in place of a literal "&" or "=" inside a name or value. Both begin
     * with "&", which is why parseAnchor must check for them before treating an "&" as a
     * separator.
     */
    public static final String ESCAPED_ANCHOR_SEPARATOR = "&amp;";
    public static final String ESCAPED_TOKEN_SEPARATOR = "&eq;";

    /**
     * Joins entries as name=value pairs separated by "&", in the map's iteration order. Entries
     * with a null name or value are dropped, and a null map gives "". For example, {page=2, q=a&b}
     * gives "page=2&q=a&amp;b", possibly in another order.
     */
    public String buildAnchor(Map<String, String> anchorTokens) {
        if (anchorTokens == null) {
            return "";
        }

        StringBuilder sb = new StringBuilder();

        boolean firstToken = true;
        for (String paramName : anchorTokens.keySet()) {
            String paramValue = anchorTokens.get(paramName);
            if (paramName != null && paramValue != null) {
                if (firstToken) {
                    firstToken = false;
                } else {
                    sb.append(ANCHOR_SEPARATOR);
                }
                sb.append(escapeValue(paramName));
                sb.append(TOKEN_SEPARATOR);
                sb.append(escapeValue(paramValue));
            }
        }

        return sb.toString();
    }

    /**
     * Returns a new HashMap, empty for a null or empty suffix. A token ends at each "&" that does
     * not start an escape sequence, or at the end of the string. Tokens without "=" are dropped,
     * and a repeated name keeps its last value. For example, "page=2&q=a&amp;b" cuts "page=2" at
     * index 6, skips the escaped "&" at 10, cuts "q=a&amp;b" at the last index 15, and gives
     * {page=2, q=a&b}.
     */
    public Map<String, String> parseAnchor(String anchorSuffix) {
        Map<String, String> anchorTokens = new HashMap<String, String>();

        if (anchorSuffix == null) {
            return anchorTokens;
        }

        int tokenStartIndex = 0;
        int i = 0;
        while (i < anchorSuffix.length()) {
            String tokenString = null;
            // An "&" that starts "&amp;" or "&eq;" belongs to an escaped value and does not end
            // the token.
            if (isMatch(anchorSuffix, i, ANCHOR_SEPARATOR) && !isEscapeSequence(anchorSuffix, i)) {
                tokenString = anchorSuffix.substring(tokenStartIndex, i);
                tokenStartIndex = i + ANCHOR_SEPARATOR.length();
                i = i + ANCHOR_SEPARATOR.length();
            } else if (i == anchorSuffix.length() - 1) {
                tokenString = anchorSuffix.substring(tokenStartIndex);
                tokenStartIndex = i + 1;
                i = i + 1;
            } else {
                i = i + 1;
            }

            if (tokenString != null) {
                // The limit keeps any later "=" inside the value instead of producing more parts.
                String[] token = tokenString.split(TOKEN_SEPARATOR, 2);
                if (token.length == 2) {
                    String paramName = unescapeValue(token[0]);
                    String paramValue = unescapeValue(token[1]);
                    if (paramName != null && paramValue != null) {
                        anchorTokens.put(paramName, paramValue);
                    }
                }
            }
            
        }
        
        return anchorTokens;
    }

    /**
     * "&" becomes "&amp;" and "=" becomes "&eq;". For example, "a=b&c" gives "a&eq;b&amp;c". A
     * literal "&amp;" becomes "&amp;amp;", so it round-trips.
     */
    private String escapeValue(String value) {
        if (value == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        int i = 0;
        while (i < value.length()) {
            if (isMatch(value, i, ANCHOR_SEPARATOR)) {
                sb.append(ESCAPED_ANCHOR_SEPARATOR);
                i = i + ANCHOR_SEPARATOR.length();
            } else if (isMatch(value, i, TOKEN_SEPARATOR)) {
                sb.append(ESCAPED_TOKEN_SEPARATOR);
                i = i + TOKEN_SEPARATOR.length();
            } else {
                sb.append(value.charAt(i));
                i = i + 1;
            }
        }
        return sb.toString();
    }

    /**
     * Reverses escapeValue by scanning left to right, so the first sequence consumed wins:
     * "&amp;eq;" gives "&eq;" rather than "=".
     */
    private String unescapeValue(String value) {
        if (value == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        int i = 0;
        while (i < value.length()) {
            if (isMatch(value, i, ESCAPED_ANCHOR_SEPARATOR)) {
                sb.append(ANCHOR_SEPARATOR);
                i = i + ESCAPED_ANCHOR_SEPARATOR.length();
            } else if (isMatch(value, i, ESCAPED_TOKEN_SEPARATOR)) {
                sb.append(TOKEN_SEPARATOR);
                i = i + ESCAPED_TOKEN_SEPARATOR.length();
            } else {
                sb.append(value.charAt(i));
                i = i + 1;
            }
        }
        return sb.toString();
    }

    private boolean isEscapeSequence(String value, int index) {
        return isMatch(value, index, ESCAPED_ANCHOR_SEPARATOR) || isMatch(value, index, ESCAPED_TOKEN_SEPARATOR);
    }

    /**
     * The length check keeps substring from throwing when the pattern would run past the end, so
     * an "&" near the end of the string is simply no match.
     */
    private boolean isMatch(String value, int index, String expectedMatch) {
        return (value.length() >= index + expectedMatch.length())
                && (value.substring(index, index + expectedMatch.length()).equals(expectedMatch));
    }
    
}
