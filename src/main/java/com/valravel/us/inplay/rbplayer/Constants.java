package com.valravel.us.inplay.rbplayer;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.log4j.Level;

/**
 * Compile-time settings for logging, default content and the watermark. The non-final watermark
 * fields are read when PlayerViewFragment builds its view, so changes made before then take
 * effect.
 */
public class Constants {
	
	/** If this flag is set, logs will be written to files */
	public static final boolean LOGGER_LOG_TO_FILE = true;
	/** If this flag is set, logs will be written to logcat */ 
	public static final boolean LOGGER_LOG_TO_CONSOLE = true;
	/**
	 * Base name for the log file: the current date.
	 */
	public static final String LOGGER_LOG_FILENAME = new SimpleDateFormat(
			"yyyy-MM-dd").format(new Date());
	/** Sets the logging level at the root INShow. {@link org.apache.log4j.Level} */
	public static final Level LOG_LEVEL = Level.INFO;
	/**
	 * Interval between log rotations.
	 */
	public static final int LOG_ROTATION_INTERVAL = 80000;
	/**
	 * Interval between log transmissions.
	 */
	public static final int LOG_TRANSMISSION_INTERVAL = 110000;

	/**
	 * The amount of rolled log files that will be maintained on the file system
	 */
	public static final int LOG_FILE_AMOUNT_LIMITATION = 100;
	/**Api for non critical messages and status*/
	public static final String DESTINATION_NON_CRITICAL_API = "ajax/saveMobileInfoLogs.do";
	/**Api for error messages*/
	public static final String DESTINATION_CRITICAL_API = "ajax/saveMobileErrorLogs.do";
	/**Delimiter for logging*/
	public static final String DELIMITER = "\n";
	/**max log file size limit*/
	public static final int MAX_LOG_FILE_SIZE = 10;
	/**
	 * Keys of the content event and status JSON. They are matched literally, so renaming one
	 * renames the JSON field.
	 */
	public static final String EVENT_KEY_JSON = "event";
	public static final String TIME_DURATION_KEY_JSON = "timeDuration";
	public static final String DOWNLOAD_OFFSET_KEY_JSON = "dlOffset";
	public static final String PLAY_OFFSET_KEY_JSON = "plOffset";
	public static final String IS_CC_AVAILABLE="isCCAvailable";

	/**
	 * Value is in seconds.
	 */
	public static final int LOG_CONTENT_STATUS_INTERVAL = 5;          //Log content status interval in seconds
	/**
	 * The default URL contains ".mpd", so it passes MainActivity.isDashContent.
	 */
	public static final String DEF_DASH_VIDEO_URL = "http://media.example/output_drm/stream_ios.mpd";
	
	public static final String DEF_DASH_DRM_SERVER = "https://drm.example/InplayMultiDrmProxy?type=MWVOFF&WVCustomUserToken=YOUR_USER_TOKEN&WVCustomProductId=1234";
	
	public static final String DEF_AD_URL = "https://s3.amazonaws.com/example-bucket/DemoContent/Inplay/Ad/preroll.mp4";
	
