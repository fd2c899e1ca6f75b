package com.garrotor.advert.internal.video;

import android.content.Context;

/**
 * ActivityContextWrapper that attaches the VideoViewPatcher to the current video player
 * whenever the WAKE_LOCK permission is checked.
 */
public class PermissionAwareContext extends ActivityContextWrapper {

	public PermissionAwareContext(Context base) {
		super(base);
	}
	
    @Override
    public int checkCallingOrSelfPermission(String permission) {
        // The WAKE_LOCK check is used as the moment to attach the patcher to the current player.
        // The permission result itself is unchanged.
        if (permission.equals(android.Manifest.permission.WAKE_LOCK)) {
        	VideoViewPatcher.getInstance().attachToPlayer();
        }
        
        return super.checkCallingOrSelfPermission(permission);
    }

}
