package com.gwtext.client.data;

/**
 * Stand-in for the gwt-ext (com.gwtext) class of the same name, which no registry serves: a record
 * field holding any object.
 */
public class ObjectFieldDef extends FieldDef {

    public ObjectFieldDef(String name) {
        super(name);
    }
}
