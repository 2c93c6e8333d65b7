/*
 * Draws the timeline content as one 30-pixel column per minute, beginning half a screen width from
 * the left so the first minute can sit under the centre of a screen-wide scroll view. setDateTime
 * fills the entry list with one entry per minute from a day before the given time, and onDraw
 * reads the same list; both run inside synchronized blocks on it. Each column is tinted by its
 * entry's type, with a faint line every minute, a tick and label every ten minutes, and an
 * hour-minute label every thirty. onMeasure asks for the full timeline width plus one screen
 * width, and the scroll helpers convert pixels back to minutes or seconds.
 */
package com.vallevan.widget.camerahistory2;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;

import com.vallevan.utils.DateUtils;
import com.vallevan.widget.camerahistory.DateTimeEntity;

import java.util.ArrayList;

import org.joda.time.DateTime;

public class HorizontalClockView2 extends View {

	/**
	 * Time of the first column, one day before the value last passed to setDateTime; null until
	 * that first call.
	 */
	private DateTime startDateTime;
	private ArrayList<DateTimeEntity> dateTimeEntities = new ArrayList<DateTimeEntity>();
	
	public HorizontalClockView2(Context context) {
		super(context);
		init();
	}

	public HorizontalClockView2(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public HorizontalClockView2(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}
	
	/**
	 * Display width in pixels, read once at construction; it sets the left blank space, the
	 * measured width and the number of entries.
	 */
	private int screenWidth;
	
	public void init(){
		screenWidth = getResources().getDisplayMetrics().widthPixels;                
	}

	/**
	 * removeAll on the list itself empties it. The count adds screenWidth / 2 entries to 1440, so
	 * a 1080-pixel screen gives 1980 entries, 33 hours of minutes from the start.
	 */
	public void setDateTime(DateTime dateTime){
		Log.d("historyview", "clockView setDateTime 설정");
		synchronized (dateTimeEntities) {
			dateTimeEntities.removeAll(dateTimeEntities);
			dateTime = dateTime.minusDays(1);
			this.startDateTime = dateTime;
			for(int i = 0; i < ONEDAY_MINUTES_2 + screenWidth / 2; i++) {
				DateTimeEntity dateTimeEntity = new DateTimeEntity();
				dateTimeEntity.setDate(dateTime.plusMinutes(i).toDate());
				dateTimeEntities.add(dateTimeEntity);
			}
		}
	}
	
	public void setRefresh(){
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
	protected void onDraw(Canvas canvas) {
		
	    // In landscape nothing is drawn, not even the black background.
	    if(isLandscape()) {
            return;
        }

        canvas.drawColor(Color.BLACK);
        
	    synchronized (dateTimeEntities) {
	        // setDateTime makes 1440 + screenWidth / 2 entries. Until that many exist, only black
	        // is drawn.
	        if( dateTimeEntities==null || dateTimeEntities.size() == 0 || dateTimeEntities.size() < ONEDAY_MINUTES_2 + screenWidth / 2) {
	            Log.e("historyview", "시간정보 구성전 리턴함...");
	            return; 
	        }
	        
			Paint paint = new Paint();
			paint.setColor(Color.WHITE);
	
			int topPoint = 0;
			int topTextPoint = 0;
			
			topPoint = getHeight() / 5;
			topTextPoint = getHeight(); 		
			
			// Text sizes are in dp: 15 here, 12 for the thirty-minute labels and 10 for the
			// others.
			paint.setTextSize((int) logic2pixel(TypedValue.COMPLEX_UNIT_DIP, HorizontalClockView2.MINUTE_UNIT_HALF_MARGIN_2));
	
			drawLeftSpace(canvas);
			
			// Counting from this value instead of zero makes the minute % 10 and minute % 30 tests
			// run on that value plus the index, while minute - intMinute still indexes the list.
			int intMinute = DateUtils.getFormatMinute(startDateTime);
			Rect textBounds = new Rect();
			// Column x positions start at half the screen width, just right of the area
			// drawLeftSpace covers.
			int pointX = screenWidth / 2;
			for(int minute = intMinute; minute < intMinute + ONEDAY_MINUTES_2 + screenWidth / 2; minute++) {
				// 인식데이터가 존재하는지 표시
	
				paint.setColor(Color.WHITE);
				paint.setAntiAlias(false);
				paint.setStyle(Style.FILL_AND_STROKE);
				DateTimeEntity dateTimeEntity = dateTimeEntities.get(minute - intMinute);
				// Entries with no data get only the grid line. Any other type fills its 30-pixel
				// column at full height, with the event colour taking precedence over the
				// door-sensor colour and all remaining types sharing one colour.
				if(dateTimeEntity.isNone()) {
					paint.setColor(Color.WHITE);
				}
				else {
					if (dateTimeEntity.isEvent()) {
						paint.setColor(Color.parseColor("#B2ADDD7A"));
					} else if(dateTimeEntity.isDoorSensor()){
						paint.setColor(Color.argb(173, 255, 255, 0));
					} else {
						paint.setColor(Color.parseColor("#B295BFD9")); 
					}
					canvas.drawRect(pointX, 0, 
							pointX + HorizontalClockView2.MINUTE_UNIT_MARGIN_2, getHeight(), paint);
				}
				
				paint.setStyle(Style.FILL);
	
				paint.setColor(Color.argb(57, 193, 193, 194));
				paint.setStrokeWidth(1);
				canvas.drawLine(pointX, 0, pointX, getHeight() , paint);	//전체라인
				// Every tenth minute gets a stronger tick from 19/20 of the height down, with
				// integer division: height 120 gives 114 to 120. Labels sit on baseline 120 / 30 *
				// 27 = 108, centred on the line by their measured width.
				if(minute % 10 == 0) {
					paint.setStrokeWidth(2);
					paint.setColor(Color.argb(127, 193, 193, 194));
						canvas.drawLine(pointX, getHeight() / 20 * 19, pointX, getHeight(), paint);	//각시간 표시 라인						
					paint.setAntiAlias(true);
					// Thirty-minute marks show hour and minute; the other ten-minute marks show
					// only the minute, in a smaller size.
					if(minute % 30 == 0) {
						paint.setTextSize((int) logic2pixel(TypedValue.COMPLEX_UNIT_DIP, HorizontalClockView2.MINUTE_UNIT_HALF_MARGIN_2 - 3));
						String label = DateUtils.getFormatHourMinute(dateTimeEntity.getDate());
						paint.getTextBounds(label, 0, label.length(), textBounds);
						canvas.drawText(label, pointX - textBounds.width() / 2, topTextPoint / 30 * 27, paint);
					} else {
						paint.setTextSize((int) logic2pixel(TypedValue.COMPLEX_UNIT_DIP, HorizontalClockView2.MINUTE_UNIT_HALF_MARGIN_2 - 5));
						String label = DateUtils.getFormatMinute(dateTimeEntity.getDate());
						paint.getTextBounds(label, 0, label.length(), textBounds);
						canvas.drawText(label, pointX - textBounds.width() / 2, topTextPoint / 30 * 27, paint);
	
					}
				}
				pointX += MINUTE_UNIT_MARGIN_2;
			}
			
	    }
	}
	/**
	 * Fills the left half-width, where no minute column is drawn, with transparent paint.
	 */
	private void drawLeftSpace(Canvas canvas) {
		int center = screenWidth / 2;
		
		Rect rect = new Rect(0,0, center, getHeight());
		Paint paint = new Paint();
		paint.setColor(Color.TRANSPARENT);
		paint.setStyle(Style.FILL);
		canvas.drawRect(rect, paint);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		
		// With a 1080-pixel screen this asks for 43200 + 1080 = 44280 pixels. A horizontal scroll
		// parent measures its child unspecified, so that is the width it gets; the height just
		// follows the parent's spec.
		int desiredWidth = MAX_WIDTH_2 + screenWidth;
        int desiredHeight = MeasureSpec.getSize(heightMeasureSpec);

		
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int width;
        int height;

        // Measure Width
        if (widthMode == MeasureSpec.EXACTLY) {
            // Must be this size
            width = widthSize;
        } else if (widthMode == MeasureSpec.AT_MOST) {
            // Can't be bigger than...
            width = Math.min(desiredWidth, widthSize);
        } else {
            // Be whatever you want
            width = desiredWidth;
        }

        // Measure Height
        if (heightMode == MeasureSpec.EXACTLY) {
            // Must be this size
            height = heightSize;
        } else if (heightMode == MeasureSpec.AT_MOST) {
            // Can't be bigger than...
            height = Math.min(desiredHeight, heightSize);
        } else {
            // Be whatever you want
            height = desiredHeight;
        }
        setMeasuredDimension(width, height);
	}
	
	// logic pixel 2 px
	private float logic2pixel(int unit, float logic){
		return TypedValue.applyDimension(unit, logic, getResources().getDisplayMetrics());
	}
	
private float pixel2dp(int pixels) {
    
    Resources r = this.getResources();
    
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, pixels, r.getDisplayMetrics());
    
}	
	
	public int getScrollPositionToMinutes(int position) {
		
		// Integer division runs before Math.round, so 45 pixels give 1 minute.
		return Math.round(position / (HorizontalClockView2.MINUTE_UNIT_MARGIN_2));		
	}
	
	public int getScrollPositionToSeconds(int position) {
		// Multiplying first keeps sub-minute precision: 45 pixels give 45 × 60 / 30 = 90 seconds,
		// two seconds per pixel.
		return Math.round(position * 60 / (HorizontalClockView2.MINUTE_UNIT_MARGIN_2));		
	}
	
	public ArrayList<DateTimeEntity> getDateTimeEntities() {
		return dateTimeEntities;
	}
	
	public void setDateTimeEntities(ArrayList<DateTimeEntity> dateTimeEntities) {
		this.dateTimeEntities = dateTimeEntities;
	}
	
	/**
	 * MAX_WIDTH_2 below comes to 1440 × 30 = 43200 pixels.
	 */
	public static final int ONEDAY_MINUTES_2 = 1440;	// 하루의 시간을 1440분으로 나누어서 만듬
	
	public static final int MINUTE_UNIT_HALF_MARGIN_2 =15;	
	/**
	 * Column width per minute, 30, used directly as pixels when drawing, unlike the dp text sizes
	 * taken from the half value.
	 */
	public static final int MINUTE_UNIT_MARGIN_2 = MINUTE_UNIT_HALF_MARGIN_2 * 2;
	public static final int MAX_WIDTH_2 = ONEDAY_MINUTES_2 * MINUTE_UNIT_MARGIN_2 ;
}
