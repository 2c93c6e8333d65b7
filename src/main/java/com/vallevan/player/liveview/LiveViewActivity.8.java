package com.vallevan.player.liveview;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.res.Configuration;
import android.graphics.Point;
import android.media.SoundPool;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.vallevan.player.R;
import com.vallevan.player.models.CameraEntity;
import com.vallevan.player.models.SearchEntity;
import com.vallevan.utils.DateUtils;
import com.vallevan.utils.Utility;
import com.vallevan.widget.camerahistory.CameraHistoryView;
import com.vallevan.widget.camerahistory2.CameraHistoryView2;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu2;

import object.p2pipcam.nativecaller.NativeCaller;
import object.p2pipcam.utils.CustomAudioRecorder;

// This file is an excerpt of the LiveViewActivity class. It covers the layout switching
// between portrait and landscape, the animated landscape controls, the playback and live
// view mode handling, and the activity lifecycle callbacks. Members used below but declared
// elsewhere in the class:
//   BroadcastReceiver iotSensorReceiver
//   private Handler mHandler
//   private void showFloatingMenu()
//   private void hideFloatingMenu()
//   public void StartLivestream(int i, int i1)
//   private void searchAniFadeout()
//   private void setIotIcons()
//   private void releaseTalk()
//   public void setLiveViewMode(boolean liveViewMode)
//   public boolean isLiveViewMode()
//   private void requestSearchDatas(boolean getSearchDataButton)
//   private void updateSpeakerButtons()
//   private void startLiveViewTimeOutTimer()
//   private void stopLiveViewTimeOutTimer()
//   private void stopRec()
//   private void updatePrivacyMode()
//   public class ParseSearchDataTask extends AsyncTask<String, Void, Boolean>
public class LiveViewActivity extends Activity implements CustomAudioRecorder.AudioRecordResult, View.OnTouchListener {

    private ImageButton btnRec = null;

    private int screenWidth;
    private int screenHeight;

    /**
     * False whenever the stream profile switcher is collapsed.
     */
    private boolean profileOpenStatus = false;

    private TextView tvFileName;
    private TextView tvFileName210;
    private TextView tvCameraName;
    private Button btnLiveViewSwitch3;
    private Button btnLiveViewSwitch4;
    private Button btnLiveViewSwitch5;
    private Button btnHistory;

    private LinearLayout layout_liveswithes;
    private ImageButton btnHistoryClose;
    private RelativeLayout controlLayout;
    private RelativeLayout layout_210_thumbs;
    private RelativeLayout searchControlLayout;
    private RelativeLayout cameraHistoryLayout;
    private RelativeLayout contentLayout;
    private RelativeLayout layout_history;
    private LinearLayout ivLoadingView;
    private RelativeLayout toolbar;
    private RelativeLayout landscapeMenuLayout;
    private RelativeLayout landscapeStatusbarLayout;
    private RelativeLayout landscapeSearchBottomLayout;
    private TextView toolbarTvTitle;
    private ImageButton btn_land_mov;
    private ImageButton btn_setting;
    private LinearLayout bottomLayout;
    private CameraHistoryView cameraHistoryView;
    private CameraHistoryView2 cameraHistoryView2;
    private LinearLayout searchSeekbarLayout;

    private TextView txt_cameraTitle;

    FloatingActionButton btn_land_lock;
    FloatingActionButton btn_land_volume;
    FloatingActionMenu2 menuYellow;

    private String strDID = null;
    private int streamType = 3;

    private boolean isPlaybackStopMode = false;
    private boolean connect = false;

    private boolean isNewModel = false;
    private SearchEntity currentSearchEntity;
    private CameraEntity cameraEntity;

    private ParseSearchDataTask parseSearchDataTask;

    private SoundPool sound_shutter;

    /**
     * This pair is null when no auto-hide is pending. Every cancel path clears both.
     */
    private Handler landscapeAnimHandler;
    private Runnable landscapeAnimRunnable;

    public int lamp_status = 0;

