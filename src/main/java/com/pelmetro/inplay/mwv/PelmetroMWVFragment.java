package com.pelmetro.inplay.mwv;

import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.a.g;
import com.google.android.exoplayer2.af;
import com.google.android.exoplayer2.ag;
import com.google.android.exoplayer2.b_2;
import com.google.android.exoplayer2.c.d;
import com.google.android.exoplayer2.c.k;
import com.google.android.exoplayer2.c.l;
import com.google.android.exoplayer2.c.r;
import com.google.android.exoplayer2.f.f;
import com.google.android.exoplayer2.g_2;
import com.google.android.exoplayer2.h_2;
import com.google.android.exoplayer2.i.c;
import com.google.android.exoplayer2.i.e;
import com.google.android.exoplayer2.ideanovatech.CustomLoadControl;
import com.google.android.exoplayer2.j.j;
import com.google.android.exoplayer2.j.o;
import com.google.android.exoplayer2.j.q;
import com.google.android.exoplayer2.j.s;
import com.google.android.exoplayer2.j.w;
import com.google.android.exoplayer2.j_2;
import com.google.android.exoplayer2.k.ad;
import com.google.android.exoplayer2.k.h;
import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource;
import com.google.android.exoplayer2.source.dash.manifest.DashManifest;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.DefaultSsChunkSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.x;
import com.google.android.exoplayer2.y;
import com.pelmetro.inplay.PelmetroPlayerFragment;
import com.pelmetro.inplay.R;
import com.pelmetro.inplay.ErrorCategories;
import com.pelmetro.inplay.ErrorCodes;
import com.pelmetro.inplay.downloader.OfflineLicenseDownloader;
import com.pelmetro.inplay.b.SubtitlePreferences;
import com.pelmetro.inplay.sceneSeek.glide.ThumbnailTransform;
import com.pelmetro.inplay.sceneSeek.model.SceneSeekSegment;
import com.pelmetro.inplay.sceneSeek.parser.SceneSeekParser;
import com.pelmetro.inplay.sceneSeek.previewseekbar.loader.PreviewLoader;
import com.pelmetro.inplay.sceneSeek.previewseekbar.previewplayer.PreviewTimeBarLayout;
import com.pelmetro.inplay.a.SubtitleSettingsListener;
import com.pelmetro.inplay.a.SubtitleStyleParser;
import com.pelmetro.inplay.utils.LogUtils;
import com.pelmetro.inplay.utils.NetworkChangeReceiver;
import com.pelmetro.inplay.utils.ResUtils;
import com.pelmetro.inplay.utils.SecurityUtils;
import com.pelmetro.inplay.utils.SharedPrefsUtil;
import com.pelmetro.inplay.utils.TimeFormatter;
import com.pelmetro.inplay.utils.Track;
import com.pelmetro.logger.InShow;

import java.io.File;
import java.io.IOException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.URL;
import java.util.ArrayList;
import java.util.UUID;

import org.apache.log4j.Logger;

/**
 * Player fragment for DASH, SmoothStreaming, HLS and progressive content with DRM support.
 * This implementation is based on customized version of the ExoPlayer library
 */
