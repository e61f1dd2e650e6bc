/*
 * Stand-in for a server node, which is another program and not part of this source. It only
 * lets this project's code run against something: ShutdownInvoker (module shutdown) stops it through
 * POST /shutdown/, and the SOAP example (Utilities.call) talks to POST /echo.
 *
 * Start: java stubs/StandInNode.java [port]   (listens on 127.0.0.1, port 9090 by default)
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class StandInNode {

	public static void main(String[] args) throws IOException {
		int port = args.length != 0 ? Integer.parseInt(args[0]) : 9090;
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/shutdown/", exchange -> {
			byte[] body = exchange.getRequestBody().readAllBytes();
			String text = new String(body, StandardCharsets.ISO_8859_1);
			boolean shutdown = "POST".equals(exchange.getRequestMethod()) && text.contains("<SHUTDOWN/>");
			System.out.println("received " + exchange.getRequestMethod() + " " + exchange.getRequestURI()
					+ " (" + exchange.getRequestHeaders().getFirst("Content-type") + "): " + text);
			answer(exchange, shutdown ? 200 : 400, null, new byte[0]);
			if (shutdown) {
				System.out.println("shutting down");
				server.stop(0);
				System.exit(0);
			}
		});
		server.createContext("/echo", exchange -> {
			byte[] body = exchange.getRequestBody().readAllBytes();
			System.out.println("echo " + body.length + " bytes");
			answer(exchange, 200, exchange.getRequestHeaders().getFirst("Content-Type"), body);
		});
		server.start();
		System.out.println("stand-in node listening on 127.0.0.1:" + port);
	}

	private static void answer(HttpExchange exchange, int status, String contentType, byte[] body)
			throws IOException {
		if (contentType != null) {
			exchange.getResponseHeaders().set("Content-Type", contentType);
		}
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
