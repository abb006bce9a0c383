/*
 * Turns touches and hardware-key presses on the remote-session GL surface into remote mouse and
 * keyboard input. Key events are remapped to PC key codes by translateBlueKeyboardToPC, filtered
 * through the mPressedKey set so repeats send nothing, and passed to CrazyRemoteNative. Touches
 * run through a per-gesture state machine in onTouchEvent: one-finger taps, double taps and drag
 * starts, two-finger right clicks, zoom and wheel, panning or relative-pointer moves, and the
 * on-screen mouse buttons. Taps are posted to the activity's handler as message 1 with a 200 ms
 * delay, and every later down, up, cancel or pointer change first removes pending ones, so a
 * follow-up touch can replace an earlier tap. Zoom and pointer moves go through the activity's
 * screen controller, and a render is requested when it reports a change.
 */
package com.velronor.crazyremote;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLSurfaceView;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.velronor.crazyremote.activity.SessionActivity;
import com.velronor.crazyremote.entity.CGPoint;
import com.velronor.crazyremote.entity.ScreenTouchEvent;
import com.velronor.crazyremote.entity.ScreenTouchEvent.MouseButton;
import com.velronor.crazyremote.entity.ScreenTouchEvent.Tap;
import com.velronor.crazyremote.jni.CrazyRemoteNative;
import com.velronor.crazyremotelite.R;

import java.util.Vector;

public class SessionScreenView extends GLSurfaceView {
	/**
	 * Distances in touch pixels: a finger must move 10 from its down point before ACTION_MOVE
	 * acts, a two-finger spread must change by 30 to start zooming, and the two-finger midpoint
	 * must shift 30 vertically to start wheeling.
	 */
	public static final double MoveAllowDistanceThreshold = 10.0;
	public static final double WheelAllowDistanceThreshold = 30.0;
	public static final double ZoomAllowDistanceDiffThreshold = 30.0;
	public static final double ZoomAllowDistanceDiffThreshold2 = 10.0;
	
	/**
	 * Set once a finger passes MoveAllowDistanceThreshold. While false, ACTION_MOVE does nothing
	 * and taps can still fire. It carries into the next ACTION_DOWN, where true forces a fresh
	 * click count.
	 */
	private boolean mTouchMoved = false;
	
	private RemoteScreenRenderer mScreenRenderer = null;
	private SessionActivity mSessionActivity = null;
	
	/**
	 * Chosen once per two-finger gesture in ACTION_MOVE, and reset to TwoFingerActionNo on
	 * ACTION_DOWN and when a second finger lands.
	 */
	public static final int TwoFingerActionNo = 0;
	public static final int TwoFingerActionWheel = 1;
	public static final int TwoFingerActionScaling = 2;
	
	private CGPoint[] mPreviousTouchPosition = new CGPoint[4];
	
	/**
	 * Index 0 is the first finger and index 1 the second. mFirstFingerPosition keeps the down
	 * point for the move-threshold test, and mPrevFingerPosition is advanced after each applied
	 * move.
	 */
	private CGPoint[] mPrevFingerPosition = new CGPoint[] { new CGPoint(0.f, 0.f), new CGPoint(0.f, 0.f) };
	private CGPoint[] mFirstFingerPosition = new CGPoint[] { new CGPoint(0.f, 0.f), new CGPoint(0.f, 0.f) };
	
	/**
	 * Slot 0 times and counts one-finger taps (left button), slot 1 two-finger taps (right
	 * button). Times are MotionEvent milliseconds.
	 */
	private long[] mFirstTouchDownTime = new long[2];
	private int[] mClickCount = new int[2];
	
	/**
	 * Highest pointer count reported since ACTION_DOWN. It is not lowered on ACTION_POINTER_UP, so
	 * ACTION_UP can still tell a two- or three-finger tap.
	 */
	private int mDownedFingers = 0;
	private int mTwoFingerAction = TwoFingerActionNo;
	private double mPrevTwoFingerDistance = 0.0;
	private CGPoint mScaleFocusPoint = new CGPoint(0.f, 0.f);
	private CGPoint mScaleFocusServerPoint = new CGPoint(0.f, 0.f);
	private CGPoint mPrevTwoFingerCenter = new CGPoint(0.f, 0.f);
	private boolean mMouseLeftButtonTouched = false;
	private boolean mMouseRightButtonTouched = false;
	/**
	 * True from ACTION_DOWN until the gesture becomes zoom, wheel, a left or right overlay-button
	 * press, or a drag. While it is true, lifting the second finger sends a right click.
	 */
	private boolean mMaybeRightButtonAction = false;
	private boolean mMouseMiddleButtonTouched = false;
	
