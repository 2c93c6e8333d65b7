/*
 * Shows a scrollable day timeline: a HorizontalClockView2 sits inside a LinearLayout child, and
 * each horizontal scroll offset maps to a time at 30 pixels per minute from the clock's start.
 * onScrollChanged stamps each scroll, and ScrollStateHandler polls every 100 ms until 100 ms pass
 * without one. Then onScrollEnd turns the offset into a DateTime for the item listener and may
 * also signal the end. A once-per-second Timer asks for a refresh at second zero of each minute
 * unless refreshLock is set, and setRefresh clears the lock after redrawing. In landscape init
 * builds nothing, so methods that check clockView return early.
 */
package com.vallevan.widget.camerahistory2;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.vallevan.player.models.SearchEntity;
import com.vallevan.utils.DateUtils;
import com.vallevan.widget.camerahistory.DateTimeEntity;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import object.p2pipcam.nativecaller.NativeCaller;

import org.joda.time.DateTime;

public class CameraHistoryView2 extends HorizontalScrollView {
    /**
     * When this view is as wide as the screen, the clock's width of MAX_WIDTH_2 plus the screen
     * width leaves exactly 43200 pixels of scroll (1440 minutes × 30), so this offset is the right
     * end.
     */
    public static final int MAX_SCROLL_2 = HorizontalClockView2.MAX_WIDTH_2;	
	private HorizontalClockView2 clockView;
	private LinearLayout container;
	/**
	 * Time of the latest scroll change in milliseconds; -1 means no scroll is being tracked, so
	 * the next change starts a new ScrollStateHandler.
	 */
	private long lastScrollUpdate = -1;
	/**
	 * Last horizontal offset; the start time plus this offset, converted at two seconds per pixel,
	 * is the selected time.
	 */
	private int currentScrollOrigin = 0;
	private String strDid;
	private OnItemSelectedListener	onItemSelectedListener;
	private OnRefreshListener		onRefreshListener;
	
	// 뷰가 초기화 되었는지에 대한 변수
	private boolean isInit;
	
	/**
	 * While true, requestRefresh drops requests; only setRefresh and setRefreshLock change it.
	 */
	private boolean refreshLock;
	
	private OnOverScrollListener    onOverscrollListener;
	
	public interface OnOverScrollListener {
		void onOverScroll();
	}
	
	private OnScrollToEndListener	onScrollToEndListener;
	private OnScrollToFirstListener onScrollToFirstListener;
	
	public interface OnScrollToFirstListener {
		void onScrollToFirst();
	}	
	
	public interface OnScrollToEndListener {
		void onScrollToEnd();
	}
	
	public interface OnRefreshListener {
		void onRequestRefresh();
	}
	
	public interface OnItemSelectedListener {
		void				onItemSelected(DateTime dateTime);
	}
	
	private Timer refreshTimer;
	
	/**
	 * Runs on the Timer's own thread, which is why requestRefresh posts the listener call onto the
	 * view's thread instead of calling it here.
	 */
	private class RefreshTimerTask extends TimerTask {
		
		@Override
		public void run() {
			// TODO refresh를 1초당 한번씩 체크해야하는 것을 
			// 1분당 한번씩 수정해야함 (alarm 사용)
			
		    int cur_sec = DateUtils.getFormatSeconds(new DateTime());
	        
	        Log.d("refreshtimer", "refreshtimer seconds "+cur_sec);		
		        
		    // 매 분 0초가 되었을시 갱신을 요청한다
		    if(cur_sec==0){
			    Log.d("historyview", "refreshTimerTask!!!");		                

			    Log.d("refreshtimer", "requestRefresh view 에서 Activity로!!!"+cur_sec);
				requestRefresh();
			}	
		}
	}
	
	/**
	 * Reposts itself every 100 ms. Once more than 100 ms have passed since the last scroll change,
	 * it resets lastScrollUpdate to -1 before calling onScrollEnd, so the next scroll is treated
	 * as a fresh one.
	 */
	private class ScrollStateHandler implements Runnable {
		
		@Override
		public void run() {
			if(System.currentTimeMillis() - lastScrollUpdate > 100) {
				lastScrollUpdate = -1;
				onScrollEnd();
			}
			else
				postDelayed(this, 100);
		}
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}
		
	boolean isLandscape() {
		
		return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}
	
	public CameraHistoryView2(Context context) {
		this(context, null);
	}
	
	public CameraHistoryView2(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public CameraHistoryView2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setSmoothScrollingEnabled(true);
        init(context);
	}

	/**
	 * Landscape returns before anything is built, leaving clockView and container null, isInit
	 * false and no timer running.
	 */
	public void init(Context context){
		
        Log.d("historyview","init");        
        
        if(isLandscape()){
            return;
        }
        
		container = new LinearLayout(context);
		addView(container);
		
		clockView = new HorizontalClockView2(context);
		container.addView(clockView);
		
		startRefreshTimer();
		
		isInit = true;
		Log.d("historyview", "init ok!");
	}
		
