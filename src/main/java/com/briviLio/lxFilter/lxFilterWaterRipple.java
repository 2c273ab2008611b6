package com.briviLio.lxFilter;

/**
 * Water ripple filter: shifts each pixel row sideways along a sine wave whose phase moves on by
 * addSpeed, so the picture seems to ripple while the view keeps rendering.
 */
public class lxFilterWaterRipple extends lxFilter {
    public float phase = 0;

    public void addSpeed(float speed) {
        phase = (float) ((phase + speed) % (Math.PI * 2));
    }

    @Override
    public void apply(int[] argb, int w, int h) {
        if (!isUse || w <= 0) {
            return;
        }
        int[] row = new int[w];
        for (int y = 0; y < h; y++) {
            int dx = (int) Math.round(Math.sin(phase + y * 12 * Math.PI / h) * w / 60);
            System.arraycopy(argb, y * w, row, 0, w);
            for (int x = 0; x < w; x++) {
                argb[y * w + x] = row[Math.min(Math.max(x + dx, 0), w - 1)];
            }
        }
    }
}
