package unnamed;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.opengl.Matrix;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Draws a Bitmap or a planar YUV 4:2:0 frame into the current GL viewport. layoutMode 0 stretches
 * the frame over the view, 1 fits it whole, 2 fills the view and crops, and 3 (VR) draws it
 * modelScaleX x modelScaleY of the view, moved sideways by eyeOffset. On top of that come
 * rotationAngle, zoom (1..maxZoom), panX/panY (fractions of the view) and mirrorMode (bit 0
 * horizontal, bit 1 vertical). Outside VR the view can be split into splitCols x splitRows
 * copies. Needs a current GL context from construction to release.
 */
public class FrameRenderer {
    public static final String VERTEX = "uniform mat4 uMvp;\nuniform mat4 uTexM;\n"
            + "attribute vec4 aPos;\nattribute vec4 aTex;\nvarying vec2 vTex;\n"
            + "void main() {\n  gl_Position = uMvp * aPos;\n  vTex = (uTexM * aTex).xy;\n}\n";
    public static final String RGB_FRAGMENT = "precision mediump float;\nvarying vec2 vTex;\nuniform sampler2D uTex0;\n"
            + "void main() {\n  gl_FragColor = texture2D(uTex0, vTex);\n}\n";
    public static final String YUV_FRAGMENT = "precision mediump float;\nvarying vec2 vTex;\n"
            + "uniform sampler2D uTex0;\nuniform sampler2D uTex1;\nuniform sampler2D uTex2;\n"
            + "void main() {\n  float y = texture2D(uTex0, vTex).r;\n"
            + "  float u = texture2D(uTex1, vTex).r - 0.5;\n  float v = texture2D(uTex2, vTex).r - 0.5;\n"
            + "  gl_FragColor = vec4(y + 1.402 * v, y - 0.344 * u - 0.714 * v, y + 1.772 * u, 1.0);\n}\n";
    public static final float[] QUAD = {-1, -1, 1, -1, -1, 1, 1, 1};
    // Bitmaps and YUV planes are uploaded top row first, so the top of the quad takes t = 0.
    public static final float[] QUAD_TEX = {0, 1, 1, 1, 0, 0, 1, 0};
    public static final float[] IDENTITY = new float[16];
    static {
        Matrix.setIdentityM(IDENTITY, 0);
    }

    public float rotationAngle = 0, zoom = 1, maxZoom = 1;
    public float modelScaleX = 1, modelScaleY = 1, eyeOffset = 0, panX = 0, panY = 0;
    public int mirrorMode = 0, layoutMode = 0;
    public int splitCols = 1, splitRows = 1;
    // Turned to any angle other than a right angle, the frame is fitted by its diagonal so that
    // turning never crops it.
    public boolean fitRotation = false;
    public int sourceType = 0;
    public float frameWidth = 1, frameHeight = 1;
    public int rgbProgram, yuvProgram;
    public final int[] textures = new int[4];
    public Bitmap uploaded = null;
    public final float[] mvp = new float[16], proj = new float[16];

