/*
 * Stand-in for com.oguzdev.circularfloatingactionmenu.library.FloatingActionMenu (the served 1.0.2 lacks
 * the Builder(Context, boolean systemOverlay) the app calls), written from the app's calls: clicking the
 * view it is attached to opens or closes it; opening shows its sub action views on a circle of the given
 * radius round that view's centre, spread from the start angle to the end angle (degrees, 0 = right,
 * -90 = up), each in its own overlay window (or in the activity's content view when not a system
 * overlay); closing takes them away. Both happen at once: the animated flag is taken but not animated.
 */
package com.oguzdev.circularfloatingactionmenu.library;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class FloatingActionMenu {

    public interface MenuStateChangeListener {
        void onMenuOpened(FloatingActionMenu menu);

        void onMenuClosed(FloatingActionMenu menu);
    }

    private static class Item {
        final View view;
        final int width, height;

        Item(View view, int width, int height) {
            this.view = view; this.width = width; this.height = height;
        }
    }

    private final Context context;
    private final boolean systemOverlay;
    private final List<Item> items;
    private final int radius, startAngle, endAngle;
    private final View mainActionView;
    private MenuStateChangeListener listener;
    private boolean open;

    private FloatingActionMenu(Builder b) {
        context = b.context;
        systemOverlay = b.systemOverlay;
        items = b.items;
        radius = b.radius;
        startAngle = b.startAngle;
        endAngle = b.endAngle;
        mainActionView = b.mainActionView;
        mainActionView.setClickable(true);
        mainActionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (open) close(true); else open(true);
            }
        });
    }

    public void setStateChangeListener(MenuStateChangeListener listener) {
        this.listener = listener;
    }

    public boolean isOpen() {
        return open;
    }

    public void open(boolean animated) {
        if (open) {
            return;
        }
        int[] at = new int[2];
        mainActionView.getLocationOnScreen(at);
        double cx = at[0] + mainActionView.getWidth() / 2.0, cy = at[1] + mainActionView.getHeight() / 2.0;
        int n = items.size();
        int arc = endAngle - startAngle;
        double step = n < 2 ? 0 : (Math.abs(arc) >= 360 ? arc / (double) n : arc / (double) (n - 1));
        for (int i = 0; i < n; i++) {
            Item item = items.get(i);
            double a = Math.toRadians(startAngle + i * step);
            int x = (int) Math.round(cx + radius * Math.cos(a) - item.width / 2.0);
            int y = (int) Math.round(cy + radius * Math.sin(a) - item.height / 2.0);
            if (systemOverlay) {
                WindowManager.LayoutParams params = FloatingActionButton.Builder.getDefaultSystemWindowParams(context);
                params.width = item.width;
                params.height = item.height;
                params.x = x;
                params.y = y;
                FloatingActionButton.windowManager(context).addView(item.view, params);
            } else {
                ViewGroup content = FloatingActionButton.content(context);
                int[] off = new int[2];
                content.getLocationOnScreen(off);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(item.width, item.height);
                params.leftMargin = x - off[0];
                params.topMargin = y - off[1];
                content.addView(item.view, params);
            }
        }
        open = true;
        if (listener != null) {
            listener.onMenuOpened(this);
        }
    }

    public void close(boolean animated) {
        if (!open) {
            return;
        }
        for (Item item : items) {
            if (systemOverlay) {
                FloatingActionButton.windowManager(context).removeView(item.view);
            } else if (item.view.getParent() != null) {
                ((ViewGroup) item.view.getParent()).removeView(item.view);
            }
        }
        open = false;
        if (listener != null) {
            listener.onMenuClosed(this);
        }
    }

    public static class Builder {
        private final Context context;
        private final boolean systemOverlay;
        private final List<Item> items = new ArrayList<>();
        /**
         * Left unset, the radius and both angles stay 0, so open() puts every item on the main
         * view's centre. The library's Builder instead defaults to its own radius dimension and a
         * 180 to 270 degree arc.
         */
        private int radius, startAngle, endAngle;
        private View mainActionView;

        public Builder(Context context, boolean systemOverlay) {
            this.context = context;
            this.systemOverlay = systemOverlay;
        }

        public Builder addSubActionView(View view, int width, int height) {
            items.add(new Item(view, width, height));
            return this;
        }

        public Builder setRadius(int radius) {
            this.radius = radius;
            return this;
        }

        public Builder setStartAngle(int startAngle) {
            this.startAngle = startAngle;
            return this;
        }

        public Builder setEndAngle(int endAngle) {
            this.endAngle = endAngle;
            return this;
        }

        public Builder attachTo(View mainActionView) {
            this.mainActionView = mainActionView;
            return this;
        }

        public FloatingActionMenu build() {
            return new FloatingActionMenu(this);
        }
    }
}
