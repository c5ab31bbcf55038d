/*
 * Runs a hold-to-talk megaphone: while a button is held, one thread reads 8000 Hz mono 16-bit PCM
 * from the microphone into a shared byte buffer and another writes that buffer to a voice-call
 * audio track on the speakerphone. The two threads take turns through volatile handoff flags. A
 * second held button loops a siren clip through MediaPlayer instead. Click handlers switch among
 * three panels (the megaphone panel needs the record-audio permission on Android 6.0 and later),
 * open other sound activities, and open store pages. When a network is active, a background
 * request fetches ad data and shows it in a popup; pause and destroy stop any running loopback or
 * siren.
 */
package com.talrevan.mic;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.talrevan.animal.AnimalActivity;
import com.talrevan.etc.EtcActivity;
import com.talrevan.express.ExpressActivity;
import com.talrevan.weapon.WeaponActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Retrofit;

public class MicActivity extends Activity implements View.OnTouchListener, View.OnClickListener{
	
	/**
	 * Exit dialog built anew on each Back press; its OK listener finishes the activity and its
	 * cancel listener only dismisses it.
	 */
	AdDialog adDialog;
	/**
	 * Popup built in onPostExecute from the fetched ad entry; cancelClickListener dismisses it.
	 */
	CustomDialog mCustomDialog;
	
	/**
	 * Filled from the ad JSON in onPostExecute and empty until then; ivClickListener builds its
	 * store link from packageName.
	 */
	private String imgURL = "";
	private String description = "";
	private String packageName = "";
	
	AudioManager mAudioManage;
	/**
	 * nCurrentVolumn starts at -1, meaning no voice-call volume chosen yet; the volume dialog and
	 * SpkStart use the stream maximum in that case.
	 */
	int nMaxVol=0, nCurrentVolumn=-1;
	/**
	 * Siren values come from the music stream, which MediaPlayer uses by default, not the
	 * voice-call stream.
	 */
	int nMaxSiren=0, nCurrentSiren=0;
	
	SeekBar volumeSeekBar, sirenSeekBar;
	SweetAlertDialog alertDialog;
	
	Animation anim;
	
	public static final String TAG="MicActivity";
	
	public static final int SAMPLING_RATE_8K = 8000;
	
	
	LinearLayout megaphoneLL; 
	

	int mLoopbackState = 0;
	/**
	 * Byte length shared by the recorder, the track, mBuffer and every read and write; set in
	 * initialize.
	 */
	int buffersize = 0;
	
	public boolean mAnimationStatus = false;
	
	
	public boolean mDiffuserStatus = false;
	public boolean mSpkCount = false;
	public boolean mKillSpkStartThread = false;
	/**
	 * The handoff flags are volatile because the recording thread, the playback thread and the UI
	 * thread read and write them. mIsRecComplete is raised after a read and mIsPlayComplete after
	 * a write, and each side clears the flag it consumes. mIsRecStart and mIsPlayStart stay true
	 * while the threads run, and onTouch checks them to refuse a second start.
	 */
	public volatile boolean mKillPlaybackThread = false;
	public volatile boolean mKillRecordThread = false;
	public volatile boolean mIsRecComplete = false;
	public volatile boolean mIsPlayComplete = false;
	public volatile boolean mIsRecStart = false;
	public volatile boolean mIsPlayStart = false;
	/**
	 * Touched only on the UI thread, so it is not volatile.
	 */
	public boolean mIsSirenStart = false;
	/**
	 * mRec and mTrack are created inside the worker threads, not here; mBuffer is the single chunk
	 * the two threads hand back and forth.
	 */
	private AudioRecord mRec = null;
	private AudioTrack mTrack = null;
	private byte[] mBuffer;

	public int sampling_rate = SAMPLING_RATE_8K;
	
	public int dialogMode =0;
		
	SoundPool sp;
	int spid;
	int spplayid;
	
	private MediaPlayer mMediaPlayer;
	Button btn_megaphone, btn_funnysound, btn_pro, btn_pro1, btn_pro2, btn_pro3;
	Button diffuserBtn, sirenBtn, settingBtn;
	Button btn_menu_weapon, btn_menu_animal, btn_menu_express, btn_menu_etc;
	
	LinearLayout ll_megaphone, ll_funnysound, ll_pro;
	
	LinearLayout tab_player, tab_rec;
	int nCurrentProgress=3; //initial value
	int nWavSavedProgress=nCurrentProgress;

