/*
 * Runs the sign-in screen: it fills the ID and password fields from saved preferences, then sends
 * the typed credentials through HttpManager together with a Firebase token and the device serial.
 * The reply is parsed into camera and IoT lists, and user data is stored in MCApplication and
 * MCPreferenceManager. The next screen opens directly on Wi-Fi; otherwise networkAlert may first
 * show a mobile-data warning. The isStartClick flag, the loading bar and the enabled state of the
 * login and join buttons together keep a second request from starting while one is pending. A
 * successful sign-up from the join screen comes back through onActivityResult and logs in with the
 * new account.
 */
package com.vallevan.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vallevan.network.HttpManager;
import com.vallevan.network.ResponseParser;
import com.vallevan.player.managers.MCPreferenceManager;
import com.vallevan.player.models.CameraEntity;
import com.vallevan.player.models.GCMEntity;
import com.vallevan.player.models.IOTEntity;
import com.vallevan.utils.Utility;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import object.p2pipcam.nativecaller.NativeCaller;

import org.apache.http.Header;

public class LoginActivity extends Activity {

	EditText box_id;
	EditText box_pwd;

	CheckBox check_save_id;
	CheckBox check_auto_login;

	Button btn_join;
	Button btn_login;
	Button btn_find;
	
	/**
	 * Looked up lazily by showProgressDlg; while it is visible, onBackPressed ignores presses so a
	 * pending login cannot be abandoned halfway.
	 */
	private ProgressBar mLoading;

	/**
	 * Starts from the launching intent's "reg_id" extra and is replaced by the Firebase token in
	 * registerInBackground when one exists; it is sent with each login and forwarded to the next
	 * screen.
	 */
	String regid;
    /**
     * onCreate reads this from the intent, but init runs right after and overwrites it with
     * Build.SERIAL, so the serial is what requestLogin actually sends.
     */
    String device_id;
    /**
     * Filled from the login response; intentLogin routes to the password change screen when it
     * equals "1" and to the main screen otherwise.
     */
    String expires;

	private GCMEntity gcmEntity;

	public static final String EXTRA_MESSAGE = "message";
	public static final String PROPERTY_REG_ID = "registration_id";
	/**
	 * Key under which storeRegistrationId saves the version code beside the token, so
	 * getRegistrationId can discard a token saved by another app version.
	 */
	private static final String PROPERTY_APP_VERSION = "appVersion";
	/**
	 * Request code handed to the Play services error dialog shown by checkPlayServices.
	 */
	private final static int PLAY_SERVICES_RESOLUTION_REQUEST = 5120;

	// Google project id
	String SENDER_ID = "YOUR_SENDER_ID";

	AtomicInteger msgId = new AtomicInteger();


    /**
     * Both default to empty strings, so intentLogin forwards non-null extras even when the screen
     * was opened without them.
     */
    String serial_num = "";
    String iot_mac = "";

	Dialog networkDialog;
	/**
	 * Cleared at the start of each requestLogin and filled by ResponseParser; onBackPressed stops
	 * a P2P session for each entry's device id, and intentLogin passes the list on as
	 * "camera_list".
	 */
	private ArrayList<CameraEntity> entities = new ArrayList<CameraEntity>();
    private ArrayList<IOTEntity> entities_iot = new ArrayList<IOTEntity>();
	Context context;
	public ProgressDialog nowLoading;

	/**
	 * Set by the login button, and cleared by hideProgressDlg and onResume; while it is true,
	 * further taps on the login button are ignored.
	 */
	boolean isStartClick = false;
	
	/**
	 * True only for a login started by a successful join result. intentLogin forwards it as
	 * "register_mode" and then resets it, and onActivityResult clears it before handling any
	 * result.
	 */
	private boolean isRegisterMode = false;

