/*
 * Runs one image download into the external Downloads directory, mirrors its state in a system
 * notification and passes the outcome to a caller listener. startDownload starts a DownloadTask
 * with this object as its listener and posts a first progress notification. Progress events update
 * that notification. Success triggers a media scan, the listener's onSuccess and a finished
 * notification that opens the image. Failure posts a failure notification and calls onFailure.
 * Each instance takes its notification ID from a static counter, so separate downloads post
 * separate notifications. The listener is held weakly, so no callback happens once it has been
 * garbage-collected.
 */
package com.garrotor.advert.internal.download;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;

import java.io.File;
import java.lang.ref.WeakReference;

public class ImageDownloader implements DownloadTask.DownloadTaskListener {
    public interface DownloadListener {
        public void onSuccess(String filePath);
        public void onFailure(String url);
    }

    /** Listener to notify about success or failure. */
    private WeakReference<DownloadListener> listenerRef;

    /** Context that is used to access system services through. */
    private Context context;

    /** URL to download file from. */
    private String url;

    /** Download task. */
    private DownloadTask downloadTask;

    /** Start time of downloading. Used for notification displaying. */
    private long startTime;

    /** Notification ID of this instance, for generating unique notifications. */
    private int notificationId;
    
    /** Count of created instances, needed for generating unique notifications. */
    private static int instanceCount = 0;

    /** Icons for download progress, completion and failure. */
    private int downloadIcon = -1, doneIcon = -1, warningIcon = -1;

    public ImageDownloader(DownloadListener listener, Context context, String url) {
        this.listenerRef = new WeakReference<DownloadListener>(listener);
        this.context = context;
        this.url = url;
        this.startTime = System.currentTimeMillis();
        // The first instance gets ID 0, the next 1, and so on; all of this instance's
        // notifications share its ID, so each one replaces the last.
        this.notificationId = instanceCount;
        instanceCount++;
        loadIcons();
    }

    /**
     * Each system download icon is checked by loading its drawable; if the resource is missing,
     * the app's own icon is used instead.
     */
    private void loadIcons() {
        try { //get icons or use app icon
            context.getResources().getDrawable(android.R.drawable.stat_sys_download);
            downloadIcon = android.R.drawable.stat_sys_download;
        } catch (Resources.NotFoundException e) {
            downloadIcon = context.getApplicationInfo().icon;
        }
        try {
            context.getResources().getDrawable(android.R.drawable.stat_sys_download_done);
            doneIcon = android.R.drawable.stat_sys_download_done;
        } catch (Resources.NotFoundException e) {
            doneIcon = context.getApplicationInfo().icon;
        }
        try {
            context.getResources().getDrawable(android.R.drawable.stat_sys_download_done);
            warningIcon = android.R.drawable.stat_sys_warning;
        } catch (Resources.NotFoundException e) {
            warningIcon = context.getApplicationInfo().icon;
        }
    }

    @SuppressLint("NewApi")
    public void startDownload() {
        downloadTask = new DownloadTask(url, downloadDirectory(), this);
        // From Honeycomb on, execute() runs tasks one at a time, so the thread pool executor lets
        // several downloads run at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            downloadTask.execute();
        }
        // Trace: progress -1 and total 0 give no percent text because percentOne is 0; from ICS
        // on, the -1 progress leads to the indeterminate bar.
        showProgressNotification("Starting download", this.url, -1, 0);
    }

    private void notifyListener(boolean downloaded, String filePath) {
        // The weak reference may already be cleared, in which case the outcome is silently
        // dropped.
        DownloadListener listener = listenerRef.get();
        if (listener != null) {
            if (downloaded) {
                listener.onSuccess(filePath);
            } else {
                listener.onFailure(url);
            }
        }
    }

    private String fileNameOf(String path) {
        // "/sdcard/Download/cat.png" gives "cat.png"; a path without a slash is returned whole,
        // because lastIndexOf gives -1.
        return path.substring(path.lastIndexOf('/') + 1, path.length());
    }

    private File downloadDirectory() {
        // The standard "Download" folder at the root of external storage.
        return new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS);
    }

    private void scanMedia(String file) {
        new MediaScanNotifier(context, file).startScan();
    }

    // Task listener implementation
    @Override
    public void onDownloadFailed(String url) {
        // The failure notification shows the URL as its text.
        showFailureNotification(url);
        notifyListener(false, null);
    }

    @Override
    public void onDownloadSucceeded(String filePath) {
        // The scan registers the file with the media store so that gallery apps can see it.
        scanMedia(filePath);
        notifyListener(true, filePath);
        // Because the ID is the same, this replaces the ongoing progress notification with a
        // dismissible one.
        showFinishedNotification(filePath);
    }

    @Override
    public void onProgress(DownloadProgress progress) {
        // The host becomes the title and the file name the text.
        showProgressNotification(progress.getHost(), progress.getFileName(), progress.getProgress(), progress.getTotal());
    }

    // Notification handling
    private void showFailureNotification(String message) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setContentTitle("Downloading failed");
        builder.setContentText(message);
        // A maximum of 0 with indeterminate false removes any progress bar left from earlier
        // updates.
        builder.setProgress(0, 0, false);
        builder.setSmallIcon(warningIcon);
        builder.setOngoing(false);
        builder.setAutoCancel(true);
        builder.setContentIntent(PendingIntent.getActivity(context, 0, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT));
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(notificationId, builder.build());
    }

    private void showFinishedNotification(String file) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setContentText("Download finished");
        builder.setContentTitle(fileNameOf(file));
        builder.setSmallIcon(doneIcon);
        builder.setOngoing(false);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(file)), "image/*");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        builder.setContentIntent(PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(notificationId, builder.build());
    }

    private void showProgressNotification(String host, String file, double progress, double total) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setContentTitle(host);
        builder.setSmallIcon(downloadIcon);
        // Ongoing keeps the notification from being swiped away while the download runs; the final
        // notifications set ongoing to false.
        builder.setOngoing(true);
        // A fixed start time keeps the shown timestamp stable across the repeated updates.
        builder.setWhen(startTime);
        builder.setAutoCancel(true);
        String percent = "";
        if (total > -1) {
            // Example: a total of 2048 gives a percentOne of 20.48, and a progress of 512 then
            // gives "25%"; a total of 0 shows no percentage.
            double percentOne = total / 100.0;
            if (percentOne > 0) {
                int progressInt = (int) (progress / percentOne);
                percent = progressInt+"%";
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            if (total != -1 && progress != -1) {
                // Math.min keeps the bar value from exceeding its maximum when more bytes arrive
                // than the declared length.
                builder.setProgress((int) total, Math.min((int) progress, (int) total), progress == -1);
            } else {
                // Either value being unknown shows an indeterminate bar instead of a fraction.
                builder.setProgress(1, 0, true);
            }
            builder.setContentText(file);
            builder.setContentInfo(percent);
        } else {
            // Before ICS, only text is shown and no progress bar is set.
            if (total != -1 && progress != -1) {
                builder.setContentText(String.format("Progress: %s", percent));
            } else {
                builder.setContentText("Downloading...");
            }
        }
        builder.setContentIntent(PendingIntent.getActivity(context, 0, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT));
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(notificationId, builder.build());
    }
}
