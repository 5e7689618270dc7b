/*
 * Creates a new anonymous log on every call. The name is used only as a tag in each printed line.
 */
package com.renbemex.uniplatform;

/**
 * Hands out logs that print one plain line per message: debug lines to standard output, errors
 * with their stack trace to standard error.
 */
public class LogFactory {

	public static ILog getLog(final String name) {
		return new ILog() {

			public void debug(String message) {
				System.out.println("DEBUG [" + name + "] " + message);
			}

			public void error(String message) {
				System.err.println("ERROR [" + name + "] " + message);
			}

			public void error(String message, Throwable t) {
				// The exception's text joins the message on one line before the stack trace is
				// printed.
				error(message + ": " + t);
				t.printStackTrace();
			}
		};
	}
}
