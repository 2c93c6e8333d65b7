/*
 * Keeps one shared Utility instance that carries app-wide state (cached thumbnails, flags, the
 * connected Wi-Fi name, IoT scan results, a live view activity) next to helpers for logging,
 * toasts, screen size, locale, date strings and file deletion. getInstance must run before
 * anything else, because it stores the Context in a static field that the constructor, the
 * screen-size methods and the locale methods all read. Each call replaces that Context and the log
 * tag, but the instance is built only once.
 */
package com.vallevan.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.vallevan.player.iot.register.SoftApConfig;
import com.vallevan.player.liveview.LiveViewActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

public class Utility {
	private static String LOG_TAG = "Utility";
	private static Utility singleton;
	private static final boolean isLogView = true;
	/**
	 * Static and replaced on every getInstance call, so helpers use whichever Context was passed
	 * last.
	 */
	private static Context context ;
	private static Dialog dialog;
	/**
	 * Filled on first use by either screen-size method and then reused.
	 */
	private Display display = null;
	/**
	 * Computed once during construction, so context must already be set. Integer division happens
	 * before the float conversion: a 1080-wide screen gives 108000 / 720 = 150, and a 1000-wide
	 * screen gives 138 rather than 138.9.
	 */
	public float pixelGab = (getDeviceWidth() * 100) / 720;
	public boolean isSpearkOn = true;
	public HashMap<String, Bitmap> thumList = new HashMap<String, Bitmap>();
	public boolean isPlusOff = false;
	public String  connectedWiFiSSID = "";
	public LiveViewActivity liveViewActivity;
	public String iot_mac;



    public HashMap<Integer, SoftApConfig.ScanResp> ssid_list;


	
	/**
	 * Logs at error level under LOG_TAG, and only while isLogView is true.
	 */
	public void setLog(String log) {

		if(log == null)
			return;

		if(isLogView)
			Log.e(LOG_TAG, log);
	}
	
	public void setLog(Integer log) {

		if(log == null)
			return;

		if(isLogView)
			Log.e(LOG_TAG, "" + log);
	}

	public static void setStaticLog(String log) {

		if(log == null)
			return;

		if(isLogView)
			Log.e(LOG_TAG, log);
	}
	
	public void showToast(Context context2, String str) {
		if(str == null)
			return;

		Toast.makeText(context2, str, Toast.LENGTH_LONG).show();
	}
	
	public int getDeviceWidth(){
		if(display == null)
			display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		return display.getWidth();
	}
	
	public int getDeviceHeight(){
		if(display == null)
			display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		return display.getHeight();
	}
	
	
	public static Utility getInstance(Context context_)
	{
		context = context_;
		// The tag becomes the app's package name from here on.
		LOG_TAG = context.getPackageName();
		if(singleton == null) singleton = new Utility();
		return singleton;
	}
	
	
	//디비 형식에 맞게 날짜만들기
	public String getDateDBtype(String bf_date){
		// This current-time value is the fallback returned when the cleaned input has fewer than 6
		// characters or when any step throws, including a null bf_date.
		String af_date = new SimpleDateFormat("yyyyMMddHHmmss", Locale.KOREA).format(new Date());
		try{
			bf_date = bf_date.replace("-", "");
			bf_date = bf_date.replace(":", "");
			bf_date = bf_date.replace(".", "");
			bf_date = bf_date.replace(",", "");
			bf_date = bf_date.replace(" ", "");
			bf_date = bf_date.replace("년", "");
			bf_date = bf_date.replace("월", "");
			bf_date = bf_date.replace("일", "");
			bf_date = bf_date.replace("시", "");
			bf_date = bf_date.replace("분", "");
			bf_date = bf_date.replace("초", "");
			bf_date = bf_date.replace("_", "");
			bf_date = bf_date.replace("\\n", "");
			bf_date = bf_date.replace("\\r", "");
			bf_date = bf_date.replace("\n", "");
			bf_date = bf_date.replace("\r", "");
			// Letters A and E are stripped along with the separators.
			bf_date = bf_date.replace("A", "");
			bf_date = bf_date.replace("E", "");
			
			if(bf_date != null){
				// Pads the result to 14 characters. For example, a yyyy-MM-dd HH:mm value leaves
				// 12 digits and gets 00 seconds appended. A 6-digit value gains day 01 and a
				// midnight time.
				if(bf_date.length() >= 14)
					af_date = bf_date.substring(0, 14);
				else if(bf_date.length() >= 12)
					af_date = bf_date.substring(0, 12)+"00";
				else if(bf_date.length() >= 8)
					af_date = bf_date.substring(0, 8)+"000000";
				else if(bf_date.length() >= 6)
					af_date = bf_date.substring(0, 6)+"01000000";
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return af_date;
	}
	
	//텍스트 뷰 색 변환
	public void setTextViewColorPartial(TextView view, String fulltext, String subtext, int color) {
		 SpannableStringBuilder builder = new SpannableStringBuilder(fulltext);   
		 // Only the first occurrence of subtext is colored. If subtext is missing, the text is set
		 // without any color.
		 int start = fulltext.indexOf(subtext);        
		 if (start>=0){            
			 builder.setSpan(new ForegroundColorSpan(color), start, start + subtext.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		 }       
		 view.setText(builder);
	}
	
	public String getLocaleLanguage() {
		// Returns an empty string if getInstance has never been called.
		if(context != null){
			Locale locale = context.getResources().getConfiguration().locale;
			setLog("locale getDisplayCountry() : " + locale.getDisplayCountry());
			setLog("locale getDisplayLanguage() : " + locale.getDisplayLanguage());
			setLog("locale getDisplayName() : " + locale.getDisplayName());
			setLog("locale getLanguage() : " + locale.getLanguage());
			return locale.getLanguage();
		}else{
			return "";
		}
	}
	
	public String getLocaleDisplayCountry() {
		if(context != null){
			Locale locale = context.getResources().getConfiguration().locale;
			String displayCountry = locale.getDisplayCountry();
			setLog("locale : " + locale);
			return displayCountry;
		}else{
			return "";
		}
	}
	
	public void removeFolderinFiles(String path){
		File dir = new File(path);
		// list() gives null when path is not a readable directory, so nothing is deleted. Only
		// direct entries are removed, and a subfolder is deleted only if it is empty.
		String [] entries = dir.list();
		if (entries != null){
			for (int i=0; i < entries.length; i++){
				File file = new File(path, entries[i]);
				if(file.exists())
					file.delete();
			}
		}
	}

	public long convertUTCToLocalTime(long time){

		// Uses the default zone's offset at that instant, so daylight saving is included. For
		// example, a zone at +9h adds 32400000 ms.
		return time + TimeZone.getDefault().getOffset(time);
	}

	public String getNowDate(String format){
		if(format == null || format.equals(""))
			format = "yyyy-MM-dd HH:mm:ss";

		long nowDate = System.currentTimeMillis();
		Date date = new Date(nowDate);
		SimpleDateFormat sdf = new SimpleDateFormat(format);

		return sdf.format(date);
	}
}
