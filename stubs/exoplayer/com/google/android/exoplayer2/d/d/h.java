// Stand-in for the customized ExoPlayer build: PSSH box utilities.
package com.google.android.exoplayer2.d.d;

import java.nio.ByteBuffer;
import java.util.UUID;

public final class h {
    private h() {
    }

    /** The scheme specific data of a PSSH box for uuid, or null. */
    public static byte[] a(byte[] atom, UUID uuid) {
        try {
            ByteBuffer buffer = ByteBuffer.wrap(atom);
            if (buffer.getInt() != atom.length || buffer.getInt() != 0x70737368) {
                return null;
            }
            int version = buffer.get();
            buffer.position(buffer.position() + 3);
            UUID systemId = new UUID(buffer.getLong(), buffer.getLong());
            if (version > 0) {
                buffer.position(buffer.position() + 16 * buffer.getInt());
            }
            byte[] data = new byte[buffer.getInt()];
            buffer.get(data);
            return uuid.equals(systemId) ? data : null;
        } catch (RuntimeException e) {
            return null;
        }
    }
}
