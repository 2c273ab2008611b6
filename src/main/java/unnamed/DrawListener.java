package unnamed;

import android.graphics.Canvas;

/** A document view lets its owner draw over a drawn page. */
public interface DrawListener {
    void onPageDrawn(Canvas canvas, float pageWidth, float pageHeight, int displayedPage);
}
