// Stand-in for the customized ExoPlayer build: the framework MediaDrm. Nothing is decrypted: a key request carries the
// scheme data (the PSSH) and the default URL is empty; a key response is kept as the key set id.
package com.google.android.exoplayer2.c;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.drm.ExoMediaDrm;

import java.util.UUID;

public final class l implements ExoMediaDrm<k> {

    private l() {
    }

    public static l a(UUID uuid) throws r {
        if (!C.WIDEVINE_UUID.equals(uuid)) {
            throw new r("Unsupported DRM scheme: " + uuid);
        }
        return new l();
    }

    /** Release. */
    public void c() {
    }

    @Override
    public KeyRequest getKeyRequest(byte[] initData, String mimeType, int keyType) {
        return new KeyRequest(initData, "");
    }

    @Override
    public byte[] provideKeyResponse(byte[] response) {
        return response;
    }
}
