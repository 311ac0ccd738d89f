/*
 * Drives a GPU colour filter with one strength slider, pairing a pass-through vertex shader with a
 * fragment shader loaded from a raw resource. setIntensity maps the progress to the uniform
 * "ratio", whose location onInit looks up. setProgress passes the value to setFloat, and every
 * output size change sends it again, so the shader keeps the current strength after a resize.
 */
package video.filter;

import android.content.Context;
import android.opengl.GLES20;

import app.res.RawRes;
import glutil.ShaderLoader;

public class RedBlueFilter extends ProgressFilter {
    private float intensity;
    private int ratioLocation;
    private final float intensityScale = 0.3F;
    private final String filterName = "RB";

    public RedBlueFilter(Context context, int tag) {
        super("attribute vec4 position;\n" +
                "attribute vec4 inputTextureCoordinate;\n" +
                " \n" +
                "varying vec2 textureCoordinate;\n" +
                " \n" +
                "void main()\n" +
                "{\n" +
                "    gl_Position = position;\n" +
                "    textureCoordinate = inputTextureCoordinate.xy;\n" +
                "}", ShaderLoader.loadFromRaw(context, RawRes.rawRedBlue));
        // The constructor only computes the strength; ratioLocation is assigned in onInit, so the
        // upload waits for setProgress or onOutputSizeChanged.
        filterTag = tag;
        setIntensity(getDefaultProgress());
    }

    @Override
    public int getDefaultProgress() {
        return 30;
    }

    @Override
    public int getProgress() {
        return progress;
    }

    @Override
    public void setProgress(int progress) {
        setIntensity(progress);
        setFloat(ratioLocation, intensity);
    }

    public void setIntensity(int progress) {
        this.progress = progress;
        // This is a linear map to 0..0.3: the default 30 gives 0.09, and 100 gives 0.3. Progress
        // is not clamped, so 150 would give 0.45.
        this.intensity = progress / (float) maxProgress * intensityScale;
    }

    @Override
    public String getFilterName() {
        return filterName;
    }


    @Override
    public void onInit() {
        super.onInit();
        ratioLocation = GLES20.glGetUniformLocation(programId, "ratio");
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        setFloat(ratioLocation, intensity);
    }
}
