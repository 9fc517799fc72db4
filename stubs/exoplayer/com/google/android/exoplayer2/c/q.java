// Stand-in for the customized ExoPlayer build: the offline licence helper: a(e) requests an offline licence
// synchronously and returns its key set id.
package com.google.android.exoplayer2.c;

import com.google.android.exoplayer2.drm.ExoMediaDrm;
import com.google.android.exoplayer2.drm.MediaDrmCallback;

import java.util.HashMap;
import java.util.UUID;

public final class q<T extends k> {
    private final UUID uuid;
    private final ExoMediaDrm<T> mediaDrm;
    private final MediaDrmCallback callback;

    /**
     * optionalKeyRequestParameters is ignored; ExoPlayer's OfflineLicenseHelper sends it with each
     * key request.
     */
    public q(UUID uuid, ExoMediaDrm<T> mediaDrm, MediaDrmCallback callback,
             HashMap<String, String> optionalKeyRequestParameters) {
        this.uuid = uuid;
        this.mediaDrm = mediaDrm;
        this.callback = callback;
    }

    public synchronized byte[] a(e drmInitData) throws f.a {
        e.a schemeData = drmInitData.a(uuid);
        if (schemeData == null) {
            throw new f.a(new IllegalArgumentException("No scheme data for " + uuid));
        }
        try {
            return mediaDrm.provideKeyResponse(callback.executeKeyRequest(uuid,
                    mediaDrm.getKeyRequest(schemeData.b, schemeData.c, 2)));
        } catch (Exception error) {
            throw new f.a(error);
        }
    }
}
