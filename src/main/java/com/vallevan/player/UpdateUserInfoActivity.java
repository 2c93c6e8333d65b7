/*
 * Lets a signed-in user view and edit their account details (name, email and an optional new
 * password) or delete the account, talking to the server through HttpManager. On create, it puts
 * the saved ID from MCPreferenceManager into the ID box and fetches the current name and email
 * with the saved credentials. The reply either fills the form or sends the user back to
 * LoginActivity. The save button checks the ID, the current password, the optional new-password
 * pair, the name and the email in that order, compares the current password with the stored one,
 * and only then sends the update. The exit button runs the same first checks and asks for
 * confirmation before requesting account removal. The pbLoading bar doubles as a busy flag: it is
 * shown before each request, hidden in every callback, and back presses are ignored while it is
 * visible.
 */
package com.vallevan.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vallevan.network.HttpManager;
import com.vallevan.network.ResponseParser;
import com.vallevan.player.managers.MCPreferenceManager;
import com.vallevan.player.models.RegisterEntity;
import com.vallevan.player.models.UserInfoEntity;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

public class UpdateUserInfoActivity extends Activity{
	
	/**
	 * Account ID box. It is filled from the saved ID on create and must be 6 to 12 characters
	 * before either button does anything.
	 */
	EditText box_id;
	/**
	 * Current password box. It is cleared when the profile loads, so the user must retype it
	 * before saving or exiting.
	 */
	EditText box_pwd;
	/**
	 * New password and its repeat. They stay hidden unless check_update_pwd is checked.
	 */
	EditText box_pwd1;
	EditText box_pwd2;
	EditText box_name;
	EditText box_email;
	Button btn_exit;
	Button btn_join;
	/**
	 * Turns on the new-password fields. The update response also reads it to decide between
	 * logging out and simply closing.
	 */
	CheckBox check_update_pwd;
	ProgressBar pbLoading;
	
