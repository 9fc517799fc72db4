/*
 * Turns subtitle settings held as display strings into values for the player: percentage strings
 * become float scales, colour names become Android colour ints, and a font family name becomes a
 * Typeface. createSubtitleStyle runs all three conversions and hands the results to the a_2
 * constructor, with the edge colour fixed to white. Unrecognised strings map to defaults rather
 * than failing.
 */
package com.pelmetro.inplay.a;

import android.graphics.Color;
import android.graphics.Typeface;

import com.google.android.exoplayer2.h.a_2;
import com.pelmetro.inplay.utils.SystemFontManager;

public class SubtitleStyleParser {
    /**
     * Maps the fixed percentage labels to a scale. Null, 100% and any other string give 1, so 150%
     * gives 1.5f and 60% gives 1.
     */
    public static float parseFontSizeScale(String fontSize) {
        float fontSizeScale = 1; // for 100%
        if (fontSize != null) {
            switch (fontSize) {
                case "0%":
                    fontSizeScale = 0;
                    break;
                case "25%":
                    fontSizeScale = .25f;
                    break;
                case "50%":
                    fontSizeScale = .5f;
                    break;
                case "75%":
                    fontSizeScale = .75f;
                    break;
                case "150%":
                    fontSizeScale = 1.5f;
                    break;
                case "200%":
                    fontSizeScale = 2f;
                    break;
                case "300%":
                    fontSizeScale = 3f;
                    break;
                case "400%":
                    fontSizeScale = 4f;
                    break;
            }
        }
        return fontSizeScale;
    }

    public static a_2 createSubtitleStyle(String fontFamily, String fontColor,
                                          String fontOpacity, String bgColor,
                                          String bgOpacity, String windowColor,
                                          String windowOpacity, int edgeStyle) {
        int foregroundColor = parseColor(fontColor);
        // Opacity strings use the same percentage table, so 50% becomes 0.5f and an unlisted value
        // becomes 1.
        float foregroundColorOpacity = SubtitleStyleParser.parseFontSizeScale(fontOpacity);

        int backgroundColor = parseColor(bgColor);
        float backgroundColorOpacity = SubtitleStyleParser.parseFontSizeScale(bgOpacity);

        int windowsColor = parseColor(windowColor);
        float windowsColorOpacity = SubtitleStyleParser.parseFontSizeScale(windowOpacity);

        int edgeColor = Color.WHITE;
        Typeface typeface = parseTypeface(fontFamily);

        return new a_2(foregroundColor,
                foregroundColorOpacity,
                backgroundColor,
                backgroundColorOpacity,
                windowsColor,
                windowsColorOpacity,
                edgeStyle,
                edgeColor,
                typeface);
    }

    /**
     * Returns a colour for seven names. Black, null and any other name all give Color.BLACK.
     * Matching is case-sensitive, so yellow also gives black.
     */
    private static int parseColor(String colorValue) {
        if (colorValue != null) {
            switch (colorValue) {
                case "Yellow":
                    return Color.YELLOW;
                case "Green":
                    return Color.GREEN;
                case "Cyan":
                    return Color.CYAN;
                case "Blue":
                    return Color.BLUE;
                case "Magenta":
                    return Color.MAGENTA;
                case "Red":
                    return Color.RED;
                case "White":
                    return Color.WHITE;
                default:
                    return Color.BLACK;
            }
        } else {
            return Color.BLACK;
        }
    }

    /**
     * A null name gives a null Typeface. For any other name, the result of the system font map
     * lookup is passed to Typeface.create; when that lookup yields null, Android falls back to the
     * default family in normal style.
     */
    private static Typeface parseTypeface(String fontFamilyName) {
        Typeface font = null;
        if (fontFamilyName != null) {
            font = SystemFontManager.getSystemFontManager().getSSystemFontMap().get(fontFamilyName);
            font = Typeface.create(font, Typeface.NORMAL);
        }
        return font;
    }
}
