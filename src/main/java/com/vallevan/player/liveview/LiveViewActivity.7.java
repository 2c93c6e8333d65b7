package com.vallevan.player.liveview;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PointF;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.PermissionChecker;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.vallevan.player.R;
import com.vallevan.utils.Utility;
import com.vallevan.widget.MicCirclePressView;
import com.vallevan.widget.camerahistory.CameraHistoryView;
import com.vallevan.widget.camerahistory2.CameraHistoryView2;
import com.github.clans.fab.FloatingActionMenu2;
import object.p2pipcam.utils.AudioPlayer;
import object.p2pipcam.utils.CustomAudioRecorder;
import object.p2pipcam.utils.CustomBuffer;

/**
 * Live-view screen that drives two-way talk (mic and speaker), the capture and record buttons, and
 * the history search popups. It receives recorder results and touch events itself.
 */
public class LiveViewActivity extends Activity implements
        CustomAudioRecorder.AudioRecordResult, View.OnTouchListener {

    private ImageButton btnMic = null;

    private ImageButton btnCapture = null;
    private ImageButton btnRec = null;
    private MicCirclePressView view_mic_circle = null;
    private MicCirclePressView view_mic_circle_land = null;

    private CustomBuffer AudioBuffer = null;
    private AudioPlayer audioPlayer = null;
    private CustomAudioRecorder customAudioRecorder = null;

    private boolean bAudioRecordStart = false;
    private boolean isMicOn = false;
    private boolean isTakeVideo = false;
    private int startstopType = 0;
    /**
     * Static, so the speaker state is shared by every instance of this activity, not kept per
     * screen.
     */
    private static boolean isSpeakerOn;
    private boolean isPrevSpeakerOn = false;

    private CameraHistoryView cameraHistoryView;
    private ImageView ivCameraHistoryLoading;
    private LinearLayout ivLoadingView;
    private AnimationDrawable cameraHistoryLoadingAnimation;

    private CameraHistoryView2 cameraHistoryView2;
    private Button btnHistory;
    private LinearLayout searchSeekbarLayout;
    private ImageButton btnSearchPrevious;
    private ImageButton btnSearchNext;

    private ImageButton btnLandscapeSearchPrevious;
    private ImageButton btnLandscapeSearchNext;
    private ImageButton btn_land_mic;
    private ImageButton btn_land_camera;
    private ImageButton btn_land_mov;
    private Button btnLiveViewSwitch3;

    FloatingActionMenu2 menuYellow;

    Dialog alertScrollStartDialog;
    Dialog alertScrollEndDialog;
    Dialog alertDialog;
    Dialog showSearchDataEmptyDialog;
    Dialog showAddDialog;

    boolean isFirstView = true;
    private boolean isView = false;


    /**
     * Needs at least two pointers in the event, because index 1 is read. For touches at (100, 200)
     * and (300, 400) the point becomes (200, 300).
     */
    private void midPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    /**
     * The animation is cleared on the UI thread, but the visibility check and the Handler run on
     * the calling thread. That thread must have a Looper for postDelayed to work.
     */
    private void searchAniFadeout() {
        // 시크바 레이아웃의 애니메이션 정리
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                searchSeekbarLayout.clearAnimation();
            }
        });
        // 보이지 않는 상태면
        if (searchSeekbarLayout.getVisibility() != View.VISIBLE) {
            // 5초후에 다시 보여줌
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    searchSeekbarLayout.setVisibility(View.VISIBLE);
                    searchSeekbarLayout.setAlpha(1.0f);
                    fadeAnimation(searchSeekbarLayout);
                }
            };

            // Restores the bar 5000 ms later. Nothing cancels the task, so it runs even if the bar
            // was shown again in the meantime.
            new Handler().postDelayed(task, 5000);
        }
    }

    // 메시지 팝업 표시
    private void alertShow(String str) {
        if (alertDialog != null) {
            alertDialog = null;
        }

        RelativeLayout layout = (RelativeLayout) ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.w_popup, null, false);
        TextView txtTitle = layout.findViewById(R.id.txt_title);
        TextView txtMessage = layout.findViewById(R.id.txt_message);
        Button btnConfirm = layout.findViewById(R.id.btn_confirm);
        ImageButton btnClose = layout.findViewById(R.id.btn_close);
        txtTitle.setText(R.string.app_name);
        txtMessage.setText(str);
        btnConfirm.setText(R.string.ok);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(layout);

        alertDialog = builder.create();
        alertDialog.show();
    }


    // 검색 데이터가 없을 때 알림 팝업 (확인하면 로딩 표시와 함께 사라짐)
    private void showSearchDataEmpty() {

        // Built once and reused, so the message text is fixed at the first call.
        if (showSearchDataEmptyDialog == null) {
            RelativeLayout layout = (RelativeLayout) ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.w_popup, null, false);
            TextView txtTitle = layout.findViewById(R.id.txt_title);
            TextView txtMessage = layout.findViewById(R.id.txt_message);
            Button btnConfirm = layout.findViewById(R.id.btn_confirm);
            ImageButton btnClose = layout.findViewById(R.id.btn_close);
            txtTitle.setText(R.string.app_name);
            txtMessage.setText(getResources().getString(R.string.filelist_view_empty_list));
            btnConfirm.setText(R.string.ok);
            // The dialog is not cancelable, so these two buttons are the only way out. Both must
            // also stop the history loading animation, or it keeps spinning behind the closed
            // popup.
            btnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showSearchDataEmptyDialog.dismiss();
                    hideProgress();

                    cameraHistoryLoadingAnimation.stop();
                    ivLoadingView.setVisibility(View.GONE);
                    ivCameraHistoryLoading.setVisibility(View.GONE);
                }
            });
            btnConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showSearchDataEmptyDialog.dismiss();
                    hideProgress();

                    cameraHistoryLoadingAnimation.stop();
                    ivLoadingView.setVisibility(View.GONE);
                    ivCameraHistoryLoading.setVisibility(View.GONE);
                }
            });
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(layout);
            builder.setCancelable(false);
            showSearchDataEmptyDialog = builder.create();
        }
        showSearchDataEmptyDialog.show();
    }

    // 추가 검색 여부를 묻는 팝업 (확인하면 검색 시작)
    private void showAddAlert(){
        if (showAddDialog == null) {
            RelativeLayout layout = (RelativeLayout) ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.w_popup, null, false);
            TextView txtTitle = layout.findViewById(R.id.txt_title);
            TextView txtMessage = layout.findViewById(R.id.txt_message);
            Button btnConfirm = layout.findViewById(R.id.btn_confirm);
            ImageButton btnClose = layout.findViewById(R.id.btn_close);
            txtTitle.setText(R.string.app_name);
            txtMessage.setText(getResources().getString(R.string.live_view_search_over_scroll_question));
            btnConfirm.setText(R.string.ok);
            // Both buttons re-attach the over-scroll listeners, which resumes over-scroll
            // handling. Only the confirm button goes on to start a search, and it re-attaches the
            // listeners first.
            btnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showAddDialog.dismiss();
                    cameraHistoryView.setOnOverScrollListener(cameraHistoryOverScrollListener);
                    cameraHistoryView2.setOnOverScrollListener(cameraHistoryOverScrollListener2);
                }
            });
            btnConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showAddDialog.dismiss();
                    cameraHistoryView.setOnOverScrollListener(cameraHistoryOverScrollListener);
                    cameraHistoryView2.setOnOverScrollListener(cameraHistoryOverScrollListener2);
                    onSearch();
                }
            });
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(layout);
            builder.setCancelable(false);
            showAddDialog = builder.create();
        }
        showAddDialog.show();
    }

    // 마지막 파일 알림 팝업 (첫 호출은 건너뜀)
    private void showScrollEndDialog() {
        // isFirstView is shared with showScrollStartDialog. The first call to either method is
        // swallowed, not the first call to each.
        if (isFirstView) {
            isFirstView = false;
            return;
        }

        if (alertScrollEndDialog == null) {
            RelativeLayout layout = (RelativeLayout) ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.w_popup, null, false);
            TextView txtTitle = layout.findViewById(R.id.txt_title);
            TextView txtMessage = layout.findViewById(R.id.txt_message);
            Button btnConfirm = layout.findViewById(R.id.btn_confirm);
            ImageButton btnClose = layout.findViewById(R.id.btn_close);
            txtTitle.setText(R.string.app_name);
            txtMessage.setText(R.string.live_view_lastfile);
            btnConfirm.setText(R.string.ok);
            btnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    alertScrollEndDialog.dismiss();
                    isView = true;
                    // At the last file, "next" is disabled and marked selected in both
                    // orientations, and "previous" is re-enabled. Portrait and landscape buttons
                    // are kept in step.
                    btnSearchNext.setEnabled(false);
                    btnLandscapeSearchNext.setEnabled(false);

                    btnSearchNext.setSelected(true);
                    btnLandscapeSearchNext.setSelected(true);

                    btnSearchPrevious.setEnabled(true);
                    btnLandscapeSearchPrevious.setEnabled(true);

                    btnSearchPrevious.setSelected(false);
                    btnLandscapeSearchPrevious.setSelected(false);
                }
            });
            btnConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertScrollEndDialog.dismiss();
                    isView = true;
                    btnSearchNext.setEnabled(false);
                    btnLandscapeSearchNext.setEnabled(false);

                    btnSearchNext.setSelected(true);
                    btnLandscapeSearchNext.setSelected(true);

                    btnSearchPrevious.setEnabled(true);
                    btnLandscapeSearchPrevious.setEnabled(true);

                    btnSearchPrevious.setSelected(false);
                    btnLandscapeSearchPrevious.setSelected(false);
                }
            });
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(layout);
            builder.setCancelable(false);
            alertScrollEndDialog = builder.create();
        }
        // Once either scroll dialog has been dismissed, isView is true. After that, neither dialog
        // is shown again unless isView is reset.
        if (!isView)
            alertScrollEndDialog.show();
    }

    // 첫 파일 알림 팝업 (첫 호출은 건너뜀)
    private void showScrollStartDialog() {
        if (isFirstView) {
            isFirstView = false;
            return;
        }

        if (alertScrollStartDialog == null) {
            RelativeLayout layout = (RelativeLayout) ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.w_popup, null, false);
            TextView txtTitle = layout.findViewById(R.id.txt_title);
            TextView txtMessage = layout.findViewById(R.id.txt_message);
            Button btnConfirm = layout.findViewById(R.id.btn_confirm);
            ImageButton btnClose = layout.findViewById(R.id.btn_close);
            txtTitle.setText(R.string.app_name);
            txtMessage.setText(R.string.live_view_firstfile);
            btnConfirm.setText(R.string.ok);
            btnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertScrollStartDialog.dismiss();
                    isView = true;
                    // Unlike the end dialog, this one also stops the loading animation, since
                    // reaching the first file ends the search.
                    cameraHistoryLoadingAnimation.stop();
                    ivLoadingView.setVisibility(View.GONE);
                    ivCameraHistoryLoading.setVisibility(View.GONE);
                    btnSearchPrevious.setEnabled(false);
                    btnLandscapeSearchPrevious.setEnabled(false);

                    btnSearchPrevious.setSelected(true);
                    btnLandscapeSearchPrevious.setSelected(true);

                    btnSearchNext.setEnabled(true);
                    btnLandscapeSearchNext.setEnabled(true);

                    btnSearchNext.setSelected(false);
                    btnLandscapeSearchNext.setSelected(false);
                }
            });
            btnConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertScrollStartDialog.dismiss();
                    isView = true;
                    cameraHistoryLoadingAnimation.stop();
                    ivLoadingView.setVisibility(View.GONE);
                    ivCameraHistoryLoading.setVisibility(View.GONE);
                    btnSearchPrevious.setEnabled(false);
                    btnLandscapeSearchPrevious.setEnabled(false);

                    btnSearchPrevious.setSelected(true);
                    btnLandscapeSearchPrevious.setSelected(true);

                    btnSearchNext.setEnabled(true);
                    btnLandscapeSearchNext.setEnabled(true);

                    btnSearchNext.setSelected(false);
                    btnLandscapeSearchNext.setSelected(false);
                }
            });
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(layout);
            builder.setCancelable(false);
            alertScrollStartDialog = builder.create();
        }
        if (!isView)
            alertScrollStartDialog.show();
    }

    private void startMic() {

        isMicOn = true;
        if (isLandscape()) {
            showAnimLayout();
        }

        // Reset on every start so that an old true value cannot turn the speaker back on after a
        // later stopMic. Playback is stopped before talk starts, so both do not run at once.
        isPrevSpeakerOn = false;
        if (isSpeakerOn) {
            isPrevSpeakerOn = true;
            StopAudio();
        }
        bAudioRecordStart = true;
        StartTalk();
    }

    long startMic = 0L;
    boolean isMicClick = false;

    private void stopMic() {

        isMicOn = false;
        if (isLandscape()) {
            showAnimLayout();
        }

        Log.d("bbbb", "마이크 끈다");
        bAudioRecordStart = false;
        // Cleared so the next talk session starts from its initial type.
        startstopType = 0;
        StopTalk();

        // 1초 후 이전에 켜져 있던 스피커를 다시 켬
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
            }

            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                if (isPrevSpeakerOn)
                    StartAudio();
            }
        }.execute();
    }

    boolean permisionChecking = false;

    private boolean checkPermisstion(String permisstion, int requestCode) {
        // Below API 23, permissions are granted at install, so this always returns true there.
        if (Build.VERSION.SDK_INT >= 23) {
            int permisstionCheck = PermissionChecker.checkSelfPermission(this, permisstion);
            if (permisstionCheck == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                // The request is asynchronous, so false here means "not yet granted". The outcome
                // arrives in onRequestPermissionsResult with the same request code.
                ActivityCompat.requestPermissions(this, new String[]{permisstion}, requestCode);
            }
            return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return;
        switch (requestCode) {
            case 1:
                // Cleared whatever the outcome, so a later check can ask again.
                permisionChecking = false;

                // grantResults can be empty when the request is interrupted, hence the length
                // check. On denial, the audio buffer, player and recorder are not created and keep
                // their previous values.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    AudioBuffer = new CustomBuffer();
                    audioPlayer = new AudioPlayer(AudioBuffer);
                    customAudioRecorder = new CustomAudioRecorder(this);

                }
        }
    }

    /**
     * Restores the controls that CallMicControls disabled for talk. The mic indicators are turned
     * off in both orientations.
     */
    private void stopMicEff() {
        Utility instance = Utility.getInstance(LiveViewActivity.this);

        btnMic.setSelected(false);
        btn_land_mic.setSelected(false);
        view_mic_circle.setVisible(false);
        view_mic_circle_land.setVisible(false);
        btnCapture.setEnabled(true);
        btnRec.setEnabled(true);
        btn_land_camera.setEnabled(true);
        btn_land_mov.setEnabled(true);
        menuYellow.setEnabled(true);

        btn_land_camera.setSelected(false);
        btn_land_mov.setSelected(false);
        menuYellow.setSelected(false);

        btn_land_camera.setImageResource(R.drawable.mc_camera_live_land_capture_sel);
        btnCapture.setImageResource(R.drawable.mc_camera_live_camera_sel);

        // While a video is being recorded, the recording icons stay on, switch 3 stays disabled
        // and the history button stays dimmed. An alpha of 127 is about half of 255.
        if (isTakeVideo) {
            btnRec.setImageResource(R.drawable.mc_camera_live_rec_sel);
            btn_land_mov.setImageResource(R.drawable.mc_camera_live_land_rec_sel);
            btnLiveViewSwitch3.setEnabled(false);

            btnLiveViewSwitch3.setTextColor(getResources().getColor(R.color.mainfont50));
            btnHistory.setTextColor(getResources().getColor(R.color.mainfont50));

            Drawable[] draw= btnHistory.getCompoundDrawables();

            // getCompoundDrawables returns four slots (left, top, right, bottom), with null where
            // no drawable is set.
            for (int i = 0; i < draw.length; i++) {

                if (draw[i]!=null)
                    draw[i].setAlpha(127);
            }
        } else {
            // Tells "plus" receivers to reopen, the reverse of the isClose=true broadcast sent
            // when talk starts.
            instance.isPlusOff = false;
            Intent intent = new Intent("plus");
            intent.putExtra("isClose",false);
            sendBroadcast(intent);
            btnRec.setImageResource(R.drawable.mc_camera_live_mov_sel);
            btn_land_mov.setImageResource(R.drawable.mc_camera_live_land_mov_sel);
            btnLiveViewSwitch3.setEnabled(true);

            btnLiveViewSwitch3.setTextColor(getResources().getColor(R.color.mainfont));
            btnHistory.setTextColor(getResources().getColor(R.color.mainfont));

            Drawable[] draw= btnHistory.getCompoundDrawables();

            for (int i = 0; i < draw.length; i++) {
                if (draw[i]!=null)
                    draw[i].setAlpha(255);
            }
        }
        // Undoes the 0.5 alpha set when talk starts.
        menuYellow.setAlpha((float) 1.0);
    }

    /**
     * isMicClick picks the direction: true starts talk and locks the capture, record and menu
     * controls, and false stops talk and restores them.
     */
    private void CallMicControls() {
        Utility instance = Utility.getInstance(LiveViewActivity.this);
        if (isMicClick) {

            view_mic_circle.setVisible(true);
            view_mic_circle_land.setVisible(true);
            startMic();
            // Records when talk began, taken after startMic has already switched the audio over.
            startMic = System.currentTimeMillis();

            btnMic.setSelected(true);
            btn_land_mic.setSelected(true);
            btnCapture.setImageResource(R.drawable.camera2_bt_off);
            if (isTakeVideo) {

                btnRec.setImageResource(R.drawable.rec_bt_o);
                btn_land_mov.setImageResource(R.drawable.land_rec_bt_o);
            } else {
                btnRec.setImageResource(R.drawable.mov_bt_off);
                btn_land_mov.setImageResource(R.drawable.land_mov_bt_o);
            }
            instance.isPlusOff = true;
            Intent intent = new Intent("plus");
            intent.putExtra("isClose",true);
            sendBroadcast(intent);

            btnCapture.setEnabled(false);
            btnRec.setEnabled(false);
            btn_land_camera.setEnabled(false);
            btn_land_mov.setEnabled(false);
            menuYellow.setEnabled(false);

            btn_land_camera.setSelected(false);
            btn_land_mov.setSelected(false);
            menuYellow.setSelected(true);
            // Closed without animation, so the menu cannot stay open while it is disabled.
            if (menuYellow.isOpened())
                menuYellow.close(false);

            btn_land_camera.setImageResource(R.drawable.land_camera_bt_o);
            menuYellow.setAlpha((float) 0.5);

        } else {
            // stopMic runs before the UI restore. The speaker comes back on one second later, from
            // stopMic's background task.
            stopMic();
            stopMicEff();

        }
    }
}
