package com.vallevan.player.liveview;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import com.vallevan.player.R;
import com.vallevan.player.managers.MCPreferenceManager;
import com.vallevan.player.models.CameraEntity;
import com.vallevan.player.models.EmergencyCallEntity;
import com.vallevan.player.models.SearchEntity;
import com.vallevan.player.popup.EmergencyCallAddDialog;
import com.vallevan.player.popup.EmergencyCallDialog;
import com.vallevan.widget.camerahistory.CameraHistoryView;
import com.vallevan.widget.camerahistory2.CameraHistoryView2;
import java.util.ArrayList;

import object.p2pipcam.nativecaller.NativeCaller;
import object.p2pipcam.utils.CustomAudioRecorder;
import object.p2pipcam.utils.TakeVideoThread;
import org.joda.time.DateTime;

public class LiveViewActivity extends Activity implements
		CustomAudioRecorder.AudioRecordResult, View.OnTouchListener {

	private CameraEntity cameraEntity;

	private CameraHistoryView cameraHistoryView;
	private CameraHistoryView2 cameraHistoryView2;
	private SearchEntity currentSearchEntity;

	private boolean isPlaying;
	
	private ImageButton btnCapture = null;
	private ImageButton btnRec = null;
	private ImageButton btn_setting;

	private Button btnLiveViewSwitch3;
	private Button btnLiveViewSwitch4;
	private Button btnLiveViewSwitch5;

	private LinearLayout layout_liveswithes;
	
	private boolean profileOpenStatus = false;
	/**
	 * 1 selects the HD profile and 2 the VGA profile, going by the labels the switch buttons set.
	 * It starts at 2, so picking VGA first restarts nothing.
	 */
	private int profileStatus = 2;
	
	private MyRender myRender = null;
	private GLSurfaceView myGlSurfaceView = null;
	
	private byte[] videodata = null;
	private int nVideoWidth = 0;
	private int nVideoHeight = 0;
	/**
	 * Profile switches set this to 1. mHandler hides the progress and resets it to 0 only when it
	 * reads 2.
	 */
	private int bChangedLiveStream = 0;
	private boolean isOneShow = false;
	
	private String strDID = null;
	private int streamType = 3;
	
	private boolean isTakeVideo = false;
	private TakeVideoThread takeVideoThread = null;

	/**
	 * This is static, so the speaker state is shared by every instance of this activity and
	 * outlives any one of them.
	 */
	private static boolean isSpeakerOn;

	private EmergencyCallDialog emergencyCallDialog;
	private View.OnClickListener controlButtonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v)
		{
			// This runs on every click before the switch, including for ids the switch does not
			// handle.
			LandscapeAnimaionHelper();
            switch (v.getId())
			{
				case R.id.btnCapture:
					setCapture();
					break;
				case R.id.btnRec:
					setRecord();
					break;
				case R.id.btn_setting:
					// An active mic is shut off before the settings screen opens. Request code
					// 5001 tags the result for onActivityResult.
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
				case R.id.btn_land_mov:
					showAnimLayout();
					onRec(false);
					break;
				// This swaps to the first timeline and carries over the second one's date. The
				// first time only, the scroll is applied again 100 ms later; isMinusClick latches
				// after that.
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
				// This only toggles the profile drop-down; the arrow icon shows whether it is
				// open.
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
					
				// The stream is restarted only when the profile actually changes. It is stopped
				// first, any recording is ended, and it is then started on the new profile.
				// Picking the current profile just closes the menu.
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
					
				// This mirrors the HD case but targets profile 2.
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
				
					// History is refused while the mic is on, the record button is disabled or a
					// video is being taken. The loading spinner started here is stopped by message
					// 999.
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
						currentSearchEntity = null;
					
					// If live controls are hidden, the history panel is open, so this returns to
					// the live controls. Otherwise it fetches search data.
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

					// This has the same guards as btnHistory. It toggles between live controls and
					// the history panel. On opening, both timelines jump to the last search
					// entry's date when one exists.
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
						// In both branches the live view is hidden and the stream restarted with
						// type 2.
						showLiveView(false);

						streamType = 2;
						NativeCaller.StartPPPPLivestream(strDID, streamType);
						StartLivestream(2, 1);
						break;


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

					// The landscape variants lay out the landscape controls before acting.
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
	 * These latch after the first delayed timeline resync, so later swaps skip the 100 ms
	 * re-scroll.
	 */
	private boolean isMinusClick=false, isPlusClick=false;


	private ImageButton btnSearchPrevious;
	private ImageButton btnSearchNext;
	private ImageButton btnSearchNext_plus;
	private ImageButton btnSearchPrevious_minus;
	private ImageButton btnSearchPlay;
	private ImageButton btnHistoryClose;

	private RelativeLayout searchControlLayout;
	private RelativeLayout layout_history;

	private Button btnSearchSpeaker, btnLandscapeSearchSpeaker;
	private ImageButton btnLandscapeSearchPlay, btnLandscapeSearchNext, btnLandscapeSearchPrevious;
	private Button btnHistory;
	private RelativeLayout controlLayout;

	private int screenWidth, screenHeight;

	private ImageButton btn_land_mov, btn_land_camera;

	private LinearLayout ivLoadingView;
	private ImageView ivCameraHistoryLoading;

	private AnimationDrawable cameraHistoryLoadingAnimation;

	/**
	 * This becomes true on the first frame and gates the one-time display of the profile button.
	 */
	private boolean connect = false;

	boolean isMicClick = false;

	// what: 1 = video frame ready, 3 = restart recording, 999 = history loaded
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// Message 1 or 2 hides the initial progress once; isOneShow keeps later frames from
			// calling hideProgress again.
			if((msg.what == 1 || msg.what == 2) && !isOneShow)
			{
				isOneShow = true;
				hideProgress();
			}

			// This check runs for every message, before the switch on what.
			if(bChangedLiveStream == 2)
			{
				bChangedLiveStream = 0;
				hideProgress();
			}

			switch(msg.what)
			{
				case 1:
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
							// In portrait the surface is 16:9 of the screen width. For example,
							// 1080 * 9 / 16 = 607 by integer division.
							flp = new RelativeLayout.LayoutParams(screenWidth, screenWidth*9/16);
						}
						// -1 is RelativeLayout.TRUE, which turns the rule on.
						flp.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
						// moveStatus shifts the surface sideways, keeping the renderer's pan
						// across layout updates.
						flp.leftMargin = myRender.moveStatus;
						myGlSurfaceView.setLayoutParams(flp);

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
						flp.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
						flp.leftMargin = myRender.moveStatus;
						myGlSurfaceView.setLayoutParams(flp);
						connect = true;
					}

					// Layout params are set before the frame is drawn. The frame comes from the
					// shared videodata buffer and its size fields.
					myRender.writeSample(videodata, nVideoWidth, nVideoHeight);

					if(myRender.defaultZoomCall)
					{
						myRender.changeMoveStatus();
					}
					break;

				case 3:
					onRec(true);
					break;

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
	 * The list dialog is dismissed and the add dialog shown 100 ms later, so the two are not open
	 * at once.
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
							// The list is loaded by display language. A null list becomes an empty
							// one, and it is saved only when an entity was entered. onSos runs
							// either way.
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
}
