package com.sysavio.neptune.widgettoolkit.client.widget.composite;

import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.widgettoolkit.client.application.WidgetFactory;
import com.sysavio.neptune.widgettoolkit.client.menu.WidgetMenuItem;
import com.sysavio.neptune.widgettoolkit.client.widget.event.ViewAnchorChangeEvent;
import com.sysavio.neptune.widgettoolkit.client.widget.event.ViewAnchorChangeHandler;

/**
 * Always hands out the same LazyView. It relays anchor changes both ways: menu to view through
 * getAnchorChangeListener, and view to menu through the notifier.
 */
public class LazyViewWidgetFactory implements WidgetFactory {

	private final LazyView widget;
	private final EventHandler eventHandler;
	private WidgetMenuItem.AnchorChangeListener anchorChangeNotifier;
	
	public LazyViewWidgetFactory(LazyView widget) {
		
		this.widget = widget;
		
		eventHandler = new EventHandler();
		
		// Registered once here, so view anchor changes reach whichever notifier is set later.
		widget.addViewAnchorChangeHandler(eventHandler);
	}
	
	public WidgetMenuItem.AnchorChangeListener getAnchorChangeListener() {

		return eventHandler;
	}
	
	/**
	 * Getter of the anchor-change-listener-application, which will be notified
	 * of any anchor change related to this factory product.
	 * 
	 * @return  anchor-change-listener-application or <code>null</code>
	 */
	public WidgetMenuItem.AnchorChangeListener getAnchorChangeNotifier() {
		
		return anchorChangeNotifier;
	}
	
	/**
	 * Setter of the anchor-change-listener-application, which will be notified
	 * of any anchor change related to this factory product.
	 * 
	 * @param anchorChangeNotifier  anchor-change-listener-application
	 */
	public void setAnchorChangeNotifier(WidgetMenuItem.AnchorChangeListener anchorChangeNotifier) {
		
		this.anchorChangeNotifier = anchorChangeNotifier;
	}

	@Override
	public LazyView getInstance() {

		// Returns the same instance on every call. It is never rebuilt.
		return widget;
	}

	@Override
	public void release(Widget widget) {

		// Views are not reused; nothing to release.
	}

	private final class EventHandler implements ViewAnchorChangeHandler, WidgetMenuItem.AnchorChangeListener {
		
		@Override
		public void anchorChanged(String anchor) {
			
			widget.setAnchor(anchor);
		}
		
		@Override
		public void onAnchorChange(ViewAnchorChangeEvent event) {
			
			// With no notifier set, anchor changes from the view are dropped.
			if(anchorChangeNotifier != null) {
				
				anchorChangeNotifier.anchorChanged(event.getAnchor());
			}
		}
	}
}
