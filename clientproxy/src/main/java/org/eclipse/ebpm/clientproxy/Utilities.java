/*
 * Builds SAAJ SOAP messages from XML strings, classpath resources or DOM documents, adds binary
 * attachment parts, sends messages and reads their results back. Most builders follow one path.
 * Text or a resource is parsed into a namespace-aware Document, a fresh message comes from
 * getMessageFactory, and addDocument imports the Document as the body content. The attachment
 * builders then add one part per DataHandler and append a child to the body root carrying "cid:"
 * plus that part's content ID, so each reference can be matched to its part. Overloads chain down
 * to the six-argument builders, filling in "attachment", "href" and a null header.
 */
package org.eclipse.ebpm.clientproxy;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.activation.DataHandler;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.soap.AttachmentPart;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.Name;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPConnection;
import javax.xml.soap.SOAPConnectionFactory;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPHeader;
import javax.xml.soap.SOAPHeaderElement;
import javax.xml.soap.SOAPMessage;
import javax.xml.soap.SOAPPart;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * Utility methods for creating and manipulating SOAPMessages and DOM trees.
 */
public class Utilities {

	/**
	 * A new factory is obtained on each call, and every builder below creates its message through
	 * this method, so the choice of factory here decides the protocol for all of them.
	 */
	public static MessageFactory getMessageFactory() throws SOAPException {
		return MessageFactory.newInstance();
	}

	/**
	 * Sends the request synchronously to the endpoint URL and returns the reply. Any failure while
	 * connecting or calling is printed and turned into a null result rather than an exception, so
	 * callers must check for null. Only close() in the finally block can still throw
	 * SOAPException.
	 */
	public static SOAPMessage call(String wsEndpoint, SOAPMessage soapRequest)
			throws SOAPException {
		SOAPConnection soapConnection = null;
		try {
			SOAPConnectionFactory soapConnectionFactory = SOAPConnectionFactory.newInstance();
			soapConnection = soapConnectionFactory.createConnection();
			return soapConnection.call(soapRequest, wsEndpoint);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// close/release the connection we created
			if (soapConnection != null) {
				soapConnection.close();
			}
		}
	}

	/**
	 * Collects the data handlers of all attachment parts in the message's order, dropping their
	 * content IDs. A message with no attachments gives an empty list.
	 */
	public static List<DataHandler> getAttachments(SOAPMessage soapMessage) throws SOAPException {
		Iterator<AttachmentPart> iterator = soapMessage.getAttachments();
		List<DataHandler> attachments = new ArrayList<DataHandler>();
		while (iterator.hasNext()) {
			attachments.add(iterator.next().getDataHandler());
		}
		return attachments;
	}

    /**
     * Keys each data handler by its content ID, so parts that share an ID keep only the last one,
     * and a part without an ID lands under the null key, which HashMap allows. The keys are the
     * bare IDs, without the "cid:" prefix used in body references.
     */
    public static Map<String, DataHandler> getAttachmentsMap(SOAPMessage soapMessage) throws SOAPException {
        Iterator<AttachmentPart> iterator = soapMessage.getAttachments();
        Map<String, DataHandler> attachments = new HashMap<String, DataHandler>();
        while (iterator.hasNext()) {
            AttachmentPart attPart = iterator.next();
            attachments.put(attPart.getContentId() , attPart.getDataHandler());
        }
        return attachments;
    }

	public static String getSOAPBodyAsAString(SOAPMessage soapMessage) throws SOAPException {
		try {
			SOAPBody body = soapMessage.getSOAPBody();
			TransformerFactory transFactory = TransformerFactory.newInstance();
			Transformer transformer = transFactory.newTransformer();
			StringWriter buffer = new StringWriter();
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			// Only the body's first child node is serialized, with no XML declaration, so any
			// later body content is left out. Any failure is wrapped in a SOAPException.
			transformer.transform(new DOMSource(body.getFirstChild()), new StreamResult(buffer));
			return buffer.toString();

		} catch (Exception e) {
			throw new SOAPException(e);
		}
	}

	/**
	 * Wraps the single handler in a list and uses the default names, so the body root gains one
	 * child such as attachment href="cid:" followed by a random UUID.
	 */
	public static SOAPMessage createSOAPMessageWithOneAttachment(String xmlString,
			DataHandler attachment) throws Exception {
		List<DataHandler> attachments = new ArrayList<DataHandler>();
		attachments.add(attachment);
		return createSOAPMessageWithAttachments(xmlString, attachments, "attachment", "href");
	}

