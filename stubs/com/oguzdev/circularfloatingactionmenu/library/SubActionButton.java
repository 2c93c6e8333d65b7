/*
 * Stand-in for com.oguzdev.circularfloatingactionmenu.library.SubActionButton (the served 1.0.2 lacks
 * the Builder(Context) the app calls), written from the app's calls: a FrameLayout holding a content
 * view, shown by a FloatingActionMenu. A Builder may build several buttons, each with the content view
 * set last.
 */
package com.oguzdev.circularfloatingactionmenu.library;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;

public class SubActionButton extends FrameLayout {

    private SubActionButton(Context context, LayoutParams params, Drawable background, View content,
                            LayoutParams contentParams) {
        super(context);
        setLayoutParams(params != null ? params : new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        setBackground(background);
        setClickable(true);
        if (content != null) {
            addView(content, contentParams != null ? contentParams
                    : new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    public static class Builder {
        private final Context context;
        private LayoutParams params, contentParams;
        private Drawable background;
        private View content;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setLayoutParams(LayoutParams params) {
            this.params = params;
            return this;
        }

        public Builder setBackgroundDrawable(Drawable background) {
            this.background = background;
            return this;
        }

        public Builder setContentView(View content, LayoutParams params) {
            this.content = content;
            this.contentParams = params;
            return this;
        }

        public SubActionButton build() {
            return new SubActionButton(context, params, background, content, contentParams);
        }
    }
}
