/*
 * Lets the user enter a Google account and password, log the Google relay service in or out, and
 * follow the login's progress. The screen starts from the values saved in PersistentDataManager.
 * The login button either logs out, or checks the fields, saves them and starts a new relay login.
 * While a login runs, a 20-second CountDownTimer checks the relay state every second and closes
 * the progress dialog when the state leaves logging or time runs out. The mCountDownStop flag is
 * shared by the timer, the check and onDestroy, so later ticks do nothing.
 */
package com.velronor.crazyremote.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnDismissListener;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.velronor.crazyremote.CrazyRemoteCommon;
import com.velronor.crazyremote.GoogleRelayService;
import com.velronor.crazyremote.PersistentDataManager;
import com.velronor.crazyremotelite.R;

public class GoogleSettingActivity extends Activity {

	/** activity objects */
	private Dialog mGoogleLoggingDialog = null;
	/**
	 * True while the relay is logged in, which locks the input fields; refreshComponent recomputes
	 * it from the login state, so values set elsewhere last only until the next refresh.
	 */
	private boolean mGoogleAccountUse = false;
	private String mGoogleAccount = "";
	private String mGooglePassword = "";
	private CountDownTimer mCountDownTimer = null;
	/**
	 * Set once a check has finished or the activity is destroyed, so the timer's remaining ticks
	 * make no more checks.
	 */
	private boolean mCountDownStop = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// requestWindowFeature has to come before setContentView, because a window feature can't
		// be requested after content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.googlesetting);

		// init components
		initComponent();
		// initComponent must run first, because refreshComponent writes the account and password
		// loaded there into the fields.
		refreshComponent();
		
