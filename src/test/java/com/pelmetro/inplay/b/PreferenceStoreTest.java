/*
 * Tests PreferenceStore's string helpers on Robolectric's application context, and how
 * SubtitlePreferences relates to that store. An absent or removed key reads as the empty string.
 * After a SubtitlePreferences reset, the instance reports the default while the stored value stays
 * as it was.
 */
package com.pelmetro.inplay.b;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.pelmetro.inplay.a.DefaultSubtitleStyle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreferenceStoreTest {

    @Test
    public void missingAndRemovedKeysReadAsEmpty() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("", PreferenceStore.getPreference("k", context));
        PreferenceStore.putPreference("k", "v", context);
        assertEquals("v", PreferenceStore.getPreference("k", context));
        PreferenceStore.removePreference("k", context);
        assertEquals("", PreferenceStore.getPreference("k", context));
    }

    @Test
    public void aNewInstanceResetsToTheDefaultsAndKeepsTheStoredValue() {
        Context context = RuntimeEnvironment.getApplication();
        PreferenceStore.putPreference(SubtitlePreferences.KEY_FONT_COLOR, "Red", context);
        SubtitlePreferences preferences = new SubtitlePreferences(context);
        // The reset affects only what this instance returns from getSetting, so the "Red" written
        // through PreferenceStore is still there for the last assert.
        preferences.resetDefaults();
        assertEquals(DefaultSubtitleStyle.DEFAULT_FONT_COLOR, preferences.getSetting(SubtitlePreferences.KEY_FONT_COLOR));
        assertEquals("Red", PreferenceStore.getPreference(SubtitlePreferences.KEY_FONT_COLOR, context));
    }
}
