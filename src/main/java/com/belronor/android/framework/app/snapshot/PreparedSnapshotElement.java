package com.belronor.android.framework.app.snapshot;

/**
 * A part of the screen that must prepare itself before a snapshot, such as a map that cannot be
 * drawn like other views.
 */
public interface PreparedSnapshotElement {

    /**
     * Prepares for the snapshot and tells the callback when done.
     */
    void prepareForSnapshot(OnSnapshotElementPreparedCallback callback);

    /**
     * Returns to the state before the snapshot.
     */
    void restoreElementState();
}
