/*
 * Holder of four float offsets, two original-size ints and a ScaleListener, all starting at zero
 * or null.
 */
package com.vallevan.player.liveview;

class ViewSizes {
    public float dx, dy, dx2, dy2;
    public int orig_width, orig_height; 
    public ScaleListener listnrr; 

    public ViewSizes()
    {
        dx = 0;
        dy = 0;
        dx2 = 0;
        dy2 = 0;
        orig_width = 0;
        orig_height = 0;
        listnrr = null;
    }
}
