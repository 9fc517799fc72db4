/*
 * Fetches DRM licenses and provisioning responses over HTTP for the player. For a key request, a
 * configured securityUrl first triggers a version read from serverUrl; if the version is at least
 * 4.0, a security init call returns a session id, which is appended as "it" when serverUrl already
 * has a query string. These calls run on every key request that has securityUrl set, even when the
 * request's own default URL ends up being used. Provisioning posts to the request's default URL
 * with the request data attached as a signedRequest parameter.
 */
package com.pelmetro.inplay.mwv;

import android.annotation.TargetApi;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.exoplayer2.drm.ExoMediaDrm;
import com.google.android.exoplayer2.drm.MediaDrmCallback;
import com.pelmetro.inplay.utils.HttpUtils;

import java.util.UUID;

/**
 * A {@link MediaDrmCallback} that talks to an HTTP license server.
 */
@TargetApi(18)
public class MwvMediaDrmCallback implements MediaDrmCallback {
  /**
   * Passed unchanged as the timeout of every key request post; provisioning uses
   * provisionTimeoutMs instead.
   */
  private final int keyRequestTimeoutMs = -1;
  /**
   * Body of the security init call, sent as null when unset.
   */
  private final String securityData;
  private final int provisionTimeoutMs = 3000;
  private String serverUrl;
  /**
   * When non-null, turns on the version check and security init in executeKeyRequest.
   */
  private String securityUrl;
  String tag = "MWVMediaDrmCallback";

    /**
     * @param defaultUrl The default license server URL.
     */
  public MwvMediaDrmCallback(String defaultUrl) {
    this.serverUrl = defaultUrl;
    this.securityUrl = null;
    this.securityData = null;

  }

  public MwvMediaDrmCallback(String defaultUrl, String securityUrl) {
    this.serverUrl = defaultUrl;
    this.securityUrl = securityUrl;
    this.securityData = null;

  }

    public MwvMediaDrmCallback(String defaultUrl, String securityUrl, String securityData) {
        this.serverUrl = defaultUrl;
        this.securityUrl = securityUrl;
      this.securityData = securityData;

    }

  private boolean isDebugLoggable(){
    return Log.isLoggable(tag, Log.DEBUG);
  }


    @Override
    public byte[] executeKeyRequest(UUID uuid, ExoMediaDrm.KeyRequest keyRequest) throws Exception {

      String sessionUrl = serverUrl;
      if (this.securityUrl != null) {
        double version = HttpUtils.executeGet(serverUrl);

        // Example: a reported 4.0 or 4.2 starts a security init, while 3.9 keeps the plain
        // serverUrl.
        if (Double.compare(version, 4.0) >= 0) {
          // Encoded with the platform default charset.
          byte[] message = this.securityData == null ? null : this.securityData.getBytes();

          String sessionId = HttpUtils.executeSecurityInit(this.securityUrl, message, null);

          // The session id is added only when serverUrl already has a query string, and only to
          // this request's URL, so each key request carries its own session id.
          if (serverUrl.contains("?"))
          {
            sessionUrl = serverUrl + "&it=" + sessionId;
          }
      }
      }



      String url = keyRequest.getDefaultUrl();

        // TextUtils.isEmpty covers both null and "", so sessionUrl is only the fallback for
        // requests without a URL of their own.
        if (TextUtils.isEmpty(url)) {
          url = sessionUrl;
        }

        if (isDebugLoggable()) {
            Log.d(tag, "License Server Url: " + url);
        }

        return HttpUtils.executePost(url, keyRequest.getData(), null, keyRequestTimeoutMs);
    }

    @Override
    public byte[] executeProvisionRequest(UUID uuid, ExoMediaDrm.ProvisionRequest request) throws Exception {
        // The request data is turned into text with the default charset and appended as is; the
        // post itself has no body.
        String url = request.getDefaultUrl() + "&signedRequest=" + new String(request.getData());
        return HttpUtils.executePost(url, null, null, provisionTimeoutMs);
    }
}
