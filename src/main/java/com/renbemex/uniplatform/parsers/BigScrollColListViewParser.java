/*
 * Builds a column-list scrolling view from a form. During parsing, start elements record the table
 * width, column headings, header visibility and an image spec. Each elem element adds a run of
 * five values (op, text, key, multiline, spancol) to one flat row. After parsing,
 * getInitializedSpecs attaches the SQL parser and copies the row chosen by the cols id into the
 * argument variables. It then turns each recorded elem whose key resolves to a non-blank variable
 * into a RowData of the specs. End elements are ignored, so element text plays no part.
 */
package com.renbemex.uniplatform.parsers;

import com.renbemex.uniplatform.specs.BaseSpecs;
import com.renbemex.uniplatform.specs.BigScrollSpecs;
import com.renbemex.uniplatform.specs.ColumnHeading;
import com.renbemex.uniplatform.specs.RowData;
import com.renbemex.uniplatform.utils.StringUtils;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Parses the table, col, cols, elem, img and header elements of a
 * BSColView form description into a {@link BigScrollSpecs}.
 * 
 * @see BigScrollSpecs 
 * @see BaseParser
 */
public class BigScrollColListViewParser extends BaseParser {

	private static String ELEM_TABLE = "table";
	private static String ELEM_HEADER = "header";
	private static String ELEM_COL = "col";
	private static String ELEM_COLS = "cols";
	private static String ELEM_ELEM = "elem";
	private static String ELEM_IMG = "img";

	private static String ATTR_WIDTH = "width";
	private static String ATTR_KEY = "key";
	private static String ATTR_TEXT = "text";
	private static String ATTR_PATH = "path";
	private static String ATTR_ID = "id";
	private static String ATTR_SHOW = "show";
	private static String ATTR_OP = "op";
	private static String ATTR_MULTILINE = "multiline";
	private static String ATTR_SPANCOL = "spancol";

	BigScrollSpecs bigScrollSpecs;
	private String id;
	private String key;
	private String op;
	private RowData row;
	private String imgId;

	private String imgKey;

	private String imgPathNode;

	public BaseSpecs getInitializedSpecs() {
		bigScrollSpecs.setSqlParser(sqlDataSrcParser);
		// Fetches the SQL row named by the cols id; its column names become $-prefixed variables
		// below.
		Hashtable ht = bigScrollSpecs.getSqlParser().getRow(id);
		Enumeration enu = ht.keys();

		// set all select output fields as control variables
		while (enu.hasMoreElements()) {
			String var = (String) enu.nextElement();
			String val = (String) ht.get(var);
			// column names such as col_1 are exposed as col-1
			int pos = var.indexOf("col_");
			if (pos > -1) {
				StringBuffer temp = new StringBuffer(var);
				// Example: "col_1" has "col_" at 0, so the character at 3 becomes '-', giving
				// "col-1" and the variable "$col-1".
				temp.setCharAt(pos + "col".length(), '-');
				var = temp.toString();
			}
			String key = "$" + var;

			if (!argValMap.containsKey(key)) {
				// it is possible that during the parsing,
				// same control name passed as an arg variable,
				// to avoid duplication, check before adding
				argValMap.put(key, val);
				argNames.addElement(key);
				argVals.addElement(val);
			}
			// The comparison uses the renamed column name, so the img path attribute must be
			// written in the col-1 form.
			if (StringUtils.isNotBlank(imgKey) && var.equalsIgnoreCase(imgPathNode)) {
				bigScrollSpecs.setImagePath(val);
			}
		}

		// Walks the flat column list five values at a time, in the order the elem branch of
		// handleStartElement added them; the index is advanced inside the body.
		for (int i = 0; i < row.getColumnCount();) {
			op = (String) row.getCol(i++);
			String text = (String) row.getCol(i++);
			key = (String) row.getCol(i++);
			boolean multiline = "true".equalsIgnoreCase((String) row.getCol(i++));
			boolean spancol = "true".equalsIgnoreCase((String) row.getCol(i++));

			// loop through all the variables and resolve the control names
			String resolvedVal = (String) argValMap.get("$" + key);
			// Elements whose key has no non-blank value among the variables are dropped, so the
			// shown rows depend on what the SQL row and arguments supplied.
			if (StringUtils.isNotBlank(resolvedVal)) {
				if (StringUtils.isNotBlank(op)) {
					op = replaceVal(op);
				}
				RowData rdata = new RowData(
						op,
						text,
						resolvedVal,
						multiline,
						spancol);
				bigScrollSpecs.getRowData().addElement(rdata);
			}

		}

		updateMenuDetails();

		return bigScrollSpecs;
	}

	protected BaseSpecs getSpecs() {
		if (bigScrollSpecs == null) {
			bigScrollSpecs = new BigScrollSpecs();
		}
		return bigScrollSpecs;
	}

	protected void handleEndElement(final String name, final String value) {
		// nothing to do at this time
	}

	int tableWidth = 0;

	protected void handleStartElement(final String name,
			final Hashtable attrs) {
		if (ELEM_TABLE.equals(name)) {
			// Integer.parseInt throws NumberFormatException if the width is missing or not a
			// number.
			tableWidth = Integer.parseInt((String) attrs.get(ATTR_WIDTH));
		} else if (ELEM_COL.equals(name)) {
			ColumnHeading col = new ColumnHeading();
			col.setHeading(getString(currentAttrs.get(ATTR_TEXT)));
			col.setCharacterWidth(getInt(currentAttrs.get(ATTR_WIDTH)));
			bigScrollSpecs.addColumnHeading(col);
		} else if (ELEM_COLS.equals(name)) {
			key = getString(currentAttrs.get(ATTR_KEY));
			id = getString(currentAttrs.get(ATTR_ID));
			// An id starting with "$" names an argument variable, and its value is used as the SQL
			// row id.
			if (id.startsWith("$")) {
				id = getString(argValMap.get(id));
			}
			row = new RowData(op);
		} else if (ELEM_ELEM.equals(name)) {
			op = getString(currentAttrs.get(ATTR_OP));
			row.addCol(op);
			row.addCol((String) currentAttrs.get(ATTR_TEXT));
			row.addCol((String) currentAttrs.get(ATTR_KEY));
			row.addCol(getString(currentAttrs.get(ATTR_MULTILINE)));
			row.addCol(getString(currentAttrs.get(ATTR_SPANCOL)));
		} else if (ELEM_IMG.equals(name)) {
			imgKey = (String) currentAttrs.get(ATTR_KEY);
			imgPathNode = (String) currentAttrs.get(ATTR_PATH);
			imgId = (String) currentAttrs.get(ATTR_ID);
			if (imgId.startsWith("$")) {
				imgId = getString(argValMap.get(imgId));
			}
		} else if (ELEM_HEADER.equals(name)) {
			bigScrollSpecs.setDisplayHeaders(getBoolean(currentAttrs
					.get(ATTR_SHOW)));
		}

	}
}
