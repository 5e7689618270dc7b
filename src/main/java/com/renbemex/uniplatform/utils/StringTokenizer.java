/*
 * Wraps java.util.StringTokenizer and adds next, which returns an empty string instead of throwing
 * when tokens run out.
 */
package com.renbemex.uniplatform.utils;

/**
 * Splits text at any of the delimiter characters; empty tokens are skipped.
 */
public class StringTokenizer {

	private java.util.StringTokenizer tokenizer;

	public StringTokenizer(String text, String delimiters) {
		tokenizer = new java.util.StringTokenizer(text, delimiters);
	}

	public boolean hasMoreTokens() {
		return tokenizer.hasMoreTokens();
	}

	/**
	 * @return the next token, or "" when none is left
	 */
	public String next() {
		// For "a,,b" with delimiter "," the calls give "a", "b", then ""; nextToken at that point
		// would throw NoSuchElementException.
		return hasMoreTokens() ? nextToken() : "";
	}

	public String nextToken() {
		return tokenizer.nextToken();
	}
}
