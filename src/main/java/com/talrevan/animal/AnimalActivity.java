/*
 * Shows six animal buttons. A click picks one of that animal's clips at random, plays it once
 * through a MediaPlayer and animates three note images while it plays. onCreate loads a banner ad
 * and calls init, which finds the views and registers this activity as each button's click
 * listener. onClick maps the button to a number from 1 to 6, animalSelect stops any clip still
 * held, and PPAudio creates and starts the next one. The animalsnd field is the one player these
 * methods share, and soundstop releases it and hides the notes when the screen is left, paused or
 * destroyed.
 */
package com.talrevan.animal;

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

public class AnimalActivity extends Activity implements View.OnClickListener {

	private ImageView note1,note2,note3;
	Animation anim1,anim2,anim3;
	Button btn_animal1, btn_animal2, btn_animal3,btn_animal4,btn_animal5,btn_animal6;
	Random oRandom = new Random();
	byte snd = 1;
	byte m_num;
	
	/**
	 * Rows are animals 1 to 6 in button order and columns are clip choices 0 to 3. PPAudio indexes
	 * the row with animalState-1, so button 1 uses row 0. Rows for animals 1, 5 and 6 repeat a
	 * single clip, so those animals always play the same sound.
	 */
	int[][] soundAnimalList = {
							  { R.raw.animal11, R.raw.animal11, R.raw.animal11, R.raw.animal11},
							  { R.raw.animal21, R.raw.animal22, R.raw.animal22, R.raw.animal22},
							  { R.raw.animal31, R.raw.animal32, R.raw.animal32, R.raw.animal32},
							  { R.raw.animal41, R.raw.animal42, R.raw.animal42, R.raw.animal42},
							  { R.raw.animal51, R.raw.animal51, R.raw.animal51, R.raw.animal51},
							  { R.raw.animal61, R.raw.animal61, R.raw.animal61, R.raw.animal61},
	  
			};

	/**
	 * Holds the current player, or null when nothing is loaded; soundstop releases it and resets
	 * it to null.
	 */
	private MediaPlayer animalsnd = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.animal_select);
		AdView ad = (AdView) findViewById(R.id.ads_animal);
        AdRequest adRequest = new AdRequest.Builder().build();
        ad.loadAd(adRequest);
        // init must run after setContentView, because it looks up its views in that layout.
        init();	
	}
	public void init(){
		note1 = (ImageView)findViewById(R.id.note_1);
		note2 = (ImageView)findViewById(R.id.note_2);
		note3 = (ImageView)findViewById(R.id.note_3);
		anim1 = AnimationUtils.loadAnimation(this, R.anim.mz_animation_note1);
		anim2 = AnimationUtils.loadAnimation(this, R.anim.mz_animation_note2);
		anim3 = AnimationUtils.loadAnimation(this, R.anim.mz_animation_note3);

		btn_animal1 = (Button)findViewById(R.id.btn_animal1);
		btn_animal1.setOnClickListener(this);
		btn_animal2 = (Button)findViewById(R.id.btn_animal2);
		btn_animal2.setOnClickListener(this);
		btn_animal3 = (Button)findViewById(R.id.btn_animal3);
		btn_animal3.setOnClickListener(this);
		btn_animal4 = (Button)findViewById(R.id.btn_animal4);
		btn_animal4.setOnClickListener(this);
		btn_animal5 = (Button)findViewById(R.id.btn_animal5);
		btn_animal5.setOnClickListener(this);
		btn_animal6 = (Button)findViewById(R.id.btn_animal6);
		btn_animal6.setOnClickListener(this);
		
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_animal1:
			animalSelect(1);
			break;
		case R.id.btn_animal2:
			animalSelect(2);
			break;
		case R.id.btn_animal3:
			animalSelect(3);
			break;
		case R.id.btn_animal4:
			animalSelect(4);
			break;
		case R.id.btn_animal5:
			animalSelect(5);
			break;
		case R.id.btn_animal6:
			animalSelect(6);
			break;
		}
	}
	/**
	 * On true, shows the notes and attaches the three animations loaded in init; on false,
	 * detaches each animation and makes the note invisible.
	 */
	public void animEnable (boolean enable){
		if(enable == true) {
			note1.setVisibility(View.VISIBLE);
			note1.setAnimation(anim1);
			note2.setVisibility(View.VISIBLE);
			note2.setAnimation(anim2);
			note3.setVisibility(View.VISIBLE);
			note3.setAnimation(anim3);
		} else {
			note1.setAnimation(null);
			note1.setVisibility(View.INVISIBLE);
			note2.setAnimation(null);
			note2.setVisibility(View.INVISIBLE);
			note3.setAnimation(null);
			note3.setVisibility(View.INVISIBLE);
		}
	}
	
	public void animalSelect(int animalState){
		Log.d("funny", "animalSelect");
		// Stop any sound still playing before starting a new one
		if( animalsnd != null ) { 
            soundstop();
            while( animalsnd != null ) {
            	try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
                soundstop(); 
            }
    }
		// Values outside 1 to 6 match no case, so nothing plays.
		switch(animalState){
		case 1:
			PPAudio(1);
			break;
		case 2:
			PPAudio(2);
			break;
		case 3:
			PPAudio(3);
			break;
		case 4:
			PPAudio(4);
			break;
		case 5:
			PPAudio(5);
			break;
		case 6:
			PPAudio(6);
			break;

		}
	}
	private void PPAudio(final int animalState){
		Log.d("funny", "PPAudio:"+animalState);
		animEnable(true);
		snd=0;
		// m_num runs from 1 to 6. Values 1 to 4 pick columns 0 to 3, and 5 or 6 fall back to
		// column 0, so column 0 is chosen three times in six. For animal 2, m_num 5 gives
		// soundAnimalList[1][0], which is animal21, while m_num 3 gives animal22.
		m_num=(byte)(oRandom.nextInt(6)+1);
		if(m_num == 1)
			animalsnd = MediaPlayer.create( this, soundAnimalList[animalState-1][0] );
		else if(m_num == 2)
			animalsnd = MediaPlayer.create( this, soundAnimalList[animalState-1][1] );
		else if(m_num == 3)
			animalsnd = MediaPlayer.create( this, soundAnimalList[animalState-1][2] );
		else if(m_num == 4)
			animalsnd = MediaPlayer.create( this, soundAnimalList[animalState-1][3] );
		else if(m_num == 5)
			animalsnd = MediaPlayer.create( this, soundAnimalList[animalState-1][0] );
		else if(m_num == 6)
			animalsnd = MediaPlayer.create( this, soundAnimalList[animalState-1][0] );

		animalsnd.start();
		// When the clip ends, the listener releases that player and hides the notes. Its parameter
		// is the finished player and shadows the field of the same name.
		animalsnd.setOnCompletionListener( new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion( MediaPlayer animalsnd ) {
				animalsnd.release();
				snd=1;
				animEnable(false);
			}
		} );
		snd=0;
	}
	
	/**
	 * Does nothing when no player is held, so it can be called from each lifecycle callback in
	 * turn without acting twice.
	 */
	public void soundstop(){	
		if(animalsnd != null ) {
			animalsnd.release();
			animalsnd = null;
			animEnable(false);
		}
	}
	/**
	 * Releases the player before finishing so no clip keeps playing after the screen closes.
	 */
	@Override
	public void onBackPressed() {
		soundstop();
		finish();
	}
	@Override
	protected void onPause() {
		super.onPause();
		soundstop();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		soundstop();
	}
}
