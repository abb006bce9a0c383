package standin;

import com.velronor.crazyremote.entity.VideoDataInfo;
import com.velronor.crazyremote.jni.CrazyRemoteNative;
import com.velronor.crazyremote.jni.RemoteOption;
import com.velronor.crazyremote.jni.RosterData;
import com.velronor.crazyremote.jni.SearchedComputerInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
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
	private static boolean sLoginPolled = false;
	private static String sAccount = "";
	private static final Map<Integer, RemoteComputer> sTunnels = new HashMap<Integer, RemoteComputer>();

	@Resetter
	public static synchronized void reset() {
		sSessions.clear();
		sHandles.clear();
		sAutoFind = false;
		sAnswered.clear();
		sFound.clear();
		sLoginState = 0;
		sLoginPolled = false;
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

	@Implementation
	protected static boolean isCPUSupportARM7() {
		return true;
	}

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
		RemoteComputer computer = computer(ref);
		if (computer != null) {
			computer.movePointer(x, y);
			computer.log("mouse move " + x + " " + y);
		}
	}

	@Implementation
	protected static synchronized void r2SendMouseMoveClick(long ref, int x, int y, int button) {
		RemoteComputer computer = computer(ref);
		if (computer != null) {
			computer.movePointer(x, y);
			computer.log("mouse click " + x + " " + y + " " + button);
		}
	}

	@Implementation
	protected static synchronized void r2SendMouseMoveDblClick(long ref, int x, int y, int button) {
		RemoteComputer computer = computer(ref);
		if (computer != null) {
			computer.movePointer(x, y);
			computer.log("mouse dblclick " + x + " " + y + " " + button);
		}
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

	// ---- helpers

	private static RemoteComputer computer(long ref) {
		RemoteSession session = sSessions.get(ref);
		return (session != null && session.isConnected()) ? session.computer : null;
	}

	private static void log(long ref, String event) {
		RemoteComputer computer = computer(ref);
		if (computer != null)
			computer.log(event);
	}

	private static int putText(String text, byte[] buffer, int size) {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		int length = Math.min(bytes.length, Math.min(size, buffer.length));
		System.arraycopy(bytes, 0, buffer, 0, length);
		return length;
	}
}
