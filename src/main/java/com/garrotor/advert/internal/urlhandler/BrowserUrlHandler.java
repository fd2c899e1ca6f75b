/*
 * Opens any URL in an external viewer through an ACTION_VIEW intent and calls the close listener
 * only when the launch succeeds. It returns true even when the launch throws, so it claims every
 * URL, and handlers added after it in a UrlHandlerList are never reached.
 */
package com.garrotor.advert.internal.urlhandler;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.garrotor.advert.internal.Logger;

public class BrowserUrlHandler extends UrlHandler {

	private Context context;

	public BrowserUrlHandler(Context context) {
		this(context, null);
	}

	public BrowserUrlHandler(Context context, CloseListener listener) {
		super(listener);
		this.context = context;
	}
	
	@Override
	public boolean handleUrl(String url) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			context.startActivity(intent);
			notifyClose();
		} catch (Exception e) {
			Logger.debug("AdLibrary launchBrowser failed " + e.getMessage());
		}
		
		return true;
	}

}
