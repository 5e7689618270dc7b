package com.renbemex.uniplatform.parsers;

/**
 * A UIView keeps the text of each of its elements by name, as an AppSelectView does.
 */
public class UIParser extends AppSelectViewParser {
}
