/*
 * Holds the heading text and width in characters of one column, which the tests read back from a
 * col element.
 */
package com.renbemex.uniplatform.specs;

public class ColumnHeading {

	private String heading;
	/**
	 * Zero until set.
	 */
	private int characterWidth;

	public int getCharacterWidth() {
		return characterWidth;
	}

	public String getHeading() {
		return heading;
	}

	public void setCharacterWidth(int characterWidth) {
		this.characterWidth = characterWidth;
	}

	public void setHeading(String heading) {
		this.heading = heading;
	}
}
