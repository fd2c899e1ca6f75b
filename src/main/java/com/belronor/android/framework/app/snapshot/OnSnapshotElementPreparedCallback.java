package com.belronor.android.framework.app.snapshot;

/**
 * Told by a snapshot element that it is ready to be drawn.
 */
public interface OnSnapshotElementPreparedCallback {
    /**
     * Each element calls this once it is ready; the drawing waits for all of them.
     */
    void onSnapshotElementPrepared();
}
