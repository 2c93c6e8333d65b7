/*
 * A Gallery that limits each fling so it can travel at most the view's width minus the distance
 * already dragged in the gesture. onTouchEvent zeroes the drag total on each new press, and
 * onScroll adds every scroll step to it. onFling then turns the remaining width into a top speed,
 * using the deceleration computed at construction, and passes the clamped speed on to Gallery.
 */
package com.vallevan.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.Gallery;

public class OneFlingGallery extends Gallery {

  public OneFlingGallery(Context context) {
    this(context, null);

  }

  public OneFlingGallery(Context context, AttributeSet attrs) {
    super(context, attrs);
    // The deceleration scales with screen density and the platform scroll friction; the
    // one-argument constructor reaches this through the two-argument one.
    mDeceleration = (context.getResources().getDisplayMetrics().density * 160.0f) * 386.0878f * ViewConfiguration.getScrollFriction();
  }

  public OneFlingGallery(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    mDeceleration = (context.getResources().getDisplayMetrics().density * 160.0f) * 386.0878f * ViewConfiguration.getScrollFriction();
  }

  /**
   * Set only in the constructors and read only in onFling.
   */
  private float mDeceleration;

  private float mDistanceX;

  @Override
  public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

    // Cap the fling speed so it travels no further than the rest of one item
    float maxVelocityX = (float) Math.sqrt((this.getWidth() - Math.abs(mDistanceX)) * mDeceleration * 2.0f);

    // Keeps the fling's sign: a positive speed is capped at the limit and a negative one at its
    // negative, while a zero speed stays zero.
    maxVelocityX = velocityX > 0 ? Math.min(velocityX, maxVelocityX) : Math.max(velocityX, -maxVelocityX);

    velocityX = maxVelocityX;

    return super.onFling(e1, e2, velocityX, velocityY);
  }

  @Override
  public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
    // Signed sum of all scroll steps since the last press; onFling uses its absolute value.
    mDistanceX += distanceX;
    return super.onScroll(e1, e2, distanceX, distanceY);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {

    if (event.getAction() == MotionEvent.ACTION_DOWN) {
      // Reset on each new press, so one gesture's drag does not shorten the next fling.
      mDistanceX = 0.0f;
    }
    return super.onTouchEvent(event);
  }
}
