/*
 * Sets up EGL with an OpenGL ES 2 context in the constructor, then lets a caller make window or
 * offscreen surfaces with the same config, make one current, swap it, query its size and destroy
 * it. Setup runs display, config and context in that order, stopping at the first failure, so
 * status is 0 only when all three exist. Call the surface methods only after getStatus returns 0.
 * release tears the context and display down once and leaves status at -1.
 */
package unnamed;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

/**
 * An EGL display and an OpenGL ES 2 context whose config can also draw into an encoder's input
 * surface. getStatus is 0 when set up, negative when a step failed (-1 no EGL or display,
 * -2 config, -3 context).
 */
public class EglCore {
    public static final int EGL_CONTEXT_CLIENT_VERSION = 0x3098;
    public static final int EGL_OPENGL_ES2_BIT = 4;
    public static final int EGL_RECORDABLE_ANDROID = 0x3142;

    public EGL10 egl = null;
    public EGLDisplay display = null;
    public EGLContext context = null;
    public EGLConfig config = null;
    public GL10 gl = null;
    public int status;

    public EglCore() {
        try {
            egl = (EGL10) EGLContext.getEGL();
        } catch (LinkageError e) {
            // a host without the EGL library
            status = -1;
            return;
        }
        status = init();
    }

    private int init() {
        display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
        // eglInitialize runs only on a valid display; the array receives the EGL major and minor
        // version, which this class never reads.
        if (display == EGL10.EGL_NO_DISPLAY || !egl.eglInitialize(display, new int[2])) {
            return -1;
        }
        // Asks for 8 bits per colour channel and alpha, a 16-bit depth buffer and ES 2 rendering;
        // the recordable flag is what lets an encoder's surface take this config.
        int[] attribs = {EGL10.EGL_RED_SIZE, 8, EGL10.EGL_GREEN_SIZE, 8, EGL10.EGL_BLUE_SIZE, 8,
                EGL10.EGL_ALPHA_SIZE, 8, EGL10.EGL_DEPTH_SIZE, 16,
                EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT, EGL_RECORDABLE_ANDROID, 1, EGL10.EGL_NONE};
        EGLConfig[] configs = new EGLConfig[1];
        int[] count = new int[1];
        // At most one config is asked for, so count[0] is 0 or 1; 0 means no config matched.
        if (!egl.eglChooseConfig(display, attribs, configs, 1, count) || count[0] < 1) {
            return -2;
        }
        config = configs[0];
        // The context shares with no other context, and its attribute list asks for client version
        // 2, matching the config's ES 2 bit.
        context = egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT,
                new int[]{EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE});
        if (context == null || context == EGL10.EGL_NO_CONTEXT) {
            return -3;
        }
        gl = (GL10) context.getGL();
        return 0;
    }

    public int getStatus() {
        return status;
    }

    // surface is a SurfaceHolder, Surface or SurfaceTexture.
    public EGLSurface createWindowSurface(Object surface) {
        return egl.eglCreateWindowSurface(display, config, surface, new int[]{EGL10.EGL_NONE});
    }

    public EGLSurface createOffscreenSurface(int width, int height) {
        return egl.eglCreatePbufferSurface(display, config,
                new int[]{EGL10.EGL_WIDTH, width, EGL10.EGL_HEIGHT, height, EGL10.EGL_NONE});
    }

    public boolean makeCurrent(EGLSurface surface) {
        return egl.eglMakeCurrent(display, surface, surface, context);
    }

    public boolean swapBuffers(EGLSurface surface) {
        return egl.eglSwapBuffers(display, surface);
    }

    public int querySurfaceWidth(EGLSurface surface) {
        return query(surface, EGL10.EGL_WIDTH);
    }

    public int querySurfaceHeight(EGLSurface surface) {
        return query(surface, EGL10.EGL_HEIGHT);
    }

    private int query(EGLSurface surface, int what) {
        int[] value = new int[1];
        egl.eglQuerySurface(display, surface, what, value);
        return value[0];
    }

    public void releaseSurface(EGLSurface surface) {
        if (surface != null) {
            egl.eglDestroySurface(display, surface);
        }
    }

    public void release() {
        if (status == 0) {
            // The context is unbound from every surface before it is destroyed.
            egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
            egl.eglDestroyContext(display, context);
            egl.eglTerminate(display);
        }
        // A second release, or one after a failed setup, only sets status again.
        status = -1;
    }
}
