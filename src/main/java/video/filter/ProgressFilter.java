/*
 * Base for filters with a single adjustable strength: subclasses hold the raw progress, report a
 * default, and map the progress against maxProgress of 100.
 */
package video.filter;

import filter.FilterItem;

public abstract class ProgressFilter extends FilterItem {
    protected int progress;
    /**
     * 滤镜上限值，这里设置为100
     */
    protected final int maxProgress = 100;

    public ProgressFilter(String vertexShaderCode, String fragmentShaderCode) {
        super(vertexShaderCode, fragmentShaderCode);
    }

    public abstract void setProgress(int progress);

    public abstract int getDefaultProgress();

    public abstract int getProgress();
}
