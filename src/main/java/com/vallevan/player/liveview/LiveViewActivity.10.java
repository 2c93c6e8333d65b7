package com.vallevan.player.liveview;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.os.StatFs;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallevan.network.ResponseParser;
import com.vallevan.player.MCApplication;
import com.vallevan.player.R;
import com.vallevan.player.common.CommonUtils;
import com.vallevan.player.managers.MCPreferenceManager;
import com.vallevan.player.models.CameraEntity;
import com.vallevan.player.models.CameraSettingEntity;
import com.vallevan.player.models.EmergencyCallEntity;
import com.vallevan.player.models.SearchEntity;
import com.vallevan.player.popup.EmergencyCallDialog;
import com.vallevan.utils.Utility;
import com.vallevan.widget.camerahistory.CameraHistoryView;
import com.vallevan.widget.camerahistory2.CameraHistoryView2;

import java.io.File;
import java.util.ArrayList;

import object.p2pipcam.nativecaller.NativeCaller;
import object.p2pipcam.system.SystemValue;
import object.p2pipcam.utils.CustomAudioRecorder;
import object.p2pipcam.utils.TakeVideoThread;

import org.apache.http.util.EncodingUtils;

/**
 *  라이브뷰 화면
 */
public class LiveViewActivity extends Activity implements CustomAudioRecorder.AudioRecordResult, View.OnTouchListener {
    private ImageButton btn_setting;
    private ImageButton btn_land_mov;
    private Button btnLiveViewSwitch3;
    private Button btnHistory;
    private ImageButton btnRec = null;

    private int profileStatus = 2;
    private int nVideoWidth = 0, nVideoHeight = 0;
    private int isH264Data = 0;
    private String strDID = null;

    private boolean isTakeVideo = false;
    private long recStartTime = 0L;
    boolean isMicClick = false;

    /* Capture - start */
    private File path = null;
    private StatFs stat;
    private long blockSize, availableBlocks;
    private String sdAvail = null;
    private TakeVideoThread takeVideoThread = null;
    /* Capture - end */

