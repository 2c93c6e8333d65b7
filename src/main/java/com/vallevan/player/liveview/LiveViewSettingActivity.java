/*
 * Shows and edits the settings of one camera. Most settings go to the camera as p2p_msg.cgi query
 * strings through NativeCaller, each tagged with a numeric id. Replies are handled in
 * CallBack_RecvFromCamera by that same id. A reply is parsed into a fresh CameraSettingEntity and
 * posted to msgHandler, which redraws every control from that snapshot on the main thread. The
 * name, the lamp, the firmware version lookup and deletion go over HTTP through HttpManager
 * instead. While a request is pending, the loading overlay and its 45 second timeout block most
 * new requests, and the screen ends by setting a result Intent whose extra flag (camera_entity,
 * is_delete, is_privacy, network_error or is_firmware_update) tells the caller what happened.
 */
package com.vallevan.player.liveview;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.vallevan.network.HttpManager;
import com.vallevan.network.ResponseParser;
import com.vallevan.player.MCApplication;
import com.vallevan.player.R;
import com.vallevan.player.common.CommonUtils;
import com.vallevan.player.models.CameraEntity;
import com.vallevan.player.models.CameraSettingEntity;
import com.vallevan.player.models.LampEntity;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;

import object.p2pipcam.nativecaller.NativeCaller;

import org.apache.http.Header;
import org.joda.time.DateTime;
import org.joda.time.Period;
import org.joda.time.PeriodType;

public class LiveViewSettingActivity extends Activity {

    /**
     * What value posted by the upgrade confirm button after a 2000 ms delay; onDestroy removes it
     * so it cannot arrive after the activity is gone.
     */
    private static final int FIRMWARE_UPGRADE_MSG = 12;
    /**
     * Camera passed in by the caller under camera_entity. Name and lamp edits are written into it,
     * and it is handed back on back press or deletion.
     */
    private CameraEntity cameraEntity;
    /**
     * Latest parsed settings snapshot, replaced by each camera reply and by results 6000 and 6002.
     * It stays null until a reply parses, and initSettingValues does nothing while it is null.
     */
    private CameraSettingEntity settingEntity;
    /**
     * Device id taken from cameraEntity; every PPPPSendToCamera call here targets it, and
     * PPPPMsgNotify ignores notices for any other id.
     */
    private String strDID;
    /**
     * Name and lamp at launch; onBackPressed compares cameraEntity against them to decide whether
     * to return the edited camera.
     */
    private String oldCameraName;
    private int oldLamp;
    /**
     * Set when the full settings request is sent and again whenever a settings snapshot is
     * applied. The SD card format check uses it to estimate current camera uptime.
     */
    private DateTime lastRequestTime;

    private RelativeLayout cameraNameLayout, sceneLayout, daynightLayout, mirrorLayout, flipLayout, osdLayout, firmwareLayout, audioVolLayout, micVolLayout, ledLayout, alarmLayout, connectionLayout;
    private RelativeLayout recTypeLayout, recQualityTypeLayout, sdcardLayout, layout_firmawre;
    /**
     * layout_pbLoading and pbLoading form the loading overlay, and pbLoading's visibility is what
     * isBusy() reports.
     */
    private RelativeLayout toolbar, lampLayout, layout_pbLoading;
    private View lampLayout_view;
    private ProgressBar pbLoading;
    private TextView toolbarTvTitle;
    private InputMethodManager imm;
    private TextView tvCameraName, tvFirmware, tvFirmwareServer, tvScene, tvDaynight, tvMirror, tvFlip;
    private EditText etCameraName;
    private Switch ibDaynight, ibMirror, ibFlip, ibOsd, ibLamp, ibAlarm, ibStateLed, ibConnectionAlarm;
    private ImageButton btn_indoor = null, btn_outdoor = null, btn_wdr = null;
    private TextView tvOsd, tvLamp, tvAlarm, tvStateLed, tvConnectionAlarm, tvScard, ibSdcardFormat, tvRecType, tvRecQualityType, ibCameraDelete, ibFirmwareUpdate;
    private View ibFirmwareUpdate_below;
    private SeekBar seek_speaker, seek_mic;
    private TextView tvAudioVol, tvMicVol;
    /**
     * Set by showProgressDlg and cleared by hideProgressDlg; CallBack_RecvFromCamera reads it to
     * decide whether a privacy message must wait for the pending request.
     */
    private boolean isBusy;
    /**
     * Deferred privacy event. Once set, the next applied snapshot, parse failure or HTTP
     * completion ends the screen with is_privacy instead of carrying on.
     */
    boolean isPrivacyModeEvent;
    /**
     * True only while the initial settings load is outstanding, so that reply redraws without the
     * success toast that later changes show.
     */
    private boolean isFirst = false;

    /**
     * The single pending timeout. If hideProgressDlg does not cancel it within 45000 ms, it posts
     * 2006 and the screen closes with network_error.
     */
    private Timer requestTimeOutTimer;

    /**
     * Each dialog below is built on its first use and reused afterwards, so its listeners and text
     * are fixed at creation.
     */
    Dialog showFUAlertDialog;
    Dialog showFirmwareUpdateDialog;
    Dialog showSdcardFormatDialog;
    Dialog deleteDialog;

