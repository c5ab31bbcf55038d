/*
 * Tests of the animal, expression and etc boards. Each board is reached as a user reaches it: the
 * main screen's menu button is clicked, then Screens.follow builds the board from the intent that
 * click started. A board keeps its current MediaPlayer in a field read by reflection (animalsnd,
 * expresssnd or mainetcsnd). The tests check that a new sound ends the one still playing, that the
 * three note views show while a clip plays and hide when it stops, and that back, pause or release
 * ends the player.
 */
package com.talrevan.mic;

import static com.talrevan.mic.Screens.drawn;
import static com.talrevan.mic.Screens.assertPlaysOneOf;
import static com.talrevan.mic.Screens.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.view.View;

import com.talrevan.animal.AnimalActivity;
import com.talrevan.etc.EtcActivity;
import com.talrevan.express.ExpressActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SoundBoardsTest {

    /**
     * The three note views that every board shows while a clip plays.
     */
    private static final int[] NOTES = {R.id.note_1, R.id.note_2, R.id.note_3};

    @Before
    public void setUp() {
        // Boards open clips from resources, and ShadowMediaPlayer needs media info for each before
        // it can play.
        Screens.clipsLast300ms();
    }

    /** Opens the board that the main screen's button opens. */
    private static <T extends Activity> ActivityController<T> board(int menuButton, Class<T> screen) throws Exception {
        // The main screen is launched fresh for every board, which also restarts the ad host.
        MicActivity main = Screens.<MicActivity>launch().get();
        main.findViewById(menuButton).performClick();
        // follow also checks that the click asked for the expected board class.
        return Screens.follow(main, screen);
    }

    private static AnimalActivity animalBoard() throws Exception {
        return board(R.id.btn_menu_animal, AnimalActivity.class).get();
    }

    /**
     * The field holds whichever player the board made last, and it can be null once an etc button
     * is released.
     */
    private static MediaPlayer player(Activity board, String field) {
        return ReflectionHelpers.getField(board, field);
    }

    private static void assertNotes(Activity board, int visibility) {
        for (int note : NOTES)
            assertEquals(visibility, board.findViewById(note).getVisibility());
    }

    @Test
    public void animalButtonsPlayAClipOfTheirRowWithTheNotesUntilBack() throws Exception {
        AnimalActivity animal = animalBoard();
        int[] buttons = {R.id.btn_animal1, R.id.btn_animal2, R.id.btn_animal3, R.id.btn_animal4, R.id.btn_animal5, R.id.btn_animal6};
        // Row i lists the clips that button i may play; a row can hold several, so
        // assertPlaysOneOf accepts any of them.
        Integer[][] rows = {{R.raw.animal11}, {R.raw.animal21, R.raw.animal22}, {R.raw.animal31, R.raw.animal32},
                {R.raw.animal41, R.raw.animal42}, {R.raw.animal51}, {R.raw.animal61}};
        for (int i = 0; i < buttons.length; i++) {
            animal.findViewById(buttons[i]).performClick();
            assertPlaysOneOf(player(animal, "animalsnd"), rows[i]);
            assertNotes(animal, View.VISIBLE);
        }
        // The last player is kept so its state can be checked after back.
        MediaPlayer last = player(animal, "animalsnd");
        animal.onBackPressed();
        // Back is expected to release the playing clip, hide the notes and finish the board.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(last).getState());
        assertNotes(animal, View.INVISIBLE);
        assertTrue(animal.isFinishing());
    }

    @Test
    public void aNewTapStopsTheClipStillPlaying() throws Exception {
        AnimalActivity animal = animalBoard();
        animal.findViewById(R.id.btn_animal1).performClick();
        MediaPlayer first = player(animal, "animalsnd");
        // The second tap replaces the field, so the first player must be held beforehand to see it
        // reach END.
        animal.findViewById(R.id.btn_animal2).performClick();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        assertPlaysOneOf(player(animal, "animalsnd"), R.raw.animal21, R.raw.animal22);
    }

    @Test
    public void notesHideWhenTheClipEnds() throws Exception {
        AnimalActivity animal = animalBoard();
        animal.findViewById(R.id.btn_animal3).performClick();
        assertNotes(animal, View.VISIBLE);
        // Firing the completion listener ends the clip without waiting its 300 ms, and the notes
        // are expected to hide at once.
        shadowOf(player(animal, "animalsnd")).invokeCompletionListener();
        assertNotes(animal, View.INVISIBLE);
    }

    @Test
    public void expressionButtonsPlayTheirClipWithTheirImageOnTheNotesUntilPause() throws Exception {
        // The controller is kept so the board can be paused later in the test.
        ActivityController<ExpressActivity> screen = board(R.id.btn_menu_express, ExpressActivity.class);
        ExpressActivity express = screen.get();
        int[] buttons = {R.id.btn_express1, R.id.btn_express2, R.id.btn_express3, R.id.btn_express4, R.id.btn_express5};
        int[] images = {R.drawable.mz_express_01, R.drawable.mz_express_02, R.drawable.mz_express_03, R.drawable.mz_express_04, R.drawable.mz_express_05};
        Integer[][] rows = {{R.raw.express11, R.raw.express12}, {R.raw.express21, R.raw.express22, R.raw.express23},
                {R.raw.express31, R.raw.express32}, {R.raw.express41, R.raw.express42, R.raw.express43}, {R.raw.express51}};
        for (int i = 0; i < buttons.length; i++) {
            express.findViewById(buttons[i]).performClick();
            assertPlaysOneOf(player(express, "expresssnd"), rows[i]);
            assertNotes(express, View.VISIBLE);
            // Every note takes the pressed button's image, images[i], as its background.
            for (int note : NOTES)
                assertEquals(images[i], drawn(express.findViewById(note)));
        }
        MediaPlayer last = player(express, "expresssnd");
        // Pausing, not back, is expected to end the clip and hide the notes on this board.
        screen.pause();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(last).getState());
        assertNotes(express, View.INVISIBLE);
    }

    @Test
    public void aSecondHeldEtcButtonStopsTheFirstClip() throws Exception {
        EtcActivity etc = board(R.id.btn_menu_etc, EtcActivity.class).get();
        // Etc buttons react to touch down rather than to clicks, so they are pressed with a raw
        // touch event.
        touch(etc.findViewById(R.id.btn_mainetc1), MotionEvent.ACTION_DOWN);
        MediaPlayer first = player(etc, "mainetcsnd");
        touch(etc.findViewById(R.id.btn_mainetc2), MotionEvent.ACTION_DOWN);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        // Button 2 has a single clip, mainetc21.
        assertPlaysOneOf(player(etc, "mainetcsnd"), R.raw.mainetc21);
    }

    @Test
    public void etcButtonsLoopTheirClipWhileHeldAndReleaseRestoresAllImages() throws Exception {
        EtcActivity etc = board(R.id.btn_menu_etc, EtcActivity.class).get();
        int[] buttons = {R.id.btn_mainetc1, R.id.btn_mainetc2, R.id.btn_mainetc3, R.id.btn_mainetc4, R.id.btn_mainetc5};
        // A List of Integer, so each entry is unboxed with (int) below before it is compared with
        // drawn's int.
        List<Integer> plain = Arrays.asList(R.drawable.mainetc_01, R.drawable.mainetc_02, R.drawable.mainetc_03, R.drawable.mainetc_04, R.drawable.mainetc_05);
        int[] pressed = {R.drawable.mainetcpressed_01, R.drawable.mainetcpressed_02, R.drawable.mainetcpressed_03, R.drawable.mainetcpressed_04, R.drawable.mainetcpressed_05};
        int[] clips = {R.raw.mainetc11, R.raw.mainetc21, R.raw.mainetc31, R.raw.mainetc41, R.raw.mainetc51};
        for (int i = 0; i < buttons.length; i++) {
            View button = etc.findViewById(buttons[i]);
            touch(button, MotionEvent.ACTION_DOWN);
            MediaPlayer loop = player(etc, "mainetcsnd");
            assertPlaysOneOf(loop, clips[i]);
            assertTrue(loop.isLooping());
            assertEquals(pressed[i], drawn(button));
            assertNotes(etc, View.VISIBLE);

            // Release is expected to end and clear the looping player, hide the notes and give
            // every button, not only the pressed one, its plain image back.
            touch(button, MotionEvent.ACTION_UP);
            assertEquals(ShadowMediaPlayer.State.END, shadowOf(loop).getState());
            assertNull(player(etc, "mainetcsnd"));
            assertNotes(etc, View.INVISIBLE);
            for (int j = 0; j < buttons.length; j++)
                assertEquals((int) plain.get(j), drawn(etc.findViewById(buttons[j])));
        }
    }
}
