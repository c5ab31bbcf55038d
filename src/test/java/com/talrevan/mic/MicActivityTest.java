/*
 * Robolectric tests of the main screen, each driving a freshly launched activity through its
 * public fields, views and callbacks. Each test starts the screen with Screens.launch, which shuts
 * down the previous ad host, serves the given folder (stubs/server unless a test passes its own)
 * and creates, starts and resumes the launcher activity. Ad downloads and megaphone threads report
 * back by posting to the main looper, so results are read only after waitUntil has idled that
 * looper until a condition holds. Shadow settings such as the AudioRecord source, the AsyncTask
 * executor and the network state are changed inside single tests.
 */
package com.talrevan.mic;

import static com.talrevan.mic.Screens.launch;
import static com.talrevan.mic.Screens.touch;
import static com.talrevan.mic.Screens.waitUntil;
import static com.talrevan.mic.Screens.drawn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Parcel;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.talrevan.animal.AnimalActivity;
import com.talrevan.etc.EtcActivity;
import com.talrevan.express.ExpressActivity;
import com.talrevan.weapon.WeaponActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Every test builds its own screen, and the ad host it talks to stays up until the next launch
 * replaces it.
 */
@RunWith(RobolectricTestRunner.class)
public class MicActivityTest {

    /**
     * Ad tests write ad_information.json here and launch against it; a test that writes nothing
     * gives the ad host an empty folder to serve.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() {
        // ShadowMediaPlayer needs media info for every data source before a player can be
        // prepared, so the provider is set before any screen opens a clip.
        Screens.clipsLast300ms();
    }

    /**
     * The controller is dropped, so a screen got this way can't be paused; tests that pause call
     * Screens.launch themselves and keep the controller.
     */
    private MicActivity start(File adFolder) throws Exception {
        return Screens.<MicActivity>launch(adFolder).get();
    }

    private MicActivity start() throws Exception {
        return Screens.<MicActivity>launch().get();
    }

    /**
     * The click must start an activity at once, because viewedPage reads the started-activity
     * queue straight after it.
     */
    private static String marketPage(MicActivity main, View button) {
        button.performClick();
        return viewedPage(main);
    }

    /** The page that the screen has just asked to view. */
    private static String viewedPage(MicActivity main) {
        // getNextStartedActivity removes the intent it returns, so successive calls see successive
        // intents; with none queued it returns null and the next line throws.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }

    /**
     * The permission is granted before the tab click, so the click takes the granted path and
     * shows the megaphone panel without a permission request.
     */
    private static MicActivity megaphonePanel(MicActivity main) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        main.btn_megaphone.performClick();
        assertEquals(View.VISIBLE, main.ll_megaphone.getVisibility());
        return main;
    }

    @Test
    public void startShowsTheMainScreenWithTheFunnySoundPanel() throws Exception {
        MicActivity main = start();
        // FLAG_KEEP_SCREEN_ON is one bit of the window flags, so it is tested by masking rather
        // than by equality.
        assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertTrue(((AdView) main.findViewById(R.id.ads)).getBackground() != null);
        assertEquals(View.INVISIBLE, main.ll_megaphone.getVisibility());
        assertEquals(View.VISIBLE, main.ll_funnysound.getVisibility());
        assertEquals(View.INVISIBLE, main.ll_pro.getVisibility());
    }

    @Test
    public void adPopupShowsTheEntrysImageAndOpensItsMarketPage() throws Exception {
        MicActivity main = start();
        // The dialog field is filled by work posted back to the main looper, so the wait lasts
        // until the popup exists and its close button is visible.
        waitUntil(() -> main.mCustomDialog != null && main.mCustomDialog.btn_cancel.getVisibility() == View.VISIBLE);
        CustomDialog popup = main.mCustomDialog;
        assertTrue(popup.isShowing());
        assertTrue(popup.iv_ad.getBackground() instanceof BitmapDrawable);
        // The default folder's entry names com.example.quiz, and a click on its image opens that
        // package's market page.
        assertEquals("http://market.android.com/details?id=com.example.quiz", marketPage(main, popup.iv_ad));
        popup.btn_cancel.performClick();
        assertFalse(popup.isShowing());

        // A CustomDialog built with only the activity, and no ad loaded into it, must still show.
        CustomDialog bare = new CustomDialog(main);
        bare.show();
        assertTrue(bare.isShowing());
    }

