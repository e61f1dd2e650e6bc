package org.eclipse.ebpm.xmlutil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.xml.namespace.NamespaceContext;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Utility class that wraps xml related functionality such as parsing,
 * xpath evaluation and serialization.
 * 
 */
public class EXMLUtils 
{

	/**
	 * Factories are shared by all instances and created on first use. If two threads race on first
	 * use, both read back whatever was stored last.
	 */
	private static AtomicReference<DocumentBuilderFactory> documentBuilderFactory = new AtomicReference<DocumentBuilderFactory>();
	private static AtomicReference<XPathFactory> xpathFactory = new AtomicReference<XPathFactory>();
	private static AtomicReference<TransformerFactory> transformerFactory = new AtomicReference<TransformerFactory>();
	private static AtomicReference<XMLInputFactory> xmlInputFactory = new AtomicReference<XMLInputFactory>();
	private static AtomicReference<XMLOutputFactory> xmlOutputFactory = new AtomicReference<XMLOutputFactory>();
		
	/**
	 * Bound to every XPath built by createXPath. The no-argument constructor supplies an empty
	 * map.
	 */
	protected NamespaceContext namespaceContext = null;

	/**
	 * Documents from createBuilder are namespace aware whatever this holds, because the shared
	 * factory is set to true once.
	 */
	protected boolean namespaceaware = true;

	public boolean isNamespaceaware() {
		return namespaceaware;
	}

	public void setNamespaceaware(boolean namespaceaware) {
		this.namespaceaware = namespaceaware;
	}
	
	public EXMLUtils() {
		this(new MapNamespaceContext(),true);
	}
		
	public EXMLUtils(NamespaceContext namespaceContext) {
		this(namespaceContext,true);
	}

	public EXMLUtils(NamespaceContext namespaceContext, boolean namespaceaware) {
		super();
		this.namespaceContext = namespaceContext;
		this.namespaceaware = namespaceaware;
	}

	/**
	 * Evaluate the xpath expression on the context node.
	 * 
	 * @param node the context node.
	 * @param xpath the xpath expression to evaluate
	 * @return the selected node
	 * @throws XPathExpressionException
	 */
	public Element selectNode(Node node, String xpath) throws XPathExpressionException {
		// No match returns null. The expression must select an element, or the cast throws
		// ClassCastException.
		return (Element) createXPath().evaluate(xpath,node,XPathConstants.NODE);
	}

	/**
	 * Evaluate an xpath on a context node.
	 * 
	 * @param node the context node
	 * @param xpath the expression to evaluate
	 * @return the selected string.
	 * @throws XPathExpressionException
	 */
	public String valueOf(Node node,String xpath) throws XPathExpressionException {
		// Yields the string value of the first matching node in document order. No match gives an
		// empty string, not null.
		return (String) createXPath().evaluate(xpath, node, XPathConstants.STRING);
	}

	/**
	 * Evaluate the xpath expression.
	 * 
	 * @param node the context node
	 * @param xpath the xpath expression
	 * @return the list of the nodes identifiered by the xpath expression, or null if the expression is invalid.
	 */
	public List<Element> selectNodes(Node node, String xpath)
	{
		NodeList nodes = null;

		try {
			nodes = (NodeList) createXPath().evaluate(xpath, node, XPathConstants.NODESET);			
		} catch (XPathExpressionException e) {
			e.printStackTrace();
			return null;
		}

		// Every selected node is cast to Element, so the expression must select only elements.
		List<Element> result = new ArrayList<Element>(nodes.getLength());
		
		for (int i = 0; i < nodes.getLength(); i++) {
			result.add((Element) nodes.item(i));
		}

		return result;
	}

	/**
	 * 
	 * Transform the node in XML document.
	 * 
	 * @param node the document fragment, element or document to transform.
	 * @return the text representation of the document
	 */
	public String asXML(Node node, boolean indented) throws TransformerException {
		Transformer transformer = createTransformer();
		if(indented) {
			// Indentation is only switched on when asked for, and the indent width is the
			// transformer's default.
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");			
		}
		StringWriter buffer = new StringWriter();
		transformer.transform(new DOMSource(node),new StreamResult(buffer));
		return buffer.toString();
	}
	
