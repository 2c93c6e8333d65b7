/*
 * Collects a camera name, Wi‑Fi SSID and password for wireless camera setup, then passes them to
 * RegisterCamQRcodeActivity. The SSID and open/secured state are pre-filled from
 * CommonUtils.getWifiScan in onCreate and again in onResume. Tapping the SSID field starts a scan,
 * and the broadcast receiver fills an overlay list with the results; it is registered in onStart
 * and unregistered in onStop. Picking a list entry sets isSsidUserSpecify, which decides whether
 * the 5 GHz check applies and where the "enc" extra comes from. The QR-code step's result is
 * relayed back to this activity's caller.
 */
package com.vallevan.player.register;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vallevan.player.R;
import com.vallevan.player.common.CommonUtils;
import com.vallevan.player.models.MCWifiScanEntity;
import com.vallevan.utils.Utility;

import java.util.List;

public class RegisterCamWirelessStep2Activity extends Activity {

    private EditText etCameraName;
    private EditText etSSID;
    private EditText etPassword;
    private CheckBox checkPassword;
    private TextView text3;
    private TextView text4;
    String lang;

    private Button toolbarBottomBtnBack;
    private Button toolbarBottomBtnNext;
    private ImageButton btn_close;

    private RelativeLayout layout_wifilist;
    private ProgressBar pbLoading;
    private ListView list_wifi;
    WifiManager wifi;
    /**
     * Latest scan results, replaced on each scan broadcast and searched by getCapa; null until the
     * first broadcast arrives.
     */
    List<ScanResult> resultWifiList;
    /**
     * Network details from CommonUtils.getWifiScan, reloaded on every resume; may be null, and
     * every use checks for that.
     */
    private MCWifiScanEntity wifiScanEntity;

    BroadcastReceiver receiver;
    private String searchSSID;
    /**
     * Read from the "camera_type" extra with a default of 0. Any nonzero value turns on the 5 GHz
     * checks and the list filtering below.
     */
    private int cameraType;
    InputMethodManager imm;

    private TextView etSSID_temp;

