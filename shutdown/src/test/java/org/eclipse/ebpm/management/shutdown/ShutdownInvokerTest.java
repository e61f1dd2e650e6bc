/*
 * Runs ShutdownInvoker in a child JVM against a local HTTP server. It expects exactly one POST to
 * /shutdown/ with body <SHUTDOWN/> and exit code 0. A second run against a freed port should exit
 * with 1.
 */
package org.eclipse.ebpm.management.shutdown;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

public class ShutdownInvokerTest {

	/** Runs ShutdownInvoker in a child JVM, since it calls System.exit. */
	private static int runInvoker(int port) throws Exception {
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		Process process = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"),
				ShutdownInvoker.class.getName(), String.valueOf(port)).inheritIO().start();
		return process.waitFor();
	}

	@Test
	public void postsShutdownAndExitsZero() throws Exception {
		// Filled on the server's handler thread and checked only after the child has exited and
		// the server has stopped.
		List<String> received = new ArrayList<String>();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
			received.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + body);
			// A length of -1 sends the 200 status with no response body.
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		server.start();
		try {
			assertEquals(0, runInvoker(server.getAddress().getPort()));
		} finally {
			server.stop(0);
		}
		assertEquals(List.of("POST /shutdown/ <SHUTDOWN/>"), received);
	}

	@Test
	public void exitsOneWhenNothingListens() throws Exception {
		int port;
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		assertEquals(1, runInvoker(port));
	}
}
