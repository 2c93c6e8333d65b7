/*
 * Holds process-wide state for the app as the Android Application subclass. onCreate publishes the
 * instance through a static field, creates the per-device maps and then initializes the native
 * camera library. Other code reaches the state through getInstance. It records privacy mode, SD
 * card validity and per-stream frame rates keyed by device id, plus session values such as user
 * name, password, registration id and flags. Static helpers format dates, read the app version
 * name and convert dp to pixels. The map accessors need onCreate to have run, since the maps are
 * only created there.
 */
package com.vallevan.player;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;

import com.vallevan.player.models.SearchEntity;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import object.p2pipcam.nativecaller.NativeCaller;

public class MCApplication extends Application {

	private String userName;
	private String userPassword;
	private String regid;
	private boolean gcmStatus = false;
	private String deviceid;
	private boolean offlineMode;
	private boolean push = false;
	private String userIDX;
	private int notice = 0;
	private ArrayList<SearchEntity> searchEntities;

	private HashMap<String, Boolean> privacyModeMap;

	/**
	 * Frame rate per device id for stream 1; stream2FpsMap receives every other stream id, because
	 * addStreamFps and getStreamFPS send any id other than 1 there.
	 */
	private HashMap<String, Integer> stream1FpsMap;
	private HashMap<String, Integer> stream2FpsMap;

	private HashMap<String, Boolean> invalidSdcard;

	/**
	 * Returns false for a null or empty id and for an id never added, so an unknown device counts
	 * as having a valid card; otherwise returns the stored flag.
	 */
	public boolean isInvalidSdcard(String deviceId) {
		if (TextUtils.isEmpty(deviceId)) {
			return false;
		}
		if (!invalidSdcard.containsKey(deviceId)) {
			return false;
		}
		return invalidSdcard.get(deviceId);
	}

	public void addInvalidSdcard(String deviceId, boolean isInvalid) {
		invalidSdcard.put(deviceId, isInvalid);
	}

	public void addPrivacyMode(String deviceId, boolean isPrivacyMode) {
		privacyModeMap.put(deviceId, isPrivacyMode);
	}

	/**
	 * Stream id 1 goes to the first map and any other id, such as 2 or 0, to the second; a later
	 * call for the same device and stream replaces the earlier rate.
	 */
	public void addStreamFps(String deviceId, int streamId, int fps) {
		if (1 == streamId) {
			stream1FpsMap.put(deviceId, fps);
		} else {
			stream2FpsMap.put(deviceId, fps);
		}

		Log.e("hsj", "streamID : " + streamId + " fps : " + fps);
	}

	public void removePrivacyMode(String deviceId) {
		privacyModeMap.remove(deviceId);
	}

	/**
	 * Clears both stream rates for the device, after which getStreamFPS returns 0 for either
	 * stream.
	 */
	public void removeStreamFps(String dviceId) {
		stream1FpsMap.remove(dviceId);
		stream2FpsMap.remove(dviceId);
	}

	/**
	 * Reads the same map addStreamFps wrote to; a device with no stored rate yields 0 rather than
	 * null.
	 */
	public int getStreamFPS(String deviceId, int streamID) {
		Integer fps;
		if (1 == streamID) {
			fps = stream1FpsMap.get(deviceId);
		} else {
			fps = stream2FpsMap.get(deviceId);
		}
		return fps == null ? 0 : fps;
	}

	/**
	 * Same rules as isInvalidSdcard: a null, empty or unrecorded id gives false.
	 */
	public boolean isPrivacyMode(String deviceId) {
		if (TextUtils.isEmpty(deviceId)) {
			return false;
		}
		if (!privacyModeMap.containsKey(deviceId)) {
			return false;
		}
		return privacyModeMap.get(deviceId);
	}

	/**
	 * Set in onCreate; getInstance returns null before the Application has been created.
	 */
	private static MCApplication instance;

	public static MCApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;

		// The maps are created here rather than at declaration, so the device accessors above must
		// not be called before onCreate.
		privacyModeMap = new HashMap<String, Boolean>();
		stream1FpsMap = new HashMap<String, Integer>();
		stream2FpsMap = new HashMap<String, Integer>();
		invalidSdcard = new HashMap<String, Boolean>();

