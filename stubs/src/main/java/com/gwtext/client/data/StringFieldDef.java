package com.gwtext.client.data;

/**
 * Stand-in for the gwt-ext (com.gwtext) class of the same name, which no registry serves: a record
 * field holding text.
 */
public class StringFieldDef extends FieldDef {

    public StringFieldDef(String name) {
        super(name);
    }
}