	/**
	 * Same as the two-argument form, but also adds an empty header element named headerName in the
	 * body root's namespace.
	 */
	public static SOAPMessage createSOAPMessageWithOneAttachment(String xmlString,
			DataHandler attachment, String headerName, String[] xmlHeader) throws Exception {
		List<DataHandler> attachments = new ArrayList<DataHandler>();
		attachments.add(attachment);
		return createSOAPMessageWithAttachments(xmlString, attachments, "attachment", "href", headerName, xmlHeader);
	}

	/**
	 * With a null list the chain still returns a message, just without attachments or reference
	 * elements.
	 */
	public static SOAPMessage createSOAPMessageWithAttachments(String xmlString,
			List<DataHandler> attachments) throws Exception {
		return createSOAPMessageWithAttachments(xmlString, attachments, "attachment", "href");
	}

	/**
	 * Document form of the default-name builder. Because addDocument takes over the document's
	 * content, doc must not be reused afterwards.
	 */
	@Deprecated
	public static SOAPMessage createSOAPMessageWithAttachments(Document doc,
	                                                           List<DataHandler> attachments) throws Exception {
		return createSOAPMessageWithAttachments(doc, attachments, "attachment", "href");
	}

    /**
     * Map form with the default names, where each map key becomes the content ID of its part.
     */
    public static SOAPMessage createSOAPMessageWithAttachmentsMap(Document doc,
            Map<String, DataHandler> attachmentsMap) throws Exception {
        return createSOAPMessageWithAttachmentsMap(doc, attachmentsMap,  "attachment", "href");
    }

	/**
	 * The null header name means no header element is created.
	 */
	public static SOAPMessage createSOAPMessageWithAttachments(String xmlString,
			List<DataHandler> attachments, String attachmentEnvelopeName,
			String attachmentRefAttributeName) throws Exception {
		return createSOAPMessageWithAttachments(xmlString, attachments, attachmentEnvelopeName,
				attachmentRefAttributeName, null, null);
	}

	@Deprecated
	public static SOAPMessage createSOAPMessageWithAttachments(Document doc,
	                                                           List<DataHandler> attachments, String attachmentEnvelopeName,
	                                                           String attachmentRefAttributeName) throws Exception {
		return createSOAPMessageWithAttachments(doc, attachments, attachmentEnvelopeName, attachmentRefAttributeName, null, null);
	}


    public static SOAPMessage createSOAPMessageWithAttachmentsMap(Document doc,
            Map<String, DataHandler> attachmentsMap, String attachmentEnvelopeName,
            String attachmentRefAttributeName) throws Exception {
        return createSOAPMessageWithAttachmentsMap(doc, attachmentsMap, attachmentEnvelopeName, attachmentRefAttributeName, null, null);
    }

	/**
	 * Parsing happens first, so malformed XML fails here with the parser's exception before any
	 * message is built.
	 */
	public static SOAPMessage createSOAPMessageWithAttachments(String xmlString,
			List<DataHandler> attachments, String attachmentEnvelopeName,
			String attachmentRefAttributeName, String headerName, String[] xmlHeader)
			throws Exception {
		Document doc = createDOMFromString(xmlString);
		return createSOAPMessageWithAttachments(doc, attachments, attachmentEnvelopeName,
				attachmentRefAttributeName, headerName, xmlHeader);
    }

