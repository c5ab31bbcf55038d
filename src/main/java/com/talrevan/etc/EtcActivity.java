/*
 * Shows five buttons, each of which plays a looping sound only while it is held. During playback
 * the button switches to a pressed image and three note images animate. onCreate loads a banner ad
 * and calls init, which finds the views and registers this activity as each button's touch
 * listener. onTouch sends a press to mainetcSelect, which sets the pressed background and calls
 * PPAudio to create and start a looping player. A release or a cancelled touch calls soundstop,
 * which restores every button's normal image and releases the player. The mainetcsnd field is the
 * one player these methods share, and the lifecycle callbacks also call soundstop.
 */
package com.talrevan.etc;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.talrevan.mic.R;

import java.util.Random;

public class EtcActivity extends Activity implements View.OnTouchListener, View.OnClickListener {

	private ImageView note1,note2,note3;
	Animation anim1,anim2,anim3;
	Button btn_mainetc1, btn_mainetc2, btn_mainetc3, btn_mainetc4, btn_mainetc5;
	Random oRandom = new Random();
	byte snd = 1;
	byte m_num;
	/**
	 * Rows are buttons 1 to 5, indexed by mainetcState-1. Each row holds one clip in all four
	 * columns, so the random column choice in PPAudio always yields the same clip for a given
	 * button.
	 */
	int[][] soundmainetcList = {
							  { R.raw.mainetc11, R.raw.mainetc11, R.raw.mainetc11, R.raw.mainetc11},
							  { R.raw.mainetc21, R.raw.mainetc21, R.raw.mainetc21, R.raw.mainetc21},
							  { R.raw.mainetc31, R.raw.mainetc31, R.raw.mainetc31, R.raw.mainetc31},
							  { R.raw.mainetc41, R.raw.mainetc41, R.raw.mainetc41, R.raw.mainetc41},
							  { R.raw.mainetc51, R.raw.mainetc51, R.raw.mainetc51, R.raw.mainetc51},
			};

