package com.sysavio.neptune.widgettoolkit.client.widget.composite;

import com.google.gwt.event.dom.client.LoadEvent;
import com.google.gwt.http.client.Request;
import com.google.gwt.http.client.RequestBuilder;
import com.google.gwt.http.client.RequestCallback;
import com.google.gwt.http.client.RequestException;
import com.google.gwt.http.client.Response;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.Frame;
import com.sysavio.neptune.widgettoolkit.client.remote.RPCServiceCheckHandler;

import java.util.logging.Logger;

/**
 * Checks, each time the frame of an {@link IFrameView} has loaded, whether the service behind the
 * page answers. The browser does not tell a frame the status of its page, so the page is requested
 * again; when the service does not answer (no connection, or status 502, 503 or 504), the
 * {@link RPCServiceCheckHandler} polls the page until it is back and then reloads the portal.
 * Only pages of the portal's own origin are checked, since the browser hides the answers of
 * others.
 */
public class IFrameServiceCheckLoadEvent {

	private final Logger logger = Logger.getLogger("IFrameServiceCheckLoadEvent");

	private final IFrameView view;

	public IFrameServiceCheckLoadEvent(IFrameView view) {
		this.view = view;
	}

	/**
	 * Called when the frame has loaded a page.
	 */
	public void onLoad(LoadEvent event) {
		Frame frame = view.getWidget();
		final String url = (frame != null) ? frame.getUrl() : null;
		if (url == null || url.isEmpty() || !isSameOrigin(url)) {
			return;
		}
		RequestBuilder rb = new RequestBuilder(RequestBuilder.GET, url);
		try {
			rb.sendRequest(null, new RequestCallback() {
				@Override
				public void onResponseReceived(Request request, Response response) {
					if (isServiceUnavailable(response.getStatusCode())) {
						new RPCServiceCheckHandler().handleUnavailableService(url);
					}
				}

				@Override
				public void onError(Request request, Throwable exception) {
					new RPCServiceCheckHandler().handleUnavailableService(url);
				}
			});
		} catch (RequestException e) {
			logger.info("RequestException : " + e.getMessage());
		}
	}

	private boolean isServiceUnavailable(int statusCode) {
		return statusCode == 0 || statusCode == 502 || statusCode == 503 || statusCode == 504;
	}

	/**
	 * True for relative URLs and for absolute URLs starting with the portal's protocol and host.
	 */
	private boolean isSameOrigin(String url) {
		if (!url.contains("://")) {
			return !url.startsWith("//") && !url.matches("[a-zA-Z][a-zA-Z0-9+.-]*:[\\s\\S]*");
		}
		String origin = Window.Location.getProtocol() + "//" + Window.Location.getHost();
		return url.equals(origin) || url.startsWith(origin + "/");
	}
}