    /**
     * Switches the portrait screen to the history timeline. Live controls and the floating menu
     * are hidden.
     */
    private void showHistoryLayoutVisible() {
        controlLayout.setVisibility(View.GONE);
        layout_history.setVisibility(View.VISIBLE);
        btnHistory.setVisibility(View.GONE);
        btnHistoryClose.setVisibility(View.VISIBLE);
        searchControlLayout.setVisibility(View.VISIBLE);
        btn_setting.setVisibility(View.GONE);

        hideFloatingMenu();
        layout_liveswithes.setVisibility(View.GONE);
        btnLiveViewSwitch3.setVisibility(View.GONE);

        if(isNewModel) {
            tvFileName210.setVisibility(View.VISIBLE);
            layout_210_thumbs.setVisibility(View.VISIBLE);
            int height = getResources().getDimensionPixelOffset(R.dimen.timeline_height_210);
            cameraHistoryLayout.getLayoutParams().height = height;
        }else {
            tvFileName.setVisibility(View.VISIBLE);
            layout_210_thumbs.setVisibility(View.GONE);
            int height = getResources().getDimensionPixelOffset(R.dimen.timeline_height);
            cameraHistoryLayout.getLayoutParams().height = height;
        }
        searchSeekbarLayout.setVisibility(View.VISIBLE);
        // Alpha is reset because an earlier fade may have left the seekbar transparent.
        // searchAniFadeout then starts from fully opaque.
        searchSeekbarLayout.setAlpha(1.0f);

        searchAniFadeout();
    }

    /**
     * Width and height are read again on each call because rotation swaps them. The layout methods
     * below size views from these fields.
     */
    private void checkConfig() {
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        screenWidth = size.x;
        screenHeight = size.y;

        if (isLandscape())
            setLandscapeLayout();
        else
            setPortraitLayout();
    }

    /**
     * Rebuilds the whole layout for the new orientation in the same activity instance. The IoT
     * icons are refreshed before it.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        setIotIcons();

        checkConfig();
    }

    boolean isLandscape() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Landscape gives the content the full screen height, drops the loading padding and goes
     * fullscreen without the toolbar.
     */
    public void setLandscapeLayout() {
        ((RelativeLayout.LayoutParams) contentLayout.getLayoutParams()).height = screenHeight;
        ivLoadingView.setPadding(0, 0, 0, 0);

        hideFloatingMenu();
        btnHistory.setVisibility(View.GONE);
        btnHistoryClose.setVisibility(View.GONE);
        btn_setting.setVisibility(View.GONE);

        menuYellow.showMenuButton(true);

        txt_cameraTitle.setVisibility(View.GONE);

        if(Utility.getInstance(LiveViewActivity.this).isSpearkOn) {
            btn_land_volume.setImageDrawable(getResources().getDrawable(R.drawable.volume_bt));
        } else {
            btn_land_volume.setImageDrawable(getResources().getDrawable(R.drawable.volume_bt_01));
        }

        removeStatusBar(true);
        toolbar.setVisibility(View.GONE);

        btnLiveViewSwitch3.setVisibility(View.GONE);
        btnLiveViewSwitch3.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_down, 0);
        // The profile switcher is always left collapsed here: icon_down plus profileOpenStatus
        // false.
        profileOpenStatus = false;

        btnLiveViewSwitch4.setVisibility(View.GONE);
        btnLiveViewSwitch5.setVisibility(View.GONE);
        layout_liveswithes.setVisibility(View.GONE);

        // land
        landscapeStatusbarLayout.setAlpha(1f);
        landscapeSearchBottomLayout.setAlpha(1f);

        landscapeStatusbarLayout.setVisibility(View.VISIBLE);
        if(isNewModel) {
            tvCameraName.setText(cameraEntity.getName());
            tvCameraName.setBackgroundResource(R.drawable.camera_bt2);
        } else {
            tvCameraName.setText(cameraEntity.getName());
            tvCameraName.setBackgroundResource(R.drawable.camera_bt);
        }

        updateSpeakerButtons();
        // Copies the portrait record button state onto the landscape one. setPortraitLayout copies
        // it back, so a recording survives rotation in the UI.
        if (btn_land_mov != null && btnRec != null) {
            btn_land_mov.setSelected(btnRec.isSelected());
            btn_land_mov.setEnabled(btnRec.isEnabled());
        }
        bottomLayout.setVisibility(View.GONE);
        tvFileName.setVisibility(View.GONE);
        tvFileName210.setVisibility(View.GONE);
        layout_210_thumbs.setVisibility(View.GONE);

