package com.renbemex.uniplatform.parsers;

import com.renbemex.uniplatform.specs.BaseSpecs;
import com.renbemex.uniplatform.specs.BigScrollSpecs;
import com.renbemex.uniplatform.specs.ColumnHeading;
import com.renbemex.uniplatform.specs.RowData;

import java.util.Hashtable;

/**
 * Parses the col, header, row and cell elements of a ColListView into a {@link BigScrollSpecs}:
 * a heading per col, and per row its op and the text of each of its cells.
 */
public class ColListViewParser extends BaseParser {

	private static final String ELEM_COL = "col";
	private static final String ELEM_HEADER = "header";
	private static final String ELEM_ROW = "row";
	private static final String ELEM_CELL = "cell";

	private static final String ATTR_TEXT = "text";
	private static final String ATTR_WIDTH = "width";
	private static final String ATTR_SHOW = "show";
	private static final String ATTR_OP = "op";

	protected BigScrollSpecs bigScrollSpecs;
	private RowData row;

	protected BaseSpecs getSpecs() {
		if (bigScrollSpecs == null) {
			bigScrollSpecs = new BigScrollSpecs();
		}
		return bigScrollSpecs;
	}

	protected void handleEndElement(String name, String value) {
		if (ELEM_CELL.equals(name)) {
			row.addCol(replaceVal(value));
		}
	}

	protected void handleStartElement(String name, Hashtable attrs) {
		if (ELEM_COL.equals(name)) {
			ColumnHeading col = new ColumnHeading();
			col.setHeading(getString(attrs.get(ATTR_TEXT)));
			col.setCharacterWidth(getInt(attrs.get(ATTR_WIDTH)));
			bigScrollSpecs.addColumnHeading(col);
		} else if (ELEM_HEADER.equals(name)) {
			bigScrollSpecs.setDisplayHeaders(getBoolean(attrs.get(ATTR_SHOW)));
		} else if (ELEM_ROW.equals(name)) {
			row = new RowData(replaceVal(getString(attrs.get(ATTR_OP))));
			bigScrollSpecs.getRowData().addElement(row);
		}
	}
}
