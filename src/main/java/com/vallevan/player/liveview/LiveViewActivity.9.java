package com.vallevan.player.liveview;
import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;
import com.vallevan.player.R;
import com.vallevan.player.managers.MCFileManager;
import com.vallevan.player.models.CameraEntity;
import com.vallevan.player.models.IOTEntity;
import com.vallevan.player.search.FileListViewActivity;
import com.vallevan.utils.DateUtils;
import com.vallevan.utils.Utility;
import com.vallevan.widget.camerahistory.CameraHistoryView;
import com.vallevan.widget.camerahistory2.CameraHistoryView2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;

import object.p2pipcam.nativecaller.NativeCaller;
import object.p2pipcam.utils.AudioPlayer;
import object.p2pipcam.utils.CustomAudioRecorder;
import object.p2pipcam.utils.CustomBuffer;
import object.p2pipcam.utils.CustomBufferData;
import object.p2pipcam.utils.CustomBufferHead;
import object.p2pipcam.utils.TakeVideoThread;
import org.joda.time.DateTime;

public class LiveViewActivity extends Activity implements CustomAudioRecorder.AudioRecordResult, View.OnTouchListener{

    private CameraEntity cameraEntity;
    private ArrayList<IOTEntity> iotEntities = new ArrayList<IOTEntity>();

    private ImageButton btnRec = null;
    private ImageButton btn_land_mov = null;
    private ImageButton btn_setting;
    private Button btnLiveViewSwitch3, btnHistory;
    private ImageView img_shutter, img_window1, img_window2, img_door;
    private RelativeLayout layout_iot;
    private LinearLayout layout_iot_door;

    private CameraHistoryView cameraHistoryView;
    private CameraHistoryView2 cameraHistoryView2;

    private byte[] videodata = null;
    private int videoDataLen = 0;

    private int nVideoWidth = 0;
    private int nVideoHeight = 0;

    private boolean isH264 = false;
    private int isH264Data = 0;

    private int bChangedLiveStream = 0;

    private int videoWidth = 0;
    private int videoHeight = 0;

    private Bitmap mBmp;
    private boolean isPictSave = false;

    private View progressView = null;

    private String strDID = null;
    private CustomBuffer AudioBuffer = null;
    private AudioPlayer audioPlayer = null;
    private CustomAudioRecorder customAudioRecorder = null;

    private boolean bAudioRecordStart = false;
    private boolean  isTakepic = false;

    private boolean isMicOn = false;
    private boolean liveViewMode = true;

    private boolean isTakeVideo = false;
    private TakeVideoThread takeVideoThread = null;

    private int startstopType = 0;
    private static boolean isSpeakerOn = false;

    private boolean isPrevSpeakerOn = false;

    private Animation anim_shutter;
    private int screenWidth, screenHeight;

    private SoundPool sound_shutter;
    private int sound_correct;

    private int fps = 0;
    private int skipFrameNumber = 0;

    private SeekBar searchSeekbar;
    private SeekBar landscapeSearchSeekbar;
    private boolean seekbarFromUser;

    private long recStartTime = 0L;
    private long recTime = 60000L;

    private boolean isNewModel = false;
    boolean isMicClick = false;


