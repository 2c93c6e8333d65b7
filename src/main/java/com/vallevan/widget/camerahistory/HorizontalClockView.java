/*
 * Draws a horizontal 24-hour timeline at 15 px per minute for a scroller to move across.
 * setDateTime fills a list of one-minute DateTimeEntity slots starting one day before the given
 * time, and callers such as setDataBinding then set each slot's type. onDraw paints a translucent
 * bar for each slot with data, a faint line every minute, a tick every ten and time labels.
 * Rebuilding and drawing both lock the slot list, so a draw never sees a half-filled list, and the
 * first minute's column starts half a screen in.
 */
package com.vallevan.widget.camerahistory;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;

import com.vallevan.player.R;
import com.vallevan.utils.DateUtils;

import java.util.ArrayList;

import org.joda.time.DateTime;

public class HorizontalClockView extends View{

    /**
     * Width of one minute in px; every position-to-time conversion here and in CameraHistoryView
     * uses it.
     */
    public static final int MINUTE_UNIT_MARGIN = 15;
    public static final int MINUTE_UNIT_HALF_MARGIN = 7;
    public static final int ONEDAY_MINUTES	= 60 * 24;
    public static final int MAX_WIDTH	 = ONEDAY_MINUTES * HorizontalClockView.MINUTE_UNIT_MARGIN;	//24시간


    /**
     * Slot k holds startDateTime plus k minutes; the list object also serves as the lock for
     * setDateTime and onDraw.
     */
    private ArrayList<DateTimeEntity> dateTimeEntities;

    private DateTime startDateTime;

    /**
     * Display width read once in init, not the view's own width; it sets the slot count, the left
     * padding and the measured width.
     */
    private int screenWidth;

    public HorizontalClockView(Context context) {
        super(context);
        dateTimeEntities = new ArrayList<DateTimeEntity>();
        init();
    }

