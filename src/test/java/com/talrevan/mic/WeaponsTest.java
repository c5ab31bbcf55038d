/*
 * Tests of the weapon select screen and the play screen it starts. The select screen has three
 * tabs and one checked weapon per category, and it passes the checked numbers to the play screen
 * as GUNSTATE, SWORDSTATE and ETCSTATE extras. The play screen is built with Screens.follow from
 * that intent. It shows the chosen weapons and a guide dialog, and it changes category when its
 * ViewFlipper is swiped. A shake of the accelerometer registered in setUp plays a clip of the
 * shown category, with a vibration while the vibration box is ticked.
 */
package com.talrevan.mic;

import static com.talrevan.mic.Screens.drawn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ViewFlipper;

import com.talrevan.weapon.WeaponActivity;
import com.talrevan.weapon.WeaponPlayActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.util.ReflectionHelpers;


@RunWith(RobolectricTestRunner.class)
public class WeaponsTest {

    /**
     * Set up anew before each test, so every play screen finds an accelerometer to listen to and
     * shake can send events to it.
     */
    private SensorManager sensors;
    private Sensor accelerometer;

    @Before
    public void setUp() {
        Screens.clipsLast300ms();
        sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // The sensor is registered with the shadow SensorManager before any screen starts.
        shadowOf(sensors).addSensor(accelerometer);
    }

    private static WeaponActivity select() throws Exception {
        MicActivity main = Screens.<MicActivity>launch().get();
        main.btn_menu_weapon.performClick();
        return Screens.follow(main, WeaponActivity.class).get();
    }

    /**
     * Each call follows a new start click, so one select screen can open several play screens, as
     * the guide test does.
     */
    private static WeaponPlayActivity play(WeaponActivity select) {
        select.findViewById(R.id.btn_topmenu_start).performClick();
        return Screens.follow(select, WeaponPlayActivity.class).get();
    }

    private static ShadowVibrator vibrator(Context screen) {
        return shadowOf((Vibrator) screen.getSystemService(Context.VIBRATOR_SERVICE));
    }

