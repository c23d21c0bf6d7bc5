package com.fenrirex.atfal_elgana;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Order matters: the button at index i plays key 'a' + i, so these 11 buttons cover "a"
     * through "k".
     */
    static final int[] VIDEO_BUTTONS = {R.id.imageButton, R.id.imageButton2, R.id.imageButton3,
            R.id.imageButton4, R.id.imageButton5, R.id.imageButton6, R.id.imageButton7,
            R.id.imageButton8, R.id.imageButton9, R.id.imageButton10, R.id.imageButton11};

    static MainActivity launch() throws ClassNotFoundException {
        Context context = RuntimeEnvironment.getApplication();
        // getLaunchIntentForPackage resolves the manifest's MAIN/LAUNCHER activity, so this checks
        // the manifest wiring as well as the activity.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() drives the activity through create, start, resume and visible, so views are laid
        // out and isShown works; the cast fails if the launcher is not MainActivity.
        return (MainActivity) Robolectric.buildActivity(launcher, intent).setup().get();
    }

    /** Also the app's start command: MainActivity launched through the manifest's launcher intent. */
    @Test
    public void launcherIntentOpensMainScreen() throws Exception {
        MainActivity activity = launch();
        assertTrue(activity.findViewById(R.id.fenrirexBtn).isShown());
        for (int id : VIDEO_BUTTONS) {
            assertTrue(activity.findViewById(id).isShown());
        }
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
    }

    @Test
    public void presentVideoPlaysInOpenVideo() throws Exception {
        MainActivity activity = launch();
        File videoDir = activity.getDir("videoDir", Context.MODE_PRIVATE);
        Intent started = null;
        for (int i = 0; i < VIDEO_BUTTONS.length; i++) {
            String key = String.valueOf((char) ('a' + i));
            // createNewFile returns true only if the file was absent; an empty file is enough for
            // the tap to open OpenVideo instead of downloading.
            assertTrue(new File(videoDir, key + ".mp4").createNewFile());
            activity.findViewById(VIDEO_BUTTONS[i]).performClick();
            // getNextStartedActivity removes the intent it returns, so each round reads only the
            // intent from its own tap.
            started = shadowOf(activity).getNextStartedActivity();
            assertEquals(OpenVideo.class.getName(), started.getComponent().getClassName());
            assertEquals(key, started.getStringExtra("Key"));
        }

        // After the loop, started is the last intent, for button index 10, whose key is "k".
        OpenVideo openVideo = Robolectric.buildActivity(OpenVideo.class, started).setup().get();
        ShadowVideoView video = shadowOf((VideoView) openVideo.findViewById(R.id.videoView));
        assertEquals(Uri.fromFile(new File(videoDir, "k.mp4")).toString(), video.getVideoURIString());
        // START shows OpenVideo called start() on the VideoView, not merely set its URI.
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
    }

    @Test
    public void offlineTapShowsNoInternetDialogThatCloses() throws Exception {
        MainActivity activity = launch();
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app treat the device as offline.
        shadowOf(cm).setActiveNetworkInfo(null);

        activity.findViewById(R.id.imageButton).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ColorDrawable background = (ColorDrawable) dialog.getWindow().getDecorView().getBackground();
        assertEquals(Color.TRANSPARENT, background.getColor());
        // No toast shows that the offline tap did not try to start a download.
        assertEquals(0, ShadowToast.shownToastCount());

        dialog.findViewById(R.id.closeBtn).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void busyTapShowsLoadingDialogAlone() throws Exception {
        MainActivity activity = launch();
        // "1" marks a download as running; commit writes synchronously, so the click below already
        // sees it.
        activity.getSharedPreferences("MyPref", 0).edit().putString("download_status", "1").commit();

        activity.findViewById(R.id.imageButton).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // A download starting would toast and store its own status.
        assertEquals(0, ShadowToast.shownToastCount());
        assertEquals("1", activity.getSharedPreferences("MyPref", 0).getString("download_status", null));

        dialog.findViewById(R.id.closeBtn).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void copyrightButtonOpensCopyright() throws Exception {
        MainActivity activity = launch();
        activity.findViewById(R.id.fenrirexBtn).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Copyright.class.getName(), started.getComponent().getClassName());

        Copyright copyright = Robolectric.buildActivity(Copyright.class, started).setup().get();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, copyright.getRequestedOrientation());
    }
}
