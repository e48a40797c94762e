package com.sysavio.neptune.widgettoolkit.client.widget.composite;

import com.google.gwt.dom.client.Document;
import com.google.gwt.dom.client.FrameElement;
import com.google.gwt.dom.client.IFrameElement;
import com.google.gwt.dom.client.Text;
import com.google.gwt.event.dom.client.LoadEvent;
import com.google.gwt.event.dom.client.LoadHandler;
import com.google.gwt.http.client.URL;
import com.google.gwt.safehtml.shared.UriUtils;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.ui.Frame;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.FrameWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.IFrameContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.impl.AnchorTokenizer;

import java.util.Map;

/**
 * Define an iframe alike view
 * 
 *
 */
public class IFrameView extends LazyView implements IFrameContainer {
	/**
	 * Milliseconds: 30000 ms is 30 seconds without a load event before the error is shown.
	 */
	static final int TIMEOUT = 30000; // 30 seconds.
	private String defaultURL;
	private Frame widget = null;
	private Timer timeoutTimer = null;
	private boolean errorMessageAttached = false;
	private Text errorMessageNode;
	private IFrameServiceCheckLoadEvent serviceCheckLoadEvent;

	/**
	 * Construct an iframe view object.
	 * 
	 * @param defaultURL
	 *            a string. Default URL value before getting real request URL
	 *            value.
	 */
	public IFrameView(String defaultURL) {
		this.defaultURL = defaultURL;
		createErrorTextNode();
	}

	/**
	 * Call setUrl(url, true);
	 * 
	 * @param url
	 *            the url to be set
	 */
	public void setUrl(String url) {
		setUrl(url, true);
	}
	
	/**
	 * Invoke timer and change frame source url if need.
	 * 
	 * @param url
	 *            the url to be set
	 * @param isChangeSrc
	 *            true if need change frame source url
	 */
	public void setUrl(String url, boolean isChangeSrc) {
		// The timer restarts even when isChangeSrc is false, so a load event is still expected
		// within TIMEOUT.
		invokeTimer();
		this.defaultURL = url;
		if(isChangeSrc && widget != null){
			widget.setUrl(url);
		}
	}

	/**
	 * Create error message text node
	 */
	private void createErrorTextNode() {
		String errorMessage = "Connection can't be established. Component might be down.";
		errorMessageNode = Document.get().createTextNode(errorMessage);
	}

	/**
	 * Invoke timer.
	 */
	private void invokeTimer() {
		// Cancels any earlier timer, so only the latest URL change can trigger the error.
		if (timeoutTimer != null) {
			timeoutTimer.cancel();
		}
		timeoutTimer = new Timer() {
			@Override
			public void run() {
				timeoutTimer = null;
				if (widget == null)
					return;
				widget.setVisible(false);
				// The flag keeps the single error node and the red style from being applied again
				// until a successful load clears it.
				if (!errorMessageAttached) {
					FrameElement frameElement = widget.getParent().getElement()
							.<FrameElement> cast();
					frameElement.getStyle().setColor("red");
					frameElement.appendChild(errorMessageNode);
				}
				errorMessageAttached = true;
			}
		};
		timeoutTimer.schedule(TIMEOUT);
	}

	/**
	 * Returns the current frame URL as an anchor token.
	 */
	@Override
	public String getAnchor() {
		String url = widget != null ? widget.getUrl() : null;
		return ((url == null || url.isEmpty()) ? "" : ("URL="+URL.encode(url)));
	}

	/**
	 * Sets the frame URL from the given anchor.
	 */
	@Override
	protected void setWidgetAnchor(String anchor) {
		String url = null;
		if(anchor != null && !anchor.isEmpty()){
			AnchorTokenizer tokenizer = new AnchorTokenizer();
			Map<String, String> tokens = tokenizer.parseAnchor(anchor);
			url = tokens.get("URL");
		}
		// A decoded URL that fails UriUtils.isSafeUri falls back to defaultURL. A non-blank anchor
		// without a URL token is appended: defaultURL "page" with anchor "x" gives "page.x".
		if(url != null && !url.isEmpty()){
			url = URL.decode(url);
			if(!UriUtils.isSafeUri(url)){
				url = defaultURL;
			}
		}else if(anchor != null && !anchor.trim().isEmpty()){
			url = defaultURL + "." + anchor;
		}else {
			url = defaultURL;
		}
		// Requires createWidget to have run; widget is null before that.
		widget.setUrl(url);
	}

	/**
	 * Creates the frame widget of this view.
	 */
	@Override
	protected Widget createWidget() {
		// A second call detaches the previous frame before replacing it.
		if (widget != null) {
			widget.removeFromParent();
		}
		widget = new FrameWidget();
		widget.addLoadHandler(new LoadHandler() {
			public void onLoad(LoadEvent event) {
				// A load within the timeout cancels the pending error; any load clears the flag and
				// removes any error text already shown.
				if(timeoutTimer != null){
					timeoutTimer.cancel();
					timeoutTimer = null;
				}
				errorMessageAttached = false;
				errorMessageNode.removeFromParent();
				if(widget != null){
					widget.setVisible(true);
				}
				if (serviceCheckLoadEvent != null) {
					serviceCheckLoadEvent.onLoad(event);
				}
			}
		});
		return widget;
	}

	/**
	 * Create a default iframe load event handler to detection whether component
	 * service is down while loading an iframe.
	 */
	public void bindServiceCheck() {
		serviceCheckLoadEvent = new IFrameServiceCheckLoadEvent(this);
	}

	@Override
	public Frame getWidget() {
		return widget;
	}

	@Override
	public Frame getIFrameWidget() {
		return widget;
	}

	@Override
	public IFrameElement getIFrameElement() {
		return IFrameElement.as(widget.getElement());
	}
}
