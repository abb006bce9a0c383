/*
 * Button whose onTouchEvent returns false without calling the superclass, so it never consumes
 * touches and leaves them to its parent.
 */
package com.velronor.crazyremote;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.Button;

public class ControlTextButton extends Button {
	public ControlTextButton(Context context) {
		super(context);
	}

	public boolean onTouchEvent(MotionEvent event) {
		return false;
	}
}
