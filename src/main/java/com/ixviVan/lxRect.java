package com.ixviVan;

/**
 * A box found by the gesture detector: left, top, width and height.
 */
public class lxRect {
    public float x, y, w, h;

    public lxRect(float x, float y, float w, float h) {
        this.x = x;
        this.y = y;
        this.w = w;
        this.h = h;
    }
}
