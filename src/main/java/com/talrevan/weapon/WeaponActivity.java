/*
 * Runs a weapon-picking screen with three tabbed panels (gun, sword, etc), each holding six
 * buttons, and marks one button per group as chosen by giving it a "checked" background drawable.
 * onCreate loads the layout and a banner ad, then init binds every view, makes this activity the
 * one click listener and marks button 1 of each group. onClick routes each tap by view id to a tab
 * switch, a per-group select method or the start method, and each of these vibrates for 200 ms
 * first. The three 1-based state fields hold the current picks and are sent as extras to
 * WeaponPlayActivity on start.
 */
package com.talrevan.weapon;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.talrevan.mic.R;

public class WeaponActivity extends Activity implements View.OnClickListener{
	
	Button btn_topmenu_gun;
	Button btn_topmenu_sword;
	Button btn_topmenu_etc;
	Button btn_topmenu_start;
	
	LinearLayout ll_gun;
	LinearLayout ll_sword;
	LinearLayout ll_etc;

	Button btn_gun1, btn_gun2, btn_gun3, btn_gun4, btn_gun5, btn_gun6;
	Button btn_sword1, btn_sword2, btn_sword3, btn_sword4, btn_sword5, btn_sword6;
	Button btn_etc1, btn_etc2, btn_etc3, btn_etc4, btn_etc5, btn_etc6;
	
	int topmenuState = 1;
	/**
	 * 1-based number of the chosen gun, kept in 1..6 because selectGun reads gunList[gunState-1];
	 * it starts at 1 to match the checked drawable that init puts on btn_gun1.
	 */
	int gunState = 1;
	/**
	 * Parallel to gunImageList: index i holds the button for gun i+1, and gunImageList[i] is that
	 * button's plain drawable, used to uncheck it.
	 */
	Button[] gunList;
	int[] gunImageList = {R.drawable.gun_01, R.drawable.gun_02, R.drawable.gun_03, R.drawable.gun_04, R.drawable.gun_05, R.drawable.gun_06};
	/**
	 * Same role and range as gunState, for the sword group.
	 */
	int swordState = 1;
	Button[] swordList;
	int[] swordImageList = {R.drawable.sword_01, R.drawable.sword_02, R.drawable.sword_03, R.drawable.sword_04, R.drawable.sword_05, R.drawable.sword_06};
	/**
	 * Same role and range as gunState, for the etc group.
	 */
	int etcState = 1;
	Button[] etcList;
	int[] etcImageList = {R.drawable.etc_01, R.drawable.etc_02, R.drawable.etc_03, R.drawable.etc_04, R.drawable.etc_05, R.drawable.etc_06};

	Vibrator mVib; //진동기능
	
