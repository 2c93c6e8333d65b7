/*
 * Runs the password-change screen reached after login. onCreate reads the registration and device
 * extras plus the camera and IoT lists. It then fetches the user's name and email with the saved
 * id and password; these are kept in fields and sent back unchanged with the password update. The
 * confirm button checks the three fields before calling requestUserUpdate, whose success updates
 * MCApplication and the saved password. The next button calls requestUserRenewal instead. Both
 * success paths end in intentlogin, which returns to MainActivity with the same extras and lists,
 * while back goes to LoginActivity in logout mode.
 */
package com.vallevan.player;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.vallevan.network.HttpManager;
import com.vallevan.network.ResponseParser;
import com.vallevan.player.managers.MCPreferenceManager;
import com.vallevan.player.models.CameraEntity;
import com.vallevan.player.models.IOTEntity;
import com.vallevan.player.models.RegisterEntity;
import com.vallevan.player.models.UserInfoEntity;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;

import org.apache.http.Header;

public class PwChangeActivity extends Activity {

	EditText etCurrentPw , etNewPw , etNewPwConfirm;
	Button btn_next , btn_confirm;
	ProgressBar pbLoading;
	/**
	 * Only serial_num starts as an empty string, so intentlogin passes an empty value rather than
	 * null when no gcm_sn extra was given.
	 */
	String regid ,device_id ,id ,serial_num = "";
	
	private ArrayList<CameraEntity> cameraEntities = new ArrayList<CameraEntity>();
	private ArrayList<IOTEntity> iotEntities = new ArrayList<IOTEntity>();
	public static final String CAMERA_LIST_NAME = "camera_list";
	public static final String IOT_LIST_NAME = "iot_list";

	MCPreferenceManager manager;

	@Override
	public void onBackPressed(){
		// super finishes the activity; the login screen is then opened with logout_mode set.
		super.onBackPressed();

		Intent intent = new Intent(PwChangeActivity.this, LoginActivity.class);
		intent.putExtra("logout_mode", true);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pw_change);

		Intent intent = getIntent();
		regid = getIntent().getStringExtra("reg_id");
		device_id =  getIntent().getStringExtra("device_id");
		if(getIntent().getStringExtra("gcm_sn") != null)
			serial_num = getIntent().getStringExtra("gcm_sn");

		// The lists are received only to be handed back to MainActivity in intentlogin; each is
		// null if its extra is absent.
		cameraEntities = intent.getParcelableArrayListExtra(CAMERA_LIST_NAME);
		iotEntities = intent.getParcelableArrayListExtra(IOT_LIST_NAME);
		etCurrentPw = (EditText) findViewById(R.id.box_pwd1);
		etNewPw = (EditText) findViewById(R.id.box_pwd2);
		etNewPwConfirm = (EditText) findViewById(R.id.box_pwd3);
		btn_next = (Button) findViewById(R.id.btn_next);
		btn_confirm = (Button) findViewById(R.id.btn_confirm);
		pbLoading = (ProgressBar) findViewById(R.id.pbLoading);
		// Either callback of requestUserInfo hides the spinner shown here.
		showProgressDlg();

		manager = MCPreferenceManager.getInstance(getApplicationContext());
		// name and email stay null until this request succeeds, so a confirm pressed before then
		// sends null for both.
		requestUserInfo(manager.getSaveId(), manager.getSavePw());

		id = manager.getSaveId();

