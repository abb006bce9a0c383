/*
 * Drives the app's search and relay paths against simulated computers: a found computer that
 * connects by pin code, the account setting screen logging in, listing that account's computers
 * and logging out, and a connection that falls back to the relay when the direct address is
 * refused. setUp starts the local pin-code service, puts the device on Wi-Fi and launches the
 * title screen. Each test then opens the computer list from that screen. relayOnlyComputer builds
 * the computer that the last two tests share, which is reachable only through the relay and
 * registered to ACCOUNT.
 */
package com.velronor.crazyremote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.widget.ListView;
import android.widget.TextView;

import com.velronor.crazyremote.activity.ComputerManageActivity;
import com.velronor.crazyremote.activity.ConnectingActivity;
import com.velronor.crazyremote.activity.GoogleSettingActivity;
import com.velronor.crazyremote.activity.MainTitleActivity;
import com.velronor.crazyremote.activity.SessionActivity;
import com.velronor.crazyremote.entity.ComputerConnectionInfo;
import com.velronor.crazyremotelite.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.PinCodeService;
import standin.RemoteComputer;
import standin.ShadowCrazyRemoteNative;
import standin.StandIn;

public class SearchAndRelayTest extends TestApp {
	private static final String ACCOUNT = "user@example.com";
	private final Context context = RuntimeEnvironment.getApplication();
	private MainTitleActivity main;

	@Before
	public void setUp() throws Exception {
		// This also points the JVM's HTTPS proxy at the local service, so the app's pin-code
		// lookups reach the simulated computers. A second start reuses the server that is already
		// running.
		PinCodeService.start();
		StandIn.putDeviceOnWifi(context);
		main = TestApp.launch();
		// Set after launch, as Sessions.start also does, so that no help guide dialog covers the
		// dialogs the tests read through latestDialog.
		PersistentDataManager.mNotShowHelpGuide = true;
	}

	private ComputerManageActivity openList() {
		TestApp.click(main, R.id.ComputerListButton);
		return TestApp.next(main, ComputerManageActivity.class).get();
	}

	/** Presses search and returns the list entries once the first poll has run. */
	private ListView search(ComputerManageActivity list) throws Exception {
		TestApp.click(list, R.id.ComputerSearchButton);
		final ListView listView = (ListView) list.findViewById(R.id.ComputerListView);
		// Polls for up to 3 s of looper time kept in step with real time. The boolean result is
		// not checked here, so the callers' own asserts are what catch an empty list.
		TestApp.runUntil(() -> listView.getAdapter().getCount() > 0, 3000);
		return listView;
	}

	private RemoteComputer relayOnlyComputer() {
		RemoteComputer pc = StandIn.addComputer("Home PC", 37130, "home", "555111", "uuid-home", false, "1280x800", 40);
		pc.account = ACCOUNT;
		// With direct off, the computer refuses connections to its address, so only the relay path
		// can reach it.
		pc.direct = false;
		return pc;
	}

	@Test
	public void searchListsAComputerThatThenConnectsByPinCode() throws Exception {
		// The local service matches this pin code, prefixed with CR, and answers with this
		// computer's address and port.
		RemoteComputer pc = StandIn.addComputer("Office", 37125, "office", "482913", "uuid-1", false, "1280x800", 40);
		ComputerManageActivity list = openList();
		ListView listView = search(list);
		ComputerListInfo found = (ComputerListInfo) listView.getAdapter().getItem(0);
		assertEquals("Office", found.mName);
		assertFalse("a found computer is not saved", found.mSavedPC);

		Sessions.pressRowButton(list, found.uuid, R.id.ComputerItemConnectButton);
		// Connecting a found entry prompts for a password, which must match the one the computer
		// was added with.
		Dialog prompt = TestApp.latestDialog();
		((TextView) prompt.findViewById(R.id.PasswordEditText)).setText("office");
		prompt.findViewById(R.id.ConfirmOKButton).performClick();
		ConnectingActivity connecting = Sessions.runConnecting(list);
		TestApp.next(connecting, SessionActivity.class);
		ComputerConnectionInfo info = PersistentDataManager.getComputerInfo(found.uuid);
		assertTrue(info.usePinCode);
		// The saved address and port come from the pin-code service's answer, which repeats the
		// computer's own address and port.
		assertEquals(pc.address + ":" + pc.port, info.connectIP + ":" + info.connectPort);
	}