    /** A still phone, then 250 ms later a jolt: the shake that onSensorChanged looks for. */
    private void shake() throws InterruptedException {
        // Two readings 250 ms apart, first 0 on every axis and then 30; System.nanoTime timestamps
        // carry the real gap between them.
        for (float jolt : new float[] {0, 30}) {
            Thread.sleep(250);
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(accelerometer).setValues(new float[] {jolt, jolt, jolt}).setTimestamp(System.nanoTime()).build());
        }
    }

    /**
     * A press at x=from and a release at x=to, both at y=100. From 300 to 100 moves left and shows
     * the next child, so child 0 becomes 1; from 100 to 300 on child 0 wraps to child 2.
     */
    private static void swipe(WeaponPlayActivity play, float from, float to) {
        ViewFlipper flipper = play.findViewById(R.id.viewFlipper);
        flipper.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, from, 100, 0));
        flipper.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, to, 100, 0));
    }

    private static void assertPlaysOneOf(WeaponPlayActivity play, Integer... clips) {
        Screens.assertPlaysOneOf(ReflectionHelpers.getField(play, "weaponsnd"), clips);
    }

    @Test
    public void selectShowsEachTabAndChecksOneWeaponOfEach() throws Exception {
        WeaponActivity select = select();
        // Tab i is expected to show panel i: topmenu2 shows swords, topmenu3 etc and topmenu1
        // guns. The loop ends on the gun tab.
        int[] tabs = {R.id.btn_topmenu2, R.id.btn_topmenu3, R.id.btn_topmenu1};
        int[] panels = {R.id.ll_sword, R.id.ll_etc, R.id.ll_gun};
        for (int tab = 0; tab < tabs.length; tab++) {
            select.findViewById(tabs[tab]).performClick();
            for (int panel = 0; panel < panels.length; panel++)
                assertEquals(tab == panel ? View.VISIBLE : View.INVISIBLE, select.findViewById(panels[panel]).getVisibility());
        }

        View gun1 = select.findViewById(R.id.btn_gun1);
        // Gun 1 is checked before any click.
        assertEquals(R.drawable.gunchecked_01, drawn(gun1));
        // The vibrator shadow is cleared so that getMilliseconds reports this click's 200 ms.
        ShadowVibrator.reset();
        select.findViewById(R.id.btn_gun3).performClick();
        assertEquals(200, vibrator(select).getMilliseconds());
        assertEquals(R.drawable.gunchecked_03, drawn(select.findViewById(R.id.btn_gun3)));
        // Checking gun 3 gives gun 1 its plain image back, so only one weapon per category is
        // checked; swords and etc follow the same rule.
        assertEquals(R.drawable.gun_01, drawn(gun1));
        select.findViewById(R.id.btn_sword5).performClick();
        assertEquals(R.drawable.swordchecked_05, drawn(select.findViewById(R.id.btn_sword5)));
        assertEquals(R.drawable.sword_01, drawn(select.findViewById(R.id.btn_sword1)));
        select.findViewById(R.id.btn_etc2).performClick();
        assertEquals(R.drawable.etcchecked_02, drawn(select.findViewById(R.id.btn_etc2)));
        assertEquals(R.drawable.etc_01, drawn(select.findViewById(R.id.btn_etc1)));

        select.findViewById(R.id.btn_topmenu_start).performClick();
        Intent start = shadowOf(select).getNextStartedActivity();
        assertEquals(WeaponPlayActivity.class.getName(), start.getComponent().getClassName());
        // Each extra is the 1-based number of the checked weapon: gun 3, sword 5, etc 2.
        assertEquals(3, start.getIntExtra("GUNSTATE", 0));
        assertEquals(5, start.getIntExtra("SWORDSTATE", 0));
        assertEquals(2, start.getIntExtra("ETCSTATE", 0));
    }

    @Test
    public void playShowsTheChoicesAndAShakePlaysTheShownCategory() throws Exception {
        WeaponActivity select = select();
        select.findViewById(R.id.btn_gun3).performClick();
        select.findViewById(R.id.btn_sword5).performClick();
        select.findViewById(R.id.btn_etc2).performClick();
        WeaponPlayActivity play = play(select);
        // The guide dialog shows as soon as the play screen starts.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(R.drawable.gunbg_03, drawn(play.findViewById(R.id.iv_weapon1)));
        assertEquals(R.drawable.swordbg_05, drawn(play.findViewById(R.id.iv_weapon2)));
        assertEquals(R.drawable.etcbg_02, drawn(play.findViewById(R.id.iv_weapon3)));

        swipe(play, 300, 100);
        // The left swipe moves from guns (child 0) to swords (child 1), so the shake plays a
        // sword-5 clip and vibrates for 100 ms.
        assertEquals(1, ((ViewFlipper) play.findViewById(R.id.viewFlipper)).getDisplayedChild());
        ShadowVibrator.reset();
        shake();
        assertEquals(100, vibrator(play).getMilliseconds());
        assertPlaysOneOf(play, R.raw.sword51, R.raw.sword52);
    }

    @Test
    public void swipesWrapAroundTheCategories() throws Exception {
        WeaponPlayActivity play = play(select());
        ViewFlipper flipper = play.findViewById(R.id.viewFlipper);
        // A right swipe from child 0 wraps to child 2, the etc category; a left swipe from 2 wraps
        // back to 0, guns.
        swipe(play, 100, 300);
        assertEquals(2, flipper.getDisplayedChild());
        shake();
        assertPlaysOneOf(play, R.raw.etc11);
        swipe(play, 300, 100);
        assertEquals(0, flipper.getDisplayedChild());
        shake();
        assertPlaysOneOf(play, R.raw.gun11, R.raw.gun12);
    }

    @Test
    public void noVibrationWhenTheBoxIsUnticked() throws Exception {
        WeaponPlayActivity play = play(select());
        ((CheckBox) play.findViewById(R.id.chkvibration)).setChecked(false);
        ShadowVibrator.reset();
        shake();
        assertPlaysOneOf(play, R.raw.gun11, R.raw.gun12);
        assertFalse(vibrator(play).isVibrating());
        assertEquals(0, vibrator(play).getMilliseconds());
    }

    @Test
    public void guideStopsShowingOnceDontShowAgainIsChosen() throws Exception {
        WeaponActivity select = select();
        play(select);
        AlertDialog guide = ShadowAlertDialog.getLatestAlertDialog();
        // The negative button leaves the guide on, so the next play screen shows a new dialog.
        guide.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Idling runs the work the click posted before the next play screen starts.
        shadowOf(Looper.getMainLooper()).idle();
        play(select);
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(again != guide && again.isShowing());
        // The positive button turns the guide off, so the third play screen shows no dialog and
        // the latest one is still again.
        again.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        play(select);
        assertSame(again, ShadowAlertDialog.getLatestAlertDialog());
    }
}
