package com.vallevan.player.liveview;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.vallevan.network.ResponseParser;
import com.vallevan.player.MCApplication;
import com.vallevan.player.R;
import com.vallevan.player.common.CommonUtils;
import com.vallevan.player.models.CameraEntity;
import com.vallevan.player.models.SearchEntity;
import com.vallevan.player.models.StreamingEntity;
import com.vallevan.widget.camerahistory.CameraHistoryView;
import com.vallevan.widget.camerahistory2.CameraHistoryView2;
import java.util.ArrayList;
import java.util.Locale;

import object.p2pipcam.nativecaller.NativeCaller;
import object.p2pipcam.utils.CustomAudioRecorder;
import org.joda.time.DateTime;
import org.joda.time.Period;

/**
 * Activity that shows a camera's live view and recorded-file playback. Status and playback replies
 * arrive as Messages on PPPPMsgHandler.
 */
public class LiveViewActivity extends Activity implements
		CustomAudioRecorder.AudioRecordResult, View.OnTouchListener {

	private ImageButton btnLandscapeSearchNext;
	private ImageButton btnLandscapeSearchPlay;
	private ImageButton btnSearchNext;
	private ImageButton btnSearchPlay;

	private MyRender myRender = null;
	private String strDID = null;
	private CameraEntity cameraEntity;
	/**
	 * Cleared whenever a privacy reply (1005) arrives, whether or not it carries a value.
	 */
	private boolean requestPrivacy = false;

	// local play back
	private ArrayList<SearchEntity> searchEntities = new ArrayList<SearchEntity>();
	// end local play back

	private CameraHistoryView cameraHistoryView;
	private CameraHistoryView2 cameraHistoryView2;
	private ParseSearchDataTask parseSearchDataTask;
	private SeekBar searchSeekbar;

	/**
	 * Holds the last fps the camera reported, even zero. Only positive values reach the renderer.
	 */
	private int fps = 0;

	private SearchEntity currentSearchEntity;
	private StreamingEntity currentStreamingEntity;

	/**
	 * Names of the files currently shown in the five timeline thumbnail slots. The thumbnail
	 * messages (2009, 400-404) match list entries against these.
	 */
	private String strTimelineCenterFileName = "";

	private String strTimelineLeft1FileName = "";

	private String strTimelineLeft2FileName = "";

	private String strTimelineRight1FileName = "";

	private String strTimelineRight2FileName = "";

	/**
	 * Set when the file list was asked for by the user. Every outcome of a 2005 reply clears it,
	 * so the history layout opens at most once per request.
	 */
	private boolean getSearchDataButton = false;

	/**
	 * A no-argument Handler binds to the Looper of the thread that builds it, so these cases run
	 * on that thread and can touch views directly.
	 */
	private Handler PPPPMsgHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			// privacy status from camera
			case 1005: {
				Bundle bd = msg.getData();
				String cameraDID = bd.getString("did");
				String strMsgParam = bd.getString("msg_from_camera");

				if (!TextUtils.isEmpty(strMsgParam)) {
					MCApplication.getInstance().addPrivacyMode(cameraDID,
							strMsgParam.equals("privacy=on"));
					cameraEntity
							.setPrivacy(strMsgParam.equals("privacy=on") ? 1 : 0);
					// The shared privacy map and cameraEntity are updated for any DID, but the
					// screen is refreshed only for the camera on display.
					if (cameraDID.equals(strDID))
						updatePrivacyMode2();
				}

				// Cleared even when the reply is empty, so a failed request does not stay pending.
				requestPrivacy = false;
				hideProgressDlg();

				break;
			}

			// privacy status while live streaming
			case 264: {
				Bundle bd = msg.getData();
				String cameraDID = bd.getString("did");
				String strMsgParam = bd.getString("msg_from_camera");
				if (TextUtils.isEmpty(strMsgParam))
					return;
				int privacy = (strMsgParam.equals("privacy=on")) ? 1 : 0;
				cameraEntity.setPrivacy(privacy);
				// If privacy is already on for this camera and is reported on again, return early.
				// This avoids stopping the stream and finishing a second time.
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
					// False marks this exit as caused by privacy, unlike the 2006 timeout exit,
					// which sends true.
					intent.putExtra("timeout_error", false);
					setResult(RESULT_OK, intent);
					finish();
					return;
				}

				break;
			}

			// recorded file list
			case 2005: {
				String response = msg.getData().getString("search_list_response");

				// A list that arrives while busy is dropped, not queued, and the request flag is
				// still reset.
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
				// Parsing runs in the task rather than in this handler. A new task is created for
				// each response.
				parseSearchDataTask = new ParseSearchDataTask();
				parseSearchDataTask.execute(response);

				break;
			}

			// recorded file list request timed out
			case 2006: {
				showToast(getString(R.string.live_view_network_error_message));
				Intent intent = new Intent();
				intent.putExtra("camera_entity", cameraEntity);
				// True tells the caller the activity closed because the list request timed out.
				intent.putExtra("timeout_error", true);
				setResult(RESULT_OK, intent);
				finish();
				break;
			}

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

				// The file has finished. Move on to the next recorded file, or disable play and
				// next when there is none.
				if (currentStreamingEntity.isEnd()) {
					Log.d("1208", "현재파일 : "
							+ currentSearchEntity.getFileName());
					initSeekbar();

					// 녹화된 파일 중 null이 아닐때
					SearchEntity nextSearchEntity = getNextSearchEntity(currentSearchEntity);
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

							// Set before the branch so that both the timeline scroll and
							// onSearchPlay use the next file.
							currentSearchEntity = nextSearchEntity;
							// When the minutes component of the gap between the two files is
							// positive, the timeline is scrolled to the next file's date rather
							// than playing it at once. Otherwise playback continues straight away.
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
				if (duration > 0) {
					int curSeekbarPos = searchSeekbar.getProgress();

					// A nonzero progress means the user has already moved the seekbar, so its
					// range is left as it is. The range is set only from position zero.
					if (curSeekbarPos > 0) {
						Log.d("playback", "사용자가 seekbar 조작함");
					} else
						setSeekbarRange(duration);

					fps = currentStreamingEntity.getFps();
					// A zero or negative fps would not be valid for the renderer, so the current
					// rate is kept.
					if (fps > 0)
						myRender.setFramerate(fps);

				}// if(duration > 0) {
			}// case 260:
				break;

			// Same flow as 260, except that the next file always plays automatically with no
			// timeline scroll.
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
				Bundle bd = msg.getData();
				String strMsgFromCam = bd.getString("msg_from_camera");
				if (TextUtils.isEmpty(strMsgFromCam))
					return;

				// Icons are refreshed only when the setting response parses to a non-null result.
				if (null == ResponseParser
						.parseCameraSettingResponse(strMsgFromCam))
					return;
				cameraEntity.isIotDevOpened1();
				cameraEntity.isIotDevOpened2();
				cameraEntity.isIotDevOpened3();

				setIotIcons();

				break;
			}

			case 12345:
				updatePrivacyMode();
				break;

			// timeline thumbnails
			case 2009: {
				// Only one slot is updated per message. The loop returns on the first match,
				// checking slots in the order right 2, right 1, left 2, left 1, center.
				for (int i = 0; i < searchEntities.size(); i++) {
					// The tag holds the entry date's getTime() value, so a tapped thumbnail can be
					// mapped back to its time.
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
				// Cases 400-404 each update one fixed slot. They use the first list entry whose
				// name matches that slot's file.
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
}// public class LiveViewActivity extends Activity
