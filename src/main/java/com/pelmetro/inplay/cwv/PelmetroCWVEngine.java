/*
 * Drives playback of DRM-protected video in a VideoView: it acquires rights through the platform
 * DrmManagerClient, then plays a URI, and separately fetches a JSON list of subtitle tracks and
 * feeds chosen captions into a SubtitleDisplay. init must run first, because it stores the
 * context, keys, custom user data and video view that obtainRights and the playback methods read.
 * Rights results come back through a RightsCallback and, when a StatusListener is set, also as
 * numbered errors. Subtitles take two steps: getAvailableSubtitles(String, ...) loads and parses
 * the track list and creates the caption loader, and only after that can setSubtitle fetch one
 * track's cues.
 */
package com.pelmetro.inplay.cwv;

import android.content.Context;
import android.drm.DrmErrorEvent;
import android.drm.DrmInfoEvent;
import android.drm.DrmInfoRequest;
import android.drm.DrmManagerClient;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.widget.VideoView;

import com.pelmetro.inplay.StatusListener;
import com.pelmetro.inplay.subtitles.CaptionLoader;
import com.pelmetro.inplay.subtitles.SubtitleCue;
import com.pelmetro.inplay.subtitles.SubtitleDisplay;
import com.pelmetro.inplay.subtitles.SubtitleTrack;
import com.pelmetro.inplay.utils.LogUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Provides DRM/CWV support for the Android player.
 * 
 */
public class PelmetroCWVEngine {
    private static final String TAG = "PelmetroCWVEngine";

    /**
     * Tells a SubtitleCallback whether the track list failed to download (LOAD_ERROR) or failed to
     * parse as JSON (PARSE_ERROR).
     */
    public enum SubtitleError {
        LOAD_ERROR, PARSE_ERROR
    }

    public interface SubtitleCallback {
        public void onSubtitlesLoaded();

        public void onSubtitlesError(SubtitleError code, String message);
    }

    // *** TYPES *** //

    public interface RightsCallback {
        /**
         * Called when rights are successfully acquired.
         */
        public void onRightsAcquired(String uri);

        /**
         * Called if an error has occurred during rights request.
         */
        public void onRightsError(int code, String message);
    }

    // *** CONSTANTS *** //

    public static final int ACQUIRE_RIGHTS_FAILED = 1002;

    /**
     * Application context kept from init; each rights request builds its own DrmManagerClient on
     * it.
     */
    private Context appContext;
    private String drmServerKey;

    /**
     * Grows with every successful parse and is never cleared here, so loading the list twice adds
     * the tracks twice. setAvailableSubtitles replaces it outright.
     */
    private ArrayList<SubtitleTrack> availableSubtitles = new ArrayList<SubtitleTrack>();

    private StatusListener statusListener;
    private String portalKey;
    private SubtitleDisplay subtitleController;
    /**
     * Created only once a track list has parsed in full. setSubtitle needs it before it can fetch
     * a track's captions.
     */
    private CaptionLoader subtitleLoader;
    private String customUserData;
    private VideoView videoView;

    /**
     * Set by every branch of the DRM error listener and reset at the start of each obtainRights
     * call.
     */
    private boolean rightsError = false;

