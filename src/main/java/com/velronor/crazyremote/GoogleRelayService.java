/*
 * Wraps the native relay library in static calls. loginRelayService checks the stored account and
 * the network, picks a local interface address and restarts the native relay. The other methods
 * pass login state, tunnel and roster queries straight to CrazyRemoteNative. Static fields keep
 * the last network type and a relogin flag between calls, so a new login only happens when the
 * flag is set, the network type changes, or the native state is not above zero.
 */
package com.velronor.crazyremote;

import android.app.Activity;
import android.util.Log;

import com.velronor.crazyremote.jni.CrazyRemoteNative;
import com.velronor.crazyremote.jni.RosterData;
import com.velronor.crazyremotelite.R;

public class GoogleRelayService {
	private final static int DEFAULT_LOCAL_PORT = 47025;

	/**
	 * loginRelayService treats any native state above zero as an active session that needs no new
	 * login.
	 */
	public final static int RELAY_STATE_LOGOUT = -1;
	public final static int RELAY_STATE_NOT = 0;
	public final static int RELAY_STATE_LOGGING = 1;
	public final static int RELAY_STATE_LOGIN = 2;

	private static boolean mConnectionRelogin = false;
	/**
	 * Last port handed out by requestTunneling; it is advanced before each use.
	 */
	private static int mLocalPort = DEFAULT_LOCAL_PORT;
	private static String mInterfaceAddress = "";
	/**
	 * Network type of the last real login; a change on the next call forces a relogin.
	 */
	private static boolean mIsWiFi = false;

	//////////////////////////////////////////////////////////////////////////////////////////
	public static void loginRelayService(Activity activity)
	{
		String userid = PersistentDataManager.mGoogleAccount;
		String password = PersistentDataManager.mGooglePassword;
		if (PersistentDataManager.mGoogleAccountUse && (userid.length() >= 1) && (password.length() >= 1)) {

			// Check Network state
			if ((AndroidSystemStatus.isWiFiAvailable(activity) == false) && (AndroidSystemStatus.isMobileAvailable(activity) == false)) {
				CrazyRemoteCommon.showErrorDialog(activity,
						"Info",
						activity.getString(R.string.error_networkisnone),
						false);
			}
			else {
				boolean isWiFi = AndroidSystemStatus.isWiFiAvailable(activity);

				// WiFi or Mobile ?
				String interfaceAddress = "";
				if (isWiFi == true) {
					interfaceAddress = AndroidSystemStatus.getWiFiAddress(activity);
				}
				else {
					String ifname = AndroidSystemStatus.getMobileLinkedInterfaceName(activity);
					// An empty interface name leaves the address empty, and that empty address
					// still reaches the native start call.
					if (!"".equals(ifname))
						interfaceAddress = AndroidSystemStatus.GetLocalIpAddress(ifname);
				}


				// same network interface
				if (mIsWiFi != isWiFi)
					setConnectionRelogin();

				// login state ?
				if ((mConnectionRelogin == false) && (GoogleRelayService.getLoginState() > 0)) {
					return;
				}
				// The flag is cleared only when a login is actually performed, so it survives
				// calls that end early on missing credentials or no network.
				mConnectionRelogin = false;

				// logout
				mInterfaceAddress = interfaceAddress;
				mIsWiFi = isWiFi;
				// The relay is stopped before it is started again, so every relogin goes through a
				// logout first.
				CrazyRemoteNative.spxrStopGoogleTalkRelay();

				// login
				CrazyRemoteNative.spxrStartGoogleTalkRelay(1, mInterfaceAddress, userid, password, false);
			}
		}
		else {
			Log.d("[CR]", "> google relay service error: not userid or password");
		}
	}

	public static void logoutRelayService()
	{
		CrazyRemoteNative.spxrStopGoogleTalkRelay();
	}

	public static int getLoginState() {
		return CrazyRemoteNative.spxrGetLoginState();
	}


	public static int requestTunneling(String comuuid, String pincode) {
		// The port is advanced before the request: the first call uses 47026, and after 47035 it
		// wraps to 47025, giving eleven ports in turn. The call returns the port when the native
		// request returns 1, else 0.
		mLocalPort++;
		if (mLocalPort > 47035)
			mLocalPort = DEFAULT_LOCAL_PORT;

		if (CrazyRemoteNative.spxrRequestTunnelToRemote(comuuid, pincode, mLocalPort) == 1) {
			return mLocalPort;
		}
		else {
			return 0;
		}
	}

	public static void setConnectionRelogin() {
		mConnectionRelogin = true;
	}


	//////////////////////////////////////////////////////////////////////////////////////////////
	public static int initRosterList() {
		return CrazyRemoteNative.spxrInitRosterList();
	}

	public static boolean getRosterInfo(int index, RosterData data) {
		return CrazyRemoteNative.spxrGetRosterInfo(index, data);
	}

	public static boolean getRosterInfo(String jid, RosterData data) {
		return CrazyRemoteNative.spxrGetRosterInfo(jid, data);
	}

	public static boolean getRosterInfo(String computeruuid, String pincode, RosterData data) {
		return CrazyRemoteNative.spxrGetRosterInfo(computeruuid, pincode, data);
	}

}
