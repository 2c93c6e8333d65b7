/*
 * Shows a list of open and close events for one IoT door, identified by the name and MAC address
 * passed in the launching intent. onCreate sets up the toolbar, reads the extras, builds the list
 * and then requests the history keyed by the MAC. The response handler passes the raw body and the
 * shared entities list to ResponseParser, then uses the parser's boolean result to switch between
 * the list and an empty-state label, hiding the progress bar on every path. The inner adapter
 * holds the same list instance, so notifyDataSetChanged is enough to show its current rows. Rows
 * are grouped by update date, with a date header only where the date changes from the previous
 * row.
 */
package com.vallevan.player.iot;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vallevan.network.HttpManager;
import com.vallevan.network.ResponseParser;
import com.vallevan.player.R;
import com.vallevan.player.models.IOTHistoryEntity;
import com.vallevan.utils.Utility;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;

import org.apache.http.Header;

/**
 * IOT door history screen.
 */
public class IotDoorHistoryActivity extends Activity {

	private TextView toolbarTvTitle;
	private RecyclerView recyclerView;
	private ProgressBar pbLoading;
	private TextView tvEmpty;
	private LinearLayoutManager lManager;
	private IOTHistoryAdapter listAdapter;
	Utility util;

	/**
	 * Filled from the intent extras "iot_name" and "iot_mac": the name becomes the toolbar title
	 * and the MAC is sent with the history request; both stay null when the extras are absent.
	 */
	String iot_name, iot_mac;
	/**
	 * The adapter constructor stores this same reference, so its rows are whatever this list holds
	 * when notifyDataSetChanged runs.
	 */
	ArrayList<IOTHistoryEntity> entities = new ArrayList<IOTHistoryEntity>();

	/**
	 * Instantiates a new Iot door history activity.
	 */
	public IotDoorHistoryActivity() {
		super();
	}

	/**
	 * The setup order matters: initView writes into the title view that initToolbar looks up, and
	 * requestIOTHistory needs the progress bar, iot_mac, recyclerView and tvEmpty that the earlier
	 * steps assign.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_history_iot_door);
		// Keeps the screen awake while this activity is in the foreground.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		util = Utility.getInstance(IotDoorHistoryActivity.this);

		initToolbar();
		initView();
		initList();

		requestIOTHistory();
	}

	private void initToolbar() {
		toolbarTvTitle = (TextView) findViewById(R.id.txt_title);
		ImageButton btnBack = (ImageButton) findViewById(R.id.btn_back);
		ImageButton btnSettings = (ImageButton) findViewById(R.id.btn_setting);

		btnSettings.setVisibility(View.GONE);
		// The title stays empty until initView sets it to the door name.
		toolbarTvTitle.setText("");

		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});
	}

	private void initView() {
		pbLoading = (ProgressBar) findViewById(R.id.pbLoading);
		tvEmpty = (TextView) findViewById(R.id.tvEmpty);
		
		if (getIntent() != null) {
			iot_name = getIntent().getStringExtra("iot_name");
			iot_mac = getIntent().getStringExtra("iot_mac");
		}
		toolbarTvTitle.setText(iot_name);
	}

	private void initList() {
		recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
		// The listener only logs scroll state and offsets; scrolling triggers no further loading.
		recyclerView.setOnScrollListener(listScrollListener);
		lManager = new LinearLayoutManager(this);
		lManager.setOrientation(LinearLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(lManager);
		listAdapter = new IOTHistoryAdapter(entities);
		recyclerView.setAdapter(listAdapter);
		recyclerView.setItemAnimator(new DefaultItemAnimator());
	}

	/**
	 * Iot grid view scroll listener recycler view . on scroll listener.
	 */
	RecyclerView.OnScrollListener listScrollListener = new RecyclerView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(RecyclerView view, int scrollState) {
			super.onScrollStateChanged(view, scrollState);
			// The log tag is an empty string, and nothing else reacts to the new state.
			Log.e("", "newState ::: " + scrollState);
		}

