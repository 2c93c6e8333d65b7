/*
 * Draws an endless pulse animation: a loading bitmap scaled between about 0.35 and 1.25 of its
 * size, fading as it grows, centred behind a fixed centre bitmap. Each onDraw advances the scale
 * by one step, pauses 25 ms and invalidates, so the view redraws for as long as it is shown. The
 * progress value is only stored and returned, and drawing does not read it.
 */
package com.vallevan.player.iot.register;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.vallevan.player.R;

public class CompleteCircleView extends View {


    private int progress;
    private Paint innerCirclePaint;
    protected Paint ratePaint;
    protected Paint textPaint;
    protected Paint innerBottomTextPaint;
    private Paint finishedPaint;
    private Paint unfinishedPaint;

    /**
     * The current scale factor for the loading bitmap. It starts at 0.3 and grows by 0.04 each
     * frame.
     */
    float rate = 0.3f;


    Bitmap myBitmapCenter = null;
	Bitmap myBitmapLoading = null;

    public CompleteCircleView(Context context) {
        this(context, null);
    }

    public CompleteCircleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CompleteCircleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
       
        // Both bitmaps are decoded once here and reused on every frame.
        myBitmapCenter = BitmapFactory.decodeResource(getResources(), R.drawable.progress_logo_iot); // 중앙 로고
		myBitmapLoading = BitmapFactory.decodeResource(getResources(), R.drawable.progress_loading_iot); // 동그라미
        
        initPainters();
    }

    /**
     * ratePaint is the only paint created here; its alpha is recomputed each frame to fade the
     * loading circle.
     */
    protected void initPainters() {
        ratePaint = new TextPaint();
        ratePaint.setColor(Color.GRAY);
        ratePaint.setAntiAlias(true);
        ratePaint.setAlpha(255);
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);       
        drawCircleScale(canvas);
        
        // At 0.04 per step, one full cycle over the 0.9 range takes about 23 frames, each at least
        // 25 ms long.
        try{Thread.sleep(25);}catch(InterruptedException e){e.printStackTrace();}
        invalidate();
    }
    
    private void drawCircleScale(Canvas canvas){
        Bitmap myBitmapLoadingTemp;
        
        // After passing 1.25 the scale wraps to 0.35, so the first frame of a cycle draws at 0.39.
        if (rate > 1.25f) {
        	rate = 0.35f;
        }
        rate += 0.04f;
        // The factor is about 1/0.9, so alpha falls linearly from 255 at scale 0.35 to 0 at 1.25.
        // For example, at 0.39 alpha is (1 - 0.04 × 1.111) × 255 = 243.
        ratePaint.setAlpha((int) ((1f - (rate - 0.35f) * 1.1111112f) * 255f));
        // Above 1.2 the formula still gives a small value, for example 5 at 1.23. Forcing it to 0
        // makes the circle invisible for the last frames before the wrap.
        if (rate > 1.2f || rate < 0.3f){
        	ratePaint.setAlpha(0);
        }
        //reSize
        myBitmapLoadingTemp = resizeBitmapImageFn(myBitmapLoading, rate);
        
        // The scaled bitmap is centred by halving the leftover width and height with integer
        // division.
        canvas.drawBitmap(myBitmapLoadingTemp, (getWidth()-myBitmapLoadingTemp.getWidth())/2, (getHeight()-myBitmapLoadingTemp.getHeight())/2, ratePaint);
        canvas.drawBitmap(myBitmapCenter, (getWidth()-myBitmapCenter.getWidth())/2, (getHeight()-myBitmapCenter.getHeight())/2, textPaint);
        
    }
    
    /**
     * Both sides are multiplied by nRatio and truncated to int, with filtering, so a
     * 200-pixel-wide bitmap at 0.39 becomes 78 pixels wide.
     */
    public Bitmap resizeBitmapImageFn(Bitmap bmpSource, float nRatio) {
    	int nWidth = bmpSource.getWidth();
    	int nHeight = bmpSource.getHeight();
 
    	float newWidth = nWidth * nRatio;
    	float newHeight = nHeight * nRatio;
 
 
    	return Bitmap.createScaledBitmap(
    			bmpSource, (int) newWidth, (int) newHeight, true);
 
    }
    

    /**
     * Only stores the value. The view already redraws continuously, and onDraw never reads it.
     */
    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getProgress() {
        return progress;
    }
}
