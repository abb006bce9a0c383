/*
 * Connects a session to a remote computer registered with StandIn and checks video, audio and
 * server notices. The display is switched by pressing children of the menu table rows by index.
 * Asynchronous results are waited for with TestApp.runUntil, up to 5000 ms each. The trial test
 * writes an expired start into the global options before connecting, so that session must refuse
 * entertainment mode.
 */
package com.velronor.crazyremote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.widget.TableRow;

import com.velronor.crazyremote.activity.SessionActivity;
import com.velronor.crazyremotelite.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicInteger;

import standin.RemoteComputer;
import standin.StandIn;

public class MediaAndNoticeTest extends TestApp {
	/**
	 * Child indexes inside the main menu and display menu rows; they depend on the order of
	 * buttons in the layout.
	 */
	private static final int MENU_DISPLAY = 3, DISPLAY_ENTLOW = 2;

	private RemoteComputer pc;

	private SessionActivity connect() throws Exception {
		pc = StandIn.addComputer("PC", 37125, "pw", "1234", "uuid-1", false, "1280x800", 40);
		return Sessions.connect(pc).get();
	}

	private static void press(SessionActivity session, int row, int index) {
		((TableRow) session.findViewById(row)).getChildAt(index).performClick();
		// Idling runs the work the click posted before the caller checks the result.
		TestApp.idle();
	}

	@Test
	public void entertainmentModeShowsVideoFramesOfTheRequestedSize() throws Exception {
		SessionActivity session = connect();
		press(session, R.id.MainMenuTableRow, MENU_DISPLAY);
		press(session, R.id.DisplayMenuTableRow, DISPLAY_ENTLOW);
		assertEquals(CrazyRemoteCommon.ScreenMode.ENTERTAINMENT_LOW, session.getScreenMode());

		final RemoteScreenData screen = session.getRemoteScreenData();
		EntModeController video = session.getEntModeController();
		// Work mode ends once a video frame has arrived; the size must then match what
		// EntModeController requested.
		assertTrue(TestApp.runUntil(() -> !screen.mWorkMode, 5000));
		assertEquals((int) video.getRequestVideoWidth(), screen.imageWidth);
		assertEquals((int) video.getRequestVideoHeight(), screen.imageHeight);
		// Three bytes per pixel.
		assertEquals(screen.imageWidth * screen.imageHeight * 3, screen.imageBytes);
		assertTrue(pc.getLog().contains("video on"));
	}

	@Test
	public void expiredTrialKeepsWorkModeWithoutAudio() throws Exception {
		SharedPreferences option = RuntimeEnvironment.getApplication().getSharedPreferences("globaloption", 0);
		// The expired start is committed before connecting, so the trial check already sees it.
		option.edit().putBoolean("lite_start", true)
				.putLong("lst", System.currentTimeMillis() - 8L * 24 * 60 * 60 * 1000).commit();
		SessionActivity session = connect();
		press(session, R.id.MainMenuTableRow, MENU_DISPLAY);
		press(session, R.id.DisplayMenuTableRow, DISPLAY_ENTLOW);
		assertEquals(CrazyRemoteCommon.ScreenMode.WORK, session.getScreenMode());
		assertTrue(ShadowToast.showedToast(session.getString(R.string.trial_expired)));
		assertFalse(pc.getLog().contains("video on"));
		// Neither video nor the stereo 44.1 kHz audio is requested by an expired session.
		assertFalse(pc.getLog().contains("audio on 2ch 44100Hz"));
	}

	@Test
	public void audioPacketsReachTheAudioTrack() throws Exception {
		final AtomicInteger bytes = new AtomicInteger();
		// The listener counts the bytes written to every AudioTrack.
		ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, data, format) -> bytes.addAndGet(data.length);
		ShadowAudioTrack.addAudioDataListener(listener);
		try {
			connect();
			assertTrue(pc.getLog().contains("audio on 2ch 44100Hz"));
			// 44100 * 4 / 10 = 17,640 bytes. At 4 bytes per 16-bit stereo frame, that is about a
			// tenth of a second of audio.
			assertTrue(TestApp.runUntil(() -> bytes.get() >= 44100 * 4 / 10, 5000));
		} finally {
			// The listener is removed in finally so it does not keep counting in later tests.
			ShadowAudioTrack.removeAudioDataListener(listener);
		}
	}

	@Test
	public void serverNoticesChangeTheSessionAndShowErrors() throws Exception {
		SessionActivity session = connect();
		// A session notice with flag 0 shows the session change dialog; flag 1 closes it, and the
		// computer logs a second session start.
		pc.queueNotice("notify=session", "flag=0", "session=2");
		assertTrue(TestApp.runUntil(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.SessionChangeText) != null, 5000));

		pc.queueNotice("notify=session", "flag=1", "session=2");
		assertTrue(TestApp.runUntil(() -> !ShadowDialog.getLatestDialog().isShowing(), 5000));
		assertEquals(2, pc.getLog().stream().filter("session start"::equals).count());

		pc.queueNotice("notify=error", "errcode=5");
		// An error notice surfaces as a toast carrying its code.
		assertTrue(TestApp.runUntil(() -> "ErrorCode:5".equals(TestApp.latestToast()), 5000));
	}
}