		// Picks up a login that is already in progress, so its dialog-less progress is still
		// tracked and the screen updates when it ends.
		if( GoogleRelayService.getLoginState() == GoogleRelayService.RELAY_STATE_LOGGING ){
			startGoogleServiceChecking();
		}
	}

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
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling here stops timer callbacks from touching the views of a destroyed activity.
		if( mCountDownTimer != null ){
			mCountDownStop = true;
			mCountDownTimer.cancel();
			mCountDownTimer = null;
		}
	}
	
	public void onBackButton(){
		finish();
	}
	
	public void onSaveButton(){
		EditText accountTextView = (EditText)findViewById(R.id.InfoGoogleAccountText);
		EditText passwordTextView = (EditText)findViewById(R.id.InfoGooglePassText);

		// When already logged in, the same button acts as logout and the fields are ignored.
		if( GoogleRelayService.getLoginState() == GoogleRelayService.RELAY_STATE_LOGIN ){
			clearGoogleConnection();
		}else{
			mGoogleAccountUse = true;
			// An empty account or password only shows an error; nothing is saved and no login
			// starts.
			if( accountTextView.length() < 1 ){
				CrazyRemoteCommon.showErrorDialog(this, "Info", getString(R.string.error_googleaccount), false);
			}else if( passwordTextView.length() < 1 ){
				CrazyRemoteCommon.showErrorDialog(this, "Info", getString(R.string.error_googlepassword), false);
			}else{
				PersistentDataManager.mGoogleAccountUse = true;
				PersistentDataManager.mGoogleAccount = accountTextView.getText().toString();
				PersistentDataManager.mGooglePassword = passwordTextView.getText().toString();

				mGoogleAccountUse = true;
				mGoogleAccount = accountTextView.getText().toString();
				mGooglePassword = passwordTextView.getText().toString();
				// Credentials are saved before the login attempt, so they are kept even if the
				// login fails.
				PersistentDataManager.saveGlobalOption(this.getApplicationContext());
				
				mGoogleLoggingDialog = this.createGoogleLoggingDialog(this, "Google Connection", "Logging to google");
				
				// Ends any existing relay session before starting the new one.
				GoogleRelayService.logoutRelayService();
				GoogleRelayService.loginRelayService(this);
				startGoogleServiceChecking();
			}
		}
	}
	
	public void startGoogleServiceChecking(){
		mCountDownStop = false;
		// Any earlier timer is cancelled, so only one timer polls at a time.
		if( mCountDownTimer != null ){
			mCountDownTimer.cancel();
			mCountDownTimer = null;
		}
		// 20000 ms total with a 1000 ms interval gives about 20 ticks, then onFinish forces the
		// check to end.
		mCountDownTimer = new CountDownTimer(20000, 1000){
			public void onTick(long millisUntilFinished){
				//로그인 중일때만
				Log.d("[CR]","> google count down ");
				if( mCountDownStop == false ){
					checkGoogleRelayConnection( false );
				}
			}
			public void onFinish(){
				//로그인 실패일때 체크
				Log.d("[CR]","> google count down finished.");
				if( mCountDownStop == false ) {
					checkGoogleRelayConnection( true );
				}
			}
		};
		mCountDownTimer.start();
	}

	
	/**
	 * isForceStop is true only from the timer's finish. For example, if the state turns to login
	 * on the third tick, the dialog closes there, the button shows logout, and the later ticks are
	 * skipped.
	 */
	public void checkGoogleRelayConnection( boolean isForceStop ){
		int lState = GoogleRelayService.getLoginState();
		if( isForceStop == true || lState != GoogleRelayService.RELAY_STATE_LOGGING ){
			if( mGoogleLoggingDialog != null ){
				mGoogleLoggingDialog.cancel();
				mGoogleLoggingDialog = null;
			}
			mCountDownStop = true;
			refreshComponent();
		}
	}
	
	public Dialog createGoogleLoggingDialog(Activity aContext, String aTitle, String aMsg){
		Dialog aDialog = new Dialog(aContext);
		aDialog.setTitle(aTitle);
		aDialog.setContentView(R.layout.textonlydialog);
		TextView aMsgBox = (TextView) aDialog.findViewById(R.id.ErrorDialogText);
		aMsgBox.setText(aMsg);
		aDialog.setOnCancelListener(new OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				Log.d("[CR]", "> cancel dialog ################");
			}
		});

		aDialog.setOnDismissListener(new OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
				Log.d("[CR]", "> dismiss dialog -------------");
			}
		});
		// The dialog is shown before it is returned; its cancel and dismiss listeners only write
		// to the log.
		aDialog.show();
		return aDialog;
	}

	public void initComponent(){
		Button aBackButton = (Button)findViewById(R.id.BackButton);
		aBackButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				onBackButton();
			}
		});
		Button aSaveButton = (Button)findViewById(R.id.LoginButton);
		aSaveButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				onSaveButton();
			}
		});

		mGoogleAccountUse = PersistentDataManager.mGoogleAccountUse;
		mGoogleAccount = PersistentDataManager.mGoogleAccount;
		mGooglePassword = PersistentDataManager.mGooglePassword;

	}

	/**
	 * The account name is kept but the password is cleared, both in memory and in saved options,
	 * so after logout the account field stays filled and the password field is empty.
	 */
	public void clearGoogleConnection(){
		mGoogleAccountUse = false;
		mGooglePassword = "";

		PersistentDataManager.mGoogleAccountUse = false;
		PersistentDataManager.mGooglePassword = "";
		PersistentDataManager.saveGlobalOption(this.getApplicationContext());
		GoogleRelayService.logoutRelayService();

		this.refreshComponent();
	}

	public void refreshComponent(){
		Button lBtn = (Button)findViewById(R.id.LoginButton);
		EditText accountTextView = (EditText)findViewById(R.id.InfoGoogleAccountText);
		EditText passwordTextView = (EditText)findViewById(R.id.InfoGooglePassText);
		TextView aStateTextView = (TextView)findViewById(R.id.GoogleStateTextView);

		int lState = GoogleRelayService.getLoginState();
		if( lState == GoogleRelayService.RELAY_STATE_LOGIN ){
			//자동접속 중이거나 로그인 버튼을 눌러서 로그인 후에는 로그아웃 버튼 표시
			lBtn.setText(getString(R.string.info_logout));
			mGoogleAccountUse = true;
		}else{
			//자동접속 실패, 자동접속 아니고, 로그아웃후....
			lBtn.setText(getString(R.string.info_login));
			mGoogleAccountUse = false;
		}

		// The fields can only be edited when not logged in.
		accountTextView.setEnabled( !mGoogleAccountUse );
		passwordTextView.setEnabled( !mGoogleAccountUse );

		accountTextView.setText( mGoogleAccount );
		passwordTextView.setText( mGooglePassword );

		// Only four states have a text; any other value leaves the state label as it was.
		lState = GoogleRelayService.getLoginState();
		if( lState == GoogleRelayService.RELAY_STATE_NOT )
			aStateTextView.setText( getString(R.string.info_gstate_not) );
		else if( lState == GoogleRelayService.RELAY_STATE_LOGIN )
			aStateTextView.setText( getString(R.string.info_gstate_login) );
		else if( lState == GoogleRelayService.RELAY_STATE_LOGGING )
			aStateTextView.setText( getString(R.string.info_gstate_logging) );
		else if( lState == GoogleRelayService.RELAY_STATE_LOGOUT )
			aStateTextView.setText( getString(R.string.info_gstate_logout) );
		
	}

}
