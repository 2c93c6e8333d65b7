/*
 * Sends a mobile registration request for the camera's udid and the current user index. While it
 * runs, a one-minute progress ring is shown, and on success the user is logged in again and
 * MainActivity opens with fresh camera and IoT lists. Network callbacks post to msgHandler: what 1
 * is success, 2 is failure, and 3 re-sends the request. A failure while the ring is below 100
 * schedules a retry 1.5 s later. Once the ring is full, a failure becomes final and confirm
 * returns register_failed. CheckRegistrationTimerTask drives the ring from a background thread and
 * is canceled on success or when the activity finishes.
 */
package com.vallevan.player.register;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vallevan.network.HttpManager;
import com.vallevan.network.ResponseParser;
import com.vallevan.player.MCApplication;
import com.vallevan.player.MainActivity;
import com.vallevan.player.R;
import com.vallevan.player.models.IOTEntity;
import com.vallevan.utils.Utility;
import com.github.lzyzsd.circleprogress.DonutProgress;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.apache.http.Header;

public class RegisterCamCompletionActivity extends Activity {
	
	private static final int DELAY_TIME = 1000;

	private DonutProgress progress;
	private ProgressBar pbLoading;

	/**
	 * Replaced in onCreate by the udid extra and the application's user index; both are sent with
	 * every registration request, including retries.
	 */
	private String udid = "";
	private String userIDX = "";

	private CheckRegistrationTimerTask checkRegistrationTimerTask;
	
	/**
	 * Set in the timer task's onCancelled when the cancel came without a success; finish and the
	 * success branch skip canceling the task once it is set.
	 */
	private boolean isCanceled;
	
	private RelativeLayout layout_complete_pre;
	private TextView tvInfo;
	private LinearLayout layout_complete;
	private Button confirmBtn;
	
	/**
	 * Set by the success branch of msgHandler; the timer's onCancelled reads it to keep the ring
	 * drawn as successful.
	 */
	private boolean isSuccess;
	
