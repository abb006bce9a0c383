/*
 * Runs one remote-desktop session: it takes a native connection handle and a saved computer
 * profile from the launching intent, sends the session setup requests, and routes screen, audio,
 * keyboard and mouse traffic through CrazyRemoteNative calls. working() is the polling step: it
 * checks the connection, lets the active screen controller process frames, reads one server
 * notification at most once a second, and refreshes the cached remote mouse position, monitor
 * count and virtual-screen origin roughly every 33 ms. mScreenMode picks the work or entertainment
 * controller through getScreenController, and validateCurrentState pushes mode, rotation lock and
 * menu-bar state to the buttons and that controller before asking for a redraw. Options edited in
 * StatusActivity are compared with a clone taken before it opened, and only the changed groups are
 * resent.
 */
package com.velronor.crazyremote.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.velronor.crazyremote.ControlViewLayout;
import com.velronor.crazyremote.CrazyRemoteCommon;
import com.velronor.crazyremote.CrazyRemoteUtil;
import com.velronor.crazyremote.CustomImageButton;
import com.velronor.crazyremote.CustomKeyboardListener;
import com.velronor.crazyremote.CustomKoreanKeyboard;
import com.velronor.crazyremote.EntModeController;
import com.velronor.crazyremote.PersistentDataManager;
import com.velronor.crazyremote.RemoteAudioPlay;
import com.velronor.crazyremote.RemoteKeyStateManager;
import com.velronor.crazyremote.RemoteScreenData;
import com.velronor.crazyremote.ScreenController;
import com.velronor.crazyremote.SessionScreenView;
import com.velronor.crazyremote.WorkModeController;
import com.velronor.crazyremote.entity.CGPoint;
import com.velronor.crazyremote.entity.CGSize;
import com.velronor.crazyremote.entity.ComputerConnectionInfo;
import com.velronor.crazyremote.entity.ScreenTouchEvent.MouseButton;
import com.velronor.crazyremote.jni.CrazyRemoteNative;
import com.velronor.crazyremote.jni.RemoteOption;
import com.velronor.crazyremotelite.R;

/**
 * Implements OnKeyListener for the soft-keyboard edit text and CustomKeyboardListener for the
 * on-screen keyboard, so both input paths end up in this activity.
 */
public class SessionActivity extends Activity implements View.OnKeyListener, CustomKeyboardListener
{
	/**
	 * Static, so getServerOS can read it without an instance; it holds the Windows default until
	 * onCreate asks the native layer for the connected OS.
	 */
	private static int mServerOS = CrazyRemoteNative.R2_SERVER_WINDOW;

	public enum ShortCut
	{
		EXPLORER, WEB_BROWSER, TASK_MANAGER, Maximize, FullScreen, Quit, Desktop, Copy, Paste, Cut, SelectAll, Undo, Redo, Open, Save
	}

	/**
	 * Native handle for the open connection; 0 means none, which makes working() return at once,
	 * and onDestroy sets it back to 0 after closing so the close runs once.
	 */
	private long mNativeRefID = 0;
	private RemoteScreenData mRemoteScreenData = null;
	private ComputerConnectionInfo mConnectionOption = null;
	/**
	 * Snapshot of the options taken just before StatusActivity opens; it stays null until then,
	 * and onCheckChangeOption compares it with the live options to decide what to resend.
	 */
	private ComputerConnectionInfo mBackupConnectionInfo = null;
	/**
	 * Starts as NOT_YET so the first changeScreenMode call never hits the same-mode early return;
	 * while NOT_YET, getScreenController returns the work controller.
	 */
	private CrazyRemoteCommon.ScreenMode mScreenMode = CrazyRemoteCommon.ScreenMode.NOT_YET;
	private WorkModeController mWorkModeController = null;
	private EntModeController mEntModeController = null;
	/**
	 * Reused receive buffer for getNativePacketParameter; each call overwrites it, and the String
	 * is built from it before the next call.
	 */
	private byte[] mNotifyDataBuffer = new byte[1024];
	/**
	 * Filled by r2GetRemoteMouseInfo: x and y in remote virtual-screen coordinates, then a
	 * visibility flag that working() treats as visible only when it equals 1.
	 */
	private int mRemoteMouseInfo[] = new int[3];
	/**
	 * Remote virtual-screen origin; working() subtracts it from incoming mouse positions and every
	 * outgoing absolute mouse call adds it back.
	 */
	private int mRemoteVirtualScreenOrigin[] = new int[2];
	/**
	 * Refreshed by working(); stays 1 until the first poll, so a monitor switch made before then
	 * reports that there is no second monitor.
	 */
	private int mRemoteMonitorCount = 1;
	/**
	 * Index of the selected remote monitor; -1 means all monitors shown together.
	 */
	private int mCurrentMonitorIndex = -1;
	/**
	 * Last view size given to onScreenViewSizeChanged; 0x0 until the first layout, which is how a
	 * first real size counts as a change.
	 */
	private CGSize mClientScreenSize = new CGSize(0f,0f);
	private CGPoint mClientFrameOrigin = new CGPoint(0f,0f);
	private SessionScreenView mRemoteScreenView = null;
	private SessionTimer mSessionTimer = null;
	private RemoteAudioPlay mRemoteAudioPlay = null;

	/**
	 * Millisecond timestamps that space out the mouse/monitor cache refresh (over 33 ms) and the
	 * notification check (over 1000 ms) in working().
	 */
	private long mPreviousCacheTime = 0;
	private long mCheckNotifyTime = 0;

	private SessionActivityHandler mSessionHandler = null;
	private boolean mShowMainMenuBar = true;
	private boolean mRotationLock = false;
	/**
	 * Chooses which keyboard showSystemKeyboard opens; onFirstStarting replaces it with the
	 * profile's setting, and opening either keyboard updates it.
	 */
	private boolean mCustomKeyboardShow = true;
	private boolean mRelativeMouseOn = false;
	private ControlViewLayout mControlViewLayout = null;

	private CustomImageButton mWorkModeButton = null;
	private CustomImageButton mEntFullModeButton = null;
	private CustomImageButton mEntLowModeButton = null;
	private CustomImageButton mRotationLockButton = null;
	private CustomImageButton mFitWindowButton = null;
	private CustomImageButton mMouseLeftButton = null;
	private CustomImageButton mMouseRightButton = null;
	private CustomImageButton mMouseMiddleButton = null;
	private CustomImageButton mControlToggleButton = null;

	/**
	 * Lets onScreenViewSizeChanged choose the starting screen mode only on the first non-zero
	 * size; later sizes restart the current controller instead.
	 */
	private boolean mFirstStarting = true;
	/**
	 * Cleared after the first frame the controller reports as dirty, so onFirstScreenImageReceived
	 * runs once per activity.
	 */
	private boolean mWaitingFirstReceivedScreenImage = true;

	/**
	 * Menu-bar visibility saved when a keyboard opens, so onHideCustomKeyboard can bring the bar
	 * back only if it was showing before.
	 */
	private boolean mPrevMainMenuBarStatus = false;
	private View mKeyboardToolBar = null;
	private EditText mKeyboardEditText = null;
	private CustomKoreanKeyboard mKoreanKeyboard = null;

	private CustomImageButton mSystemMenuButton = null;
	private Dialog mSessionChangeDialog = null;
	private Dialog mHelpDialog = null;

	/**
	 * Held-button flags kept by sendMouseDown/sendMouseUp and the setters, so resetMouseState can
	 * release any button still down.
	 */
	private boolean mMouseLeftButtonDown = false;
	private boolean mMouseRightButtonDown = false;
	private boolean mMouseMiddleButtonDown = false;
	/**
	 * Last cached remote cursor position and visibility; working() compares against them to
	 * request a redraw only when the cursor moved or changed visibility.
	 */
	private CGPoint mPrevMousePosition = new CGPoint(0f,0f);
	private boolean mPrevMouseVisible = false;
	private View mMainMenuBar = null;

	/**
	 * Read from the native layer in onCreate; without ARMv7 support changeScreenMode refuses
	 * ENTERTAINMENT_FULL.
	 */
	private boolean mSupportARM7 = false;
	private boolean mSupportNEON = false;
	private boolean mBlueShiftDown = false;
	private boolean mBlueCtrlDown = false;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Window flags and the no-title request come before initView, because requestWindowFeature
		// must run before setContentView.
		super.onCreate(savedInstanceState);
		Log.i("[CR]", "> session activity is created.");

		mSupportARM7 = CrazyRemoteNative.isCPUSupportARM7();
		mSupportNEON = CrazyRemoteNative.isCPUSupportNeon();

		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		mSessionHandler = new SessionActivityHandler(this);
		Log.d("[CR]", "> session activity is created.");

		// Falls back to 0 when the intent carries no handle, and 0 is the value working() and
		// onDestroy treat as having no connection.
		mNativeRefID = getIntent().getLongExtra(CrazyRemoteCommon.mNativeRefIDKey, 0);
		String uuid = getIntent().getStringExtra(CrazyRemoteCommon.mConnectionOptionKey);
		mConnectionOption = PersistentDataManager.getComputerInfo(uuid);

