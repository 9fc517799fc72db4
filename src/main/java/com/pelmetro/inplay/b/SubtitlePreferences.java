/*
 * Keeps subtitle style settings and per-stream track choices for a player fragment. The nine style
 * values live in a map that is loaded lazily from PreferenceStore, with DefaultSubtitleStyle
 * values standing in for missing or empty entries. putSetting writes through to storage, while
 * resetDefaults changes only memory. applySubtitleStyle turns the map into a style through
 * SubtitleStyleParser and pushes it, along with the font scale, to the fragment. Track ids are
 * saved per stream under prefixes specific to each type, and applyTracks replays them, skipping an
 * id this instance already applied and restyling after a subtitle change.
 */
package com.pelmetro.inplay.b;

import android.content.Context;

import com.google.android.exoplayer2.h.a_2;
import com.pelmetro.inplay.PelmetroPlayerFragment;
import com.pelmetro.inplay.R;
import com.pelmetro.inplay.a.DefaultSubtitleStyle;
import com.pelmetro.inplay.a.SubtitleStyleParser;
import com.pelmetro.inplay.utils.Utils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Preference store for subtitle settings
 */
public class SubtitlePreferences {
    public static final String KEY_FONT_FAMILY = "pref_key_cc_option_font_family";
    public static final String KEY_FONT_COLOR = "pref_key_cc_option_font_color";
    public static final String KEY_FONT_SIZE = "pref_key_cc_option_font_size";
    public static final String KEY_FONT_OPACITY = "pref_key_cc_option_font_opacity";
    public static final String KEY_BG_COLOR = "pref_key_cc_option_bg_color";
    public static final String KEY_BG_OPACITY = "pref_key_cc_option_bg_opacity";
    public static final String KEY_WINDOW_COLOR = "pref_key_cc_option_window_color";
    public static final String KEY_WINDOW_OPACITY = "pref_key_cc_option_window_opacity";
    public static final String KEY_EDGE_STYLE = "pref_key_cc_option_edge_style";
    private static final String AUDIO_TRACK_KEY_PREFIX = "pref_key_prefix_for_audio_track_";
    private static final String SUBTITLE_TRACK_KEY_PREFIX = "pref_key_prefix_for_subtitles_track_";
    /**
     * Used both for preference access and for reading the edge style resource array.
     */
    private Context context;
    /**
     * Null until first use; loadDefaults fills it with all nine keys.
     */
    private Map<String, String> settings;
    /**
     * The last track id applied per key. Entries are keyed by the storage key followed by the
     * track type, so an unchanged stored id is not sent to the fragment again.
     */
    private Map<String, Integer> selectedTracks;
    public SubtitlePreferences(Context context) {
        this.context = context;
        selectedTracks = new HashMap<>();
    }

    private void saveAudioTrack(String stream, int trackId) {
        PreferenceStore.putPreference(AUDIO_TRACK_KEY_PREFIX + stream, String.valueOf(trackId), context);
    }

    private void saveSubtitleTrack(String stream, int trackId) {
        PreferenceStore.putPreference(SUBTITLE_TRACK_KEY_PREFIX + stream, String.valueOf(trackId), context);
    }

