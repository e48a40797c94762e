package com.sysavio.neptune.widgettoolkit.client.widget.basic;

/**
 * The displayed text and the internal name are kept apart. setInternalText never changes what the
 * label shows.
 */
public class LabelWithHiddenNameWidget extends LabelWidget {
	/**
	 *  Internal name kept alongside the displayed text; it is not shown to the user.
	 */
	private String internalText;
	
	public LabelWithHiddenNameWidget(String internalName, String displayName) {
		super(displayName);
		this.internalText = internalName;
	}

	public void setInternalText(String internalText) {
		this.internalText = internalText;
	}

	public String getInternalText() {
		return internalText;
	}

}
