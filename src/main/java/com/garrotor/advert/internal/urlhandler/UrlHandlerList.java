/*
 * Offers a URL to each handler in the order it was added and stops at the first one that returns
 * true. An empty list returns false.
 */
package com.garrotor.advert.internal.urlhandler;

import java.util.ArrayList;
import java.util.List;

public class UrlHandlerList {

	private List<UrlHandler> handlers = new ArrayList<UrlHandler>();

	public void addHandler(UrlHandler handler) {
		handlers.add(handler);
	}

	public boolean dispatchUrl(String url) {
		boolean handled = false;

		for (UrlHandler handler : handlers) {
			if (handler.handleUrl(url)) {
				handled = true;
				break;
			}
		}
		return handled;
	}
}