	/**
	 * Null when nothing plays; PPAudio replaces it and soundstop releases and clears it.
	 */
	private MediaPlayer mainetcsnd = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.etc_select);
		AdView ad = (AdView) findViewById(R.id.ads_etc);
        AdRequest adRequest = new AdRequest.Builder().build();
        ad.loadAd(adRequest);
        init();	
        
	}
	public void init(){
		note1 = (ImageView)findViewById(R.id.note_1);
		note2 = (ImageView)findViewById(R.id.note_2);
		note3 = (ImageView)findViewById(R.id.note_3);
		anim1 = AnimationUtils.loadAnimation(this, R.anim.mz_animation_note1);
		anim2 = AnimationUtils.loadAnimation(this, R.anim.mz_animation_note2);
		anim3 = AnimationUtils.loadAnimation(this, R.anim.mz_animation_note3);
		

		// Touch listeners are used here because the sound has to start on press and stop on
		// release, and a click reports neither moment separately.
		btn_mainetc1 = (Button)findViewById(R.id.btn_mainetc1);
		btn_mainetc1.setOnTouchListener(this);
		btn_mainetc2 = (Button)findViewById(R.id.btn_mainetc2);
		btn_mainetc2.setOnTouchListener(this);
		btn_mainetc3 = (Button)findViewById(R.id.btn_mainetc3);
		btn_mainetc3.setOnTouchListener(this);
		btn_mainetc4 = (Button)findViewById(R.id.btn_mainetc4);
		btn_mainetc4.setOnTouchListener(this);
		btn_mainetc5 = (Button)findViewById(R.id.btn_mainetc5);
		btn_mainetc5.setOnTouchListener(this);
		
	}

	public void onClick(View v) {
		switch(v.getId()){

		}
	}
	public boolean onTouch(View v, MotionEvent event) {
		Log.d("funny", "etc onTouch");
		// Sound plays while the button is held and stops on release
		switch(event.getAction()){

		case MotionEvent.ACTION_DOWN:
			switch(v.getId()){
			case R.id.btn_mainetc1:
				mainetcSelect(1);
				break;
			case R.id.btn_mainetc2:
				mainetcSelect(2);
				break;
			case R.id.btn_mainetc3:
				mainetcSelect(3);
				break;
			case R.id.btn_mainetc4:
				mainetcSelect(4);
				break;
			case R.id.btn_mainetc5:
				mainetcSelect(5);
				break;
			}
		break;
		// A cancelled touch stops the sound as a release does.
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			soundstop();
		break;
}
// Returning true consumes every event, which keeps the later UP or CANCEL of the same gesture
// coming here. It also means the button's own touch handling does not run, so its look comes only
// from the backgrounds set in mainetcSelect and soundstop.
return true;
}
	
	/**
	 * On true, shows the notes and attaches the three animations loaded in init; on false,
	 * detaches each animation and hides the note.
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
	
	/**
	 * Numbers outside 1 to 5 match no case, so no image changes and nothing plays.
	 */
	public void mainetcSelect(int mainetcState){
		Log.d("funny", "mainetcSelect");
		switch(mainetcState){
		case 1:
			btn_mainetc1.setBackgroundResource(R.drawable.mainetcpressed_01);
			PPAudio(1);
			break;
		case 2:
			btn_mainetc2.setBackgroundResource(R.drawable.mainetcpressed_02);
			PPAudio(2);
			break;
		case 3:
			btn_mainetc3.setBackgroundResource(R.drawable.mainetcpressed_03);
			PPAudio(3);
			break;
		case 4:
			btn_mainetc4.setBackgroundResource(R.drawable.mainetcpressed_04);
			PPAudio(4);
			break;
		case 5: 
			btn_mainetc5.setBackgroundResource(R.drawable.mainetcpressed_05);
			PPAudio(5);
			break;
		}
	}
	private void PPAudio(int mainetcState){
		animEnable(true);
		// A button pressed while another is still held releases the earlier clip first.
		if(mainetcsnd != null)
			mainetcsnd.release();
		snd=0;
		// m_num runs from 1 to 6. Values 1 to 4 pick columns 0 to 3, and 5 or 6 pick column 0.
		// Because every column in a row is the same, button 3 plays mainetc31 for any m_num.
		m_num=(byte)(oRandom.nextInt(6)+1);
		if(m_num == 1)
			mainetcsnd = MediaPlayer.create( this, soundmainetcList[mainetcState-1][0] );
		else if(m_num == 2)
			mainetcsnd = MediaPlayer.create( this, soundmainetcList[mainetcState-1][1] );
		else if(m_num == 3)
			mainetcsnd = MediaPlayer.create( this, soundmainetcList[mainetcState-1][2] );
		else if(m_num == 4)
			mainetcsnd = MediaPlayer.create( this, soundmainetcList[mainetcState-1][3] );
		else if(m_num == 5)
			mainetcsnd = MediaPlayer.create( this, soundmainetcList[mainetcState-1][0] );
		else if(m_num == 6)
			mainetcsnd = MediaPlayer.create( this, soundmainetcList[mainetcState-1][0] );

		// Looping keeps the clip going until soundstop releases it on ACTION_UP or ACTION_CANCEL.
		mainetcsnd.setLooping(true);
		mainetcsnd.start();
		snd=0;
	}
	
	/**
	 * Resets all five backgrounds, not just the pressed one, because nothing records which button
	 * was held. The null check lets it run from touch and lifecycle callbacks when no player
	 * exists.
	 */
	public void soundstop(){	
		btn_mainetc1.setBackgroundResource(R.drawable.mainetc_01);
		btn_mainetc2.setBackgroundResource(R.drawable.mainetc_02);
		btn_mainetc3.setBackgroundResource(R.drawable.mainetc_03);
		btn_mainetc4.setBackgroundResource(R.drawable.mainetc_04);
		btn_mainetc5.setBackgroundResource(R.drawable.mainetc_05);
		if(mainetcsnd != null ) {
			mainetcsnd.release();
			mainetcsnd = null;
			animEnable(false);
		}
	}
	/**
	 * Stops the loop before finishing, since a looping player otherwise keeps playing until it is
	 * released.
	 */
	@Override
	public void onBackPressed() {
		soundstop();
		finish();
	}
	/**
	 * Ends any loop and restores the button images whenever the activity leaves the foreground.
	 */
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