	/**
	 * True while a DRAG_TAP message may still be pending. The first applied move cancels it.
	 */
	private boolean mMaybeDragAction = false;
	private boolean mDragAction = false;
	
	/**
	 * Milliseconds. Taps are posted 200 ms late so that a following touch event can withdraw them
	 * with removeMessages(1).
	 */
	public final static long ClickAllowIntervalTime = 300;
	public final static long ClickMessageDelayTime = 200;
	public final static long DoubleClickAllowIntervalTime = 400;
	
	/**
	 * Modifier state taken from the remapped codes 164, 17 and 161, which this method produces for
	 * left Alt, Unknown/Search and right Shift.
	 */
	private boolean mBlueAltDown = false;
	private boolean mBlueCtrlDown = false;
	private boolean mBlueRShiftDown = false;
	
	private boolean mFunctionKeyDown = false;
	
	/**
	 * Remapped codes currently held, newest first. onKeyDown uses it to drop auto-repeat, and
	 * onKeyUp uses it to drop releases whose press was never recorded.
	 */
	private Vector<Integer> mPressedKey = new Vector<Integer>();
	
	// Maps Android key codes to PC virtual-key codes.
	int translateBlueKeyboardToPC(int keyCode) {
		// Keys with no match, such as MENU, BACK and the volume keys, stay 0, which callers treat
		// as not a PC key. Ranges are offsets: KEYCODE_7 gives 48+7=55, and KEYCODE_C gives
		// 65+2=67.
		int result = 0;
		if (keyCode == KeyEvent.KEYCODE_COMMA)	{ result = 188; }
		else if (keyCode == KeyEvent.KEYCODE_PERIOD)	{ result = 190; }
		else if (keyCode == KeyEvent.KEYCODE_ALT_LEFT)	{ result = 164; }
		else if (keyCode == KeyEvent.KEYCODE_ALT_RIGHT)	{ result = 165; } 
		else if (keyCode == KeyEvent.KEYCODE_TAB)	{ result = 9; }
		else if (keyCode == KeyEvent.KEYCODE_ENTER)	{ result = 13; }
		else if (keyCode == KeyEvent.KEYCODE_DEL)	{ result = 8; }
		else if (keyCode == KeyEvent.KEYCODE_GRAVE)	{ result = 0xc0; }
		else if (keyCode == KeyEvent.KEYCODE_MINUS)	{ result = 0xbd; }
		else if (keyCode == KeyEvent.KEYCODE_EQUALS)	{ result = 0xbb; }
		else if (keyCode == KeyEvent.KEYCODE_LEFT_BRACKET)	{ result = 0xdb; }
		else if (keyCode == KeyEvent.KEYCODE_RIGHT_BRACKET)	{ result = 0xdd; }
		else if (keyCode == KeyEvent.KEYCODE_BACKSLASH)	{ result = 0xdc; }
		else if (keyCode == KeyEvent.KEYCODE_SEMICOLON)	{ result = 0xba; }
		else if (keyCode == KeyEvent.KEYCODE_APOSTROPHE)	{ result = 0xde; }
		else if (keyCode == KeyEvent.KEYCODE_SLASH)	{ result = 0xbf; }
		else if (keyCode == KeyEvent.KEYCODE_UNKNOWN || keyCode == KeyEvent.KEYCODE_SEARCH)	{ result = 17; }
		else if (keyCode == KeyEvent.KEYCODE_SHIFT_LEFT)	{ result = 0xa0; }
		else if (keyCode == KeyEvent.KEYCODE_SHIFT_RIGHT)	{ result = 0xa1; }
		else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) 	{ result = 0x26; }
		else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN)	{ result = 0x28; }
		else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT)	{ result = 0x25; }
		else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)	{ result = 0x27; }
		else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) 	{ result = 32; }
		else if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) { result = 48 + (keyCode - KeyEvent.KEYCODE_0);	}
		else if (keyCode >= KeyEvent.KEYCODE_A && keyCode <= KeyEvent.KEYCODE_Z) { result = 65 + (keyCode - KeyEvent.KEYCODE_A); }
		else if (keyCode == KeyEvent.KEYCODE_SPACE) { result = 32; }
		
		return result; 
	}
	
	public SessionScreenView(Context context) {
		super(context);

		// Focus is needed so hardware key events reach onKeyDown and onKeyUp.
		setFocusable(true);
		setFocusableInTouchMode(true);
		
		Log.i("[CR]", "> load mouse bitmap.");
		Bitmap mouse_bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.mouse_pointer);
		Bitmap relative_mouse_bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.mouse_relativepointer);
		
		Log.i("[CR]", "> create screen renderer");
		// The context must be a SessionActivity, or this cast throws.
		mSessionActivity = (SessionActivity)context;
		mScreenRenderer = new RemoteScreenRenderer(mSessionActivity, mouse_bitmap, relative_mouse_bitmap);
		setRenderer(mScreenRenderer);
		
		// GLSurfaceView requires setRenderMode after setRenderer. With RENDERMODE_WHEN_DIRTY,
		// frames are drawn only on request, which is why the gesture paths call onRequestRender
		// after a controller reports a change.
		setRenderMode(RENDERMODE_WHEN_DIRTY);
		for (int i = 0 ; i < mPreviousTouchPosition.length; ++i) {
			mPreviousTouchPosition[i] = new CGPoint(0.f, 0.f);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {	
		boolean consumed = true;
		int remapped = translateBlueKeyboardToPC(keyCode);
		
		// Volume keys are left unconsumed so the system still handles them.
		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			consumed = false; 
		} else {
			// addPressedKey returns false for a code already held and for 0. An auto-repeating key
			// therefore sends one key down, and unmapped keys send nothing here but are still
			// reported consumed.
			if (addPressedKey(remapped)) {
				if (remapped == 164) {
					mBlueAltDown = true;
				} else if (remapped == 17) {
					mBlueCtrlDown = true;
				} else if (remapped == 161) {
					mBlueRShiftDown = true;
				}
				
				//F1-F10
				if (mBlueRShiftDown && remapped >= 48 && remapped <= 57) {
					mFunctionKeyDown = true;
					
					if (remapped == 48) {
						CrazyRemoteNative.r2SendKeyDown(mSessionActivity.getNativeRefID(), 121);
					} else {
						int f_idx = remapped - 49;
						CrazyRemoteNative.r2SendKeyDown(mSessionActivity.getNativeRefID(), 112 + f_idx);
					}
				} 
				else if (!mBlueRShiftDown && (!mBlueCtrlDown || remapped != 32)) {
					if (remapped > 0) {
						CrazyRemoteNative.r2SendKeyDown(mSessionActivity.getNativeRefID(), remapped);
					} else {
						consumed = super.onKeyDown(keyCode, event);
					}
				} 
			}
		}
		
		return consumed;
	}
	
	/**
	 * Returning true keeps these events from default handling, so only onKeyDown and onKeyUp act
	 * on keys.
	 */
	@Override public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
		return true;
	}
	
	@Override public boolean onKeyLongPress(int keyCode, KeyEvent event) {
		return true;
	}
	
	/**
	 * Adds a code to the held set. Returns true only for a positive code not already present; both
	 * the check and the insert use this one Vector.
	 */
	public boolean addPressedKey(int remappedkeycode) {
		boolean result = true;
		if (remappedkeycode > 0) {
			for (int i = 0; i < mPressedKey.size() ; ++i) {
				// The Integer is unboxed, so this compares values, not references.
				if (mPressedKey.get(i) == remappedkeycode) {
					result = false;
					break;
				}
			}
			if (result) {
				mPressedKey.add(0, remappedkeycode);
			}
		} else {
			result = false;
		}
		return result;
	}
	
	/**
	 * Removes a code from the held set and returns true only if it was present.
	 */
	public boolean removePressedKey(int remappedkeycode) {
		boolean result = false;
		if (remappedkeycode > 0) {
			for (int i = 0; i < mPressedKey.size() ; ++i) {
				if (mPressedKey.get(i) == remappedkeycode) {
					// Passing the Integer selects remove(Object), so the element is removed by
					// value rather than by index.
					mPressedKey.remove(mPressedKey.get(i));
					result = true;
					break;
				} 
			}
		}
		return result;
	}
	
	@Override public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean consumed = true;
		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) { 
			consumed = false; 
		} else {
			int remapped = translateBlueKeyboardToPC(keyCode);
			// MENU remaps to 0, so it is checked against the raw key code before the held-set
			// test.
			if (keyCode == KeyEvent.KEYCODE_MENU) {
				mSessionActivity.toggleMainMenuBar();
			} else if (removePressedKey(remapped) || remapped == 0) {
				// Releases Ctrl on the remote side before sending the IME toggle. A Ctrl+space
				// press sent no space, so no space release is sent either.
				if (mBlueCtrlDown && remapped == 32) {
					//Toggle IME.
					mBlueCtrlDown = false;
					removePressedKey(17);
					CrazyRemoteNative.r2SendKeyUp(mSessionActivity.getNativeRefID(), 17);
					CrazyRemoteNative.r2SendKeyType(mSessionActivity.getNativeRefID(), 21);
				} 
				else if (mFunctionKeyDown && remapped >= 48 && remapped <= 57) {
					mFunctionKeyDown = false;
					mBlueRShiftDown = false;
					removePressedKey(161);
					if (remapped == 48) {
						CrazyRemoteNative.r2SendKeyUp(mSessionActivity.getNativeRefID(), 121);
					} else {
						int f_idx = remapped - 49;
						CrazyRemoteNative.r2SendKeyUp(mSessionActivity.getNativeRefID(), 112 + f_idx);
					}
				}
				else 
				{
					if (remapped == 164) {
						mBlueAltDown = false;
					} else if (remapped == 17) {
						mBlueCtrlDown = false;
					} else if (remapped == 161) {
						mBlueRShiftDown = false;
					}
					
					// A right Shift released without a function key reaches here and sends key up
					// 161, even though its key down was withheld.
					if (remapped > 0) {
						CrazyRemoteNative.r2SendKeyUp(mSessionActivity.getNativeRefID(), remapped);
					} else {
						// BACK remaps to 0 and opens the quit dialog. Other unmapped keys go to
						// the default handler.
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							mSessionActivity.showQuitDialog();
						} else {
							consumed = super.onKeyUp(keyCode, event);
						}
					}
				}
			}
		}
		return consumed;
	}
	
	@Override 
	public void onSizeChanged (int w, int h, int oldw, int oldh) {
		// Forwards the new size to the activity without calling the superclass.
		mSessionActivity.onScreenViewSizeChanged(w, h);
	}
	
	/**
	 * Logs the action name, the pointer index for pointer down/up, and each pointer's id and
	 * position. The names array is indexed by the masked action code.
	 */
	private void dumpEvent(MotionEvent event) {
		String names[] = { "DOWN" , "UP" , "MOVE" , "CANCEL" , "OUTSIDE" ,
			      "POINTER_DOWN" , "POINTER_UP" , "7?" , "8?" , "9?" };
		StringBuilder sb = new StringBuilder();
		int action = event.getAction();
		int actionCode = action & MotionEvent.ACTION_MASK;
		sb.append("event ACTION_" ).append(names[actionCode]);
		if (actionCode == MotionEvent.ACTION_POINTER_DOWN
		      || actionCode == MotionEvent.ACTION_POINTER_UP) {
		   sb.append("(pid " ).append(
		   action >> MotionEvent.ACTION_POINTER_ID_SHIFT);
		   sb.append(")" );
		}
		sb.append("[" );
		for (int i = 0; i < event.getPointerCount(); i++) {
		   sb.append("#" ).append(i);
		   sb.append("(pid " ).append(event.getPointerId(i));
		   sb.append(")=" ).append((int) event.getX(i));
		   sb.append("," ).append((int) event.getY(i));
		   if (i + 1 < event.getPointerCount())
		   sb.append(";" );
		}
		sb.append("]" );
		Log.d("[CR]", sb.toString());
	}
	
	/**
	 * Stores the zoom focus in both view and server coordinates. onScale passes both to
	 * onScaleScreen on every step.
	 */
	public boolean onScaleBegin(float cx, float cy) {
		CGPoint pt = mSessionActivity.getRemoteScreenData().clientToServerPoint(cx, cy);
		mScaleFocusServerPoint.x = pt.x;
		mScaleFocusServerPoint.y = pt.y;
		mScaleFocusPoint.x = cx;
		mScaleFocusPoint.y = cy;
		return true;
	}
	
	/**
	 * Always reports the event handled. A render is requested only when the controller says the
	 * scale changed.
	 */
	public boolean onScale(float scale) {
		if (mSessionActivity.getScreenController().onScaleScreen(scale, mScaleFocusServerPoint.x, mScaleFocusServerPoint.y, mScaleFocusPoint.x, mScaleFocusPoint.y)) {
			mSessionActivity.onRequestRender();
		}
		return true;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean result = true;
		int action = event.getAction();
		int actionCode = action & MotionEvent.ACTION_MASK;
		// The value under ACTION_POINTER_ID_SHIFT is the pointer index, so it is used directly
		// with getX(pid) and as an index into the two-slot arrays.
		int pid = action >> MotionEvent.ACTION_POINTER_ID_SHIFT;
		
		int[] pos = new int[2];
		ScreenTouchEvent screen_touch_event;
		Message msg;
		CGPoint pt;
		boolean two_finger_wheel_send = false;
		
		// Message what = 1: screen touch event
		switch (actionCode) {
			case MotionEvent.ACTION_DOWN:
				// A new gesture withdraws any tap still pending from the previous one.
				mSessionActivity.getHandler().removeMessages(1);
			
				mTwoFingerAction = SessionScreenView.TwoFingerActionNo;
				mDragAction = false;
				mMouseLeftButtonTouched = false;
				mMouseRightButtonTouched = false;
				mMaybeRightButtonAction = true;
				// When the main menu is shown, a touch inside an overlay mouse button presses that
				// button. The break leaves the switch, skipping click counting and finger
				// tracking.
				if (mSessionActivity.isShowMainMenu()) {
					// Check if we are touched inside one of the mouse buttons
					CustomImageButton lbutton = mSessionActivity.getMouseLeftButton();
					CustomImageButton rbutton = mSessionActivity.getMouseRightButton();
					CustomImageButton mbutton = mSessionActivity.getMouseMiddleButton();
					
					pos[0] = pos[1] = 0;
					lbutton.getLocationOnScreen(pos);
					
					if (event.getX() >= pos[0] && event.getX() <= (pos[0]  + lbutton.getWidth()) &&
						event.getY() >= pos[1] && event.getY() <= (pos[1] + lbutton.getHeight())) {
						mSessionActivity.sendMouseDown(MouseButton.MOUSE_LBUTTON);
						mMouseLeftButtonTouched = true;
						mMaybeRightButtonAction = false;
						break;
					}
					
					pos[0] = pos[1] = 0;
					rbutton.getLocationOnScreen(pos);
					
					if (event.getX() >= pos[0] && event.getX() <= (pos[0]  + rbutton.getWidth()) &&
						event.getY() >= pos[1] && event.getY() <= (pos[1] + rbutton.getHeight())) {
						mSessionActivity.sendMouseDown(MouseButton.MOUSE_RBUTTON);
						mMouseRightButtonTouched = true;
						mMaybeRightButtonAction = false;
						break;
					}
					
					pos[0] = pos[1] = 0;
					if (mbutton != null) {
						if (mbutton.getVisibility() == View.VISIBLE) {
							mbutton.getLocationOnScreen(pos);
						
							if (event.getX() >= pos[0] && event.getX() <= (pos[0]  + mbutton.getWidth()) &&
									event.getY() >= pos[1] && event.getY() <= (pos[1] + mbutton.getHeight())) {
									mSessionActivity.sendMouseDown(MouseButton.MOUSE_MBUTTON);
									mMouseMiddleButtonTouched = true;
									break;
							}
						}
					}
					
					
				} 
				
				
				// A second touch within the double-click interval may start a drag, unless the
				// first one moved.
				if (!mTouchMoved && event.getDownTime() - mFirstTouchDownTime[0] <= DoubleClickAllowIntervalTime) {
					// Example: down at t=1000, then down again at t=1300. The difference is 300,
					// within 400, so the count becomes 2 and DRAG_TAP is posted for 200 ms later.
					// Releasing before then withdraws it in ACTION_UP.
					++mClickCount[0];
					if (mClickCount[0] == 2) {
						mMaybeDragAction = true;
						screen_touch_event = new ScreenTouchEvent();
						screen_touch_event.set(Tap.DRAG_TAP, 0.f,	0.f, MouseButton.MOUSE_LBUTTON);
						msg = mSessionActivity.getHandler().obtainMessage(1, screen_touch_event);
						mSessionActivity.getHandler().sendMessageDelayed(msg, ClickMessageDelayTime);
					}
				} else {
					// Starts a new tap sequence and clears the movement and drag flags from the
					// previous gesture.
					mClickCount[0] = 1;
					mFirstTouchDownTime[0] = event.getDownTime();
					mTouchMoved = false;
					mMaybeDragAction = false;
				}
				
				mPrevFingerPosition[0].x = event.getX();
				mPrevFingerPosition[0].y = event.getY();
				mFirstFingerPosition[0].x = event.getX();
				mFirstFingerPosition[0].y = event.getY();
				mDownedFingers = 1;
			break;
			
			case MotionEvent.ACTION_UP:
				mSessionActivity.getHandler().removeMessages(1);
				// Taps are emitted only when no mouse button is held on the remote side and the
				// whole gesture used one finger.
				if (!mSessionActivity.isMouseLeftButtonDown() && !mSessionActivity.isMouseRightButtonDown()){
					if (mDownedFingers == 1) {
						if (!mTouchMoved) {
							// Measured from the first down, so both taps must finish within 400 ms
							// of it. Otherwise a press of at most 300 ms gives a single tap.
							if (event.getEventTime() - mFirstTouchDownTime[0] <= DoubleClickAllowIntervalTime && mClickCount[0] == 2) { // Double Click
								screen_touch_event = new ScreenTouchEvent();
								pt = mSessionActivity.getRemoteScreenData().clientToServerPoint(event.getX(), event.getY());
								screen_touch_event.set(Tap.DOUBLE_TAP, pt.x,	pt.y, MouseButton.MOUSE_LBUTTON);
								msg = mSessionActivity.getHandler().obtainMessage(1, screen_touch_event);
								mSessionActivity.getHandler().sendMessageDelayed(msg, ClickMessageDelayTime);
							}
							else if (event.getEventTime() - event.getDownTime() <= ClickAllowIntervalTime) { // one finger touch
								screen_touch_event = new ScreenTouchEvent();
								pt = mSessionActivity.getRemoteScreenData().clientToServerPoint(event.getX(), event.getY());
								screen_touch_event.set(Tap.SINGLE_TAP, pt.x,	pt.y, MouseButton.MOUSE_LBUTTON);
								msg = mSessionActivity.getHandler().obtainMessage(1, screen_touch_event);
								mSessionActivity.getHandler().sendMessageDelayed(msg, ClickMessageDelayTime);
								
							}
						}
					}
				}
				
				// Any button held on the remote side is released when the last finger lifts.
				if (mSessionActivity.isMouseLeftButtonDown()) {
					mSessionActivity.sendMouseUp(MouseButton.MOUSE_LBUTTON);
					mMouseLeftButtonTouched = false;
				}
				if (mSessionActivity.isMouseRightButtonDown()) {
					mSessionActivity.sendMouseUp(MouseButton.MOUSE_RBUTTON);
					mMouseRightButtonTouched = false;
				}
				if (mSessionActivity.isMouseMiddleButtonDown()) {
					mSessionActivity.sendMouseUp(MouseButton.MOUSE_MBUTTON);
					mMouseMiddleButtonTouched = false;
				}
				
				
				// Two- and three-finger taps use mPrevTwoFingerCenter, the view-space midpoint of
				// the first two fingers, without converting it to server coordinates.
				if (!mTouchMoved && mDownedFingers == 2 && mTwoFingerAction == TwoFingerActionNo) {
					if (event.getEventTime() - mFirstTouchDownTime[0] <= ClickAllowIntervalTime) {
						screen_touch_event = new ScreenTouchEvent();
						pt = mPrevTwoFingerCenter;
						screen_touch_event.set(Tap.TWO_FINGER_TAP, pt.x,	pt.y, MouseButton.MOUSE_LBUTTON);
						msg = mSessionActivity.getHandler().obtainMessage(1, screen_touch_event);
						mSessionActivity.getHandler().sendMessageDelayed(msg, ClickMessageDelayTime);
					}
				}
				
				if (!mTouchMoved && mDownedFingers == 3 && mTwoFingerAction == TwoFingerActionNo) {
					if (event.getEventTime() - mFirstTouchDownTime[0] <= ClickAllowIntervalTime) {
						screen_touch_event = new ScreenTouchEvent();
						pt = mPrevTwoFingerCenter;
						screen_touch_event.set(Tap.THREE_FINGER_TAP, pt.x,	pt.y, MouseButton.MOUSE_LBUTTON);
						msg = mSessionActivity.getHandler().obtainMessage(1, screen_touch_event);
						mSessionActivity.getHandler().sendMessageDelayed(msg, ClickMessageDelayTime);
					}
				}
				
				// The screen controller resets the relative pointer after a drag.
				if (mDragAction && mSessionActivity.isRelativeMouseOn()) {
					// Drag Mouse Left/Right button, avoid relative mouse from moving.
					mSessionActivity.getScreenController().onInitRelativeMousePos();
				}
				
				mDragAction = false;
				
			break;
			
			// Cancel only withdraws pending taps. The other gesture state is left as is until the
			// next ACTION_DOWN.
			case MotionEvent.ACTION_CANCEL:
				mSessionActivity.getHandler().removeMessages(1);
				break;
			case MotionEvent.ACTION_POINTER_DOWN:			
				mSessionActivity.getHandler().removeMessages(1);
				mDownedFingers = event.getPointerCount();
				if (event.getPointerCount() == 2) {
					mTwoFingerAction = TwoFingerActionNo;
					mPrevTwoFingerDistance = CrazyRemoteUtil.calDistance(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
					mPrevTwoFingerCenter.x = (event.getX(0) + event.getX(1)) * 0.5f;
					mPrevTwoFingerCenter.y = (event.getY(0) + event.getY(1)) * 0.5f;
					
					// Counts second-finger landings for the right-click double tap, using event
					// time rather than down time.
					if (event.getEventTime() - mFirstTouchDownTime[1] <= DoubleClickAllowIntervalTime) {
						++mClickCount[1];
					} else {
						mClickCount[1] = 1;
						mFirstTouchDownTime[1] = event.getEventTime();
					}
				}
				
				// Only the first two pointers are tracked. Later fingers only raise
				// mDownedFingers.
				if (pid <= 1) {
					mPrevFingerPosition[pid].x = event.getX(pid);
					mPrevFingerPosition[pid].y = event.getY(pid);
					mFirstFingerPosition[pid].x = event.getX(pid);
					mFirstFingerPosition[pid].y = event.getY(pid);
				}
				break;
				
			case MotionEvent.ACTION_MOVE:
				if (!mTouchMoved) {
					// One finger is tested against its own down point. With two fingers, only the
					// second is tested.
					if (event.getPointerCount() == 1 && CrazyRemoteUtil.calDistance(mFirstFingerPosition[0].x, mFirstFingerPosition[0].y, event.getX(0), event.getY(0)) >= MoveAllowDistanceThreshold) {
						mTouchMoved = true;
					}
					
					if (event.getPointerCount() == 2 && CrazyRemoteUtil.calDistance(mFirstFingerPosition[1].x, mFirstFingerPosition[1].y, event.getX(1), event.getY(1)) >= MoveAllowDistanceThreshold) {
						mTouchMoved = true;
					}
				}
				
				if (!mTouchMoved) {
					break;
				} 
				
				// Movement cancels a pending DRAG_TAP. If the 200 ms delay has already passed, the
				// drag tap has been sent and the move continues it.
				if (mMaybeDragAction) {
					mSessionActivity.getHandler().removeMessages(1);
					mMaybeDragAction = false;
				}
				
				// While an overlay button is held, the second finger moves the pointer at twice
				// its own travel.
				if (event.getPointerCount() == 2 && (mMouseLeftButtonTouched || mMouseRightButtonTouched || mMouseMiddleButtonTouched)) {
					float diffx = mPrevFingerPosition[1].x - event.getX(1);
					float diffy = mPrevFingerPosition[1].y - event.getY(1);
					if (mSessionActivity.getScreenController().onMouseDiffMove(-diffx * 2.f, -diffy * 2.f)) {
						mSessionActivity.onRequestRender();
					}
					mPrevFingerPosition[1].x = event.getX(1);
					mPrevFingerPosition[1].y = event.getY(1);
					
					mMaybeRightButtonAction = false;
					mDragAction = true;
				} else {
					if (event.getPointerCount() == 2) {
						double new_dist = CrazyRemoteUtil.calDistance(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
						double dist_diff = Math.abs(new_dist - mPrevTwoFingerDistance);
						float new_cx = (event.getX(0) + event.getX(1)) * 0.5f;
						float new_cy = (event.getY(0) + event.getY(1)) * 0.5f;
						float d_cy = mPrevTwoFingerCenter.y - new_cy;
						// The first qualifying change decides the mode. Example: fingers 200 apart
						// spread to 235, a change of 35, so zoom starts. Fingers that keep their
						// spread but whose midpoint rises 32 start the wheel.
						if (mTwoFingerAction == TwoFingerActionNo) {
							if (dist_diff >= ZoomAllowDistanceDiffThreshold) {
								mTwoFingerAction = TwoFingerActionScaling;
								onScaleBegin((event.getX(0) + event.getX(1)) * 0.5f, (event.getY(0) + event.getY(1)) * 0.5f);
								mMaybeRightButtonAction = false;
							} else if (Math.abs(d_cy) >= WheelAllowDistanceThreshold) {
								mTwoFingerAction = TwoFingerActionWheel;
								mMaybeRightButtonAction = false;
							}
						}
						
						if (mTwoFingerAction == TwoFingerActionScaling) {
							// Ratio against the previous step: a spread going from 200 to 220
							// gives scale 1.1. The baseline is then advanced, so each step is
							// relative.
							double scale = new_dist/mPrevTwoFingerDistance;
							onScale((float)scale);
							mPrevTwoFingerDistance = new_dist;
						} else if (mTwoFingerAction == TwoFingerActionWheel) {
							// Example: the midpoint moves from y=300 to y=340, so d_cy is -40 and
							// 8 wheel units are sent. Shifts under 10 are not sent.
							if (Math.abs(d_cy) >= 10.f) {
								CrazyRemoteNative.r2SendMouseVWheel(mSessionActivity.getNativeRefID(), (int)((-d_cy)/5.f));
								two_finger_wheel_send = true;
							}
						}
						
						// The reference midpoint moves only after a wheel step is sent, so small
						// shifts add up until they reach 10.
						if ((mTwoFingerAction == TwoFingerActionWheel) && two_finger_wheel_send) {
							mPrevTwoFingerCenter.x = new_cx;
							mPrevTwoFingerCenter.y = new_cy;
						}
					} else if (event.getPointerCount() == 1 && mTwoFingerAction == TwoFingerActionNo &&
							!mMouseLeftButtonTouched && !mMouseRightButtonTouched && !mMouseMiddleButtonTouched) {
						float diffx = mPrevFingerPosition[0].x - event.getX(0);
						float diffy = mPrevFingerPosition[0].y - event.getY(0);
						
						// With a remote button already down, one finger drags the pointer at
						// double rate.
						if (mSessionActivity.isMouseLeftButtonDown() || mSessionActivity.isMouseRightButtonDown()) {
							if (mSessionActivity.getScreenController().onMouseDiffMove(-diffx * 2.f, -diffy * 2.f)) {
								mSessionActivity.onRequestRender();
							}
							mDragAction = true;
						} else if (mSessionActivity.isRelativeMouseOn() == true) {
							if (mSessionActivity.getScreenController().onMoveRelativeMouse(-diffx * 1.2f , -diffy * 1.2f)) {
								mSessionActivity.onRequestRender();
							}
						} else {
							if (mSessionActivity.getScreenController().onMoveScreen(diffx * 1.2f , diffy * 1.2f)) {
								mSessionActivity.onRequestRender();
							}
						}
						
						mPrevFingerPosition[0].x = event.getX(0);
						mPrevFingerPosition[0].y = event.getY(0);
					}
				}
				
			break;
			
			case MotionEvent.ACTION_POINTER_UP:	
				mSessionActivity.getHandler().removeMessages(1);
				
				// Lifting the first pointer releases a held left or right button on the remote
				// side.
				if (mSessionActivity.isMouseLeftButtonDown() && pid == 0) {
					mSessionActivity.sendMouseUp(MouseButton.MOUSE_LBUTTON);
				}
				if (mSessionActivity.isMouseRightButtonDown() && pid == 0) {
					mSessionActivity.sendMouseUp(MouseButton.MOUSE_RBUTTON);
				}
				
				// Lifting the second finger of an unconverted two-finger touch gives a right click
				// at that finger's position. It is a double click if this was the second landing
				// within 400 ms, or a single click within 300 ms.
				if (mMaybeRightButtonAction && pid == 1) {
					
					if (event.getEventTime() - mFirstTouchDownTime[1] <= DoubleClickAllowIntervalTime && mClickCount[1] == 2) { // Double Click
						screen_touch_event = new ScreenTouchEvent();
						pt = mSessionActivity.getRemoteScreenData().clientToServerPoint(event.getX(1), event.getY(1));
						screen_touch_event.set(Tap.DOUBLE_TAP, pt.x,	pt.y, MouseButton.MOUSE_RBUTTON);
						msg = mSessionActivity.getHandler().obtainMessage(1, screen_touch_event);
						mSessionActivity.getHandler().sendMessageDelayed(msg, ClickMessageDelayTime);
					} else if (event.getEventTime() - mFirstTouchDownTime[1] <= ClickAllowIntervalTime) { // Single Click
						screen_touch_event = new ScreenTouchEvent();
						pt = mSessionActivity.getRemoteScreenData().clientToServerPoint(event.getX(1), event.getY(1));
						screen_touch_event.set(Tap.SINGLE_TAP, pt.x,	pt.y, MouseButton.MOUSE_RBUTTON);
						msg = mSessionActivity.getHandler().obtainMessage(1, screen_touch_event);
						mSessionActivity.getHandler().sendMessageDelayed(msg, ClickMessageDelayTime);
					}
				}
			break;
			
			default:
				// Other action codes go to the default view handling.
				result = super.onTouchEvent(event);
			break;
		}
		
		return result;
	}
}
