/*
 * Names the ETV table kinds; toString yields each lowercase text, except IMAGE, which yields
 * "Image".
 */
package com.ericsson.cms.epgmgmt.camel.processor;

public enum EtvTableType
{
    LINEUP("lineup"), 
    HEADEND("headend"), 
    STATION("station"), 
    PROGRAM("program"), 
    SCHEDULE("schedule"), 
    IMAGE("Image");
    
    private String text;
    
    private EtvTableType (String text)
    {
        this.text = text;
    }

    public String toString ()
    {
        return text;
    }
}
