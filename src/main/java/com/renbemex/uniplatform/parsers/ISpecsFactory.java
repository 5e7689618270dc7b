/*
 * Contract for building view specs from a form stream and its argument values, or a fallback when
 * none applies.
 */
package com.renbemex.uniplatform.parsers;

import com.renbemex.uniplatform.specs.BaseSpecs;

import java.io.InputStream;
import java.util.Vector;

/**
 * Turns form descriptions into the specs of their views.
 */
public interface ISpecsFactory {

	BaseSpecs getSpecs(InputStream stream, Vector requiredArgValCollection, String formDescriptor);

	BaseSpecs getDefaultSpecs();
}
