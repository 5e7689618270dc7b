/*
 * Unchecked, so it passes through ISpecsFactory without being declared, and it keeps the original
 * cause.
 */
package com.renbemex.uniplatform.parsers;

/**
 * A form description could not be turned into specs.
 */
public class ParserException extends RuntimeException {

	public ParserException(String message, Throwable cause) {
		super(message, cause);
	}
}
