// Stand-in (stubs/): the native session library and the remote computers' servers, as a Robolectric shadow.
package standin;

import com.velronor.crazyremote.entity.VideoDataInfo;
import com.velronor.crazyremote.jni.CrazyRemoteNative;
import com.velronor.crazyremote.jni.RemoteOption;
import com.velronor.crazyremote.jni.RosterData;
import com.velronor.crazyremote.jni.SearchedComputerInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the native session library behind CrazyRemoteNative and for the remote computers'
 * servers it talks to: a Robolectric shadow that answers each native call from the simulated
 * computers of StandIn. Calls it does not implement keep Robolectric's neutral answer.
 */
@Implements(CrazyRemoteNative.class)
public class ShadowCrazyRemoteNative {
	private static final Map<Long, RemoteSession> sSessions = new HashMap<Long, RemoteSession>();
	/** Frames, audio packets and notices handed out, by handle. */
	private static final Map<Long, Object> sHandles = new HashMap<Long, Object>();
	private static long sNextId = 1;

	private static boolean sAutoFind = false;
	private static final Set<RemoteComputer> sAnswered = new HashSet<RemoteComputer>();
	private static final Deque<RemoteComputer> sFound = new ArrayDeque<RemoteComputer>();

	private static int sLoginState = 0;
	private static final long LOGIN_MILLIS = 1500;
	/** How long logging in to the relay takes; a test may change it, and reset() restores it. */
	public static long loginMillis = LOGIN_MILLIS;
	private static long sLoginStartTime = 0;
	private static String sAccount = "";
	private static final Map<Integer, RemoteComputer> sTunnels = new HashMap<Integer, RemoteComputer>();

	/** Forgets every session, search answer, relay login and simulated computer. */
	public static synchronized void reset() {
		sSessions.clear();
		sHandles.clear();
		sAutoFind = false;
		sAnswered.clear();
		sFound.clear();
		sLoginState = 0;
		loginMillis = LOGIN_MILLIS;
		sAccount = "";
		sTunnels.clear();
		StandIn.computers.clear();
	}

	// ---- password encoding: each byte of the UTF-8 text mixed with the key, written as hex

	@Implementation
	protected static int encryptString(String text, String key, byte[] out) {
		byte[] plain = text.getBytes(StandardCharsets.UTF_8);
		String hex = "0123456789abcdef";
		int length = 0;
		for (int i = 0; i < plain.length && length + 2 <= out.length; i++) {
			int b = (plain[i] ^ keyByte(key, i)) & 0xff;
			out[length++] = (byte) hex.charAt(b >> 4);
			out[length++] = (byte) hex.charAt(b & 0x0f);
		}
		return length;
	}

	@Implementation
	protected static int decryptString(String text, String key, byte[] out) {
		int length = 0;
		for (int i = 0; i + 1 < text.length() && length < out.length; i += 2) {
			int high = Character.digit(text.charAt(i), 16);
			int low = Character.digit(text.charAt(i + 1), 16);
			if (high < 0 || low < 0)
				break;
			out[length] = (byte) (((high << 4) | low) ^ keyByte(key, length));
			length++;
		}
		return length;
	}

	private static int keyByte(String key, int index) {
		int k = key.isEmpty() ? 0 : key.charAt(index % key.length());
		return (k + index * 31) & 0xff;
	}

	/**
	 * Always reports ARMv7 support, whatever the processor it runs on; the real check depends on
	 * the device's CPU.
	 */
	@Implementation
	protected static boolean isCPUSupportARM7() {
		return true;
	}

	/**
	 * Always reports NEON support, whatever the processor it runs on; the real check depends on
	 * the device's CPU.
	 */
	@Implementation
	protected static boolean isCPUSupportNeon() {
		return true;
	}

	// ---- connection

