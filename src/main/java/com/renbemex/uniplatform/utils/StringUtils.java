/*
 * Blank checks that treat null, empty and white-space text alike.
 */
package com.renbemex.uniplatform.utils;

public class StringUtils {

	/**
	 * @return true for null, empty or white space only text
	 */
	public static boolean isBlank(String text) {
		// trim strips every character up to the space character, so tabs and newlines count as
		// blank too.
		return text == null || text.trim().length() == 0;
	}

	public static boolean isNotBlank(String text) {
		return !isBlank(text);
	}
}
