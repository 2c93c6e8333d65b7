package com.github.clans.fab;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A FloatingActionMenu whose menu button icon can be set from code.
 */
public class FloatingActionMenu2 extends FloatingActionMenu {

    public FloatingActionMenu2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageResource(int resId) {
        getMenuIconView().setImageResource(resId);
    }
}
