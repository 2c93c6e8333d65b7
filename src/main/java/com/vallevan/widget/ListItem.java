/*
 * A list row view that inflates the w_listitem layout, adds it as a child, and exposes setters for
 * its title, its thumbnail and an attached CameraEntity. Within this class, only the live button
 * reports clicks: its listener forwards the button view to the OnItemClickListener when one is
 * set. Callers fill a row with setTitle, setThumbImage and setCameraEntity, and can later read the
 * entity back to find which camera the row shows.
 */
package com.vallevan.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vallevan.player.R;
import com.vallevan.player.models.CameraEntity;

public class ListItem extends RelativeLayout {
  private TextView txt_title;
  private Button btn_live;
  private ImageView img_thumb;
  private OnItemClickListener onItemClickListener;
  private CameraEntity cameraEntity;

  /**
   * A null bitmap shows the bg_box drawable instead, so a missing thumbnail displays a
   * placeholder.
   */
  public void setThumbImage(Bitmap thumb) {
    if (thumb == null) {
      img_thumb.setImageResource(R.drawable.bg_box);
    } else {
      img_thumb.setImageBitmap(null);
      img_thumb.setImageBitmap(thumb);
    }
  }

  public void setCameraEntity(CameraEntity entity) {
    this.cameraEntity = entity;
  }

  public CameraEntity getCameraEntity() {
    return cameraEntity;
  }

  public void setTitle(String title) {
    txt_title.setText(title);
  }

  public ListItem(Context context) {
    this(context, null);
  }

  public ListItem(Context context, AttributeSet attrs) {
    super(context, attrs);

    // Inflated without a parent, so the layout_ attributes on the layout's root are not applied;
    // addView below gives it default layout params.
    View currentView = LayoutInflater.from(context).inflate(R.layout.w_listitem, null);

    txt_title = (TextView) currentView.findViewById(R.id.txt_title);
    // setPadding replaces the title's padding on all four sides, leaving only this left inset from
    // the dimension resource.
    int dimensionPixelOffset = getResources().getDimensionPixelOffset(R.dimen.list_item_left_padding);
    txt_title.setPadding(dimensionPixelOffset, 0, 0, 0);
    btn_live = (Button) currentView.findViewById(R.id.btn_live);
    btn_live.setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View v) {
        // The listener is read at click time, so it may be set or replaced after construction;
        // with none set, clicks are dropped.
        if (onItemClickListener != null) {
          onItemClickListener.onItemClick(v);
        }
      }
    });
    img_thumb = (ImageView) currentView.findViewById(R.id.img_thumb);

    addView(currentView);
  }

  public interface OnItemClickListener {
    void onItemClick(View v);
  }

  public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
    this.onItemClickListener = onItemClickListener;
  }

}
