/*
 * A sign-up screen that collects an ID, a password entered twice, a name, an email and an
 * agreement checkbox, checks them locally, then posts them through HttpManager.requestSignup. The
 * join button runs the checks in a fixed order and stops at the first failure with a toast and
 * focus on that field. Once the checks pass, the progress bar is shown and the server's status
 * string decides the outcome. Success stores the credentials in MCApplication and finishes with
 * RESULT_OK; other statuses refocus a field. The progress bar and the agreement popup are the
 * shared state that onBackPressed reads.
 */
package com.vallevan.player;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.vallevan.network.HttpManager;
import com.vallevan.network.ResponseParser;
import com.vallevan.player.models.RegisterEntity;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

public class JoinActivity extends Activity {	
	EditText box_id;
	EditText box_pwd, box_pwd2;
	EditText box_name, box_email;
	CheckBox check_agree;
	/**
	 * Its visibility also marks a request in flight: showProgressDlg sets it before the call, each
	 * network callback clears it, and onBackPressed ignores back while it is visible.
	 */
	ProgressBar pbLoading;
	
	/**
	 * The agreement overlay; the title tap shows it, and a tap on the overlay, the bottom close
	 * button or back hides it.
	 */
	RelativeLayout layout_popup;
	TextView txt_join_agree_title;
	TextView txt_join_agree_text;
	ImageButton btnBottomClose;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join2);
        setCustomActionBar();
        // initView assigns every field that the listeners and onBackPressed read, so it must run
        // here before any user input arrives.
        initView();
    }
    
    private void setCustomActionBar(){
    	ImageButton btn_close = (ImageButton)findViewById(R.id.btn_close);  
		btn_close.setOnClickListener(new View.OnClickListener() {  
	          @Override
	          public void onClick(View v) { 
	        	  // Routing the close button through onBackPressed gives it the same rules: it is
	        	  // ignored during a request and closes the popup first.
	        	  onBackPressed();
	        	  return;  
	          }  
	        });
		TextView txt_title = (TextView)findViewById(R.id.txt_title_i);
		txt_title.setText(R.string.join_agree_title);
		
    }
    
    private void initView(){
    	pbLoading = (ProgressBar) findViewById(R.id.pbLoading);
    	
    	// The offset is in pixels and is applied only left and right; the vertical padding is
    	// forced to 0 on every field.
    	int pad = getResources().getDimensionPixelOffset(R.dimen.edittext_padding);
    	
    	box_id = (EditText)findViewById(R.id.box_id);
    	box_id.setWidth(200);
    	box_id.setPadding(pad, 0, pad, 0);
    	
    	    	
    	box_pwd = (EditText)findViewById(R.id.box_pwd1);
    	box_pwd.setWidth(200);
    	box_pwd.setPadding(pad, 0, pad, 0);
    	
    	box_pwd2 = (EditText)findViewById(R.id.box_pwd2);
    	box_pwd2.setWidth(200);
    	box_pwd2.setPadding(pad, 0, pad, 0);
    	
    	box_name = (EditText)findViewById(R.id.box_name);
    	box_name.setWidth(200);
    	box_name.setPadding(pad, 0, pad, 0);   	
    	
    	box_email = (EditText)findViewById(R.id.box_email);
    	box_email.setWidth(200);
    	box_email.setPadding(pad, 0, pad, 0);
    	
    	check_agree = (CheckBox)findViewById(R.id.check_agree);
    	
    	box_id.setOnEditorActionListener(new OnEditorActionListener() {			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				Toast.makeText(JoinActivity.this, ""+actionId, Toast.LENGTH_SHORT).show();
				if(actionId == EditorInfo.IME_ACTION_NEXT)	{
					// Moving on from the ID clears the password and puts the cursor at 0, so any
					// password typed earlier must be typed again. Returning false still lets the
					// default editor action run.
					box_pwd.requestFocus();
					box_pwd.setText("");
					box_pwd.setSelection(0);
				}
				return false;
			}
		});
    	
    	box_pwd.setOnEditorActionListener(new OnEditorActionListener() {			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if(actionId == EditorInfo.IME_ACTION_NEXT)	{
					box_pwd2.requestFocus();
					box_pwd2.setText("");
					box_pwd2.setSelection(0);
				}
				return false;
			}
		});
    	box_pwd2.setOnEditorActionListener(new OnEditorActionListener() {			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if(actionId == EditorInfo.IME_ACTION_NEXT)	{
					box_name.requestFocus();
					// Unlike the password fields, the name keeps its text, and the cursor goes to
					// the end of it.
					box_name.setSelection(box_name.getText().toString().length());
				}
				return false;
			}
		});
    	box_name.setOnEditorActionListener(new OnEditorActionListener() {			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if(actionId == EditorInfo.IME_ACTION_NEXT)	{
					box_email.requestFocus();
					box_email.setSelection(box_email.getText().toString().length());
				}
				return false;
			}
		});
    	box_email.setOnEditorActionListener(new OnEditorActionListener() {			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Email is the last field, so it reacts to DONE rather than NEXT and hands focus
				// to the checkbox.
				if(actionId == EditorInfo.IME_ACTION_DONE)	{
					check_agree.requestFocus();
				}
				return false;
			}
		});
    	
    	
    	
    	Button btn_join = (Button)findViewById(R.id.btn_join);
    	btn_join.setOnClickListener(new View.OnClickListener() {  
	          @Override
	          public void onClick(View v) {
	        	  // Each check returns on failure, so at most one toast appears per tap and focus
	        	  // lands on the first bad field.
	        	  if(box_id.getText().toString().equals("")) {
	        		  Toast.makeText(getApplicationContext(), R.string.input_id,  Toast.LENGTH_SHORT).show();
	        		  box_id.requestFocus();
	        		  return;
	        	  }
	        	  // Bounds are inclusive: a 5-character ID fails, 6 and 12 pass, and 13 fails. An
	        	  // empty ID never gets here because the check above returns first.
	        	  if(box_id.getText().toString().length() < 6 || box_id.getText().toString().length() > 12) {
	        		  Toast.makeText(getApplicationContext(), R.string.check_id,  Toast.LENGTH_SHORT).show();
	        		  box_id.requestFocus();
	        		  return;
	        	  }
	        	  if(box_pwd.getText().toString().equals("")) {
	        		  Toast.makeText(getApplicationContext(), R.string.input_pw,  Toast.LENGTH_SHORT).show();
	        		  box_pwd.requestFocus();
	        		  return;
	        	  }
	        	  if(box_pwd.getText().toString().length() < 6 || box_pwd.getText().toString().length() > 12) {
	        		  Toast.makeText(getApplicationContext(), R.string.check_pw,  Toast.LENGTH_SHORT).show();
	        		  box_pwd.requestFocus();
	        		  return;
	        	  }
	        	  if(box_pwd2.getText().toString().equals("")) {
	        		  Toast.makeText(getApplicationContext(), R.string.check_pw_one,  Toast.LENGTH_SHORT).show();
	        		  box_pwd2.requestFocus();
	        		  return;
	        	  }
	        	  // On a mismatch only the confirmation is cleared; the first password stays as
	        	  // typed.
	        	  if(!(box_pwd2.getText().toString().equals(box_pwd.getText().toString()))) {
	        		  Toast.makeText(getApplicationContext(), R.string.check_pw_two,  Toast.LENGTH_SHORT).show();
	        		  box_pwd2.setText("");
	        		  box_pwd2.requestFocus();
	        		  return;
	        	  }
	        	  if(box_name.getText().toString().equals("")) {
	        		  Toast.makeText(getApplicationContext(), R.string.input_name,  Toast.LENGTH_SHORT).show();
	        		  box_name.requestFocus();
	        		  return;
	        	  }
	        	  if(box_email.getText().toString().equals("")) {
	        		  Toast.makeText(getApplicationContext(), R.string.input_email,  Toast.LENGTH_SHORT).show();
	        		  box_email.requestFocus();
	        		  return;
	        	  }
	        	  // Here 64 characters pass and 65 fail, matching the range the server reports
	        	  // with status "6".
	        	  if(box_email.getText().toString().length() > 64) {
	        		  Toast.makeText(getApplicationContext(), R.string.check_email_range,  Toast.LENGTH_SHORT).show();
	        		  box_email.requestFocus();
	        		  return;
	        	  }
	        	  if(check_agree.isChecked() == false) {
	        		  Toast.makeText(getApplicationContext(), R.string.check_agree,  Toast.LENGTH_SHORT).show();
	        		  check_agree.requestFocus();
	        		  return;
	        	  }
	        	  // The progress bar is shown before the request starts, so back presses are
	        	  // ignored until a callback hides it.
	        	  showProgressDlg();
        		  requestSignup(box_id.getText().toString(), box_pwd.getText().toString(), box_name.getText().toString(), box_email.getText().toString());
		        	  return;  
           }  
         });
    	
    	Point size = new Point();
		getWindowManager().getDefaultDisplay().getSize(size);
		
		layout_popup = (RelativeLayout) findViewById(R.id.layout_popup);
		
		txt_join_agree_title = (TextView) findViewById(R.id.txt_join_agree_title);
		txt_join_agree_text = (TextView) findViewById(R.id.txt_join_agree_text);
		btnBottomClose = (ImageButton) findViewById(R.id.btnBottomClose);
		
		// The overlay and the bottom close button both hide the popup and its text, and the title
		// tap shows both again.
		layout_popup.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				layout_popup.setVisibility(View.GONE);
				txt_join_agree_text.setVisibility(View.GONE);			
			}
		});
		btnBottomClose.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				layout_popup.setVisibility(View.GONE);
				txt_join_agree_text.setVisibility(View.GONE);		
			}
		});
		
		txt_join_agree_title.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				layout_popup.setVisibility(View.VISIBLE);
				txt_join_agree_text.setVisibility(View.VISIBLE);			
			}
		});
    }
    
  //환경정보 저장
 	public void save_env(String key, String value){
 		// Both helpers use the same private preferences file; commit writes synchronously, and its
 		// boolean result is ignored.
 		SharedPreferences pref = getSharedPreferences("PrefName", Activity.MODE_PRIVATE);
 		SharedPreferences.Editor editor = pref.edit();
 		editor.putString(key, value);
 		editor.commit();
 	}
 	
 	//환경정보 조회
 	public String get_env(String key){
 		SharedPreferences pref = getSharedPreferences("PrefName", Activity.MODE_PRIVATE);
 		// A missing key returns "", so a stored empty value and an absent key look the same.
 		return pref.getString(key, "");
 	}
    
    private void requestSignup(final String userName, final String userPassword, final String userRealName, final String userEmail) {
		
		// The four strings are passed in the order username, password, real name, email, after the
		// handler.
		HttpManager.requestSignup(new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// Hiding the progress bar first, in both callbacks, unblocks back whatever the
				// outcome.
				hideProgressDlg();
				RegisterEntity registerEntity = ResponseParser.parseSignupResponse(responseBody);
				
				// A null parse result gets the same message as a transport failure.
				if(registerEntity == null) {
					//Network Error
					Toast.makeText(getApplicationContext(), R.string.network_check, Toast.LENGTH_SHORT).show();
					return;
				}
					
				// Statuses are compared as strings: "1" means success, and "0", "2", "4", "5" and
				// "6" each refocus one field. Any other value, for example "3", matches no branch,
				// so only the progress bar is hidden and no message is shown.
				if(registerEntity.getStatus().equals("1")) {
					//registered
					Toast.makeText(getApplicationContext(), R.string.complete_reg, Toast.LENGTH_SHORT).show();
					MCApplication mcApp = MCApplication.getInstance();
					// The username and password as typed are kept in the application singleton
					// before this screen finishes.
					mcApp.setUserName(userName);
					mcApp.setUserPassword(userPassword);
					// RESULT_OK reaches an activity that started this one for a result; finish
					// then returns to it.
					JoinActivity.this.setResult(Activity.RESULT_OK);
		    		JoinActivity.this.finish();
	    		}
	    		
	    		else if(registerEntity.getStatus().equals("0")) {
	    			//Re-enter ID
	    			Toast.makeText(getApplicationContext(), R.string.re_input_id, Toast.LENGTH_SHORT).show();
	    			box_id.requestFocus();
	    		}
	    		else if(registerEntity.getStatus().equals("2")) {
	    			//Re-enter Email
	    			Toast.makeText(getApplicationContext(), R.string.re_input_email, Toast.LENGTH_SHORT).show();
	    			box_email.requestFocus();
	    		}
	    		else if(registerEntity.getStatus().equals("4")) {
	    			//ID Length Error
	    			Toast.makeText(getApplicationContext(), R.string.check_id, Toast.LENGTH_SHORT).show();
	    			box_id.requestFocus();
	    		}
	    		else if(registerEntity.getStatus().equals("5")) {
	    			//Password Length Error
	    			Toast.makeText(getApplicationContext(), R.string.check_pw, Toast.LENGTH_SHORT).show();
	    			box_pwd.requestFocus();
	    		}
	    		else if(registerEntity.getStatus().equals("6")) {
	    			//Email Length Error
	    			Toast.makeText(getApplicationContext(), R.string.check_email_range, Toast.LENGTH_SHORT).show();
	    			box_email.requestFocus();
	    		}
	    		
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				// Failure covers non-success HTTP statuses and transport errors alike, and the
				// user sees only the generic network message.
				hideProgressDlg();
				//Network Error
				Toast.makeText(getApplicationContext(), R.string.network_check, Toast.LENGTH_SHORT).show();
			}
		}, userName, userPassword, userRealName, userEmail);
	}
	
	public void showProgressDlg() {
		pbLoading.setVisibility(View.VISIBLE);
	}

	public void hideProgressDlg() {
		pbLoading.setVisibility(View.GONE);
	}
	
	@Override
    public void onBackPressed() {
		// The null check covers a back press before initView has run.
		if(pbLoading != null && pbLoading.getVisibility() == View.VISIBLE)
			return;
		
		if(layout_popup.getVisibility() == View.VISIBLE) {
			// Only the overlay is hidden here; txt_join_agree_text keeps whatever visibility it
			// had, unlike in the tap handlers.
			layout_popup.setVisibility(View.GONE);
			return;
		}
		
		Intent intent = new Intent(JoinActivity.this, LoginActivity.class);
		// CLEAR_TOP with SINGLE_TOP reuses an existing LoginActivity in the task and removes the
		// activities above it, instead of stacking a new copy; this screen then finishes.
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity( intent );
		finish();
	}
}
