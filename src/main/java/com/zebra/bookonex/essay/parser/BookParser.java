/*
 * Builds a list of BookObject entries from book XML as a SAX handler, so the parser drives it
 * through startElement, characters and endElement in document order. An SBook start creates the
 * current book, taking its Id attribute and the category id given to the constructor. The text of
 * each child element is gathered in one shared builder and copied into the matching book field
 * when that element ends. Thumbnail and Path values have their last two URL segments encoded. The
 * end of each SBook adds the finished book to listBookObject.
 */
package com.zebra.bookonex.essay.parser;

import com.zebra.bookonex.essay.object.BookObject;
import com.zebra.bookonex.essay.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class BookParser extends DefaultHandler {

	private final String SBook="SBook";
	private final String Id="Id";
	private final String Title 		="Title";
	private final String Author		="Author";
	private final String Description ="Description";
	private final String Thumbnail ="Thumbnail";
	private final String RatedCount="RatedCount";
	private final String RatedLevel="RatedLevel";
	private final String Path ="Path";
	private final String BasePrise ="BasePrise";
	private final String ProductIdentifier="ProductIdentifier";
	private StringBuilder builder;
	/**
	 * True only between an element's start and its end, so text that comes after a closing tag and
	 * before the next opening tag is dropped.
	 */
	private Boolean currentElement = false;
	/**
	 * Books are added in the order their SBook elements close, and the list is read after parsing
	 * finishes.
	 */
	public List<BookObject> listBookObject;
	private BookObject mBook;
	/**
	 * Copied into every book this parser builds; it stays 0 when the no-argument constructor is
	 * used.
	 */
	private int categoryId ;
	public BookParser(){
		listBookObject = new ArrayList<BookObject>();
	}
	public BookParser(int categoryId){
		listBookObject = new ArrayList<BookObject>();
		this.categoryId = categoryId;
	}
	@Override
	public void startElement(String uri, String localName, String qName,
							 Attributes attributes) throws SAXException {
		currentElement = true;
		if (localName.equals(SBook)){
			mBook = new BookObject();
			mBook.setId(attributes.getValue(Id));
			mBook.setCatId(categoryId);
		}
		// A fresh builder for every element means each field gets only the text of its own
		// innermost element.
		builder = new StringBuilder();
	}
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if (localName.equals(Title)){
			mBook.setTitle(builder.toString());
		}
		if (localName.equals(Author)){
			mBook.setAuthor(builder.toString());
		}
		if (localName.equals(Description)){
			mBook.setDescription(builder.toString());
		}
		if (localName.equals(Thumbnail)){
			String body = builder.toString();
			// Values of 10 characters or fewer count as no image, and the thumbnail is stored as
			// empty.
			if(body.length()>10){
				// encode the last two path segments of the URL
				int pos = body.lastIndexOf("/");
				String temp = body.substring(0,pos);
				String part3 = body.substring(pos+1);
				pos = temp.lastIndexOf("/");
				String part1 = temp.substring(0,pos);
				String part2 = temp.substring(pos+1);
				part2 = CommonUtils.encode(part2);
				part3 = CommonUtils.encode(part3);
				mBook.setThumbnail(part1+"/"+part2+"/"+part3);
			}
			else{
				mBook.setThumbnail("");
			}
		}
		if (localName.equals(RatedCount)){
			mBook.setRatingCount(builder.toString());

		}
		if (localName.equals(RatedLevel)){
			mBook.setRatingLevel(builder.toString());

		}
		if (localName.equals(Path)){
			String body = builder.toString();
			if(body.length()>10){
				// encode the last two path segments of the URL
				int pos = body.lastIndexOf("/");
				String temp = body.substring(0,pos);
				String part3 = body.substring(pos+1);
				pos = temp.lastIndexOf("/");
				String part1 = temp.substring(0,pos);
				String part2 = temp.substring(pos+1);
				part2 = CommonUtils.encode(part2);
				part3 = CommonUtils.encode(part3);
				mBook.setDbPath(part1+"/"+part2+"/"+part3);
			}
			else{
				mBook.setDbPath("");
			}

		}
		if (localName.equals(BasePrise)){
			mBook.setBasePrice(builder.toString());
		}
		if (localName.equals(ProductIdentifier)){
			mBook.setProductIdentifier(builder.toString());
		}
		// All child fields have been set by now, because the closing SBook comes after its
		// children.
		if (localName.equals(SBook)){
			listBookObject.add(mBook);
		}
		currentElement = false;
		builder.setLength(0);
		
	}
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		if (currentElement){
			builder.append(ch, start, length);
		}
	}

}
