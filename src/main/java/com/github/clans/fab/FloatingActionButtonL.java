package com.github.clans.fab;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The camera list menu's item button, used as a FloatingActionButton.
 */
public class FloatingActionButtonL extends FloatingActionButton {

    public FloatingActionButtonL(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
