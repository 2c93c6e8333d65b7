/*
 * Shows the signed-in user's cameras and door sensors as a list and manages a P2P connection to
 * each camera through NativeCaller. The lists arrive as intent extras, and StartPPPPTask asks
 * every camera to connect off the main thread. Camera replies and status reports
 * (CallBack_RecvFromCamera, CallBack_Snapshot, PPPPMsgNotify) are posted to PPPPMsgHandler, which
 * updates the CameraEntity objects and redraws the list on the main thread. Tapping a row opens
 * live view once the camera is at status 2 and has answered the settings request, asking for the
 * account password first when privacy is on. Registration and sensor-editing screens open only
 * after all connections are stopped; their results, like the settings screen's, lead to
 * requestLogin, which refills the same list objects in place and reconnects.
 */
package com.vallevan.player;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.provider.Settings;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.PermissionChecker;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vallevan.network.HttpManager;
import com.vallevan.network.ResponseParser;
import com.vallevan.player.iot.EditIotDoorSensorActivity;
import com.vallevan.player.iot.IotDoorHistoryActivity;
import com.vallevan.player.iot.register.RegisterIotDoorStep1Activity;
import com.vallevan.player.liveview.EditCameraActivity;
import com.vallevan.player.liveview.LiveViewActivity;
import com.vallevan.player.managers.MCFileManager;
import com.vallevan.player.managers.MCPreferenceManager;
import com.vallevan.player.models.CameraEntity;
import com.vallevan.player.models.CameraSettingEntity;
import com.vallevan.player.models.GCMEntity;
import com.vallevan.player.models.IOTEntity;
import com.vallevan.player.register.RegisterCamActivity;
import com.vallevan.utils.DateUtils;
import com.vallevan.utils.Utility;
import com.github.clans.fab.FloatingActionButtonL;
import com.github.clans.fab.FloatingActionMenu;
import com.github.clans.fab.FloatingActionMenuL;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Locale;

import object.p2pipcam.nativecaller.NativeCaller;

import org.apache.http.Header;

/**
 * NativeCaller's callback context is set to this activity for slots 0, 1 and 2 in both onCreate
 * and onResume. The public CallBack_* methods below run on whatever thread calls them, so work
 * that touches views goes through PPPPMsgHandler.
 */
public class MainActivity extends Activity {

    private ListView listView;
    private DataAdapter listAdapter;
    /**
     * Shared with DataAdapter: initCameraList hands this very list to the adapter, so later
     * updates change it in place (requestLogin empties and refills it) and then call
     * notifyDataSetChanged. Assigning a new list here after the adapter exists would leave the
     * adapter showing the old one.
     */
    private ArrayList<CameraEntity> cameraEntities = new ArrayList<>();
    /**
     * Sensors from login; a row shows the sensors whose iotLink equals its camera's idx, and rows
     * whose iotType is neither 1 nor -1 show those with iotLink 0. initCameraList replaces this
     * with the intent extra, so it is null when the intent carries none.
     */
    private ArrayList<IOTEntity> iotEntities = new ArrayList<>();

    /**
     * Intent extra keys for the two lists passed by the launching screen; the same camera_list
     * text is used literally when the camera list is forwarded to the sensor registration and
     * sensor edit screens.
     */
    public static final String CAMERA_LIST_NAME = "camera_list";
    public static final String IOT_LIST_NAME = "iot_list";

    private ProgressBar pbLoading;

    /**
     * Message code posted by CallBack_Snapshot after a new thumbnail has been stored; the handler
     * only redraws the list for it.
     */
    private final int SNAPSHOT = 200;

    /**
     * Position in cameraEntities of the camera last tapped or chosen for a privacy prompt; the
     * live-view timeout result and the 1005 privacy reply act on this index, and a deletion made
     * in live view resets it to 0.
     */
    private int selectedIndex; //선택된 프리뷰뷰 인덱스
    private StartPPPPTask startPPPPTask; //시작 클래스
    /**
     * Only the latest task of each kind is kept; onDestroy cancels the stop task, while the start
     * task reference is just overwritten by each new start.
     */
    private StopPPPPTask stopPPPPTask; //종료 클래스

    MCPreferenceManager manager;

    Utility util;

    private GCMEntity gcmEntity;

    public boolean logout_status = false;
    public boolean snapshotStatus = false;

    /**
     * Registration and device ids from the launching intent, forwarded to the settings screen and
     * sent again with every requestLogin.
     */
    String device_id;
    String regid;
    /**
     * Serial number of a camera to open without a tap, taken from the push extras; gcmConnect
     * compares it with each camera whose row is bound at status 2.
     */
    String serial_num = "";
    /**
     * MAC of a sensor named by a push; gcmConnect turns it into the serial number of the camera
     * that sensor is linked to.
     */
    String iot_mac = "";
    /**
     * When the intent sets register_mode, onCreate goes straight to camera registration after
     * starting up.
     */
    boolean register_mode = false;

    FloatingActionMenu menuRed;
    FloatingActionMenuL menu_main;
    FloatingActionButtonL menu_sub_cam, menu_sub_sensor;

    /**
     * Shared by both floating sub-buttons: each starts its registration flow and then closes the
     * menu, which also hides the dimming layer through the toggle listener set in onCreate.
     */
    View.OnClickListener actionMainMenuButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.menu_sub_cam:
                    registerCam();

                    if (menu_main.isOpened()) {
                        menu_main.close(true);
                    }
                    break;

                case R.id.menu_sub_sensor:
                    registerSensor();

