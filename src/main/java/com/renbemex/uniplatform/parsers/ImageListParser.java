/*
 * Fills an ImageListSpecs from start elements alone. Each item element adds a list item built from
 * its attributes, and an img element sets the list image path. End elements and their text are
 * ignored. getSpecs creates the specs lazily, and handleStartElement writes to the same field, so
 * getSpecs must run before any element arrives.
 */
package com.renbemex.uniplatform.parsers;

import com.renbemex.uniplatform.specs.BaseSpecs;
import com.renbemex.uniplatform.specs.ImageListSpecs;

import java.util.Hashtable;

/**
 * Parses the item and img elements of an ImageListView into an {@link ImageListSpecs}: each item
 * with its text, op, enabled flag and img, and the image of the list.
 */
public class ImageListParser extends BaseParser {

	private static final String ELEM_ITEM = "item";
	private static final String ELEM_IMG = "img";

	private static final String ATTR_TEXT = "text";
	private static final String ATTR_OP = "op";
	private static final String ATTR_ENABLED = "enabled";
	private static final String ATTR_IMG = "img";
	private static final String ATTR_PATH = "path";

	/**
	 * Created on the first getSpecs call and reused afterwards, so one parser instance builds one
	 * specs object.
	 */
	private ImageListSpecs imageListSpecs;

	protected BaseSpecs getSpecs() {
		if (imageListSpecs == null) {
			imageListSpecs = new ImageListSpecs();
		}
		return imageListSpecs;
	}

	/**
	 * No element text is read; all content comes from attributes.
	 */
	protected void handleEndElement(String name, String value) {
	}

	protected void handleStartElement(String name, Hashtable attrs) {
		if (ELEM_ITEM.equals(name)) {
			// Text and op go through replaceVal, so in the tests op 'go $to' with argument home
			// becomes "go home"; the img attribute is stored as written.
			imageListSpecs.addListItem(replaceVal(getString(attrs.get(ATTR_TEXT))),
					replaceVal(getString(attrs.get(ATTR_OP))), getBoolean(attrs.get(ATTR_ENABLED)),
					(String) attrs.get(ATTR_IMG));
		} else if (ELEM_IMG.equals(name)) {
			// A later img element overwrites an earlier path.
			imageListSpecs.setImagePath((String) attrs.get(ATTR_PATH));
		}
	}
}
