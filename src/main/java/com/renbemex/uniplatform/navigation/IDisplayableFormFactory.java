package com.renbemex.uniplatform.navigation;

import com.renbemex.uniplatform.IApplicationCoreAware;

/**
 * Creates the platform's forms for the application core it is handed.
 */
public interface IDisplayableFormFactory extends IApplicationCoreAware {
}
