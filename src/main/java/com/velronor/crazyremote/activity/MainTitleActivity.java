/*
 * Builds the full-screen title screen, then loads shared common state, the global options and the
 * saved computer list before any button can be used. In the lite build it evaluates the trial from
 * the start time stored with the global options. The result goes into the static mTrialExpired,
 * which later screens read for the rest of the process. The buttons open the computer list for a
 * result, connect to the computer whose UUID was last recorded as recent, or open the homepage in
 * a browser.
 */
package com.velronor.crazyremote.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.velronor.crazyremote.ConnectingManager;
import com.velronor.crazyremote.CrazyRemoteCommon;
import com.velronor.crazyremote.CrazyRemoteUtil;
import com.velronor.crazyremote.PersistentDataManager;
import com.velronor.crazyremote.entity.ComputerConnectionInfo;
import com.velronor.crazyremotelite.R;

/**
 * The launcher. Loads the saved options and computers, works out the lite trial and shows the
 * title menu.
 */
public class MainTitleActivity extends Activity {
	/**
	 * True once the lite trial is over; SessionActivity then keeps to work mode without audio.
	 */
	public static boolean mTrialExpired = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("[CR]", "> main title activity is created.");

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Android requires the title feature to be requested before setContentView below, and
		// throws if it is requested after content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.main);

		CrazyRemoteCommon.initCommon(this);
		// The global options must be loaded before checkLiteTrial, because it reads
		// mLiteVersionStart and the start timestamp that this load fills in.
		PersistentDataManager.loadGlobalOption(this);
		PersistentDataManager.loadComputerList(this);

		// In a full build the check is skipped, so mTrialExpired keeps its initial false.
		if (CrazyRemoteCommon.isLiteVersion())
			checkLiteTrial();

		TextView versionView = (TextView) findViewById(R.id.VersionTitleView);
		versionView.setText(CrazyRemoteCommon.CRAZYREMOTE_VERSION);

		Button computerListButton = (Button) findViewById(R.id.ComputerListButton);
		computerListButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), ComputerManageActivity.class);
				startActivityForResult(intent, CrazyRemoteCommon.ACTIVITY_COMPUTERLIST_RESULT);
			}
		});

		Button recentButton = (Button) findViewById(R.id.RecentButton);
		recentButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				connectRecentComputer();
			}
		});

		Button homepageButton = (Button) findViewById(R.id.HomepageButton);
		homepageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CrazyRemoteUtil.openWebBrowser(MainTitleActivity.this, CrazyRemoteCommon.CRAZYREMOTE_HOMEPAGE);
			}
		});
	}

	/**
	 * The first start records when the trial began. The trial is over once more than
	 * CRAZYREMOTE_TRIAL_DAYS days have passed since then, or when the clock stands before it.
	 */
	protected void checkLiteTrial() {
		long now = System.currentTimeMillis();
		// The start is saved at once, so every later launch measures from the same first-run
		// timestamp.
		if (!PersistentDataManager.mLiteVersionStart) {
			PersistentDataManager.mLiteVersionStart = true;
			PersistentDataManager.mLiteVersionStartTimestamp = now;
			PersistentDataManager.saveGlobalOption(this);
		}

		// The 24L makes the limit long arithmetic: 30 days would be 2,592,000,000 ms, which is
		// past the int maximum of 2,147,483,647. Elapsed equal to the limit still counts as inside
		// the trial because the test is strictly greater. A negative elapsed means the clock
		// stands before the recorded start.
		long elapsed = now - PersistentDataManager.mLiteVersionStartTimestamp;
		mTrialExpired = (elapsed < 0)
				|| (elapsed > CrazyRemoteCommon.CRAZYREMOTE_TRIAL_DAYS * 24L * 60 * 60 * 1000);
		Log.i("[CR]", "> lite trial expired = " + mTrialExpired);
	}

	protected void connectRecentComputer() {
		// Yields null when no computer has been recorded as recent, or when the recorded UUID no
		// longer matches a saved computer; both cases end in the toast.
		ComputerConnectionInfo info = PersistentDataManager.getComputerInfo(PersistentDataManager.mRecentComputerUUID);
		if (info == null) {
			Toast toast = Toast.makeText(this, "there is no computer info.", Toast.LENGTH_LONG);
			toast.show();
		} else {
			ConnectingManager.startConnection(this, info);
		}
	}
}
