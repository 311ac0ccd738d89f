/*
 * Sets up a throwaway EGL display, a pbuffer surface sized to the input bitmap and a GLES 2
 * context. It then uploads the bitmap as a texture, lets the filter draw it and reads the pixels
 * back into a new ARGB_8888 bitmap. Once the try block is entered, the finally block releases the
 * EGL objects on every return path. setImage must run before getFilteredBitmap; the filter starts
 * as a plain FilterItem.
 */
package render;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import filter.FilterItem;

/**
 * Runs a filter over a bitmap on the GPU, in an offscreen EGL surface of the bitmap's size, and
 * reads the result back into a new bitmap.
 */
public class GpuImage {
    /**
     * Clip-space corners of a quad covering the whole viewport: bottom-left, bottom-right,
     * top-left, top-right.
     */
    private static final float[] CUBE = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};
    /**
     * Texture coordinates matching CUBE's corners one for one, so the whole texture spans the
     * quad.
     */
    private static final float[] TEXTURE = {0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f};
    private Bitmap image;
    private FilterItem filter = new FilterItem();

    public GpuImage(Context context) {
    }

    public void setImage(Bitmap image) {
        this.image = image;
    }

    public void setFilter(FilterItem filter) {
        this.filter = filter;
    }

    private static FloatBuffer buffer(float[] values) {
        // Direct buffer in native byte order at 4 bytes per float, the layout GL reads vertex data
        // from; eight floats take 32 bytes.
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        // put leaves the position at the end, so the buffer is rewound for the reader to start at
        // the first value.
        buffer.put(values).position(0);
        return buffer;
    }

    /** The filtered picture; the unfiltered one when no GL context can be made. */
    public Bitmap getFilteredBitmap() {
        int width = image.getWidth();
        int height = image.getHeight();
        EGLDisplay display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        // If EGL cannot start, the input bitmap itself comes back unfiltered.
        if (display == EGL14.EGL_NO_DISPLAY || !EGL14.eglInitialize(display, version, 0, version, 1)) {
            return image;
        }
        // Asks for 8-bit RGBA, GLES 2 rendering and pbuffer support, so the RGBA read-back fits
        // the ARGB_8888 result.
        int[] attributes = {EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8, EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGL14.EGL_SURFACE_TYPE, EGL14.EGL_PBUFFER_BIT, EGL14.EGL_NONE};
        EGLConfig[] configs = new EGLConfig[1];
        int[] count = new int[1];
        // The display is terminated here because the finally block below has not been entered yet.
        if (!EGL14.eglChooseConfig(display, attributes, 0, configs, 0, 1, count, 0) || count[0] == 0) {
            EGL14.eglTerminate(display);
            return image;
        }
        EGLContext context = EGL14.eglCreateContext(display, configs[0], EGL14.EGL_NO_CONTEXT,
                new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
        EGLSurface surface = EGL14.eglCreatePbufferSurface(display, configs[0],
                new int[]{EGL14.EGL_WIDTH, width, EGL14.EGL_HEIGHT, height, EGL14.EGL_NONE}, 0);
        try {
            // The context and surface are checked inside try, so the finally block still releases
            // whichever of them was created.
            if (context == EGL14.EGL_NO_CONTEXT || surface == EGL14.EGL_NO_SURFACE
                    || !EGL14.eglMakeCurrent(display, surface, surface, context)) {
                return image;
            }
            int[] texture = new int[1];
            GLES20.glGenTextures(1, texture, 0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture[0]);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            // Uploads the bitmap into level 0 of the texture just bound.
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, image, 0);
            GLES20.glViewport(0, 0, width, height);
            // Filter setup needs a current context, so it comes after eglMakeCurrent and before
            // sizing and drawing.
            filter.ifNeedInit();
            filter.onOutputSizeChanged(width, height);
            GLES20.glClearColor(0, 0, 0, 0);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            filter.onDraw(texture[0], buffer(CUBE), buffer(TEXTURE));
            // Four bytes per RGBA pixel; a 100 by 50 bitmap needs 20000 bytes.
            ByteBuffer pixels = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.nativeOrder());
            GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
            Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            // copyPixelsFromBuffer reads from the current position, so the buffer is rewound to
            // the first pixel.
            pixels.position(0);
            result.copyPixelsFromBuffer(pixels);
            filter.destroy();
            GLES20.glDeleteTextures(1, texture, 0);
            return result;
        } finally {
            // Unbinds before destroying the surface and context, then terminates the display.
            EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            EGL14.eglDestroySurface(display, surface);
            EGL14.eglDestroyContext(display, context);
            EGL14.eglTerminate(display);
        }
    }
}
