/*
 * Turns a server reply back into an XML document. The constant header text is put back in front of
 * the reply, and the result is Base64-decoded, gunzipped and parsed with JDOM in the constructor.
 * getOutputDataNode then reads body/outputData under the root.
 */
package com.example.beibeistudent.base64;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.jdom2.input.SAXBuilder;

/**
 * A reply in the request envelope: gzipped XML, base64-encoded with the encoding of the gzip
 * header left off (ZipCompress.zipCompressBase64Encoding). The body's outputData holds the JSON.
 */
public class MsgUnit {

	/** The 13 characters that ZipCompress cuts off: the gzip header, the same for every message. */
	public static final String GZIP_HEADER = "H4sIAAAAAAAAA";

	private final Document document;

	/** @throws IOException when the reply is no envelope: not base64, not gzip or not XML */
	public MsgUnit(String reply) throws IOException {
		try {
			// trim removes surrounding whitespace such as a trailing newline, which the Base64
			// decoder would otherwise reject with IllegalArgumentException.
			byte[] zipped = java.util.Base64.getDecoder().decode(GZIP_HEADER + reply.trim());
			document = new SAXBuilder().build(new GZIPInputStream(new ByteArrayInputStream(zipped)));
		} catch (JDOMException | IllegalArgumentException e) {
			throw new IOException(e);
		}
	}

	public Element getOutputDataNode() {
		// If the reply lacks a body or outputData element, JDOM's getChild returns null and this
		// chained call throws NullPointerException.
		return document.getRootElement().getChild("body").getChild("outputData");
	}
}
