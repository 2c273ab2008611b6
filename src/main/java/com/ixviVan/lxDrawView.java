package com.ixviVan;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Overlay above the video for the gesture detector's drawings; the flight screen keeps it hidden.
 */
public class lxDrawView extends View {
    public lxDrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
