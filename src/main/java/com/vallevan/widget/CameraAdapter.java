/*
 * Supplies a Gallery with three fixed drawable images, one ImageView per position. The constructor
 * reads the activity's default display size once and sizes every cell to half its width and a
 * third of its height, so a 1080x1920 display gives 540x640 cells. getView reuses a recycled
 * ImageView when it is offered one and only swaps its image, keeping the size and scale type set
 * when the view was created.
 */
package com.vallevan.widget;

import android.app.Activity;
import android.graphics.Point;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.vallevan.player.R;

public class CameraAdapter extends BaseAdapter {
  private Activity mContext;
  private int width;
  private int height;

  /**
   * The order here is the display order; getItem returns these resource ids and getCount returns
   * their number.
   */
  private Integer[] mImageIds = {
      R.drawable.product_02,
      R.drawable.product_03,
      R.drawable.product_01
  };
  private Point displaySize;

  public CameraAdapter(Activity c) {
    mContext = c;
    displaySize = getDisplaySize();
    // Integer division drops remainders, so a width of 1081 still gives 540.
    width = displaySize.x / 2;
    height = displaySize.y / 3;
  }

  public int getCount() {
    return mImageIds.length;
  }

  public Object getItem(int position) {
    return mImageIds[position];
  }

  public long getItemId(int position) {
    return position;
  }

  public View getView(int position, View convertView, ViewGroup parent) {
    ImageView imageView;
    if (convertView == null) {
      imageView = new ImageView(mContext);
      imageView.setScaleType(ImageView.ScaleType.CENTER);
      imageView.setLayoutParams(new Gallery.LayoutParams(width, height));

    } else {
      imageView = (ImageView) convertView;
    }
    imageView.setImageResource(mImageIds[position]);
    return imageView;
  }

  /**
   * Must run after mContext is set, because it reads the window manager from the activity.
   */
  @SuppressWarnings("deprecation")
  private Point getDisplaySize() {
    WindowManager w = mContext.getWindowManager();
    Display d = w.getDefaultDisplay();
    Point p = new Point();
    d.getSize(p);

    return p;
  }
}
