/*
 * Specs for list views: items accumulate in document order as ListItem objects, and an optional
 * image has a path plus a horizontal and a vertical alignment. ListItem is created only through
 * addListItem, because its constructor is package-private.
 */
package com.renbemex.uniplatform.specs;

import com.renbemex.uniplatform.utils.Justification;

import java.util.Vector;

/**
 * A list of items, each with its text, operation and image, under an optional image.
 */
public class ImageListSpecs extends BaseSpecs {

	private Vector listItems = new Vector();
	private String imagePath;
	private Justification.Horizontal horizontalJustification;
	private Justification.Vertical verticalJustification;

	/**
	 * Nested so that addListItem, in the same package, can reach the package-private constructor.
	 */
	public static class ListItem {
		private String text;
		private String op;
		private boolean enabled;
		private String image;

		ListItem(String text, String op, boolean enabled, String image) {
			this.text = text;
			this.op = op;
			this.enabled = enabled;
			this.image = image;
		}

		public String getOp() {
			return op;
		}

		public String getText() {
			return text;
		}
	}

	public void addListItem(String text, String op, boolean enabled, String image) {
		// Duplicates are kept, each as its own item.
		listItems.addElement(new ListItem(text, op, enabled, image));
	}

	public String getImagePath() {
		return imagePath;
	}

	/**
	 * @return the ListItem of each item
	 */
	public Vector getListItems() {
		// Returns the live vector, and callers cast each element to ListItem.
		return listItems;
	}

	/**
	 * Both axes are always set together, so one call replaces both.
	 */
	public void setImageJustification(Justification.Horizontal horizontal,
			Justification.Vertical vertical) {
		horizontalJustification = horizontal;
		verticalJustification = vertical;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}
}
