/*
 * A Gallery whose fling moves exactly one item: the swipe direction is turned into a single
 * directional-pad key press, so fling speed and distance are ignored.
 */
package com.vallevan.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

public class GalleryFling extends Gallery {

  public GalleryFling(Context context) {
    super(context);
  }

  public GalleryFling(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

    int keyCode;
    // A finger that moved right steps to the previous item; equal X values count as a leftward
    // swipe.
    if (e2.getX() > e1.getX()) {
      keyCode = KeyEvent.KEYCODE_DPAD_LEFT;
    } else {
      keyCode = KeyEvent.KEYCODE_DPAD_RIGHT;
    }
    onKeyDown(keyCode, null);
    // Returning true marks the fling as consumed, and since super.onFling is never called,
    // Gallery's own fling scroll does not run.
    return true;
  }
}
