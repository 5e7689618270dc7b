package com.renbemex.uniplatform.parsers;

/**
 * A ListView takes its items and image as an ImageListView does.
 */
public class ListViewParser extends ImageListParser {
}
