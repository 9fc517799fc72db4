/*
 * Shows a full-screen splash image, configures the InShow logger and starts provisioning on a
 * background thread, then after one second decides what to play. Without a launch URI it plays
 * URLs from intent extras or from earlier saved preferences, or else offers to open the portal.
 * With a URI it reads userId and key, saves them, and fetches media details over Volley. The
 * fetched JSON is saved to the shared preferences and handed to playContent, which appends query
 * parameters to the license server URL and starts PlayerActivity. Most errors end in displayAlert,
 * whose default dismiss listener finishes the activity.
 */
package com.valravel.us.inplay.rbplayer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.pelmetro.inplay.utils.ProvisionUtil;
import com.pelmetro.logger.InShow;
import com.valravel.us.inplay.storage.SharedPreferencesManager;
import com.valravel.us.inplay.volley.VolleyJsonCallback;
import com.valravel.us.inplay.volley.VolleyService;

import java.net.MalformedURLException;
import java.net.URL;

import org.apache.log4j.Logger;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends Activity {

    private final boolean USE_MEDIA_DETAILS_OVER_VERIFY_AUTHORIZATION = true;

    private static Logger logger;
    /**
     * Set by the delayed launch logic in onCreate from preferences or intent extras; being static,
     * they keep the last values across instances of this activity.
     */
    public static String dashContentUrl;
    public static String dashLicenseServerUrl;
    public static String adUrl;

    private String langPref;
    private String assetId;

    /**
     * The dialog currently shown; displayAlert dismisses any earlier one before replacing it.
     */
    private AlertDialog mDialog;

    private VolleyService volleyService;
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor sharedPreferencesEditor;
    /**
     * Created with the activity on the UI thread, so the delayed launch runs where dialogs and
     * startActivity can be used; onDestroy clears its queue.
     */
    private final Handler handler = new Handler();

    /**
     * Builds an intent that starts this activity with explicit URLs; onCreate reads them back
     * under the keys videoUrl, licenseServerUrl and adUrl, so these keys must stay in step with
     * those reads. The content URL goes under videoUrl.
     */
    public static Intent makeIntent(final Context context, final String dashContentUrl,
                                    final String dashLicenseServerUrl, final String adUrl) {
        Intent intent = new Intent(context, SplashActivity.class);

        intent.putExtra("licenseServerUrl", dashLicenseServerUrl);
        intent.putExtra("videoUrl", dashContentUrl);
        intent.putExtra("adUrl", adUrl);

        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before setContentView, since window features cannot be requested once content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().getDecorView().setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color
                .rbimpian_tan));

        setContentView(R.layout.activity_splash);

        ImageView splashscreenView = (ImageView) findViewById(R.id.splashscreen);
        splashscreenView.setImageResource(R.drawable.splashimage);

        // Logger configuration
        logger = InShow.getLogger(getApplication(), SplashActivity.class);
        // Logger settings are applied up front; the destination APIs, media id and user id are
        // only filled in later by the delayed runnable.
        InShow.setDelimiter(Constants.DELIMITER);
        InShow.setMaxFileSize(Constants.MAX_LOG_FILE_SIZE);
        InShow.setFileName(Constants.LOGGER_LOG_FILENAME);
        InShow.setUseLogCatAppender(true);
        InShow.setUseFileAppender(true);
        // Builds one fixed string such as ' [OS Details] Model : X, Brand : Y, OS version : 9, SDK
        // version : 28' and passes it to the logger as custom fields.
        InShow.setCustomFields(" [OS Details] " + "Model : " + Build.MODEL + ", "
                + "Brand : " + Build.BRAND + ", " + "OS version : " + Build.VERSION.RELEASE
                + ", " + "SDK version : " + Build.VERSION.SDK_INT);
        InShow.setRootLevel(Constants.LOG_LEVEL);
        InShow.setRotationInterval(Constants.LOG_ROTATION_INTERVAL);
        InShow.setTransmissionInterval(Constants.LOG_TRANSMISSION_INTERVAL);
        InShow.setLogFileAmountLimitation(Constants.LOG_FILE_AMOUNT_LIMITATION);

        // The preference instance and its single editor are kept for the activity's lifetime; each
        // write path ends with apply, which commits asynchronously.
        sharedPreferences = SharedPreferencesManager.getInstance(getApplicationContext()).getPreferences();
        sharedPreferencesEditor = sharedPreferences.edit();

        volleyService = new VolleyService(getApplicationContext());

        ProvisionUtil.setProvisionUrl(getString(R.string.provision_url));
        // Provisioning runs on its own plain thread and the launch logic below does not wait for
        // it.
        new Thread(provisionTask).start();

        // Waits 1000 ms so the splash image stays visible, then picks a launch path by whether the
        // activity was opened with a data URI.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                //The app was not opened with an URI
                if (getIntent().getData() == null) {
                    // URLs saved by an earlier successful media-details fetch are the default;
                    // intent extras from makeIntent override both when videoUrl is present.
                    dashContentUrl = sharedPreferences.getString("mediaUrl", null);
                    dashLicenseServerUrl = sharedPreferences.getString("licenseServerUrl", null);
                    // Started from the form: play what was typed, with the ad if one was given
                    if (getIntent().hasExtra("videoUrl")) {
                        dashContentUrl = getIntent().getStringExtra("videoUrl");
                        dashLicenseServerUrl = getIntent().getStringExtra("licenseServerUrl");
                    }
                    // adUrl comes only from the extras, so it is null when the activity was
                    // started without makeIntent.
                    adUrl = getIntent().getStringExtra("adUrl");
                    assetId = sharedPreferences.getString("asset_id", null);
                    langPref = sharedPreferences.getString("lang", null);
                    // The portalUrl saved during a URI launch wins, with the resource portal URL
                    // as fallback; retrievePortalUrl is evaluated even when a saved value exists,
                    // since Java evaluates arguments first.
                    final String portalUrl = sharedPreferences.getString("portalUrl", retrievePortalUrl());
                    // Same joining as retrieveRequestUrl, but based on the possibly saved portal
                    // URL rather than the resource.
                    final String nonCriticalDestination = portalUrl + Constants.DESTINATION_NON_CRITICAL_API;
                    final String criticalDestination = portalUrl + Constants.DESTINATION_CRITICAL_API;
                    final String userId = sharedPreferences.getString("userId", null);

                    InShow.setDestinationNonCriticalApi(nonCriticalDestination);
                    InShow.setDestinationCriticalApi(criticalDestination);
                    InShow.setMediaId(assetId);
                    InShow.setUserId(userId);

                    // Playing needs both URLs; if either is missing, as on a first run with no
                    // extras, the user is offered the portal instead.
                    if (dashContentUrl != null && dashLicenseServerUrl != null) {
                        playContent(dashContentUrl, dashLicenseServerUrl, adUrl);
                    } else {
                        playFromPortalAlert();
                    }
                } else { //We access the app via an URI
                    // Retrieve URI data
                    final Uri dataUri = getIntent().getData();
                    logger.debug("The uri is: " + dataUri.toString());

                    //Saving langPref
                    langPref = dataUri.getQueryParameter("lang");

                    // On the URI path the portal URL always comes from resources, and it is saved
                    // below so later launches without a URI reuse it.
                    final String portalUrl = retrievePortalUrl();
                    final String nonCriticalDestination = retrieveRequestUrl(Constants.DESTINATION_NON_CRITICAL_API);
                    final String criticalDestination = retrieveRequestUrl(Constants.DESTINATION_CRITICAL_API);

                    InShow.setDestinationNonCriticalApi(nonCriticalDestination);
                    InShow.setDestinationCriticalApi(criticalDestination);

                    // Parse URI values
                    final String userId = dataUri.getQueryParameter("userId");
                    final String ltvKey = dataUri.getQueryParameter("key");

                    // With userId u and key k this yields ufs_url + portal_airline_name +
                    // '/users/u/media_services/k'; a null parameter becomes the text 'null' in the
                    // URL, which is why the parameters themselves are checked below.
                    final String requestUrl = createRequestUrl(userId, ltvKey);

                    logger.debug("User ID : " + userId + " Ltv Key : " + ltvKey + " Request URL : " + requestUrl);

                    InShow.setUserId(userId);

                    // Missing parameters end in an alert whose dismissal finishes the activity.
                    if (userId == null || ltvKey == null || requestUrl == null) {
                        logger.error("A parameter is null: userId=" + userId + ", ltvKey=" + ltvKey + ", requestUrl=" +
                                requestUrl);
                        displayAlert("Cannot Retrieve Content", null);
                    } else {
                        // Saved before the request so playContent can read ltvKey back from
                        // preferences, and so a later launch without a URI reuses the portal URL
                        // and language.
                        sharedPreferencesEditor.putString("userId", userId);
                        sharedPreferencesEditor.putString("ltvKey", ltvKey);
                        sharedPreferencesEditor.putString("portalUrl", portalUrl);
                        sharedPreferencesEditor.putString("lang", langPref);
                        sharedPreferencesEditor.apply();

                        // The response reaches handleVerificationResponse through the callback
                        // from createVolleyCallback.
                        getMediaDetails(requestUrl);
                    }
                }
            }
        }, 1000);

        InShow.callAsynchronousTask();
    }

    @Override
    protected void onDestroy() {
        // Drops the pending delayed launch so it cannot show dialogs or start activities after the
        // activity is destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Kept as a field so onCreate can start it on a new thread; it runs provisioning against the
     * URL set just before.
     */
    private Runnable provisionTask = new Runnable() {
        @Override
        public void run() {
            ProvisionUtil.doProvision();
        }
    };

    /**
     * Check if the media is a dash media.
     */
    private boolean isDashContent(String mediaUrl) {
        // Detection is a substring match, so 'h/v.mpd?x=1' counts as dash, while a URL without
        // '.mpd' anywhere does not.
        return mediaUrl.contains(".mpd");
    }

    /**
     * Shows a message with an OK button. With a null listener, any dismissal finishes the
     * activity; a non-null listener replaces that behaviour. Every caller in this class passes
     * null.
     */
    private void displayAlert(String errorMessage, DialogInterface.OnDismissListener listener) {

        AlertDialog.Builder builder = new AlertDialog.Builder(SplashActivity.this);
        builder.setMessage(errorMessage)
                .setPositiveButton("OK", null);

        // The earlier dialog's own dismiss listener can fire here and finish the activity.
        if (mDialog != null) {
            mDialog.dismiss();
        }

        mDialog = builder.create();

        if (listener != null) {
            mDialog.setOnDismissListener(listener);
        } else {
            mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    finish();
                }
            });
        }

        mDialog.show();
    }

    /**
     * Prompt used when no playable URLs are stored; the button opens the portal URL through an
     * ACTION_VIEW intent, and any dismissal, including the one after pressing the button, finishes
     * this activity.
     */
    private void playFromPortalAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.play_from_portal))
                .setPositiveButton(R.string.go_to_portal, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse(getString(R.string.portal_url))
                        );
                        startActivity(intent);
                    }
                });

        mDialog = builder.create();
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });

        mDialog.show();
    }

    /**
     * Rebuilds an https URL from the URI's host and path, dropping the original scheme, port and
     * query; on failure it logs, shows an alert and returns null.
     */
    private URL retrieveUrl(final Uri dataUri) {
        URL url = null;

        try {
            url = new URL("https", dataUri.getHost(), dataUri.getPath());
        } catch (MalformedURLException malformedUrlException) {
            logger.error("The url is not valid", malformedUrlException);
            displayAlert("An error has occured", null);
            malformedUrlException.printStackTrace();
        }

        return url;
    }

    /**
     * Creates the URL to access to the user's media details on UFS.
     *
     * @param userId  : The user ID
     * @param ltvKey  : The ltv Key
     * @return The URL to access to the user's media details on UFS.
     */
    private String createRequestUrl(final String userId, final String ltvKey) {
        return getString(R.string.ufs_url) +
                getResources().getString(R.string.portal_airline_name) +
                "/users/" + userId + "/media_services/" + ltvKey;
    }

    /**
     * Joins the resource portal URL and a relative path by plain concatenation, with no separator
     * added.
     */
    private String retrieveRequestUrl(final String relativeUrl) {
        return retrievePortalUrl() + relativeUrl;
    }

    private String retrievePortalUrl() {
        // Retrieve the Portal url from resources
        return getResources().getString(R.string.portal_url);
    }

    /**
     * GET request; success and failure go to the shared callback from createVolleyCallback.
     */
    private void getMediaDetails(final String requestUrl) {
        VolleyJsonCallback volleyJsonCallback = createVolleyCallback();
        volleyService.getJsonRequest(requestUrl, volleyJsonCallback);
    }

    /**
     * Sends the content authorization request.
     *
     * @param requestUrl : the url of the request
     * @param ufsUrl     : url of the media in UFS
     * @param ltvKey     : The key to access to media in UFS
     */
    private void verifyContentAuthorization(final String requestUrl, final String ufsUrl, final String ltvKey) {
        // The request body has two string fields, ltvKey and ufsUrl; if building it fails, an
        // alert is shown and nothing is sent.
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("ltvKey", ltvKey);
            jsonObject.put("ufsUrl", ufsUrl);
        } catch (JSONException e) {
            logger.error("Unable to create json object for request", e);
            displayAlert("An error has occured", null);
            return;
        }

        VolleyJsonCallback volleyJsonCallback = createVolleyCallback();
        volleyService.postJsonRequest(requestUrl, jsonObject, volleyJsonCallback);
    }

    /**
     * The GET and POST requests both use this callback, so their bodies are parsed the same way by
     * handleVerificationResponse; any network error ends in an alert that finishes the activity.
     */
    private VolleyJsonCallback createVolleyCallback() {
        return new VolleyJsonCallback() {

            public void onSuccess(JSONObject result) {
                handleVerificationResponse(result);
            }

            public void onError(VolleyError error) {
                logger.error(error.getMessage(), error);
                displayAlert("An error has occured", null);
            }
        };
    }

    /**
     * Accepts the body only when media_url and license_server_url are both present and non-null;
     * asset_id is then read with getString, which throws JSONException when it is absent, ending
     * in the catch alert.
     */
    private void handleVerificationResponse(JSONObject jsonObject) {

        // These locals shadow the static fields of the same names, so the static URLs are not
        // updated by this method.
        String dashContentUrl = null;
        String dashLicenseServerUrl = null;
        String assetId = null;
        int resultCode;

        try {
            // If the verification was successful, we retrieve the content url
            if (jsonObject.has("media_url") && jsonObject.has("license_server_url") && !jsonObject.isNull("media_url") && !jsonObject.isNull("license_server_url")) {
                dashContentUrl = jsonObject.getString("media_url");
                dashLicenseServerUrl = jsonObject.getString("license_server_url");
                assetId = jsonObject.getString("asset_id");
                resultCode = 1;
            } else {
                logger.error("Media Url or License Server Url not available or null");
                displayAlert("Cannot Retrieve Content", null);
                resultCode = -1;
            }

            // The saved values let the next launch without a URI play directly from preferences.
            if (resultCode != -1) {
                //We save the media details
                sharedPreferencesEditor.putString("mediaUrl", dashContentUrl);
                sharedPreferencesEditor.putString("licenseServerUrl", dashLicenseServerUrl);
                sharedPreferencesEditor.putString("asset_id", assetId);
                sharedPreferencesEditor.apply();

                InShow.setMediaId(assetId);

                // No ad URL is passed on to the player on this path.
                playContent(dashContentUrl, dashLicenseServerUrl, null);
            }
        } catch (JSONException e) {
            logger.error("Exception while reading JSON", e);
            displayAlert("An error has occurred", null);
        }
    }

    /**
     * Plays only dash content. The license server URL gets ltvKey when one is saved, then the
     * fixed charge and type parameters, each joined with '?' or '&' depending on whether a query
     * already exists. For example, 'h/lic' with key k becomes
     * 'h/lic?ltvKey=k&charge=1234&type=MWVOFF'.
     */
    private void playContent(String dashContentUrl, String dashLicenseServerUrl, String adUrl) {
        // Check if it is Dash content
        if (isDashContent(dashContentUrl)) {
            String ltvKey = sharedPreferences.getString("ltvKey", null);
            // add the ltv key to the License server url
            if (ltvKey != null) {
                // Case if there is already parameter in the url
                if (dashLicenseServerUrl.contains("?")) {
                    // If there is already a parameter in the url
                    // append the url with and &
                    dashLicenseServerUrl += "&ltvKey=" + ltvKey;
                } else {
                    // If there isn't a parameter in the url
                    // append the url with and ?
                    dashLicenseServerUrl += "?ltvKey=" + ltvKey;
                }
            }

            // Add the charge and type parameters to the dash Licence Server Url
            if (dashLicenseServerUrl.contains("?")) {
                dashLicenseServerUrl += "&charge=1234&type=MWVOFF";
            } else {
                dashLicenseServerUrl += "?charge=1234&type=MWVOFF";
            }

            Log.d(getClass().getSimpleName(), "License server url with params: " + dashLicenseServerUrl);
            // Start PlayerActivity
            startActivity(PlayerActivity.makeIntent(this, dashContentUrl, dashLicenseServerUrl, adUrl, langPref));
            // Finishing removes the splash from the back stack, so going back from the player does
            // not return here.
            finish();
        } else {
            logger.error("No Dash Content");
            displayAlert("Not Dash Content", null);
        }
    }
}
