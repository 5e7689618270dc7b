/*
 * Base of the view parsers. startElement copies the attributes into currentAttrs and handles arg,
 * dataSource, menu and button, while endElement handles the title and the colors; both then pass
 * the event on to the subclass. Arguments bind values by position, so setArgVals must come before
 * the arg elements are parsed. After parsing, getInitializedSpecs resolves argument references in
 * the operations of the menu and the button.
 */
package com.renbemex.uniplatform.parsers;

import com.renbemex.uniplatform.IApplicationCore;
import com.renbemex.uniplatform.MobileException;
import com.renbemex.uniplatform.specs.BaseSpecs;
import com.renbemex.uniplatform.specs.MenuDetail;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Takes the elements of a form description from SpecsFactory. The elements that every view shares
 * (title, colors, arguments, data source, menu items and button) are read here; every element is
 * then handed to the view's own handleStartElement and handleEndElement.
 */
public abstract class BaseParser {

	private static final String ELEM_TITLE = "title";
	private static final String ELEM_BGCOLOR = "bgColor";
	private static final String ELEM_TEXTCOLOR = "textColor";
	private static final String ELEM_ARG = "arg";
	private static final String ELEM_DATASOURCE = "dataSource";
	private static final String ELEM_MENU = "menu";
	private static final String ELEM_BUTTON = "button";

	private static final String ATTR_NAME = "name";
	private static final String ATTR_SRC = "src";
	private static final String ATTR_TYPE = "type";
	private static final String ATTR_LABEL = "label";
	private static final String ATTR_OP = "op";

	protected IApplicationCore applicationCore;
	protected String formDescriptor;
	protected String trackingId;

	/**
	 * The attributes of the element being started, by name.
	 */
	protected Hashtable currentAttrs = new Hashtable();

	/**
	 * Argument values by "$name"; argNames and argVals hold the same pairs in order.
	 */
	protected Hashtable argValMap = new Hashtable();
	protected Vector argNames = new Vector();
	protected Vector argVals = new Vector();

	/**
	 * The SQL data source of the form, when it names one.
	 */
	protected SQLDataSourceParser sqlDataSrcParser;

	/**
	 * Lazily creates the view's specs.
	 */
	protected abstract BaseSpecs getSpecs();

	protected abstract void handleEndElement(String name, String value);

	protected abstract void handleStartElement(String name, Hashtable currentAttrs);

	public void endElement(String name, String value) {
		if (ELEM_TITLE.equals(name)) {
			// The title is resolved when its end tag is seen, so only args declared before it are
			// replaced.
			getSpecs().setTitle(replaceVal(value));
		} else if (ELEM_BGCOLOR.equals(name)) {
			// Colors are hexadecimal text, e.g. "FF0000" gives 16711680. A value that is not hex
			// throws NumberFormatException out of the parser.
			getSpecs().setBgColor(Integer.parseInt(value, 16));
		} else if (ELEM_TEXTCOLOR.equals(name)) {
			getSpecs().setTextColor(Integer.parseInt(value, 16));
		}
		handleEndElement(name, value);
	}

	/**
	 * The specs as the view parser leaves them, with the menu operations resolved.
	 */
	public BaseSpecs getInitializedSpecs() {
		// This is done here, not when the menu elements are read, so args declared after the menu
		// are still applied.
		updateMenuDetails();
		return getSpecs();
	}

	/**
	 * @return true only for the text "true", in any case
	 */
	protected boolean getBoolean(Object value) {
		return "true".equalsIgnoreCase(getString(value));
	}

