/*
 * Lists the stored computer entries and runs a timed search that adds computers found on the local
 * network or in the relay roster to storage. The list is rebuilt from PersistentDataManager into
 * mComputerList, which the adapter holds. This happens on creation, on every return from a child
 * screen, and whenever a search tick adds something. Rows report back through ComputerListListener
 * to connect to an entry or open it in ComputerInfoActivity for editing. The search runs on a
 * 20-second CountDownTimer that is cancelled when the screen pauses or is destroyed.
 */
package com.velronor.crazyremote.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.velronor.crazyremote.AndroidSystemStatus;
import com.velronor.crazyremote.ComputerListAdapter;
import com.velronor.crazyremote.ComputerListInfo;
import com.velronor.crazyremote.ComputerListListener;
import com.velronor.crazyremote.ConnectingManager;
import com.velronor.crazyremote.CrazyRemoteCommon;
import com.velronor.crazyremote.GoogleRelayService;
import com.velronor.crazyremote.PersistentDataManager;
import com.velronor.crazyremote.entity.ComputerConnectionInfo;
import com.velronor.crazyremote.jni.CrazyRemoteNative;
import com.velronor.crazyremote.jni.RosterData;
import com.velronor.crazyremote.jni.SearchedComputerInfo;
import com.velronor.crazyremotelite.R;

import java.util.ArrayList;

