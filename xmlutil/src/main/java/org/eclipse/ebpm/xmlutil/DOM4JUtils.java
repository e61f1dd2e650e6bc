package org.eclipse.ebpm.xmlutil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.NamespaceContext;
import javax.xml.transform.Source;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.QName;
import org.dom4j.io.DOMReader;
import org.dom4j.io.DOMWriter;
import org.dom4j.io.DocumentSource;

/**
 * 
 * Utility class to perform low level operations on dom4j.
 * 
 */
public class DOM4JUtils {
	
	/**
	  * Convert a org.w3c.dom Document to a dom4j Document.
	  * 
	  * @param domDocument The document to convert into a dom4j document.
	  * @return dom4j document 
	  */
	 public static Document dom_to_dom4j (org.w3c.dom.Document domDocument) 
	 {
	     DOMReader xmlReader = new DOMReader();
	     return xmlReader.read(domDocument);
	 }
	 
	 /**
	  * Convert dom4j document to DOM W3C
	  * @param domDocument
	  * @return w3c.dom document
	  * @throws DocumentException 
	  */
	 public static org.w3c.dom.Document dom4j_to_dom (Document domDocument) throws DocumentException 
	 {
	     DOMWriter xmlWriter = new DOMWriter();
	     return xmlWriter.write(domDocument);
	 }
	 
	
	 /**
	  * Retrieves the namespace context of a given Document
	  * @param dom4JDocument
	  * @return namespace context of the given document
	  */
	 public static NamespaceContext getNamespaceContext(Document dom4JDocument) {

			List<Namespace> namespaces = new ArrayList<Namespace>();
			
			// Walks the whole tree from the root, so declarations on any descendant element are
			// collected, not only those in scope at the root.
			retrieveNamespace(dom4JDocument.getRootElement(),namespaces);
			
			Map<String,String> nsMap = new HashMap<String,String>();			
			
			// Prefixes are map keys, so when one prefix is declared with different URIs, the later
			// declaration in depth-first order replaces the earlier one.
			for (Namespace ns:namespaces)
			{
				nsMap.put(ns.getPrefix(), ns.getURI());
			}
	 
			return new MapNamespaceContext(nsMap);
	 }
	 
	 
	 /**
	  * Retrieves the namespace context of a given Document
	  * @param domDocument
	  * @return namespace context of the given document
	  */
	 public static NamespaceContext getNamespaceContext(org.w3c.dom.Document domDocument) {

			return getNamespaceContext(dom_to_dom4j(domDocument));
	 }
	 
	 /**
	  * Recursively retrieves the namespaces contained in an element for each children
	  * @param el The element to extract the namespaces
	  * @param namespaces the <code>List</code> containing the namespaces.
	  * Use <code>List.addAll()</code> method to add all the namespaces declared
	  */
	 private static void retrieveNamespace(Element el, List namespaces)
	 {
			// A parent's declarations are added before its children are visited, so they come
			// earlier in the list.
			namespaces.addAll(el.declaredNamespaces());
			
			// Recursion stops at elements with no child elements; text, attributes and other node
			// types are never visited.
			if (isLeaf(el))
				return;
			
			List<Element> childs = el.elements();
						
			for (Element e: childs)
			{
				retrieveNamespace(e, namespaces);
			}		
	}
	 
	 
		 /**
		  * Checks if a node is a leaf
		  * @param elem
		  * @return true if the node is a leaf, otherwise false
		  */
		 public static boolean isLeaf(Element elem)
		 {
			// Only element children count, so an element holding just text is a leaf.
			if (elem.elements().size()==0)
				return true;
			
			return false;
		 }	
		 
	 	/**
	 	 * Utility method that retrieves a <code>javax.xml.transform.Source</code> from a string whose content is an XML document
	 	 * @param body String which contains a XML document
	 	 * @return <code>javax.xml.transform.Source</code>
	 	 * @throws Exception
	 	 */
	    private static Source getDOM4JSourceFromStringBody(String body) throws Exception
	    {
	        // Throws DocumentException when the string is not well-formed XML.
	        Document doc = DocumentHelper.parseText(body);
	        return new DocumentSource(doc);

	    }		    
    
	
	/**
	 * Converts a <code>javax.xml.namespace.QName<code> into a <code>org.dom4j.QName</code>
	 * @param qName the <code>javax.xml.namespace.QName<code> to convert
	 * @return a copy of <code>javax.xml.namespace.QName<code> as <code>org.dom4j.QName</code>
	 */
    public static QName toDOM4JQName(javax.xml.namespace.QName qName) {
		
		// The javax QName never returns null for its prefix or URI, so the dom4j Namespace always
		// gets non-null values.
		return QName.get(qName.getLocalPart(), new Namespace(qName.getPrefix(),qName.getNamespaceURI()));
	}
	
}