	/**Log content status  endpoint*/
	public static final String	LOG_CONTENT_STATUS_ENDPOINT = "ajax/contentStatus.do";
	
	
	/**
	 * Log content event endpoint
	 */		
	public static final String LOG_CONTENT_EVENT_ENDPOINT = "ajax/contentEvent.do";
	
	
	/**
	 * Pedestal endpoint
	 */		
	public static final String PED_ACCESSIBLE_PORTAL_PLATFORM_URL= "http://portal.example/portal-platform/";
	/**
	 * These endpoints end in a slash so that a further path segment can be appended directly.
	 */
	public static final String PP_USERS_ENDPOINT= "users/";
	public static final String PP_MEDIA_SERVICES_ENDPOINT= "media_services/";
	/**
	 * User Manager endpoint
	 */		
	public static final String VERIFY_AUTHORIZATION_ENDPOINT = "ajax/verifyAuthorization.do";
	/**Extra values in the intent*/
	public static final String VIDEO_URL = "videoUrl";
	public static final String MDRM_TYPE_PARAMS = "charge=1234&type=MWVOFF";
	/**
	 * This has the same value as LAST_PLAYED_CONTENT_LICENSE_SERVER_URL_KEY. Changing one does not
	 * change the other.
	 */
	public static final String LICENSE_SERVER_URL = "licenseServerUrl";
	public static final String AD_URL = "adUrl";
	public static final String WATER_MARK_TEXT = "Demo Carrier";
	/**
	 * Value is in seconds. PlayerViewFragment multiplies it by 1000, so 20 gives a 20000 ms delay.
	 * Zero or a negative value skips the timer, and the watermark stays.
	 */
	public static  int WATER_MARK_TEXT_DURATION=20; //duration for watermark in seconds
	/**
	 * Passed to View.setAlpha: 0 is fully transparent and 1 is fully opaque.
	 */
	public static  float WATERMARK_OPACITY=0.5f; //transparency between 1 and 0
    public static  int WATERMARK_TEXT_SIZE=30;	
	/**
	 * Paddings are in dp and are scaled by the display density. At density 2.0, a top value of 75
	 * becomes 150 px.
	 */
	public static  int WATER_MARK_LEFT_POSITION=0;
	public static  int WATER_MARK_TOP_POSITION=75;
	public static  int WATER_MARK_RIGHT_POSITION=0;
	public static  int WATER_MARK_BOTTOM_POSITION=0;
	
	public static final String CUSTOM_DATA = "[{\"name\":\"MAC\",\"value\":\"00-00-00-00\"}]";

	public static final int REQUEST_DURATION_TIME = 10000;
	public static final String ERROR_INTERNET_CONNECTION = "Failed to load content. Please check Internet connection";
	public static final String ERROR_OTHER_CODE = "Error in Playing content.";
	public static final boolean SHOW_CONTROLLER=false;
	public static final int MEDIA_CONTROLLER_BAR_TIME_OUT=5;
	public static final String STATUS_SUCCESS = "SUCCESS";
	public static final String STATUS_KEY ="status";
	public static final String COLON_DOUBLE_SLASH = "://";
	public static final String HTTP = "http://";
	public static final String HTTPS = "https://";
	public static final int PLAYBACK_REACHED_INTERVAL = 5;
	public static final int PLAYBACK_REACHED_END_OF_MOVIE = 98;

	public static final String LTV_KEY_KEY = "key";
	public static final String USER_ID_KEY = "userId";
	public static final String FILE_URL_KEY_JSON = "fileURL";
	public static final String LAST_PLAYED_CONTENT_MEDIA_URL_KEY = "mediaUrl";
	public static final String LAST_PLAYED_CONTENT_LICENSE_SERVER_URL_KEY = "licenseServerUrl";
	/**
	 * This has the same value as LTV_KEY_JSON, and LAST_PLAYED_CONTENT_USER_ID_KEY equals
	 * USER_ID_KEY.
	 */
	public static final String LAST_PLAYED_CONTENT_LTV_KEY_KEY = "ltvKey";
	public static final String LAST_PLAYED_CONTENT_USER_ID_KEY = "userId";
	public static final String PORTAL_URL_KEY="portalUrl";
	public static final String LTV_KEY_JSON="ltvKey";
	public static final String MEDIA_URL_KEY_JSON = "media_url";
	public static final String UFS_URL_KEY_JSON ="ufsUrl";
	/**
	 * This differs from LICENSE_SERVER_URL ("licenseServerUrl") only in case. Key lookups are
	 * case-sensitive, so the two are not interchangeable.
	 */
	public static final String LICENSE_SERVER_URL_KEY_JSON = "licenseServerURL";
	/**
	 * Snake-case form of the license server key, used with the PP_ endpoints.
	 */
	public static final String LICENSE_SERVER_URL_KEY_JSON_PP = "license_server_url";
	public static final String URL = "url";
	public static final String LANG="lang";
	/**Name of the properties file that maps language codes to names.*/
	public static final String LANGUAGE_CODE_MAP_FILENAME = "languageCodeMap.properties";

	
	// Error codes that are ignored by the player error callback.
	public static final Integer[] IGNORE_ERROR_CODES = { 6007
	};
}
