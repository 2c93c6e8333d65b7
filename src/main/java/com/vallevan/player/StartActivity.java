/*
 * Runs the start screen: a four-page picture pager and a product gallery, page indicators, a model
 * name, a version label and a start button. Pressing start either logs in with saved credentials
 * through HttpManager or opens LoginActivity. A successful login fills the camera and IoT lists
 * and passes them to MainActivity, along with the reg_id and device_id from the launching intent.
 * The indicator code, gallery clicks and description link all share selectedModelPostion, so each
 * product link follows the last position set. The back key opens a confirm dialog that stops a
 * native session for each loaded camera and then kills the process.
 */
package com.vallevan.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.SimpleOnPageChangeListener;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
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
import com.vallevan.widget.OneFlingGallery;
import com.vallevan.widget.ProductAdapter;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.firebase.iid.FirebaseInstanceId;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import object.p2pipcam.nativecaller.NativeCaller;

import org.apache.http.Header;

public class StartActivity extends Activity {

	String SENDER_ID = "YOUR_SENDER_ID";
	/**
	 * Preference key that getRegistrationId reads the stored registration id from.
	 */
	public static final String PROPERTY_REG_ID = "registration_id";
	/**
	 * Key for the versionCode stored with the registration id; getRegistrationId returns an empty
	 * string when it differs from the installed versionCode.
	 */
	private static final String PROPERTY_APP_VERSION = "appVersion";
	public static final String EXTRA_MESSAGE = "message";

	/**
	 * Request code passed to the Play Services error dialog in checkPlayServices.
	 */
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 5120;
	/**
	 * Both values come from the launching intent and are forwarded unchanged to LoginActivity or
	 * MainActivity. Auto login may replace regid with the Firebase token first.
	 */
	String device_id, regid;
	AtomicInteger msgId = new AtomicInteger();
	/**
	 * closeDialog is built once and reused; networkDialog is rebuilt on every networkAlert call.
	 */
	Dialog networkDialog, closeDialog;
	Context context;
	private GCMEntity gcmEntity;

	private ViewPager mViewPager;
	private OneFlingGallery gallery;

	private ImageView mImageViewIndicator01;
	private ImageView mImageViewIndicator02;
	private ImageView mImageViewIndicator03;
	private ImageView mImageViewIndicator04;

	private TextView txt_model_name, mTextView_version;
	private Button btn_start;

	private ProgressBar mLoading;
	CheckBox checkbox_startup;

	/**
	 * Filled by ResponseParser inside requestLogin and emptied at the start of each request. The
	 * list goes to MainActivity, and the exit dialog uses it to stop native sessions.
	 */
	private ArrayList<CameraEntity> entities = new ArrayList<CameraEntity>();
	private ArrayList<IOTEntity> entities_iot = new ArrayList<IOTEntity>();
	private TextView txt_model_description;

	/**
	 * Set on the first start press and cleared by hideProgressDlg or onResume, so a double tap
	 * cannot send two login requests.
	 */
	private boolean isStartClick = false;