	/**
	 * setDateTime sets the clock's start one day before dateTime. Scrolling to MAX_SCROLL_2 then
	 * puts minute 1440 after that start, dateTime itself, under the centre of a screen-wide view;
	 * the scroll is posted so it runs after the new layout.
	 */
	public void setCurrentDateTime(DateTime dateTime) {
		if(clockView == null) return;
		
		clockView.setDateTime(dateTime);
		clockView.setRefresh();
		
		post(new Runnable() {
			@Override
			public void run() {
				scrollTo(MAX_SCROLL_2, 0);
			}
		});
	}
	
	/**
	 * strDid is stored even when clockView is null, since getThumbs reads it. Entries are rebuilt
	 * from the day before today, and each takes the type of a search entry whose date equals its
	 * own to the millisecond; when several match, the last one in arrSearchHistory wins.
	 */
	public void setDataBinding(ArrayList<SearchEntity> arrSearchHistory, String strDid) {
		this.strDid = strDid;
		if(clockView == null) return;

		Log.d("historyview", "start DataBinding..........................");
		Log.d("historyview", "clock view Entity 객체 초기화 및 검색 데이터 타입 설정...");
		//오늘 날짜 기준으로 시계 세팅
		clockView.setDateTime(DateUtils.getTodayDateTime());
		ArrayList<DateTimeEntity> dateTimeEntities = clockView.getDateTimeEntities();
		for (DateTimeEntity dateTimeEntity : dateTimeEntities) {
		    for(SearchEntity history : arrSearchHistory) {
		        if(history.getDate().compareTo(dateTimeEntity.getDate())==0)
		            dateTimeEntity.setDataType(history.getType());
		    }
		}		
		Log.d("historyview", "end DataBinding..........................");
	}
	
	/**
	 * Requests a thumbnail over the native link under message id 2009, the same id
	 * CallBack_RecvFromCamera checks for the reply.
	 */
	private void getThumbs(String filename) {
        String cmd =String.format("thumbnail.cgi?filename=%s", filename);
        
        Log.d("1208", "getThumbs cmd "+cmd);
        
        NativeCaller.PPPPSendToCamera(strDid, cmd.getBytes(), 2009);
	}
	
	/**
	 * Also clears refreshLock, so the next timer tick or requestRefresh can reach the listener
	 * again.
	 */
	public void setRefresh() {
		Log.d("historyview", "setRefresh() UI 다시 그림");
		
		if(clockView != null) clockView.setRefresh();
		setRefreshLock(false);
	}
	
	public DateTime getStartDateTime() {
		if(clockView == null) return null;
		return clockView.getStartDateTime();
	}
	