    LinearLayout.LayoutParams iot_list_page_indicator_lp;
    private void setIotIcons(){
        // In landscape the door row is hidden. In portrait it is rebuilt from scratch on each call
        // so that icons are not duplicated.
        if(isLandscape()){
            layout_iot_door.setVisibility(View.GONE);
        }
        else{
            layout_iot_door.setVisibility(View.VISIBLE);
            if(layout_iot_door.getChildCount() > 0){
                layout_iot_door.removeAllViews();
            }

            if (iotEntities != null && iotEntities.size() > 0) {
                int len = iotEntities.size();
                for (int i = 0; i < len; i++) {
                    final IOTEntity entity_iot = iotEntities.get(i);
                    ImageView iv = new ImageView(getApplicationContext());
                    // An IoT value of 0 shows the opened icon. Any other value shows the closed
                    // icon.
                    if(entity_iot.getIotValue() == 0){
                        iv.setImageResource(R.drawable.iot_door_opened_sm);
                    }
                    else{
                        iv.setImageResource(R.drawable.iot_door_closed_sm);
                    }
                    iv.setLayoutParams(iot_list_page_indicator_lp);
                    iv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            entity_iot.getIotName();
                        }
                    });
                    layout_iot_door.addView(iv);
                }
            }
        }


        if(isLandscape()) {
            layout_iot.getLayoutParams().height = screenHeight;
            layout_iot.setPadding(0, 0, 0, 0);
        } else {
            // The panel is 9/16 of the shorter screen side. With a 1080x1920 screen that is
            // 1080*9/16 = 607 px, plus the liveview_screen_height dimension.
            int panelHeight = (screenWidth > screenHeight) ? screenHeight * 9/16 : screenWidth * 9/16;
            int H = getResources().getDimensionPixelOffset(R.dimen.liveview_screen_height);
            int totalheight = panelHeight + H;
            layout_iot.getLayoutParams().height = totalheight;

            int actionBar = getResources().getDimensionPixelOffset(R.dimen.actionbar_height);
            layout_iot.setPadding(0, actionBar, 0, 0);
        }
        Log.e("", "iot padding top : " + layout_iot.getPaddingTop());
        Log.e("", "iot padding top : " + layout_iot.getPaddingTop());
        Log.e("", "iot padding top : " + layout_iot.getPaddingTop());
        Log.e("", "iot padding top : " + layout_iot.getPaddingTop());
        Log.e("", "iot padding top : " + layout_iot.getPaddingTop());


        // Each IoT name must be non-null because equals is called on it. An empty name hides that
        // device's icon.
        if(cameraEntity.getIotDevName1().equals("")){
            img_window1.setVisibility(View.GONE);
        }
        else{
            img_window1.setVisibility(View.VISIBLE);
            if(cameraEntity.isIotDevOpened1()){
                img_window1.setImageResource(R.drawable.iot_window_opened_sm_01);
            }
            else{
                img_window1.setImageResource(R.drawable.iot_window_closed_sm_01);
            }
        }

        if(cameraEntity.getIotDevName2().equals("")){
            img_window2.setVisibility(View.GONE);
        }
        else{
            img_window2.setVisibility(View.VISIBLE);
            if(cameraEntity.isIotDevOpened2()){
                img_window2.setImageResource(R.drawable.iot_window_opened_sm_02);
            }
            else{
                img_window2.setImageResource(R.drawable.iot_window_closed_sm_02);
            }
        }

        if(cameraEntity.getIotDevName3().equals("")){
            img_door.setVisibility(View.GONE);
        }
        else{
            img_door.setVisibility(View.VISIBLE);
            if(cameraEntity.isIotDevOpened3()){
                img_door.setImageResource(R.drawable.iot_door_opened_sm);
            }
            else{
                img_door.setImageResource(R.drawable.iot_door_closed_sm);
            }
        }
    }


    @Override
    protected void onPause() {
        super.onPause();

        Utility mUtil = Utility.getInstance(LiveViewActivity.this);
        mUtil.setLog("LIVEVIEW ON pause");

        stopLiveViewTimeOutTimer();

        // A recording in progress is stopped and its controls are restored before the stream
        // stops. The finished file is then announced to the media scanner.
        if(isTakeVideo && takeVideoThread != null){
            if (btnRec != null) {
                btnRec.setImageResource(R.drawable.mc_camera_live_mov_sel);
                btnRec.setEnabled(true);
                btnRec.setSelected(false);
            }

            if (btn_land_mov != null) {
                btn_land_mov.setImageResource(R.drawable.mc_camera_live_land_mov_sel);
                btn_land_mov.setEnabled(true);
                btn_land_mov.setSelected(false);
            }

            btn_setting.setVisibility(View.VISIBLE);

            btnLiveViewSwitch3.setEnabled(true);
            btnLiveViewSwitch3.setTextColor(getResources().getColor(R.color.mainfont));
            btnHistory.setTextColor(getResources().getColor(R.color.mainfont));

            for(Drawable images : btnHistory.getCompoundDrawables()){
                if(images != null){
                    images.setAlpha(255);
                }
            }

            mUtil.isPlusOff = false;
            Intent plusOffIntent = new Intent("plus");
            plusOffIntent.putExtra("isClose", false);
            sendBroadcast(plusOffIntent);

            showToast(getResources().getString(R.string.rec_stop));
            String videoUri = "file://" + takeVideoThread.stopThread();
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse(videoUri)));
        }

        // The flag is cleared even when no thread existed.
        isTakeVideo = false;

        StopLivestream();

        if(isSpeakerOn)
            StopAudio();

        // Both mic flags are cleared before CallMicControls runs.
        if(isMicOn) {
            isPrevSpeakerOn = false;
            isMicClick = false;
            CallMicControls();
        }

        cameraHistoryView.onPause();
        cameraHistoryView2.onPause();

        hideFloatingMenu();
    }

    /**
     * Frames are only written while recording is on and the thread exists.
     */
    private void CallBack_H264Data(String DID, byte[] buf, int length, int size) {
        if(isTakeVideo && takeVideoThread != null) {
            takeVideoThread.addVideo(buf, length, nVideoWidth, nVideoHeight);
            // After recTime (60000 ms) has passed, recStartTime is reset. Message 3 is therefore
            // sent once per period, not on every later frame. Frames keep being added either way.
            if((System.currentTimeMillis()-recStartTime) >= recTime) {
                Log.e("recdbg", "REC END");
                recStartTime = System.currentTimeMillis();
                Message msg = new Message();
                msg.what = 3;
                mHandler.sendMessage(msg);
            }
            else {
                Log.e("recdbg", "녹화 시간 : " + (System.currentTimeMillis()-recStartTime));
            }
        }
    }

    private void VideoData(String DID, byte[] videobuf, int h264Data, int len, int width, int height, int reserved1, int pFrmNo, int reserved2) {

        // Callbacks for other devices are ignored. The match is by suffix, so a DID that ends with
        // strDID also passes.
        if(!DID.endsWith(strDID))
            return;

        // Only the first frames of a stream send message 999: frames 0 to 1 on the new model and
        // frames 0 to 2 otherwise. Later frames never send it.
        if(isNewModel) {
            if (pFrmNo < 2) {
                mHandler.sendEmptyMessage(999);
            }
        }
        else {
            if(pFrmNo < 3) {
                mHandler.sendEmptyMessage(999);
            }
        }

        if(!isLiveViewMode()) {
            if (fps > 0) {
                // After a seek, drop frames until playback is close to skipFrameNumber
                if (skipFrameNumber > 0) {
                    if (Math.abs(pFrmNo - skipFrameNumber) > (fps + (fps/2))) {
                        return;
                    }
                    skipFrameNumber = 0;
                }
                // The seekbars are not moved while the user is dragging them, so playback does not
                // fight the drag. Progress is pFrmNo divided by fps, so frame 450 at fps 15 sets
                // progress 30.
                if(!seekbarFromUser) {
                    int curNo = pFrmNo / fps;
                    searchSeekbar.setProgress(curNo);
                    landscapeSearchSeekbar.setProgress(curNo);
                }
            }
        }
        else {
            // State 1 moves to 2 only when the width changes. The height is taken along with the
            // width but is never compared.
            if(bChangedLiveStream == 1) {
                if(videoWidth != width) {
                    videoWidth = width;
                    videoHeight = height;
                    bChangedLiveStream = 2;
                }
            }
        }

        // The latest frame is kept by reference, not copied. It is overwritten on every callback.
        isH264Data = h264Data;
        videodata = videobuf;
        videoDataLen = len;

        // The message is always sent. It carries what 1 only when h264Data is 1, and what 0
        // otherwise.
        Message msg = new Message();
        if (h264Data == 1) {
            nVideoWidth = width;
            nVideoHeight = height;

            // isTakepic is cleared before the conversion, so one request yields one snapshot.
            // RGB565 uses 2 bytes per pixel, so a 640x480 frame needs 614400 bytes.
            if(isTakepic) {
                isTakepic = false;
                byte[] rgb = new byte[width*height*2];
                NativeCaller.YUV4202RGB565(videobuf, rgb, width, height);
                ByteBuffer buffer = ByteBuffer.wrap(rgb);
                mBmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
                mBmp.copyPixelsFromBuffer(buffer);
                takePicture(mBmp);
            }

            isH264 = true;
            msg.what = 1;
        }

        mHandler.sendMessage(msg);
    }

    private void AudioData(byte[] buf, int length) {

        // Audio that arrives while the player is stopped is dropped, not buffered.
        if(!audioPlayer.isAudioPlaying())
            return;


        CustomBufferHead head = new CustomBufferHead();
        CustomBufferData data = new CustomBufferData();
        head.length  = length;
        // Each chunk is queued with a head that carries its length and a fixed start code.
        head.startcode =  0x00ff00ff;
        data.head = head;
        data.data = buf;
        AudioBuffer.addData(data);
    }

    private void showProgress() {
        progressView.setVisibility(View.VISIBLE);
    }

    private void hideProgress() {
        progressView.setVisibility(View.INVISIBLE);
    }

    /**
     * The buffer is cleared before playback starts, so stale audio from an earlier session is
     * never played.
     */
    private void StartAudio() {
        synchronized(this) {
            AudioBuffer.ClearAll();
            audioPlayer.AudioPlayStart();
            NativeCaller.PPPPStartAudio(strDID);
            // isSpeakerOn is static, so its value is shared by every instance of this activity. It
            // is also mirrored into Utility and broadcast as "Y" or "N".
            isSpeakerOn = true;

            Utility.getInstance(LiveViewActivity.this).isSpearkOn = isSpeakerOn;

            Intent customIntent = new Intent("plus");
            customIntent.putExtra("isSpeakerOn", "Y");
            sendBroadcast(customIntent);
        }
    }

    private void StopAudio() {
        // The player is stopped before the buffer is cleared. This way no chunk is read from a
        // buffer that is being emptied.
        synchronized(this) {
            audioPlayer.AudioPlayStop();
            AudioBuffer.ClearAll();
            NativeCaller.PPPPStopAudio(strDID);
            isSpeakerOn = false;

            Utility.getInstance(LiveViewActivity.this).isSpearkOn = isSpeakerOn;

            Intent customIntent = new Intent("plus");
            customIntent.putExtra("isSpeakerOn", "N");
            sendBroadcast(customIntent);
        }
    }

    private void StartTalk() {

        if(customAudioRecorder != null) {

            // Type 1 marks the first talk packet. AudioRecordData switches it to 2 after that
            // packet has been sent.
            startstopType = 1;
            customAudioRecorder.StartRecord();
            NativeCaller.PPPPStartTalk(strDID);
        }
    }

    private void releaseTalk() {
        if(customAudioRecorder != null) {
            customAudioRecorder.releaseRecord();
        }
    }

    private void StopTalk() {

        if(customAudioRecorder != null) {
            customAudioRecorder.StopRecord();
            NativeCaller.PPPPStopTalk(strDID);
        }
    }

    @Override
    public void AudioRecordData(byte[] data, int len) {

        // Nothing is sent unless bAudioRecordStart is set. Empty or negative-length reads are
        // skipped.
        if(!bAudioRecordStart || len <= 0)
            return;
        NativeCaller.PPPPTalkAudioData(strDID, data, len, startstopType);

        if(startstopType == 1) {
            startstopType = 2;
        }

    }

    @Override
    public void onBackPressed() {

        if(isMicClick) {
            isMicClick = false;
            CallMicControls();
        }

        Utility.getInstance(LiveViewActivity.this).isPlusOff = false;
        Intent plusOffBackPushIntent = new Intent("plus");
        plusOffBackPushIntent.putExtra("isClose", false);
        sendBroadcast(plusOffBackPushIntent);

        // The stream is stopped here directly, and the current entity is returned with is_delete
        // set to false.
        NativeCaller.StopPPPPLivestream(strDID);


        Intent data = new Intent();
        data.putExtra("camera_entity", cameraEntity);
        data.putExtra("is_delete", false);
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    private void takePicture(final Bitmap bitmap) {
        // Only one save runs at a time. savePicToSDcard clears isPictSave in its finally block,
        // even when the save fails.
        if (isPictSave) {
            return;
        }

        isPictSave = true;
        Thread thread = new Thread() {
            @Override
            public void run() {
                savePicToSDcard(bitmap);
            }
        };

        thread.start();
    }

    /**
     * The SoundPool is created on first use and kept for later shots. Any exception here is only
     * logged.
     */
    private void pictureEffect() {
        try {
                img_shutter.setVisibility(View.VISIBLE);
                img_shutter.startAnimation(anim_shutter);
                if (sound_shutter == null) {
                    sound_shutter = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
                    sound_correct = sound_shutter.load(getBaseContext(), R.raw.shutter, 1);
                }
                sound_shutter.play(sound_correct, 1f, 1f, 0, 0, 1f);

        }
        catch(Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * This runs on a worker thread, so the media scan broadcast and the shutter effect are posted
     * to the UI thread. Both happen only when compress returns true.
     */
    private synchronized void savePicToSDcard(final Bitmap bitmap) {

        DateTime dt = new DateTime();
        String fileName = DateUtils.getSnapshotTime(dt) + ".jpg";
        FileOutputStream f = null;
        Uri uri;

        try {
            File file = new File(MCFileManager.getNewExternalPath(LiveViewActivity.this, strDID), fileName);
            Log.d("snapdbg3", file.toString());
            uri = Uri.fromFile(file);
            f = new FileOutputStream(file);

            if(bitmap.compress(Bitmap.CompressFormat.JPEG, 100, f)) {
                f.flush();

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        final Uri contentUri = uri;
                        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, contentUri);
                        sendBroadcast(mediaScanIntent);
                        pictureEffect();
                    }
                });
            }
        } catch (Exception e) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
            Log.d("tag", "exception:" + e.getMessage());
            e.printStackTrace();
        } finally {
            isPictSave = false;
            if (f != null) {
                try {
                    f.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // The bitmap is recycled after every attempt, whether it succeeded or not, so mBmp must
        // not be drawn after a snapshot.
        if(bitmap != null){
            bitmap.recycle();
        }
    }

    public void showToast(String str) {
        Toast.makeText(this,str, Toast.LENGTH_SHORT).show();
    }

    public void showToast(int resId) {
        Toast.makeText(this,getResources().getString(resId), Toast.LENGTH_SHORT).show();
    }

    public void showToastLong(int resId) {
        Toast.makeText(this,getResources().getString(resId), Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Results other than RESULT_OK are ignored for every request code.
        if(resultCode != RESULT_OK) return;

        switch (requestCode) {
            case 5001:
                if (intent == null) {
                    break;
                }

                // Privacy, network-error and firmware-update results each close this screen before
                // any camera data is read.
                boolean isPrivacy = intent.getBooleanExtra("is_privacy", false);
                if (isPrivacy) {
                    finish();
                    return;
                }

                boolean networkError = intent.getBooleanExtra("network_error", false);
                if (networkError) {
                    finish();
                    return;
                }

                boolean isFirmwareUpdate = intent.getBooleanExtra("is_firmware_update", false);
                if(isFirmwareUpdate) {
                    finish();
                    return;
                }

                CameraEntity cameraEntity = intent.getParcelableExtra("camera_entity");
                if (cameraEntity == null) {
                    break;
                }

                boolean isCameraDelete = intent.getBooleanExtra("is_delete", false);

                // Only a result for this same camera, matched by idx, changes anything here. A
                // delete passes is_delete true back and closes the screen.
                if (this.cameraEntity.getIdx().equals(cameraEntity.getIdx())) {

                    if ( isCameraDelete) {

                        // 기존 카메라 삭제인경우
                        Intent data = new Intent();
                        data.putExtra("camera_entity", this.cameraEntity);
                        data.putExtra("is_delete", true);
                        setResult(Activity.RESULT_OK, data);
                        finish();
                        return;
                    } else {
                        // 카메라 수정인경우
                        this.cameraEntity.setName(cameraEntity.getName());
                        updateCameraName();

                        this.cameraEntity.setLamp(cameraEntity.getLamp());

                        Intent data = new Intent();
                        data.putExtra("camera_entity", this.cameraEntity);
                        data.putExtra("is_delete", false);
                        setResult(Activity.RESULT_OK, data);
                    }
                }
                break;

            case 5002:

                if (intent == null) {
                    break;
                }

                // A privacy change calls finish but does not return, so the network-error check
                // still runs after it.
                boolean isPrivacyChange = intent.getBooleanExtra("is_privacy", false);
                if (isPrivacyChange) {
                    finish();
                }

                boolean isNetworkError = intent.getBooleanExtra("network_error", false);
                if (isNetworkError) {
                    finish();
                    return;
                }

                break;

            case 5003:

                if (intent == null) {
                    break;
                }

                isPrivacyChange = intent.getBooleanExtra("is_privacy", false);
                if (isPrivacyChange) {
                    finish();
                }

                isNetworkError = intent.getBooleanExtra("network_error", false);
                if (isNetworkError) {
                    finish();
                    return;
                }

                break;
        }
    }

    public void onAlarm() {
        // Commands are sent as cgi query strings, each paired with its own numeric command code.
        String pStr = "p2p_msg.cgi?soundalarm=0";
        byte[] data = pStr.getBytes();
        NativeCaller.PPPPSendToCamera(strDID, data, 2002);
    }

    public void onLamp() {
        String pStr = "p2p_msg.cgi?lamp=1";
        byte[] data = pStr.getBytes();
        NativeCaller.PPPPSendToCamera(strDID, data, 1005);
    }

    public void onSearch() {

        Intent intent;
        // isNewModel selects which search screen opens. Both report back under request 5002.
        if(isNewModel)
            intent = new Intent(this, SDCardListActivity.class);
        else
            intent = new Intent(this, LiveViewSearchActivity.class);

        intent.putExtra("camera_entity", cameraEntity);

        startActivityForResult(intent, 5002);
    }

    public void onSearchFolder() {

        // The screen is not opened unless checkPermisstion passes for external storage writes.
        if(!checkPermisstion(Manifest.permission.WRITE_EXTERNAL_STORAGE, 3))
            return;

        Intent intent = new Intent(this, FileListViewActivity.class);

        intent.putExtra("camera_entity", cameraEntity);

        startActivityForResult(intent, 5003);
    }


    public void setLiveViewMode(boolean b) {
        liveViewMode = b;
    }

    public boolean isLiveViewMode() {
        return liveViewMode;
    }

}
