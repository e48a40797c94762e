/*
 * Listener for row drag moves, called before a move, when it can cancel, and after it.
 */
package com.sysavio.neptune.widgettoolkit.client.widget.dnd;

public interface TableRowMoveHandler {

  void onBeforeRowMove(TableRowBeforeMoveEvent event);
  void onRowMove(TableRowMoveEvent event);
  
}