                    if (menu_main.isOpened()) {
                        menu_main.close(true);
                    }
                    break;
            }
        }
    };

    /**
     * Setup order matters: views, the callback context and the spinner are ready before
     * initCameraList builds the adapter, and the adapter exists before StartPPPPTask runs, because
     * status and snapshot callbacks update rows through listAdapter.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        manager = MCPreferenceManager.getInstance(getApplicationContext());

        util = Utility.getInstance(this);

        isOnPaused = false;

        // Keeps the display awake while this activity's window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        regid = getIntent().getStringExtra("reg_id");
        device_id = getIntent().getStringExtra("device_id");

        if(getIntent().getStringExtra("gcm_sn") != null) {
            serial_num = getIntent().getStringExtra("gcm_sn");
        }

        if(getIntent().getStringExtra("iot_mac") != null) {
            iot_mac = getIntent().getStringExtra("iot_mac");
        }

        // A parcelable push entity wins over the plain gcm_sn and iot_mac extras because it is
        // applied after them; a field it leaves null keeps the earlier value.
        gcmEntity = getIntent().getParcelableExtra("gcm_entity");
        if(gcmEntity != null && gcmEntity.getSerialNumber() != null) {
            serial_num = gcmEntity.getSerialNumber();
        }
        if(gcmEntity != null && gcmEntity.getIotMac() != null) {
            iot_mac = gcmEntity.getIotMac();
        }

        register_mode = getIntent().getBooleanExtra("register_mode", false);

        //초기화
        NativeCaller.PPPPSetCallbackContext(this, 0);
        NativeCaller.PPPPSetCallbackContext(this, 1);
        NativeCaller.PPPPSetCallbackContext(this, 2);

        // Needed before any task runs: StartPPPPTask, requestSetting, requestLogin and the handler
        // all toggle this spinner.
        pbLoading = (ProgressBar) findViewById(R.id.pbLoading);

        setCustomActionBar();

        //add cam button
        ImageButton img_fab = (ImageButton) findViewById(R.id.fab);
        // The plain add button starts camera registration directly, without going through the
        // floating menu.
        img_fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                registerCam();
            }
        });


        menu_main = (FloatingActionMenuL) findViewById(R.id.menu_main);
        menu_main.setImageResource(R.drawable.mc_floating_plus_sel);
        menu_main.showMenuButton(true);

        menu_main.setOnMenuToggleListener(new FloatingActionMenuL.OnMenuToggleListener() {
            @Override
            public void onMenuToggle(boolean opened) {
                // The dimming layer behind the menu is visible only while the menu is open;
                // tapping it (next listener) closes the menu and so hides the layer again.
                if(opened == false) {
                    ((RelativeLayout)findViewById(R.id.layout_float_menu_bg)).setVisibility(View.GONE);
                } else {
                    ((RelativeLayout)findViewById(R.id.layout_float_menu_bg)).setVisibility(View.VISIBLE);
                }
            }
        });

        ((RelativeLayout)findViewById(R.id.layout_float_menu_bg)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (menu_main.isOpened()) {
                    menu_main.close(true);
                }
            }
        });


        menu_sub_sensor = (FloatingActionButtonL) findViewById(R.id.menu_sub_sensor);
        menu_sub_cam = (FloatingActionButtonL) findViewById(R.id.menu_sub_cam);

        menu_sub_sensor.setLabelColors(0,0,0);
        menu_sub_cam.setLabelColors(0,0,0);

        menu_sub_sensor.setOnClickListener(actionMainMenuButtonListener);
        menu_sub_cam.setOnClickListener(actionMainMenuButtonListener);

        // One margin value and one LayoutParams object are made here and shared by every
        // page-indicator dot that PagerAdapterClass adds to sensor pages.
        iot_list_page_indicator_margin = getResources().getDimensionPixelOffset(R.dimen.iot_list_page_indicator_margin);

        iot_list_page_indicator_lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        iot_list_page_indicator_lp.setMargins(iot_list_page_indicator_margin, iot_list_page_indicator_margin, iot_list_page_indicator_margin, iot_list_page_indicator_margin);


        //카메라 리스트, iot 리스트 불러오기
        Intent intent = getIntent();
        // initCameraList below reads the same two extras again and also builds the adapter.
        this.cameraEntities = intent.getParcelableArrayListExtra(CAMERA_LIST_NAME);
        this.iotEntities = intent.getParcelableArrayListExtra(IOT_LIST_NAME);

        if(this.cameraEntities == null) {
            initCameraList();
        }

        // Finds the list view, turns a missing camera list into an empty one and installs the
        // adapter; this has to happen before connecting because status and snapshot callbacks
        // update rows through listAdapter.
        initCameraList();

        //쓰레드 시작
        if (cameraEntities.size() > 0) {
            startPPPPThread2();
        }

        //IOT센서값 수신용 브로드캐스트 리시버
        IntentFilter iotSensorIF = new IntentFilter("com.vallevan.player.iot.action.IOTSenserReceive.MainActivity");
        // The receiver accepts only broadcasts from senders holding the app's C2D_MESSAGE
        // permission; onDestroy unregisters it.
        registerReceiver(iotSensorReceiver, iotSensorIF, com.vallevan.player.Manifest.permission.C2D_MESSAGE, null);

        // registerCam stops the connections started just above before opening registration, or
        // shows the permission or location prompt instead.
        if(register_mode) {
            registerCam();
        }
    }

    /**
     * Answers whether the permission is held right now. Below API 23 permissions are granted at
     * install time, so it answers true without checking; on newer systems a missing permission
     * opens the system request with requestCode and answers false, so the caller stops and the
     * user has to try again after granting.
     */
    private boolean checkPermission(String permission, int requestCode) {
        if(Build.VERSION.SDK_INT >= 23) {
            // Check if the permission is already granted
            int permissionCheck = PermissionChecker.checkSelfPermission(this, permission);

            if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                // Request the permission; the caller retries later
                ActivityCompat.requestPermissions(this, new String[]{permission},
                        requestCode);
                return false;
            }
        } else {
            return true;
        }
    }

    /**
     * Starts door-sensor registration after three gates: coarse location permission, Wi-Fi
     * switched on, and on API 26 or later an enabled GPS provider, whose absence shows the dialog
     * that opens location settings (keycode 1). All camera connections are stopped before the
     * registration screen opens, and its result (request 2011) logs in again to reload the lists.
     */
    private void registerSensor() {
        if(!checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION, 3)) {
            return;
        }

        ConnectivityManager manager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        boolean isWifi = mWifi.isConnectedOrConnecting();

        // Wi-Fi is only switched on here; nothing waits for it to connect before continuing.
        if (!isWifi) {
            WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
            wifiManager.setWifiEnabled(true);
        }

        if(Build.VERSION.SDK_INT >= 26) {
            final LocationManager locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);

            if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                alertShow(getResources().getString(R.string.edit_location_on), 1);

                return;
            }
        }

        // Stops all cameras in the background; the stop and the launch of the next screen happen
        // side by side, nothing waits for the task to end.
        stopPPPPTask = new MainActivity.StopPPPPTask(true);
        stopPPPPTask.execute();

        Intent intent = new Intent(this, RegisterIotDoorStep1Activity.class);
        // The camera list goes along under the literal key camera_list, the same text as
        // CAMERA_LIST_NAME.
        intent.putExtra("camera_list", cameraEntities);
        this.startActivityForResult(intent, 2011);
    }

    /**
     * Same gates as registerSensor, then stops every camera connection and opens camera
     * registration with request 2001; onActivityResult answers that code with a fresh login
     * whatever the result code, so a newly added camera appears and gets connected.
     */
    private void registerCam() {
        if(!checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION, 3)) {
            return;
        }

        ConnectivityManager manager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        boolean isWifi = mWifi.isConnectedOrConnecting();

        if (!isWifi) {
            WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
            wifiManager.setWifiEnabled(true);
        }

        if(Build.VERSION.SDK_INT >= 26) {
            final LocationManager locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);

            if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                alertShow(getResources().getString(R.string.edit_location_on), 1);

                return;
            }
        }

        stopPPPPTask = new MainActivity.StopPPPPTask(true);
        stopPPPPTask.execute();

        startActivityForResult(new Intent(this, RegisterCamActivity.class), 2001);
    }

    private LinearLayout alpha;
    private AlertDialog.Builder gcmAlert;
    Dialog alertDialog;

    /**
     * Hides the back area and wires the visible controls: the settings button opens the app
     * settings screen with reg_id and device_id (request 3000, answered by a relogin or a logout),
     * and the right-hand area logs out.
     */
    private void setCustomActionBar() {
        LinearLayout layout_left = (LinearLayout) findViewById(R.id.layout_back);
        LinearLayout layout_right = (LinearLayout) findViewById(R.id.layout_logout);

        layout_left.setVisibility(View.GONE);
        layout_right.setVisibility(View.VISIBLE);

        ImageButton btn_title = (ImageButton) findViewById(R.id.btn_title);

        ImageButton btn_setting = (ImageButton) findViewById(R.id.btn_setting);

        btn_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, AppSettingActivity.class);

                intent.putExtra("reg_id", regid);
                intent.putExtra("device_id", device_id);

                startActivityForResult(intent, 3000);
            }
        });

        layout_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestLogout();
            }
        });
    }

    /**
     * Creates and runs a new StartPPPPTask on each call when there is at least one camera.
     * AsyncTask.execute runs tasks one after another, so a start requested while a StopPPPPTask is
     * still running waits for it to finish.
     */
    private void startPPPPThread2() {
        if (cameraEntities == null || cameraEntities.isEmpty())
            return;

        this.startPPPPTask = new StartPPPPTask();
        this.startPPPPTask.execute();
    }

    /**
     * Opens the camera a push named, once its row is bound at status 2 (getView calls this for
     * each such row). If a sensor MAC came with the push, the first sensor with that MAC decides:
     * when its iotLink equals this camera's idx, serial_num becomes this camera's serial. Example:
     * iot_mac A1 matches a sensor with iotLink 7, so the row for camera idx 7 takes that camera's
     * serial and checkedCamera opens it.
     */
    public void gcmConnect(int pos) {
        // Set once checkedCamera launches live view; while it is set, rebinding rows cannot open
        // live view again.
        if (connect_try == true) {
            return;
        }

        CameraEntity camera_entity = cameraEntities.get(pos);

        if(!iot_mac.equals("")) {
            for (int i = 0; i < iotEntities.size(); i++) {
                if(iotEntities.get(i).getIotMac().equals(iot_mac)) {
                    if(iotEntities.get(i).getIotLink() == Integer.parseInt(camera_entity.getIdx())) {
                        serial_num = camera_entity.getSerialNumber();
                    }

                    // Only the first sensor with the MAC is looked at, whether or not it is linked
                    // to this camera.
                    break;
                }
            }
        }

        if (serial_num.equals(camera_entity.getSerialNumber())) {
            checkedCamera(pos);
        }
    }

    /**
     * Decides what a tap on a camera does. Status 2 with the settings reply received
     * (P2PMsgReceived, set in the 265/1000 handler case) opens live view with request 5000, after
     * checking on API 23+ that this app may draw overlays; if not, it shows the dialog leading to
     * the overlay permission screen. Status 6 starts a new connection round; any other status does
     * nothing.
     */
    private void checkedCamera(int pos) {
        final CameraEntity camera_entity = cameraEntities.get(pos);

        MCApplication.getInstance().isPrivacyMode(camera_entity.getDid());

        // Stored even when live view does not open, so later code that uses selectedIndex acts on
        // this camera.
        selectedIndex = pos;

        if (camera_entity.getStatus() == 2 && camera_entity.getP2PMsgReceived()) {
            if(Build.VERSION.SDK_INT >= 23 && !Settings.canDrawOverlays(MainActivity.this)) {
                alertShow(getResources().getString(R.string.edit_overlay_on), 2);
                return;
            }

            connect_try = true;
            Intent intent = new Intent(this, LiveViewActivity.class);
            intent.putExtra("camera_entity", camera_entity);
            intent.putExtra("iot_list", iotEntities);

            startActivityForResult(intent, 5000);
        } else if (camera_entity.getStatus() == 6) {
            startPPPPThread2();
        }
    }

    /**
     * Shows a one-button information popup built from w_popup; a new dialog is created on every
     * call and kept in alertDialog only so that its buttons can dismiss it.
     */
    @SuppressWarnings("ResourceType")
    private void alertShow(String message) {
        if (alertDialog != null) {
            alertDialog = null;
        }

        RelativeLayout inflateLayout = null;

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflateLayout = (RelativeLayout) inflater.inflate(R.layout.w_popup, null, false);

        TextView txt_title = (TextView) inflateLayout.findViewById(R.id.txt_title);
        TextView txt_message = (TextView) inflateLayout.findViewById(R.id.txt_message);

        Button btn_confirm = (Button) inflateLayout.findViewById(R.id.btn_confirm);
        ImageButton btn_close = (ImageButton) inflateLayout.findViewById(R.id.btn_close);

        txt_title.setText(R.string.app_name);
        txt_message.setText(message);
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

        builder.setView(inflateLayout); // 커스텀 다이얼로그를 등록
        alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Same popup, but the confirm button also opens a settings screen chosen by keycode: 1 opens
     * location source settings, 2 opens the overlay permission screen for this package with
     * request code 5, which onActivityResult has no case for; other keycodes only dismiss.
     */
    @SuppressWarnings("ResourceType")
    private void alertShow(String message, final int keycode) {
        if (alertDialog != null) {
            alertDialog = null;
        }

        RelativeLayout inflateLayout = null;

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflateLayout = (RelativeLayout) inflater.inflate(R.layout.w_popup, null, false);

        TextView txt_title = (TextView) inflateLayout.findViewById(R.id.txt_title);
        TextView txt_message = (TextView) inflateLayout.findViewById(R.id.txt_message);

        Button btn_confirm = (Button) inflateLayout.findViewById(R.id.btn_confirm);
        ImageButton btn_close = (ImageButton) inflateLayout.findViewById(R.id.btn_close);

        txt_title.setText(R.string.app_name);
        txt_message.setText(message);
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
                if(keycode == 1) {
                    Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    startActivity(intent);
                } else if(keycode == 2) {
                    Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                    startActivityForResult(intent, 5);
                }

                alertDialog.dismiss();
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setView(inflateLayout); // 커스텀 다이얼로그를 등록
        alertDialog = builder.create();
        alertDialog.show();
    }

    private View listHeaderView;

    /**
     * 맨 처음 뜨는 화면
     */
    private void addHeaderView() {
        // Keeps at most one header in step with the camera list: when the list is empty, an old
        // header is removed and a fresh add-camera placeholder is inflated whose tap starts camera
        // registration; when cameras exist, the header is removed. Errors while building the
        // header are printed and otherwise ignored.
        if((cameraEntities == null || cameraEntities.size() == 0) ) {
            try {
                if(listView.getHeaderViewsCount() > 0) {
                    listView.removeHeaderView(listHeaderView);
                }

                listHeaderView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.camera_list_item_footer_layout, listView, false);
                listView.addHeaderView(listHeaderView);

                listHeaderView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.d("ipcam", "click header view");

                        MainActivity.this.registerCam();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            if(listView != null) {
                if(listView.getHeaderViewsCount() > 0) {
                    listView.removeHeaderView(listHeaderView);
                }
            }
        }
    }

    private void initCameraList() {
        listView = (ListView) findViewById(R.id.listView);

        Intent intent = getIntent();

        cameraEntities = intent.getParcelableArrayListExtra(CAMERA_LIST_NAME);
        iotEntities= intent.getParcelableArrayListExtra(IOT_LIST_NAME);

        // An empty list rather than null, so the adapter, the size checks and later in-place
        // refills all work on a real object.
        if(cameraEntities == null) {
            cameraEntities = new ArrayList<>();
        }

        // Add Item
        if(cameraEntities == null || cameraEntities.size() == 0) {
            addHeaderView();
        }

        // The adapter keeps this same ArrayList; see cameraEntities for why it is changed in place
        // from here on.
        listAdapter = new DataAdapter(MainActivity.this, R.layout.w_listitem, cameraEntities);
        listView.setAdapter(listAdapter);

        View view;

        LayoutInflater inflater = getLayoutInflater();
        view = inflater.inflate(R.layout.w_list_footer, null, false);

        listView.addFooterView(view);

        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        // The notice is read off the main thread and shown when it has arrived.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String noticeTxt = "";

                try {
                    URL url = new URL(System.getProperty("vallevan.notice", "https://www.notice-server.example") + getResources().getString(R.string.notice_url));
                    BufferedReader in = new BufferedReader(
                            new InputStreamReader(url.openStream()));

                    String inputLine;
                    int cnt = 0;
                    // Lines are joined with a newline between them, so the lines a and b become
                    // a\nb.
                    while ((inputLine = in.readLine()) != null) {
                        if (cnt != 0) {
                            noticeTxt += "\n";
                        }

                        noticeTxt += inputLine;

                        cnt++;
                    }

                    // A response of exactly one line counts as no notice: a lone Hello becomes an
                    // empty string, and noticeAlert shows nothing for it.
                    if (cnt == 1) noticeTxt = "";

                } catch (IOException e) {
                    e.printStackTrace();
                }

                // Returned even after a read error: the text gathered before the error, or an
                // empty string if the connection could not be opened.
                return noticeTxt;
            }

            @Override
            protected void onPostExecute(String noticeTxt) {
                // The activity may have started finishing while the download ran; no dialog is
                // shown then.
                if (isFinishing()) {
                    return;
                }

                // A notice version of 0 means no notice. Otherwise the notice is shown when the
                // user never confirmed one, or when the confirmed version differs from the current
                // one: saved 3 and current 4 clear the flag and show it, and confirming then
                // stores 4.
                if(MCApplication.getInstance().getNotice() != 0) {
                    if(manager.getNoticeCheck() == false) {
                        noticeAlert(noticeTxt);
                    } else {
                        int getSaveNoticeVer = manager.getSaveNoticeVer();
                        int getNoticeVer = MCApplication.getInstance().getNotice();

                        if (getSaveNoticeVer != getNoticeVer) {
                            manager.setNoticeCheck(false);

                            noticeAlert(noticeTxt);
                        }
                    }
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @SuppressWarnings("ResourceType")
    private void noticeAlert(String noticeTxt) {
        if(noticeTxt.equals("")) {
            return;
        }

        // Built only on the first call; later calls show the cached dialog, whose message is still
        // the text from that first call.
        if (noticeDialog == null) {
            Display newDisplay = getWindowManager().getDefaultDisplay();
            Point sizeNew = new Point();
            newDisplay.getSize(sizeNew);

            RelativeLayout inflateLayout = null;

            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            inflateLayout = (RelativeLayout) inflater.inflate(R.layout.w_popup, listView, false);

            TextView txt_title = (TextView) inflateLayout.findViewById(R.id.txt_title);
            TextView txt_message = (TextView) inflateLayout.findViewById(R.id.txt_message);

            Button btn_confirm = (Button) inflateLayout.findViewById(R.id.btn_confirm);
            ImageButton btn_close = (ImageButton) inflateLayout.findViewById(R.id.btn_close);

            txt_title.setText(getResources().getString(R.string.notice));
            txt_message.setText(noticeTxt);
            txt_message.setMovementMethod(new ScrollingMovementMethod());
            txt_message.setMaxLines(200);
            txt_message.setVerticalScrollBarEnabled(true);
            // Caps the message at half the screen height so long notices scroll inside the dialog.
            txt_message.setMaxHeight(sizeNew.y / 2);
            btn_confirm.setText(R.string.notice_end);

            btn_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    noticeDialog.dismiss();
                }
            });

            btn_confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Confirming stores the current version and the confirmed flag, so the check
                    // in initCameraList skips this notice until the version changes; the close
                    // button only hides it for now.
                    manager.setSaveNoticeVer(MCApplication.getInstance().getNotice());
                    manager.setNoticeCheck(true);

                    noticeDialog.dismiss();
                }
            });

            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setView(inflateLayout); // 커스텀 다이얼로그를 등록
            // Not cancelable, so back or an outside tap cannot dismiss it; only the two buttons
            // can.
            builder.setCancelable(false);
            noticeDialog = builder.create();
        }

        noticeDialog.show();
    }

    Dialog noticeDialog;
    Dialog closeDialog;

    /**
     * Back never leaves directly: it shows a confirmation built once and cached in closeDialog.
     * Confirming finishes the activity and then kills the app's whole process, so everything
     * running in it ends at once; closing only hides the dialog.
     */
    @Override
    public void onBackPressed() {
        if (closeDialog == null) {
            RelativeLayout inflateLayout = null;

            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            inflateLayout = (RelativeLayout) inflater.inflate(R.layout.w_popup, listView, false);

            TextView txt_title = (TextView) inflateLayout.findViewById(R.id.txt_title);
            TextView txt_message = (TextView) inflateLayout.findViewById(R.id.txt_message);

            Button btn_confirm = (Button) inflateLayout.findViewById(R.id.btn_confirm);
            ImageButton btn_close = (ImageButton) inflateLayout.findViewById(R.id.btn_close);

            txt_title.setText(R.string.app_name);
            txt_message.setText(getResources().getString(R.string.end_message));
            btn_confirm.setText(R.string.ok);

            btn_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeDialog.dismiss();
                }
            });

            btn_confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeDialog.dismiss();
                    MainActivity.this.finish();

                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            });

            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
            builder.setView(inflateLayout); // 커스텀 다이얼로그를 등록
            closeDialog = builder.create();
        }

        closeDialog.show();
    }

    /**
     * Stops every camera connection in the background, opens LoginActivity with logout_mode set
     * and finishes this screen; onDestroy then also stops each camera and unregisters the sensor
     * receiver.
     */
    private void requestLogout() {
        stopPPPPTask = new StopPPPPTask(true);
        stopPPPPTask.execute();

        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra("logout_mode", true);
        this.startActivity(intent);
        this.finish();
    }

    boolean connect_try = false;

    /**
     * Request codes 3000 (settings), 2001 (camera registration), 2011 (sensor registration) and
     * 6101 (sensor edit) are handled alike whatever the result: with no user idx left the user is
     * logged out, otherwise the stored name and password log in again, which reloads both lists
     * and reconnects. Codes 6000 (camera edit) and 5000 (live view) update the matching camera in
     * place instead.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.d("hsj", "onActivityResult");

        switch (requestCode) {
            case 3000:
                MCApplication instance = MCApplication.getInstance();
                if(TextUtils.isEmpty(instance.getUserIDX())) {
                    requestLogout();

                } else {
                    String id = instance.getUserName();
                    String pwd = instance.getUserPassword();

                    requestLogin(id, pwd);
                }

                break;
            case 2001:
                 instance = MCApplication.getInstance();
                if(TextUtils.isEmpty(instance.getUserIDX())) {
                    requestLogout();

                } else {
                    String id = instance.getUserName();
                    String pwd = instance.getUserPassword();

                    requestLogin(id, pwd);
                }

                break;
            case 2011:
                instance = MCApplication.getInstance();
                if(TextUtils.isEmpty(instance.getUserIDX())) {
                    requestLogout();

                } else {
                    String id = instance.getUserName();
                    String pwd = instance.getUserPassword();

                    requestLogin(id, pwd);
                }

                break;
            case 6101:
                instance = MCApplication.getInstance();
                if(TextUtils.isEmpty(instance.getUserIDX())) {
                    requestLogout();

                } else {
                    String id = instance.getUserName();
                    String pwd = instance.getUserPassword();

                    requestLogin(id, pwd);
                }

                break;
            case 6000:
                if (resultCode == Activity.RESULT_OK) {
                    // Cameras are matched by idx and only the first match is changed. A deletion
                    // removes the row and then shows the add-camera header or reconnects the rest;
                    // a rename copies the new name and reconnects.
                    CameraEntity entity = data.getParcelableExtra("camera_entity");

                    boolean is_delete = data.getBooleanExtra("is_delete", false);

                    for (int i = 0; i< cameraEntities.size(); i++) {
                        CameraEntity camera_entity = cameraEntities.get(i);

                        if(camera_entity.getIdx().equals(entity.getIdx()) == true) {
                            if (is_delete) {
                                cameraEntities.remove(i);
                                listAdapter.notifyDataSetChanged();

                                if (cameraEntities.isEmpty()) {
                                    addHeaderView();
                                } else {
                                    startPPPPThread2();
                                }

                                break;
                            } else {
                                camera_entity.setName(entity.getName());
                                listAdapter.notifyDataSetChanged();

                                startPPPPThread2();

                                break;
                            }
                        }
                    }
                } else {
                    // Any result other than RESULT_OK just starts a new connection round.
                    startPPPPThread2();
                }

                break;
            case 5000:
                Log.e("","onactivityforresult REQUEST_CODE_LIVE_VIEW");
                if (resultCode == Activity.RESULT_OK) {
                    Log.e("","onactivityforresult REQUEST_CODE_LIVE_VIEW step2");
                    // A live-view timeout puts the selected camera back to status 0, which its row
                    // shows as connecting with the loading animation, and returns without reading
                    // the returned camera.
                    boolean timeout_error = data.getBooleanExtra("timeout_error", false);

                    if(timeout_error == true) {
                        Log.d("timeouterror", "error!!!!!!!!");
                        CameraEntity camera_entity1 = cameraEntities.get(this.selectedIndex);

                        if (camera_entity1 != null) {
                            camera_entity1.setStatus(0);
                            listAdapter.notifyDataSetChanged();
                        }

                        return;
                    }

                    // Otherwise cameras are matched by did: a deletion removes the row and resets
                    // selectedIndex to 0, and any other return copies back the name and privacy
                    // setting changed in live view, without reconnecting.
                    CameraEntity entity = data.getParcelableExtra("camera_entity");
                    Log.e("","onactivityforresult REQUEST_CODE_LIVE_VIEW step3");
                    if(entity != null) {
                        Log.e("","onactivityforresult REQUEST_CODE_LIVE_VIEW step4 entity did : " + entity.getDid());
                        boolean is_delete = data.getBooleanExtra("is_delete", false);

                        for (int i = 0; i< cameraEntities.size(); i++) {
                            if(cameraEntities.get(i).getDid().equals(entity.getDid()) == true) {
                                if (is_delete) {
                                    selectedIndex = 0;

                                    cameraEntities.remove(i);
                                    listAdapter.notifyDataSetChanged();

                                    if (cameraEntities.isEmpty()) {
                                        addHeaderView();
                                    } else {
                                        startPPPPThread2();
                                    }

                                    break;
                                } else {
                                    cameraEntities.get(i).setName(entity.getName());
                                    cameraEntities.get(i).setPrivacy(entity.getPrivacy());
                                    listAdapter.notifyDataSetChanged();

                                    break;
                                }
                            }
                        }
                    }
                }

                break;
        }

    }

    /**
     * Shows the spinner, initialises the native library, waits 500 ms and then asks each camera
     * not yet at status 2 to connect. onPostExecute hides the spinner once the requests are sent,
     * not when cameras come online; their states arrive later through PPPPMsgHandler.
     */
    public class StartPPPPTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            NativeCaller.Init();

            try {
                // An interrupt only cuts the wait short; connecting still follows.
                Thread.sleep(500);

            } catch (InterruptedException e) {

            }

            StartCameraPPPP();
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pbLoading.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            pbLoading.setVisibility(View.GONE);
        }
    }


    /**
     * Stops connections in the background. With stopall every camera is stopped; without it,
     * cameras not at status 2 are stopped and started again. Every caller in this class passes
     * true, and any exception during the stop is swallowed.
     */
    private class StopPPPPTask extends AsyncTask<Void, Void, Void> {

        boolean stopall = false;

        public StopPPPPTask(boolean stopall) {
            this.stopall = stopall;
        }

        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                Thread.sleep(10);

                if (stopall)
                    StopAllCameraPPPP();
                else
                    StopCameraPPPP();

            } catch (Exception ex) {

            }

            return null;
        }

        protected void onPostExecute(Void result) {
            Log.d("ipcam", "MainActivity StopPPPPTask 종료");
        }

        protected void onCancelled() {
            super.onCancelled();
        }

    }

    /**
     * Requests a fresh snapshot from every camera; each reply reaches CallBack_Snapshot. Items
     * come from listAdapter.getItem, which indexes the same list as cameraEntities. Called on
     * every onResume, so returning to this screen refreshes the thumbnails.
     */
    private void getThumbnails() {
        Log.e("","call getThumbnails " + cameraEntities.size());
        if (cameraEntities == null || cameraEntities.size() <= 0)
            return;

        for (int i = 0; i < cameraEntities.size(); i++) {
            NativeCaller.PPPPSendToCamera(listAdapter.getItem(i).getDid(), "snapshot.cgi".getBytes(), 4000);
        }
    }

    /**
     * Runs on the StartPPPPTask thread. Every camera is marked busy and requests go out 100 ms
     * apart; cameras already at status 2 are not started again, so with three cameras of which one
     * is online, two requests go out over about 300 ms.
     */
    private void StartCameraPPPP() { //해당장비 PPPP시작
        // The size is read once, so the loop relies on no camera being removed while it runs.
        int len = cameraEntities.size();
        CameraEntity entity;

        for (int i = 0; i < len; i++) {
            entity = cameraEntities.get(i);
            entity.setBusy(true);

            try {
                Thread.sleep(100);
            } catch (Exception ex) {

            }

            if (entity.getStatus() != 2)
                StartPPPP(entity.getDid(), "admin", "");
        }
    }

    /**
     * Restarts connections that are not online: each camera not at status 2 is stopped, given 300
     * ms, and started again if its status is still not 2.
     */
    private void StopCameraPPPP() { //해당장비 PPPP중지
        int len = cameraEntities.size();
        CameraEntity entity;

        for (int i = 0; i < len; i++) {
            entity = cameraEntities.get(i);

            if (entity.getStatus() != 2) {
                NativeCaller.StopPPPP(entity.getDid());

                try {
                    Thread.sleep(300);
                } catch (Exception ex) {

                }

                // Checked again because a status message handled during the 300 ms wait may have
                // moved the camera to 2.
                if (entity.getStatus() != 2)
                    StartPPPP(entity.getDid(), "admin", "");
            }
        }
    }

    /**
     * Stops every camera regardless of status, 300 ms apart, so four cameras take about 1.2 s; the
     * status fields are left as they were.
     */
    private void StopAllCameraPPPP() { //모든장비 PPPP중지
        int len = cameraEntities.size();
        for (int i = 0; i < len; i++) {
            NativeCaller.StopPPPP(cameraEntities.get(i).getDid());

            try {
                Thread.sleep(300);
            } catch (Exception ex) {

            }
        }
    }



    /**
     * Walks every network interface and keeps the last non-loopback IPv4 address found, so with
     * two such interfaces the one enumerated later wins. Answers N/A when there is none or when
     * the interfaces cannot be listed.
     */
    public String getLocalIpAddress() {
        String ip = "N/A";
        try {
            Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces();
            while (en.hasMoreElements()) {
                NetworkInterface intf = en.nextElement();
                Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();
                while (enumIpAddr.hasMoreElements()) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()
                            && (inetAddress instanceof Inet4Address)) {
                        ip = inetAddress.getHostAddress().toString();
                    }
                }
            }
        } catch (SocketException ex) {
            Log.e("ipcam", "getLocalIpAddress Exception:" + ex.toString());
        }

        Log.d("ipcam", "LocalIP : " + ip);
        return ip;
    }

    /**
     * Starts a P2P session with one camera, passing its did and credentials, a fixed server string
     * and this device's local IPv4 address from getLocalIpAddress. StartCameraPPPP and
     * StopCameraPPPP always use the user admin; the log line repeats the server string.
     */
    public void StartPPPP(String did, String user, String pwd) {
        Log.d("ipcam", "StartPPPP did " + did + " user " + user + " server SVLXPEHXIEHUIBIAEEPFLMAOLOHWENIHHYEHEOSQELEKPALPEGLKEIHZEJERGLGSNLGDNVHUKFJVGQGHHAEEGFGRGP-$$");
        NativeCaller.StartPPPP(
                did,
                user,
                pwd,
                "SVLXPEHXIEHUIBIAEEPFLMAOLOHWENIHHYEHEOSQELEKPALPEGLKEIHZEJERGLGSNLGDNVHUKFJVGQGHHAEEGFGRGP-$$",
                getLocalIpAddress());
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Teardown order: cancel a pending stop task, drop every queued handler message so none runs
     * against this finished activity, stop each camera's session on the main thread and mark it
     * status 6, then unregister the sensor receiver after super.onDestroy.
     */
    @Override
    protected void onDestroy() {
        if (stopPPPPTask != null)
            stopPPPPTask.cancel(true);

        PPPPMsgHandler.removeCallbacksAndMessages(null);

        for(CameraEntity entity : cameraEntities) {
            NativeCaller.StopPPPP(entity.getDid());
            // Status 6 is the value checkedCamera answers with a new connection round.
            entity.setStatus(6);
        }

        super.onDestroy();

        //IOT센서값 수신용 브로드캐스트 리시버 해제
        if(iotSensorReceiver != null) {
            unregisterReceiver(iotSensorReceiver);
        }

        Log.d("ipcam", "MainActivity onDestory()");
    }

    /**
     * Handles a camera reaching status 2: sets the first camera with this did to 2, shows the
     * spinner and sends it p2p_msg.cgi. The spinner stays until a later status message or a
     * 265/1000 message hides it, and only the 265/1000 case sets the P2PMsgReceived flag that
     * checkedCamera needs before opening live view.
     */
    private void requestSetting(String did) {
        for (CameraEntity entity : cameraEntities) {
            Log.e("ipcam", "did222==" + entity.getDid());

            if (entity.getDid().equals(did)) {
                Log.e("ipcam", "did333==" + did);

                entity.setStatus(2);
                pbLoading.setVisibility(View.VISIBLE);

                Log.e("ipcam", "MainActivity requestSetting cmd " + "p2p_msg.cgi");
                NativeCaller.PPPPSendToCamera(entity.getDid(), "p2p_msg.cgi".getBytes(), 1000);

                return;
            }
        }
    }

    /**
     * Stores a status on the first camera with this did without redrawing; the handler calls it
     * right after stopping that camera's session.
     */
    private void requestNotSetting(String did, int status) {
        for (CameraEntity entity : cameraEntities) {
            if (entity.getDid().equals(did)) {
                entity.setStatus(status);

                return;
            }
        }
    }

    /**
     * True when any camera with this did is at status 2.
     */
    public boolean isOnLine(String did) {
        for (CameraEntity entity : cameraEntities) {
            if (entity.getDid().equals(did) && entity.getStatus() == 2) {
                return true;
            }
        }

        return false;
    }

    /**
     * Logs in again and, on success, rebuilds both lists from the response; a network failure only
     * hides the spinner and shows a toast.
     */
    private void requestLogin(final String id, final String pwd) {
        pbLoading.setVisibility(View.VISIBLE);

        HttpManager.requestLogin(new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                pbLoading.setVisibility(View.GONE);

                // The ids and credentials are saved before parsing; if parseLoginResponse then
                // fails, only the spinner is hidden and the lists stay as they were.
                MCApplication.getInstance().setRegId(regid);
                MCApplication.getInstance().setDeviceId(device_id);

                MCPreferenceManager.getInstance(getApplicationContext()).setSaveId(id);
                MCPreferenceManager.getInstance(getApplicationContext()).setSavePw(pwd);

                ArrayList<CameraEntity> cameraList = new ArrayList<>();
                ArrayList<IOTEntity> iotList = new ArrayList<>();

                Log.d("login", "response " + new String(responseBody));

                StringBuilder userIdx = new StringBuilder();
                StringBuilder push = new StringBuilder();
                StringBuilder notice = new StringBuilder();

                if (ResponseParser.parseLoginResponse(responseBody, cameraList, userIdx, push, notice, new StringBuilder(), iotList)) {
                    String strUserIdx = userIdx.toString();

                    if (!TextUtils.isEmpty(strUserIdx)) {
                        MCApplication.getInstance().setUserIDX(strUserIdx);
                    }

                    String strPush = push.toString();

                    // Push is on only for the value 1: 1 enables it, 0 or a non-number such as x
                    // disables it, and an empty value leaves the current setting.
                    if (!TextUtils.isEmpty(strPush)) {
                        int pushValue;

                        try {
                            pushValue = Integer.parseInt(strPush);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                            pushValue = 0;
                        }

                        if (pushValue == 1) {
                            MCApplication.getInstance().setPush(true);
                        } else {
                            MCApplication.getInstance().setPush(false);
                        }
                    }

                    String strNotice = notice.toString();

                    // Stores the notice version read by the notice check in initCameraList; an
                    // empty value keeps the previous one.
                    if (!TextUtils.isEmpty(strNotice)) {
                        MCApplication.getInstance().setNotice(Integer.parseInt(strNotice));
                    }

                    // removeAll on the list itself empties it while keeping the object the adapter
                    // holds; the new entries are then copied in.
                    cameraEntities.removeAll(cameraEntities);
                    iotEntities.removeAll(iotEntities);

                    for (int i = 0; i < cameraList.size(); i++) {
                        cameraEntities.add(cameraList.get(i));
                    }

                    for (int i = 0; i < iotList.size(); i++) {
                        iotEntities.add(iotList.get(i));
                    }

                    // The header is updated before the redraw so the placeholder appears or
                    // disappears to match the new list, and then the new cameras are connected.
                    addHeaderView();
                    listAdapter.notifyDataSetChanged();

                    startPPPPThread2();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                pbLoading.setVisibility(View.GONE);

                Toast.makeText(getApplicationContext(), R.string.network_check_login, Toast.LENGTH_SHORT).show();
            }
        }, id, pwd, regid, device_id, Utility.getInstance(getApplicationContext()).getLocaleLanguage());
    }

    /**
     * Packs a connection status report into a handler message (what = type, msgparam = param, did)
     * so the list and views are updated on the main thread; type 0 is the status case
     * handleMessage acts on.
     */
    private void PPPPMsgNotify(String did, int type, int param) {
        Log.d("ipcam", "MainActivity PPPPMsgNotify did:" + did + " type:" + type + " param:" + param);

        Bundle bd = new Bundle();
        Message msg = PPPPMsgHandler.obtainMessage();
        msg.what = type;

        bd.putInt("msgparam", param);
        bd.putString("did", did);

        msg.setData(bd);
        PPPPMsgHandler.sendMessage(msg);
    }

    /**
     * P2P 메세지 처리용 Handler
     */
    private Handler PPPPMsgHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            Bundle bd = msg.getData();

            int msgtype = msg.what;
            // Writes the activity-wide did field, not a local, and every case below reads it.
            did = bd.getString("did");

            Log.e("ipcam", "did==" + did + " msgType=" + msgtype);

            switch (msgtype) {
                case 0: {
                    // Status report: the spinner is hidden for any status before the camera is
                    // looked up.
                    int msgParam = bd.getInt("msgparam");

                    Log.e("ipcam", "did==" + did + " msgParam=" + msgParam);

                    pbLoading.setVisibility(View.GONE);

                    // UpdataCameraStatus answers true whenever the did is in the list, even if the
                    // status did not change, so a repeated status still redraws and re-runs the
                    // steps below.
                    if (listAdapter.UpdataCameraStatus(did, msgParam)) {
                        listAdapter.notifyDataSetChanged();

                        // Status 2 triggers the settings request that makes the camera openable.
                        if (msgParam == 2) {
                            Log.e("ipcam", "did111==" + did + " msgParam=" + msgParam);
                            requestSetting(did);
                        }

                        // connection could not be kept: stop and remember the status
                        if (msgParam == 5 || msgParam == 3 || msgParam == 6 || msgParam == 7 || msgParam == 8) {
                            // Status 4 is not in this set, so its session is left running.
                            // Example: status 5 gives the disconnected overlay and stops the
                            // session, and a tap on that row then does nothing in checkedCamera;
                            // only status 6 makes a tap reconnect.
                            NativeCaller.StopPPPP(did);
                            requestNotSetting(did, msgParam);
                        }
                    }

                    break;
                }
                case 12345:
                    // Redraw only.
                    listAdapter.notifyDataSetChanged();
                    break;
                case SNAPSHOT:
                    // The bitmap was already stored by CallBack_Snapshot; only the redraw happens
                    // here.
                    listAdapter.notifyDataSetChanged();
                    break;
                case 264: {
                    // Only the exact text privacy=on turns privacy on; any other non-empty text
                    // turns it off. The app-wide privacy map and the first camera with this did
                    // are updated, and the redraw blurs or unblurs its thumbnail.
                    String p2p_msg = bd.getString("msg_from_camera");

                    if (TextUtils.isEmpty(p2p_msg) == false) {
                        MCApplication.getInstance().addPrivacyMode(did, p2p_msg.equals("privacy=on"));

                        for (CameraEntity camera_entity : cameraEntities) {
                            if(camera_entity.getDid().equals(did) == true) {
                                if(p2p_msg.equals("privacy=on")) {
                                    camera_entity.setPrivacy(1);
                                } else {
                                    camera_entity.setPrivacy(0);
                                }

                                break;
                            }
                        }
                        Log.e("ipcam", "MainActivity CallBack_RecvFromCamera did:PRIVACY_MODE_MSG_IDPRIVACY_MODE_MSG_IDPRIVACY_MODE_MSG_IDPRIVACY_MODE_MSG_ID");

                        listAdapter.notifyDataSetChanged();
                    }

                    break;
                }
                case 1000:
                // Settings reply: a message that does not parse is ignored (the spinner is already
                // hidden). Otherwise the app-wide maps get the privacy flag, the frame rates of
                // streams 1 and 2 and an invalid-SD-card flag for size -1, and the first camera
                // with this did is marked as having received the reply, which lets checkedCamera
                // open it.
                case 265: {

                    pbLoading.setVisibility(View.GONE);

                    String setting_msg = bd.getString("msg_from_camera");

                    if(TextUtils.isEmpty(setting_msg) == false) {
                        CameraSettingEntity entity = ResponseParser.parseCameraSettingResponse(setting_msg);

                        if(entity == null) {
                            return;
                        }

                        MCApplication.getInstance().addPrivacyMode(did, entity.isPrivacy());

                        MCApplication.getInstance().addStreamFps(did, 1, entity.getFPS(1));
                        MCApplication.getInstance().addStreamFps(did, 2, entity.getFPS(2));
                        MCApplication.getInstance().addInvalidSdcard(did, entity.getSdcardSize() == -1 ? true : false);

                        for (CameraEntity camera_entity : cameraEntities) {
                            if(camera_entity.getDid().equals(did) == true) {
                                camera_entity.setP2PMsgReceived(true);
                                listAdapter.notifyDataSetChanged();

                                break;
                            }
                        }
                    }

                    break;
                }
                // Privacy status already reduced to privacy=on or privacy=off by
                // CallBack_RecvFromCamera and applied like case 264. requestPrivacy is cleared and
                // the spinner hidden even when the message is empty.
                case 1005: {

                    String revc_msg = bd.getString("msg_from_camera");

                    if(TextUtils.isEmpty(revc_msg) == false) {
                        MCApplication.getInstance().addPrivacyMode(did, revc_msg.equals("privacy=on"));

                        for (CameraEntity camera_entity : cameraEntities) {
                            if(camera_entity.getDid().equals(did) == true) {
                                if(revc_msg.equals("privacy=on")) {
                                    camera_entity.setPrivacy(1);
                                } else {
                                    camera_entity.setPrivacy(0);
                                }

                                break;
                            }
                        }

                        listAdapter.notifyDataSetChanged();

                        //프라이버시 요청상태일 경우 다시 상태체크하여 온라인상태일때 바로 접속처리
                        if(did.equals(requestDID)) {
                            checkedCamera(selectedIndex);
                        }
                    }

                    requestPrivacy = false;

                    pbLoading.setVisibility(View.GONE);

                    break;
                }
            }
        }

    };

    /**
     * Camera id of the message being handled; written at the top of handleMessage.
     */
    private String did;

    boolean isOnPaused = false;
    boolean isReqListAgain = false;

    /**
     * Takes the native callback context back for slots 0 to 2 and asks every camera for a new
     * snapshot, so thumbnails refresh each time this screen comes back to the foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.e("hsj","onResume");
        NativeCaller.PPPPSetCallbackContext(this, 0);
        NativeCaller.PPPPSetCallbackContext(this, 1);
        NativeCaller.PPPPSetCallbackContext(this, 2);

        getThumbnails();
    }

    @Override
    protected void onPause() {
        super.onPause();

        isOnPaused = true;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private class DataAdapter extends BaseAdapter {

        private int layoutId;
        private ArrayList<CameraEntity> arrayList;
        private Context context;
        private LayoutInflater layoutInflater;

        public DataAdapter(Context c, int id, ArrayList<CameraEntity> list) {
            context = c;
            layoutId = id;
            arrayList = list;
            layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return arrayList.size();
        }

        @Override
        public CameraEntity getItem(int pos) {
            return arrayList.get(pos);
        }

        @Override
        public long getItemId(int pos) {
            return pos;
        }

        public ArrayList<CameraEntity> getObjects() {
            return this.arrayList;
        }

        @Override
        public View getView(final int pos, View v, ViewGroup parent) {
            Point point = getDisplaySize();

            if (v == null) {
                v = layoutInflater.inflate(layoutId, parent, false);
                // Heights are set at inflation from the screen width: 1080 px wide gives 1080 * 9
                // / 16 = 607 px. Recycled rows get their total height set again below according to
                // iotType.
                v.getLayoutParams().height = point.x * 9 / 16; // '16' Aspect Ratio
                viewHolder = new ViewHolder();
                viewHolder.layout_item = (RelativeLayout) v.findViewById(R.id.layout_item);
                viewHolder.ivSnapshot = (ImageView) v.findViewById(R.id.img_thumb);
                viewHolder.img_thumb_overlay = (ImageView) v.findViewById(R.id.img_thumb_overlay);
                viewHolder.img_thumb_privacy = (ImageView) v.findViewById(R.id.img_thumb_privacy);
                viewHolder.ivLock = (ImageView) v.findViewById(R.id.img_lock);
                viewHolder.tvName = (TextView) v.findViewById(R.id.txt_title);
                viewHolder.btnStatus = (Button) v.findViewById(R.id.btn_live);
                viewHolder.img_live_loading = (ImageView) v.findViewById(R.id.img_live_loading);
                viewHolder.btnStatus.setFocusable(false);

                viewHolder.img_window1 = (ImageView) v.findViewById(R.id.img_window1);
                viewHolder.img_window2 = (ImageView) v.findViewById(R.id.img_window2);
                viewHolder.img_door = (ImageView) v.findViewById(R.id.img_door);
                viewHolder.layout_iot = (RelativeLayout)v.findViewById(R.id.layout_iot);
                viewHolder.pager_iot = (ViewPager)v.findViewById(R.id.pager_iot);

                int padding = getResources().getDimensionPixelOffset(R.dimen.list_item_left_padding);

                viewHolder.tvName.setPadding(padding, 0, 0, 0);

                viewHolder.ibMore = (ImageButton) v.findViewById(R.id.btn_more);
                viewHolder.ibMore.setFocusable(false);
                viewHolder.ibMore.setClickable(false);
                // The frame animation is set as the background so getBackground can be cast to
                // AnimationDrawable further down.
                viewHolder.img_live_loading.setBackgroundResource(R.drawable.camera_list_anim);

                viewHolder.layout_item.getLayoutParams().height = point.x * 9 / 16;
                viewHolder.ivSnapshot.getLayoutParams().height = point.x * 9 / 16;
                viewHolder.img_thumb_overlay.getLayoutParams().height = point.x * 9 / 16;



                v.setTag(viewHolder);

            } else {
                viewHolder = (ViewHolder) v.getTag();
            }

            // Every bind starts in the connecting look; statuses other than 0 and 1 replace it
            // below.
            viewHolder.btnStatus.setVisibility(View.GONE);
            viewHolder.img_live_loading.setVisibility(View.VISIBLE);

            AnimationDrawable frameAnimation = (AnimationDrawable) viewHolder.img_live_loading.getBackground();
            frameAnimation.start();

            final CameraEntity entity = arrayList.get(pos);

            // The sensor strip height is the sensor artwork's height plus 30%: a 200 px bitmap
            // gives 200 + 60 = 260 px. The bitmap is decoded on every bind only to measure it.
            Bitmap iot_device_bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.iot_list_model);
            int add_height = iot_device_bitmap.getHeight();

            float add_height_per = (float)(add_height * 0.3);

            final int addPxHeight = (int)(add_height + add_height_per);
            final int imagePxHeight = point.x * 9 / 16;

            // iotType 1 is a camera with its linked sensors below (a 607 px image and 260 px strip
            // make an 867 px row); -1 is camera only; any other value is a sensor strip only,
            // holding the sensors whose iotLink is 0.
            if(entity.getIotType() == 1) {
                v.getLayoutParams().height = imagePxHeight + addPxHeight;
                viewHolder.layout_item.getLayoutParams().height = imagePxHeight;
                viewHolder.layout_iot.getLayoutParams().height = addPxHeight;

                viewHolder.layout_item.setVisibility(View.VISIBLE);
                viewHolder.layout_iot.setVisibility(View.VISIBLE);

                ArrayList<IOTEntity> selectedIotEntities = new ArrayList<>();

                for(int i=0; i<iotEntities.size(); i++) {
                    String iot_link = String.valueOf(iotEntities.get(i).getIotLink());

                    // Linked sensors are those whose iotLink, as text, equals this camera's idx.
                    if(entity.getIdx().equals(iot_link)) {
                        selectedIotEntities.add(iotEntities.get(i));
                    }
                }


                viewHolder.pager_iot.setAdapter(new PagerAdapterClass(getApplicationContext(), selectedIotEntities));
                viewHolder.pager_iot.setOnPageChangeListener(vpListener);
                // selectedModelPostion is one value for the whole list, so the page last swiped in
                // any row is where every pager starts on its next bind; ViewPager clamps it for
                // rows with fewer sensors.
                viewHolder.pager_iot.setCurrentItem(selectedModelPostion);
            } else if(entity.getIotType() == -1) {
                v.getLayoutParams().height = imagePxHeight;
                viewHolder.layout_item.getLayoutParams().height = imagePxHeight;
                viewHolder.layout_item.setVisibility(View.VISIBLE);
                viewHolder.layout_iot.setVisibility(View.GONE);
            } else {
                v.getLayoutParams().height = addPxHeight;
                viewHolder.layout_iot.getLayoutParams().height = addPxHeight;


                viewHolder.layout_item.setVisibility(View.GONE);
                viewHolder.layout_iot.setVisibility(View.VISIBLE);

                ArrayList<IOTEntity> selectedIotEntities = new ArrayList<>();

                for(int i=0; i<iotEntities.size(); i++) {
                    if(iotEntities.get(i).getIotLink() == 0) {
                        selectedIotEntities.add(iotEntities.get(i));
                    }
                }

                viewHolder.pager_iot.setAdapter(new PagerAdapterClass(getApplicationContext(), selectedIotEntities));
                viewHolder.pager_iot.setOnPageChangeListener(vpListener);
                viewHolder.pager_iot.setCurrentItem(selectedModelPostion);
            }


            final int status = entity.getStatus();
            boolean visibility_more = false;
            String statusString = "";
            int textColor = Color.parseColor("#fefefe");
            int overlay_visibility = View.GONE;

            // Model names containing h210, in any letter case, get the alternative name
            // background.
            if (entity.getModel().toLowerCase(Locale.getDefault()).contains("h210")) { // set diff background for h210 and other model
                viewHolder.tvName.setText(entity.getName());
                viewHolder.tvName.setBackgroundResource(R.drawable.camera_bt2);
            } else {
                viewHolder.tvName.setText(entity.getName());
                viewHolder.tvName.setBackgroundResource(R.drawable.camera_bt);
            }


            viewHolder.ibMore.setEnabled(true);

            // Statuses 0 and 1 keep the loading animation; 2 shows the live button and may open
            // the camera through gcmConnect; 3 to 8 and any other value show the disconnected text
            // and the thumbnail overlay.
            switch (status) {
                case 0:
                    statusString = getString(R.string.mc_pppp_status_connecting);
                    break;
                case 1:
                    statusString = getString(R.string.mc_pppp_status_connecting);
                    break;
                case 2:
                    statusString = getString(R.string.mc_pppp_status_online_new) + " >";

                    visibility_more = true;
                    // Calling gcmConnect while binding means a camera named by a push opens as
                    // soon as its row is drawn at status 2.
                    gcmConnect(pos);
                    break;
                case 3:
                    statusString = getString(R.string.mc_pppp_status_disconnect_new);
                    visibility_more = true;
                    overlay_visibility = View.VISIBLE;
                    break;
                case 4:
                    statusString = getString(R.string.mc_pppp_status_disconnect_new);
                    visibility_more = true;
                    overlay_visibility = View.VISIBLE;
                    break;
                case 5:
                    statusString = getString(R.string.mc_pppp_status_disconnect_new);
                    visibility_more = true;
                    overlay_visibility = View.VISIBLE;
                    break;
                case 6:
                    statusString = getString(R.string.mc_pppp_status_disconnect_new);
                    visibility_more = true;
                    overlay_visibility = View.VISIBLE;
                    break;
                case 7:
                    statusString = getString(R.string.mc_pppp_status_disconnect_new);
                    visibility_more = true;
                    overlay_visibility = View.VISIBLE;
                    break;
                case 8:
                    statusString = getString(R.string.mc_pppp_status_disconnect_new);
                    visibility_more = true;
                    overlay_visibility = View.VISIBLE;
                    break;
                default:
                    statusString = getString(R.string.mc_pppp_status_disconnect_new);
                    visibility_more = true;
                    overlay_visibility = View.VISIBLE;
                    break;
            }

            // Only statuses 0 and 1 leave visibility_more false, so only they keep the animation;
            // every other status stops it and shows the button.
            if(status != 2 && visibility_more == false) {
                viewHolder.btnStatus.setVisibility(View.GONE);
                viewHolder.img_live_loading.setVisibility(View.VISIBLE);
            } else {
                frameAnimation.stop();
                viewHolder.img_live_loading.setVisibility(View.GONE);
                viewHolder.btnStatus.setVisibility(View.VISIBLE);
            }

            if (status == 2) {
                viewHolder.btnStatus.setBackgroundResource(R.drawable.live_bt_01);
            } else {
                viewHolder.btnStatus.setBackgroundResource(R.drawable.live_bt_02);
            }

            viewHolder.btnStatus.setText(statusString);
            viewHolder.btnStatus.setTextColor(textColor);
            viewHolder.img_thumb_overlay.setVisibility(overlay_visibility);

            // An icon is shown for each of the three device names that is not empty, and its
            // picture tells opened from closed.
            if(entity.getIotDevName1().equals("")) {
                viewHolder.img_window1.setVisibility(View.GONE);
            } else {
                viewHolder.img_window1.setVisibility(View.VISIBLE);
            }

            if(entity.getIotDevName2().equals("")) {
                viewHolder.img_window2.setVisibility(View.GONE);
            } else {
                viewHolder.img_window2.setVisibility(View.VISIBLE);
            }

            if(entity.getIotDevName3().equals("")) {
                viewHolder.img_door.setVisibility(View.GONE);
            } else {
                viewHolder.img_door.setVisibility(View.VISIBLE);
            }

            if(entity.isIotDevOpened1()) {
                viewHolder.img_window1.setImageResource(R.drawable.iot_window_opened_sm_01);
            } else {
                viewHolder.img_window1.setImageResource(R.drawable.iot_window_closed_sm_01);
            }

            if(entity.isIotDevOpened2()) {
                viewHolder.img_window2.setImageResource(R.drawable.iot_window_opened_sm_02);
            } else {
                viewHolder.img_window2.setImageResource(R.drawable.iot_window_closed_sm_02);
            }

            if(entity.isIotDevOpened3()) {
                viewHolder.img_door.setImageResource(R.drawable.iot_door_opened_sm);
            } else {
                viewHolder.img_door.setImageResource(R.drawable.iot_door_closed_sm);
            }

            // Thumbnail source, in order: the bitmap from the last snapshot callback, the did.jpg
            // file saved by saveBmpToSDcard, then the bg_box placeholder. With privacy on, the
            // image is blurred at radius 25; when blur gives null (API 16 and below) the snapshot
            // is hidden and the privacy image shown.
            final Bitmap bmp = entity.getBmp();
            final boolean isPrivacy = (entity.getPrivacy() == 1 ? true : false);

            if (bmp != null) {
                if (isPrivacy == true) {
                    Bitmap blurbmp = blur(MainActivity.this, bmp, 25);

                    if (blurbmp != null) {
                        viewHolder.ivSnapshot.setImageBitmap(blurbmp);
                        viewHolder.ivSnapshot.setVisibility(View.VISIBLE);
                        viewHolder.img_thumb_privacy.setVisibility(View.GONE);
                    } else {
                        viewHolder.ivSnapshot.setVisibility(View.INVISIBLE);
                        viewHolder.img_thumb_privacy.setVisibility(View.VISIBLE);
                    }
                } else {
                    viewHolder.ivSnapshot.setImageBitmap(bmp);
                    viewHolder.ivSnapshot.setVisibility(View.VISIBLE);
                    viewHolder.img_thumb_privacy.setVisibility(View.GONE);
                }
            } else {
                Bitmap image = BitmapFactory.decodeFile(MCFileManager.getThumbnailPath(getApplicationContext()) + "/" + entity.getDid() + ".jpg");

                if (image == null) {
                    viewHolder.ivSnapshot.setImageResource(R.drawable.bg_box);
                } else {
                    if (isPrivacy == true) {
                        image = blur(MainActivity.this, image, 25);
                    }

                    if (image != null) {
                        viewHolder.ivSnapshot.setImageBitmap(image);
                        viewHolder.ivSnapshot.setVisibility(View.VISIBLE);
                        viewHolder.img_thumb_privacy.setVisibility(View.GONE);
                    } else {
                        viewHolder.ivSnapshot.setVisibility(View.INVISIBLE);
                        viewHolder.img_thumb_privacy.setVisibility(View.VISIBLE);
                    }
                }
            }

            if (isPrivacy == true) {
                viewHolder.ivLock.setVisibility(View.VISIBLE);
            } else {
                viewHolder.ivLock.setVisibility(View.GONE);
            }

            // The more button opens the camera edit screen (request 6000); with privacy on it asks
            // for the account password first through MoreViewAlert.
            viewHolder.ibMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isPrivacy) {
                        MoreViewAlert(entity);
                    } else {
                        CameraEntity camera_entity = cameraEntities.get(pos);

                        Intent intent = new Intent(MainActivity.this, EditCameraActivity.class);
                        intent.putExtra("camera_entity", camera_entity);

                        startActivityForResult(intent, 6000);
                    }
                }
            });

            // The status button opens the camera through checkedCamera; with privacy on it asks
            // for the password whatever the status.
            viewHolder.btnStatus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isPrivacy) {
                        selectedIndex = pos;
                        privacyOffAlert(entity.getDid(), entity);
                    } else {
                        checkedCamera(pos);
                    }
                }
            });

            // A tap on the row does the same, except that with privacy on the prompt appears only
            // once the camera is at status 2 and has answered the settings request.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isPrivacy) {
                        if (status == 2 && entity.getP2PMsgReceived()) {
                            selectedIndex = pos;

                            privacyOffAlert(entity.getDid(), entity);
                        }
                    } else {
                        checkedCamera(pos);
                    }
                }
            });

            return v;
        }

        /**
         * Holder of the row being bound; kept as a field but used only within one getView call.
         */
        private ViewHolder viewHolder;

        /**
         * Records the page chosen in any row's sensor pager; showCurrentPageIndicator does
         * nothing, since each page draws its own dots in instantiateItem.
         */
        private ViewPager.OnPageChangeListener vpListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                selectedModelPostion =  position;

                listAdapter.showCurrentPageIndicator();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        };

        private class ViewHolder {
            ImageView img_live_loading;
            RelativeLayout layout_item;
            ImageView ivSnapshot, ivLock, img_thumb_privacy, img_thumb_overlay;
            TextView tvName;
            Button btnStatus;
            ImageButton ibMore;
            ImageView img_window1, img_window2, img_door;
            RelativeLayout layout_iot;
            ViewPager pager_iot;
        }

        @SuppressLint("NewApi")
        @TargetApi(17)
        public Bitmap blur(Context context, Bitmap image, float blurRadius) {
            // RenderScript does not support on old APIs (before API 17=4.2)
            if(Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                Bitmap result = image.copy(image.getConfig(), true);

                RenderScript rs = RenderScript.create(context);

                Allocation input = Allocation.createFromBitmap(rs, image, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
                Allocation output = Allocation.createTyped(rs, input.getType());

                ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));

                script.setRadius(blurRadius);
                script.setInput(input);
                script.forEach(output);

                output.copyTo(result);

                return result;
            }

            return null;
        }

        /**
         * Sets the status of the camera with this did in cameraEntities and then in the adapter's
         * list; since both are normally the same object, the second loop finds it already set.
         * Answers true when the did is in the adapter's list, changed or not, and false otherwise;
         * synchronized on the adapter.
         */
        public boolean UpdataCameraStatus(String deviceId, int status) {
            synchronized (this) {
                CameraEntity entity2;

                int len2 = MainActivity.this.cameraEntities.size();

                for (int j = 0; j < len2; j++) {
                    entity2 = MainActivity.this.cameraEntities.get(j);

                    if (!deviceId.equals(entity2.getDid()))
                        continue;

                    if (entity2.getStatus() == status)
                        break;

                    entity2.setStatus(status);
                    break;
                }

                int len = arrayList.size();

                CameraEntity entity;

                for (int i = 0; i < len; i++) {
                    entity = arrayList.get(i);

                    if (deviceId.equals(entity.getDid())) {
                        if (entity.getStatus() == status)
                            return true;

                        entity.setStatus(status);

                        return true;
                    }
                }
            }

            return false;
        }

        /**
         * Stores the snapshot on the first camera with this did and writes it to storage on the
         * calling thread; answers false when no camera has that did, in which case nothing is
         * saved.
         */
        public boolean UpdateCameraImage(String deviceId, Bitmap bitmap) {
            synchronized (this) {
                Log.e("",deviceId + "UpdateCameraImage");

                CameraEntity entity;
                int len = MainActivity.this.cameraEntities.size();

                for (int i = 0; i < len; i++) {
                    entity = MainActivity.this.cameraEntities.get(i);

                    if (entity.getDid().equals(deviceId)) {
                        entity.setBmp(bitmap);
                        saveBmpToSDcard(deviceId, bitmap);

                        return true;
                    }
                }
            }

            return false;
        }

        public void showCurrentPageIndicator() {
        }
    }

    /**
     * Writes the thumbnail as a JPEG at quality 100 to did.jpg in the thumbnail directory,
     * replacing an older file; getView reads it when a camera has no bitmap in memory. Errors are
     * printed and otherwise ignored.
     */
    private void saveBmpToSDcard(String did, Bitmap bitmap) {
        String image_name = did + ".jpg";
        File outputFile;
        FileOutputStream foutput;
        String filePath = MCFileManager.getThumbnailPath(getApplicationContext());

        try {
            outputFile = new File(filePath, image_name);

            foutput = new FileOutputStream(outputFile);

            if (bitmap.compress(Bitmap.CompressFormat.JPEG, 100, foutput)) {
                foutput.flush();
                foutput.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * While true, privacyOffAlert shows nothing; the 1005 handler case clears it.
     */
    boolean requestPrivacy = false;

    /**
     * Camera a privacy request is for; a 1005 message for this did makes the handler retry
     * checkedCamera on selectedIndex.
     */
    String requestDID = "";

    Dialog privacyDialog = null;
    CameraEntity privacyEntity, moreEntity; // the camera the reused dialog is shown for

    /**
     * The dialog is created once and reused; privacyEntity is set on every call, so the shared
     * confirm button always opens the camera passed last. The typed text is compared with the
     * logged-in user's password: a match opens live view (request 5000) and clears the box, a
     * mismatch shows a toast and keeps the text.
     */
    private void privacyOffAlert(String did, final CameraEntity entity) { //프라이버시 해제시 패스워드 입력 팝업
        if (requestPrivacy == true)
            return;

        if (privacyDialog == null){

            RelativeLayout inflateLayout = null;

            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            inflateLayout = (RelativeLayout) inflater.inflate(R.layout.w_popup_privacy, null, false);

            TextView txt_title = (TextView) inflateLayout.findViewById(R.id.txt_title);
            final EditText passwordBox = (EditText) inflateLayout.findViewById(R.id.box_email);

            Button btn_confirm = (Button) inflateLayout.findViewById(R.id.btn_confirm);
            ImageButton btn_close = (ImageButton) inflateLayout.findViewById(R.id.btn_close);

            txt_title.setText(R.string.privacy_mode_title);

            btn_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    privacyDialog.dismiss();
                }
            });

            btn_confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissed before the check, so after a wrong password the user taps the
                    // camera again.
                    privacyDialog.dismiss();

                    if(MCApplication.getInstance().getUserPassword().equals(passwordBox.getText().toString()) == true) {
                        Intent intent = new Intent(MainActivity.this, LiveViewActivity.class);
                        intent.putExtra("camera_entity", privacyEntity);
                        intent.putExtra("iot_list", iotEntities);

                        startActivityForResult(intent, 5000);

                        passwordBox.setText("");
                    } else {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.privacy_mode_off_failed), Toast.LENGTH_SHORT).show();
                    }
                }
            });

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(inflateLayout); // 커스텀 다이얼로그를 등록
            privacyDialog = builder.create();

        }

        privacyEntity = entity;
        privacyDialog.show();
    }

    Dialog moreDialog = null;
    private int selectedModelPostion = 0;

    /**
     * Full display size in pixels; getView takes its width for the 16:9 row height.
     */
    private Point getDisplaySize() {
        Display newDisplay = getWindowManager().getDefaultDisplay();
        Point sizeNew = new Point();
        newDisplay.getSize(sizeNew);

        return sizeNew;
    }

    /**
     * Password gate in front of the camera edit screen for privacy cameras. Built once like the
     * privacy dialog but cached separately; moreEntity is updated on each call and opened with
     * request 6000 on a matching password, and the box is not cleared afterwards.
     */
    private void MoreViewAlert(final CameraEntity entity) {
        if (moreDialog == null){

            RelativeLayout inflateLayout = null;

            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            inflateLayout = (RelativeLayout) inflater.inflate(R.layout.w_popup_privacy, null, false);

            TextView txt_title = (TextView) inflateLayout.findViewById(R.id.txt_title);
            final EditText passwordBox = (EditText) inflateLayout.findViewById(R.id.box_email);

            Button btn_confirm = (Button) inflateLayout.findViewById(R.id.btn_confirm);
            ImageButton btn_close = (ImageButton) inflateLayout.findViewById(R.id.btn_close);

            txt_title.setText(R.string.privacy_mode_title);

            btn_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    moreDialog.dismiss();
                }
            });

            btn_confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    moreDialog.dismiss();

                    if(MCApplication.getInstance().getUserPassword().equals(passwordBox.getText().toString()) == true) {
                        Intent intent = new Intent(MainActivity.this, EditCameraActivity.class);
                        intent.putExtra("camera_entity", moreEntity);

                        startActivityForResult(intent, 6000);
                    } else {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.privacy_mode_off_failed), Toast.LENGTH_SHORT).show();
                    }
                }
            });

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(inflateLayout); // 커스텀 다이얼로그를 등록
            moreDialog = builder.create();

        }

        moreEntity = entity;
        moreDialog.show();
    }

    public void CallBack_PlayBackEvent(String deviceID, String recFileName,
                                       String event, String param, int playFilePosition) {
    }

    public void CallBack_PlayFileInfo(String deviceID, String position, String fileCount, String startTime, int endTime, int frameIndex, int width, int height, int totaltime) {
    }

    /**
     * Receives raw replies from a camera. The bytes are decoded with the default charset and
     * trimmed, and four message types are forwarded to PPPPMsgHandler: 264, 265 and 1000 as text,
     * and 1005 reduced here to privacy=on or privacy=off. Other types and null payloads are
     * dropped; size is only logged.
     */
    public void CallBack_RecvFromCamera(String did, byte[] msg_from_camera, int size, int msgType) {
        if(msg_from_camera == null) {
            Log.d("ipcam", "MainActivity CallBack_RecvFromCamera msg_from_camera == null");

            return;
        }

        String msg = new String(msg_from_camera);

        Log.e("ipcam", "MainActivity CallBack_RecvFromCamera did: " + did + " msg:" + msg.trim() + " len:" + size + " msg_id:" + msgType);

        if(msgType == 264) {
            Log.e("ipcam", "MainActivity CallBack_RecvFromCamera did: " + did + " msg:" + msg.trim() + " len:" + size + " msg_id:" + msgType);

            Bundle bd = new Bundle();
            Message msgObject = PPPPMsgHandler.obtainMessage();

            msgObject.what = msgType;

            bd.putString("did", did);
            bd.putString("msg_from_camera", msg.trim());

            msgObject.setData(bd);
            PPPPMsgHandler.sendMessage(msgObject);
        } else if(msgType == 1000) {
            Bundle bd = new Bundle();
            Message msgObject = PPPPMsgHandler.obtainMessage();

            msgObject.what = msgType;

            bd.putString("did", did);
            bd.putString("msg_from_camera", msg.trim());

            msgObject.setData(bd);
            PPPPMsgHandler.sendMessage(msgObject);
        } else if(msgType == 1005) {
            // Parsed from the untrimmed text; a reply that does not parse sends nothing, so the
            // handler neither clears requestPrivacy nor hides the spinner for it.
            CameraSettingEntity entity = ResponseParser.parseCameraSettingResponse(msg);

            if(entity == null) {
                return;
            }

            String privacyMsg = "";

            if(entity.isPrivacy() == true) {
                privacyMsg = "privacy=on";
            } else {
                privacyMsg = "privacy=off";
            }

            Bundle bd = new Bundle();
            Message msgObject = PPPPMsgHandler.obtainMessage();

            msgObject.what = msgType;

            bd.putString("did", did);
            bd.putString("msg_from_camera", privacyMsg);

            msgObject.setData(bd);
            PPPPMsgHandler.sendMessage(msgObject);
        } else if(msgType == 265) {
            Bundle bd = new Bundle();
            Message msgObject = PPPPMsgHandler.obtainMessage();

            msgObject.what = msgType;

            bd.putString("did", did);
            bd.putString("msg_from_camera", msg.trim());

            msgObject.setData(bd);
            PPPPMsgHandler.sendMessage(msgObject);
        }
    }

    private void CallBack_H264Data(String did, byte[] data, int type, int length) {
    }

    private void AudioData(byte[] data, int length) {
    }

    private void VideoData(String param, byte[] data, int length, int videoWidth, int videoHeight, int flag, int timeStamp, int videoFPS, int videoBPS) {
    }

    /**
     * Decodes the first len bytes as an image; data that does not decode is logged and ignored. On
     * success UpdateCameraImage stores and saves the bitmap on this thread, and only the redraw is
     * posted to the handler.
     */
    public void CallBack_Snapshot(String did, byte[] data, int len) {
        Log.e("ipcam","CallBack_Snapshot did " + did + " msg_len " + len);
        Bitmap bmp = null;

        bmp = BitmapFactory.decodeByteArray(data, 0, len);

        Log.e("ipcam","CallBack_Snapshot did : " + did);

        if (bmp == null) {
            Log.e("ipcam","bmp can't be decode...");
            return;
        }

        if (listAdapter.UpdateCameraImage(did, bmp)) {
            PPPPMsgHandler.sendEmptyMessage(SNAPSHOT);
        }
    }

    /**
     * Pages of one row's sensor pager, one per sensor in the list it was built with; each page is
     * a view added to the pager directly, and isViewFromObject compares it by identity.
     */
    private class PagerAdapterClass extends PagerAdapter
    {
        private LayoutInflater mInflater;
        private ArrayList<IOTEntity> iotList;

        public PagerAdapterClass(Context c, ArrayList<IOTEntity> selectedIotList){
            super();
            mInflater = (LayoutInflater)c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            iotList = selectedIotList;
        }

        @Override
        public int getCount()
        {
            return iotList.size();
        }

        @Override
        public Object instantiateItem(ViewGroup pager, final int position)
        {
            // Inflated without a parent because the pager adds it itself further down.
            View v = mInflater.inflate(R.layout.pager_iot_list_item, null);

            TextView name = (TextView) v.findViewById(R.id.txt_title_iot);
            TextView status = (TextView) v.findViewById(R.id.txt_status_iot_door);
            ImageView img_status = (ImageView) v.findViewById(R.id.img_iot_status);
            TextView date = (TextView) v.findViewById(R.id.txt_date_iot);
            ImageView img_battery = (ImageView) v.findViewById(R.id.img_battery_iot);
            TextView txt_battery = (TextView) v.findViewById(R.id.txt_battery_iot);
            TextView txt_version_iot = (TextView) v.findViewById(R.id.txt_version_iot);

            LinearLayout pageIndicator = (LinearLayout)v.findViewById(R.id.layout_home_page_indicator);

            LinearLayout layout_btn_more = (LinearLayout)v.findViewById(R.id.btn_more);
            ImageButton img_btn_more = (ImageButton)v.findViewById(R.id.img_more);

            final IOTEntity iotEntity = iotList.get(position);

            name.setText(iotEntity.getIotName());

            // Battery levels 0 to 4 pick an icon; any other level gives 0 and hides icon and text.
            // Levels 0 and 1 read as low: level 1 shows the battery_1 icon with the low text,
            // level 7 shows neither.
            int battery_resid = getCurrentBattery(iotEntity.getIotBattery());

            if(battery_resid == 0) {
                img_battery.setVisibility(View.INVISIBLE);
                txt_battery.setVisibility(View.INVISIBLE);
            } else {
                img_battery.setImageResource(battery_resid);
                img_battery.setVisibility(View.VISIBLE);
                txt_battery.setVisibility(View.VISIBLE);
            }

            if(iotEntity.getIotBattery() == 0 || iotEntity.getIotBattery() == 1) {
                txt_battery.setText(R.string.iot_list_text_door_battery_low);
            } else {
                txt_battery.setText(R.string.iot_list_text_door_battery_ok);
            }

            txt_version_iot.setText("v" + iotEntity.getIotVersion());

            // Value 0 shows the opened text and icon; every other value shows closed.
            if(iotEntity.getIotValue() == 0) {
                status.setText(getString(R.string.iot_list_text_door_opened));

                img_status.setImageResource(R.drawable.iot_list_door_status_on);
            } else {
                status.setText(getString(R.string.iot_list_text_door_closed));

                img_status.setImageResource(R.drawable.iot_list_door_status_off);
            }

            date.setText(DateUtils.getUTCDateTime("yyyy-MM-dd HH:mm:ss", getString(R.string.date_format_iot_list), iotEntity.getIotLastUpdateTime()));

            // Dots are rebuilt on each instantiate: one per sensor with this page's dot on, so
            // page 1 of 3 gives off, on, off; a single sensor gets none. Every dot shares the
            // LayoutParams made in onCreate.
            if(pageIndicator.getChildCount() > 0) {
                pageIndicator.removeAllViews();
            }

            final int indicatorCount = getCount();

            if(pageIndicator!=null && indicatorCount > 1) {
                for(int i=0; i<indicatorCount; i++) {
                    ImageView imgView = new ImageView(getApplicationContext());

                    if(i==position) {
                        imgView.setImageResource(R.drawable.iot_list_pager_on);
                    } else {
                        imgView.setImageResource(R.drawable.iot_list_pager_off);
                    }

                    imgView.setLayoutParams(iot_list_page_indicator_lp);
                    pageIndicator.addView(imgView);
                }
            }

            // Both more controls open the sensor edit screen; a tap elsewhere on the page opens
            // that sensor's history.
            layout_btn_more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goEditIotDoorSensorActivity(iotEntity);
                }
            });

            img_btn_more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goEditIotDoorSensorActivity(iotEntity);
                }
            });

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goIotHistoryPage(iotEntity.getIotName(), iotEntity.getIotMac());
                }
            });

            pager.addView(v);

            return v;
        }

        @Override
        public void destroyItem(ViewGroup pager, int position, Object view)
        {
            pager.removeView((View) view);
        }

        @Override
        public boolean isViewFromObject(View pager, Object obj)
        {
            return pager==obj;
        }

        /**
         * Stops every camera connection, then opens the sensor editor with the sensor and the
         * camera list; request 6101 is answered by a relogin.
         */
        private void goEditIotDoorSensorActivity(IOTEntity iotEntity) {
            stopPPPPTask = new StopPPPPTask(true);
            stopPPPPTask.execute();

            Intent intent = new Intent(MainActivity.this, EditIotDoorSensorActivity.class);
            intent.putExtra("entity_iot", iotEntity);
            intent.putExtra("camera_list", cameraEntities);

            startActivityForResult(intent, 6101);
        }

        private int getCurrentBattery(int value) {
            int batteryResId = 0;

            if(value == 0) {
                batteryResId = R.drawable.iot_list_battery_0;
            } else if(value == 1) {
                batteryResId = R.drawable.iot_list_battery_1;
            } else if(value == 2) {
                batteryResId = R.drawable.iot_list_battery_2;
            } else if(value == 3) {
                batteryResId = R.drawable.iot_list_battery_3;
            } else if(value == 4) {
                batteryResId = R.drawable.iot_list_battery_4;
            }

            return batteryResId;
        }
    }

    /**
     * Set in onCreate before any row is bound, and shared by all page-indicator dots.
     */
    LinearLayout.LayoutParams iot_list_page_indicator_lp;
    int iot_list_page_indicator_margin;

    /**
     * Opened without a result and without stopping the camera connections.
     */
    private void goIotHistoryPage(String name, String mac) {
        Intent intent = new Intent(this, IotDoorHistoryActivity.class);
        intent.putExtra("iot_name", name);
        intent.putExtra("iot_mac", mac);
        this.startActivity(intent);
    }

    /**
     * Applies a pushed sensor reading: every sensor entry whose MAC equals the extra mac gets the
     * new value, battery level and update time, and the list is redrawn so pagers are rebuilt from
     * the changed entries. A bad number ends the method before the redraw, while entries updated
     * earlier in the loop keep their new values.
     */
    BroadcastReceiver iotSensorReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            Bundle extra = intent.getExtras();

            if (extra != null ){
                String mac = extra.getString("mac");
                String updateTime = extra.getString("update_time");
                String battery = extra.getString("battery");
                String iotValue = extra.getString("value");
                extra.getString("mcnex_message");

                if(iotEntities != null && iotEntities.size() > 0) {
                    for(int i=0; i<iotEntities.size(); i++) {
                        IOTEntity iotEntity = iotEntities.get(i);

                        // A broadcast without "mac" matches no entry, and one whose "value" or
                        // "battery" is not a decimal integer is dropped.
                        if(mac != null && mac.equals(iotEntity.getIotMac())) {
                            try {
                                int value = Integer.parseInt(iotValue);
                                int batteryLevel = Integer.parseInt(battery);
                                iotEntity.setIotValue(value);
                                iotEntity.setIotBattery(batteryLevel);
                                iotEntity.setIotLastUpdateTime(updateTime);
                            } catch (NumberFormatException e) {
                                return;
                            }
                        }
                    }

                    // Redrawn even when no MAC matched.
                    listAdapter.notifyDataSetChanged();
                }
            }
        }
    };
}
