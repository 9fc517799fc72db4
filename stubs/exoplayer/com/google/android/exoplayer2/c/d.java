// Stand-in for the customized ExoPlayer build: the DRM session manager. The player hands it the manifest's DrmInitData
// off the main thread; it sends a key request through the MediaDrmCallback unless a key set id
// was given through a(int, byte[]).
package com.google.android.exoplayer2.c;

import android.os.Handler;

import com.google.android.exoplayer2.drm.ExoMediaDrm;
import com.google.android.exoplayer2.drm.MediaDrmCallback;

import java.util.HashMap;
import java.util.UUID;

public class d<T extends k> {

    /** The DRM event listener. */
    public interface a {
        void onDrmKeysLoaded();

        void onDrmSessionManagerError(Exception e);
    }

    private final UUID uuid;
    private final ExoMediaDrm<T> mediaDrm;
    private final MediaDrmCallback callback;
    private final Handler eventHandler;
    private final a eventListener;
    private volatile byte[] offlineLicenseKeySetId;

    public d(UUID uuid, ExoMediaDrm<T> mediaDrm, MediaDrmCallback callback,
             HashMap<String, String> optionalKeyRequestParameters, Handler eventHandler,
             a eventListener, boolean multiSession, int initialDrmRequestRetryCount, int retries) {
        this.uuid = uuid;
        this.mediaDrm = mediaDrm;
        this.callback = callback;
        this.eventHandler = eventHandler;
        this.eventListener = eventListener;
    }

    /** Sets the mode and the offline key set id to use instead of a key request. */
    public void a(int mode, byte[] offlineLicenseKeySetId) {
        this.offlineLicenseKeySetId = offlineLicenseKeySetId;
    }

    /** Gets the keys for drmInitData; called off the main thread. */
    public void acquireKeys(e drmInitData) throws Exception {
        e.a schemeData = drmInitData.a(uuid);
        if (schemeData == null) {
            return;
        }
        try {
            if (offlineLicenseKeySetId == null) {
                mediaDrm.provideKeyResponse(callback.executeKeyRequest(uuid,
                        mediaDrm.getKeyRequest(schemeData.b, schemeData.c, 1)));
            }
        } catch (final Exception error) {
            if (eventHandler != null && eventListener != null) {
                eventHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        eventListener.onDrmSessionManagerError(error);
                    }
                });
            }
            throw error;
        }
        if (eventHandler != null && eventListener != null) {
            eventHandler.post(new Runnable() {
                @Override
                public void run() {
                    eventListener.onDrmKeysLoaded();
                }
            });
        }
    }
}
