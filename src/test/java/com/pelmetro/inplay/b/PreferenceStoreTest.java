package com.pelmetro.inplay.b;

import static org.junit.Assert.assertEquals;

import android.content.Context;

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
}
