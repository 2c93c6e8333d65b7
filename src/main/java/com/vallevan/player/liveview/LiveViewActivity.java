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

/**
 * This activity shows a camera's live stream and its recorded history. It also receives audio
 * recorder results and handles touches on its views.
 */
public class LiveViewActivity extends Activity implements CustomAudioRecorder.AudioRecordResult, View.OnTouchListener
{
    private static final int AUDIO_BUFFER_START_CODE = 0x00ff00ff;
    private static final int VIEWER_TYPE_LIVE = 0;
    private static final int VIEWER_TYPE_VIDEO = 1;
    public static final String CAMERA_LIST_NAME = "camera_list";
    public static final String IOT_LIST_NAME = "iot_list";

    // touch modes
    static final int NONE = 0;
    static final int DRAG = 1;
    static final int ZOOM = 2;

    private CameraEntity cameraEntity;
	DateTime currentDateTime;
	private Drawable centerDrawalbe;

    private SoundPool sound_shutter;
    private int sound_correct;

    boolean isFirstView = true;
    private boolean isView = false;

    private ArrayList<SearchEntity> searchEntities = new ArrayList<>();
    private ParseSearchDataTask parseSearchDataTask;

    private Button btnSearchSpeaker;
    private ImageButton btnSearchPrevious_minus, btnSearchPrevious, btnSearchPlay, btnSearchNext, btnSearchNext_plus;
    private RelativeLayout toolbar, layout_210_thumbs, searchControlLayout, cameraHistoryLayout, controlLayout, contentLayout;
    private TextView tvCameraName, toolbarTvTitle, tvSelectedSearchTime, tvFileName210, tvFileName;
    private SearchEntity currentSearchEntity;
    private StreamingEntity currentStreamingEntity;
    
    private CameraHistoryView cameraHistoryView;
    private CameraHistoryView2 cameraHistoryView2;
    private Button btnLiveViewSwitch3, btnLiveViewSwitch4, btnLiveViewSwitch5;
    private Button btnHistory;
    private CameraHistoryDecorationView cameraHistoryCenterLineView;
    
    Dialog alertDialog, showSearchDataEmptyDialog, showAddDialog, alertScrollStartDialog, alertScrollEndDialog;
    
    private int currentItemPosition = 0; 
    private int fps = 0;
    
    private int skipFrameNumber = 0; 
    
    private boolean connect = false;
    private boolean prevClick = false;
    private boolean thumbnailBreakStatus = true;

    /**
     * The five timeline file names start as empty strings rather than null, so they can be
     * compared or concatenated before any file is known.
     */
    private String strTimelineCenterFileName = "";
    private String strTimelineLeft1FileName = "";
    private String strTimelineLeft2FileName = "";
    private String strTimelineRight1FileName = "";
    private String strTimelineRight2FileName = "";

    private AnimationDrawable cameraHistoryLoadingAnimation;

    private long recStartTime = 0;
    
    private Timer liveViewTimeOutTimer;
    /**
     * This value is in milliseconds: 60000 ms is one minute.
     */
    private long recTime = 60000;
	private Date touchDownDate = null;
	private boolean isHistorybarMove = false;
	private boolean isNewModel = false;
	int iot_list_page_indicator_margin = 0;
	private boolean serviceWillBeDismissed = false;
	private boolean seekbarFromUser;
	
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
	 */
	private static boolean isSpeakerOn = false;
	
	public static int OVERLAY_PERMISSION_REQ_CODE = 1234;
	Intent overlayIntent;

    public ProgressDialog progressDlg;
	
	private EmergencyCallDialog emergencyCallDialog;

	private Animation anim_shutter;
	
    private RelativeLayout landscapeMenuLayout;
    private RelativeLayout landscapeStatusbarLayout;
    private Button btnLandscapeSearchSpeaker;
    private ImageButton btnLandscapeSearchPrevious, btnLandscapeSearchPlay, btnLandscapeSearchNext;
    private RelativeLayout landscapeSearchBottomLayout;
    private Handler landscapeAnimHandler;
    private Runnable landscapeAnimRunnable;
    
    private SeekBar landscapeSearchSeekbar;
    private boolean liveViewMode = true;
    private boolean isPlaying = false;
    
    private float offsetX , offsetY;
    private float X;
    private float Y;

    private LinearLayout searchSeekbarLayout;
    private SeekBar searchSeekbar;
    
