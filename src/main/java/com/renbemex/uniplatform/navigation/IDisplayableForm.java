package com.renbemex.uniplatform.navigation;

/**
 * A form that a platform can display.
 */
public interface IDisplayableForm {
}
