package org.eclipse.ebpm.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;

public class ExampleTest {

	private String output;

	/**
	 * Uses the launcher of the running JDK, so the child runs on the same runtime.
	 */
	private static String java() {
		return System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
	}

	/** Runs Example in a child JVM, since it calls System.exit when the call fails. */
	private int runExample(String... args) throws Exception {
		ProcessBuilder builder = new ProcessBuilder(java(), "-cp", System.getProperty("java.class.path"),
				Example.class.getName());
		builder.command().addAll(List.of(args));
		Process process = builder.redirectErrorStream(true).start();
		// Output is read to the end before waitFor, so the child cannot block on a full pipe.
		output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		return process.waitFor();
	}

	@Test
	public void sendsFilesAndReportsTheEcho() throws Exception {
		File dir = Files.createTempDirectory("example").toFile();
		File a = new File(dir, "a.txt");
		File b = new File(dir, "b.xml");
		Files.writeString(a.toPath(), "hello");
		Files.writeString(b.toPath(), "<b/>");

		int port;
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		// The README's stand-in server node answers /echo with the request itself.
		Process node = new ProcessBuilder(java(), "../stubs/StandInNode.java", String.valueOf(port))
				.redirectErrorStream(true).start();
		String endpoint = "http://127.0.0.1:" + port + "/echo";
		try {
			// Waits for the node's first printed line, its listening message, so Example does not
			// connect before the server is up.
			new BufferedReader(new InputStreamReader(node.getInputStream())).readLine();
			assertEquals(output, 0, runExample(endpoint, a.getPath(), b.getPath()));
		} finally {
			node.destroy();
			node.waitFor();
		}
		assertTrue(output, output.contains("Attachment a.txt: a.txt"));
		assertTrue(output, output.contains("Attachment b.xml: b.xml"));
		assertTrue(output, output.contains("Attachment references in the body: 2"));

		// The node is gone by now, so Utilities.call returns null and Example exits with 1.
		assertEquals(output, 1, runExample(endpoint, a.getPath()));
		assertTrue(output, output.contains("failed"));
	}
}
