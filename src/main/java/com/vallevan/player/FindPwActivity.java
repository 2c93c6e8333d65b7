/*
 * Collects a user ID and email, checks that both are filled, then sends a find-password request
 * while a non-cancelable progress dialog covers the screen. The request's response handler hides
 * that dialog and turns the parsed result code into a popup built from the w_popup layout. Only
 * code "1" makes the popup's confirm button bring LoginActivity forward and finish this screen. A
 * network failure shows a toast instead. The progress dialog and popup live in fields so that
 * later callbacks and click listeners can dismiss them.
 */
package com.vallevan.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vallevan.network.HttpManager;
import com.vallevan.network.ResponseParser;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

public class FindPwActivity extends Activity {
    EditText etUserId, etUserEmail;

    public ProgressDialog nowLoading;

    Dialog showDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_findpw);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setCustomActionBar();
        etUserId = (EditText)findViewById(R.id.reg_id);
        etUserEmail = (EditText)findViewById(R.id.reg_email);

        // The ID is checked before the email, so only the first empty field gets focus and an
        // error. The request is sent only when both fields are non-empty. Input made only of
        // spaces passes, because TextUtils.isEmpty checks length only.
        findViewById(R.id.reg_ok_next).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(etUserId.getText().toString())) {
                    etUserId.requestFocus();

                    etUserId.setError(getResources().getString(R.string.error_id));

                } else if (TextUtils.isEmpty(etUserEmail.getText().toString())) {
                    etUserEmail.requestFocus();

                    etUserEmail.setError(getResources().getString(R.string.error_email));

                } else {
                    // The dialog is shown before the request starts. Both response callbacks call
                    // hideProgressDlg, and that is the only thing that closes this non-cancelable
                    // dialog.
                    showProgressDlg();
                    requestFindPw(etUserId.getText().toString(), etUserEmail.getText().toString());
                }
            }

        });


    }
    public void alert() {
        showAlert(getString(R.string.not_account), false);
    }

    /**
     * Inflates the custom popup into an AlertDialog and stores it in showDialog, which both
     * buttons dismiss. isGoLogin is final so the confirm listener can read it after dismissing and
     * decide whether to open LoginActivity and finish. The close button only dismisses. Each call
     * replaces showDialog, so the listeners act on the most recent popup.
     */
    private void showAlert(String strPopupMsg , final boolean isGoLogin) {
        LayoutInflater mLayoutInflater =(LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        RelativeLayout mLayout = (RelativeLayout) mLayoutInflater.inflate(R.layout.w_popup, null, false);

        TextView txt_title = (TextView)mLayout.findViewById(R.id.txt_title);
        TextView txt_message = (TextView)mLayout.findViewById(R.id.txt_message);
        Button btn_confirm = (Button)mLayout.findViewById(R.id.btn_confirm);
        ImageButton btn_close = (ImageButton)mLayout.findViewById(R.id.btn_close);

        txt_title.setText(R.string.app_name);
        txt_message.setText(strPopupMsg);
        btn_confirm.setText(R.string.ok);

        btn_close.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                showDialog.dismiss();
            }
        });

        btn_confirm.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                showDialog.dismiss();
                if(isGoLogin){
                    Intent intent = new Intent(FindPwActivity.this, LoginActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(intent);
                    finish();
                }
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(FindPwActivity.this);
        builder.setView(mLayout);
        showDialog = builder.create();
        showDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 sends this screen through the normal back path.
        if(requestCode == 1){
            onBackPressed();
        }
    }
    private void requestFindPw(String id, String email){
        // This resource string is passed to HttpManager together with the ID and email, so the
        // value depends on the app's resource configuration.
        String lang = getResources().getString(R.string.lang_email);
        HttpManager.requestFindPw(new AsyncHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                hideProgressDlg();
                // resultCode starts empty and is read only after parseFindPwResponse. If nothing
                // is appended to it, it fails every comparison below and falls to the generic
                // error. The second StringBuilder is never read here.
                StringBuilder resultCode = new StringBuilder();
                ResponseParser.parseFindPwResponse(response, resultCode, new StringBuilder());

                // Codes are compared as strings. "1" means success and returns to login on
                // confirm. "3", "4" and "5" each have their own message and keep the user on this
                // screen. Any other value, such as "2", shows the generic error message.
                if(resultCode.toString().equals("1")) {
                    String strPopupMsg = getResources().getString(R.string.findpw_success_msg);
                    showAlert(strPopupMsg, true);
                }else if(resultCode.toString().equals("3")){
                    String strPopupMsg = getResources().getString(R.string.findpw_error_msg_code3);
                    showAlert(strPopupMsg, false);

                }else if(resultCode.toString().equals("4")){
                    String strPopupMsg = getResources().getString(R.string.findpw_error_msg_code4);
                    showAlert(strPopupMsg, false);

                }else if(resultCode.toString().equals("5")){
                    String strPopupMsg = getResources().getString(R.string.findpw_error_msg_code5);
                    showAlert(strPopupMsg, false);

                }else{
                    String strPopupMsg = getResources().getString(R.string.findpw_error_etc);
                    showAlert(strPopupMsg, false);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                hideProgressDlg();
                Toast.makeText(getApplicationContext(), R.string.network_check_login, Toast.LENGTH_SHORT).show();
            }
        }, id , email, lang);
    }

    /**
     * Each call creates a new ProgressDialog and stores it in nowLoading. Because
     * setCancelable(false) stops the back key from dismissing it, only hideProgressDlg closes it.
     */
    public void showProgressDlg(){
        nowLoading = new ProgressDialog(this);
        nowLoading.setMessage(getResources().getString(R.string.wait_message));
        nowLoading.setIndeterminate(false);
        nowLoading.setCancelable(false);
        nowLoading.show();
    }
    public void hideProgressDlg(){
        // The null check turns a second call into a no-op. Clearing nowLoading means the next
        // showProgressDlg starts from a fresh dialog.
        if(nowLoading != null) nowLoading.dismiss();
        nowLoading = null;
    }
    /**
     * Wires the layout's close button to open LoginActivity with the same flags as the success
     * popup. Unlike that path, this activity is not finished here.
     */
    private void setCustomActionBar() {
        ImageButton btn_close = (ImageButton)findViewById(R.id.btn_close);

        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(FindPwActivity.this, LoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
            }
        });

    }
}
