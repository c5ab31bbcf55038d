/*
 * Plays a short sound clip for whichever of five buttons is pressed, while three note images
 * animate with a picture matching that button. A click goes from onClick to expressSelect, which
 * releases any clip still held, and then to PPAudio. PPAudio shows the notes through animEnable,
 * picks a clip at random from that button's row of soundExpressList, and starts it in the
 * MediaPlayer kept in expresssnd. When the clip ends, its completion listener releases the player
 * and hides the notes. soundstop does the same early and is called on back, pause and destroy.
 */
package com.talrevan.express;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.talrevan.mic.R;

import java.util.Random;

public class ExpressActivity extends Activity implements View.OnClickListener{
    // 애니메이션 객체 선언
    private ImageView note1, note2, note3;
    Animation anim1, anim2, anim3;

    // 리스너 객체 선언
    Button btn_express1, btn_express2, btn_express3, btn_express4, btn_express5;
    /**
     * Last random draw, from 1 to 6, which PPAudio maps to a column of soundExpressList.
     */
    byte m_num;
    Random oRandom = new Random();
    /**
     * Starts at 1, is 0 while PPAudio is starting a clip, and is set back to 1 by the completion
     * listener.
     */
    byte snd = 1;


    /**
     * Row i holds the clips for button i+1, and every row has exactly four columns, which
     * PPAudio's column indexes 0 to 3 rely on; an id repeated within a row makes that clip come up
     * more often.
     */
    int[][] soundExpressList ={
            {R.raw.express11, R.raw.express12, R.raw.express12, R.raw.express12},
            {R.raw.express21, R.raw.express22, R.raw.express22, R.raw.express23},
            {R.raw.express31, R.raw.express32, R.raw.express32, R.raw.express32},
            {R.raw.express41, R.raw.express42, R.raw.express42, R.raw.express43},
            {R.raw.express51, R.raw.express51, R.raw.express51, R.raw.express51}};

    // Express Sound
    private MediaPlayer expresssnd = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must run before any findViewById here or in init, or the lookups find no
        // views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.express_select);
        AdView ad = (AdView) findViewById(R.id.ads_express);

        AdRequest adRequest = new AdRequest.Builder().build();
        ad.loadAd(adRequest);

