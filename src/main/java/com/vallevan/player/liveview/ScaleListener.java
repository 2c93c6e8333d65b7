/*
 * Tracks pinch-zoom: scaleFactor accumulates each gesture step's ratio, kept between MIN_ZOOM and
 * MAX_ZOOM, and zoom is true only while a pinch is in progress.
 */
package com.vallevan.player.liveview;

import android.view.ScaleGestureDetector;

class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
    public float scaleFactor = 1.f;
    public boolean zoom = false;
    public static final float MAX_ZOOM = 5.0f;  // Maximum zoom 
    public static final float MIN_ZOOM = 1.0f; // Minimum zoom

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        // Steps multiply: at 4.0, a step of 1.5 gives 6.0, which the clamp below cuts to 5.0.
        scaleFactor *= detector.getScaleFactor();

        // Don't let the object get too small or too large.
        scaleFactor = Math.max(MIN_ZOOM, Math.min(scaleFactor, MAX_ZOOM));
        return true;
    }
    
    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector){
        zoom = true;
        return true;
    }
    @Override
    public void onScaleEnd(ScaleGestureDetector detector){
        zoom = false;
    } 
}
