package com.vallevan.player.liveview;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.vallevan.player.R;
import com.vallevan.player.models.SearchEntity;
import com.vallevan.utils.Utility;
import com.vallevan.widget.camerahistory.CameraHistoryView;
import com.vallevan.widget.camerahistory2.CameraHistoryView2;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import object.p2pipcam.nativecaller.NativeCaller;
import object.p2pipcam.utils.CustomAudioRecorder;
import object.p2pipcam.utils.TakeVideoThread;
import org.joda.time.DateTime;
import org.joda.time.Period;

public class LiveViewActivity extends Activity implements CustomAudioRecorder.AudioRecordResult, View.OnTouchListener {

    private SeekBar searchSeekbar;

    private ImageButton btnSearchPrevious, btnSearchNext;

    private ImageButton btnSearchPlay;

    private ImageButton btnSearchPrevious_minus, btnSearchNext_plus;


    private SeekBar landscapeSearchSeekbar;

    private ImageButton btnLandscapeSearchPrevious, btnLandscapeSearchNext;

    private ImageButton btnLandscapeSearchPlay;

    // btn rec
    private ImageButton btnRec = null;
    private View progressView = null;
    private String strDID = null;
    private boolean isTakeVideo = false;
    private TakeVideoThread takeVideoThread = null;


    private SearchEntity currentSearchEntity;
    private ArrayList<SearchEntity> searchEntities = new ArrayList<>();
    private TextView tvCameraName, tvFileName, tvFileName210;

    private int currentItemPosition = 0;

    private boolean isPlaying;

    private static boolean isSpeakerOn;

    // if seekbar progress change by user set it to true, or setup to false
    private boolean seekbarFromUser;

    private Button btnSearchSpeaker;
    private Button btnLandscapeSearchSpeaker;

    private ImageButton btn_setting = null, btn_land_mov = null;
    private Button btnLiveViewSwitch3;

    private ImageView ivCameraHistoryLoading;
    private AnimationDrawable cameraHistoryLoadingAnimation;
    private LinearLayout ivLoadingView;

    //new camera history
    private CameraHistoryView cameraHistoryView;

    //new camera history2
    private CameraHistoryView2 cameraHistoryView2;

    private Timer liveViewTimeOutTimer;

    private Button btnHistory;

    private int fps = 0;
    private int skipFrameNumber = 0;


    private boolean prevClick = false;
    private boolean thumbnailBreakStatus = true;
    private boolean isView = false;


    /**
     * Runs on the Timer's own thread, so it only posts message 2006 to PPPPMsgHandler and leaves
     * the UI work to that handler. Nothing is posted once isOneShow is set.
     */
    private class LiveViewTimeOutTimerTask extends TimerTask {

        @Override
        public void run() {
            Log.d("liveview", "LiveViewTimeOutTimerTask!!!");
            if (!isOneShow) PPPPMsgHandler.sendEmptyMessage(2006);
        }
    }

    /**
     * Starts recorded-file playback on the camera. For strFileName "a.h264" and position 0 the
     * command is "livestream.cgi?streamid=4&filename=rec/a.h264&offset=0". While playing, the
     * minus/plus step buttons are hidden.
     */
    public void PlaybackPlay(String strFileName,int position){
        String cmd = String.format("livestream.cgi?streamid=4&filename=rec/%s&offset=%d", strFileName,position);
        Log.d("1208", "PlaybackPlay cmd "+cmd);

        NativeCaller.PPPPSendToCamera(strDID, cmd.getBytes(),
                2003);
        isPlaying = true;
        btnSearchPlay.setSelected(true);
        btnLandscapeSearchPlay.setSelected(true);

        btnSearchPrevious_minus.setVisibility(View.INVISIBLE);
        btnSearchNext_plus.setVisibility(View.INVISIBLE);

    }
    /**
     * streamid=6 pauses playback. The minus/plus step buttons come back so the user can step while
     * paused.
     */
    public void PlaybackPause(){

        String cmd = "livestream.cgi?streamid=6";
        Log.d("ipcam", "PlaybackPause cmd "+cmd);

        NativeCaller.PPPPSendToCamera(strDID, cmd.getBytes(),
                2003);
        isPlaying = false;
        btnSearchPlay.setSelected(false);
        btnLandscapeSearchPlay.setSelected(false);

        btnSearchPrevious_minus.setVisibility(View.VISIBLE);
        btnSearchNext_plus.setVisibility(View.VISIBLE);
    }
    /**
     * streamid=7 resumes where the pause left off, so no filename or offset is sent.
     */
    public void PlaybackResume(){
        String cmd = "livestream.cgi?streamid=7";
        Log.d("ipcam", "PlaybackResume cmd "+cmd);

        NativeCaller.PPPPSendToCamera(strDID, cmd.getBytes(),
                2003);
        isPlaying = true;
        btnSearchPlay.setSelected(true);
        btnLandscapeSearchPlay.setSelected(true);

        btnSearchPrevious_minus.setVisibility(View.INVISIBLE);
        btnSearchNext_plus.setVisibility(View.INVISIBLE);
    }

