/*
 * Lets checked failures, such as a missing data source, pass through code that declares no
 * exceptions.
 */
package com.renbemex.uniplatform;

/**
 * Unchecked wrapper for a failure inside the engine.
 */
public class MobileException extends RuntimeException {

	public MobileException(Throwable cause) {
		super(cause);
	}
}
