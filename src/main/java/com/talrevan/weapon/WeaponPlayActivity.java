/*
 * Runs a screen that shows three weapon categories in a view flipper and plays a sound of the
 * chosen weapon when the phone is shaken. The weapon number for each category comes from intent
 * extras. That number picks the background image in init and the sound row in PPAudio, while
 * swiping the flipper changes weaponState, which picks the category. The accelerometer listener is
 * registered in onStart and removed in onStop, so shakes trigger sounds only between those calls.
 * Each trigger may vibrate, depending on the checkbox, and creates a new MediaPlayer; pausing,
 * destroying or pressing back releases the current player and cancels vibration.
 */
package com.talrevan.weapon;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.talrevan.mic.R;

import java.util.Random;

public class WeaponPlayActivity extends Activity implements View.OnTouchListener, CompoundButton.OnCheckedChangeListener, SensorEventListener {
	Vibrator mVib;
	byte m_num;
	float xAtDown;
	float xAtUp;
	ImageView iv_weapon1;
	ImageView iv_weapon2;
	ImageView iv_weapon3;
	ViewFlipper flipper;
	CheckBox checkBox;
	boolean isVib = true;
	private SensorManager sensorManager;
	private Sensor accelerormeterSensor;
	private float lastX, lastY, lastZ;
	private float x, y, z;
	private float speed;
	private long lastTime;
	private static final int DATA_X = 0;
	private static final int DATA_Y = 1;
	private static final int DATA_Z = 2;
	Intent intent;
	Random oRandom = new Random();
	byte snd = 1;
	// 1 = gun, 2 = sword, 3 = etc; follows the flipper page
	int weaponState = 1;
	/**
	 * Per-category weapon numbers, 1 to 6, taken from the intent. Each is used minus one as a row
	 * index into the image and sound tables, so any other value throws
	 * ArrayIndexOutOfBoundsException.
	 */
	int gunState = 1;
	int swordState = 1;
	int etcState = 1;
	int[] gunImageList = { R.drawable.gunbg_01, R.drawable.gunbg_02,
			R.drawable.gunbg_03, R.drawable.gunbg_04, R.drawable.gunbg_05,
			R.drawable.gunbg_06 };
	int[] swordImageList = { R.drawable.swordbg_01, R.drawable.swordbg_02,
			R.drawable.swordbg_03, R.drawable.swordbg_04,
			R.drawable.swordbg_05, R.drawable.swordbg_06 };
	int[] etcImageList = { R.drawable.etcbg_01, R.drawable.etcbg_02,
			R.drawable.etcbg_03, R.drawable.etcbg_04, R.drawable.etcbg_05,
			R.drawable.etcbg_06 };
	/**
	 * Six rows, one per gun, of four sound resources each. PPAudio picks a column at random, so a
	 * resource listed twice in a row is played twice as often.
	 */
	int[][] soundGunList = {
			{ R.raw.gun12, R.raw.gun12, R.raw.gun11, R.raw.gun12 },
			{ R.raw.gun21, R.raw.gun21, R.raw.gun21, R.raw.gun21 },
			{ R.raw.gun31, R.raw.gun32, R.raw.gun31, R.raw.gun31 },
			{ R.raw.gun41, R.raw.gun42, R.raw.gun42, R.raw.gun43 },
			{ R.raw.gun51, R.raw.gun51, R.raw.gun51, R.raw.gun52 },
			{ R.raw.gun61, R.raw.gun61, R.raw.gun61, R.raw.gun61 } };
	int[][] soundSwordList = {
			{ R.raw.sword11, R.raw.sword11, R.raw.sword11, R.raw.sword11 },
			{ R.raw.sword21, R.raw.sword21, R.raw.sword22, R.raw.sword22 },
			{ R.raw.sword32, R.raw.sword32, R.raw.sword31, R.raw.sword31 },
			{ R.raw.sword41, R.raw.sword41, R.raw.sword41, R.raw.sword41 },
			{ R.raw.sword51, R.raw.sword51, R.raw.sword52, R.raw.sword52 },
			{ R.raw.sword61, R.raw.sword61, R.raw.sword61, R.raw.sword62 } };
	int[][] soundEtcList = {
			{ R.raw.etc11, R.raw.etc11, R.raw.etc11, R.raw.etc11 },
			{ R.raw.etc21, R.raw.etc21, R.raw.etc21, R.raw.etc21 },
			{ R.raw.etc31, R.raw.etc31, R.raw.etc31, R.raw.etc31 },
			{ R.raw.etc41, R.raw.etc41, R.raw.etc41, R.raw.etc41 },
			{ R.raw.etc51, R.raw.etc51, R.raw.etc51, R.raw.etc51 },
			{ R.raw.etc61, R.raw.etc61, R.raw.etc61, R.raw.etc61 } };
	/**
	 * Most recently created player; soundstop releases it and sets it back to null.
	 */
	private MediaPlayer weaponsnd = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weapon_play);
		intent = getIntent();
		// Each extra defaults to 1 when absent, which selects the first image and sound row.
		gunState = intent.getIntExtra("GUNSTATE", 1);
		swordState = intent.getIntExtra("SWORDSTATE", 1);
		etcState = intent.getIntExtra("ETCSTATE", 1);
		AdView ad = (AdView) findViewById(R.id.ads_weaponplay);
		AdRequest adRequest = new AdRequest.Builder().build();
		ad.loadAd(adRequest);
		// init must run after setContentView, since it looks up views in the weapon_play layout.
		init();
		// Show the usage guide until the user opts out
		if (getPreferences("SHOW_GUIDE") == 1) {
			LayoutInflater inflater = LayoutInflater.from(WeaponPlayActivity.this);
			View view = inflater.inflate(R.layout.eximage, null);

			AlertDialog.Builder build = new AlertDialog.Builder(
					WeaponPlayActivity.this);
			build.setMessage("[Guide]\n Swipe Left or Swipe Right\n Shaking your phone");
			build.setView(view);
			build.setPositiveButton("Don't show again",
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog,
								int which) {
							// Stores 0 so later getPreferences calls no longer return the default
							// 1 and the dialog is skipped.
							savePreferences("SHOW_GUIDE", 0);
						}
					});
			build.setNegativeButton("OK",
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});
			build.show();
		}
	}

	public void init() {
		mVib = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		sensorManager = (SensorManager)
				getSystemService(Context.SENSOR_SERVICE);
		accelerormeterSensor = sensorManager
				.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		checkBox = (CheckBox) findViewById(R.id.chkvibration);
		checkBox.setOnCheckedChangeListener(this);
		flipper = (ViewFlipper) findViewById(R.id.viewFlipper);
		flipper.setOnTouchListener(this);
		iv_weapon1 = (ImageView) findViewById(R.id.iv_weapon1);
		iv_weapon2 = (ImageView) findViewById(R.id.iv_weapon2);
		iv_weapon3 = (ImageView) findViewById(R.id.iv_weapon3);
		// Each ImageView shows the picture from row state minus one; for example, swordState 3
		// shows swordbg_03.
		iv_weapon1.setBackgroundResource(gunImageList[gunState - 1]);
		iv_weapon2.setBackgroundResource(swordImageList[swordState - 1]);
		iv_weapon3.setBackgroundResource(etcImageList[etcState - 1]);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Devices without an accelerometer get null here and never receive shake events.
		if (accelerormeterSensor != null)
			sensorManager.registerListener(this,
					accelerormeterSensor,
					SensorManager.SENSOR_DELAY_GAME);
	}

	@Override
	public void onStop() {
		super.onStop();
		if (sensorManager != null) {
			// Pairs with the registration in onStart, so shakes no longer trigger sounds while the
			// screen is not visible.
			sensorManager.unregisterListener(this);
		}
	}

	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	// Detects a shake: vibrates and plays a weapon sound when the acceleration changes fast enough
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			long currentTime = System.currentTimeMillis();
			long gabOfTime = (currentTime - lastTime);
			this.x = event.values[SensorManager.DATA_X];
			this.y = event.values[SensorManager.DATA_Y];
			this.z = event.values[SensorManager.DATA_Z];
			// The summed x+y+z difference is divided by the elapsed milliseconds and multiplied by
			// 10000. A sum change of 24 over 250 ms gives 24/250*10000 = 960, above the 800
			// threshold, while 16 over 250 ms gives 640. A zero gap yields Infinity or NaN from
			// float division, but speed is only used after the 200 ms check.
			this.speed = Math.abs(x + y + z - lastX - lastY - lastZ) / gabOfTime * 10000;
			// Events less than 200 ms after the last accepted one are ignored and move neither
			// lastTime nor the reference values, so each comparison spans more than 200 ms.
			if (gabOfTime > 200) {
				lastTime = currentTime;
				if (speed > 800) {
					if (isVib) {
						mVib.vibrate(100);
					}
					PPAudio(weaponState, gunState, swordState, etcState);
				}
				// The reference values are refreshed even when no shake fired, so the next
				// comparison measures the change since this sample.
				this.lastX = event.values[SensorManager.DATA_X];
				this.lastY = event.values[SensorManager.DATA_Y];
				this.lastZ = event.values[SensorManager.DATA_Z];
			}
		}
	}

	// Plays a random sound of the selected weapon
	private void PPAudio(int weaponState, int gunState, int swordState, int etcState) {
		if (weaponState == 1) {
			snd = 0;
			// Six outcomes cover the four gun columns: 1 to 4 map to columns 0 to 3, and 5 and 6
			// also map to column 0. Column 0 is therefore chosen with probability 3/6 and each
			// other column with 1/6.
			m_num = (byte) (oRandom.nextInt(6) + 1);
			if (m_num == 1) {
				weaponsnd = MediaPlayer.create(WeaponPlayActivity.this,
						soundGunList[gunState - 1][0]);
			} else if (m_num == 2) {
				weaponsnd = MediaPlayer.create(WeaponPlayActivity.this,
						soundGunList[gunState - 1][1]);
			} else if (m_num == 3) {
				weaponsnd = MediaPlayer.create(WeaponPlayActivity.this,
						soundGunList[gunState - 1][2]);
			} else if (m_num == 4) {
				weaponsnd = MediaPlayer.create(WeaponPlayActivity.this,
						soundGunList[gunState - 1][3]);
			} else if (m_num == 5) {
				weaponsnd = MediaPlayer.create(WeaponPlayActivity.this,
						soundGunList[gunState - 1][0]);
			} else if (m_num == 6) {
				weaponsnd = MediaPlayer.create(WeaponPlayActivity.this,
						soundGunList[gunState - 1][0]);
			}
			// create returns a player that is already prepared, so start can be called directly.
			weaponsnd.start();
			weaponsnd
					.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

						// Frees the player once the clip ends and sets snd back to 1.
						public void onCompletion(MediaPlayer weaponsnd) {
							weaponsnd.release();
							snd = 1;
						}
					});
		} else if (weaponState == 2) {
			snd = 0;
			// Sword and etc rows use four equally likely outcomes, one per column.
			m_num = (byte) (oRandom.nextInt(4) + 1);
			if (m_num == 1) {
				weaponsnd = MediaPlayer.create(WeaponPlayActivity.this,
						soundSwordList[swordState - 1][0]);
			} else if (m_num == 2) {
				weaponsnd = MediaPlayer.create(WeaponPlayActivity.this,
						soundSwordList[swordState - 1][1]);
			} else if (m_num == 3) {
				weaponsnd = MediaPlayer.create(WeaponPlayActivity.this,
						soundSwordList[swordState - 1][2]);
			} else if (m_num == 4) {
				weaponsnd = MediaPlayer.create(WeaponPlayActivity.this,
						soundSwordList[swordState - 1][3]);
			}
			weaponsnd.start();
			weaponsnd
					.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

						public void onCompletion(MediaPlayer weaponsnd) {
							weaponsnd.release();
							snd = 1;
						}
					});
		} else if (weaponState == 3) {
			snd = 0;
			m_num = (byte) (oRandom.nextInt(4) + 1);
			if (m_num == 1) {
				weaponsnd = MediaPlayer.create(WeaponPlayActivity.this,
						soundEtcList[etcState - 1][0]);
			} else if (m_num == 2) {
				weaponsnd = MediaPlayer.create(WeaponPlayActivity.this,
						soundEtcList[etcState - 1][1]);
			} else if (m_num == 3) {
				weaponsnd = MediaPlayer.create(WeaponPlayActivity.this,
						soundEtcList[etcState - 1][2]);
			} else if (m_num == 4) {
				weaponsnd = MediaPlayer.create(WeaponPlayActivity.this,
						soundEtcList[etcState - 1][3]);
			}
			weaponsnd.start();
			weaponsnd
					.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

						public void onCompletion(MediaPlayer weaponsnd) {
							weaponsnd.release();
							snd = 1;
						}
					});
		}

	}

	/**
	 * Called from onPause, onDestroy and onBackPressed; setting the field to null makes a repeated
	 * call do nothing.
	 */
	public void soundstop() {
		if (weaponsnd != null) {
			weaponsnd.release();
			weaponsnd = null;
		}
	}

	// Swiping the flipper switches between gun, sword and etc
	public boolean onTouch(View v, MotionEvent event) {
		// Touches on other views are passed on unhandled.
		if (v != flipper)
			return (false);
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			xAtDown = event.getX();
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			xAtUp = event.getX();
			// Moving the finger left advances the category 1 to 2 to 3 and wraps back to 1; moving
			// right steps back and wraps to 3 when going below 1. An up at the same x as the down
			// changes nothing.
			if (xAtUp < xAtDown) {
				weaponState++;
				if (weaponState == 4)
					weaponState = 1;
				flipper.setInAnimation(AnimationUtils.loadAnimation(WeaponPlayActivity.this, R.anim.push_left_in));
				flipper.setOutAnimation(AnimationUtils.loadAnimation(WeaponPlayActivity.this, R.anim.push_left_out));
				flipper.showNext();
			} else if (xAtUp > xAtDown) {
				weaponState--;
				if (weaponState == 0)
					weaponState = 3;
				flipper.setInAnimation(AnimationUtils.loadAnimation(WeaponPlayActivity.this, R.anim.push_right_in));
				flipper.setOutAnimation(AnimationUtils.loadAnimation(WeaponPlayActivity.this, R.anim.push_right_out));
				flipper.showPrevious();
			}
		}
		// Returning true for ACTION_DOWN is what makes Android deliver the later ACTION_UP to this
		// listener.
		return (true);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// isVib only gates the vibrate call in onSensorChanged; sounds play either way.
		if (isChecked)
			isVib = true;
		else
			isVib = false;
	}

	@Override
	public void onBackPressed() {
		// Sound and vibration are stopped before finish so nothing keeps playing after the screen
		// closes.
		soundstop();
		mVib.cancel();
		finish();
	}

	public void onDestroy() {
		super.onDestroy();
		mVib.cancel();
		soundstop();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Leaving the foreground cuts off any clip in progress, while the sensor stays registered
		// until onStop.
		mVib.cancel();
		soundstop();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private int getPreferences(String key) {
		// Reads from the private preferences file named pref. A key that was never written returns
		// 1, which is why the guide shows on the first run.
		SharedPreferences pref = getSharedPreferences("pref", Activity.MODE_PRIVATE);
		return (pref.getInt(key, 1));
	}

	private void savePreferences(String key, int value) {
		SharedPreferences pref = getSharedPreferences("pref", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt(key, value);
		// commit writes synchronously on the calling thread, here the UI thread when the dialog
		// button is tapped.
		editor.commit();
	}
}
