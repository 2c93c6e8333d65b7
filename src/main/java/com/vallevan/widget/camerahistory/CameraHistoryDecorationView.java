/*
 * A RelativeLayout that draws a 5 px red vertical line down its horizontal centre every time it
 * draws itself.
 */
package com.vallevan.widget.camerahistory;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class CameraHistoryDecorationView extends RelativeLayout {
    public CameraHistoryDecorationView(Context context) {
        super(context);
        init();
    }

    public CameraHistoryDecorationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CameraHistoryDecorationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // As a ViewGroup, RelativeLayout skips onDraw by default, so this flag must be cleared for
        // the centre line to be painted.
        setWillNotDraw(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Paint paint = new Paint();
        paint.setColor(Color.parseColor("#d7454e"));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(5);

        // Integer division: an odd width of 101 gives x = 50.
        float x = getWidth() / 2;
        canvas.drawLine(x, 0, x, getHeight(), paint);
    }
}
