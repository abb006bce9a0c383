package com.velronor.crazyremote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import com.velronor.crazyremote.activity.MainTitleActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.ShadowCrazyRemoteNative;

/**
 * Base of the app's tests: each starts with no simulated computers and a fresh stand-in. Its
 * helpers drive the app the way a user does: start the launcher, follow started activities, click
 * and choose context menu items, and run the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class TestApp {
	/**
	 * Static, so controllers from every test class land here. closeScreens empties it after each
	 * test.
	 */
	private static final List<ActivityController<? extends Activity>> sStarted = new ArrayList<>();

	@Before
	public void resetStandIn() {
		ShadowCrazyRemoteNative.reset();
	}

	/** Ends the screens a test left open, so no session thread of theirs outlives the test. */
	@After
	public void closeScreens() {
		// Walks in reverse so screens are destroyed before the screens that started them.
		for (int i = sStarted.size() - 1; i >= 0; i--) {
			if (!sStarted.get(i).get().isDestroyed())
				sStarted.get(i).pause().stop().destroy();
		}
		sStarted.clear();
	}

	public static MainTitleActivity launch() {
		return Robolectric.buildActivity(MainTitleActivity.class).setup().get();
	}

	/** Starts the activity that from asked for last, as Android would. */
	public static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
		// Robolectric removes the intent it returns here, so each started activity can be followed
		// only once.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no activity was started", intent);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		sStarted.add(controller);
		return controller;
	}

	/** Closes a child screen and hands its result back to the screen that started it. */
	public static void back(ActivityController<? extends Activity> child, Activity parent) {
		Activity activity = child.get();
		// An activity that already finished keeps the result it set.
		if (!activity.isFinishing())
			activity.finish();
		child.pause().stop().destroy();
		// The child's own start intent is handed back together with its result code and data,
		// after the child is destroyed.
		shadowOf(parent).receiveResult(activity.getIntent(), shadowOf(activity).getResultCode(),
				shadowOf(activity).getResultIntent());
		idle();
	}

	public static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	public static void setText(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper, its clock keeping pace with real time, until the condition holds. */
	public static boolean runUntil(BooleanSupplier condition, long millis) throws InterruptedException {
		// The deadline is wall-clock time. Each 20 ms sleep lets background threads run, and each
		// 20 ms idle advances the looper's clock by the same amount. A condition that already
		// holds returns true without idling.
		long end = System.currentTimeMillis() + millis;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				return false;
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
		return true;
	}

	public static String latestToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	public static Dialog latestDialog() {
		return ShadowDialog.getLatestDialog();
	}

	/** Chooses an item of the context menu on screen by its title. */
	public static void chooseContextItem(String title) {
		ListView list = ((AlertDialog) latestDialog()).getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (title.equals(((MenuItem) list.getAdapter().getItem(i)).getTitle().toString())) {
				// The view is passed as null, since the item is chosen by its position.
				list.performItemClick(null, i, list.getItemIdAtPosition(i));
				idle();
				return;
			}
		}
		// Fails the test when no item has that exact title.
		assertTrue("no context menu item " + title, false);
	}
}
