/*
 * Checks DOM4JUtils: a namespaced DOM document converted to dom4j and back keeps its local name,
 * namespace and text. A javax QName maps to a dom4j QName with the same name, prefix and
 * namespace. isLeaf separates an element holding only text from one holding child elements.
 */
package org.eclipse.ebpm.xmlutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.dom4j.DocumentHelper;
import org.dom4j.QName;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class DOM4JUtilsTest {

	@Test
	public void convertsBetweenDomAndDom4j() throws Exception {
		Document dom = new EXMLUtils().parseText("<n:note xmlns:n=\"urn:note\">hello</n:note>");
		org.dom4j.Document dom4j = DOM4JUtils.dom_to_dom4j(dom);
		assertEquals("note", dom4j.getRootElement().getName());
		assertEquals("urn:note", dom4j.getRootElement().getNamespaceURI());

		Element root = DOM4JUtils.dom4j_to_dom(dom4j).getDocumentElement();
		assertEquals("note", root.getLocalName());
		assertEquals("urn:note", root.getNamespaceURI());
		assertEquals("hello", root.getTextContent());
	}

	@Test
	public void convertsQNameAndTellsLeaves() throws Exception {
		QName qName = DOM4JUtils.toDOM4JQName(new javax.xml.namespace.QName("urn:note", "note", "n"));
		assertEquals("note", qName.getName());
		assertEquals("n", qName.getNamespacePrefix());
		assertEquals("urn:note", qName.getNamespaceURI());

		// b holds only text, so it is a leaf; a holds element b, so it is not.
		org.dom4j.Element root = DocumentHelper.parseText("<a><b>text</b></a>").getRootElement();
		assertTrue(DOM4JUtils.isLeaf(root.element("b")));
		assertFalse(DOM4JUtils.isLeaf(root));
	}
}
