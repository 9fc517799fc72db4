/*
 * Wraps a DrmManagerClient to check, acquire, save and remove Widevine rights for one content URI
 * at a time, and reports each result to a DrmListener as an error string or a rights-available
 * time. Each instance registers itself as the client's info, event and error listener, and scans
 * the installed DRM engines to set widevineSupported. The URI constructors act at once: they
 * report widevine_not_supported when no engine matches; otherwise they check rights (on a pool
 * thread or on the caller's thread) or send an acquisition request. Acquisition results arrive in
 * onEvent, which re-checks rights against contentUri, so that field must name the asset of the
 * last request.
 */
package com.pelmetro.inplay.cwv;

import android.content.ContentValues;
import android.content.Context;
import android.drm.DrmErrorEvent;
import android.drm.DrmEvent;
import android.drm.DrmInfoEvent;
import android.drm.DrmInfoRequest;
import android.drm.DrmInfoStatus;
import android.drm.DrmManagerClient;
import android.drm.DrmRights;
import android.drm.DrmStore;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Manages Google Widevine DRM rights for movies.
 * 
 */
public class WidevineHandler implements DrmManagerClient.OnErrorListener,
        DrmManagerClient.OnEventListener, DrmManagerClient.OnInfoListener {

    /**
     * Listener that handles results of operations.
     * 
     */
    public interface DrmListener {
        public void onError(String error);

        public void onRightsAcquired(int rightsUntil);
    }

    /**
     * MIME type sent with every acquisition request built in this class.
     */
    private static final String MIME_TYPE = "video/wvm";
    /**
     * Joins two empty parts into the user data that acquireRightsForFile sends.
     */
    private static final String USER_DATA_SEPARATOR = ";";
    private static final String EMPTY_VALUE = "";
    private static final String EMPTY_DEFAULT = "";
    private static final String LOG_TAG = "DRM Manager";

    private DrmManagerClient drmClient;
    private final DrmListener listener;
    /**
     * The asset that onEvent and the PROCESS_DRM_INFO_FAILED branch of onError look up. It is set
     * by the URI constructors and by checkRights.
     */
    private String contentUri;
    /**
     * Set true by initDrmClient when any engine name contains "Widevine DRM", and never reset
     * afterwards.
     */
    private boolean widevineSupported = false;

    public WidevineHandler(Context context, DrmListener listener) {
        // Performs no check or acquisition. contentUri stays null until checkRights sets it.
        this.contentUri = null;
        this.listener = listener;

        // The client is set up even though nothing is requested yet, so checkRights and the remove
        // methods can be used on this instance.
        initDrmClient(context);
    }

    /**
     * checkOnly is false here, so rights are requested straight away.
     */
    public WidevineHandler(Context context, String uri, DrmListener listener) {
        this(context, uri, false, listener);
    }

    public WidevineHandler(Context context, String uri, boolean checkOnly, DrmListener listener) {
        // doSync is false here, so a check runs on a pool thread and reports on the main thread.
        this(context, uri, checkOnly, false, listener);
    }

    public WidevineHandler(Context context, String uri, boolean checkOnly, boolean doSync,
            DrmListener listener) {
        this.contentUri = uri;
        this.listener = listener;

        initDrmClient(context);

        // check for Widevine plugin
        if (!widevineSupported) {
            // return error code to user
            listener.onError("widevine_not_supported");
            // Construction ends with just this error; no check or request is made.
            return;
        }

        if (checkOnly) {
            // check whether rights are available
            if (doSync) {
                // The listener is called before the constructor returns, on the thread that built
                // the handler.
                checkRightsSync(contentUri);
            } else {
                checkRightsAsync(uri);
            }
        } else {
            // request rights
            acquireRightsForFile(contentUri);
        }
    }

    public static boolean isWidevine(Uri uri) {
        return isWidevine(uri.toString());
    }

    /**
     * Determines whether specified URL is Widevine-based by its file extension.
     * 
     * @param url Address to be checked.
     * @return <code>true</code> if specified video link seems to use Widevine.
     */
    public static boolean isWidevine(String url) {
        return url.endsWith(".wvm");
    }

    /**
     * Revokes all Widevine rights on device.
     * 
     * @param context Application's context.
     */
    public static void revokeAllRights(Context context) {
        // Uses its own short-lived client, released right after, so no handler instance is needed.
        DrmManagerClient client = new DrmManagerClient(context);
        client.removeAllRights();
        client.release();
    }

    /**
     * Treats source as a local file path: the file is opened so its descriptor can go into the
     * request. An I/O failure, such as a missing file, is reported to the listener and no request
     * is sent.
     */
    private void acquireRightsForFile(String source) {
        DrmInfoRequest infoRequest = new DrmInfoRequest(DrmInfoRequest.TYPE_RIGHTS_ACQUISITION_INFO, MIME_TYPE);
        infoRequest.put("WVAssetURIKey", source);
        infoRequest.put("WVDRMServerKey", EMPTY_VALUE);
        infoRequest.put("WVPortalKey", EMPTY_VALUE);
        // Sends the empty default and the empty value joined by the separator.
        infoRequest.put("WVCAUserDataKey", EMPTY_DEFAULT + USER_DATA_SEPARATOR + EMPTY_VALUE);

        FileInputStream fis = null;
        try {
            fis = new FileInputStream(source);
            FileDescriptor fd = fis.getFD();

            if (fd.valid()) {
                // The descriptor is added only when it is valid, but the request is sent either
                // way.
                infoRequest.put("FileDescriptorKey", fd.toString());
            }

            // The returned status is ignored; the outcome comes through onEvent or onError.
            drmClient.acquireRights(infoRequest);

            fis.close();
        } catch (IOException e) {
            final String message = "Unable to acquire rights for \u2018" + source + "\u2019: File I/O error";
            logError(LOG_TAG, message);
            // report error to listener
            listener.onError(message);
        }
    }

    /**
     * Logs and reports error to Android console.
     * 
     * @param category Category.
     * @param message Message to display.
     */
    private void logError(String category, String message) {
        Log.e(category, message);
    }

    private void logDebug(String category, String message) {
        Log.d(category, message);
    }

    /**
     * Invokes callback method depending on rights status.
     * 
     * @param rightsStatus One of values defined in {@link DrmStore.RightsStatus}.
     * @param expiry License available time.
     */
    private void onRightsChecked(int rightsStatus, int expiry) {
        String error = null;
        // Only RIGHTS_VALID reports success, passing the expiry value on. The three failure
        // statuses become error strings, and any other status returns with no callback at all.
        switch (rightsStatus) {
            case DrmStore.RightsStatus.RIGHTS_VALID:
                // Success is logged at error level, like the other outcomes in this class.
                logError(LOG_TAG, "Rights is valid");
                // callback
                listener.onRightsAcquired(expiry);
                return;
            case DrmStore.RightsStatus.RIGHTS_EXPIRED:
                error = "Rights is expired";
                break;
            case DrmStore.RightsStatus.RIGHTS_INVALID:
                error = "Rights is not valid";
                break;
            case DrmStore.RightsStatus.RIGHTS_NOT_ACQUIRED:
                error = "Rights is not acquired";
                break;
            default:
                return;
        }
        logError(LOG_TAG, error);
        listener.onError(error);
    }

    /**
     * Initializes DRM manager with user context and checks Widevine plugin.
     * 
     * @param context
     */
    private void initDrmClient(Context context) {
        // This instance becomes all three listeners, so every result from this client goes to the
        // onInfo, onEvent and onError methods below.
        this.drmClient = new DrmManagerClient(context);
        // register listeners
        this.drmClient.setOnInfoListener(this);
        this.drmClient.setOnEventListener(this);
        this.drmClient.setOnErrorListener(this);

        // list all available plugins
        String[] drmEngines = this.drmClient.getAvailableDrmEngines();

        // check if Widevine plugin is present
        logDebug(LOG_TAG, "Available plugins:");
        for (String drmEngine : drmEngines) {
            logDebug(LOG_TAG, drmEngine);
            // A substring match on the engine name; one match is enough.
            if (drmEngine.contains("Widevine DRM")) {
                widevineSupported = true;
            }
        }
    }

    /**
     * Status and time are read on a pool thread, then onRightsChecked runs on the main looper, so
     * the listener is always called on the main thread.
     */
    private void checkRightsAsync(final String uri) {
        // run the check on a pool thread
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            /*
             * (non-Javadoc)
             * @see java.lang.Runnable#run()
             */
            @Override
            public void run() {
                // check rights status
                final int status = drmClient.checkRightsStatus(uri);
                // get rights availability
                final int until = getLicenseAvailableTime(uri);

                // use handler to delegate callback to UI thread
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    /*
                     * (non-Javadoc)
                     * @see java.lang.Runnable#run()
                     */
                    @Override
                    public void run() {
                        onRightsChecked(status, until);
                    }
                });
            }
        });
    }

    /**
     * The same steps as checkRightsAsync, run on the calling thread.
     */
    private void checkRightsSync(String source) {
        int result = drmClient.checkRightsStatus(source);
        int until = getLicenseAvailableTime(source);

        onRightsChecked(result, until);
    }

    /**
     * Returns LICENSE_AVAILABLE_TIME from the constraints for the DEFAULT action. It returns 0
     * when that key is absent, and also when the lookup or a conversion throws, because every
     * exception is caught here.
     */
    private int getLicenseAvailableTime(String source) {
        int available = 0;
        try {
            int licenseStartTime;
            int licenseAvailableTime;
            int licenseExpiryTime;

            ContentValues values = drmClient.getConstraints(source,
                    DrmStore.Action.DEFAULT);

            if (values.containsKey(DrmStore.ConstraintsColumns.LICENSE_START_TIME))
                licenseStartTime = values.getAsInteger(DrmStore.ConstraintsColumns.LICENSE_START_TIME);
            else
                licenseStartTime = 0;

            if (values.containsKey(DrmStore.ConstraintsColumns.LICENSE_AVAILABLE_TIME))
                licenseAvailableTime = values.getAsInteger(DrmStore.ConstraintsColumns.LICENSE_AVAILABLE_TIME);
            else
                licenseAvailableTime = 0;

            available = licenseAvailableTime;

            if (values.containsKey(DrmStore.ConstraintsColumns.LICENSE_EXPIRY_TIME))
                licenseExpiryTime = values.getAsInteger(DrmStore.ConstraintsColumns.LICENSE_EXPIRY_TIME);
            else
                licenseExpiryTime = 0;

            if (values != null) {
                logError(LOG_TAG, "Constraints: " + values.toString());
            } else {
                logError(LOG_TAG, "No Constraints");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return available;
    }

    /**
     * Returns <code>true</code> if Widevine DRM engine is present on device.
     * 
     * @return <code>true</code> if Widevine DRM engine is present.
     */
    public boolean isWidevineSupported() {
        return widevineSupported;
    }

    /*
     * (non-Javadoc)
     * @see android.drm.DrmManagerClient.OnErrorListener#onError(android.drm.DrmManagerClient, android.drm.DrmErrorEvent)
     */
    @Override
    public void onError(DrmManagerClient client, DrmErrorEvent event) {
        String message;
        // Turns each error type into a short message for the listener. PROCESS_DRM_INFO_FAILED
        // first asks the constraints for more detail.
        switch (event.getType()) {
            case DrmErrorEvent.TYPE_NOT_SUPPORTED:
                message = "Not supported.";
                break;
            case DrmErrorEvent.TYPE_OUT_OF_MEMORY:
                message = "Out of memory.";
                break;
            case DrmErrorEvent.TYPE_NO_INTERNET_CONNECTION:
                message = "No internet connection.";
                break;
            case DrmErrorEvent.TYPE_PROCESS_DRM_INFO_FAILED:
                message = "Process DRM info failed.";

                String lastError = null;
                try {
                    ContentValues values = drmClient.getConstraints(contentUri, DrmStore.Action.DEFAULT);

                    logError(LOG_TAG, "Constraints: " + values.toString());
                    // The plugin's last error is stored under WVLastErrorKey. A value of "ok"
                    // means only a log line is written and the listener is not told.
                    lastError = (String)values.get("WVLastErrorKey");
                    if (lastError != null && lastError.equals("ok")){
                        logError(LOG_TAG, "Error: " + message + ", " + event.getMessage());
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (lastError != null) {
                    // For example, a last error of "timeout" gives the message "Process DRM info
                    // failed. timeout.".
                    message = "Process DRM info failed. " + lastError + ".";
                }
                break;
            case DrmErrorEvent.TYPE_REMOVE_ALL_RIGHTS_FAILED:
                message = "Remove rights failed.";
                break;
            case DrmErrorEvent.TYPE_ACQUIRE_DRM_INFO_FAILED:
                message = "Acquire DRM info failed.";
                break;
            case DrmErrorEvent.TYPE_RIGHTS_NOT_INSTALLED:
                message = "Rights not installed.";
                break;
            case DrmErrorEvent.TYPE_RIGHTS_RENEWAL_NOT_ALLOWED:
                message = "Rights renewal not allowed.";
                break;
            case DrmEvent.TYPE_DRM_INFO_PROCESSED:
                message = "DRM info processed.";
                break;
            default:
                message = "Unknown.";
                break;
        }
        // log error to console
        logError(LOG_TAG, "Error: " + message + ", " + event.getMessage());
        // signal about error through callback
        listener.onError(message);
    }

    /*
     * (non-Javadoc)
     * @see android.drm.DrmManagerClient.OnEventListener#onEvent(android.drm.DrmManagerClient, android.drm.DrmEvent)
     */
    @Override
    public void onEvent(DrmManagerClient client, DrmEvent event) {
        String message = null;

        logDebug(LOG_TAG, "Event");

        switch (event.getType()) {
            case DrmEvent.TYPE_DRM_INFO_PROCESSED:
                logDebug(LOG_TAG, "processDrmInfo() completed");
                // Only TYPE_DRM_INFO_PROCESSED is handled. For rights acquisition, the status is
                // checked against contentUri, the URI of the last request.
                DrmInfoStatus status = (DrmInfoStatus) event
                        .getAttribute(DrmEvent.DRM_INFO_STATUS_OBJECT);
                // infoType tells which kind of request finished; registration and deregistration
                // results are only logged.
                switch (status.infoType) {
                    case DrmInfoRequest.TYPE_REGISTRATION_INFO:
                        message = "Registration completed";
                        break;
                    case DrmInfoRequest.TYPE_UNREGISTRATION_INFO:
                        message = "Deregistration completed";
                        break;
                    case DrmInfoRequest.TYPE_RIGHTS_ACQUISITION_INFO:
                        // Rights are re-checked for contentUri, not for anything carried in the
                        // event, so a request for another asset made in the meantime changes what
                        // is checked.
                        int result = drmClient.checkRightsStatus(contentUri);
                        switch (result) {
                            case DrmStore.RightsStatus.RIGHTS_VALID:
                                logError(LOG_TAG, "Rights valid");

                                DrmRights rights = new DrmRights(status.data, status.mimeType);
                                try {
                                    // The rights are saved before the listener is told, and the
                                    // reported time is read after the save.
                                    drmClient.saveRights(rights, null, null);
                                    logDebug(LOG_TAG, "Rights saved");

                                    listener.onRightsAcquired(getLicenseAvailableTime(contentUri));
                                    return;
                                } catch (IOException e) {
                                    logError(LOG_TAG, "Save Rights failed");
                                    e.printStackTrace();
                                    message = "Unknown";
                                }
                                break;
                            case DrmStore.RightsStatus.RIGHTS_EXPIRED:
                                message = "Rights expired";
                                logError(LOG_TAG, "Rights expired");
                                // Expired and invalid rights are removed from the device before
                                // the error is reported; rights not yet acquired are left alone.
                                drmClient.removeRights(contentUri);
                                break;
                            case DrmStore.RightsStatus.RIGHTS_INVALID:
                                message = "Rights invalid";
                                logError(LOG_TAG, "Rights invalid");
                                drmClient.removeRights(contentUri);
                                break;
                            case DrmStore.RightsStatus.RIGHTS_NOT_ACQUIRED:
                                message = "Rights not acquired";
                                logError(LOG_TAG, "Rights not acquired");
                                break;
                            default:
                                message = "Unknown";
                                break;
                        }
                        // Every rights-acquisition outcome other than a saved valid right ends
                        // here with one error string, including a failed save, which reports
                        // "Unknown".
                        listener.onError(message);
                        return;
                }

                // notify through console
                if (message != null) {
                    logDebug(LOG_TAG, message);
                }
                break;
        }
    }

    /*
     * (non-Javadoc)
     * @see android.drm.DrmManagerClient.OnInfoListener#onInfo(android.drm.DrmManagerClient, android.drm.DrmInfoEvent)
     */
    @Override
    public void onInfo(DrmManagerClient client, DrmInfoEvent event) {
        // Info events are only logged; results are taken from onEvent and onError instead.
        logDebug(LOG_TAG, "Info");

    }

    /**
     * Removes every right on the device through this instance's client, like revokeAllRights but
     * without releasing the client.
     */
    public void removeAllRights() {
        drmClient.removeAllRights();
    }

    public void removeRights(Uri uri) {
        drmClient.removeRights(uri);
    }

    public void removeRights(String path) {
        drmClient.removeRights(path);
    }
    
    /**
     * This sends a rights acquisition request and returns the client's synchronous status. The
     * outcome then arrives through this object's listeners, checked against url.
     */
    public int checkRights(String devId, String portalKey, String contentId, String drmKey,
            String url) {
        // Unlike acquireRightsForFile, this request carries the caller's keys and device ID plus a
        // fixed JSON user data object, and no file descriptor.
        DrmInfoRequest infoRequest = new DrmInfoRequest(DrmInfoRequest.TYPE_RIGHTS_ACQUISITION_INFO, MIME_TYPE);
        
        infoRequest.put("WVDRMServerKey", drmKey);
        infoRequest.put("WVAssetURIKey", url);
        infoRequest.put("WVDeviceIDKey", devId);
        infoRequest.put("WVPortalKey", portalKey);

        // Build a default custom data JSON object.
        JSONObject customData = new JSONObject();
        try {
            customData.put("WVCustomUserToken", "WVCustomUserToken");
            customData.put("WVCustomProductId", EMPTY_DEFAULT);
        } catch (JSONException ex) {
            // A JSON failure is only logged; the request still goes out with whatever fields were
            // put.
            Log.wtf(LOG_TAG, "Failed to put custom parameters.", ex);
        } 
       
        infoRequest.put("WVCAUserDataKey", customData.toString());
        
        // contentUri is set before sending because onEvent checks rights for it once the plugin
        // answers.
        contentUri = url;
        // Returns the client's status code, for example DrmManagerClient.ERROR_NONE when the
        // request was accepted.
        return drmClient.acquireRights(infoRequest);
    }
}
