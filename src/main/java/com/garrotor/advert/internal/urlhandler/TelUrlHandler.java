/*
 * Hands tel: URLs to the dialer through ACTION_DIAL, which shows the number without placing a
 * call, and calls the close listener after a successful launch.
 */
package com.garrotor.advert.internal.urlhandler;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class TelUrlHandler extends UrlHandler {
	
	private Context context;
	
	public TelUrlHandler (Context context) {
		this(context, null);
	}

	public TelUrlHandler(Context context, CloseListener listener) {
		super(listener);
		this.context = context;
	}



	@Override
	public boolean handleUrl(String url) {
		boolean handled = false;
		
		if (url.startsWith("tel:")) {
			try {
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
				context.startActivity(intent);
				notifyClose();
			} catch (Exception e) {}
			
			// This is set outside the try, so a tel: URL is claimed even when no dialer could be
			// started.
			handled = true;
		}		
		return handled;
	}

}
