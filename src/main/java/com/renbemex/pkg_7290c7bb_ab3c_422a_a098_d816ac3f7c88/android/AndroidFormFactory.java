/*
 * Android form factory that only keeps the core passed to setApplicationCore. MainActivity hands
 * it to the core, and it creates no forms in this code.
 */
package com.renbemex.pkg_7290c7bb_ab3c_422a_a098_d816ac3f7c88.android;

import com.renbemex.uniplatform.IApplicationCore;
import com.renbemex.uniplatform.navigation.IDisplayableFormFactory;

/**
 * The platform's form factory; it keeps the core that it is handed.
 */
public class AndroidFormFactory implements IDisplayableFormFactory {

	private IApplicationCore applicationCore;

	public void setApplicationCore(IApplicationCore applicationCore) {
		this.applicationCore = applicationCore;
	}
}
