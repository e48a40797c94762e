package com.sysavio.neptune.widgettoolkit.client.menu;

import com.sysavio.neptune.widgettoolkit.client.application.WidgetFactory;

/**
 * A menu item showing the widget of a factory. Anchors flow both ways: the application tells the
 * content about an anchor change through {@link #getAnchorChangeListener()}, and the content
 * tells the application about its own anchor changes through
 * {@link #getReverseAnchorChangeListener()}. This item lives on the client only.
 */
public class WidgetMenuItem extends MenuItemBase {

	private transient WidgetFactory widgetFactory;

	private transient AnchorChangeListener anchorChangeListener;

	/**
	 * Set by the application when it builds the menu. The listener returned by
	 * getReverseAnchorChangeListener forwards to it, so the content may take that listener before
	 * the application has set this one.
	 */
	private transient AnchorChangeListener reverseAnchorChangeListener;

	private final transient AnchorChangeListener reverseAnchorChangeForwarder = new AnchorChangeListener() {
		@Override
		public void anchorChanged(String anchor) {
			// Changes made before the application has connected this item are dropped.
			if (reverseAnchorChangeListener != null) {
				reverseAnchorChangeListener.anchorChanged(anchor);
			}
		}
	};

	public WidgetMenuItem(String name, WidgetFactory widgetFactory) {
		this(name, name, widgetFactory, null);
	}

	public WidgetMenuItem(String name, WidgetFactory widgetFactory, AnchorChangeListener anchorChangeListener) {
		this(name, name, widgetFactory, anchorChangeListener);
	}

	public WidgetMenuItem(String name, String displayName, WidgetFactory widgetFactory,
			AnchorChangeListener anchorChangeListener) {
		super(name, displayName);
		this.widgetFactory = widgetFactory;
		this.anchorChangeListener = anchorChangeListener;
	}

	public WidgetFactory getWidgetFactory() {
		return widgetFactory;
	}

	/**
	 * The listener that the content registered to hear anchor changes for this item. Never null:
	 * without one, changes are ignored.
	 */
	public AnchorChangeListener getAnchorChangeListener() {
		if (anchorChangeListener == null) {
			return new AnchorChangeListener() {
				@Override
				public void anchorChanged(String anchor) {
				}
			};
		}
		return anchorChangeListener;
	}

	/**
	 * The listener the content calls when its own anchor changes.
	 */
	public AnchorChangeListener getReverseAnchorChangeListener() {
		return reverseAnchorChangeForwarder;
	}

	public void setReverseAnchorChangeListener(AnchorChangeListener reverseAnchorChangeListener) {
		this.reverseAnchorChangeListener = reverseAnchorChangeListener;
	}

	@Override
	public void accept(Visitor visitor) {
		visitor.visit(this);
	}

	/**
	 * Told about a change of the anchor part that belongs to a menu item.
	 */
	public interface AnchorChangeListener {

		void anchorChanged(String anchor);
	}
}