    public void onSos() {
        // Without CALL_PHONE permission the dialog is not shown. The check is made with request
        // code 2.
        if (!checkPermisstion("android.permission.CALL_PHONE", 2)) {
            return;
        }

        MCPreferenceManager preferenceManager = MCPreferenceManager.getInstance(LiveViewActivity.this.getApplicationContext());
        // The emergency call list is chosen by the display language of the current locale.
        ArrayList<EmergencyCallEntity> entityArrayList = preferenceManager.loadEmergencyCallList(getResources().getConfiguration().locale.getDisplayLanguage());

        emergencyCallDialog = new EmergencyCallDialog(LiveViewActivity.this, entityArrayList, onAddEmergencyCallClickListener);
        emergencyCallDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                dialog.dismiss();
                // The floating menu is hidden while the dialog is open and shown again when it is
                // dismissed.
                showFloatingMenu();
            }
        });
        emergencyCallDialog.show();
        hideFloatingMenu();
    }

    /**
     * 녹화 처리
     *
     * @param bNormalClosed true 이면 녹화 정상 종료를 나타낸다.
     */
    private void onRec(boolean bNormalClosed) {
        // 음성통화 중일 경우 녹화 버튼을 막는다.
        if (isMicClick) {
            return;
        }

        if (!CommonUtils.hasSdcard()) return;

        if (isTakeVideo) {
            isTakeVideo = false;
            if (btnRec != null) {
                btnRec.setEnabled(false);
                btnRec.setImageResource(R.drawable.mc_camera_live_rec_sel);
            }
            if (btn_land_mov != null) {
                btn_land_mov.setEnabled(false);
                btn_land_mov.setImageResource(R.drawable.mc_camera_live_land_rec_sel);
            }
            btn_setting.setVisibility(View.INVISIBLE);
            btnLiveViewSwitch3.setEnabled(false);
            btnLiveViewSwitch3.setTextColor(getResources().getColor(R.color.mainfont50));
            btnHistory.setTextColor(getResources().getColor(R.color.mainfont50));
            // Dims the history button icons to about half opacity (127 of 255) while recording.
            // They are restored to 255 when the stop finishes.
            Drawable[] drawablesLeft = btnHistory.getCompoundDrawables();
            for (int i = 0; i < drawablesLeft.length; i++) {
                if (drawablesLeft[i] != null) drawablesLeft[i].setAlpha(127);
            }
            Utility.getInstance(this).isPlusOff = true;
            // The "plus" broadcast with isClose=true tells receivers to close while recording. The
            // stop path sends isClose=false when it is done.
            Intent intentPlusOn = new Intent("plus");
            intentPlusOn.putExtra("isClose", true);
            sendBroadcast(intentPlusOn);

            new AsyncTask<Void, Void, Void>() {
                @Override
                protected void onPreExecute() {
                    if (bNormalClosed) {
                        showToast(getResources().getString(
                                R.string.rec_end));
                    } else {
                        showToast(getResources().getString(
                                R.string.rec_stop));
                    }
                    // stopThread() runs here on the UI thread, before the 3 s wait, so the file is
                    // closed before the media scanner is asked to index it.
                    String s = "file://" + takeVideoThread.stopThread();
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse(s)));
                    super.onPreExecute();
                }

                @Override
                protected Void doInBackground(Void... params) {
                    try {
                        // Keeps the record buttons disabled for 3 s after a stop, so a new
                        // recording cannot start straight away.
                        Thread.sleep(3000);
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
                    Drawable[] drawablesLeft = btnHistory.getCompoundDrawables();
                    for (int i = 0; i < drawablesLeft.length; i++) {
                        if (drawablesLeft[i] != null) drawablesLeft[i].setAlpha(255);
                    }
                    Utility.getInstance(LiveViewActivity.this).isPlusOff = false;
                    Intent intentPlusOn = new Intent("plus");
                    intentPlusOn.putExtra("isClose", false);
                    sendBroadcast(intentPlusOn);
                    super.onPostExecute(result);
                }
            }.execute();
        } else {
            // Requires path to be set. Free space is counted in blocks, so blockSize must already
            // be the block size of the same volume.
            stat = new StatFs(path.getPath());

            availableBlocks = stat.getAvailableBlocks();
            sdAvail = formatSize(availableBlocks * blockSize);
            // Recording needs at least 50 MiB free, compared in whole MiB. Example: 4096-byte
            // blocks × 12,800 free = 52,428,800 bytes = 50 MiB, which passes. One block fewer
            // truncates to 49 and is refused.
            if (availableBlocks * blockSize / 1048576 < 50) {
                showToastLong(R.string.sd_card_size_show);
                return;
            }
            // Set before the task runs, so a second tap during the 6 s wait goes to the stop
            // branch. The buttons are disabled to block that.
            isTakeVideo = true;
            if (btnRec != null) btnRec.setEnabled(false);
            if (btn_land_mov != null) btn_land_mov.setEnabled(false);
            btn_setting.setVisibility(View.INVISIBLE);
            btnLiveViewSwitch3.setEnabled(false);
            btnLiveViewSwitch3.setTextColor(getResources().getColor(R.color.mainfont50));
            btnHistory.setTextColor(getResources().getColor(R.color.mainfont50));
            Drawable[] drawablesLeft = btnHistory.getCompoundDrawables();
            for (int i = 0; i < drawablesLeft.length; i++) {
                if (drawablesLeft[i] != null) drawablesLeft[i].setAlpha(127);
            }
            SystemValue.checkSDStatu = 1;

            new AsyncTask<Void, Void, Void>() {
                @Override
                protected void onPreExecute() {
                    if (btnRec != null) btnRec.setImageResource(R.drawable.mc_camera_live_rec_sel);
                    if (btn_land_mov != null) btn_land_mov.setImageResource(R.drawable.mc_camera_live_land_rec_sel);
                    btn_setting.setVisibility(View.INVISIBLE);
                    btnLiveViewSwitch3.setEnabled(false);
                    btnLiveViewSwitch3.setTextColor(getResources().getColor(R.color.mainfont50));
                    btnHistory.setTextColor(getResources().getColor(R.color.mainfont50));
                    Drawable[] drawablesLeft = btnHistory.getCompoundDrawables();
                    for (int i = 0; i < drawablesLeft.length; i++) {
                        if (drawablesLeft[i] != null) drawablesLeft[i].setAlpha(127);
                    }
                    Utility.getInstance(LiveViewActivity.this).isPlusOff = true;
                    Intent intentPlusOn = new Intent("plus");
                    intentPlusOn.putExtra("isClose", true);
                    sendBroadcast(intentPlusOn);

                    int nFPS = MCApplication.getInstance().getStreamFPS(strDID, profileStatus);

                    // A rate at or below 0 or above 30 from the stream profile is replaced with 20
                    // fps.
                    if (nFPS <= 0 || nFPS > 30) nFPS = 20;
                    // Created in onPreExecute, which runs on the calling thread before execute()
                    // returns. The stop branch later reads takeVideoThread and expects it to be
                    // non-null.
                    takeVideoThread = new TakeVideoThread(isH264Data, strDID, nFPS, nVideoWidth, nVideoHeight, getApplicationContext());
                    takeVideoThread.start();

                    recStartTime = System.currentTimeMillis();
                    super.onPreExecute();
                }

                @Override
                protected Void doInBackground(Void... params) {
                    try {
                        // A recording cannot be stopped until 6 s after it starts. Only the record
                        // buttons are re-enabled afterwards. Settings and the view switch stay
                        // disabled until the stop path restores them.
                        Thread.sleep(6000);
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
                    }
                    if (btn_land_mov != null) {
                        btn_land_mov.setEnabled(true);
                        btn_land_mov.setSelected(false);
                    }
                    super.onPostExecute(result);
                }
            }.execute();
        }
    }

    private String formatSize(long size) {
        // Returns a locale-aware, human-readable size string.
        return Formatter.formatFileSize(this, size);
    }

    private void updateCameraName() {
        tvCameraName.setText(cameraEntity.getName());
        txt_cameraTitle.setText(cameraEntity.getName());
    }

    private CameraEntity cameraEntity;

    private EmergencyCallDialog emergencyCallDialog;
    private TextView tvCameraName;
    private TextView txt_cameraTitle;

    private void goFadeOut(final ImageView imageView) {
        Animation pAnimation = AnimationUtils.loadAnimation(LiveViewActivity.this, R.anim.fadeout2);
        pAnimation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                // The view becomes GONE only when the fade ends. Until then it still takes up
                // layout space.
                imageView.setVisibility(View.GONE);
            }
        });
        imageView.startAnimation(pAnimation);
    }

    public void CallBack_RecvFromCamera(String did, byte[] resp, int len, int msg_id) {
        if (resp == null)
            return;

        // The whole payload is turned into a string before the id is checked, including binary
        // image replies where the string is unused.
        String from_camera = new String(resp).trim();
        Utility.getInstance(this).setLog("CallBack_RecvFromCamera LIVEVIEW msg_id ::: " + msg_id);

        // Each id is forwarded to PPPPMsgHandler, which handles it on its own thread. The Bundle
        // keys differ per id, and the handler must read the matching key.
        if ((msg_id == 260)) {
            Bundle bd = new Bundle();
            Message msg = PPPPMsgHandler.obtainMessage();
            msg.what = msg_id;
            bd.putString("playback_response", from_camera);
            msg.setData(bd);
            PPPPMsgHandler.sendMessage(msg);
        } else if ((msg_id == 2003)) {
            Bundle bd = new Bundle();
            Message msg = PPPPMsgHandler.obtainMessage();
            msg.what = msg_id;
            bd.putString("playback_response", from_camera);
            msg.setData(bd);
            PPPPMsgHandler.sendMessage(msg);
        } else if ((msg_id == 264)) {
            Bundle bd = new Bundle();
            Message msg = PPPPMsgHandler.obtainMessage();
            msg.what = msg_id;
            bd.putString("did", did);
            bd.putString("msg_from_camera", from_camera.trim());
            msg.setData(bd);
            PPPPMsgHandler.sendMessage(msg);
        } else if ((msg_id == 265)) {
            Bundle bd = new Bundle();
            Message msg = PPPPMsgHandler.obtainMessage();
            msg.what = msg_id;
            bd.putString("did", did);
            bd.putString("msg_from_camera", from_camera.trim());
            msg.setData(bd);
            PPPPMsgHandler.sendMessage(msg);
        } else if (msg_id == 1005) {   // Privacy

            final CameraSettingEntity cameraSettingEntity = ResponseParser.parseCameraSettingResponse(from_camera);

            // A reply that fails to parse is dropped. The handler only ever receives "privacy=on"
            // or "privacy=off".
            if (cameraSettingEntity == null) return;

            String response = cameraSettingEntity.isPrivacy() ? "privacy=on" : "privacy=off";

            Bundle bd = new Bundle();
            Message msg = PPPPMsgHandler.obtainMessage();
            msg.what = msg_id;
            bd.putString("did", did);
            bd.putString("msg_from_camera", response);
            msg.setData(bd);
            PPPPMsgHandler.sendMessage(msg);
        } else if ((msg_id == 400) || (msg_id == 401) || (msg_id == 402) || (msg_id == 403) || (msg_id == 404)) {
            // Image replies carry a 21-byte file name followed by the image bytes. A reply of 21
            // bytes or fewer has no image and is dropped.
            if (len <= 21) return;
            String file = EncodingUtils.getString(resp, 0, 21, "utf-8");

            // decodeByteArray may return null. UpdateCameraImage then keeps the old bitmap but
            // still reports a match, so the handler is notified either way.
            Bitmap bmp = BitmapFactory.decodeByteArray(resp, 21, len - 21);
            if (UpdateCameraImage(file, bmp))
                PPPPMsgHandler.sendEmptyMessage(msg_id);

        } else if ((msg_id == 2005)) {
            Bundle bd = new Bundle();
            Message msg = PPPPMsgHandler.obtainMessage();
            msg.what = msg_id;
            bd.putString("search_list_response", from_camera);
            msg.setData(bd);
            PPPPMsgHandler.sendMessage(msg);
        } else if ((msg_id == 2009)) {
            if (len <= 21) return;
            String file_date = EncodingUtils.getString(resp, 0, 21, "utf-8");
            Log.e("ipcam", "CallBack_RecvFromCamera did: " + did + " fileName:" + file_date + " len:" + len + " msg_id:" + msg_id);
            Bitmap bmp = BitmapFactory.decodeByteArray(resp, 21, len - 21);
            if (UpdateCameraImage(file_date, bmp))
                PPPPMsgHandler.sendEmptyMessage(2009);
        } else if ((msg_id == 2002)) {
            Log.d("ipcam", "response soundalarm");
        } else if ((msg_id == 1000)) {
            Bundle bd = new Bundle();
            Message msg = PPPPMsgHandler.obtainMessage();
            msg.what = msg_id;
            bd.putString("did", did);
            bd.putString("msg_from_camera", from_camera.trim());
            msg.setData(bd);
            PPPPMsgHandler.sendMessage(msg);
        }
    }

    public boolean UpdateCameraImage(String fileName, Bitmap bmp) {
        // Locks on the activity, so updates from the camera callback do not interleave with other
        // code synchronized on this. Only the first entry with a matching file name is updated.
        synchronized (this) {
            Log.e("", "================ ::: " + fileName + "UpdateCameraImage");
            for (SearchEntity searchEntity : searchEntities) {
                if (searchEntity.getFileName().equals(fileName)) {
                    if (bmp != null) {
                        searchEntity.setBmp(bmp);
                    }
                    return true;
                }
            }
            return false;
        }
    }


    private void finishByNetworkError() {
        finish();
    }

    private void PPPPMsgNotify(String did, int msgType, int param) {
        Log.d("liveview", "PPPPMsgNotify  did:"
                + did + " type:" + msgType + " param:" + param);
        // Notices for other devices are ignored. For the current device, only param 0 triggers
        // message 2006.
        if (TextUtils.isEmpty(did)) {
            return;
        }

        if (did.equals(strDID)) {
            Log.d("liveview", "PPPPMsgNotify did 동일 param: " + param);
            if (param == 0) {
                PPPPMsgHandler.sendEmptyMessage(2006);
            }
        }
    }

    public ProgressDialog progressDlg;

    public void showProgressDlg() {
        // Each call creates a new dialog and replaces the reference. Call hideProgressDlg first,
        // or an earlier dialog can no longer be dismissed through this field.
        progressDlg = new ProgressDialog(LiveViewActivity.this);
        progressDlg.setMessage("Loading...");
        progressDlg.setIndeterminate(false);
        progressDlg.setCancelable(false);
        progressDlg.show();
    }

    public void hideProgressDlg() {
        // Safe to call repeatedly, because the field is cleared after dismissing.
        if (progressDlg != null) progressDlg.dismiss();
        progressDlg = null;
    }

    private CameraHistoryView cameraHistoryView;
    private CameraHistoryView2 cameraHistoryView2;

    private void requestSearchDatas(boolean getSearchDataButton) {
        // The flag is reset to false on every early return, so it stays true only while a request
        // is actually sent.
        this.getSearchDataButton = getSearchDataButton;
        // Both history views must be initialised. Otherwise the request is not sent and the
        // progress indicator is hidden.
        if (!cameraHistoryView.isInit()) {
            hideProgress();
            this.getSearchDataButton = false;
            return;
        }

        if (!cameraHistoryView2.isInit()) {
            hideProgress();
            this.getSearchDataButton = false;
            return;
        }

        Log.d("historyview", "LiveViewActivity requestSearchDatas()");
        if (isBusy()) {
            hideProgress();
            this.getSearchDataButton = false;
            return;
        }

        // Refresh is locked on both views before sending. The file list returns asynchronously as
        // id 2005 with the key "search_list_response".
        cameraHistoryView.setRefreshLock(true);
        cameraHistoryView2.setRefreshLock(true);
        String cmd = "p2p_msg.cgi?filelist=2";
        Log.d("playback", "requestSearchDatas() cmd " + cmd);
        NativeCaller.PPPPSendToCamera(strDID, cmd.getBytes(), 2005);
    }

    public boolean isBusy() {
        // Only a task in RUNNING state counts as busy. A pending or finished task, or none at all,
        // does not block a new request.
        if (parseSearchDataTask == null) return false;

        if (parseSearchDataTask.getStatus() == AsyncTask.Status.RUNNING) { // 리프레쉬 작업 중
            Log.d("historyview", "LiveViewActivity parseSearchDataTask is Busy!");
            return true;
        }

        return false;
    }

    private boolean getSearchDataButton = false;
    private ParseSearchDataTask parseSearchDataTask;

    private ArrayList<SearchEntity> searchEntities = new ArrayList<SearchEntity>();

    public SearchEntity getNextSearchEntity(SearchEntity searchEntity) {
        if (searchEntities == null || searchEntities.isEmpty()) return null;

        // Linear scan using equals(); the first match wins. Returns null for the last entry, an
        // unknown entry, or an empty list.
        for (int i = 0; i < searchEntities.size(); i++) {
            if (searchEntities.get(i).equals(searchEntity)) {
                if (i == searchEntities.size() - 1) return null;
                return searchEntities.get(i + 1);
            }
        }

        return null;
    }

    public SearchEntity getNextSearchEntity(String fileName) {
        if (searchEntities == null || searchEntities.isEmpty()) return null;

        for (int i = 0; i < searchEntities.size(); i++) {
            // Matches on file name instead of equals(). Returns null when the name is the last
            // entry or is not found.
            if (searchEntities.get(i).getFileName().equals(fileName)) {
                if (i == searchEntities.size() - 1) return null;
                return searchEntities.get(i + 1);
            }
        }

        return null;
    }

    public SearchEntity getPreviousSearchEntity(SearchEntity searchEntity) {
        if (searchEntities == null || searchEntities.isEmpty()) return null;

        for (int i = 0; i < searchEntities.size(); i++) {
            if (searchEntities.get(i).equals(searchEntity)) {
                // Returns null when the entry is first or is not in the list.
                if (i == 0) return null;
                return searchEntities.get(i - 1);
            }
        }

        return null;
    }

    public SearchEntity getPreviousSearchEntity(String fileName) {
        if (searchEntities == null || searchEntities.isEmpty()) return null;

        for (int i = 0; i < searchEntities.size(); i++) {
            if (searchEntities.get(i).getFileName().equals(fileName)) {
                if (i == 0) return null;
                return searchEntities.get(i - 1);
            }
        }

        return null;
    }
}
