/*
 * Shows one camera's live video and plays back recordings stored on the camera, with snapshots,
 * local recording, two-way audio, pinch zoom and IoT sensor icons. NativeCaller is given this
 * activity as callback context in onCreate and onResume. The callbacks VideoData,
 * CallBack_H264Data, AudioData, CallBack_RecvFromCamera and PPPPMsgNotify hand their work to two
 * main-thread handlers: mHandler draws frames and ends recordings, and PPPPMsgHandler handles
 * camera responses by message id. The recording list is requested with requestSearchDatas, parsed
 * off the main thread by ParseSearchDataTask into searchEntities, and bound to two timeline views;
 * their selection listeners choose currentSearchEntity and start playback. liveViewMode decides
 * whether the portrait and landscape layouts show live or playback controls, and isTakeVideo,
 * isMicClick and isSpeakerOn decide which buttons are enabled.
 */
package com.vallevan.player.liveview;
import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.SoundPool;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.StatFs;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.vallevan.player.R;
import com.vallevan.player.models.CameraEntity;
import com.vallevan.player.models.IOTEntity;
import com.vallevan.player.models.SearchEntity;
import com.vallevan.player.models.StreamingEntity;
import com.vallevan.player.popup.EmergencyCallDialog;
import com.vallevan.utils.Utility;
import com.vallevan.widget.MicCirclePressView;
import com.vallevan.widget.camerahistory.CameraHistoryDecorationView;
import com.vallevan.widget.camerahistory.CameraHistoryView;
import com.vallevan.widget.camerahistory2.CameraHistoryView2;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu2;
import com.oguzdev.circularfloatingactionmenu.library.FloatingActionMenu;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import object.p2pipcam.utils.AudioPlayer;
import object.p2pipcam.utils.CustomAudioRecorder;
import object.p2pipcam.utils.CustomBuffer;
import object.p2pipcam.utils.TakeVideoThread;
import org.joda.time.DateTime;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Message;
import com.vallevan.player.managers.MCPreferenceManager;
import com.vallevan.player.models.EmergencyCallEntity;
import com.vallevan.player.popup.EmergencyCallAddDialog;
import object.p2pipcam.nativecaller.NativeCaller;
import android.text.TextUtils;
import com.vallevan.network.ResponseParser;
import com.vallevan.player.MCApplication;
import com.vallevan.player.common.CommonUtils;
import java.util.Locale;
import org.joda.time.Period;
import android.annotation.SuppressLint;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.view.Display;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import com.vallevan.widget.SystemOverlayMenuService;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import com.vallevan.utils.DateUtils;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.graphics.PointF;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.content.PermissionChecker;
import android.view.LayoutInflater;
import android.media.AudioManager;
import android.net.Uri;
import android.widget.Toast;
import com.vallevan.player.managers.MCFileManager;
import com.vallevan.player.search.FileListViewActivity;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import object.p2pipcam.utils.CustomBufferData;
import object.p2pipcam.utils.CustomBufferHead;
import android.graphics.BitmapFactory;
import android.text.format.Formatter;
import com.vallevan.player.models.CameraSettingEntity;
import object.p2pipcam.system.SystemValue;
import org.apache.http.util.EncodingUtils;
import java.util.TimerTask;
import android.support.v4.view.PagerAdapter;
import android.view.ViewGroup;

public class LiveViewActivity extends Activity implements CustomAudioRecorder.AudioRecordResult, View.OnTouchListener
{
    /**
     * Written as the start code into the head of each audio chunk that AudioData queues into
     * AudioBuffer.
     */
    private static final int AUDIO_BUFFER_START_CODE = 0x00ff00ff;
    private static final int VIEWER_TYPE_LIVE = 0;
    private static final int VIEWER_TYPE_VIDEO = 1;
    /**
     * Intent extra names; onCreate reads the IoT list under the literal "iot_list", which is the
     * same text as IOT_LIST_NAME.
     */
    public static final String CAMERA_LIST_NAME = "camera_list";
    public static final String IOT_LIST_NAME = "iot_list";

    // touch modes
    static final int NONE = 0;
    static final int DRAG = 1;
    static final int ZOOM = 2;

    /**
     * Camera this screen shows, read from the "camera_entity" extra in onCreate, which must be
     * present. Every result intent sent back when the screen finishes carries it, and
     * onActivityResult copies an edited name and lamp setting into it when the settings screen
     * returns.
     */
    private CameraEntity cameraEntity;
	/**
	 * Timeline date the user scrolled to while a finger is still on a timeline. The selection
	 * listeners store it instead of acting on it, and the ACTION_UP branch of each timeline's
	 * touch listener scrolls to it and sets it back to null.
	 */
	DateTime currentDateTime;
	private Drawable centerDrawable;

    /**
     * Created on the first saved snapshot by pictureEffect and released in onDestroy;
     * shutterSoundId is the id that load returned for the shutter sound.
     */
    private SoundPool sound_shutter;
    private int shutterSoundId;

    /**
     * Shared by showScrollEndDialog and showScrollStartDialog: whichever of them runs first only
     * clears this flag and shows nothing, so one start or end dialog is swallowed per activity
     * instance.
     */
    boolean isFirstView = true;
    /**
     * Set to true when a first-file or last-file dialog is dismissed; after that both dialogs stay
     * hidden until timeline touches or thumbnail taps reset it to false. setSearchButtons disables
     * the next buttons at the last position only while it is true.
     */
    private boolean isView = false;

    // local play back
    private ArrayList<SearchEntity> searchEntities = new ArrayList<>();
    // end local play back
    private ParseSearchDataTask parseSearchDataTask;

    private Button btnSearchSpeaker;
    private ImageButton btnSearchPrevious_minus, btnSearchPrevious, btnSearchPlay, btnSearchNext, btnSearchNext_plus;
    private RelativeLayout toolbar, layout_210_thumbs, searchControlLayout, cameraHistoryLayout, controlLayout, contentLayout;
    private TextView tvCameraName, toolbarTvTitle, tvSelectedSearchTime, tvFileName210, tvFileName;
    private SearchEntity currentSearchEntity;
    private StreamingEntity currentStreamingEntity;
    
    //new camera history
    private CameraHistoryView cameraHistoryView;
    //new camera history2
    private CameraHistoryView2 cameraHistoryView2;
    private Button btnLiveViewSwitch3, btnLiveViewSwitch4, btnLiveViewSwitch5;
    private Button btnHistory;
    private CameraHistoryDecorationView cameraHistoryCenterLineView;
    
    Dialog alertDialog, showSearchDataEmptyDialog, showAddDialog, alertScrollStartDialog, alertScrollEndDialog;
    
    /**
     * Index in searchEntities of the recording being played, kept in step with currentSearchEntity
     * by hand. The timeline listeners set it from the matching entries, thumbnail taps and
     * onSearchPrevious or onSearchNext move it by one, and the bounds 0 and size minus one decide
     * when the start and end dialogs appear.
     */
    private int currentItemPosition = 0; 
    /**
     * Holds the last fps the camera reported, even zero. Only positive values reach the renderer.
     * Zero means the frame rate is not known yet. While it stays zero, seeking leaves
     * skipFrameNumber as it was.
     */
    private int fps = 0;
    
    /**
     * Frame number playback should reach after a seek, set by the seek bars as seconds times fps.
     * A 30 second seek at 15 fps gives 450; VideoData drops frames until one arrives close enough
     * to it, then resets it to 0.
     */
    private int skipFrameNumber = 0; 
    
    /**
     * Becomes true once mHandler has laid out the surface for the first video frame. Only while it
     * is true do setPortraitLayout and showPlaybackStopView bring back the profile switch button.
     */
    private boolean connect = false;
    /**
     * Set by onSearchPrevious when it moves to an earlier minute by scrolling the timeline. The
     * timeline selection listeners then play the second of two entries that share that minute and
     * clear the flag.
     */
    private boolean prevClick = false;
    /**
     * When true, showTimelineThumbnails stops at the first entry whose time matches.
     * onSearchPrevious and onSearchNext set it false so the loop goes on to a later entry with the
     * same time, setting the flag again as it passes the first match.
     */
    private boolean thumbnailBreakStatus = true;

    /**
     * The five timeline file names start as empty strings rather than null, so they can be
     * compared or concatenated before any file is known.
     * Names of the files currently shown in the five timeline thumbnail slots. The thumbnail
     * messages (2009, 400-404) match list entries against these.
     */
    private String strTimelineCenterFileName = "";
    private String strTimelineLeft1FileName = "";
    private String strTimelineLeft2FileName = "";
    private String strTimelineRight1FileName = "";
    private String strTimelineRight2FileName = "";

    /**
     * Frame animation taken from the background of ivCameraHistoryLoading in initLayouts. It is
     * started whenever loading begins and stopped by mHandler message 999, the empty-list dialog,
     * the first-file dialog and ParseSearchDataTask.
     */
    private AnimationDrawable cameraHistoryLoadingAnimation;

    /**
     * Time in milliseconds when the current recording began, set when onRec starts recording and
     * again by CallBack_H264Data when the limit is reached.
     */
    private long recStartTime = 0;
    
    private Timer liveViewTimeOutTimer;
    /**
     * Recording limit in milliseconds. Once a frame arrives 60000 ms or more after recStartTime,
     * CallBack_H264Data posts message 3 and mHandler calls onRec(true); with isTakeVideo set, that
     * takes the stop branch and shows the rec_end toast.
     */
    private long recTime = 60000;
	private Date touchDownDate = null;
	private boolean isHistorybarMove = false;
	/**
	 * True when the camera model name contains "h210" in any letter case. It selects toggle-style
	 * talk, the thumbnail strip and taller timeline, SDCardListActivity for search, timelines
	 * bound with the DID, and the lower frame-number threshold in VideoData.
	 */
	private boolean isNewModel = false;
	/**
	 * Pixel margin on each side of every IoT door icon, read from resources in onCreate and
	 * applied through iot_list_page_indicator_lp.
	 */
	int iot_list_page_indicator_margin = 0;
	private boolean serviceWillBeDismissed = false;
	// if seekbar progress change by user set it to true, or setup to false
	private boolean seekbarFromUser;
	
	/**
	 * Callback registered on playHolder in onCreate; none of its methods changes the surface or
	 * any field of the activity.
	 */
	private class surfaceCallback implements SurfaceHolder.Callback
	{
		@Override
		public void surfaceCreated(SurfaceHolder holder) 
		{
		}
		
		@Override
		public void surfaceDestroyed(SurfaceHolder holder) 
		{
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) 
		{
			holder = playHolder;
		}   	
	}
	
	/**
	 * This field is static, so every instance of this activity shares one speaker flag.
	 * This is static, so the speaker state is shared by every instance of this activity and
	 * outlives any one of them.
	 * Static, so the speaker state outlives this activity and carries into the next instance.
	 * onCreate copies it into Utility.
	 * Static, so the speaker state is shared by every instance of this activity, not kept per
	 * screen.
	 */
	private static boolean isSpeakerOn = false;
	
	public static int OVERLAY_PERMISSION_REQ_CODE = 1234;
	/**
	 * Intent for SystemOverlayMenuService, built by the first showFloatingMenu call and reused so
	 * hideFloatingMenu stops the same service; before that first call hideFloatingMenu does
	 * nothing.
	 */
	Intent overlayIntent;

    /**
     * Replaced by a new dialog on every showProgressDlg call; hideProgressDlg dismisses it and
     * sets it to null, so hiding twice does no harm.
     */
    public ProgressDialog progressDlg;
	
	/**
	 * SOS dialog built by onSos; the add-contact listener dismisses it before opening the add
	 * dialog.
	 */
	private EmergencyCallDialog emergencyCallDialog;

	private Animation anim_shutter;
	
    private RelativeLayout landscapeMenuLayout;
    private RelativeLayout landscapeStatusbarLayout;
    private Button btnLandscapeSearchSpeaker;
    private ImageButton btnLandscapeSearchPrevious, btnLandscapeSearchPlay, btnLandscapeSearchNext;
    private RelativeLayout landscapeSearchBottomLayout;
    /**
     * Hold the one pending landscape fade. LandscapeAnimationHelper cancels the old runnable
     * before posting a new one, and showAnimLayout, hideAnimLayout and setPortraitLayout cancel it
     * and set both fields to null.
     */
    private Handler landscapeAnimHandler;
    private Runnable landscapeAnimRunnable;
    
    private SeekBar landscapeSearchSeekbar;
    /**
     * True while the live stream is shown and false during playback of a recording. showSearchView
     * clears it and showLiveView sets it; the layout methods, VideoData and the timeline listeners
     * branch on it.
     */
    private boolean liveViewMode = true;
    //재생 유무
    private boolean isPlaying = false;
    
    private float offsetX , offsetY;
    private float X;
    private float Y;

    private LinearLayout searchSeekbarLayout;
    private SeekBar searchSeekbar;
    
    private ImageView ivMainLock;
    /**
     * Loading overlay shown while a stream or a recording starts; mHandler message 999 hides it
     * when early frames arrive.
     */
    private LinearLayout ivLoadingView;
    private int frame;
    /**
     * Bitmap built from a frame when a snapshot was requested; savePicToSDcard recycles it after
     * writing, so it must not be drawn afterwards.
     */
    private Bitmap mBmp;

    private com.oguzdev.circularfloatingactionmenu.library.FloatingActionButton rightLowerButton;
    private FloatingActionMenu rightLowerMenu;
    private com.oguzdev.circularfloatingactionmenu.library.FloatingActionButton topCenterButton;
    private FloatingActionMenu topCenterMenu;

	/**
	 * Registered in onCreate with a permission and unregistered in onDestroy. For each IoT entry
	 * whose MAC equals the broadcast's "mac" extra it stores the new value, battery and update
	 * time, then redraws the icons once for the whole list.
	 */
	BroadcastReceiver iotSensorReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			
			Bundle extra = intent.getExtras();
			