	public Boolean isRecTab=true;
	int version;
	
	Handler mHandler;

	public List<String> filelist;

	public Animation count_anim_fade_in, count_anim_fade_out;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	/**
	 * Handles the menu entries; any other id falls through to super, and that result is returned.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean handle = true;


		int id = item.getItemId();
		if (id == R.id.action_volume) {
			LayoutInflater factory = getLayoutInflater();
			final View volumeView = factory.inflate(R.layout.volume_layout, null);

			volumeSeekBar = (SeekBar)volumeView.findViewById(R.id.spkvol_sb);
			mAudioManage=(AudioManager)getSystemService(AUDIO_SERVICE);
			nMaxVol=mAudioManage.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
			// With nothing saved, the bar shows the maximum; while playback runs, the live stream
			// volume replaces the saved value.
			if(nCurrentVolumn == -1)
				nCurrentVolumn = nMaxVol;
			if(mIsPlayStart == true)
				nCurrentVolumn=mAudioManage.getStreamVolume(AudioManager.STREAM_VOICE_CALL);

			volumeSeekBar.setMax(nMaxVol);
			volumeSeekBar.setProgress(nCurrentVolumn);
			volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {

				}
				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {

				}
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,
											  boolean fromUser) {
					// Kept so that SpkStart can apply it again on the next start; flag 0 changes
					// the volume without showing system volume UI.
					nCurrentVolumn=progress;
					mAudioManage.setStreamVolume(AudioManager.STREAM_VOICE_CALL, progress, 0);
				}
			});

			sirenSeekBar = (SeekBar)volumeView.findViewById(R.id.sirenvol_sb);
			nMaxSiren=mAudioManage.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			nCurrentSiren=mAudioManage.getStreamVolume(AudioManager.STREAM_MUSIC);
			sirenSeekBar.setMax(nMaxSiren);
			sirenSeekBar.setProgress(nCurrentSiren);
			sirenSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {

				}
				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {

				}
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					// Not stored, because the siren bar reads the music stream afresh each time
					// the dialog opens.
					mAudioManage.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);

				}
			});
			AlertDialog.Builder adb = new AlertDialog.Builder(this);
			adb.setView(volumeView);
			adb.setTitle("Volume Setting");
			// The empty listener is enough, since AlertDialog buttons dismiss the dialog on click.
			adb.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(final DialogInterface dialog, int which) {
				}
			});
			adb.create();
			adb.show();
		}
		else if (id == R.id.action_help) {
			LayoutInflater factory = getLayoutInflater();
			final View dialogView = factory.inflate(R.layout.dialog_layout, null);
			AlertDialog.Builder adb = new AlertDialog.Builder(this);
			adb.setView(dialogView);
			adb.setTitle("Instructions");
			adb.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(final DialogInterface dialog, int which) {
				}
			});
			adb.create();
			adb.show();
		}
		else if (id == R.id.action_star) {
			Intent intent = new Intent(Intent.ACTION_VIEW,
					Uri.parse("http://market.android.com/details?id=com.talrevan.mic"));
			startActivity(intent);
		}
		else if(id== R.id.action_privacy) {
			Intent intent = new Intent(Intent.ACTION_VIEW,
					Uri.parse("http://blog.example/m/4"));
			startActivity(intent);
		}
		else {
			handle = super.onOptionsItemSelected(item);
		}

		return handle;
	}

	@Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mic);
		// Stops the display from sleeping while the activity is in front, including during a long
		// hold on the megaphone button.
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		boolean isConnected = false;
		// The ad-info task runs only when an active network reports connected or connecting.
		ConnectivityManager connMgr = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeInfo = connMgr.getActiveNetworkInfo();
		if (activeInfo != null && activeInfo.isConnectedOrConnecting()) {
			isConnected = true;
		}
		if(isConnected)
			new getAdInforAsyncTask().execute();

			// The if above guards only the task, so the banner request runs whether or not a
			// network is active.
			AdView ad = (AdView)findViewById(R.id.ads);
			AdRequest adRequest = new AdRequest.Builder().build();
			ad.loadAd(adRequest);


		// Must follow setContentView, because initialize looks up views from that layout.
		initialize();
    }


	/**
	 * The siren and megaphone buttons get touch listeners so that press and release can be told
	 * apart; all other controls get click listeners.
	 */
	public void initialize()
	{
		filelist=new ArrayList<String>();

		ll_megaphone= (LinearLayout)findViewById(R.id.ll_megaphone);
		ll_megaphone.setOnClickListener(this);
		ll_funnysound= (LinearLayout)findViewById(R.id.ll_funnysound);
		ll_funnysound.setOnClickListener(this);
		ll_pro= (LinearLayout)findViewById(R.id.ll_pro);
		ll_pro.setOnClickListener(this);

		btn_megaphone= (Button)findViewById(R.id.btn_megaphone);
		btn_megaphone.setOnClickListener(this);
		btn_funnysound= (Button)findViewById(R.id.btn_funnysound);
		btn_funnysound.setOnClickListener(this);
		btn_pro= (Button)findViewById(R.id.btn_pro);
		btn_pro.setOnClickListener(this);
		btn_pro1= (Button)findViewById(R.id.btn_pro1);
		btn_pro1.setOnClickListener(this);
		btn_pro2= (Button)findViewById(R.id.btn_pro2);
		btn_pro2.setOnClickListener(this);
		btn_pro3= (Button)findViewById(R.id.btn_pro3);
		btn_pro3.setOnClickListener(this);

    	// Checked against Honeycomb to pick the audio mode here and the recording source in
    	// RecThread.
    	version = Build.VERSION.SDK_INT;
    	Log.d(TAG, "version"+version);
    	Log.d(TAG, Build.MODEL);

    	settingBtn=(Button)findViewById(R.id.settingbtn);
    	megaphoneLL  = (LinearLayout)findViewById(R.id.megaphone_bg);
    	diffuserBtn = (Button)findViewById(R.id.diffuserbtn);
    	sirenBtn = (Button)findViewById(R.id.sirenbtn);


		//initialize Animation
		count_anim_fade_in = AnimationUtils.loadAnimation(this,
				R.anim.push_left_in_mic); 


		settingBtn.setOnClickListener(this);
		diffuserBtn.setOnTouchListener(this);
		sirenBtn.setOnTouchListener(this);

		// The minimum track buffer is doubled. For example, if the device reported 640 bytes,
		// buffersize would be 1280 bytes, which is 640 samples or 80 ms of audio at 8000 Hz.
		buffersize = AudioTrack.getMinBufferSize(sampling_rate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT)*2;
		Log.e(TAG, "buffersize : " + buffersize);
		mBuffer = new byte[buffersize];

		btn_menu_weapon=(Button)findViewById(R.id.btn_menu_weapon);
		btn_menu_weapon.setOnClickListener(this);
		btn_menu_animal=(Button)findViewById(R.id.btn_menu_animal);
		btn_menu_animal.setOnClickListener(this);
		btn_menu_express=(Button)findViewById(R.id.btn_menu_express);
		btn_menu_express.setOnClickListener(this);
		btn_menu_etc=(Button)findViewById(R.id.btn_menu_etc);
		btn_menu_etc.setOnClickListener(this);
	}