    /**
     * Sends the stop command only. isPlaying and the buttons keep their state; PlaybackStop2
     * resets them as well.
     */
    public void PlaybackStop(){
        String cmd = "livestream.cgi?streamid=5";
        Log.d("ipcam", "PlaybackStop cmd "+cmd);

        NativeCaller.PPPPSendToCamera(strDID, cmd.getBytes(),
                2003);
    }

    public void PlaybackStop2(){
        String cmd = "livestream.cgi?streamid=5";
        Log.d("ipcam", "PlaybackStop cmd "+cmd);

        NativeCaller.PPPPSendToCamera(strDID, cmd.getBytes(),
                2003);
        isPlaying = false;
        btnSearchPlay.setSelected(false);
        btnLandscapeSearchPlay.setSelected(false);
        btnSearchPrevious_minus.setVisibility(View.VISIBLE);
        btnSearchNext_plus.setVisibility(View.VISIBLE);
    }

    /**
     * Previous is always re-enabled here. Next is disabled only when the last entry is current and
     * isView is set.
     */
    private void setSearchButtons(){
        btnSearchPrevious.setEnabled(true);
        btnLandscapeSearchPrevious.setEnabled(true);
        btnSearchPrevious.setSelected(false);
        btnLandscapeSearchPrevious.setSelected(false);
        if(currentItemPosition == searchEntities.size()-1 && isView){
            btnSearchNext.setEnabled(false);
            btnLandscapeSearchNext.setEnabled(false);
        }else {
            btnSearchNext.setEnabled(true);
            btnLandscapeSearchNext.setEnabled(true);
            btnSearchNext.setSelected(false);
            btnLandscapeSearchNext.setSelected(false);
        }
    }

    /**
     * A max of 0 leaves the seekbar with no range until setSeekbarRange supplies a duration. The
     * frame counters restart from 0. seekbarFromUser goes false so later programmatic progress
     * updates are not taken as user seeks.
     */
    private void initSeekbar(){
        searchSeekbar.setMax(0);
        searchSeekbar.setProgress(0);

        landscapeSearchSeekbar.setMax(0);
        landscapeSearchSeekbar.setProgress(0);

        fps = 0;
        skipFrameNumber = 0;

        seekbarFromUser = false;
    }

    /**
     * Same reset as initSeekbar, but with the given duration as the range on both the portrait and
     * landscape bars.
     */
    private void setSeekbarRange(int duration){
        searchSeekbar.setMax(duration);
        searchSeekbar.setProgress(0);

        landscapeSearchSeekbar.setMax(duration);
        landscapeSearchSeekbar.setProgress(0);

        fps = 0;
        skipFrameNumber = 0;

        seekbarFromUser = false;
    }

    /**
     * Ignored while progressView is showing, so a second tap cannot start another load
     * mid-request.
     */
    private void onSearchPrevious(){

        if(progressView.getVisibility() == View.VISIBLE) return;

        if(currentItemPosition == 0){
            // 첫 위치로 이동.
            showScrollStartDialog();
            btnSearchPrevious.setEnabled(false);
            btnLandscapeSearchPrevious.setEnabled(false);
            return;
        }

        currentItemPosition--;
        if(currentSearchEntity == null) {
            alertShow(getResources().getString(R.string.fail_search_file));
            return;
        }

        SearchEntity prevEntity = getPreviousSearchEntity(currentSearchEntity);
        DateTime prevTime = new DateTime(prevEntity.getDate());
        DateTime currentTime = new DateTime(currentSearchEntity.getDate());
        // getMinutes returns only the minutes field of the period, not the total. A gap of 1 h 5
        // min gives 5, and exactly 1 h gives 0.
        Period diff = new Period(currentTime,prevTime);

        Log.d("1208","diff min : "+diff.getMinutes());
        currentSearchEntity = prevEntity;
        if(currentSearchEntity == null) {
            alertShow(getResources().getString(R.string.fail_search_file));
            return;
        }
        // A negative minute field scrolls both history views to the earlier entry and marks the
        // move as a previous click. Otherwise the thumbnails are shown and the entry plays at
        // once.
        if(diff.getMinutes() < 0){

            thumbnailBreakStatus = false;
            prevClick = true;
            cameraHistoryView.setScrollPositionWithDate(new DateTime(prevEntity.getDate()));
            cameraHistoryView2.setScrollPositionWithDate(new DateTime(prevEntity.getDate()));
        }else{
            showTimelineThumbnails(new DateTime(prevEntity.getDate()));
            onSearchPlay();
        }
    }

