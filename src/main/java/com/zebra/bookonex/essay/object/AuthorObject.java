/*
 * Holds an author's name with a numeric bookNumber kept as a String, and orders authors so that
 * larger numbers come first.
 */
package com.zebra.bookonex.essay.object;

import java.io.Serializable;

public class AuthorObject implements Comparable<AuthorObject>, Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	
	private String bookNumber;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getBookNumber() {
		return bookNumber;
	}

	public void setBookNumber(String bookNumber) {
		this.bookNumber = bookNumber;
	}
	
	/**
	 * A null or empty bookNumber counts as 0, and any other non-integer text throws
	 * NumberFormatException. Larger numbers sort first: 5 against 3 gives -1, and equal numbers
	 * give 0.
	 */
	@Override
	public int compareTo(AuthorObject another) {
		int rtn = 0;
		
		int thisNumber = 0;
		int anotherNumber = 0;
		if(bookNumber!=null && !"".equals(bookNumber)){
			thisNumber = Integer.valueOf(bookNumber);
		}
		if(another.getBookNumber()!=null && !"".equals(another.getBookNumber())){
			anotherNumber = Integer.valueOf(another.getBookNumber());
		}
		
		if(thisNumber!=anotherNumber){
			if(thisNumber>anotherNumber){
				rtn = -1;
			}else if(thisNumber<anotherNumber){
				rtn = 1;
			}
		}
		
		return rtn;
	}
}
