/*
 * Tests EXMLUtils parsing, XPath queries, serialization and the shared StAX factories. ORDER
 * declares its two prefixes on different elements. The query test builds a namespace context from
 * the parsed document, so p, declared only on price, resolves as well. plain has no context and is
 * used only to parse and write.
 */
package org.eclipse.ebpm.xmlutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.io.File;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.file.Files;
import java.util.List;

import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class EXMLUtilsTest {

	/**
	 * Prefix o is declared on the root and p only on price.
	 */
	private static final String ORDER = "<o:order xmlns:o=\"urn:order\"><o:item>book</o:item>"
			+ "<o:item>pen</o:item><p:price xmlns:p=\"urn:price\">12</p:price></o:order>";

	private final EXMLUtils plain = new EXMLUtils();

	@Test
	public void queriesWithPrefixesDeclaredAnywhereInTheDocument() throws Exception {
		Document document = plain.parseText(ORDER);
		EXMLUtils utils = new EXMLUtils(DOM4JUtils.getNamespaceContext(document));

		Element price = utils.selectNode(document, "/o:order/p:price");
		assertEquals("urn:price", price.getNamespaceURI());
		assertEquals("book", utils.valueOf(document, "//o:item"));
		assertEquals("12", utils.valueOf(document, "//p:price"));
		// A query matching nothing yields an empty string, not null.
		assertEquals("", utils.valueOf(document, "//o:missing"));
		List<Element> items = utils.selectNodes(document, "//o:item");
		assertEquals(2, items.size());
		assertEquals("pen", items.get(1).getTextContent());
		// The unclosed predicate makes the expression invalid; selectNodes returns null instead of
		// throwing.
		assertNull(utils.selectNodes(document, "//o:item["));
	}

	/** Names, namespaces and texts of the root's descendant elements, which are all leaves. */
	private static String content(Document document) {
		StringBuilder content = new StringBuilder(document.getDocumentElement().getTagName());
		// getElementsByTagName("*") lists the root's descendants in document order, excluding the
		// root itself.
		NodeList elements = document.getDocumentElement().getElementsByTagName("*");
		for (int i = 0; i < elements.getLength(); i++) {
			Node element = elements.item(i);
			content.append(' ').append(element.getNamespaceURI()).append(element.getNodeName())
					.append('=').append(element.getTextContent());
		}
		return content.toString();
	}

	@Test
	public void serializesAndReadsBack() throws Exception {
		Document document = plain.parseText(ORDER);
		// Both serializations must read back to the same names, namespaces and texts, so
		// formatting differences do not matter.
		for (String xml : new String[] { plain.asXML(document), plain.asXML(document, true) }) {
			assertEquals(content(document), content(plain.parseText(xml)));
		}
		// Text is gathered from all descendants in order: book, pen and 12 give bookpen12.
		assertEquals("bookpen12", plain.getText(document.getDocumentElement()));
		// The root's first child is the first o:item, and its first child is the text node book;
		// getText returns null for it.
		assertNull(plain.getText(document.getDocumentElement().getFirstChild().getFirstChild()));

		File file = File.createTempFile("order", ".xml");
		file.deleteOnExit();
		Files.writeString(file.toPath(), ORDER);
		assertEquals("order", plain.parseURL(file).getDocumentElement().getLocalName());
	}

	@Test
	public void sharedStaxFactoriesReadAndWrite() throws Exception {
		XMLStreamReader reader = EXMLUtils.getXMLInputFactory().createXMLStreamReader(new StringReader(ORDER));
		reader.nextTag();
		assertEquals("order", reader.getLocalName());
		assertEquals("urn:order", reader.getNamespaceURI());

		StringWriter out = new StringWriter();
		XMLStreamWriter writer = EXMLUtils.getXMLOutputFactory().createXMLStreamWriter(out);
		writer.writeStartElement("note");
		writer.writeCharacters("a<b");
		writer.writeEndElement();
		writer.close();
		assertEquals("<note>a&lt;b</note>", out.toString());

		// Each getter returns the same instance on every call.
		assertSame(EXMLUtils.getXMLInputFactory(), EXMLUtils.getXMLInputFactory());
		assertSame(EXMLUtils.getXMLOutputFactory(), EXMLUtils.getXMLOutputFactory());
	}
}
