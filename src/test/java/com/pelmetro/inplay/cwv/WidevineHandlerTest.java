/*
 * Exercises WidevineHandler's rights acquisition, removal and checks under Robolectric, where
 * acquisition never succeeds. Results reach a DrmListener that records error strings and
 * acquisitions in order. Some answers come back during construction, and others only after the
 * main looper is idled or after waiting with Await. The static isWidevine helpers are checked on
 * their own.
 */
package com.pelmetro.inplay.cwv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.drm.DrmEvent;
import android.drm.DrmInfoEvent;
import android.drm.DrmInfoRequest;
import android.drm.DrmInfoStatus;
import android.drm.DrmManagerClient;
import android.net.Uri;
import android.os.Looper;

import com.pelmetro.testing.Await;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WidevineHandlerTest {

    /**
     * A real empty file under a temporary folder lets the handler open the movie path, unlike the
     * missing path in the unreadable-file test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();
    private final List<String> results = new ArrayList<>();
    private final WidevineHandler.DrmListener listener = new WidevineHandler.DrmListener() {
        public void onError(String error) {
            results.add(error);
        }

        public void onRightsAcquired(int rightsUntil) {
            results.add("acquired " + rightsUntil);
        }
    };

    @Test
    public void acquisitionIsRefusedAndRightsCanBeRemoved() throws Exception {
        String movie = tmp.newFile("movie.wvm").getPath();
        WidevineHandler handler = new WidevineHandler(context, movie, listener);
        assertTrue(handler.isWidevineSupported());
        // Nothing is reported synchronously; the refusal waits in the looper's queue.
        assertTrue(results.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("Rights not installed."), results);

        handler.removeRights(movie);
        handler.removeRights(Uri.fromFile(new File(movie)));
        handler.removeAllRights();
        WidevineHandler.revokeAllRights(context);
        // The removals add no result of their own, and checkRights returns
        // DrmManagerClient.ERROR_UNKNOWN.
        assertEquals(DrmManagerClient.ERROR_UNKNOWN,
                handler.checkRights("device", "portal", "asset", "drm-key", movie));
        shadowOf(Looper.getMainLooper()).idle();
        // The second refusal comes from the acquisition that checkRights started, and it is
        // delivered on idle.
        assertEquals(Arrays.asList("Rights not installed.", "Rights not installed."), results);
    }

    @Test
    public void aContextOnlyHandlersAcquisitionIsCheckedForTheRequestedUrl() throws Exception {
        WidevineHandler handler = new WidevineHandler(context, listener);
        handler.checkRights("device", "portal", "asset", "drm-key", tmp.newFile("movie.wvm").getPath());
        HashMap<String, Object> attributes = new HashMap<>();
        // A processed event built by hand with STATUS_OK for a rights-acquisition request still
        // yields "Rights not acquired", because the handler then checks the requested file's
        // rights.
        attributes.put(DrmEvent.DRM_INFO_STATUS_OBJECT, new DrmInfoStatus(DrmInfoStatus.STATUS_OK,
                DrmInfoRequest.TYPE_RIGHTS_ACQUISITION_INFO, null, "video/wvm"));
        handler.onEvent(null, new DrmInfoEvent(0, DrmEvent.TYPE_DRM_INFO_PROCESSED, "processed", attributes));
        assertEquals(Arrays.asList("Rights not acquired"), results);
    }

    @Test
    public void rightsChecksReportNotAcquired() throws Exception {
        String movie = tmp.newFile("movie.wvm").getPath();
        // A synchronous check answers before the constructor returns.
        new WidevineHandler(context, movie, true, true, listener);
        assertEquals(Arrays.asList("Rights is not acquired"), results);

        // Without the second flag the check runs in the background, so the test waits for its
        // answer.
        new WidevineHandler(context, movie, true, listener);
        Await.until(() -> results.size() == 2, 5000);
        assertEquals("Rights is not acquired", results.get(1));
    }

    @Test
    public void unreadableFileIsReportedWithoutRequest() {
        new WidevineHandler(context, "/no/such/movie.wvm", listener);
        shadowOf(Looper.getMainLooper()).idle();
        // A missing file gets a message with the path in curly single quotes, and the test checks
        // that only one result arrives.
        assertEquals(Arrays.asList("Unable to acquire rights for \u2018/no/such/movie.wvm\u2019: File I/O error"),
                results);
    }

    @Test
    public void widevineIsTheCaseSensitiveWvmSuffix() {
        // Only a path ending exactly in lowercase ".wvm" counts, so upper case or a trailing query
        // string is rejected.
        assertTrue(WidevineHandler.isWidevine(Uri.parse("http://host/a.wvm")));
        assertFalse(WidevineHandler.isWidevine("http://host/a.WVM"));
        assertFalse(WidevineHandler.isWidevine("http://host/a.wvm?x=1"));
    }
}
