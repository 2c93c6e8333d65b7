/*
 * Drives the last step of registering an IoT door device: it asks the server to register the
 * device's udid and MAC while a 30-second background task fills a circular progress view. Server
 * answers arrive on msgHandler. A success stops the timer, shows Next and navigates on its own; a
 * failure retries every 1.5 s until the progress reaches 100, then shows a failure dialog. Leaving
 * by Next or after the delay removes the Wi-Fi network given by networkId and logs in again, so
 * MainActivity opens with fresh camera and IoT lists. If that login fails, or the user confirms
 * the failure dialog, the code reconnects the recorded Wi-Fi and sends the user back to step 1.
 */
package com.vallevan.player.iot.register;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vallevan.network.HttpManager;
import com.vallevan.network.ResponseParser;
import com.vallevan.player.MCApplication;
import com.vallevan.player.MainActivity;
import com.vallevan.player.R;
import com.vallevan.player.models.IOTEntity;
import com.vallevan.utils.Utility;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.http.Header;

public class RegisterIotDoorStep3Activity extends Activity {
    /**
     * Id of the Wi-Fi network that the earlier steps passed in. It is removed from the saved
     * configurations whenever this screen leaves, on success or on failure.
     */
    private int networkId;
    TextView txt_guide_1, tvInfo;
    CompleteCircleView progress;

    private String udid = "";
    private String mac = "";

    Button toolbarBottomBtnNext;
    Handler handler;

    private ProgressBar pbLoading;

    private CheckRegistrationTimerTask checkRegistrationTimerTask;
    /**
     * Set only in onCancelled when registration had not succeeded. msgHandler reads it so it does
     * not cancel the timer task a second time.
     */
    private boolean isCanceled;
    private boolean isSuccess;
    /**
     * Set by a tap on Next or by onPause. Once true, the delayed auto-navigation in msgHandler
     * does nothing, so goMainList runs at most once from that path.
     */
    private boolean skipAutoNavigation = false;

