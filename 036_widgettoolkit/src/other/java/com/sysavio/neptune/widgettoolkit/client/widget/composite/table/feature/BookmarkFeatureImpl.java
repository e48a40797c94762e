/*
 * Translates between a table's state and an anchor string in both directions. Listeners registered
 * on the page and detail features turn paging changes and detail views into anchors such as
 * "?start=0&length=20", "Create" or "Edit?id=..." and pass them to the given anchor listener, but
 * only while the table is displayed. anchorChanged goes the other way: it picks a command by the
 * anchor's prefix and replays it on the table. The reinit command is set in the constructor, while
 * the create, edit and list commands are assigned only by addDetailFeature and addPageFeature, so
 * those must be called before anchors of those kinds arrive.
 */
package com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature;

import com.google.gwt.user.client.Window;
import com.sysavio.neptune.widgettoolkit.client.menu.WidgetMenuItem;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.DataProvider;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.KeySerializer;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Record;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.impl.TableInternal;

import java.util.HashMap;
import java.util.Map;

/**
 *  Bookmark management for a table.  This object will manage the table by listening
 *  to anchor changes and making calls into the table, and will notify the container
 *  when the table's state changes.
 * 
 *  This bookmark class will bookmark the current list view and optional
 *  detail view of a table.
 * 
 */
public class BookmarkFeatureImpl<K, R extends Record<K>> implements BookmarkFeature,
WidgetMenuItem.AnchorChangeListener {

    /**
     * Initialize and manage the history of the table.
     * 
     */
    public BookmarkFeatureImpl(final TableInternal<K, R> tableInternal, final KeySerializer<K> keySerializer) {
        this.keySerializer = keySerializer;
        // An empty anchor restores the table's initial state, and the anchor text itself is
        // ignored.
        reinitCommand = new Command() {
            @Override
            public void execute(final String myAnchor) {
                tableInternal.revertToInitialState();
            }
        };
    }

    private final KeySerializer<K> keySerializer;

    /**
     * Null until addDetailFeature assigns createCommand and editCommand, or addPageFeature assigns
     * listCommand.
     */
    private Command createCommand;
    private Command editCommand;
    private Command listCommand;

    private final Command reinitCommand;

    public void addPageFeature(final WidgetMenuItem.AnchorChangeListener anchorListener,
            final TableInternal<K, R> tableInternal, final PageFeature pageFeature) {
        pageFeature.registerListener(new PageFeature.Listener() {
            @Override
            public void pagingUpdated(final int start, final int length) {
                if (tableInternal.isDisplayed()) {
                    // For example, start 40 and length 20 give "?start=40&length=20", which
                    // listCommand parses back into the same two values.
                    String newAnchor = "?start=" + start + "&length=" + length;
                    anchorListener.anchorChanged(newAnchor);
                }
            }
        });
        
        listCommand = new Command() {
            @Override
            public void execute(final String myAnchor) {
                Map<String, String> map = formParamMap(myAnchor);
                // Both "start" and "length" are read as integers, so "?start=40&length=20" sets
                // start to 40 and length to 20.
                pageFeature.setStart(Integer.parseInt(map.get("start")));
                pageFeature.setLength(Integer.parseInt(map.get("length")));
                // Paging is set before the list view is shown and redrawn.
                tableInternal.setListView();
                tableInternal.refresh();
            }
        };
    }

    public void addDetailFeature(final WidgetMenuItem.AnchorChangeListener anchorListener,
            final TableInternal<K, R> tableInternal,
            final DataProvider<K, R> dataProvider, final DetailFeature<K, R> detailFeature) {

        detailFeature.registerListener(new DetailFeature.Listener<K, R>() {
            @Override
            public void detailViewShownForCreate(final DetailView<K, R> detailView) {
                if (tableInternal.isDisplayed()) {
                    anchorListener.anchorChanged("Create");
                }
            }

            @Override
            public void detailViewShownForEdit(final DetailView<K, R> detailView) {
                if (tableInternal.isDisplayed()) {
                    // The key is written with keySerializer.toString, and editCommand reads it
                    // back with fromString.
                    anchorListener.anchorChanged("Edit?id=" + keySerializer.toString(detailView.getRecord().getKey()));
                }
            }
        });
        
        
        
        createCommand = new Command() {
            @Override
            public void execute(final String myAnchor) {
                tableInternal.showCreatePage();
            }
        };
        
        editCommand = new Command() {
            @Override
            public void execute(final String myAnchor) {
                // myAnchor arrives without its "Edit?" prefix, so for "Edit?id=42" it is "id=42",
                // and substring(3) drops "id=" to leave "42".
                K key = keySerializer.fromString(myAnchor.substring(3));
                // The record is fetched asynchronously. On failure its localized message is shown
                // in an alert, and on success the detail view for the record is shown.
                dataProvider.getRecord(key, new NeptuneAsyncCallback<R>() {
                    @Override
                    public void onNeptuneFailure(final Throwable caught) {
                        Window.alert(caught.getLocalizedMessage());
                    }

                    @Override
                    public void onNeptuneSuccess(final R result) {
                        tableInternal.showRecord(result);
                    }
                });
            }
        };
    }

    @Override
    public void anchorChanged(final String anchor) {
        // The checks run in this order: empty, then a "Create" prefix, then an "Edit?" prefix.
        // Anything else, such as "?start=0&length=20", goes to the list command.
        if (anchor.length() == 0) {
            reinitCommand.execute(anchor);
        } else if (anchor.startsWith("Create")) {
            createCommand.execute(anchor);
        } else if (anchor.startsWith("Edit?")) {
            // Drops the five characters of "Edit?" so the edit command sees only "id=...".
            String myAnchor = anchor.substring(5);
            editCommand.execute(myAnchor);
        } else {
            listCommand.execute(anchor);
        }
    }
    
    /** TODO NOTE: This really needs to be a util method somewhere else (if not already */
    private Map<String, String> formParamMap(final String paramString) {
        Map<String, String> params = new HashMap<String, String>();
        String myParamString = paramString;
        // The leading "?" is optional and is removed when present.
        if (myParamString.startsWith("?")) {
            myParamString = myParamString.substring(1);
        }
        
        String[] splitParamString = myParamString.split("&");
        for (String paramFrag : splitParamString) {
            // Only the first two parts are used as key and value, so "start=40" maps "start" to
            // "40" and "a=b=c" maps "a" to "b".
            String[] paramSides = paramFrag.split("=");
            params.put(paramSides[0], paramSides[1]);
        }
        return params;
    }

    /**
     * Receives the full anchor, except for edits, which receive the part after "Edit?".
     */
    private interface Command {
        public void execute(String anchor);
    }
    
}
