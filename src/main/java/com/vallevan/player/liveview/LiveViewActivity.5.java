package com.vallevan.player.liveview;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.vallevan.player.MCApplication;
import com.vallevan.player.R;
import com.vallevan.player.models.SearchEntity;
import com.vallevan.utils.Utility;
import com.vallevan.widget.camerahistory.CameraHistoryDecorationView;
import com.vallevan.widget.camerahistory.CameraHistoryView;
import com.vallevan.widget.camerahistory2.CameraHistoryView2;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu2;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import object.p2pipcam.nativecaller.NativeCaller;
import object.p2pipcam.utils.CustomAudioRecorder;

public class LiveViewActivity extends Activity implements CustomAudioRecorder.AudioRecordResult, View.OnTouchListener {
    private LinearLayout bottomLayout;
    private RelativeLayout contentLayout;
    private LinearLayout ivLoadingView;
    private ImageView ivMainLock;
    private RelativeLayout controlLayout;
    private RelativeLayout layout_history;
    private RelativeLayout searchControlLayout;
    private LinearLayout searchSeekbarLayout;
    private RelativeLayout landscapeSearchBottomLayout;
    private RelativeLayout landscapeStatusbarLayout;
    private RelativeLayout landscapeMenuLayout;
    private TextView tvCameraName;
    private ImageButton btnHistoryClose;
    private CameraHistoryView2 cameraHistoryView2;
    private TextView tvSelectedSearchTime;
    private RelativeLayout cameraHistoryLayout;
    private ImageView ivCameraHistoryLoading;
    private AnimationDrawable cameraHistoryLoadingAnimation;
    private CameraHistoryView cameraHistoryView;
    private CameraHistoryDecorationView cameraHistoryCenterLineView;
    private SeekBar searchSeekbar;
    private boolean seekbarFromUser;
    /**
     * Zero means the frame rate is not known yet. While it stays zero, seeking leaves
     * skipFrameNumber as it was.
     */
    private int fps = 0;
    private int skipFrameNumber = 0;
    private ImageButton btnHistorySelect;
    private Button btnHistory;
    private Button btnSearchSpeaker;
    private ImageButton btnSearchPrevious_minus;
    private ImageButton btnSearchNext_plus;
    private ImageButton btnSearchPrevious;
    private ImageButton btnSearchPlay;
    private ImageButton btnSearchNext;
    private SeekBar landscapeSearchSeekbar;
    private ImageButton btnLandscapeSearchPrevious;
    private ImageButton btnLandscapeSearchPlay;
    private ImageButton btnLandscapeSearchNext;
    private Button btnLandscapeSearchSpeaker;
    private TextView tvFileName;
    private TextView tvFileName210;
    private LinearLayout layout_iot_door;

    private ImageButton btn_land_camera;
    private ImageButton btn_land_mov;
    private ImageButton btn_land_mic;

    FloatingActionMenu2 menuYellow;
    FloatingActionButton btn_land_volume, btn_land_folder, btn_land_memory,
            btn_land_sos, btn_land_emergency, btn_land_lock;
    private Button btnLiveViewSwitch3;
    private Button btnLiveViewSwitch4;
    private Button btnLiveViewSwitch5;
    private LinearLayout layout_liveswithes;

    private RelativeLayout layout_iot, layout_210_thumbs;
    private ImageView img_window1, img_window2, img_door, img_iot_large;

    private SearchEntity currentSearchEntity;

    /**
     * Sent as the streamid in StartLivestream. The default 2 is one of the two values for which
     * the render frame rate is set.
     */
    private int profileStatus = 2;
    private MyRender myRender = null;
    private String strDID = null;
    private boolean isNewModel = false;

    private boolean isMinusClick = false;
    private boolean isPlusClick = false;


