/*
 * An ImageView measured as a square whose side is the smaller of the width and height offered by
 * the parent.
 */
package com.vallevan.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SquareImageView extends ImageView {
  public SquareImageView(Context context) {
    super(context);
  }

  public SquareImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public SquareImageView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // Passes the width spec for both dimensions; the resulting measured size is then replaced by
    // setMeasuredDimension below.
    super.onMeasure(widthMeasureSpec, widthMeasureSpec);

    int widthSize = MeasureSpec.getSize(widthMeasureSpec);
    int heightSize = MeasureSpec.getSize(heightMeasureSpec);

    // Takes the smaller side: specs of 300 wide and 200 high give a 200 by 200 view. Only the spec
    // sizes are compared; their modes are not read.
    widthSize = widthSize > heightSize ? heightSize : widthSize;
    heightSize = widthSize;

    setMeasuredDimension(widthSize, heightSize);

  }
}
