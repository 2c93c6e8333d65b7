/*
 * Shows a device's recorded-file list and opens a chosen entry for playback, talking to the device
 * through NativeCaller with numeric message ids. onCreate registers this activity as the native
 * callback target, then requestSearchList sends the list command (2008) and starts a 45-second
 * timeout. The reply arrives in CallBack_RecvFromCamera, goes to msgHandler on the main thread, is
 * parsed by ParseSearchDataTask into the list shared with MCApplication, and is shown through
 * MyAdapter2. While rows bind, thumbnails that are not cached are requested (2009);
 * UpdateCameraImage caches each reply to disk and pushes it to the row's ImageView. A privacy-mode
 * change (264) or a lost connection (2006) ends the activity with a result extra telling the
 * caller why.
 */
package com.vallevan.player.liveview;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.vallevan.network.ResponseParser;
import com.vallevan.player.MCApplication;
import com.vallevan.player.R;
import com.vallevan.player.common.CommonUtils;
import com.vallevan.player.managers.MCFileManager;
import com.vallevan.player.models.CameraEntity;
import com.vallevan.player.models.SearchEntity;
import com.vallevan.player.search.SearchPlayViewActivity;
import com.vallevan.utils.Utility;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import object.p2pipcam.nativecaller.NativeCaller;

import org.apache.http.util.EncodingUtils;

/**
 * Lists the recorded files on the device's SD card and opens the selected one for playback.
 */
public class LiveViewSearchActivity extends Activity  {
	public static final String SEARCH_LIST_NAME = "search_list"; 

	/**
	 * Read from the launching intent's "camera_entity" extra in onCreate, which throws if that
	 * extra is missing; it is passed on to the playback activity.
	 */
	private CameraEntity cameraEntity; 
	/**
	 * Device id used for every command sent and to filter PPPPMsgNotify events.
	 */
	private String strDID;
	/**
	 * Model name; the thumbnail column is shown only when it contains "h210", compared in lower
	 * case.
	 */
	private String modelName;
	