    /**
     * true starts the loopback and false stops it. The method runs on the UI thread from onTouch,
     * so each start blocks for about a second in the two sleeps.
     */
    @SuppressLint("InlinedApi") 
	private void SpkStart(boolean bTmpRun) {
		if(bTmpRun) {
			mAudioManage = (AudioManager)getSystemService(Activity.AUDIO_SERVICE);
			mAudioManage.setSpeakerphoneOn(true);
			if(version < Build.VERSION_CODES.HONEYCOMB)
				mAudioManage.setMode(AudioManager.MODE_IN_CALL);
			else
				mAudioManage.setMode(AudioManager.MODE_IN_COMMUNICATION);
			// The kill flags are cleared before the threads start; a flag left true from the last
			// stop would end their loops at once.
			mKillSpkStartThread = false;
			mKillPlaybackThread = false;
			mKillRecordThread = false;
			Thread recordthread = new Thread(new RecThread());
			recordthread.start();
			
			// Gives RecThread a head start to create and start the recorder before the track
			// starts.
			try {
				Thread.sleep( 500 );
			} catch( InterruptedException e ) {
				e.printStackTrace();
			}
			Thread playbackthread = new Thread(new PlaybackThread());
			playbackthread.start();
			
			// Mode and speakerphone are set again after both threads start.
			if(version < Build.VERSION_CODES.HONEYCOMB )
				mAudioManage.setMode(AudioManager.MODE_IN_CALL);
			else
				mAudioManage.setMode(AudioManager.MODE_IN_COMMUNICATION);
			
			mAudioManage.setSpeakerphoneOn(true);
			
			try {
				Thread.sleep( 500 );
			} catch( InterruptedException e ) {
				e.printStackTrace();
			}
			
			// The saved volume is restored (or the maximum on first use) and then read back, so
			// the field holds what the system actually applied.
			nMaxVol=mAudioManage.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
			if(nCurrentVolumn == -1){
				mAudioManage.setStreamVolume(AudioManager.STREAM_VOICE_CALL, nMaxVol, 0);
			} else
				mAudioManage.setStreamVolume(AudioManager.STREAM_VOICE_CALL, nCurrentVolumn, 0);
			nCurrentVolumn=mAudioManage.getStreamVolume(AudioManager.STREAM_VOICE_CALL);

		} else {
			// SpkStart(true) applies this value again on the next press.
			nCurrentVolumn = mAudioManage.getStreamVolume(AudioManager.STREAM_VOICE_CALL); //저장해 놓음

			// The recorder is told to stop first; the 500 ms wait lets it leave its loop and
			// release before the playback loop is told to end.
			mKillRecordThread = true;
			try {
				Thread.sleep( 500 );
			} catch( InterruptedException e ) {e.printStackTrace();}
			mKillPlaybackThread = true;
			mAudioManage.setMode(AudioManager.MODE_NORMAL);	
			mAudioManage.setSpeakerphoneOn(false);
		}
	}
	

