/*
 * Groups the integer codes from ErrorCodes into broad categories and formats one log line per
 * code. Each category has a numeric id, spaced in steps of 100, paired with a one-sentence
 * description. formatError chooses the pair with a switch on the code. Codes it does not list fall
 * back to the unknown pair, so every input still produces a line.
 */
package com.pelmetro.inplay;

/**
 * Error code categorization
 */
public class ErrorCategories {

    public static final int CATEGORY_UNKNOWN = 0;
    public static final int CATEGORY_NETWORK = 100;
    public static final int CATEGORY_TEXT = 200;
    public static final int CATEGORY_MEDIA = 300;
    public static final int CATEGORY_MANIFEST = 400;
    public static final int CATEGORY_STREAMING = 500;
    public static final int CATEGORY_DRM = 600;
    public static final int CATEGORY_VALIDATOR = 700;
    public static final int CATEGORY_CAST = 800;
    public static final int CATEGORY_DATABASE = 900;

    public static final String UNKNOWN_MESSAGE = "Unknown error.";
    public static final String NETWORK_MESSAGE = "Errors from the network stack.";
    public static final String TEXT_MESSAGE = "Errors parsing text streams.";
    public static final String MEDIA_MESSAGE = "Errors parsing or processing audio or video streams.";
    public static final String MANIFEST_MESSAGE = "Errors parsing the Manifest.";
    public static final String STREAMING_MESSAGE = "Errors related to streaming.";
    public static final String DRM_MESSAGE = "Errors related to DRM.";
    public static final String VALIDATOR_MESSAGE = "Miscellaneous errors from the validator.";
    public static final String CAST_MESSAGE = "Errors related to cast.";
    public static final String DATABASE_MESSAGE = "Errors in the database storage (offline).";

    private static final String LOG_PREFIX = "INShow_";

    /**
     * Builds a log line from the prefix, the category id, a colon, the category message and then
     * the original code in parentheses, with no space before the parenthesis. For example, code 7
     * falls in the DRM group and yields INShow_600: Errors related to DRM.(7).
     */
    public static String formatError(int errorCode) {
        int errorCategory = CATEGORY_UNKNOWN;
        String errorMessage = UNKNOWN_MESSAGE;
        // Codes with no case here keep the unknown defaults and give category 0. This covers 13,
        // 15 and any value outside 1 to 17.
        switch (errorCode) {
            case ErrorCodes.INT_0001:
            case ErrorCodes.INT_0002:
            case ErrorCodes.INT_0016:
                errorMessage = VALIDATOR_MESSAGE;
                errorCategory = CATEGORY_VALIDATOR;
                break;
            case ErrorCodes.INT_0003:
            case ErrorCodes.INT_0004:
            case ErrorCodes.INT_0017:
                errorMessage = MEDIA_MESSAGE;
                errorCategory = CATEGORY_MEDIA;
                break;
            case ErrorCodes.INT_0005:
            case ErrorCodes.INT_0011:
            case ErrorCodes.INT_0012:
                errorMessage = NETWORK_MESSAGE;
                errorCategory = CATEGORY_NETWORK;
                break;
            case ErrorCodes.INT_0006:
            case ErrorCodes.INT_0007:
            case ErrorCodes.INT_0008:
            case ErrorCodes.INT_0009:
            case ErrorCodes.INT_0010:
                errorMessage = DRM_MESSAGE;
                errorCategory = CATEGORY_DRM;
                break;
            // Code 14 is the only code mapped to the manifest category.
            case ErrorCodes.INT_0014:
                errorMessage = MANIFEST_MESSAGE;
                errorCategory = CATEGORY_MANIFEST;
                break;
        }
        return LOG_PREFIX + errorCategory + ": " + errorMessage + "(" + errorCode + ")";
    }
}