	/**
	 * @return the number, or 0 when the value is not one
	 */
	protected int getInt(Object value) {
		try {
			// Surrounding spaces are trimmed, so " 12 " gives 12. Null becomes "" and, like any
			// other non-number, gives 0.
			return Integer.parseInt(getString(value).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * @return the value as text, "" for null
	 */
	protected String getString(Object value) {
		return value == null ? "" : value.toString();
	}

	/**
	 * Replaces each "$name" whose name is an argument with the argument's value. A name is made of
	 * letters, digits, '_' and '-'; other "$" references are left as they are.
	 */
	protected String replaceVal(String text) {
		if (text == null) {
			return null;
		}
		StringBuffer result = new StringBuffer();
		int i = 0;
		// Each step takes either a lone character or a '$' with its name characters, and looks the
		// whole piece up in argValMap. For example, with $id bound to 7, "x/$id.html" becomes
		// "x/7.html", while "$idx" stays as it is because the name runs on to "$idx".
		while (i < text.length()) {
			int end = i + 1;
			if (text.charAt(i) == '$') {
				while (end < text.length() && (Character.isLetterOrDigit(text.charAt(end))
						|| text.charAt(end) == '_' || text.charAt(end) == '-')) {
					end++;
				}
			}
			Object value = argValMap.get(text.substring(i, end));
			result.append(value == null ? text.substring(i, end) : value);
			i = end;
		}
		return result.toString();
	}

	public void setApplicationCore(IApplicationCore applicationCore) {
		this.applicationCore = applicationCore;
	}

	/**
	 * The values of the arguments that the form declares, in the order of their arg elements.
	 */
	public void setArgVals(Vector argVals) {
		// Cloned so that later changes to the caller's vector do not shift the bound values. Null
		// gives no values.
		this.argVals = argVals == null ? new Vector() : (Vector) argVals.clone();
	}

	public void setFormDescriptor(String formDescriptor) {
		this.formDescriptor = formDescriptor;
		getSpecs().setFormDescriptor(formDescriptor);
	}

	public void setTrackingId(String trackingId) {
		this.trackingId = trackingId;
		getSpecs().setTrackingId(trackingId);
	}

	public void startElement(String name, AttributesImpl attrs) {
		// A fresh map is made per element, so attributes of an earlier element never carry over to
		// the next.
		currentAttrs = new Hashtable();
		for (int i = 0; i < attrs.getLength(); i++) {
			currentAttrs.put(attrs.getName(i), attrs.getValue(i));
		}
		if (ELEM_ARG.equals(name)) {
			String argName = "$" + getString(currentAttrs.get(ATTR_NAME));
			// The n-th arg element takes the n-th value. For example, with values ["5"] the first
			// arg gets "5" and a second one stays unbound, so its "$name" text is left in place.
			if (argNames.size() < argVals.size()) {
				argValMap.put(argName, argVals.elementAt(argNames.size()));
			}
			// The name is recorded even without a value so that the count keeps later positions
			// aligned.
			argNames.addElement(argName);
		} else if (ELEM_DATASOURCE.equals(name)) {
			readDataSource(getString(currentAttrs.get(ATTR_SRC)),
					(String) currentAttrs.get(ATTR_TYPE));
		} else if (ELEM_MENU.equals(name)) {
			getSpecs().addMenuItem(new MenuDetail(getString(currentAttrs.get(ATTR_LABEL)),
					getString(currentAttrs.get(ATTR_OP))));
		} else if (ELEM_BUTTON.equals(name)) {
			getSpecs().setButton(new MenuDetail(getString(currentAttrs.get(ATTR_LABEL)),
					getString(currentAttrs.get(ATTR_OP))));
		}
		// The subclass sees every element, the shared ones included, after the base handling.
		handleStartElement(name, currentAttrs);
	}

	/**
	 * Resolves the argument references in the operations of the menu items and the button.
	 */
	protected void updateMenuDetails() {
		Vector menuItems = getSpecs().getMenuItems();
		for (int i = 0; i < menuItems.size(); i++) {
			MenuDetail menuItem = (MenuDetail) menuItems.elementAt(i);
			menuItem.setOp(replaceVal(menuItem.getOp()));
		}
		// A form may have no button element.
		if (getSpecs().getButton() != null) {
			getSpecs().getButton().setOp(replaceVal(getSpecs().getButton().getOp()));
		}
	}

	/**
	 * A SQL source may have no file: a database that is already stored, or that an update
	 * delivered, is found by its name.
	 */
	private void readDataSource(String src, String type) {
		InputStream stream = applicationCore.getFileSystemService().getFile(src);
		// The type comparison ignores case. For any other type, a missing file stops parsing with
		// a MobileException wrapping FileNotFoundException.
		if (stream == null && !DataSrcParserBuilder.TYPE_SQL.equalsIgnoreCase(type)) {
			throw new MobileException(new FileNotFoundException("Data source not found: " + src));
		}
		// Whatever the builder returns, only its SQL parser is kept.
		sqlDataSrcParser = new DataSrcParserBuilder(applicationCore).getDataSrcParser(stream, src,
				type).getSqlParser();
	}
}
