package com.sysavio.neptune.widgettoolkit.client.widget.composite.table.impl;

import java.util.HashMap;
import java.util.Map;

/**
 * Converts between a map of name/value pairs and an anchor string like "a=1&b=2". Separators
 * inside names and values are escaped, so pairs built here parse back to the same map.
 */
public class AnchorTokenizer {
    
    //-----------------------------------------------------------------------
    // Constants 
    //-----------------------------------------------------------------------

    public static final String ANCHOR_SEPARATOR = "&";
    
    public static final String TOKEN_SEPARATOR = "=";
       
    //-----------------------------------------------------------------------
    // Methods 
    //-----------------------------------------------------------------------
    /**
     * Builds an anchor string based on the supplied values.
     * 
     * @param anchorTokens A map of name,value pais to assign to the resulting anchor string.
     * 
     * @return the anchor string, or an empty string if no tokens are supplied
     */
    public String buildAnchor(Map<String, String> anchorTokens) {
        
        // A null map gives "", the same result as an empty map.
        if(anchorTokens == null) {
            return "";
        }
        
        StringBuilder anchor = new StringBuilder();
        
        boolean first = true;
        
        // Pairs follow the map's key iteration order. A pair with a null key or value is skipped
        // and adds no separator.
        for(String key : anchorTokens.keySet()) {
            
            String value = anchorTokens.get(key);
            
            if(key != null && value != null) {
                
                if(first) {
                    first = false;
                } else {
                    anchor.append(ANCHOR_SEPARATOR);
                }
                
                anchor.append(escapeValue(key));
                anchor.append(TOKEN_SEPARATOR);
                anchor.append(escapeValue(value));
            }
        }
        
        return anchor.toString();
    }
    
    
    /**
     * Parses the supplied anchor and returns a map containing the tokens found in the anchor.
     * 
     * @param anchor A value like param1=value1&param2=value2
     * 
     * @return the tokens found in the anchor
     */
    public Map<String, String> parseAnchor(String anchor) {
        
        Map<String, String> tokens = new HashMap<String, String>();
        
        // A null anchor gives an empty map, as does "".
        if(anchor == null) {
            return tokens;
        }
        
        //parse the anchor
        int startIndex = 0;
        int index = 0;
        
        while(index < anchor.length()) {
        
            String token = null;
            
            // Both escaped forms begin with "&", so an "&" that starts "&amp;" or "&eq;" belongs
            // to a name or value and does not end the token.
            if(isMatch(anchor, index, ANCHOR_SEPARATOR) && !isEscapeSequence(anchor, index)) {
                
                token = anchor.substring(startIndex, index);
                startIndex = index + ANCHOR_SEPARATOR.length();
                index += ANCHOR_SEPARATOR.length();
                
            } else if(index == (anchor.length() - 1)) {
                
                // At the last character the rest of the string is the final token, since no
                // separator follows it.
                token = anchor.substring(startIndex);
                startIndex = index + 1;
                ++index;
                
            } else {
            
                ++index;
            }
            
            if(token != null) {
            
                String[] tokenParts = token.split(TOKEN_SEPARATOR, -1);
                
                // Tokens without exactly one "=" are dropped, for example "a" and "a=b=c". The
                // negative limit keeps empty parts, so "a=" and "=a" give an empty value or key.
                if(tokenParts.length == 2) {
                
                    String key = unescapeValue(tokenParts[0]);
                    String value = unescapeValue(tokenParts[1]);
                    
                    if(key != null && value != null) {
                        tokens.put(key, value);
                    }
                }
            }
        }
        
        return tokens;
    }
    
  
    private String escapeValue(String value) {
        
        if(value == null) {
            return null;
        }
        
        StringBuilder result = new StringBuilder();
        
        int index = 0;
        
        while(index < value.length()) {
            
            // For example, "x=1&y" escapes to "x&eq;1&amp;y".
            if(isMatch(value, index, ANCHOR_SEPARATOR)) {
                result.append(ESCAPED_ANCHOR_SEPARATOR);
                index += ANCHOR_SEPARATOR.length();
            } else if(isMatch(value, index, TOKEN_SEPARATOR)) {
                result.append(ESCAPED_TOKEN_SEPARATOR);
                index += TOKEN_SEPARATOR.length();
            } else {
                result.append(value.charAt(index));
                ++index;
            }
        }
         
        return result.toString();
    }
    
    private String unescapeValue(String value) {
        
        if(value == null) {
            return null;
        }
        
        StringBuilder result = new StringBuilder();
        
        int index = 0;
        
        while(index < value.length()) {
            
            // This reverses escapeValue, so "x&eq;1&amp;y" gives back "x=1&y".
            if(isMatch(value, index, ESCAPED_ANCHOR_SEPARATOR)) {
                result.append(ANCHOR_SEPARATOR);
                index += ESCAPED_ANCHOR_SEPARATOR.length();
            } else if(isMatch(value, index, ESCAPED_TOKEN_SEPARATOR)) {
                result.append(TOKEN_SEPARATOR);
                index += ESCAPED_TOKEN_SEPARATOR.length();
            } else {
                result.append(value.charAt(index));
                ++index;
            }
        }
        
         
        return result.toString();
    }
    
    private boolean isEscapeSequence(String value, int startIndex) {
        
        return (isMatch(value, startIndex, ESCAPED_ANCHOR_SEPARATOR) || isMatch(value, startIndex, ESCAPED_TOKEN_SEPARATOR));
    }

    private boolean isMatch(String value, int startIndex, String match) {
        
        int length = value.length();
        int endIndex = startIndex + match.length();
        
        // The length check keeps substring in range when the match would run past the end of the
        // value.
        return (length >= endIndex && value.substring(startIndex, endIndex).equals(match));
    }
    
    public static final String ESCAPED_ANCHOR_SEPARATOR = "&amp;";
    public static final String ESCAPED_TOKEN_SEPARATOR = "&eq;";
}