public class PelmetroMWVFragment extends PelmetroPlayerFragment implements
        View.OnClickListener, PlayerControlView.VisibilityListener, x,
        NetworkChangeReceiver.NetworkStateReceiverListener {

    /**
     * These fields are static, so every instance shares them; prepareInstanceBundle overwrites
     * them each time a fragment is created through newInstance.
     */
    public static String licenseUrl = "drm_license_url";
    public static String contentUrl = "drm_content_url";

    /**
     * When true, createDrmSessionManager derives a token URL from the license URL; when false, it
     * sets tokenUrl to null.
     */
    public static boolean securityEnabled = false;

    /**
     * This is rewritten on every createDrmSessionManager call, either to null or to the license
     * URL's path plus the init query.
     */
    public static String tokenUrl = "device_security_token_url";
    public static String customData = "security_custom_data";
    public static String baseUrl = "drm_base_url";

    /**
     * This is passed as the last argument when the DRM session manager is constructed.
     */
    public static final int MAX_RETRIES = 3;
    private View controlsView;
    private ImageButton bigPlayPauseButton;
    private ImageButton bigFastForwardButton;
    private ImageButton bigRewindButton;
    /**
     * This is set only through showFeedback and read only in onVisibilityChange.
     */
    private boolean feedbackVisible = false;
    private Button feedbackButton;
    // set while idle or buffering; the player is rebuilt when the network comes back
    private boolean wasInterrupted = false;
    /**
     * The application context is assigned in onCreate. getLayoutId, getResourceId, the data source
     * factories and the toasts all depend on it, so none of them may run before onCreate.
     */
    private Context appContext;
    private ProgressBar progressBar;
    private NetworkChangeReceiver networkReceiver;

    private boolean ignoreNetworkEvent = true; //the first network available event is ignored

    /**
     * This prefix starts every logger and LogUtils line written by this class.
     */
    private static final String TAG = "AcmeDashPlayer ";

    /**
     * This is static, so the controller flag from the latest newInstance call applies to whichever
     * instance next builds its player.
     */
    private static boolean showController = true;

    /**
     * This is set on the ended state; once set, releasePlayer does not persist the position, so a
     * finished video is not resumed midway.
     */
    private boolean playbackEnded = false;


    /**
     * This stays null when no DRM is used or when the platform level check fails, and the renderer
     * factory then receives null.
     */
    d<k> drmSessionManager = null;

    /**
     * This holds the handle created in createDrmSessionManager; releaseDrm closes it and clears
     * it, so at most one handle is open at a time.
     */
    private l drm;

    private h eventListener;

    private Handler eventHandler;

    /**
     * The cookie manager is one static instance installed in onCreate as the process-wide default,
     * so every fragment and every other HTTP user in the process shares its cookie store.
     */
    private static final CookieManager cookieManager = new CookieManager();
    /**
     * This may already exist before onCreate, because setMaxBufferLength creates it lazily. Both
     * places reuse the same object, so a buffer limit set early survives.
     */
    private CustomLoadControl loadControl;

    static {
        // ACCEPT_ORIGINAL_SERVER keeps only cookies whose domain matches the server that sent
        // them.
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }

    /**
     * The value 0 keeps scheduleProgressCheck idle; only setPlaybackReachedInterval, which accepts
     * 5 to 100, turns the checks on.
     */
    private int reachedInterval = 0;
    /**
     * The progress loop stops when getProgress equals this value exactly;
     * setPlaybackEndedPercentage accepts 1 to 100.
     */
    private int endedPercentage = 98;
    /**
     * The value -1 means no track was chosen; networkAvailable reapplies any value above -1 after
     * a rebuild.
     */
    private int selectedAudioTrack = -1;
    private int selectedSubtitleTrack = -1;
    /**
     * This remembers the last percentage seen, so each percentage is logged at most once per
     * change.
     */
    private int lastProgress = 0;
    private static Logger logger;

    /**
     * The preferences persist subtitle settings and per-URL track choices. They are created in
     * onCreate and used by the ready state, by the track menu listener and by setSelectedTrack.
     */
    private SubtitlePreferences preferences;

    /**
     * This handler is created with the fragment, on the thread that constructs it, and runs the
     * repeating progress check.
     */
    private Handler mainHandler = new Handler();
    private TrackSelectionHelper trackMenu;

    /**
     * The value stays null until the first DASH manifest supplies a buffer duration, so the
     * manifest value is applied at most once per fragment.
     */
    private Long bufferDurationMs = null;

    /**
     * This is filled from the DASH manifest on the first ready state. It stays null while the
     * manifest gives no URL, so each later ready state tries again.
     */
    private String sceneSeekThumbsUrl;

    /**
     * The runnable for the progress functionality
     */
    private final Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            // Exceptions are logged and swallowed here; because the repost happens at the end of
            // scheduleProgressCheck, an exception thrown before it ends the repeating chain.
            try {
                scheduleProgressCheck();
            } catch (Exception ex) {
                LogUtils.e(TAG, ex.getMessage());
            }
        }
    };

    /**
     * Gets the layout id
     */
    private int getLayoutId(String resourceName) {
        // The layout is looked up by its resource name through appContext, so this only works
        // after onCreate.
        return ResUtils.getResourceLayout(appContext, resourceName);
    }

    /**
     * Gets the resource id
     */
    private int getResourceId(String resourceName) {
        return ResUtils.getResourceId(appContext, resourceName);
    }

    /**
     * Builds the DRM session manager for the given UUID. Its callback gets the license URL, the
     * token URL computed here and the static customData; with security on, the token URL is the
     * license URL cut at its first '?' plus an init query that carries the device id and version.
     */
    private d<k> createDrmSessionManager(
            UUID uuid, String defaultLicenseUrl, String[] keyRequestPropertiesArray,
            boolean multiSession) throws r {

        // Below JELLY_BEAN_MR2 the method returns null without building a callback, so playback
        // proceeds with no DRM manager.
        if (ad.a_4 < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return null;
        }

        if (!securityEnabled) {
            tokenUrl = null;
        } else {
            // Cutting happens only when '?' is at index 1 or later; for example "host/lic?id=7"
            // becomes "host/lic", while a URL without '?' is used whole.
            if (defaultLicenseUrl != null && defaultLicenseUrl.indexOf("?") > 0) {
                tokenUrl = defaultLicenseUrl.substring(0, defaultLicenseUrl.indexOf("?"));
            } else {
                tokenUrl = defaultLicenseUrl;
            }

            String deviceId = SecurityUtils.getDeviceId(appContext);
            String inplayVersion = SecurityUtils.getINPLAYVer();

            // For example, "host/lic" with device id D and version V gives
            // "host/lic/init?clientid=D&ver=V"; with a null license URL the result begins with
            // "null".
            tokenUrl = tokenUrl + "/init?clientid=" + deviceId + "&ver=" + inplayVersion;
        }

        // The callback captures the token URL now, so later changes to the static field do not
        // affect this manager.
        MwvMediaDrmCallback drmCallback
                = new MwvMediaDrmCallback(defaultLicenseUrl, tokenUrl, customData);
        // A drm still open from an earlier session manager is released first.
        releaseDrm();

        drm = l.a(uuid);
        // multiSession and MAX_RETRIES are passed straight through; the shared eventHandler posts
        // the manager's events.
        return new d<>(uuid, drm, drmCallback, null,
                eventHandler, eventListener, multiSession, 0, MAX_RETRIES);
    }

    /**
     * Reacts to player callbacks: it updates the big play/pause icon, drives the progress bar and
     * buttons by state, and maps errors to ErrorCodes reported through mStatusListener.
     */
    private class PlayerEventListener extends y.a {

        @Override
        public void onTracksChanged(
                TrackGroupArray trackGroups,
                com.google.android.exoplayer2.i.h trackSelections) {

        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

            int pauseIconId = ResUtils.getResourceDrawable(appContext, "int_big_pause");
            int playIconId = ResUtils.getResourceDrawable(appContext, "int_big_play");

            // The icon follows playWhenReady on every state change, so it shows pause whenever
            // playback is requested, even while buffering.
            bigPlayPauseButton.setImageResource(playWhenReady ? pauseIconId : playIconId);

            if (playbackState == 4) {
                onPlaybackStopped();
            }
            // The states are handled by their numeric codes, which the log lines name as idle,
            // buffering, ready and ended.
            switch (playbackState) {
                case 1:
                    logger.debug(TAG + " Player --> STATE_IDLE");
                    wasInterrupted = true;
                    break;
                // Buffering returns early so the progress bar stays visible; the idle and ready
                // cases fall through to hide it below.
                case 2:
                    logger.debug(TAG + " Player --> STATE_BUFFERING");
                    wasInterrupted = true;
                    progressBar.setVisibility(View.VISIBLE);
                    return;
                case 3:
                    // Both calls guard on their own null fields and on the manifest being DASH, so
                    // repeated ready states do not repeat the work once the values are found.
                    loadSceneSeekThumbs();
                    applyBufferDuration();
                    preferences.applyTracks(contentUrl, PelmetroMWVFragment.this);

                    // These buttons are hidden each time the media source is prepared, and only
                    // appear here, once the player reports ready.
                    audioButton.setVisibility(View.VISIBLE);
                    subtitleButton.setVisibility(View.VISIBLE);
                    subtitleSettingButton.setVisibility(View.VISIBLE);

                    logger.debug(TAG + " Player --> STATE_READY");
                    wasInterrupted = false;
                    if (mStatusListener != null)
                        mStatusListener.onPlayerReady();
                    break;
                case 4:
                    logger.debug(TAG + " Player --> STATE_ENDED");
                    progressBar.setVisibility(View.GONE);
                    playbackEnded = true;
                    // Removing the stored position for this URL makes the next open start from the
                    // beginning.
                    SharedPrefsUtil.removePreference(contentUrl, getActivity());
                    logger.debug(TAG + " Playback reached the end.");
                    if (mStatusListener != null) {
                        mainHandler.removeCallbacks(progressRunnable);
                        mStatusListener.onVideoFinished();
                    }
                    // Playback end leaves the screen through the activity's back handling.
                    getActivity().onBackPressed();
                    return;
                default:
                    return;
            }
            // This is reached only by the idle and ready cases; the ended case hides the bar
            // itself and the other cases return.
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onPlayerError(h_2 error) {


            logger.trace(TAG + error.toString());

            // The error's d value selects the code reported: 0 gives INT_0017 when no license URL
            // is set and INT_0004 otherwise, 1 gives INT_0006, and any other value gives INT_0015.
            switch (error.d) {
                case 0:
                    if (licenseUrl == null) {
                        logger.error(TAG + ErrorCategories.formatError(ErrorCodes.INT_0017));
                        if (mStatusListener != null)
                            mStatusListener.onError(ErrorCodes.INT_0017,
                                    ErrorCategories.formatError(ErrorCodes.INT_0017));
                    } else {
                        logger.error(TAG + ErrorCategories.formatError(ErrorCodes.INT_0004));
                        if (mStatusListener != null)
                            mStatusListener.onError(ErrorCodes.INT_0004,
                                    ErrorCategories.formatError(ErrorCodes.INT_0004));
                    }
                    break;
                case 1:
                    logger.error(TAG + ErrorCategories.formatError(ErrorCodes.INT_0006));
                    if (mStatusListener != null)
                        mStatusListener.onError(ErrorCodes.INT_0006,
                                ErrorCategories.formatError(ErrorCodes.INT_0006));
                    break;
                default:
                    logger.error(TAG + ErrorCategories.formatError(ErrorCodes.INT_0015));
                    if (mStatusListener != null)
                        mStatusListener.onError(ErrorCodes.INT_0015,
                                ErrorCategories.formatError(ErrorCodes.INT_0015));
                    break;
            }


            // Setting needsPrepare makes the next initializePlayer call, for example from
            // preparePlayback or retry, build and prepare a new media source on the existing
            // player.
            needsPrepare = true;
            onPlaybackStopped();
        }

        @Override
        public void onPositionDiscontinuity(int reason) {
            // Do nothing.
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The application context is kept instead of the activity, so resources, toasts and data
        // sources do not hold the activity.
        appContext = getActivity().getApplicationContext();

        networkReceiver = new NetworkChangeReceiver();
        networkReceiver.addListener(this);
        // The receiver is registered on the activity here and unregistered in onDestroyView; its
        // listener calls arrive at networkAvailable and networkUnavailable.
        getActivity().registerReceiver(networkReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));

        playWhenReady = true;
        // This factory passes the shared static bandwidthMeter to both the outer and the HTTP data
        // source factories.
        dataSourceFactory = buildDataSourceFactory(true);
        eventHandler = new Handler();
        window = new ag.b();

        // The default is only replaced when it differs, so creating several fragments does not
        // reinstall the handler.
        if (CookieHandler.getDefault() != cookieManager) {
            CookieHandler.setDefault(cookieManager);
        }

        // Because the object is reused, a buffer limit set through setMaxBufferLength before
        // onCreate is kept.
        if (loadControl == null) {
            loadControl = new CustomLoadControl();
        }

        if (preferences == null) {
            preferences = new SubtitlePreferences(getContext());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is found by name through ResUtils, and the watermark is added to the inflated
        // root before it is returned.
        ViewGroup rootView = (ViewGroup) inflater.inflate(getLayoutId("int_fragment_mwv"), container, false);
        showWatermark(rootView);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ViewGroup rootView = (ViewGroup) getView();

        // This view's visibility is tied to the player controller through onVisibilityChange.
        controlsView = rootView.findViewById(getResourceId("intController"));

        bigPlayPauseButton = (ImageButton) rootView.findViewById(getResourceId("intBigPlayPause"));
        bigPlayPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // The state is read before toggling; with no player it counts as not playing, so
                // resume is called, which logs the resulting NullPointerException.
                boolean isPlaying = player != null && player.e();
                if (isPlaying)
                    pause();
                else
                    resume();

                int pauseIconId = ResUtils.getResourceDrawable(appContext, "int_big_pause");
                int playIconId = ResUtils.getResourceDrawable(appContext, "int_big_play");

                // The icon reflects the state after the toggle: if playback was running it is now
                // paused, so the play icon is shown.
                bigPlayPauseButton.setImageResource(isPlaying ? playIconId : pauseIconId);
            }
        });

        bigRewindButton = (ImageButton) rootView.findViewById(getResourceId("intBigRewind"));
        bigRewindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (player == null)
                    return;

                // Steps back 10000 using the same position and seek calls as getCurrentPosition
                // and seek, clamped at 0; for example, 4000 gives 0.
                player.a(
                        Math.max(player.r() - 10000, 0));
            }
        });

        bigFastForwardButton = (ImageButton) rootView.findViewById(getResourceId("intBigFastForward"));
        bigFastForwardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (player == null)
                    return;

                // Steps forward 10000, clamped to the value getDuration reads; for example, a
                // position of 85000 with a duration of 90000 gives 90000.
                player.a(
                        Math.min(player.r() + 10000, player.q()));
            }
        });

        progressBar = (ProgressBar) rootView.findViewById(getResourceId("intProgressBar"));

        playerView = (PlayerView) rootView.findViewById(getResourceId("player_view"));

        // Controller show and hide events arrive at onVisibilityChange, which mirrors them onto
        // controlsView.
        playerView.setControllerVisibilityListener(this);
        playerView.requestFocus();

    }

    @Override
    public void onClick(View view) {
    }

    public static PelmetroMWVFragment newInstance(
            String contentUrl,
            String licenseUrl) {

        PelmetroMWVFragment fragment = new PelmetroMWVFragment();

        // This variant sets security off and customData null; the controller is shown.
        fragment.setArguments(prepareInstanceBundle(contentUrl, licenseUrl, false, null, true));
        return fragment;
    }

    public static PelmetroMWVFragment newInstance(
            String contentUrl,
            String licenseUrl,
            String customData) {

        PelmetroMWVFragment fragment = new PelmetroMWVFragment();

        // This variant turns security on, so createDrmSessionManager builds a token URL from the
        // license URL.
        fragment.setArguments(prepareInstanceBundle(contentUrl, licenseUrl, true, customData, true));

        return fragment;
    }

    public static PelmetroMWVFragment newInstance(
            String contentUrl,
            String licenseUrl,
            String customData,
            boolean showController) {

        PelmetroMWVFragment fragment = new PelmetroMWVFragment();

        // Same as the previous variant, but the controller flag is stored for the next player
        // built.
        fragment.setArguments(prepareInstanceBundle(contentUrl, licenseUrl, true, customData, showController));

        return fragment;
    }

    /**
     * Stores the playback parameters in the static fields; the returned bundle is empty.
     */
    protected static Bundle prepareInstanceBundle(String contentUrl,
                                                  String licenseUrl,
                                                  boolean security,
                                                  String customData,
                                                  boolean showController) {

        // A missing URL is only logged; execution continues, and a null contentUrl later reaches
        // Uri.parse and the preference lookups.
        if (contentUrl == null || contentUrl.equals(""))
            logger.error(TAG + ErrorCategories.formatError(ErrorCodes.INT_0004));

        if (licenseUrl == null || licenseUrl.equals(""))
            logger.error(TAG + ErrorCategories.formatError(ErrorCodes.INT_0005));

        Bundle bundle = new Bundle();
        PelmetroMWVFragment.contentUrl = contentUrl;
        // The base URL keeps everything up to and including the last '/'; for example, "a/b/c.mpd"
        // gives "a/b/", and a URL without '/' gives "" because -1 + 1 is 0.
        PelmetroMWVFragment.baseUrl = PelmetroMWVFragment.contentUrl == null ? "" : PelmetroMWVFragment.contentUrl
                .substring(0, PelmetroMWVFragment.contentUrl.lastIndexOf("/") + 1);

        PelmetroMWVFragment.licenseUrl = licenseUrl;
        PelmetroMWVFragment.customData = customData;

        PelmetroMWVFragment.securityEnabled = security;

        PelmetroMWVFragment.showController = showController;

        // Nothing is put into the bundle; setArguments receives it empty, and all values travel
        // through the statics.
        return bundle;
    }


    private void onPlaybackStopped() {
    }

    /**
     * Runs only while reachedInterval is between 2 and 100; it logs milestones and reposts itself
     * every 1000 ms until the progress exactly equals endedPercentage.
     */
    private void scheduleProgressCheck() {
        if (reachedInterval > 1 && reachedInterval <= 100) {
            int progress = getProgress();
            if (progress != lastProgress) {
                lastProgress = progress;
                // For example, with interval 25 the percentages 25, 50, 75 and 100 are logged, and
                // 98 is always logged; the buffered value comes from the same call that
                // getBufferedPercentage uses.
                if ((progress > 0 && progress % reachedInterval == 0) || progress == 98) {
                    logger.info(TAG + " Playback reached: " + progress + " Playback buffered: " + player.t());
                }
                // Equality is exact, so if progress steps over endedPercentage between two checks,
                // the loop keeps running.
                if (progress == endedPercentage) {
                    logger.info(TAG + " Playback reached the defined end.");
                    mainHandler.removeCallbacks(progressRunnable);
                    return;
                }

            }
            // The repost happens whether or not progress changed, so the check keeps polling while
            // playback is paused.
            mainHandler.postDelayed(progressRunnable, 1000);
        }
    }

    private j.a dataSourceFactory;
    private af player;
    private e trackSelector;

    /**
     * When true, the next initializePlayer builds and prepares the media source; it is set after a
     * new player is created or after an error, and cleared once the source is handed to the
     * player.
     */
    private boolean needsPrepare;
    /**
     * Both player.a calls below, and the choice of the index-only call in initializePlayer, depend
     * on this flag.
     */
    private boolean hasSavedPosition;
    /**
     * This is written by releasePlayer, or from the per-URL preference in initializePlayer, and is
     * passed to seek at the end of every initializePlayer call.
     */
    private long savedPosition;
    private int savedWindowIndex;
    private boolean playWhenReady;
    /**
     * This window object is reused for every timeline lookup in releasePlayer instead of creating
     * a new one.
     */
    private ag.b window;
    /**
     * These are fetched from playerView each time a source is prepared, hidden, and then shown on
     * the ready state.
     */
    private View audioButton;
    private View subtitleButton;
    private View subtitleSettingButton;
    private PlayerView playerView;

    /**
     * The bandwidth meter is attached only when asked for; buildMediaSource asks for a factory
     * without it when fetching DASH and SmoothStreaming manifests.
     */
    private j.a buildDataSourceFactory(boolean useBandwidthMeter) {
        return new q(appContext, useBandwidthMeter ? bandwidthMeter : null,
                buildHttpDataSourceFactory(useBandwidthMeter));
    }

    /**
     * The user agent is built from the app context and the label "inplaysample", and the bandwidth
     * meter follows the same flag as the outer factory.
     */
    private w.b buildHttpDataSourceFactory(boolean useBandwidthMeter) {
        String userAgent = ad.a(appContext, "inplaysample");
        return new s(userAgent,
                useBandwidthMeter ? bandwidthMeter : null);
    }

    /**
     * Method to initialize the player.
     * Takes care of setting up audio and text renderers, selecting tracks,
     * setting up DRM management and others.
     */
    private void initializePlayer() {

        // The position is stored as decimal text under the content URL. A non-numeric value makes
        // parseLong throw; when nothing is stored, savedPosition keeps its earlier value.
        String savedPositionText = SharedPrefsUtil.getPreference(contentUrl, getContext());

        if (savedPositionText != null && !savedPositionText.equals("")) {
            savedPosition = Long.parseLong(savedPositionText);
        }

        // A player that still exists is reused, so this block runs only after a release or on
        // first start.
        if (player == null) {

            // DRM is set up only when both the UUID constant and the static license URL are
            // non-null; otherwise the renderer factory receives the null or earlier
            // drmSessionManager.
            if (null != b_2.bi && null != licenseUrl) {
                try {
                    drmSessionManager = createDrmSessionManager(b_2.bi,
                            licenseUrl, null,
                            true);

                    // Key set id of the license for offline playback.
                    new Thread() {
                        @Override
                        public void run() {
                            // This runs on a separate thread, so the key set id may reach the
                            // session manager after the player is built; an empty or null id is
                            // ignored.
                            byte[] keySetId = OfflineLicenseDownloader.getOfflineLicenseKeySetId(contentUrl, getContext());
                            if (keySetId != null && keySetId.length != 0)
                                drmSessionManager.a(0, keySetId);
                        }
                    }
                            .start();

                } catch (r e) {
                    // When session manager construction fails, the error is reported and the
                    // method returns before any player exists, so the seek and progress steps do
                    // not run.
                    logger.error(TAG + ErrorCategories.formatError(ErrorCodes.INT_0013));
                    if (mStatusListener != null)
                        mStatusListener.onError(ErrorCodes.INT_0013,
                                ErrorCategories.formatError(ErrorCodes.INT_0013));

                    return;
                }
            }

            // One adaptive selection factory is shared by the track selector and by
            // TrackSelectionHelper, so the menu builds the same kind of selections.
            com.google.android.exoplayer2.i.a.a_2 videoTrackSelectionFactory = new com.google.android.exoplayer2.i.a.a_2(bandwidthMeter);

            trackSelector = new c(videoTrackSelectionFactory);

            //Initializing the Track Settings button/menu handler
            trackMenu = new TrackSelectionHelper(trackSelector, videoTrackSelectionFactory, new SubtitleSettingsListener() {
                // Menu choices and subtitle settings flow through this listener into
                // SubtitlePreferences, keyed by the static contentUrl for track choices.
                @Override
                public String lookupSetting(String name) {
                    return preferences.getSetting(name);
                }

                @Override
                public void onTrackSelected(int trackType, int position) {
                    preferences.saveTrack(contentUrl, trackType, position);
                }

                @Override
                public void onSettingChanged(String name, String value) {
                    preferences.putSetting(name, value);
                }

                @Override
                public void onSubtitleStyleChanged(String fontFamily, String backgroundColor, String textSize, String textColor, String textOpacity, String windowColor, String windowOpacity, int edgeStyle) {
                    // The parsed style fields are forwarded to setSubtitleStyle in its argument
                    // order, which applies them to the subtitle view when one exists.
                    com.google.android.exoplayer2.h.a_2 style = SubtitleStyleParser.createSubtitleStyle(fontFamily, backgroundColor, textSize, textColor, textOpacity, windowColor, windowOpacity, edgeStyle);
                    setSubtitleStyle(
                            style.i,
                            style.o,
                            style.j,
                            style.p,
                            style.k,
                            style.q,
                            style.l,
                            style.m, style.n);
                }

                @Override
                public void onSettingRemoved(String name) {
                    // The removed setting's name is handed to parseFontSizeScale, and the
                    // resulting scale is applied to the subtitle text.
                    setTextFontSize(SubtitleStyleParser.parseFontSizeScale(name));
                }
            });

            // This listener is built from the new track selector; it is registered on the player
            // below and passed to every media source built by buildMediaSource.
            eventListener = new h(trackSelector);

            g_2 rendererFactory =
                    new g_2(getActivity(), drmSessionManager);


            // The player is built with the shared loadControl, so buffer limits from the manifest
            // or from setMaxBufferLength apply to it.
            player = j_2.a(rendererFactory, trackSelector, loadControl);
            player.a(new PlayerEventListener());

            // The same listener object is registered under four listener types through the casts.
            player.a((y.c) eventListener);
            player.a((f) eventListener);
            player.b((g) eventListener);
            player.b((com.google.android.exoplayer2.l.h) eventListener);

            player.a(playWhenReady);

            playerView.setPlayer(player);
            // With this fragment as the playback preparer, preparePlayback routes back into
            // initializePlayer.
            playerView.setPlaybackPreparer(this);
            // The static showController from the latest newInstance decides whether this player's
            // controller is used.
            playerView.setUseController(showController);


            if (hasSavedPosition) {

                // The sentinel C.TIME_UNSET, written by releasePlayer when no position
                // was kept, selects the index-only call.
                if (savedPosition == C.TIME_UNSET) {
                    player.b(savedWindowIndex);
                } else {
                    player.a(savedWindowIndex, savedPosition);
                }
            }

            // A fresh player always needs a media source, so preparation below always follows
            // creation.
            needsPrepare = true;
        }

        MediaSource[] mediaSources = null;

        if (needsPrepare) {

            // There is one URI with no override extension, so buildMediaSource infers the type
            // from the URI's last path segment.
            Uri[] uris = new Uri[]{Uri.parse(contentUrl)};
            String[] extensions = new String[]{null};
            mediaSources = new MediaSource[uris.length];

            for (int i = 0; i < uris.length; i++) {
                mediaSources[i] = buildMediaSource(uris[i], extensions[i]);
            }
            // With a single source the concatenating wrapper is skipped; it is used only when more
            // than one URI is present.
            MediaSource mediaSource = mediaSources.length == 1 ? mediaSources[0]
                    : new ConcatenatingMediaSource(mediaSources);

            // Both flags are the inverse of hasSavedPosition, so they are true exactly when no
            // saved index was applied above.
            player.a(mediaSource, !hasSavedPosition, !hasSavedPosition);

            needsPrepare = false;

            audioButton = playerView.getAudioButton();
            subtitleButton = playerView.getSubtitleButton();
            subtitleSettingButton = playerView.getSubtitleSettingButton();

            // The listeners are bound again on every prepare because the buttons are fetched anew
            // from playerView.
            audioButton.setOnClickListener(audioClickListener);
            subtitleButton.setOnClickListener(subtitleClickListener);
            subtitleSettingButton.setOnClickListener(subtitleSettingClickListener);

            // The buttons stay hidden until the ready state makes them visible, so the menus
            // cannot open before track data exists.
            audioButton.setVisibility(View.GONE);
            subtitleButton.setVisibility(View.GONE);
            subtitleSettingButton.setVisibility(View.GONE);
        }


        // This runs on every call, including when the player was reused, and any exception from it
        // is logged inside seek.
        seek(savedPosition);

        // This starts the progress loop; it does nothing while reachedInterval is 0.
        scheduleProgressCheck();
    }

    /**
     * Method to release the Player resources.
     */
    private void releasePlayer() {

        // Removing the callbacks first stops the progress loop before the player goes away.
        mainHandler.removeCallbacks(progressRunnable);

        if (player != null) {
            // These values are captured before the release, so a later initializePlayer can
            // restore play intent and window.
            playWhenReady = player.e();
            savedWindowIndex = player.n();
            // The position stays C.TIME_UNSET unless the current window's d flag is set below;
            // since that value is negative, it is never written to preferences.
            savedPosition = C.TIME_UNSET;

            ag timeline = player.D();
            if (timeline != null) {

                try {
                    ag.b window = timeline.getWindow(savedWindowIndex, this.window);
                    // A failed timeline lookup is swallowed, leaving the position unset.
                    if (window.d) {
                        savedPosition = player.r();
                    }
                } catch (Exception ignored) {
                    //swallowedException
                }
            }
            // For example, a position of 42000 is stored as the text "42000" under the content
            // URL; positions after the end was reached, zero or unset positions are not stored.
            if (!playbackEnded && savedPosition > 0) {
                SharedPrefsUtil.setPreference(contentUrl, Long.toString(savedPosition), getActivity());
            }
            player.l();
            player = null;
            releaseDrm();
            // Once these are cleared, setSelectedTrack does nothing and getTracks returns null
            // until the next initializePlayer.
            trackSelector = null;
            trackMenu = null;
            eventListener = null;
        }
    }

    private void releaseDrm() {
        // Clearing the field after closing makes repeated calls harmless; createDrmSessionManager
        // relies on this before opening a new handle.
        if (drm != null) {
            drm.c();
            drm = null;
        }
    }


    private MediaSource buildMediaSource(Uri uri, String overrideExtension) {
        // A non-empty override extension is given a leading dot; otherwise the URI's last path
        // segment decides the type code.
        int type = ad.j(!TextUtils.isEmpty(overrideExtension)
                ? "." + overrideExtension
                : uri.getLastPathSegment());
        // The type code selects the factory: 0 DASH, 1 SmoothStreaming, 2 HLS, 3 progressive
        // extractor.
        switch (type) {
            case 0:
                // The manifest is fetched through a factory without the bandwidth meter, while
                // chunks use the shared dataSourceFactory.
                return new DashMediaSource.Factory(
                        new DefaultDashChunkSource.Factory(dataSourceFactory),
                        buildDataSourceFactory(false)).createMediaSource(uri, eventHandler, eventListener);
            case 1:
                return new SsMediaSource.Factory(
                        new DefaultSsChunkSource.Factory(dataSourceFactory),
                        buildDataSourceFactory(false)).createMediaSource(uri, eventHandler, eventListener);
            case 2:
                return new HlsMediaSource.Factory(dataSourceFactory)
                        .createMediaSource(uri, eventHandler, eventListener);
            case 3:
                return new ExtractorMediaSource.Factory(dataSourceFactory)
                        .createMediaSource(uri, eventHandler, eventListener);
            default: {
                // Any other code throws, which aborts initializePlayer before the source reaches
                // the player.
                throw new IllegalStateException("Unsupported type: " + type);
            }
        }
    }

    @Override
    public void onVisibilityChange(int visibility) {
        // Inside this guard the ternary always yields VISIBLE, so the feedback button is only ever
        // shown here, never hidden.
        if (feedbackVisible && feedbackButton != null) {
            feedbackButton.setVisibility(feedbackVisible ? View.VISIBLE : View.GONE);
        }

        // controlsView takes the controller's visibility value directly, so it appears and
        // disappears together with the controller.
        controlsView.setVisibility(visibility);
    }


    @Override
    public void preparePlayback() {
        // The player view calls this to prepare again, for example after an error set
        // needsPrepare.
        initializePlayer();
    }


    // Permission request listener method

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Only the first result is checked; an empty result counts as denied and shows the
        // message.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            initializePlayer();
        } else {
            showResourceMessage(R.string.storage_permission_denied);
        }
    }

    // Internal methods

    private void showResourceMessage(int messageId) {
        showToast(getString(messageId));
    }

    private void showToast(String message) {
        Toast.makeText(appContext, message, Toast.LENGTH_LONG).show();
    }


    @Override
    public void retry() {

        try {
            // A full release before rebuilding stores the position, which initializePlayer then
            // reads back from preferences.
            releasePlayer();
            initializePlayer();
        } catch (Exception e) {
            LogUtils.e(TAG, e.getMessage());
        }
    }

    @Override
    public void onPause() {

        logger.info(TAG + " User paused the video.");

        super.onPause();
        // The play intent is recorded so onResume can restore it.
        if (player != null) {
            playWhenReady = player.e();
            // On M and below the player is paused here and kept; on later levels onStop releases
            // it instead.
            if (ad.a_4 <= Build.VERSION_CODES.M) {
                pause();
            }
        }
    }

    @Override
    public void onResume() {

        logger.info(TAG + " User resumed to play the video.");

        super.onResume();
        if (player != null) {
            // This reapplies the play intent that onPause recorded, on any platform level.
            player.a(playWhenReady);
        }
        // On M and below the player is built in onResume, matching the pause-only handling in
        // onPause.
        if (ad.a_4 <= Build.VERSION_CODES.M && player == null) {
            initializePlayer();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // On levels after M, onStart and onStop pair up to build and release the player.
        if (ad.a_4 > Build.VERSION_CODES.M && player == null) {
            initializePlayer();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // This mirrors onStart: on levels after M, a stopped fragment always gives up the player
        // and saves its position.
        if (ad.a_4 > Build.VERSION_CODES.M) {
            releasePlayer();
        }
    }

    @Override
    public void onDestroyView() {

        // If unregistering throws because the receiver is already gone, the field keeps its
        // reference and the error is only logged.
        if (null != networkReceiver) {
            try {
                getActivity().unregisterReceiver(networkReceiver);
                networkReceiver = null;
            } catch (IllegalArgumentException error) {
                LogUtils.e(TAG, "mNetworkChangeReceiver is already unregistered: " + error.getMessage());
            }

        }
        super.onDestroyView();
        // The player is released here on every platform level, which is the only release point on
        // M and below apart from retry and network recovery.
        releasePlayer();
    }


    @Override
    public void pause() {

        // A null player raises an exception that is logged and swallowed, so pause never throws.
        try {
            logger.info(TAG + " User paused the video.");
            player.a(false);
        } catch (Exception e) {
            LogUtils.e(TAG, e.getMessage());
        }
    }

    @Override
    public void resume() {

        try {
            logger.info(TAG + " User resumed to play the video.");
            player.a(true);
        } catch (Exception e) {
            LogUtils.e(TAG, e.getMessage());
        }
    }

    @Override
    public void seek(long millis) {

        try {
            // The cast to int only affects the logged time text; the full long value is passed to
            // the player.
            logger.info(TAG + " Seek to time" + TimeFormatter.format((int) millis));
            player.a(millis);

        } catch (Exception e) {
            LogUtils.e(TAG, e.getMessage());
        }
    }

    @Override
    public void hideController() {
        playerView.setUseController(false);
    }

    @Override
    public int getBufferedPercentage() {

        // This returns 0 when no player exists, which scheduleProgressCheck never reaches because
        // it logs only after progress is known.
        if (player != null)
            return player.t();

        return 0;
    }

    @Override
    public long getCurrentPosition() {

        if (player == null)
            return 0;

        return player.r();
    }

    @Override
    public long getDuration() {

        if (player != null)
            return player.q();

        return 0;
    }

    @Override
    public int getProgress() {

        // A zero duration returns 0, which avoids dividing by zero when there is no player.
        long duration = getDuration();

        if (duration == 0)
            return 0;

        // Multiplying before dividing keeps precision in long arithmetic; for example, a position
        // of 45000 with a duration of 90000 gives 4500000 / 90000 = 50.
        long progress = (getCurrentPosition() * 100) / duration;

        return (int) progress;
    }

    @Override
    public boolean isPlaying() {

        if (player != null)
            return player.e();

        return false;
    }

    @Override
    public void setPlaybackReachedInterval(int interval) {

        // An accepted value takes effect from the next scheduleProgressCheck call; the loop does
        // not start here.
        if (interval >= 5 && interval <= 100) {
            logger.debug(TAG + "Set PLAYBACK_REACHED_INTERVAL -->" + interval);
            reachedInterval = interval;

        } else {
            logger.warn(TAG + "Invalid PLAYBACK_REACHED_INTERVAL " + interval + ", should be between 5 and 100");
            Toast.makeText(getActivity(), " Invalid PLAYBACK_REACHED_INTERVAL. It should be between 5 and 100!", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void setPlaybackEndedPercentage(int percentage) {

        // The range is 1 to 100, although the warning text says between 0 and 100.
        if (percentage > 0 && percentage <= 100) {
            logger.debug(TAG + "Set PLAYBACK_ENDED_PERCENTAGE -->" + percentage);
            endedPercentage = percentage;
        } else {
            logger.warn(TAG + "Invalid PLAYBACK_ENDED_PERCENTAGE " + percentage + ", should be between 0 and 100");
            Toast.makeText(getActivity(), " Invalid PLAYBACK_ENDED_PERCENTAGE. It should be between 0 and 100!", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void showFeedback(boolean isVisible) {
        // This only stores the flag; it takes effect on the next controller visibility change.
        feedbackVisible = isVisible;
    }

    @Override
    public void networkUnavailable() {
        // Local playback is not reported as an error when the network drops; contentUrl must be
        // non-null because isLocalFile calls startsWith on it.
        if (mStatusListener != null && !isLocalFile(contentUrl))
            mStatusListener.onError(ErrorCodes.INT_0005, ErrorCategories.formatError(ErrorCodes.INT_0005));
        // After a loss, the next available event is no longer skipped, so recovery can run.
        ignoreNetworkEvent = false;
    }

    /**
     * Handles the on Network available event fired by the network change receiver
     */
    @Override
    public void networkAvailable() {

        // The first available event after registration is consumed here without action.
        if (ignoreNetworkEvent) {
            ignoreNetworkEvent = false;
            return;
        }

        // A rebuild happens only if the last state was idle or buffering; the position survives
        // through releasePlayer's preference write.
        if (wasInterrupted) {
            releasePlayer();
            initializePlayer();

            // 1: audio, 2: subtitles
            if (selectedAudioTrack > -1) {
                setSelectedTrack(1, selectedAudioTrack);
            }

            if (selectedSubtitleTrack > -1) {
                setSelectedTrack(2, selectedSubtitleTrack);
            }
        }
    }

    @Override
    public void setTextFontSize(float scale) {
        if (playerView != null) {
            playerView.setTextSizeByScale(scale);
        }
    }

    @Override
    public int getCurrentTrack(int trackType) {
        // The codes match setSelectedTrack: 1 is audio and 2 is subtitles; any other type gives
        // -1.
        switch (trackType) {
            case 1:
                return selectedAudioTrack;
            case 2:
                return selectedSubtitleTrack;
        }
        return -1;
    }

    @Override
    public void setSelectedTrack(int trackType, int index) {
        // The call does nothing when no player has been built.
        if (trackSelector != null) {
            e.b selectionOverride
                    = new e.b(new com.google.android.exoplayer2.i.d.a(), index, 0);
            // Runs for every call. Before track information exists, this is all that happens; with
            // index -1 the track is also recorded as turned off.
            trackSelector.b(trackType);
            TrackGroupArray trackGroups = null;

            if (trackSelector.b() != null) {
                trackGroups = trackSelector.b().a(trackType);
            }
            // With index -1 or no track data, only the clearing call runs; the remembered index
            // changes only for -1.
            if (index == -1 || trackSelector.b() == null) {
                trackSelector.b(trackType);
                if (index == -1 && trackType == 1) {
                    selectedAudioTrack = -1;
                } else if (index == -1 && trackType == 2) {
                    selectedSubtitleTrack = -1;
                }
            } else {
                // The override applies to the groups of the given type; index and 0 are handed to
                // the override object.
                trackSelector.a(trackType, trackGroups, selectionOverride);

                if (trackType == 1) {
                    selectedAudioTrack = index;
                } else if (trackType == 2) {
                    selectedSubtitleTrack = index;
                }
                // The choice is saved under the content URL, so the ready state can apply it again
                // through preferences.applyTracks.
                preferences.saveTrack(contentUrl, trackType, index);

            }
        }
    }

    @Override
    public ArrayList<Track> getTracks(int trackType) {

        // A null result tells callers that track data is not yet known, as opposed to an empty
        // list.
        if (trackSelector == null || trackSelector.b() == null) {
            return null;
        }

        TrackGroupArray trackGroups = trackSelector.b().a(trackType);

        if (trackGroups == null) {
            return null; //lets not populate the menu until the track information is available
        }

        ArrayList<Track> result = new ArrayList<>();

        // One Track is produced per group, using the id and language of the group's first format;
        // for example, two audio groups give two entries.
        for (int i = 0; i < trackGroups.length; i++) {
            result.add(new Track(trackGroups.get(i).getFormat(0).id, trackGroups.get(i).getFormat(0).language));
        }

        return result;

    }

    /**
     * Checks if the video is being played from a local storage
     *
     * @param contentUrl URI of the file
     * @return true if the file is local (storage)
     */
    private boolean isLocalFile(String contentUrl) {
        // Any URL beginning with "file", such as a file: URI, counts as local.
        return contentUrl.startsWith("file");
    }

    View.OnClickListener audioClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            logger.info(TAG + " User opened audio menu.");
            // The type code 1 and the title "Audios" go to the dialog together with the current
            // track data; trackMenu exists only while a player is built.
            trackMenu.showTrackSelectionDialog(getActivity(), "Audios", trackSelector.b(), 1);
        }
    };

    View.OnClickListener subtitleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            logger.info(TAG + " User opened subtitle menu.");
            trackMenu.showTrackSelectionDialog(getActivity(), "Subtitles", trackSelector.b(), 2);
        }
    };

    View.OnClickListener subtitleSettingClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            logger.info(TAG + " User opened subtitle setting menu.");
            // This opens the same caption settings dialog that showSubtitleOptionsDialog opens.
            trackMenu.showCaptionSettingsDialog(getActivity());
        }
    };


    private void loadSceneSeekThumbs() {
        // Work starts only for a DASH manifest and while no URL has been stored yet.
        if ((sceneSeekThumbsUrl == null) &&
                this.player.E() != null &&
                this.player.E() instanceof DashManifest) {
            DashManifest dashManifest = (DashManifest) this.player.E();
            sceneSeekThumbsUrl = dashManifest.getSceneSeekThumbsUrl();


            // A null URL is still passed in; the task then skips parsing and reports failure.
            new SceneSeekTask(sceneSeekThumbsUrl).execute();
        }
    }

    private void applyBufferDuration() {
        // The duration is read once; a value equal to C.TIME_UNSET means the manifest gave none,
        // and the load control is left unchanged.
        if (bufferDurationMs == null && player.E() != null && player.E() instanceof DashManifest) {
            DashManifest dashManifest = (DashManifest) this.player.E();

            bufferDurationMs = dashManifest.getBufferDuration();

            // The millisecond value is narrowed to int and tagged FROM_MPD with save set to false,
            // unlike setMaxBufferLength, which uses FROM_USER.
            if (bufferDurationMs.longValue() != C.TIME_UNSET) {
                loadControl.setMaxBufferMs(bufferDurationMs.intValue(), false, CustomLoadControl.a.FROM_MPD);
            }
        }
    }

    public void showSubtitleOptionsDialog() {
        // Without a built player there is no menu, so the call does nothing.
        if (trackMenu != null) {
            trackMenu.showCaptionSettingsDialog(getActivity());
        }
    }

    /**
     * Downloads and parses the scene-seek description off the main thread, then on success enables
     * the seek-bar preview, which loads thumbnails per position.
     */
    private class SceneSeekTask extends AsyncTask<Void, Void, Boolean> {

        private final String thumbsUrl;
        private SceneSeekParser sceneSeekData;

        public SceneSeekTask(String thumbsUrl) {
            this.thumbsUrl = thumbsUrl;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {

            boolean success = false;
            // An empty or null URL skips parsing and returns false.
            if (this.thumbsUrl != null && !this.thumbsUrl.isEmpty()) {

                sceneSeekData = new SceneSeekParser();

                try {
                    // Any IOException from opening or reading the stream yields false.
                    success = sceneSeekData.parse(new URL(thumbsUrl).openStream(), true);
                } catch (IOException e) {
                    e.printStackTrace();
                    success = false;
                }
            }

            return success;
        }

        @Override
        protected void onPostExecute(Boolean success) {

            // False also covers a null or empty URL, since doInBackground then skips parsing.
            // The view is gone when the user left before the description arrived.
            if (success && getView() != null) {
                // These views are looked up by fixed ids in the fragment layout.
                final ImageView imageView = (ImageView) getView().findViewById(R.id.imageView);
                final PreviewTimeBarLayout previewTimeBarLayout = (PreviewTimeBarLayout) getView().findViewById(R.id.previewSeekBarLayout);

                // The preview is enabled only after a successful parse, so the loader never
                // queries empty scene data.
                previewTimeBarLayout.setPreviewEnabled(true);

                previewTimeBarLayout.setPreviewLoader(new PreviewLoader() {
                    @Override
                    public void loadPreview(long currentPosition, long max) {
                        // Positions with no matching segment load nothing, leaving the previous
                        // image in place.
                        SceneSeekSegment scene = sceneSeekData.getSegment(currentPosition);
                        if (scene != null) {
                            // The thumbnail URL replaces the last path part of the description URL
                            // with the segment's file name; for example, "h/t/seek.xml" with
                            // "img3.jpg" gives "h/t/img3.jpg".
                            int index = thumbsUrl.lastIndexOf(File.separator);
                            if (index < thumbsUrl.length()) {
                                String imageUrl = thumbsUrl.substring(0, index) + File.separator + scene.getFileName();

                                // The image is loaded at original size and passed through
                                // ThumbnailTransform, which is constructed with the current scene.
                                Glide.with(imageView)
                                        .load(imageUrl)
                                        .apply(new RequestOptions()
                                                .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                                                .transform(new ThumbnailTransform(scene)))
                                        .into(imageView);

                            }

                        }

                    }
                });
            }
        }
    }


    @Override
    public void setSubtitleStyle(
            final int foregroundColor,
            final float foregroundOpacity,
            final int backgroundColor,
            final float backgroundOpacity,
            final int windowsColor,
            final float windowsOpacity,
            int edgeColor,
            int edgeType,
            Typeface typeface) {

        // The style is dropped when the view or subtitle view does not exist yet.
        if (playerView != null && playerView.getSubtitleView() != null) {
            playerView.getSubtitleView()
                    .setStyle(new com.google.android.exoplayer2.h.a_2(foregroundColor, foregroundOpacity, backgroundColor, backgroundOpacity, windowsColor, windowsOpacity, edgeColor, edgeType, typeface));
        }

    }

    @Override
    public void setDefaultSubtitleStyle() {
        if (playerView != null && playerView.getSubtitleView() != null) {
            // This applies the style constant g to the subtitle view under the same guard as
            // setSubtitleStyle.
            playerView.getSubtitleView().setStyle(com.google.android.exoplayer2.h.a_2.g);
        }
    }


    @Override
    public void setMaxBufferLength(int maxBufferLength, boolean save) {

        // A lazily created load control is reused by onCreate, so this works before the fragment
        // is created.
        if (loadControl == null) {
            loadControl = new CustomLoadControl();
        }
        // User values are tagged FROM_USER and pass the caller's save flag through.
        loadControl.setMaxBufferMs(maxBufferLength, save, CustomLoadControl.a.FROM_USER);
    }

    static {
        // Static initializers run in source order when the class loads, so the logger is set
        // before any static method such as prepareInstanceBundle can run.
        logger = InShow.getLogger(PelmetroMWVFragment.class);
    }

    /**
     * One bandwidth meter is shared by all instances, by the data source factories and by the
     * adaptive track selection factory.
     */
    private static final o bandwidthMeter
            = new o();
}