    private ImageView ivMainLock;
    private LinearLayout ivLoadingView;
    private int frame;
    private Bitmap mBmp;

    private com.oguzdev.circularfloatingactionmenu.library.FloatingActionButton rightLowerButton;
    private FloatingActionMenu rightLowerMenu;
    private com.oguzdev.circularfloatingactionmenu.library.FloatingActionButton topCenterButton;
    private FloatingActionMenu topCenterMenu;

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
				
				// With no IOT entities loaded, the broadcast is dropped and setIotIcons is not
				// called.
				if ( iotEntities != null && iotEntities.size() > 0) {
					
					// The loop does not stop at the first match, so every entry with the same MAC
					// gets the update. The icons are redrawn once, after all matches.
					for (int i = 0; i < iotEntities.size(); i++) {
						
						IOTEntity iotEntity = iotEntities.get(i);
						
						String db_mac_str = iotEntity.getIotMac();
						// Every broadcast must carry "mac", or this equals call throws on a null
						// receiver. "value" and "battery" must be decimal integer strings, or
						// Integer.parseInt throws NumberFormatException and the receiver stops
						// before redrawing the icons.
						if ( mac_str.equals(db_mac_str)) {
							
							iotEntity.setIotValue(Integer.parseInt(iot_value_str));
							iotEntity.setIotBattery(Integer.parseInt(iot_battery_str));
							iotEntity.setIotLastUpdateTime(last_update_time_str);
						}
					}
					
					setIotIcons();
				
				}
			}
			
		}
	};

	
		Animation move_up;
		Animation move_down;

		com.github.clans.fab.FloatingActionButton btn_land_memory, btn_land_sos, btn_land_lock,
		btn_land_emergency, btn_land_volume, btn_land_folder;
		FloatingActionMenu2 menuYellow;

		RelativeLayout layout_main_float_bg;

	    /**
	     * Handles the landscape floating buttons. A click on any other id only runs the helper
	     * call.
	     */
	    View.OnClickListener actionButtonListener = new View.OnClickListener() {
	    @Override
		public void onClick(View v) 
	    {
			// This runs for every click, including ids that no case below matches.
			LandscapeAnimaionHelper();
	        switch (v.getId()) 
	        {
			case R.id.fab12:
			{
				// setSpeaker runs before the icon is picked, so isSpearkOn already holds the new
				// state. volume_bt means on and volume_bt_01 means off.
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

	private ImageButton btnMic = null;
	    private ImageButton btnCapture = null;
	    private ImageButton btnRec = null;
	    private MicCirclePressView view_mic_circle = null;
	    private MicCirclePressView view_mic_circle_land = null;

	    private boolean profileOpenStatus = false;
	    private int profileStatus = 2;
	        
	    private SurfaceView playSurface = null;	    	   
	    private SurfaceHolder playHolder = null;
	    private MyRender myRender = null;
	    private GLSurfaceView myGlSurfaceView = null;
	    private byte[] videodata = null;
	    private int videoDataLen = 0;
	    private int nVideoWidth = 0;
	    private int nVideoHeight = 0;
	    private boolean isH264 = false;
	    private int isH264Data = 0;
	    private int bChangedLiveStream = 0;
	    private int videoWidth = 0;
	    private int videoHeight = 0;

	    private ImageView ivCameraHistoryLoading;
	    
	    private boolean isPictSave = false;
	    private View progressView = null;
	    private boolean bProgress = true;
	    private boolean isOneShow = false;
	        
	    private surfaceCallback videoCallback = new surfaceCallback();	    
	    private String strDID = null;
	    private String strUser = null;
	    private String strPwd = null;
	    private int streamType = 3;
	    private CustomBuffer AudioBuffer = null;
	    private AudioPlayer audioPlayer = null;
	    private boolean bAudioStart = false;	    
	    private CustomAudioRecorder customAudioRecorder = null;
	    private boolean bAudioRecordStart = false;
	    private boolean isTakepic = false;	    
	    private boolean isMicOn = false;
	        
	    private File path = null;
	    private String status = null;
	    private String sdSize = null;
	    private String sdAvail = null;
	    private StatFs stat;
	    private long totalBlocks , availableBlocks;
	    private long blockSize;
	        
	    private TakeVideoThread takeVideoThread = null;	        

        private LinearLayout bottomLayout;

	    
	    private boolean isPlaybackStopMode = false;
	    
	    private boolean requestPrivacy = false;

	    private boolean isTakeVideo = false;
	    private int startstopType = 0;  
	    private boolean isPrevSpeakerOn = false;
	    
	    private RelativeLayout layout_history;
	    private TextView txt_cameraTitle;
	    private ImageButton btn_setting, btn_land_camera, btn_land_mic, btn_land_mov;	
	    
	    
		private RelativeLayout layout_iot;
		private ArrayList<IOTEntity> iotEntities = new ArrayList<>();
		LinearLayout.LayoutParams iot_list_page_indicator_lp;
		
		private LinearLayout layout_iot_door;
		private ImageView img_door, img_window1, img_window2, img_iot_large;
		
		private ImageButton btnHistoryClose, btnHistorySelect;

		private int screenHeight;
		private int screenWidth;
		private LinearLayout layout_liveswithes;
		private int posX1 = 0;
		private int posX2 = 0;
		private int posY1 = 0;
		private int posY2 = 0;
		/**
		 * Holds one of NONE, DRAG or ZOOM and starts at NONE.
		 */
		int mode = NONE;
		
		private ImageView img_shutter;

    private View.OnTouchListener searchLayoutTouchListener = new View.OnTouchListener() {
    	@Override
    	public boolean onTouch(View view, MotionEvent motionEvent) {
    		// a tap brings the hidden playback seek bar back, then fades it out again
    		if ( motionEvent.getAction() == MotionEvent.ACTION_UP && searchSeekbarLayout.getVisibility() != View.VISIBLE ) {
    			searchSeekbarLayout.setVisibility(View.VISIBLE);
    			searchSeekbarLayout.setAlpha(1.0f);
    			searchAniFadeout();
    		}
    		// The listener returns true for every event, including ACTION_DOWN. Without that, the
    		// view would not be sent the later ACTION_UP that shows the seek bar.
    		return true;
    	}
    };
	    
    private CameraHistoryView.OnOverScrollListener cameraHistoryOverScrollListener = new CameraHistoryView.OnOverScrollListener() {
    	@Override
    	public void onOverScroll() {
			Log.d("historyview3", "liveview onOverScroll");
			// The listener is cleared before the alert is shown, so repeated over-scroll callbacks
			// raise only one add alert. It has to be registered again to fire again.
			cameraHistoryView.setOnOverScrollListener(null);
    		showAddAlert();    		
    	}
    };
    
    private CameraHistoryView2.OnOverScrollListener cameraHistoryOverScrollListener2 = new CameraHistoryView2.OnOverScrollListener() {
    	@Override
    	public void onOverScroll() {
			Log.d("historyview3", "liveview onOverScroll");
			// Same one-shot rule as the first history view: unregister first, then show the alert.
			cameraHistoryView2.setOnOverScrollListener(null);
    		showAddAlert();
    	}
    };

    public int lamp_status = 0;

	long startMic = 0;
	/**
	 * This value is in milliseconds: 1000 ms is one second.
	 */
	long micSec = 1000;
	boolean isMicClick = false;
	boolean isTimelineTouch = false;

	boolean permisionChecking = false;
	
	// newer models toggle the mic on release, older ones talk only while the button is held
	private View.OnTouchListener micButtonTouchListener = new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View view, MotionEvent motionEvent) {
			// While a permission request is pending, every touch is ignored until
			// permisionChecking is reset.
			if ( permisionChecking) return false;

			if ( checkPermisstion(Manifest.permission.RECORD_AUDIO, 1) ) {
				if ( isNewModel ) {
					if ( motionEvent.getAction() == MotionEvent.ACTION_UP ) {
						
						// Newer models flip the mic state on each release. ACTION_DOWN does
						// nothing, so one tap turns the mic on and the next tap turns it off.
						isMicClick = !isMicClick;
						CallMicControls();
					}
				} else {
					// Older models are push-to-talk: the mic is on from ACTION_DOWN until
					// ACTION_UP.
					if ( motionEvent.getAction() == MotionEvent.ACTION_DOWN ) {
						isMicClick = true;
						CallMicControls();
					} else if ( motionEvent.getAction() == MotionEvent.ACTION_UP ) {
						isMicClick = false;
						CallMicControls();
					}
				}
				
				
			} else {
				permisionChecking = true;
			}
			
			
			// Returning false leaves the event unconsumed, so the button's own press and click
			// handling still runs.
			return false;
		}
		
    };

}