public class ComputerManageActivity extends Activity implements
												ComputerListListener{
	private ListView   				mComputerListView 			= null;
	/**
	 * Shared with the adapter, which receives it at construction; refreshComputerListView clears
	 * and refills this same list rather than replacing it, so the adapter keeps seeing the current
	 * rows.
	 */
	private ArrayList<ComputerListInfo>	mComputerList 			= new ArrayList<ComputerListInfo>();
	private ComputerListAdapter		mComputerListAdapter		= null;
	/**
	 * The running search timer, or null when no search is active; it is set only in
	 * searchComputerInfo and cancelled in onPause, in onDestroy and before a new search.
	 */
	private CountDownTimer			mCountDownTimer = null;
	private Handler					mHandler = new Handler();
	/**
	 * Reused as output buffers on every search tick instead of being allocated per result.
	 */
	private SearchedComputerInfo mTempSearchedComputer = new SearchedComputerInfo();
	private RosterData mTempRosterData = new RosterData();
	private TextView				mSearchingProgressLabel	= null;
	private ProgressBar				mSearchingProgress		= null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("[CR]", "> computerlist activity is created.");

		// make full screen
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// show content view
		setContentView(R.layout.computerlist);
		
		// init computer list view
		initComputerListView();
		
		// init progresslabel and progress
		mSearchingProgressLabel		= (TextView)findViewById(R.id.SearchingProgressLabel);
		mSearchingProgress			= (ProgressBar)findViewById(R.id.SearchingProgress);
		mSearchingProgressLabel.setVisibility(View.INVISIBLE);
		mSearchingProgress.setVisibility(View.INVISIBLE);
		// Progress starts hidden and determinate; the search switches it to indeterminate and
		// searchingEnd switches it back.
		mSearchingProgress.setIndeterminate(false);		
		
		// set button callback
		Button addbutton = (Button)findViewById(R.id.ComputerAddButton);
		addbutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showNewComputerInfo();
			}
		});

		ImageButton searchButton = (ImageButton)findViewById(R.id.ComputerSearchButton);
		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchComputerInfo();
			}
		});
		
		Button googlesettingbutton = (Button)findViewById(R.id.GoogleSettingButton);
		googlesettingbutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onGoogleSettingButton();
			}
		});
		
		// Starts the relay login early; searchComputerInfo calls it again before each search, and
		// the timer ticks report its state.
		GoogleRelayService.loginRelayService(this);
	}
	
	public void onBackButton(){
		finish();
	}
	
	public void onGoogleSettingButton(){
		Intent intent = new Intent(getApplicationContext(), GoogleSettingActivity.class);
		startActivityForResult(intent, CrazyRemoteCommon.ACTIVITY_GOOGLESETTING_RESULT);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Leaving the screen stops the search for good, since onResume does not restart it; the
		// progress views are hidden here because onFinish will no longer run.
		if(mCountDownTimer != null){
			mCountDownTimer.cancel();
			mCountDownTimer = null;
		}
		mSearchingProgress.setVisibility(View.INVISIBLE);
		mSearchingProgressLabel.setVisibility(View.INVISIBLE);		
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mCountDownTimer != null){
			mCountDownTimer.cancel();
			mCountDownTimer = null;
		}
		Log.i("[CR]", "> computerlist activity is destroyed.");
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reloads regardless of request or result code, so returning from either the info screen
		// or the Google setting screen shows current storage.
		refreshComputerListView();
	}
		
	protected void searchComputerInfo(){
		// A search needs WiFi, unless the Google account is in use, in which case the relay roster
		// can still supply results.
		if(AndroidSystemStatus.isWiFiAvailable(this) != true 
				&& PersistentDataManager.mGoogleAccountUse != true){
			Toast toast = Toast.makeText(this, R.string.message_autosearch_wifionly, Toast.LENGTH_SHORT);
			toast.show();
			return;
		}
		
		// Drops temporary entries from any earlier search, so only computers found this time
		// appear as unsaved.
		PersistentDataManager.clearTemporaryComputer(this);
		refreshComputerListView();

		// if r2 auto find server is not running, start it.
		if(CrazyRemoteNative.r2IsAutoFindServer() != true){
			// A failed start is only logged; the broadcast and multicast are still sent.
			if(CrazyRemoteNative.r2StartAutoFindServer() == true){
				Log.i("[CR]", "> auto find server started.");
			}else{
				Log.i("[CR]", "> auto find server failed.");
			}
		}

		// send broadcast message
		CrazyRemoteNative.r2SendAutoFindBroadcast();
		
		// send multicast message
		CrazyRemoteNative.r2SendAutoFindMulticast();
		
		// show progress
			
		mSearchingProgressLabel.setVisibility(View.VISIBLE);
		mSearchingProgress.setVisibility(View.VISIBLE);
		mSearchingProgress.setIndeterminate(true);
				
		// Cancelling the old timer makes a repeated search restart the full 20-second window
		// instead of running two timers.
		if(mCountDownTimer != null){
			mCountDownTimer.cancel();
			mCountDownTimer = null;
		}

		GoogleRelayService.loginRelayService(this);
		// 20000 ms in total with a 1000 ms interval gives roughly 20 ticks before onFinish.
		mCountDownTimer = new CountDownTimer(20000, 1000) {
			
			@Override
			public void onTick(long millisUntilFinished) {
				boolean show = false;
				// result searched computer list.

				if(GoogleRelayService.getLoginState() == GoogleRelayService.RELAY_STATE_LOGOUT){
					Button googlesettingbutton = (Button)findViewById(R.id.GoogleSettingButton);
					googlesettingbutton.setError("Failed");					
				}else{
					Button googlesettingbutton = (Button)findViewById(R.id.GoogleSettingButton);
					googlesettingbutton.setError(null);
				}
				
				// local network broacast and multicast app
				for(int i = 0;i < 10;i++){
					if(CrazyRemoteNative.r2PopComputerInfo(mTempSearchedComputer) != true){
						break;
					}
					//show local searched computer.
					if(PersistentDataManager.addSearchedComputerInfo(getApplicationContext(), mTempSearchedComputer) == true){
						show = true;
					}
				}
				// roster applications
				int rostercount = GoogleRelayService.initRosterList();
				Log.d("[CR]", "> google roster : " + rostercount);
				for(int i = 0;i < rostercount;i++){
					if(GoogleRelayService.getRosterInfo(i, mTempRosterData) == false){
						continue;
					}
					if(PersistentDataManager.addRosterComputerInfo(getApplicationContext(), mTempRosterData) == true){
						show = true;
					}
				}
				
				// The list is rebuilt only when some search or roster result was added to storage,
				// and the rebuild is queued on mHandler rather than run inside the tick.
				if(show == true){
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							refreshComputerListView();
						}
					}, 0);						
				}
			}
			
			@Override
			public void onFinish() {
				Log.i("[CR]", "> searched computer finished.");
				// Ending also goes through mHandler; searchingEnd restores the hidden, determinate
				// progress.
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						searchingEnd();
					}
				}, 0);						
			}
		};
		mCountDownTimer.start();							
	}
	
	protected void toSearchedComputerInfo(RosterData roster, SearchedComputerInfo result){
		
	}
	protected void searchingEnd(){
		mSearchingProgress.setIndeterminate(false);
		mSearchingProgressLabel.setVisibility(View.INVISIBLE);
		mSearchingProgress.setVisibility(View.INVISIBLE);		
	}
	
	protected void showNewComputerInfo(){
		Intent intent = new Intent(getApplicationContext(), ComputerInfoActivity.class);
		intent.putExtra(CrazyRemoteCommon.mComputerInfoNewKey, true);
		startActivityForResult(intent, CrazyRemoteCommon.ACTIVITY_COMPUTERINFO_RESULT);
	}
	
	protected void refreshComputerListView(){
		mComputerList.clear();

		int computerCount = PersistentDataManager.getComputerCount();
		for(int i = 0; i < computerCount;i++){
			// Entries are read by index in storage order, and mSavedPC is the inverse of
			// temporaryInfo, so search results show as unsaved until saved from the info screen.
			ComputerConnectionInfo computerInfo = PersistentDataManager.getComputerInfo(i);
			ComputerListInfo	compinfo	= new ComputerListInfo();
			compinfo.uuid					= computerInfo.uuid;
			compinfo.mName					= computerInfo.computerName;
			compinfo.mSavedPC				= !computerInfo.temporaryInfo;
  		    mComputerList.add(compinfo);
		}

		mComputerListAdapter.notifyDataSetChanged();
		mComputerListView.invalidate();
	}
	
	protected void initComputerListView(){
		mComputerListView	= (ListView)findViewById(R.id.ComputerListView);
		mComputerListAdapter = new ComputerListAdapter(this, R.layout.computeritem, mComputerList, this);
		mComputerListView.setAdapter(mComputerListAdapter);

		refreshComputerListView();
	}

	@Override
	public void onConnectComputer(String uuid) {
		// load options
		ComputerConnectionInfo connectionoption = PersistentDataManager.getComputerInfo(uuid);
		// A uuid with no stored entry only shows an error toast naming it.
		if(connectionoption == null){
			Toast toast = Toast.makeText(this, "Error. there is no computer info:" + uuid, Toast.LENGTH_LONG);
			toast.show();
		}else{
			ConnectingManager.startConnection(this, connectionoption);
		}
	}
	@Override
	public void onEditComputer(String uuid) {
        Intent intent = new Intent(getApplicationContext(), ComputerInfoActivity.class);
        // The false flag and the uuid are the two extras ComputerInfoActivity reads to load an
        // existing entry.
        intent.putExtra(CrazyRemoteCommon.mComputerInfoNewKey, false);
        intent.putExtra(CrazyRemoteCommon.mConnectionOptionKey, uuid);
        startActivityForResult(intent, CrazyRemoteCommon.ACTIVITY_COMPUTERINFO_RESULT);
	}
}
