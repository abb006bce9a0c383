package com.velronor.crazyremote.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.velronor.crazyremote.entity.ScreenTouchEvent;

/**
 * Receives the touch gestures that SessionScreenView posts (what 1, obj a ScreenTouchEvent) and
 * turns them into mouse and view actions on the UI thread.
 */
public class SessionActivityHandler extends Handler {
	private final SessionActivity mSessionActivity;

	public SessionActivityHandler(SessionActivity sessionActivity) {
		// Bound to the main looper, so handleMessage runs on the UI thread whichever thread builds
		// or posts to this handler.
		super(Looper.getMainLooper());
		mSessionActivity = sessionActivity;
	}

	@Override
	public void handleMessage(Message msg) {
		// Nothing is sent once the session is closed.
		if (msg.what != 1 || mSessionActivity.getNativeRefID() == 0)
			return;

		// A message with what 1 must carry a ScreenTouchEvent, or this cast throws.
		ScreenTouchEvent event = (ScreenTouchEvent) msg.obj;
		switch (event.event) {
		case SINGLE_TAP:
			// With the relative mouse the click lands where the remote pointer is.
			if (mSessionActivity.isRelativeMouseOn())
				mSessionActivity.sendMouseClick(event.button);
			else
				mSessionActivity.sendMouseClick(event.x, event.y, event.button);
			break;
		case DOUBLE_TAP:
			if (mSessionActivity.isRelativeMouseOn())
				mSessionActivity.sendMouseDoubleClick(event.button);
			else
				mSessionActivity.sendMouseDoubleClick(event.x, event.y, event.button);
			break;
		case DRAG_TAP:
			// Only the button press is sent here, with no position.
			mSessionActivity.sendMouseDown(event.button);
			break;
		case TWO_FINGER_TAP:
			// The tap point is passed on as the spot the fit toggles around.
			mSessionActivity.toggleFitWindow(event.x, event.y);
			break;
		case THREE_FINGER_TAP:
			mSessionActivity.toggleMainMenuBar();
			break;
		// Any other gesture is dropped.
		default:
			break;
		}
	}
}
