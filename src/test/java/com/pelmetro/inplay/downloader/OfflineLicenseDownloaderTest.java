/*
 * Checks OfflineLicenseDownloader and ProvisionUtil against the StubServers licence endpoint.
 * Offline key acquisition is expected to fail and store nothing, and a manifest without DRM init
 * data has an empty key set id. Provisioning runs asynchronously, and its failure is seen only
 * through ProvisionUtil's debug log.
 */
package com.pelmetro.inplay.downloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.Log;

import com.pelmetro.inplay.utils.ProvisionUtil;
import com.pelmetro.testing.Await;
import com.valravel.us.inplay.stubs.StubServers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** The licence stand-in refuses offline licences and provisioning. */
@RunWith(RobolectricTestRunner.class)
public class OfflineLicenseDownloaderTest {
    private static final String LICENCE = StubServers.BASE + "license/widevine";

    @Test
    public void offlineLicenceAndProvisioningAreRefused() throws Exception {
        StubServers.start();
        Context context = RuntimeEnvironment.getApplication();
        String mpd = StubServers.BASE + "media/protected.mpd";
        assertFalse(OfflineLicenseDownloader.acquireOfflineKey(mpd, LICENCE, context, null));
        // Nothing is written to the "LSKey" preferences when acquisition fails, so no key can be
        // found afterwards.
        assertTrue(context.getSharedPreferences("LSKey", Context.MODE_PRIVATE).getAll().isEmpty());
        assertFalse(OfflineLicenseDownloader.isOfflineKeyAvailable(mpd, context));

        // Debug logging is enabled for the tag so the failure message can be captured by
        // ShadowLog.
        ShadowLog.setLoggable(ProvisionUtil.TAG, Log.DEBUG);
        ProvisionUtil.setProvisionUrl(LICENCE + "?provider=stub");
        ProvisionUtil.doProvision();
        // The test polls the captured log until the provisioning failure message appears, or gives
        // up after ten seconds.
        Await.until(() -> {
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(ProvisionUtil.TAG)) {
                if (item.msg.equals("Application provision failed!")) {
                    return true;
                }
            }
            return false;
        }, 10000);
    }

    @Test
    public void aManifestWithoutDrmInitDataHasNoKeyAndNoLicence() throws Exception {
        StubServers.start();
        Context context = RuntimeEnvironment.getApplication();
        // Here the manifest location is a relative path, and the result is an empty array rather
        // than null.
        assertEquals(0, OfflineLicenseDownloader.getOfflineLicenseKeySetId("stubs/media/clear.mpd", context).length);
        assertFalse(OfflineLicenseDownloader.acquireOfflineKey(StubServers.BASE + "media/clear.mpd", LICENCE, context, null));
    }
}
