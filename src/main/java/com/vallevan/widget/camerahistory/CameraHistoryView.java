/*
 * Wraps a HorizontalClockView in a horizontal scroller and converts scroll offsets to times and
 * back; the clock is only built when the view is created in portrait. The caller sets the day with
 * setCurrentDateTime or setDataBinding. After that, a 100 ms idle check started in onScrollChanged
 * ends each gesture, and onScrollEnd turns the offset into a DateTime counted from the clock's
 * start for the listeners. A once-a-second Timer asks the refresh listener for new data when
 * DateUtils.getFormatSeconds returns 0, unless refreshLock is set; onPause and onResume stop and
 * restart it. Thumbnail requests go to the camera through NativeCaller, and
 * CallBack_RecvFromCamera caches the decoded images by file name.
 */
package com.vallevan.widget.camerahistory;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.vallevan.player.models.SearchEntity;
import com.vallevan.utils.DateUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import object.p2pipcam.nativecaller.NativeCaller;

import org.apache.http.util.EncodingUtils;
import org.joda.time.DateTime;

public class CameraHistoryView extends HorizontalScrollView {

    /**
     * Time of the last scroll change in ms, or -1 while no gesture is tracked; the -1 lets
     * onScrollChanged and ScrollStateHandler run exactly one polling chain per gesture.
     */
    private long lastScrollUpdate = -1;
    /**
     * Last horizontal offset in px, read by onScrollEnd, isScrollToEnd and getCurrentDateTime
     * instead of asking the view.
     */
    private int currentScrollOrigin = 0;

    /**
     * One day at the clock's scale: 1440 minutes × 15 px = 21600, taken from
     * HorizontalClockView.MAX_WIDTH.
     */
    public static final int MAX_SCROLL = HorizontalClockView.MAX_WIDTH;

    private Timer refreshTimer;

    private OnItemSelectedListener onItemSelectedListener;
    private OnRefreshListener onRefreshListener;
    private OnScrollToEndListener onScrollToEndListener;
    private OnScrollToFirstListener onScrollToFirstListener;
    private OnOverScrollListener onOverscrollListener;

    private HorizontalClockView clockView;
    /**
     * While true, requestRefresh drops every request; setRefresh clears it.
     */
    private boolean refreshLock;
    private LinearLayout container;
    private boolean isInit;

    public CameraHistoryView(Context context) {
        this(context, null);
    }

    public CameraHistoryView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CameraHistoryView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setSmoothScrollingEnabled(true);
        init(context);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    boolean isLandscape() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public void init(Context context) {
        Log.d("historyview", "init");
        // In landscape nothing is built: container and clockView stay null, no timer starts and
        // isInit stays false, so onResume does nothing and most methods return early.
        if(isLandscape()) return;

        container = new LinearLayout(context);
        addView(container);

        clockView = new HorizontalClockView(context);
        container.addView(clockView);

        // The timer runs from construction on, so onPause is needed to stop Timer's background
        // thread.
        startRefreshTimer();
        isInit = true;
        Log.d("historyview", "init ok!");
    }

    public void setCurrentDateTime(DateTime datetime ) {
        if(clockView == null) return;
        clockView.setDateTime(datetime);
        clockView.setRefresh();
        // Posted so the scroll runs after pending layout, when the clock's width is known and
        // offset 21600 can be reached.
        post(new Runnable() {
            @Override
            public void run() {
                scrollTo(MAX_SCROLL, 0);
            }
        });
    }

    public void setDataBinding(ArrayList<SearchEntity> searchEntities, String strDid) {
        // Stored before the null check, so getThumbs has the device id even when no clock was
        // built.
        this.strDid = strDid;
        if(clockView == null) return;
        Log.d("historyview", "start DataBinding..........................");
        Log.d("historyview", "clock view Entity 객체 초기화 및 검색 데이터 타입 설정...");
        // Rebuilds every slot from today, so all types are back to DATA_TYPE_NONE before matching.
        // Nothing is invalidated here, so setRefresh is needed to show the result.
        clockView.setDateTime(DateUtils.getTodayDateTime());
        ArrayList<DateTimeEntity> dtEntities = clockView.getDateTimeEntities();
        for (DateTimeEntity dtEntity : dtEntities) {
            for (SearchEntity se : searchEntities) {
                // Date.compareTo matches only equal millisecond values, so an entry must fall
                // exactly on a slot's minute start. If several entries match one slot, the last
                // one in the list sets its type.
                if (se.getDate().compareTo(dtEntity.getDate()) == 0) {
                    dtEntity.setDataType(se.getType());
                }
            }
        }
        Log.d("historyview", "end DataBinding..........................");
    }


