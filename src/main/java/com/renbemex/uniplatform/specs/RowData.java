/*
 * One row of a column view, in one of two shapes. One shape is an op with positional column values
 * added one by one. The other is an op with a single text and value plus display flags. Columns
 * keep the order they were added in and are read back by zero-based index.
 */
package com.renbemex.uniplatform.specs;

import java.util.Vector;

/**
 * A row of a column view: the operation it runs and its columns, or one text and value.
 */
public class RowData {

	private String op;
	private String text;
	private String value;
	private boolean multiline;
	private boolean spancol;
	/**
	 * Stays empty for the text-and-value shape.
	 */
	private Vector cols = new Vector();

	public RowData(String op) {
		this.op = op;
	}

	public RowData(String op, String text, String value, boolean multiline, boolean spancol) {
		// Chained so the op is set the same way in both shapes, and cols starts empty either way.
		this(op);
		this.text = text;
		this.value = value;
		this.multiline = multiline;
		this.spancol = spancol;
	}

	public void addCol(Object col) {
		cols.addElement(col);
	}

	public Object getCol(int index) {
		// Zero-based; an index at or past getColumnCount throws ArrayIndexOutOfBoundsException.
		return cols.elementAt(index);
	}

	public int getColumnCount() {
		return cols.size();
	}

	public String getOp() {
		return op;
	}

	public String getText() {
		return text;
	}

	public String getValue() {
		return value;
	}

	public boolean isMultiline() {
		return multiline;
	}

}