    /**
     * Builds one ad entry per package, all sharing an image URL, launches against that folder and
     * returns the package whose market page the popup's image opens. For ("a", "b") the text
     * becomes {"ad":[{…"a"},{…"b"}]}.
     */
    private String adPackageChosenFrom(String... packages) throws Exception {
        StringBuilder json = new StringBuilder("{\"ad\":[");
        for (String name : packages)
            json.append("{\"imgURL\":\"http://ads.example/ad.png\",\"description\":\"d\",\"package\":\"").append(name).append("\"},");
        // This drops the trailing comma after the last entry; with no packages it would drop the
        // '[' instead, so callers pass at least one.
        json.setLength(json.length() - 1);
        Files.write(new File(folder.getRoot(), "ad_information.json").toPath(), json.append("]}").toString().getBytes(StandardCharsets.UTF_8));
        MicActivity main = start(folder.getRoot());
        waitUntil(() -> main.mCustomDialog != null);
        return marketPage(main, main.mCustomDialog.iv_ad).replace("http://market.android.com/details?id=", "");
    }

    @Test
    public void adEntrySkipsThisAppsOwnPackage() throws Exception {
        // The app's own package is listed first, and under the default locale the third entry,
        // "two", is the one expected.
        assertEquals("two", adPackageChosenFrom("com.talrevan.mic", "one", "two", "three"));
    }

    @Test
    @Config(qualifiers = "ko")
    public void adEntryForKoreanIsTheSecondOrElseTheFourth() throws Exception {
        assertEquals("one", adPackageChosenFrom("com.talrevan.mic", "one", "two", "three"));
        assertEquals("three", adPackageChosenFrom("zero", "com.talrevan.mic", "two", "three"));
    }

    @Test
    public void failedAdAnswerNoNetworkOrAFinishedScreenShowsNoPopup() throws Exception {
        // The temporary folder is left empty, so this launch's ad request fails.
        MicActivity failed = start(folder.getRoot());
        // The request count confirms the request reached the ad host, and the sleep gives its
        // answer time to arrive.
        waitUntil(() -> Screens.adHost.getRequestCount() == 1);
        Thread.sleep(300);
        // A condition that is already true makes waitUntil idle the main looper once and return,
        // so any posted answer is handled before the check.
        waitUntil(() -> true);
        assertNull(failed.mCustomDialog);

        // Collecting the AsyncTask runnables instead of running them holds the ad request back
        // until the screen has been finished.
        List<Runnable> requests = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(requests::add);
        MicActivity finished = start();
        finished.finish();
        requests.forEach(Runnable::run);
        waitUntil(() -> finished.mCustomDialog != null);
        // After finish() the dialog is still built once the request completes, but it is expected
        // not to be showing.
        assertFalse(finished.mCustomDialog.isShowing());

        // With no active network the screen is expected to make no request. Each launch starts a
        // new ad host, so its count starts at 0.
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MicActivity offline = start();
        Thread.sleep(300);
        waitUntil(() -> true);
        assertEquals(0, Screens.adHost.getRequestCount());
        assertNull(offline.mCustomDialog);
    }