    public HorizontalClockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dateTimeEntities = new ArrayList<DateTimeEntity>();
        init();
    }

    public HorizontalClockView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        dateTimeEntities = new ArrayList<DateTimeEntity>();
        init();
    }


    public void init() {
        screenWidth = getResources().getDisplayMetrics().widthPixels;
    }

    public void setDateTime( DateTime dateTime ) {
        Log.d("historyview", "clockView setDateTime 설정");

        synchronized (dateTimeEntities) {
            // removeAll of itself empties the list in place, keeping the same object as the lock.
            dateTimeEntities.removeAll(dateTimeEntities);

            // Slot 1440 is the time passed in: for 14:30, slot 0 is 14:30 on the day before.
            startDateTime = dateTime.minusDays(1);
            // Adds half a screen of slots past the day: a 1080 px screen gives 540 + 1440 = 1980.
            for( int i = 0 , size = screenWidth /2+ ONEDAY_MINUTES; i < size; i		 ++) {
                DateTimeEntity dtEntity = new DateTimeEntity();
                dtEntity.setDate(startDateTime.plusMinutes(i).toDate());
                dateTimeEntities.add(dtEntity);
            }
        }

    }

    public void setRefresh() {
        Log.d("historyview", "clockView setRefresh");
        invalidate();
    }

    public DateTime getStartDateTime() {
        return startDateTime;
    }

    boolean isLandscape() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    @Override
    protected void onDraw( Canvas canvas ) {
        // Landscape draws nothing, not even the background.
        if(isLandscape()) return;
        // 전체 백그라운드
        canvas.drawColor(Color.parseColor("#ff000000"));

        // 시간정보가 없으면 대기
        String dateStr = "";

        synchronized (dateTimeEntities) {
            if(dateTimeEntities == null || dateTimeEntities.size() == 0 )  {
                Log.e("historyview", "시간정보 구성전 리턴함...");
                return;
            }

            // Needs at least as many slots as the drawing loop reads (half a screen plus 1440).
            // Fewer slots get only the black background.
            if( dateTimeEntities.size() < ONEDAY_MINUTES + screenWidth / 2 ) {
                Log.e("historyview", "시간정보 구성전 리턴함...");
                return;
            }

            Paint paint = new Paint();
            paint.setColor(Color.parseColor("#ffffffff"));
            int baseY = getHeight() / 5;

            int endY = getHeight();
            paint.setTextSize( (int)logic2pixel(TypedValue.COMPLEX_UNIT_DIP, 15) );

            // 패딩공간을 만든다.
            drawLeftSpace(canvas);

            // The loop index starts at this value and reads slot i - startMinutes, so the 10- and
            // 30-minute tests below are shifted by it rather than counted from slot 0.
            int startMinutes = DateUtils.getFormatMinute(startDateTime);
            Rect txtRect =	new Rect();

            // The first column starts half a screen in, after the band drawLeftSpace covers; each
            // slot then moves x by 15.
            float x = screenWidth / 2;

            int offset = screenWidth / 2;

            // 왼쪽 좌표 맞추기위해 screen의 1/2 을 지나서 부터 time stamp를 돌린다.
            for( int i = startMinutes, size = startMinutes + ONEDAY_MINUTES + offset; i < (size); i++ ) {

                paint.setColor(Color.parseColor("#ffffffff"));
                paint.setAntiAlias(false);
                paint.setStyle(Paint.Style.FILL_AND_STROKE);

                DateTimeEntity dtEntity	=	dateTimeEntities.get(i - startMinutes);

                // NONE slots get no bar. Event, door-sensor and every other type, SCH included,
                // each get their own translucent fill across the full height.
                if( dtEntity.isNone() ) {
                    paint.setColor(Color.TRANSPARENT);
                } else
                    // 이벤트 녹화
                    if( dtEntity.isEvent() ) {
                        paint.setColor(Color.parseColor("#B2ADDD7A"));
                    } // 도어 센서
                    else if (dtEntity.isDoorSensor()){
                        paint.setColor(Color.argb(173, 255, 255, 0));
                    }else {
                        paint.setColor(Color.parseColor("#B295BFD9"));
                    }

                    // 녹화데이터 표시
                    if( !dtEntity.isNone() )
                        canvas.drawRect(x , 0f, x + MINUTE_UNIT_MARGIN, endY, paint);

                // 1분 단위 세로선을 그린다.
                paint.setStyle(Paint.Style.FILL);
                // Faint 1 px grid line at every minute, drawn over any bar.
                paint.setColor(Color.argb(57, 193, 193, 194));
                paint.setStrokeWidth(1f);
                canvas.drawLine(x, 0, x, endY, paint);

                // 10분 단위 눈금
                if( i % 10 == 0 ) {
                    // 10분 간격 표시를위한 start
                    paint.setStrokeWidth(2f);
                    paint.setColor(Color.argb(127, 193, 193, 194));
                    // The tick covers the bottom twentieth; with integer math a 200 px height
                    // gives 190 to 200.
                    canvas.drawLine(x, endY / 20 * 19, x, endY , paint);

                    paint.setAntiAlias(true);
                    // Every 30th index gets an hour-minute label at 11 dip, and the other tenth
                    // indexes a minute label at 9 dip. Both are centred on x with the baseline at
                    // 27/30 of the height, 162 for 200 px.
                    if( i % 30 == 0 ) {
                        // 30분 마다 text
                        paint.setTextSize(	(int) logic2pixel(TypedValue.COMPLEX_UNIT_DIP, 11));

                        dateStr = DateUtils.getFormatHourMinute(dtEntity.getDate());

                        paint.getTextBounds(dateStr, 0, dateStr.length(), txtRect);
                        canvas.drawText(dateStr, x - txtRect.width()/2, endY / 30 * 27 , paint);
                    } else {
                        paint.setTextSize(	(int) logic2pixel(TypedValue.COMPLEX_UNIT_DIP, 9));
                        dateStr = DateUtils.getFormatMinute(dtEntity.getDate());

                        paint.getTextBounds(dateStr, 0, dateStr.length(), txtRect);
                        canvas.drawText(dateStr, x  - txtRect.width()/2, endY / 30 * 27 , paint);
                    }
                }
                x += MINUTE_UNIT_MARGIN;
            }
        }
    }

    private Bitmap getThumbBitmap(DateTimeEntity dtEntity) {
        dtEntity.getDate();

        Bitmap b;
        // Decodes bg_box on each call and scales it to at most 150 px on its longer side.
        b = BitmapFactory.decodeResource(this.getResources(), R.drawable.bg_box);
        return resizeBitmapImageFn(b, 150);

    }

    private void drawLeftSpace( Canvas canvas ) {
        // 화면크기 절반크기 백그라운드 패딩
        Rect leftRect = new Rect();
        // Covers the same left half-screen band that onDraw leaves empty before the first slot.
        leftRect.set(0, 0, screenWidth / 2, getHeight());
        Paint paint = new Paint();
        paint.setColor(Color.TRANSPARENT);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(leftRect, paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int lastPos = ( ( ONEDAY_MINUTES * MINUTE_UNIT_MARGIN) ) ;
        // A full day plus one screen, e.g. 1080 + 21600 = 22680, leaves half a screen on both
        // sides of the day so either end can reach mid-screen.
        int dstWidth = screenWidth + lastPos ;


        // Width required
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        switch(widthMode) {
            // HorizontalScrollView measures its content with UNSPECIFIED width, so inside one this
            // full width is used.
            case MeasureSpec.UNSPECIFIED:
                dstWidth = (int) dstWidth;
                break;
            case MeasureSpec.AT_MOST:
                dstWidth = Math.min(dstWidth,
                        MeasureSpec.getSize(widthMeasureSpec));
                break;
            case MeasureSpec.EXACTLY:
                dstWidth = MeasureSpec.getSize(widthMeasureSpec);
                break;
        }

        // Height
        int dstHeight = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        switch(heightMode) {
            case MeasureSpec.UNSPECIFIED:
                dstHeight = (int) dstHeight;
                break;
            case MeasureSpec.AT_MOST:
                dstHeight = Math.min(dstHeight,
                        MeasureSpec.getSize(heightMeasureSpec));
                break;
            case MeasureSpec.EXACTLY:
                dstHeight = MeasureSpec.getSize(heightMeasureSpec);
                break;
        }
        setMeasuredDimension(dstWidth, dstHeight);
    }

    private float logic2pixel( int type , float	value ) {
        // For example, 15 dip at density 2.0 gives 30 px.
        return TypedValue.applyDimension( type, value, getResources().getDisplayMetrics());
    }

    private float pixel2dp( int pixel ) {
        // With COMPLEX_UNIT_PX the value comes back unchanged as a float.
        return TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_PX, pixel, getResources().getDisplayMetrics());
    }


    // 현재 스크롤 x 에대한 분단위로 얻기
    public int getScrollPositionToMinutes( int position ) {
        // Integer division has already dropped the partial minute, so Math.round changes nothing:
        // 1360 px gives 90.
        int rs = position / MINUTE_UNIT_MARGIN;
        return Math.round(rs);
    }

    // 현재 스크롤 x 에대한 초단위로 얻기
    public int getScrollPositionToSeconds( int position ) {
        // Each px is 4 s: 1350 px gives 5400 s.
        int rs = (position * 60) / MINUTE_UNIT_MARGIN;
        return Math.round(rs);
    }

    public ArrayList<DateTimeEntity> getDateTimeEntities() {
        // Returns the live list; changes to its slots show on the next draw.
        return dateTimeEntities;
    }

    public void setDateTimeEntities(ArrayList<DateTimeEntity> dateTimeEntities) {
        // Replaces the list object, and with it the lock that setDateTime and onDraw share.
        this.dateTimeEntities = dateTimeEntities;
    }

    public Bitmap resizeBitmapImageFn(Bitmap source, int maxResolution){
        int width = source.getWidth();
        int height = source.getHeight();
        int newWidth = width;
        int newHeight = height;
        float rate = 0.0f;

        // Same rule as in CameraHistoryView: a 300×600 source with 150 becomes 75×150.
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
}
