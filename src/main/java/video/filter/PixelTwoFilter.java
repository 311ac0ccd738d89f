/*
 * Drives a GPU image filter with one strength slider, pairing a pass-through vertex shader with a
 * fragment shader loaded from a raw resource. setIntensity turns the progress into the uniform
 * "ratio" and also passes it to setFloat itself. onInit looks up the location, and every output
 * size change sends the current value again, so a resize keeps the strength.
 */
package video.filter;

import android.content.Context;
import android.opengl.GLES20;

import app.res.RawRes;
import glutil.ShaderLoader;

public class PixelTwoFilter extends ProgressFilter {
    private float intensity;
    private int ratioLocation;
    private final float intensityScale = 0.05F;
    private final String filterName = "Pixel2";

    public PixelTwoFilter(Context context, int tag) {
        super("attribute vec4 position;\n" +
                "attribute vec4 inputTextureCoordinate;\n" +
                " \n" +
                "varying vec2 textureCoordinate;\n" +
                " \n" +
                "void main()\n" +
                "{\n" +
                "    gl_Position = position;\n" +
                "    textureCoordinate = inputTextureCoordinate.xy;\n" +
                "}", ShaderLoader.loadFromRaw(context, RawRes.rawPixelTwo));
        // The default progress is applied here before onInit has assigned ratioLocation.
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
        // The 0.001 offset keeps ratio above zero at progress 0. The default 30 gives 0.001 + 0.3
        // * 0.05 = 0.016, and 100 gives 0.051.
        this.intensity = 0.001f + progress / (float) maxProgress * intensityScale;
        setFloat(ratioLocation, intensity);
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
