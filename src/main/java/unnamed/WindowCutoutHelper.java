package unnamed;

import android.view.WindowManager;

/**
 * Display-cutout mode of a window.
 */
public class WindowCutoutHelper {

    /**
     * mode is one of WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_* (1 = SHORT_EDGES).
     * The field exists from API 28 on, which the callers check; they write lp back with
     * Window.setAttributes.
     */
    public static void setLayoutInDisplayCutoutMode(WindowManager.LayoutParams lp, int mode) {
        lp.layoutInDisplayCutoutMode = mode;
    }
}
