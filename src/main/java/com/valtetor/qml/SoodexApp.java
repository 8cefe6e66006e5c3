package com.valtetor.qml;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.valtetor.library.KeyEncoder;
import com.valtetor.library.security.Crypto;

import io.fabric.sdk.android.Fabric;

import java.util.HashMap;

/**
 * SoodexApp Application Handler Class. 
 * This class loads and manages resources. 
 * 
 * Please note that static variables could be reset if the system kills the process to free memory.
 */
public class SoodexApp extends Application {

	public enum TrackerType {
		APP_TRACKER,
		GLOBAL_TRACKER
	}
	public static String prefsVersionTag = "uspev2";
	/**
	 * Indicates if the App has been initialized (all the primary resources are already loaded.)
	 */
	public static boolean initialized = false;

	private static boolean debugFlag = false;
	
	private static Context appContext;
	private static SharedPreferences prefs;
	private static SharedPreferences.Editor prefsEditor;
	private static QuestionDatabase dbHelper;
	private static String levelPrefKey = "spc_001";

	private static boolean cacheEnabled = true;

	/**
	 * The number of Questions in Database.
	 * 0 (Zero) upon initialization in order to load his value from Preferences.
    */
	private static int questionsTotal = 0;
	private static int galleryType = 1;
	private static int level = 0;
	private static boolean zoomed = false;
	private static boolean rateDialogShown = false;
	private static int stepIndex = 0;
	public static int appVersionCode;
	private static String versionName;
	private static int cachedVersionCode = -1;
	public static String packageName;
	private static String packageName2;
	private static String appId;
	private static String appHash;
	private static String serviceUrl = null;
	
	
    /**
     * Trackers used by Google Analytics to track app screens and events.
     */
    HashMap<TrackerType, Tracker> trackers = new HashMap<TrackerType, Tracker>();

    /**
     * Trackers are created once per type and cached. The method is synchronized so two callers
     * cannot create the same tracker twice.
     */
    synchronized Tracker getTracker(TrackerType trackerId) {
        if (!trackers.containsKey(trackerId)) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(getAppContext());
			analytics.setDryRun(false);
            Tracker t;

            t = analytics.newTracker(trackerId == TrackerType.APP_TRACKER ? getString(R.string.GA_APPID) : getString(R.string.GA_SOODEX_ID));
            trackers.put(trackerId, t);
        }

