package com.belronor.android.framework.app.snapshot;

import android.net.Uri;

/**
 * Told how a snapshot goes: started, then ready with the picture's address, cancelled or failed.
 */
public interface OnSnapshotReadyCallback {
    void onSnapshotStart();

    /**
     * The uri points at a file in the app's external pictures folder.
     */
    void onSnapshotReady(Uri uri);

    void onSnashotCancel();

    void onSnapshotFailed();
}
