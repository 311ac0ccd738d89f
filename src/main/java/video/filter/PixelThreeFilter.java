/*
 * Drives a GPU image filter with one strength slider, pairing a pass-through vertex shader with a
 * fragment shader loaded from a raw resource. setIntensity turns the progress into the uniform
 * "ratio", whose location onInit looks up. The value is passed to setFloat by setProgress and
 * again after every output size change, so a resize keeps the current strength.
 */
package video.filter;

import android.content.Context;
import android.opengl.GLES20;

import app.res.RawRes;
import glutil.ShaderLoader;

public class PixelThreeFilter extends ProgressFilter {
    private float intensity;
    private int ratioLocation;
    private final float intensityScale = 0.1F;
    private final String filterName = "Pixel3";

    public PixelThreeFilter(Context context, int tag) {
        super("attribute vec4 position;\n" +
                "attribute vec4 inputTextureCoordinate;\n" +
                " \n" +
                "varying vec2 textureCoordinate;\n" +
                " \n" +
                "void main()\n" +
                "{\n" +
                "    gl_Position = position;\n" +
                "    textureCoordinate = inputTextureCoordinate.xy;\n" +
                "}", ShaderLoader.loadFromRaw(context, RawRes.rawPixelThree));
        // Only the strength is computed here; the uniform is written later by setProgress or
        // onOutputSizeChanged, after onInit.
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
        // The 0.001 offset keeps ratio above zero even at progress 0. The default 30 gives 0.001 +
        // 0.3 * 0.1 = 0.031, and 100 gives 0.101.
        this.intensity = 0.001f + progress / (float) maxProgress * intensityScale;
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
