/*
 * Shows the app settings screen, with switches for push notifications, startup and LTE, a version
 * row that opens the store listing, and a row that opens the user info editor. The startup and LTE
 * switches write straight to MCPreferenceManager. The push switch asks the server first and
 * changes the flag kept in MCApplication only when the request succeeds. updateInfo redraws the
 * push label and switch from that flag after loading and after each server reply.
 */
package com.vallevan.player;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.vallevan.network.HttpManager;
import com.vallevan.player.common.CommonUtils;
import com.vallevan.player.managers.MCPreferenceManager;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

public class AppSettingActivity extends Activity{
	
	private RelativeLayout 	toolbar;
	private TextView 		toolbarTvTitle;
	
	private String regId;
	private String device_id;
	
	private TextView tvVersion;
	private TextView tvPush;
	private TextView tvStartup;
	private TextView tvLte;

	private Switch ibPush;
	private Switch ibStartup;
	private Switch ibLte;
	private ProgressBar pbLoading;
	
	private RelativeLayout userInfoLayout;
	private RelativeLayout versionLayout;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_setting);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		setCustomActionBar();
		
		// The push request needs a logged-in user index. Without one, the screen returns
		// RESULT_CANCELED and closes before any view below is set up; setCustomActionBar has
		// already run by then.
		if (TextUtils.isEmpty(MCApplication.getInstance().getUserIDX())) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}

		Intent intent 		= getIntent();
		// The token and device id passed in by the caller are kept for requestSetPush. Either may
		// be null if its extra is absent.
		regId 				= intent.getStringExtra("reg_id");
		device_id			= intent.getStringExtra("device_id");

		pbLoading 			= (ProgressBar)findViewById(R.id.pbLoading);		
		tvVersion 			= (TextView)findViewById(R.id.tvVersion);
		versionLayout = findViewById(R.id.versionLayout);
		versionLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("market://details?id=com.vallevan.player"));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		});

		tvPush 				= (TextView)findViewById(R.id.tvPush);
		ibPush 				= (Switch)findViewById(R.id.ibPush);
		// Registered before updateInfo runs, so the initial setChecked from stored state also
		// reaches this listener. requestSetPush ignores that call because the state matches.
		ibPush.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				requestSetPush(isChecked);
			}
		});
		
		final MCPreferenceManager mcManaver = MCPreferenceManager.getInstance(AppSettingActivity.this);
		
		tvStartup			= (TextView)findViewById(R.id.tvStartup);
		ibStartup			= (Switch)findViewById(R.id.ibStartup);
		// The stored value is applied before the listener is attached, so loading it does not
		// write it back.
		ibStartup.setChecked(mcManaver.getStartupCheck());
		ibStartup.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				mcManaver.setStartupCheck(isChecked);
			}
		});

		tvLte				= (TextView)findViewById(R.id.tvLte);
		ibLte				= (Switch)findViewById(R.id.ibLte);
		ibLte.setChecked(mcManaver.getLteCheck());
		ibLte.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				mcManaver.setLteCheck(isChecked);
			}
		});
		
		userInfoLayout	= (RelativeLayout)findViewById(R.id.userInfoLayout);
		userInfoLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {

	            Intent i = new Intent(AppSettingActivity.this, UpdateUserInfoActivity.class);
	            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |Intent.FLAG_ACTIVITY_SINGLE_TOP);
	            startActivity(i);
			}
		});
		
		updateInfo();
		
		tvVersion.setText(CommonUtils.getVersionName(AppSettingActivity.this));
	}
	
	private void setCustomActionBar() {
		toolbar 			= (RelativeLayout)findViewById(R.id.toolbar);
		
		// tool bar view 구성
		toolbarTvTitle			= (TextView)findViewById(R.id.txt_title);
		
		final ImageButton toolbarBtnSetting		= (ImageButton)findViewById(R.id.btn_setting);
		final ImageButton toolbarBtnBack		= (ImageButton)findViewById(R.id.btn_back);
		
		toolbarTvTitle.setText(getString(R.string.app_setting_view_title));
		toolbarBtnSetting.setVisibility(View.GONE);	
		toolbarBtnBack.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			onBackPressed();
    		}
    	});	
	}

	private void requestSetPush(boolean isCheck){
        // Returns early when the switch already matches the stored flag, which stops the
        // setChecked calls in updateInfo from sending requests. For example, if the stored flag is
        // true, updateInfo checks the switch, the listener passes true, isPush() is true, and
        // nothing is sent.
        if(isCheck && MCApplication.getInstance().isPush())
        	return;
        else if(!isCheck && !MCApplication.getInstance().isPush())
 			return;

        pbLoading.setVisibility(View.VISIBLE);
        
        final String user_idx = MCApplication.getInstance().getUserIDX();
        // Read from the switch, which already holds the position the user chose, so it equals
        // isCheck.
        final int state_push = (ibPush.isChecked()) ? 1 : 0;
        HttpManager.requestSetPush(new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    String response = new String(responseBody);
                    Log.d("ipcam", response);
                    
                    pbLoading.setVisibility(View.GONE);
                    
                    // The stored flag is set from the state_push that this request sent.
                    MCApplication.getInstance().setPush(state_push == 1);

                    updateInfo();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                        Throwable error) {
                	pbLoading.setVisibility(View.GONE);
                	Toast.makeText(getApplicationContext(), R.string.network_check_login, Toast.LENGTH_SHORT).show();
                	// Resets the switch to the unchanged stored flag, undoing the user's toggle.
                	// The listener call this causes hits the early return.
                	updateInfo();
                }
            }, user_idx, state_push, regId, device_id);
    }

	private void updateInfo() {
		if(MCApplication.getInstance().isPush())
			tvPush.setText(getString(R.string.app_setting_view_item_push_1));
		else
			tvPush.setText(getString(R.string.app_setting_view_item_push_2));
		// CompoundButton notifies its listener only when the checked state actually changes.
		ibPush.setChecked(MCApplication.getInstance().isPush());
	}
}
