/*
 * Holds CSS class names as string constants for buttons and panels; a value only takes effect
 * where a stylesheet defines that class, and most are icon classes ending in _button_icon.
 */
package com.sysavio.neptune.widgettoolkit.client.widget.style;

/**
 * 
 * It defines styles that can be applied to make any component or widget pretier.
 */
public class StyleNames {
    public static final String STYLE_CMS_BUTTON_CONTAINER = "cms_button_container";
    /**
     * Base class for styled buttons; the two color classes below are built by appending a suffix
     * to it.
     */
    public static final String STYLE_EB_BTN = "ebBtn";
    
    /**
     * Evaluates to "ebBtn_color_green"; renaming STYLE_EB_BTN changes this value too.
     */
    public static final String STYLE_EB_BTN_COLOR_GREEN = STYLE_EB_BTN + "_color_green"; 

    /**
     * Evaluates to "ebBtn_color_blue".
     */
    public static final String STYLE_EB_BTN_COLOR_BLUE = STYLE_EB_BTN + "_color_blue";
    
    public static final String STYLE_CREATE_BUTTON_ICON = "create_button_icon";

    public static final String STYLE_DELETE_BUTTON_ICON = "delete_button_icon";
    
    public static final String STYLE_SEARCH_BUTTON_ICON = "search_button_icon";
    
    public static final String STYLE_SAVE_BUTTON_ICON = "save_button_icon";
    
    /**
     * Default class name GWT gives its Button widget, so it matches buttons styled the standard
     * GWT way.
     */
    public static final String STYLE_GWT_BUTTON = "gwt-Button";
    
    /**
     * Class for the actions area of a table list view panel, with a hyphenated prefix unlike the
     * underscore-separated button classes.
     */
    public static final String STYLE_LIST_VIEW_PANEL_ACTIONS = "nwt-TableListViewPanel-actions";

    public static final String STYLE_TICK_BUTTON_ICON = "tick_button_icon";

    public static final String STYLE_PLUS_BUTTON_ICON = "plus_button_icon";

    public static final String STYLE_MINUS_BUTTON_ICON = "minus_button_icon";
    
    public static final String STYLE_ADD_GREEN_BUTTON_ICON = "addgreen_button_icon";
    
    /**
     * The constant's name and its class value use different wording; Java code refers to the
     * constant, while stylesheets match the value.
     */
    public static final String STYLE_BACK_TO_ROLES_BUTTON_ICON = "backtolist_button_icon";
    
    public static final String STYLE_ADD_GROUP_BUTTON_ICON = "addgroup_button_icon"; 
    
    public static final String STYLE_PREVIEW_BUTTON_ICON = "preview_button_icon";
    
    public static final String STYLE_ADD_GROUP_GREEN_PLUS_BUTTON_ICON = "addgroup_greenplus_icon";
    
    public static final String STYLE_ENABLE_BUTTON_ICON = "enable_button_icon";

    public static final String STYLE_DISABLE_BUTTON_ICON = "disable_button_icon";
    
    public static final String STYLE_REORDER_BUTTON_ICON = "reorder_button_icon";
    
    public static final String STYLE_NEXT_BUTTON_ICON = "next_button_icon";
    
    public static final String STYLE_PREVIOUS_BUTTON_ICON = "previous_button_icon";
    
    public static final String STYLE_RUN_NOW_BUTTON_ICON = "runnow_button_icon";
    
    public static final String STYLE_ADD_ROW_BUTTON_ICON = "addrow_button_icon";   
    
    public static final String STYLE_ASSOCIATE_BUTTON_ICON = "associate_button_icon";   
    
    public static final String STYLE_DISASSOCIATE_BUTTON_ICON = "disassociate_button_icon";   
    
    /**
     * Shares the ebBtn_color_ prefix of the color classes above but is written as a literal, so it
     * does not follow changes to STYLE_EB_BTN.
     */
    public static final String STYLE_DARK_BLUE_BUTTON_ICON = "ebBtn_color_darkBlue";  
    
    public static final String STYLE_COPY_BUTTON_ICON = "copy_button_icon";  
    

    public static final String STYLE_DELETE_ROW_BUTTON_ICON = "deleterow_button_icon";    
    
    public static final String STYLE_DELETE_GROUP_BUTTON_ICON = "deletegroup_button_icon";  
    
    public static final String STYLE_ROLLBACK_BUTTON_ICON = "rollback_button_icon";  
    
    public static final String STYLE_GENERATE_REPORT_BUTTON_ICON = "genreport_button_icon";

    public static final String STYLE_STOP_BUTTON_ICON = "stop_button_icon";
    
    public static final String STYLE_EXPORT_BUTTON_ICON = "export_button_icon";
    
    public static final String STYLE_UPLOAD_BUTTON_ICON = "upload_button_icon";
    
    public static final String STYLE_PRINT_BUTTON_ICON	= "print_button_icon";
    
    public static final String STYLE_REFRESH_BUTTON_ICON= "refresh_button_icon";
}
