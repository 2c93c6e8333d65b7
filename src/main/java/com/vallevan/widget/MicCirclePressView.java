/*
 * While made visible, draws a ring bitmap centered in the view and animates it as an expanding,
 * fading pulse. setVisible stores the flag and invalidates. onDraw then calls drawCircleScale,
 * which advances the shared scale factor, draws a freshly scaled copy of the ring and invalidates
 * again, so frames keep coming until the flag is cleared. The invalidate override rebuilds every
 * Paint before each redraw, so alpha changes made during one frame do not carry over to the next.
 */
package com.vallevan.widget;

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

public class MicCirclePressView extends View {

  protected Paint paint1, paint2, paint3, ratePaint;

  int alpha1 = 255, alpha2 = 170, alpha3 = 85;

  /**
   * Starts false, so nothing is drawn and no animation runs until setVisible(true) is called.
   */
  private boolean isVisible = false;
  
  public MicCirclePressView(Context context) {
    this(context, null);
  }

  Bitmap mic_02 = null;

  Bitmap mic_03 = null;

  Bitmap mic_04 = null;

  Bitmap ring = null;

  public MicCirclePressView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public MicCirclePressView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);

    mic_02 = BitmapFactory.decodeResource(getResources(), R.drawable.mic_02);
    mic_03 = BitmapFactory.decodeResource(getResources(), R.drawable.mic_03);
    mic_04 = BitmapFactory.decodeResource(getResources(), R.drawable.mic_04);
    // Decoded once here; drawCircleScale scales this source bitmap on each frame rather than a
    // previous scaled result.
    ring = BitmapFactory.decodeResource(getResources(), R.drawable.ring);
    
    isVisible = false;

    initPainters();
  }

  protected void initPainters() {

    paint1 = new TextPaint();
    paint1.setColor(0xFF000000);
    paint1.setAntiAlias(true);
    paint1.setAlpha(alpha1);

    paint2 = new TextPaint();
    paint2.setColor(0xFF000000);
    paint2.setAntiAlias(true);
    paint1.setAlpha(alpha2);

    paint3 = new TextPaint();
    paint3.setColor(0xFF000000);
    paint3.setAntiAlias(true);
    paint1.setAlpha(alpha3);
    
    ratePaint = new TextPaint();
    ratePaint.setColor(Color.GRAY);
    ratePaint.setAntiAlias(true);
    ratePaint.setAlpha(255);
    

  }

  @Override
  public void invalidate() {
    initPainters();
    super.invalidate();
  }

  /**
   * Current scale of the ring, kept between frames; each drawn frame adds 0.025, and the value
   * wraps back to 1 after passing 1.8.
   */
  float rate = 1.0f;
  
  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    if (isVisible) {
      drawCircleScale(canvas);
    }
  }

  // Grows the ring from 1x to 1.8x while fading it out, then restarts
  private void drawCircleScale(Canvas canvas) {

    if (rate > 1.80f) {
      rate = 1f;
    }

    rate += 0.025f;
    
    // Alpha falls linearly from 255 at scale 1 to 0 at scale 1.8; at rate 1.4, for example, (1 -
    // 1.25 * 0.4) * 255 gives 127.
    ratePaint.setAlpha((int)((1f - (1f+0.25f)*(rate-1f))*255f));
    
    if (rate > 1.78f || rate < 1.02f) {
      // Forces the ring fully transparent at both ends of the cycle, near the reset points.
      ratePaint.setAlpha(0);
    }
    
    Bitmap scaledRing = resizeBitmapImageFn(ring, rate);

    // The offsets center the scaled ring; because of integer division, an odd leftover pixel goes
    // to the right and bottom.
    canvas.drawBitmap(scaledRing, (getWidth() - scaledRing.getWidth()) / 2, (getHeight() - scaledRing.getHeight()) / 2, ratePaint);
    
    // Requesting another frame from inside drawing keeps the pulse running; clearing the flag
    // stops onDraw from calling this method, which ends the chain.
    if(isVisible)
    {
      invalidate();
    }
  }

  private void drawCircle(Canvas canvas) {
    alpha1 = alpha1 - 15;
    alpha2 = alpha2 - 15;
    alpha3 = alpha3 - 15;

    alpha1 = alpha1 < 0 ? (255 + alpha1) : alpha1;
    alpha2 = alpha2 < 0 ? (255 + alpha2) : alpha2;
    alpha3 = alpha3 < 0 ? (255 + alpha3) : alpha3;

    paint1.setAlpha(alpha1);
    paint2.setAlpha(alpha2);
    paint3.setAlpha(alpha3);

    canvas.drawBitmap(mic_02, (getWidth() - mic_02.getWidth()) / 2, (getHeight() - mic_02.getHeight()) / 2, paint1);
    canvas.drawBitmap(mic_03, (getWidth() - mic_03.getWidth()) / 2, (getHeight() - mic_03.getHeight()) / 2, paint2);
    canvas.drawBitmap(mic_04, (getWidth() - mic_04.getWidth()) / 2, (getHeight() - mic_04.getHeight()) / 2, paint3);
    canvas.drawBitmap(ring, (getWidth() - ring.getWidth()) / 2, (getHeight() - ring.getHeight()) / 2, paint3);

    if(isVisible)
    {
      invalidate();
    }
  }

  /**
   * Dimensions are truncated to whole pixels, so a 200-pixel ring at rate 1.5 becomes 300 pixels;
   * a new filtered bitmap is created on every call.
   */
  public Bitmap resizeBitmapImageFn(Bitmap bmpSource, float rate) {

    int iWidth = (int) (bmpSource.getWidth() * rate);
    int iHeight = (int) (bmpSource.getHeight() * rate);

    return Bitmap.createScaledBitmap(bmpSource, iWidth, iHeight, true);
  }

  public void setVisible(boolean isVisible) {
    // The flag is set before invalidate, so the redraw that invalidate triggers already sees the
    // new state.
    this.isVisible = isVisible;
    this.invalidate();
  }
}
