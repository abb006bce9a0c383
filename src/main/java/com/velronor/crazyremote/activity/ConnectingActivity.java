/*
 * Shows a connecting screen and drives a connection to a saved remote computer through a staged
 * sequence that a 60 second countdown advances once per second. Each tick runs checkConnection,
 * which resolves addresses (relay roster or PIN-code web service), tries up to two direct native
 * connections (local then external, or the reverse), then may fall back to a relay tunnel on the
 * loopback address. Progress lives in mTryConnectionFlag, mNativeRefID and the per-attempt arrays.
 * Success hands the native handle to SessionActivity and failure shows an error dialog built from
 * the recorded attempts; both stop the countdown first.
 */
package com.velronor.crazyremote.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.velronor.crazyremote.AndroidSystemStatus;
import com.velronor.crazyremote.ConnectingManager;
import com.velronor.crazyremote.CrazyRemoteCommon;
import com.velronor.crazyremote.CrazyRemoteError;
import com.velronor.crazyremote.CrazyRemoteUtil;
import com.velronor.crazyremote.GoogleRelayService;
import com.velronor.crazyremote.HttpConnectionThread;
import com.velronor.crazyremote.PersistentDataManager;
import com.velronor.crazyremote.entity.ComputerConnectionInfo;
import com.velronor.crazyremote.jni.CrazyRemoteNative;
import com.velronor.crazyremote.jni.RosterData;
import com.velronor.crazyremotelite.R;

import java.util.Locale;

public class ConnectingActivity extends Activity {

	/**
	 * Handle returned by the native connect call; 0 means no open connection, and every close path
	 * resets it to 0.
	 */
	private long mNativeRefID = 0;
	private ComputerConnectionInfo mConnectionInfo = null;
	private CountDownTimer mCountDownTimer = null;
	private boolean mCountDownStop = false;
	private boolean mConnectionSuccess = false;
	/**
	 * Stage of the sequence: 0 not started, 1 first direct attempt, 2 second attempt pending, 3
	 * second attempt running, 4 relay attempt, 5 relay finished or abandoned.
	 */
	private int mTryConnectionFlag = 0;
	/**
	 * Number of direct attempts started so far, 1 or 2; slot mConnectionTryCount - 1 of the
	 * per-attempt arrays receives the result of the connection that just closed.
	 */
	private int mConnectionTryCount = 0;
	private String mErrorMessage = "";
	private boolean mCancelClicked = false;
	/**
	 * Which address the last direct attempt used: 0 local, 1 external; stage 2 picks the other
	 * one.
	 */
	private int mLastconnection = 0;

	/**
	 * Scratch buffer for native error text; reads ask for at most 250 bytes so they stay inside
	 * its 255.
	 */
	private byte[] mTempErrorString = new byte[255];

	/**
	 * Per-attempt records indexed 0 and 1, read by makeErrorString to build the failure text.
	 */
	private boolean[] mConnectionExternal = new boolean[2];
	private int[] mConnectionResult = new int[2];
	private String[] mConnectionIP = new String[2];
	private int[] mConnectionPort = new int[2];
	private int[] mConnectionLastErrorCode = new int[2];
	private String[] mConnectionLastErrorString = new String[2];

	/**
	 * Time stage 4 began; the relay gets 30000 ms before the stage moves to 5.
	 */
	private long mStartGoogleRelayTime = 0;

