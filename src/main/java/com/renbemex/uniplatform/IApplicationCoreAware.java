/*
 * Lets a component receive the core through a setter, as AndroidFormFactory does.
 */
package com.renbemex.uniplatform;

/**
 * A component that is handed the application core before it is used.
 */
public interface IApplicationCoreAware {

	void setApplicationCore(IApplicationCore applicationCore);
}
