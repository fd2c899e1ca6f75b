/*
 * Sends sms: and smsto: URLs to a messaging app through an ACTION_SENDTO intent, and calls the
 * close listener only after a successful launch.
 */
package com.garrotor.advert.internal.urlhandler;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class SmsUrlHandler extends UrlHandler {

	private Context context;

	public SmsUrlHandler(Context context) {
		this(context, null);
	}

	public SmsUrlHandler(Context context, CloseListener listener) {
		super(listener);
		this.context = context;
	}

	@Override
	public boolean handleUrl(String url) {
		boolean handled = false;
		
		// The prefix check is case-sensitive, so "SMS:123" is not claimed. A matching URL still
		// counts as handled when the launch throws.
		if (url.startsWith("sms:") || url.startsWith("smsto:")) {
			try {
				Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
				context.startActivity(intent);
				notifyClose();
			} catch (Exception e) {}
			
			handled = true;
		}		
		return handled;
	}

}