	/**
	 * ACTION_DOWN starts a sound and ACTION_UP or ACTION_CANCEL stops it. Returning true consumes
	 * the touch so that the same view receives the release.
	 */
	public boolean onTouch(View v, MotionEvent motion) {
		
		switch (motion.getAction()){
    	case MotionEvent.ACTION_DOWN : 
    		
    		if(v.getId() == R.id.sirenbtn){
				// The siren starts only when neither the loopback nor another siren is running.
				if(mIsPlayStart ==false && mIsRecStart ==false && mIsSirenStart ==false ) {
					playsiren();
				} else {
					Log.d(TAG,"megaphone or siren maybe run.. don't start siren");
				}
    		
    		} else if(v.getId() == R.id.diffuserbtn) {
        		diffuserBtn.setBackgroundResource(R.drawable.microphone_02_2);
        		Log.d(TAG, "down");
        		megaphoneLL.setBackgroundResource(R.drawable.microphone_01_2);
        		// This guard checks only the loopback flags, not mIsSirenStart.
        		if(mIsPlayStart ==false && mIsRecStart ==false) { 
        			SpkStart(true);
				} else {
					Log.d(TAG,"megaphone maybe run.. don't start megaphone");
				}
        	}
    		break;
    	case MotionEvent.ACTION_CANCEL :
    	case MotionEvent.ACTION_UP :
    		// The stop branch runs on every release, even when the press was refused; stopsiren
    		// does nothing to a null player.
    		if(v.getId() == R.id.sirenbtn){
    			stopsiren();
				
    		} else if(v.getId() == R.id.diffuserbtn) {
    			SpkStart(false); 
            	diffuserBtn.setBackgroundResource(R.drawable.microphone_02);
            	megaphoneLL.setBackgroundResource(R.drawable.microphone_01);
        	}
    		
    		break;
    	}
		
		return true;
	}
	

	
    /**
     * The flag is raised before the player is created and stays raised until stopsiren, even if
     * creation throws and is only logged. Looping keeps the clip playing until release.
     */
    private void playsiren() {    	
    	Log.d(TAG,"playsiren");
    	
    	mIsSirenStart = true; 
    	try {
	         mMediaPlayer = MediaPlayer.create(getApplicationContext(), R.raw.siren);
	         mMediaPlayer.setLooping(true);
	         mMediaPlayer.start();
   		} catch (Exception e) {
   			Log.e(TAG, "error: " + e.getMessage(), e);
   		}
    }
    
    /**
     * Nulling the player makes the next press create a fresh one.
     */
    public void stopsiren() {
    	Log.d(TAG,"stopsiren");
      	if (mMediaPlayer!= null) {
  			mMediaPlayer. release() ;
  			mMediaPlayer  = null;
  		}
   		mIsSirenStart = false;
    }

	/**
	 * Request code 1000 matches the request made in onClick. Permissions and results are paired by
	 * index. Only a granted RECORD_AUDIO shows the megaphone panel; a denial leaves the panels as
	 * they were.
	 */
	@Override 