    public static boolean TFLAG = false;
    boolean logoutMode = false;
    private String logout_msg;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		
        // Notification channels exist only from Android 8.0; creating a channel that already
        // exists does not reset the settings the user chose for it.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
        {
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            NotificationChannel notificationChannel = new NotificationChannel("vallevan_netcam", getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
           notificationChannel.setDescription(getString(R.string.app_name));
          notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.GREEN);
           notificationChannel.enableVibration(true);
            notificationChannel.setVibrationPattern(new long[]{100, 200, 100, 200});
           notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            notificationManager.createNotificationChannel(notificationChannel);
        }

		FirebaseMessaging.getInstance().setAutoInitEnabled(true);
		context = getApplicationContext();
		// The push-related extras are not used on this screen; they are only carried through to
		// whichever screen intentLogin opens.
		gcmEntity = getIntent().getParcelableExtra("gcm_entity");
		regid = getIntent().getStringExtra("reg_id");

		
		if(getIntent().getStringExtra("gcm_sn")!=null) {
			serial_num = getIntent().getStringExtra("gcm_sn");
		}
		if(getIntent().getStringExtra("iot_mac")!=null) {
			iot_mac = getIntent().getStringExtra("iot_mac");
		}

		device_id = getIntent().getStringExtra("device_id");
        logoutMode = getIntent().getBooleanExtra("logout_mode",false);
        logout_msg = getIntent().getStringExtra("logout_msg");
        // The logout message is shown only when the caller both flagged logout mode and supplied
        // text.
        if(logoutMode && logout_msg!=null) {
            Toast.makeText(getApplicationContext(), logout_msg, Toast.LENGTH_SHORT).show();
        }

