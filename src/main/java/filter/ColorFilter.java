/*
 * Applies per-channel tone curves on the GPU. The four curves are folded on the caller's thread
 * into one 256-entry RGBA byte table, with the red, green and blue entries each already passed
 * through the rgb curve. The table is uploaded as a texture on the GL thread through the draw
 * queue. The fragment shader then looks up each channel in its own component of that texture.
 */
package filter;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Tone curves: each channel's value (0 to 1) is looked up in its own curve and then in the curve
 * of all three (rgb). Each curve holds 256 outputs, 0 to 1, for the inputs 0/255 to 255/255; they
 * are changed in place and take effect after updateCurves. The curves reach the shader as a
 * 256 x 1 lookup texture.
 */
public class ColorFilter extends FilterItem {
    private static final String SHADER = "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform sampler2D toneCurveTexture;\n"
            + "void main()\n"
            + "{\n"
            + "    lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    lowp float r = texture2D(toneCurveTexture, vec2(color.r, 0.5)).r;\n"
            + "    lowp float g = texture2D(toneCurveTexture, vec2(color.g, 0.5)).g;\n"
            + "    lowp float b = texture2D(toneCurveTexture, vec2(color.b, 0.5)).b;\n"
            + "    gl_FragColor = vec4(r, g, b, color.a);\n"
            + "}";
    private final float[] rgbCurve = identity();
    private final float[] redCurve = identity();
    private final float[] greenCurve = identity();
    private final float[] blueCurve = identity();
    /**
     * Holds 256 texels of 4 bytes each. It is guarded by itself because it is filled on the
     * caller's thread and read by the GL upload.
     */
    private final ByteBuffer table = ByteBuffer.allocateDirect(256 * 4).order(ByteOrder.nativeOrder());
    private int uniformCurve;
    /**
     * -1 means no GL texture exists yet; the first upload creates one.
     */
    private int curveTexture = -1;

    public ColorFilter() {
        super(NO_FILTER_VERTEX_SHADER, SHADER);
        // Queues the first upload, so the identity table reaches the GPU at the first draw.
        updateCurves();
    }

    private static float[] identity() {
        float[] curve = new float[256];
        for (int i = 0; i < curve.length; i++) {
            curve[i] = i / 255f;
        }
        return curve;
    }

    public float[] getRgbCurve() {
        return rgbCurve;
    }

    public float[] getRedCurve() {
        return redCurve;
    }

    public float[] getGreenCurve() {
        return greenCurve;
    }

    public float[] getBlueCurve() {
        return blueCurve;
    }

    /** Output of a channel curve followed by the rgb curve, 0 to 255. */
    private int map(float[] channelCurve, int input) {
        // Clamping keeps the index within 0..255. For example, a red value of 0.6 gives
        // round(153.0) = 153, and the result is rgbCurve[153] clamped and scaled to 0..255, which
        // is 153 with an identity rgb curve.
        int channel = Math.round(Math.max(0, Math.min(1, channelCurve[input])) * 255);
        return Math.round(Math.max(0, Math.min(1, rgbCurve[channel])) * 255);
    }

    /** Builds the lookup table again from the curves. */
    public void updateCurves() {
        synchronized (table) {
            table.position(0);
            for (int i = 0; i < 256; i++) {
                // Bytes are stored signed, so 255 becomes -1 in Java, but the GPU reads it as
                // unsigned 255.
                table.put((byte) map(redCurve, i));
                table.put((byte) map(greenCurve, i));
                table.put((byte) map(blueCurve, i));
                // The shader never reads this alpha; it keeps the image's own alpha.
                table.put((byte) 255);
            }
            // Rewound so glTexImage2D reads the table from its start.
            table.position(0);
        }
        // GL calls must run on the GL thread, so the upload waits for the next onDraw.
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                uploadTable();
            }
        });
    }

    private void uploadTable() {
        if (curveTexture == -1) {
            int[] textures = new int[1];
            GLES20.glGenTextures(1, textures, 0);
            curveTexture = textures[0];
        }
        // Unit 3 leaves unit 0 free for the input image that FilterItem.onDraw binds.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, curveTexture);
        // Linear filtering blends neighbouring table entries for channel values that fall between
        // the 256 steps.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        synchronized (table) {
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, 256, 1, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, table);
        }
    }

    @Override
    public void onInit() {
        super.onInit();
        uniformCurve = GLES20.glGetUniformLocation(programId, "toneCurveTexture");
    }

    @Override
    public void destroy() {
        if (curveTexture != -1) {
            GLES20.glDeleteTextures(1, new int[]{curveTexture}, 0);
            curveTexture = -1;
            // Queues a fresh upload, so the table goes onto a new texture if the filter is drawn
            // again.
            updateCurves();
        }
        super.destroy();
    }

    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        GLES20.glUseProgram(programId);
        // Queued uploads run before the -1 check, so a pending upload creates the texture first.
        runPendingOnDrawTasks();
        // Covers the case where no upload was queued: it creates the texture from the current
        // table.
        if (curveTexture == -1) {
            uploadTable();
        }
        GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, curveTexture);
        // Points the shader's toneCurveTexture sampler at unit 3.
        GLES20.glUniform1i(uniformCurve, 3);
        super.onDraw(textureId, cubeBuffer, textureBuffer);
    }
}