	public void onRequestPermissionsResult(int requestCode,String[] permissions,int[] grantResults){
		super.onRequestPermissionsResult(requestCode,permissions,grantResults);

		if(requestCode == 1000){
			for(int i = 0; i<permissions.length;i++){
				String permission = permissions[i];
				int grantResult = grantResults[i];

				if(permission.equals(Manifest.permission.RECORD_AUDIO)){

					if(grantResult == PackageManager.PERMISSION_GRANTED){
						ll_megaphone.setVisibility(View.VISIBLE);
						ll_funnysound.setVisibility(View.INVISIBLE);
						ll_pro.setVisibility(View.INVISIBLE);

					}
				}
			}
		}
	}

	/**
	 * Each panel button makes exactly one of the three panels visible.
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {

			case R.id.btn_pro:
				ll_megaphone.setVisibility(View.INVISIBLE);
				ll_funnysound.setVisibility(View.INVISIBLE);
				ll_pro.setVisibility(View.VISIBLE);
				break;

			case R.id.btn_funnysound:
				ll_megaphone.setVisibility(View.INVISIBLE);
				ll_funnysound.setVisibility(View.VISIBLE);
				ll_pro.setVisibility(View.INVISIBLE);
				break;

			case R.id.btn_megaphone:
				// On Android 6.0 and later a denied RECORD_AUDIO triggers a request instead, and
				// onRequestPermissionsResult shows the panel once the user grants it.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M )
				{
					int permissionCheck = checkSelfPermission(Manifest.permission.RECORD_AUDIO);
					if(permissionCheck == PackageManager.PERMISSION_DENIED) {
						if (shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO)) {
							requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 1000);
						} else {
							requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 1000);
						}
					}
					else
					{
						ll_megaphone.setVisibility(View.VISIBLE);
						ll_funnysound.setVisibility(View.INVISIBLE);
						ll_pro.setVisibility(View.INVISIBLE);
					}
				}
				else
				{
					ll_megaphone.setVisibility(View.VISIBLE);
					ll_funnysound.setVisibility(View.INVISIBLE);
					ll_pro.setVisibility(View.INVISIBLE);
				}
				break;

			case R.id.settingbtn:
				// The settings button opens the same menu that onOptionsItemSelected handles.
				openOptionsMenu();
				break;
			case R.id.btn_pro1:
				// The three promo buttons open store pages for other apps through ACTION_VIEW.
				Intent intent1 = new Intent(Intent.ACTION_VIEW,
						Uri.parse("http://market.android.com/details?id=com.neverending.brainquiz"));
				startActivity(intent1);
				break;
			case R.id.btn_pro2:
				Intent intent2 = new Intent(Intent.ACTION_VIEW,
						Uri.parse("http://market.android.com/details?id=com.neverending.bridgecraft"));
				startActivity(intent2);
				break;
			case R.id.btn_pro3:
				Intent intent3 = new Intent(Intent.ACTION_VIEW,
						Uri.parse("http://market.android.com/details?id=com.neverending.jumping"));
				startActivity(intent3);
				break;
			case R.id.btn_menu_weapon :
				// The menu buttons start the other sound-category activities in separate screens.
				Intent intentWp = new Intent(this, WeaponActivity.class);
				startActivity(intentWp);
				break;
			case R.id.btn_menu_animal :
				Intent intentAn = new Intent(this, AnimalActivity.class);
				startActivity(intentAn);
				break;
			case R.id.btn_menu_express :
				Intent intentEx = new Intent(this, ExpressActivity.class);
				startActivity(intentEx);
				break;
			case R.id.btn_menu_etc :
				Intent intentEt = new Intent(this, EtcActivity.class);
				startActivity(intentEt);
				break;
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// A recorder or track reference means a loopback may still be alive, so it is stopped and
		// the pressed-state images reset.
		if(mRec != null | mTrack != null){

			SpkStart(false);
			diffuserBtn.setBackgroundResource(R.drawable.microphone_02);
			megaphoneLL.setBackgroundResource(R.drawable.microphone_01);
		}
		
    	// The siren is released here and its flag cleared so that a press after resume can start
    	// it again.
    	if (mMediaPlayer!= null) {
			mMediaPlayer. release() ;
			mMediaPlayer  = null;
			mIsSirenStart = false;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.e(TAG, "onDestroy");
		if(mRec != null | mTrack != null){
			Log.e(TAG, "onDestroy >> loopback is alive ... kill");
			SpkStart(false);
			diffuserBtn.setBackgroundResource(R.drawable.microphone_02);
			megaphoneLL.setBackgroundResource(R.drawable.microphone_01);
		}
		
    	if (mMediaPlayer!= null) {
			mMediaPlayer. release() ;
			mMediaPlayer  = null;
		}
	}
	
	/**
	 * Back does not finish directly; it shows the exit dialog, whose OK listener calls finish.
	 */
	@Override 
	public void onBackPressed(){
		adDialog = new AdDialog(this,adOKClickListener, adCancelClickListener);
		adDialog.show();



}
	

