package com.sysavio.neptune.widgettoolkit.client.widget.composite.table;

/**
 * Interface fields are implicitly public, static and final, so every constant here is a
 * compile-time constant visible to any implementer or importer.
 */
public interface TableConstants 
{

	
	// DISPLAY DIMENSIONS
	//==========================================================================
	// The number of pixels between the record total and paging controls, and the paging controls and the pagesize controls.
    static final int PAGESIZE_TEXT_SPACING = 3;
    // The number of pixels between different navigation controls.
    static final int NAV_SPACING = 5;
    // The number of pixels between various buttons.
    static final int BUTTON_SPACING = 5;
    // The number of pixels between different panels.
    static final int PANEL_SPACING = 3;
    // The height of each rounded corner at the top and bottom of the panel.
    static final int ROUNDED_PANEL_CORNER_HEIGHT = 9;
	
    
	// STYLE NAME CONSTANTS
	//==========================================================================
    // Main Table Styles
    static final String STYLE_TABLE_WIDGET = "nwt-Table";
    /**
     * CSS class names applied through the widgets' style names. Renaming one here silently drops
     * the styling unless the stylesheet rules are renamed too.
     */
    static final String STYLE_TABLE_PANEL = "nwt-TableListViewPanel";
    static final String STYLE_TABLE_RECORDCOUNT_PANEL = "nwt-TableListViewPanel-recordCount";
    static final String STYLE_TABLE_RECORDCOUNT_LABEL = "nwt-TableListViewPanel-recordCountLabel";
    static final String STYLE_TABLE_ACTION_PANEL = "nwt-TableListViewPanel-actions";
    static final String STYLE_TABLE_PAGING_PANEL = "nwt-TableListViewPanel-paging";
	
    static final String STYLE_TABLE_COLUMN_PANEL = "nwt-TableColumnPanel";
    /**
     * These names carry no "nwt-" prefix, unlike the panel names above. Stylesheets must use them
     * exactly as written.
     */
    static final String STYLE_HEADER_ROW = "table-header-row";
    static final String STYLE_HEADER_SORTABLE_COL_TEXT = "table-header-sortable-text";
    static final String STYLE_HEADER_NONSORTABLE_COL_TEXT = "table-header-nonSortable-text";
    static final String STYLE_DATA_EVEN_ROW = "table-data-even-row";
    static final String STYLE_DATA_ODD_ROW = "table-data-odd-row";
    static final String STYLE_DATA_CHECKBOX = "table-data-checkbox";
    static final String STYLE_DATA_TEXT = "table-data-text";
    static final String STYLE_DATA_ITALICS = "table-data-italics";
    static final String STYLE_DATA_LINK = "table-data-link";
    static final String STYLE_GENERAL_TEXT = "table-general-text";
    static final String STYLE_GENERAL_TEXTBOX = "table-general-textbox";
    static final String STYLE_FORM_TEXTBOX = "table-general-formtextbox";
    static final String STYLE_FORM_LISTBOX = "form-listbox";
    static final String STYLE_FORM_CHECKBOX = "form-checkbox";
    static final String STYLE_BUTTON = "table-button";	
    static final String STYLE_NAV_BUTTON = "table-nav-button";
    /**
     * These two button styles follow neither the "nwt-" nor the "table-" naming, so they must
     * match their stylesheet rules as written.
     */
    static final String STYLE_ADD_BUTTON = "addGreenButton";
    static final String STYLE_REMOVE_BUTTON = "deleteGrayButton";
    static final String STYLE_PAGE_SIZE_TABLE = "table-nav-pageSizeTable";
    static final String STYLE_PAGE_SIZE_CELL = "table-nav-pageSize-cell";
    static final String STYLE_CURRENT_PAGE_SIZE_CELL = "table-nav-currentPageSize-cell";
	static final String STYLE_FORM_LABEL = "table-form-label";
	static final String STYLE_FORM_VALUE = "table-form-value";
	
	// TABLE COLUMN DEFAULT VALUES
	//==========================================================================
	// All checkboxes have this width in their own column.
	public static final String CHECK_BOX_COL_WIDTH = "2%";
	
    // Data cells on the Column Panels
    public static final String STYLE_DATACELL = "nwt-TableColumnPanel-dataCell";
    /**
     * The data cell styles are built from STYLE_DATACELL. For example, STYLE_DATACELL_ICON_TEXT is
     * "nwt-TableColumnPanel-dataCell-icon-text", so changing the base renames all of them.
     */
    public static final String STYLE_DATACELL_TEXT = STYLE_DATACELL + "-text";
    public static final String STYLE_DATACELL_NUMERIC = STYLE_DATACELL + "-numeric";
    public static final String STYLE_DATACELL_DATE = STYLE_DATACELL + "-date";
    public static final String STYLE_DATACELL_ICON = STYLE_DATACELL + "-icon";
    public static final String STYLE_DATACELL_ICON_TEXT = STYLE_DATACELL_ICON + "-text";
    public static final String STYLE_DATACELL_CHECKBOX = STYLE_DATACELL + "-checkbox";
    public static final String STYLE_DATACELL_GENERAL = STYLE_DATACELL + "-general";
    
    // Select Styles on the Column Panels
    public static final String STYLE_ROLES_LISTBOX = "nwt-FormContainer-value-roles-ListBox";
	/**
	 * Like the button styles above, this name has no table prefix.
	 */
	public static final String STYLE_ARROW_BUTTON = "arrowButton";
}
