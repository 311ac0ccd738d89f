package adjust;

import android.opengl.GLES20;

import render.ShaderFilter;

/**
 * An adjust filter of the editor's adjust lists: a fragment shader with one uniform "strength"
 * driven by the progress. Double-origin filters run from -100 to 100 around 0, the others from 0
 * to 100. The strength is the progress divided by 100.
 */
public abstract class AdjustFilter extends ShaderFilter {
    private final boolean doubleOri;
    private final int defaultProgress;
    private final int nameRes;
    private final int iconRes;
    private int strengthLocation = -1;

    protected AdjustFilter(String fragmentShader, boolean doubleOri, int defaultProgress, int nameRes, int iconRes) {
        super(NO_FILTER_VERTEX_SHADER, fragmentShader);
        this.doubleOri = doubleOri;
        this.defaultProgress = defaultProgress;
        this.nameRes = nameRes;
        this.iconRes = iconRes;
        super.setProgress(defaultProgress);
    }

    @Override
    public void onInitialized() {
        strengthLocation = GLES20.glGetUniformLocation(programId, "strength");
        setFloat(strengthLocation, getStrength());
    }

    @Override
    public void setProgress(int progress) {
        super.setProgress(progress);
        if (isInitialized()) {
            setFloat(strengthLocation, getStrength());
        }
    }

    public float getStrength() {
        return getProgress() / 100f;
    }

    public int getDefaultProgress() {
        return defaultProgress;
    }

    public boolean isDoubleOri() {
        return doubleOri;
    }

    public int getNameRes() {
        return nameRes;
    }

    @Override
    public int getIconRes() {
        return iconRes;
    }

    @Override
    public String getKey() {
        return getFilterName() + getProgress();
    }
}