    /**
     * Posted once for each reply to the full settings request, whether or not it parsed, so the
     * firmware lookup starts on the main thread after the snapshot.
     */
    Handler firmwareCallHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            requestFirmwareVersion();
        }
    };

    /**
     * The handler is created while the activity is constructed on the main thread, so the replies,
     * timeouts and delayed upgrade message posted to it reach the views on that thread, whatever
     * thread posted them.
     */
    Handler msgHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Snapshot applied. initSettingValues runs before hideProgressDlg, so the switch
                // listeners that its setChecked calls trigger see isBusy() as true and send
                // nothing back to the camera.
                case 0x01 :
                    lastRequestTime = new DateTime();
                    initSettingValues();
                    hideProgressDlg();
                    // A privacy message that arrived while busy was only flagged; it is acted on
                    // now that the request has answered.
                    if (isPrivacyModeEvent) {
                        finishByPrivacyMode();
                        return;
                    }
                    // The initial load gets no toast. Clearing isFirst makes every later change
                    // reply show the success message.
                    if (!isFirst) {
                        showToast(getString(R.string.live_view_setting_success));
                    }
                    isFirst = false;
                    break;
                // The reply could not be parsed, so the screen closes with network_error, unless a
                // deferred privacy event takes precedence.
                case 0x02 :
                    hideProgressDlg();
                    if (isPrivacyModeEvent) {
                        finishByPrivacyMode();
                        break;
                    }
                    showToast(getString(R.string.live_view_network_error_message));
                    finishByNetworkError();
                    break;

                // Posted by the request timeout and by PPPPMsgNotify.
                case 2006 :
                    showToast(getString(R.string.live_view_network_error_message));
                    finishByNetworkError();
                    break;
                // Privacy message from the camera, posted only when no request was pending. It
                // closes the screen with is_privacy whether privacy was switched on or off.
                case 264 :
                    String did = msg.getData().getString("did");
                    int msgType = msg.what;
                    Log.d("ipcam", "did==" + did + "  msgType=" + msgType);
                    finishByPrivacyMode();
                    break;
                // No reply is awaited for the upgrade command, so after the delay the overlay is
                // cleared here and the alert that returns is_firmware_update is shown.
                case FIRMWARE_UPGRADE_MSG :
                    hideProgressDlg();
                    showFUAlert();
                    break;
                // Reply to the SD card format: the same redraw as 0x01, but with a format-specific
                // toast and no privacy check.
                case 10: // sdcard format
                    lastRequestTime = new DateTime();
                    initSettingValues();
                    hideProgressDlg();
                    showToast(getString(R.string.live_view_setting_success_foramt));
                    break;
            }

            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_view_setting);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setCustomActionBar();

        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        layout_pbLoading = (RelativeLayout) findViewById(R.id.layout_pbLoading);
        pbLoading = (ProgressBar) findViewById(R.id.pbLoading);
        // The listener does nothing, but it makes the overlay clickable, so taps on it while a
        // request is pending are consumed instead of reaching the views behind it.
        layout_pbLoading.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("", "wait!");
            }
        });

        Intent intent = getIntent();
        // The caller must supply camera_entity; if it is missing, getDid on the next line throws.
        cameraEntity = intent.getParcelableExtra("camera_entity");
        strDID = cameraEntity.getDid();
        oldCameraName = cameraEntity.getName();
        oldLamp = cameraEntity.getLamp();

        // Registers this activity as NativeCaller's callback context for 0, 1 and 2. onResume
        // repeats this, so the registration is renewed each time the activity returns to the
        // foreground.
        NativeCaller.PPPPSetCallbackContext(this, 0);
        NativeCaller.PPPPSetCallbackContext(this, 1);
        NativeCaller.PPPPSetCallbackContext(this, 2);

        cameraNameLayout = (RelativeLayout) findViewById(R.id.cameraNameLayout);
        // Tapping the row toggles between the label and the editor. The second tap copies the
        // trimmed text back, hides the keyboard and submits the name through modifyCameraName.
        cameraNameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isBusy()) {
                    return;
                }
                if (tvCameraName.getVisibility() == View.VISIBLE) {
                    etCameraName.setVisibility(View.VISIBLE);
                    tvCameraName.setVisibility(View.GONE);
                    etCameraName.setText(tvCameraName.getText().toString());
                    etCameraName.setSelection(etCameraName.getText().toString().length());
                    etCameraName.requestFocus();
                } else {
                    etCameraName.setVisibility(View.GONE);
                    tvCameraName.setVisibility(View.VISIBLE);
                    tvCameraName.setText(etCameraName.getText().toString().trim());
                    ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(etCameraName.getWindowToken(), 0);
                    modifyCameraName();
                }
            }
        });
        tvCameraName = (TextView) findViewById(R.id.tvCameraName);
        etCameraName = (EditText) findViewById(R.id.etCameraName);
        // Focus alone drives the soft keyboard, so requestFocus in the row handler is enough to
        // open it.
        etCameraName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    imm.showSoftInput(etCameraName, InputMethodManager.SHOW_FORCED);
                } else {
                    imm.hideSoftInputFromWindow(etCameraName.getWindowToken(), 0);
                }
            }
        });
        etCameraName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done with a blank name keeps the editor open and sets an error; otherwise it
                // commits like the second row tap. Returning true consumes the action either way.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (TextUtils.isEmpty(etCameraName.getText().toString().trim())) {
                        etCameraName.setError(getString(R.string.setting_name_select_view_error_camera_name));
                        return true;
                    } else {
                        etCameraName.setVisibility(View.GONE);
                        tvCameraName.setVisibility(View.VISIBLE);
                        tvCameraName.setText(etCameraName.getText().toString().trim());
                        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(etCameraName.getWindowToken(), 0);
                        modifyCameraName();
                        return true;
                    }
                }
                return false;
            }
        });
        firmwareLayout = (RelativeLayout) findViewById(R.id.firmwareLayout);
        firmwareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        tvFirmware = (TextView) findViewById(R.id.tvFirmware);
        sceneLayout = (RelativeLayout) findViewById(R.id.sceneLayout);
        btn_indoor = (ImageButton) findViewById(R.id.btn_indoor);
        // The three scene buttons send positions 0, 1 and 2. The highlight moves only when a reply
        // is applied by initSettingValues, not on the tap itself.
        btn_indoor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isBusy()) {
                    return;
                }
                imm.hideSoftInputFromWindow(etCameraName.getWindowToken(), 0);
                requestSelectScene(0);
            }
        });
        btn_outdoor = (ImageButton) findViewById(R.id.btn_outdoor);
        btn_outdoor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isBusy()) {
                    return;
                }
                imm.hideSoftInputFromWindow(etCameraName.getWindowToken(), 0);
                requestSelectScene(1);
            }
        });
        btn_wdr = (ImageButton) findViewById(R.id.btn_wdr);
        btn_wdr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isBusy()) {
                    return;
                }
                imm.hideSoftInputFromWindow(etCameraName.getWindowToken(), 0);
                requestSelectScene(2);
            }
        });
        View sceneLayout_view = findViewById(R.id.sceneLayout_bottom);
        lampLayout = (RelativeLayout) findViewById(R.id.lampLayout);
        lampLayout_view = findViewById(R.id.lampLayout_view);
        // The lamp row is hidden for every model; only the scene row depends on the model, and it
        // is hidden when the lower-cased model contains h210.
        if (cameraEntity.getModel().toLowerCase(Locale.getDefault()).contains("h210")) {
            sceneLayout.setVisibility(View.GONE);
            sceneLayout_view.setVisibility(View.GONE);
            lampLayout.setVisibility(View.GONE);
            lampLayout_view.setVisibility(View.GONE);
        } else {
            sceneLayout.setVisibility(View.VISIBLE);
            sceneLayout_view.setVisibility(View.VISIBLE);
            lampLayout.setVisibility(View.GONE);
            lampLayout_view.setVisibility(View.GONE);
        }
        tvScene = (TextView) findViewById(R.id.tvScene);
        daynightLayout = (RelativeLayout) findViewById(R.id.daynightLayout);
        tvDaynight = (TextView) findViewById(R.id.tvDaynight);
        ibDaynight = (Switch) findViewById(R.id.ibDaynight);
        // Each switch handler reads the switch's new checked state inside its on-method, so the
        // request carries the state the user just set. The isBusy() guard also swallows the
        // setChecked calls that initSettingValues makes while the overlay is up.
        ibDaynight.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isBusy()) {
                    return;
                }
                imm.hideSoftInputFromWindow(etCameraName.getWindowToken(), 0);
                onDaynight();
            }
        });
        mirrorLayout = (RelativeLayout) findViewById(R.id.mirrorLayout);
        tvMirror = (TextView) findViewById(R.id.tvMirror);
        ibMirror = (Switch) findViewById(R.id.ibMirror);
        // Sends mirror=on or off with id 1009, and the reply handled under 1009 redraws the whole
        // screen.
        ibMirror.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isBusy()) {
                    return;
                }
                imm.hideSoftInputFromWindow(etCameraName.getWindowToken(), 0);
                onMirror();
            }
        });
        flipLayout = (RelativeLayout) findViewById(R.id.flipLayout);
        tvFlip = (TextView) findViewById(R.id.tvFlip);
        ibFlip = (Switch) findViewById(R.id.ibFlip);
        // Sends flip=on or off with id 1008.
        ibFlip.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isBusy()) {
                    return;
                }
                imm.hideSoftInputFromWindow(etCameraName.getWindowToken(), 0);
                onFlip();
            }
        });
        osdLayout = (RelativeLayout) findViewById(R.id.osdLayout);
        tvOsd = (TextView) findViewById(R.id.tvOsd);
        ibOsd = (Switch) findViewById(R.id.ibOsd);
        // Sends osd=on or off with id 1007.
        ibOsd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isBusy()) {
                    return;
                }
                imm.hideSoftInputFromWindow(etCameraName.getWindowToken(), 0);
                onOsd();
            }
        });
        tvLamp = (TextView) findViewById(R.id.tvLamp);
        ibLamp = (Switch) findViewById(R.id.ibLamp);
        // The lamp goes over HTTP rather than the camera link; isChecked is passed through and
        // becomes 1 or 0 in the request.
        ibLamp.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isBusy()) {
                    return;
                }
                imm.hideSoftInputFromWindow(etCameraName.getWindowToken(), 0);
                onLamp(isChecked);
            }
        });
        audioVolLayout = (RelativeLayout) findViewById(R.id.audioVolLayout);
        audioVolLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        tvAudioVol = (TextView) findViewById(R.id.tvAudioVol);
        seek_speaker = (SeekBar) findViewById(R.id.seek_speaker);
        // value follows the bar during a drag, and a request goes out only when the drag is
        // released.
        seek_speaker.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            int value = 0;
            int startValue = 0;
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                value = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // startValue is the position when the drag began. It lets a drag released while
                // busy snap back, and an unchanged position sends no request.
                startValue = seekBar.getProgress();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (isBusy()) {
                    seekBar.setProgress(startValue);
                    return;
                }
                imm.hideSoftInputFromWindow(etCameraName.getWindowToken(), 0);
                // Example: a drag from 40 to 55 sends audio_vol=55, while a drag released back at
                // 40 sends nothing.
                if (startValue != value) {
                    requestSelectAudio(value);
                }
            }
        });
        micVolLayout = (RelativeLayout) findViewById(R.id.micVolLayout);
        micVolLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        tvMicVol = (TextView) findViewById(R.id.tvMicVol);
        seek_mic = (SeekBar) findViewById(R.id.seek_mic);
        // Same pattern as the speaker bar, ending in mic_vol with id 1012.
        seek_mic.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            int value = 0;
            int startValue = 0;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                value = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                startValue = seekBar.getProgress();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (isBusy()) {
                    seekBar.setProgress(startValue);
                    return;
                }
                imm.hideSoftInputFromWindow(etCameraName.getWindowToken(), 0);
                if (startValue != value) {
                    requestSelectMic(value);
                }
            }
        });
        alarmLayout = (RelativeLayout) findViewById(R.id.alarmLayout);
        tvAlarm = (TextView) findViewById(R.id.tvAlarm);
        ibAlarm = (Switch) findViewById(R.id.ibAlarm);
        // Sends alarm=on or off with id 1006.
        ibAlarm.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isBusy()) {
                    return;
                }
                imm.hideSoftInputFromWindow(etCameraName.getWindowToken(), 0);
                onAlarm();
            }
        });
        ledLayout = (RelativeLayout) findViewById(R.id.ledLayout);
        tvStateLed = (TextView) findViewById(R.id.tvStateLed);
        ibStateLed = (Switch) findViewById(R.id.ibStateLed);
        // Sends led=on or off with id 1015.
        ibStateLed.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isBusy()) {
                    return;
                }
                imm.hideSoftInputFromWindow(etCameraName.getWindowToken(), 0);
                onStateLed();
            }
        });
        connectionLayout = (RelativeLayout) findViewById(R.id.connectionLayout);
        tvConnectionAlarm = (TextView) findViewById(R.id.tvConnectionAlarm);
        ibConnectionAlarm = (Switch) findViewById(R.id.ibConnectionAlarm);
        // Sends live_pri=on or off with id 1016.
        ibConnectionAlarm.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isBusy()) {
                    return;
                }
                imm.hideSoftInputFromWindow(etCameraName.getWindowToken(), 0);
                onConnectionAlarm();
            }
        });
        sdcardLayout = (RelativeLayout) findViewById(R.id.sdcardLayout);
        tvScard = (TextView) findViewById(R.id.tvScard);
        recTypeLayout = (RelativeLayout) findViewById(R.id.recTypeLayout);
        // Opens option list 1 with the record types; the chosen position goes to
        // requestSelectRecType.
        recTypeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isBusy()) {
                    return;
                }
                imm.hideSoftInputFromWindow(etCameraName.getWindowToken(), 0);
                showRecTypeList();
            }
        });
        tvRecType = (TextView) findViewById(R.id.tvRecType);
        recQualityTypeLayout = (RelativeLayout) findViewById(R.id.recQualityTypeLayout);
        // Opens option list 2 with the record qualities; the chosen position goes to
        // requestSelectQuality.
        recQualityTypeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isBusy()) {
                    return;
                }
                imm.hideSoftInputFromWindow(etCameraName.getWindowToken(), 0);
                showRecQualityList();
            }
        });
        tvRecQualityType = (TextView) findViewById(R.id.tvRecQualityType);
        ibSdcardFormat = (TextView) findViewById(R.id.ibSdcardFormat);
        ibSdcardFormat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check below needs the snapshot's uptime, so taps before a settings reply has
                // been parsed do nothing.
                if (settingEntity == null) {
                    return;
                }
                if (isBusy()) {
                    return;
                }
                imm.hideSoftInputFromWindow(etCameraName.getWindowToken(), 0);
                // if the time is over 120s, show
                if (settingEntity.getUpTime() > 120L) {
                    showSdcardFormatAlert();
                    return;
                }
                // if uptime plus the time since the request is still under 120s, ask the user to wait
                DateTime now = new DateTime();
                // Example: an uptime of 90 s with the snapshot applied 20 s ago gives 110, under
                // 120, so the user is asked to wait; applied 40 s ago gives 130 and the dialog
                // opens. lastRequestTime is reset whenever a snapshot is applied.
                Period period = new Period(lastRequestTime, now, PeriodType.seconds());
                if (settingEntity.getUpTime() + period.getSeconds() < 120L) {
                    showToast(R.string.live_view_setting_view_uptime_message);
                    return;
                }
                showSdcardFormatAlert();
            }
        });
        // Shown or hidden by requestFirmwareVersion, depending on whether the server and camera
        // versions match.
        layout_firmawre = (RelativeLayout) findViewById(R.id.layout_firmawre);
        ibFirmwareUpdate_below = findViewById(R.id.ibFirmwareUpdate_below);
        ibFirmwareUpdate = (TextView) findViewById(R.id.ibFirmwareUpdate);
        tvFirmwareServer = (TextView) findViewById(R.id.tvFirmwareServer);
        ibFirmwareUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isBusy()) {
                    return;
                }
                imm.hideSoftInputFromWindow(etCameraName.getWindowToken(), 0);
                showFirmwareUpdateAlert();
            }
        });
        ibCameraDelete = (TextView) findViewById(R.id.ibCameraDelete);
        // Deletion always goes through the confirmation dialog before any request is sent.
        ibCameraDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isBusy()) {
                    return;
                }
                imm.hideSoftInputFromWindow(etCameraName.getWindowToken(), 0);
                onCameraDelete();
            }
        });

        // Sent last so that every view its reply touches is already bound.
        requestSetting();
    }

    /**
     * Not cancelable, so only the close or OK button dismisses it. OK ends the screen with
     * is_firmware_update set.
     */
    private void showFUAlert() {
        if (showFUAlertDialog == null) {
            LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            RelativeLayout layout = (RelativeLayout) li.inflate(R.layout.w_popup, null, false);
            TextView tTxtTitle = layout.findViewById(R.id.txt_title);
            TextView tTxtMessage = layout.findViewById(R.id.txt_message);
            Button tBtnConfirm = layout.findViewById(R.id.btn_confirm);
            ImageButton tBtnClose = layout.findViewById(R.id.btn_close);

            tTxtTitle.setText(R.string.app_name);
            tTxtMessage.setText(R.string.live_view_setting_view_firmware_message_update);
            tBtnConfirm.setText(R.string.ok);

            tBtnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showFUAlertDialog.dismiss();
                }
            });

            tBtnConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showFUAlertDialog.dismiss();

                    Intent intent = new Intent();
                    intent.putExtra("is_firmware_update", true);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
            AlertDialog.Builder tAlertBuilder = new AlertDialog.Builder(this);
            tAlertBuilder.setView(layout);
            tAlertBuilder.setCancelable(false);
            showFUAlertDialog = tAlertBuilder.create();
        }

        showFUAlertDialog.show();
    }

    /**
     * Confirming sends upgrade=on with id 1014, which CallBack_RecvFromCamera has no branch for.
     * Instead, FIRMWARE_UPGRADE_MSG is posted after 2000 ms to clear the overlay and show
     * showFUAlert.
     */
    private void showFirmwareUpdateAlert() {
        if (showFirmwareUpdateDialog == null) {
            LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            RelativeLayout layout = (RelativeLayout) li.inflate(R.layout.w_popup, null, false);
            TextView tTxtTitle = layout.findViewById(R.id.txt_title);
            TextView tTxtMessage = layout.findViewById(R.id.txt_message);
            Button tBtnConfirm = layout.findViewById(R.id.btn_confirm);
            ImageButton tBtnClose = layout.findViewById(R.id.btn_close);

            tTxtTitle.setText(R.string.app_name);
            tTxtMessage.setText(R.string.live_view_setting_view_firmware_message_update_alert);
            tBtnConfirm.setText(R.string.ok);

            tBtnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showFirmwareUpdateDialog.dismiss();
                }
            });

            tBtnConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showFirmwareUpdateDialog.dismiss();
                    showProgressDlg();
                    NativeCaller.PPPPSendToCamera(strDID, ("p2p_msg.cgi?upgrade=on").getBytes(), 1014);
                    msgHandler.sendEmptyMessageDelayed(FIRMWARE_UPGRADE_MSG, 2000);
                }
            });

            AlertDialog.Builder tAlertBuilder = new AlertDialog.Builder(this);
            tAlertBuilder.setView(layout);
            tAlertBuilder.setCancelable(false);
            showFirmwareUpdateDialog = tAlertBuilder.create();
        }

        showFirmwareUpdateDialog.show();
    }

    /**
     * OK runs onSdcardFormat, and its 1013 reply ends up in msgHandler case 10.
     */
    private void showSdcardFormatAlert() {
        if (showSdcardFormatDialog == null) {
            LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            RelativeLayout layout = (RelativeLayout) li.inflate(R.layout.w_popup, null, false);
            TextView tTxtTitle = layout.findViewById(R.id.txt_title);
            TextView tTxtMessage = layout.findViewById(R.id.txt_message);
            Button tBtnConfirm = layout.findViewById(R.id.btn_confirm);
            ImageButton tBtnClose = layout.findViewById(R.id.btn_close);

            tTxtTitle.setText(R.string.app_name);
            tTxtMessage.setText(R.string.live_view_setting_view_storage_message_sdcard_format);
            tBtnConfirm.setText(R.string.ok);

            tBtnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showSdcardFormatDialog.dismiss();
                }
            });

            tBtnConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showSdcardFormatDialog.dismiss();
                    onSdcardFormat();
                }
            });

            AlertDialog.Builder tAlertBuilder = new AlertDialog.Builder(this);
            tAlertBuilder.setView(layout);
            tAlertBuilder.setCancelable(false);
            showSdcardFormatDialog = tAlertBuilder.create();
        }

        showSdcardFormatDialog.show();
    }

    /**
     * The back button goes through onBackPressed, so open lists close first and the edited camera
     * is returned the same way as with the system back key.
     */
    private void setCustomActionBar() {
        toolbar = (RelativeLayout) findViewById(R.id.toolbar);
        toolbarTvTitle = (TextView) findViewById(R.id.txt_title);
        ImageButton btnSetting = (ImageButton) findViewById(R.id.btn_setting);
        ImageButton btnBack = (ImageButton) findViewById(R.id.btn_back);
        toolbarTvTitle.setText(getString(R.string.live_view_setting_view_title));
        btnSetting.setVisibility(View.GONE);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Asks the server for the latest firmware string, sending model "210" for h210 cameras and an
     * empty model otherwise. The string is shown under the firmware row and compared with the
     * camera's version to decide whether the update row appears.
     */
    private void requestFirmwareVersion() {
        showProgressDlg();
        String model = "";
        if (cameraEntity.getModel().toLowerCase(Locale.getDefault()).contains("h210")) {
            model = "210";
        }
        HttpManager.requestFirmwareVersion(new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                hideProgressDlgAfterHttp();
                // A missing or empty body is treated like a network failure and closes the screen.
                if (responseBody == null) {
                    finishByNetworkError();
                    return;
                }
                String strBody = new String(responseBody);
                if (TextUtils.isEmpty(strBody)) {
                    finishByNetworkError();
                    return;
                }
                tvFirmwareServer.setText(strBody);
                tvFirmwareServer.setVisibility(View.VISIBLE);

                // Only the part between the first and second '-' is compared. Example: a server
                // string "X-1.2.3" becomes 123 once the dots are removed; a camera string
                // "Y-01.02.03" is split on '.', its first three parts parse to 1, 2 and 3, which
                // also give 123, so the update row hides.
                String[] webVersionArray = strBody.split("-");
                // The comparison is skipped when no snapshot has parsed or the server string has
                // no '-'.
                if (webVersionArray.length > 1 && settingEntity != null) {
                    String webVersionStr = webVersionArray[1];
                    int webVersion = Integer.parseInt(webVersionStr.replace(".", ""));

                    String[] settingVersionArray = settingEntity.getVersion().split("-");
                    if (settingVersionArray.length > 1) {
                        String settingVersionStr = settingVersionArray[1];
                        StringTokenizer st = new StringTokenizer(settingVersionStr, ".");

                        int stCount = st.countTokens();

                        StringBuilder tempVersionString = new StringBuilder();

                        int parseCount = 0;
                        while (st.hasMoreTokens()) {
                            // Parsing each part as an int drops leading zeros, so "01" and "1"
                            // count as the same part.
                            if (parseCount == 0) {
                                int stToInt = Integer.parseInt(st.nextToken());
                                tempVersionString.append(String.valueOf(stToInt));
                            } else if (parseCount == 1) {
                                int stToInt = Integer.parseInt(st.nextToken());
                                tempVersionString.append(String.valueOf(stToInt));
                            } else if (parseCount == 2) {
                                int stToInt = Integer.parseInt(st.nextToken());
                                tempVersionString.append(String.valueOf(stToInt));
                            }

                            parseCount++;
                        }

                        int settingVersion = Integer.parseInt(tempVersionString.toString());

                        Log.e("", "webV : " + webVersion);
                        Log.e("", "settingV : " + settingVersion);

                        // Any difference, older or newer, shows the update row.
                        if (webVersion == settingVersion) {
                            layout_firmawre.setVisibility(View.GONE);
                            ibFirmwareUpdate_below.setVisibility(View.GONE);
                        } else {
                            layout_firmawre.setVisibility(View.VISIBLE);
                            ibFirmwareUpdate_below.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                hideProgressDlg();
                showToast(getString(R.string.live_view_network_error_message));
                finishByNetworkError();
            }
        }, model);
    }

    /**
     * Full settings request, id 1000. lastRequestTime is set here as well as when each reply is
     * applied, so the uptime check has a base before any reply arrives.
     */
    private void requestSetting() {
        lastRequestTime = new DateTime();
        isFirst = true;
        showProgressDlg();
        NativeCaller.PPPPSendToCamera(strDID, ("p2p_msg.cgi").getBytes(), 1000);
    }

    @Override
    protected void onResume() {
        super.onResume();
        NativeCaller.PPPPSetCallbackContext(this, 0);
        NativeCaller.PPPPSetCallbackContext(this, 1);
        NativeCaller.PPPPSetCallbackContext(this, 2);
    }

    /**
     * Redraws every control from settingEntity, plus the name and lamp kept in cameraEntity.
     * setChecked fires the switch listeners, and the 0x01, 10 and lamp-success paths call this
     * while the overlay is still visible, so those listeners return early.
     */
    private void initSettingValues() {
        if (settingEntity == null) {
            return;
        }
        tvCameraName.setText(cameraEntity.getName());
        if (cameraEntity.getLamp() == 1) {
            ibLamp.setChecked(true);
            tvLamp.setText("On");
        } else {
            ibLamp.setChecked(false);
            tvLamp.setText("Off");
        }
        tvFirmware.setText(settingEntity.getVersion());
        // Scene 0 highlights indoor and 1 outdoor; any other value highlights wdr.
        if (settingEntity.getScene() == 0) {
            btn_indoor.setSelected(true);
            btn_outdoor.setSelected(false);
            btn_wdr.setSelected(false);
        } else if (settingEntity.getScene() == 1) {
            btn_indoor.setSelected(false);
            btn_outdoor.setSelected(true);
            btn_wdr.setSelected(false);
        } else {
            btn_indoor.setSelected(false);
            btn_outdoor.setSelected(false);
            btn_wdr.setSelected(true);
        }
        tvDaynight.setText(settingEntity.getDaynightToString());
        ibDaynight.setChecked(settingEntity.isDaynight());
        tvMirror.setText(settingEntity.getMirrorToString());
        ibMirror.setChecked(settingEntity.isMirror());
        tvFlip.setText(settingEntity.getFlipToString());
        ibFlip.setChecked(settingEntity.isFlip());
        tvOsd.setText(settingEntity.getOsdToString());
        ibOsd.setChecked(settingEntity.isOsd());
        tvStateLed.setText(settingEntity.getStateLedToString());
        ibStateLed.setChecked(settingEntity.isStateLed());
        tvConnectionAlarm.setText(settingEntity.getConnectionAlarmToString());
        ibConnectionAlarm.setChecked(settingEntity.isConnectionAlarm());
        // Both volume strings must parse as integers, or parseInt throws here.
        seek_speaker.setProgress(Integer.parseInt(settingEntity.getAudioVolToString()));
        seek_mic.setProgress(Integer.parseInt(settingEntity.getMicVolToString()));
        tvAlarm.setText(settingEntity.getAlarmToString());
        ibAlarm.setChecked(settingEntity.isAlarm());
        tvScard.setText(getSdcardStatus(settingEntity.getSdcardSize(), settingEntity.getSdcardUsedSize()));
        // Format is disabled only when the size is 0 (no card); a size of -1 (invalid card) leaves
        // it enabled.
        ibSdcardFormat.setEnabled(!(settingEntity.getSdcardSize() == 0));
        tvRecType.setText(getRecTypeToString(settingEntity.getRecType()));
        tvRecQualityType.setText(getRecQualityToString(settingEntity.getRecQuality()));
        int timeZone = settingEntity.getTimezone();
    }

    /**
     * Positions match the record type list built in showRecTypeList. Unknown values show an
     * empty label.
     */
    private String getRecTypeToString(int recType) {
        switch (recType) {
            case 0 :
                return getString(R.string.live_view_setting_view_item_storage_rec_type1);
            case 1 :
                return getString(R.string.live_view_setting_view_item_storage_rec_type2);
            default :
                return "";
        }
    }

    /**
     * Positions match the quality list built in showRecQualityList.
     */
    private String getRecQualityToString(int recQuality) {
        switch (recQuality) {
            case 0 :
                return getString(R.string.live_view_setting_view_item_storage_rec_quality1);
            case 1 :
                return getString(R.string.live_view_setting_view_item_storage_rec_quality2);
            default :
                return "";
        }
    }

    /**
     * Besides returning the label, this toggles the card outline and divider views. -1 is the
     * invalid-card case and 0 means no card. Any other size is treated as kilobytes, multiplied by
     * 1024 into bytes and shown as used/total; for example, a total of 1024 and used of 512 are
     * formatted from 1048576 and 524288 bytes.
     */
    private String getSdcardStatus(long totalSize, long usedSize) {
        if (totalSize == -1L) {
            findViewById(R.id.layout_sdcard_outline).setVisibility(View.VISIBLE);
            findViewById(R.id.view_line_sdcard).setVisibility(View.GONE);
            return getString(R.string.live_view_setting_view_storage_message_invalid_sdcard);
        } else if (totalSize == 0) {
            findViewById(R.id.layout_sdcard_outline).setVisibility(View.GONE);
            findViewById(R.id.view_line_sdcard).setVisibility(View.GONE);
            return getString(R.string.live_view_setting_view_storage_message_no_sdcard);
        }
        findViewById(R.id.layout_sdcard_outline).setVisibility(View.VISIBLE);
        findViewById(R.id.view_line_sdcard).setVisibility(View.GONE);

        String total = CommonUtils.humanReadableByteCount(totalSize * 1024L, false);
        String used = CommonUtils.humanReadableByteCount(usedSize * 1024L, false);
        getString(R.string.live_view_setting_view_storage_message_sdcard_used);

        return String.format("%s/%s", used, total);
    }

    private void onDaynight() {
        // Checked sends auto and unchecked sends off; the reply comes back under 1010.
        String mode = (ibDaynight.isChecked()) ? "auto" : "off";
        showProgressDlg();
        String cgi = "p2p_msg.cgi?daynight=" + mode;
        NativeCaller.PPPPSendToCamera(strDID, cgi.getBytes(), 1010);
    }

    private void onMirror() {
        String mode = (ibMirror.isChecked()) ? "on" : "off";
        showProgressDlg();
        String cgi = "p2p_msg.cgi?mirror=" + mode;
        Log.d("setting", "cmd " + cgi);
        NativeCaller.PPPPSendToCamera(strDID, cgi.getBytes(), 1009);
    }

    private void onFlip() {
        String mode = (ibFlip.isChecked()) ? "on" : "off";
        showProgressDlg();
        String cgi = "p2p_msg.cgi?flip=" + mode;
        Log.d("setting", "cmd " + cgi);
        NativeCaller.PPPPSendToCamera(strDID, cgi.getBytes(), 1008);
    }

    private void onOsd() {
        String mode = (ibOsd.isChecked()) ? "on" : "off";
        showProgressDlg();
        String cgi = "p2p_msg.cgi?osd=" + mode;
        NativeCaller.PPPPSendToCamera(strDID, cgi.getBytes(), 1007);
    }

    /**
     * On any failure, the switch and label are reset from the lamp value stored in cameraEntity,
     * which changes only when the server answers with status 1.
     */
    private void onLamp(boolean isChecked) {
        showProgressDlg();
        HttpManager.requestLampCamera(new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                LampEntity lampResult = ResponseParser.parseLampResponse(response);
                // A reply that does not parse is handled like a refused change.
                if (lampResult == null) {
                    Toast.makeText(getApplicationContext(), R.string.network_check, Toast.LENGTH_SHORT).show();
                    if (cameraEntity.getLamp() == 1) {
                        ibLamp.setChecked(true);
                        tvLamp.setText("On");
                    } else {
                        ibLamp.setChecked(false);
                        tvLamp.setText("Off");
                    }

                    hideProgressDlgAfterHttp();
                    return;
                }
                // Status "1" accepts the change. The returned lamp string is parsed into
                // cameraEntity, which onBackPressed later compares with oldLamp.
                if (lampResult.getStatus().equals("1")) {
                    cameraEntity.setLamp(Integer.parseInt(lampResult.getLamp()));
                    initSettingValues();
                    hideProgressDlgAfterHttp();
                } else {
                    Toast.makeText(getApplicationContext(), R.string.network_check, Toast.LENGTH_SHORT).show();
                    if (cameraEntity.getLamp() == 1) {
                        ibLamp.setChecked(true);
                        tvLamp.setText("On");
                    } else {
                        ibLamp.setChecked(false);
                        tvLamp.setText("Off");
                    }
                    hideProgressDlgAfterHttp();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                showToast(getString(R.string.live_view_network_error_message));
                if (cameraEntity.getLamp() == 1) {
                    ibLamp.setChecked(true);
                    tvLamp.setText("On");
                } else {
                    ibLamp.setChecked(false);
                    tvLamp.setText("Off");
                }
                hideProgressDlgAfterHttp();
            }
        }, cameraEntity.getSerialNumber(), cameraEntity.getDid(), (isChecked) ? 1 : 0);
    }

    private void onAlarm() {
        String mode = (ibAlarm.isChecked()) ? "on" : "off";
        showProgressDlg();
        String cgi = "p2p_msg.cgi?alarm=" + mode;
        NativeCaller.PPPPSendToCamera(strDID, cgi.getBytes(), 1006);
    }

    private void onStateLed() {
        String mode = (ibStateLed.isChecked()) ? "on" : "off";
        showProgressDlg();
        showProgressDlg();
        String cgi = "p2p_msg.cgi?led=" + mode;
        NativeCaller.PPPPSendToCamera(strDID, cgi.getBytes(), 1015);
    }

    private void onConnectionAlarm() {
        String mode = (ibConnectionAlarm.isChecked()) ? "on" : "off";
        showProgressDlg();
        String cgi = "p2p_msg.cgi?live_pri=" + mode;
        NativeCaller.PPPPSendToCamera(strDID, cgi.getBytes(), 1016);
    }

    /**
     * The 1013 reply is routed to msgHandler case 10 rather than 1, so it gets its own toast.
     */
    private void onSdcardFormat() {
        showProgressDlg();
        String cgi = "p2p_msg.cgi?format=on";
        Log.d("ipcam", "onSdcardFormat cmd " + cgi);
        NativeCaller.PPPPSendToCamera(strDID, cgi.getBytes(), 1013);
    }

    private void onCameraDelete() {
        showDeleteAlert(getResources().getString(R.string.del_message));
    }

    /**
     * The dialog is built on the first call, so later calls still show the message passed the
     * first time. Confirming removes the camera by its idx over HTTP and, on success, returns
     * camera_entity with is_delete.
     */
    private void showDeleteAlert(String message) {
        if (deleteDialog == null) {
            LayoutInflater li = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            RelativeLayout layout = (RelativeLayout) li.inflate(R.layout.w_popup, null, false);
            TextView tTxtTitle = (TextView) layout.findViewById(R.id.txt_title);
            TextView tTxtMessage = (TextView) layout.findViewById(R.id.txt_message);
            Button tBtnConfirm = (Button) layout.findViewById(R.id.btn_confirm);
            ImageButton tBtnClose = (ImageButton) layout.findViewById(R.id.btn_close);

            tTxtTitle.setText(R.string.app_name);
            tTxtMessage.setText(message);
            tBtnConfirm.setText(R.string.ok);

            tBtnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    deleteDialog.dismiss();
                }
            });

            tBtnConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view2) {
                    deleteDialog.dismiss();
                    showProgressDlg();
                    HttpManager.requestRemoveCamera(new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                            hideProgressDlg();
                            Log.d("debug", new String(response));
                            Intent intent = new Intent();
                            intent.putExtra("camera_entity", cameraEntity);
                            intent.putExtra("is_delete", true);
                            setResult(RESULT_OK, intent);
                            finish();
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                            hideProgressDlg();
                            finishByNetworkError();
                        }
                    }, cameraEntity.getIdx());
                }
            });

            AlertDialog.Builder tAlertBuilder = new AlertDialog.Builder(this);
            tAlertBuilder.setView(layout);
            tAlertBuilder.setCancelable(false);
            deleteDialog = tAlertBuilder.create();
        }
        deleteDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each result needs RESULT_OK and a data Intent. 6000 and 6002 replace the settings
        // snapshot, while 6001 only copies the camera name.
        switch (requestCode) {
            case 6000 : {
                if (resultCode != RESULT_OK) {
                    return;
                }
                if (data == null) {
                    return;
                }
                // Here privacy is checked before network_error, whereas 6002 checks the firmware
                // update flag first.
                boolean isPrivacy = data.getBooleanExtra("is_privacy", false);
                if (isPrivacy) {
                    finishByPrivacyMode();
                    return;
                }
                boolean isNetworkError = data.getBooleanExtra("network_error", false);
                if (isNetworkError) {
                    finishByNetworkError();
                }
                settingEntity = data.getParcelableExtra("setting_entity");
                initSettingValues();
                break;
            }

            case 6001 : {
                if (resultCode != RESULT_OK) {
                    return;
                }
                if (data == null) {
                    return;
                }
                boolean isPrivacy = data.getBooleanExtra("is_privacy", false);
                if (isPrivacy) {
                    finishByPrivacyMode();
                    return;
                }
                boolean isNetworkError = data.getBooleanExtra("network_error", false);
                if (isNetworkError) {
                    finishByNetworkError();
                }
                // Only the name is copied, so the rest of cameraEntity stays as it was passed in.
                CameraEntity resultEntity = data.getParcelableExtra("camera_entity");
                if (resultEntity != null) {
                    cameraEntity.setName(resultEntity.getName());
                    initSettingValues();
                }
                break;
            }

            case 6002 : {
                if (resultCode != RESULT_OK) {
                    return;
                }
                if (data == null) {
                    return;
                }
                boolean isFirmwareUpdate = data.getBooleanExtra("is_firmware_update", false);
                if (isFirmwareUpdate) {
                    finishByFirmwareUpdate();
                    return;
                }
                boolean isNetworkError = data.getBooleanExtra("network_error", false);
                if (isNetworkError) {
                    finishByNetworkError();
                }
                boolean isPrivacy = data.getBooleanExtra("is_privacy", false);
                if (isPrivacy) {
                    finishByPrivacyMode();
                    return;
                }
                settingEntity = data.getParcelableExtra("setting_entity");
                initSettingValues();
                break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        RelativeLayout layoutList1 = (RelativeLayout) findViewById(R.id.layout_setting_list1);
        RelativeLayout layoutList2 = (RelativeLayout) findViewById(R.id.layout_setting_list2);
        if (layoutList1.getVisibility() == View.VISIBLE) {
            layoutList1.setVisibility(View.GONE);
            return;
        }
        if (layoutList2.getVisibility() == View.VISIBLE) {
            layoutList2.setVisibility(View.GONE);
            return;
        }
        imm.hideSoftInputFromWindow(etCameraName.getWindowToken(), 0);
        if (!cameraEntity.getName().equals(oldCameraName) || cameraEntity.getLamp() != oldLamp) {
            Intent intent = new Intent();
            intent.putExtra("camera_entity", cameraEntity);
            setResult(RESULT_OK, intent);
        }
        finish();
    }

    private void VideoData(String did, byte[] data, int len, int flag, int framerate, int width, int height, int timestamp, int seconds) {

    }

    private void AudioData(byte[] PCMDataBuf, int PCMDataSize) {
    }

    private void CallBack_H264Data(String did, byte[] data, int length, int mediaCodec_type) {
    }

    /**
     * Each request id has its own branch. 264 carries privacy state, and 1013 posts 10. Every
     * other listed id replaces settingEntity with the parsed reply and posts 1, or posts 2 when
     * parsing fails. 1000 additionally starts the firmware lookup.
     */
    public void CallBack_RecvFromCamera(String did, byte[] data, int length, int msg_id) {
        // The whole buffer is decoded with the platform charset and trimmed; length is only
        // logged.
        String strMsg = new String(data).trim();
        Log.d("setting", "did: " + did +" msg:" + strMsg +" len:" + length +" msg_id:"+ msg_id);
        if (msg_id == 264) {
            // A repeated privacy=on for a device already in privacy mode is dropped; any other
            // state is first recorded in MCApplication.
            boolean isPrivacy = strMsg.equals("privacy=on");
            if (MCApplication.getInstance().isPrivacyMode(strDID) && isPrivacy) {
                return;
            }
            MCApplication.getInstance().addPrivacyMode(did, isPrivacy);
            // While a request is pending, the event is only flagged; the reply path or
            // hideProgressDlgAfterHttp acts on it afterwards.
            if (isBusy) {
                isPrivacyModeEvent = true;
            } else {
                Bundle bundle = new Bundle();
                Message msg = msgHandler.obtainMessage();
                msg.what = msg_id;
                bundle.putString("did", did);
                bundle.putString("msg_from_camera", strMsg.trim());
                msg.setData(bundle);
                msgHandler.sendMessage(msg);
            }
        } else if (msg_id == 1000) {
            settingEntity = ResponseParser.parseCameraSettingResponse(strMsg);
            if (settingEntity == null) {
                msgHandler.sendEmptyMessage(0x02);
                // The firmware lookup is posted even when parsing failed and the screen is about
                // to close.
                firmwareCallHandler.sendEmptyMessage(0x00);
                return;
            }
            msgHandler.sendEmptyMessage(1);
            firmwareCallHandler.sendEmptyMessage(0x00);
        } else if (msg_id == 1010) {
            settingEntity = ResponseParser.parseCameraSettingResponse(strMsg);
            if (settingEntity == null) {
                msgHandler.sendEmptyMessage(2);
                return;
            }
            msgHandler.sendEmptyMessage(1);
        } else if (msg_id == 1009) {
            settingEntity = ResponseParser.parseCameraSettingResponse(strMsg);
            if (settingEntity == null) {
                msgHandler.sendEmptyMessage(2);
                return;
            }
            msgHandler.sendEmptyMessage(1);
        } else if (msg_id == 1008) {
            settingEntity = ResponseParser.parseCameraSettingResponse(strMsg);
            if (settingEntity == null) {
                msgHandler.sendEmptyMessage(2);
                return;
            }
            msgHandler.sendEmptyMessage(1);
        } else if (msg_id == 1007) {
            settingEntity = ResponseParser.parseCameraSettingResponse(strMsg);
            if (settingEntity == null) {
                msgHandler.sendEmptyMessage(2);
                return;
            }
            msgHandler.sendEmptyMessage(1);
        } else if (msg_id == 1006) {
            settingEntity = ResponseParser.parseCameraSettingResponse(strMsg);
            if (settingEntity == null) {
                msgHandler.sendEmptyMessage(2);
                return;
            }
            msgHandler.sendEmptyMessage(1);
        } else if (msg_id == 1015) {
            settingEntity = ResponseParser.parseCameraSettingResponse(strMsg);
            if (settingEntity == null) {
                msgHandler.sendEmptyMessage(2);
                return;
            }
            msgHandler.sendEmptyMessage(1);
        } else if (msg_id == 1016) {
            settingEntity = ResponseParser.parseCameraSettingResponse(strMsg);
            if (settingEntity == null) {
                msgHandler.sendEmptyMessage(2);
                return;
            }
            msgHandler.sendEmptyMessage(1);
        } else if (msg_id == 1013) {
            settingEntity = ResponseParser.parseCameraSettingResponse(strMsg);
            if (settingEntity == null) {
                msgHandler.sendEmptyMessage(2);
                return;
            }
            msgHandler.sendEmptyMessage(10);
        } else if (msg_id == 1011) {
            settingEntity = ResponseParser.parseCameraSettingResponse(strMsg);
            if (settingEntity == null) {
                msgHandler.sendEmptyMessage(2);
                return;
            }
            msgHandler.sendEmptyMessage(1);
        } else if (msg_id == 1012) {
            settingEntity = ResponseParser.parseCameraSettingResponse(strMsg);
            if (settingEntity == null) {
                msgHandler.sendEmptyMessage(2);
                return;
            }
            msgHandler.sendEmptyMessage(1);
        } else if (msg_id == 1001) {
            settingEntity = ResponseParser.parseCameraSettingResponse(strMsg);
            if (settingEntity == null) {
                msgHandler.sendEmptyMessage(2);
                return;
            }
            msgHandler.sendEmptyMessage(1);
        } else if (msg_id == 1003) {
            settingEntity = ResponseParser.parseCameraSettingResponse(strMsg);
            if (settingEntity == null) {
                msgHandler.sendEmptyMessage(2);
                return;
            }
            msgHandler.sendEmptyMessage(1);
        } else if (msg_id == 1004) {
            settingEntity = ResponseParser.parseCameraSettingResponse(strMsg);
            if (settingEntity == null) {
                msgHandler.sendEmptyMessage(2);
                return;
            }
            msgHandler.sendEmptyMessage(1);
        }
    }

    public void CallBack_PlayBackEvent(String did, String day, String startTm, String endTm, int ret) {
    }

    public void CallBack_PlayFileInfo(String did, String fileName, String year, String month, int totalFileNum, int pageCount, int total_page, int event, int day) {

    }

    public void CallBack_Snapshot(String did, byte[] picBuf, int picLen) {
    }

    /**
     * Only notices for this screen's device with param 0 count. They become the same 2006 message
     * as a timeout and close the screen with network_error.
     */
    private void PPPPMsgNotify(String did, int msgType, int param) {
        Log.d("ipcam", "PPPPMsgNotify  did:" + did + " type:" + msgType + " param:" + param);
        if (TextUtils.isEmpty(did) || !did.equals(strDID)) {
            return;
        }
        if (param != 0) {
            return;
        }
        msgHandler.sendEmptyMessage(2006);
    }

    /**
     * Marks the screen busy, shows the overlay and restarts the 45 second timeout; every request
     * path here calls this before sending.
     */
    public void showProgressDlg() {
        isBusy = true;
        if (layout_pbLoading != null)
        layout_pbLoading.setVisibility(View.VISIBLE);
        if (pbLoading != null)
        pbLoading.setVisibility(View.VISIBLE);
        startRequestTimeOutTimer();
    }

    /**
     * Stopping the timer here is what keeps a request that has already answered from later being
     * reported as a timeout.
     */
    public void hideProgressDlg() {
        isBusy = false;
        layout_pbLoading.setVisibility(View.GONE);
        pbLoading.setVisibility(View.GONE);
        stopRequestTimeOutTimer();
    }

    /**
     * HTTP replies end here, so a privacy event that was deferred during the request still closes
     * the screen.
     */
    private void hideProgressDlgAfterHttp() {
        hideProgressDlg();
        if (isPrivacyModeEvent) {
            finishByPrivacyMode();
        }
    }

    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    public void showToast(int str) {
        Toast.makeText(this, getResources().getString(str), Toast.LENGTH_SHORT).show();
    }

    public void showToastLong(int str) {
        Toast.makeText(this, getResources().getString(str), Toast.LENGTH_LONG).show();
    }

    /**
     * Each finish helper sets RESULT_OK with one flag extra; the caller tells the outcomes apart
     * by the extra, not by the result code.
     */
    private void finishByPrivacyMode() {
        Intent intent = new Intent();
        intent.putExtra("is_privacy", true);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void finishByFirmwareUpdate() {
        Intent intent = new Intent();
        intent.putExtra("is_firmware_update", true);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void finishByNetworkError() {
        Intent intent = new Intent();
        intent.putExtra("network_error", true);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Cancels any previous timer first, so only the latest 45000 ms deadline stays live.
     */
    private void startRequestTimeOutTimer() {
        stopRequestTimeOutTimer();
        this.requestTimeOutTimer = new Timer();
        this.requestTimeOutTimer.schedule(new RequestTimeOutTimerTask(), 45000L);
    }

    private void stopRequestTimeOutTimer() {
        try {
            if (requestTimeOutTimer != null) {
                requestTimeOutTimer.cancel();
                requestTimeOutTimer = null;
            }
        } catch (Exception e) {

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopRequestTimeOutTimer();
        msgHandler.removeMessages(FIRMWARE_UPGRADE_MSG);
    }

    /**
     * Runs on the Timer's own thread, so it only posts 2006 and leaves the view work to
     * msgHandler.
     */
    private class RequestTimeOutTimerTask extends TimerTask {
        @Override
        public void run() {
            msgHandler.sendEmptyMessage(2006);
        }
    }

    /**
     * Busy is read from the spinner's visibility rather than from the isBusy field;
     * showProgressDlg and hideProgressDlg change both together.
     */
    private boolean isBusy() {
        Log.e("", "View.VISIBLE ::: " + View.VISIBLE);
        Log.e("", "pbLoading.getVisibility() ::: " + pbLoading.getVisibility());
        return pbLoading.getVisibility() == View.VISIBLE;
    }

    /**
     * Sends audio_vol with id 1011. The second startRequestTimeOutTimer call replaces the timer
     * that showProgressDlg just started.
     */
    private void requestSelectAudio(int value) {
        if (isBusy()) {
            return;
        }
        showProgressDlg();
        String cgi = "p2p_msg.cgi?audio_vol=" + value;
        NativeCaller.PPPPSendToCamera(strDID, cgi.getBytes(), 1011);
        startRequestTimeOutTimer();
    }

    /**
     * Sends mic_vol with id 1012, with the same timer handling as the speaker request.
     */
    private void requestSelectMic(int value) {
        if (isBusy()) {
            return;
        }
        showProgressDlg();
        String cgi = "p2p_msg.cgi?mic_vol=" + value;
        NativeCaller.PPPPSendToCamera(strDID, cgi.getBytes(), 1012);
        startRequestTimeOutTimer();
    }

    /**
     * A blank name gets an error, an unchanged name sends nothing, and any other name goes to the
     * server.
     */
    private void modifyCameraName() {
        String name = etCameraName.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            etCameraName.setError(getString(R.string.setting_name_select_view_error_camera_name));
            return;
        }
        if (name.equals(cameraEntity.getName())) {
            return;
        }
        requestModifyCamera(name);
    }

    /**
     * Sends the stored login with the new name and the camera's idx. The name is written into
     * cameraEntity only on success, and a failure closes the screen with network_error.
     */
    private void requestModifyCamera(final String name) {
        showProgressDlg();
        MCApplication application = MCApplication.getInstance();
        String loginId = application.getUserName();
        String loginPass = application.getUserPassword();
        HttpManager.requestModifyCamera(new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                hideProgressDlgAfterHttp();
                cameraEntity.setName(name);
                initSettingValues();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                hideProgressDlg();
                showToast(getString(R.string.live_view_network_error_message));
                finishByNetworkError();
            }
        }, loginId, loginPass, "", name, cameraEntity.getIdx());
    }

    /**
     * Maps 0, 1 and 2 to indoor, outdoor and wdr and sends the result with id 1001; the reply
     * moves the button highlight.
     */
    private void requestSelectScene(int value) {
        if (isBusy()) {
            return;
        }
        showProgressDlg();
        String tempValue = "";
        if (value == 0) {
            tempValue = "indoor";
        } else if (value == 1) {
            tempValue = "outdoor";
        } else if (value == 2) {
            tempValue = "wdr";
        }
        String cgi = "p2p_msg.cgi?scene=" + tempValue;
        NativeCaller.PPPPSendToCamera(strDID, cgi.getBytes(), 1001);
        startRequestTimeOutTimer();
    }

    /**
     * Fills list 2 with the two quality labels in the order getRecQualityToString expects, hides
     * list 1 if it is open, and shows the overlay. Tapping the overlay itself closes it without
     * sending anything.
     */
    private void showRecQualityList() {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.listview_simple_item_layout2, R.id.tvItem);
        adapter.add(getResources().getString(R.string.live_view_setting_view_item_storage_rec_quality1));
        adapter.add(getResources().getString(R.string.live_view_setting_view_item_storage_rec_quality2));

        RelativeLayout layoutList1 = (RelativeLayout) findViewById(R.id.layout_setting_list1);
        final RelativeLayout layoutList2 = (RelativeLayout) findViewById(R.id.layout_setting_list2);

        ListView listView = (ListView) findViewById(R.id.list_setting_2);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                layoutList2.setVisibility(View.GONE);
                requestSelectQuality(i);
            }
        });
        if (layoutList1.getVisibility() == View.VISIBLE) {
            layoutList1.setVisibility(View.GONE);
        }
        layoutList2.setVisibility(View.VISIBLE);
        layoutList2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                layoutList2.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Fills list 1 with the two record type labels in the order getRecTypeToString expects, and
     * closes list 2 so only one list is open at a time.
     */
    private void showRecTypeList() {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.listview_simple_item_layout2, R.id.tvItem);
        adapter.add(getResources().getString(R.string.live_view_setting_view_item_storage_rec_type1));
        adapter.add(getResources().getString(R.string.live_view_setting_view_item_storage_rec_type2));

        final RelativeLayout layoutList1 = (RelativeLayout) findViewById(R.id.layout_setting_list1);
        RelativeLayout layoutList2 = (RelativeLayout) findViewById(R.id.layout_setting_list2);

        ListView listView = (ListView) findViewById(R.id.list_setting_1);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                layoutList1.setVisibility(View.GONE);
                requestSelectRecType(i);
            }
        });
        listView.setAdapter(adapter);
        if (layoutList2.getVisibility() == View.VISIBLE) {
            layoutList2.setVisibility(View.GONE);
        }
        layoutList1.setVisibility(View.VISIBLE);
        layoutList1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                layoutList1.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Position 0 sends sch and position 1 sends evt, with id 1003.
     */
    private void requestSelectRecType(int value) {
        if (isBusy()) {
            return;
        }
        showProgressDlg();
        String tempValue = "";
        if (value == 0) {
            tempValue = "sch";
        } else if (value == 1) {
            tempValue = "evt";
        }
        String cgi = "p2p_msg.cgi?rec_type=" + tempValue;
        NativeCaller.PPPPSendToCamera(strDID, cgi.getBytes(), 1003);
        startRequestTimeOutTimer();
    }

    /**
     * Position 0 sends hd and position 1 sends vga, with id 1004.
     */
    private void requestSelectQuality(int value) {
        if (isBusy()) {
            return;
        }
        showProgressDlg();
        String tempValue = "";
        if (value == 0) {
            tempValue = "hd";
        } else if (value == 1) {
            tempValue = "vga";
        }
        String cgi = "p2p_msg.cgi?rec_quality=" + tempValue;
        NativeCaller.PPPPSendToCamera(strDID, cgi.getBytes(), 1004);
        startRequestTimeOutTimer();
    }
}
