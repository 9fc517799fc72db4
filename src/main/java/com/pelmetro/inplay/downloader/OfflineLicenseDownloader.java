/*
 * Acquires offline DRM licences for DASH content and looks them up later by the content's PSSH
 * data. acquireOfflineKey loads a remote manifest and reads its init data. It then gets a key set
 * id through drmSessionManager, built on MwvMediaDrmCallback, and stores the id Base64-encoded in
 * the "LSKey" preferences under the Base64 PSSH. getOfflineLicenseKeySetId rebuilds the same
 * preference key from a local manifest and returns the stored bytes, or an empty array when none
 * are found. LaunchProvision sends a provisioning request through the same static
 * drmSessionManager field.
 */
package com.pelmetro.inplay.downloader;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.util.Base64;
import android.util.Log;

import com.google.android.exoplayer2.b_2;
import com.google.android.exoplayer2.c.e;
import com.google.android.exoplayer2.c.f;
import com.google.android.exoplayer2.c.k;
import com.google.android.exoplayer2.c.l;
import com.google.android.exoplayer2.c.q;
import com.google.android.exoplayer2.c.r;
import com.google.android.exoplayer2.d.d.h;
import com.google.android.exoplayer2.j.j;
import com.google.android.exoplayer2.j.s;
import com.google.android.exoplayer2.j.v;
import com.google.android.exoplayer2.j.w;
import com.google.android.exoplayer2.k.ad;
import com.google.android.exoplayer2.source.dash.DashUtil;
import com.google.android.exoplayer2.source.dash.manifest.AdaptationSet;
import com.pelmetro.inplay.mwv.MwvMediaDrmCallback;
import com.pelmetro.inplay.utils.SecurityUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

public class OfflineLicenseDownloader {
    public static final String LOG_TAG = "OfflineLSDownloader";
    private static final String SESSION_NAME = "INPLAYOffline";

    /**
     * Shared by acquireOfflineKey and LaunchProvision; each call assigns a new instance before
     * using it.
     */
    private static q<k> drmSessionManager;
    /**
     * Built once with SESSION_NAME; acquireOfflineKey takes a new dataSource from it on every
     * call.
     */
    private static s dataSourceFactory = new s(SESSION_NAME);

    /**
     * Reads the init data of the first representation; any exception, such as one from an empty
     * list, yields null.
     */
    private e getDrmInitData(AdaptationSet adaptationSet) {
        try {
            return adaptationSet.representations.get(0).format.drmInitData;
        } catch (Exception e) {
            // NULL DATA
        }
        return null;
    }

    private static boolean isLogEnabled() {
        return Log.isLoggable(LOG_TAG, Log.DEBUG);
    }

    /**
     * Prefix checks, so a type followed by parameters such as codecs still matches; a null
     * mimeType throws.
     */
    private static boolean isWebmMimeType(String mimeType) {
        return mimeType.startsWith("video/webm")
                || mimeType.startsWith("audio/webm")
                || mimeType.startsWith("application/webm");
    }

    /**
     * Token placeholder used when tokenString is null or empty.
     */
    private static final String EMPTY_KEY_DATA = "[]";
    private static final String PROVISION_REQUEST = "provision";

    public static boolean acquireOfflineKey(String url, String licenseUrl, Context context , String tokenString) {

        // The whole body runs only when ad.a_4 is at least JELLY_BEAN_MR2; otherwise false is
        // returned.
        if (ad.a_4 >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            try {
                String tokenData = tokenString;
                if (tokenData == null || tokenData.isEmpty()) {
                    tokenData = EMPTY_KEY_DATA;
                }


                // Drops the query string, e.g. "a/lic?x=1" becomes "a/lic". A '?' at index 0, or
                // no '?', leaves the URL unchanged, and a null licenseUrl yields the text "null"
                // in initUrl.
                String baseUrl = licenseUrl;
                if (licenseUrl != null) {
                    if (licenseUrl.indexOf("?")>0) {
                        baseUrl = licenseUrl.substring(0, licenseUrl.indexOf("?"));
                    }
                }

                String deviceId = SecurityUtils.getDeviceId(context);
                String inplayVer = SecurityUtils.getINPLAYVer();

                // With baseUrl "a/lic" this gives "a/lic/init?clientid=<id>&ver=<ver>"; the values
                // are appended without URL encoding.
                String initUrl = baseUrl + "/init" + "?clientid=" + deviceId + "&ver=" + inplayVer;


                // The callback gets the full licenseUrl, query included, next to the derived
                // initUrl and the token.
                MwvMediaDrmCallback drmCallback = new MwvMediaDrmCallback(licenseUrl, initUrl, tokenData);

                drmSessionManager = new q<>(b_2.bi, l.a(b_2.bi), drmCallback, null);


                final w dataSource = dataSourceFactory.b();

                // The manifest is loaded, and init data is then read from its first period; I/O
                // failures end in the IOException catch and a false result.
                e drmInitData = DashUtil.loadDrmInitData(dataSource,
                        DashUtil.loadManifest(dataSource, Uri.parse(url)).getPeriod(0));
                // A manifest without DRM init data has no licence to acquire.
                if (drmInitData == null) {
                    return false;
                }

                // A null or empty result counts as failure and falls through to return false.
                byte[] keySetId = drmSessionManager.a(drmInitData);

                if (keySetId != null && keySetId.length != 0) {

                    // The PSSH bytes for b_2.bi become the preference key, matching what
                    // getOfflineLicenseKeySetId computes for the same content.
                    byte[] pssh = drmInitData.a(b_2.bi).b;
                    if (ad.a_4 < Build.VERSION_CODES.LOLLIPOP) {
                        // Below API 21, use the scheme-specific data extracted from the PSSH atom.
                        byte[] psshData = h.a(pssh, b_2.bi);
                        if (psshData != null) {
                            pssh = psshData;
                        }
                    }
                    // Newlines are stripped from the key so lookup strings match exactly; the
                    // value keeps the encoder's newlines, which Base64.decode accepts.
                    String psshKey = Base64.encodeToString(pssh, Base64.DEFAULT).replace("\n", "");

                    String keySetIdStr = Base64.encodeToString(keySetId, Base64.DEFAULT);
                    // getOfflineLicenseKeySetId reads the same "LSKey" file with the same mode.
                    SharedPreferences pref = context.getSharedPreferences("LSKey", Context.MODE_MULTI_PROCESS);

                    SharedPreferences.Editor ed = pref.edit();
                    ed.putString(psshKey, keySetIdStr);
                    ed.apply();

                    return true;
                }

            } catch (f.a e) {
                // Every caught error is logged and ends with false, as do an empty key set id and
                // a failed ad.a_4 check.
                Log.e(LOG_TAG, "Error acquireOfflineKey: " + e);
            } catch (r e) {
                Log.e(LOG_TAG, "Error acquireOfflineKey: " + e);
            } catch (InterruptedException e) {
                Log.e(LOG_TAG, "Error acquireOfflineKey: " + e);
            } catch (IOException e) {
                Log.e(LOG_TAG, "Error acquireOfflineKey: " + e);
            }
        }
        return false;
    }


