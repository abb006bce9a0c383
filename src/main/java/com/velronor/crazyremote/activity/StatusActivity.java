/*
 * Shows a live status screen for one remote connection and lets the user change the remote
 * computer's volume. onCreate looks up the stored ComputerConnectionInfo by the uuid in the intent
 * and reads the native connection handle from the same intent; every later call uses both. A Timer
 * thread fires once per second and passes each tick to the main-thread Handler. There,
 * checkStatusView refills the text views from the connection info and the native received-byte
 * counter. Seek bar changes go straight to the native layer, and onDestroy cancels the timer.
 */
package com.velronor.crazyremote.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.velronor.crazyremote.CrazyRemoteCommon;
import com.velronor.crazyremote.PersistentDataManager;
import com.velronor.crazyremote.entity.ComputerConnectionInfo;
import com.velronor.crazyremote.jni.CrazyRemoteNative;
import com.velronor.crazyremotelite.R;

import java.util.Timer;
import java.util.TimerTask;

public class StatusActivity extends Activity implements SeekBar.OnSeekBarChangeListener
{
    /**
     * Ticks on its own background thread, so it never touches views directly; it is created in
     * onCreate and cancelled in onDestroy.
     */
    private Timer								   mScheduleTimer	      = null;
    /**
     * Created while the activity is constructed on the main thread, so it posts to the main
     * looper, where views may be updated.
     */
    private Handler								   mHandler			         = new Handler();
    private ComputerConnectionInfo mConnectionInfo   = null;
   	/**
   	 * Handle for the native connection, passed to every CrazyRemoteNative call; it is 0 if the
   	 * intent carried no handle extra.
   	 */
   	private long								mNativeRefID           = 0;
  	private long                mStatusReceivedBytes = 0;
    private boolean             mVolumeBarTouched      = false;
    private SeekBar     mRemoteComputerVolumeSeekBar = null;
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Log.i("[CR]", "> Status activity is created.");
        
