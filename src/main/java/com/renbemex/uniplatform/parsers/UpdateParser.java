package com.renbemex.uniplatform.parsers;

/**
 * A UpdateView keeps the text of each of its elements by name, as an AppSelectView does.
 */
public class UpdateParser extends AppSelectViewParser {
}