		// An exception from Init is swallowed, and PPPPInitial is still called afterwards.
		try {
			NativeCaller.Init();
		} catch (Exception e) {
			// native init failure is ignored
		}
		NativeCaller
				.PPPPInitial("SVTDEHAYLOSQTBHYPAARPCPFLKLQSTPNPDTAEIHUPLASEEPIPKAOSUPESXLXPHLUSQLVLSPALNLTLRLKLOLMLP-$$");
	}

	public MCApplication() {
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserPassword() {
		return userPassword;
	}

	public void setUserPassword(String userPassword) {
		this.userPassword = userPassword;
	}

	public String getRegId() {
		return regid;
	}

	public void setRegId(String reg) {
		regid = reg;
	}

	public String getDeviceId_2() {
		return deviceid;
	}

	public void setDeviceId(String dev) {
		deviceid = dev;
	}

	public boolean getGcmStatus() {
		return gcmStatus;
	}

	public void setGcmStatus(boolean gcms) {
		gcmStatus = gcms;
	}

	public boolean isOfflineMode() {
		return offlineMode;
	}

	public void setOfflineMode(boolean offlineMode) {
		this.offlineMode = offlineMode;
	}

	public String getUserIDX() {
		return userIDX;
	}

	public void setUserIDX(String userIDX) {
		this.userIDX = userIDX;
	}

	public boolean isPush() {
		return push;
	}

	public void setPush(boolean push) {
		this.push = push;
	}

	public void setNotice(int notice) {
		this.notice = notice;
	}

	public int getNotice() {
		return notice;
	}

	/**
	 * Never returns null: the list is created on first access, and a null stored by
	 * setSearchEntities is replaced by a new empty list on the next call.
	 */
	public ArrayList<SearchEntity> getSearchEntities() {
		if (searchEntities == null) {
			searchEntities = new ArrayList<SearchEntity>();
		}
		return searchEntities;
	}

	public void setSearchEntities(ArrayList<SearchEntity> searchEntities) {
		this.searchEntities = searchEntities;
	}

	/**
	 * Empties the existing list in place, so lists previously returned by getSearchEntities are
	 * empty too; does nothing if no list has been created yet.
	 */
	public void removeAllSearchEntities() {
		if (searchEntities != null) {
			searchEntities.removeAll(searchEntities);
		}
	}

	/**
	 * Each font helper ignores the context and returns a built-in typeface: serif here, sans-serif
	 * for both bold variants.
	 */
	public static Typeface CustomFont(Context mContext) {
		return Typeface.SERIF;
	}

	public static Typeface CustomFontBold(Context mContext) {
		return Typeface.SANS_SERIF;
	}

	public static Typeface CustomFontExtraBold(Context mContext) {
		return Typeface.SANS_SERIF;
	}

	/**
	 * Code 1 reads yyyyMMddHHmmss and writes yyyy.MM.dd. HH:mm:ss; code 2 reads a dashed 12-hour
	 * pattern and keeps only yyyy.MM.dd. On a parse failure the input is returned unchanged. For
	 * any other code the formats stay null, the parse call throws inside the try, and the input is
	 * likewise returned unchanged.
	 */
	public static String getConvertDate(String strDate, int convert_code) {
		Log.d("getConvertDate", strDate);
		DateFormat inputFormat = null;
		DateFormat outputFormat = null;
		switch (convert_code) {
		case 1:
			inputFormat = new SimpleDateFormat("yyyyMMddHHmmss");
			outputFormat = new SimpleDateFormat("yyyy.MM.dd. HH:mm:ss");
			break;
		case 2:
			inputFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
			outputFormat = new SimpleDateFormat("yyyy.MM.dd.");
			break;
		}

		Date date = new Date();
		try {
			date = inputFormat.parse(strDate);
		} catch (Exception e) {
			e.printStackTrace();
			return strDate;
		}
		return outputFormat.format(date);
	}

	/**
	 * Returns the empty string when the package lookup fails.
	 */
	public static String getAppVersionName(Context context) {
		String versionName = "";
		try {
			versionName = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

	/**
	 * Multiplies by the display density and truncates: at density 1.5, 10 dp gives 15 px and 3 dp
	 * gives 4 (4.5 truncated).
	 */
	public static int scaleDp(int dp, Context mContext) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dp, mContext.getResources().getDisplayMetrics());
	}
}
