/*
 * Closes input streams without letting a null stream or a failed close reach the caller.
 */
package com.renbemex.uniplatform.utils;

import java.io.InputStream;

public class IOUtils {

	/**
	 * Closes the stream, ignoring null and any failure.
	 */
	public static void close(InputStream input) {
		if (input != null) {
			try {
				// Any exception from close is swallowed, so it never replaces the caller's own
				// result.
				input.close();
			} catch (Exception ignored) {
			}
		}
	}
}
