/*
 * Image views with two pieces of state: scaled to fit inside their bounds, with click sounds off,
 * and able to show one of two drawables depending on an on/off flag. A disabled (non-clickable)
 * view ignores touches.
 */
package com.velronor.crazyremote;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class CustomImageButton extends ImageView {

	/**
	 * A value of -1 means no resource has been set yet. setOn leaves the image unchanged for an
	 * unset resource.
	 */
	private int mResourceOnID = -1;
	private int mResourceNormalID = -1;
	private boolean mOn = false;

	public CustomImageButton(Context context) {
		super(context);
		setScaleType(ScaleType.CENTER_INSIDE);
		setSoundEffectsEnabled(false);
	}

	public CustomImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.CENTER_INSIDE);
		setSoundEffectsEnabled(false);
	}

	public CustomImageButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setScaleType(ScaleType.CENTER_INSIDE);
		setSoundEffectsEnabled(false);
	}

	/**
	 * Shows the normal image right away, but leaves mOn as it is.
	 */
	public void setImageResources(int normalID, int onID) {
		mResourceOnID = onID;
		mResourceNormalID = normalID;
		setImageResource(mResourceNormalID);
	}

	public boolean isOn() {
		return mOn;
	}

	public void setOn(boolean flag) {
		mOn = flag;
		if (flag) {
			if (mResourceOnID >= 0) {
				setImageResource(mResourceOnID);
			}
		} else {
			if (mResourceNormalID >= 0) {
				setImageResource(mResourceNormalID);
			}
		}
	}

	public void setMinimumSize(int w, int h) {
		setMinimumWidth(w);
		setMinimumHeight(h);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false when the view is not clickable leaves the event unconsumed.
		if (isClickable()) {
			return super.onTouchEvent(event);
		} else {
			return false;
		}
	}

}