    @Test
    public void tabsShowTheirPanelAndTheMegaphoneOneAsksForTheMicrophone() throws Exception {
        MicActivity main = start();
        // panels lists visibility as megaphone, funny sound, pro.
        main.btn_pro.performClick();
        assertEquals(Arrays.asList(View.INVISIBLE, View.INVISIBLE, View.VISIBLE), panels(main));
        main.btn_funnysound.performClick();
        assertEquals(Arrays.asList(View.INVISIBLE, View.VISIBLE, View.INVISIBLE), panels(main));

        // The permission has not been granted yet, so the click only asks for RECORD_AUDIO with
        // request code 1000 and leaves the funny-sound panel showing.
        main.btn_megaphone.performClick();
        assertEquals(Arrays.asList(View.INVISIBLE, View.VISIBLE, View.INVISIBLE), panels(main));
        assertEquals(1000, shadowOf(main).getLastRequestedPermission().requestCode);
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        String[] asked = {Manifest.permission.RECORD_AUDIO};
        // A denial leaves the panels as they were; only a grant for request 1000 switches to the
        // megaphone panel.
        main.onRequestPermissionsResult(1000, asked, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals(Arrays.asList(View.INVISIBLE, View.VISIBLE, View.INVISIBLE), panels(main));
        main.onRequestPermissionsResult(1000, asked, new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals(Arrays.asList(View.VISIBLE, View.INVISIBLE, View.INVISIBLE), panels(main));

        // Going back to funny sound first lets megaphonePanel's click, now with the permission
        // granted, show the megaphone panel.
        main.btn_funnysound.performClick();
        megaphonePanel(main);
        assertEquals(Arrays.asList(View.VISIBLE, View.INVISIBLE, View.INVISIBLE), panels(main));
    }

    private static List<Integer> panels(MicActivity main) {
        return Arrays.asList(main.ll_megaphone.getVisibility(), main.ll_funnysound.getVisibility(), main.ll_pro.getVisibility());
    }

    @Test
    public void megaphoneLoopsTheMicrophoneIntoTheSpeakerWhileHeld() throws Exception {
        MicActivity main = megaphonePanel(start());
        // The fake recording is exactly buffersize bytes of 7, so the first chunk written to the
        // speaker should equal it byte for byte.
        byte[] spoken = new byte[main.buffersize];
        Arrays.fill(spoken, (byte) 7);
        // Every read copies size bytes from the start of spoken, so reads must ask for at most
        // buffersize bytes.
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                System.arraycopy(spoken, 0, data, offset, size);
                return size;
            }
        });
        // Audio data listeners are called from the playback thread while the test thread polls, so
        // the list is synchronized.
        List<byte[]> played = Collections.synchronizedList(new ArrayList<>());
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> played.add(data));

        // Pressing swaps both the button and the panel to their _2 drawables, and releasing
        // restores the plain ones.
        touch(main.diffuserBtn, MotionEvent.ACTION_DOWN);
        assertEquals(R.drawable.microphone_02_2, drawn(main.diffuserBtn));
        assertEquals(R.drawable.microphone_01_2, drawn(main.megaphoneLL));
        waitUntil(() -> !played.isEmpty());
        assertTrue(Arrays.equals(spoken, played.get(0)));
        AudioManager audio = (AudioManager) main.getSystemService(Context.AUDIO_SERVICE);
        // The voice-call volume is set to 2 while the megaphone is held.
        audio.setStreamVolume(AudioManager.STREAM_VOICE_CALL, 2, 0);

        touch(main.diffuserBtn, MotionEvent.ACTION_UP);
        waitUntil(() -> !main.mIsRecStart && !main.mIsPlayStart);
        assertEquals(R.drawable.microphone_02, drawn(main.diffuserBtn));
        assertEquals(R.drawable.microphone_01, drawn(main.megaphoneLL));

        // The volume is moved to 5 between holds, and the next press is expected to bring it back
        // to 2, the level from the previous hold.
        audio.setStreamVolume(AudioManager.STREAM_VOICE_CALL, 5, 0);
        touch(main.diffuserBtn, MotionEvent.ACTION_DOWN);
        assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_VOICE_CALL));
        touch(main.diffuserBtn, MotionEvent.ACTION_UP);
        waitUntil(() -> !main.mIsRecStart && !main.mIsPlayStart);
    }

    /** An AudioTrack that fails to initialize, as when the speaker can't be had. */
    @Implements(AudioTrack.class)
    public static class FailingAudioTrack extends ShadowAudioTrack {
        /**
         * AudioTrack's constructor reads this result and leaves the track uninitialized when it
         * isn't success, as if the speaker could not be opened.
         */
        @Implementation
        @Override
        protected int native_setup(Object track, Object attributes, int[] sampleRate, int channelMask, int channelIndexMask, int format, int bufferSize,
                int mode, int[] session, Parcel source, long nativeTrack, boolean offload, int encapsulation, Object tuner, String opPackage) {
            return AudioTrack.ERROR;
        }
    }

    /**
     * The shadow replaces ShadowAudioTrack for this test only.
     */
    @Test
    @Config(shadows = FailingAudioTrack.class)
    public void megaphoneWhoseSpeakerFailsStopsItsThreads() throws Exception {
        MicActivity main = megaphonePanel(start());
        touch(main.diffuserBtn, MotionEvent.ACTION_DOWN);
        // With the button still held, both loop flags are expected to clear on their own once the
        // track fails.
        waitUntil(() -> !main.mIsRecStart && !main.mIsPlayStart);
        touch(main.diffuserBtn, MotionEvent.ACTION_UP);
    }

    @Test
    public void sirenLoopsWhileHeld() throws Exception {
        MicActivity main = megaphonePanel(start());
        touch(main.sirenBtn, MotionEvent.ACTION_DOWN);
        // mMediaPlayer is not reachable from the test, so it is read by reflection.
        MediaPlayer siren = ReflectionHelpers.getField(main, "mMediaPlayer");
        assertEquals(R.raw.siren, shadowOf(siren).getSourceResId());
        assertTrue(siren.isPlaying());
        assertTrue(siren.isLooping());
        touch(main.sirenBtn, MotionEvent.ACTION_UP);
        // Release is expected to release the player, leaving it in END, and to clear the field.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(siren).getState());
        assertNull(ReflectionHelpers.getField(main, "mMediaPlayer"));
    }

    @Test
    public void sirenWaitsForTheMegaphoneAndPausingStopsTheMegaphone() throws Exception {
        // The controller is kept so the screen can be paused later.
        ActivityController<MicActivity> screen = Screens.launch();
        MicActivity main = megaphonePanel(screen.get());
        touch(main.diffuserBtn, MotionEvent.ACTION_DOWN);
        // While the megaphone is held, a siren press is expected to create no player.
        touch(main.sirenBtn, MotionEvent.ACTION_DOWN);
        assertNull(ReflectionHelpers.getField(main, "mMediaPlayer"));
        touch(main.sirenBtn, MotionEvent.ACTION_UP);

        // Pausing is expected to stop both megaphone loops and restore the idle drawables, just as
        // a release does.
        screen.pause();
        waitUntil(() -> !main.mIsRecStart && !main.mIsPlayStart);
        assertEquals(R.drawable.microphone_02, drawn(main.diffuserBtn));
        assertEquals(R.drawable.microphone_01, drawn(main.megaphoneLL));
    }

    @Test
    public void optionsMenuSetsVolumesShowsInstructionsAndOpensTheStarAndPrivacyPages() throws Exception {
        MicActivity main = megaphonePanel(start());
        // The settings button opens its menu in a window of its own, and the last window the
        // shadow window manager holds is searched for an item titled Instructions.
        ShadowWindowManagerImpl windows = Shadow.extract(main.getWindowManager());
        main.settingBtn.performClick();
        waitUntil(() -> true);
        ArrayList<View> items = new ArrayList<>();
        windows.getViews().get(windows.getViews().size() - 1).findViewsWithText(items, "Instructions", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, items.size());

        // clickMenuItem routes the item to the activity's item handler, as a tap on the options
        // menu would.
        shadowOf(main).clickMenuItem(R.id.action_volume);
        AlertDialog volume = (AlertDialog) ShadowDialog.getLatestDialog();
        AudioManager audio = (AudioManager) main.getSystemService(Context.AUDIO_SERVICE);
        ((SeekBar) volume.findViewById(R.id.spkvol_sb)).setProgress(3);
        ((SeekBar) volume.findViewById(R.id.sirenvol_sb)).setProgress(4);
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_VOICE_CALL));
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        shadowOf(main).clickMenuItem(R.id.action_help);
        AlertDialog help = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(help.isShowing());
        assertTrue(((TextView) shadowOf(help).getView()).getText().length() > 0);

        shadowOf(main).clickMenuItem(R.id.action_star);
        assertEquals("http://market.android.com/details?id=com.talrevan.mic", viewedPage(main));

        // The privacy item is reached by filling a fresh menu through onCreateOptionsMenu and
        // passing the item to onOptionsItemSelected directly.
        Menu menu = new PopupMenu(main, main.settingBtn).getMenu();
        main.onCreateOptionsMenu(menu);
        MenuItem privacyItem = menu.findItem(R.id.action_privacy);
        assertNotNull(privacyItem);
        main.onOptionsItemSelected(privacyItem);
        assertEquals("http://blog.example/m/4", viewedPage(main));
    }

    @Test
    public void proAndFunnySoundButtonsOpenTheirPagesAndScreens() throws Exception {
        MicActivity main = start();
        assertEquals("http://market.android.com/details?id=com.neverending.brainquiz", marketPage(main, main.btn_pro1));
        assertEquals("http://market.android.com/details?id=com.neverending.bridgecraft", marketPage(main, main.btn_pro2));
        assertEquals("http://market.android.com/details?id=com.neverending.jumping", marketPage(main, main.btn_pro3));
        View[] buttons = {main.btn_menu_weapon, main.btn_menu_animal, main.btn_menu_express, main.btn_menu_etc};
        Class<?>[] screens = {WeaponActivity.class, AnimalActivity.class, ExpressActivity.class, EtcActivity.class};
        // buttons[i] is expected to open screens[i], so the two arrays must stay in the same
        // order.
        for (int i = 0; i < buttons.length; i++) {
            buttons[i].performClick();
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void backAsksBeforeLeaving() throws Exception {
        MicActivity main = start();
        main.onBackPressed();
        // onBackPressed is expected to create and show adDialog instead of finishing.
        AdDialog leave = main.adDialog;
        assertTrue(leave.isShowing());
        // Once the button row shows, the ad text is expected to be visible and the progress bar
        // hidden.
        waitUntil(() -> leave.ll_ad_button.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, leave.ll_ad_text.getVisibility());
        assertEquals(View.INVISIBLE, leave.progressBar.getVisibility());
        leave.btn_cancel.performClick();
        assertFalse(leave.isShowing());
        assertFalse(main.isFinishing());

        main.onBackPressed();
        // The field is read again rather than reusing leave, since this second back press may
        // create a new dialog.
        waitUntil(() -> main.adDialog.ll_ad_button.getVisibility() == View.VISIBLE);
        main.adDialog.btn_ok.performClick();
        assertTrue(main.isFinishing());
    }
}
