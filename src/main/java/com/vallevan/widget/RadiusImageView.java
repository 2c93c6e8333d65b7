/*
 * An ImageView that clips its drawing to a rectangle with rounded corners, with the radius read
 * from the timeline_round_radius dimension.
 */
package com.vallevan.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.vallevan.player.R;

public class RadiusImageView extends ImageView {

  public RadiusImageView(Context context) {
    super(context);
  }

  public RadiusImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public RadiusImageView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  /**
   * Initialized after the superclass constructor returns, so resources are available; because the
   * field is public, it can be changed, and a new value applies on the next draw.
   */
  public float radius = getResources().getDimensionPixelOffset(R.dimen.timeline_round_radius);

  @Override
  protected void onDraw(Canvas canvas) {
    Path clipPath = new Path();
    RectF rect = new RectF(0, 0, getWidth(), getHeight());
    clipPath.addRoundRect(rect, radius, radius, Path.Direction.CW);
    // The clip is set before super.onDraw so that everything the ImageView draws is cut to the
    // rounded shape; a new path is built on each draw, so size changes are followed.
    canvas.clipPath(clipPath);
    super.onDraw(canvas);
  }

}