    /**
     * The seekbar is reset before any checks, so it is cleared even when the move ends at a
     * dialog.
     */
    private void onSearchNext(){
        if(progressView.getVisibility() == View.VISIBLE) return;

        initSeekbar();
        if(currentItemPosition > searchEntities.size()){
            // 마지막 위치로 이동.
            showScrollEndDialog();
            btnSearchNext.setEnabled(false);
            btnLandscapeSearchNext.setEnabled(false);
            return;
        }

        currentItemPosition++;
        if(currentSearchEntity == null) {
            alertShow(getResources().getString(R.string.fail_search_file));
            return;
        }
        final SearchEntity nextEntity = getNextSearchEntity(currentSearchEntity);
        // With no later entry, play and next are disabled on both layouts until something
        // re-enables them.
        if(nextEntity == null){
            // 마지막 위치로 이동.
            showScrollEndDialog();
            btnSearchPlay.setSelected(false);
            btnLandscapeSearchPlay.setSelected(false);
            btnSearchPlay.setEnabled(false);
            btnLandscapeSearchPlay.setEnabled(false);
            btnSearchNext.setEnabled(false);
            btnLandscapeSearchNext.setEnabled(false);
            return;
        }
        DateTime currentTime = new DateTime(currentSearchEntity.getDate());
        DateTime nextTime = new DateTime(nextEntity.getDate());
        Period diff = new Period(currentTime,nextTime);
        Log.d("1208","diff min : "+diff.getMinutes());
        currentSearchEntity = nextEntity;
        // A positive minute field moves both history views to the next entry. Otherwise the
        // thumbnails are shown and playback starts directly.
        if(diff.getMinutes() > 0){
            cameraHistoryView.setScrollPositionWithDate(new DateTime(nextEntity.getDate()));
            cameraHistoryView2.setScrollPositionWithDate(new DateTime(nextEntity.getDate()));
        }else{
            thumbnailBreakStatus = false;
            showTimelineThumbnails(new DateTime(nextEntity.getDate()));
            onSearchPlay();
        }
    }

    /**
     * Always plays currentSearchEntity from offset 0 and shows the loading animation and progress
     * until playback is reported.
     */
    private void onSearchPlay(){
        btnSearchPlay.setEnabled(true);
        btnLandscapeSearchPlay.setEnabled(true);
        btnSearchPlay.setSelected(true);
        btnLandscapeSearchPlay.setSelected(true);

        btnSearchPrevious_minus.setVisibility(View.INVISIBLE);
        btnSearchNext_plus.setVisibility(View.INVISIBLE);
        isPlaying = true;
        tvCameraName.setText(currentSearchEntity.getFileName());
        PlaybackPlay(currentSearchEntity.getFileName(),0);

        ivLoadingView.setVisibility(View.VISIBLE);
        ivCameraHistoryLoading.setVisibility(View.VISIBLE);
        cameraHistoryLoadingAnimation.start();
        showProgress();

        Utility utility = Utility.getInstance(this);
        // getDateDBtype must yield 14 digits, year through second, for this pattern. On a
        // ParseException both file name labels are cleared instead of keeping the previous entry's
        // date.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        SimpleDateFormat sdf2 = new SimpleDateFormat(getString(R.string.date_format_short));
        try {
            String dateStr = utility.getDateDBtype(currentSearchEntity.getFileName());
            Date date = sdf.parse(dateStr);

            String fDate = sdf2.format(date);
            tvFileName.setText(fDate);
            tvFileName210.setText(fDate);
        } catch (ParseException e) {
            e.printStackTrace();
            tvFileName.setText("");
            tvFileName210.setText("");
        }

        defaultZoom();
    }

    /**
     * Clears isPlaying and sends the stop command. The search list and currentItemPosition are
     * left as they are.
     */
    private void onSearchStop(){

        btnSearchPlay.setSelected(true);
        btnLandscapeSearchPlay.setSelected(true);
        btnSearchPrevious_minus.setVisibility(View.INVISIBLE);
        btnSearchNext_plus.setVisibility(View.INVISIBLE);

        isPlaying = false;
        PlaybackStop();
    }
    private void updateSpeakerButtons() {
        // isSpeakerOn is static, so the state is shared by every instance of this activity. The
        // buttons are null-checked because either layout's button may be unbound.
        if (btnSearchSpeaker != null) btnSearchSpeaker.setSelected(isSpeakerOn);
        if (btnLandscapeSearchSpeaker != null) btnLandscapeSearchSpeaker.setSelected(isSpeakerOn);
    }