	/**
	 * Holds the most recently built message dialog; each alertShow call replaces it with a new
	 * one.
	 */
	Dialog alertDialog;
	/**
	 * Built lazily by UserExitAlert on first use and reused after that; null means it has not been
	 * built yet.
	 */
	Dialog userExitDialog = null;
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_userinfo);
		
	    setCustomActionBar();
		// initView must run before getData, because getData writes into box_id and shows
		// pbLoading, and both are looked up in initView.
		initView();
		getData();
		
	}
	
	/**
	 * Reads the saved ID and password. The ID goes into the form, and both are sent to fetch the
	 * profile, whose reply requestUserInfo handles.
	 */
	private void getData() {
		MCPreferenceManager prefer = MCPreferenceManager.getInstance(getApplicationContext());
		
		box_id.setText(prefer.getSaveId());

		
		// The bar is shown before the request; both callbacks in requestUserInfo hide it, and
		// onBackPressed ignores back presses until then.
		showProgressDlg();
		requestUserInfo(prefer.getSaveId(), prefer.getSavePw());
	}

	
	private void setCustomActionBar() {
		// The close button goes through onBackPressed, so it is blocked during requests in the
		// same way as the hardware back key.
		ImageButton btn_close = (ImageButton) findViewById(R.id.btn_close);
		btn_close.setOnClickListener(new View.OnClickListener() {

	        @Override
	        public void onClick(View v) {
	        	onBackPressed();
	        }
	    });
	}
	

	private void initView() {
		pbLoading = (ProgressBar) findViewById(R.id.pbLoading);
		
		// getDimensionPixelOffset converts the dimension resource to whole pixels by truncating;
		// the same left and right padding is applied to all six boxes.
		int paddingPx = getResources().getDimensionPixelOffset(
				R.dimen.edittext_padding);
		
		box_id = (EditText) findViewById(R.id.box_id);
		box_id.setWidth(200);
		box_id.setPadding(paddingPx, 0, paddingPx, 0);
		box_pwd = (EditText) findViewById(R.id.box_pwd);
		box_pwd.setWidth(200);
		box_pwd.setPadding(paddingPx, 0, paddingPx, 0);
		box_pwd1 = (EditText) findViewById(R.id.box_pwd1);
		box_pwd1.setWidth(200);
		box_pwd1.setPadding(paddingPx, 0, paddingPx, 0);
		box_pwd2 = (EditText) findViewById(R.id.box_pwd2);
		box_pwd2.setWidth(200);
		box_pwd2.setPadding(paddingPx, 0, paddingPx, 0);
		box_name = (EditText) findViewById(R.id.box_name);
		box_name.setWidth(200);
		box_name.setPadding(paddingPx, 0, paddingPx, 0);
		box_email = (EditText) findViewById(R.id.box_email);
		box_email.setWidth(200);
		box_email.setPadding(paddingPx, 0, paddingPx, 0);
		
		
		// These listeners chain the IME Next action through the fields. The three password boxes
		// are emptied as focus enters them, while the name and email keep their text. Returning
		// false also lets the default IME handling run.
		box_id.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				
				Toast.makeText(UpdateUserInfoActivity.this, "" + actionId, Toast.LENGTH_SHORT).show();
			
				if(actionId==EditorInfo.IME_ACTION_NEXT) {
					box_pwd.requestFocus();
					box_pwd.setText("");
					box_pwd.setSelection(0);
				}
				
				return false;
			}
		});
		box_pwd.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				
				if(actionId==EditorInfo.IME_ACTION_NEXT) {
					box_pwd1.requestFocus();
					box_pwd1.setText("");
					box_pwd1.setSelection(0);
				}
				return false;
			}
		});
		box_pwd1.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

				if(actionId==EditorInfo.IME_ACTION_NEXT) {
					box_pwd2.requestFocus();
					box_pwd2.setText("");
					box_pwd2.setSelection(0);
				}
				return false;
			}
		});
		box_pwd2.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if(actionId==EditorInfo.IME_ACTION_NEXT) {
					box_name.requestFocus();
					// Places the cursor after the existing name; for "Alice" the selection index
					// is 5, so the user can edit from the end.
					box_name.setSelection(box_name.getText().toString().length());
				}
				return false;
			}
		});
		box_name.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if(actionId==EditorInfo.IME_ACTION_NEXT) {
					box_email.requestFocus();
					box_email.setSelection(box_email.getText().toString().length());
				}
				return false;
			}
		});
		box_email.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Done on the email box only moves focus to the save button; it does not submit
				// the form.
				if(actionId==EditorInfo.IME_ACTION_DONE) {
					btn_join.requestFocus();
				}
				return false;
			}
		});
		
		btn_exit = (Button) findViewById(R.id.btn_exit);
		// Checks run in order, and only the first failure is reported, with a toast and focus on
		// that field. For example, the ID "abc" has length 3, which is under 6, so it gets the
		// check_id toast.
		btn_exit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 
				if(box_id.getText().toString().equals("")){
					Toast.makeText(getApplicationContext(),
							R.string.input_id, Toast.LENGTH_SHORT).show();
					box_id.requestFocus();
				}
				else if((box_id.getText().toString().length()<6)||(box_id.getText().toString().length()>12)){
					Toast.makeText(getApplicationContext(),
							R.string.check_id, Toast.LENGTH_SHORT).show();
					box_id.requestFocus();
				}
				else if(box_pwd.getText().toString().equals("")){
					Toast.makeText(getApplicationContext(),
							R.string.input_pw, Toast.LENGTH_SHORT).show();
					box_pwd.requestFocus();
				}
				else if((box_pwd.getText().toString().length()<6)||(box_pwd.getText().toString().length()>12)){
					Toast.makeText(getApplicationContext(),
							R.string.check_pw, Toast.LENGTH_SHORT).show();
					box_pwd.requestFocus();
				}
				else {
					// The stored password is compared with the trimmed entry, so "secret1 "
					// matches a stored "secret1". A match opens the confirmation dialog; a
					// mismatch shows a message dialog and sends nothing.
					String save_pw = MCPreferenceManager.getInstance(getApplicationContext()).getSavePw();
					if(save_pw.equals(box_pwd.getText().toString().trim())) {
						UserExitAlert();
					} else {
						alertShow(getString(R.string.update_wrong_pwd));
					}
				}
			}
		});
		
		
		btn_join = (Button) findViewById(R.id.btn_join);
		// Runs the same four ID and password checks as the exit button, then the new-password
		// checks when enabled, then the name and email checks, then the stored-password check, and
		// only then sends the update.
		btn_join.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if(box_id.getText().toString().equals("")){
					Toast.makeText(getApplicationContext(),
							R.string.input_id, Toast.LENGTH_SHORT).show();
					box_id.requestFocus();
				}
				else if((box_id.getText().toString().length()<6)||(box_id.getText().toString().length()>12)){
					Toast.makeText(getApplicationContext(),
							R.string.check_id, Toast.LENGTH_SHORT).show();
					box_id.requestFocus();
				}
				else if(box_pwd.getText().toString().equals("")){
					Toast.makeText(getApplicationContext(),
							R.string.input_pw, Toast.LENGTH_SHORT).show();
					box_pwd.requestFocus();
				}
				else if((box_pwd.getText().toString().length()<6)||(box_pwd.getText().toString().length()>12)){
					Toast.makeText(getApplicationContext(),
							R.string.check_pw, Toast.LENGTH_SHORT).show();
					box_pwd.requestFocus();
				}
				else{
					// new password is only sent when the change-password box is checked
					String newPassword = null; 
					// Each failing check here returns from onClick, because the name and email
					// checks below sit outside this branch and would otherwise still run.
					if(check_update_pwd.isChecked()) {
						if(box_pwd1.getText().toString().equals("")){
							Toast.makeText(getApplicationContext(),
									R.string.input_new_pw, Toast.LENGTH_SHORT).show();
							box_pwd1.requestFocus();
							return;
						} else if((box_pwd1.getText().toString().length()<6)||(box_pwd1.getText().toString().length()>12)){
								Toast.makeText(getApplicationContext(),
										R.string.check_pw, Toast.LENGTH_SHORT).show();
							box_pwd1.requestFocus();
							return;
						}
						else if(box_pwd2.getText().toString().equals("")){
							Toast.makeText(getApplicationContext(),
									R.string.check_pw_one, Toast.LENGTH_SHORT).show();
							box_pwd2.requestFocus();
							return;
						}
						else if(!box_pwd2.getText().toString().equals(box_pwd1.getText().toString())){
							Toast.makeText(getApplicationContext(),
									R.string.check_pw_two, Toast.LENGTH_SHORT).show();
							// On a mismatch only the repeat box is cleared; the first new-password
							// entry is kept.
							box_pwd2.setText("");
							box_pwd2.requestFocus();
							return;
						}
						newPassword = box_pwd1.getText().toString();
						
						String oldPassword = box_pwd.getText().toString().trim();
						// The current password is trimmed before this comparison, so a new
						// password equal to it is rejected and both new boxes are emptied.
						if(oldPassword.equals(newPassword)) {
							Toast.makeText(getApplicationContext(), R.string.update_wrong_same_pwd, Toast.LENGTH_SHORT).show();
							box_pwd1.setText("");
							box_pwd2.setText("");
							box_pwd1.requestFocus();
							return;
						}
					}
					

				
						// The name and email checks run whether or not the checkbox is on; when it
						// is off, newPassword stays null.
						if(box_name.getText().toString().equals("")){
							Toast.makeText(getApplicationContext(),
									R.string.input_name, Toast.LENGTH_SHORT).show();
							box_name.requestFocus();
						}
						else if(box_email.getText().toString().equals("")){
							Toast.makeText(getApplicationContext(),
									R.string.input_email, Toast.LENGTH_SHORT).show();
							box_email.requestFocus();
						}
						else if(box_email.getText().toString().length()>64){
							Toast.makeText(getApplicationContext(),
									R.string.check_email_range, Toast.LENGTH_SHORT).show();
							box_email.requestFocus();
						}
						else {
							// The stored-password check comes after all field checks and reports
							// through a dialog instead of a toast.
							String save_pw = MCPreferenceManager.getInstance(getApplicationContext()).getSavePw();
							if(!save_pw.equals(box_pwd.getText().toString().trim())) {
								alertShow(getString(R.string.update_wrong_pwd));
								return;
							}

							showProgressDlg();
							// Argument mapping: the ID box becomes userName, the current password
							// becomes userPassword, the name box becomes userNameNew, and the
							// email box becomes userEmail.
							requestUserUpdate(box_id.getText().toString(),
								box_pwd.getText().toString(),
								box_name.getText().toString(),
								box_email.getText().toString(),
								newPassword);
						}
				}
			}
		});
		
		
		check_update_pwd = (CheckBox) findViewById(R.id.check_update_pwd);
		// Showing or hiding the new-password boxes follows the checkbox state.
		check_update_pwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
				if(!isChecked){
					box_pwd1.setVisibility(View.GONE);
					box_pwd2.setVisibility(View.GONE);
				}
				else{
					box_pwd1.setVisibility(View.VISIBLE);
					box_pwd2.setVisibility(View.VISIBLE);
				}
			}
		});
		// CompoundButton only notifies its listener when the state actually changes, so setting
		// false on an unchecked box fires nothing; the two explicit GONE calls hide the boxes
		// anyway.
		check_update_pwd.setChecked(false);
		box_pwd1.setVisibility(View.GONE);
		box_pwd2.setVisibility(View.GONE);

		Point size = new Point();
		this.getWindowManager().getDefaultDisplay().getSize(size);
	}

	
	/**
	 * Writes one string into the private "PrefName" preferences. commit writes synchronously,
	 * before this method returns.
	 */
	public void save_env(String key, String value) {
		SharedPreferences pref = getSharedPreferences("PrefName", MODE_PRIVATE);
	    SharedPreferences.Editor editor	= pref.edit();
	    editor.putString(key, value);
	    editor.commit();	    
	}
	
	/**
	 * Reads from the same "PrefName" file and returns an empty string when the key is absent.
	 */
	public String get_env(String key) {
		SharedPreferences pref = getSharedPreferences("PrefName", MODE_PRIVATE);
		return pref.getString(key, "");
	}
	
	/**
	 * Sends the profile update and reads the reply with parseSignupResponse into a RegisterEntity;
	 * the status string then selects a toast and a field to focus.
	 */
	private void requestUserUpdate(final String userName, final String userPassword, final String userNameNew, final String userEmail, final String newPassword) {
		HttpManager.requestUpdateUserInfo(new AsyncHttpResponseHandler() {
			
			@Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// The bar is hidden first, so every outcome below, including a reply that fails to
				// parse, lets the back key work again.
				hideProgressDlg();
				RegisterEntity entity = ResponseParser.parseSignupResponse(responseBody);
				
				// An unparseable body is reported with the same network message that onFailure
				// uses.
				if(entity==null) {
					Toast.makeText(getApplicationContext(), R.string.network_check, Toast.LENGTH_SHORT).show();
					return;
				}

				// Status "1" means success. The checkbox is read when the reply arrives, not when
				// the request was sent. If it is checked, requestLogout sends the user to log in
				// again; otherwise the credentials are stored in MCApplication and the screen
				// closes.
				if(entity.getStatus().equals("1")) {
					if(check_update_pwd.isChecked()) {
						requestLogout();
						return;
					} else {
						Toast.makeText(getApplicationContext(), R.string.update_success, Toast.LENGTH_SHORT).show();

						// userName here is the ID box value and userPassword is the current
						// password as typed, not the edited display name.
						MCApplication.getInstance().setUserName(userName);
						MCApplication.getInstance().setUserPassword(userPassword);
						
						finish();
					}
					
					
					
					
				}else if(entity.getStatus().equals("2")) {
					Toast.makeText(getApplicationContext(), R.string.update_wrong_pwd, Toast.LENGTH_SHORT).show();
					box_pwd.requestFocus();
					
				}else if(entity.getStatus().equals("3")) {
					Toast.makeText(getApplicationContext(), R.string.update_wrong_exit, Toast.LENGTH_SHORT).show();
					btn_join.requestFocus();
					
				}else if(entity.getStatus().equals("4")) {
					Toast.makeText(getApplicationContext(), R.string.update_wrong_db, Toast.LENGTH_SHORT).show();
					btn_join.requestFocus();
					
				}else if(entity.getStatus().equals("5")) {
					Toast.makeText(getApplicationContext(), R.string.update_wrong_email, Toast.LENGTH_SHORT).show();
					box_email.requestFocus();
					
				}else if(entity.getStatus().equals("6")) {
					Toast.makeText(getApplicationContext(), R.string.update_wrong_pwd2, Toast.LENGTH_SHORT).show();
					box_pwd1.requestFocus();
					
				}else if(entity.getStatus().equals("7")) {
					Toast.makeText(getApplicationContext(), R.string.update_wrong_email2, Toast.LENGTH_SHORT).show();
					box_email.requestFocus();
					
				}else if(entity.getStatus().equals("0")) {
					Toast.makeText(getApplicationContext(), R.string.update_recheck_id_pwd, Toast.LENGTH_SHORT).show();
					box_pwd.requestFocus();
					
				}
				
			}
			
			@Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// Covers an HTTP error status or a failed connection; the form stays as it was.
				hideProgressDlg();

				Toast.makeText(getApplicationContext(), R.string.network_check, Toast.LENGTH_SHORT).show();
	        }
			
		}, userName, userPassword, userNameNew, userEmail, newPassword);
	}

	/**
	 * Fetches the profile with the saved credentials. Status "1" fills the name and email and
	 * clears every password box. Statuses "2", "3", "4" and "0" show a toast, open LoginActivity
	 * with logout_mode set to true, and finish this screen. Any other status leaves the form
	 * unchanged.
	 */
	private void requestUserInfo(final String userName, final String userPassword) {
		HttpManager.requestUserInfo(new AsyncHttpResponseHandler() {
			
			@Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				
				hideProgressDlg();
				UserInfoEntity entity = ResponseParser.parseUserInfoResponse(responseBody);
				if(entity==null) {
					Toast.makeText(getApplicationContext(), R.string.network_check, Toast.LENGTH_SHORT).show();
					return;
				}
				Log.e("", "entity.name : " + entity.getName());
				Log.e("", "entity.email : " + entity.getEmail());
				
				if(entity.getStatus().equals("1")) {
					box_email.setText(entity.getEmail());
					box_name.setText(entity.getName());
					box_pwd.setText("");
					box_pwd1.setText("");
					box_pwd2.setText("");
				}else if(entity.getStatus().equals("2")) {
					Toast.makeText(getApplicationContext(), R.string.update_userinfo_wrong_pwd, Toast.LENGTH_SHORT).show();
					{
						// Each of these blocks builds the same LoginActivity intent and differs
						// only in the toast shown before it.
						Intent intent = new Intent(UpdateUserInfoActivity.this, LoginActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
									    Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						intent.putExtra("logout_mode", true);
						startActivity(intent);
						finish();
					}
				}else if(entity.getStatus().equals("3")) {
					Toast.makeText(getApplicationContext(), R.string.update_userinfo_exit, Toast.LENGTH_SHORT).show();
					{
						Intent intent = new Intent(UpdateUserInfoActivity.this, LoginActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
									    Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						intent.putExtra("logout_mode", true);
						startActivity(intent);
						finish();
					}
				}else if(entity.getStatus().equals("4")) {
					Toast.makeText(getApplicationContext(), R.string.update_userinfo_db, Toast.LENGTH_SHORT).show();
					{
						Intent intent = new Intent(UpdateUserInfoActivity.this, LoginActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
									    Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						intent.putExtra("logout_mode", true);
						startActivity(intent);
						finish();
					}
				}else if(entity.getStatus().equals("0")) {
					Toast.makeText(getApplicationContext(), R.string.update_recheck_id_pwd, Toast.LENGTH_SHORT).show();
					{
						Intent intent = new Intent(UpdateUserInfoActivity.this, LoginActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
								    Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						intent.putExtra("logout_mode", true);
						startActivity(intent);
						finish();
					}
				}
				
			}
			
			@Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				hideProgressDlg();

				Toast.makeText(getApplicationContext(), R.string.network_check, Toast.LENGTH_SHORT).show();
	        }
			
		}, userName, userPassword);
	}

	/**
	 * Asks the server to remove the account, using the ID and password read when the dialog was
	 * confirmed. Status "1" goes to LoginActivity with logout_mode and finishes; the other listed
	 * statuses show a toast and focus the password box.
	 */
	private void requestUserExit(final String userName, final String userPassword) {
		HttpManager.requestUserExit(new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				hideProgressDlg();
				
				RegisterEntity entity = ResponseParser.parseSignupResponse(responseBody);
				
				if(entity==null) {
					Toast.makeText(getApplicationContext(), R.string.network_check, Toast.LENGTH_SHORT).show();
					return;
				}

				// Only this status leaves the screen. Every other case keeps the form so the user
				// can correct the password and try again.
				if(entity.getStatus().equals("1")) {
					{
						Intent intent = new Intent(UpdateUserInfoActivity.this, LoginActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
									    Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						intent.putExtra("logout_mode", true);
						startActivity(intent);
						finish();
					}
					
				}else if(entity.getStatus().equals("2")) {
					Toast.makeText(getApplicationContext(), R.string.update_userinfo_wrong_pwd, Toast.LENGTH_SHORT).show();
					box_pwd.requestFocus();
					
				}else if(entity.getStatus().equals("3")) {
					Toast.makeText(getApplicationContext(), R.string.update_userinfo_exit, Toast.LENGTH_SHORT).show();
					box_pwd.requestFocus();
					
				}else if(entity.getStatus().equals("4")) {
					Toast.makeText(getApplicationContext(), R.string.update_userinfo_db, Toast.LENGTH_SHORT).show();
					box_pwd.requestFocus();
					
				}else if(entity.getStatus().equals("0")) {
					Toast.makeText(getApplicationContext(), R.string.update_recheck_id_pwd, Toast.LENGTH_SHORT).show();
					box_pwd.requestFocus();
					
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				hideProgressDlg();

				Toast.makeText(getApplicationContext(), R.string.network_check, Toast.LENGTH_SHORT).show();
			}
			
		}, userName, userPassword);
	}
	
	/**
	 * Unlike the other paths to LoginActivity, this one sets no clear-top flags and also passes a
	 * logout_msg string for LoginActivity to receive.
	 */
	private void requestLogout() {
		Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra("logout_mode", true);
        intent.putExtra("logout_msg", getString(R.string.update_logout_pwd_retry));
        startActivity(intent);
        finish();
	}
	
	/**
	 * Visibility of this bar is the busy state that onBackPressed checks.
	 */
	public void showProgressDlg() {
		pbLoading.setVisibility(View.VISIBLE);
	}
	
	public void hideProgressDlg() {
		pbLoading.setVisibility(View.GONE);
	}
	
	@Override
	public void onBackPressed() {
		
		// The null check covers a back press that arrives before initView has looked up the bar.
		if(pbLoading!=null && pbLoading.getVisibility()==View.VISIBLE) {
			// ignore back while a request is in progress
		} else {
			finish();
		}
	}
	
	/**
	 * The dialog is inflated from w_popup once and reused. Confirm reads the ID and password boxes
	 * at click time, so edits made after the dialog was first built are still sent. Close only
	 * dismisses.
	 */
	private void UserExitAlert() {
		if(userExitDialog == null) {
			LayoutInflater  mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			RelativeLayout  rl_warning = (RelativeLayout)mInflater.inflate(R.layout.w_popup, null, false);

			TextView txt_title = (TextView)rl_warning.findViewById(R.id.txt_title);
			TextView txt_message = (TextView)rl_warning.findViewById(R.id.txt_message);
			Button btn_confirm = (Button)rl_warning.findViewById(R.id.btn_confirm);
			ImageButton btn_close = (ImageButton) rl_warning.findViewById(R.id.btn_close);
			
			txt_title.setText(R.string.app_name);
			txt_message.setText(R.string.update_userexit_alert_msg);
			btn_confirm.setText(R.string.ok);
			
			btn_close.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					userExitDialog.dismiss();
				}
			});
			
			btn_confirm.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The dialog is dismissed first, then the bar is shown for the exit request,
					// which re-enables back when it hides the bar.
					userExitDialog.dismiss();
						
						showProgressDlg();
						requestUserExit(box_id.getText().toString(),
										box_pwd.getText().toString());
						
					
				}
			});
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setView(rl_warning);
			
	        // Back or touching outside cancels the dialog, and this only dismisses it; no request
	        // is sent.
	        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				 @Override
	             public void onCancel(DialogInterface dialog) {
	                 dialog.dismiss();    
	             }
			 });		 
			userExitDialog = builder.create();
		}
		userExitDialog.show();
	}
	
	/**
	 * Builds a fresh w_popup dialog with the given message on every call. Both buttons only
	 * dismiss it. It is used for a wrong-current-password result from either button.
	 */
	private void alertShow(String msg) {
		if(alertDialog != null) {
			alertDialog = null;
		}

		LayoutInflater  mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		RelativeLayout  rl_warning = (RelativeLayout)mInflater.inflate(R.layout.w_popup, null, false);

		TextView txt_title = (TextView)rl_warning.findViewById(R.id.txt_title);
		TextView txt_message = (TextView)rl_warning.findViewById(R.id.txt_message);
		Button btn_confirm = (Button)rl_warning.findViewById(R.id.btn_confirm);
		ImageButton btn_close = (ImageButton) rl_warning.findViewById(R.id.btn_close);
		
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
		builder.setView(rl_warning);
		alertDialog = builder.create();
		alertDialog.show();
	}
	
}