	 /**
	  * Creates a stream-mode track on the voice-call stream, then waits for the recorder's
	  * handoff. Each turn it clears mIsRecComplete, writes the whole buffer, pauses 10 ms and
	  * raises mIsPlayComplete so that RecThread reads the next chunk into the same buffer.
	  */
	 @SuppressLint("InlinedApi") 
		class PlaybackThread extends Thread{
		int wbytes =0;
	    	 public void run() {
	     		mIsPlayStart = true;
			   	mTrack = new AudioTrack(AudioManager.STREAM_VOICE_CALL, sampling_rate, 
			   			AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, buffersize, 
			   			AudioTrack.MODE_STREAM);
			    	
			   	// If the track did not initialize, SpkStart(false) raises the kill flags so that
			   	// both loops end.
			   	if (mTrack != null && mTrack.getState() == AudioTrack.STATE_INITIALIZED)
			   		try{mTrack.play();
			   	} catch(Exception e) {}
			   	else
			   		SpkStart(false);

			   	
			   	
			 	while(mKillPlaybackThread != true) 
			   	{
			   		if(mIsRecComplete == true) {
						mIsRecComplete = false;
						wbytes= mTrack.write(mBuffer, 0, buffersize);
							
						try {
							Thread.sleep(10);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
								
						if(wbytes != 0)
							mIsPlayComplete = true;	
			   		}
			   	}
	
				// Stop is called only on an initialized track; afterwards the flags reset so that
				// onTouch can allow a new start.
				if(mTrack !=null){
					Log.e(TAG, "mTrack release");
					if(mTrack.getState() == AudioTrack.STATE_INITIALIZED)
						mTrack.stop();
					mTrack.flush();
					mTrack.release();
					mIsPlayComplete = false;
				}
				mIsPlayStart = false;
	     	}
	    }


	 /**
	  * Mirrors PlaybackThread: it creates the recorder, then on each mIsPlayComplete it clears the
	  * flag, reads a full buffer into mBuffer and raises mIsRecComplete.
	  */
	 @SuppressLint("InlinedApi") 
	 class RecThread extends Thread {
		 int bytes =0;
	     public void run() {
	    	 mIsRecStart = true;
	    	 
	    	 // VOICE_COMMUNICATION, used from Honeycomb on, is the source tuned for two-way voice;
	    	 // older versions use VOICE_CALL.
	    	 if(version < Build.VERSION_CODES.HONEYCOMB)
	    		 mRec = new AudioRecord(MediaRecorder.AudioSource.VOICE_CALL, sampling_rate, 
	    				 AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, buffersize);
	    	 else
	    		 mRec = new AudioRecord(MediaRecorder.AudioSource.VOICE_COMMUNICATION, sampling_rate,
	    				 AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, buffersize);
	    	 
	    	 
	    	 // A recorder that did not initialize triggers SpkStart(false), which ends both loops.
	    	 if(mRec != null && mRec.getState() == AudioRecord.STATE_INITIALIZED)
	    		try{mRec.startRecording();
	    	} catch(Exception e) {}
	     	else
	     		SpkStart(false);

	    	 
	    	 mIsPlayComplete = true; //잊지말 것..초기에 레코딩할 수 있도록 true를 만들어 준다.

	    	while(mKillRecordThread != true) {
	    		if(mIsPlayComplete == true){ //play가 끝나면 record를 재시작한다.
	    			mIsPlayComplete = false;
	    			bytes=mRec.read(mBuffer, 0, buffersize);
	    				
	    			if(bytes != 0){
	    				mIsRecComplete = true;
	    			}
	    		}
	    	}
	    	
	    	// mRec is released and nulled; only an initialized recorder can be stopped first.
	    	if(mRec != null) {
	    		Log.e(TAG, "mRec release");
	    		if(mRec.getState() == AudioRecord.STATE_INITIALIZED)
	    			mRec.stop();
	    		mRec.release();
	    		mRec = null;
	    		mIsRecComplete = false;
	    	}
	    	// Cleared last, after release, so that onTouch refuses a restart until the recorder is
	    	// gone.
	    	mIsRecStart = false;
	    	
	     }
	 }

