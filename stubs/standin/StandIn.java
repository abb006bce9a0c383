// Stand-in (stubs/): setup of the simulated computers and of the device's Wi-Fi.
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.velronor.crazyremote.AndroidSystemStatus;

import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in setup: the simulated computers, loaded from stubs/remote-computers.properties or added
 * by a test, all on this machine's own IPv4 address, and the device's Wi-Fi on that address.
 */
public final class StandIn {
	public static final String SETTINGS = "stubs/remote-computers.properties";

	public static final List<RemoteComputer> computers = new CopyOnWriteArrayList<RemoteComputer>();

	private StandIn() {
	}

	/** This machine's first non-loopback IPv4 address, as the app finds it. */
	public static String localAddress() {
		return AndroidSystemStatus.GetLocalIpAddress(null);
	}

	/** monitors reads like "1280x800,1024x768". */
	public static RemoteComputer addComputer(String name, int port, String password, String pinCode, String uuid,
			boolean mac, String monitors, int volume) {
		String[] sizes = monitors.split(",");
		int[][] monitorSizes = new int[sizes.length][];
		for (int i = 0; i < sizes.length; i++) {
			String[] wh = sizes[i].trim().split("x");
			monitorSizes[i] = new int[] { Integer.parseInt(wh[0]), Integer.parseInt(wh[1]) };
		}
		RemoteComputer computer = new RemoteComputer(name, localAddress(), port, password, pinCode, uuid, mac,
				monitorSizes, volume);
		computers.add(computer);
		return computer;
	}

	/** Adds the computers computer.1, computer.2, ... of a settings file. */
	public static List<RemoteComputer> loadComputers(String path) throws IOException {
		Properties settings = new Properties();
		InputStream in = new FileInputStream(path);
		try {
			settings.load(in);
		} finally {
			in.close();
		}
		List<RemoteComputer> added = new ArrayList<RemoteComputer>();
		for (int n = 1; settings.getProperty("computer." + n + ".name") != null; n++) {
			String p = "computer." + n + ".";
			RemoteComputer computer = addComputer(settings.getProperty(p + "name"),
					Integer.parseInt(settings.getProperty(p + "port")), settings.getProperty(p + "password"),
					settings.getProperty(p + "pincode"), settings.getProperty(p + "uuid"),
					"Mac".equalsIgnoreCase(settings.getProperty(p + "os")), settings.getProperty(p + "monitors"),
					Integer.parseInt(settings.getProperty(p + "volume", "50")));
			computer.account = settings.getProperty(p + "account", "");
			computer.direct = Boolean.parseBoolean(settings.getProperty(p + "direct", "true"));
			added.add(computer);
		}
		return added;
	}

	/** Puts the device on a connected Wi-Fi network with this machine's address, as a phone on the LAN. */
	public static void putDeviceOnWifi(Context context) throws IOException {
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		shadowOf(connectivity).setActiveNetworkInfo(wifi);

		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setInetAddress(InetAddress.getByName(localAddress()));
		shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
	}
}
