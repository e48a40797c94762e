package com.gwtext.client.data;

/**
 * Stand-in for the gwt-ext (com.gwtext) class of the same name, which no registry serves: the
 * definition of one named field of a record.
 */
public abstract class FieldDef {

    private final String name;

    protected FieldDef(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
