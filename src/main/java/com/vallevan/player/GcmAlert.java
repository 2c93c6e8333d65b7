/*
 * Shows a pushed message as a popup activity, reading the cam_sn and msg extras from the launching
 * intent. Both buttons and any pause go through onBackPressed, so the popup closes when it is
 * dismissed or loses the foreground. onDestroy then sets the application's GCM status flag to
 * false.
 */
package com.vallevan.player;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.vallevan.player.models.GCMEntity;

import java.util.List;

public class GcmAlert extends Activity{

	public String cam_sn, message;
	public ImageButton btn_close;
	public Button btn_confirm;
	public TextView txt_title;
	public TextView txt_message;
	private GCMEntity gcmEntity;

	/**
	 * Closing on pause keeps the popup from waiting in the back stack once another screen takes
	 * the foreground.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.w_popup);

		Intent intent = getIntent();
		cam_sn = intent.getStringExtra("cam_sn");
		message = intent.getStringExtra("msg");

		txt_title = (TextView)findViewById(R.id.txt_title);
		txt_message = (TextView)findViewById(R.id.txt_message);
		btn_close = (ImageButton)findViewById(R.id.btn_close);
		btn_confirm = (Button)findViewById(R.id.btn_confirm);

		btn_confirm.setText(R.string.ok);
		txt_title.setText(R.string.app_name);
		txt_message.setText(message);

		ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		// Asks for at most one running task and logs the package name of its top activity.
		List<RunningTaskInfo> taskInfo = manager.getRunningTasks(1);
		Log.e("hsj", "Activity name : " + taskInfo.get(0).topActivity.getPackageName());

		// A GCMEntity is built only when cam_sn is non-empty. Otherwise gcmEntity stays null.
		if(!TextUtils.isEmpty(cam_sn)){
			gcmEntity = new GCMEntity();
			gcmEntity.setSerialNumber(cam_sn);
			gcmEntity.setMessage(message);
		}
		btn_close.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View view) {
					onBackPressed();
				}
		});
		btn_confirm.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Every close path above ends in destruction, so the flag is reset however the popup ends.
		MCApplication.getInstance().setGcmStatus(false);
	}
}
