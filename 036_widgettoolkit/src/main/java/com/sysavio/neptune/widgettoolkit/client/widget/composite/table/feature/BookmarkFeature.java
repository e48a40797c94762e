package com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature;

import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.anchor.TableAnchor;

/**
 * Bookmark feature allows to store and restore the state of the table, such as the current page, sorting, expanded rows, etc.
 */
public interface BookmarkFeature extends Feature {
    
    /**
     * Builds and returns the anchor suffix for the given table anchor. 
     * Table anchor holds the state of the table, such as the current page , sorting, expanded rows, etc. 
     * 
     * See also {@link #parseAnchor(String)}.
     * 
     * @param tableAnchor to build the anchor suffix for
     * @return the built anchor suffix
     */
    public String buildAnchor(TableAnchor tableAnchor);
    
    /**
     * Parses a given table anchor suffix and returns the table anchor for it.
     * It can then be used to restore the table state, such as the current page , sorting, expanded rows, etc. 
     * 
     * @param anchorSuffix the anchor suffix to parse
     * @return the table anchor for given anchor suffix
     */
    public TableAnchor parseAnchor(String anchorSuffix);
	
}
