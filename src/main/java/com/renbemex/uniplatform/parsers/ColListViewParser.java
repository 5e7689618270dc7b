/*
 * Extends BSColView parsing with rows written inline in the form. A row start element creates a
 * RowData from its op and appends it to the specs at once. Each later cell end element adds its
 * text, passed through replaceVal, to that latest row. Every other start element goes to the
 * parent parser, which supplies the columns, header and menus.
 */
package com.renbemex.uniplatform.parsers;

import com.renbemex.uniplatform.specs.BaseSpecs;
import com.renbemex.uniplatform.specs.RowData;

import java.util.Hashtable;

/**
 * Parses a ColListView into a {@link com.renbemex.uniplatform.specs.BigScrollSpecs}: columns and
 * header as a BSColView takes them, and rows written in the form, each a row element with its op
 * and a cell element per column.
 */
public class ColListViewParser extends BigScrollColListViewParser {

	private static final String ELEM_ROW = "row";
	private static final String ELEM_CELL = "cell";
	private static final String ATTR_OP = "op";

	/**
	 * Holds the most recently started row, so each cell belongs to the row element that opened
	 * last before it.
	 */
	private RowData row;

	/**
	 * The rows are those of the form; no SQL row is read.
	 */
	public BaseSpecs getInitializedSpecs() {
		// Finalizes only the menu details and returns the specs; the parent's getInitializedSpecs
		// is never called.
		updateMenuDetails();
		return getSpecs();
	}

	protected void handleEndElement(String name, String value) {
		if (ELEM_CELL.equals(name)) {
			row.addCol(replaceVal(value));
		}
	}

	protected void handleStartElement(String name, Hashtable attrs) {
		if (ELEM_ROW.equals(name)) {
			row = new RowData(replaceVal(getString(attrs.get(ATTR_OP))));
			// The row is appended before its cells arrive, so rows keep document order.
			bigScrollSpecs.getRowData().addElement(row);
		} else {
			super.handleStartElement(name, attrs);
		}
	}
}
