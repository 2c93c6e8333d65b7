/*
 * A RelativeLayout measured as a square whose side is the smaller of the parent's offered width
 * and height, with its children measured as if inside a square of the offered width.
 */
package com.vallevan.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class SquareRelativeLayout extends RelativeLayout {
  public SquareRelativeLayout(Context context) {
    super(context);
  }

  public SquareRelativeLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public SquareRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // Children are measured against the width spec in both directions, so they see a square of the
    // offered width even when the final side comes from the height.
    super.onMeasure(widthMeasureSpec, widthMeasureSpec);

    int widthSize = MeasureSpec.getSize(widthMeasureSpec);
    int heightSize = MeasureSpec.getSize(heightMeasureSpec);

    // For example, a width of 480 and a height of 320 give a 320 by 320 layout; only the spec
    // sizes are compared, not their modes.
    widthSize = widthSize > heightSize ? heightSize : widthSize;
    heightSize = widthSize;

    setMeasuredDimension(widthSize, heightSize);
  }
}
