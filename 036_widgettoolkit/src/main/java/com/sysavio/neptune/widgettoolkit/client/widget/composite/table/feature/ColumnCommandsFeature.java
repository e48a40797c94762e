/*
 * Lets a table ask each record for a list of commands, each of which supplies its button text and
 * runs through execute.
 */
package com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature;

import com.google.gwt.user.client.Command;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Record;

import java.util.List;

public interface ColumnCommandsFeature<R extends Record<?>>  {
    List<ColumnCommand> getCommands(R record);

    public interface ColumnCommand extends Command {
        String getCommandText();
    }

}
