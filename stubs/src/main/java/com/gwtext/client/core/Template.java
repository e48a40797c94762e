package com.gwtext.client.core;

import com.gwtext.client.data.Record;

/**
 * Stand-in for the gwt-ext (com.gwtext) class of the same name, which no registry serves: an HTML
 * snippet whose "{field}" placeholders are filled from a record.
 */
public class Template {

    private final String html;

    public Template(String html) {
        this.html = html;
    }

    /**
     * Returns the HTML with each "{field}" replaced by the record's value of that field, or by ""
     * when the record has none. Values are inserted as they are, so fields holding user text
     * should hold it escaped.
     */
    public String applyTemplate(Record record) {
        StringBuilder result = new StringBuilder();
        int index = 0;
        while (index < html.length()) {
            int start = html.indexOf('{', index);
            int end = (start < 0) ? -1 : html.indexOf('}', start);
            if (start < 0 || end < 0) {
                result.append(html.substring(index));
                break;
            }
            result.append(html.substring(index, start));
            String value = record.getAsString(html.substring(start + 1, end));
            result.append(value != null ? value : "");
            index = end + 1;
        }
        return result.toString();
    }
}
