/*
 * Connects to a remote computer registered with StandIn and checks the session that results, the
 * error dialog shown, or the computer's event log. setUp registers the same computer before every
 * test. The Sessions helpers press connect and run ConnectingActivity. One test drives
 * RemoteScreenData and RemoteScreenRenderer directly with a GL proxy.
 */
package com.velronor.crazyremote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.velronor.crazyremote.activity.ComputerManageActivity;
import com.velronor.crazyremote.activity.ConnectingActivity;
import com.velronor.crazyremote.activity.MainTitleActivity;
import com.velronor.crazyremote.activity.SessionActivity;
import com.velronor.crazyremote.entity.ComputerConnectionInfo;
import com.velronor.crazyremotelite.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import standin.PinCodeService;
import standin.RemoteComputer;
import standin.StandIn;

public class ConnectTest extends TestApp {
	private final Context context = RuntimeEnvironment.getApplication();
	private RemoteComputer pc;

	@Before
	public void setUp() {
		// The computer's address and port are read back through pc.address and pc.port wherever a
		// test needs them.
		pc = StandIn.addComputer("Office", 37125, "office", "482913", "uuid-1", false, "1280x800", 40);
	}

	/** Reads the error dialog on screen and closes it with OK. */
	private String errorText() {
		Dialog dialog = TestApp.latestDialog();
		String text = ((TextView) dialog.findViewById(R.id.ErrorDialogText)).getText().toString();
		dialog.findViewById(R.id.DialogOKButton).performClick();
		// Idling lets the dismissal and any work it posts run before the caller checks whether the
		// connecting screen finished.
		TestApp.idle();
		return text;
	}

	private String connectionError(ComputerConnectionInfo info) throws Exception {
		ConnectingActivity connecting = Sessions.runConnecting(Sessions.pressConnect(info));
		String text = errorText();
		assertTrue(connecting.isFinishing());
		return text;
	}

	@Test
	public void connectByAddressShowsTheRemoteScreen() throws Exception {
		ActivityController<SessionActivity> session = Sessions.connect(pc);
		RemoteScreenData screen = session.get().getRemoteScreenData();
		// The session asks for the default 1024x768 and the frame has the computer's new size.
		assertTrue(pc.getLog().contains("display 0 1024x768"));
		assertEquals(1024, screen.mRemoteScreenWidth);
		assertEquals(768, screen.mRemoteScreenHeight);
	}

