package com.renbemex.uniplatform.parsers;

/**
 * A TextView keeps the text of each of its elements by name, as an AppSelectView does.
 */
public class TextViewParser extends AppSelectViewParser {
}
