/*
 * Tests the clientproxy Utilities helpers: building SOAP messages from a string, from the file
 * order.xml and from DOM documents, attaching DataHandlers and reading them back by content ID,
 * adding headers, and sending a message over HTTP. Each test builds its own messages and shares
 * only the ORDER constant. The call test uses a local echo server so the response body should
 * equal the request body, then points call at a freed port and expects null rather than an
 * exception.
 */
package org.eclipse.ebpm.clientproxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPHeaderElement;
import javax.xml.soap.SOAPMessage;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

public class UtilitiesTest {

	/**
	 * ORDER declares a default namespace, and the round trips compare strings exactly, so the body
	 * serializer must keep that declaration on the root.
	 */
	private static final String ORDER = "<order xmlns=\"urn:example:order\"><item>book</item></order>";

	/**
	 * Drains a DataHandler into memory through writeTo and decodes it as UTF-8, which is enough
	 * for the ASCII test contents.
	 */
	private static String text(DataHandler handler) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		handler.writeTo(out);
		return out.toString("UTF-8");
	}

	@Test
	public void buildsMessageFromStringAndResource() throws Exception {
		// The serialized body must match the input character for character, so any change to
		// whitespace or quoting in getSOAPBodyAsAString breaks this.
		String fromString = Utilities.getSOAPBodyAsAString(Utilities.createSOAPMessageFromString(ORDER));
		assertEquals(ORDER, fromString);
		String fromFile = Utilities.getSOAPBodyAsAString(Utilities.createSOAPMessageFromFile("order.xml"));
		assertEquals(ORDER, fromFile);

		// The returned element is the body's root element, not the Body itself, as the parent
		// check below shows.
		SOAPElement root = Utilities.createSOAPBodyFromString(ORDER);
		assertEquals("order", root.getLocalName());
		assertEquals("urn:example:order", root.getNamespaceURI());
		assertEquals("Body", root.getParentElement().getLocalName());
	}

	@Test
	public void keyedAttachmentsAreReferencedAndReadBack() throws Exception {
		File file = File.createTempFile("data", ".tmp");
		file.deleteOnExit();
		Files.writeString(file.toPath(), "<data/>");
		// LinkedHashMap keeps insertion order, and the expected body lists the notes reference
		// before the data reference.
		Map<String, DataHandler> map = new LinkedHashMap<String, DataHandler>();
		map.put("notes", new DataHandler("some notes", "text/plain"));
		// WrappedDatasource supplies the name data.xml, which getName must return after the round
		// trip.
		map.put("data", new DataHandler(new WrappedDatasource("data.xml",
				new FileDataSource(file))));
		SOAPMessage message = Utilities.createSOAPMessageWithAttachmentsMap(
				Utilities.createDOMFromString("<order><item>book</item></order>"), map);

		// Each map key becomes a cid: href on an attachment element appended after the root's
		// existing children.
		assertEquals("<order><item>book</item>"
				+ "<attachment href=\"cid:notes\"/><attachment href=\"cid:data\"/></order>",
				Utilities.getSOAPBodyAsAString(message));

		Map<String, DataHandler> back = Utilities.getAttachmentsMap(message);
		assertEquals(map.keySet(), back.keySet());
		assertEquals("some notes", text(back.get("notes")));
		assertEquals("<data/>", text(back.get("data")));
		assertEquals("data.xml", back.get("data").getName());
		assertEquals(2, Utilities.getAttachments(message).size());
	}

	@Test
	public void headerNameAndListReferencesResolve() throws Exception {
		DataHandler notes = new DataHandler("some notes", "text/plain");
		SOAPMessage message = Utilities.createSOAPMessageWithOneAttachment(ORDER, notes, "trace", null);
		SOAPElement reference = (SOAPElement) message.getSOAPBody().getElementsByTagName("attachment").item(0);
		// The content ID is not chosen by the test, so it is read from the href with the cid:
		// prefix stripped and then used to look up the attachment.
		String id = reference.getAttribute("href").substring("cid:".length());
		assertEquals("some notes", text(Utilities.getAttachmentsMap(message).get(id)));
		// The header named trace takes the namespace of the body's root element,
		// urn:example:order.
		SOAPHeaderElement header = (SOAPHeaderElement) message.getSOAPHeader().getChildElements().next();
		assertEquals("urn:example:order", header.getNamespaceURI());

		message = Utilities.createSOAPMessageWithAttachmentsMap(Utilities.createDOMFromString(ORDER),
				Map.of("notes", notes), "attachment", "href", "trace", null);
		header = (SOAPHeaderElement) message.getSOAPHeader().getChildElements().next();
		assertEquals("trace", header.getLocalName());
		assertEquals("urn:example:order", header.getNamespaceURI());
	}

	@Test
	public void addsNamespacedHeaderWithEscapedText() throws Exception {
		SOAPMessage message = Utilities.createSOAPMessageFromString(ORDER);
		Utilities.addSOAPHeader(message, "token", "<secret/>", "sec", "urn:example:security");
		SOAPHeaderElement header = (SOAPHeaderElement) message.getSOAPHeader().getChildElements().next();
		assertEquals("sec:token", header.getNodeName());
		assertEquals("urn:example:security", header.getNamespaceURI());
		assertEquals("<secret/>", header.getTextContent());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		message.writeTo(out);
		assertTrue(out.toString("UTF-8").contains("&lt;secret/&gt;"));
	}

	@Test
	public void callReturnsEchoedResponseOrNull() throws Exception {
		// Port 0 lets the system pick a free port, which is read back with getAddress.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/echo", exchange -> {
			byte[] body = exchange.getRequestBody().readAllBytes();
			// The Content-Type is copied so the echoed bytes parse as the same kind of SOAP
			// message.
			exchange.getResponseHeaders().set("Content-Type", exchange.getRequestHeaders().getFirst("Content-Type"));
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		int port = server.getAddress().getPort();
		SOAPMessage request = Utilities.createSOAPMessageFromString(ORDER);
		try {
			SOAPMessage response = Utilities.call("http://127.0.0.1:" + port + "/echo", request);
			assertEquals(Utilities.getSOAPBodyAsAString(request), Utilities.getSOAPBodyAsAString(response));
		} finally {
			server.stop(0);
		}

		// Binding and then closing a socket yields a port with most likely nothing listening, so
		// call gets a refused connection.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		assertNull(Utilities.call("http://127.0.0.1:" + port + "/echo", request));
	}

	@Test
	public void rejectsMissingDocumentAndMalformedXml() throws Exception {
		List<DataHandler> none = Arrays.asList();
		try {
			// The cast selects the Document overload; only IOException counts as a pass.
			Utilities.createSOAPMessageWithAttachments((org.w3c.dom.Document) null, none);
			fail("null document accepted");
		} catch (IOException expected) {
		}
		try {
			// The item element is never closed; any exception is accepted.
			Utilities.createDOMFromString("<order><item></order>");
			fail("malformed XML parsed");
		} catch (Exception expected) {
		}
	}
}
