/*
 * Checks MapNamespaceContext in both directions: an unknown prefix gives an empty string, while an
 * unknown namespace URI gives null.
 */
package org.eclipse.ebpm.xmlutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Map;

import org.junit.Test;

public class MapNamespaceContextTest {

	@Test
	public void looksUpBothWays() {
		MapNamespaceContext context = new MapNamespaceContext(Map.of("o", "urn:order"));
		assertEquals("urn:order", context.getNamespaceURI("o"));
		assertEquals("", context.getNamespaceURI("x"));
		assertEquals("o", context.getPrefix("urn:order"));
		assertNull(context.getPrefix("urn:other"));
	}
}
