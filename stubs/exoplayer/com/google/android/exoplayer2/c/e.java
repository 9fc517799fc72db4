// Stand-in for the customized ExoPlayer build: DrmInitData and its SchemeData (a).
package com.google.android.exoplayer2.c;

import java.util.UUID;

public final class e {
    private final a[] schemeDatas;

    public e(a... schemeDatas) {
        this.schemeDatas = schemeDatas;
    }

    /** The scheme data for a DRM scheme, or null. */
    public a a(UUID uuid) {
        for (a schemeData : schemeDatas) {
            if (uuid.equals(schemeData.a)) {
                return schemeData;
            }
        }
        return null;
    }

    public static final class a {
        public final UUID a;
        public final byte[] b;
        public final String c;
        public final boolean d;

        public a(UUID uuid, String mimeType, byte[] data, boolean requiresSecureDecryption) {
            this.a = uuid;
            this.c = mimeType;
            this.b = data;
            this.d = requiresSecureDecryption;
        }
    }
}