	private MyAdapter2 listAdapter; 
	private ParseSearchDataTask parseSearchDataTask;
	/**
	 * Rows being displayed; it points at the collection held by MCApplication rather than a
	 * private copy, and is re-pointed after each successful parse.
	 */
	private ArrayList<SearchEntity> arrayList;
	private ImageView toolbarIvTitleIcon;
    private TextView toolbarTvTitle, toolbarTvTitle2;
    private Button toolbarBtnBack, toolbarBtnRight;
    private ProgressBar pbLoading;   
    /**
     * True from showProgressDlg until hideProgressDlg, i.e. while a list request is outstanding;
     * the privacy callback reads it under the activity lock.
     */
    private boolean isBusy;
    /**
     * Pending timeout for the list request, or null when none is running.
     */
    private Timer requestTimeOutTimer;
    private TextView tvEmpty;
    /**
     * Set when a privacy change arrives during a list request, so the activity finishes once the
     * list result has been handled instead of in the middle of it.
     */
    boolean isPrivacyModeEvent;
    private RecyclerView recyclerView;
    /**
     * File names whose thumbnail reply could not be decoded; binding shows a static placeholder
     * for them instead of asking the device again. It is written from the receive callback and
     * read while binding, hence the synchronized set.
     */
    private final Set<String> failedThumbnails = Collections.synchronizedSet(new HashSet<String>());

	
	/*
	 * The method is used to manage message model, handler to perform the
	 * functions of the message.
	 * 
	 * @param msg
	 */
	Handler msgHandler = new Handler() {
		// Runs on the main thread, so every view update and finish triggered by a device callback
		// or the timeout goes through here; the message id selects the case.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 264:
				int msgType = msg.what;
				Bundle bd = msg.getData();
				String did = bd.getString("did");
				String status = bd.getString("msg_from_camera");

				Log.d("ipcam", "did==" + did + "  msgType=" + msgType);
					// Any non-empty privacy message, on or off, ends the activity; the callback
					// has already dropped a repeated on.
					if(!TextUtils.isEmpty(status)){
						showToast("사생활보호모드가 변경되었습니다.");
						finishByPrivacyMode();
					}

				break;
			// Posted by the request timeout and by PPPPMsgNotify when the connection reports 0;
			// the activity ends with a network-error result.
			case 2006:
				showToast(getString(R.string.live_view_network_error_message));
				finishByNetworkError();
				break;
			case 2008:
				String devFileList = msg.getData().getString("msg_from_camera");
				Log.e("", "response : " + devFileList);
				// An empty reply, or "nodata" in any letter case, counts as no list: the shared
				// entities are cleared and the empty view is shown. Any other reply is parsed off
				// the main thread.
				if (!TextUtils.isEmpty(devFileList) && !devFileList.toLowerCase(Locale.getDefault()).equals("nodata")) {
					parseSearchDataTask = new ParseSearchDataTask();
					parseSearchDataTask.execute(devFileList); // get sd information list
				} else {
					hideProgressDlg();
					CommonUtils.showToastMessage(getApplicationContext(), "목록을 가져오지 못했습니다.");
					MCApplication.getInstance().removeAllSearchEntities();
					arrayList.clear();
					listAdapter.notifyDataSetChanged();
					tvEmpty.setVisibility(View.VISIBLE);
					hideProgressDlg();
					// A privacy change deferred while the request was busy is acted on only now.
					if (isPrivacyModeEvent) {
						showToast("사생활보호모드가 변경되었습니다.");
						finishByPrivacyMode();
					}
				}

				break;
			// Posted by UpdateCameraImage: shows the decoded thumbnail, or the static placeholder
			// when decoding failed, in the ImageView remembered when the thumbnail was requested.
			case 12345 :
				SearchEntity update = (SearchEntity) msg.obj;
				if(update.getBmp() == null) {
					update.getImageView().setImageResource(R.drawable.bg_box_s);
				} else {
					update.getImageView().setImageBitmap(update.getBmp());
				}
				listAdapter.notifyDataSetChanged();
				break;

			case 2009 :
				listAdapter.notifyDataSetChanged();
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Parses the raw list text off the main thread into MCApplication's search entities, then
	 * refreshes the list and title on the main thread.
	 */
	public class ParseSearchDataTask extends AsyncTask<String, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			Log.d("searchlistview", "ParseSearchDataTask doInBackground...");
			// Cleared first so the parser fills an empty collection.
			MCApplication.getInstance().removeAllSearchEntities();
			if (ResponseParser.parseSearchResponse(params[0], MCApplication.getInstance().getSearchEntities())) {
				return true;
			} else {
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			if (result) {
				// 정상 처리인경우
				Log.d("searchlistview", "ParseSearchDataTask success!!!");
				// Re-points the activity's list at the parsed collection and reverses it in place,
				// so rows appear in the reverse of the order the reply listed them; the collection
				// MCApplication holds is reversed as well.
				arrayList = MCApplication.getInstance().getSearchEntities();
				Collections.reverse(arrayList);
				listAdapter.notifyDataSetChanged();
				if(MCApplication.getInstance().getSearchEntities().size() == 0) {
					tvEmpty.setVisibility(View.VISIBLE);
				} else {
					tvEmpty.setVisibility(View.GONE);
				}
				hideProgressDlg();
				NumberFormat numberFormat = NumberFormat.getInstance();
				toolbarTvTitle2.setVisibility(View.GONE);
				// Appends the formatted count to whatever the title already says; for 1234 files
				// in a locale with digit grouping it adds "(1,234)".
				toolbarTvTitle.setText(toolbarTvTitle.getText().toString()+ "(" + numberFormat.format(arrayList.size()) + ")");
				if (isPrivacyModeEvent) {
					showToast("사생활보호모드가 변경되었습니다.");
					finishByPrivacyMode();
				}

			} else {
				// A parse failure keeps the current rows, hides the spinner and reports the error.
				Log.d("searchlistview", "ParseSearchDataTask failed!!!");
				listAdapter.notifyDataSetChanged();
				hideProgressDlg();
				CommonUtils.showToastMessage(getApplicationContext(), "목록을 가져오지 못했습니다.");
				if (isPrivacyModeEvent) {
					showToast("사생활보호모드가 변경되었습니다.");
					finishByPrivacyMode();
				}
			}

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_live_view_search);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		initToolbar();
		pbLoading = (ProgressBar)findViewById(R.id.pbLoading);
		tvEmpty = (TextView) findViewById(R.id.tvEmpty);

		Intent intent = getIntent();
		cameraEntity = intent.getParcelableExtra("camera_entity");
		strDID = cameraEntity.getDid();
		modelName = cameraEntity.getModel();
		// Callback contexts are registered before the request is sent so that the reply reaches
		// CallBack_RecvFromCamera.
		NativeCaller.PPPPSetCallbackContext(this, 0); 
		NativeCaller.PPPPSetCallbackContext(this, 1);
		NativeCaller.PPPPSetCallbackContext(this, 2);

		// initList must come before requestSearchList, because the reply handlers use listAdapter
		// and arrayList.
		initList();
		requestSearchList();
		
		
	}

