/*
 * Takes a screen picture in steps. Each prepared element is asked to get ready, and only after
 * every one has reported back are the background and then the content drawn into one bitmap the
 * size of the content. That bitmap is written to a fixed PNG file and reported by its URI, and
 * every element is restored afterwards whatever the outcome.
 */
package com.belronor.android.framework.app.snapshot;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Takes a picture of the screen: lets each element prepare itself, draws the background and the
 * content into one bitmap, saves it as a PNG in the app's external pictures folder and hands its
 * address to the callback.
 */
public class SnapshotManager {
    private static final String FILE_NAME = "snapshot.png";

    private final Context mContext;

    public SnapshotManager(Context context) {
        mContext = context;
    }

    public void snapshot(final View content, final View background, final List<PreparedSnapshotElement> elements,
                         final OnSnapshotReadyCallback callback) {
        callback.onSnapshotStart();
        // Copied before any element is asked, so an element that answers at once cannot empty the
        // list while others are still unasked. With no elements the drawing happens right away.
        final List<PreparedSnapshotElement> pending = new ArrayList<PreparedSnapshotElement>(elements);
        if (pending.isEmpty()) {
            draw(content, background, elements, callback);
        }
        for (final PreparedSnapshotElement element : elements) {
            element.prepareForSnapshot(new OnSnapshotElementPreparedCallback() {
                @Override
                public void onSnapshotElementPrepared() {
                    // remove returns false for an element already reported, so a repeated callback
                    // cannot start a second draw.
                    if (pending.remove(element) && pending.isEmpty()) {
                        draw(content, background, elements, callback);
                    }
                }
            });
        }
    }

    private void draw(View content, View background, List<PreparedSnapshotElement> elements,
                      OnSnapshotReadyCallback callback) {
        try {
            // A view with no size cannot back a bitmap. The return still passes through finally,
            // so the elements are restored here too.
            if (content.getWidth() == 0 || content.getHeight() == 0) {
                callback.onSnashotCancel();
                return;
            }
            Bitmap bitmap = Bitmap.createBitmap(content.getWidth(), content.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            background.draw(canvas);
            content.draw(canvas);
            File file = new File(mContext.getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES), FILE_NAME);
            FileOutputStream out = new FileOutputStream(file);
            try {
                // PNG ignores the quality value. The file name is fixed, so each snapshot
                // overwrites the last.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                out.close();
            }
            callback.onSnapshotReady(Uri.fromFile(file));
        } catch (IOException e) {
            callback.onSnapshotFailed();
        } finally {
            for (PreparedSnapshotElement element : elements) {
                element.restoreElementState();
            }
        }
    }
}