       	getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); 
      	getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
														WindowManager.LayoutParams.FLAG_FULLSCREEN);
      	// Must run before setContentView below, because Android rejects window feature requests
      	// once content has been set.
      	requestWindowFeature(Window.FEATURE_NO_TITLE);
      	
      	String     uuid = getIntent().getStringExtra(CrazyRemoteCommon.mConnectionOptionKey);
       	// Every status refresh dereferences this, so the uuid from the intent must match stored
       	// connection info.
       	mConnectionInfo = PersistentDataManager.getComputerInfo(uuid);
       	mNativeRefID = getIntent().getLongExtra(CrazyRemoteCommon.mNativeRefIDKey, 0);
        setContentView(R.layout.status);
        
        mRemoteComputerVolumeSeekBar = (SeekBar)findViewById(R.id.VolumeSeekBar);
        // The listener is registered before setProgress below, so that first setProgress can
        // itself reach onProgressChanged and send the value back to the remote computer.
        mRemoteComputerVolumeSeekBar.setOnSeekBarChangeListener(this);
        
        TextView statusVolumeView = (TextView)findViewById(R.id.StatusVolume);
        // The volume is read from the native layer only here; after that the displayed value
        // follows the seek bar.
        int volume = CrazyRemoteNative.r2GetVolumeValue(mNativeRefID);
        statusVolumeView.setText(Integer.toString(volume));
        mRemoteComputerVolumeSeekBar.setProgress(volume);
        
 				mScheduleTimer = new Timer();
 				// Zero delay and a 1000 ms period mean the first tick comes at once, then one
 				// every second until cancel.
 				mScheduleTimer.schedule(new TimerTask() 
    		{
        	@Override
  				public void run() 
  				{
          	postStatusRefresh();
  				}
    		}, 0, 1000);
 				
 				// Fills the views immediately instead of waiting for the first posted tick.
 				checkStatusView();
        Button optionButton = (Button)findViewById(R.id.StatusOptionButton);
        optionButton.setOnClickListener(new Button.OnClickListener() {public void onClick(View v) { showAdvancedOptionActivity(); }});

        Button backbutton     = (Button)findViewById(R.id.BackButton);
				backbutton.setOnClickListener(new Button.OnClickListener() {	public void onClick(View v) { onBackButton();	} });
        
    }
    
    public void onBackButton()
    {
    	finish();
    }
     
    private void postStatusRefresh()
    {
    		// Called from the Timer thread; a delay of 0 only moves the work onto the Handler's
    		// main thread, which findViewById and setText require.
    		mHandler.postDelayed(new Runnable() 
    		{
    		    @Override
    		    public void run() 
    		    {            
    		   		checkStatusView();
    		    }
    		}, 0);
    }
    
   	@Override
   	public void onConfigurationChanged(Configuration newConfig)
   	{
  		super.onConfigurationChanged(newConfig);
   	}
    
  @Override
  protected void onStart()
  {
      super.onStart();  
  }
 
  @Override
  protected void onPause()
  {
      super.onPause();
  }
 
  @Override
  protected void onResume()
  {
      super.onResume();
  }
 
  @Override
  protected void onDestroy()
  {
      super.onDestroy();
      // Stops further ticks; without this the timer thread would keep posting refreshes after the
      // activity is gone.
      mScheduleTimer.cancel();
    	mScheduleTimer  = null;
    	Log.i("[CR]", "> Status activity is destroyed.");
  }
  
  protected void checkStatusView()
  {
      TextView       statusAddressView = (TextView)findViewById(R.id.StatusAddress);
      TextView       statusNetworkView = (TextView)findViewById(R.id.StatusNetwork);
      TextView    statusResolutionView = (TextView)findViewById(R.id.StatusResolution);
      TextView         statusAudioView = (TextView)findViewById(R.id.StatusAudio);
      TextView      statusReceivedView = (TextView)findViewById(R.id.StatusReceived);
  
      // Relay connections have no direct address to show, so a fixed label replaces connectIP.
      if ( mConnectionInfo.isGoogleRelay == true )
      	statusAddressView.setText("by Google Account");
      else
      	statusAddressView.setText(mConnectionInfo.connectIP);
      if ( mConnectionInfo.status_3g == true ) statusNetworkView.setText("Non-WiFi");
      else statusNetworkView.setText("WiFi");
      statusResolutionView.setText(mConnectionInfo.status_resolutionwidth + " x " + mConnectionInfo.status_resolutionheight);
      statusAudioView.setText(mConnectionInfo.useAudio ? "On" : "Off");    
      
      // The byte counter is read from the native layer again on every tick.
      mStatusReceivedBytes = CrazyRemoteNative.r2GetReceivedBytes(mNativeRefID);
      // Divides by 1024 and truncates toward zero, so 5000 bytes gives 4.88 and is shown as 4 KB.
      statusReceivedView.setText((int)(mStatusReceivedBytes / 1024.0f) + " KB");
  }
  
	public void showAdvancedOptionActivity()
	{
		Intent intent = new Intent(getApplicationContext(),	AdvancedOptionActivity.class);
		intent.putExtra(	CrazyRemoteCommon.mConnectionOptionKey, mConnectionInfo.uuid);
		// Passes the uuid rather than the object, under the same key this activity read it from,
		// with request code 2.
		startActivityForResult(intent, 2);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		
    // Runs for every progress change, whether from the user or from code, because fromUser is not
    // checked; progress is divided by 100, so 75 becomes 0.75.
    CrazyRemoteNative.r2SendVolume(mNativeRefID, progress / 100.0f);
      
    TextView statusVolumeView = (TextView)findViewById(R.id.StatusVolume);
    statusVolumeView.setText(Integer.toString(progress));
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		mVolumeBarTouched = true;
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		mVolumeBarTouched = false;
    // After the finger lifts, asks the server for its volume state again.
    CrazyRemoteNative.r2SendGetVolumeInfo(mNativeRefID);
	}
}