	@Implementation
	protected static synchronized long r2ConnectRemoteServer(String interfaceAddress, String serverIp, String device,
			String password, int port, int usePinCode, String pinCode, int version) {
		RemoteComputer computer = null;
		if ("127.0.0.1".equals(serverIp)) {
			if (sLoginState == 2)
				computer = sTunnels.get(port);
		} else {
			for (RemoteComputer c : StandIn.computers) {
				if (c.direct && c.address.equals(serverIp) && c.port == port)
					computer = c;
			}
		}

		RemoteSession session;
		if (computer == null || !computer.running) {
			session = new RemoteSession(null, CrazyRemoteNative.R2_ERROR_CONNECT, 0, "");
		} else if (usePinCode == 1 && !computer.pinCode.equals(pinCode)) {
			session = new RemoteSession(computer, CrazyRemoteNative.R2_ERROR_PINCODE, 0, "");
		} else if (!computer.password.equals(password)) {
			session = new RemoteSession(computer, CrazyRemoteNative.R2_ERROR_MESSAGE,
					CrazyRemoteNative.SErrorPassword, "wrong password");
		} else {
			session = new RemoteSession(computer, 0, 0, "");
			computer.selectedMonitor = -1;
			computer.log("connected from " + device);
		}
		long ref = sNextId++;
		sSessions.put(ref, session);
		return ref;
	}

	@Implementation
	protected static synchronized int r2GetConnectionState(long ref) {
		RemoteSession session = sSessions.get(ref);
		return session == null ? 0 : session.state;
	}

	@Implementation
	protected static synchronized int r2IsConnected(long ref) {
		RemoteSession session = sSessions.get(ref);
		return (session != null && session.isConnected()) ? 1 : 0;
	}

	@Implementation
	protected static synchronized int r2GetErrorNumber(long ref) {
		RemoteSession session = sSessions.get(ref);
		return session == null ? 0 : session.errorNumber;
	}

	@Implementation
	protected static synchronized int r2GetLastErrorCode(long ref) {
		RemoteSession session = sSessions.get(ref);
		return session == null ? 0 : session.lastErrorCode;
	}

	@Implementation
	protected static synchronized int r2GetLastErrorString(long ref, byte[] buffer, int size) {
		RemoteSession session = sSessions.get(ref);
		return session == null ? 0 : putText(session.lastErrorString, buffer, size);
	}

	@Implementation
	protected static synchronized void r2CloseConnection(long ref) {
		RemoteSession session = sSessions.get(ref);
		if (session != null && session.open) {
			session.open = false;
			session.computer.log("disconnected");
		}
	}

	@Implementation
	protected static synchronized int r2ConnectedOS(long ref) {
		RemoteComputer computer = computer(ref);
		return (computer != null && computer.mac) ? CrazyRemoteNative.R2_SERVER_MAC : CrazyRemoteNative.R2_SERVER_WINDOW;
	}

	@Implementation
	protected static boolean r2IsServerSupportWorkMode(long ref) {
		return true;
	}

	@Implementation
	protected static boolean r2IsServerSupportPCM(long ref) {
		return true;
	}

	@Implementation
	protected static synchronized void r2SendSessionStart(long ref) {
		log(ref, "session start");
	}

	@Implementation
	protected static synchronized void r2SendRequestOption(long ref, boolean relativeMouse, boolean driver,
			boolean capture, boolean overlay) {
		log(ref, "option relativemouse=" + relativeMouse + " driver=" + driver + " capture=" + capture
				+ " overlay=" + overlay);
	}

	// ---- screen

	@Implementation
	protected static synchronized void r2SendChangeDisplay(long ref, int monitor, int width, int height, int bpp) {
		RemoteComputer computer = computer(ref);
		if (computer != null) {
			computer.changeDisplay(monitor, width, height);
			computer.log("display " + monitor + " " + width + "x" + height);
		}
	}

	@Implementation
	protected static synchronized void r2SendSwitchMonitor(long ref, int monitor) {
		RemoteComputer computer = computer(ref);
		if (computer != null) {
			computer.selectedMonitor = (monitor < computer.monitorCount()) ? monitor : -1;
			computer.log("monitor " + computer.selectedMonitor);
		}
	}

	@Implementation
	protected static synchronized int r2GetRemoteMonitorCount(long ref) {
		RemoteComputer computer = computer(ref);
		return computer == null ? 0 : computer.monitorCount();
	}

	@Implementation
	protected static synchronized void r2GetRemoteVirtualScreenOrigin(long ref, int[] position) {
		RemoteComputer computer = computer(ref);
		if (computer != null) {
			int[] rect = computer.screenRect();
			position[0] = rect[0];
			position[1] = rect[1];
		}
	}