    /**
     * Returns an empty array, never null, when the manifest can't be read, has no matching init
     * data, or no key is stored.
     */
    public static byte[] getOfflineLicenseKeySetId(String fileUrl, Context context) {
        byte[] keySetId = new byte[0];
        try {


            j dataSource = new v().a();
            e drmInitData = DashUtil.loadDrmInitData(dataSource,
                    DashUtil.loadManifest(dataSource, Uri.parse(fileUrl.replace("file://",""))).getPeriod(0));

            // A manifest without init data for the scheme has no stored key.
            if (drmInitData == null || drmInitData.a(b_2.bi) == null) {
                return keySetId;
            }
            byte[] pssh = drmInitData.a(b_2.bi).b;
            if (ad.a_4 < Build.VERSION_CODES.LOLLIPOP) {
                // Below API 21, use the scheme-specific data extracted from the PSSH atom.
                byte[] psshData = h.a(pssh, b_2.bi);
                if (psshData != null) {
                    pssh = psshData;
                }
            }

            String psshKey = Base64.encodeToString(pssh, Base64.DEFAULT).replace("\n", "");


            if (isLogEnabled()) {
                Log.d(LOG_TAG, "Checking Offline DRM key status for " + fileUrl);
            }

            SharedPreferences pref = context.getSharedPreferences("LSKey", Context.MODE_MULTI_PROCESS);

            // The empty default means no key is stored; a stored value is decoded back to the
            // bytes saved by acquireOfflineKey.
            String keySetIdStr = pref.getString(psshKey, "");

            if (!("".equals(keySetIdStr))) {
                if (isLogEnabled()) {
                    Log.i(LOG_TAG, "Found the offline key!");
                }
                keySetId = Base64.decode(keySetIdStr, Base64.DEFAULT);
            }


        } catch (FileNotFoundException | IndexOutOfBoundsException e) {
            Log.e(LOG_TAG, "EXCEPTION while retrieving file '" + fileUrl + "'", e.getCause());
        } catch (IOException e) {
            if (isLogEnabled()) {
                Log.d(LOG_TAG, "DASH rethrowing " + e.getCause());
            }
        } catch (InterruptedException e) {
            Log.e(LOG_TAG, "Error getOfflineLicenseKeySetId: " + e);
        }

        return keySetId;
    }

    /**
     * Each call rereads the local manifest through getOfflineLicenseKeySetId, so the check costs
     * file I/O.
     */
    public static boolean isOfflineKeyAvailable(String fileUrl, Context context) {
        byte[] keySetId = getOfflineLicenseKeySetId(fileUrl, context);

        return keySetId != null && keySetId.length != 0;
    }

    /**
     * Sends a provisioning request. The init data is the bytes of "provision" rather than real
     * scheme data, and the callback gets only the license URL. Returns true only if the DRM scheme
     * is supported and the request completes without f.a.
     */
    public static boolean LaunchProvision(String licenseUrl){
        MwvMediaDrmCallback drmCallback = new MwvMediaDrmCallback(licenseUrl);
        try {
            drmSessionManager = new q<>(b_2.bi, l.a(b_2.bi), drmCallback, null);

        } catch (r e) {
            if (isLogEnabled()) {
                Log.e(LOG_TAG, "Error doProvision: " + e);
            }
            return false;
        }
        e drmInitData = new e(new e.a[] {new e.a(b_2.bi, "video/avc", PROVISION_REQUEST.getBytes(), true)});
        boolean ret = false;
        try {
            drmSessionManager.a(drmInitData);
            ret = true;
        } catch (f.a e) {
            if (isLogEnabled()) {
                Log.e(LOG_TAG, "Error doProvision: " + e);
            }
        }
        return ret;
    }
}
