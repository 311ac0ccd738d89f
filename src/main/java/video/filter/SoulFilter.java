/*
 * Drives a GPU soul effect whose one slider feeds the shader uniform "time". It pairs a
 * pass-through vertex shader with a fragment shader loaded from a raw resource. setIntensity
 * computes the value, and onInit looks up the uniform. setProgress and each output size change
 * pass the value to setFloat, so a resize keeps the current setting.
 */
package video.filter;

import android.content.Context;
import android.opengl.GLES20;

import app.res.RawRes;
import glutil.ShaderLoader;

public class SoulFilter extends ProgressFilter {
    private float intensity;
    private int timeLocation;
    private final float intensityScale = 1F;
    private final String filterName = "Soul";

    public SoulFilter(Context context, int tag) {
        super("attribute vec4 position;\n" +
                "attribute vec4 inputTextureCoordinate;\n" +
                " \n" +
                "varying vec2 textureCoordinate;\n" +
                " \n" +
                "void main()\n" +
                "{\n" +
                "    gl_Position = position;\n" +
                "    textureCoordinate = inputTextureCoordinate.xy;\n" +
                "}", ShaderLoader.loadFromRaw(context, RawRes.rawSoul));
        // The value is only computed here; timeLocation is assigned in onInit, so the upload comes
        // later.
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
        setFloat(timeLocation, intensity);
    }

    public void setIntensity(int progress) {
        this.progress = progress;
        // With a scale of 1, this is simply progress / 100: the default 30 gives 0.3, and 100
        // gives 1.0. Progress is not clamped.
        this.intensity = progress / (float) maxProgress * intensityScale;
    }

    @Override
    public String getFilterName() {
        return filterName;
    }


    @Override
    public void onInit() {
        super.onInit();
        timeLocation = GLES20.glGetUniformLocation(programId, "time");
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        setFloat(timeLocation, intensity);
    }
}