    private void getThumbs(String fileName) {
        String cmd = "";
        // The reply carries message id 2009 and is handled in CallBack_RecvFromCamera.
        cmd = String.format("thumbnail.cgi?filename=%s", fileName);

        Log.e("1208", "getThumbs strDid : " + strDid + ", cmd " + cmd);
        NativeCaller.PPPPSendToCamera(strDid, cmd.getBytes(), 2009);
    }


    /**
     * Redraws the clock and unlocks refresh requests, the counterpart of setRefreshLock(true).
     */
    public void setRefresh() {
        if(clockView != null) clockView.setRefresh();
        setRefreshLock(false);
    }

    public DateTime getStartDateTime() {
        if(clockView == null) return null;
        return clockView.getStartDateTime();
    }

    public void setOnItemSelectedListener( OnItemSelectedListener l) {
        this.onItemSelectedListener = l;
    }

    public void setOnRefreshListener( OnRefreshListener l) {
        this.onRefreshListener = l;
    }

    public void setOnScrollToEndListener( OnScrollToEndListener l) {
        this.onScrollToEndListener = l;
    }

    public  void setOnScrollToFirstListener( OnScrollToFirstListener l) {
        this.onScrollToFirstListener = l;
    }

    public  void setOnOverScrollListener( OnOverScrollListener l) {
        this.onOverscrollListener = l;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        currentScrollOrigin = l;
        // Only the first change after idle starts a ScrollStateHandler chain; later changes just
        // push lastScrollUpdate forward.
        if (lastScrollUpdate == -1) {
            onScrollStart();
            postDelayed(new ScrollStateHandler(), 100);
        }
        lastScrollUpdate = System.currentTimeMillis();
    }

    // 끝으로 회전 중인가?
    public boolean isScrollToEnd() {
        // Exact match only: an offset of 21599 counts as not at the end.
        return currentScrollOrigin == MAX_SCROLL;
    }

    // 끝으로 회전
    public void setScrollToEnd() {
        post(new Runnable() {
            @Override
            public void run() {
                scrollTo(MAX_SCROLL, 0);
            }
        });
    }

    // 해당 스크롤로 회전
    public void setScroll(final int position) {
        post(new Runnable() {
            @Override
            public void run() {
                scrollTo(position, 0);
            }
        });
    }

    /**
     * 주어진 날자로 스크롤위치 설정
     * @param dateTime 날자
     */
    public void setScrollPositionWithDate( DateTime dateTime) {

        // Expects init to have built the clock and a start date to be set, since both are read
        // without checks.
        DateTime startDtTime =  clockView.getStartDateTime();

        // 스크롤 시작날자 타임스탬프
        long startTimeMillis = startDtTime.toDate().getTime();

        // Subtracting the start's epoch millis leaves a DateTime whose millis equal the
        // difference. For a date 90 minutes after the start that is 5,400,000 ms, which gives 5400
        // s, 90 minutes and position 90 × 15 = 1350.
        DateTime dt = dateTime.minus(startTimeMillis);
        Date date = dt.toDate();
        // 설정날자
        float fSeconds = Math.round(date.getTime() / 1000f);
        // 설정날자에 대한 스크린 사이즈
        int position = Math.round( Math.round(fSeconds/60) * HorizontalClockView.MINUTE_UNIT_MARGIN);

        // Anything past one day is ignored, e.g. 1441 minutes gives 21615, and no scroll happens.
        if( position > MAX_SCROLL ) return;

        // A date at or before the start notifies onScrollToFirst but still scrolls to the zero or
        // negative position.
        if( fSeconds == 0 || fSeconds < 0 ) {
            if( onScrollToFirstListener != null) {
                onScrollToFirstListener.onScrollToFirst();
            }
        }

        setScroll(position);


    }

    /**
     * 초를 스크롤 위치로 변환
     * @param seconds	초
     * @return	초에 대한 스크롤 위치
     */
    public int getSecondsToScrollPosition( int seconds ) {
        // Integer division drops partial minutes first: 119 s gives 1 minute and 15 px.
        return seconds / 60 * HorizontalClockView.MINUTE_UNIT_MARGIN;
    }

    private void onScrollStart() {
    }