	/**
	 * Set on the first pause and never reset here, so after any pause the delayed jump to the main
	 * list is dropped and only the confirm button navigates.
	 */
	private boolean skipAutoNavigation = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_cam_completion);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		tvInfo = (TextView) findViewById(R.id.tvInfo);
		
		udid = getIntent().getStringExtra("udid");
		userIDX = MCApplication.getInstance().getUserIDX();

		progress = (DonutProgress) findViewById(R.id.progress);
		pbLoading = (ProgressBar) findViewById(R.id.pbLoading);

		// 모바일 등록 요청 전송
		requestRegistrationMobile();

		// AsyncTask 이용하여 약 1분간 진행률 표시
		checkRegistrationTimerTask = new CheckRegistrationTimerTask();
		// The countdown starts right after the request is sent, so a failure response that arrives
		// before the ring is full leads to a retry rather than an error.
		checkRegistrationTimerTask.execute();

		TextView txt_descript = (TextView)findViewById(R.id.txt_descript);
		txt_descript.setCompoundDrawablesWithIntrinsicBounds(R.drawable.clock, 0, 0, 0);
		txt_descript.setCompoundDrawablePadding(getResources().getDimensionPixelOffset(R.dimen.edittext_padding));

		// toolbar
		ImageButton btnClose = (ImageButton) findViewById(R.id.btn_close);
		btnClose.setVisibility(View.GONE);
		
		layout_complete_pre = (RelativeLayout) findViewById(R.id.layout_complete_pre);
		layout_complete = (LinearLayout) findViewById(R.id.layout_complete);
		layout_complete_pre.setVisibility(View.VISIBLE);
		layout_complete.setVisibility(View.VISIBLE);
		
		confirmBtn = (Button) layout_complete.findViewById(R.id.btnBottomClose);
		// Confirm stays disabled and dimmed until msgHandler gives it either the success action or
		// the failure action.
		confirmBtn.setEnabled(false);
		confirmBtn.setAlpha(0.5f);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		skipAutoNavigation = true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
	        onBackPressed();
	        return true;
	    }
	    return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed()
	{
		// Back is swallowed, so leaving goes through the confirm button or the automatic jump to
		// the main list.
		return;		
	}
	
	/**
	 * 모바일 등록 요청 전송
	 */
	private void requestRegistrationMobile() {
		HttpManager.requestRegistrationMobile(new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// A successful HTTP response can still be a rejected registration; the parsed
				// result decides between message 1 and message 2.
				boolean result = ResponseParser.parseRegistrationMobileResponse(responseBody);
				if (result) {
					msgHandler.sendEmptyMessage(1);
				} else {
					msgHandler.sendEmptyMessage(2);
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				Log.d("ipcam", "onFailure");
				msgHandler.sendEmptyMessage(2);
			}
		}, udid, userIDX);
	}
	
	/**
	 * Created on the main thread, so every message is handled on the UI thread, where the views
	 * can be touched safely from network callbacks.
	 */
	Handler msgHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				confirmBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						goMainList();
					}
				});
				
				confirmBtn.setAlpha(1f);
				confirmBtn.setEnabled(true);
				
				if(!isCanceled){
					// Stops the countdown so it cannot overwrite the success state; onCancelled
					// runs later on this thread, sees isSuccess and keeps the ring at 100.
					checkRegistrationTimerTask.cancel(true);
				}
				
				layout_complete_pre.setVisibility(View.GONE);
				
				progress.setProgress(100);
				progress.setText(getString(R.string.register_cam_completion_view_error_message_success));
				tvInfo.setText(getString(R.string.register_cam_completion_view_error_message_register_success));
				
				isSuccess = true;

				// After 3000 ms the app moves to the main list on its own, unless the activity
				// paused in the meantime.
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						if(!skipAutoNavigation){
							goMainList();
						}
					}
				}, 3000);
				break;
			case 2:
				// 진행 중이면 등록 요청 재시도
				if(progress.getProgress() < 100){
					// For example, a failure at 40% is retried 1500 ms later through message 3,
					// and this repeats until a request succeeds or the ring reaches 100.
					msgHandler.sendEmptyMessageDelayed(3, 1500);
					
					break;
				}
				
				// Only once the ring is full does a failure become final: confirm then finishes
				// with RESULT_CANCELED and register_failed.
				progress.setText(getString(R.string.register_cam_completion_view_error_message_failed));
				confirmBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent();
						intent.putExtra("register_failed", true);
						setResult(RESULT_CANCELED, intent);
						finish();
					}
				});
				
				confirmBtn.setAlpha(1f);
				confirmBtn.setEnabled(true);
				break;
			case 3:
				requestRegistrationMobile();
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	Dialog showDialog;
	/**
	 * Builds the popup once and reuses it on later calls; its button closes the dialog and
	 * finishes with the same register_failed result as a final failure.
	 */
	private void showFailAlert() {
		if (showDialog == null) {
			RelativeLayout layout = (RelativeLayout) ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.w_popup, null, false);
			TextView txt_title = (TextView) layout.findViewById(R.id.txt_title);
			TextView txt_message = (TextView) layout.findViewById(R.id.txt_message);
			Button btnConfirm = (Button) layout.findViewById(R.id.btn_confirm);
			ImageButton btn_close = (ImageButton) layout.findViewById(R.id.btn_close);
			btn_close.setVisibility(View.INVISIBLE);
			txt_title.setText(R.string.app_name);
			txt_message.setText(getString(R.string.register_cam_completion_view_error_message_register_failed_again));
			btnConfirm.setText(R.string.ok);
			btnConfirm.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showDialog.dismiss();
					
					Intent intent = new Intent();
					intent.putExtra("register_failed", true);
					setResult(RESULT_CANCELED, intent);
					finish();
				}
			});

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setView(layout);
			showDialog = builder.create();
		}
		showDialog.show();
	}

	private class CheckRegistrationTimerTask extends AsyncTask<Void, Integer, Integer> {
		private int value;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			value = 0;
			progress.setProgress(value);
		}

		@Override
		protected Integer doInBackground(Void... params) {
			
			// Deadline is 60,000 ms after the task starts.
			long endTime = System.currentTimeMillis() + (1*1000 * 60);
			
			while(!isCancelled()) {
				
				long stime = System.currentTimeMillis();
				// Remaining time in ms. For example, with 30,000 ms left, 30000/600 is 50, so
				// percent is 50; at the start 60000/600 is 100, giving 0.
				long dTime = endTime - stime;
				// 남은 시간 600ms당 1% 감소 -> 60초 동안 0에서 100까지 진행
				int percent = 100 - (int)(dTime/600);
				TimeUnit.MILLISECONDS.toSeconds(dTime);
				
				if(stime > endTime){
					Log.d("ipcam", "\uc2dc\uac04 \uc624\ubc84\ub428");
					break;
				}
				
				// percent reaches 100 once fewer than 600 ms remain, and that also ends the loop.
				if(percent < 100){
					publishProgress(percent);
				}else {
					Log.d("ipcam", "\uc2dc\uac04 \uc624\ubc84\ub4282");
					break;
				}
				try {
					// Polls every 100 ms, so the ring moves about one step for every six polls.
					Thread.sleep(100);
				} catch (InterruptedException e) {
					// 취소 시 isCancelled()로 루프 종료
				}
			}
			return value;
		}

		@Override
		protected void onPostExecute(Integer result) {
			Log.d("ipcam", "\uc2a4\ub808\ub4dc \uc885\ub8cc result: " + result);
			
			// Runs only when the task was not canceled. A result below 1 shows the failure texts,
			// and any other result shows success with an empty info line. Either way the ring is
			// set to 100, which makes later failure messages final instead of retried.
			if (result < 1) {
				progress.setProgress(100);
				progress.setText(getString(R.string.register_cam_completion_view_error_message_failed));
				tvInfo.setText(getString(R.string.register_cam_completion_view_error_message_register_failed));
			} else {
				progress.setProgress(100);
				progress.setText(getString(R.string.register_cam_completion_view_error_message_success));
				tvInfo.setText("");
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			progress.setProgress(values[0]);
		}
		
		@Override
		protected void onCancelled() {
			// Called on the UI thread in place of onPostExecute after cancel(true).
			super.onCancelled();
			
			if(isSuccess){
				progress.setProgress(100);
				progress.setText(getString(R.string.register_cam_completion_view_error_message_success));
			}else {
				isCanceled = true;
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void finish() {
		// Cancels the countdown unless it was already canceled without success, and clears pending
		// retries and messages so none of them run after the activity closes.
		if(!isCanceled)
			checkRegistrationTimerTask.cancel(true);
		
		msgHandler.removeCallbacksAndMessages(null);
		super.finish();
	}
	
	/**
	 * Logs in again with the credentials stored in MCApplication so MainActivity receives
	 * refreshed camera and IoT lists.
	 */
	private void goMainList() {
		MCApplication application = MCApplication.getInstance();
		String userId = application.getUserName();
		String userPassword = application.getUserPassword();
		String registrationId = application.getRegId();
		String deviceId = application.getDeviceId_2();
		requestLogin(userId, userPassword, registrationId, deviceId);
	}
	
	private void requestLogin(String userId, String userPassword, String registrationId, String deviceId) {
		pbLoading.setVisibility(View.VISIBLE);
		
		HttpManager.requestLogin(new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				pbLoading.setVisibility(View.GONE);
				ArrayList camList = new ArrayList<>();
				ArrayList<IOTEntity> iotList = new ArrayList<IOTEntity>();
				Log.d("login", "response " + new String(responseBody));
				StringBuilder sbUserIdx = new StringBuilder();
				StringBuilder sbIsPushUse = new StringBuilder();
				StringBuilder sbPushAlarmCount = new StringBuilder();
				// Fills the two lists and three of the builders from the response; the fifth
				// builder is created here and its contents are discarded.
				boolean result = ResponseParser.parseLoginResponse(responseBody, camList, sbUserIdx, sbIsPushUse, sbPushAlarmCount, new StringBuilder(), iotList);

				// When parsing fails, nothing else happens: the spinner is hidden and the user
				// stays on this screen, where confirm can start the login again.
				if (result) {
					String strUserIdx = sbUserIdx.toString();
					if (!TextUtils.isEmpty(strUserIdx)) {
						MCApplication.getInstance().setUserIDX(strUserIdx);
					}

					String strIsPushUse = sbIsPushUse.toString();
					if (!TextUtils.isEmpty(strIsPushUse)) {
						int isPushUse = 0;
						try {
							isPushUse = Integer.parseInt(strIsPushUse);
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}

						// Any value other than 1 turns push off, including an unparsable one,
						// which leaves isPushUse at 0.
						if(isPushUse == 1)
							MCApplication.getInstance().setPush(true);
						else
							MCApplication.getInstance().setPush(false);
					}

					String strPushAlarmCount = sbPushAlarmCount.toString();
					if (!TextUtils.isEmpty(strPushAlarmCount)) {
						int push_alarm_count = Integer.parseInt(strPushAlarmCount);

						MCApplication.getInstance().setNotice(push_alarm_count);
					}

					ArrayList newLoginList = new ArrayList<>();
					for(int i = 0; i < camList.size(); i++) {
						newLoginList.add(camList.get(i));
					}
					Intent intent = new Intent(RegisterCamCompletionActivity.this, MainActivity.class);
					// SINGLE_TOP with CLEAR_TOP reuses an existing MainActivity and delivers the
					// lists to it instead of creating another instance.
					intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					intent.putParcelableArrayListExtra("camera_list", newLoginList);
					intent.putParcelableArrayListExtra("iot_list", iotList);
					startActivity(intent);
					finish();
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				pbLoading.setVisibility(View.GONE);
				// A login failure still opens MainActivity, but it passes no lists and does not
				// finish this activity.
				Intent intent = new Intent(RegisterCamCompletionActivity.this, MainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
			}
		}, userId, userPassword, registrationId, deviceId, Utility.getInstance(getApplicationContext()).getLocaleLanguage());
	}
}