	@Implementation
	protected static synchronized void r2GetRemoteScreenSize(long ref, int[] size) {
		RemoteComputer computer = computer(ref);
		if (computer != null) {
			int[] rect = computer.screenRect();
			size[0] = rect[2];
			size[1] = rect[3];
			size[2] = 2;
		}
	}

	@Implementation
	protected static synchronized void r2SendRequestScreen(long ref, int sequence, int x, int y, int width,
			int height, int encoding, int format, int quality) {
		RemoteSession session = sSessions.get(ref);
		if (session != null && session.isConnected())
			session.answeredSequence = sequence;
	}

	/** Writes the whole screen as RGB565, low byte first. */
	@Implementation
	protected static synchronized int r2GetRemoteScreen(long ref, int width, int height, byte[] image,
			int[] sequence, int first) {
		RemoteSession session = sSessions.get(ref);
		if (session == null || !session.isConnected())
			return 0;
		int[] rect = session.computer.screenRect();
		if (rect[2] != width || rect[3] != height || image.length < width * height * 2)
			return 0;

		int i = 0;
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				int rgb = session.computer.colorAt(rect[0] + x, rect[1] + y);
				int pixel = ((rgb >> 19) & 0x1f) << 11 | ((rgb >> 10) & 0x3f) << 5 | ((rgb >> 3) & 0x1f);
				image[i++] = (byte) pixel;
				image[i++] = (byte) (pixel >> 8);
			}
		}
		session.allBlocksChanged = first == 1 || width != session.frameWidth || height != session.frameHeight;
		session.frameWidth = width;
		session.frameHeight = height;
		session.receivedBytes += width * height * 2;
		sequence[0] = session.answeredSequence;
		return 1;
	}

	/** The screen is drawn in solid colours, so only a new or resized frame changes blocks. */
	@Implementation
	protected static synchronized void r2GetRemoteScreenUpdatedBlock(long ref, byte[] map, int[] info) {
		RemoteSession session = sSessions.get(ref);
		if (session == null)
			return;
		info[0] = (session.frameWidth + 15) / 16;
		info[1] = (session.frameHeight + 15) / 16;
		info[2] = 16;
		int blocks = Math.min(map.length, info[0] * info[1]);
		for (int i = 0; i < blocks; i++)
			map[i] = (byte) (session.allBlocksChanged ? 1 : 0);
		session.allBlocksChanged = false;
	}

	@Implementation
	protected static synchronized void r2GetRemoteMouseInfo(long ref, int[] info) {
		RemoteComputer computer = computer(ref);
		if (computer != null) {
			info[0] = computer.pointerX;
			info[1] = computer.pointerY;
			info[2] = 1;
		}
	}

	@Implementation
	protected static synchronized long r2GetReceivedBytes(long ref) {
		RemoteSession session = sSessions.get(ref);
		return session == null ? 0 : session.receivedBytes;
	}

	// ---- mouse

	@Implementation
	protected static synchronized void r2SendMouseMove(long ref, int x, int y) {
		moveAndLog(ref, x, y, "mouse move " + x + " " + y);
	}

	@Implementation
	protected static synchronized void r2SendMouseMoveClick(long ref, int x, int y, int button) {
		moveAndLog(ref, x, y, "mouse click " + x + " " + y + " " + button);
	}

	@Implementation
	protected static synchronized void r2SendMouseMoveDblClick(long ref, int x, int y, int button) {
		moveAndLog(ref, x, y, "mouse dblclick " + x + " " + y + " " + button);
	}

	@Implementation
	protected static synchronized void r2SendMouseClick(long ref, int button) {
		RemoteComputer computer = computer(ref);
		if (computer != null)
			computer.log("mouse click " + computer.pointerX + " " + computer.pointerY + " " + button);
	}

	@Implementation
	protected static synchronized void r2SendMouseDblClick(long ref, int button) {
		RemoteComputer computer = computer(ref);
		if (computer != null)
			computer.log("mouse dblclick " + computer.pointerX + " " + computer.pointerY + " " + button);
	}

	@Implementation
	protected static synchronized void r2SendMouseDown(long ref, int button) {
		log(ref, "mouse down " + button);
	}

	@Implementation
	protected static synchronized void r2SendMouseUp(long ref, int button) {
		log(ref, "mouse up " + button);
	}

	@Implementation
	protected static synchronized void r2SendMouseDiffMove(long ref, int dx, int dy) {
		RemoteComputer computer = computer(ref);
		if (computer != null) {
			computer.movePointer(computer.pointerX + dx, computer.pointerY + dy);
			computer.log("mouse diffmove " + dx + " " + dy);
		}
	}

	@Implementation
	protected static synchronized void r2SendMouseVWheel(long ref, int wheel) {
		log(ref, "mouse wheel " + wheel);
	}

	// ---- keyboard, programs and system

	@Implementation
	protected static synchronized void r2SendKeyDown(long ref, int key) {
		log(ref, "key down " + key);
	}

	@Implementation
	protected static synchronized void r2SendKeyUp(long ref, int key) {
		log(ref, "key up " + key);
	}

	@Implementation
	protected static synchronized void r2SendKeyType(long ref, int key) {
		log(ref, "key type " + key);
	}

	@Implementation
	protected static synchronized void r2SendKeyType2(long ref, int modifier, int key) {
		log(ref, "key type " + modifier + "+" + key);
	}

	@Implementation
	protected static synchronized void r2SendKeyType3(long ref, int modifier1, int modifier2, int key) {
		log(ref, "key type " + modifier1 + "+" + modifier2 + "+" + key);
	}

	@Implementation
	protected static synchronized void r2SendString(long ref, String text) {
		log(ref, "string " + text);
	}

	@Implementation
	protected static synchronized void r2SendResetKeyboard(long ref) {
		log(ref, "reset keyboard");
	}

	@Implementation
	protected static synchronized void r2SendRunProgram(long ref, String program) {
		log(ref, "run program " + program);
	}

	@Implementation
	protected static synchronized void r2SendRunPreset(long ref, String preset) {
		log(ref, "run preset " + preset);
	}

	@Implementation
	protected static synchronized void r2SendLockComputer(long ref) {
		log(ref, "lock");
	}

	/** Shutdown (0x00) and reboot (0x02) end the computer's sessions; after a shutdown it is off. */
	@Implementation
	protected static synchronized void r2SendShutdown(long ref, int command) {
		RemoteComputer computer = computer(ref);
		if (computer == null)
			return;
		computer.log(command == CrazyRemoteNative.R2_REBOOT_SERVER ? "reboot" : "shutdown");
		for (RemoteSession session : sSessions.values()) {
			if (session.computer == computer)
				session.open = false;
		}
		computer.running = (command == CrazyRemoteNative.R2_REBOOT_SERVER);
	}

	@Implementation
	protected static synchronized int r2GetVolumeValue(long ref) {
		RemoteComputer computer = computer(ref);
		return computer == null ? 0 : computer.volume;
	}

	@Implementation
	protected static synchronized void r2SendVolume(long ref, float volume) {
		RemoteComputer computer = computer(ref);
		if (computer != null) {
			computer.volume = Math.round(Math.max(0f, Math.min(1f, volume)) * 100);
			computer.log("volume " + computer.volume);
		}
	}

	// ---- LAN search: each running computer on the network answers once per search

	@Implementation
	protected static synchronized boolean r2StartAutoFindServer() {
		sAutoFind = true;
		return true;
	}

	@Implementation
	protected static synchronized boolean r2IsAutoFindServer() {
		return sAutoFind;
	}

	/** The broadcast starts a new search. */
	@Implementation
	protected static synchronized void r2SendAutoFindBroadcast() {
		sAnswered.clear();
		answerSearch();
	}

	@Implementation
	protected static synchronized void r2SendAutoFindMulticast() {
		answerSearch();
	}

	private static void answerSearch() {
		for (RemoteComputer computer : StandIn.computers) {
			if (sAutoFind && computer.running && computer.direct && sAnswered.add(computer))
				sFound.add(computer);
		}
	}

	@Implementation
	protected static synchronized boolean r2PopComputerInfo(SearchedComputerInfo info) {
		RemoteComputer computer = sFound.poll();
		if (computer == null)
			return false;
		info.computernamelength = putText(computer.name, info.computername, info.computername.length);
		info.comuuidlength = putText(computer.uuid, info.comuuid, info.comuuid.length);
		info.pincodelength = putText(computer.pinCode, info.pincode, info.pincode.length);
		info.connectediplength = putText(computer.address, info.connectedip, info.connectedip.length);
		info.iplength = putText(computer.address, info.ip, info.ip.length);
		info.osnamelength = putText(osName(computer), info.osname, info.osname.length);
		info.port = computer.port;
		return true;
	}

	private static String osName(RemoteComputer computer) {
		return computer.mac ? "OSX" : "WINDOWS";
	}

	// ---- relay account (a sign-in service: any non-empty account logs in)

	@Implementation
	protected static synchronized int spxrStartGoogleTalkRelay(int port, String interfaceAddress, String account,
			String password, boolean debugLog) {
		// The password argument is never checked here, so a wrong password still logs in and only
		// a null or empty account fails; a real relay sign-in has the service verify the password.
		sAccount = account == null ? "" : account;
		sLoginStartTime = System.currentTimeMillis();
		sLoginState = sAccount.isEmpty() ? -1 : 1;
		return sLoginState;
	}

	@Implementation
	protected static synchronized void spxrStopGoogleTalkRelay() {
		if (sLoginState != 0)
			sLoginState = -1;
		sTunnels.clear();
	}

	/** Logging in takes loginMillis. */
	@Implementation
	protected static synchronized int spxrGetLoginState() {
		if (sLoginState == 1 && System.currentTimeMillis() >= sLoginStartTime + loginMillis)
			sLoginState = 2;
		return sLoginState;
	}

	private static List<RemoteComputer> roster() {
		List<RemoteComputer> roster = new ArrayList<RemoteComputer>();
		for (RemoteComputer computer : StandIn.computers) {
			if (sLoginState == 2 && computer.running && computer.account.equals(sAccount))
				roster.add(computer);
		}
		return roster;
	}

	private static RemoteComputer findInRoster(String comuuid, String pinCode) {
		for (RemoteComputer computer : roster()) {
			if ((!comuuid.isEmpty() && comuuid.equals(computer.uuid)) || (!pinCode.isEmpty() && pinCode.equals(computer.pinCode)))
				return computer;
		}
		return null;
	}

	@Implementation
	protected static synchronized int spxrInitRosterList() {
		return roster().size();
	}

	@Implementation
	protected static synchronized boolean spxrGetRosterInfo(int index, RosterData data) {
		List<RemoteComputer> roster = roster();
		return index >= 0 && index < roster.size() && fillRoster(roster.get(index), data);
	}

	@Implementation
	protected static synchronized boolean spxrGetRosterInfo(String comuuid, String pinCode, RosterData data) {
		RemoteComputer computer = findInRoster(comuuid, pinCode);
		return computer != null && fillRoster(computer, data);
	}

	private static boolean fillRoster(RemoteComputer computer, RosterData data) {
		String address = computer.address + ":" + computer.port;
		data.computernamelength = putText(computer.name, data.computername, data.computername.length);
		data.comuuidlength = putText(computer.uuid, data.comuuid, data.comuuid.length);
		data.pincodelength = putText(computer.pinCode, data.pincode, data.pincode.length);
		data.localaddresslength = putText(address, data.localaddress, data.localaddress.length);
		data.remoteaddresslength = putText(address, data.remoteaddress, data.remoteaddress.length);
		data.ostypelength = putText(osName(computer), data.ostype, data.ostype.length);
		return true;
	}

	/** From now on 127.0.0.1 at localPort reaches the computer, while the relay stays logged in. */
	@Implementation
	protected static synchronized int spxrRequestTunnelToRemote(String comuuid, String pinCode, int localPort) {
		RemoteComputer computer = findInRoster(comuuid, pinCode);
		if (computer == null)
			return 0;
		sTunnels.put(localPort, computer);
		computer.log("relay tunnel");
		return 1;
	}

	// ---- entertainment-mode video: the view rect of the screen, scaled to the requested size

	@Implementation
	protected static synchronized void r2SendRequestVideoFormat(long ref, RemoteOption option) {
		RemoteSession session = sSessions.get(ref);
		if (session != null && session.isConnected()) {
			session.videoWidth = option.width;
			session.videoHeight = option.height;
			session.videoFps = option.fps;
			session.computer.log("video format " + option.width + "x" + option.height + " " + option.fps + "fps");
		}
	}

	@Implementation
	protected static synchronized void r2SendViewRect(long ref, int x, int y, int width, int height) {
		RemoteSession session = sSessions.get(ref);
		if (session != null)
			session.viewRect = new int[] { x, y, width, height };
	}

	@Implementation
	protected static synchronized void r2SendVideoRequired(long ref, int required) {
		RemoteSession session = sSessions.get(ref);
		if (session != null && session.isConnected() && session.videoRequired != (required == 1)) {
			session.videoRequired = (required == 1);
			session.computer.log(session.videoRequired ? "video on" : "video off");
		}
	}

	private static boolean videoDue(RemoteSession session) {
		return session != null && session.isConnected() && session.videoRequired && session.videoWidth > 0
				&& session.videoHeight > 0 && session.videoFps > 0
				&& System.currentTimeMillis() - session.lastVideoTime >= 1000 / session.videoFps;
	}

	@Implementation
	protected static synchronized int r2GetVideoQueueDataSize(long ref) {
		return videoDue(sSessions.get(ref)) ? 1 : 0;
	}

	@Implementation
	protected static synchronized long r2PopVideoData(long ref, VideoDataInfo info, long elapsed, long gap) {
		RemoteSession session = sSessions.get(ref);
		if (!videoDue(session))
			return 0;
		int[] screen = session.computer.screenRect();
		int left = clamp(session.viewRect[0], 0, screen[2] - 1);
		int top = clamp(session.viewRect[1], 0, screen[3] - 1);
		int width = session.viewRect[2] > 0 ? clamp(session.viewRect[2], 1, screen[2] - left) : screen[2] - left;
		int height = session.viewRect[3] > 0 ? clamp(session.viewRect[3], 1, screen[3] - top) : screen[3] - top;

		byte[] frame = new byte[session.videoWidth * session.videoHeight * 3];
		int i = 0;
		for (int y = 0; y < session.videoHeight; y++) {
			for (int x = 0; x < session.videoWidth; x++) {
				int rgb = session.computer.colorAt(screen[0] + left + x * width / session.videoWidth,
						screen[1] + top + y * height / session.videoHeight);
				frame[i++] = (byte) (rgb >> 16);
				frame[i++] = (byte) (rgb >> 8);
				frame[i++] = (byte) rgb;
			}
		}
		session.lastVideoTime = System.currentTimeMillis();
		session.receivedBytes += frame.length;

		info.timestamp = session.lastVideoTime;
		info.width = session.videoWidth;
		info.height = session.videoHeight;
		info.bytes = frame.length;
		info.captureleft = left;
		info.capturetop = top;
		info.capturewidth = width;
		info.captureheight = height;
		info.scalex = (float) session.videoWidth / width;
		info.scaley = (float) session.videoHeight / height;
		info.screenwidth = screen[2];
		info.screenheight = screen[3];
		return hand(frame);
	}

	@Implementation
	protected static synchronized int r2CopyVideoImageData(long handle, byte[] buffer, int bytes) {
		return copy(handle, buffer, bytes);
	}

	@Implementation
	protected static synchronized void r2FreeVideoData(long handle) {
		sHandles.remove(handle);
	}

	// ---- audio: a plain 440 Hz tone as 16-bit little-endian PCM, in 20 ms packets at real-time pace

	@Implementation
	protected static synchronized void r2SendRequestAudioFormat(long ref, RemoteOption option) {
		RemoteSession session = sSessions.get(ref);
		if (session != null && session.isConnected()) {
			session.audioOn = option.useAudio;
			session.channels = option.channels;
			session.samplerate = option.samplerate;
			restartAudioClock(session);
			session.computer.log(option.useAudio ? "audio on " + option.channels + "ch " + option.samplerate + "Hz"
					: "audio off");
		}
	}

	@Implementation
	protected static synchronized void r2AudioDataEnabled(long ref, int enabled) {
		RemoteSession session = sSessions.get(ref);
		if (session != null) {
			session.audioEnabled = (enabled == 1);
			restartAudioClock(session);
		}
	}

	private static void restartAudioClock(RemoteSession session) {
		session.audioStart = System.currentTimeMillis();
		session.samplesSent = 0;
	}

	private static boolean audioDue(RemoteSession session) {
		if (session == null || !session.isConnected() || !session.audioOn || !session.audioEnabled)
			return false;
		long packet = session.samplerate / 50;
		long played = (System.currentTimeMillis() - session.audioStart) * session.samplerate / 1000;
		// A listener that fell behind skips what it missed rather than catching up.
		if (played - session.samplesSent > 5 * packet)
			session.samplesSent = played - packet;
		return session.samplesSent + packet <= played;
	}

	@Implementation
	protected static synchronized int r2GetAudioQueueDataSize(long ref) {
		RemoteSession session = sSessions.get(ref);
		return audioDue(session) ? session.samplerate / 50 * session.channels * 2 : 0;
	}

	@Implementation
	protected static synchronized long r2PopAudioData(long ref, long[] info) {
		RemoteSession session = sSessions.get(ref);
		if (!audioDue(session))
			return 0;
		int samples = session.samplerate / 50;
		byte[] packet = new byte[samples * session.channels * 2];
		int i = 0;
		for (int n = 0; n < samples; n++) {
			short value = (short) (8000 * Math.sin(2 * Math.PI * 440 * (session.samplesSent + n) / session.samplerate));
			for (int c = 0; c < session.channels; c++) {
				packet[i++] = (byte) value;
				packet[i++] = (byte) (value >> 8);
			}
		}
		info[0] = session.audioStart + session.samplesSent * 1000 / session.samplerate;
		info[1] = packet.length;
		session.samplesSent += samples;
		session.receivedBytes += packet.length;
		return hand(packet);
	}

	@Implementation
	protected static synchronized int r2CopyAudioData(long handle, byte[] buffer, int bytes) {
		return copy(handle, buffer, bytes);
	}

	@Implementation
	protected static synchronized void r2FreeAudioData(long handle) {
		sHandles.remove(handle);
	}

	// ---- server notices queued on a computer

	@Implementation
	protected static synchronized int r2GetNotifyQueueDataSize(long ref) {
		RemoteComputer computer = computer(ref);
		return computer == null ? 0 : computer.notices.size();
	}

	@Implementation
	protected static synchronized long r2GetNotifyPacketData(long ref) {
		RemoteComputer computer = computer(ref);
		Map<String, String> notice = (computer == null) ? null : computer.notices.poll();
		return notice == null ? 0 : hand(notice);
	}

	/** The packet's value for key as UTF-8, 0 for a missing key. */
	@Implementation
	@SuppressWarnings("unchecked")
	protected static synchronized int r2GetPacketParameter(long packet, String key, byte[] buffer) {
		Object notice = sHandles.get(packet);
		String value = (notice instanceof Map) ? ((Map<String, String>) notice).get(key) : null;
		return value == null ? 0 : putText(value, buffer, buffer.length);
	}

	@Implementation
	protected static synchronized void r2FreePacket(long packet) {
		sHandles.remove(packet);
	}

	// ---- helpers

	private static RemoteComputer computer(long ref) {
		RemoteSession session = sSessions.get(ref);
		return (session != null && session.isConnected()) ? session.computer : null;
	}

	/** Moves the computer's pointer, then logs the event. */
	private static void moveAndLog(long ref, int x, int y, String event) {
		RemoteComputer computer = computer(ref);
		if (computer != null) {
			computer.movePointer(x, y);
			computer.log(event);
		}
	}

	private static void log(long ref, String event) {
		RemoteComputer computer = computer(ref);
		if (computer != null)
			computer.log(event);
	}

	private static long hand(Object data) {
		long handle = sNextId++;
		sHandles.put(handle, data);
		return handle;
	}

	private static int copy(long handle, byte[] buffer, int bytes) {
		byte[] data = (byte[]) sHandles.get(handle);
		if (data == null)
			return 0;
		int length = Math.min(bytes, Math.min(data.length, buffer.length));
		System.arraycopy(data, 0, buffer, 0, length);
		return length;
	}

	private static int clamp(int value, int low, int high) {
		return Math.max(low, Math.min(high, value));
	}

	private static int putText(String text, byte[] buffer, int size) {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		int length = Math.min(bytes.length, Math.min(size, buffer.length));
		System.arraycopy(bytes, 0, buffer, 0, length);
		return length;
	}
}
