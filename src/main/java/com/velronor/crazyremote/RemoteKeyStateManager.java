/*
 * Keeps process-wide Shift, Ctrl, Alt and Win flags and forwards key events to the native layer
 * for the current session. Every send method reads the native reference ID from the stored
 * SessionActivity at call time, so setSessionActivity must come before any send or clearKeyState.
 * The flags are only stored here: no send method reads or changes them, so callers must keep them
 * in step with what they send. The 2, 3 and array variants pass several keys in one native call.
 */
package com.velronor.crazyremote;

import com.velronor.crazyremote.activity.SessionActivity;
import com.velronor.crazyremote.jni.CrazyRemoteNative;

public class RemoteKeyStateManager {
	
	/**
	 * Static state shared by every caller in the process; it changes only through clearKeyState or
	 * a setter.
	 */
	private static boolean mShiftKeyPressed = false;
	private static boolean mCtrlKeyPressed = false;
	private static boolean mAltKeyPressed = false;
	private static boolean mWinKeyPressed = false;
	
	private static SessionActivity mSessionActivity = null;
	
	public static void setSessionActivity (SessionActivity sessionactivity) {
		mSessionActivity = sessionactivity;
	}
	
	/**
	 * Resets the local flags and also tells the native side to reset its keyboard, so both sides
	 * agree that no modifier is held.
	 */
	public static void clearKeyState () {
		mShiftKeyPressed = false;
		mCtrlKeyPressed = false;
		mAltKeyPressed = false;
		mWinKeyPressed = false;
		CrazyRemoteNative.r2SendResetKeyboard(mSessionActivity.getNativeRefID());
	}
	
	public static void sendKeyType (int key) {
		CrazyRemoteNative.r2SendKeyType(mSessionActivity.getNativeRefID(), key);
	}
	public static void sendKeyDown (int key) {
		CrazyRemoteNative.r2SendKeyDown(mSessionActivity.getNativeRefID(), key);
	}
	public static void sendKeyUp (int key) {
		CrazyRemoteNative.r2SendKeyUp(mSessionActivity.getNativeRefID(), key);
	}
	public static void sendKeyType2 (int key1, int key2) {
		CrazyRemoteNative.r2SendKeyType2(mSessionActivity.getNativeRefID(), key1, key2);
	}
	public static void sendKeyType3 (int key1, int key2, int key3) {
		CrazyRemoteNative.r2SendKeyType3(mSessionActivity.getNativeRefID(), key1, key2, key3);
	}
	/**
	 * keys.length is passed as the count, so the whole array is sent; a null array throws
	 * NullPointerException before the native call.
	 */
	public static void sendKeyTypes(int[] keys) {
		CrazyRemoteNative.r2SendKeyTypes(mSessionActivity.getNativeRefID(), keys, keys.length);
	}
	public static void sendKeyDown2 (int key1, int key2) {
		CrazyRemoteNative.r2SendKeyDown2(mSessionActivity.getNativeRefID(), key1, key2);
	}
	public static void sendKeyDown3 (int key1, int key2, int key3) {
		CrazyRemoteNative.r2SendKeyDown3(mSessionActivity.getNativeRefID(), key1, key2, key3);
	}
	/**
	 * Down and Up send one edge each, so a key sent down stays down on the remote side until a
	 * matching up is sent.
	 */
	public static void sendKeyDowns(int[] keys) {
		CrazyRemoteNative.r2SendKeyDowns(mSessionActivity.getNativeRefID(), keys, keys.length);
	}
	public static void sendKeyUp2 (int key1, int key2) {
		CrazyRemoteNative.r2SendKeyUp2(mSessionActivity.getNativeRefID(), key1, key2);
	}
	public static void sendKeyUp3 (int key1, int key2, int key3) {
		CrazyRemoteNative.r2SendKeyUp3(mSessionActivity.getNativeRefID(), key1, key2, key3);
	}
	public static void sendKeyUps(int[] keys) {
		CrazyRemoteNative.r2SendKeyUps(mSessionActivity.getNativeRefID(), keys, keys.length);
	}
	
	
	public static boolean isShiftKeyPressed() {
		return mShiftKeyPressed;
	}

	public static void setShiftKeyPressed(boolean mShiftKeyPressed) {
		RemoteKeyStateManager.mShiftKeyPressed = mShiftKeyPressed;
	}

	public static boolean isCtrlKeyPressed() {
		return mCtrlKeyPressed;
	}

	public static void setCtrlKeyPressed(boolean mCtrlKeyPressed) {
		RemoteKeyStateManager.mCtrlKeyPressed = mCtrlKeyPressed;
	}

	public static boolean isAltKeyPressed() {
		return mAltKeyPressed;
	}

	public static void setAltKeyPressed(boolean mAltKeyPressed) {
		RemoteKeyStateManager.mAltKeyPressed = mAltKeyPressed;
	}

	public static boolean isWinKeyPressed() {
		return mWinKeyPressed;
	}

	public static void setWinKeyPressed(boolean mWinKeyPressed) {
		RemoteKeyStateManager.mWinKeyPressed = mWinKeyPressed;
	}

}