	@Deprecated
	public static SOAPMessage createSOAPMessageWithAttachments(Document doc,
			List<DataHandler> attachments, String attachmentEnvelopeName,
			String attachmentRefAttributeName, String headerName, String[] xmlHeader)
			throws Exception {
		// createDOMFromString returns a Document or throws, so this check mostly catches a null
		// Document passed in directly.
		if (doc == null) {
			throw new IOException(
					"Problem reading and creating DOM from xmlString createDOMFromString returned null");
		}
		SOAPMessage message = Utilities.getMessageFactory().createMessage();
		SOAPPart soap = message.getSOAPPart();
		SOAPEnvelope envelope = soap.getEnvelope();
		SOAPBody body = envelope.getBody();

		// The result is the imported root element, and reference elements are appended to it.
		// Per SAAJ, doc must not be used after this call.
		SOAPElement bodyElement = body.addDocument(doc);

		if (headerName != null) {
			SOAPHeader header = envelope.getHeader();

			// SAAJ takes only namespace-qualified header elements, so the header shares the
			// namespace of the body's root element.
			Name soapHeaderName = envelope.createName(headerName, bodyElement.getPrefix(),
					bodyElement.getNamespaceURI());
			header.addHeaderElement(soapHeaderName);
		}

		// A null list skips the loop and an empty list runs it zero times; both return a message
		// holding only the body. With two handlers, the root gains two reference children in list
		// order, each with its own UUID.
		if (attachments != null) {
			for (DataHandler dh : attachments) {
				//Adds attachmentpart to the SOAPMessage.
				AttachmentPart attachmentPart = message.createAttachmentPart(dh);
				// Each part gets a unique content ID, which the reference below carries.
				attachmentPart.setContentId(UUID.randomUUID().toString());
				message.addAttachmentPart(attachmentPart);
				//Adds an attachment element to the outgoing SOAP message
				// referencing the attachment part
				SOAPElement element = bodyElement.addChildElement(envelope.createName(
                        attachmentEnvelopeName));
				element.addAttribute(envelope.createName(attachmentRefAttributeName),
                        "cid:" + attachmentPart.getContentId());
			}
			return message;
		} else {
			return message;
		}
    }

    public static SOAPMessage createSOAPMessageWithAttachmentsMap(Document doc,
            Map<String, DataHandler> attachmentsMap, String attachmentEnvelopeName,
            String attachmentRefAttributeName, String headerName, String[] xmlHeader)
            throws Exception {
        if (doc == null) {
            throw new IOException(
                    "Problem reading and creating DOM from xmlString createDOMFromString returned null");
        }
        SOAPMessage message = Utilities.getMessageFactory().createMessage();
        SOAPPart soap = message.getSOAPPart();
        SOAPEnvelope envelope = soap.getEnvelope();
        SOAPBody body = envelope.getBody();

        SOAPElement bodyElement = body.addDocument(doc);

        if (headerName != null) {
            SOAPHeader header = envelope.getHeader();

            Name soapHeaderName = envelope.createName(headerName, bodyElement.getPrefix(),
                    bodyElement.getNamespaceURI());
            header.addHeaderElement(soapHeaderName);
        }

        // Keys are used as content IDs verbatim, so the key "invoice" produces href="cid:invoice".
        // Reference elements follow the map's iteration order, which for a HashMap is unspecified.
        if (attachmentsMap != null && attachmentsMap.size() > 0) {
            for (String attKey : attachmentsMap.keySet()) {
                DataHandler dh = attachmentsMap.get(attKey);
                //Adds attachmentpart to the SOAPMessage.
                AttachmentPart attachmentPart = message.createAttachmentPart(dh);
                attachmentPart.setContentId(attKey);
                message.addAttachmentPart(attachmentPart);
                //Adds an attachment element to the outgoing SOAP message
                // referencing the attachment part
                SOAPElement element = bodyElement.addChildElement(envelope.createName(
                        attachmentEnvelopeName));
                element.addAttribute(envelope.createName(attachmentRefAttributeName),
                        "cid:" + attachmentPart.getContentId());
            }
            return message;
        } else {
            return message;
        }
	}




	/**
	 * Parses and delegates, so the message has an empty header and no attachments.
	 */
	public static SOAPMessage createSOAPMessageFromString(String xmlString) throws Exception {

		Document doc = createDOMFromString(xmlString);
		return createSOAPMessageFromDOM(doc);
	}

    /**
     * Creates a SOAPMessage from an existent DOM document.
     *
     * @param doc - document representing SOAP body
     * @return SOAPMessage created from provided DOM document
     * @throws Exception if creation of the SOAP message fails
     */
	public static SOAPMessage createSOAPMessageFromDOM(Document doc) throws Exception {


		SOAPMessage message = Utilities.getMessageFactory().createMessage();
		SOAPPart soap = message.getSOAPPart();
		SOAPEnvelope envelope = soap.getEnvelope();
		SOAPBody body = envelope.getBody();
		if (doc == null) {
			throw new IOException(
					"Problem reading and creating DOM from xmlString createDOMFromString returned null");
		}
        // addDocument moves the document's root element into the body; the returned element is not
        // needed here.
        body.addDocument(doc);
		return message;
    }

