package com.garrotor.advert.internal.download;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

/**
 * Notifies media scanner about file. So that scanner can add it to his local database.
 * Can be used for notifying media scanner about downloaded media files. 
 */
public class MediaScanNotifier implements MediaScannerConnection.MediaScannerConnectionClient {
    private String filePath;
    private MediaScannerConnection scanner;
    public MediaScanNotifier(Context context, String filePath) {
        this.filePath = filePath;
        scanner = new MediaScannerConnection(context, this);
    }

    /**
     * Scanning starts only once the connection is up. The connection closes itself when the scan
     * completes, so callers need not keep this object.
     */
    public void startScan() {
        scanner.connect();
    }

    @Override
    public void onMediaScannerConnected() {
        // A null MIME type lets the scanner infer the type from the file extension.
        scanner.scanFile(filePath,  null);
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        scanner.disconnect();
    }
}
