/*
 * Connects to a simulated computer through Sessions and checks how the session screen turns
 * touches, keys and menu choices into commands, by polling the computer's log for the line each
 * action should produce. connect replaces the pc and session fields, so a test that connects a
 * second time points every helper at the new computer. Touches are built with event and dispatched
 * through the window's decor view, so whichever view lies on top handles them, as on a device.
 * Menu buttons are pressed by their child index in a table row, and dialogs and context menus are
 * read through TestApp's latestDialog.
 */
package com.velronor.crazyremote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TableRow;
import android.widget.TextView;

import com.velronor.crazyremote.activity.AdvancedOptionActivity;
import com.velronor.crazyremote.activity.SessionActivity;
import com.velronor.crazyremote.activity.StatusActivity;
import com.velronor.crazyremote.entity.CGPoint;
import com.velronor.crazyremotelite.R;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.function.Predicate;

import standin.RemoteComputer;
import standin.StandIn;

public class SessionTest extends TestApp {
	/** Buttons of the main menu bar and of the display menu, in the order the session adds them. */
	private static final int MENU_DISPLAY = 3, MENU_CONTROL = 4, MENU_KEYBOARD = 5, MENU_OPTION = 7, MENU_SYSTEM = 8;
	/**
	 * Index of the relative mouse toggle in the main menu row.
	 */
	private static final int MENU_MOUSE = 6;
	private static final int DISPLAY_SWITCH = 4, DISPLAY_ALL = 5, DISPLAY_HIDE = 6, DISPLAY_ROTATION = 7, DISPLAY_FIT = 8;

	private SessionActivity session;
	private RemoteComputer pc;

	/**
	 * The arguments after the name are port, password, pin code, uuid, whether the computer is a
	 * Mac, its monitors and its volume. The same order is used in the other tests.
	 */
	private SessionActivity connect(boolean mac, String monitors) throws Exception {
		pc = StandIn.addComputer("PC", 37125, "pw", "1234", "uuid-1", mac, monitors, 40);
		return session = Sessions.connect(pc).get();
	}

	/**
	 * The index counts children of the row, so the constants above must follow the order in which
	 * the session adds its buttons.
	 */
	private void pressMenu(int row, int index) {
		((TableRow) session.findViewById(row)).getChildAt(index).performClick();
		TestApp.idle();
	}

