/*
 * Stand-in for com.oguzdev.circularfloatingactionmenu.library.FloatingActionButton (the served 1.0.2
 * lacks the system-overlay members the app calls), written from the app's calls: a button (a
 * FrameLayout holding a content view) placed in its own overlay window, or in the activity's content
 * view when it is not a system overlay. Position 5 is the bottom centre (the app fans its menu upward,
 * -160 to -20 degrees, from it); other positions are the lower right corner.
 */
package com.oguzdev.circularfloatingactionmenu.library;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

public class FloatingActionButton extends FrameLayout {
    private static final int POSITION_BOTTOM_CENTER = 5;

    private final boolean systemOverlay;

    private FloatingActionButton(Builder b) {
        super(b.context);
        systemOverlay = b.systemOverlay;
        // A null background stays empty here, where the library's Builder starts with its own
        // button drawable.
        setBackground(b.background);
        setClickable(true);
        if (b.contentView != null) {
            addView(b.contentView, b.contentParams != null ? b.contentParams
                    : new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        // Only position 5 is honoured here, where the library places the button at each of its
        // eight named positions.
        int gravity = b.position == POSITION_BOTTOM_CENTER ? Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL
                : Gravity.BOTTOM | Gravity.RIGHT;
        if (systemOverlay) {
            WindowManager.LayoutParams params = Builder.getDefaultSystemWindowParams(b.context);
            if (b.layoutParams instanceof WindowManager.LayoutParams) {
                params = (WindowManager.LayoutParams) b.layoutParams;
            } else if (b.layoutParams != null) {
                params.width = b.layoutParams.width;
                params.height = b.layoutParams.height;
            }
            params.gravity = gravity;
            windowManager(b.context).addView(this, params);
        } else {
            ViewGroup.LayoutParams given = b.layoutParams;
            // Without layout params the button wraps its content here, where the library's Builder
            // defaults to its action button size with margins.
            LayoutParams params = new LayoutParams(given != null ? given.width : LayoutParams.WRAP_CONTENT,
                    given != null ? given.height : LayoutParams.WRAP_CONTENT, gravity);
            content(b.context).addView(this, params);
        }
    }

    /** Takes the button off the screen. */
    public void detach() {
        if (systemOverlay) {
            windowManager(getContext()).removeView(this);
        } else if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    static WindowManager windowManager(Context context) {
        return (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    static ViewGroup content(Context context) {
        return (ViewGroup) ((Activity) context).findViewById(android.R.id.content);
    }

    public static class Builder {
        private final Context context;
        private boolean systemOverlay;
        private View contentView;
        private LayoutParams contentParams;
        private Drawable background;
        private int position;
        private ViewGroup.LayoutParams layoutParams;

        public Builder(Context context) {
            this.context = context;
        }

        /** Window parameters for a small overlay window: wrap content, not focusable, top left. */
        public static WindowManager.LayoutParams getDefaultSystemWindowParams(Context context) {
            int type = Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                    : WindowManager.LayoutParams.TYPE_PHONE;
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, type,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
            params.gravity = Gravity.TOP | Gravity.LEFT;
            return params;
        }

        public Builder setSystemOverlay(boolean systemOverlay) {
            this.systemOverlay = systemOverlay;
            return this;
        }

        public Builder setContentView(View contentView, LayoutParams params) {
            this.contentView = contentView;
            this.contentParams = params;
            return this;
        }

        public Builder setBackgroundDrawable(Drawable background) {
            this.background = background;
            return this;
        }

        public Builder setPosition(int position) {
            this.position = position;
            return this;
        }

        public Builder setLayoutParams(ViewGroup.LayoutParams params) {
            this.layoutParams = params;
            return this;
        }

        public FloatingActionButton build() {
            return new FloatingActionButton(this);
        }
    }
}
