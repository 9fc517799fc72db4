// Stand-in for the customized ExoPlayer build: DASH utilities.
package com.google.android.exoplayer2.source.dash;

import android.net.Uri;

import com.google.android.exoplayer2.c.e;
import com.google.android.exoplayer2.j.j;
import com.google.android.exoplayer2.source.dash.manifest.AdaptationSet;
import com.google.android.exoplayer2.source.dash.manifest.DashManifest;
import com.google.android.exoplayer2.source.dash.manifest.Period;
import com.google.android.exoplayer2.source.dash.manifest.Representation;

import java.io.IOException;
import java.io.InputStream;

public final class DashUtil {
    private DashUtil() {
    }

    public static DashManifest loadManifest(j dataSource, Uri uri)
            throws IOException, InterruptedException {
        InputStream in = dataSource.open(uri);
        try {
            return DashManifest.parse(in, uri.toString());
        } finally {
            in.close();
        }
    }

    /** The first DrmInitData of the period's Representations, or null. */
    public static e loadDrmInitData(j dataSource, Period period)
            throws IOException, InterruptedException {
        // dataSource goes unused: where the manifest has no DrmInitData, ExoPlayer loads the
        // initialization segment to find it, but this stub returns null.
        for (AdaptationSet adaptationSet : period.adaptationSets) {
            for (Representation representation : adaptationSet.representations) {
                if (representation.format.drmInitData != null) {
                    return representation.format.drmInitData;
                }
            }
        }
        return null;
    }
}
