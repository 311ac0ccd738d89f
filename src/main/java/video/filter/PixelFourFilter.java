/*
 * Drives a pixelating GPU filter, pairing a pass-through vertex shader with a fragment shader
 * loaded from a raw resource. One progress value is mapped by setIntensity to the uniform "ratio".
 * onInit looks up both "ratio" and "iResolution". On each output size change the frame size goes
 * to iResolution and the current ratio is sent again; setProgress updates ratio alone.
 */
package video.filter;

import android.content.Context;
import android.opengl.GLES20;

import app.res.RawRes;
import glutil.ShaderLoader;

public class PixelFourFilter extends ProgressFilter {
    private float intensity;
    private int resolutionLocation;
    private int ratioLocation;
    private final float intensityScale = 100F;
    private final String filterName = "Pixel4";

    public PixelFourFilter(Context context, int tag) {
        super("attribute vec4 position;\n" +
                "attribute vec4 inputTextureCoordinate;\n" +
                " \n" +
                "varying vec2 textureCoordinate;\n" +
                " \n" +
                "void main()\n" +
                "{\n" +
                "    gl_Position = position;\n" +
                "    textureCoordinate = inputTextureCoordinate.xy;\n" +
                "}", ShaderLoader.loadFromRaw(context, RawRes.rawPixelFour));
        // The strength is computed here from the default progress but only reaches the shader once
        // onInit has found the locations and setProgress or onOutputSizeChanged runs.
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
        // The 1f offset keeps the value at 1 or above: progress 0 gives 1, the default 30 gives 1
        // + 0.3 * 100 = 31, and 100 gives 101.
        this.intensity = 1f + progress / (float) maxProgress * intensityScale;
    }

    @Override
    public String getFilterName() {
        return filterName;
    }


    @Override
    public void onInit() {
        super.onInit();
        resolutionLocation = GLES20.glGetUniformLocation(programId, "iResolution");
        ratioLocation = GLES20.glGetUniformLocation(programId, "ratio");
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        // The third component is fixed at 1.0. For example, a 1080 x 1920 output sends (1080,
        // 1920, 1).
        setFloatVec3(resolutionLocation, new float[]{(float) width, (float) height, 1.0f});
        setFloat(ratioLocation, intensity);
    }
}