	@Test
	public void googleSettingLogsInListsTheRosterAndLogsOut() throws Exception {
		relayOnlyComputer();
		ComputerManageActivity list = openList();
		TestApp.click(list, R.id.GoogleSettingButton);
		ActivityController<GoogleSettingActivity> setting = TestApp.next(list, GoogleSettingActivity.class);
		GoogleSettingActivity screen = setting.get();
		TextView state = (TextView) screen.findViewById(R.id.GoogleStateTextView);
		// Before any login, the state label shows the not-logged-in text.
		assertEquals(context.getString(R.string.info_gstate_not), state.getText().toString());

		TestApp.click(screen, R.id.LoginButton);
		// Pressing login with empty account fields shows an error dialog and does not change the
		// state.
		assertEquals(context.getString(R.string.error_googleaccount),
				((TextView) TestApp.latestDialog().findViewById(R.id.ErrorDialogText)).getText().toString());

		TestApp.setText(screen, R.id.InfoGoogleAccountText, ACCOUNT);
		TestApp.setText(screen, R.id.InfoGooglePassText, "secret");
		TestApp.click(screen, R.id.LoginButton);
		// The test polls for up to 5 s until the label shows the logged-in text.
		assertTrue(TestApp.runUntil(
				() -> state.getText().toString().equals(context.getString(R.string.info_gstate_login)), 5000));
		// Back hands the setting screen's result to the list before the search runs.
		TestApp.back(setting, list);

		// Once logged in, a search lists the relay-only computer that is registered to the same
		// account.
		ListView listView = search(list);
		assertEquals("Home PC", ((ComputerListInfo) listView.getAdapter().getItem(0)).mName);

		TestApp.click(list, R.id.GoogleSettingButton);
		setting = TestApp.next(list, GoogleSettingActivity.class);
		// Pressing login while logged in logs out. The password is cleared on screen and in the
		// saved options, and reloading those options proves it.
		TestApp.click(setting.get(), R.id.LoginButton);
		assertEquals(context.getString(R.string.info_gstate_logout),
				((TextView) setting.get().findViewById(R.id.GoogleStateTextView)).getText().toString());
		assertEquals("", ((TextView) setting.get().findViewById(R.id.InfoGooglePassText)).getText().toString());
		PersistentDataManager.loadGlobalOption(context);
		assertEquals("", PersistentDataManager.mGooglePassword);
	}

	@Test
	public void relayTunnelConnectsWhenTheDirectAddressIsRefused() throws Exception {
		RemoteComputer pc = relayOnlyComputer();
		ComputerConnectionInfo info = new ComputerConnectionInfo(pc.address, pc.port, "home", pc.pinCode);
		info.comuuid = pc.uuid;
		// Sessions.start saves the computer and launches a new title screen, which replaces the
		// one from setUp.
		main = Sessions.start(info);
		// The relay account is set in memory after the save, not through the setting screen.
		PersistentDataManager.mGoogleAccountUse = true;
		PersistentDataManager.mGoogleAccount = ACCOUNT;
		PersistentDataManager.mGooglePassword = "secret";
		// Holds the relay login for 60 s, so the connecting screen can be seen waiting on it.
		ShadowCrazyRemoteNative.loginMillis = 60000;
		ComputerManageActivity list = openList();
		Sessions.pressRowButton(list, info.uuid, R.id.ComputerItemConnectButton);
		// The direct attempts fail while the relay login is still in progress; connecting waits for it.
		final ConnectingActivity connecting = TestApp.next(list, ConnectingActivity.class).get();
		final TextView message = (TextView) connecting.findViewById(R.id.ConnectingMessage);
		assertTrue(TestApp.runUntil(() -> message.getText().toString().contains("google account"), 20000));
		// No dialog, error or otherwise, may appear during the next 500 ms while the login is
		// held.
		assertFalse("connecting waits for the login", TestApp.runUntil(() -> TestApp.latestDialog() != null, 500));
		// Releasing the login lets the waiting connection finish through the relay.
		ShadowCrazyRemoteNative.loginMillis = 0;
		assertTrue(TestApp.runUntil(() -> connecting.isFinishing(), 10000));
		TestApp.next(connecting, SessionActivity.class);
		assertTrue(pc.getLog().contains("relay tunnel"));
		// The saved computer is marked as reached through the relay.
		assertTrue(PersistentDataManager.getComputerInfo(info.uuid).isGoogleRelay);
	}
}