	public void setOnItemSelectedListener(OnItemSelectedListener onItemSelectedListener) {
		this.onItemSelectedListener = onItemSelectedListener;
	}
	
	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		this.onRefreshListener = onRefreshListener;
	}
	
	public void setOnScrollToEndListener(OnScrollToEndListener onScrollToEndListener) {
		this.onScrollToEndListener = onScrollToEndListener;
	}
		
	public void setOnScrollToFirstListener(OnScrollToFirstListener onScrollToFirstListener) {
		this.onScrollToFirstListener = onScrollToFirstListener;
	}
	
	public void setOnOverScrollListener(OnOverScrollListener onOverscrollListener ){
	    this.onOverscrollListener = onOverscrollListener;
	    
	}
	

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);		
		
		currentScrollOrigin = l;
		if (lastScrollUpdate == -1) {
			onScrollStart();
			postDelayed(new ScrollStateHandler(), 100);
		}
		lastScrollUpdate = System.currentTimeMillis();		
	}

	private void onScrollStart() {

	}	

	
	public boolean isScrollToEnd() {
		// Exact equality, so an offset one pixel short of the end does not count as the end.
		return (currentScrollOrigin == MAX_SCROLL_2);
	}	
	
	public void setScrollToEnd() {
		
	    post(new Runnable() {
			@Override
			public void run() {
				scrollTo(MAX_SCROLL_2,0);				
			}
		});
	}
	
	public void setScroll(final int position) {
		post(new Runnable() {
			@Override
			public void run() {
				scrollTo(position, 0);
                
            }
		});
	}
    
	//datetime에서 scroll 위치 구한다
	public void  setScrollPositionWithDate(DateTime dateTime){
		float newDiffSecond = 0;
		float newDiffMinute = 0;
		int newPos = 0;
		
        // Subtracting the start's epoch milliseconds from dateTime leaves the difference in
        // milliseconds. Example: 90 s after the start gives 90 seconds, Math.round(1.5) = 2
        // minutes and position 60, so the position snaps to a whole minute column.
        long diff = dateTime.minus(clockView.getStartDateTime().toDate().getTime()).toDate().getTime();
        newDiffSecond = Math.round(diff/(float)1000);
        newDiffMinute = Math.round(newDiffSecond /60F);
        
        newPos = Math.round(HorizontalClockView2.MINUTE_UNIT_MARGIN_2 * newDiffMinute);

        // A date at or before the clock start signals the first-listener, but the scroll is still
        // posted; HorizontalScrollView clamps a negative position to 0.
        if(newDiffSecond==0||newDiffSecond<0){
			if(onScrollToFirstListener != null) {
				onScrollToFirstListener.onScrollToFirst();
			}
        }
		Log.d("jkha", "diff : "+newDiffSecond+" diff min : "+newDiffMinute+" new Pos "+newPos+" curpos "+currentScrollOrigin);
		Log.d("jkha", "===========================");        
        this.setScroll(newPos); 
        
	}
	
	// 입력된 seconds 를 스크롤 위치로 변경함
	public int getSecondsToScrollPosition(int seconds){
		// Integer division drops partial minutes: 119 seconds gives 1 minute and position 30,
		// unlike setScrollPositionWithDate, which rounds.
		int min = seconds / 60;
		
		return min * HorizontalClockView2.MINUTE_UNIT_MARGIN_2;
	}
	
	/**
	 * The end listener fires before the item listener, and only when the offset is exactly
	 * MAX_SCROLL_2. Example: offset 900 gives 1800 seconds, so the selected time is the start plus
	 * 30 minutes; a null start is passed on as null.
	 */
	private void onScrollEnd() {
	    Log.d("historyview", "onScrollEnd()");
		if(currentScrollOrigin == MAX_SCROLL_2) {
			if(onScrollToEndListener != null) {
				onScrollToEndListener.onScrollToEnd();
			}
		}
		
        if(onItemSelectedListener == null) return;

        int seconds = clockView.getScrollPositionToSeconds(currentScrollOrigin);
        
        DateTime startDateTime = clockView.getStartDateTime();
        if(startDateTime == null) {
            onItemSelectedListener.onItemSelected(null);
            return;
        }
        
        onItemSelectedListener.onItemSelected(startDateTime.plusSeconds(seconds));
	}
	
	/**
	 * Same conversion as onScrollEnd, without notifying any listener.
	 */
	public DateTime getCurrentDateTime() {
        int seconds = clockView.getScrollPositionToSeconds(currentScrollOrigin);
        DateTime startDateTime = clockView.getStartDateTime();
        if(startDateTime == null) {
            return null;
        }
        return startDateTime.plusSeconds(seconds);
	}
	
	public void startRefreshTimer() {
		Log.d("historyview", "startRefreshTimer()..........");
		
		// Any running timer is cancelled first so only one task ticks, and a cancelled Timer
		// cannot be rescheduled, hence a new one each time; the first tick comes after one second,
		// then one per second.
		stopRefreshTimer();
		
		refreshTimer = new Timer();
		RefreshTimerTask refreshTimerTask = new RefreshTimerTask();
		refreshTimer.scheduleAtFixedRate(refreshTimerTask, 1000, 1000);
	}
	
	public void stopRefreshTimer() {
		Log.d("historyview", "stopRefreshTimer()");		
		try {
			if(refreshTimer != null) {
				refreshTimer.cancel();
				refreshTimer = null;
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Posting defers the listener call to the view's thread on a later message-loop pass,
	 * whichever thread called.
	 */
	public void requestRefresh() {
		if(refreshLock) {
		    Log.d("historyview", "refresh lock true 리턴함 !!");
			return;
		}
		
		post(new Runnable() {			
			@Override
			public void run() {
				if(onRefreshListener != null) {
					onRefreshListener.onRequestRefresh(); 
				}
				
			}
		});
	}
	
	public boolean isRefreshLock() {
		return refreshLock;
	}
	
	
	public void setRefreshLock(boolean lock) {
		this.refreshLock = lock;
	}
	
	public boolean isInit() {
		return isInit;
	}
	
	
	public void setInit(boolean isInit) {
		this.isInit = isInit;
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		post(new Runnable() {
			@Override
			public void run() {
				scrollTo(MAX_SCROLL_2, 0);
			}
		});
	}
	
	public void onPause() {
		stopRefreshTimer();
	}
	
	/**
	 * Skipped when init never completed, as in landscape; otherwise it restarts the timer stopped
	 * in onPause and asks for one refresh at once.
	 */
	public void onResume() {
		if(!isInit) return;
		
		startRefreshTimer();
		requestRefresh();
	}
	
	@Override
	protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
		super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
		
		if(scrollX <= 0 && clampedX) {
			if(onOverscrollListener == null) return;
			onOverscrollListener.onOverScroll();
		}			
	}

    /**
     * The bytes become a trimmed String. For message id 2009 with more than 21 bytes, the
     * characters after the first 21 are turned back into bytes and decoded as a bitmap.
     */
    public void CallBack_RecvFromCamera(String did, byte[] data, int len,int msgId)
    {
        if(data == null) return;
        
        String xml = new String(data).trim();
		            
        Log.d("ipcam", "LiveViewActivity did: "+did+" msg:"+xml+" len:"+len+" msg_id:"+msgId);

        if ( msgId == 2009 )
        {
            if ( len > 21) {
			    // 앞의 21바이트 이후가 썸네일 이미지 데이터
			    String data2 = xml.substring(21);
			    BitmapFactory.decodeByteArray(data2.getBytes(), 0, data2.length());
		    }
		}
    }
}
