package com.renbemex.uniplatform.parsers;

/**
 * A ImageScrollView takes its items and image as an ImageListView does.
 */
public class ImageScrollParser extends ImageListParser {
}