	@Test
	public void screenBuffersAndTexturesFollowModeAndSizeChanges() {
		// Work mode after entertainment mode at the same size and depth gets its own block map.
		RemoteScreenData data = new RemoteScreenData(null);
		data.reallocScreenBufferForEntertainmentMode(1024, 768, 3, 1024 * 768 * 3);
		data.reallocScreenBufferForWorkMode(1024, 768, 3);
		// Worked size: 1024/16+1 = 65 columns and 768/16+1 = 49 rows, giving 3185 entries.
		assertEquals((1024 / 16 + 1) * (768 / 16 + 1), data.getBlockInfoBuffer().length);

		// A screen of 1024 tiles or more is refused and leaves no textures behind to delete.
		List<String> calls = new ArrayList<String>();
		// The proxy records every GL method name and returns null. That is enough for void calls,
		// but a GL call with a primitive result would throw when null is unboxed.
		GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
				(proxy, method, args) -> {
					calls.add(method.getName());
					return null;
				});
		RemoteScreenRenderer renderer = new RemoteScreenRenderer(null, null, null);
		// 8 tiles of 128 cover 1024 and 6 cover 768, which makes 48 tiles; the later 32x32 request
		// is exactly 1024 tiles.
		assertTrue(renderer.initTexture(gl, 1024, 768, 8, 6, 128));
		renderer.deleteTexture(gl);
		assertFalse(renderer.initTexture(gl, 4096, 4096, 32, 32, 128));
		// The list is cleared so that it holds only the calls made by deleteTexture after the
		// refused init; an empty list means no texture was deleted.
		calls.clear();
		renderer.deleteTexture(gl);
		assertEquals(new ArrayList<String>(), calls);
	}

	@Test
	public void failedConnectionsShowWhy() throws Exception {
		// The message is checked with contains because it may carry more text than the resource
		// string. Port + 1 is used to reach an endpoint where no computer listens.
		assertTrue(connectionError(new ComputerConnectionInfo(pc.address, pc.port, "wrong"))
				.contains(context.getString(R.string.error_password)));
		assertTrue(connectionError(new ComputerConnectionInfo(pc.address, pc.port + 1, "office"))
				.contains(context.getString(R.string.error_connection)));
		// The PIN code service is needed only for the PIN case, where port 0 and an unknown PIN
		// give exactly the pin code error.
		PinCodeService.start();
		assertEquals(context.getString(R.string.error_pincode),
				connectionError(new ComputerConnectionInfo(pc.address, 0, "office", "999999")));
	}

	@Test
	public void passwordPromptRefusesAnEmptyPassword() throws Exception {
		ComputerManageActivity list = Sessions.pressConnect(new ComputerConnectionInfo(pc.address, pc.port, null));
		Dialog prompt = TestApp.latestDialog();
		prompt.findViewById(R.id.ConfirmOKButton).performClick();
		// An empty password only shows a toast, and the prompt stays usable for the next try.
		assertEquals(context.getString(R.string.confirm_password), TestApp.latestToast());

		((TextView) prompt.findViewById(R.id.PasswordEditText)).setText("office");
		prompt.findViewById(R.id.ConfirmOKButton).performClick();
		assertTrue(Sessions.runConnecting(list).isFinishing());
		assertTrue(pc.getLog().contains("connected from Android"));
	}

	@Test
	public void liteVersionConnectsOnlyOnTheSameNetwork() throws Exception {
		// The same host part under another first octet is on another network.
		String[] octets = pc.address.split("\\.");
		// The first octet is kept below 224. For example, 10 becomes 11, and 223 wraps to 0.
		String elsewhere = ((Integer.parseInt(octets[0]) + 1) % 224) + "." + octets[1] + "." + octets[2] + "." + octets[3];
		Sessions.pressConnect(new ComputerConnectionInfo(elsewhere, pc.port, "office"));
		// The refusal comes straight after pressing connect, so no connecting screen is run.
		assertEquals(context.getString(R.string.trial_onlylocal), errorText());
	}

	@Test
	public void connectByPinCodeTriesTheLocalAddressFirst() throws Exception {
		PinCodeService.start();
		ComputerConnectionInfo info = new ComputerConnectionInfo(pc.address, 0, "office", pc.pinCode);
		ComputerManageActivity list = Sessions.pressConnect(info);
		ConnectingActivity connecting = Sessions.runConnecting(list);
		TestApp.next(connecting, SessionActivity.class);
		// Index 0 is the computer that pressConnect saved; it now holds the local address the PIN
		// lookup found and the endpoint that was used.
		info = PersistentDataManager.getComputerInfo(0);
		assertEquals(pc.address, info.localIP);
		assertEquals(pc.address + ":" + pc.port, info.connectIP + ":" + info.connectPort);
	}

	@Test
	public void recentButtonConnectsToTheLastComputer() throws Exception {
		MainTitleActivity main = Sessions.start(new ComputerConnectionInfo(pc.address, pc.port, "office"));
		TestApp.click(main, R.id.RecentButton);
		// No session has connected yet, so no recent computer is recorded.
		assertEquals("there is no computer info.", TestApp.latestToast());

		Sessions.connect(pc);
		main = TestApp.launch();
		TestApp.click(main, R.id.RecentButton);
		assertTrue(Sessions.runConnecting(main).isFinishing());
		// Two connections are counted: the one through Sessions.connect and the one made through
		// the recent button.
		assertEquals(2, countOf(pc.getLog(), "connected from Android"));
	}

	private static int countOf(java.util.List<String> log, String event) {
		int count = 0;
		// Only whole-line matches are counted.
		for (String line : log)
			count += line.equals(event) ? 1 : 0;
		return count;
	}
}
