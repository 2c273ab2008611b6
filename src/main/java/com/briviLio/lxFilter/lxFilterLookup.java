package com.briviLio.lxFilter;

import android.graphics.Bitmap;

/**
 * Colour lookup table filter. The table is a square image of n x n tiles, n * n colour levels:
 * blue picks the tile, red the column and green the row inside it (512 px: 64 levels, 64 px: 16).
 * The strength vl blends from the picture (0) to the table's colour (1) and beyond (-1.5..1.5).
 */
public class lxFilterLookup extends lxFilter {
    public float vl = 1.0f;
    public int[] table = null;
    public int side = 0;
    public int levels = 0;
    public int tiles = 0;

    public void setVl(float vl) {
        this.vl = vl;
    }

    public void setBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            table = null;
            return;
        }
        side = bitmap.getWidth();
        levels = Math.round((float) Math.cbrt((double) side * side));
        tiles = side / levels;
        int[] pixels = new int[side * side];
        bitmap.getPixels(pixels, 0, side, 0, 0, side, side);
        table = pixels;
    }

    @Override
    public void apply(int[] argb, int w, int h) {
        int[] lut = table;
        if (!isUse || lut == null) {
            return;
        }
        int max = levels - 1;
        for (int i = 0; i < w * h; i++) {
            int c = argb[i];
            int r = (c >> 16) & 0xff, g = (c >> 8) & 0xff, b = c & 0xff;
            int bi = b * max / 255;
            int m = lut[((bi / tiles) * levels + g * max / 255) * side + (bi % tiles) * levels + r * max / 255];
            argb[i] = (c & 0xff000000) | (mix(r, (m >> 16) & 0xff) << 16) | (mix(g, (m >> 8) & 0xff) << 8) | mix(b, m & 0xff);
        }
    }

    private int mix(int from, int to) {
        int v = Math.round(from + (to - from) * vl);
        return v < 0 ? 0 : Math.min(v, 255);
    }
}
