/*
 * Runs the first step of registering a door device. It polls nearby Wi-Fi scan results for SSIDs
 * that carry the door prefix and lists them. It lets the user join one through the system Wi-Fi
 * settings, and opens step 2 only while the live connection's SSID has that prefix. onCreate
 * resolves a push registration id (a cached value checked against the app version, else a Firebase
 * token), removes any leftover door network and wires the views. checkWiFi then binds the list and
 * starts a thread that posts wifi_refresh to the main thread every 3 seconds until a match appears
 * or the thread is interrupted. The shared arraylist backs both the adapter and that stop
 * condition, and select_soft_ap holds the tapped SSID used for highlighting and by
 * soft_ap_connect.
 */
package com.vallevan.player.iot.register;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vallevan.player.IntroActivity;
import com.vallevan.player.R;
import com.vallevan.player.models.CameraEntity;
import com.vallevan.utils.Utility;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RegisterIotDoorStep1Activity extends Activity {

	/**
	 * Replaced in onCreate by the intent's parcelable list and forwarded unchanged to step 2; if
	 * the extra is absent the getter returns null.
	 */
	private ArrayList<CameraEntity> cameraEntities = new ArrayList<CameraEntity>();

	/**
	 * Loop bounds for wifi_refresh: size is the scan result count and count is the index, reset to
	 * 0 after each pass.
	 */
	int size = 0;
	int count = 0;

	/**
	 * SSID of the tapped row; empty means nothing selected, and the refresh button clears it.
	 */
	String select_soft_ap = "";
	/**
	 * Wrapped in double quotes and used as the pre-shared key in soft_ap_connect.
	 */
	String soft_ap_passowrd = "SOFT_AP_PASSWORD_PLACEHOLDER";

	String ITEM_KEY = "key";
	public static final String CAMERA_LIST_NAME = "camera_list";
	/**
	 * Shared by the adapter, the search loop's stop test and the item click handler; each map
	 * holds one SSID under ITEM_KEY.
	 */
	ArrayList<HashMap<String, String>> arraylist = new ArrayList<HashMap<String, String>>();

	ListView lv;
	WifiManager wifi;
	ListAdapter adapter;
	Thread search;
	Handler handler = new Handler();
	/**
	 * Written on the main thread after each refresh and read by the search thread as its loop
	 * condition.
	 */
	boolean isSearchFind = false;

	/**
	 * Dlg
	 */
    Dialog alertDialog;

	List<ScanResult> results;
	Button btnNext, btnRefresh;

	Context context;
	String device_id;

    String SENDER_ID = "YOUR_SENDER_ID";
    /**
     * Request code handed to the Play services error dialog in checkPlayServices.
     */
    int PLAY_SERVICES_RESOLUTION_REQUEST = 5120;

    public static final String PROPERTY_REG_ID = "registration_id";
    private static final String PROPERTY_APP_VERSION = "appVersion";

	/**
	 * GCM 등록키
	 */
	String regid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_iot_door_step1);

		context = getApplicationContext();
		cameraEntities = getIntent().getParcelableArrayListExtra(CAMERA_LIST_NAME);

		// The cached id is read only when Play services is available; otherwise regid stays null
		// and the token path below runs.
		if (checkPlayServices()) {
            Log.e("RegDebug", "checkPlayServices is true");
            regid = getRegistrationId(this);
        } else {
            Log.e("RegDebug", "checkPlayServices is false");
        }

        // Covers both null (services unavailable) and "" (nothing cached, or the app version
        // changed since it was stored).
        if (regid == null || regid.equals("")) {
			registerInBackground();
		}

		// The hardware serial is only logged in this activity.
		device_id = Build.SERIAL;

        Log.e("RegDebug", "regid : " + (regid == null || regid.isEmpty() ? "none" : "set"));
        Log.e("RegDebug", "device_id : " + device_id);

		// Argument 1 also saves the Wi-Fi configuration after removing a leftover door network, so
		// the search starts without one.
		clear_miss_connection(1);
		initView();
		// Must follow initView: the refresh it schedules calls showProgressDlg, which uses
		// pbLoading without a null check.
		checkWiFi();
	}

	@Override
	protected void onRestart() {
		// Reached when the user returns from the system Wi-Fi settings opened by the refresh
		// button; joining a door network there enables Next, and nothing here disables it again.
		super.onRestart();

		WifiManager my_wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo my_info = my_wifi.getConnectionInfo();

		String ssid = my_info.getSSID();
		// getSSID wraps UTF-8 names in double quotes, so a substring test is used rather than
		// equality.
		if(ssid.contains("MCNEX_IOT_DOOR_")) {
			Button btnNext = (Button) findViewById(R.id.toolbarBottomBtnNext);
			btnNext.setAlpha(1.0f);
			btnNext.setEnabled(true);
		}
	}

	/**
	 * Records the current SSID on the Utility singleton ("" when Wi-Fi is not connected or
	 * connecting), binds the adapter to arraylist and starts the polling thread.
	 */
	private void checkWiFi() {
		ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		Utility utility = Utility.getInstance(RegisterIotDoorStep1Activity.this);
		if (mWifi.isConnectedOrConnecting()) {
			WifiManager wifiManager = (WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			utility.connectedWiFiSSID = wifiInfo.getSSID();
		}
		else {
			utility.connectedWiFiSSID = "";
		}

		lv = (ListView) findViewById(R.id.list_iot_door);
		wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);

		adapter = new ListAdapter(RegisterIotDoorStep1Activity.this, R.layout.iot_door_list_item, arraylist);
		lv.setAdapter(adapter);

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Stores the tapped SSID and redraws, so getView marks only the row equal to it as
				// selected.
				select_soft_ap = arraylist.get(position).get(ITEM_KEY);
				adapter.notifyDataSetChanged();
			}
		});

		// Kept in a field so ApConnectThread can interrupt the search before reporting.
		search = new Thread(new search_ap_thread());
		search.start();
	}

	private void initView() {

		ImageButton btnClose = (ImageButton) findViewById(R.id.btn_close);
		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		pbLoading = (ProgressBar) findViewById(R.id.pbLoading);

        btnNext = (Button) findViewById(R.id.toolbarBottomBtnNext);
		// Next starts disabled at 30% opacity until onRestart sees a door connection.
		btnNext.setEnabled(false);
		btnNext.setAlpha(0.3f);
		btnNext.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				WifiManager my_wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
				WifiInfo my_info = my_wifi.getConnectionInfo();

				String ssid = my_info.getSSID();
				// Tests the live connection rather than select_soft_ap, so Next works however the
				// user joined the door network.
				if(ssid.contains("MCNEX_IOT_DOOR_")) {

					Class next = RegisterIotDoorStep2Activity.class;
					Intent i = new Intent(RegisterIotDoorStep1Activity.this, next);
					i.putExtra("networkId", my_info.getNetworkId());
					i.putExtra(CAMERA_LIST_NAME, cameraEntities);
					i.putExtra("softap_ssid", ssid);
					// CLEAR_TOP reuses an existing step 2 instance above this one in the task, and
					// REORDER_TO_FRONT brings it forward.
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(i);
				}
				else {
					alertShow("", getResources().getString(R.string.iot_connect_fail));
				}
			}
		});

		btnRefresh = (Button) findViewById(R.id.btnRefresh);
		btnRefresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Resets the search state, then hands network selection to the system settings;
				// onRestart reacts when the user comes back.
				isSearchFind = false;
				select_soft_ap = "";

				// 와이파이 셋팅으로 이동
				startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
			}
		});
	}

	/**
	 * Reads the last scan results and rebuilds arraylist with only prefixed SSIDs; for example
	 * [Home, Door_01, Door_02] with the prefix on the last two gives size 3, count walks 0 to 2,
	 * and two rows remain. It must run on the main thread because it touches the adapter and
	 * progress bar, so the search thread posts it.
	 */
	public void wifi_refresh(){
		clear_miss_connection(0);
		showProgressDlg();
		results = wifi.getScanResults();
		size = results.size();

		// Cleared first so networks that dropped out of range do not linger in the list.
		arraylist.clear();
		// The scan is asynchronous, so its results are only picked up by the next call, about 3
		// seconds later.
		wifi.startScan();
		// Any exception during the walk is swallowed, and the list keeps whatever was added before
		// it.
		try
		{
			while (count != size) {
				HashMap<String, String> item = new HashMap<String, String>();

				if(results.get(count).SSID.contains("MCNEX_IOT_DOOR_")) {
					item.put(ITEM_KEY, results.get(count).SSID);
					arraylist.add(item);
				}
				count++;
				adapter.notifyDataSetChanged();
			}
		} catch (Exception e){}
		// Reset so the next pass begins at the first scan result.
		count = 0;

		hideProgressDlg();
	}

	/**
	 * If the device is currently on a door network, removes that network's configuration; with 1
	 * it also persists the change. onCreate passes 1 and each refresh passes 0.
	 */
	public void clear_miss_connection(int for_save_config){

		WifiManager my_wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo my_info = my_wifi.getConnectionInfo();

		if (my_info.getSSID().contains("MCNEX_IOT_DOOR_")) {
			my_wifi.removeNetwork(my_info.getNetworkId());

			if(for_save_config == 1)
				my_wifi.saveConfiguration();
		}
	}

	/**
	 * Highest priority among configured networks, or 0 when none is positive; priorities 5, 40 and
	 * 12 give 40.
	 */
	private int getMaxPriority(WifiManager wifiManager) {
		final List<WifiConfiguration> configurations = wifiManager.getConfiguredNetworks();
		int pri = 0;
		for(final WifiConfiguration config : configurations) {
			if(config.priority > pri) {
				pri = config.priority;
			}
		}
		return pri;
	}

	/**
	 * Builds a WPA-PSK configuration for select_soft_ap, adds it and forces a switch by
	 * disconnecting, enabling it exclusively and reconnecting. It returns addNetwork's id, which
	 * is -1 on failure, and apConnectHandler treats that as the failure case.
	 */
	public int soft_ap_connect(){

		WifiConfiguration wifiConfig;

		WifiConfiguration conf = new WifiConfiguration();
		wifiConfig = new WifiConfiguration();
		// Quotes mark the SSID as an ASCII string rather than hex, so "Door1" becomes "\"Door1\"";
		// the pre-shared key below is wrapped the same way.
		wifiConfig.SSID = "\"".concat(select_soft_ap).concat("\"");
		wifiConfig.status = WifiConfiguration.Status.ENABLED;
		wifiConfig.priority = 40;
		wifiConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
		wifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
		wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
		wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
		wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
		wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
		wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);

		wifiConfig.preSharedKey = "\"".concat(soft_ap_passowrd).concat("\"");

		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		//remember id
		int networkId = wifiManager.addNetwork(wifiConfig);

		wifiManager.disconnect();
		// Passing true disables the other configured networks so the device joins this one.
		wifiManager.enableNetwork(networkId, true);
		wifiManager.reconnect();

		return networkId;
	}

	/**
	 * Compares against the stored SSID form, which is usually quoted, so callers must pass
	 * "\"name\""; returns null when nothing matches.
	 */
	private Integer findNetworkInExistingConfig(WifiManager wifiManager, String ssid) {
		final List<WifiConfiguration> existingConfigs = wifiManager.getConfiguredNetworks();

		for(WifiConfiguration existingConfig : existingConfigs) {
			if(existingConfig.SSID.equals(ssid)) return existingConfig.networkId;
		}
		return null;
	}

	/**
	 * 다이얼로그
	 */
	private void alertShow(String title, String msg) {
		// The listeners read alertDialog when clicked, so they always dismiss the newest dialog
		// built below.
		if (alertDialog != null) alertDialog = null;

		final LayoutInflater inflater = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final RelativeLayout layout = (RelativeLayout)inflater.inflate(R.layout.w_popup, null, false);

		TextView txt_title = (TextView)layout.findViewById(R.id.txt_title);
		TextView txt_message = (TextView)layout.findViewById(R.id.txt_message);
		Button btn_confirm = (Button)layout.findViewById(R.id.btn_confirm);
		ImageButton btn_close = (ImageButton)layout.findViewById(R.id.btn_close);

		// The title argument is not used; the popup always shows the app name.
		txt_title.setText(R.string.app_name);
		txt_message.setText(msg);
		btn_confirm.setText(R.string.ok);

		btn_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});

		btn_confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(layout);

		alertDialog = builder.create();
		alertDialog.show();
	}

	/**
	 * Same popup as alertShow with the title and divider hidden; either button also finishes the
	 * activity.
	 */
	private void alertShowFinish(String msg) {
		if (alertDialog != null) alertDialog = null;

		final LayoutInflater inflater = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final RelativeLayout layout = (RelativeLayout)inflater.inflate(R.layout.w_popup, null, false);

		TextView txt_title = (TextView)layout.findViewById(R.id.txt_title);
		TextView txt_message = (TextView)layout.findViewById(R.id.txt_message);
		Button btn_confirm = (Button)layout.findViewById(R.id.btn_confirm);
		ImageButton btn_close = (ImageButton)layout.findViewById(R.id.btn_close);
		LinearLayout layout_line = (LinearLayout) layout.findViewById(R.id.layout_line);

		layout_line.setVisibility(View.INVISIBLE);
		txt_title.setVisibility(View.INVISIBLE);
		txt_title.setText(R.string.app_name);
		txt_message.setText(msg);
		btn_confirm.setText(R.string.ok);

		btn_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				finish();
			}
		});

		btn_confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				finish();
			}
		});

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(layout);

		alertDialog = builder.create();
		alertDialog.show();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Reports RESULT_CANCELED to the activity that started this one.
		setResult(Activity.RESULT_CANCELED);
		finish();
	}

	/**
	 * msg.what carries the network id from ApConnectThread: -1 shows the failure popup, and any
	 * other value opens step 2 with the selected SSID. It is created without a looper, so it binds
	 * to the creating thread's looper, the main thread.
	 */
	Handler apConnectHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			if(msg.what == -1){
				alertShow("", getResources().getString(R.string.iot_connect_fail));
			} else {

				Class next = RegisterIotDoorStep2Activity.class;
				Intent i = new Intent(RegisterIotDoorStep1Activity.this, next);
				i.putExtra("networkId", msg.what);
				i.putExtra(CAMERA_LIST_NAME, cameraEntities);
				i.putExtra("softap_ssid", select_soft_ap);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(i);
			}
		}
	};

	/**
	 * Connects off the main thread, pauses one second, stops the AP search and posts the network
	 * id to apConnectHandler.
	 */
	class ApConnectThread extends Thread {

		public ApConnectThread() {}

		@Override
		public void run() {
			int networkId = soft_ap_connect();

			try{
				Thread.sleep(1000);
			}catch(Exception e){}

			if(search != null)
				search.interrupt();
			apConnectHandler.sendEmptyMessage(networkId);
		}
	}

	/**
	 * Every 3 seconds posts a refresh to the main thread; it stops once isSearchFind is true, or
	 * when an interrupt during sleep throws and is caught and logged.
	 */
	class search_ap_thread implements Runnable{

		@Override
		public void run() {
			try
			{
				while(isSearchFind == false && !Thread.currentThread().isInterrupted()){
					Log.e("ApSearch", "search_ap_thread loop...");
					Thread.sleep(3000);
					handler.post(new Runnable() {
						@Override
						public void run() {
							wifi_refresh();
							// A non-empty list after this refresh ends the search loop at its next
							// check.
							isSearchFind = arraylist.size() > 0;
						}
					});
				}
			}catch (Exception e){
				Log.e("ApSearch", ""+e.toString());
			}
		}
	}

	/**
	 * Displays the shared arraylist directly, since the constructor keeps the same reference, so
	 * notifyDataSetChanged after edits is enough to redraw.
	 */
	@TargetApi(17)
	private class ListAdapter extends BaseAdapter {

		private Context context;
		private int layoutId;
		private ArrayList<HashMap<String, String>> arrayList;
		private ViewHolder viewHolder;
		private LayoutInflater layoutInflater;

		private class ViewHolder {
			TextView list_value;
		}

		public ListAdapter(Context context, int layoutId, ArrayList<HashMap<String, String>> array) {
			this.context = context;
			this.layoutId = layoutId;
			this.arrayList = array;
			this.layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return this.arrayList.size();
		}

		@Override
		public HashMap<String, String> getItem(int position) {
			return this.arrayList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh holder is made on every call; recycled convertView rows avoid re-inflation
			// but the TextView is looked up each time.
			this.viewHolder = new ViewHolder();

			View itemView = convertView;

			if (itemView == null) {
				itemView = this.layoutInflater.inflate(layoutId, parent, false);
			}

			viewHolder.list_value = (TextView)itemView.findViewById(R.id.list_value);
			String subjectString = arrayList.get(position).get(ITEM_KEY);

			viewHolder.list_value.setGravity(Gravity.CENTER);
			viewHolder.list_value.setText(subjectString);
			viewHolder.list_value.setSelected(subjectString.equals(select_soft_ap));

			return itemView;
		}
	}

	private ProgressBar pbLoading;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// For request code 2011, a cancelled result keeps this screen open; any other result is
		// passed to the caller and this activity finishes.
		if(requestCode == 2011) {

			if(resultCode == RESULT_CANCELED)
				return;

			setResult(resultCode);
			finish();
		}
	}

	public void showProgressDlg(){
		pbLoading.setVisibility(View.VISIBLE);
	}

	public void hideProgressDlg(){
        if (pbLoading != null)
            pbLoading.setVisibility(View.GONE);
	}

    /**
     * True only for SUCCESS; user-recoverable errors show the Play services dialog before
     * returning false, and other errors just log.
     */
    private boolean checkPlayServices() {
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				GooglePlayServicesUtil.getErrorDialog(resultCode, this, PLAY_SERVICES_RESOLUTION_REQUEST).show();
			} else {
				Log.i("TEST", "This device is not supported.");
			}
			return false;
		}
		return true;
	}

	/**
	 * Reads the preference file named after IntroActivity's simple class name, so ids stored from
	 * that screen are visible here; the context argument is not used.
	 */
	private SharedPreferences getGcmPreferences(Context context) {
		// The registration ID is persisted in shared preferences.
		return getSharedPreferences(IntroActivity.class.getSimpleName(), Context.MODE_PRIVATE);
	}

	/**
	 * Stores the registration ID and app versionCode in the application's
	 * {@code SharedPreferences}.
	 *
	 * @param context application's context.
	 * @param regId registration ID
	 */
	private void storeRegistrationId(Context context, String regId) {
		// Stores the current version code beside the id, so getRegistrationId can reject it after
		// an update.
		final SharedPreferences prefs = getGcmPreferences(context);
		int appVersion = getAppVersion(context);
		Log.i("TEST", "Saving regId on app version " + appVersion);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(PROPERTY_REG_ID, regId);
		editor.putInt(PROPERTY_APP_VERSION, appVersion);
		editor.commit();
	}

	/**
	 * Runs synchronously on the calling thread; getToken may return null if no token exists yet,
	 * leaving regid unchanged, and the token is kept only in the field.
	 */
	private void registerInBackground() {

		String token = FirebaseInstanceId.getInstance().getToken();
		Log.e("RegDebug", "check token : " + (token != null ? "received" : "null"));

		if(token != null) {
			regid = token;
		}
    }

	/**
	 * Returns "" when no id is stored or the stored version differs; stored 12 against current 13
	 * gives "", and a missing version defaults to Integer.MIN_VALUE so it cannot match.
	 */
	private String getRegistrationId(Context context) {
		final SharedPreferences prefs = getGcmPreferences(context);
		String registrationId = prefs.getString(PROPERTY_REG_ID, "");
		if (registrationId.isEmpty()) {
			Log.i("TEST", "Registration not found.");
			return "";
		}
		// Check if app was updated; if so, it must clear the registration ID
		// since the existing regID is not guaranteed to work with the new
		// app version.
		int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
		int currentVersion = getAppVersion(context);
		if (registeredVersion != currentVersion) {
			Log.i("TEST", "App version changed.");
			return "";
		}
		return registrationId;
	}

	/**
	 * @return Application's version code from the {@code PackageManager}.
	 */
	private static int getAppVersion(Context context) {
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// should never happen
			throw new RuntimeException("Could not get package name: " + e);
		}
	}

}
