/*
 * Keyboard keys that report touches to the CustomKoreanKeyboard set by setCustomKoreanKeyboard.
 * Presses go to onKeyboardDown, and releases or cancels go to onKeyboardUp followed by a click
 * sound.
 */
package com.velronor.crazyremote;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.widget.Button;

public class CustomKeyboardButton extends Button {

	private CustomKoreanKeyboard mCustomKoreanKeyboard = null;

	public CustomKeyboardButton(Context context) {
		super(context);
	}

	public CustomKeyboardButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomKeyboardButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setCustomKoreanKeyboard(CustomKoreanKeyboard keyboard) {
		mCustomKoreanKeyboard = keyboard;
	}

	/**
	 * Needs a keyboard set beforehand and an Integer tag holding the key code. Cancel is handled
	 * like release, so the key never stays pressed. Other actions are ignored, but every event is
	 * consumed by returning true.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			setPressed(true);
			mCustomKoreanKeyboard.onKeyboardDown(this, (Integer) getTag());
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			setPressed(false);
			mCustomKoreanKeyboard.onKeyboardUp(this, (Integer) getTag());
			mCustomKoreanKeyboard.playSoundEffect(SoundEffectConstants.CLICK);
			break;
		}
		return true;
	}

}
