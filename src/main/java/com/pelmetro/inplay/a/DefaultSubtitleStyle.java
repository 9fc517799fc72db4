/*
 * Default subtitle settings, held as the display strings that SubtitlePreferences falls back to
 * and resets to. SubtitleStyleParser converts the colour names and percentages into values, and
 * the edge style name is looked up in the edge_styles array.
 */
package com.pelmetro.inplay.a;

public class DefaultSubtitleStyle {

    public static final String DEFAULT_FONT_FAMILY = "";
    public static final String DEFAULT_FONT_COLOR = "White";
    public static final String DEFAULT_FONT_SIZE = "100%";
    public static final String DEFAULT_FONT_OPACITY = "100%";
    public static final String DEFAULT_BG_COLOR = "Black";
    public static final String DEFAULT_BG_OPACITY = "100%";
    public static final String DEFAULT_WINDOW_COLOR = "Black";
    public static final String DEFAULT_WINDOW_OPACITY = "100%";
    public static final String DEFAULT_EDGE_STYLE = "None";
}
