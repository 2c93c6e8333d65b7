/*
 * Plays back one recorded camera file chosen from a search list and lets the user step to
 * neighbouring recordings, pause, resume, seek and toggle sound. onCreate copies and reverses the
 * shared search list, finds the chosen entry, builds both portrait and landscape control sets,
 * registers this activity with NativeCaller and starts playback through PlaybackPlay, which sends
 * a livestream command for the camera identified by strDID. Replies go through
 * CallBack_RecvFromCamera, which sets the seek range and frame rate or posts end and failure codes
 * to mHandler. Frames go through VideoData, which tracks the seek position and hands drawing to
 * mHandler. Privacy and network events go to msgHandler, which finishes with a result for the
 * caller, and the overridden finish() stops playback and audio before closing.
 */
package com.vallevan.player.search;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.vallevan.network.ResponseParser;
import com.vallevan.player.MCApplication;
import com.vallevan.player.R;
import com.vallevan.player.common.CommonUtils;
import com.vallevan.player.liveview.MyRender;
import com.vallevan.player.models.CameraEntity;
import com.vallevan.player.models.SearchEntity;
import com.vallevan.player.models.StreamingEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import object.p2pipcam.nativecaller.NativeCaller;
import object.p2pipcam.utils.AudioPlayer;
import object.p2pipcam.utils.CustomAudioRecorder;
import object.p2pipcam.utils.CustomBuffer;
import object.p2pipcam.utils.CustomBufferData;
import object.p2pipcam.utils.CustomBufferHead;

public class SearchPlayViewActivity extends Activity {

    /**
     * Start code stamped on every audio chunk that AudioData places into AudioBuffer.
     */
    private static final int AUDIO_BUFFER_START_CODE = 0xFF00FF;

    /**
     * Static, so the speaker state outlives this instance and is shared by every instance of the
     * activity; StartAudio and StopAudio keep it in step, and updateSpeakerButtons copies it onto
     * both speaker buttons.
     */
    private static boolean isSpeakerOn;

    private SurfaceView playSurface = null;
    private SurfaceHolder playHolder = null;

    private MyRender myRender = null;
    private GLSurfaceView myGlSurfaceView = null;

    /**
     * Latest frame from VideoData, held here so mHandler can draw it after the message reaches the
     * main thread; each call of VideoData overwrites it.
     */
    private byte[] videodata = null;
    private int videoDataLen = 0;

    private int nVideoWidth = 0;
    private int nVideoHeight = 0;
    private boolean isH264 = false;

    private View progressView = null;

    /**
     * True until hideProgressView first hides the progress layout, so that layout is hidden only
     * once.
     */
    private boolean bProgress = true;
    /**
     * Set by the first frame message; RequestTimeOutTimerTask reads it to decide whether the start
     * of playback timed out.
     */
    private boolean isOneShow = false;

    private surfaceCallback videoCallback = new surfaceCallback();

    private String strDID = null;
    private String strUser = null;
    private String strPwd = null;

    private int streamType = 3;

    /**
     * Queue shared with audioPlayer, which is built around it in onCreate; AudioData fills it, and
     * StartAudio and StopAudio clear it.
     */
    private CustomBuffer AudioBuffer = null;

    private AudioPlayer audioPlayer = null;
    private boolean bAudioStart = false;

    private CustomAudioRecorder customAudioRecorder = null;
    private boolean bAudioRecordStart = false;

    private Bitmap mBmp;
    private boolean isExit = false;

    private CameraEntity cameraEntity;
    private SearchEntity currentSearchEntity;
    private StreamingEntity currentStreamingEntity;
    /**
     * Shallow copy of the application's search list in reversed order, so index 0 holds the entry
     * that was last in the shared list; next moves toward index 0 and previous moves toward the
     * end.
     */
    private ArrayList<SearchEntity> searchEntities;
    /**
     * Index of currentSearchEntity in searchEntities; onSearchNext and onSearchPrevious clamp it
     * to the list bounds.
     */
    private int currentItemPosition = 0;

    /**
     * Frame rate from the last stream reply. A value of 0 means it is not yet known, and while it
     * is 0, VideoData neither skips frames nor moves the seek bars.
     */
    private int fps = 0;
    /**
     * Frame number that a seek is waiting for, or 0 when no seek is pending.
     */
    private int skipFrameNumber = 0;

    /* UI */
    private TextView tvFileName;
    private TextView tvCameraName;
    private SeekBar searchSeekbar;
    private SeekBar landscapeSearchSeekbar;

    private Button btnSearchSpeaker;
    private ImageButton btnSearchPrevious;
    private ImageButton btnSearchPlay;
    private ImageButton btnSearchNext;

    private Button btnLandscapeSearchSpeaker;
    private ImageButton btnLandscapeSearchPrevious;
    private ImageButton btnLandscapeSearchPlay;
    private ImageButton btnLandscapeSearchNext;

    private RelativeLayout toolbar;
    private TextView toolbarTvTitle;
    private RelativeLayout contentLayout;
    private LinearLayout bottomLayout;
    private LinearLayout searchSeekbarLayout;
    private RelativeLayout landscapeStatusbarLayout;
    private RelativeLayout landscapeBottomLayout;

