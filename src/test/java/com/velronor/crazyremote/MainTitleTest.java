/*
 * Covers the title screen's start-up work: reading a computer table in an older column layout,
 * evaluating the lite trial from the stored start, and the homepage button. Each launch reruns the
 * option and list loading and the trial check, so a test changes storage before calling
 * TestApp.launch.
 */
package com.velronor.crazyremote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ListView;

import com.velronor.crazyremote.activity.ComputerManageActivity;
import com.velronor.crazyremote.activity.MainTitleActivity;
import com.velronor.crazyremote.entity.ComputerConnectionInfo;
import com.velronor.crazyremotelite.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class MainTitleTest extends TestApp {
	/**
	 * 86,400,000 ms.
	 */
	private static final long DAY = 24L * 60 * 60 * 1000;

	@Test
	public void computerSavedByAnEarlierVersionIsListedAfterStart() {
		Context context = RuntimeEnvironment.getApplication();
		SQLiteDatabase db = context.openOrCreateDatabase("crazyremote.db", 0, null);
		// The table is created before launch in a column layout without the alpha columns, so the
		// launch's list load has to migrate it.
		db.execSQL("create table computer_list_tbl (uuid TEXT, name TEXT, ip TEXT, port INTEGER, password TEXT,"
				+ " pincode TEXT, savepassword INTEGER, usepincode INTEGER, quality INTEGER, quality3g INTEGER,"
				+ " useaudio INTEGER, overlay INTEGER, customkeyboard INTEGER, supportdriver INTEGER,"
				+ " wheelspeed INTEGER, customresolution INTEGER, customwidth INTEGER, customheight INTEGER,"
				+ " screenmode INTEGER, rotationlock INTEGER, dualsplit INTEGER, ignoreaspect INTEGER,"
				+ " temporaryinfo INTEGER, lefthanduser INTEGER, mouseicons INTEGER, mouserelative INTEGER,"
				+ " extip TEXT, localip TEXT, extport INTEGER, localport INTEGER, lastsuccess INTEGER)");
		ContentValues row = new ContentValues();
		row.put("uuid", "old-1");
		row.put("name", "Old PC");
		row.put("ip", "192.0.2.10");
		row.put("port", 37125);
		row.put("password", "plain");
		row.put("savepassword", 1);
		db.insert("computer_list_tbl", null, row);
		db.close();

		// Launching after the database is written makes the list load see the old row.
		MainTitleActivity main = TestApp.launch();
		TestApp.click(main, R.id.ComputerListButton);
		ComputerManageActivity list = TestApp.next(main, ComputerManageActivity.class).get();

		ListView listView = (ListView) list.findViewById(R.id.ComputerListView);
		assertEquals(1, listView.getAdapter().getCount());
		assertEquals("Old PC", ((ComputerListInfo) listView.getAdapter().getItem(0)).mName);
		// The older table is migrated: its password stays plain text and the alphas get defaults.
		ComputerConnectionInfo info = PersistentDataManager.getComputerInfo("old-1");
		assertEquals("plain", info.password);
		// 70 and 80 are the defaults given to the alphas during migration.
		assertEquals(70, info.controlKeyAlpha);
		assertEquals(80, info.keyboardAlpha);
	}

	@Test
	public void liteTrialFollowsTheRecordedStart() {
		TestApp.launch();
		assertFalse(MainTitleActivity.mTrialExpired);
		SharedPreferences option = RuntimeEnvironment.getApplication().getSharedPreferences("globaloption", 0);
		assertTrue(option.getBoolean("lite_start", false));
		// "lst" holds the start timestamp in milliseconds; the first launch must have written a
		// positive value.
		long start = option.getLong("lst", 0);
		assertTrue(start > 0);

		// A start 8 days back puts elapsed past the trial length, and the next launch sets the
		// static flag to true.
		option.edit().putLong("lst", System.currentTimeMillis() - 8 * DAY).commit();
		TestApp.launch();
		assertTrue(MainTitleActivity.mTrialExpired);

		// A start one day ahead makes elapsed negative.
		option.edit().putLong("lst", System.currentTimeMillis() + DAY).commit();
		TestApp.launch();
		assertTrue("a clock set back before the start ends the trial", MainTitleActivity.mTrialExpired);
	}

	@Test
	public void homepageButtonOpensTheHomepage() {
		MainTitleActivity main = TestApp.launch();
		TestApp.click(main, R.id.HomepageButton);
		// The intent recorded here is the one openWebBrowser started.
		Intent browser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(CrazyRemoteCommon.CRAZYREMOTE_HOMEPAGE, browser.getDataString());
	}
}
