/*
 * Static helpers that query Android connectivity and network interfaces for the connection flow.
 * Two methods report whether Wi‑Fi or mobile data is both available and connected, and three
 * return IPv4 address text or an interface name. No state is kept: every call asks the system
 * services or NetworkInterface again. Most methods swallow failures and return false or an empty
 * string, so callers treat "" as unknown instead of catching exceptions.
 */
package com.velronor.crazyremote;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.format.Formatter;
import android.util.Log;

import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class AndroidSystemStatus {

	/**
	 * Returns true only when the Wi‑Fi NetworkInfo reports both available and connected; a missing
	 * service or any exception thrown while querying leaves the result false.
	 */
	public static boolean isWiFiAvailable(Context context) {
		boolean ret = false;

		try {
			ConnectivityManager mConManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (mConManager != null) {
				NetworkInfo info = mConManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				if (info.isAvailable() && info.isConnected()) {
					ret = true;
				}
			}
		} catch (Exception ex) {
		}

		return ret;
	}

	public static boolean isMobileAvailable(Context context) {
		boolean ret = false;

		try {
			ConnectivityManager mConManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (mConManager != null) {
				NetworkInfo info = mConManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				// Roaming state is only logged here; it has no effect on the result.
				Log.i(CrazyRemoteCommon.LogTag, "> mobile is r = " + info.isRoaming());
				if (info.isAvailable() && info.isConnected())
					ret = true;
			}
		} catch (Exception ex) {
		}

		return ret;
	}

	public static String getWiFiAddress(Context context) {
		String ip_string = "";

		int ip = 0;
		try {
			WifiManager myWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo myWifiInfo = myWifiManager.getConnectionInfo();
			// getIpAddress returns the IPv4 address packed into an int, which
			// Formatter.formatIpAddress turns into dotted text; any exception on the way leaves
			// the empty string.
			ip = myWifiInfo.getIpAddress();
			ip_string = Formatter.formatIpAddress(ip);
		} catch (Exception ex) {
		}

		return ip_string;
	}

	/**
	 * Logs every non-loopback address of every interface, IPv4 and IPv6 alike, and returns
	 * nothing, so it serves diagnostics only.
	 */
	public static void printAllIpAddress() {
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress())
						Log.i(CrazyRemoteCommon.LogTag, "> interface [" + intf.getName() + "], address=[" + inetAddress.getHostAddress().toString() + "] )");
				}
			}
		} catch (SocketException ex) {
			Log.i(CrazyRemoteCommon.LogTag, "> interface error : " + ex.toString());
		}
	}

	/**
	 * Walks interfaces in enumeration order and considers only non-loopback IPv4 addresses. The
	 * first such address is remembered; with a null name it is returned at once. Otherwise
	 * scanning continues until an address whose interface name equals the given name, so "rmnet0"
	 * returns that interface's address. When no interface matches, "" is returned, not the
	 * remembered first address, and a SocketException also yields "".
	 */
	public static String GetLocalIpAddress(String specificInterfaceName) {
		try {
			String ipstring = "";
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
						if (ipstring == "") {
							ipstring = inetAddress.getHostAddress().toString();
							if (specificInterfaceName == null)
								return ipstring;
						}

						if (specificInterfaceName.equals(intf.getName())) {
							return inetAddress.getHostAddress().toString();
						}
					}
				}
			}
			return "";
		} catch (SocketException ex) {
		}

		return "";
	}
	public static String getMobileLinkedInterfaceName(Context context) {
		String name = "";

		try 
		{
			ConnectivityManager mConManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (mConManager == null)
				return "";
			
			// getLinkProperties(int) is looked up by reflection on the runtime ConnectivityManager
			// class; if it is absent, the exception is logged below and the name stays empty.
			Method getlinkedPropertiesMethod = mConManager.getClass().getMethod("getLinkProperties", int.class);
			Object classLinkedProperties = getlinkedPropertiesMethod.invoke(mConManager, ConnectivityManager.TYPE_MOBILE);
			if (classLinkedProperties == null)
				return "";
			else
			{
				// getInterfaceName is resolved as a method declared on the returned object's own
				// class, then invoked to read the interface name string.
				Method method = Class.forName(classLinkedProperties.getClass().getName()).getDeclaredMethod("getInterfaceName");
				name = (String) method.invoke(classLinkedProperties);
			}
		} catch (Exception ex) {
			Log.i(CrazyRemoteCommon.LogTag, "@ link properties = " + ex.getMessage());
		}
		
		return name;
	}
}