        if (isLiveViewMode()) {

            if(isNewModel) {
                tvCameraName.setText(cameraEntity.getName());
                tvCameraName.setBackgroundResource(R.drawable.camera_bt2);
            }else {
                tvCameraName.setText(cameraEntity.getName());
                tvCameraName.setBackgroundResource(R.drawable.camera_bt);
            }

            searchControlLayout.setVisibility(View.GONE);
            searchSeekbarLayout.setVisibility(View.GONE);
            landscapeSearchBottomLayout.setVisibility(View.GONE);

            landscapeMenuLayout.setVisibility(View.VISIBLE);
            landscapeStatusbarLayout.setVisibility(View.VISIBLE);

            toolbarTvTitle.setText("LIVE");

            LandscapeAnimaionHelper();
        } else {
            // The playback file name replaces the camera name only when present; otherwise the
            // camera name set above stays.
            if (currentSearchEntity != null && !TextUtils.isEmpty(currentSearchEntity.getFileName())) {
                tvCameraName.setText(currentSearchEntity.getFileName());
            }
            searchControlLayout.setVisibility(View.GONE);
            searchSeekbarLayout.setVisibility(View.GONE);
            landscapeSearchBottomLayout.setVisibility(View.VISIBLE);

            landscapeMenuLayout.setVisibility(View.GONE);
            landscapeStatusbarLayout.setVisibility(View.GONE);

            toolbarTvTitle.setText("PLAY");

            updateSpeakerButtons();

            LandscapeAnimaionHelper();
        }

    }

    /**
     * Cancels any pending auto-hide and schedules a new one, so the landscape overlays fade 5000
     * ms after the last call, not the first.
     */
    private void LandscapeAnimaionHelper() {
        if (landscapeAnimRunnable != null) {
            landscapeAnimHandler.removeCallbacks(landscapeAnimRunnable);
            landscapeAnimHandler = null;
            landscapeAnimRunnable = null;
        }
        landscapeAnimRunnable = new Runnable() {
            @Override
            public void run() {
                // While isMicClick is set the overlays stay up, and nothing reschedules the hide
                // until this helper is called again.
                if (isMicClick) return;
                if (landscapeStatusbarLayout.getVisibility() == View.VISIBLE) {
                    fadeAnimation(landscapeStatusbarLayout);
                }
                if (landscapeSearchBottomLayout.getVisibility() == View.VISIBLE) {
                    fadeAnimation(landscapeSearchBottomLayout);
                }
                if (landscapeMenuLayout.getVisibility() == View.VISIBLE) {
                    fadeAnimation(landscapeMenuLayout);
                }

            }
        };
        // Handler() binds to the calling thread's Looper, so this must run on the main thread.
        landscapeAnimHandler = new Handler();
        landscapeAnimHandler.postDelayed(landscapeAnimRunnable, 5000);
    }

    /**
     * Restores the landscape overlays after they auto-hid and restarts the 5 s timer. Has no
     * effect in portrait.
     */
    private void showAnimLayout() {
        if (!isLandscape())
            return;

        // Running fades are cancelled and cleared first so they do not override the alpha and
        // visibility set below.
        if (landscapeStatusbarLayout.getAnimation() != null) {
            landscapeStatusbarLayout.getAnimation().cancel();
        }
        if (landscapeSearchBottomLayout.getAnimation() != null) {
            landscapeSearchBottomLayout.getAnimation().cancel();
        }
        if (landscapeMenuLayout.getAnimation() != null) {
            landscapeMenuLayout.getAnimation().cancel();
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                landscapeStatusbarLayout.clearAnimation();
                landscapeSearchBottomLayout.clearAnimation();
                landscapeMenuLayout.clearAnimation();
            }
        });

        // Everything is shown first, then the mode branch hides what does not apply. Live keeps
        // the menu and status bar, playback keeps only the bottom search bar.
        landscapeMenuLayout.setAlpha(1f);
        landscapeMenuLayout.setVisibility(View.VISIBLE);
        landscapeStatusbarLayout.setAlpha(1f);
        landscapeSearchBottomLayout.setAlpha(1f);
        landscapeStatusbarLayout.setVisibility(View.VISIBLE);
        bottomLayout.setVisibility(View.GONE);

        if (isLiveViewMode()) {
            searchControlLayout.setVisibility(View.GONE);
            searchSeekbarLayout.setVisibility(View.GONE);
            landscapeSearchBottomLayout.setVisibility(View.GONE);

            landscapeMenuLayout.setVisibility(View.VISIBLE);
            landscapeStatusbarLayout.setVisibility(View.VISIBLE);

            toolbarTvTitle.setText("LIVE");

            layout_liveswithes.setVisibility(View.GONE);
            if (landscapeAnimRunnable != null) {
                landscapeAnimHandler.removeCallbacks(landscapeAnimRunnable);
                landscapeAnimHandler = null;
                landscapeAnimRunnable = null;
            }
            LandscapeAnimaionHelper();
        } else {
            searchControlLayout.setVisibility(View.GONE);
            searchSeekbarLayout.setVisibility(View.GONE);
            landscapeSearchBottomLayout.setVisibility(View.VISIBLE);

            landscapeMenuLayout.setVisibility(View.GONE);
            landscapeStatusbarLayout.setVisibility(View.GONE);

            toolbarTvTitle.setText("PLAY");

            layout_liveswithes.setVisibility(View.GONE);

            LandscapeAnimaionHelper();
        }

    }

    /**
     * Hides all landscape overlays at once and drops any pending auto-hide. The handler and
     * runnable fields are both null afterwards.
     */
    private void hideAnimLayout() {
        landscapeMenuLayout.setVisibility(View.GONE);
        landscapeStatusbarLayout.setVisibility(View.GONE);
        landscapeSearchBottomLayout.setVisibility(View.GONE);
        if (landscapeAnimHandler != null) {
            landscapeAnimHandler.removeCallbacks(landscapeAnimRunnable);
            landscapeAnimHandler = null;
            landscapeAnimRunnable = null;
        }

    }

    /**
     * Portrait shows the toolbar and bottom area, with live controls or the history timeline
     * depending on the mode.
     */
    public void setPortraitLayout() {
        int height = 0;
        // The shorter side is taken so the height is the same whichever way screenWidth and
        // screenHeight were read.
        int marginwidth = (screenWidth > screenHeight) ? screenHeight : screenWidth;
        // The video area is sized 16:9 from the shorter screen side, then the fixed strip from
        // liveview_screen_height is added. Example: 1080x1920 gives 1080 * 9 / 16 = 607 px of
        // video.
        marginwidth = marginwidth * 9 / 16;
        height = getResources().getDimensionPixelOffset(R.dimen.liveview_screen_height);
        ((RelativeLayout.LayoutParams) contentLayout.getLayoutParams()).height = marginwidth + height;

        height = getResources().getDimensionPixelOffset(R.dimen.actionbar_height);
        // Top and bottom padding of one action bar height.
        ivLoadingView.setPadding(0, height, 0, height);

        txt_cameraTitle.setVisibility(View.VISIBLE);

        menuYellow.hideMenuButton(false);

        // In playback stop mode the profile switcher is hidden and collapsed. Otherwise the
        // switcher is shown only once connected.
        if (isPlaybackStopMode) {
            btnLiveViewSwitch3.setVisibility(View.GONE);
            btnLiveViewSwitch3.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_down, 0);
            profileOpenStatus = false;

            btnLiveViewSwitch4.setVisibility(View.GONE);
            btnLiveViewSwitch5.setVisibility(View.GONE);
            layout_liveswithes.setVisibility(View.GONE);
        } else {
            if (connect)
                btnLiveViewSwitch3.setVisibility(View.VISIBLE);
        }

        // history
        if (!cameraHistoryView.isInit()) {
            cameraHistoryView.init(getApplicationContext());
            cameraHistoryView.setCurrentDateTime(DateUtils.getTodayDateTime());
            requestSearchDatas(false);
        }

        if (!cameraHistoryView2.isInit()) {
            cameraHistoryView2.init(getApplicationContext());
            cameraHistoryView2.setCurrentDateTime(DateUtils.getTodayDateTime());
        }

        // Portrait does not use the landscape overlays, so a pending auto-hide is dropped.
        if(landscapeAnimHandler != null) {
            landscapeAnimHandler.removeCallbacks(landscapeAnimRunnable);
            landscapeAnimHandler = null;
            landscapeAnimRunnable = null;
        }

        removeStatusBar(false);
        toolbar.setVisibility(View.VISIBLE);

        landscapeStatusbarLayout.setVisibility(View.GONE);
        landscapeMenuLayout.setVisibility(View.GONE);

        if(isNewModel) {
            tvCameraName.setText(cameraEntity.getName());
            tvCameraName.setBackgroundResource(R.drawable.camera_bt2);
        }else {
            tvCameraName.setText(cameraEntity.getName());
            tvCameraName.setBackgroundResource(R.drawable.camera_bt);
        }

        bottomLayout.setVisibility(View.VISIBLE);
        if (isLiveViewMode()) {
            controlLayout.setVisibility(View.VISIBLE);
            updateSpeakerButtons();
            if (btnRec != null && btn_land_mov != null) {
                // Landscape record button state is copied back to the portrait button.
                btnRec.setSelected(btn_land_mov.isSelected());
                btnRec.setEnabled(btn_land_mov.isEnabled());
            }

            searchControlLayout.setVisibility(View.GONE);
            searchSeekbarLayout.setVisibility(View.GONE);
            landscapeSearchBottomLayout.setVisibility(View.GONE);
            tvFileName.setVisibility(View.GONE);
            tvFileName210.setVisibility(View.GONE);
            layout_210_thumbs.setVisibility(View.GONE);
            showFloatingMenu();

            btnHistory.setVisibility(View.VISIBLE);
            btnHistoryClose.setVisibility(View.GONE);
            controlLayout.setVisibility(View.VISIBLE);
            layout_history.setVisibility(View.GONE);
            btnLiveViewSwitch3.setVisibility(View.VISIBLE);
            layout_liveswithes.setVisibility(View.GONE);

            toolbarTvTitle.setText("LIVE");

            btn_setting.setVisibility(View.VISIBLE);
        } else {


            controlLayout.setVisibility(View.GONE);
            searchControlLayout.setVisibility(View.VISIBLE);
            searchSeekbarLayout.setVisibility(View.VISIBLE);
            landscapeSearchBottomLayout.setVisibility(View.GONE);
            // Timeline height and the thumbnail strip depend on isNewModel, as in
            // showHistoryLayoutVisible.
            if(isNewModel) {
                tvFileName210.setVisibility(View.VISIBLE);
                layout_210_thumbs.setVisibility(View.VISIBLE);
                height = getResources().getDimensionPixelOffset(R.dimen.timeline_height_210);
                cameraHistoryLayout.getLayoutParams().height = height;
            }else {
                tvFileName.setVisibility(View.VISIBLE);
                layout_210_thumbs.setVisibility(View.GONE);
                height = getResources().getDimensionPixelOffset(R.dimen.timeline_height);
                cameraHistoryLayout.getLayoutParams().height = height;
            }
            hideFloatingMenu();

            btnHistory.setVisibility(View.GONE);
            btnHistoryClose.setVisibility(View.VISIBLE);
            controlLayout.setVisibility(View.GONE);
            layout_history.setVisibility(View.VISIBLE);
            btnLiveViewSwitch3.setVisibility(View.GONE);
            layout_liveswithes.setVisibility(View.GONE);

            toolbarTvTitle.setText("PLAY");

            btn_setting.setVisibility(View.GONE);
            updateSpeakerButtons();
        }
    }

    /**
     * The fade is posted with zero delay, so it runs on a later pass of the calling thread's loop.
     * After the fade starts the view is set to GONE, and alpha goes back to 1 so a later VISIBLE
     * shows it fully opaque.
     */
    public void fadeAnimation(View view) {
        final Animation fadeAnimation = AnimationUtils.loadAnimation(this, R.anim.fadeout);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // 숨기고 싶을때
                view.startAnimation(fadeAnimation);
                view.setVisibility(View.GONE);
                view.setAlpha(1f);
            }
        }, 0);
    }

    /**
     * Stores the flag so later portrait layouts keep the same switcher state.
     */
    private void showPlaybackStopView(boolean isPlaybackStopMode) {
        this.isPlaybackStopMode = isPlaybackStopMode;

        if (this.isPlaybackStopMode) {
            btnLiveViewSwitch3.setVisibility(View.GONE);
            btnLiveViewSwitch3.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_down, 0);
            profileOpenStatus = false;

            btnLiveViewSwitch4.setVisibility(View.GONE);
            btnLiveViewSwitch5.setVisibility(View.GONE);
            layout_liveswithes.setVisibility(View.GONE);
        } else {
            if (connect)
                btnLiveViewSwitch3.setVisibility(View.VISIBLE);
        }
    }

    // 장치의 라이브로 전환
    private void showLiveView(boolean startStream) {
        if (isLiveViewMode())
            return;

        setLiveViewMode(true);
        if (startStream) {
            cameraHistoryView.setScrollToEnd();
            cameraHistoryView2.setScrollToEnd();
        }
        if (isLandscape()) {
            setLandscapeLayout();
        } else {
            setPortraitLayout();
        }

    }

    // 장치의 검색(history)으로 전환
    private void showSearchView() {
        showPlaybackStopView(true);
        stopRec();
        setLiveViewMode(false);
        if (isLandscape()) {
            setLandscapeLayout();
        } else {
            setPortraitLayout();
        }
    }

    /**
     * Toggles FLAG_FULLSCREEN on the window: true hides the status bar, false shows it again.
     */
    public void removeStatusBar(boolean remove) {
        if (remove) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * Checked by the auto-hide runnable. While true, landscape overlays are not faded.
     */
    boolean isMicClick = false;

    /**
     * Timers, the search parse task and the pending auto-hide are stopped so none of them touch
     * views after destruction.
     */
    @Override
    protected void onDestroy() {
        stopLiveViewTimeOutTimer();
        cameraHistoryView.stopRefreshTimer();
        cameraHistoryView2.stopRefreshTimer();
        if (parseSearchDataTask != null) {
            parseSearchDataTask.cancel(true);
        }
        if (landscapeAnimHandler != null) {
            landscapeAnimHandler.removeCallbacks(landscapeAnimRunnable);
        }
        releaseTalk();
        hideFloatingMenu();
        if (sound_shutter != null) {
            sound_shutter.release();
        }
        super.onDestroy();

        // The receiver is unregistered only when non-null. unregisterReceiver throws
        // IllegalArgumentException for a receiver that is not registered.
        if (iotSensorReceiver != null) {
            unregisterReceiver(iotSensorReceiver);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // lamp_status mirrors the camera's lamp flag on every resume, and the lock button is shown
        // only when it is 1.
        if(cameraEntity.getLamp() == 1) {
            lamp_status = 1;
            btn_land_lock.setVisibility(View.VISIBLE);
        } else {
            lamp_status = 0;
            btn_land_lock.setVisibility(View.GONE);
        }

        Utility.getInstance(this).setLog("LIVEVIEW ONRESUME");

        // Callback contexts 0, 1 and 2 are registered before the stream is started below.
        NativeCaller.PPPPSetCallbackContext(this, 0);
        NativeCaller.PPPPSetCallbackContext(this, 1);
        NativeCaller.PPPPSetCallbackContext(this, 2);

        // Each resume forces streamType to 2, replacing the field default of 3 or any earlier
        // value.
        streamType = 2;
        NativeCaller.StartPPPPLivestream(strDID, streamType);
        Log.e("hsj test", "6");
        StartLivestream(streamType, 0x01);
        startLiveViewTimeOutTimer();
        updateSpeakerButtons();

        cameraHistoryView.onResume();
        cameraHistoryView2.onResume();

        // The profile switcher is collapsed on each resume.
        btnLiveViewSwitch3.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_down, 0);
        profileOpenStatus = false;

        btnLiveViewSwitch4.setVisibility(View.GONE);
        btnLiveViewSwitch5.setVisibility(View.GONE);
        layout_liveswithes.setVisibility(View.GONE);

        // The layout is rebuilt last, after stream start, so it matches the current orientation
        // and mode.
        checkConfig();
        // The privacy mode update runs 500 ms after resume.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                updatePrivacyMode();
            }
        }, 500);

    }

}