    // fragment replaces the picture shader for Bitmaps; null keeps the plain one.
    public FrameRenderer(String fragment) {
        rgbProgram = createProgram(VERTEX, fragment != null ? fragment : RGB_FRAGMENT);
        yuvProgram = createProgram(VERTEX, YUV_FRAGMENT);
        GLES20.glGenTextures(textures.length, textures, 0);
        for (int texture : textures) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        }
    }

    public static int createProgram(String vertex, String fragment) {
        int program = GLES20.glCreateProgram();
        int[] types = {GLES20.GL_VERTEX_SHADER, GLES20.GL_FRAGMENT_SHADER};
        String[] sources = {vertex, fragment};
        for (int i = 0; i < 2; i++) {
            int shader = GLES20.glCreateShader(types[i]);
            GLES20.glShaderSource(shader, sources[i]);
            GLES20.glCompileShader(shader);
            GLES20.glAttachShader(program, shader);
            GLES20.glDeleteShader(shader);
        }
        GLES20.glLinkProgram(program);
        return program;
    }

    public static FloatBuffer toBuffer(float[] values) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }

    // Binds program with the quad, its texture coordinates and the two matrices; texture units
    // 0..2 go to uTex0..uTex2.
    public static void useQuad(int program, float[] mvp, float[] texMatrix, float[] texCoords) {
        GLES20.glUseProgram(program);
        int pos = GLES20.glGetAttribLocation(program, "aPos");
        int tex = GLES20.glGetAttribLocation(program, "aTex");
        GLES20.glEnableVertexAttribArray(pos);
        GLES20.glVertexAttribPointer(pos, 2, GLES20.GL_FLOAT, false, 0, toBuffer(QUAD));
        GLES20.glEnableVertexAttribArray(tex);
        GLES20.glVertexAttribPointer(tex, 2, GLES20.GL_FLOAT, false, 0, toBuffer(texCoords));
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uMvp"), 1, false, mvp, 0);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uTexM"), 1, false, texMatrix, 0);
        for (int i = 0; i < 3; i++) {
            GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "uTex" + i), i);
        }
    }

    public void setViewport(int width, int height) {
        GLES20.glViewport(0, 0, width, height);
    }

    public void drawBitmap(Bitmap bitmap) {
        sourceType = 1;
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
        if (bitmap != uploaded) {
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
            uploaded = bitmap;
        }
        draw(rgbProgram, bitmap.getWidth(), bitmap.getHeight());
    }

    public void drawYuv(ByteBuffer y, ByteBuffer u, ByteBuffer v, int w, int h) {
        sourceType = 2;
        uploaded = null;
        GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
        ByteBuffer[] planes = {y, u, v};
        for (int i = 0; i < 3; i++) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + i);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[i + 1]);
            planes[i].position(0);
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, i == 0 ? w : w / 2, i == 0 ? h : h / 2,
                    0, GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, planes[i]);
        }
        draw(yuvProgram, w, h);
    }

    public final void draw(int program, float fw, float fh) {
        int[] vp = new int[4];
        GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, vp, 0);
        boolean vr = layoutMode == 3;
        int cols = vr ? 1 : Math.max(1, splitCols), rows = vr ? 1 : Math.max(1, splitRows);
        float w = vp[2] / (float) cols, h = vp[3] / (float) rows;
        float qw, qh;
        boolean turned = Math.abs(rotationAngle % 180) == 90;
        if (vr) {
            qw = modelScaleX * w;
            qh = modelScaleY * h;
        } else if (fitRotation && rotationAngle % 90 != 0) {
            float s = Math.min(w, h) / (float) Math.hypot(fw, fh);
            qw = fw * s;
            qh = fh * s;
        } else if (layoutMode == 0) {
            qw = turned ? h : w;
            qh = turned ? w : h;
        } else {
            float sx = w / (turned ? fh : fw), sy = h / (turned ? fw : fh);
            float s = layoutMode == 1 ? Math.min(sx, sy) : Math.max(sx, sy);
            qw = fw * s;
            qh = fh * s;
        }
        frameWidth = qw / w;
        frameHeight = qh / h;
        Matrix.orthoM(proj, 0, -w / 2, w / 2, -h / 2, h / 2, -1, 1);
        Matrix.translateM(proj, 0, (eyeOffset + panX) * w, panY * h, 0);
        Matrix.scaleM(proj, 0, (mirrorMode & 1) != 0 ? -zoom : zoom, (mirrorMode & 2) != 0 ? -zoom : zoom, 1);
        Matrix.rotateM(proj, 0, rotationAngle, 0, 0, 1);
        Matrix.scaleM(mvp, 0, proj, 0, qw / 2, qh / 2, 1);
        useQuad(program, mvp, IDENTITY, QUAD_TEX);
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < cols; c++) {
                GLES20.glViewport(vp[0] + (int) (c * w), vp[1] + (int) (r * h), (int) w, (int) h);
                GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
            }
        }
        GLES20.glViewport(vp[0], vp[1], vp[2], vp[3]);
    }

    public int getSourceType() {
        return sourceType;
    }

    // Frame size in the last draw, as a fraction of the view.
    public float getFrameWidth() {
        return frameWidth;
    }

    public float getFrameHeight() {
        return frameHeight;
    }

    // Half the part of the zoomed frame that sticks out of the view, 0 while it fits.
    public float getMaxPanX() {
        return Math.max(0, (zoom * frameWidth - 1) / 2);
    }

    public float getMaxPanY() {
        return Math.max(0, (zoom * frameHeight - 1) / 2);
    }

    public void release() {
        GLES20.glDeleteProgram(rgbProgram);
        GLES20.glDeleteProgram(yuvProgram);
        GLES20.glDeleteTextures(textures.length, textures, 0);
        uploaded = null;
    }
}
