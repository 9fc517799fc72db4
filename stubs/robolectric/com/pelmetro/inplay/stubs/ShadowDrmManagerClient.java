package com.pelmetro.inplay.stubs;

import android.content.ContentValues;
import android.drm.DrmErrorEvent;
import android.drm.DrmInfoRequest;
import android.drm.DrmManagerClient;
import android.drm.DrmStore;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stand-in for a device's classic Widevine DRM plug-in (the "Widevine DRM" engine behind
 * android.drm.DrmManagerClient), which Robolectric has no shadow for. The device has the plug-in,
 * but its licence server always refuses, so no rights are ever installed: rights checks answer
 * RIGHTS_NOT_ACQUIRED (a missing path is refused, as the framework does), an acquisition fails and tells the client's OnErrorListener
 * TYPE_RIGHTS_NOT_INSTALLED, there are no constraints, and removing rights succeeds.
 * Registered for every test run in src/test/resources/robolectric.properties.
 */
@Implements(DrmManagerClient.class)
public class ShadowDrmManagerClient {

    @RealObject
    private DrmManagerClient realClient;

    @Implementation
    protected String[] getAvailableDrmEngines() {
        return new String[] {"Widevine DRM"};
    }

    @Implementation
    protected int checkRightsStatus(String path, int action) {
        if (path == null || path.isEmpty()) {
            throw new IllegalArgumentException("Given path or action is not valid");
        }
        return DrmStore.RightsStatus.RIGHTS_NOT_ACQUIRED;
    }

    @Implementation
    protected ContentValues getConstraints(String path, int action) {
        return new ContentValues();
    }

    /**
     * The refusal reaches the error listener after this returns, from the main looper, as a
     * device's DRM event thread would deliver it.
     */
    @Implementation
    protected int acquireRights(DrmInfoRequest request) {
        final DrmManagerClient.OnErrorListener listener =
                ReflectionHelpers.getField(realClient, "mOnErrorListener");
        final int uniqueId = ReflectionHelpers.<Integer>getField(realClient, "mUniqueId");
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onError(realClient, new DrmErrorEvent(uniqueId,
                            DrmErrorEvent.TYPE_RIGHTS_NOT_INSTALLED, "Licence server refused the request"));
                }
            });
        }
        return DrmManagerClient.ERROR_UNKNOWN;
    }

    @Implementation
    protected int removeRights(String path) {
        return DrmManagerClient.ERROR_NONE;
    }

    @Implementation
    protected int removeAllRights() {
        return DrmManagerClient.ERROR_NONE;
    }
}