	/**
	 * Created with the activity on its thread, so posted runnables run there after the current
	 * tick returns.
	 */
	private Handler mHandler = new Handler();

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.i("[CR]", "> connecting activity is created.");

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.connecting);

		String uuid = getIntent().getStringExtra(CrazyRemoteCommon.mConnectionOptionKey);

		mConnectionInfo = PersistentDataManager.getComputerInfo(uuid);
		// Without stored info for the UUID in the intent there is nothing to connect to, so the
		// screen closes.
		if (mConnectionInfo == null) {
			Toast messagebox = Toast.makeText(this, "there is no computer info.",
					Toast.LENGTH_LONG);
			messagebox.show();
			finish();
		} else {
			Button cancelbutton = (Button) findViewById(R.id.CancelButton);
			cancelbutton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					// Cancel only counts once a native connection exists; the next tick sees the
					// flag and fails the connection.
					if (mNativeRefID != 0) {
						mCancelClicked = true;
						Log.i("[CR]", "> user request to cancel the connection.");
					}
				}
			});
			// Relay login starts now so it may be ready when the first tick asks for roster data
			// or a tunnel.
			GoogleRelayService.loginRelayService(this);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		// Each onStart calls this, but connectServer ignores calls while a timer or handle exists.
		connectServer();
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

		Log.i("[CR]", "> connecting activity is destoryed(1).");

		if (mCountDownTimer != null) {
			mCountDownStop = true;
			mCountDownTimer.cancel();
			mCountDownTimer = null;
		}

		Log.i("[CR]", "> Connection is closed (1)");
		// After success the handle belongs to SessionActivity, so it is closed here only when the
		// connection failed or never finished.
		if (mConnectionSuccess == false) {
			if (mNativeRefID != 0) {
				CrazyRemoteNative.r2CloseConnection(mNativeRefID);
				mNativeRefID = 0;
			}
		}
		Log.i("[CR]", "> Connection is closed (2)");

		Log.i("[CR]", "> connecting activity is destoryed(2).");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is swallowed, leaving the cancel button as the only way to abort.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result from an activity started here ends this screen.
		finish();
	}

	protected void connectionSuccess() {
		Log.i("[CR]", "> connection success");

		// Set before cancelling so a tick already queued does not run checkConnection again.
		mCountDownStop = true;

		if (mCountDownTimer != null) {
			Log.d("[CR]", "> countdown timer canced.");
			mCountDownTimer.cancel();
			mCountDownTimer = null;
		}

		// A successful connection makes the computer entry permanent before it is persisted.
		mConnectionInfo.temporaryInfo = false;
		PersistentDataManager.updateComputerInfo(ConnectingActivity.this, mConnectionInfo);

		Intent sessionActivity = new Intent(this, SessionActivity.class);
		sessionActivity.putExtra(CrazyRemoteCommon.mNativeRefIDKey, mNativeRefID);
		sessionActivity.putExtra(CrazyRemoteCommon.mConnectionOptionKey, mConnectionInfo.uuid);

		PersistentDataManager.mRecentComputerUUID = mConnectionInfo.uuid;
		PersistentDataManager.saveGlobalOption(this);

		startActivity(sessionActivity);

		// Must be set before finish so onDestroy leaves the handed-off native handle open.
		mConnectionSuccess = true;
		finish();
	}

	protected void closeConnection() {
		if (mNativeRefID != 0) {
			CrazyRemoteNative.r2CloseConnection(mNativeRefID);
			mNativeRefID = 0;
		}
	}

	public void callConnectionSuccess() {
		// Stops further ticks at once, then defers the work by posting it, so the rest of the
		// current checkConnection pass finishes first.
		mCountDownStop = true;
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				connectionSuccess();
			}
		}, 0);
	}

	public void callConnectionFail() {
		mCountDownStop = true;
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				connectionFail();
			}
		}, 0);

	}

	protected void connectionFail() {
		Log.i("[CR]", "> connection failed");

		// Stage 5 means the relay was involved, so the relay service is told to log in again.
		if (mTryConnectionFlag == 5) {
			GoogleRelayService.setConnectionRelogin();
		}

		mCountDownStop = true;

		if (mCountDownTimer != null) {
			mCountDownTimer.cancel();
			mCountDownTimer = null;
		}

		// Persists changes made during address lookup, such as lastsuccess set to -1 after a
		// PIN-code rejection.
		PersistentDataManager.updateComputerInfo(ConnectingActivity.this, mConnectionInfo);

		closeConnection();

		// Stage 0 means no connection attempt was made (address lookup failed), so only
		// mErrorMessage applies; otherwise the recorded attempts are described.
		if (mTryConnectionFlag == 0) {
			Log.d("[CR]", "> error string:" + mErrorMessage);
			CrazyRemoteCommon.showErrorDialog(ConnectingActivity.this, "Error", mErrorMessage, true);
		} else {
			String errorstring = makeErrorString();
			Log.d("[CR]", "> error string:" + errorstring);
			CrazyRemoteCommon.showErrorDialog(ConnectingActivity.this, "Error", errorstring, true);
		}
	}

	protected String makeErrorString() {
		StringBuffer errorString = new StringBuffer();

		// One entry per recorded attempt, separated by a blank line; with two attempts the second
		// starts with an extra newline.
		for (int i = 0; i < mConnectionTryCount; i++) {
			if (i == 1) {
				errorString.append("\n");
			}

			// Internal and external labels appear only when one attempt was external, which
			// happens only in PIN-code mode.
			if (mConnectionExternal[0] == true || mConnectionExternal[1] == true) {
				if (mConnectionExternal[i] == true) {
					errorString.append("[" + getString(R.string.external_connection) + "]\n");
				} else {
					errorString.append("[" + getString(R.string.internal_connection) + "]\n");
				}
			}

			if (mConnectionResult[i] == CrazyRemoteNative.R2_ERROR_MESSAGE) {
				errorString.append(makeLastErrorMessage(mConnectionLastErrorCode[i], mConnectionLastErrorString[i]));
				errorString.append("\n");
			} else if (mConnectionResult[i] == CrazyRemoteNative.R2_ERROR_PINCODE) {
				Log.d("[CR]", "> error : error_pincode");
				errorString.append(getString(R.string.error_serverpincode) + "\n");
			} else if (mConnectionResult[i] == CrazyRemoteNative.R2_ERROR_VERSION) {
				Log.d("[CR]", "> error : error_version");
				errorString.append(getString(R.string.error_version) + "\n");
			} else if (mConnectionResult[i] == CrazyRemoteNative.R2_ERROR_HELO) {
				Log.d("[CR]", "> error : error_helo");
				errorString.append(getString(R.string.error_helo) + "\n");
			} else if (mConnectionResult[i] == CrazyRemoteNative.R2_ERROR_LOGIN) {
				Log.d("[CR]", "> error : error_login");
				errorString.append(getString(R.string.error_login) + "\n");
			} else {
				errorString.append(getString(R.string.error_connection) + "\n" + mConnectionIP[i] + ":"
						+ mConnectionPort[i] + "\n");
			}
		}

		return errorString.toString();
	}

	public String makeLastErrorMessage(int code, String message) {
		// Known native error codes are replaced by localized text; any other code keeps the
		// message the native layer returned.
		switch (code) {
			case CrazyRemoteNative.SErrorInitalize:
				Log.d("[CR]", "> error : error_initalize");
				message = getString(R.string.error_initalize);
				break;

			case CrazyRemoteNative.SErrorExecuteHelper:
				Log.d("[CR]", "> error : error_executehelper");
				message = getString(R.string.error_executehelper);
				break;

			case CrazyRemoteNative.SErrorProtocol:
				Log.d("[CR]", "> error : error_protocol");
				message = getString(R.string.error_protocol);
				break;

			case CrazyRemoteNative.SErrorPassword:
				Log.d("[CR]", "> error : error_password");
				message = getString(R.string.error_password);
				break;

			case CrazyRemoteNative.SErrorPacket:
			case CrazyRemoteNative.SErrorHeloMessage:
				Log.d("[CR]", "> error : error_packet");
				message = getString(R.string.error_packet);
				break;

			default:
				Log.d("[CR]", "> error : message=" + message);
				break;
		}

		return message;
	}

	/**
	 * Starts the connection countdown only once; later calls report AreadyConnected.
	 */
	public CrazyRemoteError connectServer() {
		CrazyRemoteError error;

		// A timer or handle already present means a sequence is running; 60000 ms at 1000 ms steps
		// gives about 60 ticks for all stages before onFinish fails the connection.
		if (mNativeRefID == 0 && mCountDownTimer == null) {

			mCountDownTimer = new CountDownTimer(60000, 1000) {
				public void onTick(long millisUntilFinished) {
					Log.d("[CR]", "> count down ");
					if (mCountDownStop == false)
						checkConnection();
				}

				public void onFinish() {
					Log.d("[CR]", "> count down finished.");
					callConnectionFail();
				}
			};
			mCountDownTimer.start();

			error = CrazyRemoteError.Success;
		} else
			error = CrazyRemoteError.AreadyConnected;

		return error;
	}

	protected String encrytWebTransferData(String code) {
		// Prefixes the code with a fixed string and returns makeMD5 of the result; queryPinCode
		// sends it alongside the PIN code.
		String pCode = "WEB_TRANSFER_SALT_PLACEHOLDER" + code;
		return CrazyRemoteUtil.makeMD5(pCode);
	}

	/**
	 * Returns 1 when the service answered OK and the four address fields were parsed into info, 0
	 * when it answered with an error, and -1 for any other reply or exception.
	 */
	public int queryPinCode(String url, ComputerConnectionInfo info) {
		int result = -1;

		try {
			// The PIN code is sent with a "CR" prefix, and the same prefixed value is what gets
			// hashed.
			String SendPinCode = "CR" + info.pinCode;
			String code = encrytWebTransferData(SendPinCode);

			String strLocale = Locale.getDefault().getCountry();
			String strDevice = "Android";
			String pincodeurl = url + "&pincode=" + SendPinCode + "&code=" + code + "&locale=" + strLocale + "&device="
					+ strDevice + "&version=" + CrazyRemoteCommon.CRAZYREMOTE_VERSION;

			Log.i("[CR]", "> query pincode: " + url);
			String presult = getRemoteContent(pincodeurl);
			Log.i("[CR]", "> query pincode end");

			if (presult.startsWith("CrazyRemoteOK")) {
				// Expected reply lines: OK marker, external IP, external port, local IP, local
				// port; a short reply or bad port throws and yields -1, possibly after some fields
				// were already set.
				String[] strings = presult.split("\n");
				info.extIP = strings[1];
				info.extPort = Integer.parseInt(strings[2]);
				info.localIP = strings[3];
				info.localPort = Integer.parseInt(strings[4]);
				Log.i("[CR]", "> PinCode Query OK : " + "local=" + info.localIP + ":"
						+ info.localPort + ", " + "ext=" + info.extIP + ":" + info.extPort);
				result = 1;
			} else if (presult.startsWith("CrazyRemoteError")) {
				Log.i("[CR]", "> PinCode Query Fail : CrazyRemoteError");
				result = 0;
			} else {
				Log.i("[CR]", "> PinCode Query Fail : Unknown");
				result = -1;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.i("[CR]", "> PinCode Query Fail : " + e.getMessage());
			result = -1;
		}

		return result;
	}

	/**
	 * Runs the request on HttpConnectionThread and polls every 10 ms, so the caller is blocked
	 * until the thread reports it has ended.
	 */
	public String getRemoteContent(String url) throws Exception {
		HttpConnectionThread thread = new HttpConnectionThread(url);

		thread.start();

		while (thread.isEnd() != true) {
			try {
				Thread.sleep(10);
			} catch (Exception e) {

			}
		}
		String result = thread.getResult();

		return result;
	}

	public boolean getDirectAddressFromGoogle() {
		RosterData rosterinfo = new RosterData();
		// On success the roster holds "host:port" byte strings for the local and remote addresses
		// of the computer.
		if (GoogleRelayService.getRosterInfo(mConnectionInfo.comuuid, mConnectionInfo.pinCode, rosterinfo) == true) {
			final String localaddress = CrazyRemoteUtil.byteToString(rosterinfo.localaddress,
					rosterinfo.localaddresslength);
			final String remoteaddress = CrazyRemoteUtil.byteToString(rosterinfo.remoteaddress,
					rosterinfo.remoteaddresslength);
			String[] localinfo = localaddress.split(":");
			String[] remoteinfo = remoteaddress.split(":");

			if (localinfo.length == 2 && remoteinfo.length == 2) {
				try {
					mConnectionInfo.localIP = localinfo[0];
					mConnectionInfo.localPort = Integer.parseInt(localinfo[1]);
					mConnectionInfo.extIP = remoteinfo[0];
					mConnectionInfo.extPort = Integer.parseInt(remoteinfo[1]);

					Log.d("[CR]", "> Get direct address by google account.");

					return true;
				} catch (Exception e) {
				}
			}

		}

		return false;
	}

	/**
	 * Returns true when usable addresses are known; lastsuccess -1 marks a PIN code the service
	 * already rejected, so no query is made.
	 */
	public boolean getPinCodeAddress() {
		if (mConnectionInfo.lastsuccess == -1) {
			return false;
		}

		int pinerror;

		// Only lastsuccess 0 queries the service; other non-negative values reuse the stored
		// addresses.
		if (mConnectionInfo.lastsuccess == 0) {

			pinerror = queryPinCode("https://www.pincode-service.example/module/pincode/pincode.php?command=query",
					mConnectionInfo);
			// -1 means no usable reply, so the second service host is tried.
			if (pinerror == -1) {
				pinerror = queryPinCode("https://pincode.pincode-service.example/module/pincode/pincode.php?command=query",
						mConnectionInfo);
			}

			// A rejection (0) is remembered as lastsuccess -1; with no reply at all, cached
			// external address data still lets the attempt go ahead.
			if ((pinerror == 0) || (pinerror == -1 && (mConnectionInfo.extIP == null || mConnectionInfo.extIP.isEmpty()))) {
				if (pinerror == 0) {
					mConnectionInfo.lastsuccess = -1;
				}
				return false;
			}
		}
		
		return true;
	}

	public void checkConnection() {
		// Called once per countdown tick; each pass advances at most a few stages and then checks
		// the open native connection.
		TextView connectingmessageview = (TextView) findViewById(R.id.ConnectingMessage);

		if (mCancelClicked == true) {
			callConnectionFail();
		} else {
			// Stage 0 runs only on the first tick: resolve addresses, pick the first target and
			// start attempt one.
			if (mTryConnectionFlag == 0) {
				mCancelClicked = false;
				if (mConnectionInfo.usePinCode == true) {
					boolean direct = false;
					if (GoogleRelayService.getLoginState() == GoogleRelayService.RELAY_STATE_LOGGING || GoogleRelayService.getLoginState() == GoogleRelayService.RELAY_STATE_LOGIN) {

						int trycount = 0;
						// Waits for a login in progress, at most 10 sleeps of 500 ms, about 5
						// seconds on this thread.
						while (GoogleRelayService.getLoginState() == GoogleRelayService.RELAY_STATE_LOGGING) {
							if (trycount++ >= 10)
								break;

							try {
								Thread.sleep(500);
							} catch (Exception ex) {
							}
						}

						// get address from google account
						direct = getDirectAddressFromGoogle();
					}

					// get address from pincode service
					if (direct == false) {
						if (getPinCodeAddress() == false) {
							mErrorMessage = getString(R.string.error_pincode);
							callConnectionFail();
							return;
						}
					}
				}

				/* pincode가 있는 경우 */
				if (mConnectionInfo.usePinCode) {

					/* wifi가 연결된 경우는 lan으로 먼저 접속하고, wifi가 아닌경우는 external ip부터 접속한다. */
					if (AndroidSystemStatus.isWiFiAvailable(this)) {
						mConnectionInfo.connectIP = mConnectionInfo.localIP;
						mConnectionInfo.connectPort = mConnectionInfo.localPort;

						connectingmessageview.setText("Connecting to " + mConnectionInfo.computerName
								+ "\r\nTrying to" + " local ip first\r\n( " + mConnectionInfo.connectIP + ":"
								+ mConnectionInfo.connectPort + " )");

						// On Wi-Fi the local address goes first, so slot 0 is internal and slot 1
						// external.
						mLastconnection = 0;
						mConnectionExternal[0] = false;
						mConnectionExternal[1] = true;
					} else {
						mConnectionInfo.connectIP = mConnectionInfo.extIP;
						mConnectionInfo.connectPort = mConnectionInfo.extPort;

						connectingmessageview.setText("Connecting to " + mConnectionInfo.computerName
								+ "\r\nTrying to" + " external ip first\r\n( " + mConnectionInfo.connectIP + ":"
								+ mConnectionInfo.connectPort + " )");

						// Off Wi-Fi the external address goes first, and lastsuccess 0 makes the
						// next run query the PIN-code service again.
						mConnectionInfo.lastsuccess = 0;
						mLastconnection = 1;
						mConnectionExternal[0] = true;
						mConnectionExternal[1] = false;
					}
				} else {
					/* pincode가 없는 경우 */
					mConnectionExternal[0] = false;
					mConnectionExternal[1] = false;

					mConnectionInfo.connectIP = mConnectionInfo.ip;
					mConnectionInfo.connectPort = mConnectionInfo.port;
					connectingmessageview.setText("Connecting to " + mConnectionInfo.computerName + "\r\nTrying to"
							+ " \r\n( " + mConnectionInfo.connectIP + ":" + mConnectionInfo.connectPort + " )");
				}

				mNativeRefID = CrazyRemoteNative.r2ConnectRemoteServer(ConnectingManager.mInterfaceAddress,
						mConnectionInfo.connectIP, "Android",
						mConnectionInfo.connectPassword, mConnectionInfo.connectPort,
						(mConnectionInfo.usePinCode ? 1 : 0), mConnectionInfo.pinCode,
						CrazyRemoteCommon.CRAZYREMOTE_VERSION_NUMBER);

				Log.i("[CR]", "> ### RefID=" + mNativeRefID + " Connecting to "
						+ mConnectionInfo.connectIP + ":" + mConnectionInfo.connectPort);

				mTryConnectionFlag = 1;
				mConnectionTryCount = 1;
			}

			// Stage 2 tries whichever address was not used first, flipping mLastconnection.
			if (mCancelClicked == false && mConnectionInfo.usePinCode == true && mTryConnectionFlag == 2) {
				if (mLastconnection == 1) {
					mConnectionInfo.connectIP = mConnectionInfo.localIP;
					mConnectionInfo.connectPort = mConnectionInfo.localPort;

					mLastconnection = 0;
					connectingmessageview.setText("Connecting to " + mConnectionInfo.computerName + "\r\nTrying to"
							+ " local ip first\r\n( " + mConnectionInfo.connectIP + ":" + mConnectionInfo.connectPort
							+ " )");
				} else {
					mConnectionInfo.connectIP = mConnectionInfo.extIP;
					mConnectionInfo.connectPort = mConnectionInfo.extPort;
					connectingmessageview.setText("Connecting to " + mConnectionInfo.computerName + "\r\nTrying to"
							+ " external ip first\r\n( " + mConnectionInfo.connectIP + ":"
							+ mConnectionInfo.connectPort + " )");

					mLastconnection = 1;
				}

				mNativeRefID = CrazyRemoteNative.r2ConnectRemoteServer(ConnectingManager.mInterfaceAddress,
						mConnectionInfo.connectIP, "Android",
						mConnectionInfo.connectPassword, mConnectionInfo.connectPort,
						(mConnectionInfo.usePinCode ? 1 : 0), mConnectionInfo.pinCode,
						CrazyRemoteCommon.CRAZYREMOTE_VERSION_NUMBER);
				Log.i("[CR]", "> ### Connecting to " + mConnectionInfo.connectIP + ":"
						+ mConnectionInfo.connectPort);

				mTryConnectionFlag = 3;
			}

			// 직접 접속이 안되는 경우에는 구글 계정으로 접속을 시도한다.
			if (mCancelClicked == false && mTryConnectionFlag == 4) {
				connectingmessageview.setText("Connecting to " + mConnectionInfo.computerName
						+ "[ Trying to " + "connect by google account ]");

				if (GoogleRelayService.getLoginState() == GoogleRelayService.RELAY_STATE_LOGGING) {
					// The relay login gets 30 seconds from the start of stage 4 before giving up.
					if (System.currentTimeMillis() - mStartGoogleRelayTime >= 30000) {
						mTryConnectionFlag = 5;
					}
				} else if (GoogleRelayService.getLoginState() == GoogleRelayService.RELAY_STATE_LOGIN) {
					// A positive return is a local port forwarding to the remote computer; the
					// native connect then targets the loopback address on that port.
					int localport = GoogleRelayService.requestTunneling(mConnectionInfo.comuuid, mConnectionInfo.pinCode);
					Log.d("[CR]", "> google relay service : request tunneling");

					if (localport > 0) {
						try {
							Thread.sleep(500);
						} catch (Exception ex) {

						}

						mNativeRefID = CrazyRemoteNative.r2ConnectRemoteServer("127.0.0.1",
								"127.0.0.1", "Android",
								mConnectionInfo.connectPassword, localport, (mConnectionInfo.usePinCode ? 1 : 0),
								mConnectionInfo.pinCode, CrazyRemoteCommon.CRAZYREMOTE_VERSION_NUMBER);
						mConnectionInfo.isGoogleRelay = true;
						mTryConnectionFlag = 5;
					} else {
						if (System.currentTimeMillis() - mStartGoogleRelayTime >= 30000) {
							mTryConnectionFlag = 5;
						}
					}
				} else {
					mTryConnectionFlag = 5;
				}
			}

			// A zero handle outside stage 4 means the connect call failed at once: stage 1 with a
			// PIN code moves to stage 2, stages below 4 move to the relay when it is in use,
			// anything else fails.
			if (mNativeRefID == 0 && mTryConnectionFlag != 4) {

				if ((mConnectionInfo.usePinCode == true) && (mTryConnectionFlag == 1)) {
					closeConnection();
					mTryConnectionFlag = 2;
				} else if (mTryConnectionFlag < 4 && GoogleRelayService.getLoginState() != GoogleRelayService.RELAY_STATE_NOT) {
					closeConnection();
					mTryConnectionFlag = 4;
					mStartGoogleRelayTime = System.currentTimeMillis();
				} else {
					callConnectionFail();
				}
			}

			if (mNativeRefID != 0) {
				int connectionstate = CrazyRemoteNative.r2GetConnectionState(mNativeRefID);

				Log.d("[CR]", "> connection state : " + connectionstate);
				if (connectionstate == CrazyRemoteNative.R2_CONNECTED) {
					callConnectionSuccess();
				} else if (connectionstate == CrazyRemoteNative.R2_CLOSE) {
					// Records why the attempt closed; a relay attempt keeps mConnectionTryCount
					// unchanged, so it writes into the last direct attempt's slot.
					if (mConnectionTryCount > 0) {
						mConnectionResult[mConnectionTryCount - 1] = CrazyRemoteNative
								.r2GetErrorNumber(mNativeRefID);
						mConnectionIP[mConnectionTryCount - 1] = mConnectionInfo.connectIP;
						mConnectionPort[mConnectionTryCount - 1] = mConnectionInfo.connectPort;
						mConnectionLastErrorCode[mConnectionTryCount - 1] = CrazyRemoteNative
								.r2GetLastErrorCode(mNativeRefID);
						int length = CrazyRemoteNative.r2GetLastErrorString(mNativeRefID,
								mTempErrorString, 250);
						mConnectionLastErrorString[mConnectionTryCount - 1] = CrazyRemoteUtil.byteToString(
								mTempErrorString, length);
					}

					// Same transitions as the immediate-failure case, except moving to stage 2
					// also sets the count to 2 so the second attempt gets its own slot.
					if ((mConnectionInfo.usePinCode == true) && (mTryConnectionFlag == 1)) {
						closeConnection();
						mTryConnectionFlag = 2;
						mConnectionTryCount = 2;
					} else if (mTryConnectionFlag < 4 && GoogleRelayService.getLoginState() != GoogleRelayService.RELAY_STATE_NOT) {
						closeConnection();
						mTryConnectionFlag = 4;
						mStartGoogleRelayTime = System.currentTimeMillis();
					} else {
						callConnectionFail();
					}
				} else {
					// Any other state means the attempt is still in progress; the next tick checks
					// again.
					Log.i("[CR]", "> refID=" + mNativeRefID + " check connection state = "
							+ CrazyRemoteNative.r2GetConnectionState(mNativeRefID));

				}
			}
		}

	}
}
