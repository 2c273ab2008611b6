package com.briviLio.lxFilter;

/**
 * A picture effect that lxEglView.addFilter takes: while it is in use, the view runs apply over
 * the ARGB pixels of each frame it is given (YUV frames converted to ARGB first), before showing,
 * snapshotting or recording it, in the order the filters were added.
 */
public abstract class lxFilter {
    public boolean isUse = true;

    public void setIsUse(boolean isUse) {
        this.isUse = isUse;
    }

    public boolean getIsUse() {
        return isUse;
    }

    /**
     * Changes the w x h ARGB pixels in place.
     */
    public abstract void apply(int[] argb, int w, int h);
}