    private void onScrollEnd() {
        Log.d("historyview", "onScrollEnd()");
        // 끝으로 이동등 위치정보 알림
        if ( currentScrollOrigin == MAX_SCROLL && this.onScrollToEndListener != null ) {
            this.onScrollToEndListener.onScrollToEnd();
        }

        if( onItemSelectedListener == null ) return;

        int position = 0;

        // 현재 스크롤위치에 대한 초 얻기
        position = clockView.getScrollPositionToSeconds(currentScrollOrigin);
        DateTime startDateTime = clockView.getStartDateTime();

        if( startDateTime == null ) {
            onItemSelectedListener.onItemSelected(null);
            return;
        }

        // 스크롤 시작지점에 현재차이를 더해서 응답한다.
        DateTime currentDateTime = startDateTime.plusSeconds(position);

        onItemSelectedListener.onItemSelected(currentDateTime);

    }

    /**
     * 현재 화면상에 위치한 DateTime 객체 얻기
     * @return	DateTime
     */
    public DateTime getCurrentDateTime() {
        int position = 0;

        // 현재 스크롤위치에 대한 초 얻기
        position = clockView.getScrollPositionToSeconds(currentScrollOrigin);
        DateTime startDateTime = clockView.getStartDateTime();

        if( startDateTime == null ) {
            return null;
        }

        // 스크롤 시작지점에 현재차이를 더해서 응답한다.
        return startDateTime.plusSeconds(position);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // After any size change, the scroll goes back to the end of the day once layout has run.
        post(new Runnable() {

            @Override
            public void run() {
                scrollTo(MAX_SCROLL, 0);
            }
        });

    }

    /**
     * 리프레시 타이머 작동 시작
     */
    public void startRefreshTimer() {
        Log.d("historyview", "startRefreshTimer()..........");
        // Stopping first keeps a single timer alive when this is called again, as onResume does.
        stopRefreshTimer();
        refreshTimer = new Timer();
        TimerTask refreshTimerTask = new RefreshTimerTask();
        // Ticks every 1000 ms after a 1 s delay, on the Timer's own thread rather than the UI
        // thread.
        refreshTimer.scheduleAtFixedRate(refreshTimerTask, 1000, 1000);
    }

    /**
     * 리프레시 타이머 작동중단
     */
    public void stopRefreshTimer() {
        Log.d("historyview", "stopRefreshTimer()");
        try {
            if (refreshTimer != null) {
                refreshTimer.cancel();
                refreshTimer = null;
            }
        } catch (Exception ex) {
            ;
        }
    }

    public void requestRefresh() {
        if( refreshLock ) {
            Log.d("historyview", "refresh lock true 리턴함 !!");
            return;
        }
        // Also called from the Timer thread, so the listener call is posted to run on the view's
        // UI thread.
        post( new Runnable() {
            @Override
            public void run() {
                if (CameraHistoryView.this.onRefreshListener != null ) {
                    CameraHistoryView.this.onRefreshListener.onRequestRefresh();
                }
            }
        });
    }

    public boolean isRefreshLock() {
        return refreshLock;
    }

    public void setRefreshLock(boolean refreshLock) {
        this.refreshLock = refreshLock;
    }

    private class RefreshTimerTask extends TimerTask {
        @Override
        public void run() {
            // 0초일때 리프레시
            int seconds = DateUtils.getFormatSeconds(new DateTime());

            Log.d("refreshtimer", "refreshtimer seconds " + seconds);
            if (seconds == 0) {
                Log.d("historyview", "refreshTimerTask!!!");
                Log.d("refreshtimer", "requestRefresh view 에서 Activity로!!!" + seconds);
                CameraHistoryView.this.requestRefresh();
            }
        }
    }

    /**
     * 스크롤 상태를 처리하는 핸들러
     *
     */
    private class ScrollStateHandler implements Runnable {
        @Override
        public void run() {
            // A gesture counts as ended only after more than 100 ms with no scroll change;
            // otherwise it checks again 100 ms later.
            if (System.currentTimeMillis() - lastScrollUpdate > 100) {
                // Reset before onScrollEnd so the next change starts a new chain.
                lastScrollUpdate = -1;
                onScrollEnd();
            } else {
                postDelayed(this, 100);
            }
        }
    }

    /**
     * 스크롤이 시작지점으로 향함
     *
     */
    public interface OnScrollToFirstListener {
        void onScrollToFirst();
    }

