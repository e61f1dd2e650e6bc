package org.eclipse.ebpm.example;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.xml.soap.SOAPMessage;

import org.eclipse.ebpm.clientproxy.Utilities;
import org.eclipse.ebpm.clientproxy.WrappedDatasource;
import org.eclipse.ebpm.xmlutil.EXMLUtils;

/**
 * Sends files as attachments of one SOAP message and prints what comes back.
 * Usage: Example endpoint file...
 */
public class Example {

	public static void main(String[] args) throws Exception {
		Map<String, DataHandler> attachments = new LinkedHashMap<String, DataHandler>();
		for (int i = 1; i < args.length; i++) {
			File file = new File(args[i]);
			attachments.put(file.getName(),
					new DataHandler(new WrappedDatasource(file.getName(), new FileDataSource(file))));
		}
		SOAPMessage request = Utilities.createSOAPMessageWithAttachmentsMap(
				Utilities.createDOMFromString("<upload><note>files attached</note></upload>"), attachments);

		SOAPMessage response = Utilities.call(args[0], request);
		if (response == null) {
			System.out.println("The call to " + args[0] + " failed.");
			System.exit(1);
		}
		String body = Utilities.getSOAPBodyAsAString(response);
		System.out.println("Response body: " + body);
		// File names do not travel in the MIME parts, so each returned content ID is named from the request.
		for (String contentId : Utilities.getAttachmentsMap(response).keySet()) {
			System.out.println("Attachment " + contentId + ": " + attachments.get(contentId).getName());
		}
		EXMLUtils xml = new EXMLUtils();
		int references = xml.selectNodes(xml.parseText(body), "//attachment[@href]").size();
		System.out.println("Attachment references in the body: " + references);
	}
}
