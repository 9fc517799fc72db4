/*
 * Callbacks for a subtitle settings screen that report track picks, style changes and single key
 * edits or removals. lookupSetting reads a stored value by key.
 */
package com.pelmetro.inplay.a;

/**
 * Listener for subtitle settings change events
 */
public interface SubtitleSettingsListener {
    void onTrackSelected(int trackType, int trackIndex);

    void onSubtitleStyleChanged(String fontFamily,
                                String fontColor, String fontSize, String bgColor,
                                String windowColor, String windowOpacity, String bgOpacity, int edgeStyle);

    void onSettingChanged(String key, String value);

    void onSettingRemoved(String key);

    String lookupSetting(String key);
}
