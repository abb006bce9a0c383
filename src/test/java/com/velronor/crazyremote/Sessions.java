package com.velronor.crazyremote;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.ListView;

import com.velronor.crazyremote.activity.ComputerManageActivity;
import com.velronor.crazyremote.activity.ConnectingActivity;
import com.velronor.crazyremote.activity.MainTitleActivity;
import com.velronor.crazyremote.activity.SessionActivity;
import com.velronor.crazyremote.entity.ComputerConnectionInfo;
import com.velronor.crazyremotelite.R;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.RemoteComputer;
import standin.StandIn;

/**
 * Connects to a simulated computer the way a user does: the app on Wi-Fi, the computer saved,
 * its connect button pressed in the computer list.
 */
public final class Sessions {
	private Sessions() {
	}

	/** Starts the app on Wi-Fi with one computer saved (a null password is not saved). */
	public static MainTitleActivity start(ComputerConnectionInfo info) throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		StandIn.putDeviceOnWifi(context);
		MainTitleActivity main = TestApp.launch();
		PersistentDataManager.mNotShowHelpGuide = true;
		info.computerName = "Test computer";
		// savePassword must be read before a null password is replaced with an empty one.
		info.savePassword = info.password != null;
		if (info.password == null)
			info.password = "";
		PersistentDataManager.insertComputerInfo(context, info);
		return main;
	}

	/** Starts the app and presses the connect button of the saved computer. */
	public static ComputerManageActivity pressConnect(ComputerConnectionInfo info) throws Exception {
		MainTitleActivity main = start(info);
		TestApp.click(main, R.id.ComputerListButton);
		ComputerManageActivity list = TestApp.next(main, ComputerManageActivity.class).get();
		pressRowButton(list, info.uuid, R.id.ComputerItemConnectButton);
		return list;
	}

	/** Presses a button in the computer list row of the computer with that uuid. */
	public static void pressRowButton(ComputerManageActivity list, String uuid, int button) {
		ListView listView = (ListView) list.findViewById(R.id.ComputerListView);
		// This does not stop at the first match, so every row with that uuid is pressed. getView
		// with no recycled view builds a new row, and the click goes through its listeners without
		// the row being on screen.
		for (int i = 0; i < listView.getAdapter().getCount(); i++) {
			if (((ComputerListInfo) listView.getAdapter().getItem(i)).uuid.equals(uuid))
				listView.getAdapter().getView(i, null, listView).findViewById(button).performClick();
		}
		TestApp.idle();
	}

	/** Runs the connecting screen started from an activity until it ends or shows an error. */
	public static ConnectingActivity runConnecting(android.app.Activity from) throws Exception {
		final ConnectingActivity connecting = TestApp.next(from, ConnectingActivity.class).get();
		// A showing dialog also ends the wait. Callers then tell success from error by what comes
		// next.
		assertTrue("still connecting", TestApp.runUntil(() -> connecting.isFinishing()
				|| (TestApp.latestDialog() != null && TestApp.latestDialog().isShowing()), 10000));
		return connecting;
	}

	/** Connects and waits for the first frame of the remote screen. */
	public static ActivityController<SessionActivity> connect(RemoteComputer computer) throws Exception {
		ComputerManageActivity list = pressConnect(
				new ComputerConnectionInfo(computer.address, computer.port, computer.password));
		ConnectingActivity connecting = runConnecting(list);
		final ActivityController<SessionActivity> session = TestApp.next(connecting, SessionActivity.class);
		assertTrue("no frame", TestApp.runUntil(() -> session.get().getRemoteScreenData().updated, 10000));
		return session;
	}
}