	/**
	 * The name is looked up as a classpath resource through createDOMFromFile, not as a file
	 * system path.
	 */
	public static SOAPMessage createSOAPMessageFromFile(String filename) throws Exception {

		SOAPMessage message = Utilities.getMessageFactory().createMessage();
		SOAPPart soap = message.getSOAPPart();
		SOAPEnvelope envelope = soap.getEnvelope();
		SOAPBody body = envelope.getBody();

		Document doc = createDOMFromFile(filename);
		if (doc == null) {
			throw new IOException(
					"Problem reading and creating DOM from file,createDOMFromFile returned null");
		}

		body.addDocument(doc);
		return message;
	}

	/**
	 * Returns the imported root element rather than the message; that element still sits in the
	 * body of the message created here.
	 */
	public static SOAPElement createSOAPBodyFromString(String xmlString) throws Exception {
		SOAPMessage message = Utilities.getMessageFactory().createMessage();
		SOAPPart soap = message.getSOAPPart();
		SOAPEnvelope envelope = soap.getEnvelope();
		SOAPBody body = envelope.getBody();

		Document doc = createDOMFromString(xmlString);
		if (doc == null) {
			throw new IOException(
					"Problem reading and creating DOM from xmlString createDOMFromString returned null");
		}

		return body.addDocument(doc);
	}

	/**
	 * Resource-based counterpart of createSOAPBodyFromString, returning the imported root element.
	 */
	public static SOAPElement createSOAPBodyFile(String filename) throws Exception {

		SOAPMessage message = Utilities.getMessageFactory().createMessage();
		SOAPPart soap = message.getSOAPPart();
		SOAPEnvelope envelope = soap.getEnvelope();
		SOAPBody body = envelope.getBody();

		Document doc = createDOMFromFile(filename);
		if (doc == null) {
			throw new IOException(
					"Problem reading and creating DOM from file,createDOMFromFile returned null");
		}

		return body.addDocument(doc);
	}

	public static Document createDOMFromFile(String filename) throws Exception {
		// create and return DOM
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

		factory.setValidating(false);
		// Namespace awareness keeps prefixes and namespace URIs on elements; the header builders
		// copy both from the body root.
		factory.setNamespaceAware(true);
		DocumentBuilder parser = factory.newDocumentBuilder();

		// The stream comes from the current thread's context class loader, and try-with-resources
		// closes it after parsing.
		try (InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream(
				filename)) {
			return parser.parse(in);
		}
	}

	public static Document createDOMFromString(String xmlString) throws Exception {
		// create and return DOM
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

		factory.setValidating(false);
		factory.setNamespaceAware(true);
		// do not resolve external entities or DTDs from the given string
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		// If the factory does not support one of these features, setFeature throws
		// ParserConfigurationException, which propagates out of this method.
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		DocumentBuilder parser = factory.newDocumentBuilder();
		return parser.parse(new InputSource(new StringReader(xmlString)));

	}

	/**
	 * Uses the caller's factory exactly as configured, so namespace handling and entity resolution
	 * depend on the caller. None of the restrictions of the one-argument overload are applied.
	 */
	public static Document createDOMFromString(DocumentBuilderFactory factory, String xmlString)
			throws Exception {
		// create and return DOM
		DocumentBuilder parser = factory.newDocumentBuilder();
		return parser.parse(new InputSource(new StringReader(xmlString)));

	}

	/**
	 * Each call appends another header element with the given prefix and namespace. The value is
	 * stored as a text node, so any markup in it is escaped as text rather than parsed.
	 */
	public static void addSOAPHeader(SOAPMessage message, String headerName,
			String xmlHeaderValue, String alias, String namespace) throws Exception {
		SOAPPart soap = message.getSOAPPart();
		SOAPEnvelope envelope = soap.getEnvelope();
		SOAPHeader header = envelope.getHeader();

		Name soapHeaderName = envelope.createName(headerName, alias, namespace);
		SOAPHeaderElement shElement = header.addHeaderElement(soapHeaderName);

		shElement.addTextNode(xmlHeaderValue);
	}
}
