/*
 * Shared constants: two small integers and the prefix for file URIs.
 */
package com.pelmetro.inplay.utils;

/**
 * Global constants.
 */
public class UtilConstants {
	
	public static final int ONE = 1;
	public static final int TWO = 2;
	
	public static final String FILE_URI_PREFIX = "file://";
}
