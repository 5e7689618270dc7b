/*
 * Loads a whole XML stream into a kXML DOM tree once, then walks it through opaque cursor objects.
 * setSearchStart collects every element of a name anywhere in the tree, getChildren collects the
 * direct child elements of one element, and getNext hands them out one at a time. The elements
 * that getNext returns go back in as Object to getName, getAttributeValue and getChildren. One
 * field holds the tree, so a later parse replaces it and a failed parse clears it.
 */
package com.renbemex.uniplatform.parsers;

import com.renbemex.uniplatform.ILog;
import com.renbemex.uniplatform.LogFactory;

import java.io.InputStream;
import java.util.Vector;

import org.kxml2.io.KXmlParser;
import org.kxml2.kdom.Document;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;

/**
 * Reads an XML data source into a tree once, then walks it. setSearchStart and getChildren return
 * a cursor over elements; getNext moves it on.
 */
public class DataSourceParser {

	private static final ILog LOG = LogFactory.getLog("DataSourceParser");

	/**
	 * Null before the first successful parse and after a failed one; setSearchStart then yields an
	 * empty cursor.
	 */
	private Document document;

	/**
	 * A snapshot of the matching elements plus the index of the next one to hand out; it is filled
	 * once and never refilled.
	 */
	private static class Cursor {
		Vector elements = new Vector();
		int next = 0;
	}

	/**
	 * @return the attribute of an element given by a cursor, or null when it has none
	 */
	public String getAttributeValue(Object node, String name) {
		return ((Element) node).getAttributeValue(null, name);
	}

	/**
	 * @return a cursor over the child elements of the element
	 */
	public Object getChildren(Object node) {
		Element element = (Element) node;
		Cursor cursor = new Cursor();
		// Only element nodes are kept, and text or other nodes between children are skipped, so
		// cursor positions differ from raw child indices.
		for (int i = 0; i < element.getChildCount(); i++) {
			if (element.getType(i) == Node.ELEMENT) {
				cursor.elements.addElement(element.getElement(i));
			}
		}
		return cursor;
	}

	public String getName(Object node) {
		return ((Element) node).getName();
	}

	/**
	 * @return the next element of the cursor, or null at its end
	 */
	public Object getNext(Object cursor) {
		Cursor c = (Cursor) cursor;
		// The post-increment advances only when an element is returned; once past the end, every
		// call returns null.
		return c.next < c.elements.size() ? c.elements.elementAt(c.next++) : null;
	}

	/**
	 * @return true when the stream held well-formed XML
	 */
	public boolean parse(InputStream input) {
		try {
			KXmlParser parser = new KXmlParser();
			// A null encoding lets the parser work out the encoding from the stream itself.
			parser.setInput(input, null);
			document = new Document();
			document.parse(parser);
			return true;
		} catch (Exception e) {
			LOG.error("The data source could not be parsed", e);
			// Cleared so that searches after a failure find nothing rather than the previous
			// document.
			document = null;
			return false;
		}
	}

	/**
	 * @return a cursor over the elements of that name, in document order
	 */
	public Object setSearchStart(String name) {
		Cursor cursor = new Cursor();
		if (document != null && document.getRootElement() != null) {
			// For example, for <items><item name='a'/><item name='b'><item
			// name='c'/></item></items>, searching item gives a, b, c.
			collect(document.getRootElement(), name, cursor.elements);
		}
		return cursor;
	}

	private void collect(Element element, String name, Vector found) {
		// The element is tested before its children, giving depth-first pre-order: the root itself
		// can match, and a parent comes before its nested matches.
		if (name.equals(element.getName())) {
			found.addElement(element);
		}
		for (int i = 0; i < element.getChildCount(); i++) {
			if (element.getType(i) == Node.ELEMENT) {
				collect(element.getElement(i), name, found);
			}
		}
	}
}
