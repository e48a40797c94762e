package com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.impl;

import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.anchor.TableAnchor;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.BookmarkFeature;

/**
 * Writes a table anchor as the view name, then "?" and the tokens as built by
 * {@link AnchorTokenizer}. For example, the list view (view name "") on page 2 gives
 * "?PageNo=2&amp;PageSize=20", and the detail view of record 5 gives "Edit?id=5". Without tokens
 * only the view name is written.
 */
public class BookmarkFeatureImpl implements BookmarkFeature {

    private static final String VIEW_NAME_SEPARATOR = "?";

    private final AnchorTokenizer tokenizer = new AnchorTokenizer();

    public BookmarkFeatureImpl() {
    }

    @Override
    public String buildAnchor(TableAnchor tableAnchor) {
        String viewName = tableAnchor.getViewName() != null ? tableAnchor.getViewName() : "";
        String tokens = tokenizer.buildAnchor(tableAnchor.getTokens());
        if (tokens.length() == 0) {
            return viewName;
        }
        return viewName + VIEW_NAME_SEPARATOR + tokens;
    }

    /**
     * Reverses buildAnchor. A null suffix gives an anchor with view name "" and no tokens.
     */
    @Override
    public TableAnchor parseAnchor(String anchorSuffix) {
        TableAnchor tableAnchor = new TableAnchor();
        String suffix = anchorSuffix != null ? anchorSuffix : "";
        int separatorIndex = suffix.indexOf(VIEW_NAME_SEPARATOR);
        if (separatorIndex < 0) {
            tableAnchor.setViewName(suffix);
        } else {
            tableAnchor.setViewName(suffix.substring(0, separatorIndex));
            tableAnchor.getTokens().putAll(tokenizer.parseAnchor(suffix.substring(separatorIndex + 1)));
        }
        return tableAnchor;
    }

    /**
     * Holds no state.
     */
    @Override
    public void reset() {
    }
}