    /**
     * showDialog is built once and reused. alertDialogFinish is rebuilt on each call to
     * alertShowFinish.
     */
    Dialog showDialog, alertDialogFinish;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_iot_door_step3);

        // Keeps the screen on, so the device does not sleep during the up to 30 s wait and the
        // retries.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        ImageButton btnClose = (ImageButton) findViewById(R.id.btn_close);
        // The close button stays hidden, and its handler calls onBackPressed, which is empty, so
        // the user cannot leave mid-registration.
        btnClose.setVisibility(View.INVISIBLE);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        tvInfo = (TextView) findViewById(R.id.tvInfo);

        txt_guide_1 = (TextView) findViewById(R.id.txt_guide_1);

        toolbarBottomBtnNext = (Button) findViewById(R.id.toolbarBottomBtnNext);

        Intent intent = getIntent();

        udid = intent.getStringExtra("udid");

        mac = intent.getStringExtra("iot_mac");

        // Falls back to 1 when the extra is missing. That value is then what removeNetwork
        // targets.
        networkId = intent.getIntExtra("networkId", 1);

        progress = (CompleteCircleView) findViewById(R.id.progress);

        pbLoading = (ProgressBar) findViewById(R.id.pbLoading);

        // The request and the timer start together. A quick failure answer finds progress below
        // 100 and so schedules a retry instead of showing the failure dialog.
        requestRegistrationIOT();

        checkRegistrationTimerTask = new CheckRegistrationTimerTask();
        checkRegistrationTimerTask.execute();

        // Hidden until a success message arrives in msgHandler, so Next can only be pressed after
        // registration succeeded.
        toolbarBottomBtnNext.setVisibility(View.INVISIBLE);

        toolbarBottomBtnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                skipAutoNavigation = true;
                goMainList();
            }
        });

        handler = new Handler();

    }

    /**
     * Created on the main thread as a field, so it handles messages there. what=1 is success, 2 is
     * a failed attempt, and 3 is a delayed retry. This is how the HTTP callbacks reach the UI.
     */
    Handler msgHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                //등록 성공
                case 1:
                    if (!isCanceled) {
                        // cancel(true) interrupts the timer's sleep. onCancelled then runs on the
                        // main thread after this message finishes, and by then isSuccess is true,
                        // so it keeps the progress at 100.
                        checkRegistrationTimerTask.cancel(true);
                    }

                    //메인화면으로...
                    toolbarBottomBtnNext.setVisibility(View.VISIBLE);

                    progress.setProgress(100);
                    tvInfo.setText(getString(R.string.register_cam_completion_view_error_message_register_success));
                    isSuccess = true;
                    // Navigates automatically after 3 s unless the user already tapped Next or the
                    // activity was paused; skipAutoNavigation keeps goMainList from running twice.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!skipAutoNavigation) {
                                goMainList();
                            }
                        }
                    }, 3000);
                    break;
                //등록 실패
                case 2:
                    // Progress below 100 means the 30-second window is still open, so a retry is
                    // queued 1.5 s later. Once the timer has pushed progress to 100, the failure
                    // dialog is shown instead.
                    if(progress.getProgress() < 100) {
                        msgHandler.sendEmptyMessageDelayed(3, 1500);
                    } else {
                        showFailAlert();
                    }
                    break;
                // retry registration
                case 3:
                    requestRegistrationIOT();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Sends udid and mac to the server. A parsed true result posts message 1. A false result or
     * any HTTP failure posts message 2, which can loop back here through message 3.
     */
    private void requestRegistrationIOT() {
        HttpManager.requestRegistrationIOT(new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int responseCode, Header[] headers, byte[] response) {
                boolean result = ResponseParser.parseRegistrationIOTResponse(response);

                if (result) {

                    msgHandler.sendEmptyMessage(1);
                } else {
                    msgHandler.sendEmptyMessage(2);
                }
            }

            @Override
            public void onFailure(int errorCode, Header[] headers, byte[] responseBody, Throwable error) {
                Log.d("ipcam", "onFailure");

                msgHandler.sendEmptyMessage(2);
            }
        }, udid, mac);
    }

    /**
     * Counts down 30 s and publishes a percentage every 100 ms. It ends on its own at the deadline
     * or when msgHandler cancels it after a success.
     */
    private class CheckRegistrationTimerTask extends AsyncTask<Void, Integer, Integer> {
        private int value;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            value = 0;
            progress.setProgress(value);
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            // The window is 30 000 ms, fixed when the task starts.
            long timeoutMs = 1000 * 30;
            long deadline = System.currentTimeMillis() + timeoutMs;

            while (!isCancelled()) {

                long currentTime = System.currentTimeMillis();
                long remainTime = (deadline - currentTime);

                // The percentage runs from 50 up to 100 over the window. With 30 000 ms left,
                // 30000/600 = 50, giving 50. With 15 000 ms left, 25 gives 75. Below 600 ms left
                // the integer division gives 0, so percent is 100 and the else branch ends the
                // loop.
                int percent = 100 -(int) (remainTime / 600);
                long remainSec = TimeUnit.MILLISECONDS.toSeconds(remainTime);
                // Reached only if a sleep overshoots past the deadline. Otherwise the loop usually
                // ends in the percent >= 100 branch.
                if (currentTime > deadline) {
                    Log.d("ipcam", "시간 오버됨");
                    break;
                } else if (percent < 100) {
                    publishProgress(percent);
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                    }
                } else {
                    Log.d("ipcam", "시간 오버됨2");
                    break;
                }
            }


            // value is set to 0 in onPreExecute and not changed here, so this returns 0.
            return value;
        }

        @Override
        protected void onPostExecute(Integer result) {
            Log.d("ipcam", "스레드 종료 result: " + result);
            // With the 0 returned above, this branch runs. It sets progress to 100 and shows the
            // failure text. Any failure message that arrives after this goes straight to
            // showFailAlert.
            if (result < 1) {
                progress.setProgress(100);
                tvInfo.setText(getString(R.string.register_cam_completion_view_error_message_register_failed));
            } else {
                progress.setProgress(100);
                tvInfo.setText("");
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            progress.setProgress(values[0]);
        }

        /**
         * Runs instead of onPostExecute after cancel. Without a success it resets progress to 0
         * and marks isCanceled.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
            if (isSuccess) {
                progress.setProgress(100);
            } else {
                isCanceled = true;
                progress.setProgress(0);
            }
        }
    }

    /**
     * Left empty so that back, the hidden close button and the home item cannot leave this step.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Removes the temporary network first. It then logs in again with the credentials stored in
     * MCApplication, so MainActivity gets lists that include the new device.
     */
    private void goMainList() {
        reg_complete();

        MCApplication app = MCApplication.getInstance();
        requestLogin(app.getUserName(), app.getUserPassword(), app.getRegId(), app.getDeviceId_2());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the foreground turns off the 3-second auto-navigation. After that, only the Next
        // button reaches goMainList.
        skipAutoNavigation = true;
    }

    /**
     * Shows a non-cancelable popup whose only button dismisses it, starts intent when it is not
     * null, and finishes this activity.
     */
    private void alertShowFinish(String title, String text, final Intent intent) {
        if (alertDialogFinish != null) {
            alertDialogFinish = null;
        }

        final AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
        LayoutInflater inflater = (LayoutInflater) this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        RelativeLayout lay = (RelativeLayout) inflater.inflate(
                R.layout.w_popup, null, false);
        TextView txt_title = (TextView) lay.findViewById(R.id.txt_title);
        TextView txt_message = (TextView) lay.findViewById(R.id.txt_message);
        Button btn_confirm = (Button) lay.findViewById(R.id.btn_confirm);
        ImageButton btn_close = (ImageButton) lay.findViewById(R.id.btn_close);


        txt_title.setText(title);
        txt_message.setText(text);
        btn_confirm.setText(R.string.ok);

        btn_close.setVisibility(View.GONE);

        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // alertDialogFinish is read when the button is clicked, after create() has
                // assigned it below.
                alertDialogFinish.dismiss();
                if (intent != null) {
                    startActivity(intent);
                }
                finish();
            }
        });

        builder1.setView(lay);
        builder1.setCancelable(false);

        alertDialogFinish = builder1.create();
        alertDialogFinish.show();
    }

    /**
     * Shows the loading bar until the request ends, and passes the app's locale language along
     * with the credentials.
     */
    private void requestLogin(final String userName, final String userPassword, final String regId, final String deviceId) {
        pbLoading.setVisibility(View.VISIBLE);
        HttpManager.requestLogin(new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int responseCode, Header[] headers, byte[] response) {
                pbLoading.setVisibility(View.GONE);
                ArrayList rtCameraArrayList = new ArrayList<>();
                ArrayList<IOTEntity> iotArrayList = new ArrayList<>();

                Log.d("login", "response " + new String(response));
                StringBuilder strIsPush = new StringBuilder();
                StringBuilder strIsNotice = new StringBuilder();
                StringBuilder strUserIDX = new StringBuilder();
                StringBuilder expires = new StringBuilder();

                boolean result = ResponseParser.parseLoginResponse(response, rtCameraArrayList, strUserIDX, strIsPush, strIsNotice, expires, iotArrayList);

                // When parsing fails, nothing happens after the spinner is hidden, and the user
                // stays on this screen.
                if (result) {
                    String userIDX = strUserIDX.toString();
                    if (!TextUtils.isEmpty(userIDX)) {
                        MCApplication.getInstance().setUserIDX(userIDX);
                    }

                    String isPushString = strIsPush.toString();
                    if (!TextUtils.isEmpty(isPushString)) {
                        // A value that is not a number leaves isPush at 0, so push is turned off
                        // rather than the flow stopping.
                        int isPush = 0;
                        try {
                            isPush = Integer.parseInt(isPushString);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                        if (isPush == 1) {
                            MCApplication.getInstance().setPush(true);
                        } else {
                            MCApplication.getInstance().setPush(false);
                        }
                    }

                    String isNoticeString = strIsNotice.toString();

                    if (!TextUtils.isEmpty(isNoticeString)) {
                        int noticeCount = Integer.parseInt(isNoticeString);
                        MCApplication.getInstance().setNotice(noticeCount);
                    }

                    // Copies the parsed cameras into a new list, which is the list handed to
                    // MainActivity as "camera_list".
                    ArrayList dvrArrayList = new ArrayList<>();
                    for (int i = 0; i < rtCameraArrayList.size(); i++) {
                        dvrArrayList.add(rtCameraArrayList.get(i));
                    }

                    Intent intent = new Intent(RegisterIotDoorStep3Activity.this, MainActivity.class);
                    // CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity and removes the
                    // registration screens above it from the back stack.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    intent.putParcelableArrayListExtra("camera_list", dvrArrayList);
                    intent.putParcelableArrayListExtra("iot_list", iotArrayList);
                    startActivity(intent);
                    finish();
                }
            }

            @Override
            public void onFailure(int errorCode, Header[] headers, byte[] responseBody, Throwable error) {
                pbLoading.setVisibility(View.GONE);

                // Looks for the configured network whose SSID equals the one Utility recorded, and
                // re-enables it. Any exception, such as a null list, is only printed, and the flow
                // still goes on to the reset dialog.
                try {
                    Utility mUtility = Utility.getInstance(RegisterIotDoorStep3Activity.this);
                    WifiManager mWifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);

                    List<WifiConfiguration> configurationList = mWifiManager.getConfiguredNetworks();

                    for (int i = 0; i < configurationList.size(); i++) {
                        String wifiSsid = configurationList.get(i).SSID;
                        // An empty recorded SSID skips every entry, so no reconnect is tried.
                        if (!mUtility.connectedWiFiSSID.equals("") && wifiSsid.equals(mUtility.connectedWiFiSSID)) {
                            mWifiManager.disconnect();
                            Thread.sleep(300);

                            // addNetwork returns the id to enable. enableNetwork with true also
                            // disables the other networks so the device joins this one.
                            int result = mWifiManager.addNetwork(configurationList.get(i));
                            mWifiManager.enableNetwork(result, true);
                            mUtility.setLog("WIFI LIST H connected result : " + result);
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Prepared for the dialog: confirming it returns to step 1, reusing that activity
                // if it is already in the stack.
                Intent intent = new Intent(RegisterIotDoorStep3Activity.this, RegisterIotDoorStep1Activity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                WifiManager mWifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);

                // Removes the temporary network and saves the configuration even when the login
                // failed, so the device is not left on it.
                mWifiManager.removeNetwork(networkId);
                mWifiManager.saveConfiguration();

                alertShowFinish(
                        "알림",
                        getResources().getString(R.string.iot_reset),
                        intent);
            }
        }, userName, userPassword, regId, deviceId, Utility.getInstance(getApplicationContext()).getLocaleLanguage());
    }

    /**
     * Shown when a registration attempt fails after the 30-second window. Its confirm button takes
     * the same reconnect-and-reset path as a failed login.
     */
    private void showFailAlert() {
        // Built on first use and then reused, so repeated failures show the same dialog instead of
        // stacking new ones.
        if (showDialog == null) {
            final AlertDialog.Builder builder1 = new AlertDialog.Builder(
                    RegisterIotDoorStep3Activity.this);
            LayoutInflater inflater = (LayoutInflater) this
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            RelativeLayout lay = (RelativeLayout) inflater.inflate(
                    R.layout.w_popup, null, false);
            TextView txt_title = (TextView) lay.findViewById(R.id.txt_title);
            TextView txt_message = (TextView) lay.findViewById(R.id.txt_message);
            Button btn_confirm = (Button) lay.findViewById(R.id.btn_confirm);
            ImageButton btn_close = (ImageButton) lay.findViewById(R.id.btn_close);

            txt_title.setText(getString(R.string.app_name));
            txt_message.setText(getString(R.string.register_cam_completion_view_error_message_register_failed));

            btn_confirm.setText(getString(R.string.ok));
            btn_close.setVisibility(View.GONE);

            btn_confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // After dismissal, the reset popup from alertShowFinish replaces this dialog
                    // and leads back to step 1.
                    showDialog.dismiss();
                    try {
                        Utility mUtility = Utility.getInstance(RegisterIotDoorStep3Activity.this);
                        WifiManager mWifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);

                        List<WifiConfiguration> configurationList = mWifiManager.getConfiguredNetworks();

                        for (int i = 0; i < configurationList.size(); i++) {
                            String wifiSsid = configurationList.get(i).SSID;
                            if (!mUtility.connectedWiFiSSID.equals("") && wifiSsid.equals(mUtility.connectedWiFiSSID)) {
                                mWifiManager.disconnect();
                                Thread.sleep(300);

                                int result = mWifiManager.addNetwork(configurationList.get(i));
                                mWifiManager.enableNetwork(result, true);
                                mUtility.setLog("WIFI LIST H connected result : " + result);
                                break;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Intent intent = new Intent(RegisterIotDoorStep3Activity.this, RegisterIotDoorStep1Activity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    WifiManager mWifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);

                    mWifiManager.removeNetwork(networkId);
                    mWifiManager.saveConfiguration();

                    alertShowFinish(
                            "알림",
                            getResources().getString(R.string.iot_reset),
                            intent);

                }
            });

            builder1.setView(lay);
            builder1.setCancelable(false);

            showDialog = builder1.create();
        }
        showDialog.show();
    }

    /**
     * Removes and saves away the network given by networkId. Posting to handler queues the work on
     * the main thread behind any pending messages.
     */
    public void reg_complete() {
        handler.post(new Runnable() {

            @Override
            public void run() {
                WifiManager mWifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);

                mWifiManager.removeNetwork(networkId);
                mWifiManager.saveConfiguration();
            }
        });
    }
}
