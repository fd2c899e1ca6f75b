/*
 * Base for chained URL handlers: a subclass returns true from handleUrl to claim a URL, and calls
 * notifyClose after acting on it.
 */
package com.garrotor.advert.internal.urlhandler;

public abstract class UrlHandler {

	public interface CloseListener {
		void onClose();
	}

	protected CloseListener listener;

	public UrlHandler(CloseListener listener) {
		this.listener = listener;
	}

	public void setListener(CloseListener listener) {
		this.listener = listener;
	}

	protected void notifyClose() {
		if (listener != null) {
			listener.onClose();
		}
	}

	public abstract boolean handleUrl(String url);

}
