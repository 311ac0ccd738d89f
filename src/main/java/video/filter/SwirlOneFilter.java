/*
 * Drives a GPU swirl filter whose slider sets a signed twist through the uniform "ratio". It pairs
 * a pass-through vertex shader with a fragment shader loaded from a raw resource. onInit looks up
 * "iResolution", "iMouse" and "ratio". Each output size change sends the frame size, a centre
 * point at half the width and height, and the current angle; setProgress updates only the angle.
 */
package video.filter;

import android.content.Context;
import android.opengl.GLES20;

import app.res.RawRes;
import glutil.ShaderLoader;

public class SwirlOneFilter extends ProgressFilter {
    private float angle;
    private int resolutionLocation;
    private int mouseLocation;
    private int ratioLocation;
    private final float intensityScale = 4F;
    private final String filterName = "Swirl1";

    public SwirlOneFilter(Context context, int tag) {
        super("attribute vec4 position;\n" +
                "attribute vec4 inputTextureCoordinate;\n" +
                " \n" +
                "varying vec2 textureCoordinate;\n" +
                " \n" +
                "void main()\n" +
                "{\n" +
                "    gl_Position = position;\n" +
                "    textureCoordinate = inputTextureCoordinate.xy;\n" +
                "}", ShaderLoader.loadFromRaw(context, RawRes.rawSwirlOne));
        // The angle is only computed here; the uniforms are written after onInit, by setProgress
        // or onOutputSizeChanged.
        filterTag = tag;
        setAngle(getDefaultProgress());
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
        setAngle(progress);
        setFloat(ratioLocation, angle);
    }

    public void setAngle(int progress) {
        this.progress = progress;
        // The map is centred on progress 50, which gives 0, so the twist runs from -4 at 0 to +4
        // at 100. The default 30 gives (30 - 50) / 50 * 4 = -1.6.
        this.angle = (progress - 50) / (float) 50 * intensityScale;
    }

    @Override
    public String getFilterName() {
        return filterName;
    }


    @Override
    public void onInit() {
        super.onInit();
        resolutionLocation = GLES20.glGetUniformLocation(programId, "iResolution");
        mouseLocation = GLES20.glGetUniformLocation(programId, "iMouse");
        ratioLocation = GLES20.glGetUniformLocation(programId, "ratio");
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        setFloatVec3(resolutionLocation, new float[]{(float) width, (float) height, 1.0f});
        // The point is always the middle of the output. For example, 1080 x 1920 sends (540, 960,
        // 1, 1).
        setFloatVec4(mouseLocation, new float[]{width / (float) 2, height / (float) 2, 1.0f, 1.0f});
        setFloat(ratioLocation, angle);
    }
}