    /**
     * Downloads the track list asynchronously. On success the body goes to parseSubtitles; on
     * failure the callback gets LOAD_ERROR with the response body as its message.
     */
    private void loadSubtitles(String uri, final SubtitleCallback callback) {
        new AsyncHttpClient().get(uri, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                parseSubtitles(responseString, callback);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                LogUtils.e(TAG, "Failed to load subtitles: " + responseString, throwable);
                callback.onSubtitlesError(SubtitleError.LOAD_ERROR, responseString);
            }
        });
    }

    private void parseSubtitles(String response, final SubtitleCallback callback) {
        try {
            // Parse JSON
            JSONObject json = new JSONObject(response);

            // Expects an object with a "subtitles" array whose entries each have the string fields
            // name, lang and uri. A missing field throws JSONException and ends the parse with
            // PARSE_ERROR, but tracks added before it stay in the list.
            JSONArray subtitles = json.getJSONArray("subtitles");
            int count = subtitles.length();
            for (int i = 0; i < count; i++) {
                JSONObject subtitle = subtitles.getJSONObject(i);

                SubtitleTrack track = new SubtitleTrack(subtitle.getString("name"),
                        subtitle.getString("lang"), subtitle.getString("uri"));

                availableSubtitles.add(track);
            }

            // Reached only after every entry has parsed, so a parse error leaves subtitleLoader as
            // it was.
            subtitleLoader = new CaptionLoader();

            callback.onSubtitlesLoaded();
        } catch (JSONException e) {
            callback.onSubtitlesError(SubtitleError.PARSE_ERROR, e.getLocalizedMessage());
        }
    }

    /**
     * Returns the field itself, so tracks the caller adds or removes are seen by the engine too.
     */
    public ArrayList<SubtitleTrack> getAvailableSubtitles() {
        return availableSubtitles;
    }

    /**
     * The display is stored before the download starts, so it is set even when loading later
     * fails.
     */
    public void getAvailableSubtitles(String jsonUrl, final SubtitleDisplay subtitleDisplay,
            final SubtitleCallback callback) {
        this.subtitleController = subtitleDisplay;

        loadSubtitles(jsonUrl, callback);
    }

    /**
     * Returns current video playback position (seek).
     * 
     * @return Current player seek in milliseconds or -1 if player is not found.
     */
    public int getCurrentPosition() {
        // -1 means init has not yet supplied a video view.
        return videoView != null ? videoView.getCurrentPosition() : -1;
    }

    /**
     * Requests rights for the specified movie URI using the widevine:// scheme.
     * 
     * @param uri Widevine movie URI.
     * @param callback Callback for the rights result.
     */
    public void getStreamURL(String uri, RightsCallback callback) {
        String uriWithoutScheme = uri;
        if (uriWithoutScheme.indexOf("http://") == 0) {
            uriWithoutScheme = uriWithoutScheme.replace("http://", "");
        }

        if (uri.indexOf("https://") == 0) {
            uriWithoutScheme = uri.replace("https://", "");
        }

        obtainRights("widevine://" + uriWithoutScheme, callback);
    }

    /**
     * Initializes PelmetroCWVEngine.
     * 
     * @param context Player's context.
     * @param drmServerKey DRM server key.
     * @param portalKey Portal key.
     * @param customUserData Custom user data JSON.
     * @param videoView Player's video view.
     */
    public void init(Context context, String drmServerKey, String portalKey, String customUserData,
            VideoView videoView) {
        // Keeps the application context rather than the caller's context, so the engine does not
        // hold on to an Activity.
        appContext = context.getApplicationContext();
        this.drmServerKey = drmServerKey;
        this.portalKey = portalKey;
        this.customUserData = customUserData;
        this.videoView = videoView;
    }

    /**
     * Requests rights for the specified URI and fires an event when rights acquisition is
     * complete.
     * 
     * @param assetUri The URI.
     * @param callback The callback object.
     */
    public void obtainRights(final String assetUri, final RightsCallback callback) {
        // A new client is made for each request, and its listeners capture this call's callback
        // and asset URI.
        DrmManagerClient drmManagerClient = new DrmManagerClient(appContext);

        rightsError = false;

        drmManagerClient
                .setOnErrorListener(new DrmManagerClient.OnErrorListener() {

                    @Override
                    public void onError(DrmManagerClient client, DrmErrorEvent event) {
                        String message;
                        // Each error type gets its own message and its own numeric code for the
                        // status listener; every branch calls the rights callback first.
                        switch (event.getType()) {
                            case DrmErrorEvent.TYPE_RIGHTS_NOT_INSTALLED:
                                rightsError = true;
                                message = "Rights not installed";
                                callback.onRightsError(event.getType(), message);
                                if (statusListener != null) {
                                    statusListener.onError(9, message);
                                }
                                break;
                            case DrmErrorEvent.TYPE_NOT_SUPPORTED:
                                rightsError = true;
                                message = "Response from the server cannot be handled by the DRM plug-in (agent)";
                                callback.onRightsError(event.getType(), message);
                                if (statusListener != null) {
                                    statusListener.onError(10, message);
                                }
                                break;
                            case DrmErrorEvent.TYPE_NO_INTERNET_CONNECTION:
                                rightsError = true;
                                message = "An Internet connection is not available and no attempt can be made to renew rights.";
                                callback.onRightsError(event.getType(), message);
                                if (statusListener != null) {
                                    statusListener.onError(5, message);
                                }
                                break;
                            case DrmErrorEvent.TYPE_PROCESS_DRM_INFO_FAILED:
                                rightsError = true;

                                // Only this branch logs the platform's own event message.
                                Log.i("ErrorEvent", event.getMessage());
                                message = "Failed to process DRM information. Please check Internet connection, portal and licence server information";
                                callback.onRightsError(event.getType(), message);
                                if (statusListener != null) {
                                    statusListener.onError(6, message);
                                }
                                break;
                            case DrmErrorEvent.TYPE_ACQUIRE_DRM_INFO_FAILED:
                                rightsError = true;
                                message = "DRM content not found";
                                callback.onRightsError(event.getType(), message);
                                if (statusListener != null) {
                                    statusListener.onError(4, message);
                                }
                                break;
                            default:
                                rightsError = true;
                                message = "Unknown DRM error " + event.getMessage();
                                callback.onRightsError(event.getType(), message);
                                if (statusListener != null) {
                                    statusListener.onError(8, message);
                                }
                        }
                    }
                });

        // Created on the thread that calls obtainRights, which therefore needs a Looper. Success
        // is posted back to that thread, while error callbacks run on whatever thread the DRM
        // client delivers them on.
        final Handler callbackHandler = new Handler();
        drmManagerClient.setOnInfoListener(new DrmManagerClient.OnInfoListener() {

            @Override
            public void onInfo(DrmManagerClient client, DrmInfoEvent event) {
                Log.d(TAG,
                        "Real acquire rights result:" + event.getType()
                                + (event.getType() == DrmInfoEvent.TYPE_RIGHTS_INSTALLED ? "(ok)" : "(fail)"));

                // Only TYPE_RIGHTS_INSTALLED leads to a callback; other info events are logged and
                // then dropped.
                if (event.getType() == DrmInfoEvent.TYPE_RIGHTS_INSTALLED) {
                    callbackHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onRightsAcquired(assetUri);
                        }
                    });
                }
            }
        });

        // The request carries the server and portal keys from init, the asset URI, the device
        // serial and a fixed minimum-adaption value.
        DrmInfoRequest infoRequest = new DrmInfoRequest(
                DrmInfoRequest.TYPE_RIGHTS_ACQUISITION_INFO, "video/wvm");
        infoRequest.put("WVDRMServerKey", drmServerKey);
        infoRequest.put("WVPortalKey", portalKey);
        infoRequest.put("WVAssetURIKey", assetUri);
        infoRequest.put("WVDeviceIDKey", Build.SERIAL);
        infoRequest.put("WVMinimumAdaption", "6000");

        String customDataStr = this.customUserData;

        // When init received null custom data, a default JSON object with fixed fields is sent in
        // its place.
        if (customDataStr == null) {
            // Build a default custom data JSON object.
            JSONObject customData = new JSONObject();
            try {
                customData.put("WVCustomUserToken", "WVCustomUserToken");
                customData.put("WVCustomProductId", "");
            } catch (JSONException ex) {
                Log.wtf(TAG, "Failed to put custom parameters.", ex);
                // A JSON failure is rethrown unchecked, which ends obtainRights before any request
                // is sent.
                throw new RuntimeException("Failed to set custom parameters in JSON", ex);
            }

            customDataStr = customData.toString();
        }
        infoRequest.put("WVCAUserDataKey", customDataStr);

        // acquireRights returns only a synchronous status; the outcome of the request arrives
        // later through the listeners set above.
        int result = drmManagerClient.acquireRights(infoRequest);

        // A synchronous failure reports ACQUIRE_RIGHTS_FAILED to the callback and code 7 to the
        // status listener.
        if (result != DrmManagerClient.ERROR_NONE) {
            callback.onRightsError(PelmetroCWVEngine.ACQUIRE_RIGHTS_FAILED,
                    "AcquireRightsResult failed: unknown error");

            if (statusListener != null) {
                statusListener.onError(7, "Acquire rights failed");
            }
        }
    }

    /**
     * Starts the subtitle display, if one is set.
     */
    public void onStart() {
        // Does nothing until getAvailableSubtitles has stored a display.
        if (subtitleController != null) {
            subtitleController.startPolling();
        }
    }

    public void onStop() {
        if (subtitleController != null) {
            subtitleController.stop();
        }
    }

    /**
     * Pauses playback.
     */
    public void pause() {
        if (videoView != null) {
            videoView.pause();        
        }
    }

    /**
     * Starts from position 0.
     */
    public void playVideo(final String uri) {
        playVideo(uri, 0);
    }

    /**
     * Plays the video at the specified URI from the given position.
     * 
     * @param uri Video URI.
     * @param seek Start position in milliseconds.
     */
    public void playVideo(final String uri, final int seek) {
        // A null URI plays nothing and is reported with the same code 7 and message as a
        // synchronous rights failure in obtainRights.
        if (uri == null) {
            if (statusListener != null)
            	statusListener.onError(7, "Acquire rights failed");
        } else {
            // play video at specified seek
            if (videoView != null) {
                // Any exception from setting the URI or seeking is caught and dropped, so in that
                // case onPlayerReady is not called and no error reaches the listener.
                try {
                    videoView.setVideoURI(Uri.parse(uri));
                    // The video is positioned but not started here; resume() is what calls start.
                    videoView.seekTo(seek);
                    if (statusListener != null)
                    	statusListener.onPlayerReady();
                } catch (Exception e) {
                }
            }
        }
    }

    public void resume() {
        if (videoView != null) {
            videoView.start();
        }
    }

    public void seek(int seek) {
        if (videoView != null) {
            videoView.seekTo(seek);
        }
    }

    /**
     * Replaces the list with the caller's own instance, and later parses add to that instance.
     */
    public void setAvailableSubtitles(ArrayList<SubtitleTrack> availableSubtitles) {
        this.availableSubtitles = availableSubtitles;
    }

    public void setStatusListener(StatusListener statusListener) {
        this.statusListener = statusListener;
    }

    /**
     * Turns on subtitles of the specified track, or turns them off.
     * 
     * @param subtitle Subtitle track, or <code>null</code> to turn subtitles off.
     */
    public void setSubtitle(SubtitleTrack subtitle) {
        // null only disables the display. A track first has its captions fetched from its uri.
        if (subtitle == null) {
            subtitleController.setEnabled(false);
        } else {
            // Captions load asynchronously, and the display is enabled only once they arrive. A
            // failed fetch is just logged and leaves the display as it was.
            subtitleLoader.fetchCaptions(subtitle.uri, new com.pelmetro.inplay.subtitles.SubtitleCallback() {

                @Override
                public void onCaptionsLoaded(List<SubtitleCue> subtitles) {
                    subtitleController.setEnabled(true);
                    subtitleController.setSubtitles(subtitles, 0L, videoView);

                    // Restarts polling on the display once the new cues are in place.
                    onStart();
                }

                @Override
                public void onLoadFailed(int code) {
                    LogUtils.e(TAG, "Failed to process subtitles " + code);
                }
            });
        }
    }


    /**
     * Stops player playback.
     */
    public void stop() {
        if (videoView != null) {
            videoView.stopPlayback();
        }
    }
}
