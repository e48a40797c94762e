package com.sysavio.neptune.ui.portalpage.client.ui;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.Window;
import com.sysavio.neptune.ui.portalpage.client.ArrangementEditor;
import com.sysavio.neptune.ui.portalpage.client.i18n.PortalPageConstants;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneApplication;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ButtonWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.container.DialogBoxContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;

/**
 * The controls of the arrangement editor, in a dialog beside the page: switching between arranging
 * the portlets and resizing the columns, the editor's own buttons (left panel), and OK (save) or
 * Cancel.
 */
public class ArrangementEditorControlDialog extends DialogBoxContainer {

  private static final String STYLE_NAME = "portal-ArrangementEditorControlDialog";

  /** Distance of the dialog from the right and top edges of the page area, in pixels. */
  private static final int MARGIN = 20;

  private final ArrangementEditor editor;
  private final HorizontalContainer leftPanel = new HorizontalContainer();
  private final ButtonWidget arrangeButton;
  private final ButtonWidget resizeButton;

  public ArrangementEditorControlDialog(ArrangementEditor editor) {
    super(false, false);
    this.editor = editor;
    PortalPageConstants constants = GWT.create(PortalPageConstants.class);
    setText(constants.layoutEditor());
    setStylePrimaryName(STYLE_NAME);

    arrangeButton = new ButtonWidget(constants.arrangePortlets(), new ClickHandler() {
      public void onClick(ClickEvent event) {
        ArrangementEditorControlDialog.this.editor.setEditDepth(ArrangementEditor.ROW_LEVEL);
      }
    });
    resizeButton = new ButtonWidget(constants.resizeColumns(), new ClickHandler() {
      public void onClick(ClickEvent event) {
        ArrangementEditorControlDialog.this.editor.setEditDepth(ArrangementEditor.COL_LEVEL);
      }
    });
    ButtonWidget okButton = new ButtonWidget(constants.OkButton(), new ClickHandler() {
      public void onClick(ClickEvent event) {
        ArrangementEditorControlDialog.this.editor.endEditing(true);
      }
    });
    ButtonWidget cancelButton = new ButtonWidget(constants.cancelButton(), new ClickHandler() {
      public void onClick(ClickEvent event) {
        ArrangementEditorControlDialog.this.editor.endEditing(false);
      }
    });
    cancelButton.setTitle(constants.cancelOperation());

    HorizontalContainer modePanel = new HorizontalContainer();
    modePanel.add(arrangeButton);
    modePanel.add(resizeButton);
    HorizontalContainer buttonPanel = new HorizontalContainer();
    buttonPanel.add(leftPanel);
    buttonPanel.add(okButton);
    buttonPanel.add(cancelButton);
    VerticalContainer panel = new VerticalContainer();
    panel.add(modePanel);
    panel.add(buttonPanel);
    setWidget(panel);
  }

  /**
   * The panel for the editor's own buttons.
   */
  public HorizontalContainer getLeftPanel() {
    return leftPanel;
  }

  /**
   * Shows the dialog at the top right of the page area.
   */
  public void initPopupPosition() {
    update();
    show();
    setPopupPosition(Math.max(0, Window.getClientWidth() - getOffsetWidth() - MARGIN),
        NeptuneApplication.CMS_HEADER_HEIGHT_PX + MARGIN);
  }

  /**
   * Shows which editing level is active: its button is disabled.
   */
  public void update() {
    arrangeButton.setEnabled(editor.getEditDepth() != ArrangementEditor.ROW_LEVEL);
    resizeButton.setEnabled(editor.getEditDepth() != ArrangementEditor.COL_LEVEL);
  }
}
