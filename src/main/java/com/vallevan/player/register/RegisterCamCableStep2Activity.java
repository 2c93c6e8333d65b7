/*
 * Collects a camera name during cable-based camera registration, passes it to the QR-code step,
 * and relays that step's outcome back to its own caller. Next checks the name field and starts
 * RegisterCamQRcodeActivity with request code 2001 and cable-setup extras. onActivityResult then
 * closes this screen with RESULT_OK on success, or with RESULT_CANCELED and register_failed when
 * the later step reports a failure. Close jumps back to RegisterCamActivity, while Back and the
 * home item return RESULT_CANCELED.
 */
package com.vallevan.player.register;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.vallevan.player.R;

public class RegisterCamCableStep2Activity extends Activity {
	private ImageButton	btn_close;
	private Button	toolbarBottomBtnBack;

	private Button	toolbarBottomBtnNext;
	private EditText etCameraName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_cam_cable_step2);
		// Keeps the display awake while the user works through this setup step.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		initToolbar();

		etCameraName = (EditText)findViewById(R.id.etCameraName);
		etCameraName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
			}
		});
	}

	private void initToolbar() {
		btn_close = (ImageButton)findViewById(R.id.btn_close);
		btn_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RegisterCamCableStep2Activity.this, RegisterCamActivity.class);
				// CLEAR_TOP drops any activities above an existing RegisterCamActivity in the
				// task, so Close unwinds the registration flow back to it instead of stacking
				// another copy.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
			}
		});

		toolbarBottomBtnBack = (Button) findViewById(R.id.toolbarBottomBtnBack);
		toolbarBottomBtnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});
		toolbarBottomBtnNext = (Button) findViewById(R.id.toolbarBottomBtnNext);
		toolbarBottomBtnNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A blank name sets an error on the field and stays on this screen instead of
				// moving on.
				if(!TextUtils.isEmpty(etCameraName.getText().toString()))	{
					String cameraName = etCameraName.getText().toString();
					if(TextUtils.isEmpty(cameraName))
						cameraName = "Office";

					// cable setup 진입
					Intent intent = new Intent(RegisterCamCableStep2Activity.this, RegisterCamQRcodeActivity.class);
					intent.putExtra("cameraName", cameraName);
					intent.putExtra("ssid_user_specify", false);
					intent.putExtra("is_wireless_setup", false);		// true: wireless setup  false: cable setup
					// Request code 2001 is matched in onActivityResult, which is the only place
					// the QR step's result is handled.
					startActivityForResult(intent, 2001);
				}else{
					etCameraName.setError(getResources().getString(R.string.setting_name_select_view_error_camera_name));
				}
			}
		});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		
		// RESULT_CANCELED without a register_failed extra marks a plain back-out rather than a
		// failed registration.
		setResult(RESULT_CANCELED);
		finish();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
	        onBackPressed();
	        return true;
	    }
	    return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 2001) {
			if (resultCode == RESULT_CANCELED) {
				// 등록 과정 중 error 발생 -> 카메라 등록 활동 종료
				if(data == null)
					return;
				// A canceled result without data, or without register_failed set, leaves this
				// screen open so the user can try again from here.
				boolean registerFailed = data.getBooleanExtra("register_failed", false);
				if (registerFailed) {
					Intent intent = new Intent();
					// Re-sends register_failed so the activity that started this one also learns
					// that registration failed.
					intent.putExtra("register_failed", true);
					setResult(RESULT_CANCELED, intent);
					finish();
				}
			} else if (resultCode == RESULT_OK) {
				// 정상 등록 완료 -> 카메라 등록 활동 종료
				setResult(RESULT_OK);
				finish();
			}
		}
	}
}
