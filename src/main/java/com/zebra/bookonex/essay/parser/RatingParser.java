/*
 * Every start tag clears the buffer, and only a string element's end tag copies it, trimmed, into
 * message; message stays empty if no string element appears.
 */
package com.zebra.bookonex.essay.parser;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the service's answer to InsertComment: the text of its string element, such as
 * "Insert successfully", into message.
 */
public class RatingParser extends DefaultHandler {

	private StringBuilder builder = new StringBuilder();
	public String message = "";

	@Override
	public void startElement(String uri, String localName, String qName,
							 Attributes attributes) throws SAXException {
		builder.setLength(0);
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if (localName.equals("string")) {
			// Trimming drops leading and trailing whitespace and line breaks around the text.
			message = builder.toString().trim();
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		builder.append(ch, start, length);
	}
}
