// Stand-in (stubs/): the pin-code web service.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Stand-in for the pin-code web service: a small HTTPS server on 127.0.0.1 that answers
 * pincode.php?command=query&pincode=CR<pin> from the simulated computers. Its certificate is made
 * by the JDK's keytool for the service's hosts and is the only one the JVM trusts. A tunnelling
 * proxy on 127.0.0.1, set as the JVM's https.proxyHost and https.proxyPort, points the app's
 * hard-coded service hosts at it.
 */
public class PinCodeService implements HttpHandler {
	private static final String PASSWORD = "standin";
	private static HttpsServer sServer = null;
	private static ServerSocket sProxy = null;

	/** Starts the service once, on any free port, and points HTTPS at it; returns the port. */
	public static synchronized int start() throws Exception {
		if (sServer == null) {
			SSLContext context = sslContext();
			sServer = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			sServer.setHttpsConfigurator(new HttpsConfigurator(context));
			sServer.createContext("/", new PinCodeService());
			sServer.start();
			HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
			sProxy = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
			Thread proxy = new Thread(PinCodeService::acceptTunnels, "pin-code proxy");
			proxy.setDaemon(true);
			proxy.start();
		}
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", Integer.toString(sProxy.getLocalPort()));
		return sServer.getAddress().getPort();
	}

	/** A key pair and self-signed certificate for the service's hosts, as key and trust store. */
	private static SSLContext sslContext() throws Exception {
		File store = File.createTempFile("pincode", ".p12");
		store.delete();
		store.deleteOnExit();
		Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
				"-alias", "pincode", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2",
				"-dname", "CN=pincode-service.example", "-ext", "SAN=dns:*.pincode-service.example",
				"-storetype", "PKCS12", "-keystore", store.getPath(), "-storepass", PASSWORD)
				.redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
		if (keytool.waitFor() != 0)
			throw new IOException("keytool failed");
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(store)) {
			keys.load(in, PASSWORD.toCharArray());
		}
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keys, PASSWORD.toCharArray());
		TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		trustManagers.init(keys);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
		return context;
	}

	/** Answers each CONNECT with a tunnel to the HTTPS server, whatever host it names. */
	private static void acceptTunnels() {
		while (true) {
			try {
				Socket client = sProxy.accept();
				BufferedReader request = new BufferedReader(
						new InputStreamReader(client.getInputStream(), StandardCharsets.ISO_8859_1));
				String line;
				while ((line = request.readLine()) != null && !line.isEmpty()) {
				}
				Socket server = new Socket("127.0.0.1", sServer.getAddress().getPort());
				client.getOutputStream().write(
						"HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
				pipe(client, server);
				pipe(server, client);
			} catch (IOException e) {
				return;
			}
		}
	}

	private static void pipe(Socket from, Socket to) {
		Thread thread = new Thread(() -> {
			try {
				from.getInputStream().transferTo(to.getOutputStream());
			} catch (IOException e) {
			}
			try {
				from.close();
				to.close();
			} catch (IOException e) {
			}
		}, "pin-code tunnel");
		thread.setDaemon(true);
		thread.start();
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		URI uri = exchange.getRequestURI();
		int status = 404;
		String answer = "";
		if (uri.getPath().endsWith("/pincode.php") && "query".equals(parameter(uri, "command"))) {
			status = 200;
			answer = "CrazyRemoteError";
			String pin = parameter(uri, "pincode");
			for (RemoteComputer computer : StandIn.computers) {
				if (pin != null && pin.equals("CR" + computer.pinCode)) {
					// The simulated computers have no separate external address.
					answer = "CrazyRemoteOK\n" + computer.address + "\n" + computer.port + "\n" + computer.address
							+ "\n" + computer.port;
				}
			}
		}
		byte[] body = answer.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private static String parameter(URI uri, String name) {
		String query = uri.getRawQuery();
		if (query == null)
			return null;
		for (String pair : query.split("&")) {
			if (pair.startsWith(name + "="))
				return pair.substring(name.length() + 1);
		}
		return null;
	}
}
