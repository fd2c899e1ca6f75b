/*
 * Checks ImageDownloader and CapabilityChecker under Robolectric. The test class is itself the
 * download listener, recording the path on success or the URL on failure. A local JDK HttpServer
 * serves the image, and a latch holds back the body so the progress notification can be inspected
 * before the download ends. Exactly one notification must exist at every check: first progress,
 * then finished or failed.
 */
package com.garrotor.advert.internal.download;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.CalendarContract;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImageDownloaderTest implements ImageDownloader.DownloadListener {
    /**
     * The body the server sends; the saved file must match it byte for byte.
     */
    private static final byte[] IMAGE = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3, 4};

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled in by the callbacks and polled by await; both stay null until a callback arrives.
     */
    private String succeeded, failed;

    @Override
    public void onSuccess(String filePath) {
        succeeded = filePath;
    }

    @Override
    public void onFailure(String url) {
        failed = url;
    }

    @Test
    public void imageIsSavedInDownloadsAndItsPathReported() throws Exception {
        File downloads = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS);
        assertTrue(downloads.mkdirs() || downloads.isDirectory());
        // A radar.png already exists, so the download must be saved as radar-1.png. The served
        // path ends in .jpg but the Content-Type is image/png, and the expected name uses .png.
        assertTrue(new File(downloads, "radar.png").createNewFile());
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        CountDownLatch bodyMaySend = new CountDownLatch(1);
        server.createContext("/ads/radar.jpg", exchange -> {
            exchange.getResponseHeaders().add("Content-Type", "image/png");
            // The headers go out with the full length and the flushed body then waits on the
            // latch, so the client has connected but read no bytes, which is why progress shows
            // 0%.
            exchange.sendResponseHeaders(200, IMAGE.length);
            exchange.getResponseBody().flush();
            try {
                bodyMaySend.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
            }
            exchange.getResponseBody().write(IMAGE);
            exchange.close();
        });
        server.start();
        try {
            new ImageDownloader(this, app, "http://127.0.0.1:" + server.getAddress().getPort() + "/ads/radar.jpg").startDownload();
            // Waits until the notification names the file being saved. Its title is then the host
            // and its info text 0%.
            Notification progress = await(() -> "radar-1.png".equals(text(onlyNotification(), Notification.EXTRA_TEXT)));
            assertEquals("127.0.0.1", text(progress, Notification.EXTRA_TITLE));
            assertEquals("0%", text(progress, Notification.EXTRA_INFO_TEXT));
            // Releasing the latch lets the body finish and the success callback fire.
            bodyMaySend.countDown();
            await(() -> succeeded != null);
        } finally {
            // Stopped in finally so a failed assertion still frees the port.
            server.stop(0);
        }
        File saved = new File(downloads, "radar-1.png");
        assertEquals(saved.getPath(), succeeded);
        assertArrayEquals(IMAGE, Files.readAllBytes(saved.toPath()));
        Notification done = onlyNotification();
        assertEquals("radar-1.png", text(done, Notification.EXTRA_TITLE));
        assertEquals("Download finished", text(done, Notification.EXTRA_TEXT));
        // Tapping the finished notification opens the saved file as an image.
        Intent view = shadowOf(done.contentIntent).getSavedIntent();
        assertEquals(Uri.fromFile(saved), view.getData());
        assertEquals("image/*", view.getType());
    }

    @Test
    public void unreachableImageIsReportedAsFailed() throws Exception {
        // Binding and then closing a socket gives a local port with nothing listening, so the
        // connection fails and onFailure must receive the exact URL.
        ServerSocket closed = new ServerSocket(0);
        String url = "http://127.0.0.1:" + closed.getLocalPort() + "/gone.png";
        closed.close();
        new ImageDownloader(this, app, url).startDownload();
        await(() -> failed != null);
        assertEquals(url, failed);
        assertNull(succeeded);
        assertEquals("Downloading failed", text(onlyNotification(), Notification.EXTRA_TITLE));
    }

    @Test
    public void capabilitiesFollowTheDeviceAndPermissions() {
        CapabilityChecker checker = new CapabilityChecker(app, true);
        // Before any handler activity or permission exists, every name in this list reports false.
        for (String feature : new String[] {"sms", "tel", "calendar", "storePicture", "SMS", "video"}) {
            assertFalse(feature, checker.checkCapability(feature));
        }
        // inlineVideo follows the constructor's flag and can be switched off afterwards.
        assertTrue(checker.checkCapability("inlineVideo"));
        checker.setInlineVideoSupported(false);
        assertFalse(checker.checkCapability("inlineVideo"));

        // Registering a handler activity for each intent makes sms, tel and calendar resolvable.
        canHandle(new Intent(Intent.ACTION_SENDTO, Uri.parse("sms:")));
        canHandle(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:")));
        canHandle(new Intent(Intent.ACTION_INSERT).setDataAndType(CalendarContract.Events.CONTENT_URI, "vnd.android.cursor.item/event"));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Mounted storage alone does not enable storePicture; the write permission is needed too.
        assertFalse(checker.checkCapability("storePicture"));
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        for (String feature : new String[] {"sms", "tel", "calendar", "storePicture"}) {
            assertTrue(feature, checker.checkCapability(feature));
        }
        // Read-only storage turns storePicture off again, even with the permission.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED_READ_ONLY);
        assertFalse(checker.checkCapability("storePicture"));
        // Checking capabilities must not start any activity.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    private Notification await(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 500 times, 20 ms apart, idling the main looper so posted notification
        // updates apply. Then it asserts the condition and returns the single notification.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
        return onlyNotification();
    }

    private static String text(Notification notification, String extra) {
        CharSequence text = notification.extras.getCharSequence(extra);
        return text == null ? null : text.toString();
    }

    private Notification onlyNotification() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> all = shadowOf(nm).getAllNotifications();
        // Requiring exactly one notification means the progress and final states replace each
        // other rather than stacking up.
        assertEquals(1, all.size());
        return all.get(0);
    }

    /**
     * Registers a placeholder activity for the intent with the shadow package manager so the
     * intent resolves.
     */
    private void canHandle(Intent intent) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.example.handler";
        info.activityInfo.name = "com.example.handler.Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(intent, info);
    }
}