	@Override
	protected void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weapon_select);
		//adMob
		AdView ad = (AdView)this.findViewById(R.id.ads_weaponselect);
		AdRequest adRequest = new AdRequest.Builder().build();
		ad.loadAd(adRequest);
		//adMob
		
		init();
	}
	
	/**
	 * Must finish before any click is handled, since the select methods use mVib and the button
	 * arrays that are only set here.
	 */
	public void init(){
		btn_topmenu_gun = (Button)findViewById(R.id.btn_topmenu1);
		btn_topmenu_gun.setOnClickListener(this);
		btn_topmenu_sword = (Button)findViewById(R.id.btn_topmenu2);
		btn_topmenu_sword.setOnClickListener(this);
		btn_topmenu_etc = (Button)findViewById(R.id.btn_topmenu3);
		btn_topmenu_etc.setOnClickListener(this);
		btn_topmenu_start = (Button)findViewById(R.id.btn_topmenu_start);
		btn_topmenu_start.setOnClickListener(this);
		
		ll_gun = (LinearLayout)findViewById(R.id.ll_gun);
		ll_sword = (LinearLayout)findViewById(R.id.ll_sword);
		ll_etc = (LinearLayout)findViewById(R.id.ll_etc);
		
		btn_gun1 = (Button)findViewById(R.id.btn_gun1);
		btn_gun1.setOnClickListener(this);
		btn_gun2 = (Button)findViewById(R.id.btn_gun2);
		btn_gun2.setOnClickListener(this);
		btn_gun3 = (Button)findViewById(R.id.btn_gun3);
		btn_gun3.setOnClickListener(this);
		btn_gun4 = (Button)findViewById(R.id.btn_gun4);
		btn_gun4.setOnClickListener(this);
		btn_gun5 = (Button)findViewById(R.id.btn_gun5);
		btn_gun5.setOnClickListener(this);
		btn_gun6 = (Button)findViewById(R.id.btn_gun6);
		btn_gun6.setOnClickListener(this);
		// Marks gun 1 as chosen to match gunState's start value; if the default is changed here,
		// the state field must change too, or the first selectGun will uncheck the wrong button.
		btn_gun1.setBackgroundResource(R.drawable.gunchecked_01);
		// Filled in button order so that index gunState-1 maps back to the button for that gun.
		gunList = new Button[6];
		gunList[0] = btn_gun1; gunList[1] = btn_gun2; gunList[2] = btn_gun3;
		gunList[3] = btn_gun4; gunList[4] = btn_gun5; gunList[5] = btn_gun6;
		
		btn_sword1 = (Button)findViewById(R.id.btn_sword1);
		btn_sword1.setOnClickListener(this);
		btn_sword2 = (Button)findViewById(R.id.btn_sword2);
		btn_sword2.setOnClickListener(this);
		btn_sword3 = (Button)findViewById(R.id.btn_sword3);
		btn_sword3.setOnClickListener(this);
		btn_sword4 = (Button)findViewById(R.id.btn_sword4);
		btn_sword4.setOnClickListener(this);
		btn_sword5 = (Button)findViewById(R.id.btn_sword5);
		btn_sword5.setOnClickListener(this);
		btn_sword6 = (Button)findViewById(R.id.btn_sword6);
		btn_sword6.setOnClickListener(this);
		// Default sword mark, paired with swordState = 1 in the same way as the gun default.
		btn_sword1.setBackgroundResource(R.drawable.swordchecked_01);
		swordList = new Button[6];
		swordList[0] = btn_sword1; swordList[1] = btn_sword2; swordList[2] = btn_sword3;
		swordList[3] = btn_sword4; swordList[4] = btn_sword5; swordList[5] = btn_sword6;
		
		btn_etc1 = (Button)findViewById(R.id.btn_etc1);
		btn_etc1.setOnClickListener(this);
		btn_etc2 = (Button)findViewById(R.id.btn_etc2);
		btn_etc2.setOnClickListener(this);
		btn_etc3 = (Button)findViewById(R.id.btn_etc3);
		btn_etc3.setOnClickListener(this);
		btn_etc4 = (Button)findViewById(R.id.btn_etc4);
		btn_etc4.setOnClickListener(this);
		btn_etc5 = (Button)findViewById(R.id.btn_etc5);
		btn_etc5.setOnClickListener(this);
		btn_etc6 = (Button)findViewById(R.id.btn_etc6);
		btn_etc6.setOnClickListener(this);
		// Default etc mark, paired with etcState = 1.
		btn_etc1.setBackgroundResource(R.drawable.etcchecked_01);
		etcList = new Button[6];
		etcList[0] = btn_etc1; etcList[1] = btn_etc2; etcList[2] = btn_etc3;
		etcList[3] = btn_etc4; etcList[4] = btn_etc5; etcList[5] = btn_etc6;

		// Every selection handler calls vibrate on this, so it is looked up here before any click
		// can arrive.
		mVib=(Vibrator)getSystemService(VIBRATOR_SERVICE);
	} //init
	
	@Override
	public void onClick(View v) {switch(v.getId()){ //버튼리스너
		case R.id.btn_topmenu1:
			selectTopMenu(1);
			break;
		case R.id.btn_topmenu2:
			selectTopMenu(2);
			break;
		case R.id.btn_topmenu3:
			selectTopMenu(3);
			break;
		case R.id.btn_topmenu_start:
			selectTopMenuStart();
			break;

		case R.id.btn_gun1:
			selectGun(1);
			break;
		case R.id.btn_gun2:
			selectGun(2);
			break;
		case R.id.btn_gun3:
			selectGun(3);
			break;
		case R.id.btn_gun4:
			selectGun(4);
			break;
		case R.id.btn_gun5:
			selectGun(5);
			break;
		case R.id.btn_gun6:
			selectGun(6);
			break;
			
		case R.id.btn_sword1:
			selectSword(1);
			break;
		case R.id.btn_sword2:
			selectSword(2);
			break;
		case R.id.btn_sword3:
			selectSword(3);
			break;
		case R.id.btn_sword4:
			selectSword(4);
			break;
		case R.id.btn_sword5:
			selectSword(5);
			break;
		case R.id.btn_sword6:
			selectSword(6);
			break;
			
		case R.id.btn_etc1:
			selectEtc(1);
			break;
		case R.id.btn_etc2:
			selectEtc(2);
			break;
		case R.id.btn_etc3:
			selectEtc(3);
			break;
		case R.id.btn_etc4:
			selectEtc(4);
			break;
		case R.id.btn_etc5:
			selectEtc(5);
			break;
		case R.id.btn_etc6:
			selectEtc(6);
			break;
		}
	} //onClick
	
	/**
	 * Shows one panel and hides the other two; a menuNum outside 1..3 only vibrates and leaves the
	 * panels as they were.
	 */
	public void selectTopMenu(int menuNum){ //선택시(상단메뉴)
		mVib.vibrate(200);
		switch(menuNum){
		case 1: //gun
			// Hidden panels keep their layout space, so the screen does not shift when switching
			// tabs.
			ll_gun.setVisibility(View.VISIBLE);
			ll_sword.setVisibility(View.INVISIBLE);
			ll_etc.setVisibility(View.INVISIBLE);
			break;
		case 2: //sword
			ll_gun.setVisibility(View.INVISIBLE);
			ll_sword.setVisibility(View.VISIBLE);
			ll_etc.setVisibility(View.INVISIBLE);
			break;
		case 3: //etc
			ll_gun.setVisibility(View.INVISIBLE);
			ll_sword.setVisibility(View.INVISIBLE);
			ll_etc.setVisibility(View.VISIBLE);
			break;
		}
	}//selectTopMenu
	
	public void selectTopMenuStart(){
		mVib.vibrate(200);
		// The receiving activity gets the three picks as 1-based ints under these three keys, so
		// any rename must be made on both sides.
		Intent intent = new Intent(getApplicationContext(), WeaponPlayActivity.class);
		intent.putExtra("GUNSTATE", gunState);
		intent.putExtra("SWORDSTATE", swordState);
		intent.putExtra("ETCSTATE", etcState);
		startActivity(intent);
	}
	
	/**
	 * gunNum must be in 1..6 (onClick only passes these); otherwise the old button is unchecked,
	 * no button is checked and the stored state falls out of range for the next call.
	 */
	public void selectGun(int gunNum){ //gun 선택
		mVib.vibrate(200);
		// Restores the plain drawable on the button that is checked now, before checking the new
		// one. Example: gunState 3, tap gun 5: gunList[2] gets gun_03, btn_gun5 gets
		// gunchecked_05, and gunState becomes 5. Tapping the already checked gun unchecks it and
		// checks it again, so nothing changes.
		gunList[gunState-1].setBackgroundResource(gunImageList[gunState-1]);
		switch(gunNum){
		case 1:
			btn_gun1.setBackgroundResource(R.drawable.gunchecked_01);
			break;
		case 2:
			btn_gun2.setBackgroundResource(R.drawable.gunchecked_02);
			break;
		case 3:
			btn_gun3.setBackgroundResource(R.drawable.gunchecked_03);
			break;
		case 4:
			btn_gun4.setBackgroundResource(R.drawable.gunchecked_04);
			break;
		case 5:
			btn_gun5.setBackgroundResource(R.drawable.gunchecked_05);
			break;
		case 6:
			btn_gun6.setBackgroundResource(R.drawable.gunchecked_06);
			break;
		}
		// Updated only after the drawables are swapped, because the uncheck step above needs the
		// old value.
		gunState = gunNum;
	}//selectGun
	
	public void selectSword(int swordNum){ //sword 선택
		mVib.vibrate(200);
		// Same uncheck-then-check order as selectGun, with swordState read before it is
		// overwritten at the end.
		swordList[swordState-1].setBackgroundResource(swordImageList[swordState-1]);
		switch(swordNum){
		case 1:
			btn_sword1.setBackgroundResource(R.drawable.swordchecked_01);
			break;
		case 2:
			btn_sword2.setBackgroundResource(R.drawable.swordchecked_02);
			break;
		case 3:
			btn_sword3.setBackgroundResource(R.drawable.swordchecked_03);
			break;
		case 4:
			btn_sword4.setBackgroundResource(R.drawable.swordchecked_04);
			break;
		case 5:
			btn_sword5.setBackgroundResource(R.drawable.swordchecked_05);
			break;
		case 6:
			btn_sword6.setBackgroundResource(R.drawable.swordchecked_06);
			break;
		}
		swordState = swordNum;
	}//selectSword
	
	public void selectEtc(int etcNum){ //etc 선택
		mVib.vibrate(200);
		// Same uncheck-then-check order as selectGun, for the etc group.
		etcList[etcState-1].setBackgroundResource(etcImageList[etcState-1]);
		switch(etcNum){
		case 1:
			btn_etc1.setBackgroundResource(R.drawable.etcchecked_01);
			break;
		case 2:
			btn_etc2.setBackgroundResource(R.drawable.etcchecked_02);
			break;
		case 3:
			btn_etc3.setBackgroundResource(R.drawable.etcchecked_03);
			break;
		case 4:
			btn_etc4.setBackgroundResource(R.drawable.etcchecked_04);
			break;
		case 5:
			btn_etc5.setBackgroundResource(R.drawable.etcchecked_05);
			break;
		case 6:
			btn_etc6.setBackgroundResource(R.drawable.etcchecked_06);
			break;
		}
		etcState = etcNum;
	}//selectEtc

	/**
	 * These lifecycle overrides only pass on to the superclass; the picks stay in fields and are
	 * not saved across recreation.
	 */
	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
