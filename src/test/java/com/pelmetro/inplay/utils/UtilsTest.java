/*
 * Covers the SDK's static helpers under Robolectric: device id, development-mode and root checks
 * through Settings and build tags, and system-bar flags set on an activity's decor view. It also
 * covers index-based insertion into a LinkedHashMap, integer parsing, the shared system font map,
 * SharedPreferences wrappers, and NetworkChangeReceiver's listener calls. Each test writes its
 * inputs into the framework first, then reads them back through the helper.
 */
package com.pelmetro.inplay.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The SDK's small helpers. Native graphics: the platform's fonts are there. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UtilsTest {
    /**
     * A single application context serves the settings, preferences and connectivity tests.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void securityChecks() {
        // zero-padded bytes: d4 1d 8c d9 8f 00 b2 04 ...
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", SecurityUtils.MD5(""));
        // A null context gives "N/A" rather than a settings lookup.
        assertEquals("N/A", SecurityUtils.getDeviceId(null));
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "dev-1");
        assertEquals("dev-1", SecurityUtils.getDeviceId(context));

        // With ADB_ENABLED unset this reads false. After it is set to 1, it reads true.
        assertFalse(SecurityUtils.isDevelopmentModeEnabled(context));
        Settings.Global.putInt(context.getContentResolver(), Settings.Global.ADB_ENABLED, 1);
        assertTrue(SecurityUtils.isDevelopmentModeEnabled(context));

        assertFalse(SecurityUtils.isDeviceRooted());
        // The build tags containing "test-keys" turn the root check true.
        ShadowBuild.setTags("release-keys,test-keys");
        assertTrue(SecurityUtils.isDeviceRooted());
    }

    @Test
    public void fullScreenHidesAndShowsTheSystemBars() {
        // setup() runs the full lifecycle, so the window and its decor view exist before the flags
        // are set.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View decor = activity.getWindow().getDecorView();
        FullScreenUtil.setSystemUiHidden(activity, true);
        // This is an exact equality, so any extra or missing flag fails it.
        assertEquals(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE, decor.getSystemUiVisibility());
        FullScreenUtil.setSystemUiHidden(activity, false);
        assertEquals(View.SYSTEM_UI_FLAG_VISIBLE, decor.getSystemUiVisibility());
        // A null activity must return without throwing. There is no assertion beyond reaching the
        // end.
        FullScreenUtil.hideSystemUi(null);
    }

    @Test
    public void addToMapInsertsAtTheIndexOnlyForNewKeys() {
        // A LinkedHashMap is used so that keySet order reveals the position each insert took.
        LinkedHashMap<String, Integer> map = new LinkedHashMap<>();
        // Trace: a at 0 gives [a]. c at 1 gives [a, c]. b at 1 gives [a, b, c]. b at 0 is an
        // existing key and is ignored, so b keeps 2. z at -1 is not added, and a null map is a
        // no-op.
        Utils.addToMap(map, 0, "a", 1);
        Utils.addToMap(map, 1, "c", 3);
        Utils.addToMap(map, 1, "b", 2);
        Utils.addToMap(map, 0, "b", 9);
        Utils.addToMap(map, -1, "z", 0);
        Utils.addToMap(null, 0, "a", 1);
        assertEquals(Arrays.asList("a", "b", "c"), new ArrayList<>(map.keySet()));
        assertEquals(Integer.valueOf(2), map.get("b"));
        map.clear();
        // Index 2 on an empty map still adds x, so an index past the end does not drop the entry.
        Utils.addToMap(map, 2, "x", 1);
        assertEquals(Arrays.asList("x"), new ArrayList<>(map.keySet()));

        assertEquals(Integer.valueOf(12), Utils.parseInt("12"));
        // Only whole numbers parse: "1.5" and null both give null rather than throwing.
        assertNull(Utils.parseInt("1.5"));
        assertNull(Utils.parseInt(null));
    }

    @Test
    public void systemFontManagerKeepsOneCopyOfThePlatformFonts() {
        SystemFontManager manager = SystemFontManager.getSystemFontManager();
        // Two calls return one manager, and the font map getter returns one map. The "sans-serif"
        // entry needs the native graphics mode set on the class.
        assertSame(manager, SystemFontManager.getSystemFontManager());
        assertSame(manager.getSSystemFontMap(), manager.getSSystemFontMap());
        assertTrue(manager.getSSystemFontMap().containsKey("sans-serif"));
    }

    @Test
    public void sharedPrefsUtilReadsNullForNoContextOrKeyAndEmptyWhenMissing() {
        // A null context or key reads null. A missing key in a real context reads "", as the next
        // line shows.
        assertNull(SharedPrefsUtil.getPreference("k", null));
        assertNull(SharedPrefsUtil.getPreference(null, context));
        assertEquals("", SharedPrefsUtil.getPreference("k", context));
        SharedPrefsUtil.setPreference("k", "1200", context);
        assertEquals("1200", SharedPrefsUtil.getPreference("k", context));
        // Once removed, the key reads "" again, the same as a key that was never set.
        SharedPrefsUtil.removePreference("k", context);
        assertEquals("", SharedPrefsUtil.getPreference("k", context));
    }

    @Test
    public void networkReceiverReportsTheConnectivityItFinds() {
        final List<String> calls = new ArrayList<>();
        NetworkChangeReceiver receiver = new NetworkChangeReceiver();
        receiver.addListener(new NetworkChangeReceiver.NetworkStateReceiverListener() {
            public void networkAvailable() {
                calls.add("up");
            }

            public void networkUnavailable() {
                calls.add("down");
            }
        });
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        // A null active network calls networkUnavailable.
        shadowOf(manager).setActiveNetworkInfo(null);
        receiver.onReceive(context, change);
        // A network info that exists but is DISCONNECTED also counts as down, so only CONNECTED
        // reports up.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        receiver.onReceive(context, change);
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        receiver.onReceive(context, change);
        // The listener gets exactly one call per onReceive, in the order the states were set.
        assertEquals(Arrays.asList("down", "down", "up"), calls);
    }
}
