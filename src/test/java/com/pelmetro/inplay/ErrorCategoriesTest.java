/*
 * ErrorCategories.formatError turns a numeric code into its category prefix and description,
 * followed by the code in parentheses.
 */
package com.pelmetro.inplay;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ErrorCategoriesTest {

    @Test
    public void codesMapToTheirCategoryAndUnknownCodesToZero() {
        assertEquals("INShow_600: Errors related to DRM.(7)", ErrorCategories.formatError(7));
        assertEquals("INShow_100: Errors from the network stack.(5)", ErrorCategories.formatError(5));
        assertEquals("INShow_300: Errors parsing or processing audio or video streams.(17)",
                ErrorCategories.formatError(17));
        assertEquals("INShow_700: Miscellaneous errors from the validator.(16)", ErrorCategories.formatError(16));
        assertEquals("INShow_400: Errors parsing the Manifest.(14)", ErrorCategories.formatError(14));
        // Codes 14 and 16 both have categories, but 15 falls back to category 0, so codes are
        // matched one by one rather than by range.
        assertEquals("INShow_0: Unknown error.(15)", ErrorCategories.formatError(15));
    }
}