    /**
     * Returns true only when a stored id differs from the one this instance last applied, and that
     * id was then sent to the fragment. For config abc and type 1, the cache key is the audio
     * prefix plus abc1. A stored value that Utils.parseInt turns into null is ignored. After a
     * subtitle selection, which is type 2, the current style is applied again.
     */
    private boolean applyTrackSelection(int trackType, String trackKey, PelmetroPlayerFragment fragment) {
        if (fragment == null) return false;
        String trackId = PreferenceStore.getPreference(trackKey, context);
        if (trackId == null || trackId.isEmpty()) {
            return false;
        }

        Integer storedTrackId = Utils.parseInt(trackId);
        if (storedTrackId != null) {
            Integer selectedTrack = selectedTracks.get(trackKey + trackType);
            if (selectedTrack == null || !selectedTrack.equals(storedTrackId)) {
                selectedTracks.put(trackKey + trackType, storedTrackId);
                fragment.setSelectedTrack(trackType, storedTrackId);
                if (trackType == 2) { // subtitle track
                    applySubtitleStyle(fragment);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * An empty stored value counts as unset and gets the default.
     */
    private String getSettingOrDefault(String key, String defaultValue) {
        String value = PreferenceStore.getPreference(key, context);
        if (value == null || value.isEmpty()) {
            value = defaultValue;
        }
        return value;
    }

    private Map<String, String> getSettings() {
        if (settings == null) {
            loadDefaults();
        }
        return settings;
    }

    /**
     * Gives the position of the stored edge style name in the edge_styles string array. It returns
     * 0 when settings are not loaded, the name is empty, the array is empty or the name is absent.
     * It reads the field directly, so callers must load settings first to get the stored style.
     */
    private int getEdgeStyleIndex() {
        int edgeStyleIndex = 0; // default to NONE
        if (settings != null) {
            String edgeStyle = settings.get(KEY_EDGE_STYLE);
            if (edgeStyle != null && !edgeStyle.isEmpty()) {
                String[] edgeStyles = context.getResources().getStringArray(R.array.edge_styles);
                if (edgeStyles.length > 0) {
                    int index = Arrays.asList(edgeStyles).indexOf(edgeStyle);
                    if (index != -1) {
                        edgeStyleIndex = index;
                    }
                }
            }
        }
        return edgeStyleIndex;
    }

    /**
     * Replaces the whole map, discarding in-memory changes that were never stored, such as those
     * from resetDefaults.
     */
    private void loadDefaults() {
        settings = new HashMap<>();
        settings.put(KEY_FONT_FAMILY, getSettingOrDefault(KEY_FONT_FAMILY, DefaultSubtitleStyle.DEFAULT_FONT_FAMILY));
        settings.put(KEY_FONT_COLOR, getSettingOrDefault(KEY_FONT_COLOR, DefaultSubtitleStyle.DEFAULT_FONT_COLOR));
        settings.put(KEY_FONT_SIZE, getSettingOrDefault(KEY_FONT_SIZE, DefaultSubtitleStyle.DEFAULT_FONT_SIZE));
        settings.put(KEY_FONT_OPACITY, getSettingOrDefault(KEY_FONT_OPACITY, DefaultSubtitleStyle.DEFAULT_FONT_OPACITY));
        settings.put(KEY_BG_COLOR, getSettingOrDefault(KEY_BG_COLOR, DefaultSubtitleStyle.DEFAULT_BG_COLOR));
        settings.put(KEY_BG_OPACITY, getSettingOrDefault(KEY_BG_OPACITY, DefaultSubtitleStyle.DEFAULT_BG_OPACITY));
        settings.put(KEY_WINDOW_COLOR, getSettingOrDefault(KEY_WINDOW_COLOR, DefaultSubtitleStyle.DEFAULT_WINDOW_COLOR));
        settings.put(KEY_WINDOW_OPACITY, getSettingOrDefault(KEY_WINDOW_OPACITY, DefaultSubtitleStyle.DEFAULT_WINDOW_OPACITY));
        settings.put(KEY_EDGE_STYLE, getSettingOrDefault(KEY_EDGE_STYLE, DefaultSubtitleStyle.DEFAULT_EDGE_STYLE));
    }

    public String getSetting(String key) {
        return getSettings().get(key);
    }

    /**
     * Loads settings if needed, then sends nine fields of the a_2 result to setSubtitleStyle and
     * the font size scale to setTextFontSize, so 200% sets scale 2. It returns the live map held
     * by this instance, not a copy.
     */
    public Map<String, String> applySubtitleStyle(PelmetroPlayerFragment fragment) {
        if (settings == null) {
            loadDefaults();
        }
        a_2 style = SubtitleStyleParser.createSubtitleStyle(settings.get(KEY_FONT_FAMILY),
                settings.get(KEY_FONT_COLOR),
                settings.get(KEY_FONT_OPACITY),
                settings.get(KEY_BG_COLOR),
                settings.get(KEY_BG_OPACITY),
                settings.get(KEY_WINDOW_COLOR),
                settings.get(KEY_WINDOW_OPACITY),
                getEdgeStyleIndex());

        fragment.setSubtitleStyle(style.i,
                style.o,
                style.j,
                style.p,
                style.k,
                style.q,
                style.l,
                style.m,
                style.n);
        fragment.setTextFontSize(SubtitleStyleParser.parseFontSizeScale(settings.get(KEY_FONT_SIZE)));
        return settings;
    }

    /**
     * Writes to memory and then to storage synchronously. The fragment is not restyled until
     * applySubtitleStyle runs.
     */
    public void putSetting(String key, String value) {
        if (settings == null) {
            loadDefaults();
        }
        settings.put(key, value);
        PreferenceStore.putPreference(key, value, context);
    }

    /**
     * Only the in-memory map changes. Stored preferences keep their values, so a new instance or a
     * later loadDefaults brings them back. Call applySubtitleStyle to show the result.
     */
    public void resetDefaults() {
        if (settings == null) {
            loadDefaults();
        }
        settings.put(KEY_FONT_FAMILY, DefaultSubtitleStyle.DEFAULT_FONT_FAMILY);
        settings.put(KEY_FONT_COLOR, DefaultSubtitleStyle.DEFAULT_FONT_COLOR);
        settings.put(KEY_FONT_SIZE, DefaultSubtitleStyle.DEFAULT_FONT_SIZE);
        settings.put(KEY_FONT_OPACITY, DefaultSubtitleStyle.DEFAULT_FONT_OPACITY);
        settings.put(KEY_BG_COLOR, DefaultSubtitleStyle.DEFAULT_BG_COLOR);
        settings.put(KEY_BG_OPACITY, DefaultSubtitleStyle.DEFAULT_BG_OPACITY);
        settings.put(KEY_WINDOW_COLOR, DefaultSubtitleStyle.DEFAULT_WINDOW_COLOR);
        settings.put(KEY_WINDOW_OPACITY, DefaultSubtitleStyle.DEFAULT_WINDOW_OPACITY);
        settings.put(KEY_EDGE_STYLE, DefaultSubtitleStyle.DEFAULT_EDGE_STYLE);
    }

    /**
     * Type 1 is saved as audio and type 2 as subtitle; other types are ignored. The config string
     * names the stream the choice belongs to.
     */
    public void saveTrack(String config, int trackType, int selectedTrack) {
        if (trackType == 1) { // audio track
            saveAudioTrack(config, selectedTrack);
        } else if (trackType == 2) { // subtitle track
            saveSubtitleTrack(config, selectedTrack);
        }
    }

    /**
     * Applies the stored audio choice before the subtitle choice. A null fragment, or no stored
     * id, leaves the player untouched.
     */
    public void applyTracks(String config, PelmetroPlayerFragment fragment) {
        String audioKey = AUDIO_TRACK_KEY_PREFIX + config;
        applyTrackSelection(1, audioKey, fragment);

        String subtitleKey = SUBTITLE_TRACK_KEY_PREFIX + config;
        applyTrackSelection(2, subtitleKey, fragment);
    }
}