    private void initLayouts() {

        bottomLayout = (LinearLayout) findViewById(R.id.bottomLayout);
        contentLayout = (RelativeLayout) findViewById(R.id.contentLayout);
        contentLayout.setOnTouchListener(this);

        ivMainLock = (ImageView) findViewById(R.id.ivMainLock);

        ivLoadingView = (LinearLayout) findViewById(R.id.layoutLoadingView);
        cameraHistoryLayout = (RelativeLayout) findViewById(R.id.cameraHistoryLayout);
        controlLayout = (RelativeLayout) findViewById(R.id.controlLayout);
        layout_history = (RelativeLayout) findViewById(R.id.layout_history);

        landscapeStatusbarLayout = (RelativeLayout) findViewById(R.id.landscapeStatusbarLayout);
        landscapeMenuLayout = (RelativeLayout) findViewById(R.id.landscapeMenuLayout);
        // A touch on the landscape status bar brings all three landscape overlays back fully
        // visible and hides the live view switch buttons. Returning false leaves the event
        // unconsumed.
        landscapeStatusbarLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // onTouch already runs on the UI thread, so this runs at once. Any running fade is
                // cleared before visibility and alpha are forced back to shown.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        landscapeStatusbarLayout.clearAnimation();
                        landscapeSearchBottomLayout.clearAnimation();
                        landscapeMenuLayout.clearAnimation();
                    }
                });

                landscapeStatusbarLayout.setVisibility(View.VISIBLE);
                landscapeSearchBottomLayout.setVisibility(View.VISIBLE);
                landscapeMenuLayout.setVisibility(View.VISIBLE);
                landscapeStatusbarLayout.setAlpha(1.0f);
                landscapeSearchBottomLayout.setAlpha(1.0f);
                landscapeMenuLayout.setAlpha(1.0f);
                showAnimLayout();

                btnLiveViewSwitch4.setVisibility(View.GONE);
                btnLiveViewSwitch5.setVisibility(View.GONE);
                layout_liveswithes.setVisibility(View.GONE);

                return false;
            }
        });
        btn_land_camera = (ImageButton) findViewById(R.id.btn_land_camera);
        btn_land_camera.setOnClickListener(controlButtonClickListener);
        btn_land_mov = (ImageButton) findViewById(R.id.btn_land_mov);
        btn_land_mov.setOnClickListener(controlButtonClickListener);
        btn_land_mic = (ImageButton) findViewById(R.id.btn_land_mic);
        btn_land_mic.setOnTouchListener(micButtonTouchListener);
        landscapeStatusbarLayout.setVisibility(View.GONE);

        tvCameraName = (TextView) findViewById(R.id.tvCameraName);
        int padding = getResources().getDimensionPixelOffset(R.dimen.list_item_left_padding);
        tvCameraName.setPadding(padding, 0, padding, 0);

        //Camera History
        cameraHistoryView = (CameraHistoryView) findViewById(R.id.cameraHistoryView);
        cameraHistoryView2 = (CameraHistoryView2) findViewById(R.id.cameraHistoryView2);

        cameraHistoryCenterLineView = (CameraHistoryDecorationView) findViewById(R.id.cameraHistoryCenterLineView);
        // The center line sits over the history timeline. Returning false keeps this listener from
        // consuming the event.
        cameraHistoryCenterLineView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        tvSelectedSearchTime = (TextView) findViewById(R.id.tvSelectedSearchTime);
        ivCameraHistoryLoading = (ImageView) findViewById(R.id.ivCameraHistoryLoading);
        ivCameraHistoryLoading.setBackgroundResource(R.drawable.camera_history_anim);
        cameraHistoryLoadingAnimation = (AnimationDrawable) ivCameraHistoryLoading.getBackground();

        searchSeekbarLayout = (LinearLayout) findViewById(R.id.searchSeekbarLayout);
        searchSeekbar = (SeekBar) findViewById(R.id.searchSeekbar);

        searchSeekbarLayout.setOnTouchListener(searchLayoutTouchListener);


        btnLiveViewSwitch3 = (Button) findViewById(R.id.btnLiveViewSwitch3);
        btnLiveViewSwitch3.setOnClickListener(controlButtonClickListener);
        btnLiveViewSwitch3.setVisibility(View.GONE);

        btnLiveViewSwitch4 = (Button) findViewById(R.id.btnLiveViewSwitch4);
        btnLiveViewSwitch4.setOnClickListener(controlButtonClickListener);
        btnLiveViewSwitch4.setVisibility(View.GONE);

        btnLiveViewSwitch5 = (Button) findViewById(R.id.btnLiveViewSwitch5);
        btnLiveViewSwitch5.setOnClickListener(controlButtonClickListener);
        btnLiveViewSwitch5.setVisibility(View.GONE);

        layout_liveswithes = (LinearLayout) findViewById(R.id.layout_liveswithes);
        layout_liveswithes.setVisibility(View.GONE);

        btnHistory = (Button) findViewById(R.id.btnHistory);
        btnHistory.setOnClickListener(controlButtonClickListener);
        btnHistory.setVisibility(View.GONE);

        btnHistoryClose = (ImageButton) findViewById(R.id.btnHistoryClose);
        btnHistoryClose.setOnClickListener(controlButtonClickListener);
        btnHistoryClose.setVisibility(View.GONE);

        tvFileName = (TextView) findViewById(R.id.tvFileName);
        tvFileName210 = (TextView) findViewById(R.id.tvFileName210);
        layout_210_thumbs = (RelativeLayout) findViewById(R.id.layout_210_thumbs);

        btnSearchSpeaker = (Button) findViewById(R.id.btnSearchSpeaker);
        btnSearchSpeaker.setSelected(false);
        btnSearchSpeaker.setOnClickListener(controlButtonClickListener);
        searchControlLayout = (RelativeLayout) findViewById(R.id.searchControlLayout);
        btnSearchPrevious_minus = (ImageButton) findViewById(R.id.btnSearchPrevious_minus);
        btnSearchNext_plus = (ImageButton) findViewById(R.id.btnSearchNext_plus);
        btnSearchPrevious = (ImageButton) findViewById(R.id.btnSearchPrevious);
        btnSearchPrevious.setOnClickListener(controlButtonClickListener);
        btnSearchPlay = (ImageButton) findViewById(R.id.btnSearchPlay);
        btnSearchPlay.setOnClickListener(controlButtonClickListener);
        btnSearchNext = (ImageButton) findViewById(R.id.btnSearchNext);
        btnSearchNext.setOnClickListener(controlButtonClickListener);
        btnSearchPrevious_minus.setOnClickListener(controlButtonClickListener);
        btnSearchNext_plus.setOnClickListener(controlButtonClickListener);

        btnHistorySelect = (ImageButton) findViewById(R.id.btnHistorySelect);
        // Switches between the two history views and carries the current date and time across. The
        // selected state is true only while cameraHistoryView2 is the one shown.
        btnHistorySelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cameraHistoryView.getVisibility() != View.VISIBLE) {
                    cameraHistoryView.setVisibility(View.VISIBLE);
                    cameraHistoryView2.setVisibility(View.GONE);
                    cameraHistoryView.setScrollPositionWithDate(cameraHistoryView2.getCurrentDateTime());
                    // The first time each view is shown, the position is applied again 100 ms
                    // later. After that the flag stops the repeat.
                    if (!isMinusClick) {
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                cameraHistoryView.setScrollPositionWithDate(cameraHistoryView2.getCurrentDateTime());
                                isMinusClick = true;
                            }
                        }, 100);
                    }
                    btnHistorySelect.setSelected(false);
                } else {
                    cameraHistoryView.setVisibility(View.GONE);
                    cameraHistoryView2.setVisibility(View.VISIBLE);
                    cameraHistoryView2.setScrollPositionWithDate(cameraHistoryView.getCurrentDateTime());
                    if (!isPlusClick) {
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                cameraHistoryView2.setScrollPositionWithDate(cameraHistoryView.getCurrentDateTime());
                                isPlusClick = true;
                            }
                        }, 100);
                    }
                    btnHistorySelect.setSelected(true);

                }
            }
        });

        landscapeSearchBottomLayout = (RelativeLayout) findViewById(R.id.landscapeSearchBottomLayout);
        btnLandscapeSearchPrevious = (ImageButton) findViewById(R.id.btnLandscapeSearchPrevious);
        btnLandscapeSearchPrevious.setOnClickListener(controlButtonClickListener);
        btnLandscapeSearchPlay = (ImageButton) findViewById(R.id.btnLandscapeSearchPlay);
        btnLandscapeSearchPlay.setOnClickListener(controlButtonClickListener);
        btnLandscapeSearchNext = (ImageButton) findViewById(R.id.btnLandscapeSearchNext);
        btnLandscapeSearchNext.setOnClickListener(controlButtonClickListener);
        landscapeSearchSeekbar = (SeekBar) findViewById(R.id.landscapeSearchSeekbar);
        btnLandscapeSearchSpeaker = (Button) findViewById(R.id.btnLandscapeSearchSpeaker);
        btnLandscapeSearchSpeaker.setOnClickListener(controlButtonClickListener);
        btnLandscapeSearchSpeaker.setSelected(false);

        // Both bars start with a zero range, so nothing can be sought until a file sets a real
        // maximum.
        searchSeekbar.setMax(0);
        landscapeSearchSeekbar.setMax(0);
        // Portrait and landscape bars mirror each other. When a drag ends, the new position is
        // pushed to the other bar and playback restarts at that offset.
        searchSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = searchSeekbar.getProgress();
                landscapeSearchSeekbar.setProgress(progress);
                // currentSearchEntity is read here without the null check that onProgressChanged
                // makes.
                PlaybackPlay(currentSearchEntity.getFileName(), progress);
                if (fps > 0) {
                    if (progress > 0) {
                        // Progress counts seconds into the file, so the frames to skip are seconds
                        // times frame rate. For example, 30 s at 15 fps gives 450 frames.
                        skipFrameNumber = progress * fps;
                    } else {
                        skipFrameNumber = 0;
                    }
                }
                seekbarFromUser = false;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                seekbarFromUser = true;
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) return;
                if (currentSearchEntity == null) return;
                // This setProgress raises the landscape bar's own change callback, which sets this
                // bar again. The loop ends because setting the same value again raises no further
                // change.
                landscapeSearchSeekbar.setProgress(progress);

                Utility utility = Utility.getInstance(LiveViewActivity.this);
                // The file name gives the start time in the form yyyyMMddHHmmss, and progress is
                // added as seconds. For example, a 12:00:00 start with progress 75 shows 12:01:15.
                DateFormat fromFormat = new SimpleDateFormat("yyyyMMddHHmmss");
                DateFormat toFormat = new SimpleDateFormat(getString(R.string.date_format_short));
                try {
                    Date dateToParse = fromFormat.parse(utility.getDateDBtype(currentSearchEntity.getFileName()));
                    Calendar c = Calendar.getInstance();
                    c.setTime(dateToParse);
                    c.add(Calendar.SECOND, progress);
                    if (isNewModel) tvFileName210.setText(toFormat.format(c.getTime()));
                    else tvFileName.setText(toFormat.format(c.getTime()));

                } catch (ParseException e) {
                    e.printStackTrace();
                    // The 210 layout has its own file name label, chosen by isNewModel.
                    if (isNewModel)
                        tvFileName210.setText(currentSearchEntity.getFileName());
                    else
                        tvFileName.setText(currentSearchEntity.getFileName());
                }

            }
        });

        // This mirrors the portrait listener. Every user interaction here also calls
        // showAnimLayout so the landscape overlays stay up.
        landscapeSearchSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = landscapeSearchSeekbar.getProgress();
                searchSeekbar.setProgress(progress);
                PlaybackPlay(currentSearchEntity.getFileName(), progress);
                if (fps > 0) {
                    if (progress > 0) {
                        skipFrameNumber = progress * fps;
                    } else {
                        skipFrameNumber = 0;
                    }
                }
                seekbarFromUser = false;

                showAnimLayout();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                seekbarFromUser = true;

                showAnimLayout();
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // A drag only refreshes the overlays. The seek happens once, in
                // onStopTrackingTouch.
                if (fromUser) {
                    showAnimLayout();
                    return;
                }
                // Programmatic changes are forwarded to the portrait bar, which owns the time
                // label update.
                searchSeekbar.setProgress(progress);
            }
        });

        menuYellow = (FloatingActionMenu2) findViewById(R.id.menu_yellow);
        menuYellow.setImageResource(R.drawable.plus_bt);
        // The menu button starts hidden, without animation.
        menuYellow.hideMenuButton(false);
        menuYellow.setOnMenuToggleListener(new FloatingActionMenu2.OnMenuToggleListener() {
            @Override
            public void onMenuToggle(boolean opened) {
                LandscapeAnimaionHelper();
                if (!Utility.getInstance(LiveViewActivity.this).isPlusOff) return;
            }
        });

        // The landscape action buttons all share one listener, which tells them apart by view.
        btn_land_volume = (FloatingActionButton) findViewById(R.id.fab12);
        btn_land_folder = (FloatingActionButton) findViewById(R.id.fab22);
        btn_land_memory = (FloatingActionButton) findViewById(R.id.fab32);
        btn_land_sos = (FloatingActionButton) findViewById(R.id.fab42);
        btn_land_emergency = (FloatingActionButton) findViewById(R.id.fab52);
        btn_land_lock = (FloatingActionButton) findViewById(R.id.fab62);

        btn_land_volume.setOnClickListener(actionButtonListener);
        btn_land_folder.setOnClickListener(actionButtonListener);
        btn_land_memory.setOnClickListener(actionButtonListener);
        btn_land_sos.setOnClickListener(actionButtonListener);
        btn_land_emergency.setOnClickListener(actionButtonListener);
        btn_land_lock.setOnClickListener(actionButtonListener);

        layout_iot = (RelativeLayout) findViewById(R.id.layout_iot);
        img_window1 = (ImageView) findViewById(R.id.img_window1);
        img_window2 = (ImageView) findViewById(R.id.img_window2);
        img_door = (ImageView) findViewById(R.id.img_door);
        img_iot_large = (ImageView) findViewById(R.id.img_iot_large);
        layout_iot_door = (LinearLayout) findViewById(R.id.layout_iot_door);
    }

    /**
     * The stream is chosen by profileStatus, not by the first parameter. Loading indicators are
     * shown before the request goes out.
     */
    public void StartLivestream(int i, int audio) {
        showProgress();
        ivLoadingView.setVisibility(View.VISIBLE);
        ivCameraHistoryLoading.setVisibility(View.VISIBLE);
        cameraHistoryLoadingAnimation.start();

        // Example command with profileStatus 2 and audio 1: livestream.cgi?streamid=2&audio=1.
        String cmd = String.format("livestream.cgi?streamid=%d&audio=%d", profileStatus, audio);
        NativeCaller.PPPPSendToCamera(strDID, cmd.getBytes(), 2000);

        // The render frame rate is taken from the stored stream settings only for profiles 1 and
        // 2. Any other profile keeps the renderer's current rate.
        if(profileStatus ==1 || profileStatus == 2){
            myRender.setFramerate(MCApplication.getInstance().getStreamFPS(strDID,profileStatus));
        }

        // Each new stream starts at the default zoom.
        defaultZoom();

        Log.e("hsj","StartLivestream");

    }

    public void StopLivestream() {
        // streamid=0 and audio=0 is the command used to stop the live stream.
        NativeCaller.PPPPSendToCamera(strDID, "livestream.cgi?streamid=0&audio=0".getBytes(), 2000);
    }

}