	/**
	 * Installs a fresh empty list in MCApplication and gives the adapter that same list object, so
	 * changes made to it in place show after notifyDataSetChanged.
	 */
	private void initList(){
		recyclerView = (RecyclerView)findViewById(R.id.recyclerView);
		LinearLayoutManager layoutManager = new LinearLayoutManager(LiveViewSearchActivity.this);
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(layoutManager);
		ArrayList<SearchEntity> entities = new ArrayList<>();
		MCApplication.getInstance().setSearchEntities(entities);
		arrayList = MCApplication.getInstance().getSearchEntities();
		listAdapter = new MyAdapter2(arrayList);
		recyclerView.setAdapter(listAdapter);
		recyclerView.setItemAnimator(new DefaultItemAnimator());
	}
	/**
	 * Builds a reversed copy of entities in a new list assigned to arrayList, leaving the input
	 * untouched; for [a, b, c] it yields [c, b, a].
	 */
	private void sortList(ArrayList<SearchEntity> entities) {
		arrayList = new ArrayList<>();
		int len = entities.size();
		for(int i=len-1; i>-1; i--) {
			arrayList.add(entities.get(i));
		}
	}
	/**
	 * Hides the settings button and the secondary title, and routes the back icon to
	 * onBackPressed.
	 */
	private void initToolbar(){

		toolbarTvTitle = (TextView) findViewById(R.id.txt_title);
		toolbarTvTitle2 = (TextView) findViewById(R.id.toolbarTvTitle2);
		ImageButton btn_back = (ImageButton) findViewById(R.id.btn_back);
		ImageButton btn_Setting = (ImageButton) findViewById(R.id.btn_setting);
		btn_Setting.setVisibility(View.GONE);
		toolbarTvTitle.setText(getString(R.string.live_view_search_view_title));

		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		toolbarTvTitle2.setVisibility(View.GONE);

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Sends the file list request to the device.
	 */
	private void requestSearchList() {
		// The spinner and timeout start before sending, so a reply that never comes still ends in
		// the network-error path.
		showProgressDlg(); //load progressbar;

		// The reply comes back through CallBack_RecvFromCamera with msg_id 2008.
		String strCmdSearch = "p2p_msg.cgi?filelist=1";
		NativeCaller.PPPPSendToCamera(strDID, strCmdSearch.getBytes(),
				2008);

	}

	/**
	 * Opens the selected file in SearchPlayViewActivity.
	 *
	 * @param position
	 */
	private void requestSelect(int position) { 
		// position is the one captured when the row was bound; request code 4000 lets
		// onActivityResult check the playback result for privacy or network-error flags.
		SearchEntity curEntity =  arrayList.get(position);

		Intent intent = new Intent(LiveViewSearchActivity.this, SearchPlayViewActivity.class);
		intent.putExtra("camera_entity",cameraEntity);
		intent.putExtra("search_entity", curEntity);
		intent.putExtra("current_position", position);
		startActivityForResult(intent, 4000);
	}
	/**
	 * Binds SearchEntity rows from the list it was constructed with, not from the activity's
	 * arrayList field.
	 */
	public class MyAdapter2 extends RecyclerView.Adapter<ViewHolder> {
		private ArrayList<SearchEntity> arrayList;
		private RecyclerView recyclerView;

		public MyAdapter2(ArrayList<SearchEntity> arr) {
			this.arrayList = arr;
		}

		@Override
		public void onAttachedToRecyclerView(RecyclerView recyclerView) {
			this.recyclerView = recyclerView;
			super.onAttachedToRecyclerView(recyclerView);
		}

		@Override
		public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.liveview_search_item_layout2, null);
			return new ViewHolder(view);
		}

