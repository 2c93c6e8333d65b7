/*
 * Drives the second step of pairing an IoT door device. The phone talks to the device's soft
 * access point, lists the Wi-Fi networks the device found, and sends the user's choice of network,
 * credentials, name and camera to the device. When the activity is created it builds the views,
 * opens the Wi-Fi picker and starts a worker thread that runs SoftApConfig. Scan results come back
 * through a callback, are posted to the main thread, cached in the Utility singleton and shown in
 * the picker. Pressing Next checks the inputs and may offer cameras whose public MAC matches the
 * chosen network's MAC. It then sends the profile on a background thread and opens step 3. Going
 * back asks for confirmation, then stops the soft-AP session and restores the earlier Wi-Fi
 * network.
 */
package com.vallevan.player.iot.register;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vallevan.player.MCApplication;
import com.vallevan.player.R;
import com.vallevan.player.common.CommonUtils;
import com.vallevan.player.models.CameraEntity;
import com.vallevan.utils.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class RegisterIotDoorStep2Activity extends Activity {
    /**
     * Intent extra key under which the caller passes the parcelable list of CameraEntity objects
     * read in onCreate.
     */
    public static final String CAMERA_LIST_NAME = "camera_list";

    /**
     * Cameras handed over by the previous step. They are only used to match public MAC prefixes
     * against the chosen Wi-Fi network's MAC when Next is pressed.
     */
    private ArrayList<CameraEntity> cameraEntities = new ArrayList<>();

    EditText etCameraName;
    TextView etSSID_temp;
    EditText etPassword;
    RelativeLayout layout_ssid;
    WifiManager wifi;
    List<ScanResult> results;
    /**
     * MAC address reported by the device with its scan results. It is forwarded to step 3 as the
     * iot_mac extra.
     */
    String iot_mac = "";
    /**
     * Selection state of the two pickers. Both adapters compare these values with row text to mark
     * the selected row. select_soft_camera holds a camera idx string, and "0" means no camera was
     * chosen.
     */
    String select_soft_wifi = "";
    String select_soft_wifi_MAC = "";
    String select_soft_camera = "0";
    String select_soft_camera_name = "";
    CheckBox checkPassword;
    Button btnNext;
    String udid;
    CameraListAdapter adapter;
    WifiListAdapter adapter_wifi;
    int count;
    /**
     * Map keys for the rows of arraylist (camera name and idx) and wifilist (ssid, auth, mac).
     */
    String ITEM_IDX = "idx";
    String ITEM_KEY = "key";
    Dialog alertDialog;
    Dialog alertDialog_wifi;
    Dialog alertDialogMsg;
    Dialog alertDialogFinish;
    /**
     * Cameras whose public MAC prefix matches the chosen Wi-Fi MAC. This list is rebuilt on every
     * Next press, and the camera adapter shares this same list object.
     */
    ArrayList<HashMap<String, String>> arraylist = new ArrayList<>();
    /**
     * Rows of the Wi-Fi picker, one map per scan result. list_view replaces the object, which
     * still works because WifiListAdapter reads this field directly rather than keeping its own
     * reference.
     */
    ArrayList<HashMap<String, String>> wifilist = new ArrayList<>();
    /**
     * Auth type of the network the user tapped. send_device_profile passes it to the device
     * unchanged.
     */
    String auth = "";
    String SSID_KEY = "ssid";
    String AUTH_KEY = "auth";
    String MAC_KEY = "mac";
    /**
     * Starts as the networkId intent extra. sendWifiInfo overwrites it with the id of the network
     * the phone is currently connected to. releaseSoftAp removes whichever value is held at that
     * time.
     */
    int networkId;
    /**
     * SSID of the device's soft AP, read from the intent. soft_ap_reconnect uses it to build a
     * network configuration.
     */
    String softap_ssid;

    /**
     * Builds and shows the Wi-Fi picker dialog over the shared wifilist. It clears the previous
     * selection so no row starts highlighted. If scan results were already cached in Utility, it
     * refills the list at once, so reopening the picker does not wait for a new scan.
     */
    private void showWiFiList() {
        if (alertDialog_wifi != null) {
            alertDialog_wifi = null;
        }

        // select wifi checked Initialize
        select_soft_wifi = "";

        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        RelativeLayout layout = (RelativeLayout) layoutInflater.inflate(R.layout.w_popup_iot_select, null, false);

        TextView title = (TextView) layout.findViewById(R.id.txt_title);
        title.setText(R.string.iot_alert_select_wifi);

        ListView list = (ListView) layout.findViewById(R.id.list_iot_door_camera);
        // The adapter must exist before any scan callback calls list_view, which notifies it.
        // onCreate calls this method before it starts the config thread.
        adapter_wifi = new WifiListAdapter(this, R.layout.iot_door_list_item, wifilist);
        list.setAdapter(adapter_wifi);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap copies SSID, auth and MAC from the row into the activity fields. The Next
                // handler and send_device_profile later read them, and the refresh redraws the
                // highlight.
                etSSID_temp.setText(wifilist.get(position).get(SSID_KEY));
                auth = wifilist.get(position).get(AUTH_KEY);
                select_soft_wifi = wifilist.get(position).get(SSID_KEY);
                select_soft_wifi_MAC = wifilist.get(position).get(MAC_KEY);

                adapter_wifi.notifyDataSetChanged();
            }
        });

        Button btnConfirm = (Button) layout.findViewById(R.id.btn_confirm);
        ImageButton btnClose = (ImageButton) layout.findViewById(R.id.btn_close);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog_wifi.dismiss();
            }
        });
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog_wifi.dismiss();
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setView(layout);
        alertDialog_wifi = builder.create();
        adapter_wifi.notifyDataSetChanged();
        alertDialog_wifi.show();

        // The cached MAC is restored together with the list, so iot_mac stays in step with the
        // rows shown.
        if (Utility.getInstance(this).ssid_list != null &&
                Utility.getInstance(this).ssid_list.size() > 0) {
            iot_mac = Utility.getInstance(this).iot_mac;
            list_view(Utility.getInstance(this).ssid_list);
        }
    }

    /**
     * Receives the device's scan results from SoftApConfig, which may call back off the main
     * thread. An empty or null result is ignored, so an earlier list stays on screen.
     */
    CallbackEvent callbackEvent = new CallbackEvent() {
        @Override
        public void OnScanResult(final HashMap<Integer, SoftApConfig.ScanResp> ssid_list, SoftApConfig AP, final String mac_address) {
            // The work is posted to the main-thread Handler because list_view changes adapter data
            // and notifies the ListView, which must happen on the UI thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (ssid_list != null && ssid_list.size() > 0) {
                        Utility.getInstance(RegisterIotDoorStep2Activity.this).ssid_list = ssid_list;
                        Utility.getInstance(RegisterIotDoorStep2Activity.this).iot_mac = mac_address;
                        iot_mac = mac_address;
                        list_view(ssid_list);
                    }
                }
            });
        }
    };

    /**
     * Turns the device scan map into picker rows of ssid, auth and mac, then refreshes the Wi-Fi
     * adapter. Rows follow the iteration order of the HashMap's Integer keys, not the order in
     * which networks were found.
     */
    public void list_view(HashMap<Integer, SoftApConfig.ScanResp> ssid_list) {
        String ssid = "";
        String auth = "";
        String mac = "";

        // ssid_list print
        Iterator iter = ssid_list.keySet().iterator();
        // Because wifilist is created non-null, this always swaps in a fresh list, so rows from an
        // earlier scan never pile up.
        if (wifilist != null) {
            wifilist = new ArrayList<>();
        } else {
            wifilist.clear();
        }

        while (iter.hasNext()) {
            HashMap<String, String> map = new HashMap<String, String>();

            Integer idx = (Integer) iter.next();
            SoftApConfig.ScanResp resp = ssid_list.get(idx);
            ssid = resp.get_ssid();
            auth = resp.get_auth();
            mac = resp.get_mac();
            Log.e("IotRegister", wifilist.size() + "," + String.format("[%d] ---> [%s][%s][%s]", idx, ssid, auth, mac));
            map.put(SSID_KEY, ssid);
            map.put(AUTH_KEY, auth);
            map.put(MAC_KEY, mac);
            wifilist.add(map);
        }

        // This needs adapter_wifi to have been set by showWiFiList first.
        adapter_wifi.notifyDataSetChanged();
    }

    /**
     * Runs on its own thread because start_softapconfig is handed a 120-second timeout and may
     * block. It reuses an existing SoftApConfig after stopping it, or creates one wired to
     * callbackEvent.
     */
    class softapconfig_thread implements Runnable {
        public void run() {
            Log.e("IotRegister", "###### SOFTAP CONFIG --> START");
            ////////////////////////////////////////////
            // cfg 객체 생성.
            int timeoutSeconds = 120;

            // The first run creates cfg with the callback. A later run stops the active session
            // before starting again, so two sessions never run on one object.
            if (cfg == null) {
                cfg = new SoftApConfig(callbackEvent);
            } else {
                cfg.stop_softapconfig();
            }

            // Only the outcome is logged. The UI learns of results only through callbackEvent.
            if (cfg.start_softapconfig(timeoutSeconds)) {
                Log.e("IotRegister", "###### SOFTAP CONFIG --> SUCCESS");
            } else {
                Log.e("IotRegister", "###### SOFTAP CONFIG --> FAIL");
            }
        }
    }

    /**
     * Written on the config thread and read from the send thread and the main thread. volatile
     * makes the assignment visible across those threads.
     */
    volatile SoftApConfig cfg;
    Thread configSoftAp = null;
    /**
     * Created while the activity is built on the main thread, so posted runnables run on the main
     * looper.
     */
    Handler handler = new Handler();
    /**
     * Pre-shared key used by soft_ap_reconnect to join the device's soft AP.
     */
    String softap_passwd = "SOFTAP_PASSWORD";

    /**
     * Joins the device's soft AP as a WPA-PSK network that allows CCMP or TKIP ciphers. It adds
     * the configuration, drops the current link, enables the new network exclusively and
     * reconnects. It returns 0 whether or not addNetwork succeeded.
     */
    public int soft_ap_reconnect() {
        Context context;
        WifiConfiguration config = new WifiConfiguration();
        int netId;
        context = getApplicationContext();
        ///////////////////////////////////////
        // 장비의 soft AP에 wifi 연결 요청
        ///////////////////////////////////////
        config = new WifiConfiguration();
        // WifiConfiguration expects the SSID and pre-shared key wrapped in double quotes to treat
        // them as ASCII text. For example, an SSID of DOOR_AP becomes "DOOR_AP" with the quotes.
        config.SSID = "\"".concat(softap_ssid).concat("\"");
        config.status = WifiConfiguration.Status.ENABLED;
        config.priority = 40;

        config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
        config.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
        config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
        config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
        config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
        config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
        config.preSharedKey = "\"".concat(softap_passwd).concat("\"");

        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

        // addNetwork returns -1 on failure. That value is passed on to enableNetwork as is.
        netId = wifiManager.addNetwork(config);
        wifiManager.disconnect();
        wifiManager.enableNetwork(netId, true);
        wifiManager.reconnect();

        return 0;
    }

    /**
     * The order matters here. Views must exist before showWiFiList writes into them, and the Wi-Fi
     * adapter must exist before the config thread can deliver results to list_view.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_iot_door_step2);

        Intent intent = getIntent();
        // This may be null if the caller sent no list. The Next handler checks for null before
        // matching MACs.
        cameraEntities = intent.getParcelableArrayListExtra(RegisterIotDoorStep2Activity.CAMERA_LIST_NAME);
        networkId = intent.getIntExtra("networkId", -1);
        softap_ssid = intent.getStringExtra("softap_ssid");

        initView();
        showWiFiList();

        ///////////////////////////
        // softapconfig 실행.
        configSoftAp = new Thread(new softapconfig_thread());
        configSoftAp.start();

        // Makes sure no camera matches linger until the first Next press fills the list.
        arraylist.clear();
    }

    /**
     * Binds the views and their listeners. Tapping the SSID row or its text reopens the Wi-Fi
     * picker, and the checkbox hides the password field for networks without a password.
     */
    private void initView() {
        ImageButton btnClose = (ImageButton) findViewById(R.id.btn_close);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        etSSID_temp = (TextView) findViewById(R.id.etSSID_temp);
        layout_ssid = (RelativeLayout) findViewById(R.id.layout_ssid);
        etCameraName = (EditText) findViewById(R.id.etCameraName);
        etPassword = (EditText) findViewById(R.id.etPassword);

        checkPassword = (CheckBox) findViewById(R.id.checkPassword);

        layout_ssid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showWiFiList();
            }
        });

        etSSID_temp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showWiFiList();
            }
        });

        checkPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkPassword.isChecked()) {
                    etPassword.setVisibility(View.GONE);
                } else {
                    etPassword.setVisibility(View.VISIBLE);
                }
            }
        });

        // Next checks the inputs, then either sends right away with no camera or collects matching
        // cameras and lets alertCreate decide.
        btnNext = (Button) findViewById(R.id.toolbarBottomBtnNext);
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String camera_name = etCameraName.getText().toString().trim();
                String ssid_name = etSSID_temp.getText().toString().trim();
                String ssid_password = etPassword.getText().toString().trim();
                String wifi_default = getString(R.string.iot_addstep2_text_04);

                // A blank name, no SSID, or the default placeholder text from iot_addstep2_text_04
                // each stops the flow with a message dialog.
                if (camera_name.equals("")) {
                    alertShow(getString(R.string.app_name), "Please input IoT name.");
                    return;
                } else if (ssid_name.equals("") || ssid_name.equals(wifi_default)) {
                    alertShow(getString(R.string.app_name), "Please select Wi-Fi.");
                    return;
                }

                // A password is required only while the no-password box is unchecked.
                if (!checkPassword.isChecked() && ssid_password.equals("")) {
                    alertShow(getString(R.string.app_name), "Please input Wi-Fi Password.");
                    return;
                }

                // When the box is checked, the hidden field is set to "0", so that is the password
                // send_device_profile reads.
                if (checkPassword.isChecked()) {
                    etPassword.setText("0");
                }

                arraylist.clear();

                // With no MAC from the picked row, nothing can be matched, so the flow skips
                // camera selection and sends camera idx "0".
                if (select_soft_wifi_MAC == null || select_soft_wifi_MAC.equals("")) {
                    select_soft_camera = "0";
                    sendWifiInfo();
                    goNextStep();

                    return;
                } else {
                    // Matching compares only the first 14 characters of each MAC. For
                    // AA:BB:CC:DD:EE:FF the prefix is AA:BB:CC:DD:EE, so addresses that differ
                    // only in the last octet count as the same. Both MACs must be at least 14
                    // characters long here.
                    String wifi_MAC = select_soft_wifi_MAC.substring(0, 14);
                    if (cameraEntities != null && cameraEntities.size() > 0) {
                        for (int i = 0; i < cameraEntities.size(); i++) {
                            Log.e("IotRegister", i + ", cameraEntities publicMAC : " + cameraEntities.get(i).getPublicMAC() + ",  sensorWifiMAC : " + wifi_MAC);

                            // Cameras with an empty public MAC are skipped before substring is
                            // called. Every match adds a row with the camera's name and idx.
                            if (cameraEntities.get(i).getPublicMAC().length() > 0 && wifi_MAC.equals(cameraEntities.get(i).getPublicMAC().substring(0, 14))) {
                                HashMap<String, String> map = new HashMap<String, String>();
                                map.put(ITEM_KEY, cameraEntities.get(i).getName());
                                map.put(ITEM_IDX, cameraEntities.get(i).getIdx());
                                arraylist.add(map);
                            }
                        }
                    }

                    // alertCreate either shows the camera picker or, when nothing matched, sends
                    // and moves on by itself.
                    alertCreate();
                }
            }
        });
    }

    /**
     * Opens step 3 with the udid and networkId that sendWifiInfo has just set. Callers run
     * sendWifiInfo first, so these extras are filled in.
     */
    private void goNextStep() {
        // Make Intent
        Intent intent = new Intent(RegisterIotDoorStep2Activity.this, RegisterIotDoorStep3Activity.class);

        // Make Flags
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        // Make Extra
        intent.putExtra("udid", udid);
        intent.putExtra("iot_mac", iot_mac);
        intent.putExtra("networkId", networkId);

        // Start Activity
        startActivity(intent);
    }

    /**
     * Records the id of the currently connected network and makes a new 8-byte UDID. It then
     * starts a thread that sends the user idx, the selected camera idx and the UDID to the device.
     * It returns without waiting for the send.
     */
    private void sendWifiInfo() {
        // get wifi connection information
        WifiManager wm = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wmInfo = wm.getConnectionInfo();
        // This replaces the networkId that came from the intent. releaseSoftAp and step 3 both see
        // the new value.
        networkId = wmInfo.getNetworkId();
        udid = CommonUtils.getUDID8Byte();

        // Send user_idx, selected camera idx and udid to the device in background.
        MCApplication appinfo = MCApplication.getInstance();
        // select_soft_camera is read now, so the camera must be chosen before this call.
        send_device_profile pf = new send_device_profile(appinfo.getUserIDX(), select_soft_camera, udid);
        Thread thread = new Thread(pf);
        thread.start();
    }

    /**
     * Back does not leave right away. It shows a confirmation dialog, and only its confirm button
     * tears down the soft-AP session and returns to step 1.
     */
    @Override
    public void onBackPressed() {
        // Make Intent
        Intent intent = new Intent(RegisterIotDoorStep2Activity.this, RegisterIotDoorStep1Activity.class);

        // Make Flags
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        alertShowFinish("알림", getResources().getString(R.string.iot_reset), intent);
    }

    /**
     * Stops any running SoftApConfig session. If Utility recorded the SSID the phone used before,
     * it finds that saved network, re-adds it and enables it. Finally it removes the network held
     * in networkId and saves the configuration.
     */
    private void releaseSoftAp() {
        if (cfg != null) {
            cfg.stop_softapconfig();
        }
        try {
            Utility utility = Utility.getInstance(RegisterIotDoorStep2Activity.this);
            WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            List<WifiConfiguration> configuredNetworks = wifiManager.getConfiguredNetworks();

            // getConfiguredNetworks may return null. Any exception, including that one, is caught
            // below, so the removal step still runs.
            for (int i = 0; i < configuredNetworks.size(); i++) {
                String item = configuredNetworks.get(i).SSID;
                utility.setLog("WIFI LIST I : " + item);
                utility.setLog("WIFI LIST H : " + utility.connectedWiFiSSID);

                // Only the first saved network whose quoted SSID equals the recorded one is
                // restored. If the recorded SSID is empty, the loop changes nothing.
                if (!utility.connectedWiFiSSID.equals("")) {
                    if (item.equals(utility.connectedWiFiSSID)) {
                        wifiManager.disconnect();
                        // The 300 ms pause runs on the calling thread, which is the UI thread when
                        // started from the finish dialog. It gives the disconnect time to take
                        // effect before the network is re-added.
                        Thread.sleep(300);
                        int result = wifiManager.addNetwork(configuredNetworks.get(i));
                        wifiManager.enableNetwork(result, true);
                        utility.setLog("WIFI LIST H connected result : " + result);
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Context context = getApplicationContext();
        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // This removes whichever network id is current, the intent's value or the one sendWifiInfo
        // captured. A value of -1 matches no saved network.
        wm.removeNetwork(networkId);
        wm.saveConfiguration();
    }

    /**
     * Shows the picker of MAC-matched cameras over the shared arraylist, starting with no camera
     * selected. Close sends camera "0". Confirm sends whichever camera was last tapped, which is
     * still "0" if none was. Both then open step 3.
     */
    private void alertCreate() {
        if (alertDialog != null) {
            alertDialog = null;
        }

        // select camera checked Initialize
        select_soft_camera_name = "";
        select_soft_camera = "0";

        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        RelativeLayout layout = (RelativeLayout) layoutInflater.inflate(R.layout.w_popup_iot_select, null, false);

        TextView title = (TextView) layout.findViewById(R.id.txt_title);
        title.setText(R.string.iot_alert_select_camera);

        ListView list = layout.findViewById(R.id.list_iot_door_camera);
        adapter = new CameraListAdapter(this, R.layout.iot_door_list_item, arraylist);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The chosen name drives the row highlight, and the idx is what will be sent.
                select_soft_camera_name = arraylist.get(position).get(ITEM_KEY);
                select_soft_camera = arraylist.get(position).get(ITEM_IDX);
                adapter.notifyDataSetChanged();	// 선택된 항목 표시를 갱신
            }
        });

        Button btnConfirm = (Button) layout.findViewById(R.id.btn_confirm);
        ImageButton btnClose = (ImageButton) layout.findViewById(R.id.btn_close);
        btnConfirm.setText(R.string.ok);
        // Closing the dialog deliberately drops any tapped camera by sending "0".
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                select_soft_camera = "0";
                sendWifiInfo();
                alertDialog.dismiss();
                goNextStep();
            }
        });
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendWifiInfo();
                alertDialog.dismiss();
                goNextStep();
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setView(layout);
        alertDialog = builder.create();

        // When no camera matched, the dialog is built but never shown, and the flow goes straight
        // on with camera "0".
        if (arraylist != null && arraylist.size() > 0) {
            alertDialog.show();
        } else {
            select_soft_camera = "0";
            sendWifiInfo();
            goNextStep();
        }
    }

    /**
     * Camera List Custom Adapter
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private class CameraListAdapter extends BaseAdapter {
        private Context context;
        private int layout;
        private ArrayList<HashMap<String, String>> arrayList;
        private LayoutInflater layoutInflater;
        private ViewHolder viewHolder;

        /**
         * Keeps a reference to the list it is given, the activity's arraylist, so row changes
         * there show after notifyDataSetChanged.
         */
        public CameraListAdapter(Context context, int layout, ArrayList<HashMap<String, String>> arrayList) {
            this.context = context;
            this.layout = layout;
            this.arrayList = arrayList;

            layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return arrayList.size();
        }

        @Override
        public HashMap<String, String> getItem(int position) {
            return arrayList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled row views are reused, but a new holder is made on each call and the text
            // view is looked up again. A row is marked selected when its name equals
            // select_soft_camera_name, so two cameras with the same name would both be marked.
            viewHolder = new ViewHolder();

            if (convertView == null) {
                convertView = layoutInflater.inflate(layout, parent, false);
            }

            viewHolder.list_value = (TextView) convertView.findViewById(R.id.list_value);

            String value = arrayList.get(position).get(ITEM_KEY);
            viewHolder.list_value.setText(value);
            viewHolder.list_value.setSelected(value.equals(select_soft_camera_name));

            return convertView;
        }

        private class ViewHolder {
            TextView list_value;
        }
    }

    /**
     * Wifi List Custom Adapter
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private class WifiListAdapter extends BaseAdapter {
        private Context context;
        private int layout;
        private LayoutInflater layoutInflater;
        private ViewHolder viewHolder;

        /**
         * The list argument is ignored. Every method reads the activity's wifilist field, so the
         * adapter keeps up when list_view replaces that list.
         */
        public WifiListAdapter(Context context, int layout, ArrayList<HashMap<String, String>> arrayList) {

            this.context = context;
            this.layout = layout;

            layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return wifilist.size();
        }

        @Override
        public HashMap<String, String> getItem(int position) {
            return wifilist.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            viewHolder = new ViewHolder();

            if (convertView == null) {
                convertView = layoutInflater.inflate(layout, parent, false);
            }

            viewHolder.list_value = (TextView) convertView.findViewById(R.id.list_value);

            String value = wifilist.get(position).get(SSID_KEY);
            viewHolder.list_value.setText(value);
            // A row is highlighted when its SSID equals select_soft_wifi. Rows for the same SSID
            // seen with different MACs are all marked together.
            viewHolder.list_value.setSelected(value.equals(select_soft_wifi));

            return convertView;
        }

        private class ViewHolder {
            TextView list_value;
        }
    }

    /**
     * Sends the user's settings to the device through cfg on a background thread. It needs cfg to
     * have been created by the config thread first.
     */
    class send_device_profile implements Runnable {
        String user_idx;
        String camera_idx;
        String udid;

        public send_device_profile(String user, String camera, String udid) {
            user_idx = user;
            // An empty camera idx is sent as "0", the same value used for no camera.
            camera_idx = camera.equals("") ? "0" : camera;
            this.udid = udid;
        }

        /**
         * The camera name, SSID and password are read from the views when this runs, not when the
         * object is built. The device gets set_user_info first, then send_device_profile.
         */
        @Override
        public void run() {
            Log.e("IotRegister", "auth type : " + auth);
            Log.e("IotRegister", "camera name ::: " + etCameraName.getText().toString());
            Log.e("IotRegister", "ap name ::: " + etSSID_temp.getText().toString());
            Log.e("IotRegister", "auth ::: " + auth);
            Log.e("IotRegister", "user_idx ::: " + user_idx);
            Log.e("IotRegister", "camera_idx ::: " + camera_idx);
            Log.e("IotRegister", "udid ::: " + udid);

            ///////////////////////////////////////////////////
            // 사용자가 입력한 정보 전송.
            cfg.set_user_info(etCameraName.getText().toString(),
                    etSSID_temp.getText().toString(),
                    etPassword.getText().toString(),
                    auth, user_idx, camera_idx, udid);
            cfg.send_device_profile();
        }
    }

    /**
     * Shows a one-off message dialog whose OK and close buttons both only dismiss it.
     */
    private void alertShow(String title, String msg) {
        if (alertDialogMsg != null) {
            alertDialogMsg = null;
        }

        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        RelativeLayout layout = (RelativeLayout) layoutInflater.inflate(R.layout.w_popup, null, false);

        TextView txtTitle = (TextView) layout.findViewById(R.id.txt_title);
        TextView txtMsg = (TextView) layout.findViewById(R.id.txt_message);
        Button btnConfirm = (Button) layout.findViewById(R.id.btn_confirm);
        ImageButton btnClose = (ImageButton) layout.findViewById(R.id.btn_close);
        txtTitle.setText(title);
        txtMsg.setText(msg);
        btnConfirm.setText(R.string.ok);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialogMsg.dismiss();
            }
        });
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialogMsg.dismiss();
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(layout);
        alertDialogMsg = builder.create();
        alertDialogMsg.show();
    }

    /**
     * Confirmation dialog for leaving this step. Close only dismisses it. OK releases the soft AP,
     * starts the given intent if one is passed and finishes this activity.
     */
    private void alertShowFinish(String title, String msg, final Intent intent) {
        if (alertDialogFinish != null) {
            alertDialogFinish = null;
        }

        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        RelativeLayout layout = (RelativeLayout) layoutInflater.inflate(R.layout.w_popup, null, false);

        TextView txtTitle = (TextView) layout.findViewById(R.id.txt_title);
        TextView txtMsg = (TextView) layout.findViewById(R.id.txt_message);
        Button btnConfirm = (Button) layout.findViewById(R.id.btn_confirm);
        ImageButton btnClose = (ImageButton) layout.findViewById(R.id.btn_close);
        txtTitle.setText(title);
        txtMsg.setText(msg);
        btnConfirm.setText(R.string.ok);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialogFinish.dismiss();
            }
        });
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // releaseSoftAp runs before the next screen starts, so the Wi-Fi changes are
                // requested before leaving.
                alertDialogFinish.dismiss();
                releaseSoftAp();
                if( intent != null ) {
                    startActivity(intent);
                }
                finish();
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(layout);
        alertDialogFinish = builder.create();
        alertDialogFinish.show();
    }
}
