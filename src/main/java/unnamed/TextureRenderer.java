package unnamed;

import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;

/**
 * Draws the external texture of a SurfaceTexture (for example a video decoder's output) over the
 * current viewport, scaled by scaleX/scaleY and moved sideways by viewportOffsetX (fractions of
 * the view). init and draw need a current GL context.
 */
public class TextureRenderer {
    public static final String FRAGMENT = "#extension GL_OES_EGL_image_external : require\n"
            + "precision mediump float;\nvarying vec2 vTex;\nuniform samplerExternalOES uTex0;\n"
            + "void main() {\n  gl_FragColor = texture2D(uTex0, vTex);\n}\n";
    // The SurfaceTexture's own matrix maps these coordinates onto the picture.
    public static final float[] TEX = {0, 0, 1, 0, 0, 1, 1, 1};

    public float scaleX = 1.0f, scaleY = 1.0f, viewportOffsetX = 0.0f;
    public int program = 0, textureId = 0;
    public final float[] texMatrix = new float[16], mvp = new float[16];

    public void init() {
        program = FrameRenderer.createProgram(FrameRenderer.VERTEX, FRAGMENT);
        int[] ids = new int[1];
        GLES20.glGenTextures(1, ids, 0);
        textureId = ids[0];
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
    }

    public int getTextureId() {
        return textureId;
    }

    public void draw(SurfaceTexture texture) {
        texture.getTransformMatrix(texMatrix);
        Matrix.setIdentityM(mvp, 0);
        Matrix.translateM(mvp, 0, viewportOffsetX * 2, 0, 0);
        Matrix.scaleM(mvp, 0, scaleX, scaleY, 1);
        FrameRenderer.useQuad(program, mvp, texMatrix, TEX);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }

    public void release() {
        GLES20.glDeleteProgram(program);
        GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
    }
}