    /**
     * False when the SSID was filled from wifiScanEntity, true once the user picks from the scan
     * list. The 5 GHz error only looks at wifiScanEntity, so it applies only while this is false.
     */
    private boolean isSsidUserSpecify;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_cam_wireless_step2);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        initToolbar();
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        cameraType  = getIntent().getIntExtra("camera_type", 0);

        etCameraName = (EditText)findViewById(R.id.etCameraName);
        etSSID = (EditText)findViewById(R.id.etSSID);
        etSSID_temp = (TextView)findViewById(R.id.etSSID_temp);

        lang = getResources().getConfiguration().locale.getDisplayLanguage();

        etPassword = (EditText)findViewById(R.id.etPassword);
        checkPassword = (CheckBox)findViewById(R.id.checkPassword);
        // Checked means an open network: the password is cleared and hidden, so the Next button
        // sends "0" as the password instead of asking for one.
        checkPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    etPassword.setEnabled(false);
                    etPassword.setText("");
                    etPassword.setVisibility(View.INVISIBLE);
                } else {
                    etPassword.setEnabled(true);
                    etPassword.setVisibility(View.VISIBLE);
                }
            }
        });

        // Pressing the keyboard's Next on the camera name moves on to the SSID and opens the scan
        // list. Returning false leaves the default IME handling in place.
        etCameraName.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    etSSID.requestFocus();

                    WiFiScan();

                    if (cameraType == 0) {
                        etSSID.setError(null);
                    } else {
                        // This checks the stored scan entity, not whatever SSID is in the field,
                        // so a 5 GHz network from CommonUtils stays flagged until another network
                        // is picked from the list.
                        if (wifiScanEntity != null && wifiScanEntity.getFrequency() >= 4900) {
                            etSSID.setError(getString(R.string.register_cam_wireless2_view_error_message_5g));
                        } else {
                            etSSID.setError(null);
                        }
                    }
                }
                return false;
            }
        });

        // Pre-fills the form from the stored network. onResume repeats the same work, so these
        // values are set twice on first launch.
        wifiScanEntity = CommonUtils.getWifiScan(getApplicationContext());
        if (wifiScanEntity != null) {
            if (!TextUtils.isEmpty(wifiScanEntity.getSsid())) {
                searchSSID = wifiScanEntity.getSsid();
                if (!TextUtils.isEmpty(searchSSID)) {
                    etSSID.setText(searchSSID);

                    // ScanResult frequencies are in MHz. For nonzero camera types, 4900 or above
                    // gets the 5g error, while 2437, for example, passes.
                    if (cameraType != 0) {
                        if (wifiScanEntity.getFrequency() >= 4900) {
                            etSSID.setError(getString(R.string.register_cam_wireless2_view_error_message_5g));
                            etSSID.requestFocus();
                        }
                    }
                    isSsidUserSpecify = false;
                }
            }

            // Open networks lock the checkbox on, and secured ones unlock it. For example,
            // "[WPA2-PSK-CCMP][ESS]" counts as secured and "[ESS]" as open, per isOpen.
            if (!TextUtils.isEmpty(wifiScanEntity.getCapabilities())) {
                if (isOpen(wifiScanEntity.getCapabilities())) {
                    checkPassword.setChecked(true);
                    checkPassword.setEnabled(false);
                } else {
                    checkPassword.setChecked(false);
                    checkPassword.setEnabled(true);
                }
            }
        }

        pbLoading = (ProgressBar) findViewById(R.id.pbLoading);

        layout_wifilist = (RelativeLayout) findViewById(R.id.layout_wifilist);

        list_wifi = (ListView) findViewById(R.id.list_wifi);
        // The adapter items are plain SSID strings, so toString gives back the exact SSID that was
        // listed.
        list_wifi.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String ssid = parent.getAdapter().getItem(position).toString();

                etSSID.setText(ssid);
                etSSID.setError(null);
                layout_wifilist.setVisibility(View.GONE);

                // getCapa returns null when there are no scan results or no match. The null guard
                // sends that case to the secured branch, so the password field stays required.
                String enc = getCapa(ssid);
                if (enc != null && isOpen(enc)) {
                    checkPassword.setChecked(true);
                    checkPassword.setEnabled(false);
                } else {
                    checkPassword.setChecked(false);
                    checkPassword.setEnabled(true);
                }

                imm.showSoftInput(etPassword, InputMethodManager.SHOW_FORCED);
                etPassword.requestFocus();

                // From here on, the Next button takes "enc" from getCapa rather than from
                // wifiScanEntity, and skips the 5 GHz refusal.
                isSsidUserSpecify = true;

            }
        });

        // Tapping the dimmed overlay outside the list closes it without changing the SSID.
        layout_wifilist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layout_wifilist.setVisibility(View.GONE);
            }
        });

        // fills the wifi list when scan results arrive
        if (receiver == null) {
            // Built once per activity instance and shared by onStart and onStop. Each broadcast
            // builds a new adapter, so the list always shows only the latest scan.
            receiver = new BroadcastReceiver(){
                @Override
                public void onReceive(Context c, Intent intent) {
                    ArrayAdapter<String> adapter = new ArrayAdapter<>(RegisterCamWirelessStep2Activity.this, R.layout.listview_simple_item_layout, R.id.tvItem);

                    // wifi is assigned further down in onCreate. That is early enough, because no
                    // scan can start, and so no broadcast can arrive, until WiFiScan runs with a
                    // non-null wifi.
                    resultWifiList = wifi.getScanResults();
                    StringBuilder sb = new StringBuilder();
                    sb.append(String.format("%s networks found.\n", resultWifiList.size()));
                    ScanResult biggestScan = null;
                    for (ScanResult scanResult : resultWifiList) {

                        // Entries whose SSID is blank after trimming are never listed. Entries
                        // that repeat an SSID, such as several access points of one network, are
                        // each added.
                        if (!scanResult.SSID.trim().equals("")) {
                            if (biggestScan == null || WifiManager.compareSignalLevel(biggestScan.level, scanResult.level) < 0) {
                                biggestScan = scanResult;
                            }
                            String detectWifi = String.format("%s is detected.\n", scanResult.SSID);
                            Log.e("===========", detectWifi + ", frequency : " + scanResult.frequency);
                            sb.append(detectWifi);

                            // For nonzero camera types, only networks under 4900 MHz are offered.
                            // With camera type 0, every non-blank SSID is listed.
                            if (cameraType != 0) {
                                if (scanResult.frequency < 4900) {
                                    adapter.add(scanResult.SSID);
                                }
                            } else {
                                adapter.add(scanResult.SSID);
                            }
                        }
                    }

                    list_wifi.setAdapter(adapter);
                    // Hiding the progress bar is what lets WiFiScan start another scan, since
                    // WiFiScan uses its visibility as a "scan in progress" flag.
                    pbLoading.setVisibility(View.GONE);
                }};
        }

        StringBuffer sb = new StringBuffer();
        // Until this assignment, WiFiScan does nothing because wifi is null.
        wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifi.getConnectionInfo();
        sb.append("\n\nWiFi Status: " + wifiInfo.toString());
        List<WifiConfiguration> configs = wifi.getConfiguredNetworks();
        if (configs != null) {
            for (WifiConfiguration config : configs) {
                sb.append("\n\n"+config.toString());
            }
        }

        // On finger-up, this opens the scan list and returns true, so the touch is consumed and
        // the field never gets the keyboard. Other touch actions return false and pass through.
        etSSID.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        WiFiScan();
                        imm.hideSoftInputFromWindow(etPassword.getWindowToken(), 0);

                        if (cameraType != 0) {
                            // The 5 GHz error is shown only when the SSID came from the stored
                            // entity. Once a list pick has set isSsidUserSpecify, the error is
                            // cleared instead.
                            if (!isSsidUserSpecify && wifiScanEntity != null && wifiScanEntity.getFrequency() >= 4900) {
                                etSSID.setError(getString(R.string.register_cam_wireless2_view_error_message_5g));
                            } else {
                                etSSID.setError(null);
                            }
                        } else {
                            etSSID.setError(null);
                        }

                        return true;
                }
                return false;
            }
        });
        // Same behaviour as the SSID touch handler, except that for camera type 0 any existing
        // error is left as it is rather than cleared.
        etSSID_temp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WiFiScan();
                imm.hideSoftInputFromWindow(etPassword.getWindowToken(), 0);
                if (cameraType != 0) {
                    if (!isSsidUserSpecify && wifiScanEntity != null && wifiScanEntity.getFrequency() >= 4900) {
                        etSSID.setError(getString(R.string.register_cam_wireless2_view_error_message_5g));
                    } else {
                        etSSID.setError(null);
                    }
                }
            }
        });

        text3 = (TextView)findViewById(R.id.text3);
        text4 = (TextView)findViewById(R.id.text4);

        Utility ut = Utility.getInstance(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with unregisterReceiver in onStop, so scan results only update the list while the
        // activity is visible.
        registerReceiver(receiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
    }

    @Override
    protected void onStop() {
        unregisterReceiver(receiver);
        super.onStop();
    }

    /**
     * Matching ignores case. Anything without "PSK" or "WEP", including an empty string, counts as
     * open.
     */
    private boolean isOpen(String enc) {
        if (enc.toUpperCase().contains("PSK")) {
            return false;
        } else if (enc.toUpperCase().contains("WEP")) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Does nothing if the progress bar is already showing, so repeated taps during a scan do not
     * start new scans. Otherwise it shows the overlay and spinner, then asks WifiManager to scan;
     * results come back through receiver.
     */
    private void WiFiScan() {
        if (wifi != null) {

            if (pbLoading.getVisibility() != View.VISIBLE) {
                layout_wifilist.setVisibility(View.VISIBLE);
                pbLoading.setVisibility(View.VISIBLE);
                wifi.startScan();
            }
        }
    }

    /**
     * Connects the top close button and the bottom Back and Next buttons.
     */
    private void initToolbar() {
        btn_close = (ImageButton)findViewById(R.id.btn_close);
        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(RegisterCamWirelessStep2Activity.this, RegisterCamActivity.class);
                // CLEAR_TOP with REORDER_TO_FRONT returns to an existing RegisterCamActivity in
                // the task instead of stacking a new one.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
            }
        });

        toolbarBottomBtnBack = (Button) findViewById(R.id.toolbarBottomBtnBack);
        toolbarBottomBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        toolbarBottomBtnNext = (Button) findViewById(R.id.toolbarBottomBtnNext);
        toolbarBottomBtnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in this order: camera name, SSID, password (only when the network is
                // not marked open), then the 5 GHz rule. Each failure shows an inline error and a
                // toast, then stops.
                if (TextUtils.isEmpty(etCameraName.getText().toString())) {
                    etCameraName.setError(getResources().getString(R.string.setting_name_select_view_error_camera_name));
                    Toast.makeText(RegisterCamWirelessStep2Activity.this,
                            R.string.setting_name_select_view_error_camera_name, Toast.LENGTH_SHORT).show();
                    return;
                }

                String cameraName = etCameraName.getText().toString();

                if (TextUtils.isEmpty(cameraName)) {
                    cameraName = "Office";
                }

                if (TextUtils.isEmpty(etSSID.getText().toString())) {
                    etSSID.setError(getResources().getString(R.string.register_cam_wireless2_view_error_message_ssid));
                    Toast.makeText(RegisterCamWirelessStep2Activity.this,
                            R.string.register_cam_wireless2_view_error_message_ssid, Toast.LENGTH_SHORT).show();
                    return;
                }

                // "0" is what the next screen receives for an open network.
                String password = "0";
                if (!checkPassword.isChecked()) {
                    if (TextUtils.isEmpty(etPassword.getText().toString())) {
                        etPassword.setError(getResources().getString(R.string.register_cam_wireless2_view_error_message_password));
                        Toast.makeText(RegisterCamWirelessStep2Activity.this,
                                R.string.register_cam_wireless2_view_error_message_password, Toast.LENGTH_SHORT).show();
                        return;
                    }

                    password = etPassword.getText().toString();
                }

                String ssid = etSSID.getText().toString();

                // For nonzero camera types, this refuses to continue only when the SSID still
                // comes from a stored 5 GHz network. A list pick has already been filtered to
                // below 4900 MHz by the receiver.
                if (cameraType != 0) {
                    if (!isSsidUserSpecify) {
                        if (wifiScanEntity != null && wifiScanEntity.getFrequency() >= 4900) {
                            etSSID.setError(getString(R.string.register_cam_wireless2_view_error_message_5g));
                            Toast.makeText(RegisterCamWirelessStep2Activity.this,
                                    R.string.register_cam_wireless2_view_error_message_5g, Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                }

                Intent intent = new Intent(RegisterCamWirelessStep2Activity.this, RegisterCamQRcodeActivity.class);

                intent.putExtra("cameraName", cameraName);
                intent.putExtra("ssid", etSSID.getText().toString());
                intent.putExtra("camera_type", cameraType);

                intent.putExtra("password",  password);

                // "enc" comes from the stored entity's capabilities unless the user picked from
                // the list. In that case getCapa looks up the typed SSID in the last scan, and "0"
                // is sent when there is no match.
                if (!isSsidUserSpecify && wifiScanEntity != null) {
                    intent.putExtra("enc",   wifiScanEntity.getCapabilities());
                } else {
                    String enc = getCapa(etSSID.getText().toString());
                    if (enc == null) {
                        enc = "0";
                    }
                    intent.putExtra("enc", enc);
                }

                intent.putExtra("ssid_user_specify", isSsidUserSpecify);

                intent.putExtra("is_wireless_setup",
                        true);

                // The request code 2001 is matched in onActivityResult so the QR step's outcome
                // can be passed back up.
                startActivityForResult(intent, 2001);
            }
        });
    }

    /**
     * The first Back press only closes an open scan list. A second press cancels this step.
     */
    @Override
    public void onBackPressed() {

    	// 무선카메라 설정 종료 조건.
        if (layout_wifilist.getVisibility() == View.VISIBLE) {
            layout_wifilist.setVisibility(View.GONE);
            return;
        }

        super.onBackPressed();
        // RESULT_CANCELED with no extras, so the caller can tell a user cancel apart from the
        // register_failed cancel below.
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    // 카메라 등록 실패 시, 무선카메라 설정부터 다시 시작.
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2001) {
            // A cancel with no data, such as a plain Back from the QR screen, keeps the user here
            // to edit the details. A cancel that carries register_failed is passed up and closes
            // this screen.
            if (resultCode == RESULT_CANCELED) {
                if (data == null) {
                    return;
                }
                if (data.getBooleanExtra("register_failed", false)) {
                    Intent intent = new Intent();
                    intent.putExtra("register_failed", true);
                    setResult(RESULT_CANCELED, intent);
                    finish();
                }
                return;
            }
            // Success is passed up to this activity's caller unchanged.
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, including the return from the QR step. If a stored SSID exists, it
        // replaces whatever is in the field and resets isSsidUserSpecify to false.
        wifiScanEntity = CommonUtils.getWifiScan(getApplicationContext());
        if (wifiScanEntity != null) {
            if (!TextUtils.isEmpty(wifiScanEntity.getSsid())) {
                searchSSID = wifiScanEntity.getSsid();
                if (!TextUtils.isEmpty(searchSSID)) {
                    etSSID.setText(searchSSID);

                    // Unlike onCreate, this branch also clears an old error when the network is
                    // 2.4 GHz or the camera type is 0.
                    if (cameraType == 0) {
                        etSSID.setError(null);
                    } else {
                        if (wifiScanEntity.getFrequency() >= 4900) {
                            etSSID.setError(getString(R.string.register_cam_wireless2_view_error_message_5g));
                        } else {
                            etSSID.setError(null);
                        }
                    }
                    isSsidUserSpecify = false;
                }
            }

            if (!TextUtils.isEmpty(wifiScanEntity.getCapabilities())) {
                if (isOpen(wifiScanEntity.getCapabilities())) {
                    checkPassword.setChecked(true);
                    checkPassword.setEnabled(false);
                } else {
                    checkPassword.setChecked(false);
                    checkPassword.setEnabled(true);
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clears the SSID error so its popup is not left attached while the activity is in the
        // background.
        etSSID.setError(null);
    }

    /**
     * Returns the capabilities of the first scan entry whose SSID matches exactly
     * (case-sensitive), or null when nothing matches or no scan has finished yet.
     */
    private String getCapa(String ssid) {
        if (resultWifiList == null || resultWifiList.size() == 0) {
            return null;
        }

        for (int i = 0; i < resultWifiList.size(); i++) {
            ScanResult scan = resultWifiList.get(i);
            Log.e("", "scan.capabilities ::: " + scan.capabilities);
            if (scan.SSID.equals(ssid)) {
                return scan.capabilities;
            }
        }
        return null;
    }

}