    /**
     * 스크롤이 끝지점으로 향함
     *
     */
    public interface OnScrollToEndListener {
        void onScrollToEnd();
    }

    /**
     * 아이템 선택
     *
     */
    public interface OnItemSelectedListener {
        void onItemSelected(DateTime datetime);
    }

    /**
     * 리프레시 요청
     *
     */
    public interface OnRefreshListener {
        void onRequestRefresh();
    }

    public boolean isInit() {
        return isInit;
    }

    public void setInit(boolean isInit) {
        this.isInit = isInit;
    }

    public void onPause() {
        stopRefreshTimer();

    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);

        // Only a pull clamped at the left edge, offset 0 or less, notifies; the right edge never
        // does.
        if( scrollX <= 0 && clampedX ) {
            // 이전날자 등...
            if( onOverscrollListener == null ) return;
            onOverscrollListener.onOverScroll();
        }
    }

    public  interface OnOverScrollListener {
        void onOverScroll();
    }

    public  void onResume() {
        // Without a portrait init there is no clock, so the timer is not restarted.
        if(!isInit) return;
        startRefreshTimer();
        // Asks for data at once instead of waiting for the next zero-second tick.
        requestRefresh();
    }

    public void CallBack_RecvFromCamera(String did, byte[] msgBuf, int msgLen, int msg_id)
    {
        Log.e("ipcam", "LiveViewActivity len:" + msgLen + " msg_id:" + msg_id);
        String strRecvFileName="";
        Bitmap b = null;
        if(msgBuf != null )
        {
            // The first 21 bytes hold the file name as UTF-8, which also becomes the thumbnail
            // key; the image bytes follow.
            strRecvFileName = EncodingUtils.getString(msgBuf, 0, 21, "utf-8");
            Log.e("ipcam", "LiveViewActivity did: " + did +" fileName:"+strRecvFileName + " len:" + msgLen+ " msg_id:" + msg_id);
        }
        else
        {
            return;
        }

        if(msg_id == 2009)
        {
            // Only a 2009 reply with image bytes past the 21-byte name is decoded; a failed decode
            // is dropped.
            if (msgLen > 21) {
                b = BitmapFactory.decodeByteArray(msgBuf, 21, msgLen - 21);
                if (b != null) {
                    // Scaled to at most 150 px on its longer side and cached by file name,
                    // replacing any earlier image under that name.
                    thumList.put(strRecvFileName, resizeBitmapImageFn(b, 150));
                    clockView.invalidate();
                }
            }
        }
        return;
    }

    LinearLayout thumbLayout = null;
    int index = 0;
    /**
     * Thumbnails keyed by the 21-byte file name from each reply.
     */
    HashMap<String, Bitmap> thumList = new HashMap<String, Bitmap>();

    private String strDid;

    public Bitmap resizeBitmapImageFn(Bitmap source, int maxResolution){
        int width = source.getWidth();
        int height = source.getHeight();
        int newWidth = width;
        int newHeight = height;
        float rate = 0.0f;

        // Keeps the aspect ratio and shrinks the longer side to maxResolution. For example,
        // 640×480 with 150 gives rate 0.234375 and 150×112. Images already within the limit keep
        // their size, and equal sides take the height branch.
        if(width > height){
            if(maxResolution < width){
                rate = maxResolution / (float) width;
                newHeight = (int) (height * rate);
                newWidth = maxResolution;
            }
        }else{
            if(maxResolution < height){
                rate = maxResolution / (float) height;
                newWidth = (int) (width * rate);
                newHeight = maxResolution;
            }
        }

        return Bitmap.createScaledBitmap(source, newWidth, newHeight, true);
    }

    private void getThumbView() {

    }

    /**
     * Created on the thread that constructs the view; it receives ThumbThread's messages, and
     * handleMessage ignores them.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        }
    };



    // 썸네일을 1초마다 요청하는 스레드
    public class ThumbThread extends Thread {
        public SearchEntity searchEntity;
        public ThumbThread( SearchEntity searchEntity ) {
            this.searchEntity = searchEntity;
        }
        public void run() {
            // The loop has no exit condition; every Throwable, including an interrupt during
            // sleep, is caught and the next pass starts.
            while(true) {
                try {
                    getThumbs(searchEntity.getFileName());
                    handler.sendMessage(handler.obtainMessage());
                    Log.e("ipcam", "call Hander ");
                    sleep(1000);

                } catch (Throwable t) {}
            }
        }
    }
}
