/*
 * Callbacks for custom keyboard key presses and releases, hiding, and soft keyboard requests.
 */
package com.velronor.crazyremote;

import android.view.View;

public interface CustomKeyboardListener {

	public void onCustomKeyboardDown(View v, int keyCode);
	public void onCustomKeyboardUp(View v, int keyCode);
	public void onHideCustomKeyboard();
	public void onRequestSoftKeyboard();

}
