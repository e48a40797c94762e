/*
 * Shows one check box per portlet passed to update, and on OK passes the checked portlets to the
 * arrangement editor's addGadgets. The portlets and portletBoxes lists run in parallel, index for
 * index: update rebuilds both together with the visible boxes, and addSelected reads them by that
 * shared index. The select-all box copies its value to every portlet box, and Cancel only hides
 * the dialog, so nothing reaches the editor.
 */
package com.sysavio.neptune.ui.portalpage.client.ui;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.sysavio.neptune.ui.portalpage.client.ArrangementEditor;
import com.sysavio.neptune.ui.portalpage.client.PortletConfig;
import com.sysavio.neptune.ui.portalpage.client.i18n.PortalPageConstants;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ButtonWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.CheckBoxWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.container.DialogBoxContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user choose portlets that are not on the page yet; OK adds the chosen ones through the
 * arrangement editor.
 */
public class AddGadgetDialog extends DialogBoxContainer {

  private static final String STYLE_NAME = "portal-AddGadgetDialog";

  private final ArrangementEditor editor;
  private final PortalPageConstants constants = GWT.create(PortalPageConstants.class);
  private final VerticalContainer portletPanel = new VerticalContainer();
  private final CheckBoxWidget selectAllBox;
  /**
   * Same order and length as portlets: the box at index i belongs to portlets.get(i).
   */
  private final List<CheckBoxWidget> portletBoxes = new ArrayList<CheckBoxWidget>();
  private final List<PortletConfig> portlets = new ArrayList<PortletConfig>();

  public AddGadgetDialog(ArrangementEditor editor) {
    super(false, true);
    this.editor = editor;
    setText(constants.addPortlet());
    setStylePrimaryName(STYLE_NAME);

    selectAllBox = new CheckBoxWidget(constants.selectAll());
    selectAllBox.addValueChangeHandler(new ValueChangeHandler<Boolean>() {
      public void onValueChange(ValueChangeEvent<Boolean> event) {
        // Both checking and unchecking select-all reach every box, so unchecking it clears choices
        // made one by one.
        for (CheckBoxWidget box : portletBoxes) {
          box.setValue(event.getValue());
        }
      }
    });
    ButtonWidget okButton = new ButtonWidget(constants.OkButton(), new ClickHandler() {
      public void onClick(ClickEvent event) {
        addSelected();
      }
    });
    ButtonWidget cancelButton = new ButtonWidget(constants.cancelButton(), new ClickHandler() {
      public void onClick(ClickEvent event) {
        hide();
      }
    });

    VerticalContainer panel = new VerticalContainer();
    panel.add(new LabelWidget(constants.portletsMessage()));
    panel.add(selectAllBox);
    portletPanel.setTitle(constants.portletsTooltip());
    panel.add(portletPanel);
    HorizontalContainer buttonPanel = new HorizontalContainer();
    buttonPanel.add(okButton);
    buttonPanel.add(cancelButton);
    panel.add(buttonPanel);
    setWidget(panel);
  }

  /**
   * Shows the dialog with the given portlets to choose from.
   */
  public void update(List<PortletConfig> list) {
    portlets.clear();
    // The lists and the panel are emptied together so they stay in step; select-all is reset so
    // the state from an earlier showing does not carry over.
    portletBoxes.clear();
    portletPanel.clear();
    selectAllBox.setValue(false);
    for (PortletConfig portlet : list) {
      CheckBoxWidget box = new CheckBoxWidget(portlet.toString());
      portlets.add(portlet);
      portletBoxes.add(box);
      portletPanel.add(box);
    }
    // Centering also shows the dialog, so update both fills and opens it.
    center();
  }

  private void addSelected() {
    List<PortletConfig> selected = new ArrayList<PortletConfig>();
    // With three boxes and the first and third checked, selected holds portlets 0 and 2, in that
    // order.
    for (int i = 0; i < portletBoxes.size(); i++) {
      if (portletBoxes.get(i).getValue()) {
        selected.add(portlets.get(i));
      }
    }
    // The dialog hides before the editor gets the list; with nothing checked, the editor is still
    // called, with an empty list.
    hide();
    editor.addGadgets(selected);
  }
}
