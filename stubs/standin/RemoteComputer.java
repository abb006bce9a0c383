// Stand-in (stubs/): a simulated remote computer.
package standin;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in: one simulated remote computer of the stand-in (stubs/), in place of the real
 * computer's server. It keeps its settings, screen, pointer and volume, and logs every event it
 * receives, one line each.
 */
public class RemoteComputer {
	/** Solid colour of each monitor, RGB. */
	private static final int[] MONITOR_COLORS = { 0x2060C0, 0x20A040, 0xC08020, 0x8040A0 };

	public final String name;
	public final String address;
	public final int port;
	public final String password;
	public final String pinCode;
	public final String uuid;
	public final boolean mac;
	/** The relay account whose roster lists this computer, or "". */
	public String account = "";
	/** False for a computer that takes connections only through the relay tunnel. */
	public boolean direct = true;
	public boolean running = true;
	public int volume;

	private final int[][] mNativeSizes;
	private final int[][] mSizes;
	/** -1 shows all monitors side by side. */
	int selectedMonitor = -1;
	int pointerX = 0;
	int pointerY = 0;

	private final List<String> mLog = Collections.synchronizedList(new ArrayList<String>());
	final Deque<Map<String, String>> notices = new ArrayDeque<Map<String, String>>();

	public RemoteComputer(String name, String address, int port, String password, String pinCode, String uuid,
			boolean mac, int[][] monitors, int volume) {
		this.name = name;
		this.address = address;
		this.port = port;
		this.password = password;
		this.pinCode = pinCode;
		this.uuid = uuid;
		this.mac = mac;
		this.volume = volume;
		mNativeSizes = monitors;
		mSizes = new int[monitors.length][];
		for (int i = 0; i < monitors.length; i++)
			mSizes[i] = monitors[i].clone();
	}

	public void log(String event) {
		mLog.add(event);
		System.out.println("[" + name + "] " + event);
	}

	public List<String> getLog() {
		synchronized (mLog) {
			return new ArrayList<String>(mLog);
		}
	}

	/** Queues a server notice such as notify=session, flag=0, session=2, given as key=value pairs. */
	public synchronized void queueNotice(String... pairs) {
		Map<String, String> notice = new LinkedHashMap<String, String>();
		for (String pair : pairs) {
			int eq = pair.indexOf('=');
			notice.put(pair.substring(0, eq), pair.substring(eq + 1));
		}
		notices.add(notice);
	}

	public int monitorCount() {
		return mSizes.length;
	}

	/** Resizes a monitor; 0x0 gives it back its own size. */
	synchronized void changeDisplay(int monitor, int width, int height) {
		if (monitor < 0 || monitor >= mSizes.length)
			return;
		if (width <= 0 || height <= 0) {
			mSizes[monitor] = mNativeSizes[monitor].clone();
		} else {
			mSizes[monitor][0] = width;
			mSizes[monitor][1] = height;
		}
	}

	/** Left edge of a monitor on the virtual desktop. */
	synchronized int monitorLeft(int monitor) {
		int left = 0;
		for (int i = 0; i < monitor; i++)
			left += mSizes[i][0];
		return left;
	}

	/** {x, y, width, height} of what is shown: the selected monitor or the whole desktop. */
	synchronized int[] screenRect() {
		if (selectedMonitor >= 0 && selectedMonitor < mSizes.length)
			return new int[] { monitorLeft(selectedMonitor), 0, mSizes[selectedMonitor][0], mSizes[selectedMonitor][1] };
		int[] desktop = desktopSize();
		return new int[] { 0, 0, desktop[0], desktop[1] };
	}

	/** RGB colour at a point of the virtual desktop: its monitor's colour, black outside. */
	synchronized int colorAt(int x, int y) {
		int left = 0;
		for (int i = 0; i < mSizes.length; i++) {
			if (x >= left && x < left + mSizes[i][0] && y >= 0 && y < mSizes[i][1])
				return MONITOR_COLORS[i % MONITOR_COLORS.length];
			left += mSizes[i][0];
		}
		return 0;
	}

	synchronized void movePointer(int x, int y) {
		int[] desktop = desktopSize();
		pointerX = Math.max(0, Math.min(desktop[0] - 1, x));
		pointerY = Math.max(0, Math.min(desktop[1] - 1, y));
	}

	private int[] desktopSize() {
		int width = 0;
		int height = 0;
		for (int[] size : mSizes) {
			width += size[0];
			height = Math.max(height, size[1]);
		}
		return new int[] { width, height };
	}
}