		@Override
		public void onScrolled(RecyclerView view, int dx, int dy) {
			super.onScrolled(view, dx, dy);
			Log.e("", "dx ::: " + dx + ", dy ::: " + dy);
		}

	};

	/**
	 * With at least one row, this reveals the list, hides the empty label, refreshes the adapter
	 * and logs type, value, time and date for each row through util. With no rows, it shows only
	 * the empty label.
	 */
	private void showData() {
		if (entities != null && entities.size() > 0) {
			recyclerView.setVisibility(View.VISIBLE);
			tvEmpty.setVisibility(View.GONE);

			listAdapter.notifyDataSetChanged();

			for (int i=0; i<entities.size(); i++) {
				IOTHistoryEntity entity = entities.get(i);
				util.setLog(i + ", requestIOTHistory entities type ::: " + entity.getType());
				util.setLog(i + ", requestIOTHistory entities value ::: " + entity.getValue());
				util.setLog(i + ", requestIOTHistory entities update time ::: " + entity.getUpdatetime());
				util.setLog(i + ", requestIOTHistory entities update date ::: " + entity.getUpdatedate());
			}
		} else {
			recyclerView.setVisibility(View.GONE);
			tvEmpty.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Request iot history.
	 */
	private void requestIOTHistory() {
		// Both callbacks call hideProgressDlg as their last step, so the bar never stays visible
		// after a response.
		showProgressDlg();

		HttpManager.requestIOTHistory(new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// The failure body may be null, so it becomes an empty string before logging; the
				// list is then replaced by the empty label.
				String response = responseBody != null ? new String(responseBody) : "";
				util.setLog("requestIOTHistory onFailure ::: " + response);
				recyclerView.setVisibility(View.GONE);
				tvEmpty.setVisibility(View.VISIBLE);

				hideProgressDlg();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// The bytes are decoded with the platform default charset, and only for logging;
				// the parser receives the raw bytes.
				String response = new String(responseBody);
				util.setLog("requestIOTHistory onSuccess ::: " + response);

				// Only this boolean chooses the view. When it is false, the empty label is shown
				// whatever the list holds.
				boolean status = ResponseParser.parseIOTHistoryResponse(IotDoorHistoryActivity.this, entities, responseBody);
				util.setLog("requestIOTHistory status ::: " + status);

				// On success showData checks the size again, so a successful response with zero
				// rows still ends on the empty label.
				if (status == true) {
					recyclerView.setVisibility(View.VISIBLE);
					tvEmpty.setVisibility(View.GONE);
					showData();
				} else {
					recyclerView.setVisibility(View.GONE);
					tvEmpty.setVisibility(View.VISIBLE);
				}

				hideProgressDlg();
			}

		}, iot_mac);
	}

	/**
	 * Fills a Point with the default display's width in x and height in y, in pixels.
	 */
	private Point getDisplaySize() {
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		return size;
	}

	/**
	 * The type Iot door history adapter.
	 */
	public class IOTHistoryAdapter extends RecyclerView.Adapter<ViewHolder> {

		/**
		 * This is the activity's entities list, not a copy. getItemCount and every bind read from
		 * it directly.
		 */
		private ArrayList<IOTHistoryEntity> currentList;
		private RecyclerView listview;
		/**
		 * Pixel sizes are read from dimension resources each time a holder is created, which
		 * always happens before that holder is bound, and are then written into each bound row's
		 * layout params.
		 */
		private int height_date, height_thumb, width_thumb;

		/**
		 * Instantiates a new Iot door history adapter.
		 *
		 * @param entities the entities
		 */
		public IOTHistoryAdapter(ArrayList<IOTHistoryEntity> entities) {
			this.currentList = entities;
		}

		@Override
		public void onAttachedToRecyclerView(RecyclerView recyclerView) {
			this.listview = recyclerView;
			super.onAttachedToRecyclerView(recyclerView);
		}

		@SuppressLint("InflateParams")
		@Override
		public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
			// Because the parent passed to inflate is null, the row root's layout_ attributes from
			// XML are not applied; the lint warning for this is suppressed on the method.
			View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.history_iot_item_row, null);
			ViewHolder holder = new ViewHolder(v);

			height_date = getResources().getDimensionPixelOffset(R.dimen.iot_history_date_height);
			height_thumb = getResources().getDimensionPixelOffset(R.dimen.iot_history_thumb_height);
			width_thumb = getResources().getDimensionPixelOffset(R.dimen.iot_history_thumb_width);

			return holder;
		}

		@SuppressLint("SimpleDateFormat")
		@Override
		public void onBindViewHolder(ViewHolder holder, int position) {
			final IOTHistoryEntity item = currentList.get(position);

			// The row date is compared as an exact string with util.getNowDate, using the same
			// pattern resource. Only an identical string shows "Today", and any other text shows
			// the stored date as is.
			String dateFormat = getString(R.string.date_format_iot_history_date);
			String now = util.getNowDate(dateFormat);
			if (item.getUpdatedate().equals(now)) {
				holder.tvDate.setText("Today");
			} else {
				holder.tvDate.setText(item.getUpdatedate());
			}
			holder.tvUpdatetime.setText(item.getUpdatetime());
			// A value of 0 shows the open icon and text. Every other value, negative ones
			// included, shows the closed icon and text.
			if (item.getValue() == 0) {
				holder.img_thumb.setImageResource(R.drawable.iot_list_door_status_on);
				String text = getString(R.string.iot_history_state_open);
				holder.tvUpdateText.setText(text);
			} else {
				holder.img_thumb.setImageResource(R.drawable.iot_list_door_status_off);
				String text = getString(R.string.iot_history_state_close);
				holder.tvUpdateText.setText(text);
			}
			// The play overlay is hidden for every door row.
			holder.img_play.setVisibility(View.GONE);

			// A date header appears on row 0 and wherever the previous row's date string differs.
			// For example, dates A, A, B give headers on rows 0 and 2 only. Visibility is set in
			// every branch because recycled holders would otherwise keep an earlier row's state.
			if (position > 0) {
				if (currentList.get(position-1).getUpdatedate().equals(item.getUpdatedate())) {
					holder.layout_history_date.getLayoutParams().height = height_date;
					holder.layout_history_item.getLayoutParams().height = height_thumb;
					holder.layout_history_date.setVisibility(View.GONE);
				} else {
					holder.layout_history_date.getLayoutParams().height = height_date;
					holder.layout_history_item.getLayoutParams().height = height_thumb;
					holder.layout_history_date.setVisibility(View.VISIBLE);
				}
				// tvInfo is visible on the first row only.
				holder.tvInfo.setVisibility(View.GONE);
			} else {
				holder.layout_history_date.getLayoutParams().height = height_date;
				holder.layout_history_item.getLayoutParams().height = height_thumb;
				holder.layout_history_date.setVisibility(View.VISIBLE);
				holder.tvInfo.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public int getItemCount() {
			// Returns 0 rather than failing when no list is held.
			if (currentList == null) {
				return 0;
			}
			return currentList.size();
		}
	}

	/**
	 * The type View holder.
	 */
	public static class ViewHolder extends RecyclerView.ViewHolder {

		/**
		 * The history layouts.
		 */
		public RelativeLayout layout_history_date, layout_history_item, layout_history_thumb, layout_history_title;

		/**
		 * The history texts.
		 */
		public TextView tvInfo, tvDate, tvUpdatetime, tvUpdateText;

		/**
		 * img_thumb shows the door state icon, and img_play is always hidden by the adapter.
		 */
		public ImageView img_thumb, btn_arrow, img_play;

		/**
		 * Instantiates a new View holder.
		 *
		 * @param v the v
		 */
		public ViewHolder(View v) {
			// Every child view is looked up once here, so binding reuses these references instead
			// of searching the row each time.
			super(v);
			layout_history_date = (RelativeLayout) v.findViewById(R.id.layout_history_date);
			layout_history_item = (RelativeLayout) v.findViewById(R.id.layout_history_item);
			layout_history_thumb = (RelativeLayout) v.findViewById(R.id.layout_history_thumb);
			layout_history_title = (RelativeLayout) v.findViewById(R.id.layout_history_title);

			tvInfo = (TextView) v.findViewById(R.id.tvInfo);
			tvDate = (TextView) v.findViewById(R.id.tvDate);
			tvUpdatetime = (TextView) v.findViewById(R.id.tvUpdatetime);
			tvUpdateText = (TextView) v.findViewById(R.id.tvUpdateText);

			img_thumb = (ImageView) v.findViewById(R.id.img_thumb);
			btn_arrow = (ImageView) v.findViewById(R.id.btn_arrow);
			img_play = (ImageView) v.findViewById(R.id.img_play);
		}
	}

	/**
	 * Show progress dlg.
	 */
	public void showProgressDlg()
	{
		// This needs initView to have run, because pbLoading is assigned there.
		pbLoading.setVisibility(View.VISIBLE);
	}

	/**
	 * Hide progress dlg.
	 */
	public void hideProgressDlg()
	{
		// Because of the null check, this can be called before initView without failing.
		if (pbLoading != null)
			pbLoading.setVisibility(View.GONE);
	}

}