			if (extra != null) {

				String mac_str = extra.getString("mac");
				String last_update_time_str = extra.getString("update_time");
				String iot_battery_str = extra.getString("battery");
				String iot_value_str = extra.getString("value");
				extra.getString("mcnex_message");
				
				// With no IoT entries linked to this camera the broadcast is ignored and the icons
				// are not redrawn.
				if ( iotEntities != null && iotEntities.size() > 0) {
					
					for (int i = 0; i < iotEntities.size(); i++) {
						
						IOTEntity iotEntity = iotEntities.get(i);
						
						String db_mac_str = iotEntity.getIotMac();
						// A broadcast without "mac" matches no entry. "value" and "battery" must
						// be decimal integer strings, or the broadcast is dropped before the
						// icons are redrawn.
						if ( mac_str != null && mac_str.equals(db_mac_str)) {
							
							try {
								int iotValue = Integer.parseInt(iot_value_str);
								int iotBattery = Integer.parseInt(iot_battery_str);
								iotEntity.setIotValue(iotValue);
								iotEntity.setIotBattery(iotBattery);
								iotEntity.setIotLastUpdateTime(last_update_time_str);
							} catch (NumberFormatException e) {
								// The return skips setIotIcons, so entries updated earlier in this
								// loop keep their new values but are not redrawn until something
								// else redraws the icons.
								return;
							}
						}
					}
					
					// One redraw covers all entries, including several that matched the same MAC.
					setIotIcons();
				
				}
			}
			
		}
	};

	
		Animation move_up;
		Animation move_down;

		/**
		 * Landscape floating menu buttons found in initLayouts; all six share
		 * actionButtonListener, and onResume shows btn_land_lock only when the camera's lamp
		 * setting is 1.
		 */
		com.github.clans.fab.FloatingActionButton btn_land_memory, btn_land_sos, btn_land_lock,
		btn_land_emergency, btn_land_volume, btn_land_folder;
		/**
		 * Landscape plus menu; CallMicControls disables it and dims it to half alpha while
		 * talking, and stopMicEff restores it.
		 */
		FloatingActionMenu2 menuYellow;

		/**
		 * Dim background behind the floating buttons; a tap on it closes menuYellow when open and
		 * broadcasts "plus" with isClose2 set.
		 */
		RelativeLayout layout_main_float_bg;

	    /**
	     * Shared by the six landscape menu buttons. Each click first restarts the five second
	     * landscape fade timer, then dispatches on the button id.
	     */
	    View.OnClickListener actionButtonListener = new View.OnClickListener() {
	    @Override
		public void onClick(View v) 
	    {
			LandscapeAnimationHelper();
	        switch (v.getId()) 
	        {
			case R.id.fab12:
			{
				// setSpeaker toggles the stream audio, and StartAudio or StopAudio writes the new
				// state to Utility's isSpearkOn, so the icon chosen below shows the state after
				// the toggle.
				setSpeaker();
				com.github.clans.fab.FloatingActionButton btn = (com.github.clans.fab.FloatingActionButton)v;
				if(Utility.getInstance(LiveViewActivity.this).isSpearkOn)
				{
					btn.setImageDrawable(getResources().getDrawable(R.drawable.volume_bt ));
				}
				else
				{
					btn.setImageDrawable(getResources().getDrawable(R.drawable.volume_bt_01 ));
				}

				break;
			}
			case R.id.fab22:
				onSearchFolder();
				break;
			case R.id.fab32:
				onSearch();
				break;
			case R.id.fab42:
				onSos();
				break;
			case R.id.fab52:
				onAlarm();
				break;
			case R.id.fab62:
				onLamp();
				break;
	        }

	    }
	    };

	/**
	 * Portrait talk, capture and record buttons. btnRec also serves as a busy flag: btnHistory and
	 * btnHistoryClose refuse to act while it is disabled during a recording's start or stop.
	 */
	private ImageButton btnMic = null;
	    private ImageButton btnCapture = null;
	    // btn rec
	    private ImageButton btnRec = null;
	    /**
	     * Pulsing circles around the portrait and landscape mic buttons, visible while talk is on.
	     */
	    private MicCirclePressView view_mic_circle = null;
	    private MicCirclePressView view_mic_circle_land = null;

	    /**
	     * Whether the profile dropdown under btnLiveViewSwitch3 is open; a lifted finger on the
	     * content area, a rotation and onResume close it.
	     */
	    private boolean profileOpenStatus = false;
	    /**
	     * 1 selects the HD profile and 2 the VGA profile, going by the labels the switch buttons set.
	     * It starts at 2, so picking VGA first restarts nothing.
	     * Sent as the streamid in StartLivestream. The default 2 is one of the two values for which
	     * the render frame rate is set.
	     */
	    private int profileStatus = 2;
	        
	    private SurfaceView playSurface = null;	    	   
	    private SurfaceHolder playHolder = null;
	    /**
	     * Renderer that draws each frame passed to writeSample and holds the zoom window
	     * (zoomWidth, zoomHeight, zoomLeft, zoomUp) that onTouch and defaultZoom edit.
	     */
	    private MyRender myRender = null;
	    private GLSurfaceView myGlSurfaceView = null;
	    /**
	     * Buffer, length and H.264 flag of the last frame from VideoData. mHandler draws videodata
	     * when it handles message 1, so the newest stored frame is the one shown.
	     */
	    private byte[] videodata = null;
	    private int videoDataLen = 0;
	    /**
	     * Size of the last frame with h264Data 1; used for drawing, snapshots and the recorder
	     * thread.
	     */
	    private int nVideoWidth = 0;
	    private int nVideoHeight = 0;
	    private boolean isH264 = false;
	    private int isH264Data = 0;
	    /**
	     * Profile switch progress: 1 after a switch request, 2 once VideoData sees a frame whose
	     * width differs from videoWidth, and back to 0 when mHandler hides the progress overlay.
	     * Going from 640 wide frames to 1280 wide ones moves it from 1 to 2.
	     */
	    private int bChangedLiveStream = 0;
	    private int videoWidth = 0;
	    private int videoHeight = 0;

	    private ImageView ivCameraHistoryLoading;
	    
	    /**
	     * Lets only one snapshot save run at a time; takePicture sets it and the finally block of
	     * savePicToSDcard clears it.
	     */
	    private boolean isPictSave = false;
	    /**
	     * Progress overlay; thumbnail taps, onSearchPrevious and onSearchNext do nothing while it
	     * is visible.
	     */
	    private View progressView = null;
	    private boolean bProgress = true;
	    /**
	     * Set by the first message 1 or 2 that mHandler handles. The timeout task closes the
	     * screen through message 2006 only while it is still false.
	     */
	    private boolean isOneShow = false;
	        
	    private surfaceCallback videoCallback = new surfaceCallback();	    
	    /**
	     * strDID identifies the camera in every NativeCaller call and is the suffix VideoData
	     * matches incoming frames against.
	     */
	    private String strDID = null;
	    private String strUser = null;
	    private String strPwd = null;
	    /**
	     * Stream type passed to StartPPPPLivestream; onResume and btnHistoryClose set it to 2
	     * before the call.
	     */
	    private int streamType = 3;
	    /**
	     * Camera audio path: AudioData queues chunks into AudioBuffer and audioPlayer plays from
	     * it. onRequestPermissionsResult replaces the buffer, player and recorder when recording
	     * permission is granted.
	     */
	    private CustomBuffer AudioBuffer = null;
	    private AudioPlayer audioPlayer = null;
	    private boolean bAudioStart = false;	    
	    private CustomAudioRecorder customAudioRecorder = null;
	    /**
	     * Gate for AudioRecordData: microphone chunks go to the camera only while it is true,
	     * between startMic and stopMic.
	     */
	    private boolean bAudioRecordStart = false;
	    /**
	     * One-shot snapshot request: setCapture sets it and VideoData clears it on the next frame
	     * with h264Data 1, converting that frame into a bitmap.
	     */
	    private boolean isTakepic = false;	    
	    private boolean isMicOn = false;
	        
	    /* Capture - start */
	    private File path = null;
	    /**
	     * External storage state and sizes read in onCreate. path and blockSize are filled only
	     * when the state is MEDIA_MOUNTED, and onRec reuses them to check free space before
	     * recording.
	     */
	    private String status = null;
	    private String sdSize = null;
	    private String sdAvail = null;
	    private StatFs stat;
	    private long totalBlocks , availableBlocks;
	    private long blockSize;
	        
	    /**
	     * Recorder thread created when recording starts; its stopThread returns the file path that
	     * is handed to the media scanner.
	     */
	    private TakeVideoThread takeVideoThread = null;	        
	    /* Capture - end */

        private LinearLayout bottomLayout;

	    
	    /**
	     * True while the playback-stop view is active. It keeps the profile switch hidden, and a
	     * timeline selection with no recording then returns without further action.
	     */
	    private boolean isPlaybackStopMode = false;
	    
	    /**
	     * Cleared when the camera's privacy response reaches PPPPMsgHandler.
	     */
	    private boolean requestPrivacy = false;

	    /**
	     * True while a recording is being written. CallBack_H264Data feeds frames to
	     * takeVideoThread only then, and btnHistory, btnHistoryClose, stopMicEff and onPause check
	     * it.
	     */
	    private boolean isTakeVideo = false;
	    /**
	     * Marker sent with each microphone chunk: StartTalk sets 1, AudioRecordData sends the
	     * first chunk with 1 and then switches to 2, and stopMic resets it to 0.
	     */
	    private int startstopType = 0;  
	    /**
	     * Whether the speaker was playing when talk began. startMic stops the speaker during talk,
	     * and stopMic turns it back on one second after talk ends if this is set; onPause clears
	     * it so leaving the screen does not restart the speaker.
	     */
	    private boolean isPrevSpeakerOn = false;
	    
	    private RelativeLayout layout_history;
	    private TextView txt_cameraTitle;
	    private ImageButton btn_setting, btn_land_camera, btn_land_mic, btn_land_mov;	
	    
	    
		private RelativeLayout layout_iot;
		/**
		 * IoT entries whose link equals this camera's idx, filtered from the "iot_list" extra in
		 * onCreate and updated by iotSensorReceiver.
		 */
		private ArrayList<IOTEntity> iotEntities = new ArrayList<>();
		LinearLayout.LayoutParams iot_list_page_indicator_lp;
		
		private LinearLayout layout_iot_door;
		private ImageView img_door, img_window1, img_window2, img_iot_large;
		
		private ImageButton btnHistoryClose, btnHistorySelect;

		/**
		 * Screen size in pixels, refreshed by checkConfig on every resume and rotation and used
		 * for surface, panel and zoom limits.
		 */
		private int screenHeight;
		private int screenWidth;
		private LinearLayout layout_liveswithes;
		private int posX1 = 0;
		private int posX2 = 0;
		private int posY1 = 0;
		private int posY2 = 0;
		int mode = NONE;
		
		private ImageView img_shutter;

    /**
     * Returns true for every event, so the seek bar layout consumes all touches that reach it.
     */
    private View.OnTouchListener searchLayoutTouchListener = new View.OnTouchListener() {
    	@Override
    	public boolean onTouch(View view, MotionEvent motionEvent) {
    		// a tap brings the hidden playback seek bar back, then fades it out again
    		if ( motionEvent.getAction() == MotionEvent.ACTION_UP && searchSeekbarLayout.getVisibility() != View.VISIBLE ) {
    			searchSeekbarLayout.setVisibility(View.VISIBLE);
    			searchSeekbarLayout.setAlpha(1.0f);
    			searchAniFadeout();
    		}
    		return true;
    	}
    };
	    
    /**
     * Removes itself before asking, so further over-scroll events do not open the dialog again;
     * either button of showAddAlert installs both listeners again.
     */
    private CameraHistoryView.OnOverScrollListener cameraHistoryOverScrollListener = new CameraHistoryView.OnOverScrollListener() {
    	@Override
    	public void onOverScroll() {
			Log.d("historyview3", "liveview onOverScroll");
			cameraHistoryView.setOnOverScrollListener(null);
    		showAddAlert();    		
    	}
    };
    
    /**
     * Same as the first timeline's listener, for the second timeline.
     */
    private CameraHistoryView2.OnOverScrollListener cameraHistoryOverScrollListener2 = new CameraHistoryView2.OnOverScrollListener() {
    	@Override
    	public void onOverScroll() {
			Log.d("historyview3", "liveview onOverScroll");
			cameraHistoryView2.setOnOverScrollListener(null);
    		showAddAlert();
    	}
    };

    /**
     * Mirrors cameraEntity's lamp setting on every resume; 1 shows btn_land_lock.
     */
    public int lamp_status = 0;

	/**
	 * Time talk started; isMicClick is true while talk is on, and isTimelineTouch is true while
	 * one finger is on a timeline.
	 */
	long micStartTime = 0;
	long micSec = 1000;
	boolean isMicClick = false;
	boolean isTimelineTouch = false;

	/**
	 * Set when the microphone permission is requested; onRequestPermissionsResult clears it for
	 * request code 1.
	 */
	boolean permissionChecking = false;
	
	// newer models toggle the mic on release, older ones talk only while the button is held
	private View.OnTouchListener micButtonTouchListener = new View.OnTouchListener() {
		
		// Returns false so the button's own touch handling, such as its pressed state, still runs.
		@Override
		public boolean onTouch(View view, MotionEvent motionEvent) {
			// While a permission request is pending, every touch is ignored until
			// permissionChecking is reset.
			if ( permissionChecking) return false;

			// checkPermission returns true at once below Android 6; otherwise it returns true only
			// when granted and starts a request, returning false, when not.
			if ( checkPermission(Manifest.permission.RECORD_AUDIO, 1) ) {
				if ( isNewModel ) {
					if ( motionEvent.getAction() == MotionEvent.ACTION_UP ) {
						
						isMicClick = !isMicClick;
						CallMicControls();
					}
				} else {
					if ( motionEvent.getAction() == MotionEvent.ACTION_DOWN ) {
						isMicClick = true;
						CallMicControls();
					} else if ( motionEvent.getAction() == MotionEvent.ACTION_UP ) {
						isMicClick = false;
						CallMicControls();
					}
				}
				
				
			} else {
				permissionChecking = true;
			}
			
			
			return false;
		}
		
    };

	/**
	 * Handles the portrait and landscape control buttons. Each click first restarts the five
	 * second landscape fade timer; several cases return early while talk or recording is active.
	 */
	private View.OnClickListener controlButtonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v)
		{
			LandscapeAnimationHelper();
            switch (v.getId())
			{
				case R.id.btnCapture:
					setCapture();
					break;
				case R.id.btnRec:
					setRecord();
					break;
				case R.id.btn_setting:
					// Talk is ended before the settings screen opens; its result arrives in
					// onActivityResult under 5001.
					if (isMicClick) {
                        isMicClick = false;

						CallMicControls();
					}
					Intent intent = new Intent(LiveViewActivity.this, LiveViewSettingActivity.class);
					intent.putExtra("camera_entity", cameraEntity);
					startActivityForResult(intent, 5001);
					break;
				case R.id.btn_land_camera:
					setCapture();
					break;
				// onRec(false) toggles: it starts recording when idle and stops it with the
				// rec_stop toast while recording.
				case R.id.btn_land_mov:
					showAnimLayout();
					onRec(false);
					break;
				// Shows the first timeline and scrolls it to the date the second one shows. The
				// first time, the scroll is repeated 100 ms later, after the view has become
				// visible; isMinusClick then stays true so later taps scroll once.
				case R.id.btnSearchPrevious_minus:
                        cameraHistoryView.setVisibility(View.VISIBLE);
                        cameraHistoryView2.setVisibility(View.GONE);
						cameraHistoryView.setScrollPositionWithDate(cameraHistoryView2.getCurrentDateTime());

					if(!isMinusClick)
					{
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run()
							{
									cameraHistoryView.setScrollPositionWithDate(cameraHistoryView2.getCurrentDateTime());
									isMinusClick = true;
							}
						}, 100);
					}

					break;
				// Mirror of the minus button for the second timeline, tracked by isPlusClick.
				case R.id.btnSearchNext_plus:
					cameraHistoryView.setVisibility(View.GONE);
					cameraHistoryView2.setVisibility(View.VISIBLE);
					cameraHistoryView2.setScrollPositionWithDate(cameraHistoryView.getCurrentDateTime());
					if(!isPlusClick)
					{
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run()
							{
								cameraHistoryView2.setScrollPositionWithDate(cameraHistoryView.getCurrentDateTime());
								isPlusClick = true;
							}
						}, 100);
					}

					break;
				// Opens or closes the profile dropdown and flips its arrow icon.
				case R.id.btnLiveViewSwitch3:
					if(profileOpenStatus == true)
					{
						btnLiveViewSwitch3.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_down, 0);
						profileOpenStatus = false;
						btnLiveViewSwitch4.setVisibility(View.GONE);
						btnLiveViewSwitch5.setVisibility(View.GONE);

						layout_liveswithes.setVisibility(View.GONE);
						
					}
					else
					{
						btnLiveViewSwitch3.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_top, 0);
						profileOpenStatus = true;
						btnLiveViewSwitch4.setVisibility(View.VISIBLE);
						btnLiveViewSwitch5.setVisibility(View.VISIBLE);

						layout_liveswithes.setVisibility(View.VISIBLE);
					}
					break;
					
				// Switches to profile 1, labeled HD, only from profile 2. StartLivestream sends
				// profileStatus rather than its first argument, so the field is changed before the
				// call. An active recording is stopped, and bChangedLiveStream 1 lets VideoData
				// detect the new frame size.
				case R.id.btnLiveViewSwitch4:
					
					profileOpenStatus = false;
					if(profileStatus == 2)
					{
						profileStatus = 1;
						
						StopLivestream();
						
						if(isTakeVideo && takeVideoThread != null)
						{
							onRec(false);
						}

						Log.e("hsj test", "4");
						StartLivestream(profileStatus, 1);
						showProgress();
						bChangedLiveStream = 1;
					}
						
					btnLiveViewSwitch3.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_down, 0);
					btnLiveViewSwitch3.setText(getResources().getString(R.string.live_view_button_hd));
					
					btnLiveViewSwitch4.setVisibility(View.GONE);
					btnLiveViewSwitch5.setVisibility(View.GONE);

					layout_liveswithes.setVisibility(View.GONE);
					break;
					
				// Switches back to profile 2, labeled VGA, only from profile 1, with the same
				// stop, recording and restart steps as btnLiveViewSwitch4.
				case R.id.btnLiveViewSwitch5:
					
					profileOpenStatus = false;
					if(profileStatus == 1)
					{
						profileStatus = 2;
						
						StopLivestream();
						
						if(isTakeVideo && takeVideoThread != null)
						{
							onRec(false);
						}

                        Log.e("hsj test", "5");
                        StartLivestream(profileStatus, 1);
						showProgress();
						bChangedLiveStream = 1;
					}
						
					btnLiveViewSwitch3.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_down, 0);
					btnLiveViewSwitch3.setText(getResources().getString(R.string.live_view_button_vga));
					
					btnLiveViewSwitch4.setVisibility(View.GONE);
					btnLiveViewSwitch5.setVisibility(View.GONE);

					layout_liveswithes.setVisibility(View.GONE);
					break;
				
					// Ignored while talking, while recording, or while btnRec is disabled during a
					// recording's start or stop cooldown.
					case R.id.btnHistory:
						if(isMicClick)
						{
							return;
						}

						if(!btnRec.isEnabled())
						{
							return;
						}


						if(isTakeVideo)
						{
							return;
						}

						ivLoadingView.setVisibility(View.VISIBLE);
						ivCameraHistoryLoading.setVisibility(View.VISIBLE);
						cameraHistoryLoadingAnimation.start();
						showProgress();
						// Clears the current recording, so after the list loads
						// ParseSearchDataTask scrolls near the newest entries.
						currentSearchEntity = null;
					
					// When the live controls are hidden the screen returns to them; otherwise the
					// recording list is requested with getSearchDataButton true, so a successful
					// 2005 response also opens the history layout.
					if(controlLayout.getVisibility() != View.VISIBLE)
					{
						controlLayout.setVisibility(View.VISIBLE);
						layout_history.setVisibility(View.GONE);
						btnHistory.setVisibility(View.VISIBLE);
						btnHistoryClose.setVisibility(View.GONE);
							searchControlLayout.setVisibility(View.GONE);

						btn_setting.setVisibility(View.VISIBLE);
						showFloatingMenu();

						layout_liveswithes.setVisibility(View.GONE);

						btnLiveViewSwitch3.setVisibility(View.VISIBLE);
					}
					else
					{
						showProgress();
						requestSearchDatas(true);
					}
					
					break;

					// Same guards as btnHistory. It toggles between the live controls and the
					// history layout, scrolling both timelines to the current recording when one
					// is set.
					case R.id.btnHistoryClose:
						if(isMicClick)
						{
							return;
						}

						if(!btnRec.isEnabled())
						{
							return;
						}

						if(isTakeVideo)
						{
							return;
						}

						if(controlLayout.getVisibility() != View.VISIBLE)
						{
							controlLayout.setVisibility(View.VISIBLE);
							layout_history.setVisibility(View.GONE);
							btnHistory.setVisibility(View.VISIBLE);
							btnHistoryClose.setVisibility(View.GONE);
							searchControlLayout.setVisibility(View.GONE);

							btn_setting.setVisibility(View.VISIBLE);
							showFloatingMenu();

							layout_liveswithes.setVisibility(View.GONE);
							btnLiveViewSwitch3.setVisibility(View.VISIBLE);
						}
						else
						{
							controlLayout.setVisibility(View.GONE);
							layout_history.setVisibility(View.VISIBLE);
							btnHistory.setVisibility(View.GONE);
							btnHistoryClose.setVisibility(View.VISIBLE);
							searchControlLayout.setVisibility(View.VISIBLE);

							btn_setting.setVisibility(View.GONE);
							hideFloatingMenu();

							layout_liveswithes.setVisibility(View.GONE);
							btnLiveViewSwitch3.setVisibility(View.GONE);

							if(null != currentSearchEntity)
							{
								cameraHistoryView.setScrollPositionWithDate(new DateTime(currentSearchEntity.getDate()));
								cameraHistoryView2.setScrollPositionWithDate(new DateTime(currentSearchEntity.getDate()));
							}
						}
						// Returns at once when already live; in playback mode it switches to live
						// and redoes the layout. The live stream is then restarted with stream
						// type 2.
						showLiveView(false);

						streamType = 2;
						NativeCaller.StartPPPPLivestream(strDID, streamType);
						StartLivestream(2, 1);
						break;


					// Toggles the stream audio and syncs the selected state of both speaker
					// buttons.
					case R.id.btnSearchSpeaker: {
                        if (isSpeakerOn) {
                            StopAudio();
                            updateSpeakerButtons();
                        } else {
                            StartAudio();
                            updateSpeakerButtons();
                        }
                        break;
                    }

					case R.id.btnLandscapeSearchSpeaker: {
                        showAnimLayout();
                        if (isSpeakerOn) {
                            StopAudio();
                            updateSpeakerButtons();
                        } else {
                            StartAudio();
                            updateSpeakerButtons();
                        }
                        break;
                    }

					// Sends pause or resume to the camera depending on isPlaying; the landscape
					// variant first re-lays out the landscape screen.
					case R.id.btnSearchPlay:
						if(isPlaying)
						{
							PlaybackPause();
						}
						else
						{
							PlaybackResume();
						}
						break;

					case R.id.btnLandscapeSearchPlay:
                        setLandscapeLayout();
                        if(isPlaying)
						{
							PlaybackPause();
						}
						else
						{
							PlaybackResume();
						}
						break;


					// Previous and next step through the recording list; the landscape variants
					// re-lay out the landscape screen first.
					case R.id.btnSearchPrevious:
						onSearchPrevious();
					break;

					case R.id.btnSearchNext:
						onSearchNext();
						break;
					case R.id.btnLandscapeSearchPrevious:
                        setLandscapeLayout();
                        onSearchPrevious();
                        break;

                    case R.id.btnLandscapeSearchNext:
                        setLandscapeLayout();
                        onSearchNext();
                        break;

			}
		}
	};
	/**
	 * One-shot flags for the delayed second scroll after the first swap to each timeline.
	 */
	private boolean isMinusClick=false, isPlusClick=false;

	// what: 1 = video frame ready, 3 = restart recording, 999 = history loaded
	private Handler mHandler = new Handler()
	{
		// Runs on the main thread where the handler was created; VideoData and CallBack_H264Data
		// post to it.
		@Override
		public void handleMessage(Message msg)
		{
			// The first message 1 or 2 hides the progress overlay once and marks that a frame has
			// been shown.
			if((msg.what == 1 || msg.what == 2) && !isOneShow)
			{
				isOneShow = true;
				hideProgress();
			}

			// A profile switch has finished: VideoData saw the new frame width.
			if(bChangedLiveStream == 2)
			{
				bChangedLiveStream = 0;
				hideProgress();
			}

			switch(msg.what)
			{
				case 1:
					// In portrait the surface spans the screen width at 16:9; with screenWidth
					// 1080 it is 1080 by 607, since 1080*9/16 rounds down. leftMargin takes the
					// renderer's current move offset.
					if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
					{
						myRender.ORIENTATION_PORTRAIT = true;
						RelativeLayout.LayoutParams flp;
						if(isLandscape())
						{
							flp = new RelativeLayout.LayoutParams(screenWidth, screenHeight);
						}
						else
						{
							flp = new RelativeLayout.LayoutParams(screenWidth, screenWidth*9/16);
						}
						flp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
						flp.leftMargin = myRender.moveStatus;
						myGlSurfaceView.setLayoutParams(flp);

						// The first frame laid out in portrait reveals the profile switch button.
						if(!connect)
						{
							btnLiveViewSwitch3.setVisibility(View.VISIBLE);
						}
						connect = true;
					}
					else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
					{
						myRender.ORIENTATION_PORTRAIT = false;
						RelativeLayout.LayoutParams flp = new RelativeLayout.LayoutParams(screenWidth, screenHeight);
						flp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
						flp.leftMargin = myRender.moveStatus;
						myGlSurfaceView.setLayoutParams(flp);
						connect = true;
					}

					// Draws the buffer VideoData stored last; the message itself carries no frame
					// data.
					myRender.writeSample(videodata, nVideoWidth, nVideoHeight);

					// defaultZoom sets this flag; changeMoveStatus applies the reset zoom window
					// with this frame.
					if(myRender.defaultZoomCall)
					{
						myRender.changeMoveStatus();
					}
					break;

				// Posted by CallBack_H264Data once recTime has passed since recStartTime.
				case 3:
					onRec(true);
					break;

				// Posted by VideoData for the first frames of a stream; it ends the loading
				// indicators.
				case 999:
					hideProgress();
					cameraHistoryLoadingAnimation.stop();
					ivLoadingView.setVisibility(View.GONE);
					ivCameraHistoryLoading.setVisibility(View.GONE);
					break;
			}
		}
	};

	/**
	 * Closes the SOS dialog and opens the add-contact dialog 100 ms later. When that dialog
	 * closes, a non-null entry is appended to the list saved for the current display language, and
	 * onSos opens the SOS dialog again with the updated list.
	 */
	private View.OnClickListener onAddEmergencyCallClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v)
		{
			emergencyCallDialog.dismiss();

			new Handler().postDelayed(new Runnable() {
				@Override
				public void run()
				{
					EmergencyCallAddDialog addDialog = new EmergencyCallAddDialog(LiveViewActivity.this);
					addDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog)
						{
							EmergencyCallEntity entity = ((EmergencyCallAddDialog) dialog).getEntity();
							MCPreferenceManager preferenceManager = MCPreferenceManager.getInstance(getApplicationContext());
							ArrayList<EmergencyCallEntity> list = preferenceManager.loadEmergencyCallList(
									getResources().getConfiguration().locale.getDisplayLanguage());

							if(list == null)
							{
								list = new ArrayList<>();
							}

							if(entity != null)
							{
								list.add(entity);
								preferenceManager.saveEmergencyCallList(list);
							}

							onSos();
							hideFloatingMenu();
						}
					});
					addDialog.show();
					hideFloatingMenu();
				}
			}, 100);
		}
	};

	/**
	 * True when the list request came from btnHistory, so a successful 2005 response also opens
	 * the history layout; every 2005 outcome resets it.
	 */
	private boolean getSearchDataButton = false;

	/**
	 * Main-thread handler for camera responses. CallBack_RecvFromCamera, PPPPMsgNotify, the
	 * timeout task and the pager adapters post to it, keyed by message id.
	 */
	private Handler PPPPMsgHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			// privacy status from camera
			case 1005: {
				// Privacy state the camera reported: it is recorded app-wide and in cameraEntity,
				// and the progress dialog is closed whether or not a state came.
				Bundle bd = msg.getData();
				String cameraDID = bd.getString("did");
				String strMsgParam = bd.getString("msg_from_camera");

				if (!TextUtils.isEmpty(strMsgParam)) {
					MCApplication.getInstance().addPrivacyMode(cameraDID,
							strMsgParam.equals("privacy=on"));
					cameraEntity
							.setPrivacy(strMsgParam.equals("privacy=on") ? 1 : 0);
					if (cameraDID.equals(strDID))
						updatePrivacyMode2();
				}

				requestPrivacy = false;
				hideProgressDlg();

				break;
			}

			// privacy status while live streaming
			case 264: {
				// An empty message is ignored. When privacy turns on and the app had not yet
				// recorded it for this camera, the stream stops and the screen finishes with
				// timeout_error false; a repeated privacy-on only updates cameraEntity.
				Bundle bd = msg.getData();
				String cameraDID = bd.getString("did");
				String strMsgParam = bd.getString("msg_from_camera");
				if (TextUtils.isEmpty(strMsgParam))
					return;
				int privacy = (strMsgParam.equals("privacy=on")) ? 1 : 0;
				cameraEntity.setPrivacy(privacy);
				if (MCApplication.getInstance().isPrivacyMode(strDID)
						&& privacy != 0)
					return;
				MCApplication.getInstance().addPrivacyMode(cameraDID,
						strMsgParam.equals("privacy=on"));

				if (privacy != 0) {
					NativeCaller.StopPPPPLivestream(strDID);

					Intent intent = new Intent();
					intent.putExtra("camera_entity",
							cameraEntity);
					intent.putExtra("timeout_error", false);
					setResult(RESULT_OK, intent);
					finish();
					return;
				}

				break;
			}

			// recorded file list
			case 2005: {
				// Recording list response. While a parse is already running the response is
				// dropped; an empty one, or "nodata" in any letter case, shows the empty-list
				// dialog.
				String response = msg.getData().getString("search_list_response");

				if (isBusy()) {
					hideProgress();
					getSearchDataButton = false;
					return;
				}// if(isBusy())

				if (TextUtils.isEmpty(response)
						|| response.toLowerCase(Locale.getDefault()).equals(
								"nodata")) {
					hideProgress();
					getSearchDataButton = false;
					showSearchDataEmpty();
					return;
				}// if(TextUtils.isEmpty(response) || nodata)

				
					if (getSearchDataButton) {
						showHistoryLayoutVisible();
					}// if(getSearchDataButton) {

				hideProgress();
				getSearchDataButton = false;
				// Parsing runs off the main thread in ParseSearchDataTask, which binds the result
				// to both timelines when done.
				parseSearchDataTask = new ParseSearchDataTask();
				parseSearchDataTask.execute(response);

				break;
			}

			// recorded file list request timed out
			case 2006: {
				// No frame in time, or the connection reported param 0: the caller gets
				// timeout_error true and this screen closes.
				showToast(getString(R.string.live_view_network_error_message));
				Intent intent = new Intent();
				intent.putExtra("camera_entity", cameraEntity);
				intent.putExtra("timeout_error", true);
				setResult(RESULT_OK, intent);
				finish();
				break;
			}

			// Playback status forwarded by CallBack_RecvFromCamera. A null parse or a status that
			// is not OK only shows a toast and leaves the playback controls as they are.
			case 260: {
				String playbackResponse = msg.getData().getString(
						"playback_response");
				Log.d("1208", "260 playback_response: "
						+ playbackResponse);
				currentStreamingEntity = ResponseParser
						.parseStreamingResponse(playbackResponse);


				if (null == currentStreamingEntity) {
					CommonUtils.showToastMessage(
							getApplicationContext(),
							getString(R.string.live_view_playback_message_play_failed));
					return;
				}// if(null == currentStreamingEntity) {

				
 if (!currentStreamingEntity.isOK()) {
					String sbMessage = String.format("\"%s\" ",
							currentStreamingEntity.getFileName());
					sbMessage += getString(R.string.live_view_playback_message_play_failed);

					CommonUtils.showToastMessage(getApplicationContext(),
							sbMessage);
					return;
				}// if(!currentStreamingEntity.isOK()) {

				// End of file: the next entry is played. If its minutes field differs by more than
				// zero, the timeline scrolls there and its selection listener starts playback;
				// otherwise onSearchPlay starts it directly. getMinutes gives only the minutes
				// field, so entries exactly one hour apart give 0 and play directly.
				if (currentStreamingEntity.isEnd()) {
					Log.d("1208", "현재파일 : "
							+ currentSearchEntity.getFileName());
					initSeekbar();

					// 녹화된 파일 중 null이 아닐때
					SearchEntity nextSearchEntity = getNextSearchEntity(currentSearchEntity);
					// No next entry: the end dialog shows and the play and next buttons are
					// disabled.
					if (null == nextSearchEntity) {
						showScrollEndDialog();

						btnSearchPlay.setSelected(false);
						btnLandscapeSearchPlay.setSelected(false);

						btnSearchPlay.setEnabled(false);
						btnLandscapeSearchPlay.setEnabled(false);

						btnSearchNext.setEnabled(false);
						btnLandscapeSearchNext.setEnabled(false);
					} else {
						 Log.d("1208", "다음파일 : " + nextSearchEntity.getFileName());

							Period period = new Period(new DateTime(
									currentSearchEntity.getDate()), new DateTime(
									nextSearchEntity.getDate()));
							Log.d("1208", "diff min : " + period.getMinutes());

							currentSearchEntity = nextSearchEntity;
							if(period.getMinutes() > 0) {
								cameraHistoryView.setScrollPositionWithDate(new DateTime(nextSearchEntity.getDate()));
								cameraHistoryView2.setScrollPositionWithDate(new DateTime(currentSearchEntity.getDate()));
							}
							else
								onSearchPlay();

					}// if(null != nextSearchEntity) {

					return;
				} // if(currentStreamingEntity.isEnd()) {

				int duration = currentStreamingEntity.getDuration();
				// A positive duration sets the seek bar range only while progress is still 0, so a
				// position already reached or chosen is not reset.
				if (duration > 0) {
					int curSeekbarPos = searchSeekbar.getProgress();

					if (curSeekbarPos > 0) {
						Log.d("playback", "사용자가 seekbar 조작함");
					} else
						setSeekbarRange(duration);

					fps = currentStreamingEntity.getFps();
					if (fps > 0)
						myRender.setFramerate(fps);

				}// if(duration > 0) {
			}// case 260:
				break;

			// Response to PlaybackPlay, PlaybackPause, PlaybackResume and PlaybackStop, which all
			// send with id 2003. It is handled like 260, except the toast drops "rec/" from the
			// file name and, at the end of a file, the next one plays directly without scrolling
			// the timeline.
			case 2003: {
				String playbackResponse = msg.getData().getString(
						"playback_response");
				Log.d("1208", "playback_response: " + playbackResponse);
				currentStreamingEntity = ResponseParser
						.parseStreamingResponse(playbackResponse);

				if (null == currentStreamingEntity) {
					CommonUtils.showToastMessage(getApplicationContext(),
							getString(R.string.live_view_playback_message_play_failed));
					return;
				}// if(null == currentStreamingEntity) {


				if (!currentStreamingEntity.isOK()) {
					String sbMessage = String.format("\"%s\" ",
							currentStreamingEntity.getFileName().replace("rec/", ""));
					sbMessage += getString(R.string.live_view_playback_message_play_failed);

					CommonUtils.showToastMessage(getApplicationContext(),
							sbMessage);
					return;
				}// if(!currentStreamingEntity.isOK()) {

				if (currentStreamingEntity.isEnd()) {
					Log.e("1208", "영상이 종료되었으니... 다음파일 자동으로 재생...");
					initSeekbar();
					Log.e("1208", "현재파일 : "
							+ currentSearchEntity.getFileName());
					// 녹화된 파일 중 null이 아닐때
					SearchEntity nextSearchEntity = getNextSearchEntity(currentSearchEntity);
					// At the last file only the end dialog shows; the play and next buttons stay
					// enabled here.
					if (null == nextSearchEntity) {
						showScrollEndDialog();

						return;
					} 

					currentSearchEntity = nextSearchEntity;
					Log.e("1208", "다음파일 : "
							+ currentSearchEntity.getFileName());
					onSearchPlay();
					return;
				} // if(currentStreamingEntity.isEnd()) {

				int duration = currentStreamingEntity.getDuration();
				if (duration > 0) {
					int curSeekbarPos = searchSeekbar.getProgress();

					if (curSeekbarPos > 0) {
						Log.d("playback", "사용자가 seekbar 조작함");
					} else
						setSeekbarRange(duration);

					fps = currentStreamingEntity.getFps();
					if (fps > 0)
						myRender.setFramerate(fps);

				}// if(duration > 0) {
			}
				break;

			// camera setting response
			case 1000: {
				// Camera settings response: when it parses, the IoT window and door icons are
				// redrawn from cameraEntity.
				Bundle bd = msg.getData();
				String strMsgFromCam = bd.getString("msg_from_camera");
				if (TextUtils.isEmpty(strMsgFromCam))
					return;

				if (null == ResponseParser
						.parseCameraSettingResponse(strMsgFromCam))
					return;
				cameraEntity.isIotDevOpened1();
				cameraEntity.isIotDevOpened2();
				cameraEntity.isIotDevOpened3();

				setIotIcons();

				break;
			}

			// Posted by the pager adapters whenever they create a page.
			case 12345:
				updatePrivacyMode();
				break;

			// timeline thumbnails
			case 2009: {
				// Fills the first thumbnail slot whose file name matches a list entry, testing
				// right 2, right 1, left 2, left 1 and center in that order for each entry, then
				// returns, so at most one slot changes per message.
				for (int i = 0; i < searchEntities.size(); i++) {
					if (strTimelineRight2FileName
							.equals(searchEntities.get(i).getFileName())) {
						((ImageView) findViewById(R.id.img_timeline_thumb_right_2))
								.setTag(searchEntities.get(i).getDate()
										.getTime());

						((ImageView) findViewById(R.id.img_timeline_thumb_right_2))
								.setImageBitmap(searchEntities.get(i)
										.getBmp());
						((ImageView) findViewById(R.id.img_timeline_thumb_right_2))
								.invalidate();
						return;
					} else if (strTimelineRight1FileName
							.equals(searchEntities.get(i).getFileName())) {
						((ImageView) findViewById(R.id.img_timeline_thumb_right_1))
								.setTag(searchEntities.get(i).getDate()
										.getTime());

						((ImageView) findViewById(R.id.img_timeline_thumb_right_1))
								.setImageBitmap(searchEntities.get(i)
										.getBmp());
						((ImageView) findViewById(R.id.img_timeline_thumb_right_1))
								.invalidate();
						return;
					} else if (strTimelineLeft2FileName
							.equals(searchEntities.get(i).getFileName())) {
						((ImageView) findViewById(R.id.img_timeline_thumb_left_2))
								.setTag(searchEntities.get(i).getDate()
										.getTime());

						((ImageView) findViewById(R.id.img_timeline_thumb_left_2))
								.setImageBitmap(searchEntities.get(i)
										.getBmp());
						((ImageView) findViewById(R.id.img_timeline_thumb_left_2))
								.invalidate();
						return;
					} else if (strTimelineLeft1FileName
							.equals(searchEntities.get(i).getFileName())) {
						((ImageView) findViewById(R.id.img_timeline_thumb_left_1))
								.setTag(searchEntities.get(i).getDate()
										.getTime());

						((ImageView) findViewById(R.id.img_timeline_thumb_left_1))
								.setImageBitmap(searchEntities.get(i)
										.getBmp());
						((ImageView) findViewById(R.id.img_timeline_thumb_left_1))
								.invalidate();
						return;
					} else if (strTimelineCenterFileName
							.equals(searchEntities.get(i).getFileName())) {
						((ImageView) findViewById(R.id.img_timeline_thumb_center))
								.setTag(searchEntities.get(i).getDate()
										.getTime());

						((ImageView) findViewById(R.id.img_timeline_thumb_center))
								.setImageBitmap(searchEntities.get(i)
										.getBmp());
						((ImageView) findViewById(R.id.img_timeline_thumb_center))
								.invalidate();
						return;
					}
				}// for(int i=0; i<searchEntities.size(); i++) {
				break;
			}

			// single timeline thumbnail: center
			case 400: {
				// Each of 400 to 404 refreshes its own slot from the bitmap UpdateCameraImage
				// cached on the matching entry; the number is the id getThumbs sent the request
				// with.
				for (int i = 0; i < searchEntities.size(); i++) {
					if (strTimelineCenterFileName.equals(searchEntities.get(i).getFileName())) {
						((ImageView) findViewById(R.id.img_timeline_thumb_center)).setTag(searchEntities.get(i).getDate().getTime());
						((ImageView) findViewById(R.id.img_timeline_thumb_center)).setImageBitmap(searchEntities.get(i).getBmp());
						((ImageView) findViewById(R.id.img_timeline_thumb_center)).invalidate();
						break;
					}
				}
				break;
			}

			// single timeline thumbnail: left 1
			case 401: {
				for (int i = 0; i < searchEntities.size(); i++) {
					if (strTimelineLeft1FileName.equals(searchEntities.get(i).getFileName())) {
						((ImageView) findViewById(R.id.img_timeline_thumb_left_1)).setTag(searchEntities.get(i).getDate().getTime());
						((ImageView) findViewById(R.id.img_timeline_thumb_left_1)).setImageBitmap(searchEntities.get(i).getBmp());
						((ImageView) findViewById(R.id.img_timeline_thumb_left_1)).invalidate();
						break;
					}
				}
				break;
			}

			// single timeline thumbnail: left 2
			case 402: {
				for (int i = 0; i < searchEntities.size(); i++) {
					if (strTimelineLeft2FileName.equals(searchEntities.get(i).getFileName())) {
						((ImageView) findViewById(R.id.img_timeline_thumb_left_2)).setTag(searchEntities.get(i).getDate().getTime());
						((ImageView) findViewById(R.id.img_timeline_thumb_left_2)).setImageBitmap(searchEntities.get(i).getBmp());
						((ImageView) findViewById(R.id.img_timeline_thumb_left_2)).invalidate();
						break;
					}
				}
				break;
			}

			// single timeline thumbnail: right 1
			case 403: {
				for (int i = 0; i < searchEntities.size(); i++) {
					if (strTimelineRight1FileName.equals(searchEntities.get(i).getFileName())) {
						((ImageView) findViewById(R.id.img_timeline_thumb_right_1)).setTag(searchEntities.get(i).getDate().getTime());
						((ImageView) findViewById(R.id.img_timeline_thumb_right_1)).setImageBitmap(searchEntities.get(i).getBmp());
						((ImageView) findViewById(R.id.img_timeline_thumb_right_1)).invalidate();
						break;
					}
				}
				break;
			}

			// single timeline thumbnail: right 2
			case 404: {
				for (int i = 0; i < searchEntities.size(); i++) {
					if (strTimelineRight2FileName.equals(searchEntities.get(i).getFileName())) {
						((ImageView) findViewById(R.id.img_timeline_thumb_right_2)).setTag(searchEntities.get(i).getDate().getTime());
						((ImageView) findViewById(R.id.img_timeline_thumb_right_2)).setImageBitmap(searchEntities.get(i).getBmp());
						((ImageView) findViewById(R.id.img_timeline_thumb_right_2)).invalidate();
						break;
					}
				}
				break;
			}

			default:
				break;
			}// switch(msg.what)
		}// public void handleMessage(Message msg)
	};

	/**
	 * Fades out the ImageView passed as msg.obj and hides it when the animation ends; a message
	 * without one is ignored.
	 */
	Handler iotLargeImageHandler = new Handler() {
		@Override public void handleMessage(Message msg) {
			if (msg == null) {
				return;
			}

			ImageView imageView = (ImageView) msg.obj;
			if (imageView == null) {
				return;
			}

			goFadeOut(imageView);
		}
	};

	/**
	 * Finger position at ACTION_DOWN while zoomed, used as the reference point for panning.
	 */
	public ViewSizes mSurfaceSizes = new ViewSizes();
	/**
	 * * 첫번째 먼저 눌렸는지 유무 *
	 */
	public boolean pointer1 = false;
	/**
	 * * 두번째 눌렸는지 유무 *
	 */
	public boolean pointer2 = false;
	/**
	 * * 두 손가락 터치 중 유무 *
	 */
	public boolean doubleTapStat = false;
	/**
	 * True while two pointers are down; ACTION_MOVE then zooms instead of panning.
	 */
	public boolean pinchOn = false;
	/**
	 * * 화면 maximize 상태 (최대 화면 크기 : true, 원 사이즈 : false) *
	 */
	public boolean maximizeStat = true;
	/**
	 * True once at least one zoom step is applied; it enables panning and lets a double tap reset
	 * the view. move is set at touch-down while zoomed and cleared when a second pointer lands.
	 */
	public boolean zoom = false;
	public boolean move = false;
	/**
	 * Set once a pan step happens. ACTION_UP then leaves the landscape overlay alone, and the next
	 * ACTION_DOWN clears it instead of checking for a double tap.
	 */
	public boolean moving = false;
	/**
	 * Double-tap timing: a touch-down within 500 ms of lastTapUpTime counts as a double tap, and
	 * afterwards lastTapUpTime is set to -500 so the following tap cannot pair with it.
	 */
	public long diff_time = 0L;
	public long lastTapUpTime = 0L;
	public float dx = 0.0F;
	public float dy = 0.0F;
	/**
	 * Marks a double tap for ACTION_UP, which resets lastTapUpTime and clears it.
	 */
	public boolean oneTouch = false;
	/**
	 * Finger spacing for pinch zoom; a change of more than 20 pixels from oldDist takes one zoom
	 * step, and oldDist then moves to newDist.
	 */
	public float oldDist = 1.0F;
	public float newDist = 1.0F;
	/**
	 * The default zoom extents keep a 16:9 ratio (128 / 72 = 16 / 9), the same ratio the surface
	 * is laid out with.
	 * One zoom step is 128 by 72, which keeps a 16:9 ratio. Pan steps are half of these values.
	 */
	public float zoomLevel_x = 128.0F;
	public float zoomLevel_y = 72.0F;
	/**
	 * Number of zoom steps applied. The four move counters count half-step pans; a pan toward one
	 * side is refused once that side's counter equals zoomStatNum, and defaultZoom resets them all
	 * to 0.
	 */
	public int zoomStatNum = 0;
	public int moveleftStatNum = 0;
	public int moveRightStatNum = 0;
	public int moveTopStatNum = 0;
	public int moveBottomStatNum = 0;
	/**
	 * checkTime compares against these: it is true when more than 250 ms passed since saveTime.
	 */
	long saveTime = 0L;
	long skipTime = 250L;

	/**
	 * Reads the default display's size in pixels into a new Point.
	 */
	private Point getDisplaySize() {
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		return size;
	}

	/**
	 * Sets up the screen in an order later steps rely on: the camera entity and model are read
	 * before the action bar is built, initLayouts finds the views that initCameraHistoryView and
	 * initControls configure, and the callback contexts, surfaces, audio objects and renderer
	 * exist before onResume starts the stream.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_liveview);

		// Keeps the display on while this screen is showing.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// Gives Utility this activity and the current static speaker state.
		Utility utility = Utility.getInstance(LiveViewActivity.this);
		utility.liveViewActivity = LiveViewActivity.this;
		utility.isSpearkOn = isSpeakerOn;

		ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

		Intent intent = getIntent();
		// The "camera_entity" extra is required; without it the getDid call below fails.
		cameraEntity = intent.getParcelableExtra("camera_entity");
		ArrayList<IOTEntity> iotList = intent.getParcelableArrayListExtra("iot_list");

		strDID = cameraEntity.getDid();
		String model = cameraEntity.getModel();

		// Only IoT entries whose link, converted to text, equals this camera's idx are kept.
		if(iotList != null && iotList.size() > 0) {
			for(int i=0; i < iotList.size(); i++) {
				String iotLink = String.valueOf(iotList.get(i).getIotLink());
				if(cameraEntity.getIdx().equals(iotLink)) {
					iotEntities.add(iotList.get(i));
				}
			}
		}

		if (MCApplication.getInstance().isInvalidSdcard(strDID)) {
			alertShow(getResources().getString(R.string.live_view_setting_view_storage_message_invalid_sdcard_alert));
		}

		// Lower-cased with the default locale, so any letter case of "h210" in the model name
		// marks the newer model.
		if (model.toLowerCase(Locale.getDefault()).contains("h210")) {
			isNewModel = true;
		} else {
			isNewModel = false;
		}

		centerDrawable = getResources().getDrawable(R.drawable.bg_layout_round_orange);

		// Runs after isNewModel is set, since the title icon depends on it.
		setCustomActionBar();

		// initLayouts finds the views that initCameraHistoryView and initControls then configure,
		// so it must run first.
		initLayouts();
		initCameraHistoryView();
		initControls();

		// Registers this activity with NativeCaller under contexts 0, 1 and 2; onResume repeats
		// it.
		NativeCaller.PPPPSetCallbackContext(this, 0);
		NativeCaller.PPPPSetCallbackContext(this, 1);
		NativeCaller.PPPPSetCallbackContext(this, 2);

		progressView = findViewById(R.id.progressLayout);
		playSurface = (SurfaceView) findViewById(R.id.playSurface);
		playSurface.setBackgroundColor(Color.BLACK);

		myGlSurfaceView = (GLSurfaceView) findViewById(R.id.myhsurfaceview);

		getDisplaySize();

		// AudioData fills AudioBuffer and audioPlayer plays from it; the recorder delivers
		// microphone chunks to AudioRecordData.
		AudioBuffer = new CustomBuffer();
		audioPlayer = new AudioPlayer(AudioBuffer);
		customAudioRecorder = new CustomAudioRecorder(this);

		playHolder = playSurface.getHolder();
		playHolder.setFormat(PixelFormat.RGB_565);
		playHolder.addCallback(videoCallback);

		// The renderer draws onto the GL surface; mHandler passes it each frame through
		// writeSample.
		myRender = new MyRender(myGlSurfaceView);
		myGlSurfaceView.setRenderer(myRender);

		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);

		screenWidth = size.x;
		screenHeight = size.y;

		// In portrait the GL surface is sized to 16:9 of the screen width, so a 1080 pixel wide
		// screen gives 1080 by 607.
		if (isLandscape()) {
			setLandscapeLayout();
		} else {
			float cRatio = 9.f / 16.f;
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(screenWidth, (int)(screenWidth * cRatio));

			layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			layoutParams.leftMargin = myRender.moveStatus;
			myGlSurfaceView.setLayoutParams(layoutParams);
		}

		iot_list_page_indicator_margin = getResources().getDimensionPixelOffset(R.dimen.iot_list_page_indicator_margin);
		iot_list_page_indicator_lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		iot_list_page_indicator_lp.setMargins(iot_list_page_indicator_margin, iot_list_page_indicator_margin, iot_list_page_indicator_margin, iot_list_page_indicator_margin);

		setIotIcons();

		status = Environment.getExternalStorageState();
		// Storage sizes are read only when mounted; a StatFs failure marks the state as removed.
		if (status.equals(Environment.MEDIA_MOUNTED))
		{
			try {
				path = Environment.getExternalStorageDirectory();
				stat = new StatFs(path.getPath());
				blockSize = stat.getBlockSize();
				totalBlocks = stat.getBlockCount();
				availableBlocks = stat.getAvailableBlocks();
				sdSize = formatSize(totalBlocks * blockSize);
				sdAvail = formatSize(availableBlocks * blockSize);
			} catch (IllegalArgumentException e) {
				status = Environment.MEDIA_REMOVED;
			}
		}

		Log.d("historyview", "LiveViewActivity onCreate에서 requestSearchDatas() 호출함 ");

		layout_main_float_bg = (RelativeLayout) findViewById(R.id.layout_float_bg);
		// Tapping the dim background closes the landscape plus menu and broadcasts "plus" with
		// isClose2 set.
		layout_main_float_bg.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				if (menuYellow.isOpened()) {
					menuYellow.close(true);
				}
				Intent broadCastIntent = new Intent("plus");
				broadCastIntent.putExtra("isClose2", true);
				sendBroadcast(broadCastIntent);
			}
		});

		// The action ends with this class's simple name, so only broadcasts aimed at
		// LiveViewActivity reach this receiver, and only from senders that hold the app's
		// signature permission.
		IntentFilter iotSensorIntentFilter = new IntentFilter("com.vallevan.player.iot.action" +
				".IOTSenserReceive." + LiveViewActivity.class.getSimpleName());
		registerReceiver(iotSensorReceiver, iotSensorIntentFilter, com.vallevan.player.Manifest.permission.C2D_MESSAGE, null);
	}

	/**
	 * Wires the talk, capture and record buttons, the shutter animation and the five timeline
	 * thumbnails. On large screens each thumbnail is a fifth of the screen width at 16:9: a 1600
	 * pixel screen gives 320 by 180, with the center slot 4 pixels smaller each way.
	 */
	private void initControls() {
		btnMic = (ImageButton) findViewById(R.id.btnMic);
		btnMic.setOnTouchListener(micButtonTouchListener);

		btnCapture = (ImageButton) findViewById(R.id.btnCapture);
		btnCapture.setOnClickListener(controlButtonClickListener);

		btnRec = (ImageButton) findViewById(R.id.btnRec);
		btnRec.setOnClickListener(controlButtonClickListener);

		view_mic_circle = (MicCirclePressView) findViewById(R.id.view_mic_circle);
		view_mic_circle_land= (MicCirclePressView) findViewById(R.id.view_mic_circle_land);

		//1. anim_shutter
		img_shutter = (ImageView) findViewById(R.id.img_shutter);
		anim_shutter = AnimationUtils.loadAnimation(this, R.anim.alpha);
		// The shutter image is visible only while its animation runs.
		anim_shutter.setAnimationListener(new Animation.AnimationListener() {
			@Override public void onAnimationStart(Animation arg0) {
				img_shutter.setVisibility(View.VISIBLE);
			}

			@Override public void onAnimationRepeat(Animation arg0) {
			}

			@Override public void onAnimationEnd(Animation arg0) {
				img_shutter.setVisibility(View.GONE);
			}
		});

		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);

		screenWidth = size.x;
		screenHeight = size.y;

		int screenSize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		boolean isLargeTablet = (screenSize >= Configuration.SCREENLAYOUT_SIZE_LARGE);

		ImageView img_timeline_thumb_left_1 = (ImageView) findViewById(R.id.img_timeline_thumb_left_1);
		ImageView img_timeline_thumb_left_2 = (ImageView) findViewById(R.id.img_timeline_thumb_left_2);
		ImageView img_timeline_thumb_right_1 = (ImageView) findViewById(R.id.img_timeline_thumb_right_1);
		ImageView img_timeline_thumb_right_2 = (ImageView) findViewById(R.id.img_timeline_thumb_right_2);
		ImageView img_timeline_thumb_center = (ImageView) findViewById(R.id.img_timeline_thumb_center);

		if (isLargeTablet) {
			Log.e("", "device large ::: " + screenWidth);
			int width = screenWidth / 5;
			int height = ((9 * width) / 16);
			img_timeline_thumb_center.getLayoutParams().width = width - 4;
			img_timeline_thumb_center.getLayoutParams().height = height - 4;
			img_timeline_thumb_left_1.getLayoutParams().width = width;
			img_timeline_thumb_left_1.getLayoutParams().height = height;
			img_timeline_thumb_left_2.getLayoutParams().width = width;
			img_timeline_thumb_left_2.getLayoutParams().height = height;
			img_timeline_thumb_right_1.getLayoutParams().width = width;
			img_timeline_thumb_right_1.getLayoutParams().height = height;
			img_timeline_thumb_right_2.getLayoutParams().width = width;
			img_timeline_thumb_right_2.getLayoutParams().height = height;

			// The strip and history panel grow to the thumbnail height, the panel also taking the
			// timeline height and 10 pixels more.
			layout_210_thumbs.getLayoutParams().height = height;
			int padding = getResources().getDimensionPixelOffset(R.dimen.timeline_height);
			layout_history.getLayoutParams().height = height + padding + 10;
		}
		Log.e("sjhong","screenWidth : " + screenWidth);
		// Thumbnail taps are ignored while the progress overlay shows; isView is cleared so the
		// start and end dialogs may appear again.
		img_timeline_thumb_left_1.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				if (progressView.getVisibility() == View.VISIBLE){
					return;
				}
				isView = false;
				onSearchPrevious();
			}
		});
		// Steps back once here and once more in onSearchPrevious, landing two entries back: from
		// position 5 this makes it 4, and onSearchPrevious makes it 3.
		img_timeline_thumb_left_2.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				if (progressView.getVisibility() == View.VISIBLE){
					return;
				}
				isView = false;
				currentSearchEntity = getPreviousSearchEntity(currentSearchEntity);
				currentItemPosition--;
				onSearchPrevious();
			}
		});
		img_timeline_thumb_right_1.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				if (progressView.getVisibility() == View.VISIBLE){
					return;
				}
				isView = false;
				onSearchNext();
			}
		});
		// Steps forward once here and once more in onSearchNext, landing two entries ahead.
		img_timeline_thumb_right_2.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				if (progressView.getVisibility() == View.VISIBLE){
					return;
				}
				isView = false;
				currentSearchEntity = getNextSearchEntity(currentSearchEntity);
				currentItemPosition++;
				onSearchNext();
			}
		});
	}

    /**
     * Starts the floating overlay menu service, reusing one intent so hideFloatingMenu can stop
     * it.
     */
    private void showFloatingMenu() {
		if (overlayIntent == null) {
			overlayIntent = new Intent(this, SystemOverlayMenuService.class);
		}
		startService(overlayIntent);
	}

	private void hideFloatingMenu() {
		if(overlayIntent != null) {
			stopService(overlayIntent);
		}
	}

	/**
	 * Shows the dim background and lifts the button row by mic_menu_bottom_margin_gap, or moves
	 * the row back and hides the background 350 ms later, after the animation.
	 */
	@SuppressLint("NewApi")
	public void show_float_bg(boolean show) {
		LinearLayout layout_btn_contents = (LinearLayout) findViewById(R.id.layout_btn_contents);
		int floatingButtonsHeight = getResources().getDimensionPixelOffset(R.dimen.mic_menu_bottom_margin_gap);
		if(show) {
			layout_main_float_bg.setVisibility(View.VISIBLE);
			layout_btn_contents.animate().translationY(-(floatingButtonsHeight)).withLayer();
		}else {
			layout_btn_contents.animate().translationY(0).withLayer();
			new Handler().postDelayed(new Runnable() {
				@Override public void run() {
					layout_main_float_bg.setVisibility(View.GONE);
				}
			}, 350);
		}

		layout_btn_contents.invalidate();
	}

	/**
	 * Needs storage permission; when it is missing the request is launched and the tap must be
	 * repeated after granting. With a card present it only sets isTakepic, and VideoData saves the
	 * next decoded frame.
	 */
	public void setCapture() {
		if (!checkPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, 3)) return;

		showAnimLayout();

		if (CommonUtils.hasSdcard()) {
			isTakepic = true;
		}
	}

	/**
	 * Needs storage permission, then toggles recording through onRec.
	 */
	public void setRecord() {
		if (!checkPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, 3)) return;

		onRec(true);
	}

	/**
	 * Writes the current state into Utility first; StartAudio or StopAudio then writes the new
	 * one.
	 */
	public void setSpeaker() {
		Log.e("", "call setSpeaker");
		boolean isSpeaker = isSpeakerOn;
		Utility.getInstance(LiveViewActivity.this).isSpearkOn = isSpeaker;
		if (isSpeaker) {
			StopAudio();
			updateSpeakerButtons();
		} else {
			StartAudio();
			updateSpeakerButtons();
		}
	}


    /**
     * Finds the layouts, seek bars, timelines and buttons and attaches their listeners. The
     * content layout sends its touches to onTouch for zoom and pan, and the two seek bars keep
     * each other in step.
     */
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
        // A touch on the landscape status bar shows all three landscape layouts at full alpha,
        // restarts the fade timer, closes the profile list, and returns false so the touch is not
        // consumed.
        landscapeStatusbarLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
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
        // Returns false, so the center line view does not consume touches.
        cameraHistoryCenterLineView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        tvSelectedSearchTime = (TextView) findViewById(R.id.tvSelectedSearchTime);
        ivCameraHistoryLoading = (ImageView) findViewById(R.id.ivCameraHistoryLoading);
        ivCameraHistoryLoading.setBackgroundResource(R.drawable.camera_history_anim);
        // The timeline's loading spinner is this frame animation, started and stopped through
        // cameraHistoryLoadingAnimation.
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
        // Switches between the two timelines, carrying the shown date over. Its selected state is
        // true while the second timeline shows; the first swap each way repeats the scroll 100 ms
        // later, as the minus and plus buttons do.
        btnHistorySelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cameraHistoryView.getVisibility() != View.VISIBLE) {
                    cameraHistoryView.setVisibility(View.VISIBLE);
                    cameraHistoryView2.setVisibility(View.GONE);
                    cameraHistoryView.setScrollPositionWithDate(cameraHistoryView2.getCurrentDateTime());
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

        // A range of 0 until a playback response reports the file's duration.
        searchSeekbar.setMax(0);
        landscapeSearchSeekbar.setMax(0);
        searchSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The chosen position, in seconds, is copied to the landscape bar and playback
                // restarts at that offset. At 15 fps a 30 second seek sets skipFrameNumber to 450.
                int progress = searchSeekbar.getProgress();
                landscapeSearchSeekbar.setProgress(progress);
                // Playback restarts only when a recording is selected.
                if (currentSearchEntity != null)
                    PlaybackPlay(currentSearchEntity.getFileName(), progress);
                if (fps > 0) {
                    if (progress > 0) {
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
                // Only positions set by code, as VideoData does, update the label: the file's
                // start time plus progress seconds, so a file starting at 12:00:00 at progress 90
                // shows 12:01:30. If the name does not parse, the raw file name is shown.
                if (fromUser) return;
                if (currentSearchEntity == null) return;
                landscapeSearchSeekbar.setProgress(progress);

                Utility utility = Utility.getInstance(LiveViewActivity.this);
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
                    if (isNewModel)
                        tvFileName210.setText(currentSearchEntity.getFileName());
                    else
                        tvFileName.setText(currentSearchEntity.getFileName());
                }

            }
        });

        landscapeSearchSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Same seek as the portrait bar, and it restarts the landscape fade timer.
                int progress = landscapeSearchSeekbar.getProgress();
                searchSeekbar.setProgress(progress);
                if (currentSearchEntity != null)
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
                // Drags only keep the overlay shown; positions set by code are copied to the
                // portrait bar. SeekBar does not notify when the value is unchanged, so the two
                // bars do not echo each other endlessly.
                if (fromUser) {
                    showAnimLayout();
                    return;
                }
                searchSeekbar.setProgress(progress);
            }
        });

        // Landscape plus menu button, hidden until setLandscapeLayout shows it.
        menuYellow = (FloatingActionMenu2) findViewById(R.id.menu_yellow);
        menuYellow.setImageResource(R.drawable.plus_bt);
        menuYellow.hideMenuButton(false);
        menuYellow.setOnMenuToggleListener(new FloatingActionMenu2.OnMenuToggleListener() {
            @Override
            public void onMenuToggle(boolean opened) {
                LandscapeAnimationHelper();
                if (!Utility.getInstance(LiveViewActivity.this).isPlusOff) return;
            }
        });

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
     * Shows the loading indicators and asks the camera for the stream of profileStatus with
     * callback id 2000. With profileStatus 1 and audio 1 the command is
     * "livestream.cgi?streamid=1&audio=1". For profiles 1 and 2 the renderer gets the frame rate
     * the app stored for this camera and profile, and the zoom is reset.
     */
    public void StartLivestream(int i, int audio) {
        showProgress();
        ivLoadingView.setVisibility(View.VISIBLE);
        ivCameraHistoryLoading.setVisibility(View.VISIBLE);
        cameraHistoryLoadingAnimation.start();

        String cmd = String.format("livestream.cgi?streamid=%d&audio=%d", profileStatus, audio);
        NativeCaller.PPPPSendToCamera(strDID, cmd.getBytes(), 2000);

        if(profileStatus ==1 || profileStatus == 2){
            myRender.setFramerate(MCApplication.getInstance().getStreamFPS(strDID,profileStatus));
        }

        defaultZoom();

        Log.e("hsj","StartLivestream");

    }

    /**
     * streamid=0 stops the live stream; used before a profile switch and in onPause.
     */
    public void StopLivestream() {
        NativeCaller.PPPPSendToCamera(strDID, "livestream.cgi?streamid=0&audio=0".getBytes(), 2000);
    }

    /**
     * Builds the toolbar: title "LIVE", the camera name with an icon chosen by isNewModel, the
     * settings button, and back, which runs onBackPressed.
     */
    private void setCustomActionBar() {
        toolbar = findViewById(R.id.toolbar);
        toolbarTvTitle = findViewById(R.id.txt_title);
        btn_setting = findViewById(R.id.btn_setting);
        ImageButton btn_Back = findViewById(R.id.btn_back);

        toolbarTvTitle.setText("LIVE");
        txt_cameraTitle = findViewById(R.id.txt_cameraTitle);
        txt_cameraTitle.setText(cameraEntity.getName());

        btn_setting.setOnClickListener(controlButtonClickListener);
        btn_Back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        /// 카메라명 추출
        int padding = getResources().getDimensionPixelOffset(R.dimen.edittext_padding);
        txt_cameraTitle = findViewById(R.id.txt_cameraTitle);

        if(isNewModel){
            txt_cameraTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_camera2, 0, 0, 0);
            txt_cameraTitle.setCompoundDrawablePadding(padding);
        }
        else {
            txt_cameraTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_camera, 0, 0, 0);
            txt_cameraTitle.setCompoundDrawablePadding(padding);
        }
        txt_cameraTitle.setText(cameraEntity.getName());
    }


    /**
     * Fills the five thumbnail slots around the recording at the given time, rounded by
     * getFormatSearchDateTime. With a match at index 0 of four entries, both left slots are hidden
     * and right 1 and right 2 show indexes 1 and 2. A hidden slot keeps its old file name.
     */
    private void showTimelineThumbnails(DateTime currentDateTime) {

        DateTime dateTime = DateUtils.getFormatSearchDateTime(currentDateTime);

        if (searchEntities == null || searchEntities.size() == 0) {
            return;
        }

        // Thumbnail request ids: 400 center, 401/402 left, 403/404 right
        for (int i = 0; i < searchEntities.size(); i++) {
            SearchEntity searchEntity = searchEntities.get(i);

            if (dateTime.isEqual(searchEntity.getDate().getTime())) {
                strTimelineCenterFileName = searchEntity.getFileName();
                Log.e("historyview", "LiveViewActivity onItemSelected " + dateTime + ", strTimelineCenterFileName : " + strTimelineCenterFileName);

                // getThumbs draws a cached bitmap or requests one from the camera under this
                // slot's id.
                getThumbs(strTimelineCenterFileName, 400);
                ((ImageView) findViewById(R.id.img_timeline_thumb_center)).setTag(searchEntity.getDate().getTime());
                ((ImageView) findViewById(R.id.img_timeline_thumb_center)).setVisibility(View.VISIBLE);

                if (i > 0) {
                    strTimelineLeft1FileName = searchEntities.get(i - 1).getFileName();
                    getThumbs(strTimelineLeft1FileName, 401);
                    ((ImageView) findViewById(R.id.img_timeline_thumb_left_1)).setVisibility(View.VISIBLE);
                    ((ImageView) findViewById(R.id.img_timeline_thumb_left_1)).setTag(searchEntities.get(i - 1).getDate().getTime());
                } else
                    ((ImageView) findViewById(R.id.img_timeline_thumb_left_1)).setVisibility(View.GONE);

                if (i > 1) {
                    strTimelineLeft2FileName = searchEntities.get(i - 2).getFileName();
                    getThumbs(strTimelineLeft2FileName, 402);
                    ((ImageView) findViewById(R.id.img_timeline_thumb_left_2)).setVisibility(View.VISIBLE);
                    ((ImageView) findViewById(R.id.img_timeline_thumb_left_2)).setTag(searchEntities.get(i - 2).getDate().getTime());
                } else
                    ((ImageView) findViewById(R.id.img_timeline_thumb_left_2)).setVisibility(View.GONE);

                if (i < searchEntities.size() - 1) {
                    strTimelineRight1FileName = searchEntities.get(i + 1).getFileName();
                    getThumbs(strTimelineRight1FileName, 403);
                    ((ImageView) findViewById(R.id.img_timeline_thumb_right_1)).setVisibility(View.VISIBLE);
                    ((ImageView) findViewById(R.id.img_timeline_thumb_right_1)).setTag(searchEntities.get(i + 1).getDate().getTime());
                } else
                    ((ImageView) findViewById(R.id.img_timeline_thumb_right_1)).setVisibility(View.GONE);

                if (i < searchEntities.size() - 2) {
                    strTimelineRight2FileName = searchEntities.get(i + 2).getFileName();
                    getThumbs(strTimelineRight2FileName, 404);
                    ((ImageView) findViewById(R.id.img_timeline_thumb_right_2)).setVisibility(View.VISIBLE);
                    ((ImageView) findViewById(R.id.img_timeline_thumb_right_2)).setTag(searchEntities.get(i + 2).getDate().getTime());
                } else
                    ((ImageView) findViewById(R.id.img_timeline_thumb_right_2)).setVisibility(View.GONE);

                // Returns after the first match unless onSearchPrevious or onSearchNext cleared
                // the flag; then it is set again and a later entry with the same time fills the
                // slots.
                if (thumbnailBreakStatus)
                    return;
                else thumbnailBreakStatus = true;
            }
        }
    }

    /**
     * For every entry named fileName: without a cached bitmap it asks the camera for the
     * thumbnail, using the slot id 400 to 404 as the callback, and shows a placeholder; with one
     * it draws it into the slot whose stored name matches. The reply arrives as the same msg_id in
     * CallBack_RecvFromCamera.
     */
    private void getThumbs(String fileName, int callback) {
        for (int i = 0; i < searchEntities.size(); i++) {
            SearchEntity se = searchEntities.get(i);

            if (se.getFileName().equals(fileName)) {
                Bitmap bmp = se.getBmp();

                if (bmp == null) {
                    String strMessage = String.format("p2p_msg.cgi?thumbnail=%s", se.getFileName());
                    Log.e("1208", "PPPPSendToCamera strDid : " + strDID + ", cmd " + strMessage);

                    NativeCaller.PPPPSendToCamera(strDID, strMessage.getBytes(), callback);

                    if(callback == 400)
                    {
                        ((ImageView) findViewById(R.id.img_timeline_thumb_center)).setImageResource(R.drawable.bg_box_s);
                        ((ImageView) findViewById(R.id.img_timeline_thumb_center)).setVisibility(View.VISIBLE);
                    }
                    else if(callback == 401)
                    {
                        ((ImageView) findViewById(R.id.img_timeline_thumb_left_1)).setImageResource(R.drawable.bg_box_s);
                        ((ImageView) findViewById(R.id.img_timeline_thumb_left_1)).setVisibility(View.VISIBLE);
                    }
                    else if(callback == 402)
                    {
                        ((ImageView) findViewById(R.id.img_timeline_thumb_left_2)).setImageResource(R.drawable.bg_box_s);
                        ((ImageView) findViewById(R.id.img_timeline_thumb_left_2)).setVisibility(View.VISIBLE);
                    }
                    else if(callback == 403)
                    {
                        ((ImageView) findViewById(R.id.img_timeline_thumb_right_1)).setImageResource(R.drawable.bg_box_s);
                        ((ImageView) findViewById(R.id.img_timeline_thumb_right_1)).setVisibility(View.VISIBLE);
                    }
                    else if(callback == 404)
                    {
                        ((ImageView) findViewById(R.id.img_timeline_thumb_right_2)).setImageResource(R.drawable.bg_box_s);
                        ((ImageView) findViewById(R.id.img_timeline_thumb_right_2)).setVisibility(View.VISIBLE);
                    }
                } else {
                    if (fileName.equals(strTimelineCenterFileName)) {
                        ((ImageView) findViewById(R.id.img_timeline_thumb_center)).setTag(se.getDate().getTime());
                        ((ImageView) findViewById(R.id.img_timeline_thumb_center)).setVisibility(View.VISIBLE);
                        ((ImageView) findViewById(R.id.img_timeline_thumb_center)).setImageBitmap(bmp);
                        ((ImageView) findViewById(R.id.img_timeline_thumb_center)).invalidate();
                    } else if (fileName.equals(strTimelineLeft1FileName)) {
                        ((ImageView) findViewById(R.id.img_timeline_thumb_left_1)).setTag(se.getDate().getTime());
                        ((ImageView) findViewById(R.id.img_timeline_thumb_left_1)).setVisibility(View.VISIBLE);
                        ((ImageView) findViewById(R.id.img_timeline_thumb_left_1)).setImageBitmap(bmp);
                        ((ImageView) findViewById(R.id.img_timeline_thumb_left_1)).invalidate();
                    } else if (fileName.equals(strTimelineLeft2FileName)) {
                        ((ImageView) findViewById(R.id.img_timeline_thumb_left_2)).setTag(se.getDate().getTime());
                        ((ImageView) findViewById(R.id.img_timeline_thumb_left_2)).setVisibility(View.VISIBLE);
                        ((ImageView) findViewById(R.id.img_timeline_thumb_left_2)).setImageBitmap(bmp);
                        ((ImageView) findViewById(R.id.img_timeline_thumb_left_2)).invalidate();
                    } else if (fileName.equals(strTimelineRight1FileName)) {
                        ((ImageView) findViewById(R.id.img_timeline_thumb_right_1)).setTag(se.getDate().getTime());
                        ((ImageView) findViewById(R.id.img_timeline_thumb_right_1)).setVisibility(View.VISIBLE);
                        ((ImageView) findViewById(R.id.img_timeline_thumb_right_1)).setImageBitmap(bmp);
                        ((ImageView) findViewById(R.id.img_timeline_thumb_right_1)).invalidate();
                    } else if (fileName.equals(strTimelineRight2FileName)) {
                        ((ImageView) findViewById(R.id.img_timeline_thumb_right_2)).setTag(se.getDate().getTime());
                        ((ImageView) findViewById(R.id.img_timeline_thumb_right_2)).setVisibility(View.VISIBLE);
                        ((ImageView) findViewById(R.id.img_timeline_thumb_right_2)).setImageBitmap(bmp);
                        ((ImageView) findViewById(R.id.img_timeline_thumb_right_2)).invalidate();
                    }
                }
            }
        }
    }

    /**
     * Wires both timelines the same way: selecting a time plays the recording at that minute,
     * touches defer selection until the finger lifts, and over-scroll and scroll-to-first events
     * open dialogs.
     */
    private void initCameraHistoryView() {

        cameraHistoryView.setOnItemSelectedListener(new CameraHistoryView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(DateTime lastDateTime) {

                // Only the visible timeline acts on a selection.
                if( cameraHistoryView.getVisibility() != View.VISIBLE ) {
                    Log.e("1208", "cameraHistoryView2 mode");
                    return ;
                }

                if (lastDateTime == null) {
                    return;
                }
                if(!cameraHistoryView.isInit())
                    return;


                String dateTimeText = DateUtils.getFormatDateTime(lastDateTime.toDate());
                Log.e("historyview", "LiveViewActivity onItemSelected " + dateTimeText + ", isTouchDown : " + isTimelineTouch);

                // Thumbnails follow the timeline even while a finger is down; everything else
                // waits until it lifts.
                showTimelineThumbnails(lastDateTime);

                if(isTimelineTouch)
                {
                    currentDateTime = lastDateTime;
                    return;
                }

                tvSelectedSearchTime.setText(dateTimeText);

                if (cameraHistoryView.isScrollToEnd()) {
                    Log.d("historyview","LiveViewActivity onItemSelected scrollToEnd 체크");
                    showScrollEndDialog();
                    return;
                }

                // With no recordings the live stream is restarted, stopping playback first if it
                // is running.
                if (searchEntities == null || searchEntities.isEmpty()) {
                    if (isPlaying)
                        PlaybackStop();
                    Log.e("hsj test", "2");
                    StartLivestream(2, 1);
                    return;
                }

                // Locks the timeline from refreshing while a recording is chosen.
                cameraHistoryView.setRefreshLock(true);
                DateTime searchDateTime = DateUtils.getFormatSearchDateTime(lastDateTime);

                // find search time
                ArrayList<SearchEntity> matchingEntities = new ArrayList<>();
                // Collects every entry at that minute; currentItemPosition ends at the index of
                // the last match.
                for (int i = 0; i < searchEntities.size(); i++) {
                    SearchEntity se = searchEntities.get(i);
                    if (searchDateTime.isEqual(se.getDate().getTime())) {
                        matchingEntities.add(se);
                        currentItemPosition = i;
                    }
                }

                // No recording at that minute: nothing happens in stop mode or live mode;
                // otherwise playback stops, live mode is set, and the stop view is shown.
                if (matchingEntities.isEmpty()) {
                    if(isPlaybackStopMode)
                    {
                        return;
                    }
                    else {
                        if(isLiveViewMode())
                            return;
                    }


                    PlaybackStop();
                    showLiveView(false);
                    showPlaybackStopView(true);
                } else {
                    showSearchView();
                    if (matchingEntities.size() > 0) {
                        SearchEntity searchEntity;
                        // Suppose two entities share the time at indices 4 and 5. The loop leaves
                        // currentItemPosition at 5. With prevClick set, the second entity is
                        // played and 5 is kept. Otherwise the first is played and the position
                        // drops to 4, the first match's index; a single match keeps its own.
                        if (matchingEntities.size() == 2 && prevClick) {
                            searchEntity = matchingEntities.get(1);
                        } else {
                            currentItemPosition -= matchingEntities.size() - 1;
                            searchEntity = matchingEntities.get(0);
                        }
                        prevClick = false;
                        currentSearchEntity = searchEntity;
                        setSearchButtons();
                        onSearchPlay();
                    }
                }
            }


        });

        cameraHistoryView.setOnRefreshListener(new CameraHistoryView.OnRefreshListener() {
            @Override
            public void onRequestRefresh() {
                Log.d("historyview", "LiveViewActivity onRequestRefresh()");
            }
        });





        // Tracks single-finger down and up for the deferred selection. Returning isBusy makes the
        // listener consume touches while the recording list is being parsed, so the timeline
        // cannot scroll then.
        cameraHistoryView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.d("historyview2", "onTouch");

                if( event.getPointerCount() == 1 ) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        isTimelineTouch = true;
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        isTimelineTouch = false;
                        if (currentDateTime != null) {
                            cameraHistoryView.setScrollPositionWithDate(currentDateTime);
                            currentDateTime = null;
                        }
                    }
                    LiveViewActivity.this.isView = false;
                    return isBusy();
                }
                return isBusy();
            }

        });

        cameraHistoryView.setOnOverScrollListener(cameraHistoryOverScrollListener);

        // In portrait the timeline starts at today; in landscape setPortraitLayout initializes it
        // when the screen turns to portrait.
        if(!isLandscape())
            cameraHistoryView.setCurrentDateTime(DateUtils.getTodayDateTime());

        cameraHistoryView.setOnScrollToFirstListener(new CameraHistoryView.OnScrollToFirstListener() {
            @Override
            public void onScrollToFirst() {
                showScrollEndDialog();
            }
        });

        // Same flow as cameraHistoryView's listener, acting only while the second timeline is
        // visible.
        cameraHistoryView2.setOnItemSelectedListener(new CameraHistoryView2.OnItemSelectedListener() {
            @Override
            public void onItemSelected(DateTime lastDateTime) {

                if( cameraHistoryView2.getVisibility() != View.VISIBLE ) {
                    Log.e("1208", "cameraHistoryView1 mode");
                    return ;
                }

                if( lastDateTime == null ) {
                    return;
                }

                if(!cameraHistoryView2.isInit())
                    return;


                String dateTimeText = DateUtils.getFormatDateTime(lastDateTime.toDate());
                Log.d("historyview","LiveViewActivity onItemSelected " + dateTimeText);

                showTimelineThumbnails(lastDateTime);

                if(isTimelineTouch)
                {
                    currentDateTime = lastDateTime;
                    return;
                }

                tvSelectedSearchTime.setText(dateTimeText);

                if (cameraHistoryView2.isScrollToEnd()) {
                    Log.d("historyview","LiveViewActivity onItemSelected scrollToEnd 체크");
                    showScrollEndDialog();
                    return;
                }

                if (searchEntities == null || searchEntities.isEmpty()) {
                    if (isPlaying)
                        PlaybackStop();
                    Log.e("hsj test", "2");
                    StartLivestream(2, 1);
                    return;
                }

                cameraHistoryView2.setRefreshLock(true);
                DateTime searchDateTime = DateUtils.getFormatSearchDateTime(lastDateTime);

                // find search time
                ArrayList<SearchEntity> matchingEntities = new ArrayList<>();
                for (int i = 0; i < searchEntities.size(); i++) {
                    SearchEntity se = searchEntities.get(i);
                    if (searchDateTime.isEqual(se.getDate().getTime())) {
                        matchingEntities.add(se);
                        currentItemPosition = i;
                    }
                }

                if (matchingEntities.isEmpty()) {
                    if(isPlaybackStopMode)
                    {
                        return;
                    }
                    else {
                        if(isLiveViewMode())
                            return;
                    }

                    PlaybackStop();
                    showLiveView(false);
                    showPlaybackStopView(true);
                } else {
                    showSearchView();
                    if (matchingEntities.size() > 0) {
                        SearchEntity searchEntity;
                        if (matchingEntities.size() == 2 && prevClick) {
                            searchEntity = matchingEntities.get(1);
                        } else {
                            currentItemPosition -= matchingEntities.size() - 1;
                            searchEntity = matchingEntities.get(0);
                        }
                        prevClick = false;
                        currentSearchEntity = searchEntity;
                        setSearchButtons();
                        onSearchPlay();
                    }
                }
            }


        });

        cameraHistoryView2.setOnRefreshListener(new CameraHistoryView2.OnRefreshListener() {
            @Override
            public void onRequestRefresh() {
                Log.d("historyview","LiveViewActivity onRequestRefresh()");
            }
        });

        // Same touch handling as the first timeline, applying the deferred date to the second one.
        cameraHistoryView2.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.d("historyview2","onTouch");

                if( event.getPointerCount() == 1 ) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        isTimelineTouch = true;
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        isTimelineTouch = false;
                        if (currentDateTime != null) {
                            cameraHistoryView2.setScrollPositionWithDate(currentDateTime);
                            currentDateTime = null;
                        }
                    }
                    LiveViewActivity.this.isView = false;
                    return isBusy();
                }
                return isBusy();
            }

        });

        cameraHistoryView2.setOnOverScrollListener(cameraHistoryOverScrollListener2);

        if(!isLandscape())
            cameraHistoryView2.setCurrentDateTime(DateUtils.getTodayDateTime());

        cameraHistoryView2.setOnScrollToFirstListener(new CameraHistoryView2.OnScrollToFirstListener() {
            @Override
            public void onScrollToFirst() {
                showScrollEndDialog();
            }
        });
    }


    /**
     * Midpoint of the first two pointers: (100, 200) and (300, 400) give (200, 300).
     */
    private void midPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    /**
     * Clears any animation on the seek bar layout. When the layout is hidden it is shown again
     * after 5 seconds and then faded out; when it is already visible only the animation is
     * cleared.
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

            new Handler().postDelayed(task, 5000);
        }
    }

    // 메시지 팝업 표시
    private void alertShow(String str) {
        // A new dialog is built on each call; alertDialog refers to the latest one, which both
        // buttons dismiss.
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

        // Built once and reused; it cannot be cancelled, and both buttons also stop the progress
        // overlay and loading indicators.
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
        // Built once and reused. Either button reinstalls both over-scroll listeners; confirm also
        // opens the search screen.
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
        // The first call of this or showScrollStartDialog only consumes isFirstView. Later calls
        // show the dialog while isView is false; dismissing it sets isView and leaves next
        // disabled and previous enabled.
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
        if (!isView)
            alertScrollEndDialog.show();
    }

    // 첫 파일 알림 팝업 (첫 호출은 건너뜀)
    private void showScrollStartDialog() {
        // Mirror of showScrollEndDialog for the first file: dismissing it also stops the loading
        // indicators and leaves previous disabled and next enabled.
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

    /**
     * Starts sending microphone audio. A playing speaker is stopped first and remembered in
     * isPrevSpeakerOn so stopMic can restore it.
     */
    private void startMic() {

        isMicOn = true;
        if (isLandscape()) {
            showAnimLayout();
        }

        isPrevSpeakerOn = false;
        if (isSpeakerOn) {
            isPrevSpeakerOn = true;
            StopAudio();
        }
        bAudioRecordStart = true;
        StartTalk();
    }

    /**
     * Stops sending microphone audio; after a one second wait off the main thread, the speaker is
     * turned back on if it was playing before talk.
     */
    private void stopMic() {

        isMicOn = false;
        if (isLandscape()) {
            showAnimLayout();
        }

        Log.d("bbbb", "마이크 끈다");
        bAudioRecordStart = false;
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

    /**
     * Below Android 6 permissions count as granted. Otherwise a missing permission starts a
     * request and returns false, so the calling action has to be tried again after the user
     * answers.
     */
    private boolean checkPermission(String permission, int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permissionCheck = PermissionChecker.checkSelfPermission(this, permission);
            if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
            }
            return false;
        }
        return true;
    }

    /**
     * Only request code 1, the microphone, is handled: it clears permissionChecking and, when
     * granted, recreates the audio buffer, player and recorder.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return;
        switch (requestCode) {
            case 1:
                permissionChecking = false;

                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    AudioBuffer = new CustomBuffer();
                    audioPlayer = new AudioPlayer(AudioBuffer);
                    customAudioRecorder = new CustomAudioRecorder(this);

                }
        }
    }

    /**
     * Restores the controls after talk ends. While recording, the record icons stay in the
     * recording state and the profile switch and history button stay dimmed; otherwise the "plus"
     * menu is re-enabled by broadcast.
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

        if (isTakeVideo) {
            btnRec.setImageResource(R.drawable.mc_camera_live_rec_sel);
            btn_land_mov.setImageResource(R.drawable.mc_camera_live_land_rec_sel);
            btnLiveViewSwitch3.setEnabled(false);

            btnLiveViewSwitch3.setTextColor(getResources().getColor(R.color.mainfont50));
            btnHistory.setTextColor(getResources().getColor(R.color.mainfont50));

            Drawable[] compoundDrawables= btnHistory.getCompoundDrawables();

            for (int i = 0; i < compoundDrawables.length; i++) {

                if (compoundDrawables[i]!=null)
                    compoundDrawables[i].setAlpha(127);
            }
        } else {
            instance.isPlusOff = false;
            Intent intent = new Intent("plus");
            intent.putExtra("isClose",false);
            sendBroadcast(intent);
            btnRec.setImageResource(R.drawable.mc_camera_live_mov_sel);
            btn_land_mov.setImageResource(R.drawable.mc_camera_live_land_mov_sel);
            btnLiveViewSwitch3.setEnabled(true);

            btnLiveViewSwitch3.setTextColor(getResources().getColor(R.color.mainfont));
            btnHistory.setTextColor(getResources().getColor(R.color.mainfont));

            Drawable[] compoundDrawables= btnHistory.getCompoundDrawables();

            for (int i = 0; i < compoundDrawables.length; i++) {
                if (compoundDrawables[i]!=null)
                    compoundDrawables[i].setAlpha(255);
            }
        }
        menuYellow.setAlpha(1.0f);
    }

    /**
     * Applies isMicClick: true starts talk and disables capture, record and the plus menu; false
     * stops talk and restores them through stopMicEff.
     */
    private void CallMicControls() {
        Utility instance = Utility.getInstance(LiveViewActivity.this);
        if (isMicClick) {

            view_mic_circle.setVisible(true);
            view_mic_circle_land.setVisible(true);
            startMic();
            micStartTime = System.currentTimeMillis();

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
            if (menuYellow.isOpened())
                menuYellow.close(false);

            btn_land_camera.setImageResource(R.drawable.land_camera_bt_o);
            menuYellow.setAlpha(0.5f);

        } else {
            stopMic();
            stopMicEff();

        }
    }

    /**
     * Switches the portrait screen to the history layout; newer models also show the thumbnail
     * strip and use the taller timeline height. The seek bar is shown at full alpha.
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
        searchSeekbarLayout.setAlpha(1.0f);

        searchAniFadeout();
    }

    /**
     * Reads the current display size and lays out for the current orientation.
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
     * Redraws the IoT icons and re-lays out the screen for the new orientation.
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
     * Full-screen landscape layout: portrait controls, toolbar and profile switch are hidden, the
     * landscape record button copies the portrait one's state, and the overlay shown depends on
     * live or playback mode. The fade timer is restarted at the end.
     */
    public void setLandscapeLayout() {
        contentLayout.getLayoutParams().height = screenHeight;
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

            LandscapeAnimationHelper();
        } else {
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

            LandscapeAnimationHelper();
        }

    }

    /**
     * Replaces any pending fade with a new one in 5 seconds. When it fires it does nothing while
     * talk is on, and otherwise fades only the overlays that are visible then.
     */
    private void LandscapeAnimationHelper() {
        if (landscapeAnimRunnable != null) {
            landscapeAnimHandler.removeCallbacks(landscapeAnimRunnable);
            landscapeAnimHandler = null;
            landscapeAnimRunnable = null;
        }
        landscapeAnimRunnable = new Runnable() {
            @Override
            public void run() {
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
        landscapeAnimHandler = new Handler();
        landscapeAnimHandler.postDelayed(landscapeAnimRunnable, 5000);
    }

    /**
     * Only in landscape: cancels running fades, shows the overlays for the current mode at full
     * alpha and restarts the fade timer.
     */
    private void showAnimLayout() {
        if (!isLandscape())
            return;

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
            LandscapeAnimationHelper();
        } else {
            searchControlLayout.setVisibility(View.GONE);
            searchSeekbarLayout.setVisibility(View.GONE);
            landscapeSearchBottomLayout.setVisibility(View.VISIBLE);

            landscapeMenuLayout.setVisibility(View.GONE);
            landscapeStatusbarLayout.setVisibility(View.GONE);

            toolbarTvTitle.setText("PLAY");

            layout_liveswithes.setVisibility(View.GONE);

            LandscapeAnimationHelper();
        }

    }

    /**
     * Hides all landscape overlays and cancels the pending fade.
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
     * Portrait layout: the content area is 16:9 of the shorter screen side plus
     * liveview_screen_height, so a 1080 by 1920 screen gives 607 plus that dimension. The
     * timelines are initialized on first use, and the controls shown depend on live or playback
     * mode.
     */
    public void setPortraitLayout() {
        int height = 0;
        int videoAreaHeight = (screenWidth > screenHeight) ? screenHeight : screenWidth;
        videoAreaHeight = videoAreaHeight * 9 / 16;
        height = getResources().getDimensionPixelOffset(R.dimen.liveview_screen_height);
        contentLayout.getLayoutParams().height = videoAreaHeight + height;

        height = getResources().getDimensionPixelOffset(R.dimen.actionbar_height);
        ivLoadingView.setPadding(0, height, 0, height);

        txt_cameraTitle.setVisibility(View.VISIBLE);

        menuYellow.hideMenuButton(false);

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
            // First portrait layout: the first timeline is initialized at today and the recording
            // list is requested without opening history.
            cameraHistoryView.init(getApplicationContext());
            cameraHistoryView.setCurrentDateTime(DateUtils.getTodayDateTime());
            requestSearchDatas(false);
        }

        if (!cameraHistoryView2.isInit()) {
            cameraHistoryView2.init(getApplicationContext());
            cameraHistoryView2.setCurrentDateTime(DateUtils.getTodayDateTime());
        }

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
     * Posted with no delay, so it runs after the current message. The view is hidden as the fade
     * starts and its alpha is reset, so it is opaque the next time it is shown.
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
     * Stores the mode; in stop mode the profile switch is hidden and its list closed, otherwise
     * the switch returns once a frame has been shown.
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
        // Does nothing when already live. startStream scrolls both timelines to their end.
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
        // Leaves live mode for playback: the profile switch is hidden and an active recording
        // stopped before the layout is redone.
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
     * Sets or clears the window's full-screen flag to hide or show the status bar.
     */
    public void removeStatusBar(boolean remove) {
        if (remove) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the timeout timer, the timeline timers, a running parse and the pending fade, then
        // releases the talk recorder, the overlay service and the shutter sound; the IoT receiver
        // is unregistered after super.onDestroy.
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

        if (iotSensorReceiver != null) {
            unregisterReceiver(iotSensorReceiver);
        }
    }

    /**
     * Each resume restarts the stream: callback contexts are registered again, stream type 2
     * starts, and the 10 second timeout begins. The layout and profile list are reset, and
     * updatePrivacyMode runs 500 ms later.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if(cameraEntity.getLamp() == 1) {
            lamp_status = 1;
            btn_land_lock.setVisibility(View.VISIBLE);
        } else {
            lamp_status = 0;
            btn_land_lock.setVisibility(View.GONE);
        }

        Utility.getInstance(this).setLog("LIVEVIEW ONRESUME");

        NativeCaller.PPPPSetCallbackContext(this, 0);
        NativeCaller.PPPPSetCallbackContext(this, 1);
        NativeCaller.PPPPSetCallbackContext(this, 2);

        streamType = 2;
        NativeCaller.StartPPPPLivestream(strDID, streamType);
        Log.e("hsj test", "6");
        StartLivestream(streamType, 0x01);
        startLiveViewTimeOutTimer();
        updateSpeakerButtons();

        cameraHistoryView.onResume();
        cameraHistoryView2.onResume();

        btnLiveViewSwitch3.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_down, 0);
        profileOpenStatus = false;

        btnLiveViewSwitch4.setVisibility(View.GONE);
        btnLiveViewSwitch5.setVisibility(View.GONE);
        layout_liveswithes.setVisibility(View.GONE);

        checkConfig();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                updatePrivacyMode();
            }
        }, 500);

    }

    /**
     * Rebuilds the IoT icons. In portrait one door icon is added per linked entry, open for value
     * 0 and closed for any other value. The panel height follows the video area, and each window
     * or door icon is hidden when the camera's device name for it is empty.
     */
    private void setIotIcons(){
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
            // 16:9 of the shorter side, so a 1080 by 1920 screen gives 607, plus the control strip
            // height.
            int panelHeight = (screenWidth > screenHeight) ? screenHeight * 9/16 : screenWidth * 9/16;
            int stripHeight = getResources().getDimensionPixelOffset(R.dimen.liveview_screen_height);
            int totalheight = panelHeight + stripHeight;
            layout_iot.getLayoutParams().height = totalheight;

            int actionBar = getResources().getDimensionPixelOffset(R.dimen.actionbar_height);
            layout_iot.setPadding(0, actionBar, 0, 0);
        }
        Log.e("", "iot padding top : " + layout_iot.getPaddingTop());
        Log.e("", "iot padding top : " + layout_iot.getPaddingTop());
        Log.e("", "iot padding top : " + layout_iot.getPaddingTop());
        Log.e("", "iot padding top : " + layout_iot.getPaddingTop());
        Log.e("", "iot padding top : " + layout_iot.getPaddingTop());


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


    /**
     * Leaving the screen ends what depends on the stream: a recording is finished and sent to the
     * media scanner, the live stream and speaker stop, and active talk ends through
     * CallMicControls.
     */
    @Override
    protected void onPause() {
        super.onPause();

        Utility mUtil = Utility.getInstance(LiveViewActivity.this);
        mUtil.setLog("LIVEVIEW ON pause");

        stopLiveViewTimeOutTimer();

        // The recording is closed here directly rather than through onRec, and the controls are
        // restored at once without the cooldown.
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

        isTakeVideo = false;

        StopLivestream();

        if(isSpeakerOn)
            StopAudio();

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
     * While recording, each H.264 frame goes to the recorder at the last known size. The first
     * frame arriving 60000 ms or more after recStartTime posts message 3, which ends the
     * recording; a frame at 60500 ms is such a frame.
     */
    private void CallBack_H264Data(String DID, byte[] buf, int length, int size) {
        if(isTakeVideo && takeVideoThread != null) {
            takeVideoThread.addVideo(buf, length, nVideoWidth, nVideoHeight);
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

    /**
     * Takes each decoded frame for this camera. It posts 999 for early frames, handles seeking and
     * the seek bar during playback, watches for a new frame size after a profile switch, stores
     * the frame, serves a pending snapshot, and posts message 1 for frames with h264Data 1.
     */
    private void VideoData(String DID, byte[] videobuf, int h264Data, int len, int width, int height, int reserved1, int pFrmNo, int reserved2) {

        // Frames from other cameras are dropped; the reported DID only needs to end with strDID.
        if(!DID.endsWith(strDID))
            return;

        // Frame numbers below 2 on newer models, or below 3 on others, end the loading indicators.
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
                    // Frames more than 1.5 times fps from the target are dropped: at 20 fps the
                    // window is 30 frames, so for target 600 frames 570 to 630 are kept.
                    if (Math.abs(pFrmNo - skipFrameNumber) > (fps + (fps/2))) {
                        return;
                    }
                    skipFrameNumber = 0;
                }
                // The seek bar shows whole seconds, frame number divided by fps: frame 615 at 20
                // fps gives 30. It is not moved while the user drags it.
                if(!seekbarFromUser) {
                    int curNo = pFrmNo / fps;
                    searchSeekbar.setProgress(curNo);
                    landscapeSearchSeekbar.setProgress(curNo);
                }
            }
        }
        else {
            // After a profile switch, the first frame with a different width marks the switch as
            // done for mHandler.
            if(bChangedLiveStream == 1) {
                if(videoWidth != width) {
                    videoWidth = width;
                    videoHeight = height;
                    bChangedLiveStream = 2;
                }
            }
        }

        isH264Data = h264Data;
        videodata = videobuf;
        videoDataLen = len;

        // A frame without h264Data 1 still posts a message with what 0, which runs only the
        // progress checks at the top of handleMessage.
        Message msg = new Message();
        if (h264Data == 1) {
            nVideoWidth = width;
            nVideoHeight = height;

            if(isTakepic) {
                isTakepic = false;
                // RGB565 takes two bytes per pixel, so a 1280 by 720 frame needs 1,843,200 bytes.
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

    /**
     * Chunks are dropped unless the player is running; otherwise each is wrapped with its length
     * and start code and queued.
     */
    private void AudioData(byte[] buf, int length) {

        if(!audioPlayer.isAudioPlaying())
            return;


        CustomBufferHead head = new CustomBufferHead();
        CustomBufferData data = new CustomBufferData();
        head.length  = length;
        head.startcode =  AUDIO_BUFFER_START_CODE;
        data.head = head;
        data.data = buf;
        AudioBuffer.addData(data);
    }

    private void showProgress() {
        progressView.setVisibility(View.VISIBLE);
    }

    /**
     * INVISIBLE rather than GONE keeps the overlay's space in the layout.
     */
    private void hideProgress() {
        progressView.setVisibility(View.INVISIBLE);
    }

    /**
     * Synchronized on the activity. The queue is cleared before playback starts so stale chunks
     * are not played, and "plus" listeners get isSpeakerOn "Y".
     */
    private void StartAudio() {
        synchronized(this) {
            AudioBuffer.ClearAll();
            audioPlayer.AudioPlayStart();
            NativeCaller.PPPPStartAudio(strDID);
            isSpeakerOn = true;

            Utility.getInstance(LiveViewActivity.this).isSpearkOn = isSpeakerOn;

            Intent customIntent = new Intent("plus");
            customIntent.putExtra("isSpeakerOn", "Y");
            sendBroadcast(customIntent);
        }
    }

    /**
     * Mirror of StartAudio: stops the player, clears the queue, tells the camera and broadcasts
     * isSpeakerOn "N".
     */
    private void StopAudio() {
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

    /**
     * startstopType is set to 1 before recording starts, so the first chunk reaches the camera
     * marked as a start.
     */
    private void StartTalk() {

        if(customAudioRecorder != null) {

            startstopType = 1;
            customAudioRecorder.StartRecord();
            NativeCaller.PPPPStartTalk(strDID);
        }
    }

    /**
     * Releases the recorder; called from onDestroy.
     */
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

    /**
     * Microphone chunks from the recorder; empty ones and those arriving outside talk are dropped.
     */
    @Override
    public void AudioRecordData(byte[] data, int len) {

        if(!bAudioRecordStart || len <= 0)
            return;
        NativeCaller.PPPPTalkAudioData(strDID, data, len, startstopType);

        if(startstopType == 1) {
            startstopType = 2;
        }

    }

    /**
     * Ends talk, re-enables the plus menu, stops the stream and returns the camera with is_delete
     * false.
     */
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

        NativeCaller.StopPPPPLivestream(strDID);


        Intent data = new Intent();
        data.putExtra("camera_entity", cameraEntity);
        data.putExtra("is_delete", false);
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    /**
     * One save runs at a time; a snapshot requested while another is being written is dropped. The
     * JPEG is written on a new thread.
     */
    private void takePicture(final Bitmap bitmap) {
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
     * Plays the shutter flash and sound; the SoundPool is made on first use and kept until
     * onDestroy.
     */
    private void pictureEffect() {
        try {
                img_shutter.setVisibility(View.VISIBLE);
                img_shutter.startAnimation(anim_shutter);
                if (sound_shutter == null) {
                    sound_shutter = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
                    shutterSoundId = sound_shutter.load(getBaseContext(), R.raw.shutter, 1);
                }
                sound_shutter.play(shutterSoundId, 1f, 1f, 0, 0, 1f);

        }
        catch(Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Writes the bitmap as a JPEG at quality 100 into this camera's folder from MCFileManager,
     * named by getSnapshotTime. On success the media scan and shutter effect run on the main
     * thread. isPictSave is cleared and the stream closed in every case, and the bitmap is
     * recycled at the end.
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
                        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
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

    /**
     * Results from settings (5001), search (5002) and the file list (5003); results other than
     * RESULT_OK are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if(resultCode != RESULT_OK) return;

        switch (requestCode) {
            case 5001:
                if (intent == null) {
                    break;
                }

                // A privacy change, network error or firmware update in settings closes this
                // screen too.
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

                // Applies only when the returned camera has this camera's idx: a deletion is
                // passed to the caller and ends the screen; an edit copies the name and lamp
                // setting and sets the result.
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

                // A privacy change or a network error from the search screen closes this one.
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

    /**
     * Sends the sound alarm command with id 2002, whose response CallBack_RecvFromCamera only
     * logs.
     */
    public void onAlarm() {
        String pStr = "p2p_msg.cgi?soundalarm=0";
        byte[] data = pStr.getBytes();
        NativeCaller.PPPPSendToCamera(strDID, data, 2002);
    }

    /**
     * Sends the lamp command with callback id 2001.
     */
    public void onLamp() {
        String pStr = "p2p_msg.cgi?lamp=1";
        byte[] data = pStr.getBytes();
        NativeCaller.PPPPSendToCamera(strDID, data, 2001);
    }

    /**
     * Opens the recording search for this camera: SDCardListActivity for newer models,
     * LiveViewSearchActivity otherwise; the result arrives under 5002.
     */
    public void onSearch() {

        Intent intent;
        if(isNewModel)
            intent = new Intent(this, SDCardListActivity.class);
        else
            intent = new Intent(this, LiveViewSearchActivity.class);

        intent.putExtra("camera_entity", cameraEntity);

        startActivityForResult(intent, 5002);
    }

    public void onSearchFolder() {

        // The screen is not opened unless checkPermission passes for external storage writes.
        if(!checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, 3))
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


    /**
     * Needs CALL_PHONE, request code 2. Loads the emergency contacts saved for the current display
     * language; the floating menu is hidden while the dialog shows and started again when it
     * closes.
     */
    public void onSos() {
        if (!checkPermission("android.permission.CALL_PHONE", 2)) {
            return;
        }

        MCPreferenceManager preferenceManager = MCPreferenceManager.getInstance(LiveViewActivity.this.getApplicationContext());
        ArrayList<EmergencyCallEntity> entityArrayList = preferenceManager.loadEmergencyCallList(getResources().getConfiguration().locale.getDisplayLanguage());

        emergencyCallDialog = new EmergencyCallDialog(LiveViewActivity.this, entityArrayList, onAddEmergencyCallClickListener);
        emergencyCallDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                dialog.dismiss();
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

        // Without a card nothing happens.
        if (!CommonUtils.hasSdcard()) return;

        // Stop branch: the file is finished and scanned at once, and the record buttons stay
        // disabled for 3 seconds before the controls return.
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
            Drawable[] compoundDrawables = btnHistory.getCompoundDrawables();
            for (int i = 0; i < compoundDrawables.length; i++) {
                if (compoundDrawables[i] != null) compoundDrawables[i].setAlpha(127);
            }
            Utility.getInstance(this).isPlusOff = true;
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
                    String s = "file://" + takeVideoThread.stopThread();
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse(s)));
                    super.onPreExecute();
                }

                @Override
                protected Void doInBackground(Void... params) {
                    try {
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
                    Drawable[] compoundDrawables = btnHistory.getCompoundDrawables();
                    for (int i = 0; i < compoundDrawables.length; i++) {
                        if (compoundDrawables[i] != null) compoundDrawables[i].setAlpha(255);
                    }
                    Utility.getInstance(LiveViewActivity.this).isPlusOff = false;
                    Intent plusOffIntent = new Intent("plus");
                    plusOffIntent.putExtra("isClose", false);
                    sendBroadcast(plusOffIntent);
                    super.onPostExecute(result);
                }
            }.execute();
        } else {
            // Start branch: at least 50 MB must be free. With 4096 byte blocks and 10000 free,
            // 40,960,000 bytes is 39 after integer division by 1048576, so recording is refused.
            // path and blockSize come from onCreate.
            stat = new StatFs(path.getPath());

            availableBlocks = stat.getAvailableBlocks();
            sdAvail = formatSize(availableBlocks * blockSize);
            if (availableBlocks * blockSize / 1048576 < 50) {
                showToastLong(R.string.sd_card_size_show);
                return;
            }
            isTakeVideo = true;
            if (btnRec != null) btnRec.setEnabled(false);
            if (btn_land_mov != null) btn_land_mov.setEnabled(false);
            btn_setting.setVisibility(View.INVISIBLE);
            btnLiveViewSwitch3.setEnabled(false);
            btnLiveViewSwitch3.setTextColor(getResources().getColor(R.color.mainfont50));
            btnHistory.setTextColor(getResources().getColor(R.color.mainfont50));
            Drawable[] compoundDrawables = btnHistory.getCompoundDrawables();
            for (int i = 0; i < compoundDrawables.length; i++) {
                if (compoundDrawables[i] != null) compoundDrawables[i].setAlpha(127);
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
                    Drawable[] compoundDrawables = btnHistory.getCompoundDrawables();
                    for (int i = 0; i < compoundDrawables.length; i++) {
                        if (compoundDrawables[i] != null) compoundDrawables[i].setAlpha(127);
                    }
                    Utility.getInstance(LiveViewActivity.this).isPlusOff = true;
                    Intent intentPlusOn = new Intent("plus");
                    intentPlusOn.putExtra("isClose", true);
                    sendBroadcast(intentPlusOn);

                    int nFPS = MCApplication.getInstance().getStreamFPS(strDID, profileStatus);

                    // The recorder uses the stored frame rate for this profile, or 20 when it is
                    // outside 1 to 30. The record buttons unlock 6 seconds after the start.
                    if (nFPS <= 0 || nFPS > 30) nFPS = 20;
                    takeVideoThread = new TakeVideoThread(isH264Data, strDID, nFPS, nVideoWidth, nVideoHeight, getApplicationContext());
                    takeVideoThread.start();

                    recStartTime = System.currentTimeMillis();
                    super.onPreExecute();
                }

                @Override
                protected Void doInBackground(Void... params) {
                    try {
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

    /**
     * Formats a byte count as a readable size for the activity's locale.
     */
    private String formatSize(long size) {
        return Formatter.formatFileSize(this, size);
    }

    /**
     * Shows the edited name in the landscape label and the toolbar.
     */
    private void updateCameraName() {
        tvCameraName.setText(cameraEntity.getName());
        txt_cameraTitle.setText(cameraEntity.getName());
    }

    /**
     * Plays fadeout2 on the view and hides it when the animation ends.
     */
    private void goFadeOut(final ImageView imageView) {
        Animation pAnimation = AnimationUtils.loadAnimation(LiveViewActivity.this, R.anim.fadeout2);
        pAnimation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                imageView.setVisibility(View.GONE);
            }
        });
        imageView.startAnimation(pAnimation);
    }

    /**
     * Converts the raw response to trimmed text and forwards it to PPPPMsgHandler by msg_id, so
     * the handling runs on the main thread; a null response and ids without a branch are ignored.
     */
    public void CallBack_RecvFromCamera(String did, byte[] resp, int len, int msg_id) {
        if (resp == null)
            return;

        String from_camera = new String(resp).trim();
        Utility.getInstance(this).setLog("CallBack_RecvFromCamera LIVEVIEW msg_id ::: " + msg_id);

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

            // The privacy response is parsed here and reduced to "privacy=on" or "privacy=off";
            // one that does not parse is dropped.
            final CameraSettingEntity cameraSettingEntity = ResponseParser.parseCameraSettingResponse(from_camera);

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
            // Thumbnail replies hold the file name in the first 21 bytes and the image after it: a
            // 5021 byte reply decodes 5000 bytes from offset 21. Replies of 21 bytes or fewer are
            // dropped.
            if (len <= 21) return;
            String file = EncodingUtils.getString(resp, 0, 21, "utf-8");

            Bitmap bmp = BitmapFactory.decodeByteArray(resp, 21, len - 21);
            // The slot is refreshed only when the file is in the current list.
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
            // Same layout as the per-slot thumbnail replies.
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

    /**
     * Synchronized on the activity, the lock ParseSearchDataTask holds when it replaces the list.
     * Returns true when the file is listed, even if bmp is null and only an older bitmap stays
     * cached.
     */
    public boolean UpdateCameraImage(String fileName, Bitmap bmp) {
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

    /**
     * For this camera, param 0 posts 2006, which closes the screen with timeout_error true; other
     * params and other cameras are only logged.
     */
    private void PPPPMsgNotify(String did, int msgType, int param) {
        Log.d("liveview", "PPPPMsgNotify  did:"
                + did + " type:" + msgType + " param:" + param);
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

    /**
     * Modal "Loading..." dialog that cannot be cancelled; each call makes a new one.
     */
    public void showProgressDlg() {
        progressDlg = new ProgressDialog(LiveViewActivity.this);
        progressDlg.setMessage("Loading...");
        progressDlg.setIndeterminate(false);
        progressDlg.setCancelable(false);
        progressDlg.show();
    }

    public void hideProgressDlg() {
        if (progressDlg != null) progressDlg.dismiss();
        progressDlg = null;
    }

    /**
     * Requests the recording list with id 2005. It gives up, hiding the progress overlay and
     * clearing getSearchDataButton, when either timeline is not initialized or a parse is running;
     * otherwise both timelines are locked from refreshing first.
     */
    private void requestSearchDatas(boolean getSearchDataButton) {
        this.getSearchDataButton = getSearchDataButton;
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

        cameraHistoryView.setRefreshLock(true);
        cameraHistoryView2.setRefreshLock(true);
        String cmd = "p2p_msg.cgi?filelist=2";
        Log.d("playback", "requestSearchDatas() cmd " + cmd);
        NativeCaller.PPPPSendToCamera(strDID, cmd.getBytes(), 2005);
    }

    /**
     * Busy only while ParseSearchDataTask is in its RUNNING state; a finished task does not count.
     */
    public boolean isBusy() {
        if (parseSearchDataTask == null) return false;

        if (parseSearchDataTask.getStatus() == AsyncTask.Status.RUNNING) { // 리프레쉬 작업 중
            Log.d("historyview", "LiveViewActivity parseSearchDataTask is Busy!");
            return true;
        }

        return false;
    }

    /**
     * Entry after the given one, compared with equals; null when the list is empty, the entry is
     * last, or it is not in the list.
     */
    public SearchEntity getNextSearchEntity(SearchEntity searchEntity) {
        if (searchEntities == null || searchEntities.isEmpty()) return null;

        for (int i = 0; i < searchEntities.size(); i++) {
            if (searchEntities.get(i).equals(searchEntity)) {
                if (i == searchEntities.size() - 1) return null;
                return searchEntities.get(i + 1);
            }
        }

        return null;
    }

    /**
     * Same, matching by file name; the first entry with that name decides.
     */
    public SearchEntity getNextSearchEntity(String fileName) {
        if (searchEntities == null || searchEntities.isEmpty()) return null;

        for (int i = 0; i < searchEntities.size(); i++) {
            if (searchEntities.get(i).getFileName().equals(fileName)) {
                if (i == searchEntities.size() - 1) return null;
                return searchEntities.get(i + 1);
            }
        }

        return null;
    }

    /**
     * Entry before the given one; null when the list is empty, the entry is first, or it is
     * absent.
     */
    public SearchEntity getPreviousSearchEntity(SearchEntity searchEntity) {
        if (searchEntities == null || searchEntities.isEmpty()) return null;

        for (int i = 0; i < searchEntities.size(); i++) {
            if (searchEntities.get(i).equals(searchEntity)) {
                if (i == 0) return null;
                return searchEntities.get(i - 1);
            }
        }

        return null;
    }

    /**
     * Same, matching by file name.
     */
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


    /**
     * Runs on the Timer's thread 10 seconds after resume; if no frame has been shown by then,
     * message 2006 closes the screen.
     */
    private class LiveViewTimeOutTimerTask extends TimerTask {

        @Override
        public void run() {
            Log.d("liveview", "LiveViewTimeOutTimerTask!!!");
            if (!isOneShow) PPPPMsgHandler.sendEmptyMessage(2006);
        }
    }

    /**
     * Plays a stored file from an offset in seconds, sent with id 2003: file "a.h264" at 30 gives
     * "livestream.cgi?streamid=4&filename=rec/a.h264&offset=30". The minus and plus buttons are
     * hidden while playing.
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
     * streamid=6 pauses; the play buttons are deselected and the minus and plus buttons shown
     * again.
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
     * streamid=7 resumes; the inverse of PlaybackPause on the controls.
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
     * streamid=5 stops playback without touching the buttons or isPlaying; PlaybackStop2 also
     * resets them.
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
     * Enables previous; next is disabled only at the last position after an end dialog was
     * dismissed.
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
     * Empties both seek bars and clears fps and skipFrameNumber before the next file.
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
     * Sets both bars to the file's duration in seconds.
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
     * Moves to the previous recording unless the progress overlay shows. At position 0 the start
     * dialog appears. If the previous entry's minutes field is earlier, the timeline scrolls there
     * with prevClick set and its listener plays it; otherwise it plays directly. The position
     * drops before the null checks.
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
        if(prevEntity == null) {
            alertShow(getResources().getString(R.string.fail_search_file));
            return;
        }
        DateTime prevTime = new DateTime(prevEntity.getDate());
        DateTime currentTime = new DateTime(currentSearchEntity.getDate());
        Period diff = new Period(currentTime,prevTime);

        Log.d("1208","diff min : "+diff.getMinutes());
        currentSearchEntity = prevEntity;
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
     * Mirror of onSearchPrevious, resetting the seek bars first: at the last position the end
     * dialog appears, a later minute scrolls the timeline, and the same minute plays directly with
     * thumbnailBreakStatus cleared.
     */
    private void onSearchNext(){
        if(progressView.getVisibility() == View.VISIBLE) return;

        initSeekbar();
        if(currentItemPosition >= searchEntities.size() - 1){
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
     * currentSearchEntity must be set. Starts the file from the beginning, shows loading, and
     * labels it with the time parsed from its name, or blank text if that fails; the zoom is
     * reset.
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
     * Stops playback; the play buttons stay selected and isPlaying is cleared.
     */
    private void onSearchStop(){

        btnSearchPlay.setSelected(true);
        btnLandscapeSearchPlay.setSelected(true);
        btnSearchPrevious_minus.setVisibility(View.INVISIBLE);
        btnSearchNext_plus.setVisibility(View.INVISIBLE);

        isPlaying = false;
        PlaybackStop();
    }

    /**
     * Both speaker buttons follow the static isSpeakerOn.
     */
    private void updateSpeakerButtons() {
        if (btnSearchSpeaker != null) btnSearchSpeaker.setSelected(isSpeakerOn);
        if (btnLandscapeSearchSpeaker != null) btnLandscapeSearchSpeaker.setSelected(isSpeakerOn);
    }

    /**
     * Any earlier timer is cancelled first, so at most one timeout is pending.
     */
    private void startLiveViewTimeOutTimer() {
        Log.d("liveview", "startLiveViewTimeOutTimer()..........");
        stopLiveViewTimeOutTimer();
        liveViewTimeOutTimer = new Timer();
        TimerTask task = new LiveViewTimeOutTimerTask();
        liveViewTimeOutTimer.schedule(task, 10000);
    }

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
     * Finishes an active recording: the file is scanned at once and the controls return after 100
     * ms, the plus menu being closed by broadcast meanwhile.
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
        Drawable[] compoundDrawables = btnHistory.getCompoundDrawables();
        for (int i = 0; i < compoundDrawables.length; i++) {
            if (compoundDrawables[i] != null) {
                compoundDrawables[i].setAlpha(255);
            }
        }

        Utility.getInstance(this).isPlusOff = true;
        Intent intent = new Intent("plus");
        intent.putExtra("isClose", true);
        sendBroadcast(intent);

        new AsyncTask<Void, Void, Void>() {

            @Override
            protected void onPreExecute() {
                showToast(getResources().getString(R.string.rec_stop));
                String strTakeVideoFileName = "file://"+ takeVideoThread.stopThread();
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse(strTakeVideoFileName)));
                super.onPreExecute();
            }

            @Override
            protected Void doInBackground(Void... params) {

                try {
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
                Drawable[] compoundDrawables = btnHistory.getCompoundDrawables();
                for (int i = 0; i < compoundDrawables.length; i++) {
                    if (compoundDrawables[i] != null) {
                        compoundDrawables[i].setAlpha(255);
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

    /**
     * With saveTime 0, a time of 300 gives true and 250 gives false.
     */
    public boolean checkTime(long time) {
        long capture = time - this.saveTime;
        if (capture > this.skipTime) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Clears the zoom window and step counters; defaultZoomCall lets mHandler apply the reset with
     * the next frame.
     */
    private void defaultZoom(){
        myRender.defaultZoomCall = true;
        myRender.zoomWidth = 0;
        myRender.zoomHeight = 0;
        myRender.zoomLeft = 0;
        myRender.zoomUp = 0;
        zoom = false;
        zoomStatNum = 0;
        moveTopStatNum = 0;
        moveleftStatNum = 0;
        moveBottomStatNum = 0;
        moveRightStatNum = 0;
    }

    /**
     * Handles touches on the content area while maximizeStat is set: a pinch zooms in steps, a
     * drag pans while zoomed, a double tap resets the zoom, and a plain tap toggles the landscape
     * overlays.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
                Log.e("tap", "ACTION_DOWN");
                saveTime = 0;
                if (this.maximizeStat) {
                    if (zoom) {
                        mSurfaceSizes.dx = event.getX();
                        mSurfaceSizes.dy = event.getY();
                        move = true;
                    }
                    pointer1 = true;
                    dx = event.getX();
                    diff_time = System.currentTimeMillis() - lastTapUpTime;
                    if (moving) {
                        moving = false;
                    } else {
                        // A second touch-down within 500 ms of the last lift resets a zoomed view.
                        if (500 > diff_time) {
                            if (zoom) {
                                defaultZoom();
                            }
                            oneTouch = true;
                        }
                    }
                    // Returning true on ACTION_DOWN keeps the rest of the gesture coming to this
                    // listener.
                    return true;
                }
                break;
            case MotionEvent.ACTION_POINTER_1_DOWN:
                if (this.maximizeStat) {
                    pointer1 = true;
                    if (pointer1 && pointer2) {
                        doubleTapStat = true;
                        pinchOn = true;
                        move = false;
                        newDist = spacing(event);
                        oldDist = spacing(event);
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_1_UP:
                Log.e("tap", "ACTION_POINTER_1_UP");
                if (this.maximizeStat) {
                    pointer1 = false;
                    pinchOn = false;
                }
                break;
            case MotionEvent.ACTION_POINTER_2_DOWN:
                if (this.maximizeStat) {
                    pointer2 = true;
                    if (pointer1 && pointer2) {
                        doubleTapStat = true;
                        pinchOn = true;
                        move = false;
                        newDist = spacing(event);
                        oldDist = spacing(event);
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_2_UP:
                Log.e("tap", "ACTION_POINTER_2_UP");
                if (this.maximizeStat) {
                    pointer2 = false;
                    pinchOn = false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (this.maximizeStat) {
                    if (pinchOn) {
                        hideAnimLayout();
                        try {
                            newDist = spacing(event);
                        } catch (IllegalArgumentException i) {
                            i.printStackTrace();
                        }
                        // Zoom in: each step widens the window by 128 by 72 and shifts it left and
                        // up by half that. Steps stop when zoomStatNum times 72 reaches half the
                        // screen width, using three quarters of it in portrait, so a 1080 pixel
                        // portrait width allows 10 steps and a 1920 landscape width 14.
                        if ((newDist - oldDist) > 20) {
                            float calcV = zoomStatNum * zoomLevel_y;
                            if (myRender.ORIENTATION_PORTRAIT) {
                                if (calcV * 3 / 4 < (screenWidth * .5)) {
                                    oldDist = newDist;
                                    myRender.zoomWidth = (int) (myRender.zoomWidth + zoomLevel_x);
                                    myRender.zoomHeight = (int) (myRender.zoomHeight + zoomLevel_y);
                                    myRender.zoomLeft = (int) (myRender.zoomLeft - zoomLevel_x / 2);
                                    myRender.zoomUp = (int) (myRender.zoomUp - zoomLevel_y / 2);
                                    zoomStatNum++;
                                    zoom = true;
                                }
                            } else {
                                if (calcV < (screenWidth * .5)) {
                                    oldDist = newDist;
                                    myRender.zoomWidth = (int) (myRender.zoomWidth + zoomLevel_x);
                                    myRender.zoomHeight = (int) (myRender.zoomHeight + zoomLevel_y);
                                    myRender.zoomLeft = (int) (myRender.zoomLeft - zoomLevel_x / 2);
                                    myRender.zoomUp = (int) (myRender.zoomUp - zoomLevel_y / 2);
                                    zoomStatNum++;
                                    zoom = true;
                                }
                            }
                        } else if ((oldDist - newDist) > 20) {
                            // Zoom out: at zero steps everything resets. Otherwise a window panned
                            // fully to one side is first moved back half a step, then shrunk by
                            // one step.
                            if (zoomStatNum <= 0) {
                                myRender.zoomWidth = 0;
                                myRender.zoomHeight = 0;
                                myRender.zoomLeft = 0;
                                myRender.zoomUp = 0;
                                zoomStatNum = 0;
                                moveTopStatNum = 0;
                                moveleftStatNum = 0;
                                moveBottomStatNum = 0;
                                moveRightStatNum = 0;
                                zoom = false;
                            } else {
                                if (moveleftStatNum == zoomStatNum) {
                                    myRender.zoomLeft = (int) (myRender.zoomLeft - zoomLevel_x / 2);
                                    moveRightStatNum++;
                                    moveleftStatNum--;
                                }
                                if (moveRightStatNum == zoomStatNum) {
                                    myRender.zoomLeft = (int) (myRender.zoomLeft + zoomLevel_x / 2);
                                    moveRightStatNum--;
                                    moveleftStatNum++;
                                }
                                if (moveTopStatNum == zoomStatNum) {
                                    myRender.zoomUp = (int) (myRender.zoomUp + zoomLevel_y / 2);
                                    moveBottomStatNum++;
                                    moveTopStatNum--;
                                }
                                if (moveBottomStatNum == zoomStatNum) {
                                    myRender.zoomUp = (int) (myRender.zoomUp - zoomLevel_y / 2);
                                    moveBottomStatNum--;
                                    moveTopStatNum++;
                                }
                                myRender.zoomWidth = (int) (myRender.zoomWidth - zoomLevel_x);
                                myRender.zoomHeight = (int) (myRender.zoomHeight - zoomLevel_y);
                                myRender.zoomLeft = (int) (myRender.zoomLeft + zoomLevel_x / 2);
                                myRender.zoomUp = (int) (myRender.zoomUp + zoomLevel_y / 2);
                                zoomStatNum--;
                            }
                            oldDist = newDist;
                        }
                        myRender.changeMoveStatus();
                    } else {
                        if (this.maximizeStat) {
                            // Pan: a drag more than two steps from the touch-down point, 256
                            // pixels across or 144 down, shifts the window half a step that way
                            // unless that side's counter has reached zoomStatNum. The reference
                            // point stays fixed, so further movement keeps shifting on each event.
                            if (move) {
                                if (zoom) {
                                    float x = event.getX();
                                    float y = event.getY();
                                    if ((mSurfaceSizes.dx - x) > zoomLevel_x * 2) {
                                        if (moveRightStatNum != zoomStatNum) {
                                            myRender.zoomLeft = (int) (myRender.zoomLeft - zoomLevel_x / 2);
                                            moveRightStatNum++;
                                            moveleftStatNum--;
                                        }
                                        moving = true;
                                        hideAnimLayout();
                                    }
                                    if ((x - mSurfaceSizes.dx) > zoomLevel_x * 2) {
                                        if (moveleftStatNum != zoomStatNum) {
                                            myRender.zoomLeft = (int) (myRender.zoomLeft + zoomLevel_x / 2);
                                            moveRightStatNum--;
                                            moveleftStatNum++;
                                        }
                                        moving = true;
                                        hideAnimLayout();
                                    }
                                    if ((mSurfaceSizes.dy - y) > zoomLevel_y * 2) {
                                        if (moveBottomStatNum != zoomStatNum) {
                                            myRender.zoomUp = (int) (myRender.zoomUp + zoomLevel_y / 2);
                                            moveBottomStatNum++;
                                            moveTopStatNum--;
                                        }
                                        moving = true;
                                        hideAnimLayout();
                                    }
                                    if ((y - mSurfaceSizes.dy) > zoomLevel_y * 2) {
                                        if (moveTopStatNum != zoomStatNum) {
                                            myRender.zoomUp = (int) (myRender.zoomUp - zoomLevel_y / 2);
                                            moveBottomStatNum--;
                                            moveTopStatNum++;
                                        }
                                        moving = true;
                                        hideAnimLayout();
                                    }
                                    myRender.changeMoveStatus();
                                }
                            }
                        }
                    }
                }
                break;

            case MotionEvent.ACTION_UP:
                Log.e("tap", "ACTION_UP");
                // Lifting a finger closes the profile list.
                if (profileOpenStatus) {
                    btnLiveViewSwitch3.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_down, 0);
                    profileOpenStatus = false;
                    btnLiveViewSwitch4.setVisibility(View.GONE);
                    btnLiveViewSwitch5.setVisibility(View.GONE);
                    layout_liveswithes.setVisibility(View.GONE);
                }
                pointer1 = false;
                // A gesture that used two fingers ends here without toggling overlays.
                if (doubleTapStat) {
                    doubleTapStat = false;
                    break;
                }
                // A tap without panning toggles the landscape overlays.
                if (!moving) {
                    if (isLandscape()) {
                        if (landscapeStatusbarLayout.getVisibility() == View.GONE) {
                            showAnimLayout();
                        } else {
                            hideAnimLayout();
                        }
                    }
                }
                if (this.maximizeStat) {
                    if (oneTouch) {
                        oneTouch = false;
                        lastTapUpTime = -500;
                    } else {
                        lastTapUpTime = System.currentTimeMillis();
                    }
                } else {
                    if (oneTouch) {
                        oneTouch = false;
                        lastTapUpTime = -500;
                    } else {
                        lastTapUpTime = System.currentTimeMillis();
                    }
                }
                break;
        }
        return false;
    }

    /**
     * Distance between the first two pointers: (0, 0) and (30, 40) are 50 apart.
     */
    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }


    private void updatePrivacyMode() {
    }

    private void updatePrivacyMode2() {
    }

    public void CallBack_Snapshot(String did, byte[] bImage, int length) {
    }

    /**
     * Two-page adapter; creating a page posts 12345 to PPPPMsgHandler and refreshes the speaker
     * buttons.
     */
    private class ControlPagerAdapter extends PagerAdapter {
        private LayoutInflater layoutInflater;

        public ControlPagerAdapter(Context context){
            layoutInflater = LayoutInflater.from(context);

        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            PPPPMsgHandler.sendEmptyMessage(12345 );
            updateSpeakerButtons();

            return null;

        }



        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View)object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }

        @Override
        public int getCount() { return 2; }

    }

    /**
     * Landscape twin of ControlPagerAdapter with the same behavior.
     */
    private class ControlLandscapePagerAdapter extends PagerAdapter {
        private LayoutInflater layoutInflater;

        public ControlLandscapePagerAdapter(Context context){
            layoutInflater = LayoutInflater.from(context);

        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            PPPPMsgHandler.sendEmptyMessage(12345 );
            updateSpeakerButtons();
            return null;


        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View)object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }

        @Override
        public int getCount() { return 2; }


    }

    public void CallBack_PlayBackEvent(String did, String callId, String type, String status, int state) {

    }


    public void CallBack_PlayFileInfo(String did, String callId, String fileName, String inf, int param1, int param,int param3,int param2, int param4) {

    }

    /**
     * Parses the recording list off the main thread and binds it to both timelines on the main
     * thread, with the DID for newer models and null otherwise. After the timelines refresh, they
     * are scrolled 500 ms later.
     */
    public class ParseSearchDataTask extends AsyncTask<String, Void, Boolean> {
        private ArrayList<SearchEntity> parsedEntities;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.d("historyview", "ParseSearchDataTask onPreExecute.");
            cameraHistoryCenterLineView.setVisibility(View.INVISIBLE);
            ivCameraHistoryLoading.setVisibility(View.VISIBLE);
            cameraHistoryLoadingAnimation.start();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            Log.d("historyview", "ParseSearchDataTask doInBackground...");
            ArrayList<SearchEntity> list = new ArrayList<>();
            // A failed parse leaves parsedEntities unset and returns false.
            if (ResponseParser.parseSearch24Response(params[0], list)) {
                parsedEntities = list;
                return true;
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (result) {
                synchronized (LiveViewActivity.this) {
                    // The old list object is emptied under the activity lock, which
                    // UpdateCameraImage also takes, before the parsed list replaces it.
                    searchEntities.removeAll(searchEntities);
                    searchEntities = parsedEntities;
                    if (isNewModel) {
                        cameraHistoryView.setDataBinding(searchEntities, strDID);
                        cameraHistoryView2.setDataBinding(searchEntities, strDID);
                    } else {
                        cameraHistoryView.setDataBinding(searchEntities, null);
                        cameraHistoryView2.setDataBinding(searchEntities, null);
                    }
                }
                Log.d("historyview", "ParseSearchDataTask success!!!");
            } else {
                // On failure both timelines are bound to a new empty list.
                synchronized (LiveViewActivity.this) {
                    searchEntities = new ArrayList<>();
                }
                cameraHistoryView.setDataBinding(searchEntities, null);
                cameraHistoryView2.setDataBinding(searchEntities, null);
                Log.d("historyview", "ParseSearchDataTask failed!!!");
            }
            cameraHistoryLoadingAnimation.stop();
            ivCameraHistoryLoading.setVisibility(View.GONE);
            cameraHistoryCenterLineView.setVisibility(View.VISIBLE);
            Log.d("historyview", "ParseSearchDataTask setRefresh() \ud638\ucd9c\ud568");
            cameraHistoryView.setRefresh();
            cameraHistoryView2.setRefresh();
            // The selected time label follows whichever timeline is visible.
            if (cameraHistoryView2.getVisibility() == View.VISIBLE) {
                String formatDateTime = DateUtils.getFormatDateTime(cameraHistoryView2.getCurrentDateTime().toDate());
                tvSelectedSearchTime.setText(formatDateTime);
            } else {
                String formatDateTime = DateUtils.getFormatDateTime(cameraHistoryView.getCurrentDateTime().toDate());
                tvSelectedSearchTime.setText(formatDateTime);
            }
            // Scroll to the current entry, or else near the latest one, once the views are refreshed.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (currentSearchEntity != null) {
                        cameraHistoryView.setScrollPositionWithDate(new DateTime(currentSearchEntity.getDate()));
                        cameraHistoryView2.setScrollPositionWithDate(new DateTime(currentSearchEntity.getDate()));
                    } else if (searchEntities != null && searchEntities.size() > 0) {
                        Log.e("searchEntities", "searchEntities size : " + searchEntities.size());
                        SearchEntity entity;
                        // With no current recording: one or two entries pick the first, more pick
                        // the third from last, so ten entries pick index 7.
                        if (searchEntities.size() < 3) {
                            entity = searchEntities.get(0);
                        } else {
                            entity = searchEntities.get(searchEntities.size() - 3);
                        }
                        cameraHistoryView.setScrollPositionWithDate(new DateTime(entity.getDate()));
                        cameraHistoryView2.setScrollPositionWithDate(new DateTime(entity.getDate()));
                    }
                }
            }, 500L);
        }
    }

}
