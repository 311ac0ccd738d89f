/*
 * Drives a GPU swirl filter whose slider sets a signed angle through the uniform "ratio". It pairs
 * a pass-through vertex shader with a fragment shader loaded from a raw resource. onInit looks up
 * the uniform, and the angle is passed to setFloat by setProgress and again after each output size
 * change, so a resize keeps the current twist.
 */
package video.filter;

import android.content.Context;
import android.opengl.GLES20;

import app.res.RawRes;
import glutil.ShaderLoader;

public class SwirlTwoFilter extends ProgressFilter {
    private float angle;
    private int ratioLocation;
    private final float intensityScale = 360F;
    private final String filterName = "Swirl2";

    public SwirlTwoFilter(Context context, int tag) {
        super("attribute vec4 position;\n" +
                "attribute vec4 inputTextureCoordinate;\n" +
                " \n" +
                "varying vec2 textureCoordinate;\n" +
                " \n" +
                "void main()\n" +
                "{\n" +
                "    gl_Position = position;\n" +
                "    textureCoordinate = inputTextureCoordinate.xy;\n" +
                "}", ShaderLoader.loadFromRaw(context, RawRes.rawSwirlTwo));
        // The angle is only computed here; ratioLocation is assigned in onInit, so the upload
        // comes later.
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
        // The map is centred on progress 50, which gives 0, so the angle runs from -360 at 0 to
        // +360 at 100. The default 30 gives (30 - 50) / 50 * 360 = -144.
        this.angle = (progress - 50) / (float) 50 * intensityScale;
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
        setFloat(ratioLocation, angle);
    }
}