		btn_next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Skips the change: on status 1 the renewal reply leads straight to MainActivity
				// without touching the stored password.
				requestUserRenewal(id);
			}
		});

		btn_confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(etNewPw.getText().toString().equals("") ){
					Toast.makeText(getApplicationContext(),
							R.string.input_new_pw, Toast.LENGTH_SHORT).show();
					etNewPw.requestFocus();
					return;

				}

				// Accepts 6 to 12 characters inclusive: a 5-character password is rejected and a
				// 12-character one accepted.
				if(etNewPw.getText().toString().length() < 6 || etNewPw.getText().toString().length() > 12 ){
					Toast.makeText(getApplicationContext(),
							R.string.check_pw, Toast.LENGTH_SHORT).show();
					etNewPw.requestFocus();
					return;

				}else if(etNewPwConfirm.getText().toString().equals("") ){
					Toast.makeText(getApplicationContext(),
							R.string.check_pw_one, Toast.LENGTH_SHORT).show();
					etNewPwConfirm.requestFocus();
					return;

				}else if(etNewPwConfirm.getText().toString().equals(etNewPw.getText().toString())){

					// Reached only when the confirmation matches the new password.
					String value = etNewPw.getText().toString();

					// The current password is trimmed for this comparison but sent as typed in the
					// request below.
					if(etCurrentPw.getText().toString().trim().equals(value)){

						Toast.makeText(getApplicationContext(),
								R.string.update_wrong_same_pwd, Toast.LENGTH_SHORT).show();
						etNewPw.setText("");
						etNewPwConfirm.setText("");
						etNewPw.requestFocus();
						return;

					}

					// The spinner is shown again; either callback of requestUserUpdate hides it.
					showProgressDlg();
					requestUserUpdate(id ,etCurrentPw.getText().toString(),name,email,value);

				}else{
					// A mismatch clears only the confirmation field and keeps the new password.
					Toast.makeText(getApplicationContext(),
							R.string.check_pw_two, Toast.LENGTH_SHORT).show();
					etNewPwConfirm.setText("");
					etNewPwConfirm.requestFocus();
					return;
				}
			}
		});

	}

	/**
	 * Despite the name, opens MainActivity and passes back the serial number, registration and
	 * device ids and both lists received in onCreate, then finishes this screen.
	 */
	public void intentlogin(){

		Intent intent = new Intent(PwChangeActivity.this, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		intent.putExtra("gcm_sn", serial_num);
		intent.putExtra("reg_id", regid);
		intent.putExtra("device_id", device_id);
		intent.putParcelableArrayListExtra(CAMERA_LIST_NAME, cameraEntities);
		intent.putParcelableArrayListExtra(IOT_LIST_NAME, iotEntities);
		startActivity(intent);
		finish();
	}

	public void showProgressDlg() {

		pbLoading.setVisibility(View.VISIBLE);
	}


	/**
	 * Any status other than 1 only shows a toast; a reply that fails to parse shows the network
	 * message.
	 */
	private void requestUserRenewal(String id){
		HttpManager.requestPwRenewal(new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				hideProgressDlg();

				RegisterEntity entity  = ResponseParser.parseSignupResponse(responseBody);
				if(entity == null){
					Toast.makeText(getApplicationContext(), R.string.network_check, Toast.LENGTH_SHORT).show();
					return;
				}

				if(entity.getStatus().equals("1")){

					intentlogin();

				}else{

					Toast.makeText(getApplicationContext(), R.string.update_wrong_db, Toast.LENGTH_SHORT).show();

				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				hideProgressDlg();
				Toast.makeText(getApplicationContext(), R.string.network_check, Toast.LENGTH_SHORT).show();

			}
		}, id);
	}

	/**
	 * Sends the current and new passwords together with the name and email fetched by
	 * requestUserInfo.
	 */
	private void requestUserUpdate(String id,String old_pw,String name,String email,String new_pw){



		HttpManager.requestUpdateUserInfo(new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				hideProgressDlg();

				RegisterEntity entity  = ResponseParser.parseSignupResponse(responseBody);
				if(entity == null){
					Toast.makeText(getApplicationContext(), R.string.network_check, Toast.LENGTH_SHORT).show();
					return;
				}

				if(entity.getStatus().equals("1")){ //비밀번호 변경 성공

					Toast.makeText(getApplicationContext(), R.string.update_success,
							Toast.LENGTH_SHORT).show();

					// On success the new password is written both to MCApplication and to the
					// preference manager before leaving, so both hold the same value.
					MCApplication mcApp = MCApplication.getInstance();
					mcApp.setUserName(id);
					mcApp.setUserPassword(new_pw);
					manager.setSavePw(new_pw);
					intentlogin();

				}else if(entity.getStatus().equals("2")){

					// Statuses 2 and 0 move focus to the current-password field and status 6 to
					// the new one. A status not listed here shows nothing; the spinner is simply
					// hidden.
					Toast.makeText(getApplicationContext(), R.string.update_wrong_pwd, Toast.LENGTH_SHORT).show();
					etCurrentPw.requestFocus();

				}else if(entity.getStatus().equals("3")){

					Toast.makeText(getApplicationContext(), R.string.update_wrong_exit, Toast.LENGTH_SHORT).show();

				}else if(entity.getStatus().equals("4")){ // DB 확인 요구

					Toast.makeText(getApplicationContext(), R.string.update_wrong_db, Toast.LENGTH_SHORT).show();

				}else if(entity.getStatus().equals("5")){ // 새로운 이메일 형식 확인

					Toast.makeText(getApplicationContext(), R.string.update_wrong_email, Toast.LENGTH_SHORT).show();

				}else if(entity.getStatus().equals("6")){ // 새로운 비밀번호 오입력

					Toast.makeText(getApplicationContext(), R.string.update_wrong_pwd2, Toast.LENGTH_SHORT).show();
					etNewPw.requestFocus();

				}else if(entity.getStatus().equals("7")){

					Toast.makeText(getApplicationContext(), R.string.update_wrong_email2, Toast.LENGTH_SHORT).show();
				}else if(entity.getStatus().equals("0")){

					Toast.makeText(getApplicationContext(), R.string.update_recheck_id_pwd, Toast.LENGTH_SHORT).show();
					etCurrentPw.requestFocus();

				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				hideProgressDlg();
				Toast.makeText(getApplicationContext(), R.string.network_check, Toast.LENGTH_SHORT).show();

			}
		},id,old_pw,name,email,new_pw);
	}


	/**
	 * Called from every network callback, success or failure, to undo showProgressDlg.
	 */
	public void hideProgressDlg() {

		pbLoading.setVisibility(View.GONE);
	}

	/**
	 * Filled by the success callback of requestUserInfo and read by the confirm handler.
	 */
	String name , email;
	private void requestUserInfo(String id , String old_pw){

		HttpManager.requestUserInfo(new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

				// A reply that fails to parse leaves name and email as they were.
				hideProgressDlg();
				UserInfoEntity entity = ResponseParser.parseUserInfoResponse(responseBody);
				if(entity == null){
					Toast.makeText(getApplicationContext(), R.string.network_check, Toast.LENGTH_SHORT).show();
					return;
				}

				name = entity.getName();
				email = entity.getEmail();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

				hideProgressDlg();
				Toast.makeText(getApplicationContext(), R.string.network_check, Toast.LENGTH_SHORT).show();
			}
		} , id , old_pw);

	}

}
