/*
 * Logging interface whose instances LogFactory hands out by name.
 */
package com.renbemex.uniplatform;

public interface ILog {

	void debug(String message);

	void error(String message);

	void error(String message, Throwable t);
}