        // initView must run before init, because init attaches listeners to, and writes saved
        // values into, the views that initView looks up.
        setCustomActionBar();
		initView();
		init();
        clear_miss_connection(1);
	}

    /**
     * If the current Wi-Fi SSID contains the door-device prefix, that network is removed from the
     * saved list; only when TF is 1 is the change also persisted with saveConfiguration.
     */
    private void clear_miss_connection(int TF){
        WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();

        if(wifiInfo.getSSID().contains("MCNEX_IOT_DOOR_")){
            wifiManager.removeNetwork(wifiInfo.getNetworkId()); //기등록 네트워크 정보 삭제
            if(TF ==1){
                wifiManager.saveConfiguration();
            }
        }
    }

    /**
     * The close button in the custom bar takes the same path as the system back key, including its
     * loading-bar check.
     */
    private void setCustomActionBar() {
		ImageButton btn_back = (ImageButton) findViewById(R.id.btn_close);
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});
	}

	/**
	 * Both text fields move the cursor to the end of their text when focused, so typing appends to
	 * a restored ID or password; setWidth takes pixels.
	 */
	private void initView() {
		int hPadding = getResources().getDimensionPixelOffset(R.dimen.edittext_padding);
		
		box_id = (EditText) findViewById(R.id.box_id);
		box_id.setWidth(200);
		box_id.setPadding(hPadding, 0, hPadding, 0);
		box_id.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus) {
					box_id.setSelection(box_id.getText().toString().length());
				}
			}
		});
		
		box_pwd = (EditText) findViewById(R.id.box_pwd);
		box_pwd.setWidth(200);
		box_pwd.setPadding(hPadding, 0, hPadding, 0);
		box_pwd.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus) {
					box_pwd.setSelection(box_pwd.getText().toString().length());
				}
			}
		});

		check_save_id = (CheckBox) findViewById(R.id.check_save_id);
		check_auto_login = (CheckBox) findViewById(R.id.check_auto_login);
		btn_join = (Button) findViewById(R.id.btn_join);
		btn_login = (Button) findViewById(R.id.btn_login);
		btn_find = (Button) findViewById(R.id.btn_find);
		btn_find.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this, FindActivity.class);
				// CLEAR_TOP with SINGLE_TOP reuses an existing FindActivity on the stack instead
				// of stacking another copy.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
			}
		});
	}

	@Override
	public void onBackPressed() {
		if(mLoading!=null && mLoading.getVisibility() == View.VISIBLE) {
			return;
		}
		
		/**
		 * stop p2p of all received cameras
		 */
		if (entities != null && entities.size() > 0) {
			for (CameraEntity elm : entities) {
				NativeCaller.StopPPPP(elm.getDid());
			}
		}

		// Leaving always goes back to StartActivity and finishes this screen, rather than simply
		// popping the back stack.
		Intent intent = new Intent(LoginActivity.this, StartActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP
				| Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
		this.finish();
	}
	
	@Override
	protected void onDestroy() {
		// Repeats onPause's saving rules, so the typed ID, and with auto-login the password too,
		// are stored on either exit path.
		MCPreferenceManager pref = MCPreferenceManager.getInstance(this.getApplicationContext());
		if (check_save_id.isChecked()) {
			pref.setSaveId(box_id.getText().toString().trim());
		}
		
		if (check_auto_login.isChecked()) {
			pref.setSaveId(box_id.getText().toString().trim());
			pref.setSavePw(box_pwd.getText().toString().trim());
		}
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		isRegisterMode = false;
		switch(requestCode) {
			// Request code 1000 re-runs init, which refreshes the token and serial, re-attaches
			// listeners and reloads the saved ID and password.
			case 1000:
				init();
				break;
			// Request code 2000 is the join screen started by btn_join; on RESULT_OK the account
			// held in MCApplication is put into the fields and logged in straight away.
			case 2000:
				if(resultCode == RESULT_OK) {
					btn_login.setEnabled(false);
					btn_join.setEnabled(false);
					MCApplication app = MCApplication.getInstance();
					app.setRegId(regid);
					app.setDeviceId(device_id);
					box_id.setText(app.getUserName());
					box_pwd.setText(app.getUserPassword());

					MCPreferenceManager pref = MCPreferenceManager.getInstance(this.getApplicationContext());
					// Mirrors the checkbox rules: a checked save-ID stores the name, and a checked
					// auto-login stores the name and password and sets both flags.
					if (check_save_id.isChecked()) {
						pref.setSaveId(app.getUserName());
						pref.setSaveIdCheck(true);
					}

					if (check_auto_login.isChecked()) {
						pref.setSaveId(app.getUserName());
						pref.setSaveIdCheck(true);
						pref.setSavePw(app.getUserPassword());
						pref.setAutoLoginCheck(true);
					}

					// Set before requestLogin so that intentLogin, reached from its success
					// callback, forwards register_mode as true.
					isRegisterMode = true;
					requestLogin(app.getUserName(), app.getUserPassword(), regid, device_id);
				}
				break;
		}
	}

	private void init() {
		
		// Refreshes regid before the login button can use it; device_id is then replaced by the
		// hardware serial.
		registerInBackground();

		device_id = Build.SERIAL;
		
		btn_login.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Guards against a double tap sending two login requests before the first callback
				// arrives.
				if(isStartClick) {
					return;
				}
				
				// Only an exactly empty field is rejected; text made only of spaces passes and is
				// sent untrimmed.
				if (box_id.getText().toString().equals("")) {
					Toast.makeText(getApplicationContext(), R.string.input_id, Toast.LENGTH_SHORT).show();
					return;
				}
				if (box_pwd.getText().toString().equals("")) {
					Toast.makeText(getApplicationContext(), R.string.input_pw, Toast.LENGTH_SHORT).show();
					return;
				}
				
				btn_login.setEnabled(false);
				btn_join.setEnabled(false);
				
				isStartClick = true;
				requestLogin(box_id.getText().toString(), box_pwd.getText().toString(), regid, device_id);
			}
		});

		// The two checkboxes are coupled: unchecking save-ID also clears auto-login, and checking
		// auto-login forces save-ID on, so auto-login never stays on without save-ID.
		check_save_id.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				MCPreferenceManager pref = MCPreferenceManager.getInstance(getApplicationContext());
				pref.setSaveIdCheck(isChecked);
				if (!isChecked) {
					pref.setAutoLoginCheck(isChecked);
					check_auto_login.setChecked(false);
				}
			}
		});

		check_auto_login.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				MCPreferenceManager pref = MCPreferenceManager.getInstance(getApplicationContext());
				pref.setAutoLoginCheck(isChecked);
				if (isChecked) {
					check_save_id.setChecked(isChecked);
					pref.setSaveIdCheck(isChecked);
				}
			}
		});

		btn_join.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this, JoinActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivityForResult(intent, 2000);
			}
		});

		// Restores saved values. Example: save-ID flag on with ID "abc", auto-login on, stored
		// password empty gives a cleared ID field and an erased saved ID. The password is restored
		// only when a non-empty ID was read, which requires the save-ID flag.
		MCPreferenceManager pref = MCPreferenceManager.getInstance(getApplicationContext());
		String id = "";
		String pwd = "";
		if (pref.getSaveIdCheck()) {
			id = pref.getSaveId();
			if( !TextUtils.isEmpty(id)) {
				box_id.setText(id);
			}
			check_save_id.setChecked(true);
		}
		if (pref.getAutoLoginCheck()) {
			check_auto_login.setChecked(true);
			check_save_id.setChecked(true);
			
			pwd = pref.getSavePw();
			if( !TextUtils.isEmpty(id)) {
				if(TextUtils.isEmpty(pwd)) {
					box_id.setText("");
					pref.setSaveId("");
				} else {
					box_pwd.setText(pwd);
				}
			}
		}
	}

	/**
	 * getToken returns null until Firebase has produced a token; in that case regid keeps the
	 * value from the intent.
	 */
	private void registerInBackground() {

		String token = FirebaseInstanceId.getInstance().getToken();

		Log.e("devlog", "check token : " + (token != null ? "received" : "null"));

		if(token!=null)	regid = token;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Lets the login button work again when the user returns to this screen.
		isStartClick = false;
	}
	
	@Override
	protected void onPause() {
		// Writes trimmed field values each time the screen leaves the foreground; with auto-login
		// on, both ID and password are saved.
		MCPreferenceManager pref = MCPreferenceManager.getInstance(this.getApplicationContext());
		if (check_save_id.isChecked()) {
			pref.setSaveId(box_id.getText().toString().trim());
		}
		
		if (check_auto_login.isChecked()) {
			pref.setSaveId(box_id.getText().toString().trim());
			pref.setSavePw(box_pwd.getText().toString().trim());
		}
		super.onPause();
	}

	/**
	 * Returns true only when Play services report SUCCESS; for a user-recoverable error it also
	 * shows the platform's fix-it dialog.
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
	 * Stores the token together with the current version code so that getRegistrationId can later
	 * detect an app update.
	 */
	private void storeRegistrationId(Context context, String regId) {
		final SharedPreferences prefs = getGcmPreferences(context);
		int appVersion = getAppVersion(context);
		Log.i("TEST", "Saving regId on app version " + appVersion);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(PROPERTY_REG_ID, regId);
		editor.putInt(PROPERTY_APP_VERSION, appVersion);
		editor.commit();
	}

	private SharedPreferences getGcmPreferences(Context context) {
		// The context argument is not used; the preferences come from this activity's private file
		// named after the class's simple name.
		return getSharedPreferences(LoginActivity.class.getSimpleName(), Context.MODE_PRIVATE);
	}
	
	/**
	 * Reads the installed version code of this app; because the app's own package is always
	 * installed, the checked lookup exception is rethrown as a RuntimeException.
	 */
	private static int getAppVersion(Context context) {
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			throw new RuntimeException("Could not get package name: " + e);
		}
	}

	/**
	 * Returns "" when no token is stored or when the versions differ; for example, a token saved
	 * under version 12 and read under version 13 yields "". The MIN_VALUE default makes a token
	 * without a saved version count as stale.
	 */
	private String getRegistrationId(Context context) {
		final SharedPreferences prefs = getGcmPreferences(context);
		String registrationId = prefs.getString(PROPERTY_REG_ID, "");
		if (registrationId.isEmpty()) {
			Log.i("TEST", "Registration not found.");
			return "";
		}
		// A stored registration ID is not used when the app version changed.
		int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
		int currentVersion = getAppVersion(context);
		if (registeredVersion != currentVersion) {
			Log.i("TEST", "App version changed.");
			return "";
		}
		return registrationId;
	}
	public void showProgressDlg() {
		if(mLoading==null) {
			mLoading = (ProgressBar)findViewById(R.id.pbLoading);
		}
		mLoading.setVisibility(View.VISIBLE);
	}
	/**
	 * Also clears isStartClick, so every path that ends a request re-opens the login button to
	 * taps.
	 */
	public void hideProgressDlg() {
		mLoading.setVisibility(View.GONE);
		isStartClick = false;
	}
	/**
	 * When the LTE-warning preference is off, this skips the dialog and goes straight on.
	 * Otherwise, the confirm button proceeds, while the close button or a cancel re-enables login
	 * and join so the user can retry.
	 */
	public void networkAlert() {
		
		MCPreferenceManager pref = MCPreferenceManager.getInstance(this);
		if(!pref.getLteCheck()) {
			intentLogin();
			return;
		}
		
		// Dropping the old reference does not dismiss a dialog that is still showing; a new dialog
		// is built on every call.
		if (networkDialog != null) {
			networkDialog = null;
		}
		RelativeLayout dialogLayout = (RelativeLayout) ((LayoutInflater)this.getSystemService
				(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.w_popup, null, false);
		TextView tvTitle = (TextView)dialogLayout.findViewById(R.id.txt_title);
		TextView tvMessage = (TextView)dialogLayout.findViewById(R.id.txt_message);
		Button btnConfirm = (Button)dialogLayout.findViewById(R.id.btn_confirm);
		ImageButton ibtnCancel = (ImageButton) dialogLayout.findViewById(R.id.btn_close);
		
		tvTitle.setText(R.string.app_name);
		tvMessage.setText(R.string.lte_message);
        tvMessage.setGravity(Gravity.CENTER_HORIZONTAL);
		btnConfirm.setText(R.string.ok);
		
		ibtnCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				networkDialog.dismiss();
				btn_login.setEnabled(true);
				btn_join.setEnabled(true);
			}
		});
		btnConfirm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				networkDialog.dismiss();
				intentLogin();
			}
		});
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(dialogLayout);
		builder.setOnCancelListener(new OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
				btn_login.setEnabled(true);
				btn_join.setEnabled(true);
			}
		});
		networkDialog = builder.create();
		networkDialog.show();
	}

	/**
	 * Chooses the password change screen when expires is "1", otherwise the main screen, forwards
	 * the session data and lists, and finishes this screen so back does not return to login.
	 */
	public void intentLogin() {
		Intent intent;
        if(expires.equals("1")) {
			intent = new Intent(LoginActivity.this, PwChangeActivity.class);
		} else {
			intent = new Intent(LoginActivity.this, MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		}
		
		intent.putExtra("gcm_sn", serial_num);
		intent.putExtra("gcm_entity", gcmEntity);
        intent.putExtra("iot_mac", iot_mac);
		intent.putExtra("reg_id", regid);
		intent.putExtra("device_id", device_id);
		intent.putExtra("register_mode", isRegisterMode);
		// Reset right after copying so that a later login is not reported as a registration.
		isRegisterMode = false;
		intent.putParcelableArrayListExtra("camera_list", entities);
		intent.putParcelableArrayListExtra("iot_list", entities_iot);
		startActivity(intent);
		finish();
	}

	/**
	 * Empties both lists before each request, because the response parser adds into them instead
	 * of replacing them.
	 */
	private void requestLogin(final String id, final String pw, String regID, String devID) {

		entities.removeAll(entities);
        entities_iot.removeAll(entities_iot);

		showProgressDlg();

		HttpManager.requestLogin(new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// Hiding the bar first also clears isStartClick, so both the failure and success
				// branches below start with the screen unlocked.
				hideProgressDlg();

				Log.d("login", "response " + new String(responseBody));

				MCApplication app = MCApplication.getInstance();
				StringBuilder idx = new StringBuilder();
				StringBuilder push = new StringBuilder();
				StringBuilder notice = new StringBuilder();
	            StringBuilder exp = new StringBuilder();

				// The parser fills the two lists and the four builders as out-parameters; false
				// means the server rejected the credentials.
				boolean result = ResponseParser.parseLoginResponse(responseBody, entities, idx, push, notice, exp, entities_iot);

				if (!result) {
					Toast.makeText(getApplicationContext(), R.string.check_id_pw, Toast.LENGTH_SHORT).show();
					box_pwd.setText("");
					box_pwd.requestFocus();

					btn_login.setEnabled(true);
					btn_join.setEnabled(true);
					return;
				}
				
				String userIdx = idx.toString();
				if (!TextUtils.isEmpty(userIdx)) {
					app.setUserIDX(userIdx);
				}
				
				
				String push_str = push.toString();
				Log.d("============","ppppppppppplogin" + push_str);
				// Only the value 1 turns push on; any other number turns it off, and text that is
				// not a number leaves push_value at 0, so "abc" also gives false.
				if (!TextUtils.isEmpty(push_str)) {
					
					int push_value = 0;
					
					try {
						push_value = Integer.parseInt(push_str);
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
					
					if (push_value == 1) {
						app.setPush(true);
					} else {
						app.setPush(false);
					}
				}
				
				String notice_str = notice.toString();
				if (!TextUtils.isEmpty(notice_str)) {
					app.setNotice(Integer.parseInt(notice_str));
				}

	            // intentLogin compares this string against "1" to choose the next screen.
	            expires = exp.toString();
				
				app.setUserName(id);
				app.setUserPassword(pw);

				// After a successful login the ID and password are saved whatever the checkboxes
				// say; the checked branches below only repeat these same writes.
				MCPreferenceManager.getInstance(getApplicationContext()).setSaveId(id);
				MCPreferenceManager.getInstance(getApplicationContext()).setSavePw(pw);

				if (check_save_id.isChecked()) {
					MCPreferenceManager.getInstance(getApplicationContext()).setSaveId(id);
				}
				if (check_auto_login.isChecked()) {
					MCPreferenceManager.getInstance(getApplicationContext()).setSaveId(id);
					MCPreferenceManager.getInstance(getApplicationContext()).setSavePw(pw);
				}

				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
				imm.hideSoftInputFromWindow(box_pwd.getWindowToken(), 0); 

				// Only a Wi-Fi connection goes straight to the next screen; on any other network,
				// networkAlert decides from the preference whether to warn first.
				final ConnectivityManager connManager= (ConnectivityManager) getSystemService (Context.CONNECTIVITY_SERVICE);
				NetworkInfo wifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

				if (wifi.isConnectedOrConnecting()) {
					intentLogin();
				} else {
					networkAlert();
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

	            // Reached on transport or HTTP errors rather than on wrong credentials, so the
	            // password is kept and the buttons are re-enabled for a retry.
	            hideProgressDlg();
	            Toast.makeText(getApplicationContext(), getResources().getString(R.string.network_check_login), Toast.LENGTH_SHORT).show();
	            btn_login.setEnabled(true);
	            btn_join.setEnabled(true);

			}
		}, id, pw, regID, devID, Utility.getInstance(context).getLocaleLanguage());
	}
}
