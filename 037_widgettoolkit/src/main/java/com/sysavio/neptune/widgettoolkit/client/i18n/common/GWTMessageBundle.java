/*
 * Adds lookups whose defaults and results are string arrays or key-to-string maps.
 */
package com.sysavio.neptune.widgettoolkit.client.i18n.common;

import java.util.Map;

public interface GWTMessageBundle extends  MessageBundle {

     String[]  getMessageValue(String key, String propertiesGroup, String[] defaultValue);

      Map<String, String> getMessageValue(String key, String propertiesGroup, Map<String, String> defaultValue) ;

}
