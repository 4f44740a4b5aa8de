/*
 * Collects element text into one buffer that every start and end tag clears, so at each end tag it
 * holds just that element's own text. Name and BookNumber go onto the author opened by the latest
 * SAuthor start tag, and the SAuthor end tag adds that author to listAuthorObject, which callers
 * read after parsing.
 */
package com.zebra.bookonex.essay.parser;

import com.zebra.bookonex.essay.object.AuthorObject;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that builds one AuthorObject per SAuthor element from its Name and BookNumber.
 */
public class AuthorParser extends DefaultHandler {

	private final String SAuthor = "SAuthor";
	private final String Name = "Name";
	private final String BookNumber = "BookNumber";
	private StringBuilder builder = new StringBuilder();
	public List<AuthorObject> listAuthorObject = new ArrayList<AuthorObject>();
	private AuthorObject mAuthor;

	@Override
	public void startElement(String uri, String localName, String qName,
							 Attributes attributes) throws SAXException {
		// Matching uses localName, so the SAX parser has to report local names, as a
		// namespace-aware one does.
		if (localName.equals(SAuthor)) {
			mAuthor = new AuthorObject();
		}
		builder.setLength(0);
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if (localName.equals(Name)) {
			mAuthor.setName(builder.toString());
		}
		if (localName.equals(BookNumber)) {
			mAuthor.setBookNumber(builder.toString());
		}
		if (localName.equals(SAuthor)) {
			listAuthorObject.add(mAuthor);
		}
		builder.setLength(0);
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		builder.append(ch, start, length);
	}
}