        return trackers.get(trackerId);
    }

    public void trackScreen(String screenName){
    	try{
	    	Tracker tracker = getTracker(TrackerType.APP_TRACKER);
			tracker.setScreenName(screenName);
	        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    	}catch (Exception ex){
			Crashlytics.logException(ex);
		}
    }

    /**
     * Events with a null category or action are dropped silently.
     */
    public void trackEvent(String category, String action){
    	if(category == null || action == null)
    		return;
    	
        try {
        	trackEvent(category, action, null, 0);
        }catch (Exception ex){
			Crashlytics.logException(ex);
        }
    }

    public void trackEvent(String category, String action, String label, int value){
        trackEvent(category, action, label, Long.valueOf(value));
    }

    /**
     * Send failures are logged to Crashlytics and never reach the caller.
     */
    public void trackEvent(String category, String action, String label, Long value){
    	if(category == null || action == null)
    		return;
    	
    	try {
    		getTracker(TrackerType.APP_TRACKER).send(
    				new HitBuilders.EventBuilder()
    						.setCategory(category)
    						.setAction(action)
    						.setLabel(label)
    						.setValue(value)
    						.build());
    	}catch (Exception ex){
			Crashlytics.logException(ex);
    	}
    }

	/**
	 * appContext and the preference objects are static, so they are set here before any activity
	 * reads them, including after the process restarts.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		Fabric.with(this, new Crashlytics());
		appContext = getApplicationContext();
		packageName = appContext.getPackageName();
		prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
		prefsEditor = prefs.edit();
	}

	/**
	 * Get Context
	 * @return
	 */
	public Context getAppContext(){
		if(appContext == null)
			appContext = getApplicationContext();
			
		return appContext;
	}

	/**
	 * Get Context
	 * @return
	 */
	public static Context getContext(){
		return appContext;
	}


	public static void setGalleryType(int type){
		galleryType = type;
	}
	
	public static int getGalleryType(){
		return galleryType;
	}

	public static void setLevel(int newLevel){
		if(newLevel > 0 && level <= 4){
			level = newLevel;
			putInt(levelPrefKey, level);
		}
	}

	/**
	 * Gets the Level.
	 * @return Level saved in Preferences.
	 */
	public static int getLevel(){
		// 0 means not loaded yet. The first read loads the stored level, defaulting to 2.
		if(level == 0){
			level = getInt(levelPrefKey, 2);
		}
		return level;
	}
	
	/**
	 * Get Zoom State of the App, in order to activate Zoom in Questions.
	 * @return
	 */
	public static boolean isZoomed(){
		return zoomed;
	}
	
	/**
	 * Set Zoom State of the App, in order to activate Zoom in Questions.
	 * @param value
	 */
	public static void setZoomed(boolean value){
		zoomed = value;
		
		// save value in preferences for later use.
		putBoolean("mZoomed", value);
	}

	public static boolean isRateDialogShown() {
		return rateDialogShown;
	}

	public static void setRateDialogShown(boolean rateDialogShown) {
		SoodexApp.rateDialogShown = rateDialogShown;
	}

	public static int getStepIndex() {
		return stepIndex;
	}

	public static void advanceStep(){
		setStepIndex(stepIndex + 1);
	}

	public static void setStepIndex(int stepIndex) {
		SoodexApp.stepIndex = stepIndex;
	}

	/**
	 * Load Shared Preferences Settings.
	 */
	public static boolean loadSettings(){
		// Get # of question saved in preferences
		questionsTotal = getInt("questionsTotal", 0);
		
		// If no preferences where set, create settings
		if(questionsTotal == 0){
			// A stored count of 0 means unknown, so the table is counted and the result cached. A
			// count of 0 or less leaves initialized false and returns false.
			questionsTotal = countRows("question");
	        
	        if(questionsTotal <= 0){
	        	return false;
	        }
	        
			putInt("questionsTotal", questionsTotal);
		}
	
		// Load Zoom settings
		zoomed = getBoolean("mZoomed", false);
		
		// Flag the App as Initiallized
		initialized = true;
		
		return true;
	}

	/**
	 * Loads the settings if the App is not initialized yet.
	 */
	public void ensureSettingsLoaded(){
		if(!initialized)
			loadSettings();
	}


	/**
	 * Typed values are stored as encrypted strings. For example, putInt("x", 5) stores the
	 * encryption of "5" under "xV2".
	 */
	public static void putInt(String key, int value){
		putSecureString(key, String.valueOf(value));
	}

	public static void putBoolean(String key, boolean value){
		putSecureString(key, String.valueOf(value));
	}

	public static void putLong(String key, long value){
		putSecureString(key, String.valueOf(value));
	}

	/**
	 * If encryption throws, nothing is written. commit writes synchronously.
	 */
	public static void putSecureString(String key, String value){
		String encrypted = "";
		try{
			encrypted = Crypto.encrypt(getContext().getString(R.string.MY_APP_HASH), value);

		} catch(Exception ex){
			Crashlytics.logException(ex);
			return;
		}

		prefsEditor.putString(key + "V2", encrypted);
		prefsEditor.commit();

		if(!cacheEnabled){
			try{
				key = KeyEncoder.encode(getContext().getString(R.string.MY_APP_HASH), key);
				key = key.replace("\n", "");

				if(prefs.contains(key)){
					removeKey(key);
				}
			} catch(Exception ex){} // Does nothing
		}
	}

	/**
	 * Gets String value from secure Preferences.
	 * @param key
	 * @param defValue
	 * @return String value or Null.
	 */
	public static String getSecureString(String key, String defValue){
		// A plain entry under the bare key is read once, rewritten encrypted under key + "V2", and
		// then removed. Later reads go to the "V2" entry.
		if(prefs.contains(key)) {
			String result = prefs.getString(key, defValue);
			putSecureString(key, result);
			removeKeyInternal(key, true);
			return result;
		}else{
			return readSecureString(key + "V2", defValue);
		}
	}

	private static String readSecureString(String key, String defValue) {
		String hash = getContext().getString(R.string.MY_APP_HASH);
		String result = prefs.getString(key, defValue);

		// Decrypt value if its valid Tagged.
		if (result != defValue) {
			try {
				result = Crypto.decrypt(hash, result);

			} catch (Exception ex) {
				if (key == null)
					key = "NULL";

				Crashlytics.log("PrefName: " + key + " PrefValue:" + (result == null ? "NULL" : result));
				Crashlytics.logException(ex);
				// key already carries the "V2" tag.
				removeKeyInternal(key, true);

				// returning default value
				result = defValue;
			}
		}

		return result;
	}

	/**
	 * Gets Int value from secure Preferences.
	 * @param key
	 * @param defValue
	 * @return int value.
	 */
	public static int getInt(String key, int defValue){
		// Same migration for plain int entries. A null string reads as 0, and a non-numeric value
		// makes Integer.valueOf throw NumberFormatException.
		if(prefs.contains(key)) {
			int result = prefs.getInt(key, defValue);
			putInt(key, result);
			removeKeyInternal(key, true);
			return result;
		}else {
			String value = getSecureString(key, String.valueOf(defValue));

			if(value == null)
				value = "0";

			return Integer.valueOf(value);
		}
	}

	/**
	 * Get Boolean value from secure Preferences.
	 * @param key
	 * @param defValue
	 * @return boolean value.
	 */
	public static boolean getBoolean(String key, boolean defValue){
		// Boolean.valueOf gives false for anything except "true", ignoring case.
		if(prefs.contains(key)) {
			boolean result = prefs.getBoolean(key, defValue);
			putBoolean(key, result);
			removeKeyInternal(key, true);
			return result;
		}else {

			String value = getSecureString(key, String.valueOf(defValue));

			if(value == null)
				value = "false";

			return Boolean.valueOf(value);
		}
	}

	/**
	 * Get Long value from secure Preferences.
	 * @param key
	 * @param defValue
	 * @return long value.
	 */
	public static long getLong(String key, long defValue){
		if(prefs.contains(key)) {
			long result = prefs.getLong(key, defValue);
			putLong(key, result);
			removeKeyInternal(key, true);
			return result;
		}else {

			String value = getSecureString(key, String.valueOf(defValue));

			if(value == null)
				value = "0";

			return Long.valueOf(value);
		}
	}

	/**
	 * Removes the secure ("V2" tagged) entry of a key.
	 * @param key Key name in SharedPreferences
	 */
	public static void removeKey(String key){
		removeKeyInternal(key, false);
	}

	/**
	 * Removes a key from SharedPreferences; the "V2" tag is appended unless insecure is true.
	 * @param key Key name in SharedPreferences
	 */
	public static void removeKeyInternal(String key, boolean insecure){
		String tag = "V2";

		if(insecure)
			tag = "";

		try {
			prefsEditor.remove(key + tag);
			prefsEditor.commit();

		}catch (Exception e){
			Crashlytics.logException(e);
		}
	}

	public static void clearQuestions(){
		prefsEditor = prefs.edit();
		prefsEditor.remove("questionsTotal");
		// putInt stored the count under its "V2" tag.
		prefsEditor.remove("questionsTotal" + "V2");
		prefsEditor.commit();
	}

	/**
	 * Detaches background drawable callbacks depth-first, then empties each ViewGroup. A null view
	 * throws inside the try and is only logged.
	 */
	public static void recycleView(View view){
		try {
			if (view.getBackground() != null) {
				view.getBackground().setCallback(null);
			}

			if (view instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
					recycleView(((ViewGroup) view).getChildAt(i));
				}

				try {
					((ViewGroup) view).removeAllViews();
				}catch(Exception ex2){} // ignore exception in case the container does not support this method.
			}
		}catch (Exception ex){
			Crashlytics.logException(ex);
		}
	}

	/**
	 * Counts the amount of rows in the given table.
	 * <br/>Returns 0 and flags "database_repair" when the query fails or returns nothing.
	 *  
	 * @param table
	 * @return Number of Rows in the table
	 */
	protected static int countRows(String table){
		int result = 0;
		
		Cursor cursor = null;
		dbHelper = QuestionDatabase.getInstance();
		
	    try	{
	    	cursor = dbHelper.query("select count(*) [cantidad] from " + table);
	    } catch (Exception ex){
	    	Crashlytics.logException(ex);
	    	putBoolean("database_repair", true);
			return 0;
	    }
	    
	    // A null or empty cursor is treated like a failed query and sets "database_repair".
	    if(cursor != null && cursor.getCount() > 0){
			cursor.moveToFirst();			
			result = cursor.getInt(cursor.getColumnIndex("cantidad"));	
	    }else{
	    	putBoolean("database_repair", true);
	    }
	    if(cursor != null)
	    	cursor.close();
		
		return result;
	}

    /**
     * Provides a simplified method to verify if there is internet connection.
     * @param context Context used to get the connectivity service.
     * @return True if there is an active connection.
     */
    public static boolean isOnline(Context context) {
	    // Any exception while reading connectivity counts as offline.
	    ConnectivityManager cm;
    	try
	    {
	    	cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    }catch (Exception ex)
	    {
	    	return false;
	    }

    	try
	    {
	    	if(cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected())
	    		return true;
	    	else
	    		return false;
	    }catch (Exception ex)
	    {
	    	return false;
	    }
	}

	public static void loadServiceUrl(){
		SoodexApp.serviceUrl = appContext.getString(R.string.URL_SOODEX_SERVICE);
	}

	/**
	 * If the package lookup fails, cachedVersionCode stays -1, so getVersionCode retries on each
	 * call and returns -1.
	 */
	public static void loadPackageInfo(){
		try {
			// init package name
			PackageInfo packageInfo = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
			versionName = "v" + packageInfo.versionName;
			cachedVersionCode = packageInfo.versionCode;
			packageName2 = packageInfo.packageName;
		}catch (Exception ex){
			// ignore package exception
		}

		// init appId
		appId = appContext.getResources().getString(R.string.MY_APP_ID);
		appHash = appContext.getResources().getString(R.string.MY_APP_HASH);
	}

	public static String getServiceUrl() {
		if(SoodexApp.serviceUrl == null)
			loadServiceUrl();

		return serviceUrl;
	}

	public static int getVersionCode(){
		// -1 means the package info has not been loaded yet.
		if(cachedVersionCode < 0){
			loadPackageInfo();
		}

		return cachedVersionCode;
	}

	public static String getAppId() {
		if(appId == null)
			loadPackageInfo();

		return appId;
	}

	

}