	/**
	 * 
	 * Transform the node in xml document.
	 * 
	 * @param node the document fragment, element or document to transform.
	 * @return the text representation of the document
	 */
	public String asXML(Node node) throws TransformerException {
		return asXML(node, false);
	}
	
	public Document parseText(String xml) throws SAXException, IOException, ParserConfigurationException {
		DocumentBuilder builder = createBuilder();
		InputSource source = new InputSource(new StringReader(xml));
		return builder.parse(source);
	}

	public Document parseURL(URL url) throws SAXException, IOException, ParserConfigurationException {
		DocumentBuilder builder = createBuilder();
		try (InputStream in = url.openStream()) {
			return builder.parse(in);
		}
	}
	
	public Document parseURL(File f) throws SAXException, IOException, ParserConfigurationException {
		DocumentBuilder builder = createBuilder();
		return builder.parse(f);
	}
	
	/**
	 * A new XPath is made on every call and bound to this instance's namespace context.
	 */
	public XPath createXPath() {
		XPathFactory xpf = getXPathFactory();
		XPath xPath = xpf.newXPath();
		xPath.setNamespaceContext(this.namespaceContext);
		return xPath;
	}
	
	public Transformer createTransformer() throws TransformerConfigurationException {
		TransformerFactory tf = getTransformerFactory();
		return tf.newTransformer();
	}
	
	/**
	 * A new builder is made on every call, because a DocumentBuilder must not be used by two
	 * threads at once.
	 */
	public DocumentBuilder createBuilder() throws ParserConfigurationException {
		DocumentBuilderFactory dbf = getDocumentBuilderFactory();
		return dbf.newDocumentBuilder();
	}

	public static XPathFactory getXPathFactory() {
		XPathFactory xpf = xpathFactory.get();
		if(xpf == null) {
			xpf = XPathFactory.newInstance();
			xpathFactory.set(xpf);
		}
		return xpathFactory.get();
	}

	public static TransformerFactory getTransformerFactory() {
		TransformerFactory tf = transformerFactory.get();
		if(tf == null) {
			tf = TransformerFactory.newInstance();
			transformerFactory.set(tf);
		}
		return transformerFactory.get();
	}

	public static DocumentBuilderFactory getDocumentBuilderFactory() {
		DocumentBuilderFactory dbf = documentBuilderFactory.get();
		if(dbf == null) {
			dbf = DocumentBuilderFactory.newInstance();
			// Without namespace awareness, prefixed XPath expressions resolved through the
			// namespace context would not match parsed elements.
			dbf.setNamespaceAware(true);
			// do not resolve external entities while parsing
			try {
				dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				// If either feature is rejected, the settings below are still applied.
				dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (ParserConfigurationException e) {
				// feature not supported by this parser
			}
			dbf.setXIncludeAware(false);
			// Entity references stay in the tree as reference nodes instead of being replaced by
			// their content.
			dbf.setExpandEntityReferences(false);
			// Stored only after it is fully configured, so any caller that reads it gets the
			// configured factory.
			documentBuilderFactory.set(dbf);
		}
		return documentBuilderFactory.get();
	}
	
    public static XMLInputFactory getXMLInputFactory()
    {
      XMLInputFactory xif = xmlInputFactory.get();
      if(xif== null)
      {
    	XMLInputFactory impl = XMLInputFactory.newDefaultFactory();
    	// StAX readers from this factory do not load external entities.
    	impl.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
        xmlInputFactory.set(impl);
      }
      return xmlInputFactory.get();
    }
    
	public static XMLOutputFactory getXMLOutputFactory()
    {
      XMLOutputFactory xof = xmlOutputFactory.get();
      if(xof== null)
      {
        XMLOutputFactory impl = XMLOutputFactory.newDefaultFactory();
        xmlOutputFactory.set(impl);
      }
      return xmlOutputFactory.get();
    }
	
	public String getText(Node node)
	 {
		// Returns the concatenated text of all descendants of an element. Any other node type
		// gives null.
		if (node.getNodeType() == Node.ELEMENT_NODE)
			return node.getTextContent();
		 
		return null;
	 }
	
}
