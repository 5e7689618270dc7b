/*
 * Three parallel vectors keep each attribute's name, value and type at the same index. BaseParser
 * copies them into a map by name.
 */
package com.renbemex.uniplatform.parsers;

import java.util.Vector;

/**
 * The attributes of an element, in document order.
 */
public class AttributesImpl {

	private Vector names = new Vector();
	private Vector values = new Vector();
	private Vector types = new Vector();

	public void addAttribute(String name, String value, String type) {
		names.addElement(name);
		values.addElement(value);
		types.addElement(type);
	}

	public int getLength() {
		return names.size();
	}

	public String getName(int index) {
		return (String) names.elementAt(index);
	}

	/**
	 * @return the value of the attribute at the index, or null when there is none
	 */
	public String getValue(int index) {
		// Only an index past the end gives null, and a negative index still throws.
		return index < values.size() ? (String) values.elementAt(index) : null;
	}

	/**
	 * @return the value of the named attribute, or null when there is none
	 */
	public String getValue(String name) {
		// When names repeat, the first one wins.
		int index = names.indexOf(name);
		return index < 0 ? null : (String) values.elementAt(index);
	}
}
