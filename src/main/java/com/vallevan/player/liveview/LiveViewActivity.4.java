package com.vallevan.player.liveview;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import com.vallevan.player.MCApplication;
import com.vallevan.player.R;
import com.vallevan.player.common.CommonUtils;
import com.vallevan.player.models.CameraEntity;
import com.vallevan.player.models.IOTEntity;
import com.vallevan.player.models.SearchEntity;
import com.vallevan.utils.Utility;
import com.vallevan.widget.MicCirclePressView;
import com.vallevan.widget.SystemOverlayMenuService;
import com.github.clans.fab.FloatingActionMenu2;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import object.p2pipcam.nativecaller.NativeCaller;
import object.p2pipcam.utils.AudioPlayer;
import object.p2pipcam.utils.CustomAudioRecorder;
import object.p2pipcam.utils.CustomBuffer;

/**
 * Live view screen for one camera. Video goes to a GL surface, and the activity also receives
 * microphone recording results and touch events.
 */
public class LiveViewActivity extends Activity implements CustomAudioRecorder.AudioRecordResult, View.OnTouchListener {
	/**
	 * Static, so the speaker state outlives this activity and carries into the next instance.
	 * onCreate copies it into Utility.
	 */
	private static boolean isSpeakerOn = false;

	private CameraEntity cameraEntity;
	private ArrayList<IOTEntity> iotEntities = new ArrayList<IOTEntity>();

	private ImageButton btnMic = null;
	private ImageButton btnCapture = null;
	private ImageButton btnRec = null;

	private MicCirclePressView view_mic_circle = null;
	private MicCirclePressView view_mic_circle_land = null;

	private Drawable centerDrawalbe;

	private SurfaceView playSurface = null;
	private SurfaceHolder playHolder = null;
	private MyRender myRender = null;
	private GLSurfaceView myGlSurfaceView = null;

	private Point getDisplaySize() {
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		return size;
	}

	private View progressView = null;

	private surfaceCallback videoCallback = new surfaceCallback();

	private String strDID = null;

	private CustomBuffer AudioBuffer = null;
	private AudioPlayer audioPlayer = null;
	private CustomAudioRecorder customAudioRecorder = null;

	private boolean isTakepic = false;

	private File path = null;
	private StatFs stat = null;
	private long blockSize;
	private long totalBlocks;
	private long availableBlocks;
	private String status = null;

	private String sdSize = null;
	private String sdAvail = null;
	private int screenWidth;
	private int screenHeight;

	private SearchEntity currentSearchEntity;
	private int currentItemPosition = 0;
	private boolean isNewModel = false;
	private boolean isView = false;
	private RelativeLayout layout_210_thumbs;
	private RelativeLayout layout_history;
	private Animation anim_shutter;
	private ImageView img_shutter;

