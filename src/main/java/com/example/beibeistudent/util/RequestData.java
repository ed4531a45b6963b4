/*
 * The element names here set the message shape. Replies are read by MsgUnit in the same shape,
 * under body/outputData instead of body/inputData.
 */
package com.example.beibeistudent.util;

import java.io.IOException;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;

/**
 * Builds the request message: an XML document with the header values and the input JSON, gzipped
 * and base64-encoded (see ZipCompress.zipCompressBase64Encoding).
 */
public class RequestData {

	public static String getBase64ZipXml(String imei, String transCode, String type, String account,
			String inputJson) throws IOException {
		Element head = new Element("head");
		head.addContent(new Element("imei").setText(imei));
		head.addContent(new Element("transCode").setText(transCode));
		head.addContent(new Element("type").setText(type));
		head.addContent(new Element("account").setText(account));
		Element body = new Element("body");
		body.addContent(new Element("inputData").setText(inputJson));
		Element root = new Element("message");
		root.addContent(head);
		root.addContent(body);
		// The compact format drops indentation and newlines, and the JSON inside inputData is
		// written as escaped text, not as nested elements.
		String xml = new XMLOutputter(Format.getCompactFormat().setEncoding("UTF-8")).outputString(new Document(root));
		return ZipCompress.zipCompressBase64Encoding(xml);
	}
}