        // The buttons do nothing until init registers the listeners.
        init();
    }

    /**
     * Binds the three note views, loads one animation per note, and makes this activity the click
     * listener of all five buttons.
     */
    public void init() {
            // Animation
            note1 = (ImageView) findViewById(R.id.note_1);
            note2 = (ImageView) findViewById(R.id.note_2);
            note3 = (ImageView) findViewById(R.id.note_3);

            // Note Animation
            anim1 = AnimationUtils.loadAnimation(this, R.anim.mz_animation_note1);
            anim2 = AnimationUtils.loadAnimation(this, R.anim.mz_animation_note2);
            anim3 = AnimationUtils.loadAnimation(this, R.anim.mz_animation_note3);

            btn_express1 = (Button) findViewById(R.id.btn_express1);
            btn_express1.setOnClickListener(this);

            btn_express2 = (Button) findViewById(R.id.btn_express2);
            btn_express2.setOnClickListener(this);

            btn_express3 = (Button) findViewById(R.id.btn_express3);
            btn_express3.setOnClickListener(this);

            btn_express4 = (Button) findViewById(R.id.btn_express4);
            btn_express4.setOnClickListener(this);

            btn_express5 = (Button) findViewById(R.id.btn_express5);
            btn_express5.setOnClickListener(this);
        }

    @Override
    public void onClick(View v) {
        // Maps each button to its number 1 to 5, which selects both the clip row and the note
        // drawable; any other view id is ignored.
        switch (v.getId()) {
            case  R.id.btn_express1 : {
                 expressSelect(1);
                break;
            }
            case  R.id.btn_express2 : {
                 expressSelect(2);
                break;
            }
            case  R.id.btn_express3 : {
                 expressSelect(3);
                break;
            }
            case  R.id.btn_express4 : {
                 expressSelect(4);
                break;
            }
            case  R.id.btn_express5 : {
                 expressSelect(5);
                break;
            }
        }
    }

    /**
     * With enable true, puts the same drawable behind all three notes according to expressState,
     * then shows each note with its own animation; a state outside 1 to 5 keeps whatever
     * backgrounds were set before. With enable false the state is not read, so callers pass 0.
     */
    public void animEnable(boolean enable, int expressState){
        if(enable==true) {
            switch (expressState){
                case 1 : {
                    note1.setBackgroundResource(R.drawable.mz_express_01);
                    note2.setBackgroundResource(R.drawable.mz_express_01);
                    note3.setBackgroundResource(R.drawable.mz_express_01);
                    break;
                }
                case 2 : {
                    note1.setBackgroundResource(R.drawable.mz_express_02);
                    note2.setBackgroundResource(R.drawable.mz_express_02);
                    note3.setBackgroundResource(R.drawable.mz_express_02);
                    break;
                }
                case 3 : {
                    note1.setBackgroundResource(R.drawable.mz_express_03);
                    note2.setBackgroundResource(R.drawable.mz_express_03);
                    note3.setBackgroundResource(R.drawable.mz_express_03);
                    break;
                }
                case 4 : {
                    note1.setBackgroundResource(R.drawable.mz_express_04);
                    note2.setBackgroundResource(R.drawable.mz_express_04);
                    note3.setBackgroundResource(R.drawable.mz_express_04);
                    break;
                }
                case 5 : {
                    note1.setBackgroundResource(R.drawable.mz_express_05);
                    note2.setBackgroundResource(R.drawable.mz_express_05);
                    note3.setBackgroundResource(R.drawable.mz_express_05);
                    break;
                }
            }
            note1.setVisibility(View.VISIBLE);
            note1.setAnimation(anim1);
            note2.setVisibility(View.VISIBLE);
            note2.setAnimation(anim2);
            note3.setVisibility(View.VISIBLE);
            note3.setAnimation(anim3);
        }else{
            // Each note's animation is detached before the note is hidden.
            note1.setAnimation(null);
            note1.setVisibility(View.INVISIBLE);
            note2.setAnimation(null);
            note2.setVisibility(View.INVISIBLE);
            note3.setAnimation(null);
            note3.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Releases the current player first, so expresssnd holds at most the clip just started; values
     * outside 1 to 5 start nothing and leave the notes hidden.
     */
    public void expressSelect(int expressState) {
        Log.d("funny", "animalSelect");

        // soundstop releases the player, clears the field and hides the notes.
        if (expresssnd != null) {
            soundstop();
            while (expresssnd != null) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                soundstop();
            }
        }

        switch(expressState){
            case 1: {
                PPAudio(1);
                break;
            }
            case 2: {
                PPAudio(2);
                break;
            }
            case 3: {
                PPAudio(3);
                break;
            }
            case 4: {
                PPAudio(4);
                break;
            }
            case 5: {
                PPAudio(5);
                break;
            }
        }
    }

    /**
     * Must only get expressState 1 to 5, because the value minus one indexes a five-row array.
     */
    private void PPAudio(int expressState){
        animEnable(true, expressState);
        snd = 0;
        // Draws 1, 5 and 6 all pick column 0, so column 0 plays half the time and columns 1 to 3 a
        // sixth each; for button 2 that gives express21 1/2, express22 1/3 (columns 1 and 2) and
        // express23 1/6.
        m_num = (byte) (oRandom.nextInt(6) + 1); //1~6 사이의 랜덤수 생성
        if (m_num == 1) {
            // expressState minus one turns button 1 to 5 into row 0 to 4.
            expresssnd = MediaPlayer.create(this, soundExpressList[expressState-1][0]);
        }
        else if (m_num == 2) {
            expresssnd = MediaPlayer.create(this, soundExpressList[expressState-1][1]);
        } else if (m_num == 3) {
            expresssnd = MediaPlayer.create(this, soundExpressList[expressState-1][2]);
        } else if (m_num == 4) {
            expresssnd = MediaPlayer.create(this, soundExpressList[expressState-1][3]);
        } else if (m_num == 5) {
            expresssnd = MediaPlayer.create(this, soundExpressList[expressState-1][0]);
        } else if (m_num == 6) {
            expresssnd = MediaPlayer.create(this, soundExpressList[expressState-1][0]);
        }
        // MediaPlayer.create returns an already prepared player, so it can be started without a
        // separate prepare call.
        expresssnd.start();
        // When playback ends, the player is released, snd goes back to 1 and the notes are hidden.
        expresssnd.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                mediaPlayer.release();
                snd = 1;
                animEnable(false, 0);
            }
        });

        snd = 0;
    }

    /**
     * Does nothing when no player is held, so it can be called from any lifecycle step or
     * repeatedly.
     */
    public void soundstop() {
        if (expresssnd != null) {
            expresssnd.release();
            expresssnd = null;
            animEnable(false, 0);
        }
    }

    @Override
    public void onBackPressed() {
        // The clip is stopped before finishing, so sound does not go on after the screen closes.
        soundstop();
        super.finish();
    }

    @Override
    protected void onResume(){
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the clip when the screen leaves the foreground; nothing resumes it, so the next
        // click starts a new one.
        soundstop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        soundstop();
    }
}
