package com.vallevan.player;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import com.vallevan.player.managers.MCPreferenceManager;
import com.vallevan.player.models.GCMEntity;
import com.google.firebase.iid.FirebaseInstanceId;

/**
 * Launcher and the screen a tapped push notification opens. It keeps the push registration id in
 * the preferences named after this class (RegisterIotDoorStep1Activity reads it there), then opens
 * StartActivity, which goes straight on to its start path when the start screen is turned off.
 */
public class IntroActivity extends Activity {

	public static final String PROPERTY_REG_ID = "registration_id";
	private static final String PROPERTY_APP_VERSION = "appVersion";
	private static final int INTRO_DELAY = 1000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_intro);

		final SharedPreferences prefs = getSharedPreferences(IntroActivity.class.getSimpleName(), Context.MODE_PRIVATE);
		String regid = prefs.getString(PROPERTY_REG_ID, "");
		// An id stored under another versionCode is stale and is fetched again.
		if (regid.isEmpty() || prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE) != getAppVersion()) {
			regid = FirebaseInstanceId.getInstance().getToken();
			if (regid != null)
				prefs.edit().putString(PROPERTY_REG_ID, regid).putInt(PROPERTY_APP_VERSION, getAppVersion()).commit();
		}

		GCMEntity gcmEntity = getIntent().getParcelableExtra("gcm_entity");
		final Intent intent = new Intent(IntroActivity.this, StartActivity.class);
		if (gcmEntity != null) {
			intent.putExtra("gcm_entity", gcmEntity);
		}
		intent.putExtra("reg_id", regid);
		intent.putExtra("device_id", Build.SERIAL);
		intent.putExtra("skip_start_screen", !MCPreferenceManager.getInstance(this).getStartupCheck());

		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				startActivity(intent);
				finish();
			}
		}, INTRO_DELAY);
	}

	private int getAppVersion() {
		try {
			return getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (NameNotFoundException e) {
			throw new RuntimeException("Could not get package name: " + e);
		}
	}
}
