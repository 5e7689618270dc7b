/*
 * Extends the column-list parsing so that the specs it returns also carry the form's SQL data
 * source parser.
 */
package com.renbemex.uniplatform.parsers;

import com.renbemex.uniplatform.specs.BaseSpecs;

/**
 * A BSView takes its columns as a ColListView does and scrolls through the rows of the form's SQL
 * data source, which its specs hand on.
 */
public class BigScrollParser extends ColListViewParser {

	public BaseSpecs getInitializedSpecs() {
		// Set before delegating, so the specs that super returns already hold it.
		bigScrollSpecs.setSqlParser(sqlDataSrcParser);
		return super.getInitializedSpecs();
	}
}
