/*
 * Specs for column views. Column headings and rows accumulate in document order, and the SQL data
 * source parser, once set, lets rows be read by id. The getters hand out the live vectors, which
 * parsers append to directly.
 */
package com.renbemex.uniplatform.specs;

import com.renbemex.uniplatform.parsers.SQLDataSourceParser;

import java.util.Vector;

/**
 * A view of columns and rows, with the SQL data source its rows come from.
 */
public class BigScrollSpecs extends BaseSpecs {

	/**
	 * Null until setSqlParser is called; views with no SQL source never set it.
	 */
	private SQLDataSourceParser sqlParser;
	private Vector rowData = new Vector();
	private Vector columnHeadings = new Vector();
	private boolean displayHeaders;
	/**
	 * Can hold a value read from a row rather than a literal path; the BSColView test gets Bob
	 * here.
	 */
	private String imagePath;

	public void addColumnHeading(ColumnHeading columnHeading) {
		columnHeadings.addElement(columnHeading);
	}

	/**
	 * @return the ColumnHeading of each column
	 */
	public Vector getColumnHeadings() {
		return columnHeadings;
	}

	public String getImagePath() {
		return imagePath;
	}

	/**
	 * @return the RowData of each row
	 */
	public Vector getRowData() {
		// A live vector: ColListViewParser appends rows to it directly.
		return rowData;
	}

	public SQLDataSourceParser getSqlParser() {
		return sqlParser;
	}

	public boolean isDisplayHeaders() {
		return displayHeaders;
	}

	public void setDisplayHeaders(boolean displayHeaders) {
		this.displayHeaders = displayHeaders;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public void setSqlParser(SQLDataSourceParser sqlParser) {
		this.sqlParser = sqlParser;
	}
}