    /**
     * True while the user drags either seek bar, so VideoData does not overwrite the thumb
     * position under the finger.
     */
    private boolean seekbarFromUser;
    private boolean isPlaying;

    /**
     * Refreshed in onCreate and onConfigurationChanged; mHandler sizes the video view from these
     * values.
     */
    private int screenWidth, screenHeight;
    private Handler landscapeAnimHandler;
    private Runnable landscapeAnimRunnable;

    /**
     * Fires once, 45 s after onResume, unless the first stream reply, onDestroy or a restart
     * cancels it first.
     */
    private Timer requestTimeOutTimer;

    /**
     * Finds the entry whose date matches currentSearchEntity to the millisecond. The first match
     * wins, and with no match currentItemPosition keeps its previous value, which is 0 at start.
     */
    private void currentIndexSearch() {
        for (int i = 0; i < searchEntities.size(); i++) {
            if (searchEntities.get(i).getDate().getTime() == currentSearchEntity.getDate().getTime()) {
                currentItemPosition = i;
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_play_view);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Both extras are required: cameraEntity is dereferenced at once, and initToolbar reads
        // the file name of currentSearchEntity.
        Intent intent = getIntent();
        cameraEntity = intent.getParcelableExtra("camera_entity");
        currentSearchEntity = intent.getParcelableExtra("search_entity");
        strDID = cameraEntity.getDid();

        // Cloning before reversing leaves the application's own list in its original order.
        searchEntities = (ArrayList<SearchEntity>) MCApplication.getInstance().getSearchEntities().clone();
        Collections.reverse(searchEntities);
        // Must run after the reverse so the found index refers to the reversed list that the
        // navigation buttons use.
        currentIndexSearch();

        initToolbar();
        initLayouts();

        // Registers this activity with the native layer for contexts 0, 1 and 2; onResume repeats
        // this each time the screen returns to the front.
        NativeCaller.PPPPSetCallbackContext(this, 0);
        NativeCaller.PPPPSetCallbackContext(this, 1);
        NativeCaller.PPPPSetCallbackContext(this, 2);

        progressView = findViewById(R.id.progressLayout);

        playSurface = (SurfaceView) findViewById(R.id.playSurface);
        playSurface.setBackgroundColor(Color.BLACK);

        myGlSurfaceView = (GLSurfaceView) findViewById(R.id.myhsurfaceview);

        // The buffer must exist before AudioPlayer is built, since the player takes it in its
        // constructor.
        AudioBuffer = new CustomBuffer();
        audioPlayer = new AudioPlayer(AudioBuffer);

        playHolder = playSurface.getHolder();
        playHolder.setFormat(4);
        playHolder.addCallback(videoCallback);

        myRender = new MyRender(myGlSurfaceView);
        myGlSurfaceView.setRenderer(myRender);

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;

        // initLayouts leaves the landscape overlays hidden, so a screen that opens already in
        // landscape needs this call to reach the landscape state.
        if (isLandscape())
            setLandscapeLayout();

        // setSearchButtons depends on currentItemPosition having been found above; onSearchPlay
        // then requests the file from offset 0.
        setSearchButtons();
        onSearchPlay();
    }

    private void initLayouts() {
        contentLayout = findViewById(R.id.contentLayout);
        // In landscape, a touch on the content toggles the overlay controls. Hidden controls are
        // shown and put back on the 5 s fade timer, and shown controls are hidden at once.
        // Returning false leaves the touch unconsumed in both orientations.
        contentLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (isLandscape()) {
                    if (landscapeStatusbarLayout.getVisibility() == View.GONE)
                        setLandscapeLayout();
                    else
                        hideAnimLayout();

                    return false;
                }

                return false;
            }
        });

        bottomLayout = findViewById(R.id.bottomLayout);
        searchSeekbarLayout = findViewById(R.id.searchSeekbarLayout);
        searchSeekbar = findViewById(R.id.searchSeekbar);
        btnSearchSpeaker = findViewById(R.id.btnSearchSpeaker);
        btnSearchSpeaker.setSelected(false);
        btnSearchSpeaker.setOnClickListener(controlButtonClickListener);
        btnSearchPrevious = findViewById(R.id.btnSearchPrevious);
        btnSearchPrevious.setOnClickListener(controlButtonClickListener);
        btnSearchPlay = findViewById(R.id.btnSearchPlay);
        btnSearchPlay.setOnClickListener(controlButtonClickListener);
        btnSearchNext = findViewById(R.id.btnSearchNext);
        btnSearchNext.setOnClickListener(controlButtonClickListener);
        tvFileName = findViewById(R.id.tvFileName);

        landscapeStatusbarLayout = findViewById(R.id.landscapeStatusbarLayout);
        tvCameraName = findViewById(R.id.tvCameraName);
        landscapeBottomLayout = findViewById(R.id.landscapeBottomLayout);
        landscapeStatusbarLayout.setVisibility(View.GONE);
        landscapeBottomLayout.setVisibility(View.GONE);

        btnLandscapeSearchPrevious = findViewById(R.id.btnLandscapeSearchPrevious);
        btnLandscapeSearchPrevious.setOnClickListener(controlButtonClickListener);
        btnLandscapeSearchPlay = findViewById(R.id.btnLandscapeSearchPlay);
        btnLandscapeSearchPlay.setOnClickListener(controlButtonClickListener);
        btnLandscapeSearchNext = findViewById(R.id.btnLandscapeSearchNext);
        btnLandscapeSearchNext.setOnClickListener(controlButtonClickListener);
        landscapeSearchSeekbar = findViewById(R.id.landscapeSearchSeekbar);
        btnLandscapeSearchSpeaker = findViewById(R.id.btnLandscapeSearchSpeaker);
        btnLandscapeSearchSpeaker.setSelected(false);
        btnLandscapeSearchSpeaker.setOnClickListener(controlButtonClickListener);

        // A maximum of 0 keeps both bars inert until a stream reply supplies a duration through
        // setSeekbarRange.
        searchSeekbar.setMax(0);
        landscapeSearchSeekbar.setMax(0);

        // The portrait bar copies progress set by code onto the landscape bar. Changes made by the
        // user are not copied while dragging and are copied across once in onStopTrackingTouch.
        searchSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                if (b)
                    return;

                landscapeSearchSeekbar.setProgress(i);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                seekbarFromUser = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = searchSeekbar.getProgress();
                landscapeSearchSeekbar.setProgress(progress);
                // Restarts playback of the same file from the dropped position; the offset uses
                // the same units as the duration that set the bar's maximum.
                PlaybackPlay(currentSearchEntity.getFileName(), progress);

                // For example, dropping at 10 with fps 15 sets skipFrameNumber to 150, so
                // VideoData discards frames until one arrives within 22 frames of 150. While fps
                // is still 0, no skip target is set.
                if (fps > 0) {
                    if (progress > 0)
                        skipFrameNumber = (progress * fps);
                    else
                        skipFrameNumber = 0;

                    Log.d("ipcam", "skipFrameNumber : " + skipFrameNumber);
                }

                seekbarFromUser = false;
            }
        });

        // Works like the portrait listener, except that every user interaction also calls
        // setLandscapeLayout, which keeps the overlay visible and pushes its 5 s fade back.
        landscapeSearchSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                if (b) {
                    setLandscapeLayout();
                    return;
                }

                searchSeekbar.setProgress(i);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                seekbarFromUser = true;
                setLandscapeLayout();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = landscapeSearchSeekbar.getProgress();
                searchSeekbar.setProgress(progress);
                PlaybackPlay(currentSearchEntity.getFileName(), progress);

                if (fps > 0) {
                    if (progress > 0)
                        skipFrameNumber = (progress * fps);
                    else
                        skipFrameNumber = 0;

                    Log.d("ipcam", "skipFrameNumber : " + skipFrameNumber);
                }

                seekbarFromUser = false;
                setLandscapeLayout();
            }
        });
    }

    /**
     * Builds the playback command for a file under rec/ starting at offset, updates both file
     * labels and the toolbar title, then sends the command tagged with id 2003, the id that
     * CallBack_RecvFromCamera handles for stream replies. isPlaying and both play buttons are set
     * before any reply arrives.
     */
    public void PlaybackPlay(String file, int offset) {
        // For example, file "a" at offset 0 gives
        // livestream.cgi?streamid=4&filename=rec/a&offset=0.
        String livestreamCgi = String.format("livestream.cgi?streamid=4&filename=rec/%s&offset=%d", file, offset);
        Log.d("ipcam", "PlaybackPlay cmd " + livestreamCgi);

        tvFileName.setText(file);
        tvCameraName.setText(file);
        showFileName(file);

        NativeCaller.PPPPSendToCamera(strDID, livestreamCgi.getBytes(), 2003);
        isPlaying = true;
        btnSearchPlay.setSelected(true);
        btnLandscapeSearchPlay.setSelected(true);
    }

    /**
     * Sends the pause command and marks both play buttons unselected, so the next press of either
     * play button calls PlaybackResume.
     */
    public void PlaybackPause() {
        String livestreamCgi = "livestream.cgi?streamid=6";
        Log.d("ipcam", "PlaybackPause cmd " + livestreamCgi);
        NativeCaller.PPPPSendToCamera(strDID, livestreamCgi.getBytes(), 2003);
        isPlaying = false;
        btnSearchPlay.setSelected(false);
        btnLandscapeSearchPlay.setSelected(false);
    }

    /**
     * Counterpart of PlaybackPause: sends the resume command and marks playback active again on
     * both buttons.
     */
    public void PlaybackResume() {
        String livestreamCgi = "livestream.cgi?streamid=7";
        Log.d("ipcam", "PlaybackResume cmd " + livestreamCgi);
        NativeCaller.PPPPSendToCamera(strDID, livestreamCgi.getBytes(), 2003);
        isPlaying = true;
        btnSearchPlay.setSelected(true);
        btnLandscapeSearchPlay.setSelected(true);
    }

    /**
     * Only sends the stop command; unlike the other three playback methods, it leaves isPlaying
     * and the buttons to its caller, onSearchStop.
     */
    public void PlaybackStop() {
        String livestreamCgi = "livestream.cgi?streamid=5";
        Log.d("ipcam", "PlaybackStop cmd " + livestreamCgi);
        NativeCaller.PPPPSendToCamera(strDID, livestreamCgi.getBytes(), 2003);
    }

    /**
     * The setting button is hidden on this screen. Back goes through onBackPressed, which calls
     * finish and so stops playback.
     */
    private void initToolbar() {
        toolbar = (RelativeLayout) findViewById(R.id.toolbar);

        ImageButton btnSetting = (ImageButton) findViewById(R.id.btn_setting);
        btnSetting.setVisibility(View.GONE);

        toolbarTvTitle = findViewById(R.id.txt_title);

        ImageButton btnBack = (ImageButton) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Relies on currentSearchEntity already having been set in onCreate.
        showFileName(currentSearchEntity.getFileName());
    }

    private void showFileName(String fileName) {
        // Expects date_time[_...] with the first part at least 8 characters (yyyyMMdd) and the
        // second at least 6 (HHmmss). Any other shape, or more than three parts, shows the raw name.
        // Seconds are parsed but not displayed.
        String[] fileNameSplit = fileName.split("_");

        // These checks guard every substring below: part 0 needs characters up to index 8 and part
        // 1 up to index 6, so a name such as "abc" or "a_b" falls back to the raw text.
        if (fileNameSplit.length > 3 || fileNameSplit.length < 2
                || fileNameSplit[0].length() < 8 || fileNameSplit[1].length() < 6) {
            toolbarTvTitle.setText(fileName);
            return;
        }

        String year = fileNameSplit[0].substring(0, 4);
        String month = fileNameSplit[0].substring(4, 6);
        String day = fileNameSplit[0].substring(6, 8);
        String hour = fileNameSplit[1].substring(0, 2);
        String minute = fileNameSplit[1].substring(2, 4);
        String second = fileNameSplit[1].substring(4, 6);

        // For example, yyyyMMdd_HHmmss becomes yyyy.MM.dd HH:mm; a third part after the time is
        // ignored.
        toolbarTvTitle.setText(String.format("%s.%s.%s %s:%s", year, month, day, hour, minute));
    }

    /**
     * Refreshes the stored screen size before switching layouts, because mHandler resizes the
     * video view from it on the next drawn frame.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;

        if (isLandscape()) {
            setLandscapeLayout();
            return;
        }

        setPortraitLayout();
    }

    boolean isLandscape() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Shows the landscape overlays at full opacity and hides the portrait controls and the
     * toolbar. Any pending fade is cancelled and a new one is scheduled 5 s out, so each call
     * restarts the countdown.
     */
    public void setLandscapeLayout() {
        removeStatusBar(true);
        bottomLayout.setVisibility(View.GONE);
        searchSeekbarLayout.setVisibility(View.GONE);
        tvFileName.setVisibility(View.GONE);
        landscapeStatusbarLayout.setAlpha(1f);
        landscapeBottomLayout.setAlpha(1f);
        landscapeStatusbarLayout.setVisibility(View.VISIBLE);
        landscapeBottomLayout.setVisibility(View.VISIBLE);

        if (landscapeAnimRunnable != null) {
            landscapeAnimHandler.removeCallbacks(landscapeAnimRunnable);
            landscapeAnimHandler = null;
            landscapeAnimRunnable = null;
        }

        // When it fires, fadeAnimation hides both overlays. A later call to this method,
        // hideAnimLayout, setPortraitLayout or onDestroy removes it first.
        landscapeAnimRunnable = new Runnable() {
            @Override
            public void run() {
                fadeAnimation(landscapeStatusbarLayout);
                fadeAnimation(landscapeBottomLayout);
            }
        };

        landscapeAnimHandler = new Handler();
        landscapeAnimHandler.postDelayed(landscapeAnimRunnable, TimeUnit.SECONDS.toMillis(5));
    }

    /**
     * Hides the overlays at once and drops the pending fade, so the fade does not run later on
     * views that are already hidden.
     */
    public void hideAnimLayout() {
        landscapeStatusbarLayout.setVisibility(View.GONE);
        landscapeBottomLayout.setVisibility(View.GONE);

        if (landscapeAnimHandler != null) {
            landscapeAnimHandler.removeCallbacks(landscapeAnimRunnable);
            landscapeAnimHandler = null;
            landscapeAnimRunnable = null;
        }
    }

    /**
     * Reverses setLandscapeLayout: restores the toolbar and the portrait controls, hides the
     * overlays and cancels their fade.
     */
    public void setPortraitLayout() {
        removeStatusBar(false);

        landscapeStatusbarLayout.setVisibility(View.GONE);
        landscapeBottomLayout.setVisibility(View.GONE);

        bottomLayout.setVisibility(View.VISIBLE);
        searchSeekbarLayout.setVisibility(View.VISIBLE);
        tvFileName.setVisibility(View.VISIBLE);

        if (landscapeAnimHandler != null) {
            landscapeAnimHandler.removeCallbacks(landscapeAnimRunnable);
            landscapeAnimHandler = null;
            landscapeAnimRunnable = null;
        }
    }

    /**
     * Passing true hides the toolbar and sets the window to full screen; passing false restores
     * both.
     */
    public void removeStatusBar(boolean flag) {
        if (flag == true) {
            toolbar.setVisibility(View.GONE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            toolbar.setVisibility(View.VISIBLE);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * Cancels the timeout timer and the overlay fade so that neither runs after the activity is
     * destroyed.
     */
    @Override
    protected void onDestroy() {
        stopRequestTimeOutTimer();

        if (landscapeAnimHandler != null) {
            landscapeAnimHandler.removeCallbacks(landscapeAnimRunnable);
        }

        super.onDestroy();
    }

    private void hideProgressView() {
        if (bProgress) {
            bProgress = false;
            progressView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Synchronized on the activity together with StopAudio, so the buffer, the player and the
     * native audio state change as one step. The buffer is cleared before the player starts so
     * that stale samples are not played.
     */
    private void StartAudio() {
        synchronized (this) {
            AudioBuffer.ClearAll();
            audioPlayer.AudioPlayStart();

            NativeCaller.PPPPStartAudio(strDID);
            isSpeakerOn = true;
        }
    }

    /**
     * Stops the player first, then clears the buffer and stops native audio. finish calls this
     * even when sound was never started.
     */
    private void StopAudio() {
        synchronized (this) {
            audioPlayer.AudioPlayStop();
            AudioBuffer.ClearAll();
            NativeCaller.PPPPStopAudio(strDID);
            isSpeakerOn = false;
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    public void showToast(int resID) {
        Toast.makeText(this, getResources().getString(resID), Toast.LENGTH_SHORT).show();
    }

    public void showToastLong(int resID) {
        Toast.makeText(this, getResources().getString(resID), Toast.LENGTH_LONG).show();
    }

    /**
     * Enables both pairs of navigation buttons, then disables and marks as selected the direction
     * that has no further entry: next at index 0, previous at the last index.
     */
    private void setSearchButtons() {
        btnSearchNext.setEnabled(true);
        btnLandscapeSearchNext.setEnabled(true);
        btnSearchPrevious.setEnabled(true);
        btnLandscapeSearchPrevious.setEnabled(true);

        btnSearchNext.setSelected(false);
        btnLandscapeSearchNext.setSelected(false);
        btnSearchPrevious.setSelected(false);
        btnLandscapeSearchPrevious.setSelected(false);

        if (currentItemPosition == 0) {
            btnSearchNext.setEnabled(false);
            btnLandscapeSearchNext.setEnabled(false);
            btnSearchNext.setSelected(true);
            btnLandscapeSearchNext.setSelected(true);
        } else if (currentItemPosition == searchEntities.size() - 1) {
            btnSearchPrevious.setEnabled(false);
            btnLandscapeSearchPrevious.setEnabled(false);
            btnSearchPrevious.setSelected(true);
            btnLandscapeSearchPrevious.setSelected(true);
        }
    }

    private void initSeekbar() {
        searchSeekbar.setMax(0);
        searchSeekbar.setProgress(0);
        landscapeSearchSeekbar.setMax(0);
        landscapeSearchSeekbar.setProgress(0);
        fps = 0;
        skipFrameNumber = 0;
        seekbarFromUser = false;
    }

    /**
     * Sets both bars to run from 0 to duration and clears fps and any pending skip. Callers must
     * assign fps afterwards, as CallBack_RecvFromCamera does, or frame tracking stays off.
     */
    private void setSeekbarRange(int duration) {
        searchSeekbar.setMax(duration);
        searchSeekbar.setProgress(0);
        landscapeSearchSeekbar.setMax(duration);
        landscapeSearchSeekbar.setProgress(0);
        fps = 0;
        skipFrameNumber = 0;
        seekbarFromUser = false;
    }

    /**
     * Shared by all eight control buttons. Each landscape button first calls setLandscapeLayout so
     * the overlay stays up for another 5 s. The play buttons choose pause or resume from
     * isPlaying, and the speaker buttons toggle based on the static isSpeakerOn.
     */
    private View.OnClickListener controlButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btnSearchPlay:
                    if (isPlaying)
                        PlaybackPause();
                    else
                        PlaybackResume();
                    break;

                case R.id.btnSearchPrevious:
                    onSearchPrevious();
                    break;

                case R.id.btnSearchNext:
                    onSearchNext();
                    break;

                case R.id.btnSearchSpeaker:
                    if (isSpeakerOn) {
                        StopAudio();
                        updateSpeakerButtons();
                    } else {
                        StartAudio();
                        updateSpeakerButtons();
                    }
                    break;

                case R.id.btnLandscapeSearchPlay:
                    setLandscapeLayout();

                    if (isPlaying)
                        PlaybackPause();
                    else
                        PlaybackResume();
                    break;

                case R.id.btnLandscapeSearchPrevious:
                    setLandscapeLayout();
                    onSearchPrevious();
                    break;

                case R.id.btnLandscapeSearchNext:
                    setLandscapeLayout();
                    onSearchNext();
                    break;

                case R.id.btnLandscapeSearchSpeaker:
                    setLandscapeLayout();
                    if (isSpeakerOn) {
                        StopAudio();
                        updateSpeakerButtons();
                    } else {
                        StartAudio();
                        updateSpeakerButtons();
                    }
                    break;
            }
        }
    };

    /**
     * Moves toward the end of the reversed list, clamped at the last index, then refreshes the
     * buttons and starts the new entry from offset 0. For example, with 5 entries at index 4 the
     * index stays at 4.
     */
    private void onSearchPrevious() {
        currentItemPosition++;

        if (currentItemPosition > searchEntities.size() - 1)
            currentItemPosition = searchEntities.size() - 1;

        setSearchButtons();
        currentSearchEntity = searchEntities.get(currentItemPosition);
        onSearchPlay();
    }

    /**
     * Mirror of onSearchPrevious that moves toward index 0 and is clamped at 0.
     */
    private void onSearchNext() {
        currentItemPosition--;

        if (currentItemPosition < 0)
            currentItemPosition = 0;

        setSearchButtons();
        currentSearchEntity = searchEntities.get(currentItemPosition);
        onSearchPlay();
    }

    private void onSearchPlay() {
        btnSearchPlay.setSelected(true);
        btnLandscapeSearchPlay.setSelected(true);
        isPlaying = true;
        PlaybackPlay(currentSearchEntity.getFileName(), 0);
    }

    /**
     * Clears isPlaying and sends the stop command; finish relies on it.
     */
    private void onSearchStop() {
        btnSearchPlay.setSelected(true);
        btnLandscapeSearchPlay.setSelected(true);
        isPlaying = false;
        PlaybackStop();
    }

    /**
     * Re-registers this activity with the native layer and restarts the 45 s timeout each time the
     * screen comes to the front, including the first time after onCreate.
     */
    @Override
    protected void onResume() {
        super.onResume();
        NativeCaller.PPPPSetCallbackContext(this, 0);
        NativeCaller.PPPPSetCallbackContext(this, 1);
        NativeCaller.PPPPSetCallbackContext(this, 2);
        startRequestTimeOutTimer();
    }

    /**
     * Pauses remote playback whenever the screen leaves the front. onResume does not resume it, so
     * both play buttons stay unselected until the user presses play.
     */
    @Override
    protected void onPause() {
        super.onPause();
        PlaybackPause();
    }

    /**
     * Back, end of file, play failure, privacy and network error all end here, so the stop command
     * and the audio shutdown happen before the activity closes.
     */
    @Override
    public void finish() {
        onSearchStop();
        StopAudio();
        super.finish();
    }

    private class surfaceCallback implements SurfaceHolder.Callback {

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width,
                                   int height) {
            SurfaceHolder surfaceHolder = playHolder;
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
        }

    }

    /**
     * Posts with zero delay so the fade starts on a later pass of the main loop; the view is set
     * to GONE immediately after the fade-out animation starts.
     */
    public void fadeAnimation(final View view) {
        final Animation animationFade = AnimationUtils.loadAnimation(this, R.anim.fadeout);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                view.startAnimation(animationFade);
                view.setVisibility(View.GONE);
            }
        }, 0);
    }

    /**
     * Ignores frames whose device id does not end with strDID and drops frames until a pending
     * seek target is near. It moves both seek bars to frameNo / fps unless the user is dragging,
     * then stores the frame and posts message 1 or 2 to mHandler.
     */
    private void VideoData(String did, byte[] buf, int h264Data, int len, int width, int height, int timestamp, int frameNo, int frameCount) {
        if (!did.endsWith(strDID))
            return;

        if (fps > 0) {
            // after a seek, drop frames until the requested position is reached
            if (skipFrameNumber > 0) {
                // A frame within fps + fps / 2 of the target clears the skip; for example, at fps
                // 20 the window is 30 frames on either side.
                int diffFrameNumber = Math.abs(frameNo - skipFrameNumber);

                if (diffFrameNumber > fps + fps / 2)
                    return;
                else
                    skipFrameNumber = 0;
            }

            if (!seekbarFromUser) {
                // Integer division, so frame 95 at fps 20 gives a progress of 4.
                int progress = frameNo / fps;
                searchSeekbar.setProgress(progress);
                landscapeSearchSeekbar.setProgress(progress);
            }
        }

        // These fields are read later by mHandler when it handles the message posted below.
        isH264Data = h264Data;
        videodata = buf;
        videoDataLen = len;
        Message m = new Message();

        // Only frames flagged 1 update the video size and are drawn by mHandler; other frames only
        // count as the first shown frame for hiding the progress view.
        if (h264Data == 1) {
            nVideoWidth = width;
            nVideoHeight = height;
            isH264 = true;
            m.what = 1;
        } else {
            m.what = 2;
        }

        mHandler.sendMessage(m);
    }

    private int isH264Data = 0;

    private void CallBack_H264Data(String did, byte[] buf, int h264Data, int size) {
    }

    /**
     * Logs every status, but only a param of 0 for exactly this device id posts 2006 to
     * msgHandler, which ends the screen with a network error result.
     */
    private void PPPPMsgNotify(String did, int msgType, int param) {
        Log.d("ipcam", "SearchPlayViewActivity PPPPMsgNotify  did:" + did + " type:" + msgType + " param:" + param);

        if (!TextUtils.isEmpty(did)) {
            if (did.equals(strDID)) {
                if (param == 0) {
                    // network error
                    msgHandler.sendEmptyMessage(2006);
                    return;
                }
            }
        }
    }

    public void CallBack_Snapshot(String did, byte[] filedata, int len) {
        Log.d("ipcam", "SearchPlayViewActivity CallBack_Snapshot  did:" + did);
    }

    public void CallBack_PlayFileInfo(String did, String param1, String param2, String param3, int total, int filesize, int width, int height, int frameRate) {
        Log.d("ipcam", "SearchPlayViewActivity CallBack_PlayFileInfo did " + did + " did2 " + param1 + " did3 " + param2 + " did4 " + param3);
    }

    public void CallBack_PlayBackEvent(String did, String param1, String param2, String param3, int cur) {
        Log.d("ipcam", "SearchPlayViewActivity CallBack_PlayBackEvent did " + did + " did2 " + param1 + " did3 " + param2 + " did4 " + param3);
    }

    /**
     * Dispatches camera replies by msg_id. The 2003 and 260 branches both carry a stream reply and
     * are handled alike, except that 2003 also stops the startup timeout.
     */
    public void CallBack_RecvFromCamera(String did, byte[] cmd, int cmdLen, int msg_id) {
        Log.d("ipcam", "SearchPlayViewActivity CallBack_RecvFromCamera did: " + did + " msg:" + new String(cmd).trim() + " len:" + cmdLen + " msg_id:" + msg_id);

        if (msg_id == 264) {
            // privacy mode reply
            String msg_from_camera = new String(cmd).trim();
            // Any text other than exactly privacy=on counts as off.
            boolean isPrivacy = msg_from_camera.equals("privacy=on");

            // When privacy-on is already recorded and another on reply arrives, the method returns
            // early without forwarding. Every other case stores the state for did and forwards the
            // reply to msgHandler.
            if (MCApplication.getInstance().isPrivacyMode(strDID) && isPrivacy)
                return;
            else
                MCApplication.getInstance().addPrivacyMode(did, isPrivacy);

            Bundle b = new Bundle();
            Message msg = msgHandler.obtainMessage();
            msg.what = msg_id;
            b.putString("did", did);
            b.putString("msg_from_camera", msg_from_camera.trim());
            msg.setData(b);
            msgHandler.sendMessage(msg);
            return;
        } else if (msg_id == 2003) {
            // The first stream reply counts as a response, so the 45 s timeout no longer applies.
            stopRequestTimeOutTimer();
            // A null or not-OK reply posts 20000, which shows a failure toast and finishes; an end
            // reply posts 10000, which finishes. Only a positive duration changes the seek bars.
            currentStreamingEntity = ResponseParser.parseStreamingResponse(new String(cmd));

            if (currentStreamingEntity == null || !currentStreamingEntity.isOK()) {
                mHandler.sendEmptyMessage(20000);
                return;
            }

            if (currentStreamingEntity.isEnd()) {
                mHandler.sendEmptyMessage(10000);
                return;
            }

            int duration = currentStreamingEntity.getDuration();

            if (duration > 0) {
                // A bar that has already moved past 0 keeps its range; otherwise both bars are
                // reset to run from 0 to duration.
                if (searchSeekbar.getProgress() > 0)
                    Log.d("playback", "사용자가 seekbar 조작함");
                else
                    setSeekbarRange(duration);

                // fps is assigned after setSeekbarRange because that method resets fps to 0.
                fps = currentStreamingEntity.getFps();
            }
        } else if (msg_id == 260) {
            // Same handling as the 2003 branch, without touching the timeout timer.
            currentStreamingEntity = ResponseParser.parseStreamingResponse(new String(cmd));

            if (currentStreamingEntity == null || !currentStreamingEntity.isOK()) {
                mHandler.sendEmptyMessage(20000);
                return;
            }

            if (currentStreamingEntity.isEnd()) {
                mHandler.sendEmptyMessage(10000);
                return;
            }

            int duration = currentStreamingEntity.getDuration();

            if (duration > 0) {
                if (searchSeekbar.getProgress() > 0)
                    Log.d("playback", "사용자가 seekbar 조작함");
                else
                    setSeekbarRange(duration);

                fps = currentStreamingEntity.getFps();
            }
        }
    }

    /**
     * Drops samples while the player is stopped, so nothing queues up while the speaker is off.
     * Otherwise it wraps the pcm array itself, with its length and start code, and appends it to
     * AudioBuffer for audioPlayer.
     */
    private void AudioData(byte[] pcm, int len) {
        if (!audioPlayer.isAudioPlaying())
            return;

        CustomBufferHead head = new CustomBufferHead();
        CustomBufferData data = new CustomBufferData();
        head.length = len;
        head.startcode = AUDIO_BUFFER_START_CODE;
        data.head = head;
        data.data = pcm;

        AudioBuffer.addData(data);
    }

    /**
     * Returns is_privacy=true with RESULT_OK to the caller, then closes through finish.
     */
    private void finishByPrivacyMode() {
        Intent result = new Intent();
        result.putExtra("is_privacy", true);
        setResult(RESULT_OK, result);
        finish();
    }

    /**
     * Same as finishByPrivacyMode, but sets network_error instead.
     */
    private void finishByNetworkError() {
        Intent result = new Intent();
        result.putExtra("network_error", true);
        setResult(RESULT_OK, result);
        finish();
    }

    /**
     * Created with the activity on the main thread, so its messages run there. Message 10000 ends
     * playback quietly. Message 20000 shows a failure toast, naming the file without its rec/
     * prefix when a reply was parsed, then finishes.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 10000: // playback reached the end
                    finish();
                    break;
                case 20000: // file could not be played
                    if (currentStreamingEntity == null)
                        CommonUtils.showToastMessage(getApplicationContext(), getString(R.string.search_play_view_message_play_failed));
                    else {
                        // For example, a reply file name rec/a becomes "a " before the failure
                        // text is appended.
                        String message = String.format("\"%s\" ", currentStreamingEntity.getFileName().replace("rec/", ""));
                        message += getString(R.string.search_play_view_message_play_failed);
                        CommonUtils.showToastMessage(getApplicationContext(), message);
                    }

                    finish();
                    break;
                default:
                    break;
            }

            // The first frame of either kind hides the progress view once and sets isOneShow,
            // which also stops the timeout task from reporting an error.
            if (msg.what == 1 || msg.what == 2) {
                if (!isOneShow) {
                    isOneShow = true;
                    hideProgressView();
                }
            }

            if (msg.what == 1) {

                // Portrait fits the view to the screen width at 16:9, so a width of 1080 gives
                // 1080 by 607; landscape fills the screen. The layout is reapplied on every drawn
                // frame, so a rotation takes effect on the next frame.
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    RelativeLayout.LayoutParams params =
                            new RelativeLayout.LayoutParams(screenWidth, screenWidth * 9 / 16);
                    params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                    myGlSurfaceView.setLayoutParams(params);
                } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    RelativeLayout.LayoutParams params =
                            new RelativeLayout.LayoutParams(screenWidth, screenHeight);
                    params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                    myGlSurfaceView.setLayoutParams(params);
                }
                myRender.writeSample(videodata, nVideoWidth, nVideoHeight);
            }
        }
    };

    /**
     * Handles privacy and network codes on the main thread. Any 264 message finishes with the
     * privacy result, whatever state it reports; 2006 shows the network error toast and finishes
     * with the network_error result.
     */
    Handler msgHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 264: // privacy mode reply
                    String did = msg.getData().getString("did");
                    int msgType = msg.what;
                    Log.d("ipcam", "did==" + did + "  msgType=" + msgType);
                    finishByPrivacyMode();
                    break;
                case 2006: // network error
                    showToast(getString(R.string.live_view_network_error_message));
                    finishByNetworkError();
                    break;
                default:
                    break;
            }

            super.handleMessage(msg);
        }
    };

    /**
     * Runs on the Timer's own thread, so it only posts 2006 to msgHandler instead of touching
     * views; it reports nothing once a frame has been shown.
     */
    private class RequestTimeOutTimerTask extends TimerTask {
        @Override
        public void run() {
            if (!isOneShow)
                msgHandler.sendEmptyMessage(2006);
        }
    }

    /**
     * Cancels any earlier timer before scheduling, so at most one timeout is pending.
     */
    private void startRequestTimeOutTimer() {
        stopRequestTimeOutTimer();
        requestTimeOutTimer = new Timer();
        requestTimeOutTimer.schedule(new RequestTimeOutTimerTask(), 45000L);
    }

    /**
     * Does nothing when no timer exists; the field is cleared, so repeated calls have no further
     * effect.
     */
    private void stopRequestTimeOutTimer() {
        try {
            if (requestTimeOutTimer != null) {
                requestTimeOutTimer.cancel();
                requestTimeOutTimer = null;
            }
        } catch (Exception e) {

        }
    }

    /**
     * Copies the static isSpeakerOn onto both speaker buttons; the click listener calls it after
     * each toggle.
     */
    private void updateSpeakerButtons() {
        if (btnSearchSpeaker != null)
            btnSearchSpeaker.setSelected(isSpeakerOn);

        if (btnLandscapeSearchSpeaker != null)
            btnLandscapeSearchSpeaker.setSelected(isSpeakerOn);
    }
}
