/*
 * Stores the text of each ended element in the specs' key/value map under the element name, so a
 * repeated name keeps its last value; start elements are ignored.
 */
package com.renbemex.uniplatform.parsers;

import com.renbemex.uniplatform.specs.AppSelectViewSpecs;
import com.renbemex.uniplatform.specs.BaseSpecs;

import java.util.Hashtable;

public class AppSelectViewParser extends BaseParser {

	private AppSelectViewSpecs appSelectSpecs = null;

	public BaseSpecs getInitializedSpecs() {
		// Null until an element has ended, since only getSpecs creates the object.
		return appSelectSpecs;
	};

	protected BaseSpecs getSpecs() {
		if (appSelectSpecs == null) {
			appSelectSpecs = new AppSelectViewSpecs();
		}
		return appSelectSpecs;
	}

	protected void handleEndElement(final String name, final String value) {
		AppSelectViewSpecs specs = (AppSelectViewSpecs) getSpecs();
		specs.getKeyValMap().put(name, value);
	};

	protected void handleStartElement(final String name,
			final Hashtable currentAttrs) {
	};
}