		@Override
		public void onBindViewHolder(ViewHolder holder, final int position) {
			if(modelName.toLowerCase(Locale.getDefault()).contains("h210")){
				holder.thumb.setVisibility(View.VISIBLE);
			}else{
				holder.thumb.setVisibility(View.GONE);
			}

			// Reset to the loading image first because a recycled holder may still show another
			// row's picture.
			holder.thumb.setImageResource(R.drawable.bg_box_loading);

			SearchEntity entity = arrayList.get(position);
			holder.tvSelect.setText(entity.getFileName());
			// Any "e" in the lower-cased file name marks the row as an event recording; otherwise
			// it gets the sd_title_all label.
			if(entity.getFileName().toLowerCase(Locale.getDefault()).indexOf("e") > -1) {
				holder.tvType.setText(getString(R.string.sd_title_event));
			} else {
				holder.tvType.setText(getString(R.string.sd_title_all));
			}
			Utility utility = Utility.getInstance(LiveViewSearchActivity.this);
			// The result of getDateDBtype is parsed as yyyyMMddHHmmss and shown with the localized
			// long date pattern; if parsing fails, the raw file name stays as the label.
			DateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
			DateFormat formatKor = new SimpleDateFormat(getString(R.string.date_format_long));
			try {
				Date date = format.parse(utility.getDateDBtype(entity.getFileName()));
				holder.tvSelect.setText(formatKor.format(date));
			} catch (ParseException e) {
				e.printStackTrace();
				holder.tvSelect.setText(entity.getFileName());
			}
			// Cache path is the thumbnail directory plus the file name with its last extension
			// replaced by .jpg, e.g. "clip.mp4" becomes "clip.jpg"; a name with no dot makes
			// substring throw. saveBmpToSDcard writes to the same path.
			String thumbPath = MCFileManager.getThumbnailPath(getApplicationContext())+ "/" +entity.getFileName().substring(0, entity.getFileName().lastIndexOf(".")) + ".jpg";
			Bitmap bmp = MCFileManager.loadBitmapFromFile(LiveViewSearchActivity.this, thumbPath);
			// A cached file wins; without one, names that already failed get the static
			// placeholder, and only the rest are requested from the device.
			if(bmp == null && failedThumbnails.contains(entity.getFileName())) {
				holder.thumb.setImageResource(R.drawable.bg_box_s);
			} else if(bmp == null) {
				// no cached thumbnail: request it from the device
				String cmdThumbnail = String.format("p2p_msg.cgi?thumbnail=%s", entity.getFileName());
				Log.e("1208", "PPPPSendToCamera strDid : " + strDID + ", cmd " + cmdThumbnail);
				NativeCaller.PPPPSendToCamera(strDID, cmdThumbnail.getBytes(), 2009);
				// The entity remembers this ImageView so the 12345 handler can set the picture
				// when the reply arrives.
				entity.setImageView(holder.thumb);
			} else {
				holder.thumb.setImageBitmap(bmp);
			}
			// All three views open the same entry, using the position fixed at bind time.
			holder.thumb.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					requestSelect(position);
				}
			});
			holder.tvType.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					requestSelect(position);
				}
			});
			holder.tvSelect.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					requestSelect(position);
				}
			});
		}

		@Override
		public int getItemCount() {
			if(arrayList == null) return 0;
			return arrayList.size();
		}
	}
	public static class ViewHolder extends RecyclerView.ViewHolder {
		public ImageView thumb;
		public TextView tvSelect, tvType;
		public ViewHolder(View itemView) {
			super(itemView);
			thumb = (ImageView) itemView.findViewById(R.id.thumb);
			tvSelect = (TextView) itemView.findViewById(R.id.tvSelect);
			tvType = (TextView) itemView.findViewById(R.id.tvType);
		}
	}
	 
	
	/**
	 * Re-registers on every resume so the native callbacks point at this activity again when it
	 * returns to the foreground, e.g. after the playback screen closes.
	 */
	protected void onResume() {
		super.onResume();
		NativeCaller.PPPPSetCallbackContext(this, 0);
		NativeCaller.PPPPSetCallbackContext(this, 1);
		NativeCaller.PPPPSetCallbackContext(this, 2);
	}

	@Override
	protected void onDestroy() {
		// The timeout is stopped so it cannot post 2006 after destruction; a running parse is
		// cancelled and the shared entities are cleared.
		super.onDestroy();



		stopRequestTimeOutTimer();
		if (parseSearchDataTask != null) {
			parseSearchDataTask.cancel(true);
		}
		MCApplication.getInstance().removeAllSearchEntities();
		toolbarTvTitle2.setVisibility(View.GONE);
	}

	@Override
	public void finish() {
		super.finish();
	}

	/**
	 * Finds the first entry whose file name equals fileName and returns false if none does. A
	 * decoded bitmap is stored on the entity and cached as a .jpg for later binds; a null bitmap
	 * marks the name as failed. In both cases the view update is posted to msgHandler, which runs
	 * on the main thread.
	 */
	public boolean UpdateCameraImage(String fileName, Bitmap bmp) {
		synchronized (this) {
			Log.e("", fileName + "UpdateCameraImage");
			int size = arrayList.size();
			for (int i = 0; i < size; i++) {
				SearchEntity curEntity = arrayList.get(i);
				if (curEntity.getFileName().equals(fileName)) {
					if(bmp != null) {
						curEntity.setBmp(bmp);
						// save Bitmap to SDcard
						saveBmpToSDcard(fileName.substring(0, fileName.lastIndexOf(".")), bmp);
					} else {
						failedThumbnails.add(fileName);
					}
					Message msg = new Message();
					msg.obj = curEntity;
					msg.what = 12345;
					msgHandler.sendMessage(msg);
					return true;
				}
			}
			return false;
		}
	}
	/**
	 * Writes bmp as a quality-100 JPEG to the thumbnail directory under fileName plus ".jpg". The
	 * stream is closed in every case and any exception is only logged, so a failed save just means
	 * the thumbnail is requested again on a later bind.
	 */
	private void saveBmpToSDcard(String fileName, Bitmap bmp) {
		fileName = fileName +  ".jpg";
		String directoryName = MCFileManager.getThumbnailPath(getApplicationContext());
		try {
			File file = new File(directoryName, fileName);
			FileOutputStream fos = new FileOutputStream(file);
			try {
				if(bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos)) {
					fos.flush();
				}
			} finally {
				fos.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Called by the native layer with device replies. Thumbnails (2009) are handled directly;
	 * other replies are decoded as text with the platform charset and forwarded by id, and ids
	 * other than 2009, 264 and 2008 are ignored.
	 */
	public void CallBack_RecvFromCamera(String did, byte[] data, int len,
			int msg_id) {
		Log.e("ipcam", "did: " + did + " len:" + len + " msg_id:" + msg_id);
		Log.e("ipcam", "CallBack_RecvFromCamera len:" + len + " msg_id:"
				+ msg_id);
		if (data == null) {
			return;
		}

		if (msg_id == 2009) {
			// thumbnail: 21-byte file name followed by the image data
			if (len < 21 || len > data.length) {
				return;
			}
			String fileName = EncodingUtils.getString(data, 0,21, "utf-8");
			Log.e("ipcam", "CallBack_RecvFromCamera did: " + did + " fileName:" + fileName+ " len:" + len + " msg_id:" + msg_id);
			UpdateCameraImage(fileName,
					BitmapFactory.decodeByteArray(data, 21, len - 21));
			return;
		}
		final String msg = new String(data);
		if(msg_id == 264){
			// Only the exact text "privacy=on" counts as on, and anything else as off; a repeated
			// on for a device already in privacy mode is dropped.
			boolean privacy = msg.equals("privacy=on");
			if(MCApplication.getInstance().isPrivacyMode(strDID) && privacy)	return;

			MCApplication.getInstance().addPrivacyMode(did, privacy);
			// Uses the same lock as hideProgressDlg, so a change either sees the request still
			// busy and is deferred through isPrivacyModeEvent, or is posted now.
			synchronized (this) {
				if(isBusy){
					isPrivacyModeEvent = true;
				}else {
					Bundle bd = new Bundle();
					Message hd = msgHandler.obtainMessage();
					hd.what = msg_id;
					bd.putString("did", did);
					bd.putString("msg_from_camera", msg);
					hd.setData(bd);
					msgHandler.sendMessage(hd);
				}
			}
			return;
		}
		if ( msg_id == 2008) {
			Bundle bd = new Bundle();
			Message hd = msgHandler.obtainMessage();
			hd.what = msg_id;
			bd.putString("did", did);
			bd.putString("msg_from_camera", msg);
			hd.setData(bd);
			msgHandler.sendMessage(hd);
		} 
	}

	/**
	 * Connection status from the native layer; events for other devices are ignored, and a param
	 * of 0 is treated as a lost connection.
	 */
	private void PPPPMsgNotify(String did, int msgType, int param) {
		Log.d("ipcam",
				"PPPPMsgNotify  did:" + did + " type:" + msgType + " param:" + param);
		if (TextUtils.isEmpty(did) || !did.equals(strDID)) {
			return;
		}
		if (param == 0) {
			msgHandler.sendEmptyMessage(2006);
		}

	}
	
	/**
	 * Only logs; this screen shows no video or audio.
	 */
	private void CallBack_H264Data(String did, byte[] data, int type, int len) {
		Log.e("ipcam", "did: " + did + " type:" + type + " size:" + len);
	}
	
	private void VideoData(String did, byte[] buf, int h264Data, int len,
			int width, int height, int timestamp, int sec, int usec) {
		Log.e("ipcam", "did: " + did + " width:" + width + " height:" + height);

	}
	
	private void AudioData(byte[] pcm, int len) {
		Log.e("ipcam", "AudioData len: " + len);
	}

	
	public void CallBack_Snapshot(String did, byte[] datab, int len) {
		Log.d("ipcam", "CallBack_Snapshot\t did " + did + " msg_len " + len);
	}
	public void CallBack_PlayFileInfo(String did, String filename,
			String filesize, String starttime, int type, int timehigh,
			int timelow, int filehigh, int filelow) {
	}

	public void CallBack_PlayBackEvent(String did, String filename,
			String starttime, String filesize, int type) {
	}

	
	public void showToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	public void showToast(int id) {
		String text = getResources().getString(id);
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	public void showToastLong(int id) {
		String text = getResources().getString(id);
		Toast.makeText(this, text, Toast.LENGTH_LONG).show();
	}

	/**
	 * Passes a privacy or network-error outcome from the playback screen on to this activity's
	 * caller by finishing with the same extra; other results and request codes are ignored.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode){
			case 4000 :
				if(resultCode != RESULT_OK )	return;
				if(data == null)	return;
				if(data.getBooleanExtra("is_privacy", false)){
					finishByPrivacyMode();
				}
				if(data.getBooleanExtra("network_error", false)){
					finishByNetworkError();
				}
				break;
		}
	}

	private void finishByPrivacyMode(){
		// Returns RESULT_OK with is_privacy set so the caller can tell why the list closed.
		Intent data = new Intent();
		data.putExtra("is_privacy", true);
		setResult(RESULT_OK, data);
		finish();
	}

	private void finishByNetworkError(){
		Intent data = new Intent();
		data.putExtra("network_error", true);
		setResult(RESULT_OK, data);
		finish();
	}

	public void showProgressDlg(){
		// Pair each call with hideProgressDlg, which every list-reply path calls.
		isBusy = true;
		pbLoading.setVisibility(View.VISIBLE);
		startRequestTimeOutTimer();
	}

	public void hideProgressDlg(){
		if(pbLoading != null)	pbLoading.setVisibility(View.GONE);
		// isBusy is cleared under the same lock the privacy callback reads it with.
		synchronized (this) {
			isBusy = false;
		}
		stopRequestTimeOutTimer();
	}

	private void startRequestTimeOutTimer(){
		// Any earlier timer is cancelled first so only one timeout is pending; after 45000 ms (45
		// s) the task posts 2006, which ends the activity with a network error.
		stopRequestTimeOutTimer();
		requestTimeOutTimer = new Timer();
		RequestTimeOutTimerTask requestTimeOutTimerTask = new RequestTimeOutTimerTask();
		requestTimeOutTimer.schedule(requestTimeOutTimerTask, 45000L);
	}

	private class RequestTimeOutTimerTask extends TimerTask {

		@Override
		public void run() {
			msgHandler.sendEmptyMessage(2006);
		}
	}

	private void stopRequestTimeOutTimer(){
		// Exceptions from cancel are ignored, and the field is reset to null so the next start
		// creates a new timer.
		try{
			if(requestTimeOutTimer != null){
				requestTimeOutTimer.cancel();
				requestTimeOutTimer = null;
			}
		}catch (Exception e){

		}
	}

	private void updateImageView() {
		
	}
}
