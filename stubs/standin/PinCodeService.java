// Stand-in (stubs/): the pin-code web service.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the pin-code web service: a small HTTP server on 127.0.0.1 that answers
 * pincode.php?command=query&pincode=CR<pin> from the simulated computers. The JVM's http.proxyHost
 * and http.proxyPort settings point the app's hard-coded service hosts at it.
 */
public class PinCodeService implements HttpHandler {
	private static HttpServer sServer = null;

	/** Starts the service once, on any free port, and points plain HTTP at it; returns the port. */
	public static synchronized int start() throws IOException {
		if (sServer == null) {
			sServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			sServer.createContext("/", new PinCodeService());
			sServer.start();
		}
		int port = sServer.getAddress().getPort();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", Integer.toString(port));
		return port;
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
