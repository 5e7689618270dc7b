/*
 * Mutable base for all view specs: parsers fill it through setters while reading a form, and views
 * read it back through getters. Subclasses add the content of particular views. Menu items
 * accumulate in document order, while the button is a single slot that a later set replaces.
 */
package com.renbemex.uniplatform.specs;

import java.util.Vector;

/**
 * What a form description says of a view, whatever the view.
 */
public class BaseSpecs {

	private String viewName;
	private String formDescriptor;
	private String trackingId;
	private String title;
	/**
	 * Colours are packed RGB ints; in the tests, bgColor ff0000 gives 0xff0000.
	 */
	private int bgColor;
	private int textColor;
	private Vector menuItems = new Vector();
	private MenuDetail button;

	public void addMenuItem(MenuDetail menuItem) {
		menuItems.addElement(menuItem);
	}

	public int getBgColor() {
		return bgColor;
	}

	public MenuDetail getButton() {
		return button;
	}

	/**
	 * @return the MenuDetail of each menu item
	 */
	public Vector getMenuItems() {
		// Returns the live vector itself, so callers that change it change the specs.
		return menuItems;
	}

	public String getTitle() {
		return title;
	}

	public String getTrackingId() {
		return trackingId;
	}

	public String getViewName() {
		return viewName;
	}

	public void setBgColor(int bgColor) {
		this.bgColor = bgColor;
	}

	public void setButton(MenuDetail button) {
		this.button = button;
	}

	public void setFormDescriptor(String formDescriptor) {
		this.formDescriptor = formDescriptor;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTrackingId(String trackingId) {
		this.trackingId = trackingId;
	}

	public void setViewName(String viewName) {
		this.viewName = viewName;
	}
}
