/*
 * Handler passed to CrazyRemoteNative.spxrSetCallback for relay login state and log messages.
 */
package com.velronor.crazyremote.jni;

public interface GoogleRelayCallback {
	
	public void onLoginState(int state, int error);
	public void onLogMessage(byte[] text, int length);
	
}
