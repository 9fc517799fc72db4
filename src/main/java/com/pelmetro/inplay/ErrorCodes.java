/*
 * Numeric error codes 1 to 17, each paired with a message string for the user.
 * ErrorCategories.formatError switches on these ints to pick a category, but it reports the
 * category message, not these per-code messages. Callers that want the specific text must read the
 * matching _MESSAGE constant themselves.
 */
package com.pelmetro.inplay;

public class ErrorCodes {
    public static final int INT_0001 = 1;
    public static final String INT_0001_MESSAGE = "Root device detected";

    public static final int INT_0002 = 2;
    public static final String INT_0002_MESSAGE = "Debug mode turned on";

    public static final int INT_0003 = 3;
    public static final String INT_0003_MESSAGE = "Ad content not found";

    public static final int INT_0004 = 4;
    public static final String INT_0004_MESSAGE = "DRM content not found";

    public static final int INT_0005 = 5;
    public static final String INT_0005_MESSAGE = "An Internet connection is not available and no attempt can be made to renew rights.";

    public static final int INT_0006 = 6;
    public static final String INT_0006_MESSAGE = "Failed to process DRM information. Please check Internet connection, portal and licence server information";

    public static final int INT_0007 = 7;
    public static final String INT_0007_MESSAGE = "Acquire rights failed";

    public static final int INT_0008 = 8;
    public static final String INT_0008_MESSAGE = "Unknown DRM error";

    public static final int INT_0009 = 9;
    public static final String INT_0009_MESSAGE = "Rights not installed";

    public static final int INT_0010 = 10;
    public static final String INT_0010_MESSAGE = "Response from the server cannot be handled by the DRM plug-in (agent)";

    public static final int INT_0011 = 11;
    public static final String INT_0011_MESSAGE = "Failed to load content, check Internet connection";

    public static final int INT_0012 = 12;
    public static final String INT_0012_MESSAGE = "Failed to load subtitles, check Internet connection";

    /**
     * Not listed in formatError, so this code formats under category 0 with the unknown message.
     */
    public static final int INT_0013 = 13;
    public static final String INT_0013_MESSAGE = "Protected content not supported on this device";

    /**
     * formatError files this code under the manifest category.
     */
    public static final int INT_0014 = 14;
    public static final String INT_0014_MESSAGE = "This device does not support the required DRM scheme";

    /**
     * Like code 13, this code is absent from formatError and is reported as category 0.
     */
    public static final int INT_0015 = 15;
    public static final String INT_0015_MESSAGE = "Unknown playback error";

    /**
     * formatError groups this code with codes 1 and 2 in the validator category.
     */
    public static final int INT_0016 = 16;
    public static final String INT_0016_MESSAGE = "This player is not supported by the system";

    public static final int INT_0017 = 17;
    public static final String INT_0017_MESSAGE = "NON DRM Content not found";
}
