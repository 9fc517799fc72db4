// Stand-in for the customized ExoPlayer build: the MediaDrm interface with its requests.
package com.google.android.exoplayer2.drm;

import com.google.android.exoplayer2.c.k;

public interface ExoMediaDrm<T extends k> {

    KeyRequest getKeyRequest(byte[] initData, String mimeType, int keyType);

    /** Returns the key set id (used for offline keys). */
    byte[] provideKeyResponse(byte[] response);

    /** A request's data and the URL it is meant for. */
    class Request {
        private final byte[] data;
        private final String defaultUrl;

        Request(byte[] data, String defaultUrl) {
            this.data = data;
            this.defaultUrl = defaultUrl;
        }

        public byte[] getData() {
            return data;
        }

        public String getDefaultUrl() {
            return defaultUrl;
        }
    }

    final class KeyRequest extends Request {
        public KeyRequest(byte[] data, String defaultUrl) {
            super(data, defaultUrl);
        }
    }

    final class ProvisionRequest extends Request {
        public ProvisionRequest(byte[] data, String defaultUrl) {
            super(data, defaultUrl);
        }
    }
}