    /**
     * Any pending timeout is cancelled first, so only one is ever scheduled. It fires once, 10000
     * ms (10 s) later. A cancelled Timer cannot be reused, hence a new Timer per start.
     */
    private void startLiveViewTimeOutTimer() {
        Log.d("liveview", "startLiveViewTimeOutTimer()..........");
        stopLiveViewTimeOutTimer();
        liveViewTimeOutTimer = new Timer();
        TimerTask task = new LiveViewTimeOutTimerTask();
        liveViewTimeOutTimer.schedule(task, 10000);
    }

    /**
     * Nulling the field lets start create a fresh Timer and makes repeated stops harmless.
     */
    private void stopLiveViewTimeOutTimer() {
        Log.d("liveview", "stopLiveViewTimeOutTimer()");
        try {
            if (liveViewTimeOutTimer != null) {
                liveViewTimeOutTimer.cancel();
                liveViewTimeOutTimer = null;
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Does nothing unless a recording is running. The record buttons stay disabled until
     * onPostExecute, so a tap cannot start a new recording while the file is being closed.
     */
    private void stopRec(){
        if (isTakeVideo == false) return;

        isTakeVideo = false;
        if (btnRec != null) {
            btnRec.setEnabled(false);
            btnRec.setImageResource(R.drawable.mc_camera_live_rec_sel);
        }

        if (btn_land_mov != null) {
            btn_land_mov.setEnabled(false);
            btn_land_mov.setImageResource(R.drawable.mc_camera_live_land_rec_sel);
        }

        // setting button
        btn_setting.setVisibility(View.VISIBLE);
        btnLiveViewSwitch3.setEnabled(true);
        btnLiveViewSwitch3.setTextColor(getResources().getColor(R.color.mainfont));
        btnHistory.setTextColor(getResources().getColor(R.color.mainfont));
        Drawable[] buttonBackgroundDrawable = btnHistory.getCompoundDrawables();
        for (int i = 0; i < buttonBackgroundDrawable.length; i++) {
            if (buttonBackgroundDrawable[i] != null) {
                buttonBackgroundDrawable[i].setAlpha(255);
            }
        }

        // isPlusOff and the "plus" broadcast with isClose true hold for the duration of the stop.
        // onPostExecute sends isClose false afterwards.
        Utility.getInstance(this).isPlusOff = true;
        Intent intent = new Intent("plus");
        intent.putExtra("isClose", true);
        sendBroadcast(intent);

        new AsyncTask<Void, Void, Void>() {

            @Override
            protected void onPreExecute() {
                showToast(getResources().getString(R.string.rec_stop));
                String strTakeVideoFileName = takeVideoThread.stopThread();
                strTakeVideoFileName = "file://"+ strTakeVideoFileName;
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse(strTakeVideoFileName)));
                super.onPreExecute();
            }

            @Override
            protected Void doInBackground(Void... params) {

                try {
                    // 100 ms pause off the UI thread before the buttons are re-enabled.
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                if (btnRec != null) {
                    btnRec.setEnabled(true);
                    btnRec.setSelected(false);
                    btnRec.setImageResource(R.drawable.mc_camera_live_mov_sel);
                }

                if (btn_land_mov != null) {
                    btn_land_mov.setEnabled(true);
                    btn_land_mov.setSelected(false);
                    btn_land_mov.setImageResource(R.drawable.mc_camera_live_land_mov_sel);
                }

                btn_setting.setVisibility(View.VISIBLE);
                btnLiveViewSwitch3.setEnabled(true);
                btnLiveViewSwitch3.setTextColor(getResources().getColor(R.color.mainfont));
                btnHistory.setTextColor(getResources().getColor(R.color.mainfont));
                Drawable[] buttonBackgroundDrawable = btnHistory.getCompoundDrawables();
                for (int i = 0; i < buttonBackgroundDrawable.length; i++) {
                    if (buttonBackgroundDrawable[i] != null) {
                        buttonBackgroundDrawable[i].setAlpha(255);
                    }
                }

                Utility.getInstance(LiveViewActivity.this).isPlusOff = false;
                Intent intent = new Intent("plus");
                intent.putExtra("isClose", false);
                sendBroadcast(intent);
                super.onPostExecute(result);
            }

        }.execute();
    }
}