	/**
	 * Written only by setIndicatorState. Values 0 to 3 pick a product page; any other value falls
	 * back to the same page as 0.
	 */
	private int selectedModelPostion = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start);

		context = getApplicationContext();
		Intent intent = getIntent();
		gcmEntity = intent.getParcelableExtra("gcm_entity");

		regid = intent.getStringExtra("reg_id");
		device_id = intent.getStringExtra("device_id");
		// initView must run before the performClick below, because btn_start and its listener are
		// only set up there.
		initView();
		// Type 1 also saves the Wi-Fi configuration after removing the matching network.
		clear_miss_connection(1);
		// IntroActivity asks for this when the start screen is turned off.
		if (intent.getBooleanExtra("skip_start_screen", false))
			btn_start.performClick();
	}

	// --------- 자동 카메라 접속 해제시
	private void clear_miss_connection(int type) {
		// Only the currently connected network is checked. If its SSID contains the prefix, that
		// network is removed; only type 1 persists the change with saveConfiguration.
		WifiManager wifiManager = (WifiManager) context.getSystemService(WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();

		if (wifiInfo.getSSID().contains("MCNEX_IOT_DOOR_")) {
			wifiManager.removeNetwork(wifiInfo.getNetworkId());
			if (type == 1)
				wifiManager.saveConfiguration();
		}
	}

	private void initView() {
		mViewPager = (ViewPager) findViewById(R.id.home_pager);
		// The pager always has four pages, and its listener keeps the indicators and model name in
		// step while swiping.
		mViewPager.setAdapter(new PagerAdapterClass(getApplicationContext()));
		mViewPager.setOnPageChangeListener(new PageListioner());

		gallery = (OneFlingGallery) findViewById(R.id.gallery);
		gallery.setAdapter(new ProductAdapter(this));
		// Gallery selection and click both go through setIndicatorState, so selectedModelPostion
		// is current before a product link is chosen.
		gallery.setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				setIndicatorState(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
		gallery.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				setIndicatorState(position);
				// For example, clicking the item at position 3 sets selectedModelPostion to 3 and
				// opens the fourth link; positions 1 and 2 open the same page.
				if (selectedModelPostion == 0)
					goWebPage("http://www.vendor.example/products/product_h210.html");
				else if (selectedModelPostion == 1)
					goWebPage("http://www.vendor.example/products/product_h200.html");
				else if (selectedModelPostion == 2)
					goWebPage("http://www.vendor.example/products/product_h200.html");
				else if (selectedModelPostion == 3)
					goWebPage("http://www.vendor.example/products/product_d100.html");
				else
					goWebPage("http://www.vendor.example/products/product_h210.html");
			}
		});

		mImageViewIndicator01 = (ImageView) findViewById(R.id.image_home_page_indicator_1);
		mImageViewIndicator02 = (ImageView) findViewById(R.id.image_home_page_indicator_2);
		mImageViewIndicator03 = (ImageView) findViewById(R.id.image_home_page_indicator_3);
		mImageViewIndicator04 = (ImageView) findViewById(R.id.image_home_page_indicator_4);

		txt_model_name = (TextView) findViewById(R.id.txt_model_name);
		txt_model_name.setTypeface(MCApplication.CustomFontBold(this));

		mTextView_version = (TextView) findViewById(R.id.text_version);
		mTextView_version.setTypeface(MCApplication.CustomFontBold(this));
		mTextView_version.setText("ver " + MCApplication.getAppVersionName(this));

		btn_start = (Button) findViewById(R.id.btn_start);
		btn_start.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Ignores repeat presses until the guard is cleared.
				if (isStartClick)
					return;
				isStartClick = true;
				final MCPreferenceManager prefManager = MCPreferenceManager.getInstance(getApplicationContext());

				// The saved id is used only when the save-id option is on. Otherwise id stays
				// empty, and with auto login on, that leads to goLogin.
				String id = "";
				if (prefManager.getSaveIdCheck()) {
                    id = prefManager.getSaveId();
                } else {
                    id = "";
                }

                if (prefManager.getAutoLoginCheck()) {
                    String password = prefManager.getSavePw();
                    // A null or empty id or password skips the network call and falls back to the
                    // manual login screen.
                    if (id == null || id.equals("") || password == null || password.equals("")) {
                        goLogin();
                    } else {
                        // The Firebase token replaces regid only when an intent value was present
                        // and the token is non-null. Otherwise the intent value is sent as is.
                        if (regid != null) {

                            String token = FirebaseInstanceId.getInstance().getToken();
                            Log.e("devlog", "check token : " + (token != null));
                            if (token != null) {
                                regid = token;
                            }
                        }
                        requestLogin(id, password, regid, device_id);
                    }
                } else {
                    goLogin();
                }
			}
		});

		// Gap between the description text and its right-hand arrow drawable.
		int padding = getResources().getDimensionPixelOffset(R.dimen.edittext_padding);

		txt_model_description = (TextView) findViewById(R.id.txt_model_description);
		txt_model_description.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.text_right, 0);
		txt_model_description.setCompoundDrawablePadding(padding);
		txt_model_description.setOnClickListener(goGoodsDescriptionListener);

		final MCPreferenceManager prefManager = MCPreferenceManager.getInstance(this);
		checkbox_startup = (CheckBox) findViewById(R.id.check_view);
		// The checkbox shows the inverse of the stored startup flag, and the listener writes the
		// inverse back. A checked box therefore stores false.
		checkbox_startup.setChecked(!prefManager.getStartupCheck());
		checkbox_startup.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				prefManager.setStartupCheck(!isChecked);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-enables the start button whenever the screen returns to the foreground.
		isStartClick = false;
	}

	private class PageListioner extends SimpleOnPageChangeListener {

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			// arg0 is the index of the leftmost visible page, so while dragging, the indicator
			// stays on the current page until the next one becomes the leftmost.
			setIndicatorState(arg0);
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}
	}

	/**
	 * 뒤로가기 버튼
	 */
	@Override
	public void onBackPressed() {
		// While the loading bar is visible, back is ignored, so the exit dialog cannot open during
		// a login request.
		if (mLoading != null && mLoading.getVisibility() == View.VISIBLE)
			return;
		showAlert(getResources().getString(R.string.end_message));
	}

	private void showAlert(String strMessage) {
		// The dialog is inflated only on the first call. Later calls reuse it, so strMessage only
		// takes effect the first time.
		if (closeDialog == null) {
			LayoutInflater dialogInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			RelativeLayout dialogLayout = (RelativeLayout) dialogInflater.inflate(R.layout.w_popup, null, false);

			TextView txt_title = (TextView) dialogLayout.findViewById(R.id.txt_title);
			TextView txt_message = (TextView) dialogLayout.findViewById(R.id.txt_message);
			Button btn_confirm = (Button) dialogLayout.findViewById(R.id.btn_confirm);
			ImageButton btn_close = (ImageButton) dialogLayout.findViewById(R.id.btn_close);

			txt_title.setText(R.string.app_name);
			txt_message.setText(strMessage);
			btn_confirm.setText(R.string.ok);

			btn_close.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					closeDialog.dismiss();
				}
			});
			btn_confirm.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Stops the native session for each camera id from the last login before the
					// process ends.
					if (entities != null && entities.size() > 0) {
						for (CameraEntity ce : entities) {
							NativeCaller.StopPPPP(ce.getDid());
						}
					}
					closeDialog.dismiss();
					finish();
					// After finish, the whole app process is killed, not just this activity.
					android.os.Process.killProcess(android.os.Process.myPid());
				}
			});

			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(StartActivity.this);
			dialogBuilder.setView(dialogLayout);
			// Not cancelable, so only the close or confirm button dismisses it.
			dialogBuilder.setCancelable(false);
			closeDialog = dialogBuilder.create();
		}

		closeDialog.show();
	}

	private void setIndicatorState(int position) {
		// The position is recorded before any drawing, so link handlers called right after see the
		// new value.
		selectedModelPostion = position;

		// All four indicators are reset to the unselected image first, then the switch highlights
		// one. A position outside 0 to 3 leaves all four unselected and the model name unchanged.
		mImageViewIndicator01.setImageDrawable(getResources().getDrawable(R.drawable.rolling_02));
		mImageViewIndicator02.setImageDrawable(getResources().getDrawable(R.drawable.rolling_02));
		mImageViewIndicator03.setImageDrawable(getResources().getDrawable(R.drawable.rolling_02));
		mImageViewIndicator04.setImageDrawable(getResources().getDrawable(R.drawable.rolling_02));

		switch (position) {
		case 0:
			mImageViewIndicator01.setImageDrawable(getResources().getDrawable(R.drawable.rolling_01));
			txt_model_name.setText(R.string.model_0);
			break;

		case 1:
			mImageViewIndicator02.setImageDrawable(getResources().getDrawable(R.drawable.rolling_01));
			txt_model_name.setText(R.string.model_1);
			break;

		case 2:
			mImageViewIndicator03.setImageDrawable(getResources().getDrawable(R.drawable.rolling_01));
			txt_model_name.setText(R.string.model_2);
			break;

		case 3:
			mImageViewIndicator04.setImageDrawable(getResources().getDrawable(R.drawable.rolling_01));
			txt_model_name.setText(R.string.model_2);
			break;
		}
	}

	/* GCM */
	private boolean checkPlayServices() {
		// Returns true only for SUCCESS. A recoverable error shows the Play Services dialog with
		// the request code; any other error is only logged.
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

	private SharedPreferences getGcmPreferences(Context context) {
		// Private preferences file named after this class's simple name.
		return getSharedPreferences(StartActivity.class.getSimpleName(), Context.MODE_PRIVATE);
	}

	private static int getAppVersion(Context context) {
		try {
			// Reads versionCode for this package. A missing package is rethrown as a
			// RuntimeException.
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (NameNotFoundException e) {
			throw new RuntimeException("Could not get package name: " + e);
		}
	}

	private String getRegistrationId(Context context) {
		final SharedPreferences prefs = getGcmPreferences(context);
		String registrationId = prefs.getString(PROPERTY_REG_ID, "");
		// An empty stored value means no registration was saved.
		if (registrationId.isEmpty()) {
			Log.i("TEST", "Registration not found.");
			return "";
		}

		// The Integer.MIN_VALUE default means a missing version never equals the real one. For
		// example, stored 3 and installed 4 both return an empty string.
		int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
		int currentVersion = getAppVersion(context);
		if (registeredVersion != currentVersion) {
			Log.i("TEST", "App version changed.");
			return "";
		}
		return registrationId;
	}

	public void showProgressDlg() {
		// The progress bar is looked up on first use and cached afterwards.
		if (mLoading == null) {
			mLoading = (ProgressBar) findViewById(R.id.pbLoading);
		}
		mLoading.setVisibility(View.VISIBLE);
	}

	public void hideProgressDlg() {
		mLoading.setVisibility(View.GONE);
		// Hiding the loading bar also re-enables the start button, so the user can retry after a
		// failed or finished request.
		isStartClick = false;
	}

	public void networkAlert() {
		MCPreferenceManager pref = MCPreferenceManager.getInstance(this);
		// When the LTE check option is off, the app goes straight to MainActivity without asking.
		if (!pref.getLteCheck()) {
			intentLogin();
		} else {

			if (networkDialog != null) {
				networkDialog = null;
			}

			LayoutInflater dialogInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			RelativeLayout dialogLayout = (RelativeLayout) dialogInflater.inflate(R.layout.w_popup, null, false);

			TextView txt_title = (TextView) dialogLayout.findViewById(R.id.txt_title);
			TextView txt_message = (TextView) dialogLayout.findViewById(R.id.txt_message);
			Button btn_confirm = (Button) dialogLayout.findViewById(R.id.btn_confirm);
			ImageButton btn_close = (ImageButton) dialogLayout.findViewById(R.id.btn_close);

			txt_title.setText(R.string.app_name);
			txt_message.setText(R.string.lte_message);
			txt_message.setGravity(Gravity.CENTER_HORIZONTAL);
			btn_confirm.setText(R.string.ok);

			btn_close.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					networkDialog.dismiss();
				}
			});
			// Confirm dismisses the dialog and continues to MainActivity. Close only dismisses it,
			// leaving the user on this screen.
			btn_confirm.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					networkDialog.dismiss();
					intentLogin();
				}
			});

			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(StartActivity.this);
			dialogBuilder.setView(dialogLayout);
			dialogBuilder.setCancelable(false);
			networkDialog = dialogBuilder.create();
			networkDialog.show();
		}

	}

	public void intentLogin() {
		Intent intent = new Intent(StartActivity.this, MainActivity.class);
		// CLEAR_TOP with REORDER_TO_FRONT reuses an existing MainActivity instance if one is in
		// the back stack.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		if (gcmEntity != null) {
			intent.putExtra("gcm_entity", gcmEntity);
		}
		intent.putExtra("reg_id", regid);//단말플랫폼토큰
		intent.putExtra("device_id", device_id);//기기고유번호
		// Hands over the lists that requestLogin just filled. They are empty if MainActivity is
		// reached before any login.
		intent.putParcelableArrayListExtra("camera_list", entities);//카메라조회하는 목록
		intent.putParcelableArrayListExtra("iot_list", entities_iot);//Iot조회하는 목록
		startActivity(intent);
		// Finishing here drops the start screen from the back stack.
		finish();
	}

	private void requestLogin(final String id, final String pw, final String regid, final String device_id) {
		// Removing each list from itself empties it, so the parser adds only results from this
		// response.
		entities.removeAll(entities);
		entities_iot.removeAll(entities_iot);
		showProgressDlg();
		HttpManager.requestLogin(new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// Hidden before parsing so both outcomes below start with the button usable again.
				hideProgressDlg();
				Log.e("login", "response2 " + new String(responseBody));
				MCApplication application = MCApplication.getInstance();
				// Stores the regid passed in, which may be the Firebase token and not the intent
				// value.
				application.setRegId(regid);
				application.setDeviceId(device_id);

				// The builders act as out-parameters that ResponseParser fills from the response
				// body.
				StringBuilder userIDX = new StringBuilder();
				StringBuilder push = new StringBuilder();
				StringBuilder notice = new StringBuilder();
				StringBuilder expires = new StringBuilder();

				// A false result from the parser is treated as bad credentials: a toast is shown,
				// then the login screen opens.
				if (!ResponseParser.parseLoginResponse(responseBody, entities, userIDX, push, notice, expires, entities_iot)) {
					Toast.makeText(getApplicationContext(), R.string.check_id_pw, Toast.LENGTH_SHORT).show();
					goLogin();
				} else {
					if (!TextUtils.isEmpty(userIDX.toString())) {
						application.setUserIDX(userIDX.toString());
					}

					if (!TextUtils.isEmpty(push.toString())) {
						// Only the value 1 turns push on. A non-numeric value leaves p at 0, so
						// push is set off; an empty value leaves the setting unchanged.
						int p = 0;
						try {
							p = Integer.parseInt(push.toString());
						} catch (NumberFormatException nfe) {
							nfe.printStackTrace();
						}
						if (p == 1) {
							application.setPush(true);
						} else {
							application.setPush(false);
						}
					}

					if (!TextUtils.isEmpty(notice.toString())) {
						// Unlike push, notice is parsed with no fallback, so it must be numeric
						// when present.
						application.setNotice(Integer.parseInt(notice.toString()));
					}
                    application.setUserName(id);
                    application.setUserPassword(pw);
                    // A successful login saves the id and password again.
                    MCPreferenceManager.getInstance(getApplicationContext()).setSaveId(id);
                    MCPreferenceManager.getInstance(getApplicationContext()).setSavePw(pw);
					ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
					// Wi-Fi connected or connecting goes straight to MainActivity. Any other state
					// goes through networkAlert, which may ask first.
					NetworkInfo networkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
					if (networkInfo.isConnectedOrConnecting()) {
						intentLogin();
					} else {
						networkAlert();
					}
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// Any HTTP failure shows the network message and falls back to manual login.
				hideProgressDlg();
				Toast.makeText(getApplicationContext(), R.string.network_check_login, Toast.LENGTH_SHORT).show();
				goLogin();
			}
		}, id, pw, regid, device_id, Utility.getInstance(context).getLocaleLanguage());

	}

	private void goLogin() {
		// Carries the same push entity and ids as intentLogin but no device lists.
		Intent intent = new Intent(StartActivity.this, LoginActivity.class);
		if (gcmEntity != null) {
			intent.putExtra("gcm_entity", gcmEntity);
		}
		intent.putExtra("reg_id", regid);
		intent.putExtra("device_id", device_id);
		// CLEAR_TOP with SINGLE_TOP reuses a LoginActivity already on top instead of stacking a
		// new one.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
		finish();
	}

	/**
	 * Shared by the description text and every pager image. It uses the same position-to-page
	 * mapping as the gallery click.
	 */
	private OnClickListener goGoodsDescriptionListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (selectedModelPostion == 0) {
				goWebPage("http://www.vendor.example/products/product_h210.html");
			} else if (selectedModelPostion == 1) {
				goWebPage("http://www.vendor.example/products/product_h200.html");
			} else if (selectedModelPostion == 2) {
				goWebPage("http://www.vendor.example/products/product_h200.html");
			} else if (selectedModelPostion == 3) {
				goWebPage("http://www.vendor.example/products/product_d100.html");
			} else{
				goWebPage("http://www.vendor.example/products/product_h210.html");
			}
		}
	};

	private void goWebPage(String url) {
		// Opens the page in whatever app handles http links.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		startActivity(intent);
	}

	/**
	 * Supplies the four pager pages, each showing a product image that opens the description link.
	 */
	private class PagerAdapterClass extends PagerAdapter {

		private LayoutInflater mInflater;

		public PagerAdapterClass(Context c) {
			mInflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public Object instantiateItem(ViewGroup pager, int position) {
			View v = null;
			v = mInflater.inflate(R.layout.layout_viewpager_start_item, null);

			ImageView imgView = (ImageView) v.findViewById(R.id.image_item);

			// Page order differs from image numbering: page 0 shows product_02, page 1 product_03,
			// page 2 product_01, and page 3 product_04.
			if (position == 0) {
				imgView.setImageDrawable(getResources().getDrawable(R.drawable.product_02));
			} else if (position == 1) {
				imgView.setImageDrawable(getResources().getDrawable(R.drawable.product_03));
			} else if (position == 2) {
				imgView.setImageDrawable(getResources().getDrawable(R.drawable.product_01));
			} else {
				imgView.setImageDrawable(getResources().getDrawable(R.drawable.product_04));
			}
			imgView.setOnClickListener(goGoodsDescriptionListener);

			// The inflated view is added to the pager and returned as the page key, which
			// isViewFromObject matches by identity.
			pager.addView(v);
			return v;
		}

		@Override
		public void destroyItem(ViewGroup pager, int position, Object view) {
			// Removes the same view that instantiateItem returned as the key.
			pager.removeView((View) view);
		}

		@Override
		public int getCount() {
			return 4;
		}

		@Override
		public boolean isViewFromObject(View pager, Object obj) {
			return pager == obj;
		}
	}
}
