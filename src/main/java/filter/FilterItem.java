/*
 * Base of the GPU filters. It holds one shader program, builds it lazily through ifNeedInit and
 * uses it to draw a full quad of the input texture. The uniform setters do not call GL at once.
 * They queue tasks that onDraw runs on the GL thread after making the program current, so they may
 * be called from any thread. destroy drops the program and clears the initialized flag, so the
 * next ifNeedInit builds it again.
 */
package filter;

import android.opengl.GLES20;

import java.nio.FloatBuffer;
import java.util.LinkedList;

import glutil.ShaderLoader;

/**
 * One GPU image filter: a vertex and fragment shader drawing the input texture (attribute
 * "position", "inputTextureCoordinate", sampler "inputImageTexture"). Uniform values set before
 * the program exists are applied at the next draw.
 */
public class FilterItem {
    /**
     * Passes positions and texture coordinates through unchanged.
     */
    public static final String NO_FILTER_VERTEX_SHADER = "attribute vec4 position;\n"
            + "attribute vec4 inputTextureCoordinate;\n"
            + "varying vec2 textureCoordinate;\n"
            + "void main()\n"
            + "{\n"
            + "    gl_Position = position;\n"
            + "    textureCoordinate = inputTextureCoordinate.xy;\n"
            + "}";
    /**
     * Copies the input texture as it is.
     */
    public static final String NO_FILTER_FRAGMENT_SHADER = "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "void main()\n"
            + "{\n"
            + "     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n"
            + "}";

    /**
     * GL tasks queued from any thread; guarded by itself and emptied at each draw.
     */
    private final LinkedList<Runnable> runOnDraw = new LinkedList<>();
    private final String vertexShader;
    private final String fragmentShader;
    protected int programId;
    protected int attribPosition;
    protected int uniformTexture;
    protected int attribTextureCoordinate;
    protected int outputWidth;
    protected int outputHeight;
    /** What the filter is in its list (position or kind), set by the code that made it. */
    protected int filterTag;
    private boolean initialized;

    public FilterItem() {
        this(NO_FILTER_VERTEX_SHADER, NO_FILTER_FRAGMENT_SHADER);
    }

    public FilterItem(String vertexShader, String fragmentShader) {
        this.vertexShader = vertexShader;
        this.fragmentShader = fragmentShader;
    }

    /** Builds the program on the GL thread the first time the filter is used. */
    public final void ifNeedInit() {
        if (!initialized) {
            // onInit sets the flag, so a subclass that overrides it must call super.onInit, or
            // every ifNeedInit call builds the program again.
            onInit();
            onInitialized();
        }
    }

    public void onInit() {
        programId = ShaderLoader.loadProgram(vertexShader, fragmentShader);
        attribPosition = GLES20.glGetAttribLocation(programId, "position");
        uniformTexture = GLES20.glGetUniformLocation(programId, "inputImageTexture");
        attribTextureCoordinate = GLES20.glGetAttribLocation(programId, "inputTextureCoordinate");
        initialized = true;
    }

    /**
     * Hook for subclasses, run right after onInit.
     */
    public void onInitialized() {
    }

    public void destroy() {
        // Cleared first, so ifNeedInit builds a new program when the filter is used again.
        initialized = false;
        GLES20.glDeleteProgram(programId);
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void onOutputSizeChanged(int width, int height) {
        outputWidth = width;
        outputHeight = height;
    }

    public int getOutputWidth() {
        return outputWidth;
    }

    public int getOutputHeight() {
        return outputHeight;
    }

    public int getFilterTag() {
        return filterTag;
    }

    public String getFilterName() {
        return getClass().getSimpleName();
    }

    /** Name shown in the filter lists. */
    public String getName() {
        return getFilterName();
    }

    /** Icon shown in the filter lists (a plain icon unless a filter has its own). */
    public int getIconRes() {
        return android.R.drawable.ic_menu_gallery;
    }

    /** What identifies the filter's effect, e.g. in cache keys. */
    public String getKey() {
        // For example, a ColorFilter with tag 2 gives "ColorFilter2".
        return getFilterName() + filterTag;
    }

    /** Draws the texture through the filter into the bound framebuffer. */
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        // The program is made current before the queued tasks run, so their glUniform calls reach
        // this program.
        GLES20.glUseProgram(programId);
        runPendingOnDrawTasks();
        // A filter that is not initialized still runs its queue but draws nothing.
        if (!initialized) {
            return;
        }
        cubeBuffer.position(0);
        // Two floats per vertex; the four vertices form a triangle strip covering the quad.
        GLES20.glVertexAttribPointer(attribPosition, 2, GLES20.GL_FLOAT, false, 0, cubeBuffer);
        GLES20.glEnableVertexAttribArray(attribPosition);
        textureBuffer.position(0);
        GLES20.glVertexAttribPointer(attribTextureCoordinate, 2, GLES20.GL_FLOAT, false, 0, textureBuffer);
        GLES20.glEnableVertexAttribArray(attribTextureCoordinate);
        // -1 draws without binding an input texture and leaves unit 0 as it was.
        if (textureId != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
            GLES20.glUniform1i(uniformTexture, 0);
        }
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        // The attributes and texture are unbound, so the next filter starts from a clean state.
        GLES20.glDisableVertexAttribArray(attribPosition);
        GLES20.glDisableVertexAttribArray(attribTextureCoordinate);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    protected void runPendingOnDrawTasks() {
        synchronized (runOnDraw) {
            while (!runOnDraw.isEmpty()) {
                // Tasks run in the order they were queued. The lock is held while they run, so
                // tasks queued meanwhile from other threads wait.
                runOnDraw.removeFirst().run();
            }
        }
    }

    protected void runOnDraw(Runnable runnable) {
        synchronized (runOnDraw) {
            runOnDraw.addLast(runnable);
        }
    }

    protected void setInteger(final int location, final int value) {
        runOnDraw(() -> {
            ifNeedInit();
            GLES20.glUniform1i(location, value);
        });
    }

    protected void setFloat(final int location, final float value) {
        runOnDraw(() -> {
            ifNeedInit();
            GLES20.glUniform1f(location, value);
        });
    }

    protected void setFloatVec2(final int location, final float[] values) {
        runOnDraw(() -> {
            ifNeedInit();
            // The array is wrapped when the task runs, so changes made to it before the draw are
            // the ones used.
            GLES20.glUniform2fv(location, 1, FloatBuffer.wrap(values));
        });
    }

    protected void setFloatVec4(final int location, final float[] values) {
        runOnDraw(() -> {
            ifNeedInit();
            GLES20.glUniform4fv(location, 1, FloatBuffer.wrap(values));
        });
    }

    protected void setFloatVec3(final int location, final float[] values) {
        runOnDraw(() -> {
            ifNeedInit();
            GLES20.glUniform3fv(location, 1, FloatBuffer.wrap(values));
        });
    }
}
