/*
 * Turns a ColumnCommandsFeature into an extra table column titled "Actions" whose cell shows one
 * button for each command returned for that row's record. The constructor adds the column to the
 * TableInternal at once, so creating the handler is what adds the column, while reload and init do
 * nothing. Each cell's view reports the record itself as its value and ignores value writes.
 */
package com.sysavio.neptune.widgettoolkit.client.widget.composite.table.impl;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ButtonWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Column;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Record;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.ColumnCommandsFeature;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.view.View;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.view.ViewBase;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;

public class ColumnCommandsFeatureHandler<K,R extends Record<K>> implements FeatureHandler {

    public ColumnCommandsFeatureHandler(final ColumnCommandsFeature<R> feature, TableInternal<K, R> tableInternal) {
        // The column's value type is the record itself, so each cell works on the whole row rather
        // than on a single field.
        tableInternal.addColumn(new Column<R, R>() {

            @Override
            public String getDisplayName() {
                return "Actions";
            }

            @Override
            public String getName() {
                return "actions";
            }

            @Override
            public View<R> getView(final R record) {
                return new ViewBase<R>(record) {


                    @Override
                    protected R getViewValue() {
                        return record;
                    }

                    @Override
                    protected void preInitialValueSet() {

                    }

                    @Override
                    protected void setViewValue(R value) {

                    }

                    @Override
                    public Widget getWidget() {
                        HorizontalContainer buttonBar = new HorizontalContainer();
                        // getCommands is called again on every getWidget call, so the buttons
                        // match the commands returned at that moment, and an empty list yields an
                        // empty bar.
                        for (final ColumnCommandsFeature.ColumnCommand command : feature.getCommands(record)) {
                            buttonBar.add(new ButtonWidget(command.getCommandText(), new ClickHandler() {
                                @Override
                                public void onClick(ClickEvent event) {
                                    // Each click handler captures its own final loop variable, so
                                    // a click runs exactly the command its button was built for.
                                    command.execute();
                                }
                            }));
                        }
                        return buttonBar;
                    }

                    @Override
                    public void release() {

                    }
                };
            }
        });
    }



    @Override
    public void reload() {

    }

    @Override
    public void init() {

    }
}