	/**
	 * Fades out the ImageView carried in msg.obj. A null message or a null obj is ignored.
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

	private boolean getSearchDataButton = false;

	public ViewSizes mSurfaceSizes = new ViewSizes();
	public boolean pointer1 = false;
	public boolean pointer2 = false;
	public boolean doubleTapStat = false;
	public boolean pinchOn = false;
	public boolean maximizeStat = true;
	public boolean zoom = false;
	public boolean move = false;
	public boolean moving = false;
	public long diff_time = 0L;
	public long ffmpeg_downcick_time = 0L;
	public float dx = 0.0F;
	public float dy = 0.0F;
	public boolean oneTouch = false;
	public float oldDist = 1.0F;
	public float newDist = 1.0F;
	/**
	 * The default zoom extents keep a 16:9 ratio (128 / 72 = 16 / 9), the same ratio the surface
	 * is laid out with.
	 */
	public float zoomLevel_x = 128.0F;
	public float zoomLevel_y = 72.0F;
	public int zoomStatNum = 0;
	public int moveleftStatNum = 0;
	public int moveRightStatNum = 0;
	public int moveTopStatNum = 0;
	public int moveBottomStatNum = 0;
	long saveTime = 0L;
	long skipTime = 250L;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_liveview);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		Utility utility = Utility.getInstance(LiveViewActivity.this);
		utility.liveViewActivity = LiveViewActivity.this;
		utility.isSpearkOn = isSpeakerOn;

		ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

		Intent intent = getIntent();
		cameraEntity = intent.getParcelableExtra("camera_entity");
		ArrayList<IOTEntity> iotList = intent.getParcelableArrayListExtra("iot_list");

		// The "camera_entity" extra is required. Without it, getDid throws before any layout is
		// set up.
		strDID = cameraEntity.getDid();
		String model = cameraEntity.getModel();

		// Keeps only IoT entries linked to this camera. The link goes through String.valueOf, so a
		// null link becomes "null" and never matches a real idx.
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

		// Any model name containing "h210", in any letter case, sets isNewModel.
		if (model.toLowerCase(Locale.getDefault()).contains("h210")) {
			isNewModel = true;
		} else {
			isNewModel = false;
		}

		centerDrawalbe = getResources().getDrawable(R.drawable.bg_layout_round_orange);

		setCustomActionBar();

		initLayouts();
		initCameraHistoryView();
		initControls();

		NativeCaller.PPPPSetCallbackContext(this, 0);
		NativeCaller.PPPPSetCallbackContext(this, 1);
		NativeCaller.PPPPSetCallbackContext(this, 2);

		progressView = findViewById(R.id.progressLayout);
		playSurface = (SurfaceView) findViewById(R.id.playSurface);
		playSurface.setBackgroundColor(Color.BLACK);

		myGlSurfaceView = (GLSurfaceView) findViewById(R.id.myhsurfaceview);

		getDisplaySize();

		AudioBuffer = new CustomBuffer();
		audioPlayer = new AudioPlayer(AudioBuffer);
		customAudioRecorder = new CustomAudioRecorder(this);

		playHolder = playSurface.getHolder();
		playHolder.setFormat(PixelFormat.RGB_565);
		playHolder.addCallback(videoCallback);

		myRender = new MyRender(myGlSurfaceView);
		// setRenderer may be called only once per GLSurfaceView. It must come before the view is
		// attached and starts rendering.
		myGlSurfaceView.setRenderer(myRender);

		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);

		screenWidth = size.x;
		screenHeight = size.y;

		if (isLandscape()) {
			setLandscapeLayout();
		} else {
			// In portrait the surface fills the width at 16:9. For example, 1080 × 0.5625 = 607.5,
			// which truncates to 607 px.
			float cRatio = 9.f / 16.f;
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(screenWidth, (int)(screenWidth * cRatio));

			// -1 is RelativeLayout.TRUE, so the rule is switched on.
			layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
			layoutParams.leftMargin = myRender.moveStatus;
			myGlSurfaceView.setLayoutParams(layoutParams);
		}

		iot_list_page_indicator_margin = getResources().getDimensionPixelOffset(R.dimen.iot_list_page_indicator_margin);
		iot_list_page_indicator_lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		iot_list_page_indicator_lp.setMargins(iot_list_page_indicator_margin, iot_list_page_indicator_margin, iot_list_page_indicator_margin, iot_list_page_indicator_margin);

		setIotIcons();

		status = Environment.getExternalStorageState();
		if (status.equals(Environment.MEDIA_MOUNTED))
		{
			try {
				path = Environment.getExternalStorageDirectory();
				stat = new StatFs(path.getPath());
				blockSize = stat.getBlockSize();
				totalBlocks = stat.getBlockCount();
				availableBlocks = stat.getAvailableBlocks();
				sdSize = formatSize(totalBlocks * blockSize);
				// blockSize and block counts are held as long, so the product is computed in 64
				// bits. For example, 4096 × 7,000,000 blocks is about 28.7e9 bytes, which would
				// overflow an int.
				sdAvail = formatSize(availableBlocks * blockSize);
			} catch (IllegalArgumentException e) {
				status = Environment.MEDIA_REMOVED;
			}
		}

		Log.d("historyview", "LiveViewActivity onCreate에서 requestSearchDatas() 호출함 ");

		layout_main_float_bg = (RelativeLayout) findViewById(R.id.layout_float_bg);
		// Tapping the dimmed background closes the yellow menu if it is open. It always broadcasts
		// "plus" with isClose2, even when the menu was already closed.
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
		// LiveViewActivity reach this receiver.
		IntentFilter intentFilterSd = new IntentFilter("com.vallevan.player.iot.action" +
				".IOTSenserReceive." + LiveViewActivity.class.getSimpleName());
		registerReceiver(iotSensorReceiver, intentFilterSd);
	}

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
		// SCREENLAYOUT_SIZE_LARGE and XLARGE both count as large.
		boolean isLargeTablet = (screenSize >= Configuration.SCREENLAYOUT_SIZE_LARGE);

		ImageView img_timeline_thumb_left_1 = (ImageView) findViewById(R.id.img_timeline_thumb_left_1);
		ImageView img_timeline_thumb_left_2 = (ImageView) findViewById(R.id.img_timeline_thumb_left_2);
		ImageView img_timeline_thumb_right_1 = (ImageView) findViewById(R.id.img_timeline_thumb_right_1);
		ImageView img_timeline_thumb_right_2 = (ImageView) findViewById(R.id.img_timeline_thumb_right_2);
		ImageView img_timeline_thumb_center = (ImageView) findViewById(R.id.img_timeline_thumb_center);

		if (isLargeTablet) {
			Log.e("", "device large ::: " + screenWidth);
			// Five thumbnails share the width at 16:9. For example, a width of 2560 gives 512 ×
			// 288, and the center one is drawn 4 px smaller at 508 × 284.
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

			// layout_210_thumbs and layout_history must already be set on large screens. onCreate
			// calls initLayouts before initControls, and swapping that order would throw here.
			layout_210_thumbs.getLayoutParams().height = height;
			int padding = getResources().getDimensionPixelOffset(R.dimen.timeline_height);
			// History height is the thumbnail height plus the timeline height plus 10 px.
			layout_history.getLayoutParams().height = height + padding + 10;
		}
		Log.e("sjhong","screenWidth : " + screenWidth);
		img_timeline_thumb_left_1.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				// Thumbnail taps are ignored while the progress layout is visible, so a new search
				// is not started over the current one.
				if (progressView.getVisibility() == View.VISIBLE){
					return;
				}
				isView = false;
				onSearchPrevious();
			}
		});
		img_timeline_thumb_left_2.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				if (progressView.getVisibility() == View.VISIBLE){
					return;
				}
				isView = false;
				// This steps one entity back before searching, so the far-left thumbnail moves two
				// places. currentItemPosition is decremented to stay in step with
				// currentSearchEntity.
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
		img_timeline_thumb_right_2.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				if (progressView.getVisibility() == View.VISIBLE){
					return;
				}
				isView = false;
				// This steps one entity forward before searching, so the far-right thumbnail moves
				// two places. currentItemPosition is incremented to stay in step with
				// currentSearchEntity.
				currentSearchEntity = getNextSearchEntity(currentSearchEntity);
				currentItemPosition++;
				onSearchNext();
			}
		});
	}

    private void showFloatingMenu() {
		// The same Intent is reused, so repeated calls restart or re-deliver to one service rather
		// than creating a second one.
		if (overlayIntent == null) {
			overlayIntent = new Intent(this, SystemOverlayMenuService.class);
		}
		startService(overlayIntent);
	}

	private void hideFloatingMenu() {
		// Does nothing if the menu was never shown.
		if(overlayIntent != null) {
			stopService(overlayIntent);
		}
	}

	Intent overlayIntent;

    RelativeLayout layout_main_float_bg;

	@SuppressLint("NewApi")
	public void show_float_bg(boolean show) {
		LinearLayout layout_btn_contents = (LinearLayout) findViewById(R.id.layout_btn_contents);
		int floatingButtonsHeight = getResources().getDimensionPixelOffset(R.dimen.mic_menu_bottom_margin_gap);
		if(show) {
			layout_main_float_bg.setVisibility(View.VISIBLE);
			layout_btn_contents.animate().translationY(-(floatingButtonsHeight)).withLayer();
		}else {
			layout_btn_contents.animate().translationY(0).withLayer();
			// The background is hidden only after 350 ms, so the buttons can slide back while it
			// is still visible.
			new Handler().postDelayed(new Runnable() {
				@Override public void run() {
					layout_main_float_bg.setVisibility(View.GONE);
				}
			}, 350);
		}

		layout_btn_contents.invalidate();
	}


	int iot_list_page_indicator_margin;
	LinearLayout.LayoutParams iot_list_page_indicator_lp;


	FloatingActionMenu2 menuYellow;

	public void setCapture() {
		// Request code 3. Nothing happens until write access is granted.
		if (!checkPermisstion(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, 3)) return;

		showAnimLayout();

		if (CommonUtils.hasSdcard()) {
			// The shutter animation always plays, but the capture flag is raised only when an SD
			// card is present.
			isTakepic = true;
		}
	}

	public void setRecord() {
		if (!checkPermisstion(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, 3)) return;

		onRec(true);
	}

	public void setSpeaker() {
		Log.e("", "call setSpeaker");
		// This acts on the state before the toggle: on means stop audio, off means start it.
		// Utility receives that pre-toggle value, and isSpeakerOn is not changed here.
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
}
