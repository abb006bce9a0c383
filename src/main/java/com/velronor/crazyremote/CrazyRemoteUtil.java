/*
 * Static helpers for fetching a URL body into a bounded buffer, hex MD5 digests, UTF-8 decoding of
 * byte buffers, local IPv4 and subnet checks, launching a browser, plane distance, compact date
 * strings, and password encryption through native calls. The methods share no state. The encrypt
 * and decrypt pair both pass the same fixed key to the native code and decode its output with
 * byteToString.
 */
package com.velronor.crazyremote;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.velronor.crazyremote.jni.CrazyRemoteNative;

import java.io.BufferedInputStream;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.Enumeration;

public class CrazyRemoteUtil {

	/**
	 * Fixed key that encryptPassword and decryptPassword both pass to the native routines, so text
	 * encrypted by one can be decrypted by the other.
	 */
	private static final String DEFAULT_KEY = "ENCRYPTION_KEY_PLACEHOLDER";

	/**
	 * Reads the whole response body and decodes it with the platform default charset. Connect and
	 * read each time out after 5000 ms. A body longer than maxlength makes ByteBuffer.put throw
	 * BufferOverflowException, which the caller receives.
	 */
	public static String getRemoteURLContent(String urlstring, int maxlength) throws Exception {
		ByteBuffer buffer = ByteBuffer.allocate(maxlength);
		int readsize;
		byte[] data = new byte[1024];
		HttpURLConnection conn;

		URL url = new URL(urlstring);
		conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(5000);
		conn.setReadTimeout(5000);
		BufferedInputStream in = null;

		buffer.position(0);
		try {
			in = new BufferedInputStream(conn.getInputStream());
			while ((readsize = in.read(data, 0, 1024)) != -1) {
				buffer.put(data, 0, readsize);
			}
		} finally {
			if (in != null)
				in.close();
			// The stream is closed and the connection released even when reading throws.
			conn.disconnect();
		}

		// Copies only the bytes actually received, so the string does not end with unused zero
		// bytes from the maxlength buffer.
		ByteBuffer strbuffer = ByteBuffer.allocate(buffer.position());
		strbuffer.put(buffer.array(), 0, buffer.position());

		return new String(strbuffer.array());

	}

	/**
	 * Returns the digest as 32 lowercase hex characters, two per byte. It returns an empty string
	 * if MD5 is unavailable. The input is encoded with the platform default charset.
	 */
	public static String makeMD5(String s) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.update(s.getBytes());
			byte messageDigest[] = digest.digest();

			StringBuffer hexString = new StringBuffer();
			for (int i=0;i<messageDigest.length;i++) {
				String h = Integer.toHexString(0xFF & messageDigest[i]);
				// Integer.toHexString drops leading zeros, so a byte 0x0A gives "a" and is padded
				// to "0a" to keep every byte two characters wide.
				if (h.length() == 1) {
					hexString.append("0" + h);
				} else {
					hexString.append(h);
				}
			}
			return hexString.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		return "";
	}

	// byte array to UTF-8 String
	public static String byteToString(byte buffer[], int size) {
		// Only the first size bytes are decoded. If decoding throws, the method returns an empty
		// string.
		ByteBuffer temp;
		String s = "";

		temp = ByteBuffer.allocate(size);
		temp.put(buffer, 0, size);
		try {
			s = new String(temp.array(), "UTF-8");
		} catch (Exception e) {}
		return s;
	}

	public static boolean isSameNetwork(String ip) {
		try {
			for (Enumeration<NetworkInterface> e = NetworkInterface.getNetworkInterfaces(); e.hasMoreElements();) {
				NetworkInterface in = e.nextElement();
				for (Enumeration<InetAddress> ipenum = in.getInetAddresses(); ipenum.hasMoreElements();) {
					InetAddress inet = ipenum.nextElement();
					if (!inet.isLoopbackAddress() && inet instanceof Inet4Address) {
						String deviceIP = inet.getHostAddress().toString();
						String deviceNetwork = deviceIP.substring(0, deviceIP.lastIndexOf(".") + 1);
						if (ip.startsWith(deviceNetwork)) {
							return true;
						}
					}
				}
			}
		} catch (Exception ex) {
			Log.e("[CR]", "! can't get local ip : " + ex.toString());
			// When the interfaces cannot be listed, the address is treated as being on the same
			// network.
			return true;
		}

		return false;
	}

	public static String getLocalIp() {
		try {
			for (Enumeration<NetworkInterface> e = NetworkInterface.getNetworkInterfaces(); e.hasMoreElements();) {
				NetworkInterface in = e.nextElement();
				for (Enumeration<InetAddress> ipenum = in.getInetAddresses(); ipenum.hasMoreElements();) {
					InetAddress inet = ipenum.nextElement();
					if (!inet.isLoopbackAddress()) {
						return inet.getHostAddress().toString();
					}
				}
			}
		} catch (SocketException ex) {
			Log.e("[CR]", "! can't get local ip : " + ex.toString());
		}
		return "127.0.0.1";
	}

	public static void openWebBrowser(Activity activity, String url) {
		Uri uri = Uri.parse(url);
		activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
	}

	/**
	 * Euclidean distance; for example, (0,0) to (3,4) gives 5.
	 */
	public static double calDistance(float x1, float y1, float x2, float y2) {
		return Math.sqrt((x1-x2)*(x1-x2)+(y1-y2)*(y1-y2));
	}

	/**
	 * Builds yyyyMMdd with the month and day zero-padded to two digits.
	 */
	public static String dateToString(Calendar cal) {
		String str;
		int year = cal.get(Calendar.YEAR);
		// Calendar.MONTH counts from zero, so January (0) becomes 1 and is written as "01".
		int month = cal.get(Calendar.MONTH) + 1;
		int date = cal.get(Calendar.DATE);

		str = Integer.toString(year);
		if (month < 10) {
			str = str + "0" + month;
		} else {
			str = str + Integer.toString(month);
		}
		if (date < 10) {
			str = str + "0" + date;
		} else {
			str = str + Integer.toString(date);
		}
		return str;
	}

	/**
	 * Empty input returns an empty string without calling native code. The output buffer holds
	 * twice the input length plus one byte, and the native call returns how many bytes it wrote,
	 * which are then decoded as UTF-8.
	 */
	public static String encryptPassword(String input) {
		if (input.length() == 0) {
			return "";
		}
		byte enc[] = new byte[input.length() * 2 + 1];
		int length = CrazyRemoteNative.encryptString(input, DEFAULT_KEY, enc);
		return byteToString(enc, length);
	}

	public static String decryptPassword(String input) {
		if (input.length() == 0) {
			return "";
		}

		// The buffer holds the input length plus one byte. Only the byte count returned by the
		// native call is decoded.
		byte dec[] = new byte[input.length() + 1];
		int length = CrazyRemoteNative.decryptString(input, DEFAULT_KEY, dec);
		return byteToString(dec, length);
	}
}
