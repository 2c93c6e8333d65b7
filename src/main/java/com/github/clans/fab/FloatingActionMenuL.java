package com.github.clans.fab;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The camera list's menu: the same as FloatingActionMenu2, under its own name for its layout.
 */
public class FloatingActionMenuL extends FloatingActionMenu2 {

    public FloatingActionMenuL(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