	private View.OnClickListener adOKClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};
	private View.OnClickListener adCancelClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			adDialog.dismiss();
		}
	};
	/**
	 * Opens the store page for the package read from the ad JSON; it is wired only into the popup
	 * created after the fetch.
	 */
	private View.OnClickListener ivClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(Intent.ACTION_VIEW,
					Uri.parse("http://market.android.com/details?id=" + packageName));
			startActivity(intent);
		}
	};

	private View.OnClickListener cancelClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			mCustomDialog.dismiss();
		}
	};




	/**
	 * doInBackground makes a blocking Retrofit call off the UI thread and returns the response
	 * text, or null when the call or the body fails. onPostExecute then parses the text on the UI
	 * thread and shows the popup.
	 */
	public class getAdInforAsyncTask extends AsyncTask<String,Void,String>
	{
		Retrofit retrofit=null;
		AD_API_Interface.ADInfoInterface service=null;
		Call<ResponseBody> call=null;
		ResponseBody body=null;
		JSONObject jsonObject = null;
		JSONArray jsonArray = null;

		@Override
		protected String doInBackground(String... strings) {


			retrofit=new Retrofit.Builder().baseUrl("http://ads.example/").build();
			service=retrofit.create(AD_API_Interface.ADInfoInterface.class);
			call=service.getAddInformation();

			try{
				// body() returns null for an unsuccessful HTTP response, so the body.string()
				// below throws the caught NullPointerException and null is returned.
				body=call.execute().body();
			}catch (IOException e) {
				e.printStackTrace();
			}catch (NullPointerException e)
			{
				e.printStackTrace();
			}

			String jsonResult=null;
			try{
				jsonResult=body.string();
			}catch (IOException e) {
				e.printStackTrace();
			}catch (NullPointerException e){
				e.printStackTrace();
			}

			return jsonResult;
		}

		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);
			try{
				// If parsing or any index lookup fails, the catch blocks only log, and no popup
				// appears.
				jsonObject = new JSONObject(result);
				jsonArray = jsonObject.getJSONArray("ad");

				// Entries 0 and 1 serve non-Korean and Korean locales, and entries 2 and 3 are
				// their alternates. For example, on a Korean device whose entry 1 names this app's
				// package, entry 3 is used instead.
				if(Locale.getDefault().getLanguage().equals("ko"))
				{
					imgURL = jsonArray.getJSONObject(1).getString("imgURL");
					description = jsonArray.getJSONObject(1).getString("description");
					packageName = jsonArray.getJSONObject(1).getString("package");
				}
				else
				{
					imgURL = jsonArray.getJSONObject(0).getString("imgURL");
					description = jsonArray.getJSONObject(0).getString("description");
					packageName = jsonArray.getJSONObject(0).getString("package");
				}

				// don't advertise this app itself; use the alternate entries
				if(getPackageName().equals(packageName))
				{
					if(Locale.getDefault().getLanguage().equals("ko"))
					{
						imgURL = jsonArray.getJSONObject(3).getString("imgURL");
						description = jsonArray.getJSONObject(3).getString("description");
						packageName = jsonArray.getJSONObject(3).getString("package");
					}
					else
					{
						imgURL = jsonArray.getJSONObject(2).getString("imgURL");
						description = jsonArray.getJSONObject(2).getString("description");
						packageName = jsonArray.getJSONObject(2).getString("package");
					}
				}


				Log.i("AD_API_Interface","img url : " + imgURL + " desc : " + description + " package : " + packageName);

				// The popup shows the image URL; its image listener opens the store page for
				// packageName and its cancel listener dismisses it.
				mCustomDialog = new CustomDialog(MicActivity.this, imgURL, ivClickListener,cancelClickListener);
				// A screen finished while the request ran is losing its window, so no popup is shown.
				if(!isFinishing())
					mCustomDialog.show();

			}catch (JSONException e){
				e.printStackTrace();
			}catch (NullPointerException e)
			{
				e.printStackTrace();
			}
		}
	}


}