	/**
	 * Each point becomes one pointer whose id equals its index. All events of one gesture share
	 * downTime, and the event time is always now. The trailing arguments set no meta or button
	 * state, precision 1, and zero device, edge flags, source and flags.
	 */
	private static MotionEvent event(long downTime, int action, float[]... points) {
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[points.length];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[points.length];
		for (int i = 0; i < points.length; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = points[i][0];
			coords[i].y = points[i][1];
		}
		return MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, points.length, properties, coords,
				0, 0, 1, 1, 0, 0, 0, 0);
	}

	private void touch(MotionEvent... events) {
		for (MotionEvent e : events)
			session.getWindow().getDecorView().dispatchTouchEvent(e);
		// Taps reach the session after a short delay that tells them from double taps.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
	}

	/**
	 * Polls the computer's log for up to 5 s, because commands reach it off the main thread.
	 */
	private boolean logged(String event) throws InterruptedException {
		return TestApp.runUntil(() -> pc.getLog().contains(event), 5000);
	}

	@Test
	public void touchesDriveTheRemoteMouse() throws Exception {
		connect(false, "1280x800");
		long down = SystemClock.uptimeMillis();
		touch(event(down, MotionEvent.ACTION_DOWN, new float[] { 100, 120 }),
				event(down, MotionEvent.ACTION_UP, new float[] { 100, 120 }));
		// The expected point goes through the session's own mapping, so the assert holds whatever
		// scale the screen view uses.
		CGPoint server = session.getRemoteScreenData().clientToServerPoint(100, 120);
		assertTrue(logged("mouse click " + (int) server.x + " " + (int) server.y + " 256"));

		down = SystemClock.uptimeMillis() + 1000;
		// Two fingers that move up 40 px together, from y 200 to 160, are expected to log a wheel
		// step of -8.
		touch(event(down, MotionEvent.ACTION_DOWN, new float[] { 100, 200 }),
				event(down, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
						new float[] { 100, 200 }, new float[] { 200, 200 }),
				event(down, MotionEvent.ACTION_MOVE, new float[] { 100, 160 }, new float[] { 200, 160 }));
		assertTrue(logged("mouse wheel -8"));

		// A tap on the centre of the on-screen left mouse button logs a press and a release
		// instead of a click.
		float[] left = centre(session.getMouseLeftButton());
		down = SystemClock.uptimeMillis() + 2000;
		touch(event(down, MotionEvent.ACTION_DOWN, left), event(down, MotionEvent.ACTION_UP, left));
		assertTrue(logged("mouse down 256"));
		assertTrue(logged("mouse up 256"));
	}

	/** The first view in the tree, depth first, that matches. */
	private static View find(View view, Predicate<View> match) {
		// The view itself is tested before its children, so a matching parent wins over a matching
		// child.
		if (match.test(view))
			return view;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), match);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	private static View findText(View view, String text) {
		// Matches on exact text, so a label with any extra text is not found.
		return find(view, v -> v instanceof TextView && text.equals(((TextView) v).getText().toString()));
	}

	private void clickText(String text) {
		findText(session.getWindow().getDecorView(), text).performClick();
		TestApp.idle();
	}

	private void pressKey(Object tag) {
		// findViewWithTag compares with equals, so a boxed int finds a key whose tag is the same
		// Integer.
		View key = session.getWindow().getDecorView().findViewWithTag(tag);
		long down = SystemClock.uptimeMillis();
		// Sent straight to the key, so (1, 1) is in the key's own coordinates and falls inside it.
		key.dispatchTouchEvent(event(down, MotionEvent.ACTION_DOWN, new float[] { 1, 1 }));
		key.dispatchTouchEvent(event(down, MotionEvent.ACTION_UP, new float[] { 1, 1 }));
	}

	@Test
	public void keyboardsSendKeysAndText() throws Exception {
		connect(false, "1280x800");
		pressMenu(R.id.MainMenuTableRow, MENU_KEYBOARD);
		pressKey(65);
		assertTrue(logged("key down 65"));
		assertTrue(logged("key up 65"));

		SessionScreenView screenView = session.getRemoteScreenView();
		// A hardware B sent to the screen view is expected as key 66 in the log, not as Android's
		// own key code.
		screenView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_B));
		screenView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_B));
		assertTrue("a hardware key", logged("key down 66") && logged("key up 66"));
		screenView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		screenView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		TestApp.idle();
		assertEquals("back asks whether to quit", session.getString(R.string.confirm_disconnect),
				((TextView) TestApp.latestDialog().findViewById(R.id.ConfirmDialogText)).getText().toString());
		// Cancelling keeps the session open for the rest of the test.
		TestApp.latestDialog().findViewById(R.id.ConfirmCancelButton).performClick();

		pressKey(CustomKoreanKeyboard.KEY_SOFTKEYBOARD);
		assertEquals(View.VISIBLE, session.findViewById(R.id.KeyboardToolbar).getVisibility());
		EditText text = (EditText) session.findViewById(R.id.KeyboardEditText);
		text.setText("hello");
		// Enter sends the typed text as one string command and then empties the field. A second
		// Enter on the empty field sends key 13 instead.
		text.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		assertTrue(logged("string hello"));
		assertEquals("", text.getText().toString());
		text.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		assertTrue(logged("key type 13"));
	}

	/** The middle of a view, on the screen. */
	private static float[] centre(View key) {
		int[] at = new int[2];
		// Screen coordinates, because touch sends its events to the decor view rather than to the
		// key.
		key.getLocationOnScreen(at);
		return new float[] { at[0] + key.getWidth() / 2f, at[1] + key.getHeight() / 2f };
	}

	@Test
	public void controlOverlayReleasesKeysAndShortcutsFollowTheServerOs() throws Exception {
		connect(false, "1280x800");
		pressMenu(R.id.MainMenuTableRow, MENU_CONTROL);
		// The first finger slides off Q and a second presses W; when the second lifts, no finger
		// covers either key, so both are released.
		View controls = find(session.getWindow().getDecorView(), v -> v instanceof ControlViewLayout);
		// Switches the overlay to its letter keys so that Q and W exist.
		controls.findViewWithTag(ControlViewLayout.ALPHABET_TOGGLE_KEY_CODE).performClick();
		TestApp.idle();
		// The tags 0x51 and 0x57 are 81 and 87, the numbers expected in the key up lines.
		float[] q = centre(controls.findViewWithTag(0x51)), w = centre(controls.findViewWithTag(0x57));
		// 200 px below Q, off the key, so the first finger no longer covers it.
		float[] off = { q[0], q[1] + 200 };
		long down = SystemClock.uptimeMillis();
		touch(event(down, MotionEvent.ACTION_DOWN, q), event(down, MotionEvent.ACTION_MOVE, off),
				event(down, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), off, w),
				event(down, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), off, w));
		assertTrue(logged("key up 81"));
		assertTrue(logged("key up 87"));
		// Lifts the first finger so that the gesture ends before the shortcut buttons are clicked.
		touch(event(down, MotionEvent.ACTION_UP, off));

		clickText("SC");
		clickText("Copy");
		// On a computer that is not a Mac, Copy is sent as the key combination 17+67, and Explorer
		// starts a program by name.
		assertTrue(logged("key type 17+67"));
		clickText("Explorer");
		assertTrue(logged("run program explorer.exe"));

		session.finish();
		// Emptied so that only the Mac computer added next is simulated.
		StandIn.computers.clear();
		connect(true, "1440x900");
		pressMenu(R.id.MainMenuTableRow, MENU_CONTROL);
		clickText("SC");
		clickText("Finder");
		// On a Mac, the same shortcut bar offers Finder, which is sent as a preset and not as a
		// program.
		assertTrue(logged("run preset finder"));
	}

	/**
	 * Opens the system menu, then chooses its item by the title string the menu shows.
	 */
	private void chooseSystemMenu(int title) {
		pressMenu(R.id.MainMenuTableRow, MENU_SYSTEM);
		TestApp.chooseContextItem(session.getString(title));
	}

	private void confirm() {
		TestApp.latestDialog().findViewById(R.id.ConfirmOKButton).performClick();
		TestApp.idle();
	}

	@Test
	public void systemMenuLocksShowsTheGuideDisconnectsAndShutsDown() throws Exception {
		// The controller is kept so that the session can be destroyed below.
		ActivityController<SessionActivity> controller = Sessions.connect(
				pc = StandIn.addComputer("PC", 37125, "pw", "1234", "uuid-1", false, "1280x800", 40));
		session = controller.get();
		chooseSystemMenu(R.string.system_lock);
		confirm();
		assertTrue(logged("lock"));

		// Turned back on so that the help guide shows with its checkbox. Reloading the options
		// afterwards proves the choice was saved.
		PersistentDataManager.mNotShowHelpGuide = false;
		chooseSystemMenu(R.string.system_help);
		((TextView) TestApp.latestDialog().findViewById(R.id.ShowHelpCheckBox)).performClick();
		TestApp.latestDialog().findViewById(R.id.CloseHelpButton).performClick();
		PersistentDataManager.loadGlobalOption(session);
		assertTrue("don't show the guide again is saved", PersistentDataManager.mNotShowHelpGuide);

		chooseSystemMenu(R.string.system_disconnect);
		confirm();
		assertTrue(session.isFinishing());
		// The computer logs the disconnection only once the finished session is also destroyed.
		controller.pause().stop().destroy();
		assertTrue(logged("disconnected"));

		connect(false, "1280x800");
		chooseSystemMenu(R.string.system_shutdown);
		confirm();
		assertTrue(logged("shutdown"));
		// After a shutdown, the session closes on its own without another dialog.
		assertTrue("the session ends with the computer", TestApp.runUntil(() -> session.isFinishing(), 5000));
	}

	@Test
	public void macSystemMenuHasNoLock() throws Exception {
		connect(true, "1440x900");
		pressMenu(R.id.MainMenuTableRow, MENU_SYSTEM);
		// The Mac system menu still offers reboot but leaves out lock.
		assertTrue(findText(TestApp.latestDialog().getWindow().getDecorView(), session.getString(R.string.system_reboot)) != null);
		assertTrue(findText(TestApp.latestDialog().getWindow().getDecorView(), session.getString(R.string.system_lock)) == null);
	}

	@Test
	public void statusScreenSetsTheVolumeAndChangedOptionsAreResent() throws Exception {
		connect(false, "1280x800");
		pressMenu(R.id.MainMenuTableRow, MENU_OPTION);
		ActivityController<StatusActivity> status = TestApp.next(session, StatusActivity.class);
		assertEquals(pc.address, ((TextView) status.get().findViewById(R.id.StatusAddress)).getText().toString());
		// The volume shown is the one the computer was added with.
		assertEquals("40", ((TextView) status.get().findViewById(R.id.StatusVolume)).getText().toString());

		((SeekBar) status.get().findViewById(R.id.VolumeSeekBar)).setProgress(75);
		// Checked without waiting, so moving the seek bar must reach the computer while it runs.
		assertEquals(75, pc.volume);

		TestApp.click(status.get(), R.id.StatusOptionButton);
		ActivityController<AdvancedOptionActivity> options = TestApp.next(status.get(), AdvancedOptionActivity.class);
		TestApp.click(options.get(), R.id.InfoResolutionButton);
		TestApp.chooseContextItem("1280x800");
		// back passes each screen's result to its parent, so the changed resolution travels back
		// to the session, which resends it.
		TestApp.back(options, status.get());
		TestApp.back(status, session);
		assertTrue(logged("display 0 1280x800"));
	}

	@Test
	public void displayMenuSwitchesBetweenMonitors() throws Exception {
		connect(false, "1280x800,1024x768");
		final RemoteScreenData screen = session.getRemoteScreenData();
		// With both monitors shown, the remote width is expected to reach 2048 before the menu is
		// used.
		assertTrue(TestApp.runUntil(() -> screen.mRemoteScreenWidth == 2048, 5000));
		pressMenu(R.id.MainMenuTableRow, MENU_DISPLAY);
		assertEquals(View.VISIBLE, session.findViewById(R.id.DisplayMenu).getVisibility());

		pressMenu(R.id.DisplayMenuTableRow, DISPLAY_SWITCH);
		// Switching shows one monitor, 1024 wide. Choosing all brings back the 2048 width.
		assertTrue(TestApp.runUntil(() -> screen.mRemoteScreenWidth == 1024, 5000));
		pressMenu(R.id.DisplayMenuTableRow, DISPLAY_ALL);
		assertTrue(TestApp.runUntil(() -> screen.mRemoteScreenWidth == 2048, 5000));
	}

	@Test
	public void dragPansPinchZoomsAndTheRelativeMouseMovesThePointer() throws Exception {
		connect(false, "1280x800");
		RemoteScreenData screen = session.getRemoteScreenData();
		long down = SystemClock.uptimeMillis();
		touch(event(down, MotionEvent.ACTION_DOWN, new float[] { 200, 200 }),
				event(down, MotionEvent.ACTION_MOVE, new float[] { 150, 200 }),
				event(down, MotionEvent.ACTION_UP, new float[] { 150, 200 }));
		// A 50 px drag to the left, from x 200 to 150, is expected to leave the display origin at
		// x 60.
		assertEquals(60f, screen.mDisplayOriginX, 0.01f);

		down = SystemClock.uptimeMillis() + 1000;
		touch(event(down, MotionEvent.ACTION_DOWN, new float[] { 100, 200 }),
				event(down, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
						new float[] { 100, 200 }, new float[] { 200, 200 }),
				event(down, MotionEvent.ACTION_MOVE, new float[] { 50, 200 }, new float[] { 250, 200 }));
		// The fingers start 100 px apart and end 200 px apart, so the expected scale is 2.
		assertEquals(2f, screen.mDisplayScaleX, 0.01f);

		pressMenu(R.id.MainMenuTableRow, MENU_MOUSE);
		assertTrue(session.isRelativeMouseOn());
		down = SystemClock.uptimeMillis() + 2000;
		touch(event(down, MotionEvent.ACTION_DOWN, new float[] { 200, 200 }),
				event(down, MotionEvent.ACTION_MOVE, new float[] { 250, 200 }));
		// In relative mode, a 50 px finger move is expected to log a pointer move of 30 and 0.
		assertTrue(logged("mouse move 30 0"));
	}

	@Test
	public void displayMenuHidesTheBarLocksRotationAndFitsTheWindow() throws Exception {
		connect(false, "1280x800");
		pressMenu(R.id.MainMenuTableRow, MENU_DISPLAY);
		pressMenu(R.id.DisplayMenuTableRow, DISPLAY_HIDE);
		assertEquals(View.GONE, session.findViewById(R.id.MainMenuBar).getVisibility());
		long down = SystemClock.uptimeMillis();
		// The third finger goes down as pointer index 2 while the first two are still down, which
		// makes a three-finger tap.
		touch(event(down, MotionEvent.ACTION_DOWN, new float[] { 100, 100 }),
				event(down, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
						new float[] { 100, 100 }, new float[] { 150, 100 }),
				event(down, MotionEvent.ACTION_POINTER_DOWN | (2 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
						new float[] { 100, 100 }, new float[] { 150, 100 }, new float[] { 200, 100 }),
				event(down, MotionEvent.ACTION_UP, new float[] { 100, 100 }));
		assertEquals("a three-finger tap brings the bar back", View.VISIBLE,
				session.findViewById(R.id.MainMenuBar).getVisibility());

		pressMenu(R.id.DisplayMenuTableRow, DISPLAY_ROTATION);
		// The rotation button locks the screen in portrait.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, session.getRequestedOrientation());
		pressMenu(R.id.DisplayMenuTableRow, DISPLAY_FIT);
		// The fit button sets the screen data to fit the window.
		assertTrue(session.getRemoteScreenData().mFitWindow);
	}
}
