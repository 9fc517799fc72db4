/*
 * Sets up the InShow logger and then lets the user launch DASH playback from a form. onCreate
 * passes the logging settings from Constants to InShow and then starts its asynchronous task. The
 * default buttons fill the URL fields with values from Constants. playClick reads the fields and
 * checkboxes and opens SplashActivity only when the content URL looks like DASH; otherwise it
 * shows an alert. alertDialog keeps a single dialog, which is dismissed when it is replaced or
 * when the activity is destroyed.
 */
package com.valravel.us.inplay.rbplayer;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.pelmetro.logger.InShow;

import org.apache.log4j.Logger;

public class MainActivity extends AppCompatActivity {
	private Logger logger;
	/**
	 * Static, so the latest playClick choice outlives this activity instance and is visible to
	 * other classes in the package.
	 */
	protected static boolean showController = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		logger = InShow.getLogger(getApplication(),MainActivity.class);

		InShow.setDestinationNonCriticalApi(Constants.DESTINATION_NON_CRITICAL_API);
		InShow.setDestinationCriticalApi(Constants.DESTINATION_CRITICAL_API);
		InShow.setDelimiter(Constants.DELIMITER);
		InShow.setMaxFileSize(Constants.MAX_LOG_FILE_SIZE);
		InShow.setFileName(Constants.LOGGER_LOG_FILENAME);
		InShow.setUseLogCatAppender(true);
		InShow.setUseFileAppender(true);
		InShow.setRootLevel(Constants.LOG_LEVEL);
		InShow.setRotationInterval(Constants.LOG_ROTATION_INTERVAL);
		InShow.setTransmissionInterval(Constants.LOG_TRANSMISSION_INTERVAL);
		InShow.setLogFileAmountLimitation(Constants.LOG_FILE_AMOUNT_LIMITATION);
		// Every setter above runs before callAsynchronousTask within onCreate.
		InShow.callAsynchronousTask();
	}

	public void playClick(View v) {
		CheckBox adCheckBox = (CheckBox) findViewById(R.id.ad_check);
		CheckBox controllerCheckBox = (CheckBox) findViewById(R.id.INPLAY_controller);
		boolean playAd = adCheckBox.isChecked();
		showController = controllerCheckBox.isChecked();
		// Stays null when the ad box is unchecked, so makeIntent gets null rather than an empty
		// string.
		String adUrl = null;
		EditText dashLicenseServerEt = (EditText) findViewById(R.id.dash_license_server_url);
		String dashLicenseServer = dashLicenseServerEt.getText().toString();
		EditText dashContentUrlEt = (EditText) findViewById(R.id.dash_content_url);
		String dashContentUrl = dashContentUrlEt.getText().toString();

		if (playAd) {
			EditText adUrlEt = (EditText) findViewById(R.id.ad_url);
			adUrl = adUrlEt.getText().toString();
		}
		if(isDashContent(dashContentUrl))  {
			Intent intent = SplashActivity.makeIntent(MainActivity.this, dashContentUrl, dashLicenseServer, adUrl);
			startActivity(intent);
		} else  {
			displayAlert("Not Dash Content", null);
		}
	}

	/**
	 * contains is case-sensitive and matches anywhere: "x.mpd?t=1" passes but "x.MPD" does not.
	 */
	private boolean isDashContent(String dashContentUrl)  {
		/**A url containing .mpd is treated as DASH content*/
		return dashContentUrl.contains(".mpd");
	}

	public void defaultDashContent(View v)  {
		EditText dashContentUrlEt = (EditText) findViewById(R.id.dash_content_url);
		dashContentUrlEt.setText(Constants.DEF_DASH_VIDEO_URL);
	}

	public void defaultDashServer(View v)  {
		EditText dashLicenseServerEt = (EditText) findViewById(R.id.dash_license_server_url);
		dashLicenseServerEt.setText(Constants.DEF_DASH_DRM_SERVER);
	}

	public void defaultAd(View v)  {
		EditText adUrlEt = (EditText) findViewById(R.id.ad_url);
		adUrlEt.setText(Constants.DEF_AD_URL);
	}

	private AlertDialog alertDialog;

	private void displayAlert(String message,
			DialogInterface.OnDismissListener onDismissListener) {
		@SuppressWarnings("deprecation")
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message).setPositiveButton("OK", null);
		// The old dialog is dismissed before its reference is overwritten, so no shown dialog is
		// left unreferenced.
		if (alertDialog != null) {
			alertDialog.dismiss();
		}
		alertDialog = builder.create();
		if (onDismissListener != null) {
			alertDialog.setOnDismissListener(onDismissListener);
		}
		alertDialog.show();
	}

	@Override
	protected void onDestroy() {
		// Dismissed before super.onDestroy so no dialog stays attached to the finishing activity's
		// window.
		if (alertDialog != null) {
			alertDialog.dismiss();
		}
		super.onDestroy();
	}
}
