package com.renbemex.uniplatform.parsers;

/**
 * A SnippetView keeps the text of each of its elements by name, as an AppSelectView does.
 */
public class SnippetViewParser extends AppSelectViewParser {
}
