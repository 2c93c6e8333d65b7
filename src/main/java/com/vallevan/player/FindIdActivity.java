/*
 * Runs the find-ID screen: the user enters an email, the server is asked for the account ID, and
 * the reply code picks the message shown in a custom popup. A click on the next button checks the
 * field, shows a blocking progress dialog and calls requestFindId. Its handler hides the dialog
 * before showing the result. Only a success reply makes the popup's confirm button return to
 * LoginActivity and finish this screen; other replies keep the user here to retry.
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

public class FindIdActivity extends Activity {
    public ProgressDialog nowLoading;
    /**
     * Holds the most recent popup so its button listeners can dismiss it. Each showAlert call
     * replaces it.
     */
    Dialog showDialog;

    // 아이디 찾기
    EditText etUserEmail;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result for request code 1 closes this screen as if back were pressed. The result code
        // and data are ignored.
        if(requestCode == 1)
            onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_findid);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setCustomActionBar();

        etUserEmail = (EditText) findViewById(R.id.reg_email);

        View v = findViewById(R.id.reg_ok_next);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only emptiness is checked here; the email format is not checked.
                if (TextUtils.isEmpty(etUserEmail.getText().toString())) {
                    etUserEmail.requestFocus();
                    etUserEmail.setError(getResources().getString(R.string.error_email));
                } else{
                    showProgressDlg();
                    requestFindId(etUserEmail.getText().toString());
                }
            }
        });
    }

    public void alert() {
        // Shows the not_id message, with no navigation on confirm.
        showAlert(getString(R.string.not_id), false);
    }

    private void showAlert(String message, final boolean isGoLogin) {
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.w_popup, null, false);

        TextView tmpTitle = (TextView) layout.findViewById(R.id.txt_title);
        TextView tmpMsg = (TextView) layout.findViewById(R.id.txt_message);
        Button btnConfirm = (Button) layout.findViewById(R.id.btn_confirm);
        ImageButton imgBtnClose = (ImageButton) layout.findViewById(R.id.btn_close);

        tmpTitle.setText(R.string.app_name);
        tmpMsg.setText(message);
        btnConfirm.setText(R.string.ok);

        imgBtnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog.dismiss();
            }
        });

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog.dismiss();
                if(isGoLogin) {
                    Intent i = new Intent(FindIdActivity.this, LoginActivity.class);
                    // These flags target an existing LoginActivity, and finish then closes this
                    // screen.
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(i);
                    finish();
                }
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(layout);
        showDialog = builder.create();
        showDialog.show();
    }

    private void requestFindId(String email) {
        // The language code comes from a string resource, so it follows whichever resource set the
        // device locale selects.
        String language = getResources().getString(R.string.lang_email);
        HttpManager.requestFindId(new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        hideProgressDlg();

                        // The parser writes its results into these builders, which is why they
                        // start empty.
                        StringBuilder retCode = new StringBuilder();
                        StringBuilder idx = new StringBuilder();

                        ResponseParser.parseFindIdResponse(responseBody, retCode, idx);

                        String msg="";
                        // Reply codes map to messages. "1" is success and leads back to login.
                        // "3", "4" and "5" each have their own error text. Any other value shows
                        // the generic error.
                        if(retCode.toString().equals("1")){
                            msg = getResources().getString(R.string.findid_success_msg);
                            showAlert(msg, true);
                        }else if(retCode.toString().equals("3")){
                            msg = getResources().getString(R.string.findid_error_msg_code3);
                            showAlert(msg, false);
                        }else if(retCode.toString().equals("4")){
                            msg = getResources().getString(R.string.findid_error_msg_code4);
                            showAlert(msg, false);
                        }else if(retCode.toString().equals("5")){
                            msg = getResources().getString(R.string.findid_error_msg_code5);
                            showAlert(msg, false);
                        }else{
                            msg = getResources().getString(R.string.findid_error_etc);
                            showAlert(msg, false);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        // The progress dialog is hidden on both outcomes so the screen is not left
                        // blocked.
                        hideProgressDlg();
                        Toast.makeText(getApplicationContext(), R.string.network_check_login, Toast.LENGTH_SHORT).show();
                    }
                },
                email, language);
    }

    public void showProgressDlg(){
        nowLoading = new ProgressDialog(this);
        nowLoading.setMessage(getResources().getString(R.string.wait_message));
        nowLoading.setIndeterminate(false);
        // Cannot be cancelled by the user, so it stays up until hideProgressDlg runs from a reply
        // callback.
        nowLoading.setCancelable(false);
        nowLoading.show();
    }

    public void hideProgressDlg(){
        // Checks for null and then clears the field, so a second call does nothing.
        if(nowLoading != null){
            nowLoading.dismiss();
        }
        nowLoading = null;
    }

    private void setCustomActionBar() {
        ImageButton backBtn 	= (ImageButton)findViewById(R.id.btn_close);
        backBtn.setOnClickListener(new View.OnClickListener() {
            // Unlike the success popup, this path does not call finish itself.
            public void onClick(View v) {
                Intent i = new Intent(FindIdActivity.this, LoginActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(i);
            }
        });
    }
}
