package com.talrevan.mic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import adserver.AdServer;
import okhttp3.mockwebserver.MockWebServer;

/** The app as Android runs it under Robolectric: started from its launcher, and the screens it opens. */
final class Screens {

    private Screens() {
    }

    /** The ad host stand-in of the latest launch. */
    static MockWebServer adHost;

    /**
     * The default ad folder is resolved against the working directory of the test run.
     */
    static <T extends Activity> ActivityController<T> launch() throws Exception {
        return launch(new File("stubs/server"));
    }

    /**
     * Sets the ad host stand-in going on the given folder, then resolves the launcher activity from
     * the manifest's MAIN/LAUNCHER filter and creates, starts and resumes it.
     */
    @SuppressWarnings("unchecked")
    static <T extends Activity> ActivityController<T> launch(File adFolder) throws Exception {
        // Stops the previous launch's host so each launch has a fresh one and its request count
        // starts at zero.
        if (adHost != null)
            adHost.shutdown();
        // Glide outlives a test; an ad image load that an earlier test left unfinished would hold this one.
        ReflectionHelpers.callStaticMethod(Glide.class, "tearDown");
        adHost = AdServer.start(adFolder);
        Context app = RuntimeEnvironment.getApplication();
        // Starts whatever the manifest declares as launcher, so changing the launcher changes what
        // every test starts.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return (ActivityController<T>) Robolectric.buildActivity(launcher, intent).setup();
    }

    /** Starts the screen that {@code from} has just asked for, with the intent it sent. */
    static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails when the screen asked for another activity; a null intent, when it asked for none,
        // ends in a NullPointerException.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup();
    }

    /** Runs the main looper until the condition holds, as background threads post to it. */
    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // At most 400 rounds 25 ms apart, about 10 s. The looper is idled before each check, so
        // waitUntil(() -> true) just idles it once.
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;
            Thread.sleep(25);
        }
        fail("timed out");
    }

    static void touch(View view, int action) {
        // Position and times are all 0; only the action varies.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
    }

    /** The drawable resource that the view's background was made from. */
    static int drawn(View view) {
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    static void assertPlaysOneOf(MediaPlayer player, Integer... clips) {
        assertTrue(player.isPlaying());
        // Passes when the playing clip is any one of those given.
        assertTrue(Arrays.asList(clips).contains(shadowOf(player).getSourceResId()));
    }

    /** Robolectric's MediaPlayer plays nothing: each clip is given a length of 300 ms. */
    static void clipsLast300ms() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
    }
}
