package com.fenrirex.atfal_elgana;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.fenrirex.atfal_elgana.assets.DownloadVideo;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import downloads.DownloadServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    @Rule
    public TemporaryFolder served = new TemporaryFolder();
    HttpServer server;
    byte[] video = new byte[5000];

    /** The stand-in serves a.mp4; the JVM's proxy setting points downloads.example at it. */
    @Before
    public void startServer() throws Exception {
        // The fixed seed gives the same 5000 bytes on every run, so the byte-for-byte comparison
        // in absentVideoDownloadsThenPlays is reproducible.
        new Random(7).nextBytes(video);
        Files.write(new File(served.getRoot(), "a.mp4").toPath(), video);
        // Port 0 lets the OS choose a free port, which is read back from the server's address for
        // the proxy setting and test URLs.
        server = DownloadServer.start(served.getRoot(), 0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    @After
    public void stopServer() {
        // Stops at once with no grace period, and removes the proxy properties so later tests in
        // the same JVM are not routed to a closed port.
        server.stop(0);
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /** Runs the main looper until notification 0 tells how the download ended. */
    static String finalNotificationText(Context context) throws InterruptedException {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // 1000 rounds with a 10 ms sleep give the background download at least about 10 seconds
        // before the test fails.
        for (int i = 0; i < 1000; i++) {
            // Runs work posted to the main thread, such as notification updates sent from the
            // download thread; the sleep below lets that thread make progress meanwhile.
            shadowOf(Looper.getMainLooper()).idle();
            Notification notification = shadowOf(manager).getNotification(0);
            if (notification != null) {
                String text = notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
                // Skips the in-progress notification, so only the final text, e.g. "Download
                // complete" or "Download error", is returned.
                if (!text.equals("Download in progress")) {
                    return text;
                }
            }
            Thread.sleep(10);
        }
        throw new AssertionError("the download did not end");
    }

    static void registerStorage(Context context, int blocks) {
        // Gives the files directory the same count for total, free and available blocks; with
        // 4096-byte blocks, 10000 blocks is about 41 MB, enough for a download to start.
        ShadowStatFs.registerStats(context.getFilesDir(), blocks, blocks, blocks);
    }

    static String downloadStatus(Context context) {
        // Returns null if the app never wrote a status.
        return context.getSharedPreferences("MyPref", 0).getString("download_status", null);
    }

    @Test
    public void absentVideoDownloadsThenPlays() throws Exception {
        MainActivity activity = MainActivityTest.launch();
        registerStorage(activity, 10000);

        // a.mp4 is absent from videoDir, so this first tap starts a download and shows a dialog
        // rather than opening the player.
        activity.findViewById(R.id.imageButton).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Download complete", finalNotificationText(activity));
        File videoDir = activity.getDir("videoDir", Context.MODE_PRIVATE);
        assertArrayEquals(video, Files.readAllBytes(new File(videoDir, "a.mp4").toPath()));
        // "0" shows the status was reset once the download ended.
        assertEquals("0", downloadStatus(activity));

        // The second tap now finds a.mp4 on disk, so it opens OpenVideo instead of downloading
        // again.
        activity.findViewById(R.id.imageButton).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(OpenVideo.class.getName(), started.getComponent().getClassName());
        assertEquals("a", started.getStringExtra("Key"));
    }

    @Test
    public void downloadErrorsResetStatusAndStoreNothing() throws Exception {
        MainActivity activity = MainActivityTest.launch();
        File videoDir = activity.getDir("videoDir", Context.MODE_PRIVATE);
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);

        // Built directly with an empty url to check its input guard without any network access.
        new DownloadVideo("", activity);
        assertEquals("No input url", ShadowToast.getTextOfLatestToast());

        // the server has no b.mp4
        registerStorage(activity, 10000);
        // imageButton2 maps to key "b", and the server's folder has no b.mp4, so the lookup gets a
        // 404.
        activity.findViewById(R.id.imageButton2).performClick();
        assertEquals("Download error", finalNotificationText(activity));
        assertEquals("0", downloadStatus(activity));
        assertFalse(new File(videoDir, "b.mp4").exists());

        // 100 blocks of 4096 bytes are under the 20 MB needed
        manager.cancelAll();
        // 100 blocks is 409,600 bytes.
        registerStorage(activity, 100);
        activity.findViewById(R.id.imageButton).performClick();
        assertEquals("Download error", finalNotificationText(activity));
        assertEquals("0", downloadStatus(activity));
        assertFalse(new File(videoDir, "a.mp4").exists());
    }

    @Test
    public void copyrightDownloadFileSavesIntoExternalStorage() throws Exception {
        // Written before the request, since DownloadServer serves by GET any file present in its
        // folder.
        Files.write(new File(served.getRoot(), "notice.txt").toPath(), "Copyright notice".getBytes());
        Copyright copyright = Robolectric.setupActivity(Copyright.class);

        // Points straight at the local server's port rather than at the proxied download host.
        copyright.downloadFile("http://127.0.0.1:" + server.getAddress().getPort() + "/notice.txt");
        assertEquals("Download complete", finalNotificationText(copyright));
        File saved = new File(Environment.getExternalStorageDirectory(), "notice.txt");
        assertEquals("Copyright notice", new String(Files.readAllBytes(saved.toPath())));
        // The toast carries the saved file's text after the "file read:" prefix.
        assertEquals("file read:Copyright notice", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void copyrightDownloadFileErrors() throws Exception {
        Copyright copyright = Robolectric.setupActivity(Copyright.class);
        copyright.downloadFile("");
        assertEquals("No input url", ShadowToast.getTextOfLatestToast());

        int port = server.getAddress().getPort();
        // With the server stopped, the connection to this port fails, which must surface as
        // "Download error".
        server.stop(0);
        copyright.downloadFile("http://127.0.0.1:" + port + "/notice.txt");
        assertEquals("Download error", finalNotificationText(copyright));
    }
}