		// finish() does not return from onCreate, so the whole session setup sits in the else
		// branch to keep it from running without a profile.
		if(mConnectionOption == null)
		{
			Toast toast = Toast.makeText(this, "there is no computer info.", Toast.LENGTH_LONG);
			toast.show();
			finish();
		}
		else
		{
			// Read before any menus are built, because the system context menu and the audio
			// option depend on the server OS. The cached OS belongs to the previous session.
			CrazyRemoteNative.mConnectedOS = -1;
			mServerOS = CrazyRemoteNative.getConnectedOS(mNativeRefID);
			Log.i("[CR]", "> ----------------------------------------- <");
			// The PIN is masked in the log; only the address and port are written.
			Log.i("[CR]", "> # PinCode  = ****");
			Log.i("[CR]", "> # Address  = " + mConnectionOption.ip + ":" + mConnectionOption.port);
			Log.i("[CR]", "> ----------------------------------------- <");
			// The saved rotation lock is applied before the views are built, so the first layout
			// already has the locked orientation.
			mRotationLock = mConnectionOption.rotationLock;
			checkRotationLock();
			// Screen data and views are created before the two controllers, and both controllers
			// exist before startConnection sends the first requests.
			mRemoteScreenData = new RemoteScreenData(this);
			initView();
			mWorkModeController = new WorkModeController(this, mNativeRefID);
			mEntModeController = new EntModeController(this, mNativeRefID);

			startConnection();
			// The guide opens on every connection unless the user cleared its checkbox, which sets
			// the global mNotShowHelpGuide flag.
			if(!PersistentDataManager.mNotShowHelpGuide)
				showHelpDialog();
		}
	}

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        // After an orientation change the custom keyboard and control overlay lay themselves out
        // again, then the middle mouse button is shown or hidden.
        super.onConfigurationChanged(newConfig);

		if(mKoreanKeyboard != null)
			mKoreanKeyboard.validateOrientation();
		if(mControlViewLayout != null)
			mControlViewLayout.validateControlState();

		validateMainMenuOrientation();
    }

    /**
     * The middle-button indicator is shown only in landscape; for any other orientation value its
     * visibility is left as it was.
     */
    public void validateMainMenuOrientation()
    {
    	switch(getResources().getConfiguration().orientation)
        {
			case Configuration.ORIENTATION_PORTRAIT:
				mMouseMiddleButton.setVisibility(View.GONE);
				break;

			case Configuration.ORIENTATION_LANDSCAPE:
				mMouseMiddleButton.setVisibility(View.VISIBLE);
				break;
		}

    }

	/**
	 * With the lock on, the activity is pinned to the orientation it has now, for example
	 * landscape requests SCREEN_ORIENTATION_LANDSCAPE; with it off, UNSPECIFIED hands the choice
	 * back to the system.
	 */
	public void checkRotationLock()
	{
		if(mRotationLock == true)
		{
			switch(getResources().getConfiguration().orientation)
	        {
				case Configuration.ORIENTATION_PORTRAIT:
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					break;

				case Configuration.ORIENTATION_LANDSCAPE:
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					break;
			}
		}
		else
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		}
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		Log.d("[CR]", "> # session activity is started.");
	}

	@Override
    protected void onPause()
    {
		super.onPause();
		// Pauses the screen view, session timer and active controller, and stops audio data on the
		// native side before pausing the player so no data arrives for a paused player.
		mRemoteScreenView.onPause();
		mSessionTimer.onPause();
		getScreenController().onPause();
		if(mRemoteAudioPlay != null)
		{
			CrazyRemoteNative.r2AudioDataEnabled(mNativeRefID, 0);
			mRemoteAudioPlay.onPause();
		}
    }

	@Override
	protected void onResume()
	{
		super.onResume();
		// Resumes the controller first, then the view and timer; audio data is enabled again only
		// if a player exists.
		getScreenController().onResume();
		mRemoteScreenView.onResume();
		mSessionTimer.onResume();
		if(mRemoteAudioPlay != null)
		{
			CrazyRemoteNative.r2AudioDataEnabled(mNativeRefID, 1);
			mRemoteAudioPlay.onResume();
		}
	}

	@Override
	protected void onDestroy()
	{
		// Teardown order: audio player stopped and joined, then the session timer stopped and
		// joined, and only then the native connection closed.
		super.onDestroy();

		Log.i("[CR]", "> Session Activity is destroyed (1)");
		stopAudio();

		Log.i("[CR]", "> Session Activity is destroyed (2)");
		try
		{
			mSessionTimer.setStop();
			// join waits at most 10 seconds; if the thread is still running then, teardown goes on
			// anyway, and any exception here is only logged.
			mSessionTimer.join(10000);
		}
		catch(Exception e)
		{
			Log.i("[CR]", "> failed to join the session controller." + e.toString());
		}

		Log.i("[CR]", "> Session Activity is destroyed (3)");
		mRemoteScreenView = null;
		mSessionTimer = null;

		// The close runs only while a handle is held; resetting it to 0 keeps a second close from
		// reaching the native layer.
		if(mNativeRefID != 0)
		{
			Log.i("[CR]", "> Session Activity is destroyed (4)");
			CrazyRemoteNative.r2CloseConnection(mNativeRefID);
			Log.i("[CR]", "> Session Activity is destroyed (5)");
			mNativeRefID = 0;
		}

		Log.i("[CR]", "> Session Activity is destroyed (6)");
        showLongToastMessage(R.string.disconnected);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Request and result codes are ignored, so any activity that returns here triggers the
		// option check.
		onCheckChangeOption();
	}

	/**
	 * Applies options changed in StatusActivity. With no snapshot (StatusActivity never opened)
	 * only rotation lock, state refresh and both alpha updates run; otherwise each group is resent
	 * only when one of its fields differs from the snapshot.
	 */
	public void onCheckChangeOption()
	{
		// An expired Lite trial forces audio off before the comparison, so the audio group sees a
		// change and tears the player down.
		if(CrazyRemoteCommon.isLiteVersion() && (MainTitleActivity.mTrialExpired == true))
			mConnectionOption.useAudio = false;

		if(mBackupConnectionInfo != null)
		{
			// The audio option is built up front because the quality/audio branch below needs it
			// both to start the player and to send the format request.
			RemoteOption remoteOption = new RemoteOption();
			remoteOption.makeRemoteAudioOption(mConnectionOption, mServerOS);

			if((mBackupConnectionInfo.mouseRelativeMode != mConnectionOption.mouseRelativeMode) ||
			   (mBackupConnectionInfo.supportDriver != mConnectionOption.supportDriver) ||
			   (mBackupConnectionInfo.mouseCapture != mConnectionOption.mouseCapture) ||
			   (mBackupConnectionInfo.overlayOccupation != mConnectionOption.overlayOccupation))
			{
				CrazyRemoteNative.r2SendRequestOption(mNativeRefID, mConnectionOption.mouseRelativeMode, mConnectionOption.supportDriver,
													  mConnectionOption.mouseCapture,
													  mConnectionOption.overlayOccupation);
			}

			// Example: changing only quality stops the player, starts a new one if audio is still
			// on, and resends the audio format; in an entertainment mode the controller is also
			// restarted further down.
			if((mBackupConnectionInfo.quality != mConnectionOption.quality) ||
			   (mBackupConnectionInfo.quality_3g != mConnectionOption.quality_3g) ||
			   (mBackupConnectionInfo.useAudio != mConnectionOption.useAudio))
			{
				stopAudio();
				if(mConnectionOption.useAudio == true)
					initAudio(remoteOption);
				CrazyRemoteNative.r2SendRequestAudioFormat(mNativeRefID, remoteOption);
			}

			if((mBackupConnectionInfo.resolutionHeight != mConnectionOption.resolutionHeight) ||
			   (mBackupConnectionInfo.resolutionWidth != mConnectionOption.resolutionWidth))
			{
				// Sent with the same arguments as the initial display request in
				// initConnectSession, only when width or height changed.
				CrazyRemoteNative.r2SendChangeDisplay(mNativeRefID, 0, mConnectionOption.resolutionWidth, mConnectionOption.resolutionHeight, 32);
			}

			// Only the entertainment controller is restarted for a quality change; the work
			// controller is left running.
			if(getScreenController() == mEntModeController)
			{
				if( (mBackupConnectionInfo.quality != mConnectionOption.quality) ||
					(mBackupConnectionInfo.quality_3g != mConnectionOption.quality_3g) )
				{
					mEntModeController.onStart();
				}
			}

			// The new relative-mouse setting also goes to the local controller, which resets its
			// relative pointer when the mode turns on.
			if(mBackupConnectionInfo.mouseRelativeMode != mConnectionOption.mouseRelativeMode)
			{
				setRelativeMouseMode(mConnectionOption.mouseRelativeMode);
			}

		}

		mRotationLock = mConnectionOption.rotationLock;
		checkRotationLock();
		validateCurrentState();


		// With no snapshot both alpha values are applied unconditionally; otherwise only the one
		// that changed.
		if((mBackupConnectionInfo == null) || (mBackupConnectionInfo.keyboardAlpha != mConnectionOption.keyboardAlpha))
		{
			mKoreanKeyboard.validateAlpha();
		}

		if((mBackupConnectionInfo == null) || (mBackupConnectionInfo.controlKeyAlpha != mConnectionOption.controlKeyAlpha))
		{
			mControlViewLayout.validateAlpha();
		}
	}

	public void initView()
	{
		// setContentView must come first: every findViewById below, and in the helpers, looks up
		// views from this layout.
		setContentView(R.layout.session);

		mRemoteScreenView = new SessionScreenView(this);

		RelativeLayout screenLayout = (RelativeLayout)findViewById(R.id.ScreenLayout);
		// Index 0 places the remote screen first among the layout's children, so the menus and
		// keyboards added later draw over it.
		screenLayout.addView(mRemoteScreenView, 0);

		mMainMenuBar 	= 		findViewById(R.id.MainMenuBar);

		// showMainMenu runs last because it clears the control overlay, which exists only once
		// makeControlView has run.
		initKeyboard();
		makeMainMenu();
		makeDisplayMenu();
		makeControlView();
		showMainMenu();
	}

	public void initKeyboard()
	{
		// Gives the key-state manager a reference to this activity before either keyboard is
		// created.
		RemoteKeyStateManager.setSessionActivity(this);
		initKoreanKeyboard();
		initSoftKeyboard();
	}

	public void initKoreanKeyboard()
	{
		mKoreanKeyboard = new CustomKoreanKeyboard(this);
		mKoreanKeyboard.initKeyboard(this);

		// The custom keyboard spans the full width at the bottom of the screen layout and starts
		// hidden until showCustomKeyboard.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
																				   ViewGroup.LayoutParams.WRAP_CONTENT);
	    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		RelativeLayout screenLayout = (RelativeLayout)findViewById(R.id.ScreenLayout);
		screenLayout.addView(mKoreanKeyboard, layoutParams);

		mKoreanKeyboard.setVisibility(View.GONE);
	}

	public void initSoftKeyboard()
	{
		mKeyboardToolBar = findViewById(R.id.KeyboardToolbar);
		// INVISIBLE rather than GONE keeps the toolbar's space; isShowKeyboard treats the keyboard
		// as shown only when it is VISIBLE.
		mKeyboardToolBar.setVisibility(View.INVISIBLE);

		mKeyboardEditText = (EditText)findViewById(R.id.KeyboardEditText);
		mKeyboardEditText.setSingleLine(true);
		mKeyboardEditText.setLines(1);
		// NO_EXTRACT_UI keeps the IME from covering the screen with its full-screen edit box in
		// landscape; key events reach onKey through the listener set next.
		mKeyboardEditText.setImeOptions(EditorInfo.IME_ACTION_NONE|EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		mKeyboardEditText.setOnKeyListener(this);
		mKeyboardEditText.setTextSize(10f);
		mKeyboardEditText.setLinksClickable(false);
		mKeyboardEditText.setHighlightColor(0);

		Button customKeyButton = (Button)findViewById(R.id.CustomKeyboardButton);
		customKeyButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				switchCustomKeyboard();
			}
		});

		Button closeButton = (Button)findViewById(R.id.KeyboardHideButton);
		closeButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				hideSystemKeyboard();
			}
		});
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		// Only the system menu button gets this menu; item ids are the SYSTEM_MENU constants,
		// which onContextItemSelected and processSystemAction switch on.
		if(v == mSystemMenuButton)
		{
			menu.setHeaderTitle("System");
			menu.add(0, SYSTEM_MENU_DISCONNECT, 0, R.string.system_disconnect);

			// The lock item is added only for Windows servers; disconnect, reboot, shutdown and
			// help are always listed.
			if(mServerOS == CrazyRemoteNative.R2_SERVER_WINDOW)
				menu.add(0, SYSTEM_MENU_LOCK, 0, R.string.system_lock);
			menu.add(0, SYSTEM_MENU_REBOOT, 0, R.string.system_reboot);
			menu.add(0, SYSTEM_MENU_SHUTDOWN, 0, R.string.system_shutdown);
			menu.add(0, SYSTEM_MENU_HELP, 0, R.string.system_help);
		}
	}

	/**
	 * Builds the guide dialog once and reuses it; the checkbox shows the inverse of
	 * mNotShowHelpGuide, and closing saves the choice globally. Any exception is printed and the
	 * session goes on without the guide.
	 */
	public void showHelpDialog()
	{
		try
		{
			if(mHelpDialog == null)
			{
				mHelpDialog = new Dialog(this);
				mHelpDialog.setTitle(R.string.guide_title);
				mHelpDialog.setContentView(R.layout.guidepopup);
				Button closeButton = (Button)mHelpDialog.findViewById(R.id.CloseHelpButton);
				final CheckBox showHelpCheckBox = (CheckBox)mHelpDialog.findViewById(R.id.ShowHelpCheckBox);
				showHelpCheckBox.setChecked(!PersistentDataManager.mNotShowHelpGuide);
				final SessionActivity activity = this;
				closeButton.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						PersistentDataManager.mNotShowHelpGuide = !showHelpCheckBox.isChecked();
						PersistentDataManager.saveGlobalOption(activity);
						mHelpDialog.cancel();
					}
				});
			}
			mHelpDialog.show();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * These values serve as context-menu item ids and as the action tag on the confirm dialog's OK
	 * button.
	 */
	private static final int SYSTEM_MENU_DISCONNECT = 0;
    private static final int SYSTEM_MENU_LOCK = 1;
    private static final int SYSTEM_MENU_REBOOT = 2;
    private static final int SYSTEM_MENU_SHUTDOWN = 3;
    private static final int SYSTEM_MENU_HELP = 4;

	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		// Disconnect, lock, reboot and shutdown go through a confirm dialog; help opens straight
		// away. Returning true marks every item as handled.
		switch(item.getItemId())
		{
			case SYSTEM_MENU_DISCONNECT:
				showConfirmDialog(getString(R.string.confirm_disconnect), SYSTEM_MENU_DISCONNECT);
				break;

			case SYSTEM_MENU_LOCK:
				showConfirmDialog(getString(R.string.confirm_lock), SYSTEM_MENU_LOCK);
				break;

			case SYSTEM_MENU_REBOOT:
				showConfirmDialog(getString(R.string.confirm_reboot), SYSTEM_MENU_REBOOT);
				break;

			case SYSTEM_MENU_SHUTDOWN:
				showConfirmDialog(getString(R.string.confirm_shutdown), SYSTEM_MENU_SHUTDOWN);
				break;

			case SYSTEM_MENU_HELP:
				showHelpDialog();
				break;
		}
		return true;
	}

	/**
	 * When relative mode turns on, the controller first resets its relative pointer so motion
	 * starts from a known point.
	 */
	public void toggleRelativeMouseMode()
	{
		mRelativeMouseOn = !mRelativeMouseOn;

		if(mRelativeMouseOn == true)
			getScreenController().onInitRelativeMousePos();
		validateCurrentState();
	}

	public void setRelativeMouseMode(boolean flag)
	{
		mRelativeMouseOn = flag;
		if(mRelativeMouseOn == true)
			getScreenController().onInitRelativeMousePos();
		validateCurrentState();
	}

	/**
	 * Opens whichever keyboard was used last, remembers whether the menu bar was showing, then
	 * hides the bar without the hint toast.
	 */
	public void showSystemKeyboard()
	{
		if(mCustomKeyboardShow == true)
		{
			showCustomKeyboard();
		}
		else
		{
			showSoftKeyboard();
		}

        mPrevMainMenuBarStatus = mShowMainMenuBar;
        hideMainMenuBar(false);
	}

	public void showCustomKeyboard()
	{
		// The control overlay is closed so it does not sit on top of the keyboard, and the
		// keyboard's modifier keys are synced with the current latched state.
		showControlMenu(false);
		mCustomKeyboardShow = true;
		mKoreanKeyboard.setVisibility(View.VISIBLE);
		mKoreanKeyboard.setCurrentKeyState(RemoteKeyStateManager.isShiftKeyPressed(),
										   RemoteKeyStateManager.isAltKeyPressed(),
										   RemoteKeyStateManager.isCtrlKeyPressed(),
										   RemoteKeyStateManager.isWinKeyPressed());
		validateCurrentState();
	}

	public void showSoftKeyboard()
	{
		showControlMenu(false);

		mCustomKeyboardShow = false;
		mKeyboardToolBar.setVisibility(View.VISIBLE);
		mKeyboardEditText.setInputType(InputType.TYPE_CLASS_TEXT);
		// The edit text must hold focus before showSoftInput, because the input method shows only
		// for the focused view.
		mKeyboardEditText.requestFocus();

		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(mKeyboardEditText, 0);

		showLongToastMessage(R.string.softkeyboard_help);
		validateCurrentState();
	}

	public void makeControlView()
	{
		RelativeLayout layout = (RelativeLayout)findViewById(R.id.ScreenLayout);
		mControlViewLayout = new ControlViewLayout(this);
		mControlViewLayout.setBackgroundColor(Color.TRANSPARENT);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.ABOVE, R.id.MainMenuBar);
		layout.addView(mControlViewLayout, params);

		mControlViewLayout.setVisibility(View.GONE);
	}

	public void makeDisplayMenu()
	{
		// Width is 30 raw pixels while height is 50 density-independent pixels, e.g. 100 px at
		// density 2.0.
		int minwidth = 30;
		float scale = getResources().getDisplayMetrics().density;
		int minheight = (int)(50 * scale);

		TableRow tablerow = (TableRow)findViewById(R.id.DisplayMenuTableRow);

		CustomImageButton backbutton = new CustomImageButton(this);
		backbutton.setMinimumSize(minwidth, minheight);
		backbutton.setImageResource(R.drawable.menu_back);
		tablerow.addView(backbutton);
		backbutton.setClickable(true);
		backbutton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				showMainMenu();
			}
		});

		mWorkModeButton = new CustomImageButton(this);
		mWorkModeButton.setMinimumSize(minwidth, minheight);
		mWorkModeButton.setImageResources(R.drawable.menu_workmode, R.drawable.menu_workmode_on);
		tablerow.addView(mWorkModeButton);
		mWorkModeButton.setClickable(true);
		mWorkModeButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				changeScreenMode(CrazyRemoteCommon.ScreenMode.WORK);
			}
		});

		mEntLowModeButton = new CustomImageButton(this);
		mEntLowModeButton.setMinimumSize(minwidth, minheight);
		mEntLowModeButton.setImageResources(R.drawable.menu_entmode, R.drawable.menu_entmode_on);
		tablerow.addView(mEntLowModeButton);
		mEntLowModeButton.setClickable(true);
		mEntLowModeButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				changeScreenMode(CrazyRemoteCommon.ScreenMode.ENTERTAINMENT_LOW);
			}
		});

		mEntFullModeButton = new CustomImageButton(this);
		mEntFullModeButton.setMinimumSize(minwidth, minheight);
		mEntFullModeButton.setImageResources(R.drawable.menu_entfullmode, R.drawable.menu_entfullmode_on);
		tablerow.addView(mEntFullModeButton);
		mEntFullModeButton.setClickable(true);
		mEntFullModeButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				changeScreenMode(CrazyRemoteCommon.ScreenMode.ENTERTAINMENT_FULL);
			}
		});

		CustomImageButton switchbutton = new CustomImageButton(this);
		switchbutton.setMinimumSize(minwidth, minheight);
		switchbutton.setImageResource(R.drawable.menu_dualsplit);
		tablerow.addView(switchbutton);
		switchbutton.setClickable(true);
		switchbutton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				switchRemoteMonitor();
			}
		});

		CustomImageButton dualallbutton = new CustomImageButton(this);
		dualallbutton.setMinimumSize(minwidth, minheight);
		dualallbutton.setImageResource(R.drawable.menu_dualplus);
		tablerow.addView(dualallbutton);
		dualallbutton.setClickable(true);
		dualallbutton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// -1 selects all monitors at once; this button and the switch button both show a
				// toast with the result.
				selectRemoteMonitor(-1, true);
			}
		});

		CustomImageButton hidemenubar = new CustomImageButton(this);
		hidemenubar.setMinimumSize(minwidth, minheight);
		hidemenubar.setImageResource(R.drawable.menu_hide);
		tablerow.addView(hidemenubar);
		hidemenubar.setClickable(true);
		hidemenubar.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				hideMainMenuBar(true);
			}
		});

		// Two-state icon: the second image shows while validateCurrentState sets the button on
		// because rotation is locked.
		mRotationLockButton = new CustomImageButton(this);
		mRotationLockButton.setMinimumSize(minwidth, minheight);
		mRotationLockButton.setImageResources(R.drawable.menu_rotate, R.drawable.menu_rotate_lock);
		tablerow.addView(mRotationLockButton);
		mRotationLockButton.setClickable(true);
		mRotationLockButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				toggleRotationLock();
			}
		});

		mFitWindowButton = new CustomImageButton(this);
		mFitWindowButton.setMinimumSize(minwidth, minheight);
		mFitWindowButton.setImageResources(R.drawable.menu_fitwindow, R.drawable.menu_fitwindow_on);
		tablerow.addView(mFitWindowButton);
		mFitWindowButton.setClickable(true);
		mFitWindowButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				toggleFitWindow();
			}
		});
	}

	public void makeMainMenu()
	{
        int minwidth = 30;
		float scale = getResources().getDisplayMetrics().density;
		int minheight = (int)(50 * scale);

		TableRow menubartablerow = (TableRow)findViewById(R.id.MainMenuTableRow);

		// The mouse button indicators are not clickable; they are reached through
		// getMouseLeftButton and similar getters.
		mMouseLeftButton = new CustomImageButton(this);
        mMouseLeftButton.setMinimumSize(minwidth, minheight);
        mMouseLeftButton.setImageResources(R.drawable.menu_leftbutton, R.drawable.menu_leftbutton_on);
        mMouseLeftButton.setClickable(false);
		menubartablerow.addView(mMouseLeftButton);

		mMouseRightButton = new CustomImageButton(this);
		mMouseRightButton.setMinimumSize(minwidth, minheight);
		mMouseRightButton.setImageResources(R.drawable.menu_rightbutton, R.drawable.menu_rightbutton_on);
		mMouseRightButton.setClickable(false);
		menubartablerow.addView(mMouseRightButton);

		mMouseMiddleButton = new CustomImageButton(this);
		mMouseMiddleButton.setMinimumSize(minwidth, minheight);
		mMouseMiddleButton.setImageResources(R.drawable.menu_middlebutton, R.drawable.menu_middlebutton_on);
		mMouseMiddleButton.setClickable(false);
		menubartablerow.addView(mMouseMiddleButton);
		// The middle-button indicator starts hidden; validateMainMenuOrientation shows it only in
		// landscape.
		mMouseMiddleButton.setVisibility(View.GONE);

		CustomImageButton displaybutton = new CustomImageButton(this);
		displaybutton.setMinimumSize(minwidth, minheight);
		displaybutton.setImageResources(R.drawable.menu_screen, R.drawable.menu_screen_on);
		menubartablerow.addView(displaybutton);
		displaybutton.setClickable(true);
		displaybutton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				showDisplayMenu();
			}
		});

		mControlToggleButton = new CustomImageButton(this);
		mControlToggleButton.setMinimumSize(minwidth, minheight);
		mControlToggleButton.setImageResources(R.drawable.menu_control, R.drawable.menu_control_on);
		menubartablerow.addView(mControlToggleButton);
		mControlToggleButton.setClickable(true);
		mControlToggleButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				toggleControlMenu();
			}
		});

		CustomImageButton inputbutton = new CustomImageButton(this);
        inputbutton.setMinimumSize(minwidth, minheight);
        inputbutton.setImageResources(R.drawable.menu_keyboard, R.drawable.menu_keyboard_on);
		menubartablerow.addView(inputbutton);
		inputbutton.setClickable(true);
		inputbutton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				showSystemKeyboard();
			}
		});

		CustomImageButton mousebutton = new CustomImageButton(this);
		mousebutton.setMinimumSize(minwidth, minheight);
		mousebutton.setImageResources(R.drawable.menu_mouse, R.drawable.menu_mouse_on);
		menubartablerow.addView(mousebutton);
		mousebutton.setClickable(true);
		mousebutton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				toggleRelativeMouseMode();
			}
		});

		CustomImageButton optionbutton = new CustomImageButton(this);
		optionbutton.setMinimumSize(minwidth, minheight);
		optionbutton.setImageResources(R.drawable.menu_option, R.drawable.menu_option_on);
		menubartablerow.addView(optionbutton);
		optionbutton.setClickable(true);
		optionbutton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				showStatusAndOptionActivity();
			}
		});

		mSystemMenuButton = new CustomImageButton(this);
		mSystemMenuButton.setMinimumSize(minwidth, minheight);
        mSystemMenuButton.setImageResources(R.drawable.menu_system, R.drawable.menu_system_on);
		menubartablerow.addView(mSystemMenuButton);
		mSystemMenuButton.setClickable(true);
		mSystemMenuButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The button registers itself for the context menu on each click and opens it,
				// which calls onCreateContextMenu with this button as the view.
				registerForContextMenu(v);
				v.showContextMenu();
			}
		});
	}

	public SessionActivityHandler getHandler()
	{
		return mSessionHandler;
	}

	public void showMainMenu()
	{
		// Switches back from the display menu and closes and resets the control overlay.
		findViewById(R.id.MainMenu).setVisibility(View.VISIBLE);
		findViewById(R.id.DisplayMenu).setVisibility(View.INVISIBLE);
		mControlViewLayout.hideAndClearState();
	}

	public void hideSystemKeyboard()
	{
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the input method using the edit text's window token, then hides the toolbar;
		// mCustomKeyboardShow is not changed.
		imm.hideSoftInputFromWindow(mKeyboardEditText.getWindowToken(), 0);

		mKeyboardToolBar.setVisibility(View.INVISIBLE);
		validateCurrentState();
	}

	public void showStatusAndOptionActivity()
	{
		Intent intent = new Intent(getApplicationContext(), StatusActivity.class);
		intent.putExtra(CrazyRemoteCommon.mConnectionOptionKey, mConnectionOption.uuid);
		intent.putExtra(CrazyRemoteCommon.mNativeRefIDKey, mNativeRefID);
		// The clone is taken before launching so onCheckChangeOption can compare the edited
		// options with their earlier values when this activity resumes.
		mBackupConnectionInfo = mConnectionOption.clone();
		startActivityForResult(intent, CrazyRemoteCommon.ACTIVITY_COMPUTERSTATUS_RESULT);
	}

	public void showDisplayMenu()
	{
		findViewById(R.id.DisplayMenu).setVisibility(View.VISIBLE);
		findViewById(R.id.MainMenu).setVisibility(View.INVISIBLE);
	}

	public void toggleControlMenu()
	{
		// Flips the toggle button and makes the overlay's visibility follow it; showControlMenu
		// sets the same pair to a given value.
		mControlToggleButton.setOn(!mControlToggleButton.isOn());
		if(mControlToggleButton.isOn() == true)
			mControlViewLayout.setVisibility(View.VISIBLE);
		else
			mControlViewLayout.setVisibility(View.GONE);
	}

	public void showControlMenu(boolean flag)
	{
		mControlToggleButton.setOn(flag);
		if(mControlToggleButton.isOn() == true)
			mControlViewLayout.setVisibility(View.VISIBLE);
		else
			mControlViewLayout.setVisibility(View.GONE);
	}

	public SessionScreenView getRemoteScreenView()
	{
		return mRemoteScreenView;
	}

	public void onRequestRender()
	{
		mRemoteScreenView.requestRender();
	}

	public void onDisconnected()
	{
		// Only finishes the activity; closing the native connection happens in onDestroy.
		finish();
	}


	public void startConnection()
	{
		// Session requests are sent before the timer thread starts.
		initConnectSession();
		Log.i("[CR]", "> initConnectSession");

		mSessionTimer = new SessionTimer(this);
		mSessionTimer.start();
		Log.i("[CR]", "> session timer start.");
	}

	public void initConnectSession()
	{
		// Setup sequence: cache the server's codec and mode support in static flags on
		// CrazyRemoteNative, start the session, ask for monitor info, select a monitor, then send
		// input options, display size and, if audio is on, the audio format.
		if(CrazyRemoteCommon.isLiteVersion() && (MainTitleActivity.mTrialExpired == true))
			mConnectionOption.useAudio = false;

		CrazyRemoteNative.mServerSupportMpeg4 = CrazyRemoteNative.r2IsServerSupportMpeg4(mNativeRefID);
		CrazyRemoteNative.mServerSupportWorkMode = CrazyRemoteNative.r2IsServerSupportWorkMode(mNativeRefID);
		CrazyRemoteNative.mServerSupportWMV = CrazyRemoteNative.r2IsServerSupportWMV(mNativeRefID);
		CrazyRemoteNative.mServerSupportAAC = CrazyRemoteNative.r2IsServerSupportAAC(mNativeRefID);
		CrazyRemoteNative.mServerSupportPCM = CrazyRemoteNative.r2IsServerSupportPCM(mNativeRefID);
		CrazyRemoteNative.mServerSupportMP2 = CrazyRemoteNative.r2IsServerSupportMP2(mNativeRefID);

		CrazyRemoteNative.r2SendSessionStart(mNativeRefID);

		CrazyRemoteNative.r2SendGetMonitorInfo(mNativeRefID);

		// Dual-split profiles start on monitor 0, others on all monitors (-1); no toast is shown
		// during setup.
		if(mConnectionOption.dualsplit == true)
			selectRemoteMonitor(0, false);
		else
			selectRemoteMonitor(-1, false);

		CrazyRemoteNative.r2SendRequestOption(mNativeRefID, mConnectionOption.mouseRelativeMode, mConnectionOption.supportDriver,
											  mConnectionOption.mouseCapture,
											  mConnectionOption.overlayOccupation);

		CrazyRemoteNative.r2SendChangeDisplay(mNativeRefID, 0, mConnectionOption.resolutionWidth, mConnectionOption.resolutionHeight, 32);

		// The player is created and started before the format request is sent to the server.
		if(mConnectionOption.useAudio == true)
		{
			RemoteOption remoteOption = new RemoteOption();
			remoteOption.makeRemoteAudioOption(mConnectionOption, mServerOS);
			initAudio(remoteOption);
			CrazyRemoteNative.r2SendRequestAudioFormat(mNativeRefID, remoteOption);
		}
	}

	public void startNewSession()
	{
		// Repeats initConnectSession's requests for a new server session, without the trial check
		// and without creating a new audio player, then lets the active controller react to the
		// new session.
		CrazyRemoteNative.mServerSupportMpeg4 = CrazyRemoteNative.r2IsServerSupportMpeg4(mNativeRefID);
		CrazyRemoteNative.mServerSupportWorkMode = CrazyRemoteNative.r2IsServerSupportWorkMode(mNativeRefID);
		CrazyRemoteNative.mServerSupportWMV = CrazyRemoteNative.r2IsServerSupportWMV(mNativeRefID);
		CrazyRemoteNative.mServerSupportAAC = CrazyRemoteNative.r2IsServerSupportAAC(mNativeRefID);
		CrazyRemoteNative.mServerSupportPCM = CrazyRemoteNative.r2IsServerSupportPCM(mNativeRefID);
		CrazyRemoteNative.mServerSupportMP2 = CrazyRemoteNative.r2IsServerSupportMP2(mNativeRefID);

		CrazyRemoteNative.r2SendSessionStart(mNativeRefID);

		CrazyRemoteNative.r2SendGetMonitorInfo(mNativeRefID);

		if(mConnectionOption.dualsplit == true)
			selectRemoteMonitor(0, false);
		else
			selectRemoteMonitor(-1, false);

		CrazyRemoteNative.r2SendRequestOption(mNativeRefID, mConnectionOption.mouseRelativeMode, mConnectionOption.supportDriver,
											  mConnectionOption.mouseCapture,
											  mConnectionOption.overlayOccupation);

		CrazyRemoteNative.r2SendChangeDisplay(mNativeRefID, 0, mConnectionOption.resolutionWidth, mConnectionOption.resolutionHeight, 32);

		if(mConnectionOption.useAudio == true)
		{
			RemoteOption remoteOption = new RemoteOption();
			remoteOption.makeRemoteAudioOption(mConnectionOption, mServerOS);
			CrazyRemoteNative.r2SendRequestAudioFormat(mNativeRefID, remoteOption);
		}

		getScreenController().onNewSession();
	}

	public void initAudio(RemoteOption option)
	{
		// Replaces the field with a new player; onCheckChangeOption calls stopAudio first so the
		// previous one is joined. Init or start errors are logged and toasted, not thrown.
		mRemoteAudioPlay = new RemoteAudioPlay(this, mNativeRefID);
		try
		{
			mRemoteAudioPlay.initAudio(option.channels, option.samplerate);
			mRemoteAudioPlay.startAudio();
		}
		catch(Exception e)
		{
			Log.e("[CR]", "> start audio error : " + e.getMessage());
			showLongToastMessage("Audio device init error : " + e.getMessage());
		}
	}

	/**
	 * Stops and waits up to 10 seconds for the player thread, then clears the field even if that
	 * failed, so later calls find nothing to stop.
	 */
	public void stopAudio()
	{
		try
		{
			if(mRemoteAudioPlay != null)
			{
				mRemoteAudioPlay.stopAudio();
				mRemoteAudioPlay.join(10000);
			}
		}
		catch(Exception e)
		{
			Log.i("[CR]", "> failed to join the remote audio play." + e.toString());
		}
		mRemoteAudioPlay = null;
	}

	public boolean isShowMainMenu()
	{
		return mShowMainMenuBar;
	}

	public void toggleMainMenuBar()
	{
		mShowMainMenuBar = !mShowMainMenuBar;
		validateCurrentState();
	}

	public void showMainMenuBar()
	{
		mShowMainMenuBar = true;
		validateCurrentState();
	}

	/**
	 * The hint toast is shown only when the user hides the bar from the menu; keyboard code passes
	 * false.
	 */
	public void hideMainMenuBar(boolean showhelp)
	{
		mShowMainMenuBar = false;
		if(showhelp == true)
			showLongToastMessage(R.string.menubar_showhelp);
		validateCurrentState();
	}

	public void toggleRotationLock()
	{
		mRotationLock = !mRotationLock;
		checkRotationLock();
		validateCurrentState();
	}

	public void toggleFitWindow()
	{
		// Uses the view centre as the anchor, e.g. (400, 240) for an 800x480 view.
		toggleFitWindow(mRemoteScreenView.getWidth() * 0.5f, mRemoteScreenView.getHeight() * 0.5f);
	}

	public void toggleFitWindow(float cx, float cy)
	{
		// When the picture is fitted or scaled below its native size, this returns to a fixed
		// scale around the anchor; otherwise it fits the picture to the window. A redraw is asked
		// for only when the controller reports a change.
		if(getRemoteScreenData().mFitWindow == true || getRemoteScreenData().mSmallScaled == true)
		{
			if(getScreenController().onFixedWindow(cx, cy) == true)
				onRequestRender();
		}
		else
		{
			if(getScreenController().onFitWindow() == true)
				onRequestRender();
		}
	}

	public void switchRemoteMonitor()
	{
		// Cycles through monitors: all (-1) goes to 0, and the last index wraps to 0, e.g. with
		// two monitors 0 becomes 1 and 1 becomes 0.
		if(mCurrentMonitorIndex == -1)
			selectRemoteMonitor(0, true);
		else
		{
			if(mCurrentMonitorIndex + 1 >= mRemoteMonitorCount)
				selectRemoteMonitor(0, true);
			else
				selectRemoteMonitor(mCurrentMonitorIndex + 1, true);
		}
	}

	public void selectRemoteMonitor(int monitorIndex, boolean showMessage)
	{
		// The switch request is sent even when only one monitor is known; the count only changes
		// which toast appears.
		mCurrentMonitorIndex = monitorIndex;
		CrazyRemoteNative.r2SendSwitchMonitor(mNativeRefID, mCurrentMonitorIndex);

		if(showMessage == true)
		{
			if(mRemoteMonitorCount <= 1)
				showShortToastMessage(R.string.error_nodual);
			else
			{
				if(mCurrentMonitorIndex == -1)
					showShortToastMessage("Monitor : All");
				else
					showShortToastMessage("Monitor : " + mCurrentMonitorIndex);
			}
		}
	}

	public CrazyRemoteCommon.ScreenMode getScreenMode()
	{
		return mScreenMode;
	}

	public void changeScreenMode(CrazyRemoteCommon.ScreenMode mode)
	{
		// Reselecting the current mode does nothing, with no toast and no controller restart.
		if(mScreenMode == mode)
			return;

		// An expired Lite trial turns any request into WORK; the same-mode check above used the
		// requested mode, so asking for an entertainment mode while in WORK still restarts WORK
		// and shows both toasts.
		if(CrazyRemoteCommon.isLiteVersion() && (MainTitleActivity.mTrialExpired == true))
		{
			mode = CrazyRemoteCommon.ScreenMode.WORK;
			showLongToastMessage(R.string.trial_expired);
		}


		if(mode == CrazyRemoteCommon.ScreenMode.ENTERTAINMENT_FULL)
		{
			// Without ARMv7 support the mode stays as it was and only the message is shown.
			if(mSupportARM7 == false)
			{
				showLongToastMessage(R.string.notsupport_entfull);
				return;
			}
		}

		mScreenMode = mode;
		switch(mScreenMode)
		{
			case WORK:
				showShortToastMessage(R.string.screenmode_work);
				break;

			case ENTERTAINMENT_FULL:
				showShortToastMessage(R.string.screenmode_entfull);
				break;

			case ENTERTAINMENT_LOW:
				showShortToastMessage(R.string.screenmode_entlow);
				break;
		}

		// getScreenController already reflects the new mode, so it is the new mode's controller
		// that is started.
		getScreenController().onStart();
		validateCurrentState();
	}

	/**
	 * Brings the mode and rotation buttons and the menu bar in line with the fields, then lets the
	 * active controller validate and asks for a redraw; it needs the menus built by initView.
	 */
	public void validateCurrentState()
	{
		mWorkModeButton.setOn(mScreenMode == CrazyRemoteCommon.ScreenMode.WORK);
		mEntFullModeButton.setOn(mScreenMode == CrazyRemoteCommon.ScreenMode.ENTERTAINMENT_FULL);
		mRotationLockButton.setOn(mRotationLock);
		mEntLowModeButton.setOn(mScreenMode == CrazyRemoteCommon.ScreenMode.ENTERTAINMENT_LOW);

		mMainMenuBar.setVisibility(mShowMainMenuBar ? View.VISIBLE : View.GONE);

		getScreenController().onValidate();
		onRequestRender();
	}

	public void sendKeyType(int keycode)
	{
		CrazyRemoteNative.r2SendKeyType(mNativeRefID, keycode);
	}

	public void sendCurrentKeyboardText()
	{
		// An empty field sends key code 13, the Windows virtual-key code for Enter; otherwise the
		// whole text goes as one string and the field is cleared.
		String text = mKeyboardEditText.getText().toString();

		if(text.length() == 0)
		{
			sendKeyType(13);
		}
		else
		{
			CrazyRemoteNative.r2SendString(mNativeRefID, text);
			mKeyboardEditText.setText("");
		}
	}

	public String getNativePacketParameter(long packetid, String key)
	{
		// The native call returns how many bytes it wrote into the shared buffer, and only that
		// many bytes are turned into the String.
		int datalength = CrazyRemoteNative.r2GetPacketParameter(packetid, key, mNotifyDataBuffer);
		return CrazyRemoteUtil.byteToString(mNotifyDataBuffer, datalength);
	}

	public void showSessionChangeDialog()
	{
		// A new dialog is made on each call; hideSessionChangeDialog cancels the one made most
		// recently.
		mSessionChangeDialog = new Dialog(this);
		mSessionChangeDialog.setTitle(R.string.confirm);
		mSessionChangeDialog.setContentView(R.layout.sessionchangedialog);
		mSessionChangeDialog.show();
	}

	public void hideSessionChangeDialog()
	{
		mSessionChangeDialog.cancel();
	}

	public void checkRemoteNotify()
	{
		// Takes at most one notification per call, so with working() checking once a second a
		// backlog is handled one message per second.
		if(CrazyRemoteNative.r2GetNotifyQueueDataSize(mNativeRefID) != 0)
		{
			long notifypacketid = CrazyRemoteNative.r2GetNotifyPacketData(mNativeRefID);
			if(notifypacketid != 0)
			{
				String notifyMesg = getNativePacketParameter(notifypacketid, "notify");
				Log.d("[CR]", "> ######### server notify message : " + notifyMesg);

				if(notifyMesg.equalsIgnoreCase("error") == true)
				{
					// The error code is parsed without a local try, so a value that cannot be
					// parsed throws out of this method.
					int errorCode = Integer.parseInt(getNativePacketParameter(notifypacketid, "errcode"));
					showLongToastMessage("ErrorCode:" + errorCode);
				}

				else if(notifyMesg.equalsIgnoreCase("session") == true)
				{
					int flag = 0;
					int session = 0;

					try
					{
						// Missing or unparsable flag and session values stay 0; flag 0 opens the
						// session-change dialog, and any other value closes it and starts the new
						// session.
						flag = Integer.parseInt(getNativePacketParameter(notifypacketid, "flag"));
					}
					catch(Exception e)
					{
					}

					try
					{
						session = Integer.parseInt(getNativePacketParameter(notifypacketid, "session"));
					}
					catch(Exception e0)
					{
					}

					if(flag == 0)
					{
						showSessionChangeDialog();
					}
					else
					{
						hideSessionChangeDialog();
						startNewSession();
					}
				}
				else if(notifyMesg.equalsIgnoreCase("logon") == true)
				{
					int logon = 0;
					try
					{
						logon = Integer.parseInt(this.getNativePacketParameter(notifypacketid, "logon"));
					}
					catch(Exception e)
					{

					}
				}
				else if(notifyMesg.equalsIgnoreCase("showcrkey") == true)
				{

				}

				// The packet is freed after every handled message type, including unrecognised
				// ones.
				CrazyRemoteNative.r2FreePacket(notifypacketid);
			}
		}
	}

	public void working()
	{
		try
		{
			boolean bDirty = false;
			long currentTime = System.currentTimeMillis();

			if(mNativeRefID == 0)
			{
				return;
			}	
			
			// finish() does not end this tick; the rest of the step still runs with the same
			// handle.
			if(CrazyRemoteNative.r2IsConnected(mNativeRefID) == 0)
				onDisconnected();

			bDirty = getScreenController().onWorking(currentTime);
			if(bDirty == true)
			{
				// The first frame the controller marks dirty counts as the first screen image and
				// applies the profile's relative-mouse setting once.
				if(mWaitingFirstReceivedScreenImage == true)
				{
					onFirstScreenImageReceived();
					mWaitingFirstReceivedScreenImage = false;
				}
			}

			if(currentTime - mCheckNotifyTime > 1000)
			{
				checkRemoteNotify();
				mCheckNotifyTime = currentTime;
			}

			// About every 33 ms (roughly 30 times a second) monitor data and the cursor are read
			// again, even when no frame arrived.
			if(currentTime - mPreviousCacheTime > 33)
			{
				CrazyRemoteNative.r2GetRemoteVirtualScreenOrigin(mNativeRefID, mRemoteVirtualScreenOrigin);
				mRemoteMonitorCount = CrazyRemoteNative.r2GetRemoteMonitorCount(mNativeRefID);

				CrazyRemoteNative.r2GetRemoteMouseInfo(mNativeRefID, mRemoteMouseInfo);

				// Converts the cursor to coordinates on the shown area: with origin (-1920, 0) and
				// remote cursor (100, 50) the local position is (2020, 50).
				mRemoteScreenData.mRemoteMousePosition.x = mRemoteMouseInfo[0] - mRemoteVirtualScreenOrigin[0];
				mRemoteScreenData.mRemoteMousePosition.y = mRemoteMouseInfo[1] - mRemoteVirtualScreenOrigin[1];
				mRemoteScreenData.mRemoteMouseVisible = (mRemoteMouseInfo[2] == 1);

				// A cursor that moved or changed visibility marks the frame dirty, so the cursor
				// overlay is redrawn even without new screen data.
				if( (mPrevMousePosition.x != mRemoteScreenData.mRemoteMousePosition.x) ||
					(mPrevMousePosition.y != mRemoteScreenData.mRemoteMousePosition.y) ||
					(mPrevMouseVisible != mRemoteScreenData.mRemoteMouseVisible))
				{
					bDirty = true;
				}

				mPrevMousePosition.x = mRemoteScreenData.mRemoteMousePosition.x;
				mPrevMousePosition.y = mRemoteScreenData.mRemoteMousePosition.y;
				mPrevMouseVisible = mRemoteScreenData.mRemoteMouseVisible;
				// The shown remote resolution is copied into the profile's status fields on each
				// refresh.
				mConnectionOption.status_resolutionwidth = mRemoteScreenData.mRemoteScreenWidth;
				mConnectionOption.status_resolutionheight = mRemoteScreenData.mRemoteScreenHeight;
				mPreviousCacheTime = currentTime;
			}

			if(bDirty == true)
				mRemoteScreenView.requestRender();
		}
		catch (Exception e)
		{
			// Any exception in a tick is logged and swallowed, so the next tick still runs.
			Log.d("[CR]", "> $ working error " + e.toString());
		}
	}

	public void onFirstStarting()
	{
		// A saved WORK mode restores WORK; any other saved value starts ENTERTAINMENT_LOW, never
		// ENTERTAINMENT_FULL.
		if(mConnectionOption.screenMode == CrazyRemoteCommon.ScreenMode.WORK.ordinal())
			changeScreenMode(CrazyRemoteCommon.ScreenMode.WORK);
		else
			changeScreenMode(CrazyRemoteCommon.ScreenMode.ENTERTAINMENT_LOW);

		mCustomKeyboardShow = mConnectionOption.customKeyboard;
	}

	public void onFirstScreenImageReceived()
	{
		setRelativeMouseMode(mConnectionOption.mouseRelativeMode);
	}

	public void onScreenViewSizeChanged(int w, int h)
	{
		// Only a non-zero size that differs from the last one restarts anything, e.g. 1280x720
		// turning into 720x1280 on rotation; a 0x0 size is stored but starts nothing.
		boolean bChangedSize = false;

		if(mClientScreenSize.width != w || mClientScreenSize.height != h)
			bChangedSize = true;

		mClientScreenSize.width = w;
		mClientScreenSize.height = h;
		if(w != 0 && h != 0 && bChangedSize == true)
		{
			if(mFirstStarting == true)
				onFirstStarting();
			else
				getScreenController().onStart();
			mFirstStarting = false;
		}
		Log.i("[CR]", "> # ViewSize is changed=" + w + "x" + h + ")");
		// The state is refreshed on every size report, whether or not the size changed.
		validateCurrentState();
	}

	public CGSize getClientScreenSize()
	{
		return mClientScreenSize;
	}

	public CGPoint getClientFrameOrigin()
	{
		return mClientFrameOrigin;
	}


	public ScreenController getScreenController()
	{
		// Both entertainment modes share one controller; WORK and NOT_YET use the work controller.
		if(mScreenMode == CrazyRemoteCommon.ScreenMode.ENTERTAINMENT_FULL || mScreenMode == CrazyRemoteCommon.ScreenMode.ENTERTAINMENT_LOW)
			return mEntModeController;
		return mWorkModeController;
	}

	// Key codes here are Windows virtual-key codes (16 shift, 17 ctrl, 18 alt, 91 win).
	@Override
	public void onCustomKeyboardDown(View view, int keyCode)
	{
		// Shift, Ctrl, Alt and Win are sent down only if they are not already latched, so a second
		// tap on a latched modifier sends no second key-down.
		if(keyCode == 16)
		{
			if(RemoteKeyStateManager.isShiftKeyPressed() == false)
				RemoteKeyStateManager.sendKeyDown(16);
		}
		else if(keyCode == 17)
		{
			if(RemoteKeyStateManager.isCtrlKeyPressed() == false)
				RemoteKeyStateManager.sendKeyDown(17);
		}
		else if(keyCode == 18)
		{
			if(RemoteKeyStateManager.isAltKeyPressed() == false)
				RemoteKeyStateManager.sendKeyDown(18);
		}
		else if(keyCode == 91)
		{
			if(RemoteKeyStateManager.isWinKeyPressed() == false)
				RemoteKeyStateManager.sendKeyDown(91);
		}
		else
		{
			RemoteKeyStateManager.sendKeyDown(keyCode);
		}
	}

	@Override
	public void onCustomKeyboardUp(View view, int keyCode)
	{
		// Modifiers act as toggles across two taps: the first tap sends key-down and here only
		// flips the flag to pressed; the second tap skips the key-down, sends key-up here and
		// flips the flag back. Other keys get a plain key-up.
		if(keyCode == 16)
		{
			if(RemoteKeyStateManager.isShiftKeyPressed() == true)
				RemoteKeyStateManager.sendKeyUp(16);
			RemoteKeyStateManager.setShiftKeyPressed(!RemoteKeyStateManager.isShiftKeyPressed());
			mKoreanKeyboard.setCurrentKeyState(RemoteKeyStateManager.isShiftKeyPressed(),
											   RemoteKeyStateManager.isAltKeyPressed(),
											   RemoteKeyStateManager.isCtrlKeyPressed(),
											   RemoteKeyStateManager.isWinKeyPressed());
		}
		else if(keyCode == 17)
		{
			if(RemoteKeyStateManager.isCtrlKeyPressed() == true)
				RemoteKeyStateManager.sendKeyUp(17);
			RemoteKeyStateManager.setCtrlKeyPressed(!RemoteKeyStateManager.isCtrlKeyPressed());
			mKoreanKeyboard.setCurrentKeyState(RemoteKeyStateManager.isShiftKeyPressed(),
											   RemoteKeyStateManager.isAltKeyPressed(),
											   RemoteKeyStateManager.isCtrlKeyPressed(),
											   RemoteKeyStateManager.isWinKeyPressed());
		}
		else if(keyCode == 18)
		{
			if(RemoteKeyStateManager.isAltKeyPressed() == true)
				RemoteKeyStateManager.sendKeyUp(18);
			RemoteKeyStateManager.setAltKeyPressed(!RemoteKeyStateManager.isAltKeyPressed());
			mKoreanKeyboard.setCurrentKeyState(RemoteKeyStateManager.isShiftKeyPressed(),
											   RemoteKeyStateManager.isAltKeyPressed(),
											   RemoteKeyStateManager.isCtrlKeyPressed(),
					 						   RemoteKeyStateManager.isWinKeyPressed());
		}
		else if(keyCode == 91)
		{
			if(RemoteKeyStateManager.isWinKeyPressed() == true)
				RemoteKeyStateManager.sendKeyUp(91);
			RemoteKeyStateManager.setWinKeyPressed(!RemoteKeyStateManager.isWinKeyPressed());
			mKoreanKeyboard.setCurrentKeyState(RemoteKeyStateManager.isShiftKeyPressed(),
											   RemoteKeyStateManager.isAltKeyPressed(),
											   RemoteKeyStateManager.isCtrlKeyPressed(),
											   RemoteKeyStateManager.isWinKeyPressed());
		}
		else
		{
			RemoteKeyStateManager.sendKeyUp(keyCode);
		}
	}

	public boolean isShowKeyboard()
	{
		// True when either the custom keyboard or the soft-keyboard toolbar is visible.
		return (mKoreanKeyboard.getVisibility() == View.VISIBLE || mKeyboardToolBar.getVisibility() == View.VISIBLE);
	}

	public boolean isShowKeyPad()
	{
		return false;
	}

	@Override
	public void onHideCustomKeyboard()
	{
		// Clearing the key state drops any latched modifiers when the keyboard closes.
		RemoteKeyStateManager.clearKeyState();
		mKoreanKeyboard.setVisibility(View.GONE);

		if(mPrevMainMenuBarStatus == true)
			showMainMenuBar();

		validateCurrentState();
	}

	@Override
	public void onRequestSoftKeyboard()
	{
		// Switches from the custom keyboard to the system one; showSoftKeyboard also sets
		// mCustomKeyboardShow to false, so the next keyboard request opens the soft keyboard.
		onHideCustomKeyboard();
		showSoftKeyboard();
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event)
	{
		// Only key-down events act: Enter sends the field's text, and the back key sends a
		// backspace when the field is empty. Returning false leaves every event to the view's
		// default handling.
		if(event.getAction() == KeyEvent.ACTION_DOWN)
		{
			if(keyCode == KeyEvent.KEYCODE_ENTER)
				sendCurrentKeyboardText();

			if(keyCode == KeyEvent.KEYCODE_BACK)
			{
				if(mKeyboardEditText.getText().length() == 0)
				{
					// Windows virtual-key code for backspace
					RemoteKeyStateManager.sendKeyType(8);
				}
			}
		}
		return false;
	}

	public void switchCustomKeyboard()
	{
		hideSystemKeyboard();
		showCustomKeyboard();
	}

	public void sendMouseMove(float x, float y)
	{
			// Adds the virtual-screen origin back to reach remote coordinates, the reverse of the
			// conversion in working(); fractions are truncated by the int casts.
			CrazyRemoteNative.r2SendMouseMove(mNativeRefID, (int)x + mRemoteVirtualScreenOrigin[0], (int)y + mRemoteVirtualScreenOrigin[1]);
	}

	public void sendMouseClick(float x, float y, MouseButton btnState)
	{
		// Only left and right clicks are sent with a position; any other button value sends
		// nothing.
		if(btnState == MouseButton.MOUSE_LBUTTON)
			CrazyRemoteNative.r2SendMouseMoveClick(mNativeRefID, (int)x + mRemoteVirtualScreenOrigin[0], (int)y + mRemoteVirtualScreenOrigin[1], CrazyRemoteNative.MOUSE_LBUTTON);
		if(btnState == MouseButton.MOUSE_RBUTTON)
			CrazyRemoteNative.r2SendMouseMoveClick(mNativeRefID, (int)x + mRemoteVirtualScreenOrigin[0], (int)y + mRemoteVirtualScreenOrigin[1], CrazyRemoteNative.MOUSE_RBUTTON);
	}

	public void sendMouseClick(MouseButton btnState)
	{
		if(btnState == MouseButton.MOUSE_LBUTTON)
			CrazyRemoteNative.r2SendMouseClick(mNativeRefID, CrazyRemoteNative.MOUSE_LBUTTON);
		if(btnState == MouseButton.MOUSE_RBUTTON)
			CrazyRemoteNative.r2SendMouseClick(mNativeRefID, CrazyRemoteNative.MOUSE_RBUTTON);
		if(btnState == MouseButton.MOUSE_MBUTTON)
			CrazyRemoteNative.r2SendMouseClick(mNativeRefID, CrazyRemoteNative.MOUSE_MBUTTON);
	}

    public void sendMouseDiffMove(float mx, float my)
    {
        // Relative deltas are sent without the origin offset, truncated toward zero.
        CrazyRemoteNative.r2SendMouseDiffMove(mNativeRefID, (int)mx, (int)my);
    }

	public void sendMouseDoubleClick(float x, float y, MouseButton btnState)
	{
		if(btnState == MouseButton.MOUSE_LBUTTON)
			CrazyRemoteNative.r2SendMouseMoveDblClick(mNativeRefID, (int)x + mRemoteVirtualScreenOrigin[0], (int)y + mRemoteVirtualScreenOrigin[1], CrazyRemoteNative.MOUSE_LBUTTON);
		if(btnState == MouseButton.MOUSE_RBUTTON)
			CrazyRemoteNative.r2SendMouseMoveDblClick(mNativeRefID, (int)x + mRemoteVirtualScreenOrigin[0], (int)y + mRemoteVirtualScreenOrigin[1], CrazyRemoteNative.MOUSE_RBUTTON);
		if(btnState == MouseButton.MOUSE_MBUTTON)
			CrazyRemoteNative.r2SendMouseMoveDblClick(mNativeRefID, (int)x + mRemoteVirtualScreenOrigin[0], (int)y + mRemoteVirtualScreenOrigin[1], CrazyRemoteNative.MOUSE_MBUTTON);
	}

	public void sendMouseDoubleClick(MouseButton btnState)
	{
		if(btnState == MouseButton.MOUSE_LBUTTON)
			CrazyRemoteNative.r2SendMouseDblClick(mNativeRefID, CrazyRemoteNative.MOUSE_LBUTTON);
		if(btnState == MouseButton.MOUSE_RBUTTON)
			CrazyRemoteNative.r2SendMouseDblClick(mNativeRefID, CrazyRemoteNative.MOUSE_RBUTTON);
		if(btnState == MouseButton.MOUSE_MBUTTON)
			CrazyRemoteNative.r2SendMouseDblClick(mNativeRefID, CrazyRemoteNative.MOUSE_MBUTTON);
	}

	/**
	 * Each press updates the held flag that resetMouseState checks.
	 */
	public void sendMouseDown(MouseButton btnState)
	{
		if(btnState == MouseButton.MOUSE_LBUTTON)
		{
			CrazyRemoteNative.r2SendMouseDown(mNativeRefID, CrazyRemoteNative.MOUSE_LBUTTON);
			mMouseLeftButtonDown = true;
		}
		if(btnState == MouseButton.MOUSE_RBUTTON)
		{
			CrazyRemoteNative.r2SendMouseDown(mNativeRefID, CrazyRemoteNative.MOUSE_RBUTTON);
			mMouseRightButtonDown = true;
		}
		if(btnState == MouseButton.MOUSE_MBUTTON)
		{
			CrazyRemoteNative.r2SendMouseDown(mNativeRefID, CrazyRemoteNative.MOUSE_MBUTTON);
			mMouseMiddleButtonDown = true;
		}
	}

	public void sendMouseUp(MouseButton btnState)
	{
		if(btnState == MouseButton.MOUSE_LBUTTON)
		{
			CrazyRemoteNative.r2SendMouseUp(mNativeRefID, CrazyRemoteNative.MOUSE_LBUTTON);
			mMouseLeftButtonDown = false;
		}
		if(btnState == MouseButton.MOUSE_RBUTTON)
		{
			CrazyRemoteNative.r2SendMouseUp(mNativeRefID, CrazyRemoteNative.MOUSE_RBUTTON);
			mMouseRightButtonDown = false;
		}
		if(btnState == MouseButton.MOUSE_MBUTTON)
		{
			CrazyRemoteNative.r2SendMouseUp(mNativeRefID, CrazyRemoteNative.MOUSE_MBUTTON);
			mMouseMiddleButtonDown = false;
		}
	}

	public void resetMouseState()
	{
		// Sends a release for each button still marked as held, which also clears its flag.
		if(mMouseLeftButtonDown == true)
			sendMouseUp(MouseButton.MOUSE_LBUTTON);
		if(mMouseRightButtonDown == true)
			sendMouseUp(MouseButton.MOUSE_RBUTTON);
		if(mMouseMiddleButtonDown == true)
			sendMouseUp(MouseButton.MOUSE_MBUTTON);
	}

	public void processSystemAction(int action)
	{
		// Disconnect only finishes locally; lock, reboot and shutdown are server requests. Help
		// and unknown values do nothing here.
		switch(action)
		{
			case SYSTEM_MENU_DISCONNECT:
				finish();
				break;

			case SYSTEM_MENU_LOCK:
				CrazyRemoteNative.r2SendLockComputer(mNativeRefID);
				break;

			case SYSTEM_MENU_REBOOT:
				CrazyRemoteNative.r2SendShutdown(mNativeRefID, CrazyRemoteNative.R2_REBOOT_SERVER);
				break;

			case SYSTEM_MENU_SHUTDOWN:
				CrazyRemoteNative.r2SendShutdown(mNativeRefID, CrazyRemoteNative.R2_SHUTDOWN_SERVER);
				break;
		}
	}

	public void showQuitDialog()
	{
		showConfirmDialog(getString(R.string.confirm_disconnect), SYSTEM_MENU_DISCONNECT);
	}

	public void showConfirmDialog(String mesg, int confirmflag)
	{
		final Dialog dialog = new Dialog(this);
		dialog.setTitle(R.string.confirm);
		dialog.setContentView(R.layout.confirmdialog);
		TextView textView = (TextView)dialog.findViewById(R.id.ConfirmDialogText);
		textView.setText(mesg);

		Button cancelButton = (Button)dialog.findViewById(R.id.ConfirmCancelButton);
		cancelButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialog.cancel();
			}
		});

		Button okButton = (Button)dialog.findViewById(R.id.ConfirmOKButton);
		// The action id rides on the OK button's tag and is read back in the click handler; the
		// dialog is cancelled before the action runs.
		okButton.setTag(Integer.valueOf(confirmflag));
		okButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialog.cancel();
				processSystemAction((Integer)v.getTag());
			}
		});

		dialog.show();
	}

	public boolean isMouseLeftButtonDown()
	{
		return mMouseLeftButtonDown;
	}
	public boolean isMouseRightButtonDown()
	{
		return mMouseRightButtonDown;
	}
	public void setMouseLeftButtonDown(boolean flag)
	{
		mMouseLeftButtonDown = flag;
	}
	public void setMouseRightButtonDown(boolean flag)
	{
		mMouseRightButtonDown = flag;
	}
	public boolean isMouseMiddleButtonDown()
	{
		return mMouseMiddleButtonDown;
	}
	public void setMouseMiddleButtonDown(boolean flag)
	{
		mMouseMiddleButtonDown = flag;
	}

	public void showShortToastMessage(int resID)
	{
		Toast toast = Toast.makeText(this, resID, Toast.LENGTH_SHORT);
		toast.show();
	}

	public void showShortToastMessage(String message)
	{
		Toast toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
		toast.show();
	}

	public void showLongToastMessage(int resID)
	{
		Toast toast = Toast.makeText(this, resID, Toast.LENGTH_LONG);
		toast.show();
	}

	public void showLongToastMessage(String message)
	{
		Toast toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
		toast.show();
	}

	public ComputerConnectionInfo getConnectionOption()
	{
		return mConnectionOption;
	}

	/**
	 * Always false.
	 */
	public boolean isViewAutoScroll()
	{
		return false;
	}

	public boolean isRelativeMouseOn()
	{
		return mRelativeMouseOn;
	}

	public EntModeController getEntModeController()
	{
		return mEntModeController;
	}

	public WorkModeController getWorkModeController()
	{
		return mWorkModeController;
	}

	public RemoteScreenData getRemoteScreenData()
	{
		return mRemoteScreenData;
	}

	public long getNativeRefID()
	{
		return mNativeRefID;
	}

	public CustomImageButton getMouseLeftButton()
	{
		return mMouseLeftButton;
	}

	public CustomImageButton getMouseRightButton()
	{
		return mMouseRightButton;
	}

	public CustomImageButton getMouseMiddleButton()
	{
		return mMouseMiddleButton;
	}

	/**
	 * Returns the OS read in the latest onCreate, or the Windows default if none has run yet.
	 */
	public static int getServerOS()
	{
		return mServerOS;
	}

}
